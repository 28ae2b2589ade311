package app.network;

import app.util.AppUtils;

import android.text.TextUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * The app's HTTP calls (okhttp). Every call carries the caller's headers and the session: the
 * cookies the server set (AppUtils.getCookie) with the current token as the x-token cookie. Cookies
 * a reply sets are merged into AppUtils' cookie. A 401 reply throws UnauthorizedException, which
 * prompts the user back to login.
 */
public class HttpClient {
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static final MediaType TEXT = MediaType.parse("text/plain; charset=utf-8");
    private static final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(30, TimeUnit.SECONDS)
            .build();

    /** Posts params form-encoded and returns the reply body. */
    public static String okHttpPost(String url, Map<String, String> headers, Map<String, String> params)
            throws IOException, UnauthorizedException {
        FormBody.Builder form = new FormBody.Builder();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (entry.getKey() != null && entry.getValue() != null) {
                    form.add(entry.getKey(), entry.getValue());
                }
            }
        }
        return bodyOf(request(url, headers).post(form.build()));
    }

    /** Posts json as an application/json body and returns the reply body. */
    public static String okHttpPost(String url, Map<String, String> headers, String json)
            throws IOException, UnauthorizedException {
        return bodyOf(request(url, headers).post(RequestBody.create(json == null ? "" : json, JSON)));
    }

    /** Posts the log file (the zip at logPath) as the body; the log server's answer is returned as it is. */
    public static String okHttpPostLogFile(String url, Map<String, String> headers, String logPath)
            throws IOException, UnauthorizedException {
        return bodyOf(request(url, headers).post(RequestBody.create(new File(logPath), MediaType.parse("application/zip"))));
    }

    /** Posts a multipart form: params as fields and the file under fileKey with fileName. */
    public static String okHttpUploadFile(String url, Map<String, String> headers, Map<String, String> params,
                                          String fileKey, String filePath, String fileName)
            throws IOException, UnauthorizedException {
        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (entry.getKey() != null && entry.getValue() != null) {
                    body.addFormDataPart(entry.getKey(), entry.getValue());
                }
            }
        }
        File file = new File(filePath);
        body.addFormDataPart(fileKey, fileName,
                RequestBody.create(file, MediaType.parse("application/octet-stream")));
        return bodyOf(request(url, headers).post(body.build()));
    }

    /** GETs url; the caller reads and closes the response. */
    public static Response okHttpGetResponse(String url) throws IOException {
        return execute(request(url, null).get().build());
    }

    /** GETs url and returns the body's stream. */
    public static InputStream okHttpGetInputStream(String url, Map<String, String> headers) throws IOException {
        Response response = execute(request(url, headers).get().build());
        if (!response.isSuccessful()) {
            response.close();
            throw new IOException("HTTP " + response.code() + " " + url);
        }
        return response.body().byteStream();
    }

    /**
     * GETs a file: "inputStream" (InputStream), "contentLength" (Long, -1 when unknown) and
     * "originmd5" (the server's Content-MD5 header, hex, or null).
     */
    public static HashMap<String, Object> okHttpGetFileInputStream(String url, Map<String, String> headers)
            throws IOException {
        Response response = execute(request(url, headers).get().build());
        if (!response.isSuccessful()) {
            response.close();
            throw new IOException("HTTP " + response.code() + " " + url);
        }
        HashMap<String, Object> result = new HashMap<>();
        result.put("inputStream", response.body().byteStream());
        result.put("contentLength", response.body().contentLength());
        result.put("originmd5", response.header("Content-MD5"));
        return result;
    }

    private static Request.Builder request(String url, Map<String, String> headers) {
        Request.Builder builder = new Request.Builder().url(url);
        if (headers != null) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                if (entry.getKey() != null && entry.getValue() != null) {
                    builder.header(entry.getKey(), entry.getValue());
                }
            }
        }
        String token = AppUtils.getToken();
        String cookie = AppUtils.getMultCookie(AppUtils.getCookie(),
                TextUtils.isEmpty(token) ? "" : "x-token=" + token);
        if (!TextUtils.isEmpty(cookie)) {
            builder.header("Cookie", cookie);
        }
        return builder;
    }

    private static Response execute(Request request) throws IOException {
        Response response = client.newCall(request).execute();
        List<String> setCookies = response.headers("Set-Cookie");
        if (!setCookies.isEmpty()) {
            StringBuilder received = new StringBuilder();
            for (String setCookie : setCookies) {
                String pair = setCookie.split(";", 2)[0].trim();
                if (pair.contains("=")) {
                    received.append(received.length() > 0 ? ";" : "").append(pair);
                }
            }
            AppUtils.setCookie(AppUtils.getMultCookie(AppUtils.getCookie(), received.toString()));
        }
        return response;
    }

    private static String bodyOf(Request.Builder builder) throws IOException, UnauthorizedException {
        try (Response response = execute(builder.build())) {
            String body = response.body() == null ? "" : response.body().string();
            if (response.code() == 401) {
                throw new UnauthorizedException(body);
            }
            return body;
        }
    }
}
