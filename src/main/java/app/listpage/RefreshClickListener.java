/*
 * Click handler that reloads the current page of the fragment's web view.
 */
package app.listpage;

import android.view.View;

/**
 * Reloads the web view's page.
 */
public class RefreshClickListener implements View.OnClickListener {
	public final TargetTypeFragment fragment;

	public RefreshClickListener(TargetTypeFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		fragment.webView.reload();
	}
}
