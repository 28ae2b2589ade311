/*
 * registerBridge attaches two handlers to one web view. nativeComponent reads the page's "android"
 * object, checks className, copies params into intent extras, parks the page callback on the
 * H5BridgeLay holding the web view, and starts the screen for a result. The screen is started from
 * the hosting fragment if there is one, otherwise from the activity. Any exception, including bad
 * JSON or a refused class, is reported to the page as errMsg "nativeComponent:fail," plus the
 * message. onHistoryBack stores its callback on the activity's jsBridgeExtra, replacing any
 * earlier one.
 */
package app.jsbridge;

import android.content.Intent;
import android.text.TextUtils;
import android.view.ViewParent;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.wellavan.dhcloud.common.base.BaseActivity;
import com.wellavan.dhcloud.jsbridge.BridgeHandler;
import com.wellavan.dhcloud.jsbridge.BridgeWebView;
import com.wellavan.dhcloud.jsbridge.CallBack;
import com.wellavan.dhcloud.module.h5.view.H5BridgeLay;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * Device js interfaces: nativeComponent opens a native screen (the continuous scanner, or the
 * newer one when android.className names it; any other class is refused) for a result that
 * H5BridgeLay hands back on request code 116; onHistoryBack parks the page callback until the
 * next Back.
 */
public class DeviceBridge {
    /**
     * H5BridgeLay matches returning results against this request code.
     */
    public static final int NATIVE_COMPONENT_REQUEST = 116;
    private static final String CONTINUOUS_SCAN =
            "com.wellavan.dhcloud.module.thirdpart.zbar.ContinuousScanCaptureActivity";

    public static void registerBridge(final BaseActivity activity, final BridgeWebView webView) {

        webView.registerHandler("nativeComponent", new BridgeHandler() {
            @Override
            public void handler(String data, CallBack callBack) {
                try {
                    // A missing "android" object counts as empty, which opens the default scanner.
                    JSONObject android = new JSONObject(data).optJSONObject("android");
                    if (android == null) {
                        android = new JSONObject();
                    }
                    // optString returns "" when className is missing, so the default scanner is
                    // used.
                    String className = android.optString("className");
                    // only the two continuous scanners answer on request code 116
                    if (!TextUtils.isEmpty(className) && !className.equals(CONTINUOUS_SCAN)
                            && !className.equals(CONTINUOUS_SCAN + "New")) {
                        throw new IllegalArgumentException("not a native component: " + className);
                    }
                    Intent intent = new Intent();
                    // Only the two scanner names get this far; an empty name means
                    // CONTINUOUS_SCAN.
                    intent.setClassName(activity, TextUtils.isEmpty(className) ? CONTINUOUS_SCAN : className);
                    JSONObject params = android.optJSONObject("params");
                    if (params != null) {
                        Iterator<String> keys = params.keys();
                        while (keys.hasNext()) {
                            String key = keys.next();
                            Object value = params.get(key);
                            // Booleans stay boolean extras; every other value becomes its string
                            // form, so a number 3 arrives as "3" and a nested object as its JSON
                            // text.
                            if (value instanceof Boolean) {
                                intent.putExtra(key, (Boolean) value);
                            } else {
                                intent.putExtra(key, String.valueOf(value));
                            }
                        }
                    }
                    // Set after the params, so a params key named "from" is overwritten with
                    // "jsbridge".
                    intent.putExtra("from", "jsbridge");
                    H5BridgeLay lay = hostLay(activity, webView);
                    if (lay != null) {
                        // When no H5BridgeLay is found and the activity has none, the screen still
                        // opens but no callback is waiting for its result.
                        lay.nativeCallback = callBack;
                    }
                    // a page in a tab (H5BridgeFragment) gets the result through its fragment
                    Fragment tab = hostFragment(webView);
                    if (tab != null) {
                        // Starting from the fragment routes onActivityResult to that fragment
                        // rather than to the activity.
                        tab.startActivityForResult(intent, NATIVE_COMPONENT_REQUEST);
                    } else {
                        activity.startActivityForResult(intent, NATIVE_COMPONENT_REQUEST);
                    }
                } catch (Exception e) {
                    // Without a callback a failure is silent.
                    if (callBack != null) {
                        JSONObject result = new JSONObject();
                        try {
                            // A refused class reads, for example, "nativeComponent:fail,not a
                            // native component: some.Other".
                            result.put("errMsg", "nativeComponent:fail," + e.getMessage());
                        } catch (JSONException ignored) {
                        }
                        callBack.onCallBack(result.toString());
                    }
                }
            }
        });

        webView.registerHandler("onHistoryBack", new BridgeHandler() {
            @Override
            public void handler(String data, CallBack callBack) {
                // The page data is ignored; only the latest callback is kept.
                activity.jsBridgeExtra = callBack;
            }
        });
    }

    private static Fragment hostFragment(BridgeWebView webView) {
        try {
            // findFragment throws IllegalStateException when the view is not inside a fragment,
            // and that case is turned into null.
            return FragmentManager.findFragment(webView);
        } catch (IllegalStateException notInFragment) {
            return null;
        }
    }

    /** The H5BridgeLay holding this web view (each page or tab has its own), else the activity's. */
    private static H5BridgeLay hostLay(BaseActivity activity, BridgeWebView webView) {
        // Walks upward from the direct parent, so the nearest enclosing H5BridgeLay is the one
        // that wins.
        ViewParent p = webView.getParent();
        while (p != null) {
            if (p instanceof H5BridgeLay) {
                return (H5BridgeLay) p;
            }
            p = p.getParent();
        }
        return activity.h5Bridge;
    }
}
