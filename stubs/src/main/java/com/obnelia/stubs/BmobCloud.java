/*
 * Stand-in for the Bmob cloud functions ChooseWeb, ChangeWebSite and WebSite, which answer an app's
 * label (?name=, URL-encoded UTF-8) with its site address as {"url":"..."}, or {} for a label they
 * do not know. The apps reach it as their HTTP proxy (the JVM's http.proxyHost and http.proxyPort),
 * so their requests arrive in absolute form and the URLs in their code stay as they are.
 * Alone: java -cp stubs/target/classes com.obnelia.stubs.BmobCloud PORT TABLE
 */
package com.obnelia.stubs;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BmobCloud {

    private static final List<String> FUNCTIONS = Arrays.asList("ChooseWeb", "ChangeWebSite", "WebSite");

    /** Serves the functions on this machine's loopback, from a table of app label to address; port 0 takes a free one. */
    public static HttpServer start(int port, Map<String, String> sites) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            URI uri = exchange.getRequestURI();
            String path = uri.getPath();
            if (!FUNCTIONS.contains(path.substring(path.lastIndexOf('/') + 1))) {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
            String address = sites.get(name(uri.getRawQuery()));
            byte[] body = (address == null ? "{}" : "{\"url\":\"" + address + "\"}").getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return server;
    }

    private static String name(String query) throws IOException {
        for (String pair : String.valueOf(query).split("&")) {
            if (pair.startsWith("name=")) {
                return URLDecoder.decode(pair.substring("name=".length()), "UTF-8");
            }
        }
        return null;
    }

    /** The table file: one line per app, its label and its address, parted by white space. */
    public static Map<String, String> read(File table) throws IOException {
        Map<String, String> sites = new HashMap<>();
        for (String line : Files.readAllLines(table.toPath(), StandardCharsets.UTF_8)) {
            String[] labelAndAddress = line.trim().split("\\s+", 2);
            if (labelAndAddress.length == 2) {
                sites.put(labelAndAddress[0], labelAndAddress[1]);
            }
        }
        return sites;
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]), read(new File(args[1])));
        System.out.println("Bmob stand-in on port " + server.getAddress().getPort());
    }
}
