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
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.zip.GZIPInputStream;

/**
 * Keeps what it is sent and answers from it. The environment route sends the application to this
 * server for both the API and the input API. The silent sign-up makes an anonymous user with an
 * access token; the silent tokens request answers, as the real service does, with an auth push
 * ("lorvivel_tk") to the device's push token, which takePushes hands to whoever delivers pushes.
 * Any other path is a collection: POST adds the body (with an id), GET lists what was added under
 * the collection's name and "items", PUT replaces it, DELETE empties it. A query's parameters are
 * kept with the body. catalog.json seeds the collections that the service itself defines (labels,
 * event definitions, capabilities, devices) and the applications registered with it.
 * A phone signs in with the code that the stand-in sends it by SMS (takeSms); the bearer token
 * names the user for "@bearer", the oauth requests and the push registration. A node posted to
 * api/nodes gets its lorvivel_id and is listed as {"node": ...}; DELETE api/nodes/<id> removes it.
 */
public class SdkBackend {

    private final HttpServer server;
    private final Map<String, JsonObject> usersByToken = new HashMap<>();
    private final Map<String, List<JsonObject>> collections = new LinkedHashMap<>();
    private final Map<String, List<Map<String, String>>> pushes = new HashMap<>();
    private final Map<String, JsonObject> usersByPhone = new HashMap<>();
    private final Map<String, String[]> pendingPhones = new HashMap<>();
    private final Map<String, List<String>> sms = new HashMap<>();
    private final Random random = new Random();
    private int nextId = 1;

    private SdkBackend() throws IOException {
        try (Reader reader = Files.newBufferedReader(new File("stubs/backend/sdk/catalog.json").toPath(), StandardCharsets.UTF_8)) {
            for (Map.Entry<String, JsonElement> seed : new JsonParser().parse(reader).getAsJsonObject().entrySet())
                for (JsonElement item : seed.getValue().getAsJsonArray())
                    collection(seed.getKey()).add(item.getAsJsonObject());
        }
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
     * The SMS texts sent to a phone since the last call.
     */
    public synchronized List<String> takeSms(String phone) {
        List<String> sent = sms.remove(phone);
        return sent != null ? sent : new ArrayList<String>();
    }

    /**
     * Whether a token still signs its user in.
     */
    public synchronized boolean knowsToken(String token) {
        return usersByToken.containsKey(token);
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
        String query = exchange.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&"))
            if (pair.contains("="))
                body.addProperty(pair.substring(0, pair.indexOf('=')), URLDecoder.decode(pair.substring(pair.indexOf('=') + 1), "UTF-8"));
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        JsonObject bearer = authorization == null ? null : usersByToken.get(authorization.replace("Bearer ", ""));
        JsonObject answer;
        int status = 200;
        String[] parts = path.split("/");
        if (path.startsWith("v1/users/@bearer") && bearer == null) {
            answer = error("token", "is unknown");
            status = 401;
        } else if (path.equals("v1/users/@bearer") && method.equals("GET")) {
            answer = bearer.deepCopy();
        } else if (path.equals("v1/users/@bearer/phone") && method.equals("GET")) {
            answer = new JsonObject();
            answer.add("phone", bearer.get("phone"));
        } else if (path.matches("api/applications/[^/]+/public") && method.equals("GET")) {
            JsonObject app = application(parts[2]);
            answer = app == null ? error("application", "is unknown") : new JsonObject();
            status = app == null ? 404 : 200;
            if (app != null) {
                answer.add("permissions", app.get("permissions"));
                app.remove("permissions");
                app.remove("secret");
                answer.add("content", app);
            }
        } else if ((path.equals("api/v1/authentications") || path.equals("api/v1/users") || path.equals("api/v1.1/users")) && method.equals("POST")) {
            JsonObject user = body.has("user") ? body.getAsJsonObject("user") : body;
            String token = sendCode(user.has("phone") ? user.get("phone").getAsString() : "", body);
            answer = new JsonObject();
            if (path.startsWith("api/v1.1")) {
                answer.addProperty("token", token);
            } else {
                boolean known = usersByPhone.containsKey(pendingPhones.get(token)[0]);
                answer.addProperty("loginState", known ? "IdentifyPhone" : "PhoneConfirmation");
                answer.addProperty(known ? "identifyingToken" : "confirmationToken", token);
            }
        } else if (path.matches("api/v1(\\.1)?/users/[^/]+/phone_confirmations") && method.equals("POST")) {
            answer = confirmPhone(parts[3], body, path.startsWith("api/v1.1"));
            if (answer == null) {
                answer = error("code", "is invalid");
                status = 422;
            }
        } else if (path.equals("api/v1/oauth/authenticate") || path.equals("api/v1/oauth/authorize")) {
            answer = authorize(bearer, body, path.endsWith("authorize"));
        } else if (path.equals("v1/subscriptions") && method.equals("POST")) {
            answer = subscribe(bearer, body);
            status = answer.has("errors") ? 409 : 201;
        } else if (path.startsWith("v1/subscriptions/") && method.equals("DELETE")) {
            answer = find("v1/subscriptions", subscription -> subscription.get("identifier").getAsString().equals(parts[2]));
            collection("v1/subscriptions").remove(answer);
            status = answer == null ? 404 : 200;
            answer = answer == null ? error("subscription", "is unknown") : answer.deepCopy();
        } else if (path.equals("v1/access_tokens") && method.equals("DELETE")) {
            usersByToken.remove(authorization == null ? "" : authorization.replace("Bearer ", ""));
            answer = new JsonObject();
        } else if (path.equals("api/users/register_device") && bearer != null) {
            bearer.addProperty("pushToken", body.get("registration_code").getAsString());
            collection(path).add(body);
            answer = body.deepCopy();
        } else if (path.equals("api/nodes") && method.equals("POST")) {
            answer = new JsonObject();
            answer.add("node", keepNode(body).deepCopy());
            status = 201;
        } else if (path.matches("api/nodes/[^/]+") && method.equals("DELETE")) {
            JsonObject removed = find("api/nodes", kept -> kept.getAsJsonObject("node").get("lorvivel_id").getAsString().equals(parts[2]));
            collection("api/nodes").remove(removed);
            status = removed == null ? 404 : 200;
            answer = removed == null ? error("node", "is unknown") : new JsonObject();
        } else if (path.equals("api/events") && method.equals("POST")) {
            collection(path).add(body);
            answer = new JsonObject();
            status = 204;
        } else if (path.equals("api/v1.1/users/silent") && method.equals("POST")) {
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
        if (!answer.has("status"))
            answer.addProperty("status", status < 300 ? "success" : "failure");
        byte[] bytes = status == 204 ? new byte[0] : answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, status == 204 ? -1 : bytes.length);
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
        JsonObject tokens = new JsonObject();
        tokens.addProperty("token", newToken(user));
        tokens.addProperty("sdkToken", newToken(user));
        String encoded = Base64.getEncoder().encodeToString(tokens.toString().getBytes(StandardCharsets.UTF_8));
        JsonObject pushData = new JsonObject();
        pushData.addProperty("content", "tk:" + new StringBuilder(encoded).reverse() + ":tk");
        Map<String, String> push = new HashMap<>();
        push.put("pushType", "lorvivel_tk");
        push.put("pushData", pushData.toString());
        String pushToken = user.get("pushToken").getAsString();
        pushes.computeIfAbsent(pushToken, key -> new ArrayList<>()).add(push);
        return new JsonObject();
    }

    private String newToken(JsonObject user) {
        String token = UUID.randomUUID().toString();
        usersByToken.put(token, user);
        return token;
    }

    private JsonObject application(String appId) {
        JsonObject app = find("api/applications", each -> each.get("appId").getAsString().equals(appId));
        return app == null ? null : app.deepCopy();
    }

    /**
     * Sends a four-digit code to the phone by SMS and returns the token that its confirmation
     * names; the request's authorization (the light sign-in asks for it at once) waits with it.
     */
    private String sendCode(String phone, JsonObject request) {
        String code = String.format("%04d", random.nextInt(10000));
        String token = UUID.randomUUID().toString();
        pendingPhones.put(token, new String[]{phone, code, request.has("authorization") ? request.get("authorization").toString() : null});
        sms.computeIfAbsent(phone, key -> new ArrayList<>()).add("Your Lorvivel code is " + code);
        return token;
    }

    /**
     * The right code signs the phone's user in (making the user on its first sign-in): v1
     * answers the login state with the user's access token, v1.1 the tokens of the authorization
     * that waited with the code. A wrong code answers null.
     */
    private JsonObject confirmPhone(String token, JsonObject body, boolean withAuthorization) {
        String[] pending = pendingPhones.get(token);
        if (pending == null || !body.has("code") || !pending[1].equals(body.get("code").getAsString()))
            return null;
        pendingPhones.remove(token);
        JsonObject user = usersByPhone.get(pending[0]);
        if (user == null) {
            user = new JsonObject();
            user.addProperty("lorvivelId", "user" + nextId++);
            user.addProperty("phone", pending[0]);
            user.addProperty("userCreated", java.time.Instant.now().toString().replaceAll("\\.\\d+", ""));
            usersByPhone.put(pending[0], user);
            collection("api/v1.1/users").add(user);
        }
        if (withAuthorization)
            return authorize(user, new JsonParser().parse(pending[2]).getAsJsonObject(), true);
        JsonObject answer = user.deepCopy();
        answer.addProperty("loginState", "Normal");
        answer.addProperty("accessToken", newToken(user));
        return answer;
    }

    /**
     * An application's tokens for the user: authorize grants them (its permissions are kept with
     * the user), authenticate only once the user has authorized the application.
     */
    private JsonObject authorize(JsonObject user, JsonObject request, boolean grant) {
        JsonObject app = request.has("clientId") ? application(request.get("clientId").getAsString()) : null;
        if (user == null || app == null || !app.get("secret").equals(request.get("clientSecret"))) {
            JsonObject failure = new JsonObject();
            failure.addProperty("status", "failure");
            JsonObject reason = new JsonObject();
            reason.addProperty("description", user == null ? "access_token_missing" : "client is unknown");
            JsonArray errors = new JsonArray();
            errors.add(reason);
            failure.add("errors", errors);
            return failure;
        }
        if (!user.has("authorized"))
            user.add("authorized", new JsonObject());
        if (grant)
            user.getAsJsonObject("authorized").add(app.get("appId").getAsString(), request.get("permissions"));
        JsonObject data = new JsonObject();
        if (user.getAsJsonObject("authorized").has(app.get("appId").getAsString())) {
            data.addProperty("token", newToken(user));
            data.addProperty("sdkToken", newToken(user));
        }
        JsonObject answer = new JsonObject();
        answer.add("data", data);
        answer.addProperty("accessToken", data.has("token") ? data.get("token").getAsString() : null);
        answer.addProperty("sdkToken", data.has("sdkToken") ? data.get("sdkToken").getAsString() : null);
        answer.add("lorvivelId", user.get("lorvivelId"));
        return answer;
    }

    /**
     * A user's subscription to an event, as the service names its fields; an identifier that
     * exists already is refused.
     */
    private JsonObject subscribe(JsonObject user, JsonObject request) {
        if (find("v1/subscriptions", subscription -> subscription.get("identifier").equals(request.get("identifier"))) != null)
            return error("identifier", "already exists");
        JsonObject subscription = new JsonObject();
        subscription.add("identifier", request.get("identifier"));
        subscription.add("eventName", request.get("event_name"));
        subscription.add("usageDescription", request.get("usage_description"));
        subscription.add("method", request.get("method"));
        subscription.add("webhookId", request.get("webhook_id"));
        subscription.add("lorvivelId", user == null ? null : user.get("lorvivelId"));
        collection("v1/subscriptions").add(subscription);
        return subscription.deepCopy();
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

    /**
     * A place or device that the user added elsewhere, kept as POST api/nodes keeps it; returns its
     * lorvivel_id.
     */
    public synchronized String addNode(String node) {
        JsonObject body = new JsonObject();
        body.add("node", new JsonParser().parse(node));
        return keepNode(body).get("lorvivel_id").getAsString();
    }

    private JsonObject keepNode(JsonObject body) {
        JsonObject node = body.getAsJsonObject("node");
        node.addProperty("lorvivel_id", "node-" + nextId++);
        collection("api/nodes").add(body);
        return node;
    }

    private List<JsonObject> collection(String path) {
        return collections.computeIfAbsent(path, key -> new ArrayList<>());
    }

    /** The first of a collection that matches, or null. */
    private JsonObject find(String path, Predicate<JsonObject> matches) {
        for (JsonObject each : collection(path))
            if (matches.test(each)) return each;
        return null;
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
