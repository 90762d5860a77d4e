// Stand-in for the desktop deck server, a host program that can't run here (JDK only). It answers
// discovery by UDP and by the USB path, and serves the decks API and the deck page by HTTP.
package deckserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

public class DeckServer {
    public static final int DISCOVERY_PORT = 50227;
    public static final int CLIENT_REPLY_PORT = 50229;
    public static final int HTTP_PORT = 50230;

    private final String name;
    private final Path decksFile;
    private DatagramSocket discovery;
    private HttpServer usb;
    private HttpServer http;

    /** decksFile holds the decks as JSON: a list of objects with id, title, description and author. */
    public DeckServer(String name, Path decksFile) {
        this.name = name;
        this.decksFile = decksFile;
    }

    public void start() throws IOException {
        discovery = new DatagramSocket(DISCOVERY_PORT);
        Thread listener = new Thread(this::answerDiscovery, "deck-server-discovery");
        listener.setDaemon(true);
        listener.start();

        usb = HttpServer.create(new InetSocketAddress(DISCOVERY_PORT), 0);
        usb.createContext("/usb/connect", exchange -> {
            String request = read(exchange.getRequestBody());
            reply(exchange, 200, "application/json", "{}");
            if (request.contains("CLIENT_BROADCAST")) {
                sendInfo(InetAddress.getLoopbackAddress());
            }
        });
        usb.start();

        http = HttpServer.create(new InetSocketAddress(HTTP_PORT), 0);
        http.createContext("/api/decks", exchange -> reply(exchange, 200, "application/json; charset=utf-8",
                new String(Files.readAllBytes(decksFile), StandardCharsets.UTF_8)));
        http.createContext("/client/client.html", exchange -> {
            exchange.getResponseHeaders().add("X-Frame-Options", "DENY");
            reply(exchange, 200, "text/html; charset=utf-8",
                    "<!DOCTYPE html><html><head><title>" + name + "</title></head><body><div id=\"deck\"></div></body></html>");
        });
        http.start();
    }

    public void stop() {
        discovery.close();
        usb.stop(0);
        http.stop(0);
    }

    private void answerDiscovery() {
        byte[] buffer = new byte[65536];
        while (!discovery.isClosed()) {
            DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
            try {
                discovery.receive(packet);
                if (new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8).contains("CLIENT_BROADCAST")) {
                    sendInfo(packet.getAddress());
                }
            } catch (IOException e) {
                // closed by stop(), or the client was not listening
            }
        }
    }

    /** Connects to the client's reply port and writes the server's info as JSON. */
    private void sendInfo(InetAddress client) throws IOException {
        String info = "{\"Name\":\"" + name + "\",\"Version\":\"2.0.0\",\"MajorVersion\":2,\"MinorVersion\":0,"
                + "\"MatricVersion\":2,\"HTTPPort\":" + HTTP_PORT + ",\"WebSocketPort\":50228}";
        try (Socket socket = new Socket(client, CLIENT_REPLY_PORT)) {
            socket.getOutputStream().write(info.getBytes(StandardCharsets.UTF_8));
        }
    }

    private static String read(InputStream in) throws IOException {
        return new String(in.readAllBytes(), StandardCharsets.UTF_8);
    }

    private static void reply(HttpExchange exchange, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
