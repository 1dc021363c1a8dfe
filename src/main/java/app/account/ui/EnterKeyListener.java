/*
 * Submits a search when enter or d-pad center is pressed in the given EditText. It then clears the
 * field and hides the soft keyboard, and consumes that key event. Every other key goes through
 * unchanged.
 */
package app.account.ui;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class EnterKeyListener implements View.OnKeyListener {

    public final BookNavigator owner;
    public final EditText editText;

    public EnterKeyListener(BookNavigator owner, EditText editText) {
        this.owner = owner;
        this.editText = editText;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Only key-down triggers, so one press submits once; the matching key-up falls through and
        // returns false.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_CENTER:
                case KeyEvent.KEYCODE_ENTER:
                    // The owner reads the text before it is cleared on the next line.
                    owner.submitSearch(editText);
                    editText.setText("");

                    InputMethodManager inputMethodManager =
                            (InputMethodManager) owner.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputMethodManager.hideSoftInputFromWindow(
                            owner.getActivity().getCurrentFocus().getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
                    return true;
                default:
                    break;
            }
        }
        // Returning false lets the EditText handle all other keys normally.
        return false;
    }
}
