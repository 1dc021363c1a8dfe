package app.account.ui;

import android.view.View;

/**
 * Adds the record to the reader's collection, asking for login first when the action needs it.
 */
public class CollectionClickListener implements View.OnClickListener {
    public final BookDetailFragment fragment;
    public final String label;
    public final String url;

    public CollectionClickListener(BookDetailFragment fragment, String label, String url) {
        this.fragment = fragment;
        this.label = label;
        this.url = url;
    }

    @Override
    public void onClick(View v) {
        if (BookDetailFragment.isNeedLogin(fragment, "MyCollectionQueryItems")
                && !BookDetailFragment.checkSessionOrOpenTab(fragment)) {
            return;
        }
        fragment.addMyCollection(label, url);
    }
}
