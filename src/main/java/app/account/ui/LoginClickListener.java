/*
 * Reads the account and password from the fragment's view and starts a LoginTask against the
 * ReaderInfoModel:ReaderLogin action, passing the keep-login checkbox state. After a successful
 * login it takes the current session, hides the login form, shows the info layout and reloads the
 * fragment's data.
 */
package app.account.ui;

import android.view.View;
import android.widget.EditText;

import app.core.account.session.UserSession;
import app.util.ConstantClass;
import e.a.d.sync.LoginTask;
import e.a.d.sync.ResultCallback;
import jaltetix.mobilegip.hylib_mhu.R;

/**
 * Login button of the reader info page: logs in and then shows the reader's info list.
 */
public class LoginClickListener implements View.OnClickListener {
    public final UserInfoFragment fragment;

    public LoginClickListener(UserInfoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        String account = ((EditText) fragment.contentView.findViewById(R.id.account)).getText().toString();
        String pw = ((EditText) fragment.contentView.findViewById(R.id.pw)).getText().toString();
        // The task is stored on the fragment so that the callback can read its loggedIn flag. Each
        // click creates a new task that replaces the previous one.
        fragment.loginTask = new LoginTask(fragment.getActivity(), account, pw,
                ConstantClass.dataSource + "ReaderInfoModel:ReaderLogin", false, fragment.keepCheckBox.isChecked());
        fragment.loginTask.callbacks.add(new ResultCallback() {
            @Override
            public void onResult() {
                // A failed login changes nothing here, so the login form stays visible.
                if (fragment.loginTask.loggedIn) {
                    // The session is read from the singleton only after the login has finished.
                    fragment.session = UserSession.getInstance();
                    fragment.userInfoScroll.setVisibility(View.GONE);
                    fragment.hylibLayout.setVisibility(View.VISIBLE);
                    fragment.reloadData();
                }
            }
        });
        fragment.loginTask.execute();
    }
}
