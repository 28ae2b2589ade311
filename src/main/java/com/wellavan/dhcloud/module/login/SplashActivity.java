/*
 * Launch screen that decides whether to restore a stored session or send the user to
 * LoginActivity. Unless fine location is already granted or the agreement was accepted earlier, it
 * first shows a two-page agreement panel. Acceptance is saved in the protocol_setting preferences,
 * and then location permissions are requested through EasyPermissions. initAndRoute creates the
 * SplashHandler, initializes the map SDK and QbSdk, and routes on the stored token and two cache
 * files. The route goes straight to the main screen, to network requests whose replies
 * SplashHandler chains, or to gotoLogin.
 */
package com.wellavan.dhcloud.module.login;

import app.core.CachePaths;
import app.network.HttpRequestManager;
import app.util.AppUtils;
import app.util.DebugLog;
import app.util.FileUtils;

import login.request.RefreshTokenRequest;
import login.request.SelectSupplierRequest;
import login.request.SessionCheckRequest;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.common.BaiduMapSDKException;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.tencent.smtt.sdk.QbSdk;
import com.wellavan.dhcloud.R;
import com.wellavan.dhcloud.app.DHApplication;
import com.wellavan.dhcloud.common.base.BaseActivity;
import com.wellavan.dhcloud.module.login.bean.MyURLSpan;
import com.wellavan.dhcloud.module.login.bean.SelectedSupplier;
import com.wellavan.dhcloud.module.login.http.responseModel.HttpLoginResponse;
import com.wellavan.dhcloud.module.login.http.responseModel.HttpRefreshTokenResponse;
import com.wellavan.dhcloud.module.login.http.responseModel.HttpSelectSupplierResponse;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;

public class SplashActivity extends BaseActivity implements pub.devrel.easypermissions.EasyPermissions.PermissionCallbacks, pub.devrel.easypermissions.EasyPermissions.RationaleCallbacks {
    /**
     * Created in initAndRoute and passed to each request sent from here, so replies arrive in
     * SplashHandler; null before that.
     */
    private SplashHandler handler;
    /**
     * Read from the launch intent in initAndRoute; forwarded to LoginActivity by gotoLogin and to
     * AppUtils.judgeJumpMain.
     */
    private String messageId;
    /**
     * True while the accept page of the agreement panel shows, false on the exit page; only the
     * two click handlers flip it.
     */
    private boolean isFirstPage=true;

    @Override
    public int getLayoutId() {
        return R.layout.activity_splash;
    }

    @Override
    public void initData() {
        // When the launch intent carries FLAG_ACTIVITY_BROUGHT_TO_FRONT, the activity closes
        // without showing the agreement or routing.
        if (0 != (getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT)) {
            finish();
            return;
        }
        checkPermissionAndProtocol();
    }

    @Override
    public void initView() {

    }

    /**
     * EasyPermissions invokes this once every permission for this request code is granted. It is
     * also called directly after the agreement is accepted and on result code 17: without the
     * location permissions it asks for them, and the answer comes back through
     * onRequestPermissionsResult (granted: here again; denied: onPermissionsDenied).
     */
    @pub.devrel.easypermissions.AfterPermissionGranted(2184)
    private void permissionJudge() {
        // Both coarse and fine location must be held; holding only one still triggers the request.
        String[] perms = {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};
        if (pub.devrel.easypermissions.EasyPermissions.hasPermissions(this, perms)) {
            initAndRoute();
        } else {
            // 2184 must match the AfterPermissionGranted code, so that a full grant calls this
            // method again.
            pub.devrel.easypermissions.EasyPermissions.requestPermissions(this, getString(R.string.splash_permission_rationale), 2184, perms);
        }
    }

    /**
     * Receives the HTTP replies posted by requests sent from this activity, then either chains the
     * next request or leaves the splash. It reaches the activity only through a WeakReference, so
     * the handler does not keep a finished activity alive, and replies arriving after collection
     * are dropped.
     */
    private static class SplashHandler extends Handler {
        private WeakReference activityRef;

        @Override
        public void dispatchMessage(Message msg) {
            SplashActivity activity = ((SplashActivity) activityRef.get());
            if (activity != null) {
                // what 3 carries an HttpLoginResponse. On success with a selected supplier, it
                // sends SelectSupplierRequest with that supplier's custom, supplier and tenant ids
                // and its type. A null or failed reply, or one without a selected supplier, goes
                // to login.
                if (msg.what == 3) {
                    HttpLoginResponse response = (HttpLoginResponse) msg.obj;
                    if (response != null && response.isSuccess()) {
                        if (response.getData() != null && response.getData().getSelectedSupplier() != null) {
                            SelectedSupplier selectedSupplier = response.getData().getSelectedSupplier();
                            SelectSupplierRequest selectSupplierRequest = new SelectSupplierRequest(getHandler(activity), selectedSupplier.getCustomId(), selectedSupplier.getSupplierId(), selectedSupplier.getTenantId(), selectedSupplier.getType());
                            HttpRequestManager.getInstance().addRequest(selectSupplierRequest);
                        } else {
                            activity.gotoLogin();
                        }
                    } else {
                        activity.gotoLogin();
                    }
                } else if (msg.what == 8) {
                    HttpRefreshTokenResponse refreshResponse = (HttpRefreshTokenResponse) msg.obj;
                    if (refreshResponse == null || !refreshResponse.isSuccess()) {
                        activity.gotoLogin();
                    } else {
                        SessionCheckRequest sessionCheckRequest = new SessionCheckRequest(getHandler(activity));
                        HttpRequestManager.getInstance().addRequest(sessionCheckRequest);
                    }
                } else if (msg.what == 5) {
                    // Only a null reply or null data goes to login here; otherwise the data and
                    // the launch messageId go to judgeJumpMain. Other what values are ignored.
                    HttpSelectSupplierResponse httpSelectSupplierResponse = (HttpSelectSupplierResponse) msg.obj;
                    if (httpSelectSupplierResponse == null || httpSelectSupplierResponse.getData() == null) {
                        activity.gotoLogin();
                    }else {
                        AppUtils.judgeJumpMain(activity, getMessageId(activity), httpSelectSupplierResponse.getData(), false);
                    }
                }
            }
        }

        private SplashHandler(SplashActivity activity) {
            this.activityRef = new WeakReference(activity);
        }
    }

    /**
     * Returns null until initAndRoute has run; the handler passes it to each follow-up request.
     */
    static SplashHandler getHandler(SplashActivity splashActivity) {
        return splashActivity.handler;
    }

    static String getMessageId(SplashActivity splashActivity) {
        return splashActivity.messageId;
    }

    /**
     * Reached from checkPermissionAndProtocol, permissionJudge and onPermissionsDenied, so routing
     * happens whether or not location was granted.
     */
    private void initAndRoute() {
        handler = new SplashHandler(this);
        messageId = getIntent().getStringExtra("messageId");
        // Consent is recorded before initialize; a BaiduMapSDKException from initialize is caught,
        // so routing continues.
        SDKInitializer.setAgreePrivacy(getApplicationContext(), true);
        try {
            SDKInitializer.initialize(getApplicationContext());
        } catch (BaiduMapSDKException e) {
        }

        //腾讯
        HashMap<String, Object> map = new HashMap<>();
        map.put("use_speedy_classloader", true);
        map.put("use_dexloader_service", true);
        QbSdk.initTbsSettings(map);
        // expire_time is compared directly with System.currentTimeMillis, so it must use the same
        // unit.
        long valid_time = AppUtils.getValidTime();
        long expire_time = AppUtils.getExpireTime();
        long current_time = System.currentTimeMillis();
        String token = AppUtils.getToken();
        String cache = CachePaths.autoCachePath;
        String login = cache + "login";
        String supplier = cache + "supplier";
        String json_http_login = FileUtils.readTxtFile(login, this);// 读取登录文件
        String json_http_select_supplier = FileUtils.readTxtFile(supplier, this);// 读取供应商文件

        if (!TextUtils.isEmpty(token)) {// 检查是否有可用token
            if (expire_time < current_time) {// 检查token是否超时
                gotoLogin();// 跳转登录
            } else if (TextUtils.isEmpty(json_http_login)
                    || TextUtils.isEmpty(json_http_select_supplier)) {// 检查登录和供应商文件是否可用
                // Refreshes when less than half the validity remains. With valid_time 7200 and
                // 3000 left, 3000 < 3600, so RefreshTokenRequest is sent; with 5000 left, a
                // SessionCheckRequest is sent instead. Zero or negative times skip the refresh.
                if (valid_time > 0 && expire_time > 0 && expire_time - current_time < (valid_time * 50 / 100)) {// 如果缺少文件，那么检查是否需要刷新token
					DebugLog.debugTokenMsg("token login send retoken now"
							+ "|expire|valid " + String.format("%s|%s|%s", current_time, expire_time, valid_time));
                    RefreshTokenRequest retokenRequest = new RefreshTokenRequest(handler);
                    HttpRequestManager.getInstance().addRequest(retokenRequest);
                } else {
                    SessionCheckRequest sessionCheckRequest = new SessionCheckRequest(handler);
                    HttpRequestManager.getInstance().addRequest(sessionCheckRequest);
                }
            } else {// 自动跳转
                autoGotoMain(json_http_login, json_http_select_supplier);
            }
        } else {
            gotoLogin();
        }
    }

    /**
     * Holding fine location alone skips both the agreement and the permission request. Otherwise
     * the panel appears unless protocol_setting has state "1".
     */
    private void checkPermissionAndProtocol() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            initAndRoute();
        } else {
            SharedPreferences protocolSetting = getSharedPreferences("protocol_setting", Context.MODE_PRIVATE);
            if("1".equals(protocolSetting.getString("state",""))){
                initAndRoute();
            }else {
                Button confirmButton = findViewById(R.id.confirm_button);
                Button cancelButton = findViewById(R.id.cancel_button);
                TextView firstPageText = findViewById(R.id.first_page_text);
                TextView secondPageText = findViewById(R.id.second_page_text);
                // The links are built before the panel becomes visible.
                setupProtocolText(secondPageText);
                findViewById(R.id.cl_agreement).setVisibility(View.VISIBLE);
                // Buttons work as a two-page state machine driven by isFirstPage: the confirm
                // button ("enter") accepts, the cancel button leads to the exit page.
                confirmButton.setOnClickListener(view -> onSecondaryButtonClick(protocolSetting, confirmButton, cancelButton,firstPageText,secondPageText, view));
                cancelButton.setOnClickListener(view -> onPrimaryButtonClick(confirmButton,cancelButton,firstPageText,secondPageText,view));
            }
        }
    }

    /**
     * Cancel-button handler. On the accept page it switches to the exit page with next step and
     * exit labels. On the exit page it closes without saving state, so the panel appears again on
     * the next launch.
     */
    private void onPrimaryButtonClick(Button confirmButton, Button cancelButton, TextView firstPageText, TextView secondPageText, View v) {
        if (isFirstPage) {
            isFirstPage = false;
            confirmButton.setText(getString(R.string.next_step));
            cancelButton.setText(getString(R.string.exit));
            firstPageText.setText(getString(R.string.first_page_content));
            secondPageText.setText(getString(R.string.second_page_content));
        } else {
            finish();
        }
    }

    /**
     * Confirm-button handler. On the accept page it hides the panel, saves state "1" so later
     * launches skip the panel, and starts the permission check. On the exit page it returns to the
     * accept page and restores the links.
     */
    private void onSecondaryButtonClick(SharedPreferences protocolSetting, Button confirmButton, Button cancelButton, TextView firstPageText, TextView secondPageText, View v) {
        if (isFirstPage) {
            findViewById(R.id.cl_agreement).setVisibility(View.GONE);
            protocolSetting.edit().putString("state","1").apply();
            permissionJudge();
        } else {
            isFirstPage = true;
            confirmButton.setText(getString(R.string.enter));
            cancelButton.setText(getString(R.string.cancel));
            firstPageText.setText(getString(R.string.first_page_content_1));
            setupProtocolText(secondPageText);
        }
    }

    /**
     * Fills the three placeholders with bracketed agreement names and turns each name into a
     * colored MyURLSpan link.
     */
    private void setupProtocolText(TextView secondPageText) {
        String secondContent = getString(R.string.second_page_content_1);
        String oneFormat = "%1$s";
        String twoFormat = "%2$s";
        String threeFormat = "%3$s";
        // Positions come from the unformatted template, before String.format replaces the
        // placeholders.
        int index1 = secondContent.indexOf(oneFormat);
        int index2 = secondContent.indexOf(twoFormat);
        int index3 = secondContent.indexOf(threeFormat);
        String oneStr = getString(R.string.use_protocol);
        oneStr = "《"+ oneStr +"》";
        String twoStr = getString(R.string.privacy_protocol);
        twoStr = "《"+ twoStr +"》";
        String threeStr = getString(R.string.rule_custom_config_name);
        threeStr = "《"+ threeStr +"》";
        secondContent = String.format(secondContent,oneStr,twoStr,threeStr);
        SpannableString spannableString = new SpannableString(secondContent);

        MyURLSpan useProtocolURLSpan = new MyURLSpan(SplashActivity.this,MyURLSpan.URL_USEPROTOCOL, "", 0);
        spannableString.setSpan(useProtocolURLSpan, index1, index1+ oneStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ForegroundColorSpan foreColor = new ForegroundColorSpan(Color.parseColor("#0091FF"));
        spannableString.setSpan(foreColor, index1, index1+ oneStr.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        MyURLSpan privacyProtocolURLSpan = new MyURLSpan(SplashActivity.this,MyURLSpan.URL_PRIVACYPROTOCOL, "", 0);
        // After formatting, the second name moves by oneStr.length() minus the 4 characters of
        // "%1$s". If oneStr has 8 characters and "%2$s" sat at 20, the link spans 24 to 24 plus
        // twoStr.length(). This assumes each placeholder appears once, in order.
        spannableString.setSpan(privacyProtocolURLSpan, index2+ oneStr.length()-4, index2+ oneStr.length()+twoStr.length()-4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        foreColor = new ForegroundColorSpan(Color.parseColor("#0091FF"));
        spannableString.setSpan(foreColor, index2+ oneStr.length()-4, index2+ oneStr.length()+twoStr.length()-4, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        MyURLSpan permissionURLSpan = new MyURLSpan(SplashActivity.this,MyURLSpan.URL_PERMISSION, "", 0);
        // Shifted by both earlier replacements, hence minus 8 for two 4-character placeholders.
        spannableString.setSpan(permissionURLSpan, index3+ oneStr.length()+twoStr.length()-8, index3+ oneStr.length()+twoStr.length()+threeStr.length()-8, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        foreColor = new ForegroundColorSpan(Color.parseColor("#0091FF"));
        spannableString.setSpan(foreColor, index3+ oneStr.length()+twoStr.length()-8, index3+ oneStr.length()+twoStr.length()+threeStr.length()-8, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        secondPageText.setText(spannableString);
        // Without LinkMovementMethod, taps on the span ranges never reach MyURLSpan.onClick.
        secondPageText.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * A parse failure or missing data in either cached JSON goes to login. The supplier file is
     * read only after the login file passes.
     */
    public void autoGotoMain(String login, String supplier) {
        long login_start = System.currentTimeMillis();
        Gson gson = new Gson();
        HttpLoginResponse login_data = null;
        try {
            login_data = gson.fromJson(login, HttpLoginResponse.class);
        } catch (JsonParseException e) {
        }
        if (login_data != null && login_data.getData() != null) {// 鉴权登录文件
            HttpLoginResponse.LoginData info = login_data.getData();
            // Token, expiries, refresh token, mobile and uid are taken from AppUtils' stored
            // values instead of the cached JSON. The merged data is then serialized into
            // DHApplication.lastScheme.
            info.setToken(AppUtils.getToken());
            info.setTokenExpireTime(AppUtils.getExpireTime());
            info.setRefreshToken(AppUtils.getRetoken());
            info.setRefreshTokenExpireTime(AppUtils.getRetokenExpireTime());
            info.setMobile(AppUtils.getMobile());
            info.setUid(AppUtils.getUid());
            DHApplication.lastScheme = gson.toJson(login_data.getData());
            AppUtils.setUploadUrl(info.getUpload_url());
            AppUtils.setPnsUrl(info.getPns_url());
            AppUtils.setImageUrl(info.getImage_url());
        } else {// 登录文件出错，跳转登录页
            gotoLogin();
            return;
        }

        HttpSelectSupplierResponse supplier_data = null;
        try {
            supplier_data = gson.fromJson(supplier, HttpSelectSupplierResponse.class);
        } catch (JsonParseException e) {
        }
        if (supplier_data != null && supplier_data.getData() != null) {// 鉴权供应商文件
            SelectSupplierRequest.processSelectSupplierEvent(supplier_data.getData(), true, supplier);
            AppUtils.judgeJumpMain(this, messageId, supplier_data.getData(), false);
        } else {// 供应商文件出错，跳转登录页
            gotoLogin();
        }
        // Printed to standard output even when the supplier branch went to login.
        System.out.println("logintime = " + (System.currentTimeMillis() - login_start));
    }

    /**
     * Each failed route in this class ends here: the cache is cleared, LoginActivity opens with a
     * fade, and the splash finishes. messageId is forwarded only when non-empty.
     */
    public void gotoLogin() {
        AppUtils.clearCache();
        Intent intent = new Intent(this, LoginActivity.class);
        if (!TextUtils.isEmpty(messageId)) {// 传递消息信息
            intent.putExtra("messageId", messageId);
        }
        startActivity(intent);
        overridePendingTransition(R.anim.anim_alpha_in, R.anim.anim_alpha_out);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 17) {
            permissionJudge();
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {

    }

    /**
     * 用户未同意权限。
     */
    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // A denial does not block the app: routing proceeds without location.
        initAndRoute();
    }

    @Override
    public void onRationaleAccepted(int requestCode) {

    }

    /**
     * 用户在权限提示语中点击取消
     */
    @Override
    public void onRationaleDenied(int requestCode) {
        // The activity closes without routing.
        finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        pub.devrel.easypermissions.EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }
}
