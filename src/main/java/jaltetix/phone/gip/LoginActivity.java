/*
 * Presents the login form and prefills it from an encrypted file in app-private storage when one
 * exists. onSubmit starts a LoginTask against ConstantClass.dataSource plus the "action" extra and
 * passes whether the keep-login box is checked. A callback registered before execution opens
 * IndexPage on success. When the session carries a message, a confirmation dialog comes first. An
 * unfinished task is cancelled when the activity stops or is destroyed.
 */
package jaltetix.phone.gip;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;

import app.util.ConstantClass;
import app.util.CryptoUtil;
import app.core.account.session.UserSession;
import e.a.d.sync.LoginTask;
import e.a.d.sync.ResultCallback;

import jaltetix.mobilegip.hylib_mhu.R;

import java.io.File;

public class LoginActivity extends Activity {
	public String action;
	public LoginTask loginTask;

	public CheckBox keepLoginCheckBox;
	public String dataFileName = "tmp.data";
	public String dataFilePath;

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		Bundle b = this.getIntent().getExtras();
		// The launching intent must carry extras; without any, getExtras returns null and this
		// line throws.
		action = (String) b.get("action");

		setContentView(R.layout.login);

		dataFilePath = getApplicationContext().getFilesDir().getAbsolutePath() + "/" + dataFileName;
		keepLoginCheckBox = (CheckBox) findViewById(R.id.keepCb);
		LinearLayout ly = (LinearLayout) findViewById(R.id.outly);
		// Both Exception and Error are caught, so a failed background load only logs and keeps the
		// layout's own background.
		try {
			ly.setBackgroundDrawable(ConstantClass.loadDrawable(this, "images/bg02.png"));
		} catch (Exception e) {
			ConstantClass.logDebug("de", e.toString());
		} catch (Error e) {
			ConstantClass.logDebug("de", e.toString());
		}

		File file = new File(dataFilePath);
		if (file.exists()) {
			byte[] dataStream = CryptoUtil.readFile(file);
			try {
				// The decrypted text is split on commas, with the user in part 0 and the password
				// in part 1; for example "u1,a,b" puts "u1" and "a" in the fields. With fewer than
				// two parts the exception is caught after the user field is already set, and the
				// checkbox stays unchecked.
				byte[] decryptFileContent = CryptoUtil.decrypt(dataStream);
				String str = new String(decryptFileContent);
				String[] splitArr = str.split(",");
				EditText user = ((EditText) findViewById(R.id.account));
				EditText pw = ((EditText) findViewById(R.id.pw));
				user.setText(splitArr[0]);
				pw.setText(splitArr[1]);
				keepLoginCheckBox.setChecked(true);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			android.os.Process.killProcess(android.os.Process.myPid());
		}
		// Unlike IndexPage, the result of the default handling is returned, even for the back key.
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onStop() {
		super.onStop();
		// cancel(true) may interrupt the running task; a finished task is left alone.
		if (loginTask != null && loginTask.getStatus() != AsyncTask.Status.FINISHED) {
			loginTask.cancel(true);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (loginTask != null && loginTask.getStatus() != AsyncTask.Status.FINISHED) {
			loginTask.cancel(true);
		}
	}

	public void onSubmit(View vi) {
		final String userId = ((EditText) findViewById(R.id.account)).getText().toString();
		final String password = ((EditText) findViewById(R.id.pw)).getText().toString();
		// The URL is the dataSource prefix followed by the action extra read in onCreate.
		loginTask = new LoginTask(this, userId, password, ConstantClass.dataSource + action, false,
				keepLoginCheckBox.isChecked());

		ResultCallback callback = new ResultCallback() {
			@Override
			public void onResult() {
				// logged in
				if (loginTask.loggedIn) {
					ConstantClass.logDebug("de", "Hello ~ " + UserSession.getInstance().userName);
					Intent inte = new Intent();
					inte.setClass(LoginActivity.this, IndexPage.class);

					// With a message the activity finishes only after the user confirms the
					// dialog; otherwise it switches to IndexPage at once.
					if (UserSession.getInstance().message != null) {
						AlertDialog.Builder dialog = new AlertDialog.Builder(LoginActivity.this);
						dialog.setMessage("Hello ~ " + UserSession.getInstance().userName + "\n" + UserSession.getInstance().message);
						dialog.setPositiveButton(R.string.common_confirm, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								startActivity(inte);
								LoginActivity.this.finish();
							}
						}).show();
					} else {
						startActivity(inte);
						LoginActivity.this.finish();
					}
				}
			}
		};
		// The callback is added before execute so it is registered before the task can start.
		loginTask.callbacks.add(callback);
		loginTask.execute();
	}
}
