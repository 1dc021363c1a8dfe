package c.b.a;

import android.content.Context;

/**
 * Stand-in for the push library's "registered on server" flag (GCMRegistrar.setRegisteredOnServer),
 * kept in SharedPreferences "gcm", key "onServer".
 */
public class g_2 {
	public static void A(Context context, boolean registered) {
		context.getSharedPreferences("gcm", Context.MODE_PRIVATE).edit().putBoolean("onServer", registered).apply();
	}
}
