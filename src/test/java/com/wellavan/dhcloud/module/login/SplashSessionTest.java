/*
 * Tests SplashActivity's handling of an existing session once consent is stored. setUp logs in
 * through Session.login, which leaves a token and cached login and supplier files. It marks the
 * launch as fresh through DHApplication's static flags. Each test changes one input, then builds
 * the splash and waits for the screen it starts. The inputs are the cache files, the server's
 * availability, a corrupt cache, the token's remaining life, the refresh token and the server's
 * sessions.
 */
package com.wellavan.dhcloud.module.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import app.core.CachePaths;
import app.util.AppUtils;

import com.wellavan.dhcloud.app.DHApplication;
import com.wellavan.dhcloud.module.login.bean.SelectedSupplier;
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

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import stub.server.Backend;

/** The splash screen's decision for a stored session: check it, refresh it, or go back to login. */
@RunWith(RobolectricTestRunner.class)
public class SplashSessionTest {
    private Backend backend;
    private Application app;

    @Before
    public void setUp() {
        LicenceState.pass();
        backend = TestBackend.start();
        app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("protocol_setting", Context.MODE_PRIVATE).edit().putString("state", "1").commit();
        Session.login(backend);
        // a fresh launch: the splash screen's own start skips the foreground token check
        DHApplication.skipNextTokenCheck = true;
        // These statics are set directly so the launch behaves as a first start whatever earlier
        // tests left in them.
        DHApplication.activeActivityCount = 0;
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /**
     * Removes both cache files so the splash must check the session with the server; a missing
     * file is simply not deleted.
     */
    private static void dropCachedLogin() {
        new File(CachePaths.autoCachePath + "login").delete();
        new File(CachePaths.autoCachePath + "supplier").delete();
    }

    private Intent launchAndAwaitNext() {
        return launchAndAwaitNext(new Intent(app, SplashActivity.class));
    }

    /**
     * setup runs the lifecycle; the next screen may wait for a server reply, hence the polling
     * await.
     */
    private Intent launchAndAwaitNext(Intent launch) {
        Robolectric.buildActivity(SplashActivity.class, launch).setup();
        Session.await("the splash screen's next screen", () -> shadowOf(app).peekNextStartedActivity() != null);
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void validTokenWithoutCacheIsCheckedThenGoesToMain() {
        dropCachedLogin();

        Intent next = launchAndAwaitNext();

        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(Session.supplier.getSupplierId(), ((SelectedSupplier) next.getSerializableExtra("supplier_info")).getSupplierId());
        // The server check writes a fresh supplier cache file.
        assertTrue(new File(CachePaths.autoCachePath + "supplier").exists());
    }

    @Test
    public void cachedLoginAndSupplierGoStraightToMainWithThePushedMessage() {
        // With the server stopped, reaching main proves the cached login and supplier alone are
        // enough.
        backend.stop();

        Intent next = launchAndAwaitNext(new Intent(app, SplashActivity.class).putExtra("messageId", "m-42"));

        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // A pushed messageId given to the splash is passed on to the main screen.
        assertEquals("m-42", next.getStringExtra("messageId"));
        assertEquals(Session.supplier.getSupplierId(), ((SelectedSupplier) next.getSerializableExtra("supplier_info")).getSupplierId());
    }

    @Test
    public void unreadableCachedLoginGoesToLoginOnly() throws Exception {
        backend.stop();
        // Truncated JSON, so the cached login cannot be parsed.
        Files.write(new File(CachePaths.autoCachePath + "login").toPath(), "{\"data\":".getBytes(StandardCharsets.UTF_8));

        Intent next = launchAndAwaitNext();

        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // Login is the only screen started; no main screen follows it.
        assertNull(shadowOf(app).getNextStartedActivity());
        // The unreadable cache file is deleted.
        assertFalse(new File(CachePaths.autoCachePath + "login").exists());
    }

    @Test
    public void tokenWithUnderHalfItsLifeLeftIsRefreshedFirst() {
        dropCachedLogin();
        String oldToken = AppUtils.getToken();
        // A valid time of 7,200,000 ms (2 h) with 1,000,000 ms left is less than half of the life
        // remaining, which calls for a refresh before going on.
        AppUtils.setValidTime(7_200_000L);
        AppUtils.setExpireTime(System.currentTimeMillis() + 1_000_000L);

        Intent next = launchAndAwaitNext();

        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertNotEquals(oldToken, AppUtils.getToken());
        // The refreshed expiry lies more than an hour ahead, well past the old 1,000,000 ms.
        assertTrue(AppUtils.getExpireTime() > System.currentTimeMillis() + 3_600_000L);
    }

    @Test
    public void refusedRefreshGoesBackToLogin() {
        dropCachedLogin();
        AppUtils.setValidTime(7_200_000L);
        AppUtils.setExpireTime(System.currentTimeMillis() + 1_000_000L);
        // A refresh token that the backend does not accept.
        AppUtils.setRetoken("revoked");

        Intent next = launchAndAwaitNext();

        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // The refusal clears the stored token.
        assertEquals("", AppUtils.getToken());
    }

    @Test
    public void sessionEndedOnTheServerGoesBackToLogin() {
        dropCachedLogin();
        // Without the server's sessions the token check fails, even with a stored token.
        backend.section("login").remove("sessions");

        Intent next = launchAndAwaitNext();

        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }
}
