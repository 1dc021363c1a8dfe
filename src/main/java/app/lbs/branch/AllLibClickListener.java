/*
 * Replaces the map fragment's branch list with the result of an empty-keyword keep site search,
 * then calls loadMap so the page is redrawn with that list.
 */
package app.lbs.branch;

import android.view.View;

public class AllLibClickListener implements View.OnClickListener
{
    public final BranchMapFragment fragment;
    public AllLibClickListener(BranchMapFragment fragment)
    {
        this.fragment = fragment;
    }
    @Override
    public void onClick(View v)
    {
        KeepSiteDao dao = new KeepSiteDao(fragment.getActivity());
        fragment.branches = dao.searchKeepSites("");
        fragment.loadMap();

    }
}
