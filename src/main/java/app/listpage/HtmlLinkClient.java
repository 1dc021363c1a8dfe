package app.listpage;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.util.ConstantClass;

// This client determines how to open the link
public class HtmlLinkClient extends WebViewClient {
	public final HtmlFragment fragment;

	public HtmlLinkClient(HtmlFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		// check exception case
		if (url.startsWith("tel:")) {
			// "tel:" links open the dialer with the number; the user places the call there.
			Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
			fragment.getActivity().startActivity(intent);
			// Returning true tells the WebView the URL was handled, so it does not try to load it.
			return true;
		}

		if (url.startsWith("mobilegip://")) {
			Uri uri = Uri.parse(url);
			String host = uri.getHost();

			// Host names are matched ignoring case; lp, cp and customized build argument bundles
			// for ConstantClass.openTarget, and a missing required query parameter ends the tap
			// with no action.
			if (host.equalsIgnoreCase("lp")) {
				String nodeId = uri.getQueryParameter("nodeId");
				if (nodeId == null) {
					return true; // do nothing
				}

				Bundle args = new Bundle();
				args.putString("targetType", "lp");
				args.putString("targetId", nodeId);
				args.putString("updateMode", "updatable");
				ConstantClass.openTarget(fragment.getActivity(), args);

			} else if (host.equalsIgnoreCase("cp")) {
				String itemId = uri.getQueryParameter("icuitem");
				if (itemId == null) {
					return true; // do nothing
				}

				Bundle args = new Bundle();
				args.putString("targetType", "cp");
				args.putString("targetId", itemId);
				args.putString("updateMode", "updatable");
				ConstantClass.openTarget(fragment.getActivity(), args);

			} else if (host.equalsIgnoreCase("map")) {
				// google map
				String coor = uri.getQueryParameter("coordinate");
				if (coor == null) {
					return true; // do nothing
				}

				Intent nativeApp = new Intent(Intent.ACTION_VIEW, Uri
						.parse("https://www.google.com/maps/dir//" + coor + "/@" + coor + ",18z"));
				fragment.startActivity(nativeApp);

			} else if (host.equalsIgnoreCase("customized")) {
				String controller = uri.getQueryParameter("controller");
				if (controller == null) {
					return true; // do nothing
				}

				Bundle args = new Bundle();
				args.putString("targetType", "customized");
				args.putString("controller", controller);
				ConstantClass.openTarget(fragment.getActivity(), args);

			}

			return true;
		}

		return super.shouldOverrideUrlLoading(view, url);
	}
}
