// Stand-in for the ad service's server that the app posts to for its list of other apps (not served here). It
// answers the app's POST (password, cache, accountId) from a data file of apps, read on each request, and serves a
// placeholder .png icon for each app from the icons folder beside that file.
// Run: java stubs/server/adservice/AdService.java <port> [data file, default apps.tsv beside this file]
package adservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

public class AdService {
    private final Path data;
    private final HttpServer server;

    /**
     * The data file holds tab-separated lines: "password", "account" and "cache" each with its value, then one
     * "app" line per app with its id, name and icon name.
     */
    public AdService(int port, Path data) throws IOException {
        this.data = data;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::answer);
        server.createContext("/icons/", this::icon);
    }

    public int start() {
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void answer(HttpExchange exchange) throws IOException {
        if (!"POST".equals(exchange.getRequestMethod())) {
            send(exchange, 405, "text/plain", new byte[0]);
            return;
        }
        Map<String, String> form = new HashMap<>();
        for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            String[] kv = pair.split("=", 2);
            form.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        Map<String, String> settings = new HashMap<>();
        StringBuilder apps = new StringBuilder();
        for (String line : Files.readAllLines(data, StandardCharsets.UTF_8)) {
            String[] f = line.split("\t");
            if (f[0].equals("app") && f.length == 4) {
                apps.append(apps.length() == 0 ? "" : ",").append("{\"id\":").append(json(f[1]))
                        .append(",\"nm\":").append(json(f[2])).append(",\"ic\":").append(json(f[3])).append('}');
            } else if (f.length == 2) {
                settings.put(f[0], f[1]);
            }
        }
        String cache = settings.get("cache");
        String body;
        if (!settings.get("password").equals(form.get("password")) || !settings.get("account").equals(form.get("accountId"))) {
            body = "{\"success\":0,\"message\":\"wrong password or account\"}";
        } else if (cache.equals(form.get("cache"))) {
            body = "{\"success\":0,\"cache\":" + cache + ",\"message\":\"the list is current\"}";
        } else {
            String url = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/icons/";
            body = "{\"success\":1,\"cache\":" + cache + ",\"url\":" + json(url) + ",\"apps\":[" + apps + "]}";
        }
        send(exchange, 200, "application/json", body.getBytes(StandardCharsets.UTF_8));
    }

    private void icon(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/icons/".length());
        Path file = data.resolveSibling("icons").resolve(name);
        if (name.matches("[A-Za-z0-9_]+\\.png") && Files.isRegularFile(file)) {
            exchange.getResponseHeaders().set("Cache-Control", "max-age=86400");
            send(exchange, 200, "image/png", Files.readAllBytes(file));
        } else {
            send(exchange, 404, "text/plain", new byte[0]);
        }
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static String json(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    public static void main(String[] args) throws IOException {
        Path data = args.length > 1 ? Paths.get(args[1]) : Paths.get("stubs/server/adservice/apps.tsv");
        int port = new AdService(Integer.parseInt(args[0]), data).start();
        System.out.println("Ad service stand-in on http://127.0.0.1:" + port + "/ serving " + data);
    }
}
