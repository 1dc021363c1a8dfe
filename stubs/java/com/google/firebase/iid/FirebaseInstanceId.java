package com.google.firebase.iid;

/**
 * Stand-in for Firebase Instance ID: the token fetch (i) hands out this install's token and, as
 * the app's messaging service does on a new token, keeps it in prefs "MyPreferences" gcmTokenId
 * (read by app.push.PushRegistrar and MessageFragment).
 */
public class FirebaseInstanceId {
	private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

	public static FirebaseInstanceId getInstance() {
		return INSTANCE;
	}

	public String i() {
		try {
			// the application context, as Firebase gets it at start-up
			android.content.Context context = (android.content.Context) Class.forName("android.app.ActivityThread")
					.getMethod("currentApplication").invoke(null);
			android.content.SharedPreferences prefs = context.getSharedPreferences("MyPreferences", android.content.Context.MODE_PRIVATE);
			String token = prefs.getString("gcmTokenId", "");
			if (token.length() == 0) {
				token = "stub-" + java.util.UUID.randomUUID();
				prefs.edit().putString("gcmTokenId", token).commit();
			}
			return token;
		} catch (Exception e) {
			return null;
		}
	}
}
