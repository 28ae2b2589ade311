/*
 * Hosts a bridge-enabled web page inside a LinearLayout. The Intent constructor reads page
 * settings from extras and inflates the webview layout. It then wires alert and confirm dialogs,
 * media-permission handling, the file chooser and progress display, registers the JS handlers,
 * syncs cookies and loads the URL. The host Activity must be a BaseActivity, and it drives the
 * rest by forwarding onResume, onActivityResult, onRequestPermissionsResult, back presses and
 * onDestroy to the matching public methods. A media request from the page is held in
 * permissionRequest until runtime permissions are checked, and is then granted or denied. Results
 * from native screens come back either through onActivityResult or as EventBus events, which are
 * passed to callback fields on the host activity.
 */
package com.wellavan.dhcloud.module.h5.view;

import app.util.AppUtils;
import app.util.DebugLog;
import app.util.WebViewHelper;
import util.H5FaceVerifyHelper;

import login.request.SelectSupplierRequest;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.export.external.interfaces.PermissionRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;
import com.wellavan.dhcloud.R;
import com.wellavan.dhcloud.common.base.BaseActivity;
import com.wellavan.dhcloud.common.view.MessageDialog;
import com.wellavan.dhcloud.common.view.NoNetView;
import com.wellavan.dhcloud.jsbridge.BridgeHandler;
import com.wellavan.dhcloud.jsbridge.BridgeWebView;
import com.wellavan.dhcloud.jsbridge.BridgeWebViewClient;
import com.wellavan.dhcloud.jsbridge.CallBack;
import com.wellavan.dhcloud.module.h5.LocationPickerBridge;
import com.wellavan.dhcloud.module.login.http.responseModel.HttpSelectSupplierResponse;
import com.wellavan.dhcloud.module.thirdpart.zbar.ContinuousScanCaptureActivity;

import app.bridge.result.ChooseImageResult;
import app.bridge.result.LocationResult;
import app.bridge.result.OcrResult;
import app.bridge.result.QrCodeResult;
import app.bridge.result.SupplierHolder;

import app.core.AppManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class H5BridgeLay extends LinearLayout implements ActivityCompat.OnRequestPermissionsResultCallback {
    private NoNetView noNetView;
    private ProgressBar progressBar;
    private String url;
    private String title;
    private String referrer;
    /**
     * Set only by the page's setBackEnable handler. When true, backProcess hands the back press to
     * the page's onBackPress handler instead of moving through web history.
     */
    private boolean backEnabled = false;//是否触发前端返回事件
    private Context hostContext;
    /**
     * Lets onResume skip the onShow notification on its first call, so the page hears onShow only
     * on later returns to the foreground.
     */
    private boolean firstResume = true;
    /**
     * Kept as a string; SwitchSupplier compares it with "0" and "1", so a missing extra matches
     * neither.
     */
    private String fromMain;//0:不从主页面进入 1:从主页面进入
    /**
     * Filled by the three-argument openFileChooser. It is answered with a single Uri, or null, in
     * onActivityResult for request code 1, then cleared.
     */
    private ValueCallback filePathCallback;// 上传文件回调
    /**
     * Filled by onShowFileChooser and answered in the same request-code-1 branch with a Uri array,
     * which is empty when nothing was picked.
     */
    private ValueCallback uploadMessage; //上传文件回调（Uri数组）

    private String faceVerifyFlag;//1 开启腾讯云人脸核身
    private String navigationStyle;//导航栏样式  custom：自定义导航栏
    private String navigationBarTextStyle;//导航栏标题颜色

    public RelativeLayout titleBar;

    public ImageView backButton;
    private View statusBarView;
    public TextView titleText;

    private MessageDialog dialog;

    /**
     * Request codes passed in showPermissionDialog and checked in onRequestPermissionsResult;
     * results carrying any other code are ignored there.
     */
    public static int cameraRequestCode = 102;
    public static int audioRequestCode = 103;
    public static int cameraAndAudioRequestCode = 104;

    /**
     * Pending media request from the page, kept from onPermissionRequest until the user answers
     * the runtime prompt. It is not cleared after grant or deny, so enterTrtcFaceVerify's history
     * fallback runs only when no request has arrived.
     */
    private PermissionRequest permissionRequest;

    private BridgeWebView webView;
    /**
     * Set from outside this class. onActivityResult for request code 116 sends the scan results
     * through it once and then nulls it.
     */
    public CallBack nativeCallback;

    /**
     * Re-syncs cookies for the current url whenever the token-change broadcast arrives. It is
     * registered at the end of initViews and removed in onDestroy.
     */
    private BroadcastReceiver tokenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("dhcloud_token_modify")) {
                DebugLog.debugTokenMsg("token cockpit modify h5");
                AppUtils.syncCookies(hostContext,webView,url);
            }
        }
    };

    /**
     * Only the Intent constructor parses extras and builds the views. This constructor and the
     * next just keep the context, leaving webView and the other views unset.
     */
    protected H5BridgeLay(Context context) {
        super(context);
        hostContext = context;

    }

    protected H5BridgeLay(Context context, AttributeSet attrs) {
        super(context, attrs);
        hostContext = context;
    }

    /**
     * parseIntent must run before initViews, which reads navigationStyle, faceVerifyFlag, title
     * and url.
     */
    public H5BridgeLay(Context context, Intent intent) {
        super(context);
        hostContext = context;
        parseIntent(intent);
        initViews();
    }

    /**
     * The context is cast to Activity here and to BaseActivity in registerJsHandlers, so it must
     * be a BaseActivity.
     */
    private void initViews() {
        LayoutInflater inflater = LayoutInflater.from(hostContext);
        View view = inflater.inflate(R.layout.webview, null);
        view.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT));
        addView(view);
        statusBarView = findViewById(R.id.status_bar);
        // status_bar
        if ("custom".equals(navigationStyle)) {
            // 设置高度，沉浸真实状态栏高度
            statusBarView.getLayoutParams().height = AppUtils.getStatusBarHeight();
        } else {
            // Without the custom style the status-bar spacer collapses to zero height, so the
            // title bar sits at the top.
            statusBarView.getLayoutParams().height = 0;
        }
        webView = (BridgeWebView) findViewById(R.id.common_webview);
        WebViewHelper.setWebviewSetting((Activity) hostContext, webView);
            // 开启腾讯云人脸核身 trtc精简版
        if ("1".equals(faceVerifyFlag)) {
            H5FaceVerifyHelper.getInstance().setWebViewSettings(webView, hostContext);
        }

        titleBar = (RelativeLayout) findViewById(R.id.title_bar);

        backButton = (ImageView) findViewById(R.id.back_button);
        backButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                backProcess();
            }
        });
        titleText = (TextView) findViewById(R.id.title_text);
        if (!TextUtils.isEmpty(title)) {
            titleText.setText(title);
        }
        progressBar = (ProgressBar) findViewById(R.id.progressbar);
        noNetView = (NoNetView) findViewById(R.id.nonet_view);
        // Tapping the no-network view retries: it swaps back to the web view and reloads the
        // current page.
        noNetView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                noNetView.setVisibility(View.GONE);
                webView.setVisibility(View.VISIBLE);
                webView.reload();
            }
        });

        // H5WebViewClient routes load errors to the no-network view and lets WebViewHelper answer
        // intercepted requests.
        webView.setWebViewClient(new H5WebViewClient(webView));

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(com.tencent.smtt.sdk.WebView webView,
                                     String url, final String message,
                                     final JsResult result) {
                // Returning true after showing the dialog keeps the page's alert blocked until the
                // single button calls result.confirm. The dialog field is assigned first so the
                // listener can dismiss it.
                dialog = new MessageDialog(hostContext, "",
                        message,
                        MessageDialog.SINGLE_BUTTON,
                        new MessageDialog.ButtonClickListener() {
                            @Override
                            public void onClick(View v) {
                                switch (v.getId()) {
                                    case R.id.msg_dialog_btn3:
                                        dialog.dismiss();
                                        result.confirm();
                                        break;
                                    default:
                                        break;
                                }
                            }
                        });
                dialog.show();
                return true;
            }

            @Override
            public boolean onJsConfirm(com.tencent.smtt.sdk.WebView webView,
                                       String url, String message, final JsResult result) {
                // btn1 confirms and btn2 cancels, so the page's confirm() returns true or false
                // accordingly. Any other view id leaves the result pending.
                dialog = new MessageDialog(hostContext, "",
                        message,
                        MessageDialog.DOUBLE_BUTTON,
                        new MessageDialog.ButtonClickListener() {
                            @Override
                            public void onClick(View v) {
                                switch (v.getId()) {
                                    case R.id.msg_dialog_btn1:
                                        dialog.dismiss();
                                        result.confirm();
                                        break;
                                    case R.id.msg_dialog_btn2:
                                        dialog.dismiss();
                                        result.cancel();
                                        break;
                                    default:
                                        break;
                                }
                            }
                        });
                dialog.setTwoOkText(hostContext.getString(R.string.btn_ok));
                dialog.setTwoCancelText(hostContext.getString(R.string.btn_cancel));
                dialog.show();
                return true;
            }

            /**
             * 处理H5页面的权限授权
             * **/
            @Override
            public void onPermissionRequest(PermissionRequest request) {
                // The request is denied when its origin host differs from the host of
                // AppUtils.getServerUrl, unless face verification is on. Otherwise it is stored
                // and checked against runtime permissions. Example: with the flag off, an origin
                // on the server's own host still passes.
                if(request!=null){
                    // camera and microphone go to the app's server, or to a face verification page
                    if (request.getOrigin() != null && !"1".equals(faceVerifyFlag) && !TextUtils.equals(
                            request.getOrigin().getHost(), Uri.parse(AppUtils.getServerUrl()).getHost())) {
                        request.deny();
                        return;
                    }
                    if(request.getOrigin()!=null){
                        DebugLog.debugErrorMsg("onPermissionRequest 收到h5页面的授权请求");
                        permissionRequest = request;
                        checkMediaPermissions();
                    }
                }
            }

            @Override
            public void onProgressChanged(com.tencent.smtt.sdk.WebView webView, int i) {
                // While loading (progress below 100), the title bar and progress bar show and the
                // page stays hidden. At 100 the page is shown, and the title bar stays only when a
                // title was passed in.
                if (i != 100) {
                    titleBar.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.setProgress(i);
                    H5BridgeLay.this.webView.setVisibility(View.GONE);
                } else {
                    if (!TextUtils.isEmpty(title)) {
                        titleBar.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.GONE);
                    } else {
                        // 无title的情况
                        titleBar.setVisibility(View.GONE);
                        // With no title, the status-bar spacer is hidden as well, so the page
                        // fills the top area.
                        statusBarView.setVisibility(View.GONE);
                    }
                    H5BridgeLay.this.webView.setVisibility(View.VISIBLE);
                }
                super.onProgressChanged(webView, i);
            }

            @Override
            public boolean onShowFileChooser(
                    com.tencent.smtt.sdk.WebView webView, ValueCallback<Uri[]> filePathCallback,
                    FileChooserParams fileChooserParams) {
                // When face verification is on, the helper may take the request itself. The normal
                // image picker opens only if the helper returns false.
                if ("1".equals(faceVerifyFlag)) {
                    // 开启腾讯云人脸核身
                    if (H5FaceVerifyHelper.getInstance().recordVideoForApi21(
                            H5BridgeLay.this.webView, filePathCallback,
                            (Activity) hostContext, fileChooserParams)) {
                        return true ;
                    }
                }
                // Kept so onActivityResult can answer with a Uri array. Request code 1 below must
                // match the branch there.
                H5BridgeLay.this.uploadMessage = filePathCallback;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("image/*");
                ((Activity) hostContext).startActivityForResult(Intent.createChooser(i, "File Chooser"), 1);
                ((Activity) hostContext).overridePendingTransition(R.anim.activity_exit, R.anim.activity_enter);
                return true;
            }

            public void openFileChooser(ValueCallback uploadMsg) {
                openFileChooser(uploadMsg, "*/*");
            }

            public void openFileChooser(ValueCallback uploadMsg,
                                        String acceptType) {
                openFileChooser(uploadMsg, acceptType, null);
            }

            @Override
            public void openFileChooser(ValueCallback uploadFile, String acceptType,
                                        String capture) {
                if ("1".equals(faceVerifyFlag)) {
                    // 开启腾讯云人脸核身
                    if (H5FaceVerifyHelper.getInstance().recordVideoForApiBelow21(uploadFile,
                            acceptType, (Activity) hostContext)) {
                        return;
                    }
                }
                // This is the single-Uri callback. The picker still limits choices to images,
                // whatever acceptType was passed.
                filePathCallback = uploadFile;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("image/*");
                ((Activity) hostContext).startActivityForResult(Intent.createChooser(i, "File Chooser"), 1);
                ((Activity) hostContext).overridePendingTransition(R.anim.activity_exit, R.anim.activity_enter);
            }

        });

        registerJsHandlers();

        AppUtils.syncCookies(hostContext,webView,url);
        /**
         * 微信支付特殊处理（设置Referer）
         */
        if (url.startsWith("https://wx.tenpay.com/cgi-bin/mmpayweb-bin/checkmweb?")) {
            if (TextUtils.isEmpty(referrer)) {
                webView.loadUrl(url);
            } else {
                HashMap<String, String> extraHeaders = new HashMap<String, String>();
                extraHeaders.put("Referer", referrer);
                webView.loadUrl(url, extraHeaders);
            }
        } else {
            webView.loadUrl(url);
        }

        // This registration is balanced in onDestroy. The host has to call onDestroy, or this view
        // stays subscribed and the receiver stays registered.
        EventBus.getDefault().register(this);

        // 注册token修改时的广播
        registerBoradcastReceiver();
    }

    /**
     * Adds navigation, logout, supplier-switch and back-control handlers on top of the shared ones
     * from WebViewHelper. Handler names are matched exactly, so both logOut and logout are
     * registered.
     */
    private void registerJsHandlers() {
        WebViewHelper.registerBridge((BaseActivity) hostContext, webView);
        webView.registerHandler("goHome", new BridgeHandler() {

            @Override
            public void handler(String data, CallBack function) {
                // Defaults to false. Only a JSON body whose reload field is the string "true"
                // switches tab, and malformed data still goes home.
                boolean needSwitchTab = false;
                try {
                    JSONObject params = new JSONObject(data);
                    String reload = params.optString("reload");
                    needSwitchTab = "true".equals(reload);
                } catch (Exception e) {
                }
                AppUtils.backToHome(needSwitchTab);
            }
        });
        webView.registerHandler("logOut", new BridgeHandler() {

            @Override
            public void handler(String data, CallBack function) {
                AppUtils.backToLogin();
            }
        });
        webView.registerHandler("logout", new BridgeHandler() {

            @Override
            public void handler(String data, CallBack function) {
                AppUtils.backToLogin();
            }
        });
        webView.registerHandler("SwitchSupplier", new BridgeHandler() {

            @Override
            public void handler(String data, CallBack function) {
                try {
                    // Parses the page's payload as a supplier-selection response. Any exception
                    // during parsing or processing ends the switch silently.
                    HttpSelectSupplierResponse response = new Gson().fromJson(data, HttpSelectSupplierResponse.class);
                    if (response != null && response.getData() != null) {
                        SelectSupplierRequest.processSelectSupplierEvent(response.getData(), false, data);
                        AppUtils.setTenantId(response.getData().getTenantId());
                        AppUtils.setTenantUid(response.getData().getTenantUid());
                        // Navigation happens only when isMERP is not "1"; the tenant ids are set
                        // either way. judgeJumpMain gets true only for fromMain "0". With "1", the
                        // supplier is posted on EventBus and only this activity closes; with "0",
                        // null or any other value, every activity is finished.
                        if (!"1".equals(response.getData().getIsMERP())) {

                            AppUtils.judgeJumpMain((Activity) hostContext, "", response.getData(), "0".equals(H5BridgeLay.this.fromMain));
                            if ("1".equals(H5BridgeLay.this.fromMain)) {
                                EventBus.getDefault().post(new SupplierHolder(response.getData()));
                                ((Activity) hostContext).finish();
                            } else {
                                AppManager.getAppManager().finishAllActivity();
                            }
                        }
                    }
                } catch (Exception e) {
                }
            }
        });

        webView.registerHandler("setBackEnable", new BridgeHandler() {

            @Override
            public void handler(String data, CallBack function) {
                // Only the exact string "true" enables; anything else, including null or "TRUE",
                // disables.
                if ("true".equals(data)) {
                    backEnabled = true;
                } else {
                    backEnabled = false;
                }
            }
        });
    }

    /**
     * Missing extras stay null. The flag fields are compared literal-first, so null simply means
     * off.
     */
    private void parseIntent(Intent intent) {
        navigationStyle = intent.getStringExtra("navigationStyle");
        navigationBarTextStyle = intent.getStringExtra("navigationBarTextStyle");
        url = intent.getStringExtra("url");
        title = intent.getStringExtra("title");
        referrer = intent.getStringExtra("referrer");
        faceVerifyFlag = intent.getStringExtra("tencenth5face");
        fromMain = intent.getStringExtra("fromMain");
    }

    /**
     * Works from the resources the page asked for: video capture maps to CAMERA, audio capture to
     * RECORD_AUDIO, and other resource strings are ignored.
     */
    private void checkMediaPermissions() {
        if (this.permissionRequest != null
                && this.permissionRequest.getResources() != null
                && this.permissionRequest.getResources().length != 0) {

            String[] resources = this.permissionRequest.getResources();
            boolean hasCameraPermission = false;
            boolean hasAudioPermission = false;
            for (String resource : resources) {
                if ("android.webkit.resource.VIDEO_CAPTURE".equals(resource)) {
                    hasCameraPermission = true;
                } else if ("android.webkit.resource.AUDIO_CAPTURE".equals(resource)) {
                    hasAudioPermission = true;
                }
            }

            // Holds only the permissions not yet granted. If it stays empty, including when the
            // request named neither capture type, the request is granted at once.
            List<String> permissions = new ArrayList<>();
            String content = "";

            // 1. 检查相机权限
            if (hasCameraPermission && ContextCompat.checkSelfPermission(hostContext,
                    Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {

                permissions.add(Manifest.permission.CAMERA);
            }

            // 2. 检查录音权限
            if (hasAudioPermission && ContextCompat.checkSelfPermission(hostContext,
                    Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {

                permissions.add(Manifest.permission.RECORD_AUDIO);
            }

            // 3. 如果没有需要授权的权限，直接授权
            if (permissions.isEmpty()) {
                enterTrtcFaceVerify();
            } else {

                // The message and the request code follow what the page asked for, not what is
                // missing.
                if(hasCameraPermission && hasAudioPermission){
                    content = "此功能需要使用摄像头和录音权限";
                }else if(hasCameraPermission){
                    content = "此功能需要使用摄像头权限";
                }else if(hasAudioPermission){
                    content = "此功能需要使用录音权限";
                }

                showPermissionDialog(content,permissions,hasCameraPermission,hasAudioPermission);
            }
        }
    }

    /**
     * Nothing is requested until the dialog's single button is tapped. Example: the page asks for
     * both, but camera is already granted, so permissions holds only RECORD_AUDIO while the code
     * is cameraAndAudioRequestCode (104).
     */
    private void showPermissionDialog(String content, List<String> permissions, boolean hasCameraPermission,boolean hasAudioPermission){
        new MessageDialog(hostContext, hostContext
                .getString(R.string.happy_hint), content,
                MessageDialog.SINGLE_BUTTON,
                new MessageDialog.ButtonClickListener() {

                    @Override
                    public void onClick(View v) {
                        switch (v.getId()) {
                            case R.id.msg_dialog_btn3:
                                ActivityCompat.requestPermissions((Activity)hostContext,permissions.toArray(new String[0]),
                                        hasCameraPermission && hasAudioPermission ? cameraAndAudioRequestCode : hasCameraPermission ? cameraRequestCode : audioRequestCode);
                                break;
                            default:
                                break;
                        }
                    }
                }).show();
    }

    /**
     * A view does not receive this callback from the framework; the host activity has to forward
     * its result here.
     */
    @Override
    @SuppressLint("Override")
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {

        if (requestCode != cameraRequestCode && requestCode != audioRequestCode
                && requestCode != cameraAndAudioRequestCode) {
            return;
        }
        // Starts true only when results exist, so an empty array from a cancelled prompt counts as
        // refusal and the page is denied.
        boolean flag = grantResults.length > 0;
        String permissionStr = "";
        // 如果请求被取消，则结果有可能为空
        for (int gr : grantResults) {
            // The first refusal shows one toast chosen by request code and stops the loop. Any
            // single refusal denies the whole request.
            if (gr != PackageManager.PERMISSION_GRANTED) {
                flag = false;

                if(requestCode == cameraRequestCode){
                    permissionStr = "请授予拍照权限！";
                }else if(requestCode == audioRequestCode){
                    permissionStr = "请授予录音权限！";
                }else if(requestCode == cameraAndAudioRequestCode){
                    permissionStr = "请授予摄像头和录音权限！";
                }

                Toast.makeText(hostContext,permissionStr,Toast.LENGTH_SHORT).show();
                break;
            }
        }
        if (flag) {
            enterTrtcFaceVerify();
        } else if (permissionRequest != null) {
            permissionRequest.deny();
        }
    }

    /**
     * Back handling runs in priority order. First, a pending jsBridgeExtra callback on the host
     * gets onHistoryBack:ok and is cleared. Next, if the page enabled it, the page's onBackPress
     * handler is called. Otherwise web history goes back one step, or the activity finishes when
     * there is no history.
     */
    public void backProcess() {
        if (((BaseActivity) hostContext).jsBridgeExtra != null) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("errMsg", "onHistoryBack:ok");
            } catch (JSONException e) {
            }
            ((BaseActivity) hostContext).jsBridgeExtra.onCallBack(jsonObject.toString());
            ((BaseActivity) hostContext).jsBridgeExtra = null;
        } else if (backEnabled) {
            webView.callHandler("onBackPress", "", new CallBack() {

                @Override
                public void onCallBack(String data) {
                }
            });
        } else {
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                ((Activity) hostContext).finish();
            }
        }
    }

    /**
     * Grants every resource the page requested, not only the ones that were checked. A stored
     * request with a null origin falls through and does nothing. Only when no request is stored
     * does it step back in web history.
     */
    public void enterTrtcFaceVerify() {
        if(permissionRequest!=null){
            if(permissionRequest.getOrigin()!=null){
                permissionRequest.grant(permissionRequest.getResources());
                permissionRequest.getOrigin();
                return;
            }
        }

        if(permissionRequest==null){
            DebugLog.debugErrorMsg("enterTrtcFaceVerify request==null");
            if(webView!=null) {
                if (webView.canGoBack()) {
                    webView.goBack();
                }
            }
        }
    }

    /**
     * The host must forward its onActivityResult here. Face verification may consume the result
     * first; otherwise code 1 completes a file pick and code 116 delivers scan results.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if ("1".equals(faceVerifyFlag)) {
            // 开启腾讯云人脸核身
            if (H5FaceVerifyHelper.getInstance().receiveH5FaceVerifyResult(
                    requestCode, resultCode, data)) {
                return;
            }
        }
        if (requestCode == 1) {
            Uri uri = null;
            // A cancelled pick or missing data yields a null uri. That is reported as null to the
            // single-Uri callback and as an empty array to the Uri[] callback, so whichever
            // callback is set gets an answer.
            if (data != null && resultCode == Activity.RESULT_OK) {
                uri = data.getData();
            }
            if (filePathCallback != null) {
                filePathCallback.onReceiveValue(uri);
                filePathCallback = null;
            }

            if (uploadMessage != null) {
                uploadMessage.onReceiveValue(uri != null ? new Uri[]{uri} : new Uri[]{});
                uploadMessage = null;
            }
        } else if (requestCode == 116) {
            // Only these two result codes deliver results; any other result for 116 leaves
            // nativeCallback set.
            if ((resultCode == 10087)
                    || (resultCode == 10089)) {
                if (nativeCallback != null) {
                    try {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("errMsg", "nativeComponent:ok");
                        // The shared static scan list is serialized into the reply before it is
                        // reset.
                        jsonObject.put("result", ContinuousScanCaptureActivity.scanResults.toString());
                        nativeCallback.onCallBack(jsonObject.toString());
                        // The reset of the static list is posted one second later on this thread's
                        // looper, not done at once.
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                ContinuousScanCaptureActivity.scanResults = new JSONArray();
                            }
                        },1000);
                    } catch (JSONException e) {
                    }
                    nativeCallback = null;
                }
            }
        }
    }

    /**
     * Called by the host during teardown; unregistering the receiver swallows errors, so that step
     * does not throw on a repeated call.
     */
    public void onDestroy() {
        // Unregister the EventBus
        EventBus.getDefault().unregister(this);

        // 取消注册token修改时的广播
        unregisterBoradcastReceiver();

    }

    /**
     * Each subscriber runs on the main thread and forwards its result to a different callback
     * field on the host BaseActivity, so that field has to be set before the event arrives.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(QrCodeResult event) {
        ((BaseActivity) hostContext).jsBridgeMain.onCallBack(event.getQrcode());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(OcrResult event) {
        ((BaseActivity) hostContext).jsBridgeInternal.onCallBack(event.getOCRBack());
    }

    /**
     * Location results do not reply directly; they launch the picker with the host's
     * jsBridgeHelper and this view.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(LocationResult event) {
        LocationPickerBridge.launch((BaseActivity) hostContext, ((BaseActivity) hostContext).jsBridgeHelper,
                event.getLocation(), this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ChooseImageResult event) {
        System.out.println("================================1");
        ((BaseActivity) hostContext).jsBridgeAux.onCallBack(event.getSelectedIds());
    }

    /**
     * Shows the no-network view on host-lookup and proxy-authentication errors, and lets
     * WebViewHelper serve some requests itself.
     */
    private class H5WebViewClient extends BridgeWebViewClient {
        public H5WebViewClient(BridgeWebView webView) {
            super(webView);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Any other error kind shows the page again and hides the no-network view. The
            // superclass is notified in both cases.
            if (errorCode == ERROR_HOST_LOOKUP
                    || errorCode == ERROR_PROXY_AUTHENTICATION) {
                noNetView.setVisibility(View.VISIBLE);
                webView.setVisibility(View.GONE);
            } else {
                noNetView.setVisibility(View.GONE);
                webView.setVisibility(View.VISIBLE);
            }
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        @Override
        @TargetApi(21)
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            String url = request.getUrl().toString();
            // A non-null response from WebViewHelper replaces the normal load, and null falls back
            // to default handling. The string-URL overload below does the same.
            WebResourceResponse response = WebViewHelper.interceptUrl((Activity) hostContext, url);
            if (response != null) {
                return response;
            }
            return super.shouldInterceptRequest(view, request);
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            WebResourceResponse response = WebViewHelper.interceptUrl((Activity) hostContext, url);
            if (response != null) {
                return response;
            }
            return super.shouldInterceptRequest(view, url);
        }
    }

    /**
     * The host calls this on each resume. The page gets setOnlineByApp whenever a network is
     * available, and onShow on every resume except the first. The onShow payload is {"scene":1}
     * when runInBackGround is true, otherwise {}.
     */
    public void onResume(boolean runInBackGround) {
        if (AppUtils.isNetworkAvailable(hostContext)) {
            webView.callHandler("setOnlineByApp", "", new CallBack() {

                @Override
                public void onCallBack(String data) {
                }
            });
        }
        if (!firstResume) {
            try {
                JSONObject jsonObject = new JSONObject();
                if (runInBackGround) {
                    jsonObject.put("scene", 1);
                }
                webView.callHandler("onShow", jsonObject.toString(), new CallBack() {

                    @Override
                    public void onCallBack(String data) {
                    }
                });
            } catch (Exception e) {
            }
        } else {
            firstResume = false;
        }
    }

    /**
     * 注册token修改时的广播
     */
    public void registerBoradcastReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("dhcloud_token_modify");
        //注册广播
        if(Build.VERSION.SDK_INT>33){
            hostContext.registerReceiver(tokenReceiver, filter,Context.RECEIVER_EXPORTED);
        }else{
            hostContext.registerReceiver(tokenReceiver, filter);
        }
    }

    public void unregisterBoradcastReceiver() {
        try {
            // Exceptions are swallowed so a receiver that is no longer registered, such as after a
            // repeated call, does not break teardown.
            hostContext.unregisterReceiver(tokenReceiver);
        }catch (Exception e){}
    }
}
