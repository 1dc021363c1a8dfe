/*
 * Loads this list's items in the background with an ItemLoader and fills the ListView from the
 * result. The request is built from action and tmpParams. A callback, run when loading ends,
 * stores the data source, stamps an optional image id into each item and sets up a "t8" adapter.
 * It also attaches a click listener that reads the same data source. onStop and onDestroy cancel a
 * load still in progress.
 */
package app.account.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.widget.ListView;

import androidx.fragment.app.FragmentManager;

import e.a.d.sync.ItemLoader;
import e.a.d.sync.ResultCallback;
import app.core.handler.ItemDataSource;
import app.ui.list.BaseListAdapter;
import app.ui.list.Template8Adapter;
import app.util.ConstantClass;
import common.text.StringHelper;

import jaltetix.mobilegip.hylib_mhu.R;

import java.util.ArrayList;
import java.util.Map;

public class ItemListFragment extends BookListFragment {

    /**
     * Kept so the lifecycle methods can cancel an unfinished load.
     */
    public ItemLoader itemLoader;

    /**
     * Set only in the load callback; ListItemClickListener reads it, so item clicks assume loading
     * has finished.
     */
    public ItemDataSource dataSource;

    public ArrayList<Map<String, Object>> items;
    /**
     * Read from the "image" argument; getInt gives 0 when it is absent, and 0 means no image is
     * stamped.
     */
    public int imageId;

    @Override
    public void reloadData() {
        String action = StringHelper.appendPair(new StringBuilder(), this.action, tmpParams);
        itemLoader = new ItemLoader(getActivity(), null, action);
        itemLoader.callbacks.add(new ResultCallback() {
            @Override
            public void onResult() {
                dataSource = (ItemDataSource) itemLoader.handler;
                items = dataSource.getItems();
                // With no items, a dialog offers to pop back; the list below is still set up, just
                // empty.
                if (items.size() == 0) {
                    new AlertDialog.Builder(getActivity())
                            .setTitle(title).setMessage(R.string.hylib_lp_no_data)
                            .setPositiveButton(R.string.common_confirm, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    FragmentManager manager = getActivity().getSupportFragmentManager();
                                    manager.popBackStack();
                                }
                            }).show();
                }
                // Stops when the fragment is no longer attached, so the list views are not
                // touched.
                if (getActivity() == null) {
                    return;
                }
                if (imageId != 0) {
                    for (Map<String, Object> item : items) {
                        // The same image id is put on every item, for the adapter to read.
                        item.put("imageId", imageId);
                    }
                }
                ListView listView = (ListView) contentView.findViewById(R.id.listView);
                BaseListAdapter adapter = ConstantClass.createTabPage(getActivity(),
                        "t8", items, null);
                // Text styles apply only when the factory returns a Template8Adapter.
                if (adapter instanceof Template8Adapter) {
                    ((Template8Adapter) adapter).textStyles = dataSource.getTextStyles();
                }
                listView.setAdapter(adapter);
                listView.setOnTouchListener(scrollListener);
                listView.setOnItemClickListener(new ListItemClickListener(ItemListFragment.this));
            }
        });
        itemLoader.execute();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments must be non-null, so the fragment needs arguments when created.
        imageId = getArguments().getInt("image");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (itemLoader != null && itemLoader.getStatus() != AsyncTask.Status.FINISHED) itemLoader.cancel(true);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stopping also cancels the load; a later reloadData starts a new loader.
        if (itemLoader != null && itemLoader.getStatus() != AsyncTask.Status.FINISHED) itemLoader.cancel(true);
    }

    /**
     * Empty and without a super call, so the parent's menu items are not added.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    }
}
