package app.account.ui;

import android.app.ProgressDialog;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Closes the loading dialog of the use-statement page once the page has loaded.
 */
public class LoadingWebViewClient extends WebViewClient {
    public final LoginFragment fragment;
    public final ProgressDialog dialog;

    public LoadingWebViewClient(LoginFragment fragment, ProgressDialog dialog) {
        this.fragment = fragment;
        this.dialog = dialog;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
