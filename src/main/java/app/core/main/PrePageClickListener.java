package app.core.main;

import android.view.View;

import jaltetix.phone.gip.MainTabActivity;

/**
 * The custom navigation bar's previous-page button: pops the last pushed page.
 */
public class PrePageClickListener implements View.OnClickListener {

	@Override
	public void onClick(View v) {
		MainTabActivity.instance.getSupportFragmentManager().popBackStack();
	}
}
