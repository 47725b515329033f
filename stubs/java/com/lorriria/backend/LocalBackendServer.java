/*
 * Stand-in for the backend of the app and of its scanning SDK, which can't be had here: a small HTTP server on
 * loopback (the JDK's com.sun.net.httpserver) that answers every call they make, from the data files in data/
 * (Backend does the work). Its interface is described in README.md. Start it with start(port) from a test or from
 * the app's start, or with one command (README).
 */
package com.lorriria.backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

public final class LocalBackendServer {

    private static final Map<Integer, LocalBackendServer> RUNNING = new HashMap<>();

    private final HttpServer server;
    private final Backend backend = new Backend();

    private LocalBackendServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "local-backend");
            thread.setDaemon(true);
            return thread;
        }));
        server.start();
    }

    /**
     * Starts the server on 127.0.0.1:port, or returns the one this JVM already runs there; port 0 takes a free port.
     */
    public static synchronized LocalBackendServer start(int port) throws IOException {
        LocalBackendServer running = RUNNING.get(port);
        if (running != null) {
            return running;
        }
        LocalBackendServer started = new LocalBackendServer(port);
        RUNNING.put(started.getPort(), started);
        return started;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public String getUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    public void stop() {
        synchronized (LocalBackendServer.class) {
            RUNNING.remove(getPort());
        }
        server.stop(0);
    }

    /**
     * One command (README): the port is the argument, else that of the environment's LOCAL_HOST_URL (the URL the app
     * is built with), else 8089.
     */
    public static void main(String[] args) throws IOException {
        String url = System.getenv("LOCAL_HOST_URL");
        LocalBackendServer server = start(args.length > 0 ? Integer.parseInt(args[0])
                : url != null && !url.isEmpty() ? URI.create(url).getPort() : 8089);
        System.out.println("Local backend listening on " + server.getUrl());
        while (true) {
            try {
                Thread.sleep(Long.MAX_VALUE);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if (path.startsWith("/images/")) {
                byte[] image = backend.image(path.substring("/images/".length()));
                send(exchange, 200, "image/png", image);
                return;
            }
            if (!backend.isApiKey(exchange.getRequestHeaders().getFirst("x-api-key"))) {
                throw new Backend.Failure(401, "Wrong or missing API key");
            }
            String host = exchange.getRequestHeaders().getFirst("Host");
            String baseUrl = "http://" + (host != null ? host : "127.0.0.1:" + getPort());
            JsonElement answer = route(exchange.getRequestMethod(), path.split("/"),
                    query(exchange.getRequestURI().getRawQuery()), body(exchange), baseUrl);
            send(exchange, 200, "application/json; charset=utf-8",
                    answer.toString().getBytes(StandardCharsets.UTF_8));
        } catch (Backend.Failure failure) {
            send(exchange, failure.status, "application/json; charset=utf-8",
                    Backend.message(failure.getMessage()).toString().getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            send(exchange, 500, "application/json; charset=utf-8",
                    Backend.message(String.valueOf(e)).toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    /** Dispatches on the method and the path's segments (segment 0 is the empty text before the first '/'). */
    private JsonElement route(String method, String[] p, Map<String, String> query, JsonElement body, String baseUrl) {
        boolean get = method.equals("GET");
        boolean post = method.equals("POST");
        String call = p.length > 1 ? p[1] : "";
        if (get && p.length == 3 && call.equals("app") && p[2].equals("version")) {
            return backend.version(query.get("platform"), query.get("versionCode"));
        } else if (get && p.length == 3 && call.equals("app") && p[2].equals("promotion")) {
            return backend.promotion(baseUrl);
        } else if (get && p.length == 3 && call.equals("stamp") && p[2].equals("configuration")) {
            return backend.stampConfiguration();
        } else if (get && p.length == 4 && call.equals("stamp") && p[3].equals("colorshift")) {
            return backend.colorshift(p[2], baseUrl);
        } else if (get && p.length == 3 && call.equals("devices") && p[2].equals("supported")) {
            return backend.supportedPhones();
        } else if (post && p.length == 2 && call.equals("verification")) {
            return backend.verify(body, baseUrl);
        } else if (post && p.length == 5 && call.equals("verification") && p[3].equals("field")
                && p[4].equals("validate")) {
            return backend.validateField(p[2], body);
        } else if (get && p.length == 4 && call.equals("report") && p[2].equals("schema")) {
            return backend.reportSchema(p[3]);
        } else if (post && p.length == 3 && call.equals("report") && p[2].equals("image")) {
            return backend.uploadImage(body);
        } else if (post && p.length == 2 && call.equals("report")) {
            return backend.report(body);
        } else if (get && p.length == 7 && call.equals("api") && p[3].equals("smic") && p[5].equals("device")) {
            return backend.deviceCapabilities(p[6]);
        } else if (get && p.length == 6 && call.equals("api") && p[3].equals("configuration")
                && p[4].equals("nsproject")) {
            return backend.project(p[5], query.get("usecase"));
        }
        throw new Backend.Failure(get || post ? 404 : 405, "No such call: " + method + " " + String.join("/", p));
    }

    private static Map<String, String> query(String rawQuery) throws UnsupportedEncodingException {
        Map<String, String> query = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    query.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                            URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return query;
    }

    private static JsonElement body(HttpExchange exchange) throws IOException {
        try (InputStream in = exchange.getRequestBody()) {
            String text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            return text.isBlank() ? null : JsonParser.parseString(text);
        } catch (JsonParseException e) {
            throw new Backend.Failure(400, "The body is not JSON");
        }
    }

    private static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }
}
