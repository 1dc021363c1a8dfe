/*
 * Shows the menu's "Page" elements as swipeable pages, each rendered by a MenuGridFragment.
 * onCreate reads the arguments, collects every Page element in the document and creates the
 * adapter on the child fragment manager. onCreateView, which runs after it, installs that adapter
 * with the page count and opens the middle page.
 */
package app.menu;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.util.ConstantClass;
import app.util.MenuXmlLoader;

import jaltetix.mobilegip.hylib_mhu.R;
import jaltetix.phone.gip.MainTabActivity;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class PagedFragment extends BaseFragment  {

	public PageAdapter adapter;
	public int pageCount = 1;
	public static Element menuDocument;
	public String backgroundImage;
	public String title;
	public FragmentManager fm;
	public MenuXmlLoader config;
	public NodeList pages;
	public ViewPager pager;
	public View rootView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		MainTabActivity.setTitleText(title);
		ConstantClass.setMainTitle(getActivity(),title,null);
		
		container.removeAllViews();

		rootView = inflater.inflate(R.layout.mp_page_based, container, false);
		ImageView imgBg = (ImageView)rootView.findViewById(R.id.imgPageBg);
		
		if (backgroundImage!=null && backgroundImage.length()>0) {
			Drawable dr = ConstantClass.loadDrawable(getActivity(), backgroundImage);
			imgBg.setImageDrawable(dr);
		}		
		pager = (ViewPager) rootView.findViewById(R.id.pager);
		pager.setAdapter(adapter);
		
		// setCount ignores values below 0; a document with no Page elements shows no page.
		adapter.setCount(pageCount);
		// Starts on the middle page: 5 pages give ceil(2.5) - 1 = 2, and 4 pages give 2 - 1 = 1.
		pager.setCurrentItem((int)Math.ceil(1.0*pageCount/2.) - 1);
		adapter.notifyDataSetChanged();
		
		
		return rootView;
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();

		title = args.getString("text");
		backgroundImage = args.getString("backgroundimage");		

		config = MenuXmlLoader.getInstance();
		menuDocument = config.getXmlRoot(getActivity());
		// Page elements are collected from the whole document, not from under one Node.
		pages = menuDocument.getElementsByTagName("Page");
		pageCount = pages.getLength();
		// The child fragment manager makes this fragment the owner of the page fragments.
		fm = getChildFragmentManager();
		adapter = new PageAdapter(fm);
		String hideTabbar = args.getString("hideTabbar");
		
		// Only the exact string "true" hides the activity's tab bar; nothing in this class shows
		// it again.
		if (hideTabbar != null && hideTabbar.equals("true")){
			if(MainTabActivity.instance.findViewById(R.id.tab_bar_container)!=null){
				RelativeLayout tab = (RelativeLayout) MainTabActivity.instance
						.findViewById(R.id.tab_bar_container);

				tab.setVisibility(View.GONE);
			}
		}

	}
	
	public class PageAdapter extends FragmentStatePagerAdapter {
				
		/**
		 * Starts at 1 and is replaced by setCount in onCreateView.
		 */
		public int count= 1;
		public PageAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int itemPosition) {
			// Positions past the Page list get no fragment.
			if (itemPosition >= pageCount)
				return null;

			// Each position gets a new MenuGridFragment for the Page at the same index.
			Fragment f = new MenuGridFragment(pages.item(itemPosition));
			return f;
		}

		@Override
		public int getCount() {
			return count;
		}
		
		public void setCount(int cnt) {
			if(cnt >= 0){
				count = cnt;
			}				
		}

	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
	}
	
}
