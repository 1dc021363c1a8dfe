package app.listpage;

import android.view.MotionEvent;
import android.view.View;

/**
 * Gives the web view the focus on a touch, so its text fields take input; the touch itself is
 * left to the view.
 */
public class WebTouchListener implements View.OnTouchListener {
	public final HtmlFragment fragment;

	public WebTouchListener(HtmlFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_UP:
				if (!v.hasFocus()) {
					v.requestFocus();
				}
				break;
		}
		return false;
	}
}
