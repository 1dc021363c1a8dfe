package c.c.a.a;

import android.content.Context;

/**
 * Stand-in for the app-update check library (AppUpdater) as the app calls it: the check holder
 * with its context (a), listener (b) and running check (c).
 */
public class d_2 {
	public Context a;
	public a b;
	public k_2 c;

	public d_2(Context context) {
		this.a = context;
	}

	/** Told, on the main thread, whether the store has a newer version than the installed one. */
	public interface a {
		void onUpdateChecked(boolean updateAvailable);
	}
}
