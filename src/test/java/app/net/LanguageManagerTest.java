/*
 * Checks language and notification choices held in shared preferences. The first test flips the
 * language switch through its listener and reloads ConstantClass settings to see the labels
 * change. The second writes the "settings" preferences directly and checks that
 * LanguageManager.init marks the matching options as checked.
 */
package app.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import app.setting.SettingItem;
import app.util.ConstantClass;
import jaltetix.phone.gip.AppTestRunner;

@RunWith(AppTestRunner.class)
public class LanguageManagerTest {

	/** The LanguageSetup switch turned on gives simplified labels from the next settings load on. */
	@Test
	public void languageSwitchSelectsSimplifiedLabels() {
		Context app = RuntimeEnvironment.getApplication();
		ConstantClass.loadSettings(app);
		assertEquals("確定", ConstantClass.localize("OK"));

		LanguageSetupFragment fragment = new LanguageSetupFragment();
		// The fragment is never attached, so the fields the listener uses are set by hand.
		fragment.context = app;
		fragment.statusText = new TextView(app);
		// The button argument is null here; only the checked flag is passed.
		new LanguageSwitchListener(fragment).onCheckedChanged(null, true);
		// Settings are read again, because the choice takes effect only from the next load.
		ConstantClass.loadSettings(app);
		assertEquals("gb", ConstantClass.currentLanguage);
		assertEquals("确定", ConstantClass.localize("OK"));
	}

	/** Choices saved by the settings screen (prefs "settings") come back on the menu.xml settings. */
	@Test
	public void savedChoicesAreRestored() {
		Context app = RuntimeEnvironment.getApplication();
		app.getSharedPreferences("settings", Context.MODE_PRIVATE).edit()
				.putStringSet("notification_nodes", Collections.singleton("KS02"))
				.putString("supports_languages", "gb").commit();
		LanguageManager.init(app);
		SettingItem nodes = null;
		for (SettingItem item : LanguageManager.settings) {
			if (item.key.equals("notification_nodes")) nodes = item;
		}
		// Only the option matching the saved id is checked; here that is the second one.
		assertFalse(nodes.options.get(0).checked);
		assertTrue(nodes.options.get(1).checked);
		assertEquals("gb", LanguageManager.getCurrentLanguage());
	}
}
