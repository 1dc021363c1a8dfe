/*
 * Builds the catalogue entry page. A keyword can come from the Enter key, the search button, a
 * scanned barcode, or a child of the browse groups; every route ends in openSearch, which opens
 * BookListFragment with a BookQuery action. The ranking shows in a RankFragment hosted in this
 * fragment's child manager, and row clicks on it come back through onItemClick. loadGroups fetches
 * the browse groups with a LibraryCardTask and fills an expandable list when the task reports its
 * result.
 */
package app.account.ui;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.core.account.session.UserSession;
import app.core.parser.ListPageData;
import app.ui.list.ItemClickListener;
import app.util.ConstantClass;
import e.a.d.sync.LibraryCardTask;
import e.a.d.sync.ResultCallback;
import jaltetix.mobilegip.hylib_mhu.R;
import jaltetix.phone.gip.MainTabActivity;

/**
 * The catalogue entry page (hylib module "BookQueryModule"): a keyword box (Enter, the search
 * button or a scanned barcode searches), the popular-lending ranking and browse groups from
 * BookSearchModel:BookGroups. A search opens BookListFragment with the BookQuery results.
 */
public class BookNavigator extends Fragment implements ItemClickListener {

    public String title;
    public RankFragment fragment;
    public View contentView;
    public EditText searchEdit;
    /**
     * Kept in a field so the result callback can read its succeeded flag and handler.
     */
    public LibraryCardTask groupTask;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        title = args != null ? args.getString("text") : null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        MainTabActivity.setTitleText(title);
        ConstantClass.setMainTitle(getActivity(), title, null);
        contentView = inflater.inflate(R.layout.hylib_book_navigator, container, false);
        searchEdit = (EditText) contentView.findViewById(R.id.search_edit);
        // The key listener gets the same EditText that submitSearch reads.
        searchEdit.setOnKeyListener(new EnterKeyListener(this, searchEdit));
        contentView.findViewById(R.id.search_btn).setOnClickListener(new ClearInputClickListener(this, searchEdit));
        contentView.findViewById(R.id.scan_btn).setOnClickListener(new ScanClickListener(this));

        fragment = new RankFragment();
        // The ranking lives in the child fragment manager, so it is tied to this fragment's
        // lifecycle.
        getChildFragmentManager().beginTransaction().replace(R.id.rank_container, fragment).commit();

        // Called after contentView is set, because the result callback looks up group_list inside
        // it.
        loadGroups();
        return contentView;
    }

    /** Groups {group,image,child:[{title,subtitle,numOfBooks,keyword}]}; a child searches its keyword. */
    public void loadGroups() {
        // A null session sends this request without login.
        groupTask = new LibraryCardTask(getActivity(), null, "BookSearchModel:BookGroups");
        groupTask.callbacks.add(new ResultCallback() {
            @Override
            public void onResult() {
                // Returns if the fetch failed or the fragment is no longer attached when the
                // result arrives. Without this, getActivity() would be null for the adapter.
                if (!groupTask.succeeded || getActivity() == null) {
                    return;
                }
                final List<Map<String, Object>> items = ((ListPageData) groupTask.handler).items;
                List<Map<String, String>> groups = new ArrayList<Map<String, String>>();
                final List<List<Map<String, String>>> children = new ArrayList<List<Map<String, String>>>();
                for (Map<String, Object> item : items) {
                    // Group maps are the item maps themselves. Index i in groups and children
                    // refers to the same item, which is how onChildClick finds a child's keyword.
                    groups.add((Map) item);
                    children.add((List<Map<String, String>>) item.get("child"));
                }
                ExpandableListView list = (ExpandableListView) contentView.findViewById(R.id.group_list);
                list.setAdapter(new BookGroupAdapter(getActivity(), groups, children));
                list.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
                    @Override
                    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                        // Searches the tapped child's "keyword" value.
                        openSearch(children.get(groupPosition).get(childPosition).get("keyword"));
                        return true;
                    }
                });
            }
        });
        groupTask.execute();
    }

    public void submitSearch(EditText input) {
        // An empty box shows a toast and searches nothing.
        if (input.getText().length() <= 0) {
            Toast.makeText(getActivity(), "請輸入搜尋文字", Toast.LENGTH_LONG).show();
        } else {
            openSearch(input.getText().toString());
        }
    }

    public void submitInput(EditText input) {
        submitSearch(input);
    }

    public void openSearch(String keyword) {
        Bundle arguments = new Bundle();
        arguments.putString("text", title);
        arguments.putString("module", "BookSearchModel");
        arguments.putString("method", "BookQuery");
        // The keyword is URL-encoded into the action. For example, "a b" becomes "input:a+b". The
        // raw keyword is also passed separately as "keyword".
        arguments.putString("action", "BookSearchModel:BookQuery&parameter=input:" + URLEncoder.encode(keyword));
        arguments.putString("keyword", keyword);
        arguments.putBoolean("zero", true);
        BookListFragment list = new BookListFragment();
        list.setArguments(arguments);
        // The result list replaces the whole tab content and is pushed on the back stack, so Back
        // returns here.
        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.realtabcontent, list);
        ft.setTransition(FragmentTransaction.TRANSIT_NONE);
        ft.addToBackStack(null);
        ft.commit();
    }

    public void showMessage(String title, String message, boolean cancelable) {
        new AlertDialog.Builder(getActivity()).setTitle(title).setMessage(message)
                .setCancelable(cancelable).setPositiveButton(R.string.common_confirm, null).show();
    }

    /** A barcode read by the scanner app is searched like a typed keyword. */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Acts only on the shared request code and only when the scanner returned a SCAN_RESULT; a
        // cancelled scan does nothing.
        if (requestCode == ConstantClass.defaultRequestCode && data != null && data.getStringExtra("SCAN_RESULT") != null) {
            openSearch(data.getStringExtra("SCAN_RESULT"));
        }
    }

    @Override
    public void onItemClick(View view, int position) {
        // Ranking row clicks are handled by RankFragment's static helper, using the child fragment
        // created in onCreateView.
        RankFragment.openRankItem(fragment, position);
    }
}
