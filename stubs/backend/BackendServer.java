/*
 * Stand-in for the SDK's own backend (a game's servers, not rebuilt): user center, anti-addiction,
 * payment, support, censor, push, A/B tests, the config host, DC, and crash and log upload.
 * One HTTP server on 127.0.0.1:18980 (the JDK's com.sun.net.httpserver), started in-process by the
 * tests and the example program. Each area adds its routes from its own file (register() below);
 * every answer is computed from the request it got, decrypted with the client's development keys.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.zip.GZIPOutputStream;

public final class BackendServer {

    public static final int PORT = 18980;
    public static final String URL = "http://127.0.0.1:" + PORT + "/";
    /** How long start() waits for another process on this machine to free the port. */
    private static final long PORT_WAIT_MS = 60_000;
    /** The running server, kept where every class loader of this JVM sees it. */
    private static final String RUNNING = "backend.BackendServer.running";

    /** A route answers one path: it reads the call and returns the body to send. */
    public interface Route {
        String answer(Call call) throws Exception;
    }

    private static final Map<String, Route> routes = new ConcurrentHashMap<>();

    private BackendServer() {
    }

    /** Adds or replaces the route for a path such as "api/safeLogin" (slashes do not matter). */
    public static void route(String path, Route route) {
        routes.put(normalize(path), route);
    }

    private static void register() {
        UserCenterRoutes.register();
        AntiAddictionRoutes.register();
        PaymentRoutes.register();
        SupportRoutes.register();
        CensorPushRoutes.register();
        AbTestRoutes.register();
        DcRoutes.register();
    }

    /** Starts the server once per JVM; waits (bounded) while another process holds the port. */
    public static synchronized void start() {
        if (System.getProperties().get(RUNNING) != null) {
            return;
        }
        register();
        long deadline = System.currentTimeMillis() + PORT_WAIT_MS;
        HttpServer server;
        while (true) {
            try {
                server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
                break;
            } catch (BindException e) {
                if (System.currentTimeMillis() > deadline) {
                    throw new IllegalStateException("port " + PORT + " still busy after " + PORT_WAIT_MS + " ms", e);
                }
                try {
                    Thread.sleep(250);
                } catch (InterruptedException ie) {
                    throw new IllegalStateException(ie);
                }
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend");
            t.setDaemon(true);
            return t;
        }));
        server.createContext("/", BackendServer::handle);
        server.start();
        System.getProperties().put(RUNNING, server);
    }

    /** Stops the server and frees the port for the next user of this machine. */
    public static synchronized void stop() {
        Object server = System.getProperties().remove(RUNNING);
        if (server instanceof HttpServer) {
            ((HttpServer) server).stop(0);
        }
    }

    private static String normalize(String path) {
        String p = ("/" + path).replaceAll("/+", "/");
        return p.length() > 1 && p.endsWith("/") ? p.substring(0, p.length() - 1) : p;
    }

    private static void handle(HttpExchange exchange) throws IOException {
        Call call = new Call(exchange);
        String body;
        Route route = routes.get(call.path);
        if (route == null) {
            call.status = 404;
            body = reply(404, "no route " + call.path, null);
        } else {
            try {
                body = route.answer(call);
            } catch (Exception e) {
                call.status = 500;
                body = reply(500, String.valueOf(e), null);
            }
        }
        byte[] bytes = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
        String accept = exchange.getRequestHeaders().getFirst("Accept-Encoding");
        if (accept != null && accept.contains("gzip") && bytes.length > 0) {
            ByteArrayOutputStream zipped = new ByteArrayOutputStream();
            try (GZIPOutputStream gz = new GZIPOutputStream(zipped)) {
                gz.write(bytes);
            }
            bytes = zipped.toByteArray();
            exchange.getResponseHeaders().set("Content-Encoding", "gzip");
        }
        exchange.getResponseHeaders().set("Content-Type", call.contentType);
        exchange.sendResponseHeaders(call.status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The usual reply shape {code, message, ret}; ret is left out when null. */
    public static String reply(int code, String message, Object ret) {
        JSONObject json = new JSONObject();
        try {
            json.put("code", code);
            json.put("message", message == null ? "" : message);
            if (ret != null) {
                json.put("ret", ret);
            }
        } catch (Exception ignored) {
            // keys are never null
        }
        return json.toString();
    }

    /** One request as a route sees it. */
    public static final class Call {
        public final String path;
        /** The query string ("" when none), not decoded. */
        public final String query;
        public final byte[] bytes;
        public final String body;
        public final Map<String, String> headers = new LinkedHashMap<>();
        /** Status to answer with (200 unless the route changes it). */
        public int status = 200;
        public String contentType = "application/json; charset=utf-8";

        Call(HttpExchange exchange) throws IOException {
            // the raw target: a host without a trailing slash before "/api" gives "//api/...",
            // which URI parsing would take for an authority
            String target = exchange.getRequestURI().toString();
            path = normalize(target.replaceFirst("[?#].*", ""));
            query = exchange.getRequestURI().getRawQuery() == null ? "" : exchange.getRequestURI().getRawQuery();
            bytes = exchange.getRequestBody().readAllBytes();
            body = new String(bytes, StandardCharsets.UTF_8);
            exchange.getRequestHeaders().forEach((k, v) -> headers.put(k.toLowerCase(), v.get(0)));
        }

        public String header(String name) {
            return headers.get(name.toLowerCase());
        }

        /** The body as form fields, URL-decoded. */
        public Map<String, String> form() {
            return split(true);
        }

        /** The body as form fields taken verbatim (bodies that were put together by hand). */
        public Map<String, String> rawForm() {
            return split(false);
        }

        private Map<String, String> split(boolean decode) {
            Map<String, String> fields = new LinkedHashMap<>();
            for (String pair : body.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    String value = pair.substring(eq + 1);
                    fields.put(pair.substring(0, eq), decode ? URLDecoder.decode(value, StandardCharsets.UTF_8) : value);
                }
            }
            return fields;
        }

        public JSONObject json() throws Exception {
            return new JSONObject(body);
        }
    }
}
