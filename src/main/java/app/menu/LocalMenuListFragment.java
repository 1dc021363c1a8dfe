/*
 * Uses the menu parsing of MenuListFragment but shows rows through CellListAdapter. A tap opens
 * the target described by the Bundle stored for that row.
 */
package app.menu;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import app.ui.list.CellListAdapter;
import app.util.ConstantClass;

import jaltetix.mobilegip.hylib_mhu.R;

import java.io.Serializable;

public class LocalMenuListFragment extends MenuListFragment{

    @Override
    public void setupListView()
    {
        Bundle bundles = new Bundle();
        bundles.putSerializable("bundleItem", (Serializable) this.bundles);
        ListView listView = (ListView) rootView.findViewById(R.id.listView);
        this.adapter = new CellListAdapter(getActivity(), this.items, bundles);
        listView.setAdapter(this.adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {

            @Override
            public void onItemClick(AdapterView<?> arg0, View v, int position, long id)
            {
                // bundles is keyed by the row position given during parsing, so the tapped
                // position finds that entry's Bundle directly. A missing key passes null to
                // openTarget.
                Bundle bundles = (Bundle) LocalMenuListFragment.this.bundles.get(position);
                ConstantClass.openTarget(LocalMenuListFragment.this.getActivity(), bundles);
            }
        });
    }



}
