/*
 * Stand-in for xUtils 2 (com.lidroid.xutils.HttpUtils), which no registry serves. It sends the
 * request for real (HttpURLConnection, on a background thread) and answers on the main thread, as
 * xUtils does. The query-string parameters go into the URL for GET and POST alike. Hosts under
 * ".example" (the placeholders the app names) are sent to the server that the setting
 * "dhcloud_server_url" of the app's key-value store names (or the system property
 * "xutils.example.url"), never to a fixed address. The response cache is not kept.
 */
package com.lidroid.xutils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HttpUtils {

    static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    /**
     * Stored by the two config methods and read nowhere, whereas xUtils uses the expiry to answer
     * repeated GET requests from its response cache.
     */
    private long currentHttpCacheExpiry;
    private int httpCacheSize;

    public HttpUtils configCurrentHttpCacheExpiry(long expiry) {
        currentHttpCacheExpiry = expiry;
        return this;
    }

    public HttpUtils configHttpCacheSize(int size) {
        httpCacheSize = size;
        return this;
    }

    public <T> void send(final HttpRequest.HttpMethod method, final String url, final RequestParams params,
            final RequestCallBack<T> callBack) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    final String body = request(method, withQuery(url, params));
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        @SuppressWarnings("unchecked")
                        public void run() {
                            // Every success reports status 200 with the body as a String, whatever
                            // 2xx code the server gave, whereas xUtils reports the server's own
                            // code.
                            callBack.onSuccess(new ResponseInfo<T>((T) body, 200));
                        }
                    });
                } catch (final HttpException e) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onFailure(e, e.getMessage());
                        }
                    });
                }
            }
        });
    }

    private static String withQuery(String url, RequestParams params) {
        if (params == null || params.getQueryStringParams().isEmpty()) {
            return url;
        }
        StringBuilder sb = new StringBuilder(url).append(url.contains("?") ? '&' : '?');
        boolean first = true;
        for (Map.Entry<String, String> p : params.getQueryStringParams()) {
            if (!first) {
                sb.append('&');
            }
            first = false;
            sb.append(encode(p.getKey())).append('=').append(encode(p.getValue()));
        }
        return sb.toString();
    }

    private static String encode(String s) {
        try {
            return URLEncoder.encode(s == null ? "" : s, "UTF-8");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String request(HttpRequest.HttpMethod method, String url) throws HttpException {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(resolve(url)).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            conn.setRequestMethod(method.name());
            if (method == HttpRequest.HttpMethod.POST) {
                conn.setDoOutput(true);
                conn.setFixedLengthStreamingMode(0);
            }
            int code = conn.getResponseCode();
            if (code >= 300) {
                throw new HttpException(code, conn.getResponseMessage(), null);
            }
            return new String(readAll(conn.getInputStream()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new HttpException(0, String.valueOf(e.getMessage()), e);
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        try (InputStream is = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = is.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        }
    }

    /** A URL on a ".example" host, moved to the server of the setting; others as they are. */
    static String resolve(String url) throws IOException {
        URL u = new URL(url);
        if (!u.getHost().endsWith(".example")) {
            return url;
        }
        String base = System.getProperty("xutils.example.url");
        if (base == null || base.isEmpty()) {
            base = serverSetting();
        }
        if (base.isEmpty()) {
            return url;
        }
        String file = u.getFile();
        return base.replaceAll("/+$", "") + (file.startsWith("/") ? file : "/" + file);
    }

    /** The app's setting "dhcloud_server_url" (its key-value store, a SharedPreferences file). */
    private static String serverSetting() {
        try {
            Context app = (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
            return app == null ? "" : app.getSharedPreferences("dhcloud_key_value", Context.MODE_PRIVATE)
                    .getString("dhcloud_server_url", "");
        } catch (ReflectiveOperationException e) {
            return "";
        }
    }
}
