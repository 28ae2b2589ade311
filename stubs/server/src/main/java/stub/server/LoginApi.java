package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.Locale;
import java.util.UUID;

/**
 * Login endpoints of the backend stand-in: SMS codes, login, token refresh, session check, the
 * user's suppliers and the chosen supplier's data, version check and the home pop-up.
 * State (section "login"): users (mobile, uid, password, supplier ids), suppliers, the menus,
 * sysParms and shopDecoration every supplier answers with, token lifetimes; the endpoints add
 * "smsCodes" (mobile to the code last sent) and "sessions" (token to uid, refresh token, expiry
 * times and the chosen supplier id). The token travels as the x-token cookie.
 */
public class LoginApi implements Backend.Api {
    private static final SecureRandom RANDOM = new SecureRandom();

    private Backend backend;

    @Override
    public void register(Backend backend) {
        this.backend = backend;
        backend.route("/login/sendLoginSmsVerifyCode.action", this::sendCode);
        backend.route("/login/mobileLoginBySms.action", this::login);
        backend.route("/login/refreshToken.action", this::refreshToken);
        backend.route("/login/sessionCheck.action", this::sessionCheck);
        backend.route("/login/queryUserLoginSupplierListView.action", this::supplierList);
        backend.route("/login/selectSupplier.action", this::selectSupplier);
        backend.route("/client/checkVersion.action", this::checkVersion);
        backend.route("/platform/getPopUpInfo.do", this::popUpInfo);
    }

    /**
     * The session of the call's token (cookie x-token), or null when there is none or it has
     * expired. Other modules use it to check the caller: uid, mobile, supplierId (once chosen).
     */
    public static synchronized JsonObject session(Backend backend, Backend.Call call) {
        String token = tokenOf(call);
        JsonObject sessions = table(backend.section("login"), "sessions");
        if (token == null || !sessions.has(token)) {
            return null;
        }
        JsonObject session = sessions.getAsJsonObject(token);
        return session.get("tokenExpireTime").getAsLong() < System.currentTimeMillis() ? null : session;
    }

    /** The supplier chosen in the call's session, or null. */
    public static JsonObject chosenSupplier(Backend backend, Backend.Call call) {
        JsonObject session = session(backend, call);
        return session == null || !session.has("supplierId") ? null
                : supplier(backend.section("login"), session.get("supplierId").getAsString());
    }

    static String tokenOf(Backend.Call call) {
        String cookie = call.header("Cookie");
        if (cookie != null) {
            for (String item : cookie.split(";")) {
                String pair = item.trim();
                if (pair.startsWith("x-token=") && pair.length() > "x-token=".length()) {
                    return pair.substring("x-token=".length());
                }
            }
        }
        return null;
    }

    private synchronized Object sendCode(Backend.Call call) {
        JsonObject state = backend.section("login");
        String mobile = call.param("mobile");
        if (mobile == null || mobile.isEmpty()) {
            return Backend.fail("104001001", "请输入手机号");
        }
        if (isEmpty(call.param("ticket"))) {
            return Backend.fail("104001002", "请先完成图形验证");
        }
        if (user(state, mobile) == null) {
            return Backend.fail("104001003", "该手机号未注册");
        }
        String code = String.format(Locale.ROOT, "%06d", RANDOM.nextInt(1000000));
        table(state, "smsCodes").addProperty(mobile, code);
        return Backend.ok(null);
    }

    private synchronized Object login(Backend.Call call) {
        JsonObject state = backend.section("login");
        String mobile = call.param("mobile");
        JsonObject user = mobile == null ? null : user(state, mobile);
        if (user == null) {
            return Backend.fail("104004003", "该手机号未注册，请先注册");
        }
        String verifyCode = call.param("verifyCode");
        String password = call.param("password");
        JsonObject codes = table(state, "smsCodes");
        if (verifyCode != null) {
            if (!codes.has(mobile) || !codes.get(mobile).getAsString().equals(verifyCode)) {
                return Backend.fail("1000", "验证码错误");
            }
            codes.remove(mobile);
        } else if (password == null || !user.has("password") || !user.get("password").getAsString().equals(password)) {
            return Backend.fail("1000", "手机号或密码错误");
        }
        JsonObject session = newSession(state, user);
        JsonArray ids = user.getAsJsonArray("suppliers");
        if (ids.size() == 1) {
            session.addProperty("supplierId", ids.get(0).getAsString());
        }
        return Backend.ok(loginData(call, state, user, session));
    }

    private synchronized Object refreshToken(Backend.Call call) {
        JsonObject state = backend.section("login");
        String refreshToken = call.param("refreshToken");
        JsonObject sessions = table(state, "sessions");
        String oldToken = null;
        for (String token : sessions.keySet()) {
            if (sessions.getAsJsonObject(token).get("refreshToken").getAsString().equals(refreshToken)) {
                oldToken = token;
            }
        }
        if (oldToken == null
                || sessions.getAsJsonObject(oldToken).get("refreshTokenExpireTime").getAsLong() < System.currentTimeMillis()) {
            return Backend.fail("401", "登录已失效，请重新登录");
        }
        JsonObject old = sessions.getAsJsonObject(oldToken);
        sessions.remove(oldToken);
        JsonObject session = newSession(state, user(state, old.get("mobile").getAsString()));
        if (old.has("supplierId")) {
            session.add("supplierId", old.get("supplierId"));
        }
        JsonObject data = new JsonObject();
        data.add("uid", session.get("uid"));
        data.addProperty("token", tokenOf(sessions, session));
        for (String key : new String[]{"refreshToken", "tokenExpireTime", "refreshTokenExpireTime"}) {
            data.add(key, session.get(key));
        }
        return Backend.ok(data);
    }

    private synchronized Object sessionCheck(Backend.Call call) {
        JsonObject state = backend.section("login");
        JsonObject session = session(backend, call);
        if (session == null) {
            return Backend.fail("401", "登录已失效，请重新登录");
        }
        return Backend.ok(loginData(call, state, user(state, session.get("mobile").getAsString()), session));
    }

    private synchronized Object supplierList(Backend.Call call) {
        JsonObject state = backend.section("login");
        JsonObject session = session(backend, call);
        if (session == null) {
            return Backend.fail("401", "登录已失效，请重新登录");
        }
        String keyword = call.param("supplierName");
        keyword = keyword == null ? "" : keyword.toLowerCase(Locale.ROOT);
        int fromIndex = parseInt(call.param("fromIndex"), 0);
        int limit = parseInt(call.param("limit"), 10);
        JsonArray matched = new JsonArray();
        for (JsonElement id : user(state, session.get("mobile").getAsString()).getAsJsonArray("suppliers")) {
            JsonObject supplier = supplier(state, id.getAsString());
            String names = (supplier.get("supplierName").getAsString() + "|" + supplier.get("tenantName").getAsString()
                    + "|" + supplier.get("customName").getAsString()).toLowerCase(Locale.ROOT);
            if (names.contains(keyword)) {
                matched.add(supplier);
            }
        }
        JsonArray page = new JsonArray();
        for (int i = Math.max(0, fromIndex); i < matched.size() && i < fromIndex + limit; i++) {
            page.add(matched.get(i));
        }
        JsonObject data = new JsonObject();
        data.addProperty("fromIndex", fromIndex);
        data.addProperty("limit", limit);
        data.addProperty("total", matched.size());
        data.add("supplierList", page);
        return Backend.ok(data);
    }

    private synchronized Object selectSupplier(Backend.Call call) {
        JsonObject state = backend.section("login");
        JsonObject session = session(backend, call);
        if (session == null) {
            return Backend.fail("401", "登录已失效，请重新登录");
        }
        String supplierId = call.param("supplierId");
        JsonObject supplier = supplierId == null ? null : supplier(state, supplierId);
        boolean owned = false;
        for (JsonElement id : user(state, session.get("mobile").getAsString()).getAsJsonArray("suppliers")) {
            owned |= id.getAsString().equals(supplierId);
        }
        if (supplier == null || !owned || !supplier.get("customId").getAsString().equals(call.param("customId"))) {
            return Backend.fail("104005001", "无权访问该供应商");
        }
        session.addProperty("supplierId", supplierId);
        return Backend.ok(supplierData(state, supplier));
    }

    private synchronized Object checkVersion(Backend.Call call) {
        JsonObject version = backend.section("login").getAsJsonObject("version");
        String clientVer = call.param("clientVer");
        String base = baseUrl(call);
        String latest = version.get("latest").getAsString();
        // a client that does not say its version is offered nothing
        boolean newer = !isEmpty(clientVer) && compare(latest, clientVer) > 0;
        JsonObject data = new JsonObject();
        data.addProperty("clientversion", newer ? latest : "");
        data.addProperty("clienturl", newer ? base + "/download/dhcloud-" + latest + ".apk" : "");
        data.addProperty("hintClientVersion", latest);
        data.addProperty("hintClientUrl", base + "/download/dhcloud-" + latest + ".apk");
        data.addProperty("isforce", newer && compare(version.get("minimum").getAsString(), clientVer) > 0 ? "1" : "0");
        data.addProperty("msg", newer ? version.get("message").getAsString() : "");
        return Backend.ok(data);
    }

    /** The pop-up is answered once per session, on the request made right after login. */
    private synchronized Object popUpInfo(Backend.Call call) {
        JsonObject state = backend.section("login");
        JsonObject session = session(backend, call);
        if (session == null) {
            return Backend.fail("401", "登录已失效，请重新登录");
        }
        if (!"1".equals(call.param("isLogin")) || session.has("popUpShown") || !state.has("popUp")) {
            return Backend.ok(null);
        }
        session.addProperty("popUpShown", true);
        return Backend.ok(state.getAsJsonObject("popUp").deepCopy());
    }

    private JsonObject newSession(JsonObject state, JsonObject user) {
        long now = System.currentTimeMillis();
        JsonObject session = new JsonObject();
        session.add("uid", user.get("uid"));
        session.add("mobile", user.get("mobile"));
        session.addProperty("refreshToken", UUID.randomUUID().toString().replace("-", ""));
        session.addProperty("tokenExpireTime", now + state.get("tokenLifeSeconds").getAsLong() * 1000);
        session.addProperty("refreshTokenExpireTime", now + state.get("refreshLifeSeconds").getAsLong() * 1000);
        table(state, "sessions").add(UUID.randomUUID().toString().replace("-", ""), session);
        return session;
    }

    private JsonObject loginData(Backend.Call call, JsonObject state, JsonObject user, JsonObject session) {
        String base = baseUrl(call);
        JsonObject data = new JsonObject();
        data.add("uid", user.get("uid"));
        data.add("mobile", user.get("mobile"));
        data.addProperty("token", tokenOf(table(state, "sessions"), session));
        for (String key : new String[]{"refreshToken", "tokenExpireTime", "refreshTokenExpireTime"}) {
            data.add(key, session.get(key));
        }
        data.addProperty("image_url", base + "/images");
        data.addProperty("upload_url", base + "/upload");
        data.addProperty("pns_url", base + "/pns");
        data.addProperty("hasDefaultSupplier", session.has("supplierId"));
        if (session.has("supplierId")) {
            data.add("selectedSupplier", supplier(state, session.get("supplierId").getAsString()));
        }
        return data;
    }

    /** A supplier as select-supplier answers it: its row with the menus, parameters and decoration. */
    private static JsonObject supplierData(JsonObject state, JsonObject supplier) {
        JsonObject data = supplier.deepCopy();
        data.add("menuInfo", state.get("menus").deepCopy());
        data.add("sysParms", state.get("sysParms").deepCopy());
        data.add("shopDecoration", state.get("shopDecoration").deepCopy());
        data.addProperty("hashCodeForMenuAndParm",
                Integer.toHexString((state.get("menus").toString() + state.get("sysParms")).hashCode()));
        data.addProperty("directSales", "0");
        data.addProperty("isMERP", "0");
        data.addProperty("region", "cn");
        return data;
    }

    private static String tokenOf(JsonObject sessions, JsonObject session) {
        for (String token : sessions.keySet()) {
            if (sessions.get(token) == session) {
                return token;
            }
        }
        return null;
    }

    private static JsonObject user(JsonObject state, String mobile) {
        for (JsonElement user : state.getAsJsonArray("users")) {
            if (user.getAsJsonObject().get("mobile").getAsString().equals(mobile)) {
                return user.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonObject supplier(JsonObject state, String supplierId) {
        for (JsonElement supplier : state.getAsJsonArray("suppliers")) {
            if (supplier.getAsJsonObject().get("supplierId").getAsString().equals(supplierId)) {
                return supplier.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonObject table(JsonObject state, String name) {
        if (!state.has(name)) {
            state.add(name, new JsonObject());
        }
        return state.getAsJsonObject(name);
    }

    private static String baseUrl(Backend.Call call) {
        return "http://" + call.header("Host");
    }

    private static int compare(String a, String b) {
        String[] x = a == null ? new String[0] : a.split("\\.");
        String[] y = b == null ? new String[0] : b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = parseInt(i < x.length ? x[i] : "0", 0) - parseInt(i < y.length ? y[i] : "0", 0);
            if (d != 0) {
                return d;
            }
        }
        return 0;
    }

    private static int parseInt(String value, int fallback) {
        try {
            return Integer.parseInt(value.trim());
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    private static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }
}
