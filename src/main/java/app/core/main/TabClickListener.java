package app.core.main;

import android.view.View;

import androidx.fragment.app.FragmentManager;

import app.account.ui.LoginFragment;
import app.util.ConstantClass;

import jaltetix.mobilegip.hylib_mhu.R;
import jaltetix.phone.gip.MainTabActivity;

/**
 * A tap on a tab: clears the pages pushed over the tabs, selects the tab and shows its selected
 * icon and background.
 */
public class TabClickListener implements View.OnClickListener {
	public final MainTabActivity activity;

	public TabClickListener(MainTabActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// Leaving a login page: the pop re-creates the needLogin page under it, which then opens
		// no login page over the tab being selected (as selectHomeTab does for the home tab).
		LoginFragment.loginEnabled = activity.getSupportFragmentManager().findFragmentById(R.id.realtabcontent) instanceof LoginFragment;
		activity.getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
		for (int i = 0; i < MainTabActivity.tabViews.size(); i++) {
			View tab = MainTabActivity.tabViews.get(i);
			boolean selected = tab == v;
			if (selected) {
				MainTabActivity.tabHost.setCurrentTab(i);
			}
			if (ConstantClass.useCustomTabSelectedImage) {
				tab.findViewById(R.id.tab_selected_icon).setVisibility(selected ? View.VISIBLE : View.GONE);
				tab.findViewById(R.id.tab_icon).setVisibility(selected ? View.GONE : View.VISIBLE);
			}
			if (ConstantClass.useCustomTabSelectedBg) {
				tab.findViewById(R.id.selected_bg).setVisibility(selected ? View.VISIBLE : View.GONE);
			}
		}
	}
}
