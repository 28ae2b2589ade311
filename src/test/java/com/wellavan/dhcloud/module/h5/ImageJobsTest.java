/*
 * Exercises the image bridges of a page opened in H5ContentActivity against a backend started per
 * test. setUp opens the screen, wraps its page, and configures chooseImage and getOCR; it then
 * grants camera and media permissions and reports storage as mounted. Camera tests register a back
 * camera with the shadow CameraManager and build the CameraShootActivity the page started. They
 * hand it JPEG bytes through its private processPicture method, and page.await then returns the
 * bridge reply for the send id. Album tests fill the static Photos rows and click grid checks in
 * CameraAlbumActivity. photo() builds the JPEGs with java.awt and is reused by H5TabsTest;
 * tearDown clears the static OCR engine and stops the backend.
 */
package com.wellavan.dhcloud.module.h5;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Size;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

import androidx.viewpager.widget.ViewPager;

import com.baidu.ocr.sdk.OCR;
import com.wellavan.dhcloud.R;
import com.wellavan.dhcloud.common.view.Banner;
import com.wellavan.dhcloud.testing.LicenceState;
import com.wellavan.dhcloud.testing.Session;
import com.wellavan.dhcloud.testing.TestBackend;

import app.core.CachePaths;
import app.util.AppUtils;
import model.ImagePreviewParams;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.StreamConfigurationMapBuilder;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import javax.imageio.ImageIO;

import stub.server.Backend;

/** Camera shoot, OCR, album picking and image preview, started from an opened page. */
@RunWith(RobolectricTestRunner.class)
public class ImageJobsTest {
    /**
     * Recreated for every test: the backend, the opened page screen and the BridgePage wrapping
     * its web view.
     */
    private Backend backend;
    private H5ContentActivity activity;
    private BridgePage page;

    @Before
    public void setUp() throws Exception {
        LicenceState.pass();
        backend = TestBackend.start();
        // loaded wraps the opened screen's page as the BridgePage that every test sends through.
        activity = BridgePage.openScreen(backend);
        page = BridgePage.loaded(activity);
        // config must answer config:ok for chooseImage and getOCR before any test sends either of
        // them.
        assertEquals("{\"errMsg\":\"config:ok\"}", page.call("config", new JSONObject().put("auth", "false")
                .put("jsApiList", new JSONArray().put("chooseImage").put("getOCR")).toString()));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_MEDIA_IMAGES);
        // External storage reads as mounted for every test in this class.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @After
    public void tearDown() {
        // The OCR engine is static and the failure test installs one that throws, so it is reset
        // to null after every test.
        OCR.setEngine(null);
        backend.stop();
    }

    /** A JPEG photo of width x height in one colour, as a camera hands it over, with lines of black text across its middle. */
    static byte[] photo(int width, int height, int rgb, String... lines) throws Exception {
        // Every pixel is set to rgb first; for example, photo(32, 32, 0x3366FF) is 1024 pixels of
        // one colour with no text on it.
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                image.setRGB(x, y, rgb);
            }
        }
        Graphics2D g = image.createGraphics();
        g.setColor(Color.BLACK);
        if (lines.length > 0) { // Noto Sans CJK SC, from the fonts that Robolectric's native runtime brings
            g.setFont(Font.createFonts(ImageJobsTest.class.getResourceAsStream("/fonts/NotoSansCJK-Regular.ttc"))[2]
                    .deriveFont(height / 16f));
        }
        // Text size is height/16 and each line starts at x = width/12, going down height/8 per
        // line from the middle. For 960x1280 that gives an 80 px font at x = 80, with y = 640 for
        // the first line and 800 for the second.
        for (int i = 0; i < lines.length; i++) {
            g.drawString(lines[i], width / 12, height / 2 + i * height / 8);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // TYPE_INT_RGB has no alpha channel, so ImageIO's jpg writer can encode it.
        ImageIO.write(image, "jpg", out);
        return out.toByteArray();
    }

    /**
     * Reads a private field declared on the object's own class only, not on its superclasses; it
     * is used for CameraShootActivity's photoPath and photoBitmap.
     */
    private static Object field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /** What the CameraX capture callback does with the JPEG it got. */
    private static void shoot(CameraShootActivity camera, byte[] jpeg) throws Exception {
        // processPicture is private, so it is invoked by reflection; idling the main looper
        // afterwards runs whatever it posted.
        Method m = CameraShootActivity.class.getDeclaredMethod("processPicture", byte[].class);
        m.setAccessible(true);
        m.invoke(camera, jpeg);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the screen the page started, on a device with a back camera, and lets its delayed bindCamera run. */
    private CameraShootActivity openCamera() {
        // Readiness is polled through the static getPreviewState accessor until its ready flag
        // turns true.
        CameraShootActivity camera = startCamera();
        Session.awaitRunning(() -> CameraShootActivity.getPreviewState(camera).ready);
        return camera;
    }

    /** Opens the screen the page started, on a device with a back camera; its camera is bound later. */
    private CameraShootActivity startCamera() {
        // The camera, facing back at a LIMITED hardware level with sensor orientation 90, is added
        // to the CameraManager before the screen is built, so the screen can find it.
        CameraCharacteristics back = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(back).set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK);
        shadowOf(back).set(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL, CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LIMITED);
        shadowOf(back).set(CameraCharacteristics.SENSOR_ORIENTATION, 90);
        Size size = new Size(320, 240); // within the preview's limit, the screen's size
        shadowOf(back).set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, StreamConfigurationMapBuilder.newBuilder()
                .addOutputSize(0x21, size).addOutputSize(0x22, size).addOutputSize(0x23, size).build()); // JPEG, preview, YUV
        shadowOf(activity.getSystemService(CameraManager.class)).addCamera("0", back);
        // The page's earlier chooseImage or getOCR send must have started the camera screen; its
        // intent is read from the page screen's shadow.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(CameraShootActivity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(CameraShootActivity.class, started).setup().get();
    }

    @Test
    public void cameraShotIsWatermarkedRetakenAndAnswered() throws Exception {
        // One photo from the camera only, with one watermark line.
        String id = page.send("chooseImage", new JSONObject().put("count", 1).put("sourceType", new JSONArray().put("camera"))
                .put("watermarks", new JSONArray().put("Store 12 shelf check")).toString());
        CameraShootActivity camera = openCamera();

        shoot(camera, photo(640, 480, 0x3366CC));
        // photoPath is where processPicture saved the shot, and that file must exist.
        String first = (String) field(camera, "photoPath");
        assertTrue(new File(first).exists());
        // the lines are drawn on a copy of the decoded photo (Robolectric's legacy graphics keep no
        // pixels, so the copy is what can be seen: an unmarked photo stays the decoded bitmap)
        Bitmap marked = (Bitmap) field(camera, "photoBitmap");
        assertTrue(marked.isMutable() && shadowOf(marked).getCreatedFromBitmap() != null);

        // Retake deletes the first saved file before the second shot is taken.
        camera.findViewById(R.id.re_button).performClick();
        assertFalse(new File(first).exists());
        shoot(camera, photo(640, 480, 0xCC6633));
        String second = (String) field(camera, "photoPath");
        // Accepting the second shot answers with that file alone.
        camera.findViewById(R.id.yes_button).performClick();

        JSONObject reply = new JSONObject(page.await(id));
        assertEquals("chooseImage:ok", reply.getString("errMsg"));
        JSONArray ids = reply.getJSONArray("localIds");
        assertEquals(1, ids.length());
        // The localId is the saved file's name, and a copy of it exists under
        // CachePaths.jsBridgeTmpPath.
        assertEquals(new File(second).getName(), ids.getString(0));
        assertTrue(new File(CachePaths.jsBridgeTmpPath + ids.getString(0)).exists());
    }

    @Test
    public void previewTapBeforeTheCameraIsBoundIsIgnoredAndThePhotoPreviewReturnsAResult() throws Exception {
        // A camera-only request for up to three photos; startCamera returns before the camera is
        // bound.
        page.send("chooseImage", new JSONObject().put("count", 3).put("sourceType", new JSONArray().put("camera")).toString());
        CameraShootActivity camera = startCamera();
        // a tap on the preview before the camera is bound focuses nothing
        View finder = camera.findViewById(R.id.view_finder);
        // A down and up pair 20 ms apart at (40, 40), dispatched while the preview is unbound; the
        // test only requires that this throws nothing.
        finder.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 40, 40, 0));
        finder.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 40, 40, 0));
        Session.awaitRunning(() -> CameraShootActivity.getPreviewState(camera).ready);

        // the saved photo's preview is opened for a result, so orientation tracking comes back after it
        shoot(camera, photo(640, 480, 0x3366CC));
        // The thumbnail shows once the shot is saved; earlier started activities are cleared so
        // the next one read is the preview.
        Session.awaitRunning(() -> camera.findViewById(R.id.thumbnail).getVisibility() == View.VISIBLE);
        shadowOf(camera).clearNextStartedActivities();
        camera.findViewById(R.id.thumbnail).performClick();
        ShadowActivity.IntentForResult preview = shadowOf(camera).getNextStartedActivityForResult();
        assertEquals(ImagePreviewActivity.class.getName(), preview.intent.getComponent().getClassName());
        // A request code of zero or more shows that the preview was started for a result.
        assertTrue(preview.requestCode >= 0);
    }

    @Test
    public void ocrReturnsTheRecognisedLines() throws Exception {
        Session.login(backend); // the chosen supplier's sysParms carry the OCR keys
        // Width and height are passed as strings.
        String id = page.send("getOCR", new JSONObject().put("width", "300").put("height", "200").toString());
        CameraShootActivity camera = openCamera();

        // One CJK line and one Latin line are drawn; the reply joins the recognised lines top to
        // bottom with a newline.
        shoot(camera, photo(960, 1280, 0xFFFFFF, "特价商品", "Cola 330ml 12.50"));
        camera.findViewById(R.id.yes_button).performClick();

        JSONObject reply = new JSONObject(page.await(id));
        assertEquals("getOCR:ok", reply.getString("errMsg"));
        assertEquals("特价商品\nCola 330ml 12.50", reply.getString("OCR_RESULT"));
    }

    @Test
    public void ocrFailureIsShownAndThePageKeepsWaiting() throws Exception {
        // The keys are set directly because this test does not log in, and the engine throws
        // IOException for every image.
        AppUtils.setOCRApikey("ak-test");
        AppUtils.setOCRSecretkey("sk-test");
        OCR.setEngine(image -> {
            throw new java.io.IOException("unreadable");
        });
        String id = page.send("getOCR", "{}");
        CameraShootActivity camera = openCamera();
        shoot(camera, photo(640, 960, 0xFFFFFF));
        camera.findViewById(R.id.yes_button).performClick();

        // The error appears in the latest dialog, and its message includes the exception's text.
        android.app.Dialog shown = ShadowDialog.getLatestDialog();
        assertTrue(shown.isShowing());
        String message = ((android.widget.TextView) shown.findViewById(R.id.msg_dialog_message)).getText().toString();
        assertTrue(message, message.contains("unreadable"));
        // The camera stays open, and the page has either no message yet or one answering a
        // different responseId.
        assertFalse(camera.isFinishing());
        JSONObject last = page.lastMessage();
        assertTrue(last == null || !id.equals(last.optString("responseId")));
    }

    @Test
    public void cameraBackAnswersCancel() throws Exception {
        String id = page.send("chooseImage", new JSONObject().put("count", 3).put("sourceType", new JSONArray().put("camera")).toString());
        CameraShootActivity camera = openCamera();
        camera.onBackPressed();
        assertEquals("{\"errMsg\":\"chooseImage:cancel\"}", page.await(id));
    }

    /** The device's photo library: rows newest first, as the media store answers. */
    public static class Photos extends ContentProvider {
        /**
         * Static and shared with H5TabsTest, so each test clears the list before adding rows; each
         * row holds values for _id, _data and title.
         */
        static final ArrayList<Object[]> rows = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Projection, selection and sort are ignored: every query returns all rows in the
            // order they were added.
            MatrixCursor cursor = new MatrixCursor(new String[]{"_id", "_data", "title"});
            for (Object[] row : rows) {
                cursor.addRow(row);
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Writes change nothing: insert returns null, and delete and update report zero rows.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void albumAnswersPickedImagesWithTheirOwnNamesInPickOrder() throws Exception {
        // The newest photo is added first (id 21) and the older one second (id 7), in the
        // newest-first order the media store uses.
        File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "DCIM");
        dir.mkdirs();
        File newest = new File(dir, "newest.jpg");
        File older = new File(dir, "older.jpg");
        Files.write(newest.toPath(), photo(64, 48, 0xFF0000));
        Files.write(older.toPath(), photo(48, 64, 0x00FF00));
        Photos.rows.clear();
        Photos.rows.add(new Object[]{21, newest.getAbsolutePath(), "newest"});
        Photos.rows.add(new Object[]{7, older.getAbsolutePath(), "older"});
        Robolectric.setupContentProvider(Photos.class, MediaStore.AUTHORITY);

        // With no sourceType, the screen the page starts is built as the album below.
        String id = page.send("chooseImage", new JSONObject().put("count", 2).toString());
        Intent started = shadowOf(activity).getNextStartedActivity();
        CameraAlbumActivity album = Robolectric.buildActivity(CameraAlbumActivity.class, started).setup().get();
        GridView grid = album.findViewById(R.id.photo_gallery_grid_view);
        assertEquals(2, grid.getAdapter().getCount());
        // the older photo first, then the newest
        grid.getAdapter().getView(1, null, grid).findViewById(R.id.ccm_image_item_check).performClick();
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.ccm_image_item_check).performClick();
        // After two checks and an idle, the counter reads 2.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2", ((android.widget.TextView) album.findViewById(R.id.countTV)).getText().toString());
        album.findViewById(R.id.btn_confirm).performClick();

        JSONObject reply = new JSONObject(page.await(id));
        assertEquals("chooseImage:ok", reply.getString("errMsg"));
        JSONArray ids = reply.getJSONArray("localIds");
        assertEquals(2, ids.length());
        // The answer follows pick order, not grid order, so the first id carries _7_ and the
        // second _21_; each copy under jsBridgeTmpPath is byte-identical to its source.
        assertTrue(ids.getString(0), ids.getString(0).contains("_7_") && ids.getString(0).endsWith(".jpg"));
        assertTrue(ids.getString(1), ids.getString(1).contains("_21_"));
        assertArrayEquals(Files.readAllBytes(older.toPath()),
                Files.readAllBytes(new File(CachePaths.jsBridgeTmpPath + ids.getString(0)).toPath()));
        assertArrayEquals(Files.readAllBytes(newest.toPath()),
                Files.readAllBytes(new File(CachePaths.jsBridgeTmpPath + ids.getString(1)).toPath()));
    }

    @Test
    public void albumAnswersAPickedPhotoWhoseFileHasNoExtension() throws Exception {
        // a folder without dots, like the camera's own (the app's cache folder has dots)
        File dir = Files.createTempDirectory("DCIM").toFile();
        // A file name with no extension; the answered id must still carry the row id as _3_.
        File photo = new File(dir, "IMG_0001");
        Files.write(photo.toPath(), photo(40, 30, 0x0000FF));
        Photos.rows.clear();
        Photos.rows.add(new Object[]{3, photo.getAbsolutePath(), "IMG_0001"});
        Robolectric.setupContentProvider(Photos.class, MediaStore.AUTHORITY);

        String id = page.send("chooseImage", new JSONObject().put("count", 1).toString());
        CameraAlbumActivity album = Robolectric.buildActivity(CameraAlbumActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        GridView grid = album.findViewById(R.id.photo_gallery_grid_view);
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.ccm_image_item_check).performClick();
        album.findViewById(R.id.btn_confirm).performClick();

        JSONObject reply = new JSONObject(page.await(id));
        assertEquals("chooseImage:ok", reply.getString("errMsg"));
        assertTrue(reply.getJSONArray("localIds").getString(0).contains("_3_"));
        // Confirming the pick finishes the album screen.
        assertTrue(album.isFinishing());
    }

    @Test
    public void previewShowsTheImagesGivenFromTheIndex() throws Exception {
        // Three paths with index 1: the pager must hold three pages and open on the second.
        ImagePreviewParams params = new ImagePreviewParams();
        params.setImageList(new ArrayList<>(Arrays.asList("/sdcard/a.jpg", "/sdcard/b.jpg", "/sdcard/c.jpg")));
        params.setIndex(1);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImagePreviewActivity.class)
                .putExtra("preview_data", params);
        ImagePreviewActivity preview = Robolectric.buildActivity(ImagePreviewActivity.class, intent).setup().get();
        Banner banner = preview.findViewById(R.id.banner);
        // The Banner's first child is the ViewPager that holds the pages.
        ViewPager pager = (ViewPager) banner.getChildAt(0);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        // Clicking the page's image view finishes the preview screen.
        View page = pager.getChildAt(0);
        assertTrue(page.getClass().getName(), page instanceof android.widget.ImageView);
        page.performClick();
        assertTrue(preview.isFinishing());
    }
}
