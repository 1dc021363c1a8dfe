package app.account.ui;

import android.view.View;
import android.widget.AdapterView;

public class SpinnerTListener implements AdapterView.OnItemSelectedListener {
    public final BookListFragment fragment;

    public SpinnerTListener(BookListFragment f) {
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
