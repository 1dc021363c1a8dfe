/*
 * After each page finishes loading, calls the page's setLocation function with the fragment's
 * longitude and then its latitude, and then sets locationReady on the fragment; the fragment's
 * location must be non-null by then.
 */
package app.listpage;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import common.text.StringHelper;

public class LocationWebViewClient extends WebViewClient {
	public final MapFragment fragment;

	public LocationWebViewClient(MapFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onPageFinished(WebView view, String url) {

		// pass the current location to the page script
		String jsString = StringHelper.newBuilder("javascript:setLocation(").append(fragment.location.getLongitude()).append(", ")
				.append(fragment.location.getLatitude()).append(")").toString();

		view.loadUrl(jsString);

		fragment.locationReady = true;
	}
}
