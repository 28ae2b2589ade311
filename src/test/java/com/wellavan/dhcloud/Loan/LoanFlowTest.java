/*
 * Drives the loan screens against a local backend and checks both the widgets and what the backend
 * stored for dealer KH0001. The dealer fills in the legal person's ID card and the business
 * licence, picks a region on three chained wheel popups and must accept the clause before
 * submitting. The pay screen then makes a loan for an order when the dealer is complete, or else
 * sends the dealer to the loan start. Replies arrive asynchronously, so each step waits through
 * waitFor.
 */
package com.wellavan.dhcloud.Loan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.wellavan.dhcloud.DhCloudSdk;
import com.wellavan.dhcloud.PayResponse;
import com.wellavan.dhcloud.R;
import com.wellavan.dhcloud.WantToPayActivity;
import com.wellavan.dhcloud.testing.LicenceState;
import com.wellavan.dhcloud.testing.TestBackend;
import com.wellavan.dhcloud.utils.ClickGuard;
import com.wellavan.dhcloud.utils.WheelView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.function.BooleanSupplier;

import stub.server.Backend;

/** The loan flow: start, the dealer's information with its region pickers and certificates, the clause, submit, my loans. */
@RunWith(RobolectricTestRunner.class)
public class LoanFlowTest {
    private Backend backend;

    @Before
    public void setUp() {
        // Marks the licence as passed, so the screens do not redirect to the licence gate as they
        // do without it in LicenseGateTest.
        LicenceState.pass();
        backend = TestBackend.start();
        // the pay screen's double-click guard is static: a click of an earlier test must not swallow this one
        ReflectionHelpers.setStaticField(ClickGuard.class, "lastClickTime", 0L);
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    private static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        // Up to 200 rounds of idling the main looper and sleeping 50 ms, about ten seconds, before
        // failing with the given label.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            // Checked after idling, so results posted by background work have already reached the
            // screens.
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("timed out waiting for " + what);
    }

    private static Intent withDealer(Class<?> screen) {
        // KH0001 is the dealer the backend knows; tests swap in KH9999 for an unknown dealer.
        return new Intent(RuntimeEnvironment.getApplication(), screen)
                .putExtra("appKey", "APPKEY01").putExtra("dealerCode", "KH0001");
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void type(Activity a, int id, String value) {
        ((EditText) a.findViewById(id)).setText(value);
    }

    private JsonObject dealer() {
        // Reads the backend's stored record of the dealer, so assertions see what the screens
        // actually sent.
        return backend.section("loan").getAsJsonObject("dealers").getAsJsonObject("KH0001");
    }

    /** Picks the item at position on the wheel popup showing now (not the one shown before), then OK. */
    private PopupWindow pick(PopupWindow before, int position) throws InterruptedException {
        waitFor("wheel popup", () -> {
            PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            // Until the next wheel opens, the latest popup is still the one just confirmed, so
            // that one is excluded by identity.
            return p != null && p != before && p.isShowing();
        });
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((WheelView) popup.getContentView().findViewById(R.id.changeWheelId)).setCurrentItem(position);
        popup.getContentView().findViewById(R.id.wheelOkButton).performClick();
        // Returned so the next pick can tell the following popup apart from this one.
        return popup;
    }

    @Test
    public void dealerFillsInEverythingAcceptsTheClauseAndSubmits() throws Exception {
        // start: the entry screen leads to the dealer's information
        StartOnlineLoanActivity start = Robolectric.buildActivity(StartOnlineLoanActivity.class, withDealer(StartOnlineLoanActivity.class)).setup().get();
        start.findViewById(R.id.loanStartButton).performClick();
        Intent next = shadowOf(start).getNextStartedActivity();
        assertEquals(OnlineLoanInformationActivity.class.getName(), next.getComponent().getClassName());
        ActivityController<OnlineLoanInformationActivity> info = Robolectric.buildActivity(OnlineLoanInformationActivity.class, next).setup();
        OnlineLoanInformationActivity screen = info.get();
        // The dealer's name appearing shows that the dealer record has loaded.
        waitFor("dealer", () -> "好邻居便利店".equals(text(screen, R.id.dealerNameTextId)));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.legUploadId).getVisibility());

        // an empty required section is caught before anything is sent
        screen.findViewById(R.id.submitButtonId).performClick();
        // With every section empty, the legal person's section is the one reported.
        assertEquals("您需要上传法人信息！", ShadowToast.getTextOfLatestToast());

        // the legal person's ID card
        screen.findViewById(R.id.legUploadId).performClick();
        Intent idIntent = shadowOf(screen).getNextStartedActivity();
        // The legal-person button opens the ID-card screen with type 0.
        assertEquals(0, idIntent.getIntExtra("type", -1));
        PhotographIDCardAcitivity id = Robolectric.buildActivity(PhotographIDCardAcitivity.class, idIntent).setup().get();
        type(id, R.id.idNameEdit, "张三");
        // Seventeen digits keep the next step disabled and show the length tip; the eighteen-digit
        // number below enables it.
        type(id, R.id.idCardNumberEdit, "31010119800101001");
        assertEquals("身份证号必须18位！", text(id, R.id.loanNextTip));
        assertFalse(id.findViewById(R.id.loanNextLayout).isEnabled());
        type(id, R.id.idCardNumberEdit, "310101198001010011");
        type(id, R.id.idValidityEdit, "2030-01-01");
        assertEquals("下一步", text(id, R.id.loanNextTip));
        id.findViewById(R.id.loanNextLayout).performClick();
        // The screen finishes after the save, and the asserts below read the card back from the
        // backend.
        waitFor("ID card saved", id::isFinishing);
        assertEquals("310101198001010011", dealer().get("certCodeLeg").getAsString());
        assertEquals("张三", dealer().get("custNameLeg").getAsString());

        // the business licence
        screen.findViewById(R.id.licenseUploadId).performClick();
        PhotographLicenseActivity lic = Robolectric.buildActivity(PhotographLicenseActivity.class, shadowOf(screen).getNextStartedActivity()).setup().get();
        type(lic, R.id.legalPersonEdit, "张三");
        type(lic, R.id.enterpriseNameEdit, "好邻居便利店有限公司");
        type(lic, R.id.licenseNumberEdit, "91310000MA1234567X");
        lic.findViewById(R.id.loanNextLayout).performClick();
        waitFor("licence saved", lic::isFinishing);
        // After the licence is saved, the backend's noComplete field reads "R".
        assertEquals("R", dealer().get("noComplete").getAsString());

        // back on the dealer screen: the sections show what was sent
        info.pause().resume();
        waitFor("reload", () -> screen.findViewById(R.id.legInfoId).getVisibility() == View.VISIBLE);
        assertEquals("身份证", text(screen, R.id.legCertTypeId));
        assertEquals("91310000MA1234567X", text(screen, R.id.licenseNoId));

        // province, city, district pickers
        screen.findViewById(R.id.provinceSelectId).performClick();
        // Position 1 on the province wheel, then the first city and the first district, give the
        // region text and district code 320102 checked below.
        PopupWindow p1 = pick(null, 1);
        PopupWindow p2 = pick(p1, 0);
        pick(p2, 0);
        waitFor("region", () -> "江苏省南京市玄武区".equals(text(screen, R.id.regionTextId)));
        assertEquals("320102", dealer().get("districtCode").getAsString());

        // the clause must be accepted, then the information is submitted
        screen.findViewById(R.id.submitButtonId).performClick();
        // With every section filled, only the clause is left to report.
        assertEquals("您需要确认条款！", ShadowToast.getTextOfLatestToast());
        screen.findViewById(R.id.agreeButtonId).performClick();
        screen.findViewById(R.id.submitButtonId).performClick();
        waitFor("saved", screen::isFinishing);
        // A successful submit leaves the dealer marked complete on the backend.
        assertTrue(dealer().get("complete").getAsBoolean());
    }

    @Test
    public void submitWithoutALoadedDealerDoesNothing() throws Exception {
        // the server does not know the dealer, so nothing is loaded; a tap on submit then neither crashes nor sends
        Intent unknown = withDealer(OnlineLoanInformationActivity.class).putExtra("dealerCode", "KH9999");
        OnlineLoanInformationActivity online = Robolectric.buildActivity(OnlineLoanInformationActivity.class, unknown).setup().get();
        // The toast marks the end of the failed load, so the tap below comes after it.
        waitFor("refusal", () -> "商户信息无效".equals(ShadowToast.getTextOfLatestToast()));
        online.findViewById(R.id.submitButtonId).performClick();
        assertFalse(online.isFinishing());

        // Cleared so the wait below sees only the toast from the second screen.
        ShadowToast.reset();
        // Reuses the intent, still carrying KH9999, for the information screen.
        unknown.setClass(RuntimeEnvironment.getApplication(), MyInformaitionActivity.class);
        MyInformaitionActivity mine = Robolectric.buildActivity(MyInformaitionActivity.class, unknown).setup().get();
        waitFor("refusal", () -> "商户信息无效".equals(ShadowToast.getTextOfLatestToast()));
        mine.findViewById(R.id.submitButtonId).performClick();
        assertFalse(mine.isFinishing());
    }

    @Test
    public void cancellingTheCityWheelSavesTheProvinceAlone() throws Exception {
        OnlineLoanInformationActivity screen = Robolectric.buildActivity(OnlineLoanInformationActivity.class,
                withDealer(OnlineLoanInformationActivity.class)).setup().get();
        waitFor("dealer", () -> "请选择您的所在区域".equals(text(screen, R.id.regionTextId)));
        screen.findViewById(R.id.provinceSelectId).performClick();
        PopupWindow p1 = pick(null, 0);
        // Waits for the city wheel to replace the province popup before cancelling it.
        waitFor("city wheel", () -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != p1);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.wheelCancelButton).performClick();
        waitFor("region", () -> "上海市".equals(text(screen, R.id.regionTextId)));
        // Cancelling the city wheel keeps the province and saves an empty city code.
        assertEquals("", dealer().get("cityCode").getAsString());
    }

    @Test
    public void aCompleteDealerTakesALoanForTheOrderAndMyLoansListsIt() throws Exception {
        // Sets the dealer complete directly in the backend so the pay screen takes the loan path.
        dealer().addProperty("complete", true);
        // Clears any listener left by another test.
        DhCloudSdk.listener = null;
        Intent payIntent = new Intent(RuntimeEnvironment.getApplication(), WantToPayActivity.class)
                .putExtra("appKey", "APPKEY01").putExtra("dealerCode", "KH0001")
                .putExtra("orderId", "DD20240001").putExtra("payAmount", 1200f);
        WantToPayActivity pay = Robolectric.buildActivity(WantToPayActivity.class, payIntent).setup().get();
        // The amount is shown as the float's string, 1200.0.
        waitFor("order", () -> "1200.0".equals(text(pay, R.id.amountTextId)));
        pay.findViewById(R.id.advanceRadioId).performClick();
        pay.findViewById(R.id.nextButtonLayoutId).performClick();
        // the loan is made and its page opens in the browser
        waitFor("loan page", () -> {
            // Peeked, so the started intent stays queued for the read below.
            Intent i = shadowOf(pay).peekNextStartedActivity();
            return i != null && Intent.ACTION_VIEW.equals(i.getAction());
        });
        String page = shadowOf(pay).getNextStartedActivity().getDataString();
        // The page link carries the amount with two decimals, 1200.00, and the order id.
        assertTrue(page, page.contains("srcAmount=1200.00") && page.contains("orderId=DD20240001"));

        ListView list = Robolectric.buildActivity(MyLoanActiviy.class, withDealer(MyLoanActiviy.class)).setup().get().findViewById(R.id.loanListView);
        // The list fills once the loans arrive, so its count is polled rather than read at once.
        waitFor("my loans", () -> list.getAdapter().getCount() == 1);
        View row = list.getAdapter().getView(0, null, list);
        assertTrue(((TextView) row.findViewById(R.id.productName)).getText().toString().contains("经销商赊销贷"));
    }

    @Test
    public void anIncompleteDealerIsSentToTheLoanStartAndAFailureReachesTheListener() throws Exception {
        PayResponse[] got = new PayResponse[1];
        // Captures the response the SDK reports; the code and share callbacks are not used here.
        DhCloudSdk.listener = new com.wellavan.dhcloud.SdkListener() {
            public void onResp(PayResponse r) { got[0] = r; }
            public void onCode(com.wellavan.dhcloud.CodeInfo c) { }
            public void onShare(com.wellavan.dhcloud.ShareInfo s) { }
        };
        Intent payIntent = new Intent(RuntimeEnvironment.getApplication(), WantToPayActivity.class)
                .putExtra("appKey", "APPKEY01").putExtra("dealerCode", "KH0001")
                .putExtra("orderId", "DD20240001").putExtra("payAmount", 1200f);
        WantToPayActivity pay = Robolectric.buildActivity(WantToPayActivity.class, payIntent).setup().get();
        waitFor("order", () -> "1200.0".equals(text(pay, R.id.amountTextId)));
        pay.findViewById(R.id.advanceRadioId).performClick();
        pay.findViewById(R.id.nextButtonLayoutId).performClick();
        // This test does not mark the dealer complete, so the next step opens the loan start
        // rather than a loan page.
        waitFor("loan start", () -> shadowOf(pay).peekNextStartedActivity() != null);
        assertEquals(StartOnlineLoanActivity.class.getName(), shadowOf(pay).getNextStartedActivity().getComponent().getClassName());

        // an unknown dealer: my loans reports the server's code and closes
        MyLoanActiviy loans = Robolectric.buildActivity(MyLoanActiviy.class, withDealer(MyLoanActiviy.class).putExtra("dealerCode", "KH9999")).setup().get();
        // The response is set from the screen's callback, so it is polled until present.
        waitFor("refusal", () -> got[0] != null);
        assertEquals("E001", got[0].code);
        assertTrue(loans.isFinishing());
        // Only checks that the response carries a message.
        assertNotSame(null, got[0].message);
    }
}
