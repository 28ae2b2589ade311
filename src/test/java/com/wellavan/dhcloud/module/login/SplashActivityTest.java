/*
 * Tests SplashActivity's first-launch agreement and permission flow. launchFromManifest checks
 * that the launcher intent resolves to SplashActivity, builds it with that intent, and idles the
 * main looper so posted work runs. acceptAndAnswer confirms the agreement and checks the stored
 * consent and the location permission request. It then feeds the request a granted or denied
 * result. Either answer ends in LoginActivity. Declining twice finishes without consent. A stored
 * consent with an expired token skips the agreement and clears the token.
 */
package com.wellavan.dhcloud.module.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import app.util.AppUtils;

import com.wellavan.dhcloud.R;
import com.wellavan.dhcloud.testing.LicenceState;
import com.wellavan.dhcloud.testing.TestBackend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;
import java.util.List;

import stub.server.Backend;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    private Backend backend;
    private Application app;

    @Before
    public void setUp() {
        LicenceState.pass();
        backend = TestBackend.start();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    private SplashActivity launchFromManifest() throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(launch, 0);
        // Only the first match for the launcher intent is checked, and it must be SplashActivity.
        assertEquals(SplashActivity.class.getName(), found.get(0).activityInfo.name);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        // Idling runs tasks the activity posted during setup, such as a delayed start of the next
        // screen.
        shadowOf(Looper.getMainLooper()).idle();
        return splash;
    }

    /**
     * Unlike a peek, this consumes the intent, so each call sees the next started activity, or
     * null.
     */
    private String nextStarted() {
        Intent next = shadowOf(app).getNextStartedActivity();
        return next == null || next.getComponent() == null ? null : next.getComponent().getClassName();
    }

    /** Accepts the agreement; the location request it makes is then answered with the given result. */
    private SplashActivity acceptAndAnswer(int answer) throws Exception {
        SplashActivity splash = launchFromManifest();
        assertEquals(View.VISIBLE, splash.findViewById(R.id.cl_agreement).getVisibility());
        assertNull(nextStarted());

        ((Button) splash.findViewById(R.id.confirm_button)).performClick();

        // Accepting stores "1" under "state"; the empty default shows when nothing was saved.
        assertEquals("1", app.getSharedPreferences("protocol_setting", Context.MODE_PRIVATE).getString("state", ""));
        assertEquals(View.GONE, splash.findViewById(R.id.cl_agreement).getVisibility());
        ShadowActivity.PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
        // The request is matched by this code when the result comes back.
        assertEquals(2184, request.requestCode);
        assertNull(nextStarted());
        // On a grant the shadow application also holds the permissions, so later permission checks
        // agree with the result passed in.
        if (answer == PackageManager.PERMISSION_GRANTED) {
            shadowOf(app).grantPermissions(request.requestedPermissions);
        }
        // One result per requested permission, each set to the same answer.
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, answer);
        // Robolectric shows no permission dialog, so the callback is invoked directly with the
        // chosen results.
        splash.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        shadowOf(Looper.getMainLooper()).idle();
        return splash;
    }

    @Test
    public void acceptingAndGrantingLocationGoesToLogin() throws Exception {
        SplashActivity splash = acceptAndAnswer(PackageManager.PERMISSION_GRANTED);
        assertEquals(LoginActivity.class.getName(), nextStarted());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void acceptingAndDenyingLocationStillGoesToLogin() throws Exception {
        SplashActivity splash = acceptAndAnswer(PackageManager.PERMISSION_DENIED);
        assertEquals(LoginActivity.class.getName(), nextStarted());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void decliningShowsExitPageThenClosesWithoutConsent() throws Exception {
        SplashActivity splash = launchFromManifest();
        Button cancel = splash.findViewById(R.id.cancel_button);
        cancel.performClick();
        // The first cancel does not close the screen: it swaps in the first-page text and relabels
        // the button as exit.
        assertEquals(splash.getString(R.string.first_page_content),
                ((TextView) splash.findViewById(R.id.first_page_text)).getText().toString());
        assertEquals(splash.getString(R.string.exit), cancel.getText().toString());

        // The second tap on the same button now finishes the activity.
        cancel.performClick();

        assertTrue(splash.isFinishing());
        assertNull(nextStarted());
        // Declining leaves the consent key unset, so the empty default is returned.
        assertEquals("", app.getSharedPreferences("protocol_setting", Context.MODE_PRIVATE).getString("state", ""));
    }

    @Test
    public void storedConsentWithExpiredTokenGoesStraightToLogin() throws Exception {
        // commit writes synchronously, so the consent is stored before the activity reads it.
        app.getSharedPreferences("protocol_setting", Context.MODE_PRIVATE).edit().putString("state", "1").commit();
        AppUtils.setToken("old-token");
        // The expiry is one second in the past, so the stored token is already out of date.
        AppUtils.setExpireTime(System.currentTimeMillis() - 1000);

        SplashActivity splash = launchFromManifest();

        assertEquals(View.GONE, splash.findViewById(R.id.cl_agreement).getVisibility());
        assertEquals(LoginActivity.class.getName(), nextStarted());
        // The expired token is cleared on the way to login.
        assertEquals("", AppUtils.getToken());
    }
}
