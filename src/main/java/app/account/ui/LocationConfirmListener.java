package app.account.ui;

import android.content.DialogInterface;

/**
 * Filters the list by the picked location and loads its first page again. The location goes to
 * the server as "&parameter=<selectedFilter parameterName>:<location value>".
 */
public class LocationConfirmListener implements DialogInterface.OnClickListener {
    public final BookListFragment fragment;

    public LocationConfirmListener(BookListFragment f) {
        this.fragment = f;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        BookListFragment f = fragment;
        f.locationIndex = f.pendingLocationIndex;
        f.extraParams = "&parameter=" + f.selectedFilter.get("parameterName") + ":" + f.locationList.get(f.locationIndex).get("value");
        f.pageNumber = 1;
        f.reloading = true;
        f.reloadData();
    }
}
