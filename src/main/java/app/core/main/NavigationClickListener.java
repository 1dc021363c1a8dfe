package app.core.main;

import android.view.View;

import jaltetix.phone.gip.MainTabActivity;

/**
 * The toolbar's navigation icon: goes back as the back key does.
 */
public class NavigationClickListener implements View.OnClickListener {
	public final MainTabActivity activity;

	public NavigationClickListener(MainTabActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.handleBackNavigation();
	}
}
