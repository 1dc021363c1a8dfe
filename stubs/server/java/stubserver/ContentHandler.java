/*
 * Answers the content routes from tab-separated tables under the data directory, building each
 * XML, HTML or JSON answer by hand. handle picks the builder by path prefix, and any missing page,
 * feed or table row gives a 404. An id carrying "&tokenId=" is kept only when that token belongs
 * to a row in the library's readers table; otherwise the id becomes null, which matches no row and
 * so also ends in a 404.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The content site (data/content/*.tsv): list pages GET /lp?id= (R.string.website_lp), content pages
 * GET /cp?id= (R.string.website_cp), RSS feeds GET /rss?id=, the received push messages
 * POST /push/messages (R.string.gcm_server_receive_message) and web pages GET /content/<name>.html. Shapes: stubs/server/README.md.
 */
public class ContentHandler implements HttpHandler {

    static void registerAll() {
        ContentHandler h = new ContentHandler();
        for (String prefix : new String[] {"/lp", "/cp", "/rss", "/push/messages", "/content/"}) StubServer.register(prefix, h);
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        if (path.startsWith("/push/messages")) {
            StubServer.send(ex, 200, "application/json", messages(StubServer.body(ex)));
            return;
        }
        if (path.startsWith("/content/")) { // the site's web pages (targetType url)
            String name = path.substring("/content/".length());
            boolean ok = name.matches("[\\w-]+\\.html") && new java.io.File(StubServer.dataDir(), "content/" + name).isFile();
            StubServer.send(ex, ok ? 200 : 404, "text/html; charset=utf-8", ok ? StubServer.readData("content/" + name) : "no page " + name);
            return;
        }
        Map<String, List<String>> q = StubServer.params(ex);
        String id = LibraryService.first(q, "id");
        int token = id == null ? -1 : id.indexOf("&tokenId="); // an NSC message (LoginFragment2): page id and reader's token
        if (token >= 0) id = LibraryService.find("readers", "tokenId", id.substring(token + 9)) == null ? null : id.substring(0, token);
        String answer = path.startsWith("/lp") ? lp(id, q) : path.startsWith("/cp") ? cp(id) : rss(id);
        if (answer == null) StubServer.send(ex, 404, "text/plain", "no content " + id);
        else StubServer.send(ex, 200, "text/xml; charset=utf-8", answer);
    }

    static List<Map<String, String>> table(String name) throws IOException {
        return StubServer.readTable("content/" + name + ".tsv");
    }

    static List<Map<String, String>> rows(String table, String column, String value) throws IOException {
        List<Map<String, String>> found = new ArrayList<>();
        for (Map<String, String> row : table(table)) if (row.get(column).equals(value)) found.add(row);
        return found;
    }

    static String esc(String s) {
        return LibraryService.esc(s);
    }

    /** A list page: the flat shape (ItemDataSource) or, for display tab|section-page, the two-level shape. */
    static String lp(String id, Map<String, List<String>> q) throws IOException {
        List<Map<String, String>> pages = rows("pages", "id", id);
        if (pages.isEmpty()) return null;
        Map<String, String> page = pages.get(0);
        List<Map<String, String>> cats = rows("categories", "page", id);
        List<Map<String, String>> articles = rows("articles", "page", id);
        if (!page.get("display").equals("list")) return twoLevels(page, cats, articles);

        String xCat = LibraryService.first(q, "xCat"), keyword = LibraryService.first(q, "curKeyword");
        List<Map<String, String>> hits = new ArrayList<>();
        for (Map<String, String> a : articles)
            if ((xCat == null || a.get("CatCode").equals(xCat)) && (keyword == null || a.get("title").contains(keyword))) hits.add(a);
        int from = 1, size = hits.size();
        boolean paged = page.get("pageSize").length() > 0;
        if (paged) {
            from = Integer.parseInt(LibraryService.first(q, "fromItemIndex") == null ? "1" : LibraryService.first(q, "fromItemIndex"));
            size = Integer.parseInt(page.get("pageSize"));
        }
        Map<String, Object> values = new LinkedHashMap<>();
        values.put("title", page.get("title"));
        values.put("template", LibraryService.map("default", page.get("template").isEmpty() ? null : page.get("template")));
        values.put("background", LibraryService.map("color", page.get("color")));
        if (paged) values.put("paging", LibraryService.map("allItemCount", String.valueOf(hits.size())));
        values.put("search", LibraryService.map("enabled", page.get("search").length() > 0 ? "true" : "false", "hint", page.get("search")));
        if ("Y".equals(LibraryService.first(q, "showXCat")) && !cats.isEmpty()) {
            List<Object> list = new ArrayList<>();
            for (Map<String, String> c : cats) list.add(LibraryService.map("title", c.get("title"), "CatCode", c.get("CatCode")));
            values.put("categories", list);
        }
        List<Object> items = new ArrayList<>(), targets = new ArrayList<>();
        for (int i = from - 1; i >= 0 && i < hits.size() && i < from - 1 + size; i++) {
            Map<String, String> a = hits.get(i);
            items.add(LibraryService.map("CatCode", a.get("CatCode"), "title", a.get("title"), "subtitle", a.get("subtitle"),
                    "image", a.get("image").isEmpty() ? null : a.get("image")));
            Map<String, String> t = new LinkedHashMap<>(a);
            for (String k : new String[] {"page", "CatCode", "title", "subtitle", "image"}) t.remove(k);
            t.values().removeIf(String::isEmpty);
            targets.add(t);
        }
        values.put("articles", items);
        values.put("targets", targets);
        return LibraryService.data("success", values);
    }

    /** ArticleListParser's shape: CatList, FieldList (title, subtitle), Article elements. */
    static String twoLevels(Map<String, String> page, List<Map<String, String>> cats, List<Map<String, String>> articles) {
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><Page><CatList displayType=\"")
                .append(page.get("display")).append("\" allArticleTab=\"").append(page.get("allArticleTab")).append("\">");
        for (Map<String, String> c : cats) {
            int count = 0;
            for (Map<String, String> a : articles) if (a.get("CatCode").equals(c.get("CatCode"))) count++;
            sb.append("<CatItem><CatCode>").append(esc(c.get("CatCode"))).append("</CatCode><CatName>").append(esc(c.get("title")))
                    .append("</CatName><CatCount>").append(count).append("</CatCount>");
            if (c.get("url").length() > 0) sb.append("<url>").append(esc(c.get("url"))).append("</url>");
            sb.append("</CatItem>");
        }
        sb.append("</CatList><FieldList><Field name=\"title\" textcolor=\"#000000\"/><Field name=\"subtitle\" textcolor=\"#666666\"/></FieldList>");
        for (Map<String, String> a : articles) {
            sb.append("<Article targetType=\"").append(esc(a.get("targetType"))).append("\" targetId=\"").append(esc(a.get("targetId"))).append("\">")
                    .append("<CatCode>").append(esc(a.get("CatCode"))).append("</CatCode><title>").append(esc(a.get("title")))
                    .append("</title><subtitle>").append(esc(a.get("subtitle"))).append("</subtitle></Article>");
        }
        return sb.append("</Page>").toString();
    }

    /** PageData's shape; a page with tab titles ("a|b") gets one tab per title with the body part of the same index. */
    static String cp(String id) throws IOException {
        List<Map<String, String>> found = rows("cp_pages", "id", id);
        if (found.isEmpty()) return null;
        Map<String, String> p = found.get(0);
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><Page><PageTitle>").append(esc(p.get("title")))
                .append("</PageTitle><PageLink>http://127.0.0.1:").append(StubServer.PORT).append("/cp?id=").append(esc(id)).append("</PageLink>");
        String[] bodies = p.get("body").split("\\|", -1);
        if (p.get("tabs").length() > 0) {
            String[] tabs = p.get("tabs").split("\\|");
            for (int i = 0; i < tabs.length; i++)
                sb.append("<Tab title=\"").append(esc(tabs[i])).append("\"><Content type=\"text\">")
                        .append(esc(i < bodies.length ? bodies[i] : "")).append("</Content></Tab>");
        } else {
            sb.append("<Content type=\"title\">").append(esc(p.get("title"))).append("</Content>");
            for (String body : bodies) sb.append("<Content type=\"text\">").append(esc(body)).append("</Content>");
            if (p.get("image").length() > 0) sb.append("<Content type=\"image\">").append(esc(p.get("image"))).append("</Content>");
        }
        if (p.get("nodeType").length() > 0)
            sb.append("<Action type=\"myFavorite\" ActionName=\"收藏\" NodeType=\"").append(esc(p.get("nodeType"))).append("\"/>");
        if (p.get("eventDate").length() > 0)
            sb.append("<Action type=\"addToCalendar\" ActionName=\"加入行事曆\" EventTitle=\"").append(esc(p.get("title")))
                    .append("\" EventTime=\"").append(esc(p.get("eventDate"))).append("\"/>");
        if (p.get("url").length() > 0)
            sb.append("<Action type=\"url\" ActionName=\"相關網頁\" targetUrl=\"").append(esc(p.get("url"))).append("\"/>");
        return sb.append("</Page>").toString();
    }

    static String rss(String id) throws IOException {
        List<Map<String, String>> items = rows("rss", "feed", id);
        if (items.isEmpty()) return null;
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><rss version=\"2.0\"><channel><title>")
                .append(esc(id)).append("</title>");
        for (Map<String, String> i : items)
            sb.append("<item><title>").append(esc(i.get("title"))).append("</title><link>").append(esc(i.get("link")))
                    .append("</link><pubDate>").append(esc(i.get("pubDate"))).append("</pubDate><description>")
                    .append(esc(i.get("description"))).append("</description></item>");
        return sb.append("</channel></rss>").toString();
    }

    /** Messages for every device (account "") plus those of the posted account, oldest first. */
    static String messages(String body) throws IOException {
        String account = "";
        int at = body.indexOf("\"account\"");
        if (at >= 0) account = body.substring(body.indexOf('"', body.indexOf(':', at)) + 1).split("\"")[0];
        if (!body.contains("\"OS\"")) return "{\"success\":\"NO\",\"messages\":[]}";
        List<Object> list = new ArrayList<>();
        for (Map<String, String> m : table("push_messages"))
            if (m.get("account").isEmpty() || m.get("account").equalsIgnoreCase(account))
                list.add(LibraryService.map("message", m.get("message"), "time", m.get("time")));
        return "{\"success\":\"YES\",\"messages\":" + PushHandler.json(list) + "}";
    }
}
