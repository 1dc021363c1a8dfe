/*
 * Maps a tapped row to a new page. The row position selects the Bundle that
 * MultilayerMenuListFragment built for it. The menutype and targetType values in that Bundle
 * choose which fragment replaces the realtabcontent container, with the Bundle as its arguments.
 */
package app.menu;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.listpage.HtmlFragment;
import app.listpage.ListPageFragment;

import jaltetix.mobilegip.hylib_mhu.R;

/**
 * Opens the page for a MultilayerMenuListFragment row, driven by the Bundle stored under that row's
 * position.
 */
public class MenuItemClickListener implements AdapterView.OnItemClickListener {

	/**
	 * Held to reach its bundles map and its activity's fragment manager on each click.
	 */
	public final MultilayerMenuListFragment owner;
	
	public MenuItemClickListener(MultilayerMenuListFragment fragment){
		super();
		owner = fragment;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
		 Fragment listPage = null;
		 FragmentTransaction ft =null;
		 Bundle bd = (Bundle) owner.bundles.get(position);
		 
		// A "list" menutype takes precedence: breaking out of this block skips the targetType
		// checks. Any targetType other than "lp" and "html" leaves the page unchanged.
		list:{
			 
			//list in list
			if(bd.getString("menutype").equals("list")){
				
				listPage = new MenuListFragment();
				ft  = owner.getActivity().getSupportFragmentManager().beginTransaction();
				listPage.setArguments((Bundle) owner.bundles.get(position));
				ft.replace(R.id.realtabcontent, listPage);
				ft.setTransition(FragmentTransaction.TRANSIT_NONE);
				// Added to the back stack so Back returns to this menu list.
				ft.addToBackStack(null);
				ft.commit();
				break list;
			}
			
			
			if(bd.getString("targetType").equals("lp")){
				
				listPage = new ListPageFragment();
				ft  = owner.getActivity().getSupportFragmentManager().beginTransaction();
				listPage.setArguments((Bundle) owner.bundles.get(position));
				ft.replace(R.id.realtabcontent, listPage);
				ft.setTransition(FragmentTransaction.TRANSIT_NONE);
				ft.addToBackStack(null);
				ft.commit();				
			}else if (bd.getString("targetType").equals("html")){
				
					listPage = new HtmlFragment();
				ft = owner.getActivity().getSupportFragmentManager().beginTransaction();
				listPage.setArguments((Bundle) owner.bundles.get(position));
				ft.replace(R.id.realtabcontent, listPage);
				ft.setTransition(FragmentTransaction.TRANSIT_NONE);
				ft.addToBackStack(null);
				ft.commit();
				
			}
		}
	}
	
}
