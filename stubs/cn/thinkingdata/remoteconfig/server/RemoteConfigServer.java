package cn.thinkingdata.remoteconfig.server;

import cn.thinkingdata.core.utils.MessageDigestUtils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Base64;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.GZIPOutputStream;

/**
 * Stand-in for the remote-config server (the real one can't be had): a JDK HTTP server on
 * 127.0.0.1 serving the templates and system switches of a JSON data file, read at each request.
 * <ul>
 * <li>POST /v1/remote-config/get and /debug: the body's template_code ("" is "default") picks a
 * template of "templates"; an unknown one gives code -1, and /debug gives -202 for a template without
 * "debug": true. Success is {"code":0,"msg":"success","data": base64(gzip({config, type,
 * templateInfo (with md5 of config), localUserId}))} with headers timestamp (epoch ms) and sign =
 * SHA-256(timestamp + data + salt). localUserId echoes the request's local_user_id or is new.
 * The request's own sign is not checked, so a server given another salt sends what the client
 * must reject.</li>
 * <li>GET /v1/remote-config/config?appid=X: the raw object "system"[X], or {}.</li>
 * </ul>
 * Settings (system properties): rc.port (default 0, a free port), rc.data (default the data file
 * beside this class), rc.salt (default the client's salt).
 */
public final class RemoteConfigServer {
    public static final String DEFAULT_DATA = "stubs/cn/thinkingdata/remoteconfig/server/remote-config-server.json";
    public static final String DEFAULT_SALT = "YOUR_SIGN_SALT";

    private final HttpServer server;
    private final String dataPath;
    private final String salt;
    /**
     * Every get and debug request body, and in paths its path, in the order received.
     */
    public final List<JsonObject> requests = new CopyOnWriteArrayList<>();
    public final List<String> paths = new CopyOnWriteArrayList<>();

    public RemoteConfigServer(int port, String dataPath, String salt) throws IOException {
        this.dataPath = dataPath;
        this.salt = salt;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/v1/remote-config/get", exchange -> serve(exchange, false));
        server.createContext("/v1/remote-config/debug", exchange -> serve(exchange, true));
        server.createContext("/v1/remote-config/config", this::serveSystem);
        server.start();
    }

    public static void main(String[] args) throws IOException {
        RemoteConfigServer server = new RemoteConfigServer(Integer.getInteger("rc.port", 0),
                System.getProperty("rc.data", DEFAULT_DATA), System.getProperty("rc.salt", DEFAULT_SALT));
        System.out.println("[RemoteConfigServer] serving " + server.dataPath + " at " + server.getUrl());
    }

    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void serve(HttpExchange exchange, boolean debug) throws IOException {
        String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
        System.out.println("[RemoteConfigServer] " + exchange.getRequestURI().getPath() + " " + body);
        JsonObject reply = new JsonObject();
        JsonObject request = JsonParser.parseString(body).getAsJsonObject();
        requests.add(request);
        paths.add(exchange.getRequestURI().getPath());
        String code = request.has("template_code") ? request.get("template_code").getAsString() : "";
        JsonObject template = load().getAsJsonObject("templates").getAsJsonObject(code.isEmpty() ? "default" : code);
        if (template == null) {
            reply(exchange, reply, -1, "template not found");
        } else if (debug && !(template.has("debug") && template.get("debug").getAsBoolean())) {
            reply(exchange, reply, -202, "debug mode is off");
        } else {
            JsonObject data = new JsonObject();
            JsonElement config = template.has("config") ? template.get("config") : new JsonObject();
            data.add("config", config);
            data.add("type", template.has("type") ? template.get("type") : new JsonObject());
            JsonObject info = template.has("templateInfo") ? template.getAsJsonObject("templateInfo").deepCopy() : new JsonObject();
            info.addProperty("md5", MessageDigestUtils.calculateMD5(config.toString()));
            data.add("templateInfo", info);
            data.addProperty("localUserId", request.has("local_user_id")
                    ? request.get("local_user_id").getAsString() : UUID.randomUUID().toString());
            ByteArrayOutputStream zipped = new ByteArrayOutputStream();
            try (GZIPOutputStream gzip = new GZIPOutputStream(zipped)) {
                gzip.write(data.toString().getBytes(StandardCharsets.UTF_8));
            }
            String encoded = Base64.getEncoder().encodeToString(zipped.toByteArray());
            String timestamp = String.valueOf(System.currentTimeMillis());
            exchange.getResponseHeaders().add("timestamp", timestamp);
            exchange.getResponseHeaders().add("sign", MessageDigestUtils.calculateSHA256(timestamp + encoded + salt));
            reply.addProperty("data", encoded);
            reply(exchange, reply, 0, "success");
        }
    }

    private void serveSystem(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getQuery();
        String appId = query != null && query.startsWith("appid=") ? query.substring(6) : "";
        System.out.println("[RemoteConfigServer] " + exchange.getRequestURI());
        JsonObject system = load().getAsJsonObject("system");
        send(exchange, system != null && system.has(appId) ? system.get(appId).toString() : "{}");
    }

    private void reply(HttpExchange exchange, JsonObject reply, int code, String msg) throws IOException {
        reply.addProperty("code", code);
        reply.addProperty("msg", msg);
        send(exchange, reply.toString());
    }

    private static void send(HttpExchange exchange, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private JsonObject load() throws IOException {
        return JsonParser.parseString(new String(Files.readAllBytes(Paths.get(dataPath)), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
