/*
 * Stand-in for the messenger's bot HTTP API, for the tests and the example only; it is not the
 * real server. It serves https://localhost:PORT/api with the self-signed certificate for
 * localhost in stubs/localhost.p12 and keeps its chats and delivered notifications in memory.
 * Start: BotApiStub PORT BOT_ID SECRET_KEY, from the project's root.
 */
package botapi;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class BotApiStub {
    private static final ObjectMapper mapper = new ObjectMapper();
    private static final char[] PASSWORD = "changeit".toCharArray();

    /** Chats by group chat id, each as {group_chat_id, chat_type, name, members}. */
    public final Map<String, Map<String, Object>> chats = new ConcurrentHashMap<>();
    /** Request bodies of the notifications delivered, in order. */
    public final List<Map<String, Object>> delivered = new CopyOnWriteArrayList<>();
    private final Set<String> tokens = ConcurrentHashMap.newKeySet();
    private final String botId;
    private final String signature;
    private final HttpsServer server;

    public BotApiStub(int port, String botId, String secretKey) throws Exception {
        this.botId = botId;
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(secretKey.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        this.signature = String.format("%064X", new BigInteger(1, mac.doFinal(botId.getBytes(StandardCharsets.UTF_8))));

        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (var in = new FileInputStream("stubs/localhost.p12")) {
            keyStore.load(in, PASSWORD);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keyStore, PASSWORD);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keyManagers.getKeyManagers(), null, null);

        server = HttpsServer.create(new InetSocketAddress("localhost", port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/api/", this::handle);
        server.start();
    }

    public static void main(String[] args) throws Exception {
        var stub = new BotApiStub(Integer.parseInt(args[0]), args[1], args[2]);
        System.out.println("Bot API stand-in on https://localhost:" + stub.port() + "/api");
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String route = exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath();
        if (route.matches("GET /api/v2/botx/bots/[^/]+/token")) {
            if (route.equals("GET /api/v2/botx/bots/" + botId + "/token")
                    && ("signature=" + signature).equals(exchange.getRequestURI().getQuery())) {
                String token = UUID.randomUUID().toString();
                tokens.add(token);
                respond(exchange, 200, token);
            } else {
                respond(exchange, 401, null);
            }
            return;
        }
        String authorization = String.valueOf(exchange.getRequestHeaders().getFirst("Authorization"));
        if (!authorization.startsWith("Bearer ") || !tokens.contains(authorization.substring(7))) {
            respond(exchange, 401, null);
            return;
        }
        switch (route) {
            case "GET /api/v3/botx/chats/list":
                respond(exchange, 200, List.copyOf(chats.values()));
                return;
            case "POST /api/v3/botx/chats/create": {
                Map<String, Object> body = mapper.readValue(exchange.getRequestBody(), Map.class);
                String id = UUID.randomUUID().toString();
                chats.put(id, Map.of("group_chat_id", id, "chat_type", body.get("chat_type"),
                        "name", body.get("name"), "members", body.get("members")));
                respond(exchange, 200, Map.of("chat_id", id));
                return;
            }
            case "POST /api/v4/botx/notifications/direct": {
                Map<String, Object> body = mapper.readValue(exchange.getRequestBody(), Map.class);
                Object notification = body.get("notification");
                if (!chats.containsKey(String.valueOf(body.get("group_chat_id")))) {
                    respond(exchange, 404, null);
                } else if (!(notification instanceof Map) || ((Map<?, ?>) notification).get("body") == null) {
                    respond(exchange, 400, null);
                } else {
                    delivered.add(body);
                    System.out.println(body.get("group_chat_id") + " " + mapper.writeValueAsString(notification));
                    respond(exchange, 202, Map.of("sync_id", UUID.randomUUID().toString()));
                }
                return;
            }
            default:
                respond(exchange, 404, null);
        }
    }

    /** Writes {"status":"ok","result":...} for a 2xx code, else an error body naming the code. */
    private void respond(HttpExchange exchange, int code, Object result) throws IOException {
        Map<String, Object> body = code < 300 ? Map.of("status", "ok", "result", result)
                : Map.of("status", "error", "reason", "HTTP " + code + " for " + exchange.getRequestURI().getPath());
        byte[] bytes = mapper.writeValueAsBytes(body);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }
}
