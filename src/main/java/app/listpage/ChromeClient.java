package app.listpage;

import android.webkit.WebChromeClient;

/**
 * The web view's chrome client (JavaScript dialogs and the like, as the platform does them).
 */
public class ChromeClient extends WebChromeClient {
	public final TargetTypeFragment fragment;

	public ChromeClient(TargetTypeFragment fragment) {
		this.fragment = fragment;
	}
}
