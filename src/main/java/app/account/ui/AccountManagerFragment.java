/*
 * Lists the saved accounts stored as one JSON object in shared preferences, with a delete button
 * per row and an add-account button. onResume calls showAccounts each time the page becomes
 * visible, so accounts added on the form appear on return. showAccounts parses the stored object,
 * sorts the AccountItems and rebuilds the rows. Each delete removes the entry from that same
 * parsed object, writes it back and calls showAccounts again.
 */
package app.account.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.model.AccountItem;
import app.util.ConstantClass;
import jaltetix.mobilegip.hylib_mhu.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The saved accounts (preferences "jaltetix.phone.hylib.nicknames" / "accountItems"): lists them,
 * deletes one, and opens the add-account form.
 */
public class AccountManagerFragment extends Fragment {
    public String title;
    public View rootView;
    public LinearLayout accountListLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            title = getArguments().getString("text");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ConstantClass.setMainTitle(getActivity(), title, null);
        rootView = inflater.inflate(R.layout.fragment_account_manager, container, false);
        accountListLayout = (LinearLayout) rootView.findViewById(R.id.accountListLayout);
        rootView.findViewById(R.id.btn_add_account).setOnClickListener(new AddAccountClickListener(this));
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading here rather than in onCreateView refreshes the list whenever the user comes
        // back to this page.
        showAccounts();
    }

    public final void showAccounts() {
        final SharedPreferences prefs = getActivity().getSharedPreferences("jaltetix.phone.hylib.nicknames", Context.MODE_PRIVATE);
        final JSONObject stored;
        List<AccountItem> accounts = new ArrayList<AccountItem>();
        try {
            // A missing preference defaults to an empty JSON object, which gives an empty account
            // list.
            stored = new JSONObject(prefs.getString("accountItems", new JSONObject().toString()));
            Iterator<String> keys = stored.keys();
            while (keys.hasNext()) {
                // Each value under a key is one account's JSON object. Key order is not defined by
                // JSONObject, which is why the list is sorted afterwards.
                accounts.add(new AccountItem(stored.getJSONObject(keys.next())));
            }
        } catch (JSONException e) {
            // On malformed stored JSON the method returns before clearing the layout, so rows from
            // an earlier call stay on screen.
            return;
        }
        // Uses AccountItem's own natural ordering.
        Collections.sort(accounts);
        // Clears the old rows first, because this method runs on every resume and after every
        // delete and would otherwise append duplicates.
        accountListLayout.removeAllViews();
        for (final AccountItem item : accounts) {
            View row = LayoutInflater.from(getActivity()).inflate(R.layout.account_item_login_layout, accountListLayout, false);
            ((TextView) row.findViewById(R.id.nicknameTV)).setText(item.nickname);
            ((TextView) row.findViewById(R.id.accountTV)).setText(item.account);
            row.findViewById(R.id.deleteIV).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Removes the entry from the object parsed in this call, which the listener
                    // captured. Re-running showAccounts reparses, so later deletes use fresh data.
                    stored.remove(item.getKey());
                    // commit writes synchronously, so the showAccounts call that follows reads the
                    // updated value.
                    prefs.edit().putString("accountItems", stored.toString()).commit();
                    showAccounts();
                }
            });
            accountListLayout.addView(row);
        }
    }
}
