package app.gip.util;

import android.content.Intent;
import android.view.View;

import jaltetix.phone.gip.Guide;
import jaltetix.phone.gip.MainTabActivity;

/**
 * The guide's skip button: opens the tabs with the extras and action the guide was started with.
 */
public class SkipClickListener implements View.OnClickListener {
	public final Guide guide;

	public SkipClickListener(Guide guide) {
		this.guide = guide;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(guide.getIntent());
		intent.setClass(guide, MainTabActivity.class);
		guide.startActivity(intent);
		guide.finish();
	}
}
