package app.account.ui;

import android.view.View;
import android.widget.Button;

import at.blogc.android.views.ExpandableTextView;

/**
 * Runs once the description is laid out: a text that fits in its collapsed lines needs no
 * toggle button.
 */
public class ExpandPostRunnable implements Runnable {
    public final BookDetailFragment fragment;
    public final ExpandableTextView textView;
    public final Button toggleButton;

    public ExpandPostRunnable(BookDetailFragment fragment, ExpandableTextView textView, Button toggleButton) {
        this.fragment = fragment;
        this.textView = textView;
        this.toggleButton = toggleButton;
    }

    @Override
    public void run() {
        if (textView.getLineCount() <= textView.getMaxLines()) {
            toggleButton.setVisibility(View.GONE);
        } else {
            toggleButton.setVisibility(View.VISIBLE);
        }
    }
}
