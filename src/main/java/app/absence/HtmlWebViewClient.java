package app.absence;

import android.webkit.WebViewClient;

/**
 * Keeps the class page's links inside its WebView.
 */
public class HtmlWebViewClient extends WebViewClient {
	public final TargetTypeHtmlFragment fragment;

	public HtmlWebViewClient(TargetTypeHtmlFragment fragment) {
		this.fragment = fragment;
	}
}
