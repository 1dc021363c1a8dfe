package app.core.main;

import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;

import jaltetix.phone.gip.MainTabActivity;

/**
 * Runs after the tab bar is laid out: scrolls the current tab into view and shows the arrows of
 * the sides that have more tabs.
 */
public class ScrollPostRunnable implements Runnable {
	public final MainTabActivity activity;
	public final HorizontalScrollView scroller;
	public final int unitWidth;
	public final ImageView leftMore;
	public final ImageView rightMore;

	public ScrollPostRunnable(MainTabActivity activity, HorizontalScrollView scroller, int unitWidth,
			ImageView leftMore, ImageView rightMore) {
		this.activity = activity;
		this.scroller = scroller;
		this.unitWidth = unitWidth;
		this.leftMore = leftMore;
		this.rightMore = rightMore;
	}

	@Override
	public void run() {
		int x = Math.max(0, Math.min(MainTabActivity.tabHost.getCurrentTab() * unitWidth, activity.scrollRange));
		scroller.scrollTo(x, 0);
		showArrows(activity, x, leftMore, rightMore);
	}

	public static void showArrows(MainTabActivity activity, int scrollX, ImageView leftMore, ImageView rightMore) {
		leftMore.setVisibility(scrollX > 0 ? View.VISIBLE : View.INVISIBLE);
		rightMore.setVisibility(scrollX < activity.scrollRange ? View.VISIBLE : View.INVISIBLE);
	}
}
