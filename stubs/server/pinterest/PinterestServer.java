/*
 * Stand-in for the Pinterest pin API (https://api.pinterest.com/v3/pidgets/boards/{user}/{board}/pins/),
 * which cannot be reached here. A JDK HttpServer on 127.0.0.1 holds boards and their pins in memory, as
 * its caller adds them, answers that path from them (404 for an unknown board) and serves each pin's
 * image at the URL it hands out. https://api.pinterest.com is routed to it; every other https host is
 * refused.
 */
package pinterest;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

public class PinterestServer {
    private static final String PORT_PROPERTY = "pinterest.standin.port";

    private final HttpServer server;
    private final Map<String, List<String>> boards = Collections.synchronizedMap(new LinkedHashMap<>());
    /** Paths of the board requests, in the order they came. */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<>());

    public static PinterestServer start() throws IOException {
        return new PinterestServer();
    }

    private PinterestServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/v3/pidgets/boards/", this::answerBoard);
        server.createContext("/images/", this::answerImage);
        server.start();
        System.setProperty(PORT_PROPERTY, String.valueOf(server.getAddress().getPort()));
        routeHttps();
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * Adds a pin to a board of a user. A null description leaves that field out of the answer.
     */
    public void addPin(String user, String board, int id, String description) {
        String image = "http://127.0.0.1:" + server.getAddress().getPort() + "/images/" + id + ".png";
        String pin = "{\"id\":" + id + (description == null ? "" : ",\"description\":\"" + escape(description) + "\"")
                + ",\"images\":{\"564x\":{\"url\":\"" + image + "\"}}}";
        boards.computeIfAbsent("/v3/pidgets/boards/" + user + "/" + board + "/pins/", k -> new ArrayList<>()).add(pin);
    }

    private static String escape(String text) {
        return text.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    private void answerBoard(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        requests.add(path);
        List<String> pins = boards.get(path);
        if (pins == null) {
            send(exchange, 404, "application/json", "{\"status\":\"failure\"}".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String body = "{\"data\":{\"pins\":[" + String.join(",", pins) + "]}}";
        send(exchange, 200, "application/json", body.getBytes(StandardCharsets.UTF_8));
    }

    private void answerImage(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", png);
        send(exchange, 200, "image/png", png.toByteArray());
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /**
     * Installs, once per JVM, the https handler that sends api.pinterest.com to the port of the
     * latest server. A test framework may load this class again, so the port travels as a system
     * property.
     */
    private static synchronized void routeHttps() {
        if (System.getProperty(PORT_PROPERTY + ".routed") != null) {
            return;
        }
        URL.setURLStreamHandlerFactory(protocol -> !protocol.equals("https") ? null : new URLStreamHandler() {
            @Override
            protected URLConnection openConnection(URL url) throws IOException {
                if (!url.getHost().equals("api.pinterest.com")) {
                    throw new IOException("refused: " + url.getHost() + " is not served here");
                }
                int port = Integer.parseInt(System.getProperty(PORT_PROPERTY));
                return new URL("http", "127.0.0.1", port, url.getFile()).openConnection();
            }
        });
        System.setProperty(PORT_PROPERTY + ".routed", "true");
    }
}
