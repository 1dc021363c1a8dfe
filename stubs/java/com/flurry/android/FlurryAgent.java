package com.flurry.android;

import android.content.Context;

import java.util.Map;

/** Stand-in for the Flurry analytics agent: calls are accepted, nothing is sent. */
public class FlurryAgent {
	public static void setLogEnabled(boolean enabled) {
	}

	public static void init(Context context, String apiKey) {
	}

	public static void logEvent(String eventId, Map<String, String> parameters) {
	}
}
