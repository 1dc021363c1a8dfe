/*
 * Runs after the library card task finishes. If the task succeeded with a parsed result and the
 * fragment's card text view exists, it shows the result's message there; otherwise the view keeps
 * its text.
 */
package app.account.ui;

import app.core.parser.ListPageData;
import e.a.d.sync.LibraryCardTask;
import e.a.d.sync.ResultCallback;

/**
 * Puts the library card text from the server into the card page.
 */
public class LibraryCardListener implements ResultCallback {
    public final QrCodeOptionFragment fragment;
    public final LibraryCardTask task;

    public LibraryCardListener(QrCodeOptionFragment fragment, LibraryCardTask task) {
        this.fragment = fragment;
        this.task = task;
    }

    @Override
    public void onResult() {
        // These checks run left to right, so the cast is reached only when a handler exists and
        // the view is present.
        if (task.succeeded && task.handler != null && fragment.txt_library_card_content != null) {
            fragment.txt_library_card_content.setText(((ListPageData) task.handler).message);
        }
    }
}
