// Stand-in for the app's backend (the /endUsers API of ShamirServiceRequests): a small HTTP server on 127.0.0.1.
package backend.app;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * Keeps users, sessions (auth and refresh tokens), personal codes, meetings, messages and the brands
 * and stores of stores.json, and answers every call from them inside the app's envelope:
 * {"result": ...} or {"error": {"code", "errorMessage"}}. Codes are the app's: 706 wrong email or
 * password, 708 unknown or expired auth token, 717 unknown refresh token, 732 email taken, 700 a
 * request it can't serve.
 */
public class AppBackend {
    /** The setting that RequestsManager reads for its base URL. */
    public static final String URL_PROPERTY = "shamir.backend.url";
    public static final File DATA_FILE = new File("stubs/backend/app/stores.json");

    private static final int BAD_REQUEST = 700;
    private static final int INVALID_CREDENTIALS = 706;
    private static final int INVALID_AUTH_TOKEN = 708;
    private static final int NO_PERMISSION = 717;
    private static final int EMAIL_EXISTS = 732;
    /** Days of data collection before the report, as the app's reminders and steps count them. */
    private static final int TRACKING_DAYS = 10;
    private static final long DAY = 24L * 60 * 60 * 1000;
    private static final JsonElement UNKNOWN_PATH = new JsonPrimitive("unknown path");
    private static AppBackend sRunning;

    private final HttpServer mServer;
    private final JsonArray mBrands;
    private final JsonArray mStores;
    private final Map<String, User> mUsersByEmail = new HashMap<>();
    private final Map<String, Session> mSessions = new HashMap<>();
    private final Map<String, Session> mSessionsByRefresh = new HashMap<>();
    private final Map<String, JsonObject> mMeetings = new HashMap<>();
    private final Map<String, List<JsonObject>> mReceived = new HashMap<>();
    private final SecureRandom mRandom = new SecureRandom();
    private long mTokenLifetimeMillis = 60 * 60 * 1000L;

    private static class User {
        String id, password, name, signupType, gender, countryCode, phone, code;
        String lorvivelUserId, lorvivelAccessToken;
        long birthDate, regDate;
        int brandId, homeScreenPercentage, officeScreenPercentage;
        boolean updateMe, onBoard;
        JsonObject deviceDetails;
        JsonArray activities = new JsonArray(), exposures = new JsonArray();
    }

    private static class Session {
        User user;
        String authToken, refreshToken;
        long expiresAt;
    }

    private static class ApiError extends Exception {
        final int code;

        ApiError(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    public AppBackend(File dataFile) throws IOException {
        try (Reader reader = Files.newBufferedReader(dataFile.toPath(), StandardCharsets.UTF_8)) {
            JsonObject data = new JsonParser().parse(reader).getAsJsonObject();
            mBrands = data.getAsJsonArray("brands");
            mStores = data.getAsJsonArray("stores");
        }
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        mServer.createContext("/", this::handle);
        mServer.start();
    }

    /**
     * Starts one server for this class loader and points the app at it (before RequestsManager is
     * first used, which reads the setting once).
     */
    public static synchronized AppBackend startOnce() throws IOException {
        if (sRunning == null) {
            sRunning = new AppBackend(DATA_FILE);
            System.setProperty(URL_PROPERTY, sRunning.url());
        }
        return sRunning;
    }

    public String url() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort() + "/";
    }

    /** How long a new auth token stays valid; its refresh token stays valid until its user logs out. */
    public synchronized void setTokenLifetimeMillis(long tokenLifetimeMillis) {
        mTokenLifetimeMillis = tokenLifetimeMillis;
    }

    /** The bodies that came to a path, such as "endUsers/isLive", oldest first. */
    public synchronized List<JsonObject> received(String path) {
        List<JsonObject> bodies = mReceived.get("/" + path);
        return bodies == null ? new ArrayList<JsonObject>() : new ArrayList<>(bodies);
    }

    /**
     * A user's bars ("activities", "exposures": lists of type, amount, percentage, barStage,
     * barRanges...) as the data-collection side delivers them; they never come from the app, so
     * a test hands them in. getTrackingInformation answers with them.
     */
    public synchronized void setTrackingBars(String email, JsonArray activities, JsonArray exposures) {
        User user = mUsersByEmail.get(email.toLowerCase(Locale.US));
        user.activities = activities;
        user.exposures = exposures;
    }

    private void handle(HttpExchange exchange) throws IOException {
        JsonObject reply = new JsonObject();
        int status = 200;
        if (!"POST".equals(exchange.getRequestMethod())) {
            status = 405;
        } else if (!exchange.getRequestURI().getPath().startsWith("/endUsers/")) {
            status = 404;
        } else {
            try (Reader reader = new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)) {
                JsonElement body = new JsonParser().parse(reader);
                JsonElement result = answer(exchange.getRequestURI().getPath(), body.isJsonObject() ? body.getAsJsonObject() : new JsonObject());
                if (result == UNKNOWN_PATH) {
                    status = 404;
                } else {
                    reply.add("result", result);
                }
            } catch (ApiError e) {
                JsonObject error = new JsonObject();
                error.addProperty("code", e.code);
                error.addProperty("errorMessage", e.getMessage());
                reply.add("error", error);
            } catch (RuntimeException e) {
                status = 400;
            }
        }
        byte[] bytes = new Gson().toJson(reply).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /**
     * The result of one call; null for the two update calls, whose result the app types as Void.
     */
    private synchronized JsonElement answer(String path, JsonObject body) throws ApiError {
        mReceived.computeIfAbsent(path, key -> new ArrayList<>()).add(body.deepCopy());
        switch (path) {
            case "/endUsers/userSignup":
                return signUp(body);
            case "/endUsers/userLogin":
                return login(body);
            case "/endUsers/refreshUserToken":
                return refresh(text(body, "refreshToken"));
            case "/endUsers/getEcpByCountryCode":
                return brands(text(body, "countryCode"));
            case "/endUsers/getEcpByIpAddress":
                // No address can be placed in a country here, so every brand is offered.
                JsonObject byIp = new JsonObject();
                byIp.add("result", brands(null));
                return byIp;
            case "/endUsers/getBrandById":
                JsonObject brand = new JsonObject();
                brand.add("brand", brand(body.has("brandId") ? body.get("brandId").getAsInt() : -1));
                return brand;
        }
        Session session = session(text(body, "authToken"));
        User user = session.user;
        JsonObject result = new JsonObject();
        switch (path) {
            case "/endUsers/logout":
                mSessions.remove(session.authToken);
                mSessionsByRefresh.remove(session.refreshToken);
                return result;
            case "/endUsers/updateDeviceDetails":
                user.deviceDetails = body.getAsJsonObject("deviceDetails");
                return null;
            case "/endUsers/updateUserDetails":
                updatePersonalInfo(user, body.getAsJsonObject("personalInfo"));
                return null;
            case "/endUsers/getUserCode":
                result.addProperty("userCode", user.code);
                return result;
            case "/endUsers/getUserDetails":
                result.add("personalInfo", personalInfo(user));
                return result;
            case "/endUsers/v2/getTrackingInformation":
                return trackingInformation(user);
            case "/endUsers/setBlueLightData":
                user.homeScreenPercentage = body.get("homeScreenPercentage").getAsInt();
                user.officeScreenPercentage = body.get("officeScreenPercentage").getAsInt();
                return result;
            case "/endUsers/setMessage":
                setMessage(user, body);
                return result;
            case "/endUsers/isLive":
                return result;
            case "/endUsers/getStores":
                result.add("stores", stores(body.get("brandId").getAsInt(), body.get("latitude").getAsDouble(), body.get("longitude").getAsDouble()));
                return result;
            case "/endUsers/SetLorvivelUserDetails":
                user.lorvivelUserId = text(body, "lorvivelUserId");
                user.lorvivelAccessToken = text(body, "lorvivelAccessToken");
                if (text(body, "phoneNumber") != null) {
                    user.phone = text(body, "phoneNumber");
                }
                result.addProperty("userCode", user.code);
                return result;
        }
        return UNKNOWN_PATH;
    }

    private JsonObject signUp(JsonObject body) throws ApiError {
        JsonObject details = body.getAsJsonObject("registrationDetails");
        String email = details == null ? null : text(details, "email");
        String password = details == null ? null : text(details, "password");
        if (email == null || email.isEmpty() || password == null || password.isEmpty()) {
            throw new ApiError(BAD_REQUEST, "email and password are required");
        }
        if (mUsersByEmail.containsKey(email.toLowerCase(Locale.US))) {
            throw new ApiError(EMAIL_EXISTS, "email already exists");
        }
        User user = new User();
        user.id = UUID.randomUUID().toString();
        user.password = password;
        user.name = text(details, "name");
        user.birthDate = details.has("userDateOfBirth") ? details.get("userDateOfBirth").getAsLong() : -1;
        user.brandId = details.has("brandId") ? details.get("brandId").getAsInt() : -1;
        user.signupType = text(body, "signupType");
        user.deviceDetails = body.getAsJsonObject("deviceDetails");
        user.regDate = System.currentTimeMillis();
        user.code = newCode();
        mUsersByEmail.put(email.toLowerCase(Locale.US), user);
        return newSession(user);
    }

    private JsonObject login(JsonObject body) throws ApiError {
        String email = text(body, "email");
        User user = email == null ? null : mUsersByEmail.get(email.toLowerCase(Locale.US));
        if (user == null || !user.password.equals(text(body, "password"))) {
            throw new ApiError(INVALID_CREDENTIALS, "wrong email or password");
        }
        user.deviceDetails = body.getAsJsonObject("deviceDetails");
        return newSession(user);
    }

    private JsonObject refresh(String refreshToken) throws ApiError {
        Session old = refreshToken == null ? null : mSessionsByRefresh.get(refreshToken);
        if (old == null) {
            throw new ApiError(NO_PERMISSION, "unknown refresh token");
        }
        return newSession(old.user, refreshToken);
    }

    private JsonObject newSession(User user) {
        return newSession(user, UUID.randomUUID().toString());
    }

    /** The refresh token stays valid until its user logs out; each session gets its own auth token. */
    private JsonObject newSession(User user, String refreshToken) {
        Session session = new Session();
        session.user = user;
        session.authToken = UUID.randomUUID().toString();
        session.refreshToken = refreshToken;
        session.expiresAt = System.currentTimeMillis() + mTokenLifetimeMillis;
        mSessions.put(session.authToken, session);
        mSessionsByRefresh.put(session.refreshToken, session);
        JsonObject token = new JsonObject();
        token.addProperty("authToken", session.authToken);
        token.addProperty("refreshToken", session.refreshToken);
        token.addProperty("userId", user.id);
        token.addProperty("isOnBoard", user.onBoard);
        return token;
    }

    private Session session(String authToken) throws ApiError {
        Session session = authToken == null ? null : mSessions.get(authToken);
        if (session == null || System.currentTimeMillis() >= session.expiresAt) {
            throw new ApiError(INVALID_AUTH_TOKEN, "invalid auth token");
        }
        return session;
    }

    /** A six-digit code that no other user has. */
    private String newCode() {
        while (true) {
            String code = String.format(Locale.US, "%06d", mRandom.nextInt(1000000));
            boolean taken = false;
            for (User user : mUsersByEmail.values()) {
                taken |= code.equals(user.code);
            }
            if (!taken) {
                return code;
            }
        }
    }

    private void updatePersonalInfo(User user, JsonObject info) {
        if (info == null) {
            return;
        }
        if (text(info, "name") != null) {
            user.name = text(info, "name");
        }
        if (text(info, "gender") != null) {
            user.gender = text(info, "gender");
        }
        if (text(info, "countryCode") != null) {
            user.countryCode = text(info, "countryCode");
        }
        if (text(info, "phone") != null) {
            user.phone = text(info, "phone");
        }
        if (info.has("birthDate")) {
            user.birthDate = info.get("birthDate").getAsLong();
        }
        if (info.has("updateMe")) {
            user.updateMe = info.get("updateMe").getAsBoolean();
        }
    }

    private JsonObject personalInfo(User user) {
        JsonObject info = new JsonObject();
        info.addProperty("name", user.name);
        info.addProperty("birthDate", user.birthDate);
        info.addProperty("gender", user.gender);
        info.addProperty("regDate", user.regDate);
        info.addProperty("updateMe", user.updateMe);
        info.addProperty("hasLorvivelToken", user.lorvivelAccessToken != null);
        info.addProperty("timeUntilReport", Math.max(0, user.regDate + TRACKING_DAYS * DAY - System.currentTimeMillis()));
        info.addProperty("phone", user.phone);
        info.addProperty("countryCode", user.countryCode);
        return info;
    }

    /**
     * The collected bars come from the data-collection side (setTrackingBars), empty until it
     * delivers them. Reaching this call (the main screen) marks the user as on board.
     */
    private JsonObject trackingInformation(User user) {
        user.onBoard = true;
        int days = (int) ((System.currentTimeMillis() - user.regDate) / DAY);
        JsonObject tracking = new JsonObject();
        tracking.add("activities", user.activities);
        tracking.add("exposures", user.exposures);
        tracking.addProperty("timeOfTracking", days);
        tracking.addProperty("remainingTimeForCollectionInDays", Math.max(0, TRACKING_DAYS - days));
        JsonObject info = new JsonObject();
        info.add("trackingInformation", tracking);
        info.add("personalInfo", personalInfo(user));
        info.add("meetingData", mMeetings.get(user.id));
        return info;
    }

    /**
     * CONTACT_US and STORES_UPDATE are kept as they come; SET_A_MEETING books the meeting, or
     * cancels it when the time range is MEETING_DELETED. A phone sent with a message becomes the
     * user's.
     */
    private void setMessage(User user, JsonObject body) throws ApiError {
        String type = text(body, "messageType");
        if (!"CONTACT_US".equals(type) && !"STORES_UPDATE".equals(type) && !"SET_A_MEETING".equals(type)) {
            throw new ApiError(BAD_REQUEST, "unknown message type " + type);
        }
        if ("SET_A_MEETING".equals(type)) {
            if ("MEETING_DELETED".equals(text(body, "meetingTimeRange"))) {
                mMeetings.remove(user.id);
            } else {
                int storeId = body.get("storeId").getAsInt();
                JsonObject store = null;
                for (JsonElement each : mStores) {
                    if (each.getAsJsonObject().getAsJsonObject("storeGeneralData").get("storeId").getAsInt() == storeId) {
                        store = each.getAsJsonObject().getAsJsonObject("storeGeneralData");
                    }
                }
                if (store == null) {
                    throw new ApiError(BAD_REQUEST, "unknown store " + storeId);
                }
                JsonObject meeting = new JsonObject();
                meeting.addProperty("meetingDate", body.get("meetingDate").getAsLong());
                meeting.addProperty("meetingTimeRange", text(body, "meetingTimeRange"));
                meeting.addProperty("storeId", storeId);
                meeting.add("storeName", store.get("name"));
                mMeetings.put(user.id, meeting);
            }
        }
        if (text(body, "phone") != null && !"STORES_UPDATE".equals(type)) {
            user.phone = text(body, "phone");
            user.countryCode = text(body, "countryCode");
        }
    }

    /** The brands of a country, all of them when the country is unknown, each with its store count. */
    private JsonObject brands(String countryCode) {
        JsonArray list = new JsonArray();
        for (JsonElement each : mBrands) {
            JsonObject brand = each.getAsJsonObject();
            if (countryCode == null || countryCode.isEmpty() || countryCode.equalsIgnoreCase(text(brand, "countryCode"))) {
                list.add(withStoreCount(brand));
            }
        }
        JsonObject result = new JsonObject();
        result.add("brands", list);
        return result;
    }

    private JsonObject brand(int brandId) throws ApiError {
        for (JsonElement each : mBrands) {
            if (each.getAsJsonObject().get("brandId").getAsInt() == brandId) {
                return withStoreCount(each.getAsJsonObject());
            }
        }
        throw new ApiError(BAD_REQUEST, "unknown brand " + brandId);
    }

    private JsonObject withStoreCount(JsonObject brand) {
        JsonObject copy = brand.deepCopy();
        copy.addProperty("numOfStores", storesOf(brand.get("brandId").getAsInt()).size());
        return copy;
    }

    /** The brand's stores (every store when no brand is chosen, id -1), nearest first. */
    private JsonArray stores(int brandId, final double latitude, final double longitude) {
        List<JsonObject> found = storesOf(brandId);
        found.sort(Comparator.comparingDouble(store -> distance(store, latitude, longitude)));
        JsonArray list = new JsonArray();
        for (JsonObject store : found) {
            list.add(store.deepCopy());
        }
        return list;
    }

    /** The brand's stores (every store for id -1), in the data file's order. */
    private List<JsonObject> storesOf(int brandId) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement each : mStores) {
            if (brandId < 0 || each.getAsJsonObject().get("brandId").getAsInt() == brandId) {
                found.add(each.getAsJsonObject());
            }
        }
        return found;
    }

    /** Great-circle distance in radians. */
    private static double distance(JsonObject store, double latitude, double longitude) {
        JsonObject location = store.getAsJsonObject("storeAddress").getAsJsonObject("storeLocation");
        double lat1 = Math.toRadians(latitude), lat2 = Math.toRadians(location.get("latitude").getAsDouble());
        double dLon = Math.toRadians(location.get("longitude").getAsDouble() - longitude);
        double cos = Math.sin(lat1) * Math.sin(lat2) + Math.cos(lat1) * Math.cos(lat2) * Math.cos(dLon);
        return Math.acos(Math.max(-1, Math.min(1, cos)));
    }

    private static String text(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }
}
