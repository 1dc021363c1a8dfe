/*
 * Plain data holder for one row of a list page, read and written through its public fields; the
 * constructor fills most of them and nothing here checks or copies the values.
 */
package app.net;

/**
 * One row of a list page: the article's fields and where a tap leads.
 */
public class ListItem {
	public String pageTargetId;
	public String catCode;
	public String title;
	public String subtitle;
	public String targetType;
	public double latitude;
	public double longitude;
	public String targetId;
	public String updateMode;
	public String targetUrl;
	public String targetPath;
	public String targetFeed;
	public String lpCategory;
	public boolean openWithBrowser;
	public String image;

	public ListItem() {
	}

	/**
	 * Sets every field except openWithBrowser and image, which stay false and null until assigned
	 * separately; latitude and longitude left at 0.0 cannot be told apart from a real zero
	 * coordinate.
	 */
	public ListItem(String pageTargetId, String catCode, String title, String subtitle, String targetType,
			double latitude, double longitude, String targetId, String updateMode, String targetUrl,
			String targetPath, String targetFeed, String lpCategory) {
		this.pageTargetId = pageTargetId;
		this.catCode = catCode;
		this.title = title;
		this.subtitle = subtitle;
		this.targetType = targetType;
		this.latitude = latitude;
		this.longitude = longitude;
		this.targetId = targetId;
		this.updateMode = updateMode;
		this.targetUrl = targetUrl;
		this.targetPath = targetPath;
		this.targetFeed = targetFeed;
		this.lpCategory = lpCategory;
	}
}
