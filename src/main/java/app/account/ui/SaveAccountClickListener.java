/*
 * Validates and saves a new account from ApplyFragment's fields. The nickname must be 1 to 8
 * characters after trimming; the account must be non-empty after trimming and upper-casing. Saved
 * accounts are read from the nicknames preferences into fragment.accounts. A duplicate account
 * shows a tip, and a new one is added and written back as JSON, after which the form is cleared
 * and closed.
 */
package app.account.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

import common.text.StringHelper;

import jaltetix.mobilegip.hylib_mhu.R;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SaveAccountClickListener implements View.OnClickListener {

    public final ApplyFragment fragment;

    public SaveAccountClickListener(ApplyFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        boolean validInput = true;
        fragment.nickname = fragment.nicknameEdit.getText().toString().trim();
        // Example: "  abc " trims to "abc" and passes; a 9-character nickname fails. toString
        // never returns null, so only length matters.
        validInput = fragment.nickname != null && fragment.nickname.length() > 0 &&
                fragment.nickname.length() <= 8 && validInput;
        // Upper-casing makes "ab12" and "AB12" the same account and the same key.
        fragment.account = fragment.accountEdit.getText().toString().trim().toUpperCase();
        validInput = fragment.account != null && fragment.account.length() > 0 && validInput;
        if (validInput) {
            // Cleared so the map holds only what is stored now.
            fragment.accounts.clear();
            SharedPreferences mPrefs = fragment.getActivity().
                    getSharedPreferences("jaltetix.phone.hylib.nicknames", Context.MODE_PRIVATE);
            if (mPrefs != null) {
                try {
                    // Falls back to an empty JSON object when nothing is stored yet.
                    String jsonString = mPrefs.getString("accountItems", new JSONObject().toString());
                    JSONObject jsonObject = new JSONObject(jsonString);
                    Iterator<String> keysItr = jsonObject.keys();
                    while (keysItr.hasNext()) {
                        String key = keysItr.next();
                        // Each stored value must be a JSONObject; any other type throws
                        // ClassCastException, which this catch does not handle.
                        JSONObject account2 = (JSONObject) jsonObject.get(key);
                        fragment.accounts.put(key, account2);
                    }
                } catch (JSONException ignored) {
                }
            }
            // Same key derivation as the stored entries, so containsKey finds an account saved
            // earlier.
            String accountKey = new String(StringHelper.toBytes(fragment.account));
            if (fragment.accounts.containsKey(accountKey)) {
                new AlertDialog.Builder(fragment.getActivity())
                        .setTitle(R.string.common_tip).setMessage(R.string.hylib_login_account_exist)
                        .setPositiveButton(R.string.common_confirm, null).show();
            } else {
                SharedPreferences mPrefs2 = fragment.getActivity().
                        getSharedPreferences("jaltetix.phone.hylib.nicknames", Context.MODE_PRIVATE);
                if (mPrefs2 != null) {
                    String account3 = fragment.account;
                    String nickname3 = fragment.nickname;
                    long addTime = new Date().getTime();
                    Map<String, Object> target = fragment.accounts;
                    Map<String, Object> acc = new HashMap<String, Object>();
                    acc.put("account", new String(StringHelper.toBytes(account3)));
                    acc.put("nickname", new String(StringHelper.toBytes(nickname3)));
                    // Milliseconds since the epoch.
                    acc.put("addTime", addTime);
                    // New entries start as not agreed; UseStatementAgreeListener writes true for
                    // the accounts it adds.
                    acc.put("useStatement", false);
                    // target is the same map as fragment.accounts, so the next line serializes the
                    // new entry too.
                    target.put(accountKey, new JSONObject(acc));
                    String jsonString2 = new JSONObject(fragment.accounts).toString();
                    SharedPreferences.Editor mEditor = mPrefs2.edit();
                    mEditor.putString("accountItems", jsonString2);
                    // commit writes synchronously before the form is popped.
                    mEditor.commit();
                }
                fragment.nicknameEdit.setText("");
                fragment.nicknameEdit.clearFocus();
                fragment.accountEdit.setText("");
                fragment.accountEdit.clearFocus();
                fragment.getActivity().getSupportFragmentManager().popBackStack();
            }
        } else {
            new AlertDialog.Builder(fragment.getActivity())
                    .setTitle(R.string.common_error).setMessage(R.string.hylib_login_input_error)
                    .setPositiveButton(R.string.common_confirm, null).show();
        }
        // Runs on every path, including validation errors and duplicates.
        ApplyFragment.hideKeyboard(fragment);
    }
}
