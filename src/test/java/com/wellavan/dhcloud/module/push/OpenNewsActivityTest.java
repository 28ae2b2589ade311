/*
 * Tests how OpenNewsActivity routes a pushed message id. It always finishes at once and starts the
 * next screen. Without a running MainActivity it starts SplashActivity with the id as "messageId".
 * With one running it opens the message page in H5ContentActivity directly. setUp empties
 * MainActivity entries from AppManager's stack first, because that stack is kept per process
 * across tests.
 */
package com.wellavan.dhcloud.module.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import app.core.AppManager;

import com.wellavan.dhcloud.module.h5.H5ContentActivity;
import com.wellavan.dhcloud.module.login.SplashActivity;
import com.wellavan.dhcloud.module.main.MainActivity;
import com.wellavan.dhcloud.testing.LicenceState;
import com.wellavan.dhcloud.testing.Session;
import com.wellavan.dhcloud.testing.TestBackend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.server.Backend;

/** Opening a pushed message: at once on a running main screen, else through the app's start. */
@RunWith(RobolectricTestRunner.class)
public class OpenNewsActivityTest {

    @Before
    public void setUp() {
        LicenceState.pass();
        // the activity stack is the process's; screens of earlier tests are not running here
        Activity stale;
        // The loop repeats until getActivity returns null, so every stale MainActivity entry is
        // removed and not just the first.
        while ((stale = AppManager.getAppManager().getActivity(MainActivity.class)) != null) {
            AppManager.getAppManager().removeActivity(stale);
        }
    }

    private Intent open(Intent intent) {
        // Fails the test unless the activity finishes itself right after setup. It returns the
        // next activity started on the application.
        OpenNewsActivity activity = Robolectric.buildActivity(OpenNewsActivity.class, intent).setup().get();
        assertTrue(activity.isFinishing());
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void pushedMessageIdStartsTheAppWithIt() {
        // The "msgId" extra is passed on as "messageId".
        Intent next = open(new Intent(RuntimeEnvironment.getApplication(), OpenNewsActivity.class).putExtra("msgId", "m-42"));

        assertEquals(SplashActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("m-42", next.getStringExtra("messageId"));
    }

    @Test
    public void linkWithTheIdInItsQueryWorksTheSame() {
        // A VIEW intent whose uri carries the id in its i query parameter gives the same messageId
        // as the extra.
        Intent next = open(new Intent(Intent.ACTION_VIEW, Uri.parse("dhcloud://news?i=m-7")));

        assertEquals("m-7", next.getStringExtra("messageId"));
    }

    @Test
    public void runningMainScreenOpensTheMessageAtOnce() {
        Backend backend = TestBackend.start();
        Session.login(backend);
        // Starting MainActivity here registers it as running, which is the condition for opening
        // the message at once.
        Robolectric.buildActivity(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("supplier_info", Session.supplier).putExtra("cachelogin", true)).setup();
        // Clears whatever MainActivity's own setup started, so the next started intent is the one
        // from OpenNewsActivity.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();

        Intent next = open(new Intent(RuntimeEnvironment.getApplication(), OpenNewsActivity.class).putExtra("msgId", "m-9"));

        assertEquals(H5ContentActivity.class.getName(), next.getComponent().getClassName());
        // Only the prefix up to "&t=" is compared, so whatever value follows t is not checked.
        assertTrue(next.getStringExtra("url").startsWith(backend.url() + "/vue/message/messageDetail?isFromApp=1&id=m-9&t="));
        backend.stop();
    }
}
