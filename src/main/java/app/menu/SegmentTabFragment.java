/*
 * Builds a segmented tab bar from menu XML and swaps the content under it with SegmentTabSwitcher.
 * onCreateView registers one tab per child element. TabHost itself shows only an empty placeholder
 * view, while the switcher, acting as the tab-change listener, creates the tab's fragment in the
 * realtabcontents container. Each switch detaches the previous tab's fragment and builds a fresh
 * one from the stored class and arguments.
 */
package app.menu;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import app.util.ConstantClass;
import app.util.MenuXmlLoader;

import jaltetix.mobilegip.hylib_mhu.R;
import jaltetix.phone.gip.MainTabActivity;

import java.util.HashMap;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Builds a TabHost with one tab per child element of the "Node" element whose id matches this
 * fragment's "id" argument. Each tab shows a MultilayerMenuListFragment.
 */
public class SegmentTabFragment extends Fragment {

	public static Element menuDocument;
	public MenuXmlLoader config;
	public NodeList nodes;
	public TabHost tabHost;
	public SegmentTabSwitcher switcher;
	private final Bundle mSaveState = new Bundle();
	private final HashMap<String, Integer> mTabPositions = new HashMap<String, Integer>();
	public String nodeId;
	public String text;
	public View rootView = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ConstantClass.logDebug("MenuTypeSegment", "onCreate");
		Bundle args = getArguments();
		 
		 	 nodeId = args.getString("id");
		 	 text = args.getString("text");
		 	 
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		container.removeAllViews();
		rootView = inflater.inflate(R.layout.segment_tab, container, false); 
		tabHost = (TabHost) rootView.findViewById(R.id.TabHost01);
		// TabHost requires setup before tabs are added when it is found in a layout.
		tabHost.setup();
		
		switcher = new SegmentTabSwitcher(getActivity(), tabHost,
				R.id.realtabcontents);
		
		 config = MenuXmlLoader.getInstance();
		 menuDocument = config.getXmlRoot(getActivity());
		 nodes = menuDocument.getElementsByTagName("Node");
		 
		 for (int i = 0; i < nodes.getLength(); i++) {
				if(nodes.item(i).getNodeType() == Node.ELEMENT_NODE ) {							
					Element el = (Element)nodes.item(i);
					if(el.getAttribute("id").equals(nodeId)){
						
						NodeList nd = el.getChildNodes();
						for (int j = 0; j < nd.getLength(); j++) {
							 if(nd.item(j).getNodeType() == Node.ELEMENT_NODE){
								 Element e = (Element) nd.item(j);
								 Bundle bundle = new Bundle();
								 bundle.putString("id", e.getAttribute("id"));
								 bundle.putString("text", e.getAttribute("text"));
								 
								 // The child's id is the tab tag and its text is the label. The
								 // bundle passes both to MultilayerMenuListFragment, which uses "id" to
								 // find its own Node.
								 switcher.addTab(tabHost.newTabSpec(e.getAttribute("id"))
											.setIndicator(e.getAttribute("text")),
										MultilayerMenuListFragment.class, bundle);
									
							 }
						}
					}
				}

		 }
		 
		 MainTabActivity.setTitleText(text);
		 return rootView;
	}

	public static class SegmentTabSwitcher implements
			TabHost.OnTabChangeListener {

		public final FragmentActivity activity;
		public final TabHost tabHost;
		public final int containerId;
		/**
		 * Keyed by tab tag, which is the child element's id; duplicate ids keep only the last
		 * TabInfo.
		 */
		public final HashMap<String, TabInfo> tabs = new HashMap<String, TabInfo>();
		public TabInfo lastTab;

		public SegmentTabSwitcher(FragmentActivity activity, TabHost mTabHost,
				int containerId) {
			this.activity = activity;
			this.tabHost = mTabHost;
			this.containerId = containerId;
			// Set before any addTab, since TabHost makes the first added tab current and reports
			// that through this listener.
			mTabHost.setOnTabChangedListener(this);
		}

		public static class DummyTabContentFactory implements
				TabHost.TabContentFactory {

			public final Context mContext;

			public DummyTabContentFactory(Context context) {
				mContext = context;
			}

			@Override
			public View createTabContent(String tag) {
				// The real tab content is a fragment in containerId, so TabHost gets a zero-sized
				// empty view.
				View v = new View(mContext);
				v.setMinimumWidth(0);
				v.setMinimumHeight(0);
				return v;
			}
		}

		public static final class TabInfo {
			public final String tag;
			public final Class<?> fragmentClass;
			public final Bundle args;
			/**
			 * Set when the tab is shown, and replaced by a new instance on every switch to the
			 * tab.
			 */
			public Fragment fragment;

			public TabInfo(String _tag, Class<?> _class, Bundle _args) {
				tag = _tag;
				fragmentClass = _class;
				args = _args;
			}

		}

		public void addTab(TabHost.TabSpec tabSpec, Class<?> _class, Bundle _args) {
			tabSpec.setContent(new DummyTabContentFactory(activity));
			String tag = tabSpec.getTag();

			TabInfo info = new TabInfo(tag, _class, _args);

			// A fragment left under this tag in the activity's manager is detached so it does not
			// sit over the current tab.
			info.fragment = activity.getSupportFragmentManager()
					.findFragmentByTag(tag);
			if (info.fragment != null && !info.fragment.isDetached()) {
				FragmentTransaction ft = activity.getSupportFragmentManager()
						.beginTransaction();
				ft.detach(info.fragment);
				ft.commit();
			}
			tabs.put(tag, info);
			tabHost.addTab(tabSpec);
		}

		@Override
		public void onTabChanged(String tabId) {
			// Reselecting the current tab changes nothing; an unknown tag gives null, which only
			// detaches the last fragment.
			TabInfo newTab = this.tabs.get(tabId);
			if (lastTab != newTab) {
				FragmentTransaction ft = activity.getSupportFragmentManager()
						.beginTransaction();
				if (lastTab != null) {
					if (lastTab.fragment != null) {
						ft.detach(lastTab.fragment);
					}
				} else {
					ConstantClass.logDebug("MainTabActivity", "mLastTab == null");
				}
				if (newTab != null) {
					// A new fragment is built on every switch, so a tab's earlier list state is
					// not kept.
					newTab.fragment = Fragment.instantiate(activity,
							newTab.fragmentClass.getName(), newTab.args);
					ft.add(containerId, newTab.fragment, newTab.tag);

					if (newTab.fragment != null) {
						
						// Pops the top entry of the activity's back stack, which can be a page
						// pushed from a list row by MenuItemClickListener.
						activity.getSupportFragmentManager().popBackStack();
						
						ft.replace(containerId, newTab.fragment);
						ft.attach(newTab.fragment);
					}
				}
				// Recorded before commit so the next switch detaches this fragment.
				lastTab = newTab;
				
				ft.commit();
				
			}
		}

	}	
	
}
