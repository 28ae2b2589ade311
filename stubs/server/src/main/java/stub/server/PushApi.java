package stub.server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Push notification service (PNS) endpoints of the backend stand-in: register and unregister a
 * user's vendor token. Requests carry pns.data (JSON) and pns.digest, the MD5 of
 * data|time|uuid|salt with time and uuid from the path; a wrong digest is refused. The "push"
 * section keeps the salt and, under "registrations", userId to {clientId, model, token}.
 * Replies use the PNS convention: code "0" when done.
 */
public class PushApi implements Backend.Api {
    private Backend backend;

    @Override
    public void register(Backend backend) {
        this.backend = backend;
        // the login reply gives the PNS URL as <server>/pns
        backend.route("/pns/api/v2/pushRegister/*", call -> handle(call, true));
        backend.route("/pns/api/v2/pushUnRegister/*", call -> handle(call, false));
    }

    private synchronized Object handle(Backend.Call call, boolean register) throws NoSuchAlgorithmException {
        JsonObject state = backend.section("push");
        String[] parts = call.path.split("/");
        String data = call.param("pns.data");
        if (parts.length < 7 || data == null) {
            return reply("1", "bad request");
        }
        String time = parts[parts.length - 2], uuid = parts[parts.length - 1];
        String salt = state.has("salt") ? state.get("salt").getAsString() : "";
        if (!md5(data + "|" + time + "|" + uuid + "|" + salt).equals(call.param("pns.digest"))) {
            return reply("2", "digest mismatch");
        }
        JsonObject fields = JsonParser.parseString(data).getAsJsonObject();
        if (!state.has("registrations")) {
            state.add("registrations", new JsonObject());
        }
        JsonObject registrations = state.getAsJsonObject("registrations");
        String userId = fields.has("userId") ? fields.get("userId").getAsString() : "";
        if (register) {
            if (!fields.has("token") || fields.get("token").getAsString().isEmpty() || "null".equals(fields.get("token").getAsString())) {
                return reply("3", "no token");
            }
            fields.remove("userId");
            registrations.add(userId, fields);
        } else if (registrations.remove(userId) == null) {
            return reply("4", "not registered");
        }
        return reply("0", "ok");
    }

    private static JsonObject reply(String code, String message) {
        JsonObject reply = new JsonObject();
        reply.addProperty("code", code);
        reply.addProperty("message", message);
        return reply;
    }

    private static String md5(String text) throws NoSuchAlgorithmException {
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        return String.format("%032x", new BigInteger(1, digest));
    }
}
