package app.setting;

import java.util.ArrayList;
import java.util.List;

/**
 * One user setting of the settings screen (e.g. "supports_languages", "notification_nodes"),
 * declared in menu.xml as <Setting key title multiChoice> with <Option value text> children.
 */
public class SettingItem {

	public String key;
	public String title;
	public boolean multiChoice;
	public List<SettingOption> options = new ArrayList<SettingOption>();
	/** The chosen option of a single-choice setting. */
	public int selectedIndex;
	/** The value of options[selectedIndex]. */
	public String value;

	public String getTitle() {
		return this.title;
	}

	public static class SettingOption {
		public String value;
		public String text;
		public boolean checked;

		public String getText() {
			return this.text;
		}
	}
}
