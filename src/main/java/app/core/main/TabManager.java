package app.core.main;

import android.widget.TabHost;

import androidx.fragment.app.FragmentActivity;

import app.menu.SegmentTabFragment;

/**
 * The tabs of MainTabActivity: each tab attaches its Fragment into the given container when it is
 * selected, as SegmentTabFragment's switcher does for segment tabs.
 */
public class TabManager extends SegmentTabFragment.SegmentTabSwitcher {

	public TabManager(FragmentActivity activity, TabHost tabHost, int containerId) {
		super(activity, tabHost, containerId);
	}
}
