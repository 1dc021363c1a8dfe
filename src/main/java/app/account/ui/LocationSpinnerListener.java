package app.account.ui;

import android.view.View;
import android.widget.AdapterView;

/**
 * Keeps the location picked in the location filter dialog until it is confirmed.
 */
public class LocationSpinnerListener implements AdapterView.OnItemSelectedListener {
    public final BookListFragment fragment;

    public LocationSpinnerListener(BookListFragment f) {
        this.fragment = f;
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        this.fragment.pendingLocationIndex = position;
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
    }
}
