package com.wellavan.dhcloud.testing;

import com.wellavan.dhcloud.qguard.license.UsageTracker;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

/**
 * Puts the state that a passed licence check leaves, as a successful activation stores it through
 * UsageTracker.saveSession: tests and tries begin behind the gate this way.
 */
public final class LicenceState {

    private LicenceState() {
    }

    public static void pass() {
        try {
            JSONObject session = new JSONObject()
                    .put("accessToken", "test-access-token-0123456789abcdef")
                    .put("refreshToken", "test-refresh-token-0123456789abcdef")
                    .put("expiresAt", System.currentTimeMillis() + 24L * 3600_000L);
            UsageTracker.appContext = RuntimeEnvironment.getApplication(); // the key store of this test's app, not an earlier test's
            UsageTracker.saveSession(RuntimeEnvironment.getApplication(), session);
        } catch (org.json.JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
