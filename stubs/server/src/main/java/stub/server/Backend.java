package stub.server;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the app's backend: a small HTTP server on 127.0.0.1 (the JDK's own server, no
 * framework). Its state lives in memory, read at start from one data file
 * (stubs/server/data.json, or the system property backend.data); each area's endpoints are a
 * module of this package ({@link Api}) that computes its answers from that state and the request.
 * Replies follow the app's convention: code "1" and success true when done, with message and sysTime.
 */
public final class Backend {

    /** One area's endpoints. */
    public interface Api {
        void register(Backend backend);
    }

    /** One endpoint: returns the object to send as JSON (a String or byte[] is sent as it is). */
    public interface Route {
        Object handle(Call call) throws Exception;
    }

    /** The modules, by class name, in this package; each area adds its own line. */
    private static final String[] MODULES = {
            "LoginApi", "LicenseApi", "MainApi", "MineApi", "H5Api", "ScanApi", "PayApi", "LoanApi", "PushApi",
    };

    private static final Gson GSON = new Gson();

    private final HttpServer server;
    private final JsonObject data;
    private final Map<String, Route> routes = new ConcurrentHashMap<>();

    private Backend(JsonObject data) throws IOException {
        this.data = data;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::serve);
        for (String module : MODULES) {
            Class<?> type;
            try {
                type = Class.forName(Backend.class.getPackage().getName() + "." + module);
            } catch (ClassNotFoundException notWrittenYet) {
                continue;
            }
            try {
                ((Api) type.getDeclaredConstructor().newInstance()).register(this);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("module " + module, e);
            }
        }
    }

    /** Starts a backend with the state of the data file, on a free port of 127.0.0.1. */
    public static Backend start() throws IOException {
        File file = new File(System.getProperty("backend.data", "stubs/server/data.json"));
        JsonObject data;
        try (Reader reader = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
            data = JsonParser.parseReader(reader).getAsJsonObject();
        }
        Backend backend = new Backend(data);
        backend.server.start();
        return backend;
    }

    public static void main(String[] args) throws Exception {
        Backend backend = start();
        System.out.println("backend stand-in at " + backend.url());
    }

    /** The base URL, "http://127.0.0.1:port", with no trailing slash. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The state: the data file's object, changed in place by the endpoints. */
    public JsonObject data() {
        return data;
    }

    /** A section of the state, made empty if the data file lacks it. */
    public synchronized JsonObject section(String name) {
        if (!data.has(name)) {
            data.add(name, new JsonObject());
        }
        return data.getAsJsonObject(name);
    }

    public void route(String path, Route route) {
        routes.put(path, route);
    }

    /** A reply with its own HTTP status. */
    public static final class Answer {
        final int status;
        final Object body;

        public Answer(int status, Object body) {
            this.status = status;
            this.body = body;
        }
    }

    /** A reply of the app's convention: code "1", success true, with the data under "data". */
    public static JsonObject ok(Object payload) {
        JsonObject reply = reply("1", true, "");
        if (payload != null) {
            reply.add("data", payload instanceof JsonElement ? (JsonElement) payload : GSON.toJsonTree(payload));
        }
        return reply;
    }

    /** A refusal of the app's convention: success false with the code and message given. */
    public static JsonObject fail(String code, String message) {
        return reply(code, false, message);
    }

    private static JsonObject reply(String code, boolean success, String message) {
        JsonObject reply = new JsonObject();
        reply.addProperty("code", code);
        reply.addProperty("success", success);
        reply.addProperty("message", message);
        reply.addProperty("sysTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        return reply;
    }

    private void serve(HttpExchange exchange) throws IOException {
        Object answer;
        int status = 200;
        try {
            Call call = new Call(exchange);
            Route route = routes.get(call.path);
            for (Map.Entry<String, Route> e : routes.entrySet()) { // "prefix*" routes take what has no exact one
                String key = e.getKey();
                if (route == null && key.endsWith("*") && call.path.startsWith(key.substring(0, key.length() - 1))) route = e.getValue();
            }
            if (route == null) {
                status = 404;
                answer = fail("404", "no such endpoint: " + call.path);
            } else {
                answer = route.handle(call);
            }
            if (answer instanceof Answer) {
                status = ((Answer) answer).status;
                answer = ((Answer) answer).body;
            }
        } catch (Exception e) {
            status = 500;
            answer = fail("500", String.valueOf(e));
        }
        byte[] body;
        if (answer instanceof byte[]) {
            body = (byte[]) answer;
        } else if (answer instanceof String) {
            body = ((String) answer).getBytes(StandardCharsets.UTF_8);
        } else {
            body = GSON.toJson(answer).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        }
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** One request: its path, query and form fields, JSON body and headers. */
    public static final class Call {
        public final String method;
        public final String path;
        public final Map<String, String> query;
        public final Map<String, String> form;
        public final byte[] body;
        public final Map<String, List<String>> headers;

        Call(HttpExchange exchange) throws IOException {
            method = exchange.getRequestMethod();
            path = exchange.getRequestURI().getPath();
            query = parse(exchange.getRequestURI().getRawQuery());
            headers = exchange.getRequestHeaders();
            try (InputStream in = exchange.getRequestBody()) {
                ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                in.transferTo(buffer);
                body = buffer.toByteArray();
            }
            String type = header("Content-Type");
            form = type != null && type.startsWith("application/x-www-form-urlencoded")
                    ? parse(new String(body, StandardCharsets.UTF_8)) : new LinkedHashMap<>();
        }

        public String header(String name) {
            List<String> values = headers.get(name);
            return values == null || values.isEmpty() ? null : values.get(0);
        }

        /** The body as JSON, or null when it is empty or not JSON. */
        public JsonObject json() {
            try {
                JsonElement element = JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
                return element.isJsonObject() ? element.getAsJsonObject() : null;
            } catch (RuntimeException notJson) {
                return null;
            }
        }

        /** A field from the form, the query or a JSON body, in that order; null if absent. */
        public String param(String name) {
            if (form.containsKey(name)) {
                return form.get(name);
            }
            if (query.containsKey(name)) {
                return query.get(name);
            }
            JsonObject json = json();
            return json != null && json.has(name) && !json.get(name).isJsonNull() ? json.get(name).getAsString() : null;
        }

        private static Map<String, String> parse(String encoded) {
            Map<String, String> fields = new LinkedHashMap<>();
            if (encoded == null || encoded.isEmpty()) {
                return fields;
            }
            for (String pair : encoded.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                fields.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
            return fields;
        }
    }
}
