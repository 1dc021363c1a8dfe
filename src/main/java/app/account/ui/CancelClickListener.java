/*
 * Clears and unfocuses both form fields, pops the form off the back stack and hides the keyboard.
 */
package app.account.ui;

import android.view.View;

public class CancelClickListener implements View.OnClickListener {

    public final ApplyFragment fragment;

    public CancelClickListener(ApplyFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.nicknameEdit.setText("");
        fragment.nicknameEdit.clearFocus();
        fragment.accountEdit.setText("");
        fragment.accountEdit.clearFocus();
        fragment.getActivity().getSupportFragmentManager().popBackStack();
        // popBackStack is asynchronous, so the activity is still reachable for hiding the
        // keyboard.
        ApplyFragment.hideKeyboard(fragment);
    }
}
