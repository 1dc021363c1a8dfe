/*
 * SAX handler that fills its own public fields during parsing, so the instance is both the
 * callback and the parsed page. Content elements go into the open tab if there is one, else into
 * contentItems. ItemType elements feed two parallel lists, and Action attributes become maps. tabs
 * and actions stay null until the first Tab or Action element.
 */
package app.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * A content page (cp.xml): the title, the page link, the header items (ItemType), the content
 * items, or tabs each holding content items, and the action items.
 *
 * <pre>
 * &lt;Page&gt;
 *   &lt;PageTitle&gt;..&lt;/PageTitle&gt; &lt;PageLink&gt;..&lt;/PageLink&gt;
 *   &lt;ItemType type="title|image|description"&gt;value&lt;/ItemType&gt;
 *   &lt;Content type="title|text|image|html" [option="GooglePlay|OfficialWebsite"]&gt;value&lt;/Content&gt;
 *   &lt;Tab title=".."&gt;&lt;Content ..&gt;..&lt;/Content&gt;&lt;/Tab&gt;
 *   &lt;Action type="myFavorite|url|addToCalendar" ActionName=".." [NodeType targetUrl EventTitle EventTime]/&gt;
 * &lt;/Page&gt;
 * </pre>
 */
public class PageData extends DefaultHandler {

	public static class ContentItem {
		public String type;
		public String value;
		public String option;
	}

	public static class TabItem {
		public String title;
		public ArrayList<ContentItem> items = new ArrayList<ContentItem>();
	}

	public String pageTitle;
	public String pageLink;
	/** null when the page has no tabs */
	public ArrayList<TabItem> tabs;
	public ArrayList<HashMap<String, Object>> actions;
	public ArrayList<Map<String, String>> itemTypes = new ArrayList<Map<String, String>>();
	public ArrayList<String> itemValues = new ArrayList<String>();
	public ArrayList<ContentItem> contentItems = new ArrayList<ContentItem>();

	private StringBuilder text = new StringBuilder();
	private ContentItem item;
	private TabItem tab;

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		// qName is used when present, else localName, so the names match whether or not the parser
		// is namespace-aware.
		String name = qName.length() > 0 ? qName : localName;
		// Text resets at every start tag, so a value is the text since the last opening tag, which
		// is a child's if the element has children.
		text.setLength(0);
		if (name.equals("Content")) {
			item = new ContentItem();
			item.type = attributes.getValue("type");
			item.option = attributes.getValue("option");
		} else if (name.equals("Tab")) {
			tab = new TabItem();
			tab.title = attributes.getValue("title");
			if (tabs == null) {
				tabs = new ArrayList<TabItem>();
			}
			tabs.add(tab);
		} else if (name.equals("ItemType")) {
			// itemTypes gains an entry here and itemValues at the end tag, so index i of both
			// lists describes the same ItemType.
			Map<String, String> type = new HashMap<String, String>();
			type.put("type", attributes.getValue("type"));
			itemTypes.add(type);
		} else if (name.equals("Action")) {
			HashMap<String, Object> action = new HashMap<String, Object>();
			for (int i = 0; i < attributes.getLength(); i++) {
				// Every attribute is copied under its qualified name, so ActionName, targetUrl and
				// the event fields keep their XML spelling.
				action.put(attributes.getQName(i), attributes.getValue(i));
			}
			if (actions == null) {
				actions = new ArrayList<HashMap<String, Object>>();
			}
			actions.add(action);
		}
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		text.append(ch, start, length);
	}

	@Override
	public void endElement(String uri, String localName, String qName) {
		String name = qName.length() > 0 ? qName : localName;
		if (name.equals("PageTitle")) {
			pageTitle = text.toString().trim();
		} else if (name.equals("PageLink")) {
			pageLink = text.toString().trim();
		} else if (name.equals("ItemType")) {
			itemValues.add(text.toString().trim());
		} else if (name.equals("Content") && item != null) {
			// A closed Content element is routed to the open tab's list, or to contentItems when
			// no tab is open.
			item.value = text.toString().trim();
			(tab != null ? tab.items : contentItems).add(item);
			item = null;
		} else if (name.equals("Tab")) {
			// Closing a Tab sends later Content elements back to contentItems.
			tab = null;
		}
	}
}
