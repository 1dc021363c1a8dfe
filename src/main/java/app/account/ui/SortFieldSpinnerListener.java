package app.account.ui;

import android.view.View;
import android.widget.AdapterView;

/**
 * Keeps the sort field picked in the sort-options dialog until it is confirmed.
 */
public class SortFieldSpinnerListener implements AdapterView.OnItemSelectedListener {
    public final BookListFragment fragment;

    public SortFieldSpinnerListener(BookListFragment f) {
        this.fragment = f;
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        this.fragment.pendingSortFieldIndex = position;
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
    }
}
