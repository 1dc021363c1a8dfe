/*
 * Switches the user info screen to the login panel by showing its login layout and hiding its
 * apply layout.
 */
package app.account.ui;

import android.view.View;

public class ShowPanelClickListener implements View.OnClickListener {

    public final UserInfoFragment owner;

    public ShowPanelClickListener(UserInfoFragment owner_) {
        owner = owner_;
    }

    public void onClick(View view) {
        owner.loginPageLayout.setVisibility(View.VISIBLE);
        owner.applyPageLayout.setVisibility(View.GONE);
    }
}
