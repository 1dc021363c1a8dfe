package app.account.ui;

import android.view.View;

/**
 * Opens the reservable holdings (GetReserveHoldByMarcId) as a list, asking for login first when
 * the action needs it.
 */
public class ReserveClickListener implements View.OnClickListener {
    public final BookDetailFragment fragment;
    public final String text;
    public final String action;

    public ReserveClickListener(BookDetailFragment fragment, String text, String action) {
        this.fragment = fragment;
        this.text = text;
        this.action = action;
    }

    @Override
    public void onClick(View v) {
        if (BookDetailFragment.isNeedLogin(fragment, "GetReserveHoldByMarcId")
                && !BookDetailFragment.checkSessionOrOpenTab(fragment)) {
            return;
        }
        BorrowClickListener.openList(fragment, text, action, "GetReserveHoldByMarcId",
                action.substring(0, action.indexOf(":")));
    }
}
