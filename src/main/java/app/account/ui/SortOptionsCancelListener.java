package app.account.ui;

import android.content.DialogInterface;

/**
 * Drops the sort options picked in the dialog; the list keeps its order.
 */
public class SortOptionsCancelListener implements DialogInterface.OnClickListener {
    public final BookListFragment fragment;

    public SortOptionsCancelListener(BookListFragment f) {
        this.fragment = f;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        fragment.pendingSortFieldIndex = fragment.sortFieldIndex;
        fragment.pendingSortTypeIndex = fragment.sortTypeIndex;
    }
}
