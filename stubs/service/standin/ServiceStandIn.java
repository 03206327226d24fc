/*
 * Stand-in for the SDK's HTTP JSON service, a game's server that is not rebuilt here. It answers
 * what the SDK's tasks send, on 127.0.0.1 at the port its caller gives, for one app id and key,
 * and keeps its state in memory: channel accounts, sessions, orders, tickets and tracked events.
 * Start it on its own with: ServiceStandIn PORT APP_ID APP_KEY
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServiceStandIn implements HttpHandler {
    /** What app/setup answers, read from app-setup.json beside this file. */
    public final JSONObject settings;
    /** Every tracked event, as it was posted. */
    public final List<JSONObject> events = Collections.synchronizedList(new ArrayList<JSONObject>());
    private final int appId;
    private final String appKey;
    private final HttpServer server;
    private final Map<String, Integer> openIds = new HashMap<>();
    private final Map<Integer, JSONObject> users = new HashMap<>();
    private final Map<Integer, JSONArray> tickets = new HashMap<>();
    private long lastOrderId = 1000;
    private int lastTicketId = 0;

    public ServiceStandIn(int port, int appId, String appKey) throws IOException, JSONException {
        this.appId = appId;
        this.appKey = appKey;
        settings = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/service/app-setup.json")), StandardCharsets.UTF_8));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this);
        server.start();
    }

    public static void main(String[] args) throws Exception {
        new ServiceStandIn(Integer.parseInt(args[0]), Integer.parseInt(args[1]), args[2]);
        System.out.println("service stand-in on 127.0.0.1:" + args[0]);
    }

    public void stop() {
        server.stop(0);
    }

    @Override
    public synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String type = "application/json";
        String answer;
        try {
            if (path.equals("/help")) {
                type = "text/html";
                answer = "<html><body><h1>Help</h1><p>" + exchange.getRequestURI().getQuery() + "</p></body></html>";
            } else {
                answer = answer(path, new JSONObject(read(exchange.getRequestBody()))).toString();
            }
        } catch (JSONException e) {
            answer = "{\"ok\":false,\"message\":" + JSONObject.quote(e.getMessage()) + "}";
        }
        byte[] body = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    private JSONObject answer(String path, JSONObject request) throws JSONException {
        int openId = request.optInt("openId");
        JSONObject user = users.get(openId);
        if (request.optInt("appId") != appId || !request.optString("signature").equals(signature(request, user))) {
            return refuse("bad signature");
        }
        switch (path) {
            case "/app/setup":
                return ok(new JSONObject(settings.toString()));
            case "/common/createOrder":
                return user == null ? refuse("unknown user") : ok(new JSONObject().put("orderId", ++lastOrderId));
            case "/track/event":
                events.add(request);
                return ok(new JSONObject());
            case "/ticket/create":
                ticketsOf(openId).put(new JSONObject().put("id", ++lastTicketId)
                        .put("type", request.getInt("type")).put("content", request.getString("content"))
                        .put("contact", request.optString("contact")).put("reply", "")
                        .put("createTime", now()).put("replyTime", 0).put("appraiseTime", 0));
                return ok(new JSONObject());
            case "/ticket/fetch":
                return ok(new JSONObject().put("tickets", ticketsOf(openId)));
            case "/ticket/appraise":
                JSONArray list = ticketsOf(openId);
                for (int i = 0; i < list.length(); i++) {
                    JSONObject ticket = list.getJSONObject(i);
                    if (ticket.getInt("id") == request.getInt("id")) {
                        ticket.put("isSolved", request.getBoolean("isSolved")).put("star", request.getInt("star")).put("appraiseTime", now());
                        return ok(new JSONObject());
                    }
                }
                return refuse("ticket not found");
            default:
                if (path.endsWith("/exchangeSession")) {
                    return exchangeSession(path.substring(1, path.indexOf('/', 1)), request, user);
                }
                return refuse("unknown path " + path);
        }
    }

    /**
     * One openId per channel account. A request with an openId binds the account to that user
     * and keeps the session; any other signs the account's user in with a fresh session.
     */
    private JSONObject exchangeSession(String component, JSONObject request, JSONObject user) throws JSONException {
        String account = request.optString("userId");
        if (user != null) {
            user.getJSONArray("bindAccounts").put(new JSONObject().put("type", component).put("accountId", account).put("nickname", account));
        } else {
            Integer openId = openIds.get(component + ":" + account);
            if (openId == null) {
                openId = 10000 + openIds.size() + 1;
                openIds.put(component + ":" + account, openId);
                users.put(openId, new JSONObject().put("openId", openId).put("loginType", component)
                        .put("thirdAccount", account).put("bindAccounts", new JSONArray())
                        .put("latestServers", new JSONArray()).put("thirdProfile", new JSONObject().put("loginType", component)));
            }
            user = users.get(openId);
            user.put("session", UUID.randomUUID().toString());
        }
        long timestamp = now();
        return ok(new JSONObject(user.toString()).put("timestamp", timestamp)
                .put("sign", sha1(user.getInt("openId") + user.getString("session") + timestamp + appKey)));
    }

    /** The sorted key and value pairs but the signature, then the app key, then the user's session when openId is sent. */
    private String signature(JSONObject request, JSONObject user) throws JSONException {
        TreeMap<String, String> sorted = new TreeMap<>();
        for (Iterator<String> keys = request.keys(); keys.hasNext(); ) {
            String key = keys.next();
            if (!key.equals("signature")) {
                sorted.put(key, request.get(key).toString());
            }
        }
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : sorted.entrySet()) {
            sb.append(e.getKey()).append(e.getValue());
        }
        sb.append(appKey);
        if (request.has("openId")) {
            if (user == null) {
                return null;
            }
            sb.append(user.getString("session"));
        }
        return sha1(sb.toString());
    }

    private JSONArray ticketsOf(int openId) {
        if (!tickets.containsKey(openId)) {
            tickets.put(openId, new JSONArray());
        }
        return tickets.get(openId);
    }

    private static JSONObject ok(JSONObject answer) throws JSONException {
        return answer.put("ok", true);
    }

    private static JSONObject refuse(String message) throws JSONException {
        return new JSONObject().put("ok", false).put("message", message);
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private static String sha1(String data) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(data.getBytes(StandardCharsets.UTF_8));
            return String.format("%040x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
