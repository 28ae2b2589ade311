package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * Mine tab endpoints of the backend stand-in: score, daily sign-in (a sign-in adds signBonus to
 * the score and changes the status reported next), gift cards, company and person certification,
 * order counts (plain and DMS, counted from the orders), the upgrade package the version check
 * points at, and log upload. State: the "mine" section; the caller is the session of its token.
 */
public class MineApi implements Backend.Api {
    private Backend backend;

    @Override
    public void register(Backend backend) {
        this.backend = backend;
        backend.route("/login/getCusBonus.action", this::bonus);
        backend.route("/emsvr/sign/querySign.action", this::signStatus);
        backend.route("/emsvr/sign/signIn.action", this::signIn);
        backend.route("/biz/std_mendian/rebate/giftCard/client/v1/list.action", this::giftCards);
        backend.route("/emsvr/signature/queryAuthStatusNew.action", this::companyCert);
        backend.route("/emsvr/signature/queryPersonAuthStatus.action", this::personCert);
        backend.route("/biz/std_mendian/mine/client/v1/countOrderStatus.action", call -> orderCounts(call, false));
        backend.route("/biz/dms/myorder/queryMyOrderCount.action", call -> orderCounts(call, true));
        backend.route("/download/*", this::upgradePackage);
        backend.route("/services/xLocService", this::uploadLog);
        backend.route("/client/location/detection/saveEmsvrLocationDetection.action", this::locationReport);
    }

    private JsonObject state() {
        return backend.section("mine");
    }

    private static JsonObject table(JsonObject state, String name) {
        if (!state.has(name)) {
            state.add(name, new JsonObject());
        }
        return state.getAsJsonObject(name);
    }

    private String uid(Backend.Call call) {
        JsonObject session = LoginApi.session(backend, call);
        return session == null ? null : session.get("uid").getAsString();
    }

    private synchronized Object bonus(Backend.Call call) {
        String uid = uid(call);
        if (uid == null) {
            return Backend.fail("-1", "请先登录");
        }
        JsonObject bonus = table(state(), "bonus");
        JsonObject data = new JsonObject();
        data.addProperty("bonus", bonus.has(uid) ? bonus.get(uid).getAsString() : "0");
        data.addProperty("redirectUri", "");
        return Backend.ok(data);
    }

    private String signKey(String uid, String cmId) {
        return uid + "/" + cmId;
    }

    private synchronized Object signStatus(Backend.Call call) {
        String uid = uid(call);
        if (uid == null) {
            return Backend.fail("-1", "请先登录");
        }
        JsonObject signed = table(state(), "signed");
        String key = signKey(uid, call.param("cmId"));
        JsonObject data = new JsonObject();
        data.addProperty("signStatus", signed.has(key) && LocalDate.now().toString().equals(signed.get(key).getAsString()) ? "1" : "0");
        return Backend.ok(data);
    }

    private synchronized Object signIn(Backend.Call call) {
        String uid = uid(call);
        if (uid == null) {
            return Backend.fail("-1", "请先登录");
        }
        String cmId = call.param("cmId");
        if (cmId == null || cmId.isEmpty()) {
            return Backend.fail("0", "缺少客户");
        }
        JsonObject signed = table(state(), "signed");
        String key = signKey(uid, cmId);
        String today = LocalDate.now().toString();
        if (signed.has(key) && today.equals(signed.get(key).getAsString())) {
            return Backend.fail("0", "今日已签到");
        }
        signed.addProperty(key, today);
        JsonObject bonus = table(state(), "bonus");
        double before = bonus.has(uid) ? Double.parseDouble(bonus.get(uid).getAsString()) : 0;
        int gain = state().has("signBonus") ? state().get("signBonus").getAsInt() : 0;
        bonus.addProperty(uid, String.format("%.2f", before + gain));
        return Backend.ok(null);
    }

    private synchronized Object giftCards(Backend.Call call) {
        String uid = uid(call);
        if (uid == null) {
            return Backend.fail("-1", "请先登录");
        }
        String supplyId = call.param("supplyId");
        JsonArray mine = new JsonArray();
        if (state().has("giftCards")) {
            for (JsonElement element : state().getAsJsonArray("giftCards")) {
                JsonObject card = element.getAsJsonObject();
                if (uid.equals(card.get("uid").getAsString()) && card.get("supplierId").getAsString().equals(supplyId)) {
                    mine.add(card);
                }
            }
        }
        return Backend.ok(mine);
    }

    private synchronized Object companyCert(Backend.Call call) {
        if (uid(call) == null) {
            return Backend.fail("-1", "请先登录");
        }
        return authStatus(table(state(), "companyCert"), call.param("tenantId"));
    }

    private synchronized Object personCert(Backend.Call call) {
        if (uid(call) == null) {
            return Backend.fail("-1", "请先登录");
        }
        return authStatus(table(state(), "personCert"), call.param("linkmanId"));
    }

    /** "0" (nothing filed) for whoever has no record. */
    private static JsonObject authStatus(JsonObject records, String who) {
        JsonObject data = new JsonObject();
        data.addProperty("auth_status", who != null && records.has(who) ? records.get(who).getAsString() : "0");
        return Backend.ok(data);
    }

    private synchronized Object orderCounts(Backend.Call call, boolean dms) {
        JsonObject session = LoginApi.session(backend, call);
        if (session == null) {
            return Backend.fail("-1", "请先登录");
        }
        String uid = session.get("uid").getAsString();
        String supplierId = session.has("supplierId") ? session.get("supplierId").getAsString() : "";
        int confirm = 0, deliver = 0, sign = 0;
        if (state().has("orders")) {
            for (JsonElement element : state().getAsJsonArray("orders")) {
                JsonObject order = element.getAsJsonObject();
                if (!uid.equals(order.get("uid").getAsString()) || !supplierId.equals(order.get("supplierId").getAsString())
                        || dms != order.get("dms").getAsBoolean()) {
                    continue;
                }
                switch (order.get("status").getAsString()) {
                    case "toConfirm": confirm++; break;
                    case "toDeliver": deliver++; break;
                    case "toSign": sign++; break;
                    default: break;
                }
            }
        }
        JsonObject data = new JsonObject();
        data.addProperty("to_be_confirmed_count", confirm);
        data.addProperty("to_be_delivered_count", deliver);
        data.addProperty("to_be_signed_count", sign);
        return Backend.ok(data);
    }

    /** The package of the version the login section announces: a zip naming that version. */
    private synchronized Object upgradePackage(Backend.Call call) throws IOException {
        String latest = backend.section("login").getAsJsonObject("version").get("latest").getAsString();
        if (!call.path.equals("/download/dhcloud-" + latest + ".apk")) {
            throw new IOException("no such package: " + call.path);
        }
        int size = state().has("upgradeSize") ? state().get("upgradeSize").getAsInt() : 0;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // The package is a stored (uncompressed) zip holding only version.txt, with the latest
        // version, and payload.bin, made of upgradeSize zero bytes, rather than an installable
        // app.
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.setLevel(0);
            zip.putNextEntry(new ZipEntry("version.txt"));
            zip.write(latest.getBytes(StandardCharsets.UTF_8));
            zip.putNextEntry(new ZipEntry("payload.bin"));
            zip.write(new byte[size]);
        }
        return bytes.toByteArray();
    }

    /** Keeps the names of the uploaded zip's files; the log server answers with its resultcode. */
    private synchronized Object uploadLog(Backend.Call call) throws IOException {
        JsonArray names = new JsonArray();
        if ("UPLOADLOG".equals(call.header("cmd")) && call.header("key") != null) {
            try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(call.body))) {
                for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry()) {
                    names.add(entry.getName());
                }
            }
        }
        if (names.size() == 0) {
            return "<result><resultcode>1</resultcode><message>no log</message></result>";
        }
        if (!state().has("uploadedLogs")) {
            state().add("uploadedLogs", new JsonArray());
        }
        JsonObject upload = new JsonObject();
        upload.addProperty("param", call.header("param"));
        upload.add("files", names);
        state().getAsJsonArray("uploadedLogs").add(upload);
        return "<result><resultcode>0</resultcode></result>";
    }

    /** A client's report of a mocked location: kept with the caller's uid. */
    private synchronized Object locationReport(Backend.Call call) {
        JsonObject body = call.json();
        if (body == null || !body.has("content")) {
            return Backend.fail("0", "empty report");
        }
        String uid = uid(call);
        body.addProperty("uid", uid == null ? "" : uid);
        if (!state().has("locationReports")) {
            state().add("locationReports", new JsonArray());
        }
        state().getAsJsonArray("locationReports").add(body);
        return Backend.ok(null);
    }
}
