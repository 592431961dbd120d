/*
 * Deep-copies org.json trees and moves Date values to and from a "yyyy-MM-dd HH:mm:ss" string
 * form. copyArray and copyObject recurse into each other, so nested arrays and objects become new
 * instances while leaf values are reused; copyInto applies the same copying onto an existing
 * target. toDateTypedConfig turns Date values into strings and records their keys in a "type" map,
 * and restoreDates reads that map to parse those strings back into Date objects.
 */
package cn.thinkingdata.remoteconfig.utils;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class JsonUtils {


    /**
     * 深拷贝
     *
     * @param array 需要拷贝的JSONArray
     * @return 拷贝结果
     */
    public static JSONArray copyArray(JSONArray array) {
        JSONArray newArray = new JSONArray();
        for (int i = 0; i < array.length(); i++) {
            Object item = array.opt(i);
            // Null entries are skipped, so the copy can be shorter than the source and later
            // indexes shift down: [1, null, 2] copies to [1, 2].
            if (item != null) {
                if (item instanceof JSONArray) {
                    item = copyArray((JSONArray) item);
                } else if (item instanceof JSONObject) {
                    item = copyObject((JSONObject) item);
                }
                newArray.put(item);
            }
        }
        return newArray;
    }

    /**
     * 将JSONObject进行深拷贝
     *
     * @param jsonObject 需要深拷贝的JSONObject
     * @return 拷贝结果
     */
    public static JSONObject copyObject(JSONObject jsonObject) {
        JSONObject newJsonObject = new JSONObject();
        Iterator<String> keyIterator = jsonObject.keys();
        while (keyIterator.hasNext()) {
            String key = keyIterator.next();
            try {
                Object obj = jsonObject.get(key);
                if (obj instanceof JSONArray) {
                    obj = copyArray((JSONArray) obj);
                } else if (obj instanceof JSONObject) {
                    obj = copyObject((JSONObject) obj);
                }
                newJsonObject.put(key, obj);

            } catch (JSONException e) {
                // A key whose value cannot be read is left out, and the rest of the object is
                // still copied.
                e.printStackTrace();
            }
        }
        return newJsonObject;
    }

    /**
     * 将 dates 中标记为 datetime 的值解析为 Date 并赋值到 config 中
     */
    public static void restoreDates(JSONObject config, JSONObject dates) {
        if (dates == null || config == null) {
            return;
        }
        Iterator<String> dateKeys = dates.keys();
        while (dateKeys.hasNext()) {
            String key = dateKeys.next();
            String valueType = dates.optString(key);
            if (TextUtils.equals(valueType, "datetime")) {
                String dateStr = config.optString(key);
                // The pattern and Locale match toDateTypedConfig, and both use the default time
                // zone, so a formatted value parses back to the same second.
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
                try {
                    Date date = dateFormat.parse(dateStr);
                    config.put(key, date);
                } catch (ParseException | JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 将src的key，value值，深拷贝到dst
     */
    public static void copyInto(JSONObject src, JSONObject dst) throws JSONException {
        // Unlike copyObject, a JSONException here reaches the caller, possibly after some keys
        // were already written. Keys already present in dst are overwritten.
        Iterator<String> keyIterator = src.keys();
        while (keyIterator.hasNext()) {
            String key = keyIterator.next();
            Object obj = src.get(key);
            if (obj instanceof JSONArray) {
                obj = copyArray((JSONArray) obj);
            } else if (obj instanceof JSONObject) {
                obj = copyObject((JSONObject) obj);
            }

            dst.put(key, obj);
        }
    }

    /**
     * {"start": someDate, "n": 3} becomes {"config": {"start": "<formatted>", "n": 3}, "type":
     * {"start": "datetime"}}. Non-Date values are shared, not copied, and a null config gives an
     * empty object with neither key.
     */
    public static JSONObject toDateTypedConfig(JSONObject config) {
        JSONObject dateTypedConfig = new JSONObject();
        if (config == null) {
            return dateTypedConfig;
        }
        try {
            JSONObject newConfig = new JSONObject();
            JSONObject dateMap = new JSONObject();
            Iterator<String> keyIterator = config.keys();
            while (keyIterator.hasNext()) {
                String key = keyIterator.next();
                Object obj = config.opt(key);
                if (obj instanceof Date) {
                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
                    newConfig.put(key, format.format((Date) obj));
                    dateMap.put(key, "datetime");
                } else {
                    newConfig.put(key, obj);
                }
            }

            dateTypedConfig.put("config", newConfig);
            dateTypedConfig.put("type", dateMap);
        } catch (Exception ignored) {
        }
        return dateTypedConfig;
    }
}
