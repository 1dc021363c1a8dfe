/*
 * Shows a list filled by MenuLoadTask instead of the local menu XML. onCreateView inflates the
 * list layout, reads the title and calls setupListView. That binds a Template2Adapter, starts the
 * load with MenuUpdateListener registered, and opens each tapped row's targetUrl in a viewing app.
 * The parent's onCreateView is replaced, so its parsing into items does not run here.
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

import e.a.d.sync.MenuLoadTask;
import app.ui.list.Template2Adapter;
import app.util.ConstantClass;

import jaltetix.mobilegip.hylib_mhu.R;
import jaltetix.phone.gip.MainTabActivity;

import java.io.Serializable;

public class ServerMenuListFragment extends MenuListFragment{

	public String pageTitle;
	
	public ServerMenuListFragment() {
		super();
	}
	
	@Override
	public void setupListView(){
		Bundle bundles = new Bundle();
		bundles.putSerializable("bundleItem", (Serializable) this.bundles);
		ListView listView = (ListView) rootView.findViewById(R.id.listView);
		this.adapter = new Template2Adapter(getActivity(), this.items, bundles);
		listView.setAdapter(this.adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View v, int position,
                    long id) {

            	// The URL comes from the adapter's books list, not from bundles, so it reflects
            	// whatever the load filled in. A null URL makes Uri.parse throw.
            	String linkUrl = ((Template2Adapter) ServerMenuListFragment.this.adapter).books.get(position).targetUrl;

            	Intent in = new Intent(Intent.ACTION_VIEW, Uri.parse(linkUrl));
    			startActivity(in);
        

            }
        });
		
		MenuLoadTask asyncLoad = new MenuLoadTask(getActivity());
		// The listener is added to callbacks before execute, so it is in place when the task
		// finishes.
		MenuUpdateListener listener = new MenuUpdateListener(this,asyncLoad);
		asyncLoad.callbacks.add(listener);
		asyncLoad.execute();
	}
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
    	// container is used without a null check, so this fragment must be added to a parent view.
    	container.removeAllViews();
        rootView = inflater.inflate(R.layout.list, container, false);
        
        Bundle bundle = getArguments();
        
        pageTitle = bundle.getString("text");
        
        setupListView();

        MainTabActivity.setTitleText(pageTitle);
        ConstantClass.setActivityTitle(getActivity(), pageTitle);
        return rootView;
    }

	
}
