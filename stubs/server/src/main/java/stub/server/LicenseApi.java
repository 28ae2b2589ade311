package stub.server;

import com.google.gson.JsonObject;

/**
 * Stand-in for the licence server: it always refuses. Challenge, activate, verify, refresh and
 * usage answer HTTP 403 with success false and the refusal message of the "licence" section, and
 * count the requests each path got (the "requests" object of that section).
 */
public final class LicenseApi implements Backend.Api {

    @Override
    public void register(Backend backend) {
        for (String path : new String[] {"challenge", "activate", "verify", "refresh", "usage"}) {
            backend.route("/api/v1/" + path, call -> refuse(backend, path));
        }
    }

    private static Object refuse(Backend backend, String path) {
        JsonObject licence = backend.section("licence");
        synchronized (licence) {
            if (!licence.has("requests")) {
                licence.add("requests", new JsonObject());
            }
            JsonObject requests = licence.getAsJsonObject("requests");
            requests.addProperty(path, requests.has(path) ? requests.get(path).getAsInt() + 1 : 1);
        }
        String message = licence.has("refusal") ? licence.get("refusal").getAsString() : "refused";
        return new Backend.Answer(403, Backend.fail("403", message));
    }
}
