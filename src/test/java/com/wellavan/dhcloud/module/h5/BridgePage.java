package com.wellavan.dhcloud.module.h5;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.wellavan.dhcloud.R;
import com.wellavan.dhcloud.jsbridge.BridgeWebView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.net.URLEncoder;

import app.core.AppManager;
import stub.server.Backend;

/**
 * Plays the page side of the bridge (stubs/server page "bridge", assets/WebViewJavascriptBridge.js)
 * against a BridgeWebView under Robolectric, whose WebView runs no script: it signals and answers
 * the message queue through the web view's client with the yy:// URLs the page script makes, and
 * reads the javascript: URLs the app loads back.
 */
final class BridgePage {
    final BridgeWebView view;
    final WebView web;
    private final WebViewClient client;
    private final String pageUrl;
    private int seq;

    BridgePage(BridgeWebView view) {
        this.view = view;
        this.web = (WebView) view.getView();
        this.client = shadowOf(web).getWebViewClient();
        this.pageUrl = web.getUrl();
    }

    /** Closes the screens an earlier test left open and opens the stand-in's page "bridge" in an H5ContentActivity. */
    static H5ContentActivity openScreen(Backend backend) {
        AppManager.getAppManager().finishAllActivity();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), H5ContentActivity.class)
                .putExtra("url", backend.url() + "/h5/page.html?name=bridge");
        return Robolectric.buildActivity(H5ContentActivity.class, intent).setup().get();
    }

    /** The bridge of that screen's page, once the page has finished loading. */
    static BridgePage loaded(H5ContentActivity activity) {
        BridgePage page = new BridgePage(activity.findViewById(R.id.common_webview));
        page.finished();
        return page;
    }

    /** The page finished loading (the app puts the bridge script in and flushes what it queued). */
    void finished() {
        client.onPageFinished(web, web.getUrl());
        idle();
    }

    /** The page calls a native handler; returns the reply text. */
    String call(String handlerName, String data) throws Exception {
        return await(send(handlerName, data));
    }

    /** The page queues one message (callHandler) and signals it; returns its callbackId. */
    String send(String handlerName, String data) throws Exception {
        String id = "cb_" + (++seq) + "_" + System.nanoTime();
        JSONObject m = new JSONObject().put("data", data).put("callbackId", id);
        if (handlerName != null) {
            m.put("handlerName", handlerName);
        }
        navigate("yy://__QUEUE_MESSAGE__/");
        if (!String.valueOf(shadowOf(web).getLastLoadedUrl()).contains("_fetchQueue()")) {
            throw new AssertionError("app did not fetch the queue: " + shadowOf(web).getLastLoadedUrl());
        }
        // a real WebView keeps the page's URL while it runs a javascript: URL; Robolectric's takes it
        ReflectionHelpers.setField(shadowOf(web), "originalUrl", pageUrl);
        String queue = new JSONArray().put(m).toString();
        navigate("yy://return/_fetchQueue/" + URLEncoder.encode(queue, "UTF-8").replace("+", "%20"));
        return id;
    }

    /** The page answers a native call with responseId. */
    void answer(String responseId, String responseData) throws Exception {
        navigate("yy://__QUEUE_MESSAGE__/");
        String queue = new JSONArray().put(new JSONObject().put("responseId", responseId)
                .put("responseData", responseData)).toString();
        navigate("yy://return/_fetchQueue/" + URLEncoder.encode(queue, "UTF-8").replace("+", "%20"));
    }

    /** The web view asks for a resource of the page. */
    WebResourceResponse intercept(String url) {
        return client.shouldInterceptRequest(web, url);
    }

    boolean navigate(String url) {
        return client.shouldOverrideUrlLoading(web, url);
    }

    /** Waits (up to 10 s, running the main looper) for the reply to callbackId. */
    String await(String callbackId) throws Exception {
        for (int i = 0; i < 200; i++) {
            idle();
            JSONObject m = lastMessage();
            if (m != null && callbackId.equals(m.optString("responseId"))) {
                return m.optString("responseData");
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no reply to " + callbackId + "; last load " + shadowOf(web).getLastLoadedUrl());
    }

    /** The last message the app handed to the page (_handleMessageFromNative), or null. */
    JSONObject lastMessage() throws Exception {
        String url = shadowOf(web).getLastLoadedUrl();
        String head = "javascript:WebViewJavascriptBridge._handleMessageFromNative('";
        if (url == null || !url.startsWith(head)) {
            return null;
        }
        String s = url.substring(head.length(), url.length() - "');".length());
        StringBuilder json = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c != '\\') {
                json.append(c);
                continue;
            }
            char n = s.charAt(++i);
            if (n == 'n') {
                json.append('\n');
            } else if (n == 'r') {
                json.append('\r');
            } else if (n == 'u') {
                json.append((char) Integer.parseInt(s.substring(i + 1, i + 5), 16));
                i += 4;
            } else {
                json.append(n);
            }
        }
        return new JSONObject(json.toString());
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
