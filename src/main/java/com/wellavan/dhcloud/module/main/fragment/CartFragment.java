/*
 * Hosts the cart page of the web front end in a bridge-enabled web view and connects it to native
 * features. initData builds the page address, and initView wires the web view client, the chrome
 * client and the no-network view, then syncs cookies, loads the page and registers bridge
 * handlers. JavaScript alert and confirm are shown as native dialogs. Image picks flow from the
 * chooser callbacks through request code 1 into onActivityResult. Event bus results for image
 * selection, OCR and location are forwarded to callbacks held by the hosting activity, so the
 * fragment must sit inside a BaseActivity.
 */
package com.wellavan.dhcloud.module.main.fragment;

import app.util.AppUtils;
import app.util.DebugLog;
import app.util.WebViewHelper;

import app.bridge.result.ChooseImageResult;
import app.bridge.result.LocationResult;
import app.bridge.result.OcrResult;

import com.wellavan.dhcloud.R;
import com.wellavan.dhcloud.common.base.BaseActivity;
import com.wellavan.dhcloud.common.base.BaseFragment;
import com.wellavan.dhcloud.common.view.MessageDialog;
import com.wellavan.dhcloud.common.view.NoNetView;
import com.wellavan.dhcloud.jsbridge.BridgeHandler;
import com.wellavan.dhcloud.jsbridge.BridgeWebView;
import com.wellavan.dhcloud.jsbridge.BridgeWebViewClient;
import com.wellavan.dhcloud.jsbridge.CallBack;
import com.wellavan.dhcloud.module.h5.LocationPickerBridge;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class CartFragment extends BaseFragment {
    private MessageDialog dialog;
    private BridgeWebView webView;
    private NoNetView noNetView;
    /**
     * Pending callback from the three-argument openFileChooser path; it receives a single Uri or
     * null and is cleared after delivery so a later result is not sent to it again.
     */
    private ValueCallback legacyFileCallback;
    /**
     * Pending callback from onShowFileChooser; it always receives an array, empty when nothing was
     * picked, and is then cleared.
     */
    private ValueCallback fileChooserCallback;
    /**
     * Lets onResume tell the first resume apart from later returns to the fragment.
     */
    private boolean isFirstResume = true;
    /**
     * Used by initView, loadUrlBySelectNewSupplier and modifyToken, so initData must have set it
     * before any of them run.
     */
    private String url;

    /**
     * Registers the shared bridge handlers through WebViewHelper, then adds goHome, which answers
     * the page before returning to the home screen.
     */
    private void initBridge() {
        WebViewHelper.registerBridge((BaseActivity) getActivity(), webView);
        webView.registerHandler("goHome", new BridgeHandler() {
            @Override
            public void handler(String data, CallBack callBack) {

                JSONObject json;
                // Falls back to the bare word cart if building the JSON reply fails; normally the
                // page gets an object with from set to cart.
                String fromWhere = "cart";
                try {
                    json = new JSONObject();
                    json.put("from", "cart");
                    fromWhere = json.toString();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // The page is answered before backToHome runs, so it learns where the request came
                // from even as the app navigates away.
                callBack.onCallBack(fromWhere);

                // reload becomes true only when data parses as a JSON object whose reload value
                // reads as true, e.g. reload:true or reload:"true"; null, empty or malformed data
                // is swallowed and leaves it false.
                boolean reload = false;
                try {
                    JSONObject object = new JSONObject(data);
                    reload = "true".equals(object.optString("reload"));
                } catch (Exception e) {
                }
                AppUtils.backToHome(reload);
            }
        });
    }

    @Override
    protected void initData() {
        // Appends the fixed route to the server base URL; the part after the hash stays in the
        // browser and is not sent in the HTTP request.
        url = AppUtils.getServerUrl() + "/h5fw/#/_react_/cart";
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.fragment_cart;
    }

    @Override
    public void initView() {
        // Views are looked up in rootView, so the layout must already be inflated when initView
        // runs.
        webView = rootView.findViewById(R.id.cart_webview);
        WebViewHelper.setWebviewSetting(getActivity(), webView);
        noNetView = rootView.findViewById(R.id.cart_no_net_view);
        // Tapping the no-network placeholder swaps it back for the web view and reloads the
        // current page to retry.
        noNetView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                noNetView.setVisibility(View.GONE);
                webView.setVisibility(View.VISIBLE);
                webView.reload();
            }
        });
        webView.setWebViewClient(new CartWebViewClient(webView));
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                // Returning true claims the alert, so the page waits until result.confirm is
                // called from the single button. The dialog field is overwritten on each alert,
                // and the listener dismisses whichever dialog the field holds when clicked.
                dialog = new MessageDialog(getActivity(), "", message,
                        MessageDialog.SINGLE_BUTTON, new MessageDialog.ButtonClickListener() {
                    @Override
                    public void onClick(View v) {
                        switch (v.getId()) {
                            case R.id.msg_dialog_btn3:
                                dialog.dismiss();
                                result.confirm();
                                break;
                        }
                    }
                });
                dialog.show();
                return true;
            }

            //js确认框
            @Override
            public boolean onJsConfirm(WebView webView, String url, String message, final JsResult result) {
                // btn1 confirms and btn2 cancels; the confirm button is labelled with dialog_end
                // and the cancel button with dialog_continue.
                dialog = new MessageDialog(getActivity(), "", message, MessageDialog.DOUBLE_BUTTON,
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
                        }
                    }
                });
                dialog.setTwoOkText(getString(R.string.dialog_end));
                dialog.setTwoCancelText(getString(R.string.dialog_continue));
                dialog.show();
                return true;
            }


            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                // Keeps the callback for onActivityResult and always asks for images, whatever
                // fileChooserParams accepts; request code 1 is what onActivityResult matches.
                fileChooserCallback = filePathCallback;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("image/*");
                startActivityForResult(Intent.createChooser(i, "File Chooser"), 1);
                getActivity().overridePendingTransition(R.anim.translate_in_from_bottom, R.anim.translate_out_from_top);
                return true;
            }

            // Older engines call these overloads; the shorter ones fill in defaults and end in the
            // three-argument version.
            public void openFileChooser(ValueCallback valueCallback) {
                openFileChooser(valueCallback, "*/*");
            }

            public void openFileChooser(ValueCallback valueCallback, String acceptType) {
                openFileChooser(valueCallback, acceptType, null);
            }

            @Override
            public void openFileChooser(ValueCallback valueCallback, String acceptType, String capture) {
                legacyFileCallback = valueCallback;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("image/*");
                startActivityForResult(Intent.createChooser(i, "File Chooser"), 1);
                getActivity().overridePendingTransition(R.anim.translate_in_from_bottom, R.anim.translate_out_from_top);
            }
        });

        // Cookies are synced before loadUrl so the first request already carries them; the bridge
        // handlers are registered after the load starts.
        AppUtils.syncCookies(getActivity(), webView, url);
        webView.loadUrl(url);
        initBridge();
    }

    /**
     * Re-syncs cookies, loads the cart URL, then queues a JavaScript page reload so the page is
     * fetched again even if it was already showing that URL.
     */
    public void loadUrlBySelectNewSupplier() {
        AppUtils.syncCookies(getActivity(), webView, url);
        webView.loadUrl(url);
        webView.loadUrl("javascript:window.location.reload( true )");
    }

    /**
     * Only pushes current cookies into the web view without reloading, so new values apply to
     * requests made afterwards.
     */
    public void modifyToken() {
        DebugLog.debugTokenMsg("token cockpit modify shopping");
        AppUtils.syncCookies(getActivity(), webView, url);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Both chooser paths share request code 1, and a cancelled pick or a missing intent yields
        // a null result. Example: RESULT_CANCELED gives null to the legacy callback and an empty
        // array to the array callback, so the page's pending file input is always answered.
        if (requestCode == 1) {
            Uri result = intent == null || resultCode != Activity.RESULT_OK ? null : intent.getData();
            if (legacyFileCallback != null) {
                legacyFileCallback.onReceiveValue(result);
                legacyFileCallback = null;
            }

            if (fileChooserCallback != null) {
                fileChooserCallback.onReceiveValue(result != null ? new Uri[]{result} : new Uri[]{});
                fileChooserCallback = null;
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with unregister in onDestroy, so the subscriber methods receive events for the
        // whole life of the fragment, even while its view is gone.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The base class inflates the layout; the status bar is then tinted black for this page.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // 设置状态栏颜色
        AppUtils.setStatusbarColor(getActivity(), view, Color.BLACK);
        return view;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ChooseImageResult event) {
        System.out.println("================================2");

        // Uses the selection callback stored on the hosting BaseActivity; if none is pending, the
        // event is dropped.
        CallBack selectCallback = ((BaseActivity) getActivity()).jsBridgeAux;
        if (null != selectCallback) {
            selectCallback.onCallBack(event.getSelectedIds());
        }
    }

    @Override
    public void onResume() {

        super.onResume();


        // setOnlineByApp is only sent while the device has a network; the page's reply is ignored.
        if (AppUtils.isNetworkAvailable(getActivity())) {
            webView.callHandler("setOnlineByApp", "", new CallBack() {
                @Override
                public void onCallBack(String data) {

                }
            });
        }

        // The first resume only clears the flag; each later resume, such as coming back from
        // another screen, calls the page's onShow handler with an empty JSON object.
        if(isFirstResume==false){
            webView.callHandler("onShow", "{}", new CallBack() {
                @Override
                public void onCallBack(String data) {

                }
            });
        }else{
            isFirstResume = false;
        }
    }

    /**
     * Asks the page to refresh its cart data through getCartGoodsByApp instead of reloading the
     * web view; the reply is ignored.
     */
    public void reload(){
        webView.callHandler("getCartGoodsByApp", "", new CallBack() {
            @Override
            public void onCallBack(String data) {

            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(OcrResult event) {
        BaseActivity activity = (BaseActivity) getActivity();
        // Hands the OCR result to the activity's jsBridgeInternal callback, which must be set when
        // this event arrives.
        activity.jsBridgeInternal.onCallBack(event.getOCRBack());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(LocationResult event) {// 定位结果
        // The location is delivered once, then the host's callback is cleared.
        BaseActivity activity = (BaseActivity) getActivity();
        // Passes the location with the activity's jsBridgeHelper to LocationPickerBridge, giving
        // null as the last argument.
        LocationPickerBridge.launch(activity, activity.jsBridgeHelper, event.getLocation(), null);
    }

    /**
     * Adds no-network handling, SSL refusal and request interception on top of the bridge client.
     */
    private class CartWebViewClient extends BridgeWebViewClient {

        public CartWebViewClient(BridgeWebView webView) {
            super(webView);
        }


        @Override
        public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
            // Only a description containing INTERNET_DISCONNECTED shows the placeholder; any other
            // error shows the web view again. CartFragment.this is needed because the parameter
            // shadows the field.
            if (description.contains("INTERNET_DISCONNECTED")) {
                noNetView.setVisibility(View.VISIBLE);
                CartFragment.this.webView.setVisibility(View.GONE);
            } else {
                noNetView.setVisibility(View.GONE);
                CartFragment.this.webView.setVisibility(View.VISIBLE);
            }

            // The bridge client's own error handling still runs after the views are switched.
            super.onReceivedError(webView, errorCode, description, failingUrl);
        }

        @Override
        public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
            // Cancelling refuses the connection, so a page with a certificate error does not load.
            sslErrorHandler.cancel();
        }

        @Override
        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            String url = request.getUrl().toString();

            // WebViewHelper may answer the request itself; a non-null response is served instead
            // of going to the network, while null falls through to normal loading.
            WebResourceResponse response = WebViewHelper.interceptUrl(getActivity(), url);
            if (null != response) return response;

            return super.shouldInterceptRequest(view, request);
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            WebResourceResponse response = WebViewHelper.interceptUrl(getActivity(), url);
            if (null != response) return response;
            return super.shouldInterceptRequest(view, url);
        }
    }
}
