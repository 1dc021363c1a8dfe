/*
 * On each touch of the tab bar, reapplies ScrollPostRunnable's arrow rule to the scroller's
 * current offset.
 */
package app.core.main;

import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;

import jaltetix.phone.gip.MainTabActivity;

/**
 * Keeps the tab bar's arrows in step with the scroll position while the bar is dragged.
 */
public class TabScrollTouchListener implements View.OnTouchListener {
	public final MainTabActivity activity;
	public final HorizontalScrollView scroller;
	public final ImageView rightMore;
	public final ImageView leftMore;

	/**
	 * The arrows come rightMore first, the reverse of ScrollPostRunnable's order, so callers must
	 * pass them in this order.
	 */
	public TabScrollTouchListener(MainTabActivity activity, HorizontalScrollView scroller, ImageView rightMore,
			ImageView leftMore) {
		this.activity = activity;
		this.scroller = scroller;
		this.rightMore = rightMore;
		this.leftMore = leftMore;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		ScrollPostRunnable.showArrows(activity, scroller.getScrollX(), leftMore, rightMore);
		// Returning false leaves the event unconsumed, so the HorizontalScrollView still scrolls.
		return false;
	}
}
