/*
 * Shows the message of a finished borrow task in the fragment's content text. This happens only
 * when the task succeeded, left a ListPageData result and that result's status is "success"; any
 * other outcome leaves the view unchanged.
 */
package app.account.ui;

import android.view.View;

import app.core.parser.ListPageData;
import e.a.d.sync.ResultCallback;

public class BorrowResultCallback implements ResultCallback {

    public final BorrowEntryFragment fragment;

    public BorrowResultCallback(BorrowEntryFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onResult() {
        if (fragment.borrowTask.handler != null && fragment.borrowTask.succeeded) {
            ListPageData data = (ListPageData) fragment.borrowTask.handler;
            String status = data.status;
            if ("success".equals(status)) {
                String content = data.message;
                // Turns each literal backslash-n pair sent in the message into the platform line
                // separator, so "a\nb" as text becomes two lines.
                content = content.contains("\\n") ? content.replace("\\n", System.getProperty("line.separator")) : content;
                fragment.contentText.setVisibility(View.VISIBLE);
                fragment.contentText.setText(content);
            }
        }
    }
}
