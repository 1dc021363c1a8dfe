package app.account.ui;

import android.view.View;
import android.widget.AdapterView;

/**
 * Keeps the sort order picked in the sort dialog until it is confirmed.
 */
public class SortDialogTypeListener implements AdapterView.OnItemSelectedListener {
    public final BookListFragment fragment;

    public SortDialogTypeListener(BookListFragment f) {
        this.fragment = f;
    }

    @Override // android.widget.AdapterView.OnItemSelectedListener
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        this.fragment.pendingSortTypeIndex = position;
    }

    @Override // android.widget.AdapterView.OnItemSelectedListener
    public void onNothingSelected(AdapterView<?> adapterView) {
    }
}
