/*
 * Typed view of a library-service list answer. DataHandler.endDocument fills a field only when the
 * parsed values hold its exact name and the value's runtime type fits. Generics are erased, so
 * element types inside lists and maps are never checked.
 */
package app.core.parser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.core.handler.DataHandler;

/**
 * The library service's list answer (book lists, reader lists, details, forms): every field is
 * filled from the value of its own name (shape: stubs/server/README.md). Rows, labels, keys,
 * types, actions, notes and params are index-aligned.
 */
public class ListPageData extends DataHandler
{
	public String status;
	public String message;
	public String resourceId;
	public String recommendUrl;
	/**
	 * Arrives as text and goes through Integer.parseInt. A missing or non-numeric value leaves 0,
	 * because the exception is caught in endDocument.
	 */
	public int totalCount;
	/**
	 * Lists start out empty, so readers get an empty list rather than null when the answer lacks
	 * that key. A parsed list is always an ArrayList, so it fits both the List and the ArrayList
	 * fields.
	 */
	public List<String> labels = new ArrayList<String>();
	public List<String> columnKeys = new ArrayList<String>();
	public List<String> viewTypes = new ArrayList<String>();
	public List<Map<String, Object>> rowItems = new ArrayList<Map<String, Object>>();
	public List<Map<String, Object>> rowAttributes = new ArrayList<Map<String, Object>>();
	public ArrayList<ArrayList<Map<String, String>>> rowParams = new ArrayList<ArrayList<Map<String, String>>>();
	public ArrayList<Object> rowActions = new ArrayList<Object>();
	public List<Map<String, String>> rowNotes = new ArrayList<Map<String, String>>();
	public List<Map<String, String>> batchNotes = new ArrayList<Map<String, String>>();
	/**
	 * Without an initialiser, this stays null unless the answer has a map under this key.
	 */
	public Map<String, String> batchActionAttributes;
	public ArrayList<Map<String, Object>> batchActions = new ArrayList<Map<String, Object>>();
	public List<Map<String, String>> menuItems = new ArrayList<Map<String, String>>();
	public ArrayList<ArrayList<Map<String, Object>>> menuActions = new ArrayList<ArrayList<Map<String, Object>>>();
	public ArrayList<Map<String, String>> sortFields = new ArrayList<Map<String, String>>();
	public ArrayList<Map<String, String>> locationItems = new ArrayList<Map<String, String>>();
	public ArrayList<Map<String, String>> locationFilters = new ArrayList<Map<String, String>>();
	/**
	 * A parsed map is a HashMap, so it fits this HashMap field. A key holding text instead leaves
	 * the field null.
	 */
	public HashMap<String, String> defaultFilter;
	public Map<String, String> selectedFilter;
	public Map<String, String> settingAttrs;
	public HashMap<String, String> settingOptions;
	public List<Map<String, String>> pages = new ArrayList<Map<String, String>>();
	public ArrayList<Map<String, Object>> tabList = new ArrayList<Map<String, Object>>();
	public HashMap<String, Object> tabListAttributes = new HashMap<String, Object>();
	public List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
	public Map<String, Object> filter;
}
