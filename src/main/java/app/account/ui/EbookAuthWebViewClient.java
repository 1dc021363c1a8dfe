package app.account.ui;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows the dialog's progress bar while a page of the e-book site loads.
 */
public class EbookAuthWebViewClient extends WebViewClient {
    public final EbookLoginDialog dialog;

    public EbookAuthWebViewClient(EbookLoginDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        dialog.progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        dialog.progressBar.setVisibility(View.GONE);
    }
}
