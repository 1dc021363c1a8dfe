package app.lbs.branch;

import android.webkit.WebChromeClient;

/**
 * Chrome client of the branch map WebView.
 */
public class MapChromeClient extends WebChromeClient {
    public final BranchMapFragment fragment;

    public MapChromeClient(BranchMapFragment fragment) {
        this.fragment = fragment;
    }
}
