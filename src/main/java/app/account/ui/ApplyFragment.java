/*
 * Shows a form with nickname and account fields, and wires its cancel and save buttons to
 * listeners that read and write this fragment's public fields. On resume it focuses the nickname
 * field and asks for the keyboard. On destroy it passes the last saved account back through
 * listener.
 */
package app.account.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import app.util.ConstantClass;

import jaltetix.mobilegip.hylib_mhu.R;

import java.util.HashMap;
import java.util.Map;

/**
 * Form for adding a saved account with a nickname. Its title comes from the static formTitle.
 */
public class ApplyFragment extends Fragment {

    /**
     * Static, so it is shared by every instance; whichever caller sets it last decides the next
     * title.
     */
    public static String formTitle;
    /**
     * Must be an ApplyListener when set, because onDestroy casts it.
     */
    public LoginFragment.AccountListener listener;

    /**
     * Filled by SaveAccountClickListener from stored preferences and cleared on each save.
     */
    public Map<String, Object> accounts = new HashMap<String, Object>();
    public EditText nicknameEdit;
    public EditText accountEdit;
    /**
     * Set by SaveAccountClickListener to the trimmed, upper-cased input; onDestroy hands it back.
     */
    public String account;
    public String nickname;

    public View rootView;

    /**
     * Uses the decor view's window token, so the fragment must still be attached to an activity.
     */
    public static void hideKeyboard(ApplyFragment fragment) {
        InputMethodManager inputMethodManager =
                (InputMethodManager) fragment.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(
                fragment.getActivity().getWindow().getDecorView().getWindowToken(), 0);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_target_type_add_account, container, false);
        nicknameEdit = rootView.findViewById(R.id.nicknameET);
        accountEdit = rootView.findViewById(R.id.accountET);

        ConstantClass.setMainTitle(getActivity(), formTitle, null);

        Button cancelButton = rootView.findViewById(R.id.cancelBtn);
        cancelButton.setOnClickListener(new CancelClickListener(this));

        Button saveButton = rootView.findViewById(R.id.saveBtn);
        saveButton.setOnClickListener(new SaveAccountClickListener(this));

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Null until onCreateView has run.
        if (nicknameEdit != null) {
            // show keyboard
            nicknameEdit.requestFocus();
            // Posting runs the task later on the UI thread, after focus has been requested.
            nicknameEdit.post(new ShowKeyboardTask(this));
        }
    }

    @Override
    public void onDestroy() {
        // listener is cast to ApplyListener, so any other AccountListener type throws here. The
        // entered account is handed back as that fragment's pendingAccount.
        if (listener != null) {
            ((ApplyListener) listener).fragment.pendingAccount = account;
        }
        super.onDestroy();
    }
}
