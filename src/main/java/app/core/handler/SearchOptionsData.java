package app.core.handler;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;


/** Answer of BookSearchModel:BookQueryItems: groups, each with an "item" list of {text, value}. */
public class SearchOptionsData extends DataHandler
{
	public List<Map<String, Object>> groups = new ArrayList<Map<String, Object>>();
}
