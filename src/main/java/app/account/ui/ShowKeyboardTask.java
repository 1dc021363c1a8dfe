/*
 * Asks the input method manager to show the soft keyboard for the fragment's nickname field, and
 * does nothing when the fragment has no activity.
 */
package app.account.ui;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

/**
 * Shows the soft keyboard on the nickname input of the add-account form.
 */
public class ShowKeyboardTask implements Runnable {
    public final ApplyFragment fragment;

    public ShowKeyboardTask(ApplyFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        // getActivity is null while the fragment is not attached, and the system service lookup
        // needs an activity.
        if (fragment.getActivity() != null) {
            InputMethodManager imm = (InputMethodManager) fragment.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(fragment.nicknameEdit, 0);
        }
    }
}
