/*
 * Checks the licence gate from three sides. Screens redirect to LicenseGateActivity unless a
 * licence has been passed, and the gate's form validates its fields and shows the refusal when
 * activation fails. LicenseGate.postWithFailover tries its base URLs in order, stopping at a
 * server refusal but moving on when a route cannot be reached. The backend started in setUp counts
 * the challenge requests.
 */
package com.wellavan.dhcloud.license;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Intent;
import android.widget.TextView;

import com.wellavan.dhcloud.R;
import com.wellavan.dhcloud.module.login.SplashActivity;
import com.wellavan.dhcloud.module.mine.LanguageSettingActivity;
import com.wellavan.dhcloud.qguard.license.LicenseException;
import com.wellavan.dhcloud.qguard.license.LicenseGate;
import com.wellavan.dhcloud.qguard.license.UsageTracker;
import com.wellavan.dhcloud.testing.LicenceState;
import com.wellavan.dhcloud.testing.TestBackend;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import stub.server.Backend;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LicenseGateTest {
    private Backend backend;

    @Before
    public void setUp() {
        backend = TestBackend.start();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void screenWithoutLicenceRedirectsToGateAndPassedStateStays() {
        ActivityController<SplashActivity> screen = Robolectric.buildActivity(SplashActivity.class).setup();
        // No licence has been passed yet, so the splash screen sends the user to the gate and
        // finishes.
        Intent next = shadowOf(screen.get()).getNextStartedActivity();
        assertEquals(LicenseGateActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(screen.get().isFinishing());

        LicenceState.pass();
        ActivityController<LanguageSettingActivity> allowed = Robolectric.buildActivity(LanguageSettingActivity.class).setup();
        // After LicenceState.pass, the screen stays and starts nothing.
        assertNull(shadowOf(allowed.get()).getNextStartedActivity());
        assertFalse(allowed.get().isFinishing());

        UsageTracker.clearSession(RuntimeEnvironment.getApplication());
        // Clearing the session and then resuming shows that the check also runs on resume, not
        // only at creation.
        allowed.pause().resume();
        assertEquals(LicenseGateActivity.class.getName(),
                shadowOf(allowed.get()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void gateCatchesEmptyFieldsAndShowsTheRefusal() throws Exception {
        LicenseGateActivity gate = Robolectric.buildActivity(LicenseGateActivity.class).setup().get();
        // The gate's widgets and state are read as fields, since the test shares the activity's
        // package.
        TextView status = gate.statusText;
        gate.activateButton.performClick();
        // An empty account is reported first; the code is checked only once an account is given.
        assertEquals(gate.getString(R.string.license_account_empty), status.getText().toString());
        gate.accountInput.setText("dealer@example.com");
        gate.activateButton.performClick();
        assertEquals(gate.getString(R.string.license_cdk_empty), status.getText().toString());

        gate.cdkInput.setText("ABCD-EFGH-1234");
        gate.activateButton.performClick();
        // Up to 100 rounds of 50 ms while activation runs, idling the main looper so its result
        // reaches the screen.
        for (int i = 0; i < 100 && LicenseGateActivity.gateState == LicenseGateActivity.STATE_ACTIVATING; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(LicenseGateActivity.STATE_UNAUTHORIZED, LicenseGateActivity.gateState);
        // The install-integrity check refuses this build before any request is sent.
        assertEquals("安装包完整性校验失败，请重新安装官方版本", status.getText().toString());
        // The failed activation leaves no valid licence.
        assertFalse(UsageTracker.hasValidLicense(gate));
    }

    @Test
    public void serverRefusalIsNotRetriedAndUnreachableRoutesFailOver() throws Exception {
        try {
            // The backend refuses an empty challenge with 403.
            LicenseGate.postWithFailover("/api/v1/challenge", new JSONObject());
            fail();
        } catch (LicenseException refused) {
            assertEquals(403, refused.statusCode);
            // A server refusal is marked not retryable.
            assertFalse(refused.retryable);
        }
        // The stand-in counted one request: a refusal is not tried on the second route.
        assertEquals(1, backend.section("licence").getAsJsonObject("requests").get("challenge").getAsInt());

        // BASE_URLS is changed in place below, so a copy is kept and later copied back element by
        // element into the same array.
        String[] saved = LicenseGate.BASE_URLS.clone();
        // The test expects nothing to listen on port 1 of the loopback address, so the first route
        // fails to connect.
        LicenseGate.BASE_URLS[0] = "http://127.0.0.1:1";
        try {
            LicenseGate.postWithFailover("/api/v1/challenge", new JSONObject());
            fail();
        } catch (LicenseException refused) {
            assertEquals(403, refused.statusCode);
        } finally {
            System.arraycopy(saved, 0, LicenseGate.BASE_URLS, 0, saved.length);
        }
        // The count reaches only 2: the unreachable first route sent nothing, and the second route
        // was tried and counted.
        assertEquals(2, backend.section("licence").getAsJsonObject("requests").get("challenge").getAsInt());

        LicenseGate.BASE_URLS[0] = "http://127.0.0.1:1";
        LicenseGate.BASE_URLS[1] = "http://127.0.0.1:1";
        try {
            LicenseGate.postWithFailover("/api/v1/verify", new JSONObject());
            fail();
        } catch (LicenseException down) {
            // With both routes unreachable no status arrives, so the code is 0 and the error is
            // retryable.
            assertEquals(0, down.statusCode);
            assertTrue(down.retryable);
            assertTrue(down.getMessage().endsWith("（主线路和备用线路均不可用）"));
        } finally {
            // Restoring in finally keeps the original routes for later code even when an assert
            // fails.
            System.arraycopy(saved, 0, LicenseGate.BASE_URLS, 0, saved.length);
        }
    }
}
