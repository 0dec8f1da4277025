/*
 * Stand-in, not part of the app: the house's local hub with its relay boards (devices) and the
 * sign-in service, which can't be had here. A small HTTP server on loopback (JDK
 * com.sun.net.httpserver):
 *   POST /login  {"username","password"}  answers {"token": a new token} when both are non-empty,
 *                                         401 otherwise;
 *   POST /boardN {"field","value"}        records the value of that field of board N and answers
 *                                         the board's recorded state, e.g. {"board3/field1":1}.
 * Each request is printed and kept in requests.
 */
package hub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class Hub {

    /** Each request as "POST /path body", in the order they came. */
    public final List<String> requests = new CopyOnWriteArrayList<>();
    private final Map<String, JSONObject> boards = new ConcurrentHashMap<>();
    private final HttpServer server;

    public Hub() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** The base address to store as the app's "intranet" setting. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String body;
        try (InputStream in = exchange.getRequestBody()) {
            body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        String line = exchange.getRequestMethod() + " " + path + " " + body;
        requests.add(line);
        System.out.println("hub: " + line);
        int status = 404;
        String answer = "{}";
        try {
            if (!exchange.getRequestMethod().equals("POST")) {
                status = 405;
            } else if (path.equals("/login")) {
                JSONObject login = new JSONObject(body);
                boolean filled = !login.optString("username").isEmpty() && !login.optString("password").isEmpty();
                status = filled ? 200 : 401;
                answer = filled ? new JSONObject().put("token", UUID.randomUUID().toString()).toString() : answer;
            } else if (path.matches("/board\\d+")) {
                JSONObject command = new JSONObject(body);
                JSONObject state = boards.computeIfAbsent(path.substring(1), board -> new JSONObject());
                synchronized (state) {
                    state.put(command.getString("field"), command.getInt("value"));
                    answer = state.toString();
                }
                status = 200;
            }
        } catch (JSONException e) {
            status = 400;
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
