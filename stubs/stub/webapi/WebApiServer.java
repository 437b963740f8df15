/*
 * Stand-in for the app's web API (its servers can't be reached here): a small HTTP server on this
 * machine that answers the calls the app makes, at the addresses of the url_* string resources.
 * It keeps each submitted WeChat account, refusing an empty one, and counts the head-teacher
 * clicks and opens (per masterId/type) and the WeChat statistics steps (per category/step).
 */
package stub.webapi;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class WebApiServer {

    private final HttpServer server;
    private final List<String> accounts = new CopyOnWriteArrayList<>();
    private final Map<String, Integer> counts = new ConcurrentHashMap<>();

    /** Starts listening on localhost at port. */
    public WebApiServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/api/SaveWxStudyInfo", this::saveWxStudyInfo);
        server.createContext("/api/MasterIdCount", exchange -> count(exchange, "masterId", "type"));
        server.createContext("/api/WeChatStatistics", exchange -> count(exchange, "category", "step"));
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** The WeChat accounts submitted so far. */
    public List<String> accounts() {
        return accounts;
    }

    /** How often call ("MasterIdCount" or "WeChatStatistics") came with these two values. */
    public int count(String call, int first, int second) {
        return counts.getOrDefault(call + " " + first + "/" + second, 0);
    }

    private void saveWxStudyInfo(HttpExchange exchange) throws IOException {
        String account = query(exchange).getOrDefault("wxAccount", "").trim();
        if (account.isEmpty()) {
            answer(exchange, 0, "微信号不能为空");
        } else {
            accounts.add(account);
            answer(exchange, 1, "提交成功");
        }
    }

    private void count(HttpExchange exchange, String firstName, String secondName) throws IOException {
        Map<String, String> query = query(exchange);
        try {
            int first = Integer.parseInt(query.get(firstName));
            int second = Integer.parseInt(query.get(secondName));
            String call = exchange.getHttpContext().getPath().substring("/api/".length());
            counts.merge(call + " " + first + "/" + second, 1, Integer::sum);
            answer(exchange, 1, "");
        } catch (NumberFormatException e) {
            answer(exchange, 0, "参数错误");
        }
    }

    private static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> values = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                values.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return values;
    }

    private static void answer(HttpExchange exchange, int msgCode, String msg) throws IOException {
        byte[] body = ("{\"MsgCode\":" + msgCode + ",\"Msg\":\"" + msg + "\"}").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
