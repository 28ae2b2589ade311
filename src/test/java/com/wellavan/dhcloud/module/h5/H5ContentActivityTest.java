/*
 * Tests the H5 container activities under Robolectric. Each test builds an H5ContentActivity or
 * DialogH5ContentActivity from an Intent whose "url" extra points at the backend's bridge page,
 * then checks what the screen shows and how Back behaves. Back is followed through the web view's
 * history, through a page that takes Back over with setBackEnable and onHistoryBack, and through
 * the dialog variant, which ignores it. A helper drives the web chrome client's camera permission
 * request to check grant and deny by origin and by the user's answer. A backend is started before
 * every test and stopped after it.
 */
package com.wellavan.dhcloud.module.h5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.tencent.smtt.export.external.interfaces.PermissionRequest;
import com.wellavan.dhcloud.R;
import com.wellavan.dhcloud.jsbridge.BridgeWebView;
import com.wellavan.dhcloud.testing.LicenceState;
import com.wellavan.dhcloud.testing.TestBackend;

import app.util.AppUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import stub.server.Backend;

/** The H5 containers: a page opened with its extras, Back through the page's history, then closing. */
@RunWith(RobolectricTestRunner.class)
public class H5ContentActivityTest {
    private Backend backend;

    @Before
    public void setUp() {
        LicenceState.pass();
        backend = TestBackend.start();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /**
     * Builds an intent for the given container class whose "url" extra is the backend's bridge
     * page; callers add their own extras on top.
     */
    private Intent page(Class<?> type) {
        return new Intent(RuntimeEnvironment.getApplication(), type)
                .putExtra("url", backend.url() + "/h5/page.html?name=bridge");
    }

    @Test
    public void opensUrlWithTitleAndBackGoesBackThenCloses() {
        H5ContentActivity activity = Robolectric.buildActivity(H5ContentActivity.class,
                page(H5ContentActivity.class).putExtra("title", "订单详情").putExtra("navigationStyle", "custom")).setup().get();
        BridgePage page = new BridgePage(activity.findViewById(R.id.common_webview));
        assertEquals(backend.url() + "/h5/page.html?name=bridge", shadowOf(page.web).getLastLoadedUrl());
        assertEquals("订单详情", ((TextView) activity.findViewById(R.id.title_text)).getText().toString());
        // With navigationStyle "custom", the status_bar view is sized to the system status bar
        // height.
        assertEquals(AppUtils.getStatusBarHeight(), activity.findViewById(R.id.status_bar).getLayoutParams().height);

        // the page went on to a second route: Back returns to the first, the next Back closes
        shadowOf(page.web).pushEntryToHistory(backend.url() + "/h5/page.html?name=bridge");
        // With two history entries the web view can go back once, so the first Back calls goBack.
        // The second Back finishes the activity instead, which keeps getGoBackInvocations at 1.
        shadowOf(page.web).pushEntryToHistory(backend.url() + "/h5/page.html?name=bridge#/detail");
        activity.onBackPressed();
        assertEquals(1, shadowOf(page.web).getGoBackInvocations());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pageThatTakesBackIsToldInsteadOfClosing() throws Exception {
        H5ContentActivity activity = Robolectric.buildActivity(H5ContentActivity.class, page(H5ContentActivity.class)).setup().get();
        BridgePage page = new BridgePage(activity.findViewById(R.id.common_webview));
        // The page reports finished before any send, as loaded() does, so the bridge is in place
        // for the messages below.
        page.finished();
        // Once setBackEnable is "true", Back sends an onBackPress message to the page instead of
        // closing. lastMessage reads that message back from the last javascript: URL the app
        // loaded.
        page.send("setBackEnable", "true");
        activity.onBackPressed();
        assertEquals("onBackPress", page.lastMessage().optString("handlerName"));
        assertFalse(activity.isFinishing());

        // a page waiting on onHistoryBack is answered by the next Back instead
        String waiting = page.send("onHistoryBack", "");
        // While an onHistoryBack call is pending, Back answers it with errMsg onHistoryBack:ok.
        // await keeps running the looper until a reply carries that callbackId.
        activity.onBackPressed();
        assertEquals("{\"errMsg\":\"onHistoryBack:ok\"}", page.await(waiting));

        // Turning setBackEnable off gives Back its default again, and with no history the activity
        // finishes.
        page.send("setBackEnable", "false");
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    /** A camera request from origin, answered by the user's choice in the app's permission dialog if one shows. */
    private List<String> cameraRequestAnswered(String origin, int[] grantResults) {
        // Each call builds a new activity, so the dialog state and answers from one call do not
        // carry into the next.
        H5ContentActivity activity = Robolectric.buildActivity(H5ContentActivity.class, page(H5ContentActivity.class)).setup().get();
        BridgeWebView web = activity.findViewById(R.id.common_webview);
        // answers records "grant" or "deny" in the order the request object receives them.
        List<String> answers = new ArrayList<>();
        web.getWebChromeClient().onPermissionRequest(new PermissionRequest() {
            public Uri getOrigin() { return Uri.parse(origin); }
            public String[] getResources() { return new String[]{"android.webkit.resource.VIDEO_CAPTURE"}; }
            public void grant(String[] resources) { answers.add("grant"); }
            public void deny() { answers.add("deny"); }
        });
        // An empty list means the app did not answer straight away and showed its permission
        // dialog instead. The test clicks msg_dialog_btn3, then delivers the runtime CAMERA result
        // with request code 102, and grantResults decides the answer.
        if (answers.isEmpty()) {
            ShadowDialog.getLatestDialog().findViewById(R.id.msg_dialog_btn3).performClick();
            activity.onRequestPermissionsResult(102, new String[]{Manifest.permission.CAMERA}, grantResults);
        }
        return answers;
    }

    @Test
    public void pageCameraRequestIsDeniedForOtherSitesAndWhenTheUserRefusesOrCancels() {
        // An empty grantResults array (a cancelled request) is denied just like PERMISSION_DENIED.
        // Only PERMISSION_GRANTED, for the backend's own origin, grants.
        assertEquals(List.of("deny"), cameraRequestAnswered(backend.url(), new int[]{PackageManager.PERMISSION_DENIED}));
        assertEquals(List.of("deny"), cameraRequestAnswered(backend.url(), new int[0]));
        assertEquals(List.of("grant"), cameraRequestAnswered(backend.url(), new int[]{PackageManager.PERMISSION_GRANTED}));
        // a page the web view went on to on another site is refused at once
        assertEquals(List.of("deny"), cameraRequestAnswered("https://elsewhere.example/", new int[]{PackageManager.PERMISSION_GRANTED}));
    }

    @Test
    public void dialogPageTakesHeightAndCloseButtonAndIgnoresBack() {
        // "height" is read in dp: 200 goes through dip2px and becomes the content layout's height.
        // "showClose" set to "true" makes the close button visible.
        DialogH5ContentActivity activity = Robolectric.buildActivity(DialogH5ContentActivity.class,
                page(DialogH5ContentActivity.class).putExtra("showClose", "true").putExtra("height", "200")).setup().get();
        assertEquals(AppUtils.dip2px(activity, 200), activity.getContentlay().getLayoutParams().height);
        View close = activity.findViewById(R.id.btn_close);
        assertEquals(View.VISIBLE, close.getVisibility());
        // Back is ignored on the dialog screen, so only the close button finishes it.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        close.performClick();
        assertTrue(activity.isFinishing());
    }
}
