/*
 * Clears the account field when it gains focus; when focus leaves, it saves the typed text in
 * selectedAccount and shows maskAccount's masked form instead.
 */
package app.account.ui;

import android.view.View;

public class FieldFocusListener implements View.OnFocusChangeListener {
    public final LoginFragment fragment;

    public FieldFocusListener(LoginFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            this.fragment.accountInput.setText("");
            return;
        }

        this.fragment.selectedAccount = this.fragment.accountInput.getText().toString();
        String maskedAccount = this.fragment.maskAccount(this.fragment.selectedAccount);
        this.fragment.accountInput.setText(maskedAccount);
    }
}
