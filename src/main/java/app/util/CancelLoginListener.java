/*
 * Handles the cancel button of the member login dialog: for a pop-up login it closes the dialog
 * and any open submenu of the given menu item; for a full-page login it pops the fragment back
 * stack, or switches MainTabActivity to its first tab when the stack is empty.
 */
package app.util;

import android.content.Context;
import android.content.DialogInterface;
import android.view.MenuItem;

import androidx.fragment.app.FragmentActivity;

import jaltetix.phone.gip.MainTabActivity;

/**
 * 會員登入時，按下取消鈕的Listener
 */
public final class CancelLoginListener implements DialogInterface.OnClickListener {
	public final boolean dismissDialog;
	public final MenuItem menuItem;
	public final Context context;

	public CancelLoginListener(boolean dismissDialog, MenuItem menuItem, Context context) {
		this.dismissDialog = dismissDialog;
		this.menuItem = menuItem;
		this.context = context;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// When dismissDialog is false, context is cast to FragmentActivity without a check, so it
		// must be one.
		if (dismissDialog) {
			// 非全版面，僅跳出dialog:登入提示視窗，故關閉視窗
			dialog.dismiss();
			// The submenu is closed only when the item exists and has one.
			if (menuItem != null && menuItem.getSubMenu() != null) {
				menuItem.getSubMenu().close();
			}
		} else {
			// 按取消時，若為全版面，則返回上一頁
			if (((FragmentActivity)context).getSupportFragmentManager().getBackStackEntryCount() > 0) {
				((FragmentActivity)context).getSupportFragmentManager().popBackStack();
			} else {
				// 此情況為登入頁面為root conent
				ConstantClass.logDebug("ConstantClass", "login cancel");
				MainTabActivity.tabHost.setCurrentTab(0);
			}
		}
	}

}
