/*
 * Stand-in for the ChinaUMS unified payment plug-in (com.chinaums.pppay.unify.UnifyPayPlugin),
 * which no registry serves. No wallet app is here, so every payment answers cancelled ("1000"),
 * on the main thread, unless a test's own call to answerNext sets the next answer.
 */
package com.chinaums.pppay.unify;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class UnifyPayPlugin {

    private static UnifyPayPlugin instance;
    private static String nextCode;
    private static String nextInfo;

    private UnifyPayListener listener;

    private UnifyPayPlugin() {
    }

    public static synchronized UnifyPayPlugin getInstance(Context context) {
        if (instance == null) {
            instance = new UnifyPayPlugin();
        }
        return instance;
    }

    /** For tests only: the answer of the next payment request. */
    public static synchronized void answerNext(String code, String info) {
        nextCode = code;
        nextInfo = info;
    }

    public void setListener(UnifyPayListener listener) {
        this.listener = listener;
    }

    public void sendPayRequest(UnifyPayRequest request) {
        final String code;
        final String info;
        synchronized (UnifyPayPlugin.class) {
            code = nextCode != null ? nextCode : "1000";
            info = nextCode != null ? nextInfo : "{\"resultMsg\":\"支付已取消\"}";
            nextCode = null;
            nextInfo = null;
        }
        final UnifyPayListener l = listener;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (l != null) {
                    l.onResult(code, info);
                }
            }
        });
    }
}
