/*
 * Runs when a member login task finishes and, if ConstantClass.loginTask reports loggedIn,
 * completes the login: shows the session message, updates the tab badge, closes the submenu,
 * starts push token registration, moves FCM topic subscriptions to the new account and calls the
 * listener's onDone. It reads the static loginTask, not a task passed to it, so it relies on
 * LoginClickListener storing the matching task there. When loggedIn is false nothing happens and
 * onDone is not called.
 */
package app.util;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.MenuItem;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;

import e.a.d.sync.ResultCallback;
import app.core.account.session.UserSession;

import jaltetix.mobilegip.hylib_mhu.R;
import jaltetix.phone.gip.MainTabActivity;

/**
 * 會員登入後的回呼
 */
public class LoginCallback implements ResultCallback {
	public final LoginClickListener listener;
	/**
	 * The account and password just typed; listener.account and listener.password hold the ones
	 * the dialog was opened with.
	 */
	public final String account, password;
	
	public LoginCallback(LoginClickListener loginClickListener, String account, String password) {
		this.listener = loginClickListener;
		this.account = account;
		this.password = password;
	}
	
	@Override
	public void onResult() {
		if (ConstantClass.loginTask.loggedIn) {
			final UserSession uSession = UserSession.getInstance();
			// The greeting and badge update happen only when the session has a non-empty message,
			// so a positive badgeCount without a message leaves the badge unchanged.
			if (uSession.message != null && uSession.message.length() > 0) {
				AlertDialog.Builder builder = new AlertDialog.Builder(listener.context);
				builder.setMessage("Hello ~ " + UserSession.getInstance().userName + "\n" + UserSession.getInstance().message);
				builder.setPositiveButton(R.string.common_confirm, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						// nothing
					}
				});
				builder.show();

				ConstantClass.logDebug("ConstantClass", "user count" + UserSession.getInstance().badgeCount + ".....");
				// 更改會員圖示
				if (UserSession.getInstance().badgeCount > 0) {
					MainTabActivity.updateTabBadge(UserSession.getInstance().badgeCount, true);
				}
			}
		
			TextUtils.isEmpty(UserSession.getInstance().extra);

			MenuItem m = listener.menuItem;
			if (m != null) {
				m.getSubMenu().close();
			}

			// openGcm is a text flag; only the exact value "true" starts a RegisterThread, which
			// posts the token with the typed account as the user id.
			if (!TextUtils.isEmpty(ConstantClass.openGcm) && "true".equals(ConstantClass.openGcm)) {
				new RegisterThread(this).start();
			}
			
			// 推播頻道
			if (ConstantClass.openFcm) {
				// 取消先前帳號的推播頻道
				if (!TextUtils.isEmpty(listener.account) && !listener.account.equals(account) || 
					!TextUtils.isEmpty(listener.password) && !listener.password.equals(password)) {
					
					// Since && binds before ||, this runs when the stored account or the stored
					// password is non-empty and differs from the typed one, so a changed password
					// alone also leaves the stored account's topic. Topics are the
					// specified_channel prefix plus the account, lower-cased: prefix "user_" and
					// account "AB12" give "user_ab12".
					String fcmChannel = listener.context.getString(R.string.specified_channel) + listener.account;
					fcmChannel = fcmChannel.toLowerCase();
					FirebaseMessaging.getInstance().unsubscribeFromTopic(fcmChannel);
				}
									
				// 註冊到所有用戶的推播頻道
				String fcmChannel = listener.context.getString(R.string.all_registered_channel);
				// Every successful login subscribes to the all_registered_channel topic, then to
				// the typed account's own topic.
				FirebaseMessaging.getInstance().subscribeToTopic(fcmChannel);
				
				// 註冊到自訂的本地推播
				fcmChannel = listener.context.getString(R.string.specified_channel) + account;
				
				fcmChannel = fcmChannel.toLowerCase();
				FirebaseMessaging.getInstance().subscribeToTopic(fcmChannel);
				FirebaseInstanceId.getInstance().i();
			}

	        // 登入成功
			listener.callback.onDone();
				
		}
	}

}
