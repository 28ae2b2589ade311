/*
 * Robolectric tests for scanning from an H5 page. For scanQRCode, the test builds the
 * CaptureActivity the bridge started and feeds a synthetic camera frame straight into its private
 * preview callback, found by reflection. It then awaits the bridge reply. For continuous scanning,
 * frames go through the shadow camera of ContinuousScanCaptureActivity, or scanner-gun broadcasts
 * go to ContinuousScanCaptureActivityNew. Collected codes are read from the static
 * ContinuousScanCaptureActivity.scanResults. frame() draws a real ZXing-encoded code into an NV21
 * buffer, so the scanners' decoders run unchanged.
 */
package com.wellavan.dhcloud.module.h5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.wellavan.dhcloud.R;
import com.wellavan.dhcloud.module.thirdpart.zbar.CaptureActivity;
import com.wellavan.dhcloud.module.thirdpart.zbar.ContinuousScanCaptureActivity;
import com.wellavan.dhcloud.module.thirdpart.zbar.ContinuousScanCaptureActivityNew;
import com.wellavan.dhcloud.testing.LicenceState;
import com.wellavan.dhcloud.testing.Session;
import com.wellavan.dhcloud.testing.TestBackend;

import app.util.AppUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;

import stub.server.Backend;

/** Single scan (scanQRCode) and continuous scan (nativeComponent) from an opened page. */
@RunWith(RobolectricTestRunner.class)
public class ScanJobsTest {
    private Backend backend;
    private H5ContentActivity activity;
    private BridgePage page;

    @Before
    public void setUp() throws Exception {
        LicenceState.pass();
        backend = TestBackend.start();
        activity = BridgePage.openScreen(backend);
        page = BridgePage.loaded(activity);
        // The config reply must be exactly config:ok before any test starts.
        assertEquals("{\"errMsg\":\"config:ok\"}", page.call("config", new JSONObject().put("auth", "false")
                .put("jsApiList", new JSONArray().put("scanQRCode")).toString()));
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /**
     * A camera preview frame (NV21, landscape width x height) showing code in the middle of the
     * portrait picture the scanners see after turning the frame by 90 degrees.
     */
    static byte[] frame(String code, BarcodeFormat format, int width, int height) throws Exception {
        // The code fills half of the shorter side; for a 640x480 preview, side = 240.
        int side = Math.min(width, height) / 2;
        // QR codes are square; other formats such as EAN-13 are drawn at half the height (240x120
        // in that example).
        BitMatrix m = new MultiFormatWriter().encode(code, format, side, format == BarcodeFormat.QR_CODE ? side : side / 2);
        // NV21 is a full-size luma plane followed by interleaved chroma at a quarter resolution:
        // 640*480 + 640*480/2 = 460800 bytes.
        byte[] data = new byte[width * height * 3 / 2];
        // The luma plane is set to white, and the chroma bytes (set next) to 128, the neutral
        // value, so the picture is grey-scale.
        Arrays.fill(data, (byte) 255);
        Arrays.fill(data, width * height, data.length, (byte) 128);
        // portrait picture: pw = height columns, ph = width rows; pixel (col, row) sits at
        // data[row + (height - 1 - col) * width]
        int pw = height;
        // Rotating by 90 degrees swaps the axes: a 640x480 frame becomes a 480-wide, 640-tall
        // picture.
        int ph = width;
        // Centres the code; a 240x240 QR in 480x640 gives left = 120 and top = 200.
        int left = (pw - m.getWidth()) / 2;
        int top = (ph - m.getHeight()) / 2;
        for (int y = 0; y < m.getHeight(); y++) {
            for (int x = 0; x < m.getWidth(); x++) {
                if (m.get(x, y)) {
                    int col = left + x;
                    int row = top + y;
                    // Sets a luma byte to black. For width 640 and height 480, pixel (0, 0) lands
                    // at index 479*640, the start of the last landscape row.
                    data[row + (height - 1 - col) * width] = 0;
                }
            }
        }
        return data;
    }

    /**
     * getDeclaredField on the runtime class finds only fields declared in that exact class, not
     * inherited ones.
     */
    private static Object field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /**
     * Takes the intent the bridge started and checks that it targets CaptureActivity with
     * from=from_h5. It then builds the scanner from that same intent, so the scanner knows to
     * answer the page.
     */
    private CaptureActivity openScanner() throws Exception {
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(CaptureActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("from_h5", started.getStringExtra("from"));
        return Robolectric.buildActivity(CaptureActivity.class, started).setup().get();
    }

    @Test
    public void scanQRCodeDecodesTheCodeInTheCameraFrameAndAnswersThePage() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // The returned id is used later to await the asynchronous reply.
        String id = page.send("scanQRCode", new JSONObject().put("desc", "Scan the order").put("isNeedSaleReceiptRedirect", "0").toString());
        CaptureActivity scanner = openScanner();
        Camera camera = (Camera) field(scanner, "camera");
        // The frame must match the camera's preview size, or the NV21 layout would not line up.
        Camera.Size size = camera.getParameters().getPreviewSize();
        Camera.PreviewCallback callback = (Camera.PreviewCallback) field(scanner, "previewCallback");

        callback.onPreviewFrame(frame("ORDER-20261216-7", BarcodeFormat.QR_CODE, size.width, size.height), camera);

        JSONObject reply = new JSONObject(page.await(id));
        assertEquals("scanQRCode:ok", reply.getString("errMsg"));
        assertEquals("ORDER-20261216-7", reply.getString("resultStr"));
        assertTrue(scanner.isFinishing());
    }

    @Test
    public void frameWithoutCodeKeepsScanningAndBackAnswersCancel() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        String id = page.send("scanQRCode", "{}");
        CaptureActivity scanner = openScanner();
        Camera camera = (Camera) field(scanner, "camera");
        Camera.Size size = camera.getParameters().getPreviewSize();
        // A uniform grey frame holds no code, so the scanner must stay open.
        byte[] blank = new byte[size.width * size.height * 3 / 2];
        Arrays.fill(blank, (byte) 200);
        ((Camera.PreviewCallback) field(scanner, "previewCallback")).onPreviewFrame(blank, camera);
        assertTrue(!scanner.isFinishing());

        // Backing out of the scanner answers the page with cancel.
        scanner.onBackPressed();

        assertEquals("{\"errMsg\":\"scanQRCode:cancel\"}", page.await(id));
        assertTrue(scanner.isFinishing());
    }

    @Test
    public void scannedPageOfTheAppsServerOpensInTheAppEvenWithoutTheDefaultPort() throws Exception {
        // the app's own server setting names the https port; codes leave it out
        AppUtils.setServerUrl("https://app1.service.example:443");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        page.send("scanQRCode", new JSONObject().put("isNeedSaleReceiptRedirect", "0").toString());
        CaptureActivity scanner = openScanner();
        Camera camera = (Camera) field(scanner, "camera");
        Camera.Size size = camera.getParameters().getPreviewSize();

        ((Camera.PreviewCallback) field(scanner, "previewCallback")).onPreviewFrame(
                frame("h5://https://app1.service.example/h5fw/#/order?id=7", BarcodeFormat.QR_CODE, size.width, size.height), camera);

        Intent opened = shadowOf(scanner).getNextStartedActivity();
        assertEquals(H5ContentActivity.class.getName(), opened.getComponent().getClassName());
        // The URL is also the assertion's message, so a failure shows what was actually opened.
        assertTrue(opened.getStringExtra("url"), opened.getStringExtra("url").startsWith("https://app1.service.example/h5fw/#/order?id=7&t="));
        assertTrue(scanner.isFinishing());
    }

    @Test
    public void flashTapOnAScannerWithoutCameraDoesNotCrash() {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CaptureActivity.class).putExtra("from", "from_main");
        CaptureActivity scanner = Robolectric.buildActivity(CaptureActivity.class, intent).setup().get();

        // The camera was denied, so this clicks the flash button on a scanner that has no camera.
        scanner.findViewById(R.id.iv_light_bt).performClick();

        assertTrue(!scanner.isFinishing());
    }

    @Test
    public void scanQRCodeWithoutCameraPermissionFails() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        assertEquals("{\"errMsg\":\"scanQRCode:fail,no permission\"}", page.call("scanQRCode", "{}"));
        // Fails at once, without starting a scanner.
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    /** Shows code to the running continuous scanner and lets it settle (it asks for the next frame 1 s later). */
    private static void scan(ContinuousScanCaptureActivity scanner, String code, BarcodeFormat format) throws Exception {
        // Clears the status line first, so the polling loop below can tell when this code has been
        // handled.
        Camera camera = scanner.getCameraManager().getCamera();
        Camera.Size size = scanner.getCameraManager().getCameraResolution();
        android.widget.TextView status = scanner.findViewById(R.id.cur_code);
        status.setText("");
        shadowOf(camera).invokePreviewCallback(frame(code, format, size.width, size.height));
        android.os.Vibrator vibrator = (android.os.Vibrator) scanner.getSystemService(android.content.Context.VIBRATOR_SERVICE);
        // a handled code either vibrates (new codes) or shows the repeat note
        for (int t = 0; t < 250 && !shadowOf(vibrator).isVibrating() && status.getText().length() == 0; t++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
    }

    private ContinuousScanCaptureActivity openContinuous(Intent intent) {
        ContinuousScanCaptureActivity scanner = Robolectric.buildActivity(ContinuousScanCaptureActivity.class, intent).setup().get();
        SurfaceView surface = scanner.findViewById(R.id.surface_view);
        // surfaceCreated is called directly with the surface view's holder before any scan; scan()
        // then reads the camera from the scanner's camera manager.
        scanner.surfaceCreated(surface.getHolder());
        return scanner;
    }

    @Test
    public void continuousScanCollectsCodesAndHandsThemBack() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // The continuous scanner's options go under android.params; outCodeCheckParam is present
        // here even though it is an empty object.
        String id = page.send("nativeComponent", new JSONObject().put("android", new JSONObject()
                .put("params", new JSONObject().put("outCodeCheckParam", "{}").put("title", "Stock in"))).toString());
        // The scanner is started for a result, so its result must be handed back to the H5 screen
        // by hand below.
        Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
        ContinuousScanCaptureActivity scanner = openContinuous(started);

        scan(scanner, "6901234567892", BarcodeFormat.EAN_13);
        scan(scanner, "BOX-0001", BarcodeFormat.QR_CODE);
        // A repeated code is not added, so only two results remain.
        scan(scanner, "BOX-0001", BarcodeFormat.QR_CODE);
        assertEquals(2, ContinuousScanCaptureActivity.scanResults.length());

        scanner.findViewById(R.id.sc_btn_left).performClick();
        // The left button finishes the scanner with result code 10087, which is forwarded to the
        // H5 screen to build the reply.
        assertEquals(10087, shadowOf(scanner).getResultCode());
        shadowOf(activity).receiveResult(started, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());

        JSONObject reply = new JSONObject(page.await(id));
        assertEquals("nativeComponent:ok", reply.getString("errMsg"));
        // result is a JSON array encoded as a string, with entries in scan order.
        JSONArray result = new JSONArray(reply.getString("result"));
        assertEquals("6901234567892", result.getJSONObject(0).getString("scan_code"));
        assertEquals("BOX-0001", result.getJSONObject(1).getString("scan_code"));
    }

    @Test
    public void continuousScanKeepsOutRepeatsExcludedCodesAndCodesOverTheLimit() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // A-1 is preset through initList, X-9 is blocked through canNotAddCodes, and at most 2
        // codes are allowed.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ContinuousScanCaptureActivity.class)
                .putExtra("outCodeCheckParam", "{}").putExtra("initList", "A-1").putExtra("canNotAddCodes", "X-9")
                .putExtra("maxCount", "2");
        ContinuousScanCaptureActivity scanner = openContinuous(intent);

        scan(scanner, "X-9", BarcodeFormat.QR_CODE);
        scan(scanner, "A-1", BarcodeFormat.QR_CODE);
        // Scanning the preset A-1 shows the repeat note, which starts with the code.
        assertTrue(((android.widget.TextView) scanner.findViewById(R.id.cur_code)).getText().toString().startsWith("A-1"));
        scan(scanner, "B-2", BarcodeFormat.QR_CODE);
        scan(scanner, "C-3", BarcodeFormat.QR_CODE);

        // X-9, A-1 and C-3 are all kept out; scanResults holds only the newly added B-2, not the
        // preset A-1.
        assertEquals("[{\"scan_code\":\"B-2\"}]", ContinuousScanCaptureActivity.scanResults.toString());
    }

    @Test
    public void newContinuousScannerTakesTheScannerGunsCodesOnItsSecondTab() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ContinuousScanCaptureActivityNew.class)
                .putExtra("outCodeCheckParam", "{}");
        ContinuousScanCaptureActivityNew scanner = Robolectric.buildActivity(ContinuousScanCaptureActivityNew.class, intent).setup().get();
        // The scanner-gun input is taken on the second tab.
        scanner.findViewById(R.id.tab02).performClick();
        // Gun codes arrive as qince_SCANACTION broadcasts; the trailing newline does not end up in
        // the stored code, and this scanner stores it under scanCode.
        scanner.sendBroadcast(new Intent("qince_SCANACTION").putExtra("scannerdata", "6901234567890\n"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[{\"scanCode\":\"6901234567890\"}]", ContinuousScanCaptureActivity.scanResults.toString());
    }

    @Test
    public void newContinuousScannerKeepsOutACheckedCodeWithoutAnAddableProperty() {
        // Logs in so the check request on outCodeCheckUrl reaches the test backend.
        Session.login(backend);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ContinuousScanCaptureActivityNew.class)
                .putExtra("outCodeCheckParam", "{}").putExtra("outCodeCheckUrl", "/biz/std_mendian/scan/client/v1/checkCode.action")
                .putExtra("canAddProps", "A,B").putExtra("canAddPropKey", "addable_group");
        ContinuousScanCaptureActivityNew scanner = Robolectric.buildActivity(ContinuousScanCaptureActivityNew.class, intent).setup().get();
        scanner.findViewById(R.id.tab02).performClick();
        // a known product whose row has no addable_group
        scanner.sendBroadcast(new Intent("qince_SCANACTION").putExtra("scannerdata", "6901234567890\n"));
        // The check answers asynchronously, so the test waits for either a toast or a stored code
        // before asserting which one happened.
        Session.awaitRunning(() -> ShadowToast.getLatestToast() != null || ContinuousScanCaptureActivity.scanResults.length() > 0);

        assertEquals("[]", ContinuousScanCaptureActivity.scanResults.toString());
        assertEquals(scanner.getString(R.string.scan_canNot_add), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void continuousScanWithoutCheckParametersCloses() {
        // The intent has no check parameters, which makes the scanner close during onCreate.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ContinuousScanCaptureActivity.class);
        // finishing in onCreate goes straight to onDestroy
        ContinuousScanCaptureActivity scanner = Robolectric.buildActivity(ContinuousScanCaptureActivity.class, intent)
                .create().destroy().get();
        assertTrue(scanner.isFinishing());
    }
}
