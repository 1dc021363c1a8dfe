package app.net;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import app.setting.SettingItem;
import app.util.MenuXmlLoader;

/**
 * The user settings: the <Setting> elements of menu.xml with the choices saved in prefs
 * "settings", and the display language they (or the language switch) select.
 */
public class LanguageManager {

	public static Context context;
	public static List<SettingItem> settings = new ArrayList<SettingItem>();

	/** Reads the settings again from menu.xml and prefs "settings". */
	public static void init(Context ctx) {
		context = ctx.getApplicationContext();
		SharedPreferences prefs = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
		List<SettingItem> items = new ArrayList<SettingItem>();
		Element root = MenuXmlLoader.getInstance().getXmlRoot(context);
		NodeList nodes = root == null ? null : root.getElementsByTagName("Setting");
		for (int i = 0; nodes != null && i < nodes.getLength(); i++) {
			Element e = (Element) nodes.item(i);
			SettingItem item = new SettingItem();
			item.key = e.getAttribute("key");
			item.title = e.getAttribute("title");
			item.multiChoice = e.getAttribute("multiChoice").equals("true");
			NodeList optionNodes = e.getElementsByTagName("Option");
			for (int j = 0; j < optionNodes.getLength(); j++) {
				Element o = (Element) optionNodes.item(j);
				SettingItem.SettingOption option = new SettingItem.SettingOption();
				option.value = o.getAttribute("value");
				option.text = o.getAttribute("text");
				item.options.add(option);
			}
			if (item.options.isEmpty()) {
				continue;
			}
			if (item.multiChoice) {
				Set<String> chosen = prefs.getStringSet(item.key, new HashSet<String>());
				for (SettingItem.SettingOption option : item.options) {
					option.checked = chosen.contains(option.value);
				}
			} else {
				String chosen = prefs.getString(item.key, item.options.get(0).value);
				for (int j = 0; j < item.options.size(); j++) {
					if (item.options.get(j).value.equals(chosen)) {
						item.selectedIndex = j;
					}
				}
			}
			item.value = item.options.get(item.selectedIndex).value;
			items.add(item);
		}
		settings = items;
	}

	/**
	 * "gb" (simplified) or "zh" (traditional): the language switch's choice (prefs
	 * "supports_languages", key "zh" = "1" for simplified) when made, else the value of the
	 * "supports_languages" setting, else "zh".
	 */
	public static String getCurrentLanguage() {
		if (context != null) {
			String simplified = context.getSharedPreferences("supports_languages", Context.MODE_PRIVATE)
					.getString("zh", null);
			if (simplified != null) {
				return simplified.equals("1") ? "gb" : "zh";
			}
		}
		for (SettingItem item : settings) {
			if (item.key.equals("supports_languages")) {
				return item.value;
			}
		}
		return "zh";
	}
}
