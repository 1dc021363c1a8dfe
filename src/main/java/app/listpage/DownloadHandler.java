package app.listpage;

import android.content.Intent;
import android.net.Uri;
import android.webkit.DownloadListener;

/**
 * Hands a download link of the web view to the app that views it.
 */
public class DownloadHandler implements DownloadListener {
	public final TargetTypeFragment fragment;

	public DownloadHandler(TargetTypeFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onDownloadStart(String url, String userAgent, String contentDisposition,
			String mimetype, long contentLength) {
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setData(Uri.parse(url));
		fragment.startActivity(i);
	}
}
