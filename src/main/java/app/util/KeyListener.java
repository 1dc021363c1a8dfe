package app.util;

import android.content.DialogInterface;
import android.view.KeyEvent;

/** Keeps the login dialog open on BACK. */
public class KeyListener implements DialogInterface.OnKeyListener {

	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		return keyCode == KeyEvent.KEYCODE_BACK;
	}
}
