package app.account.ui;

import android.content.DialogInterface;

import app.core.account.session.UserSession;
import jaltetix.phone.gip.MainTabActivity;

/**
 * Refuse button of the use-statement dialog. It ends the session, then restarts the main activity.
 * The fragment argument is not kept.
 */
public class LogoutConfirmListener implements DialogInterface.OnClickListener {

    public LogoutConfirmListener(LoginFragment fragment) {}

    @Override
    public void onClick(DialogInterface dialog, int which) {
        UserSession.getInstance().logout();
        MainTabActivity.restart();
    }
}
