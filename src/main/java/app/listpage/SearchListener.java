package app.listpage;

import app.callback.StringCallback;

public class SearchListener implements StringCallback
{
	public final ListPageFragment.LoadTask task;

	public SearchListener(ListPageFragment.LoadTask task)
	{
		this.task = task;
	}

	@Override
    public void onCallback(String text)
    {
		// Stores the search text on the owning fragment, then reloads the list from its first page.
		this.task.outer.keyword = text;
		this.task.outer.pageIndex = 1;
		this.task.outer.loadData();
	}
}
