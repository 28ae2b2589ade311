/*
 * Drives the payment bridges of a page in H5ContentActivity against a backend whose "pay" section
 * records payments, SMS codes and order states. slopenpay tests go through openPay, which sends
 * the request and builds the WantToPayActivity it started. waitFor then polls until the payee is
 * shown, and only after that do the tests click radios and the next button. Each reply reaches the
 * page on the send id, followed by a QR screen or a code dialog. setUp resets ClickGuard's static
 * time, so a click from an earlier test cannot block this test's first click. qmfpay and alipay
 * are synchronous call()s whose answers are checked directly.
 */
package com.wellavan.dhcloud.module.h5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.chinaums.pppay.unify.UnifyPayPlugin;
import com.google.gson.JsonObject;
import com.wellavan.dhcloud.AlipaySureActivity;
import com.wellavan.dhcloud.R;
import com.wellavan.dhcloud.WantToPayActivity;
import com.wellavan.dhcloud.WeChatSureActivity;
import com.wellavan.dhcloud.testing.LicenceState;
import com.wellavan.dhcloud.testing.TestBackend;
import com.wellavan.dhcloud.utils.ClickGuard;
import com.wellavan.dhcloud.utils.VerifyCodeDialog;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stub.server.Backend;

/** The payment bridges of a page: slopenpay (the payment screens), qmfpay and alipay. */
@RunWith(RobolectricTestRunner.class)
public class PayBridgesTest {
    /**
     * Recreated for every test: the backend, the page screen and its bridge wrapper.
     */
    private Backend backend;
    private H5ContentActivity activity;
    private BridgePage page;

    @Before
    public void setUp() throws Exception {
        LicenceState.pass();
        backend = TestBackend.start();
        // the next button's guard is one static time: a click of the test before must not swallow this test's first
        ReflectionHelpers.setStaticField(ClickGuard.class, "lastClickTime", 0L);
        activity = BridgePage.openScreen(backend);
        page = BridgePage.loaded(activity);
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /**
     * Polls up to 200 times, 50 ms apart (about 10 s), idling bridge work before each check, and
     * fails naming what it waited for.
     */
    private static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            BridgePage.idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("timed out waiting for " + what);
    }

    /** The page opens the payment screen for an order; returns it once the order's details are shown. */
    private WantToPayActivity openPay(String orderId, String amount, String[] callbackId) throws Exception {
        // callbackId is a one-element array, so the caller gets the send id as well as the
        // returned screen.
        callbackId[0] = page.send("slopenpay", new JSONObject().put("appKey", "APPKEY01").put("dealerCode", "KH0001")
                .put("orderId", orderId).put("payAmount", amount).toString());
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(WantToPayActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(orderId, started.getStringExtra("orderId"));
        // The started intent must carry the order id and type 0; a missing extra would read as the
        // default -1 and fail.
        assertEquals(0, started.getIntExtra("type", -1));
        return Robolectric.buildActivity(WantToPayActivity.class, started).setup().get();
    }

    /**
     * The cast fails if the id names a view that is not a TextView.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void slopenpayShowsTheOrderAndWeChatShowsItsQrScreenWithTheAmount() throws Exception {
        // an amount that is not a number opens nothing
        page.send("slopenpay", new JSONObject().put("appKey", "APPKEY01").put("orderId", "DD20240001").put("payAmount", "abc").toString());
        // The non-numeric amount starts no activity.
        assertNull(shadowOf(activity).getNextStartedActivity());
        String[] id = new String[1];
        WantToPayActivity pay = openPay("DD20240001", "1200", id);
        waitFor("order details", () -> "华东食品有限公司".equals(text(pay, R.id.payeeTextId)));
        // The payAmount "1200" is shown as 1200.0.
        assertEquals("1200.0", text(pay, R.id.amountTextId));
        assertEquals("您需要支付手续费率:0.6%", text(pay, R.id.wechatFeeTextId));

        pay.findViewById(R.id.wechatRadioId).performClick();
        assertEquals("下一步", text(pay, R.id.tipTextId));
        pay.findViewById(R.id.nextButtonLayoutId).performClick();
        // the QR code goes to the page's callback (code "2" = WeChat), then the QR screen opens
        JSONObject code = new JSONObject(page.await(id[0]));
        assertEquals("2", code.getString("result"));
        // A code longer than 100 characters only shows that a QR payload came back.
        assertTrue(code.getString("code").length() > 100);
        Intent qr = shadowOf(pay).getNextStartedActivity();
        assertEquals(WeChatSureActivity.class.getName(), qr.getComponent().getClassName());
        // The pay screen finishes once the QR screen is started.
        assertTrue(pay.isFinishing());
        WeChatSureActivity sure = Robolectric.buildActivity(WeChatSureActivity.class, qr).setup().get();
        assertTrue(text(sure, R.id.payAmountViewId).contains("1200.00"));
        assertNotNull(((android.widget.ImageView) sure.findViewById(R.id.qrImageViewId)).getDrawable());
        // The backend recorded exactly one payment.
        assertEquals(1, backend.section("pay").getAsJsonArray("payments").size());
    }

    @Test
    public void alipayIsPreselectedAndShowsItsQrScreenOnceTheAmountIsAllowed() throws Exception {
        String[] id = new String[1];
        WantToPayActivity pay = openPay("DD20240001", "1200", id);
        waitFor("order details", () -> "华东食品有限公司".equals(text(pay, R.id.payeeTextId)));
        // below the 10 yuan minimum nothing is sent
        ((EditText) pay.findViewById(R.id.amountEditId)).setText("9.99");
        pay.findViewById(R.id.nextButtonLayoutId).performClick();
        assertEquals("金额最少为10.0元", text(pay, R.id.tipTextId));
        // The backend has no payments entry yet, so no request was made.
        assertFalse(backend.section("pay").has("payments"));

        ((EditText) pay.findViewById(R.id.amountEditId)).setText("1200.00");
        Thread.sleep(600); // the next button ignores a second click within 500 ms
        pay.findViewById(R.id.nextButtonLayoutId).performClick();
        JSONObject code = new JSONObject(page.await(id[0]));
        assertEquals("1", code.getString("result"));
        Intent qr = shadowOf(pay).getNextStartedActivity();
        assertEquals(AlipaySureActivity.class.getName(), qr.getComponent().getClassName());
        AlipaySureActivity sure = Robolectric.buildActivity(AlipaySureActivity.class, qr).setup().get();
        assertEquals("本次付款金额：1200.00元", text(sure, R.id.payAmountViewId));
        // 7.20 is 0.6% of 1200.00: 1200 × 0.006 = 7.20.
        assertEquals("预估手续费总额：7.20元", text(sure, R.id.estimatedFeeViewId));
    }

    /** Opens the QR screen of the chosen method for order DD20240001 through the pay screen. */
    private <T extends Activity> T qrScreen(int radioId, Class<T> screen) throws Exception {
        String[] id = new String[1];
        WantToPayActivity pay = openPay("DD20240001", "1200", id);
        waitFor("order details", () -> "华东食品有限公司".equals(text(pay, R.id.payeeTextId)));
        pay.findViewById(radioId).performClick();
        pay.findViewById(R.id.nextButtonLayoutId).performClick();
        // The callback reply is awaited so the QR screen has started, but it is not checked here.
        page.await(id[0]);
        Intent qr = shadowOf(pay).getNextStartedActivity();
        assertEquals(screen.getName(), qr.getComponent().getClassName());
        return Robolectric.buildActivity(screen, qr).setup().get();
    }

    /** Shares without an SD card (the default here), then saves with one: the screenshot is written. */
    private static void shareThenSave(Activity sure) {
        // The share runs with storage unmounted; storage is mounted only afterwards, for the save.
        sure.findViewById(R.id.shareWxButtonId).performClick();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File dir = new File(Environment.getExternalStorageDirectory(), "DemoPayment/ScreenImage");
        List<File> saved = new ArrayList<>();
        // Files present before the save are subtracted so only the new screenshot is counted;
        // before is null when the folder does not exist yet.
        File[] before = dir.listFiles();
        sure.findViewById(R.id.saveScreenshotButtonId).performClick();
        saved.addAll(Arrays.asList(dir.listFiles()));
        saved.removeAll(before == null ? Collections.emptyList() : Arrays.asList(before));
        assertEquals(1, saved.size());
        assertTrue(saved.get(0).length() > 0);
        // Deleted so that a later test starts from the same folder contents.
        saved.get(0).delete();
    }

    @Test
    public void alipayQrScreenSharesWithoutAnSdCardAndSavesAfterTheShare() throws Exception {
        shareThenSave(qrScreen(R.id.alipayRadioId, AlipaySureActivity.class));
    }

    @Test
    public void weChatQrScreenSharesWithoutAnSdCardAndSavesAfterTheShare() throws Exception {
        shareThenSave(qrScreen(R.id.wechatRadioId, WeChatSureActivity.class));
    }

    @Test
    public void quickPayAsksForTheSmsCodeAndTheUnpaidResultReachesThePage() throws Exception {
        String[] id = new String[1];
        WantToPayActivity pay = openPay("DD20240001", "1200", id);
        waitFor("order details", () -> "华东食品有限公司".equals(text(pay, R.id.payeeTextId)));
        // quick pay opens the bound cards; the first (a debit card) is picked
        pay.findViewById(R.id.quickLayoutId).performClick();
        Dialog cards = ShadowDialog.getLatestDialog();
        ListView list = cards.findViewById(R.id.cardListViewId);
        // The backend returns two bound cards.
        assertEquals(2, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("6222 **** **** 1234", ((TextView) row.findViewById(R.id.cardNumber)).getText().toString());
        list.performItemClick(row, 0, 0);
        pay.findViewById(R.id.nextButtonLayoutId).performClick();

        // the server sends an SMS code; the code dialog asks for it
        waitFor("code dialog", () -> ShadowDialog.getLatestDialog() instanceof VerifyCodeDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        JsonObject sms = backend.section("pay").getAsJsonObject("sms");
        // Exactly one SMS order is recorded, under some key, and its value holds the cardId and
        // the code.
        assertEquals(1, sms.size());
        Map.Entry<String, com.google.gson.JsonElement> sent = sms.entrySet().iterator().next();
        assertEquals("card1", sent.getValue().getAsJsonObject().get("cardId").getAsString());
        assertEquals("¥1200.00元", ((TextView) dialog.findViewById(R.id.payAmountViewId)).getText().toString());
        EditText input = dialog.findViewById(R.id.codeInputId);
        String code = sent.getValue().getAsJsonObject().get("code").getAsString();
        // The code is set, the cursor is moved to the end, and then the whole Editable is replaced
        // with the same code.
        input.setText(code);
        input.setSelection(input.length());
        input.getText().replace(0, input.length(), code);
        dialog.findViewById(R.id.confirmButtonId).performClick();

        // the code matched (the SMS order is used up) but the bank settles nothing: unpaid, with its code
        JSONObject result = new JSONObject(page.await(id[0]));
        assertEquals("", result.getString("result"));
        assertEquals("E010", result.getString("code"));
        // Exactly one SMS order was recorded before the confirm; the map is empty now.
        assertEquals(0, sms.size());
        assertEquals("unpaid", backend.section("pay").getAsJsonObject("orders").getAsJsonObject("DD20240001").get("status").getAsString());
        assertTrue(pay.isFinishing());
    }

    @Test
    public void aQuickPayCardPickedAfterAdvancePayLeavesOnlyQuickPaySelected() throws Exception {
        String[] id = new String[1];
        WantToPayActivity pay = openPay("DD20240001", "1200", id);
        waitFor("order details", () -> "华东食品有限公司".equals(text(pay, R.id.payeeTextId)));
        pay.findViewById(R.id.advanceRadioId).performClick();
        pay.findViewById(R.id.quickLayoutId).performClick();
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.cardListViewId);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        // Radio states are compared by the drawable resource each background was created from.
        assertEquals(R.drawable.pay_radio_selected, shadowOf(pay.findViewById(R.id.quickPayRadioId).getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.pay_radio_normal, shadowOf(pay.findViewById(R.id.advanceRadioId).getBackground()).getCreatedFromResId());
    }

    @Test
    public void aServerRefusalClosesTheScreenWithItsCode() throws Exception {
        String[] id = new String[1];
        // The server refuses DD20240002, so the reply arrives without waiting for details or any
        // pay choice.
        WantToPayActivity pay = openPay("DD20240002", "86.5", id);
        JSONObject result = new JSONObject(page.await(id[0]));
        assertEquals("E003", result.getString("code"));
        assertEquals("订单已支付", result.getString("message"));
        assertTrue(pay.isFinishing());
    }

    @Test
    public void qmfpayAnswersUnpaid() throws Exception {
        // With no answer primed on the plug-in, WXPay gives code -1 and resultCode 1000.
        JSONObject wx = new JSONObject(page.call("qmfpay", new JSONObject().put("payChannel", "WXPay").put("payData", "{}").toString()));
        assertEquals("-1", wx.getString("code"));
        assertEquals("1000", wx.getString("resultCode"));
        // only this test's own call makes the plug-in answer paid
        UnifyPayPlugin.answerNext("0000", "{}");
        JSONObject ali = new JSONObject(page.call("qmfpay", new JSONObject().put("payChannel", "AliPay").put("payData", "{}").toString()));
        assertEquals("0", ali.getString("code"));
        // UPPay with a tn answers resultCode 1003, and a channel that is not handled gets an error
        // message.
        JSONObject up = new JSONObject(page.call("qmfpay", new JSONObject().put("payChannel", "UPPay").put("payData", "{\"tn\":\"1\"}").toString()));
        assertEquals("1003", up.getString("resultCode"));
        JSONObject bad = new JSONObject(page.call("qmfpay", new JSONObject().put("payChannel", "Cash").toString()));
        assertEquals("支付渠道设置错误", bad.getString("message"));
    }

    @Test
    public void alipayAnswersUnpaid() throws Exception {
        // orderInfo is passed through as a query-style string; the answer is code -1 with a
        // message that is not empty.
        JSONObject ali = new JSONObject(page.call("alipay", new JSONObject().put("orderInfo", "app_id=1&biz_content={}").toString()));
        assertEquals("-1", ali.getString("code"));
        assertFalse(ali.getString("message").isEmpty());
    }
}
