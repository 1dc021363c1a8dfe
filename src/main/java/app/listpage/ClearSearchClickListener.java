package app.listpage;

import android.view.View;

/**
 * Empties the search box of the two-level list (its watcher then shows the whole tab again).
 */
public class ClearSearchClickListener implements View.OnClickListener {
	public final TwoLevelsListFragment fragment;

	public ClearSearchClickListener(TwoLevelsListFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		fragment.searchText.setText("");
	}
}
