package cn.thinkingdata.core.network;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the analytics library's HTTP request (the library can't be had): url, method,
 * headers and an optional body, made by its builder.
 */
public class Request {
    public final String url;
    public final String method;
    public final Map<String, String> headers;
    public final String body;

    private Request(Builder builder) {
        url = builder.url;
        method = builder.method;
        headers = builder.headers;
        body = builder.body;
    }

    public static class Builder {
        private String url;
        private String method = "GET";
        private final Map<String, String> headers = new LinkedHashMap<>();
        private String body;

        public Builder url(String url) {
            this.url = url;
            return this;
        }

        public Builder addHeader(String name, String value) {
            headers.put(name, value);
            return this;
        }

        public Builder post(String body) {
            this.method = "POST";
            this.body = body;
            return this;
        }

        public Builder get() {
            this.method = "GET";
            this.body = null;
            return this;
        }

        public Request build() {
            return new Request(this);
        }
    }
}
