package app.listpage;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

/**
 * The link button of a two-level list section: opens the section's URL.
 */
public class SectionLinkClickListener implements View.OnClickListener {
	public final TwoLevelsListFragment fragment;
	public final String url;

	public SectionLinkClickListener(TwoLevelsListFragment fragment, String url) {
		this.fragment = fragment;
		this.url = url;
	}

	@Override
	public void onClick(View v) {
		fragment.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}
}
