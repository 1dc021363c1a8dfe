/*
 * Validates the login form and starts a login when the button is clicked. A field longer than the
 * configured limit gets an error and nothing more happens. Otherwise the account text is taken
 * into selectedAccount, trimmed and upper-cased. An empty account or password shows a toast.
 * Otherwise a LoginTask is built for the ReaderLogin call and executed with a TopicSyncCallback
 * attached.
 */
package app.account.ui;

import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import app.util.ConstantClass;
import e.a.d.sync.LoginTask;
import jaltetix.mobilegip.hylib_mhu.R;

public class LoginButtonListener implements View.OnClickListener {
    public final LoginFragment loginFragment;

    public LoginButtonListener(LoginFragment loginFragment) {
        this.loginFragment = loginFragment;
    }

    @Override
    public void onClick(View v) {

        boolean isInputOk = true;
        // Only one field is flagged per click: the account is checked first, so an over-long
        // password is reported only once the account fits.
        if (loginFragment.accountInput.getText().toString().length() > loginFragment.getActivity().getResources().getInteger(R.integer.hylib_login_input_limit_size)) {
            isInputOk = false;
            loginFragment.accountInput.setError(loginFragment.getString(R.string.hylib_login_input_limit));
        } else if (loginFragment.passwordInput.getText().toString().length() > loginFragment.getActivity().getResources().getInteger(R.integer.hylib_login_input_limit_size)) {
            isInputOk = false;
            loginFragment.passwordInput.setError(loginFragment.getString(R.string.hylib_login_input_limit));
        }
        if (isInputOk) {

            //先確認輸入方式為鍵盤或條碼機
            if (loginFragment.getActivity().getResources().getInteger(R.integer.inputHiddenCodeOption) == 2) {
                loginFragment.selectedAccount = loginFragment.accountInput.getText().toString();
            } else {
                // Here selectedAccount is refreshed only while the account input has focus;
                // otherwise it keeps its earlier value, which must not be null for the trim below.
                if (loginFragment.accountInput.hasFocus()) {
                    loginFragment.selectedAccount = loginFragment.accountInput.getText().toString();
                }
            }

            // Example: account "  ab12 " becomes "AB12"; the password is only trimmed and keeps
            // its case.
            String userName = loginFragment.selectedAccount.trim().toUpperCase();
            String pw = loginFragment.passwordInput.getText().toString().trim();

            if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(pw)) {
                Toast.makeText(loginFragment.getContext(), "帳號或密碼未填", Toast.LENGTH_SHORT).show();

            } else {

                // The last argument passes the save-account switch state at the moment of the
                // click.
                loginFragment.loginTask = new LoginTask(loginFragment.getActivity(), userName, pw, ConstantClass.dataSource + "ReaderInfoModel:ReaderLogin", false, loginFragment.saveAccountSwitch.isChecked());

                // The callback is added before execute() so it is registered before the task can
                // finish.
                TopicSyncCallback listener = new TopicSyncCallback(loginFragment, userName);
                loginFragment.loginTask.callbacks.add(listener);
                loginFragment.loginTask.execute();
            }


        }
    }
}
