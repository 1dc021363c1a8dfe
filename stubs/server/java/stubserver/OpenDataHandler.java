package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Open-data APIs of area 7 (bus routes/stops/arrivals, foods, class pages, absences, certificate
 * query samples), computed from stubs/server/data/lbs/*.tsv. Shapes: stubs/server/README.md.
 */
public class OpenDataHandler implements HttpHandler {

    public static void registerAll() {
        OpenDataHandler h = new OpenDataHandler();
        for (String prefix : new String[] {"/bus/", "/foods", "/class/", "/absence", "/copyquery/"}) {
            StubServer.register(prefix, h);
        }
        LibraryService.ACTIONS.put("BookSearchModel:GetAtLibHoldByBid", OpenDataHandler::atLibHold);
    }

    /** Branches holding the book (&amp;parameter=id:) on shelf: &lt;Root&gt;&lt;Row&gt;&lt;keepsiteId&gt;..&lt;/keepsiteId&gt;&lt;/Row&gt;... */
    static String atLibHold(LibraryService.Req r) {
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><Root>");
        List<String> seen = new ArrayList<>();
        for (Map<String, String> h : LibraryService.table("holdings")) {
            if (h.get("bookId").equals(r.p("id", "")) && h.get("status").equals("在架") && !seen.contains(h.get("branchId"))) {
                seen.add(h.get("branchId"));
                sb.append("<Row><keepsiteId>").append(xml(h.get("branchId"))).append("</keepsiteId></Row>");
            }
        }
        return sb.append("</Root>").toString();
    }

    /** Rows of a tab-separated file with a header line, as maps keyed by the header names. */
    static List<Map<String, String>> rows(String file) throws IOException {
        return StubServer.readTable("lbs/" + file);
    }

    static String json(List<Map<String, String>> rows) {
        StringBuilder sb = new StringBuilder("[");
        for (Map<String, String> row : rows) {
            sb.append(sb.length() > 1 ? ",{" : "{");
            int n = 0;
            for (Map.Entry<String, String> e : row.entrySet()) {
                sb.append(n++ > 0 ? "," : "").append('"').append(e.getKey()).append("\":\"")
                        .append(e.getValue().replace("\\", "\\\\").replace("\"", "\\\"")).append('"');
            }
            sb.append('}');
        }
        return sb.append(']').toString();
    }

    static String xml(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
    }

    static String param(HttpExchange ex, String name) throws IOException {
        List<String> v = StubServer.params(ex).get(name);
        return v == null || v.isEmpty() ? "" : v.get(0);
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        if (path.equals("/bus/routes")) {
            if (ex.getRequestHeaders().getFirst("Referer") == null) {
                StubServer.send(ex, 403, "text/plain", "Referer required");
                return;
            }
            StubServer.send(ex, 200, "application/json; charset=utf-8", json(rows("bus_routes.tsv")));
        } else if (path.equals("/bus/stops")) {
            // all stops, or those of one route (by the route's nameZh) with ?route=
            String route = param(ex, "route");
            StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><BusStopList>");
            for (Map<String, String> s : rows("bus_stops.tsv")) {
                if (!route.isEmpty() && !route.equals(s.get("routeId"))) continue;
                sb.append("<BusStop");
                for (Map.Entry<String, String> e : s.entrySet()) sb.append(' ').append(e.getKey()).append("=\"").append(xml(e.getValue())).append('"');
                sb.append("/>");
            }
            StubServer.send(ex, 200, "text/xml; charset=utf-8", sb.append("</BusStopList>").toString());
        } else if (path.equals("/bus/estimate")) {
            // ?route=<route ID>: one EstimateTime per stop of that route, arrival from bus_arrivals
            String routeId = param(ex, "route");
            String routeName = null;
            for (Map<String, String> r : rows("bus_routes.tsv")) if (r.get("ID").equals(routeId)) routeName = r.get("nameZh");
            Map<String, Map<String, String>> arrivals = new LinkedHashMap<>();
            for (Map<String, String> a : rows("bus_arrivals.tsv")) arrivals.put(a.get("stopId"), a);
            StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><BusInfo>");
            for (Map<String, String> s : rows("bus_stops.tsv")) {
                if (!s.get("routeId").equals(routeName)) continue;
                Map<String, String> a = arrivals.get(s.get("Id"));
                sb.append("<EstimateTime Id=\"").append(xml(s.get("Id"))).append("\" StopID=\"").append(xml(s.get("Id")))
                        .append("\" SID=\"").append(xml(s.get("EXTVoiceNO"))).append("\" StopName=\"").append(xml(s.get("nameZh")))
                        .append("\" GoBack=\"").append(s.get("GoBack")).append("\" seqNo=\"").append(s.get("seqNo"))
                        .append("\" Value=\"").append(a == null ? "null" : "0")
                        .append("\" comeTime=\"").append(a == null ? "未發車" : xml(a.get("comeTime")))
                        .append("\" IVRNO=\"").append(xml(s.get("EXTVoiceNO")))
                        .append("\" carId=\"").append(a == null ? "" : xml(a.get("carId")))
                        .append("\" EXTVoiceNo=\"").append(xml(s.get("EXTVoiceNO"))).append("\"/>");
            }
            StubServer.send(ex, 200, "text/xml; charset=utf-8", sb.append("</BusInfo>").toString());
        } else if (path.equals("/foods")) {
            List<Map<String, String>> foods = rows("foods.tsv");
            for (Map<String, String> f : foods) f.put("targetType", "none");
            StubServer.send(ex, 200, "application/json; charset=utf-8", json(foods));
        } else if (path.startsWith("/class/")) {
            // /class/student?id= or /class/teacher?id=: an HTML timetable of that id
            String id = param(ex, "id");
            String role = path.substring("/class/".length());
            StringBuilder sb = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>")
                    .append(role.equals("student") ? "學生課表" : "教師課表").append("</title></head><body><table>");
            for (Map<String, String> c : rows("classes.tsv")) {
                if (c.get("id").equals(id)) sb.append("<tr><td>").append(c.get("day")).append("</td><td>").append(c.get("section"))
                        .append("</td><td>").append(c.get("course")).append("</td></tr>");
            }
            StubServer.send(ex, 200, "text/html; charset=utf-8", sb.append("</table></body></html>").toString());
        } else if (path.equals("/absence")) {
            List<Map<String, String>> list = new ArrayList<>();
            for (Map<String, String> a : rows("absences.tsv")) {
                if (a.get("readerId").equals(param(ex, "id"))) {
                    a.remove("readerId");
                    list.add(a);
                }
            }
            StubServer.send(ex, 200, "application/json; charset=utf-8", json(list));
        } else if (path.equals("/copyquery/sample")) {
            for (Map<String, String> s : rows("copyquery_samples.tsv")) {
                if (s.get("n").equals(param(ex, "n"))) {
                    StubServer.send(ex, 200, "text/html; charset=utf-8", "<html><head><meta charset=\"utf-8\"><title>"
                            + s.get("title") + "</title></head><body><h3>" + s.get("title") + "</h3><p>" + s.get("text") + "</p></body></html>");
                    return;
                }
            }
            StubServer.send(ex, 404, "text/plain", "no sample " + param(ex, "n"));
        } else {
            StubServer.send(ex, 404, "text/plain", "no open-data API " + path);
        }
    }
}
