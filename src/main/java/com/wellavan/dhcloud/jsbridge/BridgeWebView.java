/*
 * Runs a message bridge between native code and the page through javascript: URLs. Outgoing
 * messages are JSON objects holding data plus an optional callbackId and handlerName. They wait in
 * startupMessage until onPageLoaded injects the asset script, and then each one goes to the page
 * as a _handleMessageFromNative call. For incoming traffic, flushMessageQueue asks the page for
 * its queue, and the answer arrives through handlerReturnData under the called function's name.
 * Each queue entry is either a reply, matched to a stored callback by responseId, or a request
 * passed to a registered handler or the default one.
 */
package com.wellavan.dhcloud.jsbridge;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.tencent.smtt.sdk.WebView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * WebView that carries the JS bridge: pages call named handlers registered here, and native code
 * calls handlers the page registered. Wire format and transport: see assets/WebViewJavascriptBridge.js.
 */
public class BridgeWebView extends WebView implements BridgeSender {

    public static final String toLoadJs = "WebViewJavascriptBridge.js";
    /**
     * Prefix of URLs that carry the result of a javascript: call; handlerReturnData parses them.
     */
    static final String RETURN_DATA = "yy://return/";
    static final String QUEUE_MESSAGE = "yy://";
    private static final String FETCH_QUEUE = "javascript:WebViewJavascriptBridge._fetchQueue();";
    private static final String FROM_NATIVE = "javascript:WebViewJavascriptBridge._handleMessageFromNative('%s');";

    /**
     * Callbacks waiting for an answer, keyed by callbackId for sent messages or by function name
     * for javascript: calls. An entry is removed when it is answered, so each callback fires at
     * most once.
     */
    private final Map<String, CallBack> responseCallbacks = new HashMap<String, CallBack>();
    private final Map<String, BridgeHandler> messageHandlers = new HashMap<String, BridgeHandler>();
    private BridgeHandler defaultHandler = new DefaultBridgeHandler();
    /**
     * onPageLoaded sets this to null. While it is non-null, outgoing messages are held here
     * instead of being dispatched.
     */
    private List<JSONObject> startupMessage = new ArrayList<JSONObject>();
    private long uniqueId = 0;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public BridgeWebView(Context context) {
        super(context);
        init();
    }

    public BridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BridgeWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);
        setWebViewClient(new BridgeWebViewClient(this));
    }

    public void setDefaultHandler(BridgeHandler handler) {
        this.defaultHandler = handler;
    }

    public void registerHandler(String handlerName, BridgeHandler handler) {
        // A null handler is ignored; registering the same name again replaces the earlier handler.
        if (handler != null) {
            messageHandlers.put(handlerName, handler);
        }
    }

    public void callHandler(String handlerName, String data, CallBack callBack) {
        doSend(handlerName, data, callBack);
    }

    @Override
    public void send(String data) {
        send(data, null);
    }

    @Override
    public void send(String data, CallBack responseCallback) {
        doSend(null, data, responseCallback);
    }

    private void doSend(String handlerName, String data, CallBack responseCallback) {
        JSONObject m = new JSONObject();
        try {
            m.put("data", data);
            if (responseCallback != null) {
                // The counter plus the current time makes each id unique within this view, e.g.
                // JAVA_CB_1_ followed by the millis.
                String callbackId = "JAVA_CB_" + (++uniqueId) + "_" + System.currentTimeMillis();
                responseCallbacks.put(callbackId, responseCallback);
                m.put("callbackId", callbackId);
            }
            // Messages from send() carry no handlerName.
            if (!TextUtils.isEmpty(handlerName)) {
                m.put("handlerName", handlerName);
            }
        } catch (JSONException ignored) {
        }
        queueMessage(m);
    }

    private void queueMessage(JSONObject m) {
        if (startupMessage != null) {
            startupMessage.add(m);
        } else {
            dispatchMessage(m);
        }
    }

    /** Hands one message to the page; replies may come from worker threads, the load runs on the UI thread. */
    void dispatchMessage(JSONObject m) {
        // The JSON goes inside a single-quoted JS string, so backslashes are doubled first, before
        // the other escapes add new ones. Quotes, line breaks and the U+2028/U+2029 separators,
        // which would end the literal, are then escaped.
        String json = m.toString().replace("\\", "\\\\").replace("'", "\\'")
                .replace("\n", "\\n").replace("\r", "\\r").replace("\u2028", "\\u2028").replace("\u2029", "\\u2029");
        final String js = String.format(FROM_NATIVE, json);
        // Calls already on the main thread load at once; calls from other threads are posted to
        // it.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            loadUrl(js);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    loadUrl(js);
                }
            });
        }
    }

    /** The page loaded: put the page-side script in and deliver what was sent before it existed. */
    void onPageLoaded() {
        String js = readAsset(toLoadJs);
        if (js != null) {
            loadUrl("javascript:" + js);
        }
        // The list is detached before dispatching, so messages queued from this point on go
        // straight to the page.
        if (startupMessage != null) {
            List<JSONObject> list = startupMessage;
            startupMessage = null;
            for (JSONObject m : list) {
                dispatchMessage(m);
            }
        }
    }

    private String readAsset(String name) {
        try {
            InputStream in = getContext().getAssets().open(name);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            in.close();
            return out.toString("UTF-8");
        } catch (Exception e) {
            // Any read failure yields null, and the script is then not injected.
            return null;
        }
    }

    /** yy://return/&lt;function&gt;/&lt;data&gt;: the answer to a javascript: call made with a callback. */
    void handlerReturnData(String url) {
        String rest = url.substring(RETURN_DATA.length());
        int slash = rest.indexOf('/');
        String functionName = slash < 0 ? rest : rest.substring(0, slash);
        String data = slash < 0 ? "" : rest.substring(slash + 1);
        // remove() makes each stored callback fire at most once; unknown names are ignored.
        CallBack f = responseCallbacks.remove(functionName);
        if (f != null) {
            f.onCallBack(data);
        }
    }

    /** The page signalled waiting messages: fetch its queue, then answer or dispatch each one. */
    void flushMessageQueue() {
        loadUrl(FETCH_QUEUE, new CallBack() {
            @Override
            public void onCallBack(String data) {
                JSONArray list;
                try {
                    // Data that isn't a JSON array is dropped without handling any message.
                    list = new JSONArray(data);
                } catch (JSONException e) {
                    return;
                }
                for (int i = 0; i < list.length(); i++) {
                    JSONObject m = list.optJSONObject(i);
                    if (m == null) {
                        continue;
                    }
                    String responseId = m.optString("responseId");
                    // An entry with a responseId answers an earlier native send and goes to its
                    // stored callback; it is not passed to any handler.
                    if (!TextUtils.isEmpty(responseId)) {
                        CallBack function = responseCallbacks.remove(responseId);
                        if (function != null) {
                            function.onCallBack(m.optString("responseData"));
                        }
                        continue;
                    }
                    final String callbackId = m.optString("callbackId");
                    CallBack responseFunction = new CallBack() {
                        @Override
                        public void onCallBack(String data) {
                            // If the page sent no callbackId, it expects no answer, so the reply
                            // is dropped.
                            if (TextUtils.isEmpty(callbackId)) {
                                return;
                            }
                            JSONObject reply = new JSONObject();
                            try {
                                reply.put("responseId", callbackId);
                                reply.put("responseData", data);
                            } catch (JSONException ignored) {
                            }
                            // Replies go through queueMessage, so before the page has loaded they
                            // are held with the other startup messages.
                            queueMessage(reply);
                        }
                    };
                    // A missing handlerName reads as an empty string. Unknown names fall back to
                    // the default handler, and with no default set the message is skipped.
                    BridgeHandler handler = messageHandlers.get(m.optString("handlerName"));
                    if (handler == null) {
                        handler = defaultHandler;
                    }
                    if (handler != null) {
                        handler.handler(m.optString("data"), responseFunction);
                    }
                }
            }
        });
    }

    public void loadUrl(String jsUrl, CallBack returnCallback) {
        loadUrl(jsUrl);
        // The callback key is the function name: javascript:WebViewJavascriptBridge._fetchQueue();
        // becomes _fetchQueue, which matches the name handlerReturnData reads back from the return
        // URL. A second call with the same name replaces the waiting callback.
        String name = jsUrl.replace("javascript:WebViewJavascriptBridge.", "");
        responseCallbacks.put(name.substring(0, name.indexOf('(')), returnCallback);
    }
}
