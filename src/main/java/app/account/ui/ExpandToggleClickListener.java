/*
 * Toggles the saved-account picker on the login fragment, tracked by its isPick flag, and hides
 * the keyboard after each toggle. When the account list is empty it shows a toast asking the user
 * to add an account first.
 */
package app.account.ui;

import android.view.View;
import android.widget.Toast;

public class ExpandToggleClickListener implements View.OnClickListener {

    public final LoginFragment owner;

    public ExpandToggleClickListener(LoginFragment owner_) {
        owner = owner_;
    }

    public void onClick(View v) {
        if(owner.accounts.size() > 0) {
            if(!owner.isPick) {
                owner.pickAccountSection.setVisibility(View.VISIBLE);
                owner.isPick = true;
            } else {
                // Closing the picker also makes sure the login form is visible again.
                owner.pickAccountSection.setVisibility(View.GONE);
                owner.loginSection.setVisibility(View.VISIBLE);
                owner.isPick = false;
            }

            LoginFragment.hideKeyboard(owner);
        } else {
            Toast.makeText(owner.getContext(), "請先新增帳號", Toast.LENGTH_SHORT).show();
        }
    }
}
