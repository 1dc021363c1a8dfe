/*
 * Turns an XML list-page Document into categories, field definitions and articles, then tells a
 * waiting list fragment to display them. onResult runs the steps in a fixed order: parseCategories
 * fills categoryCodes and categoriesByCode, then parseFields fills fields and fieldsByName, and
 * only then does parseArticles run. parseArticles reads both maps to file each article under its
 * category and to keep its declared fields. Categories hold indices into the shared articles list,
 * not copies. getArticles resolves a group position through categoryCodes to those indices and
 * filters the articles by keyword against each "title" field.
 */
package app.absence;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import app.listpage.TwoLevelsListFragment;
import app.net.ResultCallback;
import app.util.ConstantClass;

/**
 * Parser for data of list page<br>
 * 
 */
public class ArticleListParser implements ResultCallback
{
    /**
     * Sets where the synthetic "__ALL__" category sits among the groups; NONE means that category
     * is not created.
     */
    public enum AllArticleTab {NONE, FIRST, LAST};
    public class Article {
        /**
         * Holds only the child elements whose names appear in fieldsByName, each mapped to its
         * text.
         */
        public HashMap<String, String> fields;
        /**
         * Holds every XML attribute of the Article element, including targetType and targetId.
         */
        public HashMap<String, String> attributes;
        public String targetType;
        public String targetId;
    }
    public class FieldDef {  //欄位定義
        public String name;   //欄位名
        public String textColor; //文字顏色
    }
    public enum DisplayType {NONE, TAB, SECTION};
    public class Category {
        public String code;
        public String name;
        public String url;
        /**
         * Positions in the parser's articles list, in document order.
         */
        public List<Integer> articleIndices;
    }

    /**
     * onResult compares this with the fragment's targetId, so results show only while the fragment
     * still shows this target.
     */
    public String targetId;
    /**
     * Gives the group order, and getArticles takes an index into this list. It stays null when
     * CatList has no CatItem.
     */
    public List<String> categoryCodes;
    public HashMap<String, Category> categoriesByCode;
    public List<FieldDef> fields;
    public HashMap<String, FieldDef> fieldsByName;
    /**
     * Grows with each parseArticles call; the category indices point into this list.
     */
    public List<Article> articles;
    public AllArticleTab allArticleTab;
    public DisplayType displayType;
    /**
     * An empty or null value turns off title filtering in getArticles.
     */
    public String keyword = "";
    /**
     * Must be a TwoLevelsListFragment, because onResult casts it to one.
     */
    public ListDataListener listener;

    public ArticleListParser(String targetId) {
        this.targetId = targetId;
        articles = new ArrayList<Article>();
    }

    /* parse document to data model */
    @SuppressWarnings("hiding")
    @Override
    public void onResult(String from, String code, Object retObj, Object connObj) {
        // retObj must be a DOM Document; any other type throws ClassCastException here, outside
        // the try.
        Document doc = (Document) retObj;
        try {
            // This is needed so that the first child of a text element holds its whole text, which
            // the parse methods read through item(0).
            doc.getDocumentElement().normalize(); //合併相鄰的文字節點

            NodeList catList = doc.getElementsByTagName("CatList"); //parse categories
            // Only the first CatList and the first FieldList are used. If either is absent, its
            // collections keep their earlier values, which are null on a new parser.
            if (catList.getLength() > 0) {
                parseCategories((Element) catList.item(0));
            }
            NodeList fieldList = doc.getElementsByTagName("FieldList"); //parse fields
            if (fieldList.getLength() > 0) {
                parseFields((Element) fieldList.item(0));
            }

            NodeList articleList = doc.getElementsByTagName("Article"); //read article list
            parseArticles(articleList);
        } catch (Exception e) {
            // Parser exception
        }
        // An exception stops parsing at the point where it happened. The listener below is still
        // notified and shows whatever was parsed before that.
        if (listener != null) {
            //通知listener 資料已取得
            TwoLevelsListFragment fragment = (TwoLevelsListFragment) listener;
            // A reply for a target the fragment no longer shows is parsed but not displayed.
            if (targetId.equals(fragment.targetId)) {
                ConstantClass.logDebug("TargetTypeTwoLevelsLP", "listDataGotten, isFromCache:false");
                fragment.dataLoaded = true;
                fragment.displayLoadedData();
            }
        }
    }

    /**
     * Requires parseCategories and parseFields to have set categoriesByCode and fieldsByName. The
     * index i is the article's position in articleList. It matches the article's position in
     * articles only if articles started empty, as it does after the constructor.
     */
    public final void parseArticles(NodeList articleList) {
        int nArticles = articleList.getLength();
        for (int i = 0; i < nArticles; i++) {
            Element article = (Element) articleList.item(i);
            Article a = new Article();
            a.targetType = article.getAttribute("targetType");
            a.targetId = article.getAttribute("targetId");

            // article fields: arbitrary fields
            a.fields = new HashMap<String, String>();
            a.attributes = new HashMap<String, String>();
            NamedNodeMap attrs = article.getAttributes();
            for (int j = 0; j < attrs.getLength(); j++) {
                Attr attr = (Attr) attrs.item(j);
                a.attributes.put(attr.getNodeName(), attr.getNodeValue());
            }

            NodeList fieldInArticleList = article.getChildNodes();
            for (int j = 0, nChildren = fieldInArticleList.getLength(); j < nChildren; j++) {
                // Skips whitespace text nodes. Any other non-element child
                // would fail the cast to Element.
                if (fieldInArticleList.item(j).getNodeType() == Node.TEXT_NODE)  { // text node
                    continue;
                }
                Element f = (Element) fieldInArticleList.item(j);
                String fName = f.getNodeName();
                if (fName.equalsIgnoreCase("CatCode")) {
                    // Example: an article at index 3 with CatCode "A" is added to category A's
                    // indices. When allArticleTab is FIRST or LAST it is also added to "__ALL__".
                    // A code with no category is skipped for its own group but still goes into
                    // "__ALL__".
                    String catCode = f.getChildNodes().item(0).getNodeValue();
                    Category category = categoriesByCode.get(catCode);
                    if (category != null) {
                    	category.articleIndices.add(i);
                    }
                    if (allArticleTab != AllArticleTab.NONE) {
                        category = categoriesByCode.get("__ALL__");
                        category.articleIndices.add(i);
                    }
                } else if (fieldsByName.containsKey(fName) && f.getChildNodes().getLength() > 0) {
                    String fValue = f.getChildNodes().item(0).getNodeValue();
                    a.fields.put(fName, fValue);
                }
            }
            articles.add(a);
        }
    }

    public final void parseCategories(Element catList) {
        // allArticleTab is reset first, so only a "tab" display can get an "__ALL__" group. Any
        // other displayType value leaves displayType as it was.
        String v = catList.getAttribute("displayType");
        allArticleTab = AllArticleTab.NONE;
        if (v != null) {
            if (v.equalsIgnoreCase("tab")) {
                displayType = DisplayType.TAB;
                v = catList.getAttribute("allArticleTab");
                if (v != null) {
                    if (v.equalsIgnoreCase("first")) {
                        allArticleTab = AllArticleTab.FIRST;
                    } else if (v.equalsIgnoreCase("last")) {
                        allArticleTab = AllArticleTab.LAST;
                    }
                }
            } else if (v.equalsIgnoreCase("section-page")) {
                displayType = DisplayType.SECTION;
            }
        }

        NodeList catItems = catList.getElementsByTagName("CatItem");
        int ncats = catItems.getLength();
        // The maps are created only when at least one CatItem exists.
        if (ncats > 0) {
            categoriesByCode = new HashMap<String, Category>();
            categoryCodes = new ArrayList<String>();
            // For FIRST the "__ALL__" category goes at group index 0; for LAST it is added after the loop.
            if (allArticleTab == AllArticleTab.FIRST) {
                Category category = new Category();
                category.code = "__ALL__";
                category.name = "總覽";
                category.articleIndices = new ArrayList<Integer>();
                categoriesByCode.put("__ALL__", category);
                categoryCodes.add("__ALL__");
            }
        }
        for (int i = 0; i < ncats; i++) {
            Element catItem = (Element) catItems.item(i);
            // The CatCode, CatName and CatCount children are read through item(0), so each must
            // exist and hold text; url is optional.
            String cateCode = ((Element) catItem.getElementsByTagName("CatCode").item(0)).getChildNodes().item(0).getNodeValue();
            ConstantClass.logDebug("ListPageDAO", "cateCode = "+cateCode);
            // A repeated code keeps its first CatItem and the later ones are ignored, so
            // categoryCodes holds each code once.
            if (! categoriesByCode.containsKey(cateCode)) {
                Category category = new Category();
                category.code = cateCode;
                category.name = ((Element) catItem.getElementsByTagName("CatName").item(0)).getChildNodes().item(0).getNodeValue();
                v = ((Element) catItem.getElementsByTagName("CatCount").item(0)).getChildNodes().item(0).getNodeValue();
                if (v != null) {
                    Integer.parseInt(v);
                }
                if (catItem.getElementsByTagName("url").getLength() > 0) {
                    category.url = ((Element) catItem.getElementsByTagName("url").item(0)).getChildNodes().item(0).getNodeValue();
                }
                category.articleIndices = new ArrayList<Integer>();
                categoriesByCode.put(cateCode, category);
                categoryCodes.add(cateCode);
            }
        }
        // Example: with CatItems A and B, LAST gives categoryCodes [A, B, __ALL__] and FIRST gives
        // [__ALL__, A, B]. The null check skips this step when there were no CatItems.
        if (allArticleTab == AllArticleTab.LAST && categoriesByCode != null) {
            Category category = new Category();
            category.code = "__ALL__";
            category.name = "總覽";
            category.articleIndices = new ArrayList<Integer>();
            categoriesByCode.put("__ALL__", category);
            categoryCodes.add("__ALL__");
        }
    }

    /**
     * Each call replaces both collections. Field names are map keys, so with a repeated name the
     * later definition wins in fieldsByName, while both stay in fields.
     */
    public final void parseFields(Element fieldList) {
        fields = new ArrayList<FieldDef>();
        fieldsByName = new HashMap<String, FieldDef>();
        NodeList flist = fieldList.getElementsByTagName("Field");
        int nFields = flist.getLength();
        if (nFields > 0) {
            for (int i = 0; i < nFields; ++i){
                Element field = (Element) flist.item(i);
                if (field.getAttribute("name") == null) {
                    continue;
                }
                FieldDef fieldDef = new FieldDef();

                fieldDef.name = field.getAttribute("name");
                if (field.getAttribute("sortable") != null) {
                    (field.getAttribute("sortable")).equalsIgnoreCase("true");
                }
                fieldDef.textColor = field.getAttribute("textcolor");
                field.getAttribute("prefix");
                fields.add(fieldDef);
                fieldsByName.put(field.getAttribute("name"), fieldDef);
            }
        }
    }

    /**
     * Example: with keyword "bus", an article titled "city bus" is returned and an article with no
     * title is not. An index at or past the group count gives an empty list.
     */
    public List<Article> getArticles(int groupIndex) {
        List<Article> articlesInGroup = new ArrayList<Article>();
        if (categoryCodes != null && groupIndex < categoryCodes.size()) {
            Category category = categoriesByCode.get(categoryCodes.get(groupIndex));
            for (int i = 0, length = category.articleIndices.size(); i < length; i++) {
                Article a = articles.get(category.articleIndices.get(i));
                if (keyword != null && keyword.length() > 0) {
                    String title = a.fields.get("title");
                    if (title != null && title.indexOf(keyword) != -1) {
                        articlesInGroup.add(a);
                    }
                } else {
                    articlesInGroup.add(a);
                }
            }
        }
        return articlesInGroup;
    }
}
