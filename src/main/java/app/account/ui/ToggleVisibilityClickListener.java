/*
 * Hides the fragment's login layout and shows its apply layout.
 */
package app.account.ui;

import android.view.View;

public class ToggleVisibilityClickListener implements View.OnClickListener {

    public final UserInfoFragment fragment;

    public ToggleVisibilityClickListener(UserInfoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.loginPageLayout.setVisibility(View.GONE);
        fragment.applyPageLayout.setVisibility(View.VISIBLE);
    }
}
