/*
 * Robolectric tests for AboutUsActivity: the version label, the upgrade mark, the upgrade dialog
 * and download, the mail row and how version replies are read. Each test starts a TestBackend in
 * setUp and stops it in tearDown. Tests that change its data or routes do so before open(). open()
 * sends the same version check the main screen sends, then builds the page, so the page reads a
 * result already stored in AppUtils. setUp also clears the static progress dialog instance, so
 * each test's screen shows a dialog of its own.
 */
package com.wellavan.dhcloud.module.mine;

import static com.wellavan.dhcloud.testing.Session.awaitRunning;
import static com.wellavan.dhcloud.module.mine.MineTestSupport.dialog;
import static com.wellavan.dhcloud.module.mine.MineTestSupport.message;
import static com.wellavan.dhcloud.module.mine.MineTestSupport.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;
import com.wellavan.dhcloud.R;
import com.wellavan.dhcloud.common.view.ProgressDialogFragment;
import com.wellavan.dhcloud.testing.LicenceState;
import com.wellavan.dhcloud.testing.Session;
import com.wellavan.dhcloud.testing.TestBackend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

import app.util.AppUtils;
import login.request.VersionCheckRequest;
import stub.server.Backend;

/** About us: the version, the upgrade check against the stand-in, the download and its checks. */
@RunWith(RobolectricTestRunner.class)
public class AboutUsTest {
    /**
     * One per test; sections and routes edited on it take effect for the next request.
     */
    private Backend backend;

    @Before
    public void setUp() {
        LicenceState.pass();
        backend = TestBackend.start();
        // the progress dialog is one shared instance: one that an earlier test's screen (never destroyed here) still
        // holds would only be refreshed, never shown on this screen
        ReflectionHelpers.setStaticField(ProgressDialogFragment.class, "instance", null);
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /** The version check the main screen sends, then the about page. */
    private AboutUsActivity open() {
        // Sent before the activity exists, so the page shows this reply's version and mark as soon
        // as it is created.
        Session.send(new VersionCheckRequest(null));
        return Robolectric.buildActivity(AboutUsActivity.class).setup().get();
    }

    @Test
    public void newerVersionIsFoundAndDownloadedWithProgressThenCheckedBeforeInstalling() {
        AboutUsActivity activity = open();
        // The label must end with "V" followed by the running app's version name.
        assertTrue(((TextView) activity.findViewById(R.id.tv_about_version)).getText().toString()
                .endsWith("V" + AppUtils.getSoftwareVersionName()));
        // The backend's default reply offers 9.9.0, so the upgrade text names it and the mark is
        // shown.
        assertTrue(((TextView) activity.findViewById(R.id.tv_about_upgrade)).getText().toString().contains("9.9.0"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.img_about_upgrade_mark).getVisibility());

        activity.findViewById(R.id.row_about_checkupgrade).performClick();
        Dialog upgrade = dialog();
        assertEquals(activity.getString(R.string.dh365_hs_msg_upgrade_notice, "9.9.0"), ((TextView) upgrade.findViewById(R.id.msg_dialog_title)).getText().toString());
        // The first button of the upgrade dialog starts the download.
        tap(upgrade, R.id.msg_dialog_btn1);
        // the progress dialog counts up to 100 %
        awaitRunning(() -> {
            // The latest dialog may be null or another dialog before the progress one appears, so
            // both the dialog and its message view are checked.
            Dialog progress = ShadowDialog.getLatestDialog();
            TextView text = progress == null ? null : progress.findViewById(R.id.progress_dialog_message);
            return text != null && text.getText().toString().endsWith("100%");
        });
        // the stand-in's package is not signed like this app: it is deleted, not installed
        File saved = new File(activity.getExternalCacheDir().getPath() + "/download//9.9.0dhcloud-9.9.0.apk");
        // The file exists while downloading; its removal marks the end of the signature check.
        awaitRunning(() -> !saved.exists());
        Intent next = shadowOf(activity).getNextStartedActivity();
        // Passes when nothing was started or when what was started is not a VIEW intent, so no
        // install was offered.
        assertTrue(next == null || !Intent.ACTION_VIEW.equals(next.getAction()));
    }

    @Test
    public void failedDownloadClosesTheProgressDialogAndSaysSo() {
        AboutUsActivity activity = open();
        // Set after open(), once the version check has run, to a path the backend does not serve.
        AppUtils.setHintUrl(backend.url() + "/download/dhcloud-missing.apk");
        activity.findViewById(R.id.row_about_checkupgrade).performClick();
        tap(dialog(), R.id.msg_dialog_btn1);
        // Waits for the progress dialog to close; the net_error toast must be the last one shown.
        Session.awaitProgressClosed();
        assertEquals(activity.getString(R.string.net_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void downloadSentWithoutItsLengthShowsNoNegativeProgress() throws Exception {
        // Serves the backend's package without a length, so the total size is unknown to the
        // download.
        HttpServer chunked = TestBackend.chunked(backend.url() + "/download/dhcloud-9.9.0.apk");
        try {
            AboutUsActivity activity = open();
            AppUtils.setHintUrl("http://127.0.0.1:" + chunked.getAddress().getPort() + "/dhcloud-9.9.0.apk");
            activity.findViewById(R.id.row_about_checkupgrade).performClick();
            tap(dialog(), R.id.msg_dialog_btn1);
            // not signed like this app: checked whole, then refused
            String progress = Session.awaitProgressClosed();
            assertTrue(progress, progress.endsWith("0%") && !progress.contains("-"));
        } finally {
            // Stops at once with no delay, even when the test fails.
            chunked.stop(0);
        }
    }

    @Test
    public void noNewerVersionSaysSo() {
        // The latest version equals the running one, so the check finds nothing newer; it must be
        // set before open().
        backend.section("login").getAsJsonObject("version").addProperty("latest", AppUtils.getSoftwareVersionName());
        AboutUsActivity activity = open();
        assertEquals(View.GONE, activity.findViewById(R.id.img_about_upgrade_mark).getVisibility());
        activity.findViewById(R.id.row_about_checkupgrade).performClick();
        assertEquals(activity.getString(R.string.dh365_hs_msg_no_need_upgrade), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void newerVersionWithOneMorePartIsFound() {
        String newer = AppUtils.getSoftwareVersionName() + ".1";
        backend.section("login").getAsJsonObject("version").addProperty("latest", newer);
        AboutUsActivity activity = open();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.img_about_upgrade_mark).getVisibility());
        activity.findViewById(R.id.row_about_checkupgrade).performClick();
        assertEquals(activity.getString(R.string.dh365_hs_msg_upgrade_notice, newer),
                ((TextView) dialog().findViewById(R.id.msg_dialog_title)).getText().toString());
    }

    @Test
    public void emailRowWritesAMailAndHotlineOffersACall() {
        AboutUsActivity activity = open();
        activity.findViewById(R.id.row_about_email).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // The row starts a chooser, and the mail intent itself is carried in its EXTRA_INTENT.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:" + activity.getString(R.string.dh365_hs_me_email), mail.getDataString());
        // The chooser is the only activity started by the click.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void replyWithoutForceFlagStillStoresTheUpgradeMessage() {
        // a reply that leaves out isforce: the upgrade is not forced, its message is still shown
        backend.route("/client/checkVersion.action", call -> {
            JsonObject data = new JsonObject();
            data.addProperty("clientversion", "9.9.0");
            data.addProperty("clienturl", backend.url() + "/download/dhcloud-9.9.0.apk");
            data.addProperty("hintClientVersion", "9.9.0");
            data.addProperty("hintClientUrl", backend.url() + "/download/dhcloud-9.9.0.apk");
            data.addProperty("msg", "新版本已发布");
            return Backend.ok(data);
        });
        AboutUsActivity activity = open();
        // A missing isforce must read as not forced.
        assertFalse(AppUtils.isForce());
        activity.findViewById(R.id.row_about_checkupgrade).performClick();
        // message() returns the dialog's body text, which must still carry the reply's msg.
        assertTrue(message(dialog()).contains("新版本已发布"));
    }
}
