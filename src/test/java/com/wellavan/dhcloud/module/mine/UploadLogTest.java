/*
 * Tests the upload-log page against the test backend. The upload() helper opens the page, taps
 * upload, confirms with OK and then waits for the next message dialog. That dialog must differ
 * from the confirmation and must not show the personal-info prompt, so its text is the upload's
 * outcome. The success case checks the file name the backend recorded. The failure case removes
 * both log files first.
 */
package com.wellavan.dhcloud.module.mine;

import static com.wellavan.dhcloud.testing.Session.awaitRunning;
import static com.wellavan.dhcloud.module.mine.MineTestSupport.dialog;
import static com.wellavan.dhcloud.module.mine.MineTestSupport.message;
import static com.wellavan.dhcloud.module.mine.MineTestSupport.tap;
import static org.junit.Assert.assertEquals;

import android.app.Dialog;

import com.google.gson.JsonArray;
import com.wellavan.dhcloud.R;
import com.wellavan.dhcloud.testing.LicenceState;
import com.wellavan.dhcloud.testing.TestBackend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import app.core.CachePaths;
import app.util.DebugLog;
import stub.server.Backend;

/** Uploading the log files to the log server (the stand-in) and the answer shown. */
@RunWith(RobolectricTestRunner.class)
public class UploadLogTest {
    private Backend backend;
    /**
     * Built by joining CachePaths.logPath and DebugLog.errorLogName. tearDown deletes it, so one
     * test's log does not carry into the next.
     */
    private final File errorLog = new File(CachePaths.logPath + DebugLog.errorLogName);

    @Before
    public void setUp() {
        LicenceState.pass();
        backend = TestBackend.start();
    }

    @After
    public void tearDown() {
        errorLog.delete();
        backend.stop();
    }

    private UploadLogActivity activity;

    /**
     * Stores the activity in the field so the tests can resolve the outcome strings after the
     * helper returns.
     */
    private String upload() {
        activity = Robolectric.buildActivity(UploadLogActivity.class).setup().get();
        activity.findViewById(R.id.tv_mine_uploadlog).performClick();
        Dialog ask = dialog();
        tap(ask, R.id.msg_dialog_btn1);
        // The wait skips the confirmation dialog itself and any dialog still showing the
        // personal-info prompt. It stops at the first other message dialog that is showing.
        awaitRunning(() -> ShadowDialog.getLatestDialog() != ask && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.msg_dialog_message) != null
                && !message(ShadowDialog.getLatestDialog()).equals(activity.getString(R.string.uploadlog_personinfo)));
        return message(dialog());
    }

    @Test
    public void logFilesAreSentAndTheSuccessShown() throws IOException {
        errorLog.getParentFile().mkdirs();
        // Non-empty content is written, so the log file exists with data to send.
        try (FileOutputStream out = new FileOutputStream(errorLog)) {
            out.write("2026-12-16 boom".getBytes(StandardCharsets.UTF_8));
        }
        String shown = upload();
        assertEquals(activity.getString(R.string.uploadlog_success), shown);
        // The backend records each upload in the mine section. The first upload's first file name
        // must be errorLog.txt.
        JsonArray uploads = backend.section("mine").getAsJsonArray("uploadedLogs");
        assertEquals("errorLog.txt", uploads.get(0).getAsJsonObject().getAsJsonArray("files").get(0).getAsString());
    }

    @Test
    public void withoutLogFilesTheFailureIsShown() {
        errorLog.delete();
        // Both the error log and the token log are deleted, so the upload has no files and must
        // report failure.
        new File(CachePaths.logPath + DebugLog.tokenLogName).delete();
        String shown = upload();
        assertEquals(activity.getString(R.string.uploadlog_fail), shown);
    }
}
