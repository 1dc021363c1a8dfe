/*
 * Handles a tap on a bus route row. It copies seven route fields from the tapped row's map into
 * the owning KaohsiungBusFragment's arguments Bundle. It then replaces the realtabcontent
 * container with a BusListFragment that receives that Bundle, and adds the step to the back stack.
 * Which map is read depends on the search field: when the field is empty the row comes from the
 * list passed in, otherwise from the owner's adapter.
 */
package app.absence;

import android.view.View;
import android.widget.AdapterView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import common.text.StringHelper;
import jaltetix.mobilegip.hylib_mhu.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BusItemClickListener implements AdapterView.OnItemClickListener {
	public final KaohsiungBusFragment owner;
	/**
	 * The same list object the adapter was built on; once the adapter is filtered, its positions
	 * no longer line up with this list.
	 */
	public final List<Map<String, Object>> list;
	
	public BusItemClickListener(KaohsiungBusFragment owner, List<Map<String, Object>> list) {
		this.owner = owner;
		this.list = list;
	}
	
	@Override
	public void onItemClick(AdapterView<?> adapter, View v, int position,
			long id) {
		// An empty search field means position indexes list directly; otherwise position is
		// resolved through owner.adapter, which follows what the list view currently shows.
		if (owner.searchInput.getText().toString().length() == 0) {
			// The seven keys copied here are the same ones LoadBusDataTask puts into each row map.
			StringHelper.copyToBundle(this.list.get(position), "ID", owner.arguments, "ID");
			
			StringHelper.copyToBundle(this.list.get(position), "ddesc", owner.arguments, "ddesc");
			
			StringHelper.copyToBundle(this.list.get(position), "ProviderId", owner.arguments, "ProviderId");
			
			StringHelper.copyToBundle(this.list.get(position), "nameZh", owner.arguments, "nameZh");
			
			StringHelper.copyToBundle(this.list.get(position), "gxcode", owner.arguments,"gxcode");
			
			StringHelper.copyToBundle(this.list.get(position), "departureZh", owner.arguments, "departureZh");
			
			StringHelper.copyToBundle(this.list.get(position), "destinationZh", owner.arguments, "destinationZh");
			
			// owner.arguments, now holding the tapped route's fields, becomes the new fragment's
			// arguments; addToBackStack(null) lets Back return to the bus list.
			FragmentTransaction ft = owner.getActivity().getSupportFragmentManager().beginTransaction();
			Fragment busListFm = new BusListFragment();
			busListFm.setArguments(owner.arguments);
			ft.replace(R.id.realtabcontent, busListFm);
			ft.setTransition(FragmentTransaction.TRANSIT_NONE);
			ft.addToBackStack(null);
			ft.commit();	
		} else {
			Map<String,Object> selectedItem = new HashMap<String, Object>(); 
			// The adapter's current item at this position; with a filter applied this can differ
			// from list.get(position).
			selectedItem = (Map<String, Object>) owner.adapter.getItem(position);
			
			StringHelper.copyToBundle(selectedItem, "ID", owner.arguments, "ID");
			
			StringHelper.copyToBundle(selectedItem, "ddesc", owner.arguments, "ddesc");
			
			StringHelper.copyToBundle(selectedItem, "ProviderId", owner.arguments, "ProviderId");
			
			StringHelper.copyToBundle(selectedItem, "nameZh", owner.arguments, "nameZh");
			
			StringHelper.copyToBundle(selectedItem, "gxcode", owner.arguments, "gxcode");
			
			StringHelper.copyToBundle(selectedItem, "departureZh", owner.arguments, "departureZh");
			
			StringHelper.copyToBundle(selectedItem, "destinationZh", owner.arguments, "destinationZh");
			
			FragmentTransaction ft = owner.getActivity().getSupportFragmentManager().beginTransaction();
			Fragment busListFm = new BusListFragment();
			busListFm.setArguments(owner.arguments);
			ft.replace(R.id.realtabcontent, busListFm);
			ft.setTransition(FragmentTransaction.TRANSIT_NONE);
			ft.addToBackStack(null);
			ft.commit();
		}
	}

}
