package app.menu;

import e.a.d.sync.MenuLoadTask;
import e.a.d.sync.ResultCallback;

import app.ui.list.Template2Adapter;

/**
 * Shows the news a finished MenuLoadTask brought in the list of its ServerMenuListFragment.
 */
public class MenuUpdateListener implements ResultCallback {
	public final ServerMenuListFragment fragment;
	public final MenuLoadTask task;

	public MenuUpdateListener(ServerMenuListFragment fragment, MenuLoadTask task) {
		this.fragment = fragment;
		this.task = task;
	}

	@Override
	public void onResult() {
		((Template2Adapter) fragment.adapter).books = task.books;
		fragment.adapter.notifyDataSetChanged();
	}
}
