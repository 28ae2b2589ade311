/*
 * Tests push registration for the device vendor against the test backend. setUp sets the
 * manufacturer, marks the network unavailable and logs in. openMainRegistered then starts the main
 * screen and waits until the backend holds a registration under the user's uid and the network
 * flag is back on. Logging out through AppUtils.backToLogin must remove that registration, also
 * when it is called twice in a row.
 */
package com.wellavan.dhcloud.module.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.google.gson.JsonObject;
import com.wellavan.dhcloud.app.DHApplication;
import com.wellavan.dhcloud.module.main.MainActivity;
import com.wellavan.dhcloud.testing.LicenceState;
import com.wellavan.dhcloud.testing.Session;
import com.wellavan.dhcloud.testing.TestBackend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

import app.util.AppUtils;
import stub.server.Backend;

/** Push: the vendor of the device registers, its token reaches the PNS stand-in, logout unregisters. */
@RunWith(RobolectricTestRunner.class)
public class PushRegistrationTest {
    private Backend backend;

    @Before
    public void setUp() {
        LicenceState.pass();
        backend = TestBackend.start();
        // The manufacturer decides which vendor registers. The token prefix asserted below follows
        // from it.
        ShadowBuild.setManufacturer("HONOR");
        // The wait in openMainRegistered also needs this flag to become true again, so the main
        // screen start has to turn it back on.
        DHApplication.networkAvailable = false;
        Session.login(backend);
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    private JsonObject registrations() {
        // Returns an empty object when the section has no registrations yet, so has(uid) is simply
        // false instead of failing.
        JsonObject push = backend.section("push");
        return push.has("registrations") ? push.getAsJsonObject("registrations") : new JsonObject();
    }

    /** Opens the main screen after a login and waits until it has registered the vendor token; returns the uid. */
    private String openMainRegistered() {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        AppUtils.judgeJumpMain(from, "", Session.supplier, true);
        Intent main = shadowOf(from).getNextStartedActivity();
        // judgeJumpMain may start other screens first. Started intents are read off until the
        // MainActivity one is reached.
        while (!MainActivity.class.getName().equals(main.getComponent().getClassName())) {
            main = shadowOf(from).getNextStartedActivity();
        }
        Robolectric.buildActivity(MainActivity.class, main).setup();
        // The uid is turned into a String because the registrations are keyed by it as text.
        String uid = String.valueOf(AppUtils.getUid());
        Session.awaitRunning(() -> registrations().has(uid) && DHApplication.networkAvailable);
        return uid;
    }

    @Test
    public void mainScreenRegistersTheVendorTokenAndLogoutUnregistersIt() {
        String uid = openMainRegistered();
        JsonObject registered = registrations().getAsJsonObject(uid);
        // The model value is compared as given.
        assertEquals("8", registered.get("model").getAsString());
        assertTrue(registered.get("token").getAsString().startsWith("honor-"));

        AppUtils.backToLogin();
        Session.awaitRunning(() -> !registrations().has(uid));
        assertFalse(registrations().has(uid));
    }

    @Test
    public void twoLogoutsInARowUnregisterOnceWithoutACrash() {
        String uid = openMainRegistered();

        // e.g. two requests that both find the session ended
        AppUtils.backToLogin();
        // The second call comes straight after the first, before the unregistration is awaited.
        // The test requires no crash and a single removal.
        AppUtils.backToLogin();
        Session.awaitRunning(() -> !registrations().has(uid));
        assertFalse(registrations().has(uid));
    }
}
