package stubserver;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static stubserver.LibraryService.*;

/**
 * Catalogue actions of the library service beyond LibraryService's (issue 10): reservable
 * holdings, the popular-lending ranking, browse groups, and self-borrow by barcode.
 * Registered by one line in StubServer; shapes in stubs/server/README.md ("Catalogue").
 */
public class CatalogueActions {

    public static void register() {
        ACTIONS.put("ReaderOperationsModel:GetReserveHoldByMarcId", CatalogueActions::reserveHolds);
        ACTIONS.put("BookSearchModel:PopularLendRank", CatalogueActions::rank);
        ACTIONS.put("BookSearchModel:BookGroups", CatalogueActions::groups);
        ACTIONS.put("BorrowScanner:BorrowNotice", r -> data("success", map("message",
                "請掃描或輸入書上的條碼，確認書目後按「借閱查詢」借書。\\n借書前請先登入。")));
        ACTIONS.put("ReaderOperationsModel:BorrowBookDetail", CatalogueActions::borrowDetail);
        ACTIONS.put("ReaderOperationsModel:SelfBorrow", CatalogueActions::selfBorrow);
        StubServer.register("/covers/", ex -> StubServer.send(ex, 200, "image/png",
                java.nio.file.Files.readAllBytes(new java.io.File(StubServer.dataDir(), "library/cover.png").toPath())));
    }

    /** Holdings of book "id" with a 預約 action each (pickup branch field; params titleId). */
    static String reserveHolds(Req r) {
        ListPage lp = new ListPage().column("館藏地", "branch", "title").column("索書號", "callNo", "normal").column("狀態", "status", "notice");
        List<Object> branches = new ArrayList<>(), pickup = new ArrayList<>();
        for (Map<String, String> br : table("branches")) {
            branches.add(map("text", br.get("name"), "value", br.get("id"), "region", br.get("district")));
            pickup.add(map("text", br.get("name"), "value", br.get("id")));
        }
        for (Map<String, String> h : table("holdings")) {
            if (!h.get("bookId").equals(r.p("id", ""))) continue;
            Map<String, String> br = find("branches", "id", h.get("branchId"));
            List<Object> field = list(map("field", map("name", "pickupksCode", "text", "取書館", "defaultValue", br.get("id")), "option", pickup));
            lp.row(map("branch", br.get("name"), "callNo", h.get("callNo"), "status", h.get("status"), "KeepSiteId", br.get("id"), "RegionId", br.get("district")),
                    null, list(action(map("name", "預約", "module", "ReaderOperationsModel", "method", "Reserve", "type", "normal",
                            "needLogin", "true"), field, "titleId", h.get("bookId"))));
        }
        lp.extra.put("locationFilters", branches);
        lp.extra.put("selectedFilter", map("parameterName", "pickupksCode"));
        if (lp.items.isEmpty()) lp.extra.put("recommendUrl", "本書目前無可預約的館藏");
        return lp.answer(r);
    }

    /** Books by number of loans and past loans, most first: rowItems {marcId,title,imgUrl}. */
    static String rank(Req r) {
        Map<String, Integer> count = new LinkedHashMap<>();
        for (Map<String, String> b : table("books")) count.put(b.get("id"), 0);
        for (Map<String, String> l : table("loans")) count.merge(find("holdings", "itemId", l.get("itemId")).get("bookId"), 1, Integer::sum);
        for (Map<String, String> h : table("history")) count.merge(h.get("bookId"), 1, Integer::sum);
        List<String> ids = new ArrayList<>(count.keySet());
        ids.sort((a, c) -> count.get(c) - count.get(a));
        ListPage lp = new ListPage().column("書名", "title", "title");
        for (String id : ids)
            lp.row(map("marcId", id, "title", find("books", "id", id).get("title"), "count", String.valueOf(count.get(id)),
                    "imgUrl", "http://127.0.0.1:" + StubServer.PORT + "/covers/" + id + ".png"), null, null);
        return lp.answer(r);
    }

    /** Browse groups: authors and new books, each child with its number of holdings and a keyword. */
    static String groups(Req r) {
        List<Object> authors = new ArrayList<>(), fresh = new ArrayList<>();
        for (Map<String, String> b : table("books")) {
            int n = 0;
            for (Map<String, String> h : table("holdings")) if (h.get("bookId").equals(b.get("id"))) n++;
            authors.add(map("title", b.get("author"), "subtitle", b.get("title"), "numOfBooks", String.valueOf(n), "keyword", b.get("author")));
            if (!b.get("newDate").isEmpty())
                fresh.add(map("title", b.get("title"), "subtitle", b.get("newDate") + " 到館", "numOfBooks", String.valueOf(n), "keyword", b.get("title")));
        }
        return data("success", map("items", list(map("group", "依作者瀏覽", "image", "content_new", "child", authors),
                map("group", "新到圖書", "image", "content_new", "child", fresh))));
    }

    /** The book of item "barcode" as a detail whose first action borrows it (SelfBorrow). */
    static String borrowDetail(Req r) {
        ListPage lp = new ListPage().column("書名", "title", "title").column("作者", "author", "normal").column("索書號", "callNo", "normal")
                .column("狀態", "status", "notice");
        Map<String, String> h = find("holdings", "itemId", r.p("barcode", ""));
        if (h == null) return lp.answer(r);
        Map<String, String> b = find("books", "id", h.get("bookId"));
        lp.row(map("title", b.get("title"), "author", b.get("author"), "callNo", h.get("callNo"), "status", h.get("status")), null,
                list(action(map("name", "借閱", "module", "ReaderOperationsModel", "method", "SelfBorrow", "needLogin", "true"), null,
                        "barcode", h.get("itemId"))));
        return lp.answer(r);
    }

    /** Lends item "barcode" to the reader for 21 days when it is on the shelf. */
    static String selfBorrow(Req r) {
        if (r.reader == null) return data("fail", map("message", "請先登入"));
        Map<String, String> h = find("holdings", "itemId", r.p("barcode", ""));
        if (h == null) return data("fail", map("message", "查無此條碼"));
        if (!h.get("status").equals("在架")) return data("fail", map("message", "此書目前無法借閱（" + h.get("status") + "）"));
        LocalDate today = LocalDate.now();
        table("loans").add(map("readerId", r.reader.get("id"), "itemId", h.get("itemId"), "lendDate", today.format(DATE),
                "dueDate", today.plusDays(21).format(DATE), "renewCount", "0"));
        h.put("status", "借出");
        return data("success", map("message", "借閱成功\\n到期日 " + today.plusDays(21).format(DATE)));
    }
}
