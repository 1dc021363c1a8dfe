/*
 * Static gate for usage events: both methods call FlurryAgent.logEvent only while enabled is true
 * and do nothing otherwise.
 */
package app.util;

import android.content.Context;

import com.flurry.android.FlurryAgent;

import java.util.Map;

/** Usage tracking (Flurry), set up once by ConstantClass.loadSettings; silent until enabled. */
public class TrackerManager {
	public static boolean initialized;
	public static boolean enabled;
	public static Context context;
	public static String apiKey;

	public static void trackEvent(String name, Map<String, String> params) {
		if (enabled) {
			FlurryAgent.logEvent(name, params);
		}
	}

	public static void trackScreen(String title) {
		if (enabled) {
			// For example, title "Home" is logged as event "Screen_Home" with no parameters.
			FlurryAgent.logEvent("Screen_" + title, null);
		}
	}
}
