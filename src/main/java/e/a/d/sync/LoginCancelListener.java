/*
 * Handles the confirm button of the login-failure dialog. When the task's cancelNavigates is set,
 * it leaves the screen that required login: it pops the top fragment if the back stack has any
 * entries, and otherwise switches MainTabActivity to its first tab.
 */
package e.a.d.sync;

import android.content.DialogInterface;

import androidx.fragment.app.FragmentActivity;

import app.util.ConstantClass;
import jaltetix.phone.gip.MainTabActivity;

public class LoginCancelListener implements DialogInterface.OnClickListener 
{
	public final LoginTask task;

	public LoginCancelListener(LoginTask loginTask)
	{
		this.task = loginTask;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) 
	{
		// When false, the button only closes the dialog.
		if (this.task.cancelNavigates)
		{
			// The task's context is cast to FragmentActivity, so a task with cancelNavigates set
			// must be created with one.
			if (((FragmentActivity) this.task.contextRef.get()).getSupportFragmentManager().getBackStackEntryCount() > 0)
			{
				ConstantClass.logDebug("!!!login cancel", "FragmentActivity");
				((FragmentActivity) this.task.contextRef.get()).getSupportFragmentManager().popBackStack();
			}
			else
			{
				ConstantClass.logDebug("!!!login cancel", "cancel");
				MainTabActivity.tabHost.setCurrentTab(0);
			}
		}
	}
}
