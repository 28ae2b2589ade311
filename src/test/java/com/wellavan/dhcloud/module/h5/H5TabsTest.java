package com.wellavan.dhcloud.module.h5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;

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

import java.util.ArrayList;
import java.util.List;

import stub.server.Backend;

/** The main screen's page tabs: goods, cart and H5 tabs each load their own page over their own bridge. */
@RunWith(RobolectricTestRunner.class)
public class H5TabsTest {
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

    @Test
    public void pageTabsLoadTheirOwnPagesAndAnswer() throws Exception {
        SelectedSupplier supplier = new Gson().fromJson("{\"tenantId\":\"t1\",\"tenantUid\":\"u1\",\"bottomNavigationMenu\":["
                + "{\"menuId\":\"m9\",\"name\":\"订单\",\"url\":\"/h5/page.html?name=bridge&tab=orders\"},"
                + "{\"menuId\":\"-2\",\"name\":\"商品\"},{\"menuId\":\"-3\",\"name\":\"购物车\"},"
                + "{\"menuId\":\"m10\",\"name\":\"对账\",\"url\":\"/h5/page.html?name=bridge&tab=bills\"}]}", SelectedSupplier.class);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("supplier_info", supplier);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        BridgePage.idle();

        List<BridgePage> h5 = new ArrayList<>();
        GoodsFragment goods = null;
        CartFragment cart = null;
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof GoodsFragment) {
                goods = (GoodsFragment) f;
            } else if (f instanceof CartFragment) {
                cart = (CartFragment) f;
            } else if (f instanceof H5BridgeFragment) {
                h5.add(new BridgePage(f.getView().findViewById(R.id.common_webview)));
            }
        }
        assertEquals(2, h5.size());
        assertEquals(backend.url() + "/h5/page.html?name=bridge&tab=orders", shadowOf(h5.get(0).web).getLastLoadedUrl());
        assertEquals(backend.url() + "/h5/page.html?name=bridge&tab=bills", shadowOf(h5.get(1).web).getLastLoadedUrl());
        assertNotSame(h5.get(0).view, h5.get(1).view);
        for (BridgePage page : h5) {
            page.finished();
            assertEquals("{\"result\":\"1\"}", page.call("isHomePage", ""));
        }

        // a tab's page gets the continuous scanner's codes through its own tab
        String id = h5.get(1).send("nativeComponent", "{\"android\":{\"params\":{\"outCodeCheckParam\":\"{}\"}}}");
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ContinuousScanCaptureActivity.class.getName(), started.intent.getComponent().getClassName());
        ContinuousScanCaptureActivity.scanResults = new JSONArray("[{'scan_code':'6901234567890'}]");
        shadowOf(activity).receiveResult(started.intent, 10087, null);
        assertEquals("nativeComponent:ok", new JSONObject(h5.get(1).await(id)).getString("errMsg"));

        BridgePage goodsPage = new BridgePage(goods.getView().findViewById(R.id.goods_webview));
        assertEquals(backend.url() + "/h5fw/#/_react_/goods", shadowOf(goodsPage.web).getLastLoadedUrl());
        goodsPage.finished();
        assertEquals("{\"from\":\"goods\"}", goodsPage.call("goHome", ""));
        ViewGroup tabs = activity.findViewById(R.id.tla_bottom_tabs);
        tabs.getChildAt(1).performClick();
        BridgePage.idle();
        assertEquals("getGoodsByApp", goodsPage.lastMessage().getString("handlerName"));

        BridgePage cartPage = new BridgePage(cart.getView().findViewById(R.id.cart_webview));
        assertEquals(backend.url() + "/h5fw/#/_react_/cart", shadowOf(cartPage.web).getLastLoadedUrl());
        cartPage.finished();
        tabs.getChildAt(2).performClick();
        BridgePage.idle();
        assertEquals("getCartGoodsByApp", cartPage.lastMessage().getString("handlerName"));
    }
}
