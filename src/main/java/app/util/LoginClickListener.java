/*
 * Handles the login dialog's OK button: reads the typed account and password from the dialog view,
 * creates a LoginTask for the ReaderLogin endpoint under ConstantClass.dataSource, attaches a
 * LoginCallback with those values and starts the task. The menu item, callback and opening account
 * and password given to the constructor are used later by LoginCallback, not by this class.
 */
package app.util;

import android.content.Context;
import android.content.DialogInterface;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import jaltetix.mobilegip.hylib_mhu.R;

import e.a.d.sync.LoginTask;

/**
 * 登入對話框確定鈕的監聽器<br/>
 */
public final class LoginClickListener implements DialogInterface.OnClickListener {
	public final View view;
	public final Context context;
	public final CheckBox rememberCheck;
	public final MenuItem menuItem;
	/**
	 * The account and password the dialog was opened with; LoginCallback compares them with the
	 * typed ones to decide whether to unsubscribe the old account's push topic.
	 */
	public final String account;
	public final String password;
	public final ConstantClass.Callback callback;
	
	public LoginClickListener(View view, Context context, CheckBox rememberCheck, MenuItem menuItem, String account, String password, ConstantClass.Callback callback) {
		this.view = view;
		this.context = context;
		this.rememberCheck = rememberCheck;
		this.menuItem = menuItem;
		this.account = account;
		this.password = password;
		this.callback = callback;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		String ac = ((EditText) view.findViewById(R.id.account)).getText().toString();
		String pwd = ((EditText) view.findViewById(R.id.pw)).getText().toString();

		ConstantClass.logDebug("ConstantClass", "account:" + ac);

		// 執行登入功能
		ConstantClass.loginTask = new LoginTask(context, ac, pwd, ConstantClass.dataSource + "ReaderInfoModel:ReaderLogin", true, rememberCheck.isChecked());
		
		// 設定會員登入後回呼
		LoginCallback loginCallback = new LoginCallback(this, ac, pwd);
		// LoginCallback reads the static loginTask, so it must point to this task; the callback is
		// added before execute() so it is registered before the task can finish.
		ConstantClass.loginTask.callbacks.add(loginCallback);
		
		ConstantClass.loginTask.execute();
	}

}
