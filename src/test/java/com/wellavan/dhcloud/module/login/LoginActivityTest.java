/*
 * Drives LoginActivity's SMS login against a local backend that setUp starts and tearDown stops
 * for each test. Most tests follow the same path. They type a number and tap for a code. They
 * answer the captcha by feeding the bridge WebView a queued nativeComponent message. Then they
 * read the code the backend recorded and log in. Results are read from the next activity intent,
 * toasts, AppUtils session values and stored counters. Session.await polls each condition because
 * the backend's replies arrive asynchronously.
 */
package com.wellavan.dhcloud.module.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.EditText;

import app.util.AppUtils;

import com.wellavan.dhcloud.R;
import com.wellavan.dhcloud.jsbridge.BridgeWebView;
import com.wellavan.dhcloud.module.h5.H5ContentActivity;
import com.wellavan.dhcloud.module.login.bean.SelectedSupplier;
import com.wellavan.dhcloud.module.main.MainActivity;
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
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;

import stub.server.Backend;
import storage.AppContextHolder;

/** Login by SMS code against the backend stand-in, with the captcha answered through the bridge. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    /**
     * Tests read this server's "login" section to see what the app sent, such as the SMS codes it
     * issued per number.
     */
    private Backend backend;
    private Application app;

    @Before
    public void setUp() {
        LicenceState.pass();
        backend = TestBackend.start();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /**
     * Peeks without consuming, so the same intent is still there for a later
     * getNextStartedActivity; returns null when nothing was started or the intent names no
     * component.
     */
    private String nextStarted() {
        Intent next = shadowOf(app).peekNextStartedActivity();
        return next == null || next.getComponent() == null ? null : next.getComponent().getClassName();
    }

    /** Enters the number, asks for a code, and the captcha page answers through nativeComponent. */
    private LoginActivity requestCode(String mobile) throws Exception {
        // setup() takes the activity through create, start and resume, so its views exist before
        // they are looked up.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.edit_mobile)).setText(mobile);
        login.findViewById(R.id.button_getverifycode).performClick();
        // The captcha layout must be showing before the bridge message is sent, otherwise the hide
        // check further down proves nothing.
        assertEquals(View.VISIBLE, login.findViewById(R.id.layout_captcha).getVisibility());

        // The bridge wraps a plain WebView, and the URL handling lives in that WebView's client,
        // which the shadow exposes.
        WebView web = (WebView) ((BridgeWebView) login.findViewById(R.id.webview_captcha)).getView();
        WebViewClient page = shadowOf(web).getWebViewClient();
        // The captcha result as the page posts it: a ticket and a random string nested under
        // android.params.
        String data = "{\"android\":{\"params\":{\"ticket\":\"t-1\",\"randstr\":\"r-1\"}}}";
        String queue = new JSONArray().put(new JSONObject().put("handlerName", "nativeComponent")
                .put("data", data).put("callbackId", "cb_1")).toString();
        // First the signal that messages are queued, then the queue's contents. URLEncoder writes
        // spaces as the form-style '+', so the replace turns them into the %20 of URL
        // percent-encoding.
        page.shouldOverrideUrlLoading(web, "yy://__QUEUE_MESSAGE__/");
        page.shouldOverrideUrlLoading(web, "yy://return/_fetchQueue/" + URLEncoder.encode(queue, "UTF-8").replace("+", "%20"));
        // The layout turning GONE shows that the bridge delivered the message to the
        // nativeComponent handler.
        assertEquals(View.GONE, login.findViewById(R.id.layout_captcha).getVisibility());
        return login;
    }

    private void enterCodeAndLogin(LoginActivity login, String code) {
        ((EditText) login.findViewById(R.id.edit_verifycode)).setText(code);
        ((CheckBox) login.findViewById(R.id.checkbox_agreement)).setChecked(true);
        // The login button is only asserted visible once both the code and the agreement checkbox
        // are filled.
        assertEquals(View.VISIBLE, login.findViewById(R.id.button_login).getVisibility());
        login.findViewById(R.id.button_login).performClick();
    }

    @Test
    public void smsLoginWithSeveralSuppliersGoesToSupplierChoice() throws Exception {
        LoginActivity login = requestCode(Session.MOBILE);
        // The countdown appears once the code request has been answered, so the code exists on the
        // backend by then.
        Session.await("the code's countdown", () ->
                login.findViewById(R.id.text_getverifycode_countdown).getVisibility() == View.VISIBLE);

        // Session.smsCode reads the code the backend issued to this number, so the login uses the
        // real code.
        enterCodeAndLogin(login, Session.smsCode(backend, Session.MOBILE));

        Session.await("the supplier choice", () -> nextStarted() != null);
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(SelectSupplierActivity.class.getName(), next.getComponent().getClassName());
        // The "from" extra tells the supplier screen which flow reached it.
        assertEquals(SelectSupplierActivity.FROM_LOGIN, next.getStringExtra("from"));
        assertFalse(AppUtils.getToken().isEmpty());
        assertEquals(Session.MOBILE, AppUtils.getMobile());
        assertTrue(login.isFinishing());
    }

    @Test
    public void oneSupplierGoesStraightToMain() throws Exception {
        LoginActivity login = requestCode(Session.MOBILE_ONE_SUPPLIER);
        // Waits on the backend's record of the issued code for this exact number rather than on
        // the countdown.
        Session.await("the SMS code", () -> backend.section("login").has("smsCodes")
                && backend.section("login").getAsJsonObject("smsCodes").has(Session.MOBILE_ONE_SUPPLIER));

        enterCodeAndLogin(login, Session.smsCode(backend, Session.MOBILE_ONE_SUPPLIER));

        Session.await("the main screen", () -> nextStarted() != null);
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("s1", ((SelectedSupplier) next.getSerializableExtra("supplier_info")).getSupplierId());
        assertTrue(next.getBooleanExtra("fromLogin", false));
        assertEquals("t1", AppUtils.getTenantId());
    }

    @Test
    public void wrongCodeShowsServerMessageAndCountsTheError() throws Exception {
        LoginActivity login = requestCode(Session.MOBILE);
        Session.await("the SMS code", () -> backend.section("login").has("smsCodes"));
        // Picks a code that cannot match: when the issued code is 111111 the wrong one is 222222,
        // otherwise it is 111111.
        String wrong = "111111".equals(Session.smsCode(backend, Session.MOBILE)) ? "222222" : "111111";

        enterCodeAndLogin(login, wrong);

        // The toast carries the server's own refusal text, not a local string.
        Session.await("the refusal", () -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        // The counter defaults to 0 here, so one refused attempt must leave it at exactly 1.
        assertEquals(1L, AppContextHolder.getKeyValue("login_errorcount", 0L));
        assertNull(nextStarted());
        // No token is stored after a refused login.
        assertEquals("", AppUtils.getToken());
    }

    @Test
    public void unknownNumberIsRefusedWithServerMessage() throws Exception {
        // An unregistered number is refused at the code request, before any login.
        requestCode("13900009999");
        Session.await("the refusal", () -> "该手机号未注册".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void emptyNumberIsCaughtBeforeAnyRequest() {
        // No number is typed, so the activity's own check must reject the tap.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.button_getverifycode).performClick();

        assertEquals(login.getString(R.string.please_tophone), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, login.findViewById(R.id.layout_captcha).getVisibility());
        // With no smsCodes entry the backend was never asked to send a code.
        assertFalse(backend.section("login").has("smsCodes"));
    }

    @Test
    public void noReplyShowsNetworkError() throws Exception {
        // Stopping the server first means the code request gets no reply at all.
        backend.stop();
        requestCode(Session.MOBILE);
        Session.await("the network error", () -> RuntimeEnvironment.getApplication().getString(R.string.net_error)
                .equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void protocolLinksOpenTheirPages() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();

        login.findViewById(R.id.text_login_useprotocol).performClick();
        // getNextStartedActivity consumes each intent, so the second call returns the privacy
        // page's intent.
        Intent use = shadowOf(app).getNextStartedActivity();
        login.findViewById(R.id.text_login_privacyprotocol).performClick();
        Intent privacy = shadowOf(app).getNextStartedActivity();

        assertEquals(H5ContentActivity.class.getName(), use.getComponent().getClassName());
        // Both pages are built from the backend's base URL plus a fixed path and isFromApp=1.
        assertEquals(backend.url() + "/h5fw/#/_react_/useProtocol?isFromApp=1", use.getStringExtra("url"));
        assertEquals(backend.url() + "/h5fw/#/_react_/privacyProtocol?isFromApp=1", privacy.getStringExtra("url"));
    }
}
