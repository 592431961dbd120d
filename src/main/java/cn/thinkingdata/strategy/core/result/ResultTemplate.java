/*
 * Builds a TDStrategyResult for a strategy task from a stored template and the facts of the
 * triggering event. The constructor keeps the content object of the first group and the user
 * params list. build then rewrites content strings through two token passes, fills user params
 * from facts or defaults, and attaches receipt properties naming the task and run. $(...) tokens
 * resolve column paths through RuleBuilder, while $[...] tokens read event facts directly and only
 * when the event name matches.
 */
package cn.thinkingdata.strategy.core.result;

import android.text.TextUtils;

import cn.thinkingdata.core.utils.TimeUtil;

import java.util.Date;
import java.util.Iterator;
import java.util.TimeZone;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import cn.thinkingdata.strategy.core.task.StrategyTask;
import cn.thinkingdata.strategy.rules.api.Facts;
import cn.thinkingdata.strategy.utils.Clock;
import cn.thinkingdata.strategy.utils.RuleBuilder;

/**
 * Expands a result template into a {@link TDStrategyResult}, substituting
 * template tokens against the triggering event's facts.
 */
public final class ResultTemplate {
    public final StrategyTask task;
    /**
     * Null when the template has no group content or the first group has no content object, in
     * which case build yields empty content.
     */
    public JSONObject content;
    public JSONArray userParamList;

    /** Reads the content and the user params list from the template JSON. */
    public ResultTemplate(StrategyTask task, JSONObject template) {
        this.task = task;
        try {
            JSONArray contentList = template.optJSONArray("groupContentList");
            if (contentList != null && contentList.length() > 0) {
                JSONObject info = contentList.optJSONObject(0);
                if (info != null) {
                    content = info.optJSONObject("content");
                }
            }
            userParamList = template.optJSONArray("channelUserParamsList");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final TDStrategyResult build(Facts facts) {
        TDStrategyResult result = new TDStrategyResult(task.appId, task.taskId, task.strategyName);
        JSONObject newContent = new JSONObject();
        if (content != null) {
            try {
                Iterator<String> keys = content.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    Object value = content.opt(key);
                    // Strings go through $(...) replacement first and then the $[...] pass, which
                    // returns null when the text ends up blank; such keys are left out of the
                    // result.
                    if (value instanceof String) {
                        value = replacePlaceholders(facts, (String) value);
                        value = resolveBracketTokens(facts, (String) value);
                        if (value == null) {
                            continue;
                        }
                    } else if (value instanceof JSONObject) {
                        JSONObject json = replaceObjectPlaceholders((JSONObject) value, facts);
                        if (json == null) {
                            continue;
                        }
                        value = json;
                    } else if (value instanceof JSONArray) {
                        JSONArray array = new JSONArray();
                        JSONArray items = (JSONArray) value;
                        for (int i = 0; i < items.length(); i++) {
                            // A non-object element is skipped.
                            JSONObject json = replaceObjectPlaceholders(items.optJSONObject(i), facts);
                            if (json != null) {
                                array.put(json);
                            }
                        }
                        value = array;
                    }
                    // Numbers, booleans and other values are copied unchanged. An exception ends
                    // the loop but keeps the keys already copied.
                    newContent.put(key, value);
                }
            } catch (Exception e) {
            }
        }
        result.content = newContent;
        result.pushId = task.createPushId();
        JSONObject newUserParams = new JSONObject();
        if (userParamList != null) {
            try {
                for (int i = 0; i < userParamList.length(); i++) {
                    JSONObject jsonObject = userParamList.optJSONObject(i);
                    if (jsonObject == null) {
                        continue;
                    }
                    String key = jsonObject.optString("key");
                    Object value = jsonObject.opt("value"); // 准备替换
                    // A JSON null also counts as missing, since its text is "null"; the comparison
                    // ignores case.
                    if (null == value || value.toString().equalsIgnoreCase("null")) {
                        // The default, empty when absent, is replaced by the column value whenever
                        // the colon-separated columnName resolves to non-null.
                        value = jsonObject.optString("defaultValue");
                        String columnName = jsonObject.optString("columnName");
                        if (null != columnName) {
                            String[] columnSplit = columnName.split(":");
                            Object obj = RuleBuilder.resolveColumn(facts, columnSplit);
                            if (null != obj) {
                                value = obj;
                            }
                        }
                    }
                    newUserParams.put(key, value);
                }
            } catch (Exception e) {

            }
        }

        result.userParams = newUserParams;
        JSONObject withTaskInfo = new JSONObject();
        JSONObject opsObject = new JSONObject();
        try {

            opsObject.put("ops_project_id",task.projectId);
            opsObject.put("ops_task_id",task.taskId);
            opsObject.put("ops_exp_group_id",task.execution.expGroupId);
            // The trigger time is formatted with milliseconds in the app's time zone, not the
            // device's.
            opsObject.put("ops_trigger_time", TimeUtil.formatDate(task.execution.triggerTime, "yyyy-MM-dd HH:mm:ss.SSS", Clock.timeZoneOf(task.appId)));
            // A fresh random id is made on every build call, so each result gets its own detail
            // id.
            opsObject.put("ops_task_exec_detail_id", UUID.randomUUID().toString());
            withTaskInfo.put("#ops_receipt_properties",opsObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        result.opsProperties = withTaskInfo;
        return result;
    }

    /**
     * Replaces every $(...) token with the value RuleBuilder.resolveColumn finds for its
     * colon-separated parts, with Dates formatted in the device's default time zone. Text outside
     * tokens is kept, and the result is never null.
     */
    public static String replacePlaceholders(Facts facts, String message) {
        // The non-greedy group stops at the first closing parenthesis, so a column path cannot
        // itself contain ')'.
        String regex = "\\$\\((.*?)\\)";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(message);
        StringBuffer sb = new StringBuffer();
        while (matcher.find()) {
            String content = matcher.group(1);
            String replacement = "";
            if (content != null) {
                String[] columnSplit = content.split(":");
                Object obj = RuleBuilder.resolveColumn(facts, columnSplit);
                if (obj == null) {
                    // Example: an unresolved $(x:y:z) becomes "z". With any other part count it
                    // becomes empty.
                    if (columnSplit.length == 3) {
                        obj = columnSplit[2];
                    }
                    if (obj == null) {
                        obj = "";
                    }
                }
                if (obj instanceof Date) {
                    replacement = TimeUtil.formatDate((Date) obj, "yyyy-MM-dd HH:mm:ss", TimeZone.getDefault());
                } else {
                    replacement = obj.toString();
                }
            }
            // quoteReplacement stops '$' or '\' in a fact value from being read as group
            // references.
            matcher.appendReplacement(sb, Matcher.quoteReplacement(replacement));
        }
        matcher.appendTail(sb);
        return sb.toString();
    }

    /** Resolves bracket tokens in the object's string values; entries that resolve to blank are dropped. */
    private static JSONObject replaceObjectPlaceholders(JSONObject json, Facts facts) {
        // Null input, such as a non-object array element, returns null so the caller can skip it.
        if (json == null) {
            return null;
        }
        JSONObject resolved = new JSONObject();
        try {
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                Object v = json.opt(key);
                if (v instanceof String) {
                    v = resolveBracketTokens(facts, (String) v);
                    if (v == null) {
                        continue;
                    }
                }
                // Non-string values are kept as they are; an exception stops the copy and returns
                // what was resolved so far.
                resolved.put(key, v);
            }
        } catch (Exception ex) {

        }
        return resolved;
    }

    /**
     * Resolves $[a:event:key] and $[a:event:key:default] tokens. The second part must equal the
     * #event_name fact. The third names a fact, or an outer.inner path into a JSONObject fact. The
     * optional fourth is a fallback. Returns null when the whole resulting text is blank.
     */
    public static String resolveBracketTokens(Facts facts, String message) {
        String regex = "\\$\\[(.*?)\\]";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(message);
        StringBuffer sb = new StringBuffer();
        while (matcher.find()) {
            String content = matcher.group(1);
            // A token with fewer than three parts, or one whose value stays unresolved with no
            // fallback, becomes a single space.
            String replacement = " ";
            if (content != null) {
                // split drops trailing empty parts, so $[a:e:k:] has three parts and no fallback.
                String[] parts = content.split(":");
                if (parts.length >= 3) {
                    CharSequence eventName = (CharSequence) facts.get("#event_name");
                    if (!TextUtils.equals(parts[1], eventName)) {
                        // An event mismatch removes the token, so for "$[x:login:level]" while
                        // #event_name is "pay" the text becomes empty and the method returns null.
                        replacement = "";
                    } else {
                        String key = parts[2];
                        Object v = null;
                        if (key != null) {
                            if (key.contains(".")) {
                                // Only keys with exactly one dot are looked up; "a.b.c" splits
                                // into three parts and resolves to nothing.
                                String[] keyParts = key.split("\\.");
                                if (keyParts.length == 2) {
                                    Object outer = facts.get(keyParts[0]);
                                    if (outer instanceof JSONObject) {
                                        v = ((JSONObject) outer).opt(keyParts[1]);
                                    }
                                }
                            } else {
                                v = facts.get(key);
                            }
                        }
                        if (v == null) {
                            // The fallback is used only with exactly four parts; with five or more
                            // the token stays a space.
                            if (parts.length == 4) {
                                String value = parts[3];
                                if (value != null) {
                                    v = value;
                                }else {
                                    v = " ";
                                }
                            }
                        }
                        if (v != null) {
                            replacement = v.toString();
                        }
                    }
                }
            }
            matcher.appendReplacement(sb, Matcher.quoteReplacement(replacement));
        }
        matcher.appendTail(sb);
        String result = sb.toString();
        // Blank covers both removed tokens and single-space results, so callers drop the entry
        // instead of sending whitespace.
        if (TextUtils.isEmpty(result.trim())) {
            return null;
        }
        return result;
    }
}
