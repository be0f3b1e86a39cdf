/*
 * Stub server: a small working stand-in, on this machine, for the app's three servers.
 * - GET /config: the remote config file, with its Last-Modified time.
 * - POST /v1: the command API; cmd 11 adds cmdCount to the sum kept for code and answers it.
 * - POST /join/ROOM, /message/ROOM/ID, /poll/ROOM/ID, /leave/ROOM/ID: the room (signaling)
 *   server. The first to join is the initiator; what a member sends while alone is handed to the
 *   next one to join; each message goes to the other member; leaving sends it a bye.
 * Runs alone with: java stubs/server/stubs/StubServer.java [port]
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class StubServer {
    public final HttpServer server;
    public final String baseUrl;
    public volatile String config;
    public volatile long configModified = System.currentTimeMillis() / 1000 * 1000;
    private final Map<Long, Long> cmdSums = new HashMap<>();
    private final Map<String, Map<String, List<String>>> rooms = new HashMap<>();
    private final Map<String, List<String>> waiting = new HashMap<>();
    private int clients;

    public StubServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
        config = "roomUrl=" + baseUrl + "\ncmdApiUrl=" + baseUrl + "/v1\n";
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    public static void main(String[] args) throws IOException {
        final StubServer stub = new StubServer(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println("Stub server at " + stub.baseUrl + ", config file at " + stub.baseUrl + "/config");
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        final String[] path = exchange.getRequestURI().getPath().substring(1).split("/");
        final String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        final Map<String, List<String>> room = path.length > 1 ? rooms.get(path[1]) : null;
        final List<String> inbox = room != null && path.length > 2 ? room.get(path[2]) : null;
        String answer = "{}";
        int status = 200;
        if (path[0].equals("config")) {
            exchange.getResponseHeaders().set("Last-Modified", DateTimeFormatter.RFC_1123_DATE_TIME
                    .format(Instant.ofEpochMilli(configModified).atZone(ZoneOffset.UTC)));
            answer = config;
        } else if (path[0].equals("v1") && number(body, "cmd") == 11) {
            final long sum = cmdSums.merge(number(body, "code"), number(body, "cmdCount"), Long::sum);
            answer = "{\"Attributes\":{\"cmdSum\":{\"N\":\"" + sum + "\"}}}";
        } else if (path[0].equals("join") && path.length == 2 && (room == null || room.size() < 2)) {
            final String id = "c" + ++clients;
            final Map<String, List<String>> members = rooms.computeIfAbsent(path[1], name -> new LinkedHashMap<>());
            final List<String> sent = waiting.getOrDefault(path[1], new ArrayList<>());
            answer = "{\"clientId\":\"" + id + "\",\"initiator\":" + members.isEmpty() + ",\"messages\":[" + String.join(",", sent) + "]}";
            waiting.remove(path[1]);
            members.put(id, new ArrayList<>());
        } else if (path[0].equals("message") && inbox != null) {
            deliver(path[1], room, path[2], body);
        } else if (path[0].equals("poll") && inbox != null) {
            answer = "{\"messages\":[" + String.join(",", inbox) + "]}";
            inbox.clear();
        } else if (path[0].equals("leave") && inbox != null) {
            room.remove(path[2]);
            deliver(path[1], room, path[2], "{\"type\":\"bye\"}");
            if (room.isEmpty()) rooms.remove(path[1]);
        } else {
            status = 404;
            answer = "{\"error\":\"not found\"}";
        }
        final byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** To every other member of the room; kept for the next one to join when there is none. */
    private void deliver(String name, Map<String, List<String>> room, String from, String message) {
        boolean delivered = false;
        for (Map.Entry<String, List<String>> member : room.entrySet()) {
            if (!member.getKey().equals(from)) {
                member.getValue().add(message);
                delivered = true;
            }
        }
        if (!delivered && !message.contains("\"bye\"")) waiting.computeIfAbsent(name, key -> new ArrayList<>()).add(message);
    }

    private static long number(String json, String key) {
        final Matcher matcher = Pattern.compile("\"" + key + "\"\\s*:\\s*(-?\\d+)").matcher(json);
        return matcher.find() ? Long.parseLong(matcher.group(1)) : -1;
    }
}
