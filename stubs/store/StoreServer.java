/*
 * Stand-in for the app store's details page, which can't be reached here. A small HTTP server on
 * 127.0.0.1: a details request for a package id gets a page listing the version that the catalog
 * it was started with gives for that package, and 404 for a package the catalog doesn't list.
 * Point MarketVersionChecker at it with the andlekim.market.url system property set to
 * detailsUrl().
 */
package store;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

public class StoreServer implements AutoCloseable {

    private final HttpServer server;

    public StoreServer(Map<String, String> catalog) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/details", exchange -> {
            String id = null;
            String query = exchange.getRequestURI().getRawQuery();
            for (String pair : query == null ? new String[0] : query.split("&")) {
                if (pair.startsWith("id=")) {
                    id = URLDecoder.decode(pair.substring(3), StandardCharsets.UTF_8);
                }
            }
            String version = id == null ? null : catalog.get(id);
            byte[] body = (version == null ? "<html><body>Not found</body></html>"
                    : "<html><body><h1>" + id + "</h1><div itemprop=\"softwareVersion\"> " + version
                    + " </div></body></html>").getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
            exchange.sendResponseHeaders(version == null ? 404 : 200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    /** The details address to which a package id is appended. */
    public String detailsUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/details?id=";
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
