/*
 * Stateless helpers for the remote config fetch: building the request body, checking and decoding
 * the response, copying task lists and normalizing settings. parseResponse checks the HTTP status,
 * then the body code, then a SHA-256 signature over the timestamp header plus the raw data field,
 * and only then gunzips the data into the config. Each failure is mapped to its own code.
 * buildRequestParams merges app, user and device properties with the state's custom params into
 * one JSON body. normalizeSettings returns a copy with defaults, or null when required fields are
 * missing.
 */
package cn.thinkingdata.remoteconfig.utils;

import android.content.Context;
import android.text.TextUtils;

import cn.thinkingdata.core.network.TDNetResponse;
import cn.thinkingdata.core.preset.TDPresetModel;
import cn.thinkingdata.core.router.provider.IAnalyticsProvider;
import cn.thinkingdata.core.utils.MessageDigestUtils;
import cn.thinkingdata.core.utils.ZipUtils;
import cn.thinkingdata.remoteconfig.TDRemoteConfigSettings;
import cn.thinkingdata.remoteconfig.core.AppConfigState;
import cn.thinkingdata.remoteconfig.model.FetchResult;
import cn.thinkingdata.remoteconfig.task.ConfigTask;
import cn.thinkingdata.remoteconfig.user.UserIdentity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public final class RemoteConfigHelper {

    /**
     * 将 response 转换成 fetch_result 对象
     *
     * @param response 网络请求 response 对象
     * @return fetchResult
     */
    public static FetchResult parseResponse(TDNetResponse response, String appId) {
        // A null response yields null rather than a FetchResult, so callers must check for null as
        // well as for a non-zero code.
        if (null ==  response) {
            return null;
        }
        FetchResult fetchResult = new FetchResult();
        // Only 200 leads to parsing; any other status is passed through as the code, e.g. 404
        // gives code 404 and the response message.
        if (response.statusCode == 200) {
            try {
                JSONObject jsonObject = new JSONObject(response.responseData);

                fetchResult.code = jsonObject.optInt("code");
                fetchResult.message = jsonObject.optString("msg");
                // A non-zero body code returns with only code and message set; config and
                // timestamp keep their defaults.
                if (fetchResult.code == 0) {

                    String dataBase64 = jsonObject.optString("data");

                    String timestampStr = "";
                    String signHeader = "";
                    // Only the first value of each header is used, and headers are found by exact
                    // key.
                    if (response.responseHeaders != null) {
                        List<String> list = response.responseHeaders.get("timestamp");
                        if (list != null && list.size() > 0) {
                            timestampStr = list.get(0);
                        }
                        list = response.responseHeaders.get("sign");
                        if (list != null && list.size() > 0) {
                            signHeader = list.get(0);
                        }
                    }

                    // Both headers must be present; if either is missing the result is -10101,
                    // before any hashing.
                    if (TextUtils.isEmpty(timestampStr) || TextUtils.isEmpty(signHeader)) {
                        fetchResult.code = -10101;
                        fetchResult.message = "sign not find";
                        return fetchResult;
                    }

                    // A non-numeric timestamp throws here and ends up as -10100 in the catch
                    // below.
                    fetchResult.timestamp = Long.parseLong(timestampStr);
                    // The hash covers the still-encoded data string, so the check runs before any
                    // decompression or parsing of untrusted content.
                    String sign = sha256Signed(timestampStr, dataBase64);
                    if (!TextUtils.equals(signHeader, sign)) {
                        fetchResult.code = -10102;
                        fetchResult.message = "sign illegal";
                        ConfigDebugUtils.reportError(appId, "1");
                        return fetchResult;
                    }

                    // Reached only after the signature matches; decompression or JSON errors fall
                    // to the catch below.
                    String dataUnGzip = ZipUtils.unGzip(dataBase64);
                    fetchResult.config = new JSONObject(dataUnGzip);
                }
            } catch (Exception exception) {
                // Any exception in the block (bad body JSON, bad timestamp, unzip or config parse
                // failure) becomes -10100 with the exception's message. timestamp may already be
                // set by then.
                fetchResult.code = -10100;
                fetchResult.message = exception.getMessage();
            }
        } else {
            fetchResult.code = response.statusCode;
            fetchResult.message = response.msg;
        }
        return fetchResult;
    }

    public static String md5Salted(String string) {
        // A fixed suffix is appended before hashing, so equal inputs always give equal digests.
        return MessageDigestUtils.calculateMD5(string + "YOUR_MD5_SALT");
    }

    public static String sha256Signed(String timestamp, String data) {
        // Order matters: timestamp "1700" and data "abc" hash the string "1700abc" followed by the
        // fixed suffix.
        return MessageDigestUtils.calculateSHA256(timestamp + data + "YOUR_SIGN_SALT");
    }

    /**
     * 复制任务列表，tasks 为 null 时返回 null
     */
    public static ArrayList copyTasks(ArrayList tasks) {
        ArrayList copyArrayList = null;
        if (tasks != null) {
            copyArrayList = new ArrayList();
            Iterator iterator = tasks.iterator();
            while (iterator.hasNext()) {
                ConfigTask configTask = (ConfigTask) iterator.next();
                // appId and templateCode are shared with the original. Only state is taken over as
                // a value.
                // Every entry must be a non-null ConfigTask.
                ConfigTask copy = new ConfigTask(configTask.appId, configTask.templateCode);
                copy.state = configTask.state;
                copyArrayList.add(copy);
            }
        }
        return copyArrayList;
    }

    /**
     * 构建远程配置请求的参数
     */
    public static JSONObject buildRequestParams(Context context, String appId, AppConfigState state, UserIdentity userIdentity) {

        JSONObject jsonObject = new JSONObject();
        // A null state gives an empty object with no appid. When state is non-null, userIdentity
        // is dereferenced without a check.
        if (state == null) {
            return jsonObject;
        }
        try {
            jsonObject.put("appid", appId);
            if (!TextUtils.isEmpty(userIdentity.localUserId)) {
                jsonObject.put("local_user_id", userIdentity.localUserId);
            }
            jsonObject.put("template_code", state.getTemplateCode());
            // Sent as a string, e.g. a lastFetchTime of 0 becomes "0".
            jsonObject.put("last_fetch_time", state.lastFetchTime + "");

            JSONObject requestParams = new JSONObject();
            // Missing preset keys give null values, and put with a null value leaves the key out,
            // so absent properties are simply omitted.
            Map<String, Object> systemParams = TDPresetModel.getInstance(context).getPresetProperties();
            requestParams.put("#carrier", systemParams.get("#carrier"));
            requestParams.put("#os", systemParams.get("#os"));
            requestParams.put("#bundle_id", systemParams.get("#bundle_id"));
            requestParams.put("#device_model", systemParams.get("#device_model"));
            requestParams.put("#system_language", systemParams.get("#system_language"));
            requestParams.put("#simulator", systemParams.get("#simulator"));
            requestParams.put("#manufacturer", systemParams.get("#manufacturer"));
            requestParams.put("#os_version", systemParams.get("#os_version"));
            requestParams.put("#app_version", systemParams.get("#app_version"));
            requestParams.put("#network_type", TDPresetModel.getInstance(context).getCurrentNetworkType());
            requestParams.put("#device_type", systemParams.get("#device_type"));
            requestParams.put("#device_id", TDPresetModel.getInstance(context).getDeviceId());

            IAnalyticsProvider provider = ConfigDebugUtils.getProvider();
            // #zone_offset and #install_time are sent only when a provider is available.
            if (provider != null) {
                Map<String, Object> analyticsProperties = provider.getAnalyticsProperties(appId);
                requestParams.put("#zone_offset", analyticsProperties.get("#zone_offset"));
                requestParams.put("#install_time", analyticsProperties.get("#install_time"));
            }
            // The account id is added only when non-empty, while the distinct and client user ids
            // are always put.
            if (!TextUtils.isEmpty(userIdentity.accountId)) {
                requestParams.put("#account_id", userIdentity.accountId);
            }
            requestParams.put("#distinct_id", userIdentity.distinctId);
            requestParams.put("#client_user_id", userIdentity.clientUserId);

            // Custom params go in last, so a custom key such as "#os" overrides the preset value
            // of the same name.
            HashMap<String, Object> customParamsMap = state.getParamsMap();
            Set<String> keys = customParamsMap.keySet();
            for (String key : keys) {
                requestParams.put(key, customParamsMap.get(key));
            }

            jsonObject.put("request_params", requestParams);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * 将 TD SDK 初始化配置对象规范化
     */
    public static TDRemoteConfigSettings normalizeSettings(TDRemoteConfigSettings settings) {
        // Works on a new object, so later edits to the caller's settings do not reach it. Custom
        // fetch params are copied one level deep, and nested values are shared.
        TDRemoteConfigSettings acceptSettings = new TDRemoteConfigSettings();
        acceptSettings.appId = settings.appId;
        acceptSettings.serverUrl = settings.serverUrl;
        acceptSettings.templateCode = settings.templateCode;
        acceptSettings.mode = settings.mode;
        if (settings.getCustomFetchParams() != null) {
            try {
                JSONObject result = new JSONObject();
                Iterator<String> keys = settings.getCustomFetchParams().keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    result.put(key, settings.getCustomFetchParams().opt(key));
                }
                acceptSettings.setCustomFetchParams(result);
            } catch (Exception ignore) {
            }
        }

        // Checked after copying; a missing appId or serverUrl returns null and logs only while
        // ConfigLogger is enabled.
        if (TextUtils.isEmpty(acceptSettings.appId) || TextUtils.isEmpty(acceptSettings.serverUrl)) {
            ConfigLogger.logInfo("appId or serverUrl can not be empty");
            return null;
        }
        // Spaces are removed, e.g. "ab 12" becomes "ab12", and an empty templateCode falls back to
        // "default".
        acceptSettings.appId = acceptSettings.appId.replace(" ", "");
        if (TextUtils.isEmpty(acceptSettings.templateCode)) {
            acceptSettings.templateCode = "default";
        }

        return acceptSettings;
    }
}
