package app.account.ui;

import android.view.View;
import android.widget.AdapterView;

/**
 * Keeps the sort order picked in the sort-options dialog until it is confirmed.
 */
public class SortTypeSpinnerListener implements AdapterView.OnItemSelectedListener {
    public final BookListFragment fragment;

    public SortTypeSpinnerListener(BookListFragment f) {
        this.fragment = f;
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        this.fragment.pendingSortTypeIndex = position;
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
    }
}
