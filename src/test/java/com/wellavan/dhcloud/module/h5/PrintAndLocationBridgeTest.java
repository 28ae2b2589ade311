/*
 * Robolectric tests that drive the H5 screen's JS bridge for Bluetooth printing and for location.
 * Each test opens the screen against a freshly started test backend, loads a bridge page and
 * configures it with getLocation allowed. It then sends bridge calls and checks the printer stub's
 * output, the screen started next, or the errMsg in the reply. Printing takes two calls:
 * createBluetoothPrint fills PrintBridge.printTemplates, and bluetoothPrint prints them. Location
 * tests set the app's permissions and feed fixes through the shadow LocationManager.
 */
package com.wellavan.dhcloud.module.h5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.wellavan.dhcloud.R;
import com.wellavan.dhcloud.app.DHApplication;
import com.wellavan.dhcloud.common.base.BaseActivity;
import com.wellavan.dhcloud.common.print.PrinterSupport;
import com.wellavan.dhcloud.module.main.ForceExitActivity;
import com.wellavan.dhcloud.module.thirdpart.location.loc.CoordTransform;
import com.wellavan.dhcloud.testing.LicenceState;
import com.wellavan.dhcloud.testing.Session;
import com.wellavan.dhcloud.testing.TestBackend;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import storage.AppContextHolder;
import stub.server.Backend;

/** A page prints on the Bluetooth printer and asks for the location through the bridge. */
@RunWith(RobolectricTestRunner.class)
public class PrintAndLocationBridgeTest {
    /**
     * Holds two HTML documents, each starting with its own DOCTYPE; the first test waits until
     * printTemplates holds exactly 2, one per document.
     */
    private static final String TWO_TABLES = "<!DOCTYPE html><table width=\"300\"><tr><td>==============================</td></tr>"
            + "<tr><td width=\"200\">可乐</td><td width=\"100\" align=\"right\">2.50</td></tr></table>"
            + "<!DOCTYPE html><table width=\"300\"><tr><td width=\"300\" bold=\"true\">合计 2.50</td></tr>"
            + "<tr><td width=\"300\">条形码 6901234567890</td></tr></table>";

    private Backend backend;
    private H5ContentActivity activity;
    private BridgePage page;

    @Before
    public void setUp() throws Exception {
        LicenceState.pass();
        backend = TestBackend.start();
        // These static fields are reset before the screen opens, so a value set by an earlier test
        // does not carry into this one.
        DHApplication.printManager = null;
        DHApplication.mainHandler = null;
        activity = BridgePage.openScreen(backend);
        page = BridgePage.loaded(activity);
        // With auth "false" and getLocation in jsApiList, the location tests can call getLocation
        // without any further setup.
        page.call("config", new JSONObject().put("auth", "false").put("jsApiList", new JSONArray("['getLocation']")).toString());
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void pagePrintsAReceiptOfTwoTablesAndALabelOnThePairedPrinter() throws Exception {
        // Created before the print calls; printed() returns what reached this printer stub.
        PrinterSupport printer = new PrinterSupport();
        // Stores the stub's own address as the paired printer, so bluetoothPrint has a printer to
        // connect to.
        AppContextHolder.setKeyValue("print_paired_address", PrinterSupport.MAC);
        page.send("createBluetoothPrint", new JSONObject().put("paperWidth", "").put("html", TWO_TABLES).toString());
        // send does not wait for the answer, so the test polls until both documents have been
        // parsed into templates.
        Session.awaitRunning(() -> com.wellavan.dhcloud.jsbridge.PrintBridge.printTemplates != null
                && com.wellavan.dhcloud.jsbridge.PrintBridge.printTemplates.size() == 2);
        // not connected yet: the stored printer is connected, then the receipt prints
        page.send("bluetoothPrint", new JSONObject().put("billId", "b1").toString());
        // The lambda cannot throw checked exceptions, so a failure in printed() is rethrown as an
        // AssertionError.
        Session.awaitRunning(() -> {
            try {
                return printer.printed().contains("合计 2.50");
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        String receipt = printer.printed();
        // Checks that at least 16 spaces follow the item name in its 200-wide cell before the
        // right-aligned price.
        assertTrue(receipt.contains("可乐" + "                ") && receipt.contains("2.50"));
        assertTrue(receipt.contains("6901234567890"));
        // GS k is the ESC/POS command that prints a barcode.
        assertTrue(receipt.contains("\u001dk")); // the barcode command

        // label mode, now connected: one TSPL label per template, printed at once
        page.send("bluetoothPrint", new JSONObject().put("isLabelPrint", "1").put("labelPrintWidth", "40")
                .put("labelPrintHeight", "30").toString());
        // Read with no wait, because the printer is already connected after the receipt job.
        String label = printer.printed();
        // The label size comes from labelPrintWidth 40 and labelPrintHeight 30, in millimetres.
        assertTrue(label.contains("SIZE 40 mm,30 mm"));
        assertTrue(label.contains("BARCODE") && label.contains("PRINT 1,1"));
    }

    @Test
    public void noPrinterConnectedOffersThePrinterSettings() throws Exception {
        new PrinterSupport();
        AppContextHolder.setKeyValue("print_paired_address", "");
        page.send("createBluetoothPrint", new JSONObject().put("html", TWO_TABLES).toString());
        page.send("bluetoothPrint", new JSONObject().toString());
        // Runs the main looper so the dialog raised by bluetoothPrint is shown before it is looked
        // up.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.msg_dialog_btn1).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(com.wellavan.dhcloud.common.print.PrintSettingActivity.class.getName(), next.getComponent().getClassName());
        // The settings screen is opened with back=true.
        assertTrue(next.getBooleanExtra("back", false));
    }

    /**
     * Simulates a GPS fix with accuracy 20, which getLocationAnswersTheDeviceFixInGcj02 expects to
     * see echoed back, and with the given mock flag. The provider is enabled before the fix is
     * sent.
     */
    private void deviceAt(double lat, double lon, boolean mock) {
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lon);
        fix.setAccuracy(20);
        fix.setTime(System.currentTimeMillis());
        fix.setMock(mock);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(manager).simulateLocation(fix);
    }

    @Test
    public void getLocationWithoutPermissionFails() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Only fine location is denied, and that alone is enough to get the no-permission reply.
        assertEquals("getLocation:fail,no permission", new JSONObject(page.call("getLocation", "{}")).getString("errMsg"));
    }

    private void grantLocation() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    @Test
    public void getLocationAnswersTheDeviceFixInGcj02() throws Exception {
        grantLocation();
        // Each point is given in WGS84; the expected answer comes from the same CoordTransform
        // conversion, checked to 1e-9.
        for (double[] at : new double[][]{{39.9087, 116.3975}, {31.2304, 121.4737}}) {
            deviceAt(at[0], at[1], false);
            JSONObject reply = new JSONObject(page.call("getLocation", "{}"));
            double[] gcj = CoordTransform.gps84_To_Gcj02(at[0], at[1]);
            assertEquals("getLocation:ok", reply.getString("errMsg"));
            assertEquals(gcj[0], reply.getDouble("latitude"), 1e-9);
            assertEquals(gcj[1], reply.getDouble("longitude"), 1e-9);
            assertEquals(20, reply.getDouble("accuracy"), 0);
        }
    }

    @Test
    public void getLocationWithoutADeviceFixFails() throws Exception {
        grantLocation();
        // No fix has been simulated, so the reply is a plain fail with no reason.
        assertEquals("getLocation:fail", new JSONObject(page.call("getLocation", "{}")).getString("errMsg"));
    }

    @Test
    public void mockLocationIsReportedAndForcesTheExit() throws Exception {
        grantLocation();
        BaseActivity.sLastUrl = "";
        deviceAt(31.2304, 121.4737, true);
        // Sent without waiting, because the mock fix leads to a screen change instead of a plain
        // reply.
        page.send("getLocation", new JSONObject().put("type", "wgs84").toString());
        Session.awaitRunning(() -> {
            // Uses peek so the intent stays queued for the getNextStartedActivity call below.
            Intent next = shadowOf(activity).peekNextStartedActivity();
            return next != null && ForceExitActivity.class.getName().equals(next.getComponent().getClassName());
        });
        Intent exit = shadowOf(activity).getNextStartedActivity();
        assertEquals("1", exit.getStringExtra("exitApp"));
        assertFalse(exit.getStringExtra("message").isEmpty());
        // The location report reaches the backend on its own schedule, so the test waits for it;
        // the first report must carry the level-3 note.
        Session.awaitRunning(() -> backend.section("mine").has("locationReports"));
        assertTrue(backend.section("mine").getAsJsonArray("locationReports").get(0).getAsJsonObject()
                .get("content").getAsString().contains("3：高等作弊概率"));
    }
}
