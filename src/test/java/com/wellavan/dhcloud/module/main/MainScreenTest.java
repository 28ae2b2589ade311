/*
 * Tests MainActivity and its home fragment after a login. In setUp the backend's "login" section
 * gains a menu list, while its "main" section serves the home modules. login writes one bottom
 * navigation menu into every supplier before Session.login, and openMain starts the screen through
 * AppUtils.judgeJumpMain. view, shown and text look up views inside the fragment tagged
 * mainPageFragment. Replies arrive on other threads, so tests wait with Session.awaitRunning or
 * settle. They act through clicks, touch events, popups and EventBus, and check views, dialogs,
 * intents and what the backend recorded.
 */
package com.wellavan.dhcloud.module.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;
import com.wellavan.dhcloud.R;
import com.wellavan.dhcloud.common.base.BaseActivity;
import com.wellavan.dhcloud.common.view.Banner;
import com.wellavan.dhcloud.common.view.MessageDialog;
import com.wellavan.dhcloud.common.view.ProgressDialogFragment;
import com.wellavan.dhcloud.module.h5.H5ContentActivity;
import com.wellavan.dhcloud.module.login.SelectSupplierActivity;
import com.wellavan.dhcloud.module.login.bean.SelectedSupplier;
import com.wellavan.dhcloud.module.main.bean.NoticeItem;
import com.wellavan.dhcloud.module.main.bean.TypeSelect;
import com.wellavan.dhcloud.module.main.fragment.CartFragment;
import com.wellavan.dhcloud.module.main.fragment.MainPageFragment;
import com.wellavan.dhcloud.module.main.view.CommonTabLayout;
import com.wellavan.dhcloud.module.main.view.PageGridView;
import com.wellavan.dhcloud.module.thirdpart.marqueeview.MarqueeView;
import com.wellavan.dhcloud.testing.LicenceState;
import com.wellavan.dhcloud.testing.Session;
import com.wellavan.dhcloud.testing.TestBackend;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.TimeUnit;

import app.bridge.result.QrCodeValue;
import app.util.AppUtils;
import storage.AppContextHolder;
import stub.server.Backend;

/** The main screen after a login against the backend stand-in: its tabs and the home tab's modules. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    /**
     * A bottom menu with the home tab alone.
     */
    private static final String HOME_ONLY = "[{\"menuId\":\"-1\",\"name\":\"首页\"}]";
    /** The supplier's menus: the two order menus that carry badges and one with a second menu. */
    private static final String MENUS = "[{\"id\":\"9222293256293082599\",\"name\":\"待发货\",\"url\":\"/h5fw/#/_react_/order/2\",\"ops\":\"VIEW\"},"
            + "{\"id\":\"7162592456020337038\",\"name\":\"待收货\",\"url\":\"/h5fw/#/_react_/order/3\",\"ops\":\"VIEW\"},"
            + "{\"id\":\"m5\",\"name\":\"常用工具\",\"url\":\"\",\"ops\":\"VIEW\",\"children\":["
            + "{\"id\":\"m51\",\"name\":\"对账单\",\"url\":\"/h5fw/#/_react_/statement\",\"ops\":\"VIEW\"},"
            + "{\"id\":\"m52\",\"name\":\"发票\",\"url\":\"/h5fw/#/_react_/invoice\",\"ops\":\"VIEW\"}]},"
            + "{\"id\":\"m6\",\"name\":\"收藏\",\"url\":\"/h5fw/#/favorites\",\"ops\":\"VIEW\"}]";

    private Backend backend;

    @Before
    public void setUp() {
        LicenceState.pass();
        backend = TestBackend.start();
        // The menus are added before any login, so the menu grid is built from them.
        backend.section("login").add("menus", new Gson().fromJson(MENUS, JsonArray.class));
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /** Lets replies in flight arrive: 400 ms of running the main looper. */
    static void settle() {
        // The bound is wall-clock time. Each step runs 20 ms of the looper's virtual time and then
        // sleeps 10 ms of real time, giving background threads real time to finish while their
        // posted results run.
        long end = System.currentTimeMillis() + 400;
        while (System.currentTimeMillis() < end) {
            step();
        }
    }

    private static void step() {
        shadowOf(Looper.getMainLooper()).idleFor(20, TimeUnit.MILLISECONDS);
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            // An interrupt is turned into an assertion error so that the test fails instead of
            // going on.
            throw new AssertionError(e);
        }
    }

    /** Logs in, supplier s1 answering with this bottom menu; returns the chosen supplier. */
    private SelectedSupplier login(String bottomMenu) {
        // Every supplier row gets the same menu, so whichever supplier the login picks answers
        // with it.
        for (JsonElement row : backend.section("login").getAsJsonArray("suppliers")) {
            row.getAsJsonObject().add("bottomNavigationMenu", new Gson().fromJson(bottomMenu, JsonArray.class));
        }
        Session.login(backend);
        SelectedSupplier supplier = Session.supplier;
        assertEquals("s1", supplier.getSupplierId());
        return supplier;
    }

    /** Opens the main screen the way the app does after choosing a supplier (AppUtils.judgeJumpMain). */
    private MainActivity openMain(SelectedSupplier supplier) {
        // judgeJumpMain starts MainActivity from this plain activity, and Session.started hands
        // back that intent to build the real screen.
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        AppUtils.judgeJumpMain(from, "", supplier, true);
        return Robolectric.buildActivity(MainActivity.class, Session.started(from, MainActivity.class)).setup().get();
    }

    private static MainPageFragment home(MainActivity activity) {
        return (MainPageFragment) activity.getSupportFragmentManager().findFragmentByTag("mainPageFragment");
    }

    private static <T extends View> T view(MainActivity activity, int id) {
        // Searches only the home fragment's view, so it returns null for a module that was never
        // built.
        return home(activity).getView().findViewById(id);
    }

    private static boolean shown(MainActivity activity, int id) {
        View v = view(activity, id);
        // False both when the view was never built and when it is built but hidden.
        return v != null && v.getVisibility() == View.VISIBLE;
    }

    private static String text(MainActivity activity, int id) {
        return ((TextView) view(activity, id)).getText().toString();
    }

    private MainActivity openHomeLoaded() {
        MainActivity activity = openMain(login(HOME_ONLY));
        // The four modules being shown is the sign that the home has loaded.
        Session.awaitRunning(() -> shown(activity, R.id.layout_index_hotproduct) && shown(activity, R.id.layout_index_shopwindow)
                && shown(activity, R.id.layout_notice) && shown(activity, R.id.layout_asset));
        return activity;
    }

    private JsonObject main() {
        return backend.section("main");
    }

    private static void touch(View view, int action, float y) {
        // Down and event times are 0 and x is fixed at 10; only the action and y vary.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 10, y, 0));
    }

    @Test
    public void mainScreenShowsTheSuppliersTabsAndSwitchesBetweenThem() {
        MainActivity activity = openMain(login("[{\"menuId\":\"-1\",\"name\":\"首页\"},{\"menuId\":\"-3\",\"name\":\"购物车\"},"
                + "{\"menuId\":\"m9\",\"name\":\"对账\",\"url\":\"/h5/bills\",\"icon\":\"/img/t.png\",\"selectedIcon\":\"/img/ts.png\"}]"));
        CommonTabLayout tabs = activity.findViewById(R.id.tla_bottom_tabs);
        // Three menu entries give three tabs.
        assertEquals(3, tabs.getChildCount());
        // A tab's label is its second child.
        assertEquals("购物车", ((TextView) ((ViewGroup) tabs.getChildAt(1)).getChildAt(1)).getText().toString());
        Fragment homeTab = home(activity);
        Fragment cartTab = activity.getSupportFragmentManager().findFragmentByTag("shoppingCartFragment");
        assertTrue(cartTab instanceof CartFragment);
        assertFalse(homeTab.isHidden());
        // The home tab is shown first, with the cart tab hidden.
        assertTrue(cartTab.isHidden());

        tabs.getChildAt(1).performClick();
        // Idling applies the fragment transaction that the tab click queued.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(homeTab.isHidden());
        assertFalse(cartTab.isHidden());
        assertEquals(1, tabs.getCurrentTab());
        // The third tab, at index 2, gets the tag h5ContentFragment_2, and its url is the
        // backend's base URL plus the menu's url.
        Fragment h5Tab = activity.getSupportFragmentManager().findFragmentByTag("h5ContentFragment_2");
        assertEquals(backend.url() + "/h5/bills", h5Tab.getArguments().getString("url"));
    }

    @Test
    public void homeShowsEachModuleOfTheShopDecoration() {
        MainActivity activity = openHomeLoaded();
        // banner: the supplier's two banners, the second a video
        Session.awaitRunning(() -> shown(activity, R.id.main_page_banner));
        Banner banner = view(activity, R.id.main_page_banner);
        // The banner's first child is its pager, holding one page per banner.
        assertEquals(2, ((ViewPager) banner.getChildAt(0)).getAdapter().getCount());
        // notices: one marquee line per notice, each carrying its notice
        MarqueeView marquee = view(activity, R.id.main_page_notice);
        assertEquals(2, marquee.getChildCount());
        // Each marquee line carries its Notice as its tag.
        assertEquals("n1", ((NoticeItem.Notice) marquee.getChildAt(0).getTag()).getId());
        // menu grid with the wait-send (2) and wait-receive (1) badges
        View grid = view(activity, R.id.main_page_grid);
        // Grid items are tagged with their menu id, and the two order menus show badge counts of 2
        // and 1.
        Session.awaitRunning(() -> grid.findViewWithTag("9222293256293082599") != null
                && "2".equals(((TextView) grid.findViewWithTag("9222293256293082599")).getText().toString()));
        Session.awaitRunning(() -> "1".equals(((TextView) grid.findViewWithTag("7162592456020337038")).getText().toString()));
        // the four promotions
        Session.awaitRunning(() -> shown(activity, R.id.layout_index_tjpromotion) && shown(activity, R.id.layout_index_mjpromotion)
                && shown(activity, R.id.layout_index_mzpromotion) && shown(activity, R.id.layout_index_zhpromotion));
        LinearLayout tj = view(activity, R.id.layout_index_tjpromotion);
        assertEquals("限时特价", ((TextView) tj.getChildAt(0).findViewById(R.id.tj_banner_id_359)).getText().toString());
        // shop window, hot products of the supplier
        assertEquals(2, ((GridView) view(activity, R.id.index_shopwindow_grid)).getAdapter().getCount());
        assertEquals(3, ((GridView) view(activity, R.id.index_hotproduct_grid)).getAdapter().getCount());
        // assets: one tag each, values from their URLs; one has none
        ViewGroup assets = view(activity, R.id.asset_grid);
        // Three asset items: the first shows a formatted value, and the third, with no URL, shows
        // "--".
        assertEquals(3, assets.getChildCount());
        Session.awaitRunning(() -> "¥1234.50".equals(((TextView) assets.getChildAt(0).findViewById(R.id.item_value)).getText().toString()));
        assertEquals("--", ((TextView) assets.getChildAt(2).findViewById(R.id.item_value)).getText().toString());
    }

    @Test
    public void modulesOutsideTheDecorationAreNotBuiltAndEmptyListsHide() {
        // A decoration with three entries marked check_status 1 and one marked 0. The checks below
        // expect two dynamic children and neither notice nor banner built.
        backend.section("login").add("shopDecoration", new Gson().fromJson("[{\"id\":\"6\",\"check_status\":\"1\"},"
                + "{\"id\":\"7\",\"check_status\":\"1\"},{\"id\":\"2\",\"check_status\":\"0\"},{\"id\":\"5\",\"check_status\":\"1\"}]",
                JsonArray.class));
        // An empty goods list for the first showcase is expected to hide the shop window.
        main().getAsJsonArray("showcase").get(0).getAsJsonObject().add("goods", new JsonArray());
        MainActivity activity = openMain(login(HOME_ONLY));
        Session.awaitRunning(() -> shown(activity, R.id.layout_index_hotproduct));
        // settle lets late replies arrive, so that a module's absence is checked only after
        // nothing else can come.
        settle();
        assertEquals(2, ((ViewGroup) view(activity, R.id.layout_dynamic)).getChildCount());
        assertNull(view(activity, R.id.main_page_notice));
        assertNull(view(activity, R.id.main_page_banner));
        assertFalse(shown(activity, R.id.layout_index_shopwindow));
    }

    /** With 603 hot products, opens the home and scrolls to the bottom until the second page is shown. */
    private MainActivity openHomeWithTwoHotProductPages() {
        // The 3 served products plus 600 copies make 603; each copy gets its own pd_id.
        JsonArray products = main().getAsJsonArray("products");
        for (int i = 0; i < 600; i++) {
            JsonObject p = products.get(0).getAsJsonObject().deepCopy();
            p.addProperty("pd_id", "x" + i);
            products.add(p);
        }
        MainActivity activity = openHomeLoaded();
        GridView hot = view(activity, R.id.index_hotproduct_grid);
        // The first page stops at 500, and the second brings the remaining 103.
        Session.awaitRunning(() -> hot.getAdapter().getCount() == 500);
        View scroll = view(activity, R.id.scroll_view);
        scroll.scrollTo(0, 10000000);
        // The move event after the scroll lets the scroll view's touch handling notice the bottom.
        touch(scroll, MotionEvent.ACTION_MOVE, 0);
        Session.awaitRunning(() -> hot.getAdapter().getCount() == 603);
        return activity;
    }

    @Test
    public void hotProductsLoadTheNextPageAtTheBottomUntilNoneAreLeft() {
        MainActivity activity = openHomeWithTwoHotProductPages();
        GridView hot = view(activity, R.id.index_hotproduct_grid);
        View scroll = view(activity, R.id.scroll_view);
        // the third page is empty: the list stays as it is
        scroll.scrollTo(0, 10000000);
        touch(scroll, MotionEvent.ACTION_MOVE, 0);
        settle();
        // A third request returns nothing, so the count stays at 603.
        assertEquals(603, hot.getAdapter().getCount());
    }

    @Test
    public void firstPageBelowAFullPageDoesNotAskForMore() {
        MainActivity activity = openHomeLoaded();
        GridView hot = view(activity, R.id.index_hotproduct_grid);
        View scroll = view(activity, R.id.scroll_view);
        scroll.scrollTo(0, 10000000);
        touch(scroll, MotionEvent.ACTION_MOVE, 0);
        settle();
        // Three products are below a full page of 500, so reaching the bottom asks for no more.
        assertEquals(3, hot.getAdapter().getCount());
    }

    @Test
    public void assetEyeHidesAndShowsTheValuesAndIsRemembered() {
        MainActivity activity = openHomeLoaded();
        ViewGroup assets = view(activity, R.id.asset_grid);
        TextView value = assets.getChildAt(0).findViewById(R.id.item_value);
        Session.awaitRunning(() -> "¥1234.50".equals(value.getText().toString()));
        view(activity, R.id.asset_eye).performClick();
        // Hiding masks each value as "***" and stores "0" under the eye key.
        assertEquals("***", value.getText().toString());
        assertEquals("0", AppContextHolder.getKeyValue("dhcloud_asset_eyeopen", "1"));
        view(activity, R.id.asset_eye).performClick();
        assertEquals("¥1234.50", value.getText().toString());
    }

    private void pick(MainActivity activity, int valueId, String option) {
        view(activity, valueId).performClick();
        // The filter's choices open in a popup window, which the shadow application tracks as its
        // latest.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView list = popup.getContentView().findViewById(R.id.filter_list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (option.equals(((TypeSelect) list.getAdapter().getItem(i)).name)) {
                // A real row view is passed, as a tap on the list would give.
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                return;
            }
        }
        // Fails when the popup does not offer the option at all.
        throw new AssertionError("no option " + option);
    }

    @Test
    public void priceFilterSavesTheUsersChoice() {
        MainActivity activity = openHomeLoaded();
        assertTrue(BaseActivity.sIsLoading);
        Session.awaitRunning(() -> shown(activity, R.id.price_filter));
        assertEquals("零售价", text(activity, R.id.filter1_value));
        pick(activity, R.id.filter1_value, "批发价");
        Session.awaitRunning(() -> "批发价".equals(text(activity, R.id.filter1_value)));
        // The backend stores the user's saved filter fields under user id 10001.
        JsonObject saved = main().getAsJsonObject("userFields").getAsJsonObject("10001");
        assertEquals("wholesale", saved.get("priceType").getAsString());
        // 上海仓 goes with both price types, so it stays
        assertEquals("w1", saved.get("warehouse").getAsString());
        assertEquals("wholesale", AppUtils.getDefaultId1());
    }

    @Test
    public void aNewPriceFilterShowsTheFirstPageOfHotProductsAgain() {
        MainActivity activity = openHomeWithTwoHotProductPages();
        GridView hot = view(activity, R.id.index_hotproduct_grid);
        Session.awaitRunning(() -> shown(activity, R.id.price_filter));
        pick(activity, R.id.filter1_value, "批发价");
        // Waits until the count moves off 603, then settles, and expects the first page of 500
        // again.
        Session.awaitRunning(() -> hot.getAdapter().getCount() != 603);
        settle();
        assertEquals(500, hot.getAdapter().getCount());
    }

    @Test
    public void aFilterSaveThatGetsNoAnswerLeavesTheFilterAsItWas() {
        MainActivity activity = openHomeLoaded();
        Session.awaitRunning(() -> shown(activity, R.id.price_filter));
        // A local address on port 1, where no server is started, so the save gets no answer.
        AppUtils.setServerUrl("http://127.0.0.1:1");
        pick(activity, R.id.filter1_value, "批发价");
        settle();
        // Two settles give 800 ms for the failure to come back.
        settle();
        assertEquals("零售价", text(activity, R.id.filter1_value));
    }

    /** Opens the home screen, which offers the upgrade, takes it (from clientUrl if given) and returns the progress dialog's last text once it has closed. */
    private String upgradeDownloadEnded(String clientUrl) {
        // the progress dialog is one shared instance: one that an earlier test's screen still holds is never shown here
        ReflectionHelpers.setStaticField(ProgressDialogFragment.class, "instance", null);
        openHomeLoaded();
        // The upgrade offer is a MessageDialog shown once the home has loaded.
        Session.awaitRunning(() -> ShadowDialog.getLatestDialog() instanceof MessageDialog && ShadowDialog.getLatestDialog().isShowing());
        if (clientUrl != null) {
            AppUtils.setClientUrl(clientUrl);
        }
        // btn1 accepts the upgrade and starts the download.
        ShadowDialog.getLatestDialog().findViewById(R.id.msg_dialog_btn1).performClick();
        // awaitProgressClosed waits for the progress dialog to close and returns the last text it
        // showed.
        return Session.awaitProgressClosed();
    }

    @Test
    public void aFailedUpgradeDownloadClosesTheProgressDialogAndSaysSo() {
        // The hint URL points at a file the backend does not serve, so the download fails.
        AppUtils.setHintUrl(backend.url() + "/download/dhcloud-missing.apk");
        upgradeDownloadEnded(null);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.net_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anUpgradeSentWithoutItsLengthShowsNoNegativeProgress() throws Exception {
        // TestBackend.chunked serves the file from this URL without a Content-Length.
        HttpServer chunked = TestBackend.chunked(backend.url() + "/download/dhcloud-9.9.0.apk");
        try {
            String progress = upgradeDownloadEnded("http://127.0.0.1:" + chunked.getAddress().getPort() + "/dhcloud-9.9.0.apk");
            // Without a length the text must end at 0% and contain no minus sign.
            assertTrue(progress, progress.endsWith("0%") && !progress.contains("-"));
        } finally {
            chunked.stop(0);
        }
    }

    @Test
    public void aFilterChoiceTheServerNoLongerAcceptsReloadsTheStrategy() {
        MainActivity activity = openHomeLoaded();
        Session.awaitRunning(() -> shown(activity, R.id.price_filter));
        // the linkage changes on the server: 广州仓 no longer goes with 零售价
        main().getAsJsonObject("linkages").add("retail", new Gson().fromJson("[\"w1\"]", JsonArray.class));
        pick(activity, R.id.filter2_value, "广州仓");
        Session.awaitRunning(() -> ShadowDialog.getLatestDialog() instanceof MessageDialog && ShadowDialog.getLatestDialog().isShowing()
                && "筛选条件已变更，请重新选择".equals(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.msg_dialog_message)).getText().toString()));
        Dialog dialog = ShadowDialog.getLatestDialog();
        // btn3 closes the message and reloads the filters.
        dialog.findViewById(R.id.msg_dialog_btn3).performClick();
        settle();
        assertFalse(dialog.isShowing());
        assertEquals("上海仓", text(activity, R.id.filter2_value));
        // The refused choice left no warehouse saved on the backend.
        assertFalse(main().getAsJsonObject("userFields").getAsJsonObject("10001").has("warehouse"));
    }

    @Test
    public void anAccountWithoutTheAppUnderItsSupplierIsSentToChooseAnother() {
        SelectedSupplier supplier = login(HOME_ONLY);
        // Marking user 10001 as having no product under s1 after login makes the main screen
        // refuse the account.
        backend.section("login").getAsJsonArray("suppliers").get(0).getAsJsonObject()
                .add("noProductUids", new Gson().fromJson("[10001]", JsonArray.class));
        MainActivity activity = openMain(supplier);
        Session.awaitRunning(() -> ShadowDialog.getLatestDialog() instanceof MessageDialog && ShadowDialog.getLatestDialog().isShowing()
                && activity.getString(R.string.request_permissions).equals(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.msg_dialog_message)).getText().toString()));
        ShadowDialog.getLatestDialog().findViewById(R.id.msg_dialog_btn3).performClick();
        Intent next = Session.started(activity, SelectSupplierActivity.class);
        // The supplier screen learns through "from" that it was reached from an expired main
        // screen.
        assertEquals(SelectSupplierActivity.FROM_MAIN_EXPIRES, next.getStringExtra("from"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pullToRefreshReloadsTheHome() {
        MainActivity activity = openHomeLoaded();
        // A third notice for s1, so a reload must show three marquee lines.
        JsonObject inform = new JsonObject();
        inform.addProperty("id", "n9");
        inform.addProperty("supplierId", "s1");
        inform.addProperty("title", "新通知");
        main().getAsJsonArray("informs").add(inform);
        View pull = view(activity, R.id.pull_scroll);
        // the banner's pager, caught in a page change, would keep the pull from its parent: its page changes stop and end
        ((Banner) view(activity, R.id.main_page_banner)).stopAutoScroll();
        // One second of looper time lets the stopped pager settle before the pull.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        // a pull from the top of the page
        view(activity, R.id.scroll_view).scrollTo(0, 0);
        // A drag from y 10 down to 600 pulls the page 590 px while it sits at its top.
        touch(pull, MotionEvent.ACTION_DOWN, 10);
        touch(pull, MotionEvent.ACTION_MOVE, 200);
        touch(pull, MotionEvent.ACTION_MOVE, 600);
        touch(pull, MotionEvent.ACTION_UP, 600);
        // The refresh tip shows while the reload runs and hides when it is done.
        assertTrue(shown(activity, R.id.refresh_tip_text));
        MarqueeView marquee = view(activity, R.id.main_page_notice);
        Session.awaitRunning(() -> marquee.getChildCount() == 3 && !shown(activity, R.id.refresh_tip_text));
    }

    @Test
    public void couponAndPopUpAdvertShowOnceAsRuled() {
        MainActivity activity = openHomeLoaded();
        View coupon = activity.findViewById(R.id.coupon_layout);
        View advert = activity.findViewById(R.id.advert_layout);
        Session.awaitRunning(() -> coupon.getVisibility() == View.VISIBLE && advert.getVisibility() == View.VISIBLE);
        assertTrue(shown(activity, R.id.layout_coupon));
        // The coupon pop-up is closed before the advert is tapped.
        activity.findViewById(R.id.close_image).performClick();
        activity.findViewById(R.id.advert_img).performClick();
        assertEquals(backend.url() + "/h5fw/#/_react_/voucher?isFromApp=1", Session.started(activity, H5ContentActivity.class).getStringExtra("url"));
        assertEquals(View.GONE, advert.getVisibility());
        // The advert tap is reported to the backend as a menu click with the advert's id.
        Session.awaitRunning(() -> main().getAsJsonArray("menuClicks").size() == 1);
        assertEquals("a1", main().getAsJsonArray("menuClicks").get(0).getAsJsonObject().get("id").getAsString());
        // the coupon count comes again the same day: no second pop-up
        home(activity).reqCoupon();
        settle();
        assertEquals(View.GONE, coupon.getVisibility());
    }

    @Test
    public void menuWithChildrenOpensTheSecondMenu() {
        MainActivity activity = openHomeLoaded();
        PageGridView grid = view(activity, R.id.main_page_grid);
        Session.awaitRunning(() -> grid.findViewWithTag("m5") != null);
        ((View) grid.findViewWithTag("m5").getParent()).performClick();
        SecondMenuActivity menu = Robolectric.buildActivity(SecondMenuActivity.class, Session.started(activity, SecondMenuActivity.class)).setup().get();
        assertEquals("常用工具", ((TextView) menu.findViewById(R.id.tv_title)).getText().toString());
        GridView children = menu.findViewById(R.id.menu_grid);
        assertEquals(2, children.getAdapter().getCount());
        // Position 1 is the second child menu, the invoice page.
        children.performItemClick(children.getAdapter().getView(1, null, children), 1, 1);
        assertTrue(Session.started(menu, H5ContentActivity.class).getStringExtra("url").startsWith(backend.url() + "/h5fw/#/_react_/invoice"));
    }

    @Test
    public void scannedLoginCodeAsksToConfirmAndConfirmsOnce() {
        MainActivity activity = openHomeLoaded();
        // The login QR value arrives through EventBus, and the main screen passes on only the code
        // after the "QRCODE_LOGIN:" prefix.
        EventBus.getDefault().post(new QrCodeValue("QRCODE_LOGIN:WEB-LOGIN-42"));
        Intent confirm = Session.started(activity, ScanLoginActivity.class);
        assertEquals("WEB-LOGIN-42", confirm.getStringExtra("qrcode"));
        ScanLoginActivity scan = Robolectric.buildActivity(ScanLoginActivity.class, confirm).setup().get();
        scan.findViewById(R.id.btn_confirm).performClick();
        Session.awaitRunning(scan::isFinishing);
        assertEquals(scan.getString(R.string.scan_success), ShadowToast.getTextOfLatestToast());
        // The backend records the confirming user, 10001, against the scanned code.
        assertEquals(10001, main().getAsJsonObject("qrLogins").get("WEB-LOGIN-42").getAsInt());

        // The same intent again: a second confirmation of the same code is refused with
        // scan_error.
        ScanLoginActivity again = Robolectric.buildActivity(ScanLoginActivity.class, confirm).setup().get();
        again.findViewById(R.id.btn_confirm).performClick();
        Session.awaitRunning(again::isFinishing);
        assertEquals(again.getString(R.string.scan_error), ShadowToast.getTextOfLatestToast());
    }
}
