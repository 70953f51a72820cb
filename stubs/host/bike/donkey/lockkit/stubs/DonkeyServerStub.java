// Stand-in for the Donkey server (the SDK's AuthApi): a small HTTP server on 127.0.0.1 that serves
// POST api/sdk/authentication (accepts the SDK tokens it was started with, answers 401 with a JSON
// "message" for any other) and POST api/sdk/tracked_events (checks the Authorization header and the
// JSON body). It keeps and prints every request it received. Point the SDK at it with
// System.setProperty(LockkitModules.SERVER_URL_PROPERTY, server.baseUrl()) before initializeSdk.
package bike.donkey.lockkit.stubs;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class DonkeyServerStub implements AutoCloseable {
    public static final String AUTHENTICATION = "/api/sdk/authentication";
    public static final String TRACKED_EVENTS = "/api/sdk/tracked_events";
    private static final Set<String> EVENT_NAMES = new HashSet<>(Arrays.asList("unlock", "lock", "end_rental"));

    /** One request as the server received it, with the status it answered. */
    public static final class Received {
        public final String method;
        public final String path;
        public final String authorization;
        public final String body;
        public final int status;

        Received(String method, String path, String authorization, String body, int status) {
            this.method = method;
            this.path = path;
            this.authorization = authorization;
            this.body = body;
            this.status = status;
        }

        /** The body as JSON (null when it is none). */
        public JsonObject json() {
            return parseObject(body);
        }

        @Override
        public String toString() {
            return method + " " + path + " -> " + status + " Authorization=" + authorization + " " + body;
        }
    }

    private final HttpServer server;
    private final Set<String> sdkTokens;
    private final List<Received> received = new ArrayList<>();

    private DonkeyServerStub(HttpServer server, Set<String> sdkTokens) {
        this.server = server;
        this.sdkTokens = sdkTokens;
    }

    /** Starts a server on a free loopback port that accepts the given SDK tokens. */
    public static DonkeyServerStub start(String... sdkTokens) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        DonkeyServerStub stub = new DonkeyServerStub(server, new HashSet<>(Arrays.asList(sdkTokens)));
        server.createContext("/", stub::handle);
        server.start();
        return stub;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** The address the SDK takes as its server ("http://127.0.0.1:PORT/"). */
    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    /** Every request received so far, oldest first. */
    public synchronized List<Received> received() {
        return new ArrayList<>(received);
    }

    /** The requests received so far on the given path (AUTHENTICATION, TRACKED_EVENTS). */
    public synchronized List<Received> received(String path) {
        List<Received> onPath = new ArrayList<>();
        for (Received r : received) {
            if (r.path.equals(path)) {
                onPath.add(r);
            }
        }
        return onPath;
    }

    @Override
    public void close() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        JsonObject json = parseObject(body);

        int status;
        String answer;
        if (!AUTHENTICATION.equals(path) && !TRACKED_EVENTS.equals(path)) {
            status = 404;
            answer = message("Unknown resource " + path);
        } else if (!"POST".equals(method)) {
            status = 405;
            answer = message("Only POST is served on " + path);
        } else if (AUTHENTICATION.equals(path)) {
            String token = json != null && json.get("token") != null && json.get("token").isJsonPrimitive()
                    ? json.get("token").getAsString() : null;
            if (token != null && sdkTokens.contains(token)) {
                status = 200;
                answer = "{}";
            } else {
                status = 401;
                answer = message("Invalid SDK token");
            }
        } else if (authorization == null || authorization.trim().isEmpty()) {
            status = 401;
            answer = message("Missing access token");
        } else if (!isTrackedEvent(json)) {
            status = 422;
            answer = message("Body must be {\"tracked_event\": {\"event_name\": unlock|lock|end_rental, \"happened_at\": ...}}");
        } else {
            status = 200;
            answer = "{}";
        }

        Received r = new Received(method, path, authorization, body, status);
        synchronized (this) {
            received.add(r);
        }
        System.out.println("DonkeyServerStub: " + r);

        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static boolean isTrackedEvent(JsonObject json) {
        JsonElement event = json == null ? null : json.get("tracked_event");
        if (event == null || !event.isJsonObject()) {
            return false;
        }
        JsonElement name = event.getAsJsonObject().get("event_name");
        JsonElement happenedAt = event.getAsJsonObject().get("happened_at");
        return name != null && name.isJsonPrimitive() && EVENT_NAMES.contains(name.getAsString())
                && happenedAt != null && happenedAt.isJsonPrimitive() && !happenedAt.getAsString().isEmpty();
    }

    private static JsonObject parseObject(String body) {
        try {
            JsonElement element = JsonParser.parseString(body);
            return element.isJsonObject() ? element.getAsJsonObject() : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static String message(String text) {
        JsonObject json = new JsonObject();
        json.addProperty("message", text);
        return json.toString();
    }
}
