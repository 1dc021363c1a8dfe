package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * Stand-in for the remote servers: http://127.0.0.1:18080/. Each path prefix goes to one handler;
 * every answer is computed from the files in stubs/server/data (see stubs/server/README.md).
 * Run: mvn -q test-compile exec:java ... or java -cp target/test-classes stubserver.StubServer
 */
public class StubServer {
    public static final int PORT = 18080;
    public static final Map<String, HttpHandler> HANDLERS = new LinkedHashMap<>();
    private static HttpServer server;

    static {
        // one line per area: register("/prefix", new XxxHandler());
        register("/service", new LibraryService());
        CatalogueActions.register(); // H6: catalogue actions of /service and /covers/
        register("/statistics", new StatisticsCounter());
        register("/push/register", new PushHandler());
        register("/push/nodes", new PushHandler());
        OpenDataHandler.registerAll();
        ContentHandler.registerAll(); // H4: content site /lp /cp /rss and /push/messages
        AccountService.registerAll();
    }

    public static void register(String prefix, HttpHandler handler) {
        HANDLERS.put(prefix, handler);
    }

    /** Starts the server once per JVM; a server already listening on the port (another run) is used as it is. */
    public static synchronized void start() {
        if (server != null) return;
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        } catch (BindException e) {
            System.err.println("StubServer: port " + PORT + " already in use, using that server");
            return;
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        server.createContext("/", StubServer::dispatch);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stubserver");
            t.setDaemon(true);
            return t;
        }));
        server.start();
    }

    public static void main(String[] args) {
        start();
        System.out.println("StubServer listening on http://127.0.0.1:" + PORT + "/ (data " + dataDir().getAbsolutePath() + ")");
    }

    static void dispatch(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String best = null;
        for (String prefix : HANDLERS.keySet())
            if (path.startsWith(prefix) && (best == null || prefix.length() > best.length())) best = prefix;
        try {
            if (best == null) send(ex, 404, "text/plain", "no handler for " + path);
            else HANDLERS.get(best).handle(ex);
        } catch (Exception e) {
            System.err.println("StubServer: " + ex.getRequestURI() + " -> 500 " + e);
            send(ex, 500, "text/plain", "stub server error: " + e);
        } finally {
            ex.close();
        }
    }

    // ---- helpers for handlers ----

    /** stubs/server/data, or the folder named by -Dstubserver.data. */
    public static File dataDir() {
        File dir = new File(System.getProperty("stubserver.data", "stubs/server/data"));
        if (!dir.isDirectory()) dir = new File(System.getProperty("user.dir"), "../../stubs/server/data");
        return dir;
    }

    public static String readData(String relativePath) throws IOException {
        return new String(Files.readAllBytes(new File(dataDir(), relativePath).toPath()), StandardCharsets.UTF_8);
    }

    /** Rows of a tab-separated data file with a header line, as maps keyed by the header names. */
    public static List<Map<String, String>> readTable(String relativePath) throws IOException {
        List<Map<String, String>> rows = new ArrayList<>();
        String[] lines = readData(relativePath).split("\r?\n");
        String[] head = lines[0].split("\t");
        for (int i = 1; i < lines.length; i++) {
            if (lines[i].trim().isEmpty()) continue;
            String[] cells = lines[i].split("\t", -1);
            Map<String, String> row = new LinkedHashMap<>();
            for (int c = 0; c < head.length; c++) row.put(head[c], c < cells.length ? cells[c] : "");
            rows.add(row);
        }
        return rows;
    }

    /** Query (and form body) parameters in order; a name may occur several times. */
    public static Map<String, List<String>> params(HttpExchange ex) throws IOException {
        Map<String, List<String>> map = new LinkedHashMap<>();
        addParams(map, ex.getRequestURI().getRawQuery());
        String type = ex.getRequestHeaders().getFirst("Content-type");
        if (type != null && type.contains("form-urlencoded")) addParams(map, body(ex));
        return map;
    }

    private static void addParams(Map<String, List<String>> map, String query) {
        if (query == null) return;
        for (String pair : query.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String name = decode(eq < 0 ? pair : pair.substring(0, eq));
            String value = eq < 0 ? "" : decode(pair.substring(eq + 1));
            map.computeIfAbsent(name, k -> new ArrayList<>()).add(value);
        }
    }

    static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s; // not valid %-encoding: taken as sent
        }
    }

    public static String body(HttpExchange ex) throws IOException {
        InputStream in = ex.getRequestBody();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toString("UTF-8");
    }

    public static void send(HttpExchange ex, int code, String contentType, String body) throws IOException {
        send(ex, code, contentType, body.getBytes(StandardCharsets.UTF_8));
    }

    public static void send(HttpExchange ex, int code, String contentType, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", contentType);
        ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            OutputStream os = ex.getResponseBody();
            os.write(bytes);
            os.close();
        }
    }
}
