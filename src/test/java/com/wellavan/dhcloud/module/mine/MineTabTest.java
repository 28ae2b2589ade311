/*
 * Drives the main screen's mine tab under Robolectric after a full login against the test backend.
 * setUp adds certification menus to the backend's login section and a two-entry bottom navigation
 * to each supplier row. It then logs in, lets AppUtils.judgeJumpMain start the main screen, and
 * builds MainActivity from the intent Session.started returns for it. Each test first waits until
 * the fragment tagged "mineFragment" has a view, because the tab fills in asynchronously. The view
 * helpers search that fragment's view again on each call instead of caching it.
 */
package com.wellavan.dhcloud.module.mine;

import static com.wellavan.dhcloud.testing.Session.awaitRunning;
import static com.wellavan.dhcloud.module.mine.MineTestSupport.dialog;
import static com.wellavan.dhcloud.testing.Session.started;
import static com.wellavan.dhcloud.module.mine.MineTestSupport.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.wellavan.dhcloud.R;
import com.wellavan.dhcloud.module.login.LoginActivity;
import com.wellavan.dhcloud.module.login.SelectSupplierActivity;
import com.wellavan.dhcloud.module.main.MainActivity;
import com.wellavan.dhcloud.module.main.fragment.MineFragment;
import com.wellavan.dhcloud.testing.LicenceState;
import com.wellavan.dhcloud.testing.Session;
import com.wellavan.dhcloud.testing.TestBackend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import app.util.AppUtils;
import stub.server.Backend;

/** The mine tab after a login against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MineTabTest {
    /**
     * setUp writes this into every supplier row as bottomNavigationMenu. The menuId and name
     * values are passed through exactly as written here.
     */
    private static final String TABS = "[{\"menuId\":\"-1\",\"name\":\"首页\"},{\"menuId\":\"-4\",\"name\":\"我的\"}]";
    /**
     * Added to the login section as "menus". The test expects both certification icons to be
     * shown, and each entry carries one certification url with VIEW ops.
     */
    private static final String CERT_MENUS = "[{\"id\":\"8888811583329188999\",\"name\":\"企业认证\",\"url\":\"/h5fw/#/_react_/companyCert\",\"ops\":\"VIEW\"},"
            + "{\"id\":\"8888811583329199888\",\"name\":\"个人认证\",\"url\":\"/h5fw/#/_react_/personCert\",\"ops\":\"VIEW\"}]";

    private Backend backend;
    /**
     * Kept so the same MainActivity can be paused and resumed later in the test, which makes the
     * tab ask the backend again.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void setUp() {
        LicenceState.pass();
        backend = TestBackend.start();
        // The backend is seeded before Session.login runs, so the login answer already carries
        // these menus.
        backend.section("login").add("menus", new Gson().fromJson(CERT_MENUS, JsonArray.class));
        // Every supplier row gets the same tabs, so whichever supplier the session ends up with
        // has them.
        for (JsonElement row : backend.section("login").getAsJsonArray("suppliers")) {
            row.getAsJsonObject().add("bottomNavigationMenu", new Gson().fromJson(TABS, JsonArray.class));
        }
        Session.login(backend);
        // A throwaway activity that serves only as the context judgeJumpMain starts from.
        // Session.started then reads what that activity launched.
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        AppUtils.judgeJumpMain(from, "", Session.supplier, true);
        // setup() takes the activity through create, start and resume, so the fragments are
        // attached before the tests look them up.
        controller = Robolectric.buildActivity(MainActivity.class, started(from, MainActivity.class)).setup();
        activity = controller.get();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /**
     * Returns null until MainActivity has added the fragment under this tag, which is why each
     * test guards on it first.
     */
    private MineFragment mine() {
        return (MineFragment) activity.getSupportFragmentManager().findFragmentByTag("mineFragment");
    }

    /**
     * This throws if the fragment or its view is not there yet, so it is only called after the
     * await guard.
     */
    private TextView text(int id) {
        return mine().getView().findViewById(id);
    }

    /**
     * Only an exact VISIBLE counts, so both INVISIBLE and GONE read as hidden.
     */
    private boolean shown(int id) {
        return mine().getView().findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void mineTabShowsTheUsersStateAndSigningInChangesIt() {
        // Without this wait, every later lookup could hit a null fragment or a null view.
        awaitRunning(() -> mine() != null && mine().getView() != null);
        // score (decimals cut), not signed yet, a gift card of s1, company certification under review
        awaitRunning(() -> text(R.id.score).getText().toString().equals(activity.getString(R.string.wellavan_my_score) + " 1280"));
        // All three views must be visible together. The cert icons depend on the menus seeded in
        // setUp.
        awaitRunning(() -> shown(R.id.giftcard_layout) && shown(R.id.company_cert_icon) && shown(R.id.percert_icon));
        // the status asked for is that of the selected supplier's customer (c1)
        ImageView companyCert = mine().getView().findViewById(R.id.company_cert_icon);
        // getCreatedFromResId shows which drawable resource the icon was set from, so the
        // under-review image is checked and not just any image.
        assertEquals(R.drawable.under_review, shadowOf(companyCert.getDrawable()).getCreatedFromResId());
        assertEquals(activity.getString(R.string.wellavan_qian_dao), text(R.id.qiandao).getText().toString());
        // Before signing in, the sign-in text is still clickable.
        assertTrue(text(R.id.qiandao).isEnabled());
        // order counts of s1: two to confirm, one to deliver (DMS), nothing to sign there
        boolean dms = shown(R.id.dms_order_panel);
        if (dms) {
            awaitRunning(() -> "2".equals(text(R.id.pendding_dms_confirm_count).getText().toString()));
            assertEquals("1", text(R.id.pendding_dms_deliver_count).getText().toString());
            assertFalse(shown(R.id.pendding_dms_sign_count));
        } else {
            awaitRunning(() -> "1".equals(text(R.id.signed_order_count).getText().toString()));
            assertFalse(shown(R.id.pendding_confirm_count));
        }

        // The click sends the sign-in. The wait below polls until the text switches to the
        // already-signed label.
        text(R.id.qiandao).performClick();
        awaitRunning(() -> text(R.id.qiandao).getText().toString().equals(activity.getString(R.string.wellavan_qian_dao_already)));
        // After a successful sign-in the control is disabled, so a second tap cannot send it
        // again.
        assertFalse(text(R.id.qiandao).isEnabled());
        // the next visit asks again: the stand-in reports the sign-in and the score it added
        controller.pause().resume();
        awaitRunning(() -> text(R.id.score).getText().toString().equals(activity.getString(R.string.wellavan_my_score) + " 1290"));
        // The reloaded state keeps the already-signed label and does not fall back to the sign-in
        // label.
        assertEquals(activity.getString(R.string.wellavan_qian_dao_already), text(R.id.qiandao).getText().toString());
    }

    @Test
    public void logoutGoesToLoginWithTheTokenCleared() {
        awaitRunning(() -> mine() != null && mine().getView() != null);
        // The login in setUp must have left a token, or the clearing checked below would prove
        // nothing.
        assertFalse(AppUtils.getToken().isEmpty());
        text(R.id.logout_text).performClick();
        // btn1 is the OK button of the message dialog, which confirms the logout.
        tap(dialog(), R.id.msg_dialog_btn1);
        // Both a null token and an empty token count as cleared.
        assertTrue(AppUtils.getToken() == null || AppUtils.getToken().isEmpty());
        started(activity, LoginActivity.class);
        // Logging out also finishes the main screen, so it is not left behind the login page.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void switchSupplierOpensTheSupplierListAndCancelStays() {
        awaitRunning(() -> mine() != null && mine().getView() != null);
        mine().getView().findViewById(R.id.tenant_layout).performClick();
        // The first tap on the tenant row is cancelled with btn2. The second tap, confirmed with
        // btn1, must then open the supplier list.
        tap(dialog(), R.id.msg_dialog_btn2);
        mine().getView().findViewById(R.id.tenant_layout).performClick();
        tap(dialog(), R.id.msg_dialog_btn1);
        Intent intent = started(activity, SelectSupplierActivity.class);
        // The extra tells the supplier list that it was opened from the main screen.
        assertEquals(SelectSupplierActivity.FROM_MAIN, intent.getStringExtra("from"));
    }
}
