/*
 * Runs when the fragment's loadTask finishes a borrow query. It takes the task's parsed
 * ListPageData, puts its message into a new TextView that replaces whatever the borrow result
 * panel held, and shows the panel. A "success" status also hides the confirm panel.
 */
package app.account.ui;

import android.view.View;
import android.widget.TextView;

import app.core.parser.ListPageData;
import e.a.d.sync.ResultCallback;

/**
 * Shows the server's answer to a borrow query (status and message) in the borrow result panel.
 */
public class BorrowQueryCallback implements ResultCallback {
    public final BookDetailFragment fragment;

    public BorrowQueryCallback(BookDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onResult() {
        // A failed task or a missing handler changes nothing, so an earlier result stays in the
        // panel.
        if (fragment.loadTask.handler != null && fragment.loadTask.succeeded) {
            ListPageData data = (ListPageData) fragment.loadTask.handler;
            String content = data.message != null ? data.message : "";
            // The server's text carries line breaks as a backslash followed by n; "a\\nb" becomes
            // two lines here.
            content = content.replace("\\n", System.getProperty("line.separator"));
            TextView text = new TextView(fragment.getActivity());
            text.setText(content);
            // The panel is cleared first, so repeated queries replace the old text instead of
            // stacking under it.
            fragment.borrowResultPanel.removeAllViews();
            fragment.borrowResultPanel.addView(text);
            fragment.borrowResultPanel.setVisibility(View.VISIBLE);
            // The constant comes first, so a null status simply counts as not success and the
            // confirm panel stays.
            if ("success".equals(data.status)) {
                fragment.borrowConfirmPanel.setVisibility(View.GONE);
            }
        }
    }
}
