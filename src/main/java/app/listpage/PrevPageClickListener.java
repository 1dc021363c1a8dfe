package app.listpage;

import android.view.View;

/**
 * Goes back one page in the web view.
 */
public class PrevPageClickListener implements View.OnClickListener {
	public final TargetTypeFragment fragment;

	public PrevPageClickListener(TargetTypeFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		fragment.webView.goBack();
	}
}
