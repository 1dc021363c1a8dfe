/*
 * Empties the account and password fields of a UserInfoFragment on click, finding them through its
 * rootView, which must already be inflated.
 */
package app.account.ui;

import android.view.View;
import android.widget.EditText;

import jaltetix.mobilegip.hylib_mhu.R;

public class ForgetFieldsClearListener implements View.OnClickListener {
    public final UserInfoFragment userInfoFragment;

    public ForgetFieldsClearListener(UserInfoFragment userInfoFragment) {
        this.userInfoFragment = userInfoFragment;
    }



    @Override
    public void onClick(View v) {

        ((EditText)userInfoFragment.rootView.findViewById(R.id.account)).setText("");
        ((EditText)userInfoFragment.rootView.findViewById(R.id.pw)).setText("");
    }
}
