// Stand-in for the SDK's backend (its API and input servers), which can't be had here: a small HTTP server on 127.0.0.1.
package backend.sdk;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.zip.GZIPInputStream;

/**
 * Keeps what it is sent and answers from it. The environment route sends the application to this
 * server for both the API and the input API. The silent sign-up makes an anonymous user with an
 * access token; the silent tokens request answers, as the real service does, with an auth push
 * ("lorvivel_tk") to the device's push token, which takePushes hands to whoever delivers pushes.
 * Any other path is a collection: POST adds the body (with an id), GET lists what was added under
 * the collection's name and "items", PUT replaces it, DELETE empties it.
 */
public class SdkBackend {

    private final HttpServer server;
    private final Map<String, JsonObject> usersByToken = new HashMap<>();
    private final Map<String, List<JsonObject>> collections = new LinkedHashMap<>();
    private final Map<String, List<Map<String, String>>> pushes = new HashMap<>();
    private int nextId = 1;

    private SdkBackend() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static SdkBackend start() throws IOException {
        return new SdkBackend();
    }

    /**
     * The server's root, ending in "/", as the SDK's environment holds it.
     */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * The pushes sent to a device's push token since the last call, each as its data map.
     */
    public synchronized List<Map<String, String>> takePushes(String pushToken) {
        List<Map<String, String>> sent = pushes.remove(pushToken);
        return sent != null ? sent : new ArrayList<Map<String, String>>();
    }

    /**
     * What was sent to a collection path, such as "api/events".
     */
    public synchronized List<JsonObject> received(String path) {
        return new ArrayList<>(collection(path));
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().replaceAll("^/+|/+$", "");
        String method = exchange.getRequestMethod();
        JsonObject body = readBody(exchange);
        JsonObject answer;
        int status = 200;
        if (path.equals("api/v1.1/users/silent") && method.equals("POST")) {
            answer = signUp(body);
            status = 201;
        } else if (path.equals("api/v1.1/users/silent/tokens") && method.equals("POST")) {
            answer = sendTokens(body);
            if (answer == null) {
                answer = error("token", "is unknown");
                status = 401;
            }
        } else if (path.matches("api/applications/[^/]+/environment") && method.equals("GET")) {
            answer = new JsonObject();
            answer.addProperty("apiUrl", url());
            answer.addProperty("inputApiUrl", url());
            answer.addProperty("environment", "production");
        } else if (method.equals("POST")) {
            body.addProperty("id", String.valueOf(nextId++));
            collection(path).add(body);
            answer = body.deepCopy();
            status = 201;
        } else if (method.equals("PUT") || method.equals("PATCH")) {
            collection(path).clear();
            collection(path).add(body);
            answer = body.deepCopy();
        } else if (method.equals("DELETE")) {
            collection(path).clear();
            answer = new JsonObject();
        } else {
            answer = list(path);
        }
        answer.addProperty("status", status < 300 ? "success" : "failure");
        byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private JsonObject signUp(JsonObject body) {
        JsonObject user = body.has("user") ? body.getAsJsonObject("user").deepCopy() : new JsonObject();
        String lorvivelId = "user" + nextId++;
        String accessToken = UUID.randomUUID().toString();
        user.addProperty("lorvivelId", lorvivelId);
        JsonObject device = body.getAsJsonObject("deviceRegistration");
        if (device != null && device.has("token"))
            user.addProperty("pushToken", device.get("token").getAsString());
        usersByToken.put(accessToken, user);
        collection("api/v1.1/users").add(user);
        JsonObject answer = new JsonObject();
        answer.addProperty("lorvivelId", lorvivelId);
        answer.addProperty("accessToken", accessToken);
        answer.add("user", user.deepCopy());
        return answer;
    }

    /**
     * Answers the silent tokens request with the auth push: the app token and the SDK token, as
     * JSON, base64, reversed and wrapped in three characters on each side, which is how the SDK
     * reads them.
     */
    private JsonObject sendTokens(JsonObject body) {
        String accessToken = body.has("token") ? body.get("token").getAsString() : null;
        JsonObject user = accessToken != null ? usersByToken.get(accessToken) : null;
        if (user == null || !user.has("pushToken"))
            return null;
        String sdkToken = UUID.randomUUID().toString();
        usersByToken.put(sdkToken, user);
        JsonObject tokens = new JsonObject();
        tokens.addProperty("token", UUID.randomUUID().toString());
        tokens.addProperty("sdkToken", sdkToken);
        String encoded = Base64.getEncoder().encodeToString(tokens.toString().getBytes(StandardCharsets.UTF_8));
        JsonObject pushData = new JsonObject();
        pushData.addProperty("content", "tk:" + new StringBuilder(encoded).reverse() + ":tk");
        Map<String, String> push = new HashMap<>();
        push.put("pushType", "lorvivel_tk");
        push.put("pushData", pushData.toString());
        String pushToken = user.get("pushToken").getAsString();
        if (!pushes.containsKey(pushToken))
            pushes.put(pushToken, new ArrayList<Map<String, String>>());
        pushes.get(pushToken).add(push);
        return new JsonObject();
    }

    private JsonObject list(String path) {
        JsonArray items = new JsonArray();
        for (JsonObject item : collection(path))
            items.add(item);
        JsonObject answer = new JsonObject();
        answer.add("items", items);
        answer.add(path.substring(path.lastIndexOf('/') + 1), items);
        return answer;
    }

    private List<JsonObject> collection(String path) {
        if (!collections.containsKey(path))
            collections.put(path, new ArrayList<JsonObject>());
        return collections.get(path);
    }

    private static JsonObject error(String fieldName, String message) {
        JsonObject error = new JsonObject();
        error.addProperty("fieldName", fieldName);
        error.addProperty("message", message);
        JsonArray errors = new JsonArray();
        errors.add(error);
        JsonObject answer = new JsonObject();
        answer.add("errors", errors);
        return answer;
    }

    private static JsonObject readBody(HttpExchange exchange) throws IOException {
        byte[] raw = readAll(exchange.getRequestBody());
        if (raw.length > 0 && "gzip".equalsIgnoreCase(exchange.getRequestHeaders().getFirst("Content-Encoding")))
            raw = readAll(new GZIPInputStream(new ByteArrayInputStream(raw)));
        String text = new String(raw, StandardCharsets.UTF_8).trim();
        JsonElement json = text.isEmpty() ? null : new JsonParser().parse(text);
        return json != null && json.isJsonObject() ? json.getAsJsonObject() : new JsonObject();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; )
            bytes.write(buffer, 0, n);
        return bytes.toByteArray();
    }
}
