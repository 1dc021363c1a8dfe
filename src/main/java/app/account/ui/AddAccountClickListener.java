/*
 * Opens the account-add form in the main content area, in place of the account manager screen. It
 * pushes a back stack entry so back returns to the manager.
 */
package app.account.ui;

import android.view.View;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import jaltetix.mobilegip.hylib_mhu.R;

public class AddAccountClickListener implements View.OnClickListener {

    public final AccountManagerFragment fragment;

    public AddAccountClickListener(AccountManagerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        FragmentManager fragmentManager = fragment.getActivity().getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // formTitle is static and becomes the form title in ApplyFragment.onCreateView, so it
        // must be set before the commit.
        ApplyFragment.formTitle = fragment.title;
        // A new ApplyFragment is created on each click, so no earlier field values carry over.
        fragmentTransaction.replace(R.id.realtabcontent, new ApplyFragment());
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }
}
