/*
 * Click handler that opens a BookListFragment for a fixed action, method and module. When
 * BookDetailFragment says the method needs login and no session can be confirmed, the click does
 * nothing. The static openList builds the argument bundle and replaces the tab content, adding the
 * transaction to the back stack.
 */
package app.account.ui;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import jaltetix.mobilegip.hylib_mhu.R;

/**
 * Opens the inter-library borrow holdings (GetIllHoldByMarcId) as a list, asking for login first
 * when the action needs it.
 */
public class BorrowClickListener implements View.OnClickListener {
    public final BookDetailFragment fragment;
    public final String text;
    public final String action;
    public final String method;
    public final String module;

    public BorrowClickListener(BookDetailFragment fragment, String text, String action, String method, String module) {
        this.fragment = fragment;
        this.text = text;
        this.action = action;
        this.method = method;
        this.module = module;
    }

    @Override
    public void onClick(View v) {
        // The session check runs only when the method needs login. If checkSessionOrOpenTab
        // returns false, the list is not opened.
        if (BookDetailFragment.isNeedLogin(fragment, method)
                && !BookDetailFragment.checkSessionOrOpenTab(fragment)) {
            return;
        }
        openList(fragment, text, action, method, module);
    }

    /**
     * Static, so a caller with a BookDetailFragment can open the same list without a click.
     */
    public static void openList(BookDetailFragment fragment, String text, String action, String method, String module) {
        FragmentTransaction trans = fragment.getActivity().getSupportFragmentManager().beginTransaction();
        Bundle bundle = new Bundle();
        bundle.putString("text", text);
        bundle.putString("action", action);
        bundle.putString("method", method);
        bundle.putString("module", module);
        // "zero" is always set to true here, as in the other BookListFragment openings.
        bundle.putBoolean("zero", true);
        Fragment f = new BookListFragment();
        f.setArguments(bundle);
        trans.replace(R.id.realtabcontent, f);
        trans.setTransition(FragmentTransaction.TRANSIT_NONE);
        // Pushed on the back stack so Back returns to the book detail.
        trans.addToBackStack(null);
        trans.commit();
    }
}
