package c.c.a.a;

import android.content.Context;
import android.os.AsyncTask;

/**
 * Stand-in for AppUpdater's latest-version lookup: asks the store in the background and reports
 * to the callback. The stand-in store has no newer version unless a test calls
 * publishNewerVersion().
 */
public class k_2 extends AsyncTask<Void, Void, Boolean> {

	private static volatile boolean newerVersionPublished;

	public final Context context;
	public final c_2 callback;

	public k_2(Context context, Boolean fromUtils, c.c.a.a.o.d_2 source, String gitHubUser, c_2 callback) {
		this.context = context;
		this.callback = callback;
	}

	/** For tests only: from now on the store reports a newer version. */
	public static void publishNewerVersion() {
		newerVersionPublished = true;
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		return newerVersionPublished;
	}

	@Override
	protected void onPostExecute(Boolean updateAvailable) {
		callback.a(updateAvailable);
	}
}
