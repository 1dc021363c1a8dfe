package app.account.ui;

import android.view.View;

import androidx.fragment.app.FragmentTransaction;

import jaltetix.mobilegip.hylib_mhu.R;

/**
 * Opens the library card application form from the login page.
 */
public class LoginFragmentOnClickListener implements View.OnClickListener {
        public final LoginFragment loginFragment;

        public LoginFragmentOnClickListener(LoginFragment loginFragment) {
            this.loginFragment = loginFragment;
        }

        @Override
        public void onClick(View view) {

            LoginFragment.hideKeyboard(loginFragment);
            final FragmentTransaction fragmentTransaction = loginFragment.getActivity().getSupportFragmentManager().beginTransaction();
            // targetType is static and shared by every ApplyFragment, so it is set before the form
            // is created.
            ApplyFragment.targetType = loginFragment.messageText;
            ApplyFragment libraryCardApply = new ApplyFragment();
            libraryCardApply.listener = new ApplyListener(loginFragment);
            fragmentTransaction.replace(R.id.realtabcontent, libraryCardApply);
            // Kept on the back stack so Back returns to the login page.
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commit();
        }
    }
