/*
 * Stand-in for the HTTP DNS services that IpHelper asks (the SDK's own and Tencent's): a small HTTP server
 * on loopback. GET /domain?dn=NAME and GET /d?dn=NAME.&ip=... resolve NAME with this machine's resolver and
 * answer the addresses joined by ';' (empty when the name does not resolve). POST /upload keeps the body
 * that IpHelper.uploadData sends, as the SDK's data server would.
 */
package com.fentenix.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class HttpDnsServer {
    private final HttpServer server;
    private final List<String> uploads = new CopyOnWriteArrayList<>();

    public HttpDnsServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/domain", this::resolve);
        server.createContext("/d", this::resolve);
        server.createContext("/upload", exchange -> {
            uploads.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            answer(exchange, "");
        });
        server.start();
    }

    /** @return host:port to hand to IpHelper (the source of checkIp, the HTTP DNS setting of checkTencentIp) */
    public String getAddress() {
        return server.getAddress().getHostString() + ":" + getPort();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** @return the bodies received on /upload */
    public List<String> getUploads() {
        return uploads;
    }

    public void stop() {
        server.stop(0);
    }

    private void resolve(HttpExchange exchange) throws IOException {
        String name = "";
        String query = exchange.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            if (pair.startsWith("dn=")) {
                name = URLDecoder.decode(pair.substring(3), "UTF-8");
            }
        }
        if (name.endsWith(".")) {
            name = name.substring(0, name.length() - 1);
        }
        StringBuilder answer = new StringBuilder();
        try {
            for (InetAddress address : name.isEmpty() ? new InetAddress[0] : InetAddress.getAllByName(name)) {
                answer.append(answer.length() > 0 ? ";" : "").append(address.getHostAddress());
            }
        } catch (UnknownHostException e) {
            // 无法解析：空应答
        }
        answer(exchange, answer.toString());
    }

    private static void answer(HttpExchange exchange, String text) throws IOException {
        byte[] body = text.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
