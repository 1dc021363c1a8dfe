package app.core.handler;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;


/**
 * A list page answer (LP XML of the content site, GIPInfoModel:LP of the library service): each
 * getter returns the value of its own name (shape: stubs/server/README.md), never null except
 * getCategories() when the page has none. Articles/items and targets/itemParams are index-aligned.
 */
public class ItemDataSource extends DataHandler
{
	public String getTitle() {
		return (String) values.get("title");
	}

	public Map<String, String> getTemplate() {
		return getMap("template");
	}

	public Map<String, String> getBackground() {
		return getMap("background");
	}

	public Map<String, String> getPaging() {
		return getMap("paging");
	}

	public Map<String, String> getSearch() {
		return getMap("search");
	}

	public Map<String, Map<String, String>> getTextStyles() {
		return (Map) getMap("textStyles");
	}

	public ArrayList<Map<String, Object>> getArticles() {
		return getList("articles");
	}

	public List<Map<String, String>> getTargets() {
		return getList("targets");
	}

	public List<Map<String, Object>> getCategories() {
		return values.containsKey("categories") ? getList("categories") : null;
	}

	public ArrayList<Map<String, Object>> getItems() {
		return getList("items");
	}

	public List<Map<String, String>> getItemParams() {
		return getList("itemParams");
	}

	public List<Object> getItemAttributes() {
		return getList("itemAttributes");
	}

	/** The root's attributes and text values (e.g. logined, name, tokenId). */
	public Map<String, String> parse() {
		return (Map) values;
	}
}
