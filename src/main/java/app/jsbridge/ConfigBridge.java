/*
 * Registers a "config" handler on the bridge web view that lets page script declare which bridge
 * APIs it wants, and records the outcome in the static fields BridgeAuth.authEnabled and
 * BridgeAuth.authList. When the request's "auth" field is the string "false", the requested list
 * is accepted at once. Otherwise the signature fields and the current page URL are posted to the
 * server's checkJSSignature endpoint on a worker thread. The reply reaches a Handler, which
 * answers the page and closes the progress dialog. Every answer is a JSON object whose errMsg
 * starts with "config:ok" or "config:fail".
 */
package app.jsbridge;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import app.network.HttpClient;
import app.util.AppUtils;

import com.wellavan.dhcloud.common.base.BaseActivity;
import com.wellavan.dhcloud.jsbridge.BridgeHandler;
import com.wellavan.dhcloud.jsbridge.BridgeWebView;
import com.wellavan.dhcloud.jsbridge.CallBack;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 配置js接口
 *
 */
public class ConfigBridge {
    
    /** 注册配置js接口*/
    public static void registerBridge(final BaseActivity activity, final BridgeWebView webView){
        
        /** 配置接口*/
        webView.registerHandler("config", new BridgeHandler() {
            // Parses the request as JSON; text that is not a JSON object skips everything below
            // and is answered by the catch block at the end.
            @Override
            public void handler(String data, final CallBack callBack) {
                
                try {
                    JSONObject js = new JSONObject(data);
                    // optString returns an empty string for absent keys, so missing signature
                    // fields are sent on as empty values instead of failing the request.
                    final String appId = js.optString("appId");
                    final String timestamp = js.optString("timestamp");
                    final String nonceStr = js.optString("nonceStr");
                    final String signature = js.optString("signature");
                    // jsApiList is kept as raw text: an array such as ["startRecord","stopRecord"]
                    // is stored as that JSON text, not as a list.
                    final String jsApiList = js.optString("jsApiList");
                    
                    // The granted list is cleared before anything else, so a list granted earlier
                    // does not stay in force while this request is pending or after it fails.
                    BridgeAuth.authList = "";
                    String auth = js.optString("auth");
                    // Only the exact string "false" skips the server check; an absent field or any
                    // other value goes through signature verification.
                    if("false".equals(auth)) {
                        
                        BridgeAuth.authEnabled = true;
                        if(callBack != null) {
                            
                            JSONObject params = new JSONObject();
                            try {
                                BridgeAuth.authList = jsApiList;
                                params.put("errMsg", "config:ok");
                            }
                            catch(JSONException e) {
                            }
                            // If the put failed, the callback still receives a JSON object, in
                            // that case "{}".
                            callBack.onCallBack(params.toString());
                        }
                    }else {
                        
                        BridgeAuth.authEnabled = true;
                        // The keys are the form field names the server expects; "url" is the web
                        // view's current URL, so the signature is checked against the page that is
                        // asking.
                        final HashMap<String, String> params = new HashMap<String, String>();
                        params.put("app_id", appId);
                        params.put("timestamp", timestamp);
                        params.put("noncestr", nonceStr);
                        params.put("signature", signature);
                        params.put("url", webView.getUrl());
                        
                        // A Handler built with only a callback binds to the Looper of the thread
                        // running this bridge handler, so handleMessage runs on that thread after
                        // the worker finishes.
                        final Handler handler = new Handler(new Handler.Callback() {
                            
                            @Override
                            public boolean handleMessage(Message msg) {
                                
                                // 签名校验请求结束
                                if(msg.what == 222) {
                                    
                                    if(callBack != null) {
                                        
                                        // Both start empty, so an empty or unparsable server reply
                                        // falls through to the fail branch with the plain
                                        // "config:fail" message.
                                        String code = "";
                                        String message = "";
                                        try {
                                            JSONObject js = new JSONObject(String.valueOf(msg.obj));
                                            code = js.optString("code");
                                            message = js.optString("message");
                                        }
                                        catch(JSONException e) {
                                        }
                                        try {
                                            JSONObject result = new JSONObject();
                                            // Only code "1" grants the list: {"code":"1"} gives
                                            // "config:ok", and {"code":"0","message":"bad sign"}
                                            // gives "config:fail,bad sign".
                                            if("1".equals(code)) {
                                                BridgeAuth.authList = jsApiList;
                                                result.put("errMsg", "config:ok");
                                            }else {
                                                result.put("errMsg", TextUtils.isEmpty(message) ? "config:fail" : "config:fail,"
                                                        + message);
                                            }
                                            callBack.onCallBack(result.toString());
                                        }
                                        catch(JSONException e) {
                                        }
                                    }
                                    // Runs whether or not a callback exists, pairing with the
                                    // showProgressDialog call posted by the worker.
                                    activity.dismissProgressDialog();
                                }
                                return false;
                            }
                        });
                        
                        // The HTTP request runs on its own thread so the bridge thread is not
                        // blocked while it waits for the server.
                        Thread thread = new Thread() {
                            
                            @Override
                            public void run() {
                                
                                Looper.prepare();
                                
                                // The worker cannot touch views, so the dialog is posted to the UI
                                // thread.
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        activity.showProgressDialog("");
                                    }
                                });
                                
                                String out_String = "";
                                try {
                                    // No extra headers are sent; any exception leaves out_String
                                    // empty, which the Handler treats as a failed check.
                                    out_String = HttpClient.okHttpPost(AppUtils.getServerUrl() + "/oauth2/checkJSSignature.action", null, 
                                            params);
                                }
                                catch(Exception e) {
                                    e.printStackTrace();
                                }
                                // Code 222 is the value the Handler's what check matches; the
                                // message is sent even after a failed request, so the dialog is
                                // always dismissed.
                                Message m = new Message();
                                m.what = 222;
                                m.obj = out_String;
                                handler.sendMessage(m);
                            }
                        };
                        thread.start();
                    }
                }
                catch(JSONException e) {
                    // Reached only when the request text is not a JSON object, for example "abc",
                    // which answers "config:fail," followed by the parser's message.
                    if(callBack != null) {
                        
                        JSONObject params = new JSONObject();
                        try {
                            params.put("errMsg", "config:fail," + e.getMessage());
                        }
                        catch(JSONException e2) {}
                        
                        callBack.onCallBack(params.toString());
                    }
                }
                
            }
        });
    }
}
