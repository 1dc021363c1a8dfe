package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Push registration (POST /push/register: userId, OS, app_id, AppId, deviceToken, token) and the
 * favourite notification nodes (POST /push/nodes: deviceToken, nodes[]...). Readers and nodes are
 * checked against library/readers.tsv and library/branches.tsv; what was registered is kept per
 * device token (GET with ?deviceToken= shows it).
 */
public class PushHandler implements HttpHandler {
    public static final Map<String, Map<String, String>> DEVICES = new ConcurrentHashMap<>();
    public static final Map<String, List<String>> NODES = new ConcurrentHashMap<>();

    @Override
    public void handle(HttpExchange ex) throws IOException {
        Map<String, List<String>> q = StubServer.params(ex);
        String token = LibraryService.first(q, "deviceToken");
        boolean nodes = ex.getRequestURI().getPath().startsWith("/push/nodes");
        if (token == null || token.isEmpty()) {
            StubServer.send(ex, 200, "application/json", "{\"success\":\"NO\",\"message\":\"deviceToken missing\"}");
        } else if (ex.getRequestMethod().equals("GET")) {
            Object stored = nodes ? NODES.get(token) : DEVICES.get(token);
            StubServer.send(ex, stored == null ? 404 : 200, "application/json", json(stored));
        } else if (nodes) {
            List<String> chosen = new ArrayList<>();
            for (String node : q.getOrDefault("nodes[]", new ArrayList<>())) {
                if (node.isEmpty()) continue;
                if (LibraryService.find("branches", "id", node) == null) {
                    StubServer.send(ex, 200, "application/json", "{\"success\":\"NO\",\"message\":\"unknown node " + node + "\"}");
                    return;
                }
                chosen.add(node);
            }
            NODES.put(token, chosen);
            StubServer.send(ex, 200, "application/json", "{\"success\":\"YES\",\"nodes\":" + json(chosen) + "}");
        } else {
            String userId = LibraryService.first(q, "userId");
            if (userId != null && !userId.isEmpty() && LibraryService.find("readers", "id", userId) == null) {
                StubServer.send(ex, 200, "application/json", "{\"success\":\"NO\",\"message\":\"unknown reader\"}");
                return;
            }
            Map<String, String> device = new LinkedHashMap<>();
            for (String name : new String[] {"userId", "OS", "app_id", "AppId", "token"})
                device.put(name, LibraryService.first(q, name) == null ? "" : LibraryService.first(q, name));
            DEVICES.put(token, device);
            StubServer.send(ex, 200, "application/json", "{\"success\":\"YES\"}");
        }
    }

    static String json(Object o) {
        if (o == null) return "null";
        if (o instanceof Map) {
            StringBuilder sb = new StringBuilder("{");
            for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet())
                sb.append(sb.length() > 1 ? "," : "").append(json(e.getKey())).append(':').append(json(e.getValue()));
            return sb.append('}').toString();
        }
        if (o instanceof List) {
            StringBuilder sb = new StringBuilder("[");
            for (Object v : (List<?>) o) sb.append(sb.length() > 1 ? "," : "").append(json(v));
            return sb.append(']').toString();
        }
        return "\"" + o.toString().replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
}
