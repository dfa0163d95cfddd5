/*
 * Stand-in for the WA game server (see the class comment).
 */
package com.wa.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the WA game server (test scope): a plain HTTP server on the host and port of the
 * manifest's com.wa.sdk.HTTP_BASE_URL, with in-memory state. Each area registers the paths the SDK
 * calls in a file of its own (see {@link CoreRoutes}); one line per area in {@link #start()}.
 * Requests are form-encoded POSTs (as HttpTask sends them) or JSON bodies; every answer is a JSON
 * object with "code" and "msg", except a page's "redirect", sent as a 302 to it. One line per request goes to
 * stdout.
 */
public final class WAServer {

    /** Answers one request; params are the decoded form (or JSON) parameters. */
    public interface Handler {
        JSONObject handle(Map<String, String> params) throws Exception;
    }

    /** Route table, by path. */
    public static final Map<String, Handler> ROUTES = new ConcurrentHashMap<>();
    /** Files served as they are (GET, any method), by path. */
    public static final Map<String, byte[]> FILES = new ConcurrentHashMap<>();
    /** In-memory state shared by the routes, by name. */
    public static final Map<String, Object> STATE = new ConcurrentHashMap<>();

    private static HttpServer server;

    private WAServer() {
    }

    public static void route(String path, Handler handler) {
        ROUTES.put(path, handler);
    }

    /**
     * Starts the server once; later calls do nothing. A test with its own Robolectric config runs in
     * another class loader, with its own copy of this class: the port goes to the copy that asks last.
     */
    public static synchronized void start() {
        Object running = System.getProperties().get(WAServer.class.getName());
        if (server != null && server == running) {
            return;
        }
        if (running != null) {
            ((HttpServer) running).stop(0);
        }
        if (server != null) {
            bind();
            return;
        }
        CoreRoutes.register();
        TrackRoutes.register();
        CommonRoutes.register();
        PayRoutes.register();
        AccountRoutes.register();
        LoginWindowRoutes.register();
        WebLoginRoutes.register();
        HupRoutes.register();
        AccountManagerRoutes.register();
        DeletionRoutes.register();
        bind();
    }

    private static void bind() {
        try {
            URI base = baseUrl();
            server = HttpServer.create(new InetSocketAddress(base.getHost(), base.getPort()), 0);
            server.createContext("/", WAServer::serve);
            server.start();
            System.getProperties().put(WAServer.class.getName(), server);
        } catch (Exception e) {
            throw new IllegalStateException("WA server stand-in cannot start", e);
        }
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            System.getProperties().remove(WAServer.class.getName(), server);
            server = null;
        }
    }

    /** The manifest's com.wa.sdk.HTTP_BASE_URL. */
    public static URI baseUrl() throws Exception {
        String manifest = new String(Files.readAllBytes(new File("src/main/AndroidManifest.xml").toPath()),
                StandardCharsets.UTF_8);
        Matcher m = Pattern.compile("com\\.wa\\.sdk\\.HTTP_BASE_URL\"\\s+android:value=\"([^\"]+)\"").matcher(manifest);
        if (!m.find()) {
            throw new IllegalStateException("no com.wa.sdk.HTTP_BASE_URL in the manifest");
        }
        return new URI(m.group(1));
    }

    /** A success answer: code 200 plus the given fields. */
    public static JSONObject ok(JSONObject fields) throws Exception {
        JSONObject json = fields == null ? new JSONObject() : fields;
        return json.put("code", 200).put("msg", "success");
    }

    public static JSONObject error(int code, String msg) throws Exception {
        return new JSONObject().put("code", code).put("msg", msg);
    }

    private static void serve(HttpExchange exchange) {
        String path = exchange.getRequestURI().getPath();
        int status = 200;
        String body;
        byte[] file = FILES.get(path);
        if (file != null) {
            System.out.println("[WA server] " + path + " (" + file.length + " bytes)");
            try (OutputStream out = exchange.getResponseBody()) {
                exchange.sendResponseHeaders(200, file.length);
                out.write(file);
            } catch (Exception e) {
                System.out.println("[WA server] " + path + " answer failed: " + e);
            } finally {
                exchange.close();
            }
            return;
        }
        try {
            Map<String, String> params = params(exchange);
            System.out.println("[WA server] " + path + " " + params);
            Handler handler = ROUTES.get(path);
            if (handler == null) {
                status = 404;
                body = error(404, "no such path: " + path).toString();
            } else {
                JSONObject answer = handler.handle(params);
                if (answer.has("redirect")) {
                    // a page that sends the browser on
                    status = 302;
                    exchange.getResponseHeaders().set("Location", answer.getString("redirect"));
                }
                body = answer.toString();
            }
        } catch (Exception e) {
            status = 500;
            body = "{\"code\":500,\"msg\":\"" + e.getClass().getSimpleName() + "\"}";
        }
        try {
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
            exchange.sendResponseHeaders(status, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        } catch (Exception e) {
            System.out.println("[WA server] " + path + " answer failed: " + e);
        } finally {
            exchange.close();
        }
    }

    private static Map<String, String> params(HttpExchange exchange) throws Exception {
        Map<String, String> params = new LinkedHashMap<>();
        decodeForm(exchange.getRequestURI().getRawQuery(), params);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (InputStream in = exchange.getRequestBody()) {
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) bytes.write(buffer, 0, n);
        }
        String body = bytes.toString("UTF-8").trim();
        if (body.startsWith("{")) {
            JSONObject json = new JSONObject(body);
            for (Iterator<String> it = json.keys(); it.hasNext(); ) {
                String key = it.next();
                params.put(key, json.optString(key));
            }
        } else {
            decodeForm(body, params);
        }
        return params;
    }

    private static void decodeForm(String form, Map<String, String> params) throws Exception {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
    }
}
