/*
 * Tests HybridLocationManager against Robolectric's LocationManager. deviceAt enables GPS and
 * simulates a fix. The manager reports through a callback into the received and timedOut fields.
 * start() idles the main looper in 100 ms steps until an answer, a timeout or 10 s of real time.
 * The timeout test never runs the looper and instead sleeps on the test thread, so that its timer
 * is the only thing that can answer.
 */
package com.wellavan.dhcloud.module.thirdpart.location.loc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.wellavan.dhcloud.testing.LicenceState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.TimeUnit;

/** The camera's location fix: Baidu first, converted to GCJ-02, with the city code kept apart from the mock flag. */
@RunWith(RobolectricTestRunner.class)
public class HybridLocationManagerTest {
    private LocationInfo received;
    /**
     * volatile because the timeout test polls it while sleeping on the test thread, not through
     * the looper.
     */
    private volatile boolean timedOut;

    @Before
    public void setUp() {
        LicenceState.pass();
    }

    /**
     * Enables the GPS provider and pushes one fix stamped with the current time. The accuracy
     * becomes the radius reported later.
     */
    private void deviceAt(double lat, double lon, float accuracy) {
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lon);
        fix.setAccuracy(accuracy);
        fix.setTime(System.currentTimeMillis());
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(manager).simulateLocation(fix);
    }

    /** A manager whose answers land in received and timedOut. */
    private HybridLocationManager manager() {
        HybridLocationManager manager = new HybridLocationManager(new LocationCallback() {
            @Override
            public void OnReceivedLocation(LocationInfo location) {
                received = location;
            }

            @Override
            public void onTimeOut() {
                timedOut = true;
            }
        });
        manager.init(RuntimeEnvironment.getApplication());
        return manager;
    }

    private HybridLocationManager start() {
        HybridLocationManager manager = manager();
        manager.start();
        long end = System.currentTimeMillis() + 10000;
        // It stops at whichever comes first: a location, a timeout, or 10 000 ms of wall-clock
        // time.
        while (received == null && !timedOut && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
        }
        return manager;
    }

    @Test
    public void closeFixIsConvertedToGcj02AndEndsTheSearch() {
        // With accuracy 20 the reported radius must be exactly 20.
        deviceAt(31.2304, 121.4737, 20);
        HybridLocationManager manager = start();
        assertNotNull(received);
        // A received fix stops the manager.
        assertTrue(manager.isStop());
        // The expected coordinates come from CoordTransform itself, so the manager must apply
        // exactly the same WGS-84 to GCJ-02 conversion.
        double[] gcj = CoordTransform.gps84_To_Gcj02(31.2304, 121.4737);
        assertEquals(gcj[0], received.getLatitude(), 1e-9);
        assertEquals(gcj[1], received.getLongitude(), 1e-9);
        assertEquals(20, received.getRadius(), 0);
        assertFalse(received.mockLocation);
        // the city code stays what the provider said (none here), not a mock flag
        assertEquals("", received.cityCode);
    }

    @Test
    public void searchThatGetsNoAnswerTimesOutAgainWhenStartedAgain() throws Exception {
        // the main looper does not run here, so the location clients never answer
        HybridLocationManager manager = manager();
        // With a 200 ms timeout, the wait below allows up to 100 × 20 = 2000 ms per run.
        manager.setTimeout(200);
        for (int run = 0; run < 2; run++) {
            // The flag is reset before each run, so the second pass proves that a restarted
            // manager times out again.
            timedOut = false;
            manager.start();
            for (int i = 0; i < 100 && !timedOut; i++) {
                Thread.sleep(20);
            }
            assertTrue(timedOut);
        }
    }
}
