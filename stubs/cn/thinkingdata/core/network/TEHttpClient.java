package cn.thinkingdata.core.network;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Stand-in for the analytics library's HTTP client (the library can't be had), on
 * HttpURLConnection: execute runs a call on the caller's thread, enqueue on a background thread.
 */
public class TEHttpClient {
    private static final ExecutorService ASYNC = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "TEHttpClient");
            thread.setDaemon(true);
            return thread;
        }
    });
    private final int connectTimeout;
    private final int readTimeout;

    private TEHttpClient(Builder builder) {
        connectTimeout = builder.connectTimeout;
        readTimeout = builder.readTimeout;
    }

    public Call newCall(Request request) {
        return new Call(request);
    }

    public static class Builder {
        private int connectTimeout = 15000;
        private int readTimeout = 15000;

        public Builder connectTimeout(int millis) {
            connectTimeout = millis;
            return this;
        }

        public Builder readTimeout(int millis) {
            readTimeout = millis;
            return this;
        }

        public TEHttpClient build() {
            return new TEHttpClient(this);
        }
    }

    public class Call {
        private final Request request;

        Call(Request request) {
            this.request = request;
        }

        public TDNetResponse execute() throws IOException {
            HttpURLConnection connection = (HttpURLConnection) new URL(request.url).openConnection();
            try {
                connection.setConnectTimeout(connectTimeout);
                connection.setReadTimeout(readTimeout);
                connection.setRequestMethod(request.method);
                for (Map.Entry<String, String> header : request.headers.entrySet()) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
                if (request.body != null) {
                    connection.setDoOutput(true);
                    try (OutputStream out = connection.getOutputStream()) {
                        out.write(request.body.getBytes(StandardCharsets.UTF_8));
                    }
                }
                TDNetResponse response = new TDNetResponse();
                response.statusCode = connection.getResponseCode();
                response.msg = connection.getResponseMessage();
                response.responseHeaders = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
                for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
                    if (header.getKey() != null) {
                        response.responseHeaders.put(header.getKey(), header.getValue());
                    }
                }
                InputStream in = response.statusCode < 400 ? connection.getInputStream() : connection.getErrorStream();
                if (in != null) {
                    try (InputStream body = in) {
                        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                        byte[] buffer = new byte[4096];
                        for (int n; (n = body.read(buffer)) != -1; ) {
                            bytes.write(buffer, 0, n);
                        }
                        response.responseData = bytes.toString("UTF-8");
                    }
                }
                return response;
            } finally {
                connection.disconnect();
            }
        }

        public void enqueue(final TEHttpCallback callback) {
            ASYNC.execute(new Runnable() {
                @Override
                public void run() {
                    TDNetResponse response;
                    try {
                        response = execute();
                    } catch (IOException e) {
                        callback.onFailure(-1, e.getMessage());
                        return;
                    }
                    if (response.statusCode >= 200 && response.statusCode < 300) {
                        callback.onSuccess(response);
                    } else {
                        callback.onFailure(response.statusCode, response.msg);
                    }
                }
            });
        }
    }
}
