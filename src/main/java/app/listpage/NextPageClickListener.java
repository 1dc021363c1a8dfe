package app.listpage;

import android.view.View;

/**
 * Goes forward one page in the web view.
 */
public class NextPageClickListener implements View.OnClickListener {
	public final TargetTypeFragment fragment;

	public NextPageClickListener(TargetTypeFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		fragment.webView.goForward();
	}
}
