/*
 * Chainable reader over fetched config JSON that falls back to the default parameters. Each get
 * moves one level down into the current value and records the key or index in keyList. When a
 * lookup misses within the first two levels, getDefaultValue replays the recorded path against
 * defaultValues and the chain continues from the value found there. The typed getters then convert
 * the final value, returning null (or "" for configValue) when it is missing or has the wrong
 * type. Every call changes and returns the same object, so one TDObject follows a single path and
 * cannot be reused to read another.
 */
package cn.thinkingdata.remoteconfig.core;

import android.util.Pair;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TDObject {
    // defaultValues 保存默认参数
    private JSONObject defaultValues;
    // configValues 保存当前取到的配置值
    private Object configValues;
    // keyList 用于记录查找过程中的 key 值：可以是 int 值，也可以是 String 值
    // key 取值范围为 [current jsonObject 的 key || current jsonArray 的 index]
    private final List<Object> keyList = new ArrayList<>();

    /**
     * A null pair leaves both fields null, so every get returns this unchanged and every read
     * comes back empty.
     */
    public TDObject(Pair<JSONObject, JSONObject> result) {
        if (result != null) {
            this.configValues = result.first;
            defaultValues = result.second;
        }
    }

    /**
     * Wraps a plain value with no defaults; arrayWithFilter uses this to hand each element to the
     * filter.
     */
    public TDObject(Object values) {
        this.configValues = values;
        defaultValues = null;
    }

    /**
     * 获取给定索引值的 Object
     */
    public TDObject get(int index) {
        return get(index, null);
    }

    /**
     * Only a JSONArray is indexed, and opt returns null for an out-of-range index, which triggers
     * the fallback. A value of any other type is left as it is. Once the value is null, later gets
     * return at once without recording keys.
     */
    public TDObject get(int index, Object defaultValue) {
        if (this.configValues == null) {
            return this;
        }
        keyList.add(index);
        if (this.configValues instanceof JSONArray) {
            this.configValues = ((JSONArray) this.configValues).opt(index);
        }
        // 前两层查找未取到值时，回退到默认参数中相同路径的值
        if (this.configValues == null && keyList.size() <= 2) {
            this.configValues = this.getDefaultValue();
            // Defaults are dropped after one fallback, so no later miss consults them again. For
            // example, with config {"a":{"b":1}} and defaults {"a":{"c":2}}, get("a").get("c")
            // misses at level 2, replays ["a","c"] on the defaults and yields 2. A miss at level 3
            // gets only the caller's defaultValue.
            this.defaultValues = null;
        }
        if (this.configValues == null) {
            // The caller's defaultValue is used only when both the config and the defaults miss.
            this.configValues = defaultValue;
        }
        return this;

    }

    public TDObject get(String key) {
        return get(key, null);
    }

    public TDObject get(String key, Object defaultValue) {
        if (this.configValues == null) {
            return this;
        }
        keyList.add(key);
        if (this.configValues instanceof JSONObject) {
            // In org.json, opt returns null for a missing key but JSONObject.NULL for an explicit
            // JSON null, so an explicit null does not trigger the fallback.
            this.configValues = ((JSONObject) this.configValues).opt(key);
        }
        // 前两层查找未取到值时，回退到默认参数中相同路径的值
        if (this.configValues == null && keyList.size() <= 2) {
            this.configValues = this.getDefaultValue();
            this.defaultValues = null;
        }
        if (this.configValues == null) {
            this.configValues = defaultValue;
        }
        return this;
    }

    /**
     * Walks defaultValues along keyList, stepping into objects only with String keys and into
     * arrays only with Integer keys; any type mismatch or missing step yields null.
     */
    private Object getDefaultValue() {
        if (this.defaultValues == null) {
            return null;
        }
        Object defaultResult = this.defaultValues;
        for (int i = 0; i < keyList.size(); i++) {
            Object key = keyList.get(i);
            if (key instanceof String) {
                String curKey = (String) key;
                if (defaultResult instanceof JSONObject) {
                    defaultResult = ((JSONObject) defaultResult).opt(curKey);
                } else {
                    defaultResult = null;
                }
            } else if (key instanceof Integer) {
                int index = (int) key;
                if (defaultResult instanceof JSONArray) {
                    defaultResult = ((JSONArray) defaultResult).opt(index);
                } else {
                    defaultResult = null;
                }
            }
            if (defaultResult == null) {
                // 如果中间某一个层级为null，那么不再进行下一步的查找, 直接结束循环
                break;
            }
        }
        return defaultResult;
    }

    /**
     * A String value is parsed as a JSON array; a parse failure or any other type gives null.
     */
    public JSONArray arrayValue() {
        try {
            if (this.configValues instanceof JSONArray) {
                return (JSONArray) this.configValues;
            }

            if (this.configValues instanceof String) {
                return new JSONArray(this.configValues.toString());
            }
        } catch (Exception ignore) {
        }

        return null;
    }

    /**
     * Keeps the array elements for which the filter returns true, each wrapped in a new TDObject
     * without defaults. A value that is not an array becomes null, and a null value or null filter
     * leaves this unchanged.
     */
    public TDObject arrayWithFilter(IFilter filter) {
        if (this.configValues == null) {
            return this;
        }

        if (filter == null) {
            return this;
        }

        if (this.configValues instanceof JSONArray) {
            JSONArray resultArray = new JSONArray();
            JSONArray curValues = (JSONArray) this.configValues;
            int curLen = curValues.length();
            for (int i = 0; i < curLen; i++) {
                Object curObj = curValues.opt(i);
                if (filter.filter(new TDObject(curObj))) {
                    resultArray.put(curObj);
                }
            }
            this.configValues = resultArray;
        } else {
            this.configValues = null;
        }
        return this;
    }

    /**
     * A String counts as true only for "true" in any letter case, and any other string gives
     * false; types other than Boolean or String give null.
     */
    public Boolean booleanValue() {
        try {
            if (this.configValues instanceof Boolean) {
                return (Boolean) this.configValues;
            }

            if (this.configValues instanceof String) {
                return Boolean.parseBoolean(this.configValues.toString());
            }
        } catch (Exception ignore) {
        }

        return null;
    }

    /**
     * Returns "" for a missing value, whereas stringValue returns null.
     */
    public String configValue() {
        if (this.configValues == null) {
            return "";
        } else {
            return this.configValues.toString();
        }
    }

    /**
     * Accepts Integer, Long, Double and numeric strings; any other type, or an unparsable string,
     * gives null.
     */
    public Double doubleValue() {
        try {
            if (this.configValues instanceof Integer) {
                return ((Integer) this.configValues).doubleValue();
            }

            if (this.configValues instanceof Long) {
                return ((Long) this.configValues).doubleValue();
            }

            if (this.configValues instanceof Double) {
                return (Double) this.configValues;
            }
            if (this.configValues instanceof String) {
                return Double.valueOf(this.configValues.toString());
            }
        } catch (Exception ignore) {
        }

        return null;
    }

    /**
     * A Double gives null rather than being truncated, and a string must be a whole number: "12"
     * gives 12, while "1.5" gives null.
     */
    public Long longValue() {
        try {
            if (this.configValues instanceof Integer) {
                return ((Integer) this.configValues).longValue();
            }

            if (this.configValues instanceof Long) {
                return (Long) this.configValues;
            }

            if (this.configValues instanceof String) {
                return Long.valueOf(this.configValues.toString());
            }
        } catch (Exception ignore) {
        }

        return null;
    }

    /**
     * A String value is parsed as a JSON object; a parse failure or any other type gives null.
     */
    public JSONObject objectValue() {
        try {
            if (this.configValues instanceof JSONObject) {
                return (JSONObject) this.configValues;
            }

            if (this.configValues instanceof String) {
                return new JSONObject(this.configValues.toString());
            }
        } catch (Exception ignore) {
        }

        return null;
    }

    public String stringValue() {
        if (this.configValues == null) {
            return null;
        }

        if (this.configValues instanceof String) {
            return (String) this.configValues;
        }

        return  this.configValues.toString();
    }

    public interface IFilter {

        boolean filter(TDObject tdObject);
    }
}
