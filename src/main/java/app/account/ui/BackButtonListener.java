/*
 * Handles the login page's back button: it hides the keyboard, then picks a destination based on
 * where the login page was opened from. Coming from home, it goes home at once. Coming from the QR
 * code option page, it pops one entry only for a user with a session id and a non-empty back
 * stack. From anywhere else, it pops one entry whenever the stack has any. Every remaining case
 * falls back to going home, through popAllBackStack or selectHomeTab.
 */
package app.account.ui;

import android.text.TextUtils;
import android.view.View;

import app.core.account.session.UserSession;
import jaltetix.mobilegip.hylib_mhu.R;
import jaltetix.phone.gip.GipApplication;
import jaltetix.phone.gip.MainTabActivity;

public class BackButtonListener implements View.OnClickListener {
    public final LoginFragment loginFragment;

    public BackButtonListener(LoginFragment loginFragment) {
        this.loginFragment = loginFragment;
    }

    @Override
    public void onClick(View v) {

        LoginFragment.hideKeyboard(loginFragment);
        // Whenever the page cannot simply pop, enableGip chooses between unwinding the back stack
        // and MainTabActivity.selectHomeTab().
        boolean enableGip = GipApplication.instance.getResources().getBoolean(R.bool.enableGip);

        if(loginFragment.backHome) {//login 是從 home 進來的
            if (enableGip) {
                LoginFragment.popAllBackStack(loginFragment);
            } else {
                MainTabActivity.selectHomeTab();
            }
        } else if(!TextUtils.isEmpty(loginFragment.previousPage) && loginFragment.previousPage.equals("TargetTypeHyLibQrcodeOption")){
            UserSession us = UserSession.getInstance();
            // Without a session id this does not pop back to the previous page: the QR code option
            // page, when its needLogin argument is "true", opens this login page again for such a
            // user.
            if(us!=null && us.getSessionId()!=null) {
                if (loginFragment.getActivity().getSupportFragmentManager().getBackStackEntryCount() > 0) {
                    loginFragment.getActivity().getSupportFragmentManager().popBackStack();
                } else {
                    if (enableGip) {
                        LoginFragment.popAllBackStack(loginFragment);
                    } else {
                        MainTabActivity.selectHomeTab();
                    }
                }
            } else {
                if (enableGip) {
                    LoginFragment.popAllBackStack(loginFragment);
                } else {
                    MainTabActivity.selectHomeTab();
                }
            }

        } else {

            if (loginFragment.getActivity().getSupportFragmentManager().getBackStackEntryCount() > 0) {
                loginFragment.getActivity().getSupportFragmentManager().popBackStack();
            } else {
                if (enableGip) {
                    LoginFragment.popAllBackStack(loginFragment);
                } else {
                    MainTabActivity.selectHomeTab();
                }
            }
        }

    }
}
