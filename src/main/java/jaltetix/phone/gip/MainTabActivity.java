/*
 * Builds the app's main tabbed screen from an XML menu configuration and routes system navigation
 * through it. onCreate reads the configuration root from MenuXmlLoader. Each element child of
 * every Menu element becomes a tab, with its fragment class chosen from the menutype, targetType,
 * module, method and targetModule attributes. The tab spec, class and a parameter Bundle are then
 * handed to TabManager, after which onCreate sizes the tabs for horizontal scrolling and styles
 * either a custom title bar or the support action bar from NavigationBarConfig and resource flags.
 * Views and configuration sit in static fields, so the static helpers for the badge, title,
 * progress, tab bar visibility, home tab and restart can reach them once onCreate has run. The
 * back key, the toolbar home button and notification intents all end in a fragment back-stack pop,
 * an optional exit dialog or ConstantClass.openTarget.
 */
package jaltetix.phone.gip;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import app.util.NavigationBarConfig;
import app.core.main.BackHomeClickListener;
import app.util.ConstantClass;
import app.util.ExitClickListener;
import app.core.main.HomeTabFragment;
import app.util.MenuXmlLoader;
import app.core.main.NavigationClickListener;
import app.core.main.PrePageClickListener;
import app.core.main.ScrollPostRunnable;
import app.core.main.TabClickListener;
import app.core.main.TabManager;
import app.core.main.TabScrollTouchListener;

import app.menu.MenuListFragment;
import app.listpage.HtmlFragment;
import app.listpage.RssFragment;
import app.account.ui.EResourceFragment;
import app.account.ui.NewBookQueryFragment;
import app.absence.KaohsiungBusFragment;
import app.lbs.branch.BranchListFragment;
import app.menu.MenuGroupFragment;
import app.menu.ServerMenuListFragment;
import app.menu.PagedFragment;
import app.menu.SegmentTabFragment;
import app.menu.LocalMenuListFragment;
import app.menu.MultilayerMenuListFragment;
import app.listpage.HtmlTargetFragment;
import app.listpage.ListPageFragment;
import app.listpage.TwoLevelsListFragment;
import app.listpage.TargetTypeFragment;
import app.account.ui.AccountManagerFragment;
import app.account.ui.BookNavigator;
import app.account.ui.QrCodeOptionFragment;
import app.account.ui.BorrowEntryFragment;
import app.account.ui.ItemListFragment;
import app.account.ui.BookListFragment;
import app.account.ui.LoginFragment;
import app.account.ui.LoginFragment2;
import app.account.ui.UserInfoFragment;
import app.absence.NearestStopFragment;
import app.absence.KaohsiungFoodsFragment;

import jaltetix.mobilegip.hylib_mhu.R;

import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Most view references are static and filled by onCreate, so the static helpers below depend on an
 * instance having been created, and each new onCreate overwrites them with that instance's views.
 */
public class MainTabActivity extends AppCompatActivity {

	/**
	 * Both static references point at the most recently created instance; they are assigned first
	 * thing in onCreate and used by the static helpers, for example updateTabBadge reading
	 * resources and restart relaunching this activity.
	 */
	public static FragmentActivity mainActivity;
	public static MainTabActivity instance;


	public RelativeLayout rootLayout;
	/** 我的訊息 分頁位置 **/
	public static int notifyTabIndex;

	/**
	 * Set true in onResume and false in onPause; onNewIntent uses it to decide whether a
	 * notification message opens at once or waits.
	 */
	public boolean isResumed; // 程式是否在前景

	/**
	 * Shared with TabManager and the static helpers; position 0 is the home tab when the grid home
	 * is enabled, otherwise the first configured menu.
	 */
	public static TabHost tabHost;
	public static int tabsPerScreen;


	/** xml 設定檔根 **/
	public static Element configDocument;


	/** 頁籤列容器 **/
	public static RelativeLayout tabBarContainer;
	public TabWidget tabWidget;

	/**
	 * Maps each tab position to its indicator view, filled after all tabs are added in onCreate;
	 * updateTabBadge looks up the notify tab here and does nothing when that position has no
	 * entry.
	 */
	public static Map<Integer, View> tabViews;
	/**
	 * Width given to every tab when there are at least ConstantClass.tabCount tabs; otherwise it
	 * stays 0, which makes scrollRange negative.
	 */
	public int tabMinWidth;
	/**
	 * Attributes of the menu element being processed; once onCreate finishes they hold the values
	 * of the last menu read.
	 */
	public String menuType = null;
	public String targetType;
	public String targetMethod;
	public String moduleName;
	public String targetModule;

	public Drawable navigationIcon;
	public TabManager tabManager;
	/**
	 * Distance the tab strip can scroll horizontally: total tab width minus screen width.
	 */
	public int scrollRange;
	public static LinearLayout titleBarLayout;
	public static Button prePageButton;
	public static Button backHomeButton;
	public static ImageButton backImageButton;

	public static Toolbar toolbar;
	public View.OnClickListener navigationToggle;

	public static ProgressBar progressBar;
	public static TextView titleView;
	public static NavigationBarConfig appTheme;
	public MenuXmlLoader configLoader;

	/**
	 * Loop counter of the tab styling loop in onCreate, left equal to the number of tabs when that
	 * loop ends.
	 */
	public int tabIndex;
	/**
	 * Scratch views filled by buildCustomTab for the tab being built; onCreate reads customTabView
	 * right after each call and uses it as the indicator, so the next call replaces them.
	 */
	public View customTabView;
	public ImageView tabIconView;
	public ImageView selectedTabIconView;
	public TextView tabTextView;

	public LinearLayout tabBackgroundLayout;
	public StateListDrawable tabBackground;


	/**
	 * 根據設定的背景色產生 漸層背景圖
	 *
	 * @param colorCode
	 *            背景色
	 * @param gradientColorDifference
	 *            漸層色彩差異值
	 * @param gradient
	 *            漸層方向
	 * @param cornerRadius
	 *            圓角
	 * @param strokeWidth
	 *            外框線粗細
	 */
	public static GradientDrawable createGradientBackground(String colorCode,
			int gradientColorDifference, Boolean gradient, int cornerRadius,
			int strokeWidth) {


		// A null color falls back to a fixed light grey so that a gradient can still be built.
		if (colorCode == null) {
			colorCode = "#E3E3E3";

		}

		// The parsed base color becomes the outline color and the midpoint between the two derived
		// shades.
		int colorFrom = Color.parseColor(colorCode);

		// Both shifts work per channel and stop at 0 and 255; alpha is kept. For example,
		// #FFE3E3E3 with a difference of 0x010101 gives 0xFFE2E2E2 and 0xFFE4E4E4.
		int colorTo = Color.argb(Color.alpha(colorFrom),
				Math.max(Color.red(colorFrom) - Color.red(gradientColorDifference), 0),
				Math.max(Color.green(colorFrom) - Color.green(gradientColorDifference), 0),
				Math.max(Color.blue(colorFrom) - Color.blue(gradientColorDifference), 0));
		int color2To = Color.argb(Color.alpha(colorFrom),
				Math.min(Color.red(colorFrom) + Color.red(gradientColorDifference), 255),
				Math.min(Color.green(colorFrom) + Color.green(gradientColorDifference), 255),
				Math.min(Color.blue(colorFrom) + Color.blue(gradientColorDifference), 255));
		// With BOTTOM_TOP the first color is drawn at the bottom, so gradient true gives a darker
		// bottom and a lighter top, and false reverses it; onCreate uses the two directions as a
		// button's normal and pressed looks.
		int colors[] = null;
		if (gradient) {
			colors = new int[]{ colorTo, color2To};
		} else {
			colors = new int[]{ color2To, colorTo};
		}

		GradientDrawable gradientDrawable = new GradientDrawable(
				GradientDrawable.Orientation.BOTTOM_TOP, colors);
		gradientDrawable.setCornerRadius(cornerRadius);
		gradientDrawable.setStroke(strokeWidth, colorFrom);

		return gradientDrawable;
	}

	/**
	 * 根據設定的背景色產生 漸層背景圖 TOP_BOTTOM
	 *
	 * @param startColor
	 *            漸層起始色
	 * @param endColor
	 *            漸層結束色，也是外框線顏色
	 * @param cornerRadius
	 *            圓角
	 * @param strokeWidth
	 *            外框線粗細
	 */
	public static GradientDrawable createVerticalGradient(String startColor,
			String endColor, int cornerRadius, int strokeWidth) {
		// Both strings go through Color.parseColor, so each must be a valid color string.
		int start = Color.parseColor(startColor);
		int end = Color.parseColor(endColor);
		int colors[] = new int[]{start, end};

		// TOP_BOTTOM draws the start color at the top edge, so swapping the two arguments, as
		// onCreate does for pressed buttons, flips the gradient; the outline takes the end color.
		GradientDrawable gradientDrawable = new GradientDrawable(
				GradientDrawable.Orientation.TOP_BOTTOM, colors);
		gradientDrawable.setCornerRadius(cornerRadius);
		gradientDrawable.setStroke(strokeWidth, end);

		return gradientDrawable;
	}

	// 配合selector使用 需要有2種狀況的圖
	public static StateListDrawable createSelectorDrawable(Drawable normal,
			Drawable pressed) {
		// StateListDrawable picks the first matching state in the order added, so the empty
		// default state must come last; the pressed drawable serves both the selected and pressed
		// states, and normal covers everything else.
		StateListDrawable td = new StateListDrawable();
		td.addState(new int[]{android.R.attr.state_selected},//焦點為selected狀態。
				pressed);
		td.addState(new int[]{ android.R.attr.state_pressed }, pressed);
		td.addState(new int[]{ /* default */ }, normal);
		return td;
	}

	// 選擇首頁
	public static void selectHomeTab() {
		//沒有啟用首頁 且當前頁面非第一頁 開啓loginFragment
        if(!NavigationBarConfig.getInstance().displayGridHome && tabHost.getCurrentTab()!=0) {
				// Without a grid home, tab 0 is a configured menu; moving back to it from another
				// tab sets LoginFragment.loginEnabled first, and nothing is set when tab 0 is
				// already current.
				LoginFragment.loginEnabled = true; // 登入頁功能開啟
		}
		tabHost.setCurrentTab(0);
	}

	// 修改 我的訊息 分頁 ， 有未讀訊息時，顯示幾則
	public static void updateTabBadge(int unreadMessageCount, boolean animation) {
		ConstantClass.logDebug("resetTabView", tabHost.getCurrentTab() + "");


        // The badge tab position comes from the tab_notify_location string resource, which must
        // parse as an int, and is looked up in tabViews, so this needs onCreate to have filled
        // tabViews and configDocument.
        notifyTabIndex = Integer.parseInt(mainActivity.getResources().getString(R.string.tab_notify_location));
		View tabView = tabViews.get(notifyTabIndex);
		if (tabView == null)
			return;

		TextView countTextView = (TextView) tabView
				.findViewById(R.id.count);
		// 檢查是否為台北市立圖書館
		NodeList metadataNodes = configDocument
				.getElementsByTagName("Metadata");
		// Only the first Metadata element is checked; if any of its element children has text
		// equal to the fixed name below, the count view is hidden and the unread count is ignored.
		if (metadataNodes.getLength() > 0) {
			Node meta = metadataNodes.item(0);
			NodeList metaChildren = meta.getChildNodes();
			for (int j = 0; j < metaChildren.getLength(); j++) {
				Node node = metaChildren.item(j);
				if (node.getNodeType() == Node.ELEMENT_NODE) {
					if (node.getTextContent().equals("台北市立圖書館")) {
						// 不顯示顯示訊息數量
						countTextView.setVisibility(View.GONE);
						return;
					}
				}
			}
		}
		// The animation flag decides visibility. True shows the count, so 3 appears as "3" in
		// white on a red badge with 15 px corners and a white 2 px outline. False hides the badge
		// whatever the count.
		if (animation) {
			countTextView.setText(unreadMessageCount + "");
			countTextView.setVisibility(View.VISIBLE);

			countTextView.setTextColor(Color.WHITE);

			GradientDrawable background = new GradientDrawable();
			background.setCornerRadius(15);
			background.setColor(Color.RED);
			background.setStroke(2, Color.parseColor("#FFFFFF"));
			countTextView.setBackgroundDrawable(background);
		} else {
			countTextView.setVisibility(View.GONE);
		}
	}


	public static void setTitleText(String text) {
		// The title view exists only in the custom title bar setup from onCreate, so with the
		// action bar setup the text is not applied.
		if (ConstantClass.customNavigationBar.equals("true")) {
			titleView.setText(text);
			titleView.setSelected(true);
		}
	}

	/* 設定頁籤可否顯示 */
	public static void setTabViewVisible(boolean visible) {

		// Nothing changes unless the enableTabView boolean resource is true and onCreate has
		// already found the tab bar container.
		if (GipApplication.instance.getResources().getBoolean(R.bool.enableTabView)) {
			if (tabBarContainer != null)
				if (visible) {
					tabBarContainer.setVisibility(View.VISIBLE);
				} else {
					tabBarContainer.setVisibility(View.GONE);
				}
		}
	}

	/* 重新開啟頁籤畫面 (登出後) */
	public static void restart() {
		// Relaunches this activity with the current intent's extras, which include the tab id
		// onCreate reads, then finishes this instance.
		Intent intent = new Intent(instance, MainTabActivity.class);
		intent.putExtras(instance.getIntent().getExtras());
		instance.startActivity(intent);
		instance.finish();
	}

	/* 設定Progress可否顯示 */
	public static void setProgressVisible(boolean visible) {
		// Does nothing while no toolbar progress bar has been found.
		if (progressBar != null)
			if (visible) {
				progressBar.setVisibility(View.VISIBLE);
			} else {
				progressBar.setVisibility(View.GONE);
			}
	}


	@Override
	public void onSaveInstanceState(Bundle outState) {


	}


	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

	}


	/**
	 * Builds the screen in a fixed order: static references, screen metrics and window feature,
	 * toolbar, TabHost and TabManager, home tab, configured tabs, tab styling, tab sizing and
	 * scrolling, title or action bar theme, then any notification target.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		//Android 版本
		int deviceVersion = Build.VERSION.SDK_INT;

		mainActivity = this;
		instance = this;
		tabViews = new HashMap<Integer, View>();
		ConstantClass.logDebug("!!! mActivity oncreate", mainActivity + ".");
		// requestWindowFeature has to run before any content is set, which is why it precedes
		// setContentView.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		ConstantClass.logDebug("MainTabActivity", "onCreate");
		// get full screen width and height
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// The full screen size in pixels is stored globally for other code before the layout
		// exists.
		ConstantClass.screenHeight = dm.heightPixels;
		ConstantClass.screenWidth = dm.widthPixels;

		super.onCreate(savedInstanceState);

		setContentView(R.layout.main_tab);


		rootLayout = (RelativeLayout) findViewById(R.id.rlt_main_tab);

		// 設置toolbar取代Actionbar
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		// The toolbar takes the action bar's place, so getSupportActionBar below returns a bar
		// backed by it.
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(false);
			if(deviceVersion >= Build.VERSION_CODES.LOLLIPOP)
			{
				navigationIcon = ContextCompat.getDrawable(this, R.drawable.icon);
			}
			else
			{
				navigationIcon = getResources().getDrawable(R.drawable.icon);
			}
			// The icon resource must be a bitmap, since it is cast to BitmapDrawable to be
			// rescaled.
			Bitmap bitmap = ((BitmapDrawable) navigationIcon).getBitmap();
			// The icon is rescaled to a fixed pixel size per density bucket. A 320 dpi device is
			// not below DENSITY_XHIGH (320) but is below DENSITY_XXHIGH (480), so its icon becomes
			// 80x80. Anything at DENSITY_XXXHIGH or above becomes 160x160.
			int iconDpihigh = getResources().getDisplayMetrics().densityDpi;
			if(iconDpihigh < DisplayMetrics.DENSITY_MEDIUM)
			{
				navigationIcon = new BitmapDrawable(getResources(), Bitmap.createScaledBitmap(bitmap, 30, 30, true));
			}
			else if(iconDpihigh < DisplayMetrics.DENSITY_HIGH)
			{
				navigationIcon = new BitmapDrawable(getResources(), Bitmap.createScaledBitmap(bitmap, 40, 40, true));
			}
			else if(iconDpihigh < DisplayMetrics.DENSITY_XHIGH )
			{
				navigationIcon = new BitmapDrawable(getResources(), Bitmap.createScaledBitmap(bitmap, 60, 60, true));
			}
			else if(iconDpihigh < DisplayMetrics.DENSITY_XXHIGH )
			{
				navigationIcon = new BitmapDrawable(getResources(), Bitmap.createScaledBitmap(bitmap, 80, 80, true));
			}
			else if(iconDpihigh < DisplayMetrics.DENSITY_XXXHIGH )
			{
				navigationIcon = new BitmapDrawable(getResources(), Bitmap.createScaledBitmap(bitmap, 120, 120, true));
			}
			else if(iconDpihigh >= DisplayMetrics.DENSITY_XXXHIGH)
			{
				navigationIcon = new BitmapDrawable(getResources(), Bitmap.createScaledBitmap(bitmap, 160, 160, true));
			}
		toolbar.setNavigationIcon(navigationIcon);
		navigationToggle = new NavigationClickListener(this);
		toolbar.setNavigationOnClickListener(navigationToggle);

		progressBar = (ProgressBar) findViewById(R.id.toolbar_progress_bar);

		// tabhost setup function must be called first.
		tabHost = (TabHost) findViewById(android.R.id.tabhost);
		tabHost.setup();
		this.tabManager = new TabManager(this, tabHost, R.id.realtabcontent);
		tabWidget = tabHost.getTabWidget();

        appTheme = NavigationBarConfig.getInstance();

        // 啟用首頁時，加入首頁分頁
         if (appTheme.displayGridHome != null && appTheme.displayGridHome) {

			 // With the grid home enabled, a home tab tagged index and backed by HomeTabFragment
			 // with no arguments is added first, so the configured menus start at position 1.
			 ConstantClass.logDebug("MainTabActivity", "addHomeTab");

			 String iconPath = "images/tabbar00.png";//首頁的icon
			 String title = (String) getResources().getText(R.string.index);//首頁

			 // buildCustomTab fills customTabView, which the next line uses as the indicator; the
			 // same path serves as both normal and selected icon.
			 buildCustomTab(iconPath, iconPath, title, "images/topbar_bg.png",null);

			 TabHost.TabSpec tabSpec = tabHost.newTabSpec("index").setIndicator(customTabView);//tabHost新增分頁
			 this.tabManager.addTab(tabSpec, HomeTabFragment.class, null);

        }

 		// 取得所有設定菜單與設定欄位資料
		configLoader = MenuXmlLoader.getInstance();
		// The root element is also kept in configDocument for updateTabBadge.
		Element xmlRoot = configLoader.getXmlRoot(getApplicationContext());
		configDocument = xmlRoot;
		// getElementsByTagName searches the whole tree, so Menu elements at any depth contribute
		// tabs, in document order.
		NodeList menuList = xmlRoot.getElementsByTagName("Menu");

		// 逐一產生頁籤
		for (int i = 0; i < menuList.getLength(); i++) {

			Node menuFolder = menuList.item(i);
			NodeList menuChildren = menuFolder.getChildNodes();

			for (int j = 0; j < menuChildren.getLength(); j++) {

				// Only element children become tabs; text and comment nodes between them are
				// skipped.
				if (menuChildren.item(j).getNodeType() == Node.ELEMENT_NODE) {	//menuChildren.item(j) 一個node

					Element menu = (Element) menuChildren.item(j);	//取得atribute要用Element型態

					Bundle menuParams = new Bundle();

					// DOM getAttribute returns an empty string for an absent attribute, so a
					// missing menutype reads as "" and sends the menu to the targetType branch
					// below.
					menuType = menu.getAttribute("menutype");
					targetType = menu.getAttribute("targetType");
					menu.getAttribute("action");
					targetMethod = menu.getAttribute("method");
					moduleName = menu.getAttribute("module");
					String targetId = menu.getAttribute("targetId");
					targetModule = menu.getAttribute("targetModule");
					menu.getAttribute("themeBackground");
					menu.setAttribute("text", menu.getAttribute("text"));
					String controllerName = menu.getAttribute("controller");

					// 讀取 menu 屬性，加入 menuParams
					ConstantClass.readMenuAttributes(menuParams, menu);

					NodeList menuElements = menuChildren.item(j).getChildNodes();	//一個menu下的所有node

					for (int k = 0; k < menuElements.getLength(); k++) {

						if (menuElements.item(k).getNodeType() == Node.ELEMENT_NODE) {
							Element element = (Element) menuElements.item(k);

							// Promotion and Template both write default, androidPhone and
							// androidPad, so when a menu has both, the one appearing later wins.
							if (element.getNodeName().equals("Title")) {
								String title = element.getTextContent();
								menuParams.putString("Title", title);

							} else if (element.getNodeName().equals("Promotion")) {
								menuParams.putString("count",
										element.getAttribute("count"));
								menuParams.putString("default",
										element.getAttribute("default"));
								menuParams.putString("androidPhone",
										element.getAttribute("androidPhone"));
								menuParams.putString("androidPad",
										element.getAttribute("androidPad"));

							} else if (element.getNodeName().equals("Template")) {
								menuParams.putString("default",
										element.getAttribute("default"));
								menuParams.putString("androidPhone",
										element.getAttribute("androidPhone"));
								menuParams.putString("androidPad",
										element.getAttribute("androidPad"));
							} else if (element.getNodeName()
									.equals("Background")) {
								menuParams.putString("color",
										element.getAttribute("color"));
								menuParams.putString("image",
										element.getAttribute("image"));
								menuParams.putString("cellColor",
										element.getAttribute("cellColor"));
								menuParams.putString("cellImage",
										element.getAttribute("cellImage"));
							}
						}
					}


					// HomeTabFragment stays as the result when no branch below matches, including
					// an unknown menutype, targetType or module and a failed class lookup.
					Class<?> controllerClass = HomeTabFragment.class;

					// A non-empty menutype picks a menu-style fragment and skips the targetType
					// rules below. For example, menutype list with targetType nqu gives
					// ServerMenuListFragment, and list with any targetType other than tmpl, tpml2
					// or nqu gives MenuListFragment.
					if (!menuType.equals("")) {
						if (menuType.equals("list")) {
							if (targetType.equals("tmpl"))
								controllerClass = LocalMenuListFragment.class;
							else if (targetType.equals("tpml2"))
								controllerClass = app.menu.ItemListFragment.class;
							else if (targetType.equals("nqu"))
								controllerClass = ServerMenuListFragment.class;
							else
								controllerClass = MenuListFragment.class;
						} else if (menuType.equals("page"))
							controllerClass = PagedFragment.class;
						else if (menuType.equals("segment"))
							controllerClass = SegmentTabFragment.class;
						else if (menuType.equals("group"))
							controllerClass = MenuGroupFragment.class;
						else if ("Multilayer".equals(menuType))
							controllerClass = MultilayerMenuListFragment.class;
					} else

						if (targetType.equalsIgnoreCase("lp")) {
						// Most targetType checks here ignore case, but nsc is matched exactly; for
						// lp, a displayTwoLevels value of true in any case selects the two-level
						// list.
						ConstantClass.logDebug("MainTabActivity", "targetType lp");

						String displayTwoLevels = menu
								.getAttribute("displayTwoLevels");
						ConstantClass.logDebug("MainTabActivity",
								"displayTwoLevelsStr = " + displayTwoLevels);
						if (displayTwoLevels != null
								&& displayTwoLevels.equalsIgnoreCase("true"))
							controllerClass = TwoLevelsListFragment.class;
						else
							controllerClass = ListPageFragment.class;
					} else if (targetType.equalsIgnoreCase("html")) {
						controllerClass = HtmlFragment.class;
					} else if (targetType.equalsIgnoreCase("cp")) {
						controllerClass = HtmlTargetFragment.class;

					} else if (targetType.equalsIgnoreCase("url")) {
						// For url targets, one assets folder loads its own fragment class by name
						// and keeps the fallback if that returns null; every other folder uses
						// TargetTypeFragment.
						if (ConstantClass.assetsFolder.equals("hylib_kfsyscc")) {
							Class<?> customFragmentClass = ConstantClass.loadClassByName("jaltetix.mobilegip.hylib_kfsyscc.CustomTargetTypeUrl");
							if (customFragmentClass != null) {
								controllerClass = customFragmentClass;
							}
						} else {
							controllerClass = TargetTypeFragment.class;
						}
					} else if (targetType.equalsIgnoreCase("rss")) {
						controllerClass = RssFragment.class;
					} else if (targetType.equalsIgnoreCase("hylibLP")) {
						// 加入 &parameter=nodeID: 參數
						menuParams.putString("method", "LP");
						// hylibLP menus use the account ItemListFragment with fixed method and
						// module values, and the target id appended as a parameter string, so
						// targetId 12 gives &parameter=nodeID:12.
						menuParams.putString("module", "GIPInfoModel");
						if (targetId != null)
							menuParams.putString("tmpParams", "&parameter=nodeID:" + targetId);
						controllerClass = ItemListFragment.class;
					} else if (targetType.equalsIgnoreCase("customized")) {

						// 以字串資源指定的類別名稱載入頁面
						if (controllerName != null) {
							// For customized, the controller attribute names a string resource
							// whose value is a class name under ConstantClass.packageName, so a
							// value Foo.Bar loads packageName + ".Foo.Bar". A missing resource
							// gives id 0 and keeps the fallback, and lookup exceptions are printed
							// and also keep it.
							int stringId = getResources().getIdentifier(
									controllerName, "string",
									ConstantClass.packageName);
							if (stringId > 0) {// if id is not 0
								try {
									controllerClass = Class
											.forName(ConstantClass.packageName
													+ "."
													+ getResources()
															.getString(stringId));
								} catch (Resources.NotFoundException e) {
									e.printStackTrace();
								} catch (ClassNotFoundException e) {
									e.printStackTrace();
								}
							}
						}
					} else if (targetType.equalsIgnoreCase("hylib")) {
						// An empty method matters for the first two modules: BookQueryModule with
						// a non-empty method falls through the later checks and ends at
						// BookListFragment. AccountsModule is matched ignoring case, and the other
						// names are matched exactly.
						if (moduleName.equals("BookQueryModule")
								&& targetMethod.equals(""))// 請打action=hylib&module=BookQueryModule&method=
							controllerClass = BookNavigator.class;
						else if (moduleName.equals("LbsBranchModule")
								&& targetMethod.equals(""))// 請打action=hylib&module=LbsBranchModule&method=
							controllerClass = BranchListFragment.class;
						else if (moduleName.equals("BookSearchModel")
								&& targetMethod
										.equals("ReaderRegistrationForm"))// 網路申辦借書證
							controllerClass = UserInfoFragment.class;
						else if (moduleName.equals("BookSearchModel")
								&& targetMethod.equals("NewBookQueryItems"))// 新書推薦
							controllerClass = NewBookQueryFragment.class;
						else if (moduleName.equals("EResource"))
							controllerClass = EResourceFragment.class;
						else if (moduleName.equals("BorrowCard")) // 電子借閱證
							controllerClass = QrCodeOptionFragment.class;
						else if (moduleName.equals("BorrowScanner")) // 借閱證掃瞄
							controllerClass = BorrowEntryFragment.class;
						else if (moduleName.equalsIgnoreCase("AccountsModule"))//我的圖書館
							controllerClass = AccountManagerFragment.class;
						else
							controllerClass = BookListFragment.class;
					}
					else if (targetType.equals("nsc")) {
						// nsc maps only LoginModule with an empty method; anything else keeps the
						// fallback.
						if (moduleName.equals("LoginModule") && targetMethod.equals(""))// 請打action=hylib&module=LoginModule&method=
							controllerClass = LoginFragment2.class;
					}

					else if (targetType.equalsIgnoreCase("module")) {
						// Module targets compare targetModule exactly, and unmatched names keep
						// the fallback.
						if (targetModule.equals("KaohsiungBus"))
							controllerClass = KaohsiungBusFragment.class;
						else if (targetModule.equals("KaohsiungBusNearestStop"))
							controllerClass = NearestStopFragment.class;
						else if (targetModule.equals("KaohsiungFoods"))
							controllerClass = KaohsiungFoodsFragment.class;
					}

					ConstantClass.logDebug("MainTabActivity", "data:" + menuParams.getString("targetPath") + ","
							+ menuType + "," + targetType + "," + controllerClass);

					// 選單的圖示，在未選取和已選取時，是不同的圖檔
					menu.getAttribute("icon");
					// The unselected and selected images go into the tab's two icon views, and the
					// styling loop below decides which one shows.
					String iconPath = menu.getAttribute("icon");
					String selectedIconPath = menu.getAttribute("selected_icon");

					String titleText = menu.getAttribute("text");

					buildCustomTab(iconPath, selectedIconPath, titleText, "images/topbar_bg.png",null);


					// The menu id attribute becomes the tab tag, which setCurrentTabByTag later
					// matches against the id extra of the launching intent.
					TabHost.TabSpec tabSpec = tabHost.newTabSpec(menu.getAttribute("id")).setIndicator(customTabView);

					this.tabManager.addTab(tabSpec, controllerClass, menuParams);

				}
			}
		}


		// The indicator count includes the home tab when present, so tabViews keys match TabHost
		// positions.
		int childViewCount = tabHost.getTabWidget().getChildCount();
		// 抓取所有分頁，設定點選外觀
		for (tabIndex = 0; tabIndex < childViewCount; tabIndex++) {

			tabViews.put(tabIndex, tabWidget.getChildAt(tabIndex));
			tabWidget.getChildAt(tabIndex).setOnClickListener(new TabClickListener(this));

			ImageView tabBackground;
			tabBackground = (ImageView) tabWidget.getChildAt(tabIndex)
					.findViewById(R.id.selected_bg);
			ImageView tabIcon;
			tabIcon = (ImageView) tabWidget.getChildAt(tabIndex).findViewById(
					R.id.tab_icon);
			ImageView tabSelectedIcon;
			tabSelectedIcon = (ImageView) tabWidget.getChildAt(tabIndex)
					.findViewById(R.id.tab_selected_icon);

			// The selected background stays visible only on the first tab and only when
			// useCustomTabSelectedBg is set; in every other case it is hidden.
			if ((tabIndex == 0) && ConstantClass.useCustomTabSelectedBg); // 第一個顯示點擊背景
			else { // 其它分頁，隱藏點擊背景圖
				tabBackground.setVisibility(View.GONE);
			}
			//客製化tab的icon,只指定第一個selected,這樣才能夠實踐 只有當前選擇的分頁使用的圖片是 選取圖
			if (ConstantClass.useCustomTabSelectedImage){
				if (tabIndex == 0) {
					tabSelectedIcon.setVisibility(View.VISIBLE);
					tabIcon.setVisibility(View.GONE);
				} else {
					tabSelectedIcon.setVisibility(View.GONE);
					tabIcon.setVisibility(View.VISIBLE);
				}
			}

		}


			// The launching intent must carry extras; after switching to the tab tagged with its
			// id, the current tab's selected icon is shown, which covers a start on a tab other
			// than 0.
			String id = getIntent().getExtras().getString("id");
			// 帶入的分頁 id,與Model分頁中對應id
			tabHost.setCurrentTabByTag(id);
			View view = tabHost.getCurrentTabView();
			ImageView tabIcon;
			tabIcon = (ImageView) view.findViewById(R.id.tab_icon);
			ImageView tabSelectedIcon;
			tabSelectedIcon = (ImageView) view.findViewById(R.id.tab_selected_icon);
			if (ConstantClass.useCustomTabSelectedImage) {
				tabSelectedIcon.setVisibility(View.VISIBLE);
				tabIcon.setVisibility(View.GONE);
			}

		/// 移動頁籤 ,固定頁籤資料，依螢幕大小準備顯示
		/// 空間不敷使用提供移動頁籤方向按鈕

		DisplayMetrics dm2 = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm2);
		int screenWidth = dm2.widthPixels;

		// ConstantClass.tabCount tabs share the screen width, and it is the divisor on the next
		// line, so it must be non-zero.
		int tabCount = ConstantClass.tabCount;

		// 抓螢幕的長度,抓頁籤數量,抓每個頁籤的大小
		// 設定頁籤的大小
		int unitWidth = screenWidth / tabCount;
		// Tabs are widened only when there are at least tabCount of them. A 1080 px screen with
		// tabCount 5 gives 216 px per tab, so 7 tabs give scrollRange 216 × 7 − 1080 = 432 px.
		// With only 4 tabs, tabMinWidth stays 0 and scrollRange becomes −1080.
		int childCount = tabWidget.getChildCount();
		if (childCount >= tabCount) {
			for (int i = 0; i < childCount; i++) {// 每個子選項都設定最小寬度

				View tabView = tabWidget.getChildTabViewAt(i);
				tabView.setMinimumWidth(unitWidth);
				tabMinWidth = unitWidth;
			}
		}
		scrollRange = tabMinWidth * childCount - screenWidth;// 移動的長度

		tabBarContainer = (RelativeLayout) findViewById(R.id.tab_bar_container);

		final HorizontalScrollView scroller = (HorizontalScrollView) findViewById(R.id.scroller);
		final ImageView leftMore = (ImageView) findViewById(R.id.left_more);
		final ImageView rightMore = (ImageView) findViewById(R.id.right_more);
		// Posting defers ScrollPostRunnable until the scroller has been laid out; it receives the
		// unit width and both edge images.
		scroller.post(new ScrollPostRunnable(this, scroller, unitWidth, leftMore,
				rightMore));

		//左右捲動
		scroller.setOnTouchListener(new TabScrollTouchListener(this, scroller, rightMore, leftMore));



		getWindow().getDecorView().getRootView();

		// The custom title bar branch hides the action bar and themes the layout's own title, back
		// and home buttons; otherwise the navigation_bar view is hidden and only the action bar is
		// colored.
		if (ConstantClass.customNavigationBar.equals("true")) {

			ActionBar actionBar = getSupportActionBar();
			actionBar.hide();

			titleView = (TextView) findViewById(R.id.title);
			titleBarLayout = (LinearLayout) findViewById(R.id.title_bg);
			prePageButton = (Button) findViewById(R.id.pre_page);
			backHomeButton = (Button) findViewById(R.id.back_home);
			if (findViewById(R.id.back_img_home) != null) {
				backImageButton = (ImageButton) findViewById(R.id.back_img_home);
			}

			// A set backgroundColorEnd gives a two-color top-to-bottom gradient; otherwise the
			// single backgroundColor is shaded both ways by a fixed difference. Any
			// NullPointerException while doing so is logged, and the title bar keeps its layout
			// background.
			Boolean gradient = Boolean.TRUE;
			try {
				if (appTheme.backgroundColorEnd != null) {
					titleBarLayout.setBackgroundDrawable(createVerticalGradient(appTheme.backgroundColor, appTheme.backgroundColorEnd,0,0));
				}
				else
				{
					titleBarLayout.setBackgroundDrawable(createGradientBackground(appTheme.backgroundColor, 1777446, gradient, 0, 0));//設置Title 的背景色
				}
			} catch (NullPointerException npe) {
				ConstantClass.logDebug("setTitleBackgroung", "NullPointerException");
			}

			if (ConstantClass.customNavigationBar.equals("true")){
				prePageButton.setOnClickListener(new PrePageClickListener());

			}

			if (ConstantClass.customNavigationBar.equals("true")) {

				// When the layout has an image home button, it goes home through
				// BackHomeClickListener; otherwise the text home button gets ExitClickListener.
				// Without a grid home the text button is made INVISIBLE, so it still takes its
				// space.
				if (backImageButton != null) {
					backImageButton.setOnClickListener(new BackHomeClickListener());
				} else {
					backHomeButton.setOnClickListener(new ExitClickListener());
				}

				if (!NavigationBarConfig.getInstance().displayGridHome) {
					backHomeButton.setVisibility(View.INVISIBLE);
				}

			}

			// Normal and pressed looks differ only in gradient direction, both with 10 px corners
			// and a 2 px outline, and the two buttons share the same drawable instances.
			if (appTheme.backgroundColorEnd == null) {
				GradientDrawable drawable1 = createGradientBackground(appTheme.backgroundColor, 1777446, gradient, 10, 2);
				GradientDrawable drawable2 = createGradientBackground(appTheme.backgroundColor, 1777446, false, 10, 2);
				prePageButton.setBackgroundDrawable(createSelectorDrawable(drawable1, drawable2));

				backHomeButton.setBackgroundDrawable(createSelectorDrawable(drawable1, drawable2));
			} else {

				GradientDrawable drawable1 = createVerticalGradient(appTheme.backgroundColor, appTheme.backgroundColorEnd, 10, 2);
				GradientDrawable drawable2 = createVerticalGradient(appTheme.backgroundColorEnd, appTheme.backgroundColor, 10, 2);
				prePageButton.setBackgroundDrawable(createSelectorDrawable(drawable1, drawable2));

				backHomeButton.setBackgroundDrawable(createSelectorDrawable(drawable1, drawable2));

			}

		} else {
			findViewById(R.id.navigation_bar).setVisibility(View.GONE);
			// The actionbar_use_custom_color resource color takes priority; otherwise the theme's
			// actionBarColor applies only when it is non-empty and ConstantClass.loadDrawable
			// returns a drawable.
			if (getResources().getBoolean(R.bool.actionbar_use_custom_color)) {

				Drawable drawableColor = null;
				if (deviceVersion >= Build.VERSION_CODES.LOLLIPOP) {
					drawableColor = ContextCompat.getDrawable(this, R.color.custom_navigation_bar_color);
				} else {
					drawableColor = getResources().getDrawable(R.color.custom_navigation_bar_color);
				}
				
				ActionBar actionBar = getSupportActionBar();

				actionBar.setBackgroundDrawable(drawableColor);
			} else
             //不用客製化
			if (appTheme.actionBarColor != null && appTheme.actionBarColor.length() > 0) {
				Drawable drawableColor =ConstantClass.loadDrawable(this, appTheme.actionBarColor);

				if (drawableColor != null) {
					ActionBar actionBar = getSupportActionBar();
					actionBar.setBackgroundDrawable(drawableColor);
				}
			}
		}

		String actionString = getIntent().getAction();
		// When launched with action notification and a cp target, the message opens right away
		// with the same bundle keys that openCpMessage builds.
		if (actionString != null && actionString.equalsIgnoreCase("notification")) {
			String targetType = getIntent().getStringExtra("TARGET_TYPE");
			if (targetType.equalsIgnoreCase("cp")) {
				String targetId = getIntent().getStringExtra("TARGET_ID");
				String text = getIntent().getStringExtra("MESSAGE");

				Bundle bundle = new Bundle();
				bundle.putString("targetType", "cp");
				bundle.putString("targetId", targetId);
				bundle.putString("text", text);
				ConstantClass.openTarget(this, bundle);
			}
		}
		final Runnable r = new Runnable() {
			@Override
			public void run() {
				int width = rootLayout.getWidth();
				TabHost tab = tabHost;
				int width2 = rootLayout.getHeight();
			}
		};

		rootLayout.postDelayed(r, 200);

	}// end for oncreate

	/**
	 * 產生自訂頁籤 view，存入 customTabView
	 *
	 * @param iconPathName {@link String} 要取得icon在資料夾的路徑名稱
	 * @param selectedIconPathName 選取時的icon路徑
	 * @param text         頁籤文字
	 */
	public final void buildCustomTab(String iconPathName, String selectedIconPathName, String text,
								String tabSelectedBackgroundPath,String tabSelectedBackgroundColor) {

		// Each call inflates a fresh custom_tab view and stores it and its parts in instance
		// fields, so the caller must use customTabView before the next call.
		ConstantClass.logDebug("MainTabActivity", "setCustomTabStyle");

		LayoutInflater inflater = LayoutInflater.from(MainTabActivity.this);
		customTabView = inflater.inflate(R.layout.custom_tab, null);
		tabBackgroundLayout= (LinearLayout) customTabView.findViewById(R.id.tab_bg);
		tabIconView = (ImageView) customTabView.findViewById(R.id.tab_icon);
		selectedTabIconView=(ImageView) customTabView.findViewById(R.id.tab_selected_icon);
		tabTextView = (TextView) customTabView.findViewById(R.id.tab_text);

		// App 切換黑影的背景圖
		tabBackground = ConstantClass.createTabSelector(
				MainTabActivity.this, tabSelectedBackgroundPath,tabSelectedBackgroundColor);

		// The shared tab strip scroller is re-themed on every call, so the last tab built decides
		// its background; a non-null color string takes precedence over the image path.
		HorizontalScrollView scroller = (HorizontalScrollView) findViewById(R.id.scroller);
		if(tabSelectedBackgroundColor!=null){
			scroller.setBackgroundColor(Color.parseColor(tabSelectedBackgroundColor));
		}
		else
		{
			scroller.setBackgroundDrawable(ConstantClass
				.loadDrawable(MainTabActivity.this,tabSelectedBackgroundPath));
		}
		// 有黑影圖背景時，設定背景圖
		if (!ConstantClass.useCustomTabSelectedBg){
			boolean use_actionBar_custom_color = getResources().getBoolean(R.bool.actionbar_use_custom_color);
			if( getResources().getBoolean(R.bool.tab_use_custom_color)){
				tabBackgroundLayout.setBackgroundColor(getResources().getColor(R.color.custom_tab_color));
			}
			else if (use_actionBar_custom_color) {
				tabBackgroundLayout.setBackgroundColor(getResources().getColor(R.color.custom_navigation_bar_color));
			} else
				tabBackgroundLayout.setBackgroundDrawable(tabBackground);
		}
		tabTextView.setText(text);

		Drawable drawable =ConstantClass
				.loadDrawable(MainTabActivity.this, iconPathName);
		Drawable sdrawable=ConstantClass
				.loadDrawable(MainTabActivity.this, selectedIconPathName);

		ConstantClass.logDebug("setCustomTabStyle iconPath", iconPathName);

		// An icon that fails to load leaves the layout's default image in that view.
		if (drawable != null) {
			tabIconView.setImageDrawable(drawable);
		}
		if (sdrawable != null) {
			selectedTabIconView.setImageDrawable(sdrawable);
		}

	}

	/**
	 * 監聽返回鍵，去除前一個fragment
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		ConstantClass.logDebug("keyCode!!!!!!!!!!!", keyCode + "");
		// Back is consumed here. It pops one fragment when the back stack has entries; otherwise
		// it asks before closing when app_exit_check is the string true, and simply finishes if
		// not. Other keys get the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			int backStackEntryCount = getSupportFragmentManager().getBackStackEntryCount();
			if (backStackEntryCount > 0) {

				getSupportFragmentManager().popBackStack();

			} else {
				if (this.getString(R.string.app_exit_check).equals("true")) {
					showExitDialog();
				} else {
					this.finish();
				}
			}

			return true;
		} else
			return super.onKeyDown(keyCode, event);
	}
	public final void showExitDialog(){
		// Confirm finishes the activity, and cancel only dismisses the dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("是否關閉App");
		builder.setPositiveButton(R.string.common_confirm,new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		});

		builder.setNegativeButton(R.string.common_cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		builder.show();

	}

	/**
	 * Toolbar back handling, reached from onOptionsItemSelected; unlike the back key, it clears
	 * the subtitle first and leaves a visible LoginFragment by switching tabs instead of popping.
	 */
	public void handleBackNavigation(){
		ConstantClass.logDebug("getBackStackEntryCount:", getSupportFragmentManager().getBackStackEntryCount() + ".");

		//進行回退操作的時候，把subtitle清除，避免遺留前一個的subtitle
		ActionBar ab = getSupportActionBar();
		if (ab != null) {
			ab.setSubtitle(null);
		}

		// A LoginFragment in the content container is left by going to tab 0 through
		// selectHomeTab.
		if (getSupportFragmentManager().findFragmentById(R.id.realtabcontent) instanceof LoginFragment) {
			selectHomeTab();
		} else if (getSupportFragmentManager().getBackStackEntryCount() > 0) {

				getSupportFragmentManager().popBackStack();
				// popBackStack is asynchronous, so the count read here still includes the entry
				// being popped; 1 means this pop returns to the tab's root fragment, where the
				// navigation icon is removed.
				if (getSupportFragmentManager().getBackStackEntryCount() == 1) {
					toolbar.setNavigationIcon(null);

				}

		} else {

			//页面返回按钮判断，是否需要弹出提示框询问是否关闭APP
			if (this.getString(R.string.app_exit_check).equals("true")) {
				showExitDialog();
			} else {
				this.finish();
			}

		}
	}


	@Override
	public void onPause() {

		super.onPause();
		isResumed = false;

	}

	@Override
	public void onResume() {

		super.onResume();
		isResumed = true;
	}

	/**
	 * 程式在背景執行，接收到 notification 需要顯示 收到的與通知有關聯的資料
	 */
	@Override
	public void onNewIntent(Intent intent) {
		// Only notification intents whose TARGET_TYPE is cp are handled; other intents pass
		// through unchanged.
		String action = intent.getAction();
		if (action != null && action.equalsIgnoreCase("notification")) {
			String targetType = intent.getStringExtra("TARGET_TYPE");
			if (targetType.equalsIgnoreCase("cp")) {
				final String targetId = intent.getStringExtra("TARGET_ID");
				final String message = intent.getStringExtra("MESSAGE");

				// While the activity is not resumed, a background thread checks isResumed every
				// 300 ms and opens the message once onResume has set it; an interrupt only
				// restarts the wait.
				if (isResumed) {
					openCpMessage(message, targetId);
				} else {
					new Thread() {
						@Override
						public void run() {
							while (true) {
								if (isResumed)
									break;
								else
									try {
										Thread.sleep(300);
									} catch (InterruptedException e) {
									}

							}
							openCpMessage(message, targetId);
						}
					}.start();
				}
			}
		}
	}

	/**
	 * Builds the same cp bundle as the launch path in onCreate and passes it with this activity to
	 * ConstantClass.openTarget.
	 */
	public final void openCpMessage(String message, String targetId) {
		Bundle bundle = new Bundle();
		bundle.putString("targetType", "cp");
		bundle.putString("targetId", targetId);
		bundle.putString("text", message);

		ConstantClass.openTarget(this, bundle);
	}

	/**
	 * 點Toolbar上的左箭頭
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		ConstantClass.logDebug("MainTabActivity","onOptionsItemSelected");
		ConstantClass.logDebug("MainTabActivity home!!!!!!!!!!!", item.getItemId() + "");
		// Only android.R.id.home is handled here, and the superclass result is returned in every
		// case.
		switch (item.getItemId()) {
		case android.R.id.home:// 返回键
			handleBackNavigation();
			break;

		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

}//end class
