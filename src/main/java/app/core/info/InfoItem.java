package app.core.info;

import java.util.ArrayList;

/**
 * One row of the information list (InfoListTask), shown by app.ui.list.InfoAdapter.
 */
public class InfoItem {
	public String title;
	public String linkType;
	public String url;
	public ArrayList<InfoItem> links;
}
