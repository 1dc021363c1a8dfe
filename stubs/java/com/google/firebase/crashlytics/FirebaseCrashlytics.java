package com.google.firebase.crashlytics;

/** Stand-in for Firebase Crashlytics: collection is switched, nothing is sent. */
public class FirebaseCrashlytics {
	private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

	public boolean collectionEnabled;

	public static FirebaseCrashlytics getInstance() {
		return INSTANCE;
	}

	public void setCrashlyticsCollectionEnabled(boolean enabled) {
		collectionEnabled = enabled;
	}
}
