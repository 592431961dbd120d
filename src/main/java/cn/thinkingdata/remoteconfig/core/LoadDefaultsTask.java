/*
 * Reads default parameters for one template from JSON text on the executor. The source is a
 * filesystem path or an asset name, and the parsed object is handed to
 * AppConfigState.setDefaultParams. path must be non-null; setDefaultValues checks this before
 * queuing the task.
 */
package cn.thinkingdata.remoteconfig.core;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;

import org.json.JSONException;
import org.json.JSONObject;

public final class LoadDefaultsTask implements Runnable {
    public final AppConfigState config;
    public final String path;
    public final RemoteConfigManager client;

    public LoadDefaultsTask(RemoteConfigManager client, AppConfigState config, String path) {
        this.client = client;
        this.path = path;
        this.config = config;
    }

    // 路径中含 "/" 时按文件读取，否则从 assets 中读取
    @Override
    public final void run() {
        try {
            if (path.contains("/")) {
                StringBuilder sb = new StringBuilder();
                // Lines are joined without separators, which JSON parsing tolerates. An
                // IOException is printed and leaves the text empty or partial. Parsing an empty
                // text then throws JSONException, which the outer catch swallows, so the defaults
                // stay unchanged.
                try (BufferedReader reader = new BufferedReader(new FileReader(path))) {
                    String tempString;
                    while ((tempString = reader.readLine()) != null) {
                        sb.append(tempString);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                config.setDefaultParams(new JSONObject(sb.toString()));
            } else {
                StringBuilder sb = new StringBuilder();
                // Same handling as the file branch, but the name is opened through the app's
                // AssetManager.
                try (BufferedReader reader = new BufferedReader(new InputStreamReader(client.context.getAssets().open(path)))) {
                    String str;
                    while ((str = reader.readLine()) != null) {
                        sb.append(str);
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                }

                config.setDefaultParams(new JSONObject(sb.toString()));

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
