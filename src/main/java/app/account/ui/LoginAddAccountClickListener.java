package app.account.ui;

import android.view.View;

import androidx.fragment.app.FragmentTransaction;

import jaltetix.mobilegip.hylib_mhu.R;

/**
 * Opens the add-account form from the login page.
 */
public class LoginAddAccountClickListener implements View.OnClickListener {
        public final LoginFragment loginFragment;

        public LoginAddAccountClickListener(LoginFragment loginFragment) {
            this.loginFragment = loginFragment;
        }

        @Override
        public void onClick(View view) {

            LoginFragment.hideKeyboard(loginFragment);
            final FragmentTransaction fragmentTransaction = loginFragment.getActivity().getSupportFragmentManager().beginTransaction();
            // formTitle is static and shared by every ApplyFragment, so it is set before the form
            // is created.
            ApplyFragment.formTitle = loginFragment.messageText;
            ApplyFragment addAccountForm = new ApplyFragment();
            addAccountForm.listener = new ApplyListener(loginFragment);
            fragmentTransaction.replace(R.id.realtabcontent, addAccountForm);
            // Kept on the back stack so Back returns to the login page.
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commit();
        }
    }
