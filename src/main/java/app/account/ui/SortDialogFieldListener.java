package app.account.ui;

import android.view.View;
import android.widget.AdapterView;

/**
 * Keeps the sort field picked in the sort dialog until it is confirmed.
 */
public class SortDialogFieldListener implements AdapterView.OnItemSelectedListener {
    public final BookListFragment fragment;

    public SortDialogFieldListener(BookListFragment f) {
        this.fragment = f;
    }

    @Override // android.widget.AdapterView.OnItemSelectedListener
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        this.fragment.pendingSortFieldIndex = position;
    }

    @Override // android.widget.AdapterView.OnItemSelectedListener
    public void onNothingSelected(AdapterView<?> adapterView) {
    }
}
