package app.core.main;

import android.view.View;

import jaltetix.phone.gip.MainTabActivity;

/**
 * The custom navigation bar's home button: selects the home tab.
 */
public class BackHomeClickListener implements View.OnClickListener {

	@Override
	public void onClick(View v) {
		MainTabActivity.selectHomeTab();
	}
}
