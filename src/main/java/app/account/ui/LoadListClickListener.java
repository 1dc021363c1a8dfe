/*
 * Opens a book list in the main tab area when clicked, after checking login if BookDetailFragment
 * requires it for "GetHoldByBid". The stored text, action, method and module strings are passed
 * unchanged as arguments of a new BookListFragment, together with a "zero" flag set to true.
 */
package app.account.ui;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import jaltetix.mobilegip.hylib_mhu.R;

public class LoadListClickListener implements View.OnClickListener {
    public final BookDetailFragment fragment;
    public final String text;
    public final String action;
    public final String method;
    public final String module;

    public LoadListClickListener(BookDetailFragment f, String text, String action, String method, String module) {
        this.fragment = f;
        this.text = text;
        this.action = action;
        this.method = method;
        this.module = module;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View v) {
        // When login is needed and checkSessionOrOpenTab returns false, the click is dropped and
        // no list is opened.
        if (BookDetailFragment.isNeedLogin(this.fragment, "GetHoldByBid")) {
            if (!BookDetailFragment.checkSessionOrOpenTab(this.fragment)) {
                return;
            }
        }
        FragmentTransaction trans = this.fragment.getActivity().getSupportFragmentManager().beginTransaction();
        Bundle bundle = new Bundle();
        bundle.putString("text", this.text);
        bundle.putString("action", this.action);
        bundle.putString("method", this.method);
        bundle.putString("module", this.module);
        bundle.putBoolean("zero", true);
        Fragment f = new BookListFragment();
        f.setArguments(bundle);
        trans.replace(R.id.realtabcontent, f);
        trans.setTransition(FragmentTransaction.TRANSIT_NONE);
        // Adding to the back stack lets the back button restore whatever the tab container showed
        // before.
        trans.addToBackStack(null);
        trans.commit();
    }
}
