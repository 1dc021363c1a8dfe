package app.account.ui;

import android.content.DialogInterface;

/**
 * Drops the location picked in the dialog; the list keeps its filter.
 */
public class LocationCancelListener implements DialogInterface.OnClickListener {
    public final BookListFragment fragment;

    public LocationCancelListener(BookListFragment f) {
        this.fragment = f;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        fragment.pendingLocationIndex = fragment.locationIndex;
    }
}
