/*
 * Drives MainActivity under Robolectric against a backend started fresh for each test. Each test
 * finds the tab fragments through the support fragment manager and wraps each fragment's web view
 * in a BridgePage, which is used both to read the URL the view loaded and to call handlers over
 * its JS bridge. The first test builds a supplier whose bottom menu has two entries with a url. It
 * checks that each resulting H5 tab loads and answers on its own bridge, that a scanner result
 * returns to the tab that asked, and that clicking the goods and cart buttons posts a handler
 * message. The second test logs in, then sets up location, storage and a photo library, and checks
 * chooseImage and getLocation on the goods and cart pages.
 */
package com.wellavan.dhcloud.module.h5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.GridView;

import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.wellavan.dhcloud.R;
import com.wellavan.dhcloud.module.login.bean.SelectedSupplier;
import com.wellavan.dhcloud.module.main.MainActivity;
import com.wellavan.dhcloud.module.thirdpart.zbar.ContinuousScanCaptureActivity;
import com.wellavan.dhcloud.module.main.fragment.CartFragment;
import com.wellavan.dhcloud.module.main.fragment.GoodsFragment;
import com.wellavan.dhcloud.module.main.fragment.H5BridgeFragment;
import com.wellavan.dhcloud.testing.LicenceState;
import com.wellavan.dhcloud.testing.Session;
import com.wellavan.dhcloud.testing.TestBackend;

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
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;

import java.util.ArrayList;
import java.util.List;

import stub.server.Backend;

/** The main screen's page tabs: goods, cart and H5 tabs each load their own page over their own bridge. */
@RunWith(RobolectricTestRunner.class)
public class H5TabsTest {
    /**
     * Started in each setUp and stopped in each tearDown; its url() is the prefix of every page
     * URL asserted below.
     */
    private Backend backend;

    @Before
    public void setUp() {
        // The licence state is set to pass before the backend or any activity starts.
        LicenceState.pass();
        backend = TestBackend.start();
    }

    @After
    public void tearDown() {
        // Stopped after each test, so the next setUp starts a backend of its own.
        backend.stop();
    }

    @Test
    public void pageTabsLoadTheirOwnPagesAndAnswer() throws Exception {
        // Four menu entries in this order: m9 and m10 carry a url, while -2 and -3 carry none and
        // sit between them.
        SelectedSupplier supplier = new Gson().fromJson("{\"tenantId\":\"t1\",\"tenantUid\":\"u1\",\"bottomNavigationMenu\":["
                + "{\"menuId\":\"m9\",\"name\":\"订单\",\"url\":\"/h5/page.html?name=bridge&tab=orders\"},"
                + "{\"menuId\":\"-2\",\"name\":\"商品\"},{\"menuId\":\"-3\",\"name\":\"购物车\"},"
                + "{\"menuId\":\"m10\",\"name\":\"对账\",\"url\":\"/h5/page.html?name=bridge&tab=bills\"}]}", SelectedSupplier.class);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("supplier_info", supplier);
        // setup() runs create, start and resume, so every fragment and its web view exist by the
        // time the loop below reads them.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        BridgePage.idle();

        List<BridgePage> h5 = new ArrayList<>();
        GoodsFragment goods = null;
        CartFragment cart = null;
        // Fragments are sorted by type; H5 tabs are collected in fragment-manager order, which the
        // URL checks below expect to be orders first, then bills.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof GoodsFragment) {
                goods = (GoodsFragment) f;
            } else if (f instanceof CartFragment) {
                cart = (CartFragment) f;
            } else if (f instanceof H5BridgeFragment) {
                h5.add(new BridgePage(f.getView().findViewById(R.id.common_webview)));
            }
        }
        // Only the two entries with a url became H5BridgeFragments.
        assertEquals(2, h5.size());
        // The menu's relative url is resolved against the backend's base url.
        assertEquals(backend.url() + "/h5/page.html?name=bridge&tab=orders", shadowOf(h5.get(0).web).getLastLoadedUrl());
        assertEquals(backend.url() + "/h5/page.html?name=bridge&tab=bills", shadowOf(h5.get(1).web).getLastLoadedUrl());
        // Two distinct views show that each tab has its own web view rather than one shared page.
        assertNotSame(h5.get(0).view, h5.get(1).view);
        for (BridgePage page : h5) {
            // finished() runs before any call; each tab then answers isHomePage with result "1"
            // over its own bridge.
            page.finished();
            assertEquals("{\"result\":\"1\"}", page.call("isHomePage", ""));
        }

        // a tab's page gets the continuous scanner's codes through its own tab
        String id = h5.get(1).send("nativeComponent", "{\"android\":{\"params\":{\"outCodeCheckParam\":\"{}\"}}}");
        // The second tab's nativeComponent request must have started ContinuousScanCaptureActivity
        // for a result.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ContinuousScanCaptureActivity.class.getName(), started.intent.getComponent().getClassName());
        // The static scan results are set first, then a result is delivered with request code
        // 10087 and no data intent; the reply must arrive on the bills tab's callback id.
        ContinuousScanCaptureActivity.scanResults = new JSONArray("[{'scan_code':'6901234567890'}]");
        shadowOf(activity).receiveResult(started.intent, 10087, null);
        assertEquals("nativeComponent:ok", new JSONObject(h5.get(1).await(id)).getString("errMsg"));

        // The goods fragment keeps its page in goods_webview and loads a fixed /h5fw route under
        // the backend url.
        BridgePage goodsPage = new BridgePage(goods.getView().findViewById(R.id.goods_webview));
        assertEquals(backend.url() + "/h5fw/#/_react_/goods", shadowOf(goodsPage.web).getLastLoadedUrl());
        goodsPage.finished();
        // goHome answers with from=goods, which shows that the goods fragment's own bridge
        // replied.
        assertEquals("{\"from\":\"goods\"}", goodsPage.call("goHome", ""));
        ViewGroup tabs = activity.findViewById(R.id.tla_bottom_tabs);
        // After the tab button at index 1 is clicked and work is idled, the last message the goods
        // page received names the handler getGoodsByApp.
        tabs.getChildAt(1).performClick();
        BridgePage.idle();
        assertEquals("getGoodsByApp", goodsPage.lastMessage().getString("handlerName"));

        BridgePage cartPage = new BridgePage(cart.getView().findViewById(R.id.cart_webview));
        assertEquals(backend.url() + "/h5fw/#/_react_/cart", shadowOf(cartPage.web).getLastLoadedUrl());
        cartPage.finished();
        // The same check for the button at index 2, whose handler on the cart page is
        // getCartGoodsByApp.
        tabs.getChildAt(2).performClick();
        BridgePage.idle();
        assertEquals("getCartGoodsByApp", cartPage.lastMessage().getString("handlerName"));
    }

    @Test
    public void goodsAndCartPagesGetTheirBridgeResults() throws Exception {
        // Session.login fills Session.supplier, which is passed as the supplier_info extra instead
        // of a hand-built menu.
        Session.login(backend);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("supplier_info", Session.supplier);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        BridgePage.idle();
        // Permissions, a GPS fix, mounted storage and a one-row photo library are all in place
        // before the first bridge call in the loop.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.2304);
        fix.setLongitude(121.4737);
        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // simulateLocation on the enabled GPS provider gives getLocation a fix at 31.2304,
        // 121.4737.
        shadowOf(locations).simulateLocation(fix);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "shelf.jpg");
        // The library row has id 5, which the answered localId must contain as _5_.
        Files.write(photo.toPath(), ImageJobsTest.photo(32, 32, 0x3366FF));
        ImageJobsTest.Photos.rows.clear();
        ImageJobsTest.Photos.rows.add(new Object[]{5, photo.getAbsolutePath(), "shelf"});
        // Registers the Photos provider under the media store authority, so queries from the album
        // screen get these rows.
        Robolectric.setupContentProvider(ImageJobsTest.Photos.class, MediaStore.AUTHORITY);

        // the default tabs: home, goods, cart, mine; no H5 tab answers in their place
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            // Only goods and cart fragments have a web view to test; every other fragment maps to
            // 0 and is skipped.
            int webId = f instanceof GoodsFragment ? R.id.goods_webview : f instanceof CartFragment ? R.id.cart_webview : 0;
            if (webId == 0) {
                continue;
            }
            BridgePage page = new BridgePage(f.getView().findViewById(webId));
            page.finished();
            // config with auth false lists chooseImage and getLocation before either of them is
            // called.
            page.call("config", new JSONObject().put("auth", "false").put("jsApiList", new JSONArray().put("chooseImage").put("getLocation")).toString());
            String id = page.send("chooseImage", new JSONObject().put("count", 1).toString());
            // The album screen is built from the next intent the main activity started, so each
            // pass of the loop consumes the intent its own chooseImage started.
            CameraAlbumActivity album = Robolectric.buildActivity(CameraAlbumActivity.class,
                    shadowOf(activity).getNextStartedActivity()).setup().get();
            GridView grid = album.findViewById(R.id.photo_gallery_grid_view);
            // Checks the first grid row and confirms; the reply arrives on the chooseImage
            // callback id.
            grid.getAdapter().getView(0, null, grid).findViewById(R.id.ccm_image_item_check).performClick();
            album.findViewById(R.id.btn_confirm).performClick();
            JSONObject reply = new JSONObject(page.await(id));
            assertEquals("chooseImage:ok", reply.getString("errMsg"));
            assertTrue(reply.getJSONArray("localIds").getString(0).contains("_5_"));
            JSONObject place = new JSONObject(page.call("getLocation", new JSONObject().put("type", "wgs84").toString()));
            assertEquals("getLocation:ok", place.getString("errMsg"));
            // The latitude must match the simulated fix to within 1e-9.
            assertEquals(31.2304, place.getDouble("latitude"), 1e-9);
        }
    }
}
