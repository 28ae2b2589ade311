/*
 * Checks the token check run when an activity comes back. With less than half its valid time left
 * the token is refreshed; with more it is kept. Once it has expired, the user is sent to
 * LoginActivity with the token cleared.
 */
package com.wellavan.dhcloud.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import app.util.AppUtils;

import com.wellavan.dhcloud.module.login.LoginActivity;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stub.server.Backend;

/** DHApplication's token check when the app comes back to the foreground. */
@RunWith(RobolectricTestRunner.class)
public class TokenUpkeepTest {
    private Backend backend;
    private Application app;

    @Before
    public void setUp() {
        LicenceState.pass();
        backend = TestBackend.start();
        app = RuntimeEnvironment.getApplication();
        Session.login(backend);
        // These statics outlive a single test, so they are reset to keep a count or skip flag left
        // by another test from changing this launch.
        DHApplication.activeActivityCount = 0;
        DHApplication.skipNextTokenCheck = false;
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void returningWithUnderHalfTheTokenLifeLeftRefreshesIt() {
        String oldToken = AppUtils.getToken();
        AppUtils.setValidTime(7_200_000L);
        // Valid for 7,200,000 ms with only 1,000,000 ms left, which is under half of 3,600,000, so
        // a refresh is due.
        AppUtils.setExpireTime(System.currentTimeMillis() + 1_000_000L);

        Robolectric.buildActivity(Activity.class).setup();

        Session.await("the refreshed token", () -> !oldToken.equals(AppUtils.getToken()));
        assertNotEquals("", AppUtils.getToken());
        // The old expiry lay about 1,000,000 ms ahead, so an expiry over 3,600,000 ms ahead shows
        // the new one was stored.
        Session.await("the server to accept the new token", () -> AppUtils.getExpireTime() > System.currentTimeMillis() + 3_600_000L);
    }

    @Test
    public void returningWithMoreThanHalfLeftKeepsTheToken() throws Exception {
        String token = AppUtils.getToken();

        Robolectric.buildActivity(Activity.class).setup();
        // Gives any refresh started by the launch time to finish before the token is compared.
        Thread.sleep(300);
        // The condition already holds, so this await ends at its first check.
        Session.await("the main looper", () -> true);

        assertEquals(token, AppUtils.getToken());
    }

    @Test
    public void returningWithAnExpiredTokenGoesBackToLogin() {
        Intent main = new Intent(app, MainActivity.class).putExtra("supplier_info", Session.supplier)
                .putExtra("cachelogin", true);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, main).setup();
        controller.pause().stop();
        // Cleared so the start seen after restart can only come from the token check.
        shadowOf(app).clearNextStartedActivities();
        AppUtils.setExpireTime(System.currentTimeMillis() - 1000);

        controller.restart();

        Session.await("the login screen", () -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals(LoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertEquals("", AppUtils.getToken());
    }
}
