package app.menu;

import android.content.DialogInterface;

import app.util.ConstantClass;

/**
 * The button of the "permission needed" dialog: asks for the phone permission again.
 */
public class PermissionRetryListener implements DialogInterface.OnClickListener {
	public final MenuGridFragment fragment;

	public PermissionRetryListener(MenuGridFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		fragment.permissionLauncher.launch(ConstantClass.phonePermissions);
	}
}
