/*
 * On click, puts a new PrivacyAgreementFragment into the realtabcontent container in place of the
 * login fragment, and hands it the login fragment's own argument bundle.
 */
package app.account.ui;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import jaltetix.mobilegip.hylib_mhu.R;

/**
 * 促成 {@link LoginFragment} 換 {@link PrivacyAgreementFragment}
 */
public class FragmentSwapListener implements View.OnClickListener {

    public final LoginFragment hostFragment;

    public FragmentSwapListener(LoginFragment fragment) {
        hostFragment = fragment;
    }

    @Override
    public void onClick(View view) {
        FragmentManager fragmentManager = hostFragment.getActivity().getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // The same Bundle object is passed on, so both fragments read identical arguments.
        Bundle args = hostFragment.args;

        Fragment fragment = new PrivacyAgreementFragment();
        fragment.setArguments(args);
        transaction.replace(R.id.realtabcontent, fragment);
        // Because the replacement is recorded on the back stack, pressing back brings the login
        // fragment back instead of leaving the screen.
        transaction.addToBackStack(null);
        transaction.commit();
    }
}
