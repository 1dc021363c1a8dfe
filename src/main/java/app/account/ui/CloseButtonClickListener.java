/*
 * Dismisses the e-book login dialog it was built with when the close button is clicked.
 */
package app.account.ui;

import android.view.View;

/**
 * Close button of the e-book dialog.
 */
public class CloseButtonClickListener implements View.OnClickListener {
    public final EbookLoginDialog dialog;

    public CloseButtonClickListener(EbookLoginDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
