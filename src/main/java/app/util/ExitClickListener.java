/*
 * On click, queues one back-stack pop per entry in MainTabActivity.instance's fragment manager and
 * then finishes that activity, so instance must be set.
 */
package app.util;

import android.view.View;

import jaltetix.phone.gip.MainTabActivity;

/**
 * 清空返回堆疊並關閉MainTabActivity的監聽器<br/>
 */
public final class ExitClickListener implements View.OnClickListener {

	@Override
	public void onClick(View v) {
		for (int i = 0; i < MainTabActivity.instance.getSupportFragmentManager().getBackStackEntryCount(); i++) {
			MainTabActivity.instance.getSupportFragmentManager().popBackStack();
		}
		MainTabActivity.instance.finish();
	}

}
