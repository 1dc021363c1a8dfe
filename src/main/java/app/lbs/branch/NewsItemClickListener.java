/*
 * Click handler that opens a Book's targetUrl with an ACTION_VIEW intent started from the detail
 * fragment.
 */
package app.lbs.branch;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

/**
 * Opens a branch news item's targetUrl in the browser.
 */
public class NewsItemClickListener implements View.OnClickListener {
    public final BranchDetailFragment fragment;
    public final Book item;

    public NewsItemClickListener(BranchDetailFragment fragment, Book item) {
        this.fragment = fragment;
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        // A null targetUrl makes the tap do nothing.
        if (item.targetUrl != null) {
            fragment.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(item.targetUrl)));
        }
    }
}
