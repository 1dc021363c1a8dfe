/*
 * Shows a list of news-style entries, built from the inherited items and bundles, in a ListView,
 * and opens each entry's targetUrl in an outside viewer when it is tapped. onCreateView inflates
 * the layout and reads the "text" argument before calling setupListView, which needs rootView. It
 * then sets the titles and registers this fragment with the DateChooser in the same layout.
 */
package app.menu;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import app.ui.list.LibraryNewsAdapter;
import app.util.ConstantClass;

import jaltetix.mobilegip.hylib_mhu.R;
import jaltetix.phone.gip.MainTabActivity;
import jaltetix.phone.utils.DateChooser;

import java.io.Serializable;

public class ItemListFragment extends MenuListFragment {
	public String text;
	public DateChooser dateChooser;
	@Override
	public void setupListView() {
		Bundle bundle = new Bundle();
		// The whole bundles map goes to the adapter as one serializable value under "bundleItem".
		bundle.putSerializable("bundleItem", (Serializable) bundles);
		
		ListView lv =(ListView)rootView.findViewById(R.id.listView);		
		
		adapter = new LibraryNewsAdapter(getActivity(),items, bundle);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent;
				// The URL comes from the adapter's own news list at the tapped position, not from
				// items.
				String link = ((LibraryNewsAdapter)adapter).news.get(position).targetUrl;
				intent = new Intent(Intent.ACTION_VIEW,Uri.parse(link));
				startActivity(intent);
			}
			
		});
	}
	
	
	   @Override
	   public View onCreateView(LayoutInflater inflater, ViewGroup container,
	                            Bundle savedInstanceState) {
		   container.removeAllViews();
		   
		   rootView = inflater.inflate(R.layout.list_tpml2, container, false);
		   
		Bundle args = getArguments();
		 
		 	 text = args.getString("text");

		setupListView();

		 MainTabActivity.setTitleText(text);
		 ConstantClass.setActivityTitle(getActivity(), text);
		 
		 dateChooser=(DateChooser)rootView.findViewById(R.id.dateChooser);
		 dateChooser.setMenuTypeListForTPML2(this);

		   return rootView;
	   }
}
