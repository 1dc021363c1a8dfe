/*
 * Logs in through ConstantClass's login dialog against StubServer with "keep" ticked and checks
 * that tmp.data appears in the files directory. It then logs out and opens the dialog again, which
 * must come up with the account, password and checkbox filled from that file.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

import app.core.account.session.UserSession;
import jaltetix.mobilegip.hylib_mhu.R;
import jaltetix.phone.gip.AppTestRunner;
import stubserver.StubServer;

@RunWith(AppTestRunner.class)
public class CryptoUtilTest {

	/** Login with "keep" ticked writes tmp.data (LoginTask); the next login dialog reads it back. */
	@Test
	public void keptLoginIsPrefilledInTheNextLoginDialog() {
		StubServer.start();
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ConstantClass.loadSettings(activity);
		final boolean[] done = {false};
		// The callback only flips done, so the loop below can tell when the login has finished.
		ConstantClass.showLoginDialog(activity, () -> done[0] = true, false, null);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.account)).setText("B987654321");
		((EditText) dialog.findViewById(R.id.pw)).setText("secret99");
		((CheckBox) dialog.findViewById(R.id.keepCb)).setChecked(true);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Up to 100 rounds each advance the main looper by 100 ms and sleep 50 ms so the
		// background login can finish.
		for (int i = 0; i < 100 && !done[0]; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
			try { Thread.sleep(50); } catch (InterruptedException e) { }
		}
		assertTrue(done[0]);
		assertTrue(new File(activity.getFilesDir(), "tmp.data").isFile());

		// Logging out ends the session but leaves tmp.data, so the second dialog can only be
		// filled from the file.
		UserSession.getInstance().logout();
		ConstantClass.showLoginDialog(activity, () -> { }, false, null);
		dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("B987654321", ((EditText) dialog.findViewById(R.id.account)).getText().toString());
		assertEquals("secret99", ((EditText) dialog.findViewById(R.id.pw)).getText().toString());
		assertTrue(((CheckBox) dialog.findViewById(R.id.keepCb)).isChecked());
	}
}
