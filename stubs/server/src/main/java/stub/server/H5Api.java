package stub.server;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;

import java.io.FileNotFoundException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * H5 pages' endpoints: the JS-SDK signature check behind the bridge's config, a file upload and
 * download for the file and voice handlers, the pages a container loads, and the offline scripts
 * (/dinghuo/h5/...) that the app caches after checking their Content-MD5.
 * State ("h5" section): apps {appId: {ticket}}, files {name: text} (uploads are added, as base64),
 * pages {name: html}, offline {name: text}.
 */
public class H5Api implements Backend.Api {

    @Override
    public void register(Backend backend) {
        JsonObject h5 = backend.section("h5");

        // signature = sha1("jsapi_ticket=<ticket>&noncestr=<n>&timestamp=<t>&url=<page url>"), hex
        backend.route("/oauth2/checkJSSignature.action", call -> {
            String appId = call.param("app_id");
            JsonObject apps = h5.getAsJsonObject("apps");
            if (appId == null || apps == null || !apps.has(appId)) {
                return Backend.fail("0", "unknown app_id");
            }
            String ticket = apps.getAsJsonObject(appId).get("ticket").getAsString();
            String expected = sha1("jsapi_ticket=" + ticket + "&noncestr=" + call.param("noncestr")
                    + "&timestamp=" + call.param("timestamp") + "&url=" + call.param("url"));
            return expected.equalsIgnoreCase(String.valueOf(call.param("signature")))
                    ? Backend.ok(null) : Backend.fail("0", "invalid signature");
        });

        // multipart upload: every file part is stored under its file name; answers the first one's name and size
        backend.route("/h5/upload.action", call -> {
            Map<String, byte[]> files = multipartFiles(call);
            if (files.isEmpty()) {
                return Backend.fail("0", "no file");
            }
            JsonObject stored = files(h5);
            JsonObject answer = null;
            for (Map.Entry<String, byte[]> file : files.entrySet()) {
                stored.addProperty(file.getKey(), "base64:" + Base64.getEncoder().encodeToString(file.getValue()));
                if (answer == null) {
                    answer = new JsonObject();
                    answer.addProperty("name", file.getKey());
                    answer.addProperty("size", file.getValue().length);
                }
            }
            return Backend.ok(answer);
        });

        backend.route("/h5/download.action", call -> {
            String name = call.param("name");
            JsonObject stored = files(h5);
            if (name == null || !stored.has(name)) {
                throw new FileNotFoundException(String.valueOf(name));
            }
            return content(stored.get(name).getAsString());
        });

        backend.route("/h5/page.html", call -> {
            JsonObject pages = h5.getAsJsonObject("pages");
            String name = call.param("name") == null ? "bridge" : call.param("name");
            if (pages == null || !pages.has(name)) {
                throw new FileNotFoundException(name);
            }
            return pages.get(name).getAsString();
        });

        // offline scripts need a Content-MD5 header, which routes cannot set: a context of their own
        server(backend).createContext("/dinghuo/h5/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            String name = path.substring(path.lastIndexOf('/') + 1);
            JsonObject offline = h5.getAsJsonObject("offline");
            byte[] body = offline != null && offline.has(name)
                    ? offline.get(name).getAsString().getBytes(StandardCharsets.UTF_8) : null;
            if (body == null) {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
            exchange.getResponseHeaders().set("Content-MD5", md5(body));
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
    }

    private static JsonObject files(JsonObject h5) {
        if (!h5.has("files")) {
            h5.add("files", new JsonObject());
        }
        return h5.getAsJsonObject("files");
    }

    private static byte[] content(String stored) {
        return stored.startsWith("base64:") ? Base64.getDecoder().decode(stored.substring(7))
                : stored.getBytes(StandardCharsets.UTF_8);
    }

    /** The file parts of a multipart/form-data body, by file name. */
    private static Map<String, byte[]> multipartFiles(Backend.Call call) {
        Map<String, byte[]> files = new LinkedHashMap<>();
        String type = call.header("Content-Type");
        int at = type == null ? -1 : type.indexOf("boundary=");
        if (at < 0) {
            return files;
        }
        byte[] boundary = ("--" + type.substring(at + 9).replace("\"", "")).getBytes(StandardCharsets.ISO_8859_1);
        byte[] body = call.body;
        int start = indexOf(body, boundary, 0);
        while (start >= 0) {
            int headersStart = start + boundary.length + 2;
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headersStart);
            int next = indexOf(body, boundary, headersStart);
            if (headersEnd < 0 || next < 0) {
                break;
            }
            String headers = new String(body, headersStart, headersEnd - headersStart, StandardCharsets.UTF_8);
            int fn = headers.indexOf("filename=\"");
            if (fn >= 0) {
                String name = headers.substring(fn + 10, headers.indexOf('"', fn + 10));
                files.put(name, Arrays.copyOfRange(body, headersEnd + 4, next - 2));
            }
            start = next;
        }
        return files;
    }

    private static int indexOf(byte[] data, byte[] part, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - part.length; i++) {
            for (int j = 0; j < part.length; j++) {
                if (data[i + j] != part[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static HttpServer server(Backend backend) {
        try {
            Field field = Backend.class.getDeclaredField("server");
            field.setAccessible(true);
            return (HttpServer) field.get(backend);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String sha1(String text) throws Exception {
        return hex(MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8)));
    }

    private static String md5(byte[] data) {
        try {
            return hex(MessageDigest.getInstance("MD5").digest(data));
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] digest) {
        StringBuilder out = new StringBuilder();
        for (byte b : digest) {
            out.append(String.format("%02x", b));
        }
        return out.toString();
    }
}
