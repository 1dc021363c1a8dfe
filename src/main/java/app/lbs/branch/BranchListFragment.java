/*
 * Lists keep sites with a search box and a toggle between two orderings. Pressing Enter in the box
 * or tapping the search icon stores the typed keyword and calls reloadData. reloadData asks
 * KeepSiteDao for matches in mode 0, or in mode 1 queries the KeepSiteInfo table directly, ordered
 * by district and then by stroke count. It then hands the list to KeepSiteAdapter and scrolls to
 * the top. Tapping a row opens BranchDetailFragment for the keep site id held in the row view's
 * tag, with isFromLbs "0", so that page's address button opens a fresh map.
 */
package app.lbs.branch;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.account.ui.BaseFormFragment;
import app.util.ConstantClass;

import jaltetix.mobilegip.hylib_mhu.R;

import java.util.ArrayList;

public class BranchListFragment extends BaseFormFragment {
    public EditText searchEdit;
    public ImageView searchIcon;
    public ListView branchListView;
    public KeepSiteAdapter adapter;
    public String text;
    /**
     * 0 runs a dao keyword search and 1 runs the district and stroke-count query; reloadData also
     * copies this into adapter.groupMode.
     */
    public int sortMode = 0;
    /**
     * Starts empty because reloadData runs from onCreateView before any search has been typed.
     */
    public String keyword = "";
    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        String assetsFolder = ConstantClass.assetsFolder;
        text = args.getString("text");
    }

    @Override
    public void onCreateOptionsMenu (Menu menu, MenuInflater inflater) {
        // Item id 100 is the one onOptionsItemSelected checks, and the title names the ordering
        // that a tap switches to.
        menu.add(0,100,0,"依行政區").setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
    }

    @Override
    public boolean onOptionsItemSelected (MenuItem item) {
        if(item.getItemId()==100) {
            // Each tap flips the mode and relabels the item with the other choice. For example, a
            // tap in mode 0 sets mode 1 and shows the stroke-order label, then the list reloads in
            // the new order.
            if(sortMode == 0) {
                sortMode = 1;
                item.setTitle("依筆順");
            } else {
                sortMode = 0;
                item.setTitle("依行政區");
            }
            reloadData();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ConstantClass.setMainTitle(getActivity(), text, null);

        contentView = inflater.inflate(R.layout.hylib_lbs_all_branch,container,false);

        searchEdit = (EditText) contentView.findViewById(R.id.lbs_search_edit);

        searchEdit.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, android.view.KeyEvent event) {
                // If the event is a key-down event on the "enter" button
                if ((event.getAction() == KeyEvent.ACTION_DOWN) && ((keyCode == KeyEvent.KEYCODE_DPAD_CENTER)|| (keyCode == KeyEvent.KEYCODE_ENTER))) {
                    // 按下ENTER, 要執行按放大鏡功能
                    // 並隱藏鍵盤
                    searchIcon.performClick();
                    // Returning true consumes the Enter key so the EditText does not also process
                    // it.
                    return true;
                }
                return false;
            }
        });

        searchEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The keyboard is hidden whenever the box loses focus, not only after a search.
                if(!hasFocus) {
                    //hide keyboard
                    InputMethodManager inputManager = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
                }
            }
        });

        searchIcon = (ImageView) contentView.findViewById(R.id.lbs_search_icon);
        searchIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

                inputManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                // The keyword is read only here, so typing alone does not change the list until
                // the user submits.
                keyword = searchEdit.getEditableText().toString();
                reloadData();
            }
        });


        adapter = new KeepSiteAdapter(getActivity());
        branchListView = (ListView) contentView.findViewById(R.id.lbs_branch_list);
        branchListView.setAdapter(adapter);

        branchListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                Bundle args = getArguments();
                // The fragment's own argument bundle is reused, so its "text" entry reaches the
                // detail page, which uses it as the activity title.
                args.putString("keepSiteId", view.getTag().toString());
                args.putString("isFromLbs","0");
                Fragment frag = new BranchDetailFragment();
                frag.setArguments(args);
                transaction.replace(R.id.realtabcontent, frag);
                transaction.setTransition(FragmentTransaction.TRANSIT_NONE);
                transaction.addToBackStack(null);
                transaction.commit();
            }
        });
        // The first load happens before the view is returned, so the list is filled on first
        // display.
        reloadData();

        return contentView;
    }

    @Override
    public void reloadData() {
        // The adapter is given the mode before its items so it groups them to match the query
        // used.
        adapter.groupMode = sortMode;
        KeepSiteDao dao = new KeepSiteDao(getActivity());
        if(sortMode==0) {
            adapter.setItems(dao.searchKeepSites(keyword));
        } else {
            ArrayList<Branch> list = new ArrayList<Branch>();
            Cursor cursor = null;
            try {
                // The unfiltered query is opened first and is replaced below only when a keyword
                // is present.
                cursor = dao.database.query("KeepSiteInfo", null, null, null, null, null, "district,strokeCount");
                // A null or whitespace-only keyword keeps the whole table. A keyword such as "abc"
                // becomes the bound pattern "%abc%", matching any name or address that contains
                // it.
                if(keyword != null && keyword.trim().length() > 0) {
                    String pattern = "%" + keyword + "%";
                    // The first cursor is closed before being replaced, so only one stays open.
                    cursor.close();
                    cursor = dao.database.query("KeepSiteInfo", null,
                            "name like ? or address like ?", new String[]{pattern, pattern}, null, null,
                            "district,strokeCount");
                }
                // Reads getCount rows from the first one onward, turning each into a Branch
                // through the dao.
                if(cursor.moveToFirst()) {
                    for (int i = 0; i < cursor.getCount(); i++) {
                        list.add(dao.readKeepSite(cursor));
                        cursor.moveToNext();
                    }
                }
            } catch (Exception e) {
                // On failure the list keeps whatever rows were read before the exception.
                e.getMessage();
            } finally {
                if(cursor != null) {
                    cursor.close();
                }
                // The database is closed after every load, and each reload creates a new dao.
                dao.database.close();
                SQLiteDatabase.releaseMemory();
            }
            adapter.setItems(list);
        }
        adapter.notifyDataSetChanged();
        // Jumps back to the first row so a new result set is not shown from the old scroll
        // position.
        branchListView.setSelection(0);
    }
}
