package com.wellavan.dhcloud.module.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.wellavan.dhcloud.module.login.SplashActivity;
import com.wellavan.dhcloud.testing.LicenceState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Opening a pushed message starts the app with the message's id, which the main screen opens. */
@RunWith(RobolectricTestRunner.class)
public class OpenNewsActivityTest {

    @Before
    public void setUp() {
        LicenceState.pass();
    }

    private Intent open(Intent intent) {
        OpenNewsActivity activity = Robolectric.buildActivity(OpenNewsActivity.class, intent).setup().get();
        assertTrue(activity.isFinishing());
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void pushedMessageIdStartsTheAppWithIt() {
        Intent next = open(new Intent(RuntimeEnvironment.getApplication(), OpenNewsActivity.class).putExtra("msgId", "m-42"));

        assertEquals(SplashActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("m-42", next.getStringExtra("messageId"));
    }

    @Test
    public void linkWithTheIdInItsQueryWorksTheSame() {
        Intent next = open(new Intent(Intent.ACTION_VIEW, Uri.parse("dhcloud://news?i=m-7")));

        assertEquals("m-7", next.getStringExtra("messageId"));
    }
}
