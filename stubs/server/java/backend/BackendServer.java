/*
 * Stand-in for the app's backend server, which can't be had here: a small HTTP server on 127.0.0.1
 * that answers the endpoints the app's Req* classes call, in the app's envelope
 * {"success":true,"result":...} / {"success":false,"error":{"code":...,"message":...}}, computed from
 * the request and the in-memory Store seeded from seed.json. Tests and the start command run it
 * in-process; start() points the app at it through the system property guardian.api.host.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

public class BackendServer {

    /** A refusal the app shows: answered as success false with this error code and message. */
    public static class Failure extends RuntimeException {
        final String code;

        public Failure(String code, String message) {
            super(message);
            this.code = code;
        }
    }

    public interface Handler {
        /** Returns the "result" (JSONObject, JSONArray, String, Number, Boolean or null). */
        Object handle(Call call) throws Exception;
    }

    /** One request: its parameters from the path's /key/value pairs, the query, the form or JSON body. */
    public static class Call {
        public final String method;
        public final String path;
        public final Map<String, String> params = new LinkedHashMap<>();
        public final Map<String, String> headers = new HashMap<>();
        /** Keys the answer carries beside "result" (e.g. a list's total "count"). */
        public final Map<String, Object> extra = new LinkedHashMap<>();
        public JSONObject json;
        public byte[] body;
        final Store store;

        Call(String method, String path, Store store) {
            this.method = method;
            this.path = path;
            this.store = store;
        }

        public String param(String name) {
            String value = params.get(name);
            if (value == null && json != null && json.has(name) && !json.isNull(name)) {
                value = String.valueOf(json.opt(name));
            }
            return value;
        }

        public String param(String name, String fallback) {
            String value = param(name);
            return value == null || value.isEmpty() ? fallback : value;
        }

        public int intParam(String name, int fallback) {
            String value = param(name);
            try {
                return value == null ? fallback : Integer.parseInt(value);
            } catch (NumberFormatException e) {
                return fallback;
            }
        }

        public String require(String name) {
            String value = param(name);
            if (value == null || value.isEmpty()) {
                throw new Failure("error.param.missing", "缺少参数 " + name);
            }
            return value;
        }

        /** The signed-in user of the X-Access-Token header, or null. */
        public JSONObject user() {
            return store.userByToken(headers.get("x-access-token"));
        }

        public JSONObject requireUser() {
            JSONObject user = user();
            if (user == null) {
                throw new Failure("error.auth.token_invalid", "请先登录");
            }
            return user;
        }
    }

    private static BackendServer sInstance;

    private final HttpServer mHttp;
    private final Store mStore;
    private final Map<String, Handler> mRoutes = new HashMap<>();
    private final String mHost;

    private BackendServer() throws IOException {
        mStore = new Store();
        mHttp = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mHttp.createContext("/", this::serve);
        mHttp.setExecutor(Executors.newFixedThreadPool(4));
        mHttp.start();
        mHost = "http://127.0.0.1:" + mHttp.getAddress().getPort();
        Endpoints.register(this, mStore);
    }

    /** Starts the one server of this JVM (once) and points the app's ApiConstant at it. */
    public static synchronized BackendServer start() {
        if (sInstance == null) {
            try {
                sInstance = new BackendServer();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            System.setProperty("guardian.api.host", sInstance.mHost);
        }
        return sInstance;
    }

    public String host() {
        return mHost;
    }

    public Store store() {
        return mStore;
    }

    /** Registers a handler for METHOD and a path prefix; what follows the prefix is /key/value pairs. */
    public void route(String method, String prefix, Handler handler) {
        mRoutes.put(method + " " + prefix, handler);
    }

    private void serve(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getRawPath();
        Call call = new Call(method, path, mStore);
        for (Map.Entry<String, List<String>> header : exchange.getRequestHeaders().entrySet()) {
            call.headers.put(header.getKey().toLowerCase(), header.getValue().get(0));
        }
        call.body = readAll(exchange.getRequestBody());

        byte[] answer;
        String type = "application/json; charset=utf-8";
        int status = 200;
        if (path.startsWith("/images/")) {
            answer = Store.PLACEHOLDER_PNG;
            type = "image/png";
        } else {
            Handler handler = null;
            String rest = "";
            String key = method + " " + path;
            // the longest registered prefix of the path wins
            for (String prefix = path; ; ) {
                handler = mRoutes.get(method + " " + prefix);
                if (handler != null) {
                    rest = path.substring(prefix.length());
                    break;
                }
                int cut = prefix.lastIndexOf('/');
                if (cut <= 0) {
                    break;
                }
                prefix = prefix.substring(0, cut);
            }
            JSONObject envelope = new JSONObject();
            byte[] file = null;
            try {
                if (handler == null) {
                    status = 404;
                    throw new Failure("error.not_found", "no such endpoint: " + key);
                }
                readParams(call, rest, exchange.getRequestURI().getRawQuery());
                Object result;
                synchronized (mStore) {
                    result = handler.handle(call);
                }
                if (result instanceof byte[]) {
                    // a file the stand-in made (an order's PDF receipt), served as it is
                    file = (byte[]) result;
                    type = "application/pdf";
                }
                envelope.put("success", true);
                envelope.put("result", result == null ? JSONObject.NULL : result);
                for (Map.Entry<String, Object> extra : call.extra.entrySet()) {
                    envelope.put(extra.getKey(), extra.getValue());
                }
            } catch (Failure failure) {
                putFailure(envelope, failure.code, failure.getMessage());
            } catch (Exception e) {
                e.printStackTrace();
                status = 500;
                putFailure(envelope, "error.server", String.valueOf(e));
            }
            answer = file != null ? file : envelope.toString().getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }

    private static void putFailure(JSONObject envelope, String code, String message) {
        try {
            envelope.put("success", false);
            envelope.put("error", new JSONObject().put("code", code).put("message", message));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void readParams(Call call, String rest, String query) throws JSONException {
        String[] segments = rest.split("/");
        List<String> parts = new ArrayList<>();
        for (String segment : segments) {
            if (!segment.isEmpty()) {
                parts.add(decode(segment));
            }
        }
        for (int i = 0; i + 1 < parts.size(); i += 2) {
            call.params.put(parts.get(i), parts.get(i + 1));
        }
        if (parts.size() % 2 == 1) {
            call.params.put("id", parts.get(parts.size() - 1));
        }
        parseForm(call.params, query);
        String contentType = call.headers.getOrDefault("content-type", "");
        String text = new String(call.body, StandardCharsets.UTF_8);
        if (contentType.startsWith("application/json") && !text.isEmpty()) {
            call.json = new JSONObject(text);
        } else if (contentType.startsWith("application/x-www-form-urlencoded")) {
            parseForm(call.params, text);
        }
    }

    private static void parseForm(Map<String, String> into, String form) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                into.put(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
            }
        }
    }

    private static String decode(String text) {
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (Exception e) {
            return text;
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
        return out.toByteArray();
    }

    static JSONArray page(JSONArray items, Call call) throws JSONException {
        int skip = call.intParam("skip", 0);
        int limit = call.intParam("limit", items.length());
        JSONArray page = new JSONArray();
        for (int i = skip; i < items.length() && i < skip + limit; i++) {
            page.put(items.get(i));
        }
        return page;
    }
}
