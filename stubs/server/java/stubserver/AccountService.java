package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Reader-account actions of the library service (/service), added to LibraryService.ACTIONS:
 * the library card application form and its submit, and the due-date notification setting that the
 * reader's userInfoFunctions list carries; and the e-book site's sign-on (/ebook, /lendhistory).
 * Data: data/account/*.tsv (shapes: stubs/server/README.md).
 */
public class AccountService {
    /** Applications received (in memory): name, idNo, birthday, phone, branch, id. */
    public static final List<Map<String, String>> APPLICATIONS = new ArrayList<>();

    public static void registerAll() {
        Map<String, Function<LibraryService.Req, String>> a = LibraryService.ACTIONS;
        a.put("BookSearchModel:ReaderRegistrationForm", AccountService::registrationForm);
        a.put("ReaderInfoModel:ReaderRegistration", AccountService::register);
        a.put("ReaderInfoModel:SetNotification", AccountService::setNotification);
        Function<LibraryService.Req, String> list = a.get("ReaderInfoModel:userInfoFunctions");
        a.put("ReaderInfoModel:userInfoFunctions", r -> withSetting(r, list.apply(r)));
        StubServer.register("/ebook", AccountService::ebook);
        StubServer.register("/lendhistory", AccountService::ebook);
        HttpHandler lp = StubServer.HANDLERS.get("/lp");
        StubServer.register("/lp", ex -> {
            if ("nsc".equals(LibraryService.first(StubServer.params(ex), "id"))) nscMessages(ex);
            else lp.handle(ex);
        });
        StubServer.register("/nsc/delete", AccountService::nscDelete);
    }

    /**
     * The NSC login list page /lp?id=nsc&account=&password= (LoginFragment2): logined, name, tokenId, and the
     * reader's messages as articles (title, subtitle), items = targets (targetType cp, targetId) and itemAttributes
     * (title, itemAction{url: the delete link}).
     */
    static void nscMessages(HttpExchange ex) throws IOException {
        Map<String, List<String>> q = StubServer.params(ex);
        Map<String, String> reader = LibraryService.reader(LibraryService.first(q, "account"), LibraryService.first(q, "password"));
        Map<String, Object> v = new LinkedHashMap<>();
        v.put("logined", reader == null ? "false" : "true");
        v.put("title", "我的訊息");
        v.put("template", LibraryService.map("default", "t1"));
        List<Object> articles = new ArrayList<>(), items = new ArrayList<>(), attrs = new ArrayList<>();
        if (reader != null) {
            v.put("name", reader.get("name"));
            v.put("tokenId", reader.get("tokenId"));
            for (Map<String, String> m : table("nsc_messages")) {
                if (!m.get("readerId").equals(reader.get("id"))) continue;
                articles.add(LibraryService.map("title", m.get("title"), "subtitle", m.get("subtitle")));
                items.add(LibraryService.map("targetType", "cp", "targetId", m.get("targetId")));
                attrs.add(LibraryService.map("title", m.get("title"), "itemAction",
                        LibraryService.map("url", "nsc/delete?msgId=" + m.get("id") + "&tokenId=" + reader.get("tokenId"))));
            }
        }
        v.put("articles", articles);
        v.put("items", items);
        v.put("targets", items);
        v.put("itemAttributes", attrs);
        StubServer.send(ex, 200, "text/xml; charset=utf-8", LibraryService.data("success", v));
    }

    /** /nsc/delete?msgId=&tokenId=: removes the message when the token is its reader's. */
    static void nscDelete(HttpExchange ex) throws IOException {
        Map<String, List<String>> q = StubServer.params(ex);
        Map<String, String> reader = LibraryService.find("readers", "tokenId", LibraryService.first(q, "tokenId"));
        boolean removed = reader != null && table("nsc_messages").removeIf(m -> m.get("id").equals(LibraryService.first(q, "msgId"))
                && m.get("readerId").equals(reader.get("id")));
        StubServer.send(ex, 200, "text/xml; charset=utf-8", LibraryService.result(removed ? "success" : "fail", removed ? "已刪除" : "查無此訊息", ""));
    }

    /**
     * /ebook/service/authCenter.jsp?data=Base64(AES/ECB(request xml))&rdurl=..: a reader whose account and
     * passwd match is signed on (cookie ebookReader) and sent to rdurl; /ebook/my and /lendhistory list that
     * reader's e-books and lending history.
     */
    static void ebook(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, List<String>> q = StubServer.params(ex);
        if (path.endsWith("/authCenter.jsp")) {
            Map<String, String> reader = null;
            try {
                Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
                cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec("EBOOK_AES_KEY_16".getBytes(), "AES"));
                String xml = new String(cipher.doFinal(Base64.getDecoder().decode(LibraryService.first(q, "data"))), "UTF-8");
                reader = LibraryService.reader(cdata(xml, "account"), cdata(xml, "passwd"));
            } catch (Exception e) {
                // not a valid request: not signed on
            }
            if (reader == null) {
                StubServer.send(ex, 200, "text/html; charset=utf-8", page("登入失敗", "<p>帳號或密碼錯誤</p>"));
                return;
            }
            ex.getResponseHeaders().add("Set-Cookie", "ebookReader=" + reader.get("id") + "; Path=/");
            ex.getResponseHeaders().add("Location", LibraryService.first(q, "rdurl"));
            StubServer.send(ex, 302, "text/html; charset=utf-8", "");
            return;
        }
        String cookie = ex.getRequestHeaders().getFirst("Cookie");
        Matcher m = Pattern.compile("ebookReader=([^;]+)").matcher(cookie == null ? "" : cookie);
        if (!m.find()) {
            StubServer.send(ex, 200, "text/html; charset=utf-8", page("請先登入", "<p>請先登入</p>"));
            return;
        }
        StringBuilder rows = new StringBuilder("<ul>");
        if (path.startsWith("/lendhistory")) {
            for (Map<String, String> h : LibraryService.table("history"))
                if (h.get("readerId").equals(m.group(1)))
                    rows.append("<li>").append(LibraryService.esc(LibraryService.find("books", "id", h.get("bookId")).get("title")))
                            .append(" ").append(h.get("lendDate")).append("</li>");
        } else {
            for (Map<String, String> b : table("ebooks"))
                if (b.get("readerId").equals(m.group(1)))
                    rows.append("<li>").append(LibraryService.esc(b.get("title"))).append(" 到期 ").append(b.get("dueDate")).append("</li>");
        }
        StubServer.send(ex, 200, "text/html; charset=utf-8", page(path.startsWith("/lendhistory") ? "借閱歷史" : "我的電子書", rows + "</ul>"));
    }

    static String cdata(String xml, String tag) {
        Matcher m = Pattern.compile("<" + tag + "><!\\[CDATA\\[(.*?)\\]\\]></" + tag + ">").matcher(xml);
        return m.find() ? m.group(1) : null;
    }

    static String page(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>" + title + "</h3>" + body + "</body></html>";
    }

    static List<Map<String, String>> table(String name) {
        return LibraryService.table("../account/" + name);
    }

    /** pages[{name, submitModule, submitMethod, submitType}], tabList[{name, field[...]}], tabListAttributes. */
    static String registrationForm(LibraryService.Req r) {
        List<Object> fields = new ArrayList<>();
        for (Map<String, String> f : table("registration_fields")) {
            List<Object> options = new ArrayList<>();
            if (!f.get("options").isEmpty())
                for (String o : f.get("options").split(";"))
                    options.add(LibraryService.map("value", o.split("=")[0], "text", o.split("=")[1]));
            fields.add(LibraryService.map("field", LibraryService.map("name", f.get("name"), "text", f.get("label"),
                    "defaultValue", f.get("defaultValue")), "option", options));
        }
        return LibraryService.data("success", LibraryService.map(
                "pages", LibraryService.list(LibraryService.map("name", "借書證申請", "submitModule", "ReaderInfoModel",
                        "submitMethod", "ReaderRegistration", "submitType", "submit")),
                "tabList", LibraryService.list(LibraryService.map("name", "申請人資料", "field", fields)),
                "tabListAttributes", LibraryService.map("name", "借書證申請", "count", "1")));
    }

    /** Every field must be filled; an id number already a reader or already applied is refused. */
    static String register(LibraryService.Req r) {
        Map<String, String> app = new LinkedHashMap<>();
        for (Map<String, String> f : table("registration_fields")) {
            String v = r.p(f.get("name"), "");
            if (v.isEmpty()) return LibraryService.result("fail", "請填寫" + f.get("label"), "error");
            app.put(f.get("name"), v);
        }
        String idNo = app.get("idNo").toUpperCase();
        if (LibraryService.find("readers", "id", idNo) != null) return LibraryService.result("fail", "您已是本館讀者", "error");
        for (Map<String, String> old : APPLICATIONS)
            if (old.get("idNo").equalsIgnoreCase(idNo)) return LibraryService.result("fail", "您已送出申請，申請編號 " + old.get("id"), "error");
        app.put("id", String.format("AP%03d", APPLICATIONS.size() + 1));
        APPLICATIONS.add(app);
        return LibraryService.result("success", app.get("name") + " 您好，申請已送出，申請編號 " + app.get("id")
                + "，請攜帶證件至" + LibraryService.find("branches", "id", app.get("branch")).get("name") + "領證。", "");
    }

    static Map<String, String> setting(String readerId) {
        Map<String, String> s = LibraryService.find("../account/notification_settings", "readerId", readerId);
        if (s == null) {
            s = LibraryService.map("readerId", readerId, "value", "0");
            table("notification_settings").add(s);
        }
        return s;
    }

    /** value: an index of notification_options. */
    static String setNotification(LibraryService.Req r) {
        if (r.reader == null) return LibraryService.result("fail", "請先登入", "error");
        Map<String, String> option = LibraryService.find("../account/notification_options", "value", r.p("value", ""));
        if (option == null) return LibraryService.result("fail", "無此設定", "error");
        setting(r.reader.get("id")).put("value", option.get("value"));
        return LibraryService.result("success", "到期通知已設定為「" + option.get("text") + "」", "");
    }

    /** A logged-in reader's list also carries settingAttrs {name, defaultValue, submitModule, submitMethod} and settingOptions {text: value}. */
    static String withSetting(LibraryService.Req r, String answer) {
        if (r.reader == null) return answer;
        Map<String, Object> options = new LinkedHashMap<>();
        for (Map<String, String> o : table("notification_options")) options.put(o.get("text"), o.get("value"));
        StringBuilder sb = new StringBuilder();
        LibraryService.xml(sb, "settingAttrs", LibraryService.map("name", "到期通知天數", "defaultValue", setting(r.reader.get("id")).get("value"),
                "submitModule", "ReaderInfoModel", "submitMethod", "SetNotification"));
        LibraryService.xml(sb, "settingOptions", options);
        return answer.replace("</Data>", sb + "</Data>");
    }
}
