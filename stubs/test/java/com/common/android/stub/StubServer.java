package com.common.android.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the library's server, on loopback. It answers the more-games list from the folder's
 * more.json, with "{base}" in it replaced by its own address; serves the folder's files (the
 * list's images) by name; and records every /cds/ hit of the own analytics. Requests that reach it
 * as an HTTP proxy (absolute URI) are answered the same way.
 *
 * Start: java stubs/test/java/com/common/android/stub/StubServer.java PORT [FOLDER]
 */
public class StubServer implements HttpHandler {
    public static final String LIST_FILE = "more.json";

    /** The query of each /cds/ hit, in arrival order. */
    public final List<String> hits = new CopyOnWriteArrayList<>();
    /** The URI of each more-games list request. */
    public final List<String> listRequests = new CopyOnWriteArrayList<>();

    private final File folder;
    private final HttpServer server;

    public StubServer(File folder, int port) throws IOException {
        this.folder = folder;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this);
        server.start();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        URI uri = exchange.getRequestURI();
        String path = uri.getPath();
        byte[] body = new byte[0];
        int status = 200;
        if (path.startsWith("/cds/")) {
            hits.add(uri.getRawQuery());
            System.out.println("cds hit: " + uri.getRawQuery());
        } else if (path.startsWith("/more/")) {
            listRequests.add(uri.toString());
            String base = "http://" + exchange.getRequestHeaders().getFirst("Host");
            body = new String(Files.readAllBytes(new File(folder, LIST_FILE).toPath()),
                    StandardCharsets.UTF_8).replace("{base}", base).getBytes(StandardCharsets.UTF_8);
        } else {
            File file = new File(folder, path.substring(path.lastIndexOf('/') + 1));
            if (file.isFile()) {
                body = Files.readAllBytes(file.toPath());
            } else {
                status = 404;
            }
        }
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        File folder = new File(args.length > 1 ? args[1] : "stubs/test/data");
        StubServer server = new StubServer(folder, Integer.parseInt(args[0]));
        System.out.println("stub server at " + server.baseUrl() + ", serving " + folder);
    }
}
