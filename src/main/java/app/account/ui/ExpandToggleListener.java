/*
 * Flips an ExpandableTextView between expanded and collapsed on each click of its button, and
 * relabels the button with the action that the next click will perform.
 */
package app.account.ui;

import android.view.View;
import android.widget.Button;

import at.blogc.android.views.ExpandableTextView;

/**
 * 開合按鈕
 */
public class ExpandToggleListener implements View.OnClickListener {

    public final ExpandableTextView expandableText;
    public final Button toggleButton;

    public ExpandToggleListener(BookDetailFragment fragment, Button button, ExpandableTextView view) {
        toggleButton = button;
        expandableText = view;
    }

    @Override
    public void onClick(View view) {
        // The state is read before toggle(), so an expanded view gets "more" because it is about
        // to collapse, and a collapsed one gets "less".
        toggleButton.setText(expandableText.isExpanded() ? "more" : "less");
        expandableText.toggle();
    }
}
