/*
 * Test HTTP server on the loopback address, on a port the OS picks. Each request is answered on a
 * pooled thread from the bytes in files, sent as 1 KiB writes with pauseMs of sleep between them,
 * so a client can be stopped mid-download. Range requests are recorded and answered with 206 from
 * the requested offset.
 */
package com.brivivia.example;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

/**
 * A JDK HttpServer on 127.0.0.1 that serves the files put in {@link #files}, honouring
 * "Range: bytes=N-", in 1 KiB chunks with {@link #pauseMs} between them.
 */
public class FileServer {

    /**
     * Keyed by the request path without its leading slash, e.g. game.apk for /game.apk.
     * Concurrent, so tests can add files while requests are being served.
     */
    public final Map<String, byte[]> files = new ConcurrentHashMap<>();
    // every Range header asked for
    public final List<String> ranges = new CopyOnWriteArrayList<>();
    /**
     * Sleep between chunks in milliseconds; 0 sends without pausing.
     */
    public volatile int pauseMs;

    private final HttpServer server;

    public FileServer() throws IOException {
        // Port 0 lets the OS choose a free port; url() reads it back.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    public String url(String name) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/" + name;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        byte[] body = files.get(exchange.getRequestURI().getPath().substring(1));
        String range = exchange.getRequestHeaders().getFirst("Range");
        int from = 0;
        if (body == null) {
            // -1 means no body; the write loop below is skipped because body is null.
            exchange.sendResponseHeaders(404, -1);
        } else if (range != null) {
            ranges.add(range);
            // Keeps only the digits of the header, so bytes=1024- gives 1024.
            from = Integer.parseInt(range.replaceAll("\\D", ""));
            exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (body.length - 1) + "/" + body.length);
            // For a 3000-byte body from 1024, Content-Range is bytes 1024-2999/3000 and the length
            // sent is 1976.
            exchange.sendResponseHeaders(206, body.length - from);
        } else {
            exchange.sendResponseHeaders(200, body.length);
        }
        try (OutputStream out = exchange.getResponseBody()) {
            for (int i = from; body != null && i < body.length; i += 1024) {
                out.write(body, i, Math.min(1024, body.length - i));
                out.flush();
                // Sleeping after each chunk is what lets a client stop or cancel a transfer while
                // it is still running.
                Thread.sleep(pauseMs);
            }
        } catch (IOException | InterruptedException e) {
            // the client went away
        }
    }
}
