package app.account.ui;

import android.content.DialogInterface;

/**
 * Applies the sort options picked for a search result and loads its first page again.
 */
public class SortOptionsConfirmListener implements DialogInterface.OnClickListener {
    public final BookListFragment fragment;

    public SortOptionsConfirmListener(BookListFragment f) {
        this.fragment = f;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        BookListFragment f = fragment;
        f.sortFieldIndex = f.pendingSortFieldIndex;
        f.sortTypeIndex = f.pendingSortTypeIndex;
        f.orderField = f.sortParams.get(f.sortFieldIndex);
        f.order = f.sortTypeValues[f.sortTypeIndex];
        f.sortParameter = "&parameter=" + f.orderField + "&parameter=sorttype:" + f.order;
        f.pageNumber = 1;
        f.reloading = true;
        f.reloadData();
    }
}
