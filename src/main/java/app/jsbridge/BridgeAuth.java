/*
 * Gates the web page's native bridge calls. Each handler calls authPass before acting, and a
 * denied call gets an error reply; interceptUrl takes over no URL load.
 */
package app.jsbridge;

import android.app.Activity;
import android.text.TextUtils;

import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.wellavan.dhcloud.jsbridge.CallBack;

import org.json.JSONException;
import org.json.JSONObject;

public class BridgeAuth {
    public static boolean authEnabled = true;
    public static String authList;
    /**
     * While authEnabled is false every call passes. Otherwise fun must appear quoted in authList,
     * so ["previewFile"] admits previewFile, and a null or empty list answers previewFile:fail,not
     * auth.
     */
    public static boolean authPass(String fun, CallBack callBack) {
        if (!authEnabled)
            return true;
        if (!TextUtils.isEmpty(authList) && (authList.contains(String.format("\"%s\"", fun)) || authList.contains(String.format("'%s'", fun))))
            return true;
        if (callBack != null) {
            JSONObject reply = new JSONObject();
            try {
                reply.put("errMsg", String.format("%s:%s", fun, "fail,not auth"));
            } catch (JSONException ignored) {
            }
            callBack.onCallBack(reply.toString());
        }
        return false;
    }

    public static WebResourceResponse interceptUrl(Activity activity, String url) {
        return null;
    }
}
