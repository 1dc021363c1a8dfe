/*
 * Shows a list page loaded from websiteLp plus targetId, drawn in one of two layouts chosen by
 * pageData.displayType. TAB shows category buttons above a ListView of the selected category's
 * articles. SECTION shows, inside a scroll view, a header and a ViewPager for each category, each
 * holding that category's articles. onCreate reads the arguments, onCreateView inflates the layout
 * and wires the optional local search, and onResume finds the views and then either redraws the
 * data held in pageData or starts a request with pageData as both callback and listener. A daemon
 * Timer started in onResume and cancelled in onPause posts to handler, which moves every pager
 * forward, first after 3 s and then every 4 s. The package's listeners read and change pageData,
 * selectedCategory, listAdapter and clearSearchButton directly.
 */
package app.listpage;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.ui.list.TwoLevelTabAdapter;
import app.absence.ArticleListParser;
import app.absence.ArticleListParser.Article;
import app.absence.ArticleListParser.Category;
import app.absence.ArticleListParser.DisplayType;
import app.absence.ListDataListener;
import app.net.JsonRequestTask;
import app.util.TrackerManager;
import app.util.ConstantClass;

import jaltetix.mobilegip.hylib_mhu.R;
import jaltetix.phone.gip.MainTabActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class TwoLevelsListFragment extends Fragment implements ListDataListener {
	
	/**
	 * Taken from the "text" argument, or from "Title" when "text" is absent.
	 */
	public String title;
	public String targetId;
	public boolean localSearchEnabled;
	/**
	 * Set in onCreate and used as the Context for every view built in code.
	 */
	public Context activity;
    public Button clearSearchButton;
    public EditText searchText;
	
	public View rootView;
	public ListView listView;
	/**
	 * In SECTION mode, holds one pager per section in display order. onCreateView sets it back to
	 * null.
	 */
	public List<ViewPager> pagers;
	public LinearLayout sectionContainer;
	public ScrollView scrollView;
	public ProgressBar progressBar;
	
	public ArticleListParser pageData;
	public TwoLevelTabAdapter listAdapter;
	public List<Category> sections;
	/**
	 * Index into pageData.categoryCodes of the shown tab. The tab buttons, the item click listener
	 * and the search watcher all use it to pick rows.
	 */
	public int selectedCategory = 0;
	
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ConstantClass.logDebug("TargetTypeTwoLevelsLP", "onCreate");
        
        Bundle args = getArguments();
        activity = getActivity();
        title =  args.getString("text");
        if( title == null ) title = args.getString("Title");
        // A targetId assigned before onCreate wins over the argument.
        if( targetId == null ) targetId = args.getString("targetId");
        String enable =  args.getString("enableLocalSearch");
        // Search is turned on only by the string "true", in any letter case. A missing or other
        // value leaves it off.
        if( (enable != null) && enable.equalsIgnoreCase("true")) {
        	this.localSearchEnabled = true;
        }
        TrackerManager.trackScreen(title);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        ConstantClass.setMainTitle(getActivity(), title, null);
        // Removes whatever views the container already holds, so only this page is shown in it.
        parent.removeAllViews();
    	ConstantClass.logDebug("TargetTypeTwoLevelsLP", "onCreateView");
        rootView = inflater.inflate(R.layout.two_level_list_page, parent, false);
        pagers = null; // the section pagers of a former view are not in this one
        LinearLayout searchPanel = (LinearLayout)rootView.findViewById(R.id.searchPanel);
        // When search is off, clearSearchButton and searchText stay unset and no text watcher is
        // attached.
        if( this.localSearchEnabled ) {
        	searchPanel.setVisibility(View.VISIBLE);
            clearSearchButton = (Button)rootView.findViewById(R.id.btnClearSearchText);
            clearSearchButton.setVisibility(View.GONE);
            searchText = (EditText)rootView.findViewById(R.id.txtSearchText);
        	clearSearchButton.setOnClickListener(new ClearSearchClickListener(this));
            searchText.addTextChangedListener(new SearchTextWatcher(this)); 
        }
    	ConstantClass.logDebug("TargetTypeTwoLevelsLP", "onCreateView, contentView = " + rootView);
        return rootView;
    }
    
    public Timer refreshTimer;

    @Override
    public void onPause() {
    	ConstantClass.logDebug("TargetTypeTwoLevelsLP", "onPause");
        if (refreshTimer != null) {
            refreshTimer.cancel();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        ConstantClass.logDebug("TargetTypeTwoLevelsLP", "onResume");
        // Views are looked up again on each resume, because onCreateView may have inflated a new
        // rootView since the last resume.
        listView = (ListView)rootView.findViewById(R.id.main_list_view);
        scrollView = (ScrollView)rootView.findViewById(R.id.section_style_scrollview);
        sectionContainer = (LinearLayout)rootView.findViewById(R.id.section_style_views_container);
		if( this.title != null && this.title.length() > 0 ) {
			MainTabActivity.setTitleText(this.title);
        }
		progressBar = (ProgressBar)rootView.findViewById(R.id.progress_bar);
		DisplayMetrics displaymetrics = new DisplayMetrics();
	    getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
	    // The screen width is used for section heights. For example, 1080 px × 0.38 = 410.4, which
	    // rounds to 410.
	    screenWidth = displaymetrics.widthPixels;

	    // Data already held in pageData is redrawn without a new request. Otherwise a request is
	    // made only when targetId is non-empty.
	    if(dataLoaded && pageData != null) {
	    	ConstantClass.logDebug("TargetTypeTwoLevelsLP", "display loaded data directly");
	    	displayLoadedData();
		} else {
			if( this.targetId != null && this.targetId.length() > 0 ) {
				pageData = new ArticleListParser(this.targetId);
				// The parser reports results back to this fragment through the ListDataListener
				// interface.
				pageData.listener = this;
				String urlStr = ConstantClass.websiteLp + pageData.targetId;
				ConstantClass.logDebug("ListPageDAO", "urlStr = " + urlStr);
				JsonRequestTask request = new JsonRequestTask();
				request.callback = pageData;
				// RequestTask is an inner class of JsonRequestTask, so it is created through the
				// request. owner ties it back to that request.
				JsonRequestTask.RequestTask worker = request.new RequestTask(null);
				worker.owner = request;
				// The parameters are the URL, the HTTP method and a format tag.
				worker.execute(urlStr + "", "GET", "XML");
			}
		}
		// Any earlier timer is cancelled before a new one is created, so at most one timer runs. A
		// cancelled Timer cannot be scheduled again, which is why a new one is made.
		if( refreshTimer!= null ) refreshTimer.cancel();
    	refreshTimer = new Timer(true); 
    	try{
	       refreshTimer.schedule(new TimerTask() {
		       @Override
			      public void run() {
		    	   // The timer thread does not touch views itself. It only posts message 1, and
		    	   // the page change runs on the thread that owns handler.
		    	   Message msg = new Message();
		    	   msg.what = 1;
		    	   handler.sendMessage(msg);
			      }
			    }, 3000, 4000);
    	}catch(Exception ex) {
    	}
    }
    @Override
    public void onDestroyView() {
        // The section pages belong to this view's pagers; they go with it.
        if (pagers != null) {
            for (ViewPager pager : pagers) {
                // Removing the adapters lets the pages go with the destroyed view. A later view
                // builds fresh pagers.
                pager.setAdapter(null);
            }
        }
        super.onDestroyView();
    }

    @Override
    public void onStart() {
    	ConstantClass.logDebug("TargetTypeTwoLevelsLP", "onStart");
        super.onStart();
    }

    @Override
    public void onStop() {
    	ConstantClass.logDebug("TargetTypeTwoLevelsLP", "onStop");
        super.onStop();
    }

	public int screenWidth = 0;
	
    // Advances every section pager to its next page
    public Handler handler = new Handler(){
	       @Override
	       public void handleMessage(Message msg) {
	           if(msg.what == 1){
	        	   ConstantClass.logDebug("TargetTypeTwoLevelsLP", "next page");
	        	   if( pagers != null && pagers.size() > 0 ){
	        		   for(int i=0; i < pagers.size(); i++ ){
	        			   int articleCount = pagers.get(i).getAdapter().getCount();
	        			   if( articleCount > 1 ) {
	        				   // Pages advance in a loop, wrapping to the first. For example, with
	        				   // 3 pages, item 2 goes to item 0, and that jump back is made
	        				   // without a smooth scroll.
	        				   int targetIdx = (pagers.get(i).getCurrentItem()+1) % articleCount;
		        			   pagers.get(i).setCurrentItem(targetIdx, targetIdx!=0);
	        			   }
	        		   }
	        	   }
	           }
	       }
    };

    public boolean dataLoaded = false;
    
    public final void displayLoadedData(){
    	ConstantClass.logDebug("TargetTypeTwoLevelsLP", "displayLoadedData");
    	if( this.progressBar != null ) {
    		this.progressBar = (ProgressBar)rootView.findViewById(R.id.progress_bar);
    	}
    	
    	// TAB mode shows the list and hides the scroll view, then draws the tab buttons and fills
    	// the list.
    	if( this.pageData.displayType == DisplayType.TAB){
    		listView.setVisibility(View.VISIBLE); 
    		scrollView.setVisibility(View.GONE); 
    		buildCategoryTabs();
    		setupListAdapter();
    		this.progressBar.setVisibility(View.GONE); 
    	}else if( this.pageData.displayType == DisplayType.SECTION ){
    		LinearLayout tabContainer = (LinearLayout)rootView.findViewById(R.id.category_container);
    		tabContainer.setVisibility(View.GONE); 
    		listView.setVisibility(View.GONE); 
    		scrollView.setVisibility(View.VISIBLE); 
    		List<Category> categories = new ArrayList<Category>();
    		// Sections follow the order of categoryCodes. Every code must have an entry in
    		// categoriesByCode.
    		for( int c=0; c < this.pageData.categoryCodes.size(); c++ ){
    			categories.add(this.pageData.categoriesByCode.get(this.pageData.categoryCodes.get(c)));
    		}
    		sections = categories;
    		// Each section is 38% of the screen width tall, the same formula SectionPagerAdapter
    		// uses for its pages.
    		double sectionHeight = this.screenWidth * 0.38;
    		sectionHeight = Math.round(sectionHeight);
    		// The density turns dp sizes into pixels. For example, at density 2.0, 44 dp becomes
    		// 88 px.
    		float scale = activity.getResources().getDisplayMetrics().density;
    		// Sections are built only when no pagers exist yet or there are fewer pagers than
    		// sections. Redrawing the same data on a later resume of the same view adds nothing.
    		if(pagers == null || pagers.size() < sections.size()) {
				if(pagers == null) {
					pagers = new ArrayList<ViewPager>();
				}
				//Now for section first
				for( int i=0; i < sections.size(); i++ ){
					ConstantClass.logDebug("TargetTypeTwoLevelsLP", "drawSectionPagedUI() -> category " + i);
					String categoryName = sections.get(i).name;
					RelativeLayout rl = new RelativeLayout(activity);
					rl.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
					rl.setBackgroundColor(Color.parseColor("#FF000000"));
					rl.setPadding(5, 0, 0, 0);
					TextView tv = new TextView(activity);
					tv.setText(categoryName);
					tv.setTextColor(Color.parseColor("#FFFFFFFF"));
					tv.setTextSize(17);
					RelativeLayout.LayoutParams labelParams = 
							new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
					labelParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
					labelParams.addRule(RelativeLayout.CENTER_VERTICAL);
					tv.setLayoutParams(labelParams);
					rl.addView(tv);
					String sectionURL = this.sections.get(i).url;
					// A link button is added only when the section URL starts with "http".
					if( sectionURL != null && sectionURL.startsWith("http") ) {
						// A resource flag chooses between a text button and an image button. The
						// text button is used only when the flag is set and the text resource is
						// non-empty.
						boolean enableText = activity.getResources().getBoolean(R.bool.use_two_levels_lp_section_url_text);
						boolean buttonDone = false;
						if( enableText ) {
							String txt = activity.getResources().getString(R.string.two_levels_lp_section_url_text);
							if( txt.length() > 0 ) {
								Button btn = new Button(activity);
								btn.setText(txt);
								RelativeLayout.LayoutParams btnParam = 
										new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, (int)(44*scale));
								btnParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
								btnParam.addRule(RelativeLayout.CENTER_VERTICAL);
								btn.setLayoutParams(btnParam);
								btn.setTextAppearance(activity, android.R.style.TextAppearance_Medium);
								btn.setBackgroundColor(Color.parseColor("#30FFFFFF"));
								btn.setTextColor(Color.parseColor("#FFFFFFFF"));
								btn.setOnClickListener(new SectionLinkClickListener(this, sectionURL));
								rl.addView(btn);
								buttonDone = true;
							}
						}
						// The image button is the fallback when the text button was turned off or
						// its text was empty.
						if( !buttonDone ) {
							ImageButton imageBtn = new ImageButton(activity);
							imageBtn.setImageDrawable(activity.getResources().getDrawable(R.drawable.btn_earth));
							RelativeLayout.LayoutParams btnParam = new RelativeLayout.LayoutParams(
									(int)(52*scale), (int)(44*scale));
							btnParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
							btnParam.addRule(RelativeLayout.CENTER_VERTICAL);
							imageBtn.setScaleType(ImageView.ScaleType.FIT_XY);
							imageBtn.setLayoutParams(btnParam);
							imageBtn.setBackgroundColor(Color.parseColor("#00000000"));
							imageBtn.setOnClickListener(new SectionImageLinkClickListener(this, sectionURL));
							rl.addView(imageBtn);
						}
					}
					sectionContainer.addView(rl);
					ViewPager pager = new ViewPager(activity);
					// Each pager gets a random id from 10000 to 89999. The fragment pager adapter
					// needs a view id for the container that holds its pages.
					pager.setId(10000 + (new Random()).nextInt(80000));
					pagers.add(pager);
					LinearLayout.LayoutParams param = 
							new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
					param.height = (int)sectionHeight;
					pager.setLayoutParams(param);
					Category currentCate = this.pageData.categoriesByCode.get(sections.get(i).code);
					List<Article> articles = new ArrayList<Article>();
					for( int k=0; k < currentCate.articleIndices.size(); k++ ){
						// articleIndices are positions in pageData.articles, so each section page
						// shows the articles that its category points to.
						articles.add(this.pageData.articles.get(currentCate.articleIndices.get(k).intValue()));
					}
					// Pages are added through the child fragment manager, so they belong to this
					// fragment and not to the activity.
					FragmentManager fragMan = getChildFragmentManager();
		            SectionPagerAdapter adapter = new SectionPagerAdapter(fragMan);
		            adapter.pageItems = articles;
		            pager.setAdapter(adapter);
					sectionContainer.addView(pager);
				}
    		}
    		this.progressBar.setVisibility(View.GONE); 
    	}
    }

	public final void buildCategoryTabs(){
    	// Tab buttons exist only in TAB mode.
    	if( this.pageData.displayType != DisplayType.TAB) return;
    	
		LinearLayout tabContainer = (LinearLayout)rootView.findViewById(R.id.category_container);
		tabContainer.removeAllViews();
        // No categoriesByCode means no buttons.
        int numCategories = pageData.categoriesByCode==null ? 0 : pageData.categoryCodes.size();
        for (int i = 0; i < numCategories; i++) {
            Button button = new Button(activity);
            Category category = null;
            if (pageData.categoriesByCode != null && i >= 0 && i < pageData.categoryCodes.size()) {
                category = pageData.categoriesByCode.get(pageData.categoryCodes.get(i));
            }
            button.setText(category.name);
            // The selected tab gets the selected background and black text. Every other tab gets
            // grey text.
            if (i != selectedCategory) {
                button.setBackgroundResource(R.drawable.rectangle_button_bg);
                button.setTextColor(0xff666666);
            }else {
                button.setBackgroundResource(R.drawable.selected_rectangle_button_bg);
                button.setTextColor(0xff000000);
            }
            button.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            // The tag keeps the button's index as a string for the click handler to parse.
            button.setTag(String.valueOf(i));
            button.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    int clickedCategory = Integer.parseInt((String) view.getTag());
                    // Tapping the tab that is already selected does nothing.
                    if (clickedCategory != selectedCategory) {
                    	selectedCategory = clickedCategory;
                        // The buttons are rebuilt so the selected style moves to the new tab. The
                        // list rows are then swapped the same way SearchTextWatcher does it.
                        buildCategoryTabs();
                        TwoLevelTabAdapter adapter = listAdapter;
                        List<Article> articles = pageData.getArticles(selectedCategory);
                        List<Article> previous = adapter.rows;
                        if (previous != null) {
                            previous.clear();
                        }
                        adapter.rows = articles;
                        listAdapter.notifyDataSetChanged();
                    }
                }
            });
            tabContainer.addView(button);
        }
    }
	
	public final void setupListAdapter(){ 
		// The adapter is created once and reused on later resumes. Tab changes and search only
		// replace its rows.
		if (listAdapter == null) {
            ConstantClass.logDebug("TargetTypeTwoLevelsLP", "set adapter");
            listAdapter = new TwoLevelTabAdapter(activity, pageData.fields, pageData.getArticles(selectedCategory));
        }
        listView.setAdapter(listAdapter);
        listView.setOnItemClickListener(new ArticleItemClickListener(this));
	}
	
	/**
	 * One SectionPageFragment per article of a section, sized to the screen width and a section
	 * height of 0.38 × that width.
	 */
	public class SectionPagerAdapter extends FragmentStatePagerAdapter {
		public List<Article> pageItems;
        public SectionPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // With no items set, the pager shows no pages.
            return this.pageItems == null ? 0 : this.pageItems.size();
        }

        @Override
        public Fragment getItem(int index) {
        	SectionPageFragment fragment = new SectionPageFragment();
    		double sectionHeight = screenWidth * 0.38;
    		sectionHeight = Math.round(sectionHeight);
    		fragment.width = screenWidth;
    		fragment.height = (int)sectionHeight;
			fragment.article = this.pageItems.get(index);
            return fragment;
        }
    }
	
}
