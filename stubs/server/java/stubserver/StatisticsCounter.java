package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** /statistics?id=<reader>&function=<n>: counts the hits per function and answers the new count. */
public class StatisticsCounter implements HttpHandler {
    public static final Map<String, Integer> HITS = new ConcurrentHashMap<>();

    @Override
    public void handle(HttpExchange ex) throws IOException {
        List<String> function = StubServer.params(ex).get("function");
        String key = function == null ? "" : function.get(0);
        int n = HITS.merge(key, 1, Integer::sum);
        StubServer.send(ex, 200, "text/xml; charset=utf-8", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><Result status=\"success\">" + n + "</Result>");
    }
}
