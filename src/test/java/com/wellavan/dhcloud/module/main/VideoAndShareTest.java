/*
 * Robolectric tests for the banner video view and the share payment form. The first two tests
 * build MyVideoView on a plain host activity: one follows the fullscreen button into
 * VideoPlayActivity and back out, the other makes frame reading fail so the default cover shows.
 * The third fills the form field by field and checks each refusal by its toast. It then replays
 * the started intent into WantToPayActivity against a started TestBackend. Toast counts and
 * recorded intents build up within a test, so each assertion reads only what the step just before
 * it produced.
 */
package com.wellavan.dhcloud.module.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.VideoView;

import com.wellavan.dhcloud.R;
import com.wellavan.dhcloud.ViewIds;
import com.wellavan.dhcloud.WantToPayActivity;
import com.wellavan.dhcloud.module.main.view.MyVideoView;
import com.wellavan.dhcloud.testing.LicenceState;
import com.wellavan.dhcloud.testing.Session;
import com.wellavan.dhcloud.testing.TestBackend;

import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import stub.server.Backend;

/** Full-screen video from a banner video, and the share package's payment form. */
@RunWith(RobolectricTestRunner.class)
public class VideoAndShareTest {

    @Before
    public void setUp() {
        // Runs before every test, so each one starts from the same licence state whatever an
        // earlier test left.
        LicenceState.pass();
    }

    @Test
    public void bannerVideoOpensFullScreenAndPlaysItsUrl() {
        // A bare activity built with setup() is enough to host the custom view and to record the
        // activities it starts.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        MyVideoView banner = new MyVideoView(host);
        banner.setVideoPath("http://127.0.0.1/img/video1.mp4");
        banner.findViewById(R.id.fullscreen_button).performClick();
        // getNextStartedActivity removes the recorded intent, so a second call here would return
        // null.
        Intent full = shadowOf(host).getNextStartedActivity();
        assertEquals(VideoPlayActivity.class.getName(), full.getComponent().getClassName());

        // The recorded intent is replayed into a real VideoPlayActivity, so the path checked below
        // must travel inside that intent.
        VideoPlayActivity play = Robolectric.buildActivity(VideoPlayActivity.class, full).setup().get();
        // The inner VideoView is looked up inside the video_view container, the same container
        // whose fullscreen_button is clicked below.
        VideoView video = play.findViewById(R.id.video_view).findViewById(R.id.videoview);
        assertEquals("http://127.0.0.1/img/video1.mp4", shadowOf(video).getVideoPath());
        // in full screen the same button closes the player
        play.findViewById(R.id.video_view).findViewById(R.id.fullscreen_button).performClick();
        assertTrue(play.isFinishing());
    }

    @Test
    public void bannerVideoWhoseFrameCannotBeReadShowsTheDefaultCover() {
        String url = "http://127.0.0.1/img/broken.mp4";
        // The exception is keyed on this exact url with an empty header map; the retriever throws
        // only when the view sets a data source equal to this key.
        ShadowMediaMetadataRetriever.addException(DataSource.toDataSource(url, new HashMap<String, String>()),
                new IllegalArgumentException("setDataSource failed"));
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        MyVideoView banner = new MyVideoView(host);
        banner.setVideoPath(url);
        ImageView cover = banner.findViewById(R.id.cover_imageview);
        // getCreatedFromResId proves the cover came from the default drawable resource and not
        // from a decoded frame.
        assertEquals(R.drawable.home_vedio_default, shadowOf(cover.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void shareFormHandsThePaymentOnAndRefusesEmptyFields() {
        // Granted on the application before the form is created, so anything checked during setup
        // already sees the permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        com.wellavan.dhcloud.share.MainActivity form = Robolectric.buildActivity(com.wellavan.dhcloud.share.MainActivity.class).setup().get();
        ((EditText) form.findViewById(ViewIds.appKey)).setText("key1");
        ((EditText) form.findViewById(ViewIds.dealerCode)).setText("D001");
        ((EditText) form.findViewById(ViewIds.orderId)).setText("O42");
        // The amount field is still empty here; nothing was started on this form before, so a null
        // next intent means this click started nothing.
        form.findViewById(ViewIds.want_to_pay_button).performClick();
        assertNull(shadowOf(form).getNextStartedActivity());
        assertEquals("贷款金额不能为空", ShadowToast.getTextOfLatestToast());

        // a lone decimal point is no amount: refused with a toast
        ((EditText) form.findViewById(ViewIds.payAmount)).setText(".");
        // A lone "." passes the emptiness check but is not a number, so the second message differs
        // from the first.
        form.findViewById(ViewIds.want_to_pay_button).performClick();
        assertNull(shadowOf(form).getNextStartedActivity());
        assertEquals("贷款金额格式不正确", ShadowToast.getTextOfLatestToast());

        ((EditText) form.findViewById(ViewIds.payAmount)).setText("12.5");
        form.findViewById(ViewIds.want_to_pay_button).performClick();
        Intent pay = shadowOf(form).getNextStartedActivity();
        assertEquals(WantToPayActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals("key1", pay.getStringExtra("appKey"));
        assertEquals("D001", pay.getStringExtra("dealerCode"));
        assertEquals("O42", pay.getStringExtra("orderId"));
        // A delta of 0 is enough because 12.5 is exact as a float.
        assertEquals(12.5f, pay.getFloatExtra("payAmount", 0), 0);

        // the pay screen refuses the unknown appKey: it shows the message, and so does the form's listener
        Backend backend = TestBackend.start();
        try {
            // Counted before the pay screen is built, so the +2 below covers only toasts from that
            // screen and the form's listener.
            int toasts = ShadowToast.shownToastCount();
            WantToPayActivity screen = Robolectric.buildActivity(WantToPayActivity.class, pay).setup().get();
            // Blocks until the pay screen finishes after its request is refused.
            Session.awaitRunning(screen::isFinishing);
            assertEquals(toasts + 2, ShadowToast.shownToastCount());
            assertEquals("商户信息无效", ShadowToast.getTextOfLatestToast());
        } finally {
            // In finally so the server stops even when an assertion fails.
            backend.stop();
        }
    }
}
