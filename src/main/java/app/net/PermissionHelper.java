package app.net;

import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

/**
 * Permission checks for a screen. The request itself goes through the screen's own
 * ActivityResult launcher.
 */
public class PermissionHelper {

	public final FragmentActivity activity;
	public final Fragment fragment;

	public PermissionHelper(FragmentActivity activity, Fragment fragment) {
		this.activity = activity;
		this.fragment = fragment;
	}

	/** True when every permission is granted. */
	public boolean hasPermissions(String[] permissions) {
		for (String permission : permissions) {
			if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
				return false;
			}
		}
		return true;
	}

	/** True when the system asks to explain any of the permissions first. */
	public boolean shouldShowRationale(String[] permissions) {
		for (String permission : permissions) {
			if (fragment.shouldShowRequestPermissionRationale(permission)) {
				return true;
			}
		}
		return false;
	}
}
