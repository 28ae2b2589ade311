/*
 * Installs a package under a fake-location package name into the shadow package manager and runs
 * VirtAppChecker.judgeVirt on a plain activity. The test expects ForceExitActivity to start with
 * the location_failed message. The back key leaves the screen open. tv_ok finishes it and leaves a
 * task scheduled on the main looper, which the test never runs.
 */
package com.wellavan.dhcloud.module.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.widget.TextView;

import app.util.VirtAppChecker;

import com.wellavan.dhcloud.R;
import com.wellavan.dhcloud.testing.LicenceState;
import com.wellavan.dhcloud.testing.TestBackend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.server.Backend;

/** A fake-location app on the device sends the user to the force exit screen. */
@RunWith(RobolectricTestRunner.class)
public class ForceExitActivityTest {

    @Test
    public void fakeLocationAppLeadsToTheExitScreen() {
        LicenceState.pass();
        Backend backend = TestBackend.start();
        // installPackage needs applicationInfo set as well as the package name.
        PackageInfo fake = new PackageInfo();
        fake.packageName = "com.lerist.fakelocation";
        fake.applicationInfo = new ApplicationInfo();
        fake.applicationInfo.packageName = fake.packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(fake);
        // A bare Activity stands for whatever screen is current when the check runs.
        Activity current = Robolectric.buildActivity(Activity.class).setup().get();

        VirtAppChecker.getInstance().judgeVirt(current);
        // Idling runs any work the check posted before the started intent is read.
        shadowOf(Looper.getMainLooper()).idle();

        Intent exit = shadowOf(current).getNextStartedActivity();
        assertEquals(ForceExitActivity.class.getName(), exit.getComponent().getClassName());
        ForceExitActivity screen = Robolectric.buildActivity(ForceExitActivity.class, exit).setup().get();
        assertEquals(screen.getString(R.string.location_failed),
                ((TextView) screen.findViewById(R.id.tv_message)).getText().toString());

        screen.onBackPressed();
        // Back does not close the exit screen.
        assertTrue(!screen.isFinishing());
        // tv_ok closes the screen and leaves the app-wide exit (ForceExitTask) to run 100 ms later;
        // the test does not let the clock reach it, since it ends the process.
        screen.findViewById(R.id.tv_ok).performClick();
        assertTrue(screen.isFinishing());
        // A pending task with a positive time shows that the exit is scheduled but has not run.
        assertTrue(shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis() > 0);
        backend.stop();
    }
}
