/*
 * Resolves each request into a Req: the action name, the parameter pairs split at their first
 * colon, and the reader whose id and password match. It then runs the handler registered for that
 * action in ACTIONS, and an unknown or absent action gets a 404 Result. Every handler runs while
 * holding the lock on TABLES, so the in-memory changes made by renew, reserve and cancelReserve
 * never overlap another request. ListPage collects columns and index-aligned rows, then cuts one
 * page out of them by nowpage and pagesize.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

/**
 * The library service: /service?action=Model:Method&parameter=name:value...&id=..&pw=..
 * Tables are read once from data/library/*.tsv and changed in memory (reserve, renew, cancel).
 * Answer shapes: stubs/server/README.md.
 */
public class LibraryService implements HttpHandler {
    static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy/MM/dd");
    static final Map<String, Function<Req, String>> ACTIONS = new LinkedHashMap<>();
    static final Map<String, List<Map<String, String>>> TABLES = new LinkedHashMap<>();

    static {
        ACTIONS.put("ReaderInfoModel:ReaderLogin", LibraryService::login);
        ACTIONS.put("ReaderInfoModel:userInfoFunctions", LibraryService::userInfoFunctions);
        ACTIONS.put("ReaderInfoModel:LendBookList", LibraryService::lendBookList);
        ACTIONS.put("ReaderInfoModel:UserReserveList", LibraryService::userReserveList);
        ACTIONS.put("ReaderInfoModel:LendfileHistoryList", LibraryService::lendHistoryList);
        ACTIONS.put("ReaderInfoModel:GIPNewsLP", LibraryService::news);
        ACTIONS.put("LBSInfolModel:TPLibraryNewsList", LibraryService::news);
        ACTIONS.put("ReaderInfoModel:NewsPage", LibraryService::newsPage);
        ACTIONS.put("LBSInfolModel:KeepsiteInfo", LibraryService::keepsiteInfo);
        ACTIONS.put("ReaderOperationsModel:Renew", LibraryService::renew);
        ACTIONS.put("ReaderOperationsModel:CancelReserve", LibraryService::cancelReserve);
        ACTIONS.put("ReaderOperationsModel:Reserve", LibraryService::reserve);
        ACTIONS.put("ReaderOperationsModel:openDigitalLibraryCard", LibraryService::openCard);
        ACTIONS.put("ReaderOperationsModel:LibraryCardText", r -> data("success", map("message", msg("webpac.personal.libraryCard"))));
        ACTIONS.put("BookSearchModel:BookQueryItems", LibraryService::bookQueryItems);
        ACTIONS.put("BookSearchModel:BookQuery", LibraryService::bookQuery);
        ACTIONS.put("BookSearchModel:NewBookQueryItems", LibraryService::newBookQueryItems);
        ACTIONS.put("BookSearchModel:NewBookQuery", LibraryService::newBookQuery);
        ACTIONS.put("BookSearchModel:GetBookDetail", LibraryService::bookDetail);
        ACTIONS.put("BookSearchModel:GetHoldByBid", LibraryService::holdByBid);
        ACTIONS.put("MessageModel:GetMessage", LibraryService::message);
        ACTIONS.put("MessageModel:GetMessageByKeyWord", LibraryService::messagesByKeyWord);
        ACTIONS.put("GIPInfoModel:LP", LibraryService::gipNodes);
    }

    /** One request: the action, its &parameter=name:value pairs, and the reader if id/pw match. */
    public static class Req {
        public String action;
        public final Map<String, String> param = new LinkedHashMap<>();
        public String id, pw;
        public Map<String, String> reader;

        public String p(String name, String fallback) {
            String v = param.get(name);
            return v == null || v.isEmpty() ? fallback : v;
        }
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        Map<String, List<String>> q = StubServer.params(ex);
        Req r = new Req();
        r.action = first(q, "action");
        for (String p : q.getOrDefault("parameter", new ArrayList<>())) {
            int c = p.indexOf(':');
            if (c > 0) r.param.put(p.substring(0, c), p.substring(c + 1));
        }
        r.id = first(q, "id");
        r.pw = first(q, "pw");
        r.reader = reader(r.id, r.pw);
        Function<Req, String> f = r.action == null ? null : ACTIONS.get(r.action);
        if (f == null) {
            StubServer.send(ex, 404, "text/xml; charset=utf-8", result("fail", "unknown action " + r.action, "error"));
            return;
        }
        String answer;
        synchronized (TABLES) {
            answer = f.apply(r);
        }
        StubServer.send(ex, 200, answer.startsWith("<!DOCTYPE html>") ? "text/html; charset=utf-8" : "text/xml; charset=utf-8", answer);
    }

    static String first(Map<String, List<String>> q, String name) {
        List<String> v = q.get(name);
        return v == null || v.isEmpty() ? null : v.get(0);
    }

    // ---------- data ----------

    public static List<Map<String, String>> table(String name) {
        synchronized (TABLES) {
            return TABLES.computeIfAbsent(name, n -> {
                try {
                    return StubServer.readTable("library/" + n + ".tsv");
                } catch (IOException e) {
                    throw new RuntimeException(e);
                }
            });
        }
    }

    static Map<String, String> find(String table, String column, String value) {
        for (Map<String, String> row : table(table))
            if (row.get(column).equalsIgnoreCase(value == null ? "" : value)) return row;
        return null;
    }

    static Map<String, String> reader(String id, String pw) {
        Map<String, String> r = find("readers", "id", id);
        return r != null && r.get("password").equals(pw) ? r : null;
    }

    static String msg(String key) {
        Map<String, String> m = find("messages", "key", key);
        return m == null ? key : m.get("text");
    }

    // ---------- XML ----------

    static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** A value in the generic shape: map -> &lt;map&gt;, list -> &lt;list&gt;, anything else -> &lt;s&gt;text&lt;/s&gt;. */
    static void xml(StringBuilder sb, String key, Object v) {
        String k = key == null ? "" : " key=\"" + esc(key) + "\"";
        if (v instanceof Map) {
            sb.append("<map").append(k).append(">");
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) xml(sb, String.valueOf(e.getKey()), e.getValue());
            sb.append("</map>");
        } else if (v instanceof List) {
            sb.append("<list").append(k).append(">");
            for (Object o : (List<?>) v) xml(sb, null, o);
            sb.append("</list>");
        } else if (v != null) {
            sb.append("<s").append(k).append(">").append(esc(String.valueOf(v))).append("</s>");
        } else if (key == null) {
            sb.append("<null/>"); // H6: a null list entry (the description column has no view type)
        }
    }

    /** &lt;Data status=".."&gt; with one keyed child per entry of values. */
    static String data(String status, Map<String, Object> values) {
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><Data status=\"").append(status).append("\">");
        for (Map.Entry<String, Object> e : values.entrySet()) xml(sb, e.getKey(), e.getValue());
        return sb.append("</Data>").toString();
    }

    static String result(String status, String message, String code) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><Result status=\"" + status + "\" message=\"" + esc(message)
                + "\" code=\"" + esc(code) + "\"/>";
    }

    @SafeVarargs
    static <V> Map<String, V> map(Object... kv) {
        Map<String, V> m = new LinkedHashMap<>();
        for (int i = 0; i + 1 < kv.length; i += 2) if (kv[i + 1] != null) m.put((String) kv[i], (V) kv[i + 1]);
        return m;
    }

    static List<Object> list(Object... items) {
        List<Object> l = new ArrayList<>();
        for (Object o : items) l.add(o);
        return l;
    }

    /** One row action: itemAction attributes, its params (name/value pairs) and form fields. */
    static Map<String, Object> action(Map<String, Object> itemAction, List<Object> fields, String... params) {
        List<Object> p = new ArrayList<>();
        for (int i = 0; i + 1 < params.length; i += 2) p.add(map("name", params[i], "value", params[i + 1]));
        return map("itemAction", itemAction, "param", p, "field", fields == null ? new ArrayList<>() : fields);
    }

    /** A list answer (ListPageData): columns, index-aligned rows, paged by nowpage/pagesize. */
    static class ListPage {
        final List<Object> labels = new ArrayList<>(), keys = new ArrayList<>(), types = new ArrayList<>();
        final List<Object> items = new ArrayList<>(), attrs = new ArrayList<>(), params = new ArrayList<>(),
                actions = new ArrayList<>(), notes = new ArrayList<>();
        final Map<String, Object> extra = new LinkedHashMap<>();

        ListPage column(String label, String key, String type) {
            labels.add(label);
            keys.add(key);
            types.add(type);
            return this;
        }

        void row(Map<String, Object> item, Map<String, Object> attr, List<Object> rowActions, String... param) {
            items.add(item);
            attrs.add(attr == null ? new LinkedHashMap<>() : attr);
            List<Object> p = new ArrayList<>();
            for (int i = 0; i + 1 < param.length; i += 2) p.add(map("name", param[i], "value", param[i + 1]));
            params.add(p);
            actions.add(rowActions == null ? new ArrayList<>() : rowActions);
            notes.add(new LinkedHashMap<>());
        }

        String answer(Req r) {
            int size = Integer.parseInt(r.p("pagesize", "20")), page = Integer.parseInt(r.p("nowpage", "1"));
            int from = Math.min(items.size(), (page - 1) * size), to = Math.min(items.size(), from + size);
            Map<String, Object> v = new LinkedHashMap<>();
            v.put("totalCount", String.valueOf(items.size()));
            v.put("resourceId", r.p("resid", "res-" + Math.abs(r.action.hashCode())));
            v.put("labels", labels);
            v.put("columnKeys", keys);
            v.put("viewTypes", types);
            v.put("rowItems", items.subList(from, to));
            v.put("rowAttributes", attrs.subList(from, to));
            v.put("rowParams", params.subList(from, to));
            v.put("rowActions", actions.subList(from, to));
            v.put("rowNotes", notes.subList(from, to));
            v.put("batchNotes", notes.subList(from, to));
            v.putAll(extra);
            return data("success", v);
        }
    }

    static String needLogin(Req r) {
        return data("fail", map("message", "請先登入", "recommendUrl", "請先登入"));
    }

    // ---------- ReaderInfoModel ----------

    static String login(Req r) {
        Map<String, String> rd = r.reader;
        if (rd == null)
            return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><Login status=\"fail\" errorMessage=\"" + esc(msg("webpac.login.fail")) + "\"/>";
        int ready = 0;
        for (Map<String, String> res : table("reservations"))
            if (res.get("readerId").equals(rd.get("id")) && res.get("status").equals("可取書")) ready++;
        int loans = 0;
        for (Map<String, String> l : table("loans")) if (l.get("readerId").equals(rd.get("id"))) loans++;
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><Login status=\"success\" userName=\"" + esc(rd.get("name"))
                + "\" readerName=\"" + esc(rd.get("name")) + "\" nickname=\"" + esc(rd.get("nickname"))
                + "\" cardNumber=\"" + esc(rd.get("cardNumber")) + "\" readerCode=\"" + esc(rd.get("readerCode"))
                + "\" tokenId=\"" + esc(rd.get("tokenId")) + "\" badgeCount=\"" + ready
                + "\" message=\"" + esc(rd.get("name") + " 您好，目前借閱 " + loans + " 冊。") + "\"/>";
    }

    static String userInfoFunctions(Req r) {
        if (r.reader == null) return needLogin(r);
        ListPage lp = new ListPage().column("功能", "functionName", "title").column("筆數", "count", "count");
        String[][] f = {{"借閱中", "LendBookList", "loans"}, {"預約中", "UserReserveList", "reservations"},
                {"借閱歷史", "LendfileHistoryList", "history"}, {"帳號登出", "Logout", null}};
        for (String[] fn : f) {
            int n = 0;
            if (fn[2] != null) for (Map<String, String> row : table(fn[2])) if (row.get("readerId").equals(r.reader.get("id"))) n++;
            lp.row(map("functionName", fn[0], "count", fn[2] == null ? "" : String.valueOf(n)),
                    map("targetType", "hylib", "module", "ReaderInfoModel", "method", fn[1], "needLogin", "true"), null);
        }
        return lp.answer(r);
    }

    static String lendBookList(Req r) {
        if (r.reader == null) return needLogin(r);
        ListPage lp = new ListPage().column("書名", "title", "title").column("條碼", "barcode", "normal")
                .column("到期日", "dueDate", "warning").column("續借次數", "renewCount", "normal");
        for (Map<String, String> l : table("loans")) {
            if (!l.get("readerId").equals(r.reader.get("id"))) continue;
            Map<String, String> item = find("holdings", "itemId", l.get("itemId"));
            Map<String, String> book = find("books", "id", item.get("bookId"));
            lp.row(map("title", book.get("title"), "barcode", l.get("itemId"), "dueDate", l.get("dueDate"), "renewCount", l.get("renewCount")),
                    null, list(action(map("name", "續借", "module", "ReaderOperationsModel", "method", "Renew", "type", "normal",
                            "confirmText", "確定要續借「" + book.get("title") + "」嗎？"), null, "itemId", l.get("itemId"))));
        }
        return lp.answer(r);
    }

    static String userReserveList(Req r) {
        if (r.reader == null) return needLogin(r);
        ListPage lp = new ListPage().column("書名", "title", "title").column("取書館", "branch", "normal")
                .column("預約日", "reserveDate", "normal").column("狀態", "status", "notice");
        for (Map<String, String> res : table("reservations")) {
            if (!res.get("readerId").equals(r.reader.get("id"))) continue;
            lp.row(map("title", find("books", "id", res.get("bookId")).get("title"), "branch", find("branches", "id", res.get("branchId")).get("name"),
                            "reserveDate", res.get("reserveDate"), "status", res.get("status"), "KeepSiteId", res.get("branchId")),
                    null, list(action(map("name", "取消預約", "module", "ReaderOperationsModel", "method", "CancelReserve", "type", "delete",
                            "confirmText", "確定要取消預約嗎？"), null, "reserveId", res.get("id"))));
        }
        return lp.answer(r);
    }

    static String lendHistoryList(Req r) {
        if (r.reader == null) return needLogin(r);
        ListPage lp = new ListPage().column("書名", "title", "title").column("借閱日", "lendDate", "normal").column("歸還日", "returnDate", "normal");
        for (Map<String, String> h : table("history"))
            if (h.get("readerId").equals(r.reader.get("id")))
                lp.row(map("title", find("books", "id", h.get("bookId")).get("title"), "lendDate", h.get("lendDate"), "returnDate", h.get("returnDate")),
                        map("targetType", "hylib", "module", "BookSearchModel", "method", "GetBookDetail"), null, "id", h.get("bookId"));
        return lp.answer(r);
    }

    /** News rows in the LibraryNewsXmlHandler shape; beginDate (yyyy/MM/dd) keeps a week, keepsiteId one branch. */
    static String news(Req r) {
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><Root>");
        String begin = r.p("beginDate", null), site = r.p("keepsiteId", null);
        for (Map<String, String> n : table("news")) {
            if (site != null && !n.get("branchId").equals(site)) continue;
            if (begin != null) {
                LocalDate b = LocalDate.parse(begin.replace('-', '/'), DATE), d = LocalDate.parse(n.get("postDate"), DATE);
                if (d.isBefore(b) || !d.isBefore(b.plusDays(7))) continue;
            }
            sb.append("<Row targetUrl=\"").append(esc(n.get("url"))).append("\" targetType=\"url\"><tabName>").append(esc(n.get("tabName")))
                    .append("</tabName><title>").append(esc(n.get("title"))).append("</title><devisionName>").append(esc(n.get("devisionName")))
                    .append("</devisionName><postDate>").append(n.get("postDate")).append("</postDate></Row>");
        }
        return sb.append("</Root>").toString();
    }

    /** The web page a news row links to: its title, kind, branch and date. */
    static String newsPage(Req r) {
        Map<String, String> n = find("news", "id", r.p("id", ""));
        return n == null ? AccountService.page("查無此消息", "") : AccountService.page(esc(n.get("title")),
                "<p>" + esc(n.get("tabName")) + "　" + esc(n.get("devisionName")) + "　" + n.get("postDate") + "</p>");
    }

    /** Branches: &lt;Root status="success"&gt;&lt;Row&gt; with one child per Branch field &lt;/Row&gt;... */
    static String keepsiteInfo(Req r) {
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><Root status=\"success\">");
        for (Map<String, String> b : table("branches")) {
            sb.append("<Row>");
            for (Map.Entry<String, String> e : b.entrySet()) {
                String tag = e.getKey().equals("id") ? "keepsiteId" : e.getKey();
                sb.append('<').append(tag).append('>').append(esc(e.getValue())).append("</").append(tag).append('>');
            }
            sb.append("</Row>");
        }
        return sb.append("</Root>").toString();
    }

    // ---------- ReaderOperationsModel ----------

    static String renew(Req r) {
        if (r.reader == null) return result("fail", "請先登入", "error");
        for (Map<String, String> l : table("loans")) {
            if (!l.get("readerId").equals(r.reader.get("id")) || !l.get("itemId").equals(r.p("itemId", ""))) continue;
            String bookId = find("holdings", "itemId", l.get("itemId")).get("bookId");
            for (Map<String, String> res : table("reservations"))
                if (res.get("bookId").equals(bookId)) return result("fail", "此書已有他人預約，無法續借", "error");
            if (Integer.parseInt(l.get("renewCount")) >= 2) return result("fail", "已達續借次數上限", "error");
            LocalDate due = LocalDate.parse(l.get("dueDate"), DATE).plusDays(14);
            l.put("dueDate", due.format(DATE));
            l.put("renewCount", String.valueOf(Integer.parseInt(l.get("renewCount")) + 1));
            return result("success", "續借成功，新到期日 " + l.get("dueDate"), "");
        }
        return result("fail", "查無此借閱紀錄", "error");
    }

    static String cancelReserve(Req r) {
        if (r.reader == null) return result("fail", "請先登入", "error");
        boolean removed = table("reservations").removeIf(res -> res.get("readerId").equals(r.reader.get("id")) && res.get("id").equals(r.p("reserveId", "")));
        return removed ? result("success", "已取消預約", "") : result("fail", "查無此預約", "error");
    }

    static String reserve(Req r) {
        if (r.reader == null) return result("fail", "請先登入", "error");
        String bookId = r.p("titleId", r.p("id", "")), site = r.p("pickupksCode", "KS01");
        if (find("books", "id", bookId) == null) return result("fail", "查無此書", "error");
        for (Map<String, String> res : table("reservations"))
            if (res.get("readerId").equals(r.reader.get("id")) && res.get("bookId").equals(bookId))
                return result("fail", "您已預約此書", "error");
        int next = 1;
        for (Map<String, String> res : table("reservations")) next = Math.max(next, Integer.parseInt(res.get("id").substring(1)) + 1);
        table("reservations").add(map("id", String.format("R%03d", next), "readerId", r.reader.get("id"), "bookId", bookId,
                "branchId", site, "reserveDate", LocalDate.now().format(DATE), "status", "等待中"));
        return result("success", "預約成功，取書館：" + find("branches", "id", site).get("name"), "");
    }

    static String openCard(Req r) {
        return find("readers", "id", r.id) == null ? result("fail", "查無此讀者", "error") : result("success", "數位借閱證已開通", "");
    }

    // ---------- BookSearchModel ----------

    static String bookQueryItems(Req r) {
        List<Object> fields = list(map("text", "全部欄位", "value", "all"), map("text", "書名", "value", "title"),
                map("text", "作者", "value", "author"), map("text", "ISBN", "value", "isbn"));
        return data("success", map("groups", list(map("name", "搜尋欄位", "item", fields))));
    }

    static ListPage bookList(List<Map<String, String>> books) {
        ListPage lp = new ListPage().column("書名", "title", "title").column("作者", "author", "normal")
                .column("出版者", "publisher", "normal").column("出版年", "year", "normal");
        for (Map<String, String> b : books)
            lp.row(map("title", b.get("title"), "author", b.get("author"), "publisher", b.get("publisher"), "year", b.get("year")),
                    map("targetType", "hylib", "module", "BookSearchModel", "method", "GetBookDetail"), null, "id", b.get("id"));
        lp.extra.put("sortFields", list(map("name", "書名", "paramName", "sortfield:title"), map("name", "出版年", "paramName", "sortfield:year")));
        return lp;
    }

    /** The books in the order asked for: sortfield (..title | ..year), sorttype 1 = descending. */
    static List<Map<String, String>> sort(List<Map<String, String>> hits, Req r) {
        String sort = r.p("sortfield", "");
        if (sort.endsWith("title") || sort.endsWith("year")) {
            String col = sort.endsWith("year") ? "year" : "title";
            hits.sort((a, c) -> a.get(col).compareTo(c.get(col)));
            if ("1".equals(r.p("sorttype", "0"))) java.util.Collections.reverse(hits);
        }
        return hits;
    }

    static String bookQuery(Req r) {
        String kw = r.p("input", "").toLowerCase(), field = r.p("field", "all");
        List<Map<String, String>> hits = new ArrayList<>();
        for (Map<String, String> b : table("books")) {
            String hay = field.equals("all") ? b.get("title") + " " + b.get("author") + " " + b.get("isbn") : b.getOrDefault(field, "");
            if (hay.toLowerCase().contains(kw)) hits.add(b);
        }
        ListPage lp = bookList(sort(hits, r));
        if (hits.isEmpty()) lp.extra.put("recommendUrl", "查無「" + r.p("input", "") + "」的館藏");
        return lp.answer(r);
    }

    static String newBookQueryItems(Req r) {
        return data("success", map("pages", list(map("name", "新書查詢", "submitModule", "BookSearchModel", "submitMethod", "NewBookQuery", "submitType", "list")),
                "tabList", list(map("name", "新到館藏", "field", list(map("field", map("name", "days", "text", "到館天數", "defaultValue", "30"),
                        "option", list(map("text", "7 天內", "value", "7"), map("text", "30 天內", "value", "30")))))),
                "tabListAttributes", map("name", "新書查詢", "count", "1")));
    }

    static String newBookQuery(Req r) {
        LocalDate since = LocalDate.now().minusDays(Integer.parseInt(r.p("days", "30")));
        List<Map<String, String>> hits = new ArrayList<>();
        for (Map<String, String> b : table("books"))
            if (!b.get("newDate").isEmpty() && !LocalDate.parse(b.get("newDate"), DATE).isBefore(since)) hits.add(b);
        return bookList(sort(hits, r)).answer(r);
    }

    static String bookDetail(Req r) {
        Map<String, String> b = find("books", "id", r.p("id", ""));
        ListPage lp = new ListPage().column("書名", "title", "title").column("作者", "author", "normal").column("出版者", "publisher", "normal")
                .column("出版年", "year", "normal").column("ISBN", "isbn", "normal").column("內容簡介", "bookDesc", null);
        if (b == null) return lp.answer(r);
        int holds = 0;
        for (Map<String, String> h : table("holdings")) if (h.get("bookId").equals(b.get("id"))) holds++;
        lp.row(map("title", b.get("title"), "author", b.get("author"), "publisher", b.get("publisher"), "year", b.get("year"),
                        "isbn", b.get("isbn"), "bookDesc", b.get("description")), null,
                list(action(map("name", "館藏(" + holds + ")", "module", "BookSearchModel", "method", "GetHoldByBid", "needLogin", "false"), null, "id", b.get("id")),
                        // H6: BookDetailFragment opens reserving through GetReserveHoldByMarcId (CatalogueActions)
                        action(map("name", "預約", "module", "ReaderOperationsModel", "method", "GetReserveHoldByMarcId", "needLogin", "true"),
                                null, "id", b.get("id"))));
        return lp.answer(r);
    }

    static String holdByBid(Req r) {
        ListPage lp = new ListPage().column("館藏地", "branch", "title").column("索書號", "callNo", "normal").column("狀態", "status", "notice");
        List<Object> locations = new ArrayList<>();
        // H6: sort (sortfield:callNo|branchId, sorttype 1 = descending) and location filter (keepsiteId)
        List<Map<String, String>> holds = new ArrayList<>();
        for (Map<String, String> h : table("holdings"))
            if (h.get("bookId").equals(r.p("id", ""))) holds.add(h);
        String sort = r.p("sortfield", "").replace("sortfield:", "");
        if (!sort.isEmpty()) holds.sort((a, c) -> a.getOrDefault(sort, "").compareTo(c.getOrDefault(sort, "")));
        if (!sort.isEmpty() && "1".equals(r.p("sorttype", "0"))) java.util.Collections.reverse(holds);
        List<Object> choices = list(map("text", "全部", "value", ""));
        for (Map<String, String> h : holds) {
            Map<String, String> br = find("branches", "id", h.get("branchId"));
            if (!r.p("keepsiteId", br.get("id")).equals(br.get("id"))) continue;
            lp.row(map("branch", br.get("name"), "callNo", h.get("callNo"), "status", h.get("status"), "KeepSiteId", br.get("id"), "RegionId", br.get("district")), null, null);
            locations.add(map("text", br.get("name"), "value", br.get("id"), "region", br.get("district")));
        }
        for (Map<String, String> br : table("branches")) choices.add(map("text", br.get("name"), "value", br.get("id")));
        lp.extra.put("locationItems", choices);
        lp.extra.put("locationFilters", locations);
        lp.extra.put("defaultFilter", map("name", "館藏地", "defaultValue", ""));
        lp.extra.put("selectedFilter", map("parameterName", "keepsiteId"));
        lp.extra.put("sortFields", list(map("name", "索書號", "paramName", "sortfield:callNo"), map("name", "館藏地", "paramName", "sortfield:branchId")));
        if (lp.items.isEmpty()) lp.extra.put("recommendUrl", "本書目前無館藏");
        return lp.answer(r);
    }

    // ---------- MessageModel / GIPInfoModel ----------

    static String message(Req r) {
        return data("success", map(r.p("key", ""), msg(r.p("key", ""))));
    }

    static String messagesByKeyWord(Req r) {
        Map<String, Object> v = new LinkedHashMap<>();
        for (Map<String, String> m : table("messages"))
            if (m.get("key").startsWith(r.p("key", "") + ".")) v.put(m.get("key"), m.get("text"));
        return data("success", v);
    }

    /** E-resource nodes of one nodeID as ItemDataSource items (+ itemParams, textStyles). */
    static String gipNodes(Req r) {
        List<Object> items = new ArrayList<>(), params = new ArrayList<>();
        for (Map<String, String> n : table("enodes")) {
            if (!n.get("nodeId").equals(r.p("nodeID", ""))) continue;
            items.add(map("title", n.get("title"), "subtitle", n.get("subtitle"), "itemId", n.get("targetId"), "targetType", n.get("targetType")));
            params.add(map("targetType", n.get("targetType"), "targetId", n.get("targetId"), "targetUrl", n.get("targetUrl")));
        }
        return data("success", map("items", items, "itemParams", params,
                "textStyles", map("title", map("textcolor", "#222222", "prefix", ""), "subtitle", map("textcolor", "#666666", "prefix", ""))));
    }
}
