package app.listpage;

import app.callback.StringCallback;

public class SearchListener implements StringCallback
{
	public final ListPageFragment.LoadTask holder;

	public SearchListener(ListPageFragment.LoadTask holder)
	{
		this.holder = holder;
	}

	@Override
    public void onCallback(String text)
    {
		// Stores the search text on the owning fragment, then reloads the list from its first page.
		this.holder.outer.keyword = text;
		this.holder.outer.pageIndex = 1;
		this.holder.outer.loadData();
	}
}
