/*
 * Handles the agree button of the use-statement dialog. It shows the greeting, then rebuilds the
 * account map from fragment.historyAccounts, marks the agreed account as selected and, if the
 * account is not in that history, adds it with useStatement true. The map replaces "accountItems"
 * in the use_statements preferences, and one back stack entry is popped if there is any.
 */
package app.account.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import app.model.AccountItem;
import common.text.StringHelper;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class UseStatementAgreeListener implements DialogInterface.OnClickListener {

    public final LoginFragment fragment;
    /**
     * The account the user agreed for; it is matched against history entries with equals, so case
     * must match.
     */
    public final String account;

    public UseStatementAgreeListener(LoginFragment fragment, String account) {
        this.fragment = fragment;
        this.account = account;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        fragment.showGreeting();
        Activity activity = fragment.getActivity();
        SharedPreferences sharedPreferences = activity.
                getSharedPreferences("jaltetix.phone.hylib.use_statements", Context.MODE_PRIVATE);
        Map<String, Object> tmpAccountList = new HashMap<>();
        if(sharedPreferences != null ) {
            boolean isAdd = false;
            // The loop has no break, so every history item with this account is selected.
            for (int i = 0; i < fragment.historyAccounts.size(); i++) {
                AccountItem item = fragment.historyAccounts.get(i);

                boolean doExit = item.account.equals(account);
                if (doExit) {
                    item.selected = true;
                    isAdd = true;
                }

                // Every history item is copied, matched or not.
                tmpAccountList.put(item.getKey(), item.getValue());
            }
            // Example: history holds A and B and the user agrees for C; the map ends with A, B and
            // a new C entry.
            if (!isAdd) {
                String account2 = account;
                String nickname2 = "";
                long addTime = new Date().getTime();
                Map<String, Object> acc = new HashMap<>();
                acc.put("account", new String(StringHelper.toBytes(account2)));
                acc.put("nickname", new String(StringHelper.toBytes(nickname2)));
                acc.put("addTime", addTime);
                acc.put("useStatement", true);
                // Key derived the same way as the keys SaveAccountClickListener writes.
                tmpAccountList.put(new String(StringHelper.toBytes(account)), new JSONObject(acc));
            }

        } else {
            String account2 = account;
            String nickname2 = "";
            long addTime = new Date().getTime();
            Map<String, Object> acc = new HashMap<>();
            acc.put("account", new String(StringHelper.toBytes(account2)));
            acc.put("nickname", new String(StringHelper.toBytes(nickname2)));
            acc.put("addTime", addTime);
            acc.put("useStatement", true);
            tmpAccountList.put(new String(StringHelper.toBytes(account)), new JSONObject(acc));
        }
        // The whole stored value is replaced, so stored entries missing from historyAccounts are
        // dropped.
        String jsonString2 = new JSONObject(tmpAccountList).toString();
        // 將使用者所輸入的帳號存進 SharedPreferences
        SharedPreferences.Editor mEditor = sharedPreferences.edit();
        mEditor.putString("accountItems", jsonString2);
        mEditor.commit();


        // Pops only when there is an entry, so an empty back stack is left alone.
        if (fragment.getActivity().getSupportFragmentManager().getBackStackEntryCount() != 0) {
            fragment.getActivity().getSupportFragmentManager().popBackStack();
        }
    }
}
