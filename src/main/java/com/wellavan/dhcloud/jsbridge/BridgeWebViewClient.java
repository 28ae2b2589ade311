/*
 * Routes the bridge's signals away from normal page loading. Each URL is decoded first. One
 * starting with the return-data prefix goes to the BridgeWebView's handlerReturnData, and one
 * starting with the queue-message prefix makes the view flush its message queue; both are
 * consumed. Other URLs get the default handling, and each finished page calls the view's
 * onPageLoaded.
 */
package com.wellavan.dhcloud.jsbridge;

import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.net.URLDecoder;

/**
 * WebViewClient of a BridgeWebView: takes the bridge's yy:// signals out of navigation and puts
 * the page-side script in when a page finishes.
 */
public class BridgeWebViewClient extends WebViewClient {

    private final BridgeWebView webView;

    public BridgeWebViewClient(BridgeWebView webView) {
        this.webView = webView;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        try {
            // Percent signs not followed by two hex digits become %25 and plus signs become %2B,
            // so decoding neither fails on them nor turns pluses into spaces. For example,
            // "a+b%zz" becomes "a%2Bb%25zz" and decodes back to "a+b%zz". If decoding still
            // throws, the raw URL is kept.
            url = URLDecoder.decode(url.replaceAll("%(?![0-9a-fA-F]{2})", "%25").replace("+", "%2B"), "UTF-8");
        } catch (Exception ignored) {
        }
        if (url.startsWith(BridgeWebView.RETURN_DATA)) {
            webView.handlerReturnData(url);
            return true;
        } else if (url.startsWith(BridgeWebView.QUEUE_MESSAGE)) {
            webView.flushMessageQueue();
            return true;
        }
        return super.shouldOverrideUrlLoading(view, url);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        return shouldOverrideUrlLoading(view, request.getUrl().toString());
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        webView.onPageLoaded();
    }
}
