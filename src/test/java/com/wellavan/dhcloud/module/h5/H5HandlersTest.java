/*
 * Exercises the native handlers a page reaches through the bridge. Each test opens the backend's
 * bridge page in an H5ContentActivity and first sends a config that turns the signature check off
 * and lists the gated APIs the tests call. Data goes from the test through BridgePage.call or send
 * to a handler and comes back as JSON or plain text. The handlers read app state (static
 * DHApplication fields, connectivity, the session), move files between the backend and CachePaths
 * folders, record and play voice, start other activities, and serve requests the web view
 * intercepts. Where a handler finishes its work after replying, the test sleeps or polls the file
 * system before checking.
 */
package com.wellavan.dhcloud.module.h5;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.wellavan.dhcloud.R;
import com.wellavan.dhcloud.app.DHApplication;
import com.wellavan.dhcloud.module.login.LoginActivity;
import com.wellavan.dhcloud.module.main.MainActivity;
import com.wellavan.dhcloud.testing.LicenceState;
import com.wellavan.dhcloud.testing.Session;
import com.wellavan.dhcloud.module.thirdpart.zbar.ContinuousScanCaptureActivity;
import com.wellavan.dhcloud.testing.TestBackend;

import app.core.CachePaths;
import app.db.UploadFile;
import app.db.UploadFileDao;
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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

import stub.server.Backend;

/** The handlers a page calls, group by group, driven through the bridge of an opened page. */
@RunWith(RobolectricTestRunner.class)
public class H5HandlersTest {
    private Backend backend;
    private H5ContentActivity activity;
    private BridgePage page;

    @Before
    public void setUp() throws Exception {
        LicenceState.pass();
        backend = TestBackend.start();
        activity = BridgePage.openScreen(backend);
        page = BridgePage.loaded(activity);
        // this page's config turns the signature check off and lists what it uses
        JSONArray apis = new JSONArray("['previewFile','uploadFile','startRecord','stopRecord','playVoice',"
                + "'pauseVoice','stopVoice','uploadVoice','downloadVoice']");
        // The reply must be exactly config:ok. previewFile, uploadFile and the voice handlers need
        // this list, while handlers outside it, such as getLoginInfo and downloadFile, answer
        // without being listed.
        assertEquals("{\"errMsg\":\"config:ok\"}",
                page.call("config", new JSONObject().put("auth", "false").put("jsApiList", apis).toString()));
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /**
     * Sends the data as JSON text and parses the reply as a JSON object. Handlers that reply with
     * plain text are called through page.call directly.
     */
    private JSONObject call(String handler, JSONObject data) throws Exception {
        return new JSONObject(page.call(handler, data.toString()));
    }

    @Test
    public void infoHandlersAnswerFromTheAppState() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The shadow reports an active, connected Wi-Fi network, which getNetworkType answers as
        // "WIFI".
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // The info handlers answer from these static fields: getLoginInfo builds on lastScheme,
        // and getSystemParameter returns lastHost unchanged.
        DHApplication.lastScheme = "{\"uid\":10001,\"selectedSupplier\":{\"tenantId\":\"t1\",\"sysParms\":[{\"code\":\"x\"}]}}";
        DHApplication.lastHost = "[{\"code\":\"mendian.homepage.show\",\"value\":\"1\"}]";

        JSONObject login = new JSONObject(page.call("getLoginInfo", ""));
        assertEquals(10001, login.getInt("uid"));
        // getLoginInfo empties selectedSupplier.sysParms (one entry in, none out) and adds a
        // userField key.
        assertEquals(0, login.getJSONObject("selectedSupplier").getJSONArray("sysParms").length());
        assertTrue(login.has("userField"));
        assertEquals("{\"result\":\"0\"}", page.call("isHomePage", ""));
        assertEquals("WIFI", page.call("getNetworkType", ""));
        // getIdentification answers the application's package name wrapped as {"result": ...}.
        assertEquals("{\"result\":\"com.wellavan.dhcloud\"}", page.call("getIdentification", ""));
        assertEquals(DHApplication.lastHost, page.call("getSystemParameter", ""));
    }

    @Test
    public void filesGoUpAndComeDownInsideTheirFolders() throws Exception {
        // The download action serves the file whose name is appended to this prefix.
        String download = backend.url() + "/h5/download.action?name=";
        // uploadFile: the server stores it and answers its name and size
        File local = new File(CachePaths.jsBridgeTmpPath, "order.txt");
        // The file goes into the bridge temp folder, created first if missing. Its 8 bytes ("order
        // 42") are the size the server must echo back.
        local.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(local)) {
            out.write("order 42".getBytes(StandardCharsets.UTF_8));
        }
        JSONObject up = call("uploadFile", new JSONObject().put("url", backend.url() + "/h5/upload.action")
                .put("filePath", local.getAbsolutePath()).put("name", "order.txt").put("formData", new JSONObject().put("kind", "bill")));
        assertEquals("uploadFile:ok", up.getString("errMsg"));
        // "data" is JSON text nested inside the reply, so it is parsed a second time; size 8
        // matches the bytes written above.
        assertEquals(8, new JSONObject(up.getString("data")).getInt("size"));

        // previewFile downloads into the bridge folder, then opens it
        JSONObject preview = call("previewFile", new JSONObject().put("url", download + "order.txt").put("name", "order.txt").put("size", 0));
        assertEquals("previewFile:ok", preview.getString("errMsg"));

        // downloadFile, then isExistsFile finds it and openFile opens it
        JSONObject dl = call("downloadFile", new JSONObject().put("fileName", "manual.txt")
                .put("downloadUrl", download + "manual.txt").put("size", "46"));
        // downloadFile answers code "1" on success and "0" on refusal, with size given as the
        // string "46". isExistsFile then finds the saved file by name and returns the filePath
        // that openFile takes.
        assertEquals("1", dl.getString("code"));
        JSONObject exists = call("isExistsFile", new JSONObject().put("fileName", "manual.txt"));
        assertEquals("1", exists.getString("isExists"));
        assertEquals("1", call("openFile", new JSONObject().put("filePath", exists.getString("filePath"))).getString("code"));

        // a name that climbs out of the folder is refused
        assertEquals("0", call("downloadFile", new JSONObject().put("fileName", "../escape.txt")
                .put("downloadUrl", download + "manual.txt").put("size", "46")).getString("code"));
        // "../escape.txt", "../manual.txt" and ".." would each resolve outside the folder, and all
        // three handlers refuse them.
        assertEquals("0", call("isExistsFile", new JSONObject().put("fileName", "../manual.txt")).getString("isExists"));
        assertEquals("previewFile:fail,filename is error",
                call("previewFile", new JSONObject().put("url", download + "manual.txt").put("name", "..")).getString("errMsg"));
    }

    @Test
    public void previewFileAnswersForALocalFileAndForAUrlWithSlashesInItsQuery() throws Exception {
        // The local file sits in the app's cache dir, outside the bridge folder. Deleting any
        // notes.txt copy in the bridge folder means the preview cannot lean on an earlier copy
        // there.
        File local = new File(RuntimeEnvironment.getApplication().getCacheDir(), "notes.txt");
        try (FileOutputStream out = new FileOutputStream(local)) {
            out.write("notes".getBytes(StandardCharsets.UTF_8));
        }
        new File(CachePaths.jsBridgeTmpPath, "notes.txt").delete();
        assertEquals("previewFile:ok", call("previewFile", new JSONObject().put("url", local.getAbsolutePath())).getString("errMsg"));

        // The query's "back" parameter contains a slash, and previewFile must still answer ok for
        // such a URL.
        JSONObject preview = call("previewFile", new JSONObject()
                .put("url", backend.url() + "/h5/download.action?name=manual.txt&back=/h5/list"));
        assertEquals("previewFile:ok", preview.getString("errMsg"));
    }

    @Test
    public void uploadVoiceTakesNumbersInFormData() throws Exception {
        // 64 zero bytes are enough content here, and uploadVoice finds the file by localId inside
        // the temp folder.
        File wav = new File(CachePaths.jsBridgeTmpPath, "memo.wav");
        wav.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(wav)) {
            out.write(new byte[64]);
        }
        // formData holds the number 3 rather than a string, and the upload must still succeed.
        JSONObject up = call("uploadVoice", new JSONObject().put("url", backend.url() + "/h5/upload.action")
                .put("localId", "memo.wav").put("formData", new JSONObject().put("seconds", 3)));
        assertEquals("uploadVoice:ok", up.getString("errMsg"));
    }

    @Test
    public void voiceIsRecordedPlayedAndMoved() throws Exception {
        // RECORD_AUDIO is granted so startRecord may record. send does not wait for a reply, so
        // the 300 ms sleep lets audio be written before stopRecord.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        page.send("startRecord", new JSONObject().put("duration", "10").toString());
        Thread.sleep(300);
        JSONObject stop = call("stopRecord", new JSONObject());
        assertEquals("stopRecord:ok", stop.getString("errMsg"));
        String localId = stop.getString("localId");
        // The recording lies at jsBridgeTmpPath followed directly by localId. A length over 44
        // bytes, the size of a standard WAV header, means samples follow the header.
        File wav = new File(CachePaths.jsBridgeTmpPath + localId);
        assertTrue(wav.length() > 44);

        // Registers media info for the file's data source (1000 ms duration, no preparation delay)
        // so the shadow player can prepare it for playVoice.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(wav.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(1000, 0));
        assertEquals("playVoice:ok", call("playVoice", new JSONObject().put("localId", localId)).getString("errMsg"));
        assertEquals("pauseVoice:ok", call("pauseVoice", new JSONObject()).getString("errMsg"));
        assertEquals("stopVoice:ok", call("stopVoice", new JSONObject()).getString("errMsg"));
        assertEquals("playVoice:fail,localfile is not exist",
                call("playVoice", new JSONObject().put("localId", "missing.wav")).getString("errMsg"));

        JSONObject up = call("uploadVoice", new JSONObject().put("url", backend.url() + "/h5/upload.action")
                .put("localId", localId).put("formData", new JSONObject()));
        assertEquals("uploadVoice:ok", up.getString("errMsg"));
        // serverId is the backend download URL for the name the upload returned. downloadVoice
        // saves that file under a new localId, and its length must equal the recording's.
        String serverId = backend.url() + "/h5/download.action?name=" + new JSONObject(up.getString("data")).getString("name");
        JSONObject down = call("downloadVoice", new JSONObject().put("serverId", serverId).put("isShowProgressTips", "0"));
        assertEquals("downloadVoice:ok", down.getString("errMsg"));
        assertEquals(wav.length(), new File(CachePaths.jsBridgeTmpPath + down.getString("localId")).length());
    }

    /**
     * Opens a second H5ContentActivity on the same page above the first and reports it finished so
     * it can send. The activity comes back through holder because the method returns the page.
     */
    private BridgePage second(H5ContentActivity[] holder) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), H5ContentActivity.class)
                .putExtra("url", backend.url() + "/h5/page.html?name=bridge");
        holder[0] = Robolectric.buildActivity(H5ContentActivity.class, intent).setup().get();
        BridgePage second = new BridgePage(holder[0].findViewById(R.id.common_webview));
        second.finished();
        return second;
    }

    @Test
    public void navigationHandlersLeaveThePage() throws Exception {
        // goHome from a page opened over the first one returns to the first
        H5ContentActivity[] top = new H5ContentActivity[1];
        // goHome finishes the top screen and leaves the first one open.
        second(top).send("goHome", "{\"reload\":\"true\"}");
        assertTrue(top[0].isFinishing());
        assertFalse(activity.isFinishing());

        // SwitchSupplier (for a logged-in user) stores the chosen tenant and opens the main screen for it
        Session.login(backend);
        // SwitchSupplier needs the logged-in session set up just above. It stores tenantId t2 and
        // starts MainActivity from the top screen.
        second(top).send("SwitchSupplier", "{\"data\":{\"tenantId\":\"t2\",\"tenantUid\":\"u2\",\"isMERP\":\"0\"}}");
        assertEquals("t2", AppUtils.getTenantId());
        assertEquals(MainActivity.class.getName(), shadowOf(top[0]).getNextStartedActivity().getComponent().getClassName());

        // logOut (and its lower-case twin) ends everything at the login screen
        activity = Robolectric.buildActivity(H5ContentActivity.class, activity.getIntent()).setup().get();
        // A fresh screen built from the first activity's intent; the lower-case "logout" finishes
        // it and starts LoginActivity.
        page = new BridgePage(activity.findViewById(R.id.common_webview));
        page.send("logout", "");
        assertTrue(activity.isFinishing());
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void interceptorServesLocalImagesAndOfflineScripts() throws Exception {
        // These bytes are only written to the file and compared when they come back through the
        // interceptor.
        byte[] jpeg = {(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9};
        File photo = new File(CachePaths.jsBridgeTmpPath, "20261216_CAMERA.jpg");
        photo.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write(jpeg);
        }
        UploadFile row = new UploadFile();
        row.setPhotoId("20261216_CAMERA");
        row.setFileName(photo.getName());
        row.setFilePath(photo.getAbsolutePath());
        UploadFileDao.insertOrUpdateUploadFile(row);
        assertArrayEquals(jpeg, readAll(page.intercept("localresource://imageid20261216_CAMERA.jpg").getData()));
        assertNull(page.intercept("localresource://imageidunknown.jpg"));

        // an offline script goes to the network the first time and is cached (MD5 checked) for the next
        String script = backend.url() + "/dinghuo/h5/app.js";
        // With the cached copy deleted, the first request misses: intercept answers null and the
        // download carries on in the background. The loop polls up to 100 × 50 ms (5 s) for the
        // file, and the second request is then served from it.
        File cached = new File(CachePaths.jsBridgeH5OfflinePath, "app.js");
        cached.delete();
        assertNull(page.intercept(script));
        for (int i = 0; i < 100 && !cached.exists(); i++) {
            Thread.sleep(50);
        }
        assertEquals("console.log('offline app');", new String(readAll(page.intercept(script).getData()), StandardCharsets.UTF_8));

        // a script whose download failed is fetched again on the next request
        String late = backend.url() + "/dinghuo/h5/late.js";
        // late.js is missing from the backend at first, so its first download fails; the 500 ms
        // sleep lets that attempt end. After the offline section gains late.js, the next request
        // still answers null but starts a new download that writes the file.
        File lateCached = new File(CachePaths.jsBridgeH5OfflinePath, "late.js");
        lateCached.delete();
        assertNull(page.intercept(late));
        Thread.sleep(500);
        backend.section("h5").getAsJsonObject("offline").addProperty("late.js", "var late = 1;");
        assertNull(page.intercept(late));
        for (int i = 0; i < 100 && !lateCached.exists(); i++) {
            Thread.sleep(50);
        }
        assertTrue(lateCached.exists());
    }

    /**
     * Reads the response stream to its end and closes it.
     */
    private static byte[] readAll(java.io.InputStream in) throws Exception {
        try (java.io.InputStream stream = in) {
            return stream.readAllBytes();
        }
    }

    @Test
    public void nativeComponentScansContinuouslyAndAnswers() throws Exception {
        // The params sent under android.params become extras on the scanner intent:
        // outCodeCheckParam as JSON text and ignoreCheck as a boolean.
        JSONObject params = new JSONObject().put("outCodeCheckParam", new JSONObject().put("bill", "B1"))
                .put("maxCount", 5).put("ignoreCheck", true);
        String id = page.send("nativeComponent", new JSONObject().put("android", new JSONObject().put("params", params)).toString());
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // The scanner is started with request code 116. Its result comes back with result code
        // 10087, and the codes left in ContinuousScanCaptureActivity.scanResults become the
        // reply's result array (two codes here).
        assertEquals(116, started.requestCode);
        assertEquals(ContinuousScanCaptureActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals("jsbridge", started.intent.getStringExtra("from"));
        assertEquals("{\"bill\":\"B1\"}", started.intent.getStringExtra("outCodeCheckParam"));
        assertTrue(started.intent.getBooleanExtra("ignoreCheck", false));

        // the scanner confirmed two codes
        ContinuousScanCaptureActivity.scanResults = new JSONArray("[{'scan_code':'6901234567890'},{'scan_code':'6909876543210'}]");
        shadowOf(activity).receiveResult(started.intent, 10087, null);
        JSONObject reply = new JSONObject(page.await(id));
        assertEquals("nativeComponent:ok", reply.getString("errMsg"));
        assertEquals(2, new JSONArray(reply.getString("result")).length());

        // a page may not name another of the app's screens
        id = page.send("nativeComponent", new JSONObject().put("android", new JSONObject()
                .put("className", "com.wellavan.dhcloud.module.mine.AboutUsActivity")).toString());
        // A className in the android object is refused with a nativeComponent:fail reply, and no
        // activity is started.
        assertTrue(new JSONObject(page.await(id)).getString("errMsg").startsWith("nativeComponent:fail"));
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void shareTextAndTheDefaultHandler() throws Exception {
        // shareText starts an ACTION_CHOOSER intent wrapping a share intent whose EXTRA_TEXT is
        // the page's text.
        page.send("shareText", new JSONObject().put("text", "新品上市").toString());
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("新品上市", share.getStringExtra(Intent.EXTRA_TEXT));

        // a message without a handler name gets the default handler's answer
        assertEquals("DefaultHandler response data", page.call(null, "hello"));
    }
}
