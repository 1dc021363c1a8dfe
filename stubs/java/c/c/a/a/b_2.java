package c.c.a.a;

import android.app.AlertDialog;

/** Stand-in for AppUpdater's update prompt: its dialog (q) and its bar (r). */
public class b_2 {
	public AlertDialog q;
	public a r;

	/** The bar form of the prompt. */
	public static class a {
		public boolean shown;

		public boolean isShown() {
			return shown;
		}

		public void dismiss() {
			shown = false;
		}
	}
}
