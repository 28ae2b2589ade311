/*
 * Hosts the goods page of the web front end in a bridge-enabled web view and links it to native
 * features. initData sets the page address, and initView configures the web view, its clients and
 * the no-network placeholder before syncing cookies, loading the page and registering bridge
 * handlers. Page alerts and confirms become native dialogs, and image picks go from the chooser
 * callbacks through request code 1 to onActivityResult. Event bus results for image selection, OCR
 * and location are passed to callbacks held by the hosting activity, so the fragment must be
 * attached to a BaseActivity.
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

public class GoodsFragment extends BaseFragment {
    private MessageDialog dialog;
    private BridgeWebView webView;
    private NoNetView noNetView;
    /**
     * Callback from the three-argument openFileChooser path; it gets one Uri or null, then is set
     * back to null so it is answered once.
     */
    private ValueCallback legacyFileCallback;
    /**
     * Callback from onShowFileChooser; it gets an array, empty on no selection, and is then
     * cleared.
     */
    private ValueCallback fileChooserCallback;

    /**
     * Distinguishes the first onResume from later ones.
     */
    private boolean isFirstResume = true;

    /**
     * Read by initView, loadUrlBySelectNewSupplier and modifyToken, so initData must set it first.
     */
    private String url;

    /**
     * Registers the common bridge handlers via WebViewHelper and adds goHome, which replies to the
     * page and then goes back to the home screen.
     */
    private void initBridge() {
        WebViewHelper.registerBridge((BaseActivity) getActivity(), webView);
        webView.registerHandler("goHome", new BridgeHandler() {
            @Override
            public void handler(String data, CallBack callBack) {

                JSONObject json;
                // If the JSON reply cannot be built, the plain word goods is sent instead of an
                // object with from set to goods.
                String fromWhere = "goods";
                try {
                    json = new JSONObject();
                    json.put("from", "goods");
                    fromWhere = json.toString();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // The reply goes out before backToHome, so the page is told the origin before the
                // app leaves this screen.
                callBack.onCallBack(fromWhere);

                // reload turns true only for a JSON object whose reload value reads as true, such
                // as reload:true or reload:"true"; null, empty or malformed data is swallowed and
                // it stays false.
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
        // The route follows a hash, so it stays on the client and is not part of the HTTP request
        // path.
        url = AppUtils.getServerUrl() + "/h5fw/#/_react_/goods";
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.fragment_goods;
    }

    @Override
    public void initView() {
        // Looks views up in rootView, which must be inflated before initView runs.
        webView = rootView.findViewById(R.id.goods_webview);
        WebViewHelper.setWebviewSetting(getActivity(), webView);
        noNetView = rootView.findViewById(R.id.goods_no_net_view);
        // Tapping the placeholder hides it, shows the web view and reloads the current page as a
        // retry.
        noNetView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                noNetView.setVisibility(View.GONE);
                webView.setVisibility(View.VISIBLE);
                webView.reload();
            }
        });
        webView.setWebViewClient(new GoodsWebViewClient(webView));
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                // Returning true means the app handles the alert; the page waits until
                // result.confirm is called from the single button. Each alert replaces the dialog
                // field, and the listener dismisses whatever dialog the field holds at click time.
                dialog = new MessageDialog(getActivity(), "", message
                        , MessageDialog.SINGLE_BUTTON, new MessageDialog.ButtonClickListener() {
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
                // btn1 confirms, btn2 cancels; the buttons get the dialog_end and dialog_continue
                // labels respectively.
                dialog = new MessageDialog(getActivity(), "", message, MessageDialog.DOUBLE_BUTTON, new MessageDialog.ButtonClickListener() {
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
                // Stores the callback and always requests images regardless of fileChooserParams;
                // onActivityResult matches request code 1.
                fileChooserCallback = filePathCallback;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("image/*");
                startActivityForResult(Intent.createChooser(i, "File Chooser"), 1);
                getActivity().overridePendingTransition(R.anim.translate_in_from_bottom, R.anim.translate_out_from_top);
                return true;
            }

            // Entry points for older engines; the shorter overloads add defaults and delegate to
            // the three-argument one.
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
        // Syncing cookies before loadUrl lets the first request carry them; bridge handlers are
        // added once the load has started.
        AppUtils.syncCookies(getActivity(), webView, url);
        webView.loadUrl(url);
        initBridge();
    }

    /**
     * Re-syncs cookies, loads the goods URL, then runs a JavaScript reload so the page is
     * refetched even if that URL was already shown.
     */
    public void loadUrlBySelectNewSupplier() {
        AppUtils.syncCookies(getActivity(), webView, url);
        webView.loadUrl(url);
        webView.loadUrl("javascript:window.location.reload( true )");
    }

    /**
     * Updates cookies only; the page is not reloaded, so the new values reach later requests.
     */
    public void modifyToken() {
        DebugLog.debugTokenMsg("token cockpit modify sort");
        AppUtils.syncCookies(getActivity(), webView, url);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Both chooser paths use request code 1, and a cancel or a missing intent gives a null
        // result. Example: on RESULT_CANCELED the legacy callback gets null and the array callback
        // gets an empty array, so the pending file input is always answered.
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
        // Matches the unregister in onDestroy, so events arrive for the fragment's whole life,
        // including while its view is destroyed.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflation is left to the base class; afterwards the status bar is set to black.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // 设置状态栏颜色
        AppUtils.setStatusbarColor(getActivity(), view, Color.BLACK);
        return view;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ChooseImageResult event) {
        System.out.println("================================3");

        // The selection callback lives on the hosting BaseActivity; with none pending, the
        // selected ids are discarded.
        CallBack selectCallback = ((BaseActivity) getActivity()).jsBridgeAux;
        if (null != selectCallback) {
            selectCallback.onCallBack(event.getSelectedIds());
        }
    }

    @Override
    public void onResume() {

        super.onResume();


        // Only tells the page it is online when a network is available; the reply is not used.
        if (AppUtils.isNetworkAvailable(getActivity())) {
            webView.callHandler("setOnlineByApp", "", new CallBack() {
                @Override
                public void onCallBack(String data) {

                }
            });
        }


        // On the first resume the flag is simply cleared; on every later resume the page's onShow
        // handler is called with an empty JSON object.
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
     * Makes the page refetch its goods through getGoodsByApp rather than reloading the web view;
     * the reply is ignored.
     */
    public void reload(){
        webView.callHandler("getGoodsByApp", "", new CallBack() {
            @Override
            public void onCallBack(String data) {

            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(OcrResult event) {
        BaseActivity activity = (BaseActivity) getActivity();
        // Sends the OCR result to the activity's jsBridgeInternal callback, which must be set
        // before this event arrives.
        activity.jsBridgeInternal.onCallBack(event.getOCRBack());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(LocationResult event) {// 定位结果
        // The location is delivered once, then the host's callback is cleared.
        BaseActivity activity = (BaseActivity) getActivity();
        // Gives LocationPickerBridge the activity, its jsBridgeHelper and the location, with null
        // as the final argument.
        LocationPickerBridge.launch(activity, activity.jsBridgeHelper, event.getLocation(), null);
    }

    /**
     * Extends the bridge client with the no-network switch, SSL refusal and request interception.
     */
    private class GoodsWebViewClient extends BridgeWebViewClient {

        public GoodsWebViewClient(BridgeWebView webView) {
            super(webView);
        }


        @Override
        public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
            // Only INTERNET_DISCONNECTED in the description brings up the placeholder; other
            // errors restore the web view. GoodsFragment.this reaches the field the parameter
            // shadows.
            if (description.contains("INTERNET_DISCONNECTED")) {
                noNetView.setVisibility(View.VISIBLE);
                GoodsFragment.this.webView.setVisibility(View.GONE);
            } else {
                noNetView.setVisibility(View.GONE);
                GoodsFragment.this.webView.setVisibility(View.VISIBLE);
            }

            // The bridge client's handling still runs after the visibility switch.
            super.onReceivedError(webView, errorCode, description, failingUrl);
        }

        @Override
        public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
            // The connection is refused, so a page with an SSL error is not shown.
            sslErrorHandler.cancel();
        }

        @Override
        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            String url = request.getUrl().toString();

            // A non-null response from WebViewHelper is served in place of the network; null
            // leaves the request to the default loader.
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
