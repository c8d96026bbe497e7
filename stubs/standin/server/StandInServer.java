/*
 * Stand-in for the platform's servers (sign-in, billing, content), which can't be had: a small HTTP
 * server on 127.0.0.1, started by the tests and the example. Each part of the SDK registers the
 * endpoints its requests reach in its own *Endpoints class; the answers are built from the request
 * and from what a test or the example puts in the state. Billing answers are unpaid unless a test's
 * own call sets them paid.
 */
package standin.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class StandInServer {
    /** The setting that points every platform host at this server. */
    public static final String HOST_SETTING = "gamecenter.server";
    /** A local address nothing listens on: the setting's value for test runs while no server is up. */
    public static final String CLOSED = "http://127.0.0.1:1";

    public interface Endpoint {
        Response handle(Request request) throws Exception;
    }

    public static final class Request {
        public final String method;
        public final String path;
        public final Map<String, String> params = new LinkedHashMap<>();
        public final Map<String, String> headers = new LinkedHashMap<>();
        public final String body;

        Request(HttpExchange exchange) throws IOException {
            method = exchange.getRequestMethod();
            path = exchange.getRequestURI().getPath();
            for (Map.Entry<String, java.util.List<String>> h : exchange.getRequestHeaders().entrySet()) {
                headers.put(h.getKey().toLowerCase(), h.getValue().get(0));
            }
            body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
            parse(exchange.getRequestURI().getRawQuery(), params);
            String type = headers.getOrDefault("content-type", "");
            if (type.startsWith("application/x-www-form-urlencoded") || (!body.startsWith("{") && body.contains("="))) {
                parse(body, params);
            }
        }

        public String param(String name) {
            return params.get(name);
        }
    }

    public static final class Response {
        public final int status;
        public final String contentType;
        public final byte[] body;

        public Response(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        public static Response json(String json) {
            return new Response(200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
        }

        public static Response bytes(byte[] data) {
            return new Response(200, "application/octet-stream", data);
        }
    }

    private final HttpServer server;
    private final Map<String, Endpoint> endpoints = new ConcurrentHashMap<>();
    /** What tests and the example put in: accounts, paid flags, files to serve. */
    public final Map<String, Object> state = new ConcurrentHashMap<>();

    private StandInServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::serve);
    }

    /** Starts a server with every part's endpoints and points the SDK's host setting at it. */
    public static StandInServer start() throws IOException {
        StandInServer s = new StandInServer();
        LoginEndpoints.register(s);
        PayEndpoints.register(s);
        SupportEndpoints.register(s);
        ChannelEndpoints.register(s);
        CommonEndpoints.register(s);
        UpdateEndpoints.register(s);
        QcoinEndpoints.register(s);
        SuspendEndpoints.register(s);
        s.server.start();
        System.setProperty(HOST_SETTING, s.baseUrl());
        return s;
    }

    public void stop() {
        server.stop(0);
        // Requests still under way after a stop go to a closed local port, never to the hosts the code names.
        System.setProperty(HOST_SETTING, CLOSED);
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Registers an endpoint by its path. */
    public void on(String path, Endpoint endpoint) {
        endpoints.put(path, endpoint);
    }

    private void serve(HttpExchange exchange) throws IOException {
        Response response;
        try {
            Endpoint endpoint = endpoints.get(exchange.getRequestURI().getPath());
            response = endpoint == null ? new Response(404, "text/plain", "no such endpoint".getBytes(StandardCharsets.UTF_8))
                    : endpoint.handle(new Request(exchange));
        } catch (Exception e) {
            response = new Response(500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
        exchange.getResponseHeaders().set("Content-Type", response.contentType);
        exchange.sendResponseHeaders(response.status, response.body.length == 0 ? -1 : response.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(response.body);
        }
    }

    static void parse(String query, Map<String, String> into) {
        if (query == null || query.isEmpty()) {
            return;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
