/*
 * Serves objects from a local folder keyed by the request path. Unlike Tencent COS, it checks no
 * request signature and ignores the Host header, so every bucket shares one folder. It also
 * answers POST, as used by multipart upload, with 405.
 */
package com.cyvedex.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.Executors;

/**
 * Stand-in for Tencent COS object storage (腾讯云对象存储的替身).
 * The object key is the request path: PUT stores the body in a folder, GET and HEAD serve it, DELETE removes it.
 * ETag is the quoted lowercase MD5 hex of the body, which the COS SDK checks after an upload.
 * Point the setting cos.endpoint at it (host:port) and cos.path / file_server.host at http://host:port for downloads.
 */
public class CosStub {

    public static HttpServer start(int port, File dir) throws IOException {
        File root = dir.getCanonicalFile();
        root.mkdirs();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            try {
                handle(exchange, root);
            } finally {
                exchange.close();
            }
        });
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        return server;
    }

    private static void handle(HttpExchange exchange, File root) throws IOException {
        File file = new File(root, exchange.getRequestURI().getPath()).getCanonicalFile();
        if (!file.toPath().startsWith(root.toPath()) || file.equals(root)) {
            exchange.sendResponseHeaders(400, -1);
            return;
        }
        switch (exchange.getRequestMethod()) {
            case "PUT":
                byte[] body;
                try (InputStream in = exchange.getRequestBody()) {
                    body = in.readAllBytes();
                }
                file.getParentFile().mkdirs();
                Files.write(file.toPath(), body);
                exchange.getResponseHeaders().set("ETag", etag(body));
                exchange.sendResponseHeaders(200, -1);
                return;
            case "GET":
            case "HEAD":
                if (!file.isFile()) {
                    exchange.sendResponseHeaders(404, -1);
                    return;
                }
                byte[] data = Files.readAllBytes(file.toPath());
                String type = URLConnection.guessContentTypeFromName(file.getName());
                exchange.getResponseHeaders().set("Content-Type", type == null ? "application/octet-stream" : type);
                exchange.getResponseHeaders().set("ETag", etag(data));
                if ("HEAD".equals(exchange.getRequestMethod())) {
                    exchange.getResponseHeaders().set("Content-Length", String.valueOf(data.length));
                    exchange.sendResponseHeaders(200, -1);
                    return;
                }
                exchange.sendResponseHeaders(200, data.length == 0 ? -1 : data.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(data);
                }
                return;
            case "DELETE":
                Files.deleteIfExists(file.toPath());
                exchange.sendResponseHeaders(204, -1);
                return;
            default:
                exchange.sendResponseHeaders(405, -1);
        }
    }

    private static String etag(byte[] body) {
        try {
            StringBuilder hex = new StringBuilder("\"");
            for (byte b : MessageDigest.getInstance("MD5").digest(body)) {
                hex.append(String.format("%02x", b));
            }
            return hex.append('"').toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** 启动脚本用：参数为端口（默认 18092）和存放目录（默认临时目录下的 cos-stub） */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18092;
        File dir = args.length > 1 ? new File(args[1]) : new File(System.getProperty("java.io.tmpdir"), "cos-stub");
        start(port, dir);
        System.out.println("COS stand-in on 127.0.0.1:" + port + ", objects in " + dir.getAbsolutePath());
    }
}
