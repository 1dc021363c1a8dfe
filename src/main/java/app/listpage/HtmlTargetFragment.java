/*
 * Shows a downloaded content page in a WebView. An AsyncTask downloads an XML document for the
 * target id into local storage, parses it with SAX into pageData, and writes one HTML file per tab
 * or a single index.html; its onPostExecute then loads that file, draws the tab buttons and
 * rebuilds the options menu from the page's actions. onCreate must run first to read the arguments
 * and create the task, and onCreateView executes the task because onPreExecute needs the inflated
 * rootView. The fields pageData, tabs, title and actionItems carry the parsed results between the
 * task, the tab bar and the menu handler, and onPause cancels a task still in progress.
 */
package app.listpage;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import jaltetix.mobilegip.hylib_mhu.R;
import jaltetix.phone.gip.MainTabActivity;
import jaltetix.phone.targettype.MyWebView;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.json.JSONObject;
import org.xml.sax.InputSource;

import app.menu.BaseFragment;
import app.model.PageData;
import app.model.PageData.ContentItem;
import app.model.PageData.TabItem;
import app.net.HttpClient;
import app.util.TrackerManager;
import app.util.ConstantClass;
import app.util.CryptoUtil;

public class HtmlTargetFragment extends BaseFragment {

	/**
	 * targetId is URL-encoded once in onCreate and then used both in the download URL and, with
	 * each "." replaced by "_2E", as the name of the per-target storage folder.
	 */
	String	contentId, targetType, targetId, title, updateMode, htmlUrl,
	        serviceRoot, themeBackground, googlePlayBadge;
	/**
	 * Passed to the SAX parser as its handler, then read for the page title, tabs, content items,
	 * header fields, actions and pageLink.
	 */
	PageData pageData = new PageData();
	String	officialWebsiteBadge;
	View						rootView;
	Context						context;
	ProgressBar					pb;
	/**
	 * Starts true; downloadXml sets it false when any exception occurs, and the "updatable" branch
	 * then skips converting XML to HTML.
	 */
	private boolean				xmlLoaded	= true;
	Menu						menu;
	/**
	 * Null when the page has no tabs, in which case the page is rendered to index.html instead of
	 * tab_<n>.html files.
	 */
	ArrayList<TabItem>			tabs;
	AsyncTask<Void, Integer, Void>	loadTask;
	/**
	 * Each map has at least a "type" and an "ActionName" key; a menu item's id is 5000 plus the
	 * action's index in this list, which is how onOptionsItemSelected finds the action again.
	 */
	ArrayList<HashMap<String, Object>>	actionItems;
	MyWebView					mywebview;

	public static final int		defaultIndex=0;
	/**
	 * Stays -1 until loadWebPage sets it to 0 when tabs exist; drawCategoryTabs gives the selected
	 * style to the button whose index equals it.
	 */
	int							selectedTab=-1;
	ImageButton						favoriteBtn;
	/**
	 * Reads the fragment arguments into fields and prepares a load task without running it. The
	 * title falls back from "text" to "Title" to an empty string, so later code never sees a null
	 * title.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		ConstantClass.logDebug("TargetTypeCp", "onCreate");
		context = getActivity();
		Bundle bundle = getArguments();
		contentId = bundle.getString("id");
		targetType = bundle.getString("targetType");
		targetId = bundle.getString("targetId");
		if (targetId != null) {
			try {
				// Encoding keeps the id usable both in the query string and as a folder name; for
				// example "x/y" becomes "x%2Fy", so no path separator reaches the storage path.
				targetId = URLEncoder.encode(targetId, "utf-8");
				// The tracking map exists only when targetId was given and encoded, so trackEvent
				// in onOptionsItemSelected receives null otherwise.
				trackingParams = new HashMap<String, String>();
				trackingParams.put("cpId", targetId);
			} catch (UnsupportedEncodingException e) {

				e.printStackTrace();
			}
		}

		title = bundle.getString("text");
		if (title == null) {
			title = bundle.getString("Title");
		}
		if (title == null) {
			title = "";
		}
		updateMode = bundle.getString("updateMode");
		serviceRoot = ConstantClass.serviceRoot;

		// Only created here; onCreateView executes it once the layout with the progress bar has
		// been inflated.
		loadTask = new XmlLoadTask();
		
		themeBackground = bundle.getString("themeBackground");
		// Needed for onCreateOptionsMenu and onOptionsItemSelected to be called for this fragment.
		setHasOptionsMenu(true);
		TrackerManager.trackScreen(title);
	}

	/**
	 * Adds one share item, with ids 3001 to 3004, for each recognized name in cpSharingTargets;
	 * the continue skips unknown names so count covers only items added. The menu is stored so
	 * onPostExecute can later clear it and add the page's actions.
	 */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

		this.menu = menu;
		int count = 0;
		if (ConstantClass.enableCpSharing) {
			if (ConstantClass.cpSharingTargets != null) {
				for (String s : ConstantClass.cpSharingTargets) {
					if (s.equalsIgnoreCase("facebook")) {
						this.menu.add(0, 3001, 0, "分享至Facebook");
					} else if (s.equalsIgnoreCase("plurk")) {
						this.menu.add(0, 3002, 0, "分享至Plurk");
					} else if (s.equalsIgnoreCase("twitter")) {
						this.menu.add(0, 3003, 0, "分享至Twitter");
					} else if (s.equalsIgnoreCase("google+")) {
						this.menu.add(0, 3004, 0, "分享至Google+");
					} else {
						continue;
					}
					count = count + 1;
				}
			}
		}

		// With nothing to share a placeholder with id 0 is added; onOptionsItemSelected returns
		// false for that id without doing anything.
		if (count == 0) {
			this.menu.add(0, 0, 0, "無選項");
		}
	}

	/**
	 * Sets the title, replaces the container's views with a freshly inflated layout, then either
	 * starts the XML load or, when a previous load already finished, renders straight from the
	 * HTML files and parsed fields it left behind.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	        Bundle savedInstanceState) {

		MainTabActivity.setTitleText(title);
		ConstantClass.setMainTitle(getActivity(), title, null);
		container.removeAllViews();
		rootView = inflater.inflate(R.layout.targettype_html, container, false);

		ConstantClass.logDebug("state", loadTask.getStatus().toString());
		if (loadTask.getStatus() == AsyncTask.Status.RUNNING) {
			// the load cancelled at pause still runs; a task executes only once
			loadTask = new XmlLoadTask();
		}
		// FINISHED happens when the view is rebuilt after an earlier load completed, for example
		// on returning to this fragment; a task may only be executed once, so that case reuses the
		// existing results.
		if (loadTask.getStatus() != AsyncTask.Status.FINISHED) {
			loadTask.execute();
		} else {
			loadWebPage();
		}
		// The background image is applied only when the drawable loads and the layout has
		// iv_background; loadWebPage makes the WebView transparent under the same condition so the
		// image shows through.
		if (themeBackground != null && themeBackground.length() > 0) {
			Drawable d = ConstantClass.loadDrawable(context, themeBackground);
			View bgView = null;
			if (d != null) {
				bgView = rootView.findViewById(R.id.iv_background);

				if (bgView != null) {
					((ImageView) bgView).setImageDrawable(d);
				}
			}
		}

		return rootView;
	}
	HashMap<String, String> trackingParams;
	
	/**
	 * Builds one button per tab, tagged with its index, and then, when the actions include a
	 * "myFavorite" entry, appends a favorite button. Favorite state comes from the "MyFavorites"
	 * preferences, where the action's NodeType is the key and the value is a JSON object whose
	 * keys are target ids.
	 */
	void drawCategoryTabs() {

		// Without tabs the tab panel keeps the visibility set in the layout and no favorite button
		// is added.
		if (tabs == null || tabs.size() == 0) return;
		ConstantClass.logDebug("TargetTypeCP", "drawCategoryTabs");
		try {
			HorizontalScrollView tabPanel = (HorizontalScrollView) rootView.findViewById(R.id.scr_category_container);
			tabPanel.setVisibility(View.VISIBLE);
			LinearLayout tabContainer = (LinearLayout) rootView.findViewById(R.id.category_container);
			tabContainer.removeAllViews();

			int size = tabs.size();
			for (int i = 0; i < size; i++) {
				Button btn = new Button(context);
				String title = tabs.get(i).title;
				btn.setText(title);

				if (i != selectedTab) {
					btn.setBackgroundResource(R.drawable.rectangle_button_bg);
					btn.setTextColor(0xFF666666);
				} else {
					btn.setBackgroundResource(R.drawable.selected_rectangle_button_bg);
					btn.setTextColor(0xFF000000);
				}
				ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				btn.setLayoutParams(lp);
				// The tag is the index as a string, for example "2" for the third button.
				btn.setTag(String.valueOf(i));
				View.OnClickListener listener = new ContentTabClickListener(this, title);
				btn.setOnClickListener(listener);
				tabContainer.addView(btn);
			}
			android.widget.LinearLayout.LayoutParams lparams = new android.widget.LinearLayout.LayoutParams(
			        android.widget.LinearLayout.LayoutParams.WRAP_CONTENT, android.widget.LinearLayout.LayoutParams.MATCH_PARENT);

			// onPostExecute calls this method before it assigns actionItems, so on the first draw
			// the actions are taken straight from pageData.
			if (actionItems == null)
				actionItems = pageData.actions;
			if (actionItems != null) {
				boolean isFavorite = false;
				int index=-1;
				for (int j=0; j<actionItems.size(); j++) {
					HashMap<String, Object> action = actionItems.get(j);
					// The first "myFavorite" action found is used; index stays -1 when there is
					// none and no favorite button is drawn.
					if (action.get("type").equals("myFavorite")) {
						index=j;
						break;
					}
				}
				
				if(index>=0){
					String nodeType = (String)actionItems.get(index).get("NodeType");
				
				SharedPreferences myfavoritePref = context.getSharedPreferences(
				        "MyFavorites", Context.MODE_PRIVATE);
			
				// A missing key gives null and the page counts as not a favorite; a value that
				// fails to parse as JSON also leaves isFavorite false.
				String JSONdata = myfavoritePref.getString(nodeType, null);
				if (JSONdata != null) {
					try {
						JSONObject jsonobject = new JSONObject(JSONdata);
						// The check uses the URL-encoded targetId, so stored keys must be in the
						// same encoded form.
						isFavorite = jsonobject.has(targetId);
					} catch (Exception e) {
						/* Do nothing */
					}
				}

				// add favorite button
				favoriteBtn = new ImageButton(context);
				favoriteBtn.setImageDrawable(context.getResources().getDrawable(
				        isFavorite ? R.drawable.btn_favorite_added : R.drawable.btn_favorite));
				favoriteBtn.setBackgroundResource(R.drawable.rectangle_button_bg);
				favoriteBtn.setLayoutParams(lparams);
			
				favoriteBtn.setOnClickListener(new FavoriteClickListener(this));
				tabContainer.addView(favoriteBtn);
				}
			}
		} catch (Exception ex) {
			// Any exception, such as a missing view, ends drawing early and leaves only the
			// buttons added so far.
			ConstantClass.logDebug("TargetTypeCP", "drawCategoryTabs ex:" + ex.getLocalizedMessage());
		}
	}

	
	/**
	 * onPreExecute and onPostExecute run on the UI thread and doInBackground on a worker thread;
	 * the background step only writes files and fills pageData, and all view work happens in
	 * onPostExecute.
	 */
	public class XmlLoadTask extends AsyncTask<Void, Integer, Void> {

		@Override
		protected void onPreExecute() {

			ConstantClass.logDebug("onPreExecute", "onPreExecute");
			
			// rootView must already be inflated here, which is why the task is executed from
			// onCreateView rather than onCreate.
			pb = (ProgressBar) rootView.findViewById(R.id.progress_bar);
			pb.setVisibility(View.VISIBLE);
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {

			ConstantClass.logDebug("doInBackground", "doInBackground");
			// "offline" fetches nothing, so only HTML files written by an earlier run can be
			// shown. "online" converts even after a failed download, reading whatever cp.xml
			// exists, while null, empty or "updatable" convert only after a successful download;
			// any other value does nothing. Both network branches need mounted storage and a
			// connection.
			if (updateMode != null && updateMode.equals("offline")) {
				// do nothing
			} else if (updateMode != null && updateMode.equals("online")) {
				if (ConstantClass.isExternalStorageMounted()
				        && ConstantClass.isNetworkAvailable(context)) {
					// Note : download cp.xml
					downloadXml();
					convertXmlToHtml();
				}
			} else if (updateMode == null || updateMode.equals("updatable")
			        || updateMode.length() == 0) {
				if (ConstantClass.isExternalStorageMounted()
				        && ConstantClass.isNetworkAvailable(context)) {
					// Note : download cp.xml

					downloadXml();
					ConstantClass.logDebug("xmlSuccess", xmlLoaded + "");
					if (xmlLoaded) {
						// Note : 解析 XML to html file
						convertXmlToHtml();
						
					}
					
				}
			}

			try {
				// Adds a 100 ms pause before onPostExecute; an interrupt, as sent by cancel(true)
				// in onPause, is only logged and the method still returns normally.
				Thread.sleep(100);
			} catch (InterruptedException e) {
				ConstantClass.logDebug("!!!!!!!!!!!", e.getMessage());
			}
			return null;
		}

		@Override
		protected void onCancelled() {

			ConstantClass.logDebug("onCancelled", "onCancelled");
			super.onCancelled();
		}

		/**
		 * loadWebPage runs before drawCategoryTabs because it sets selectedTab to 0, which the tab
		 * bar uses to highlight the first button. The title may have been replaced by
		 * convertXmlToHtml or buildHtml while parsing.
		 */
		@Override
		protected void onPostExecute(Void result) {

			ConstantClass.logDebug("onPostExecute", "onPostExecute");
			pb.setVisibility(View.GONE);
			loadWebPage();
			drawCategoryTabs();
			// 決定標題
			MainTabActivity.setTitleText(title);
			super.onPostExecute(result);
			actionItems = pageData.actions;
			if (actionItems != null) {
				// k counts actions added, so the menu (including share items) is cleared only when
				// at least one non-favorite action exists. Ids keep the action's full list index:
				// for actions [myFavorite, url, addToCalendar] the items get ids 5001 and 5002,
				// and 5000 stays unused.
				int k=0;
				for (int i = 0; i < actionItems.size(); i++) {
					HashMap<String, Object> action = actionItems.get(i);
					if (action.get("type").equals("myFavorite")) continue;
					
					if (k == 0){
					
						menu.clear();
					}
					if (action.get("type").equals("addToCalendar")) {
						MenuItem item = menu.add(0, i + 5000, 0, (String) action
						        .get("ActionName") );
						// Calendar actions are shown in the action bar with their text when there
						// is room; other actions go to the overflow menu.
						item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM|MenuItem.SHOW_AS_ACTION_WITH_TEXT);
					} else {
						menu.add(0, i + 5000, 0, (String) action
						        .get("ActionName"));
					}
					k++;
				}
			}

		}

	}

	/**
	 * Fetches the XML for the current target, optionally with a language query parameter, and
	 * stores it as cp/<id>/cp.xml under the app storage path; for example targetId "12.3" is
	 * stored in folder "12_2E3". Any exception from fetching or writing sets xmlLoaded to false.
	 */
	private void downloadXml() {

		String xmlUrl = ConstantClass.websiteCp + targetId;
		if (ConstantClass.currentLanguage != null)
			xmlUrl += "&x" + "lan=" + ConstantClass.currentLanguage;

		try {
			byte[] xmlData;
			xmlData = fetchBytes(xmlUrl);

			// create "cp" folder
			String cpPath = CryptoUtil.getStoragePath(getActivity()) + "cp";
			File folder = new File(cpPath);
			ConstantClass.logDebug("cp!!!", folder.exists() + "");
			if (!folder.exists()) {
				// mkdir creates a single level, so the "cp" folder has to exist before the
				// per-target folder is made below.
				folder.mkdir();
			}
			ConstantClass.logDebug("folder.listFiles()",
			        folder.listFiles().length + "");

			// create targetId Folder
			String targetPath = CryptoUtil.getStoragePath(getActivity()) + "cp"
			        + "/"
			        + targetId.replace(".", "_2E");
			folder = new File(targetPath);
			ConstantClass.logDebug("targetId!!!", folder.exists() + "");
			if (!folder.exists()) {
				folder.mkdir();
			}

			// Note : store cp.xml
			String cpxmlPath = CryptoUtil.getStoragePath(getActivity()) + "cp"
			        + "/" + targetId.replace(".", "_2E") + "/cp.xml";
			ConstantClass.logDebug("TargetTypeCp", "cp.xml path = " + cpxmlPath);
			File cpxmlFile = new File(cpxmlPath);

			// if old cp.xml exists, delete it first
			if (cpxmlFile.exists()) {
				// If writing fails after this point, an empty or missing cp.xml fails the
				// non-empty check in convertXmlToHtml, which then reads the asset copy instead.
				cpxmlFile.delete();
			}

			// insert textContent into cp.xml file
			cpxmlFile = new File(cpxmlPath);
			FileOutputStream outputStream = new FileOutputStream(cpxmlFile);
			outputStream.write(xmlData);
			outputStream.close();

		} catch (FileNotFoundException e) {
			xmlLoaded = false; 
			e.getLocalizedMessage();
		} catch (IOException e) {
			xmlLoaded = false;
		} catch (Exception e) {
			xmlLoaded = false;
		}

	}

	/**
	 * 解析 XML to html file
	 */
	private void convertXmlToHtml() {

		// Parses the stored or bundled cp.xml into pageData and writes the HTML files that
		// loadWebPage opens.
		ConstantClass.logDebug("TargetTypeCp XmltoHtml()", "cp:" + targetType
		        + "/" + targetId + "/cp.xml");
		try {
			// The read path starts with targetType, so it matches the folder downloadXml writes
			// only when targetType is "cp"; otherwise, or when the stored file is missing or
			// empty, the same relative path is opened from the assets folder.
			String relativePath = targetType + "/"
			        + targetId.replace(".", "_2E") + "/cp.xml";
			// 決定cp.xml是從外部或是asset folder讀取
			String sdcardXMLPath = CryptoUtil.getStoragePath(getActivity())
			        + relativePath;
			File sdcardXMLFile = new File(sdcardXMLPath);
			ConstantClass.logDebug("TargetTypeCp", "sdcardXMLPath = "
			        + sdcardXMLPath);
			InputStream inputStream = null;
			if (sdcardXMLFile.isFile() && sdcardXMLFile.length() > 0) {
				inputStream = new FileInputStream(sdcardXMLPath);
			} else {
				inputStream = getActivity().getAssets().open(ConstantClass.assetsFolder 
				        + "/" + relativePath);
			}
			// create XML parser
			SAXParserFactory factory = SAXParserFactory.newInstance();
			try {
				// These features stop the parser from loading external entities referenced by the
				// document; a parser that rejects them still parses without them.
				factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (Exception e) {
				// the platform parser may not support these features
			}
			SAXParser sp = factory.newSAXParser();
			InputSource inputSource = new InputSource(inputStream);
			// The encoding is fixed to UTF-8 whatever the document's declaration says.
			inputSource.setEncoding("UTF-8");

			sp.parse(inputSource, pageData);

			// update title
			if (pageData.pageTitle != null && pageData.pageTitle.length() > 0)
				title = pageData.pageTitle;
			if (serviceRoot.length() > 0) {

			}
			// 取得tab標題
			tabs = pageData.tabs;
			ConstantClass.logDebug("TargetTypeCP", "tabs = " + tabs);
			// With tabs, tab n is written to tab_<n>.html from that tab's items alone, without
			// header fields; an IOException for one tab is logged and the remaining tabs are still
			// written.
			if(tabs!=null) {
				for(int index=0;index<tabs.size();index++){
					TabItem tab = tabs.get(index);
					String htmlPath;
				
					htmlPath = CryptoUtil.getStoragePath(getActivity())
				        + "cp"
				        + "/"
				        + targetId.replace(".", "_2E")
				        + "/tab_"
				        + index+".html";
					try {
						BufferedWriter bw = new BufferedWriter(new FileWriter(
						        htmlPath));
						String html = buildHtml(tab.items,null,null);
						html.replace("{$$version$$}",ConstantClass.appVersion);
						bw.write(html);
						bw.close();
	
					} catch (IOException e) {
	
						ConstantClass.logDebug("TargetTypeCp XmltoHtml() Exception", e
						        .getMessage());
					}
				}
					
			}
			else{
				
				// Without tabs a single index.html is built from the content items plus the title,
				// image and description header fields.
				String htmlPath = CryptoUtil.getStoragePath(getActivity())
			        + "cp"
			        + "/"
			        + targetId.replace(".", "_2E")
			        + "/index.html";
				try {
					ArrayList<Map<String, String>> itemTypes=pageData.itemTypes;
					ArrayList<String> itemValues=pageData.itemValues;
					ArrayList<ContentItem> contentItems = pageData.contentItems;
					BufferedWriter bw = new BufferedWriter(new FileWriter(
					        htmlPath));
					String html = buildHtml(contentItems,itemTypes,itemValues);
					html.replace("{$$version$$}",ConstantClass.appVersion);
					bw.write(html);
					bw.close();
	
				} catch (IOException e) {
	
					ConstantClass.logDebug("TargetTypeCp XmltoHtml() Exception", e
					        .getMessage());
				}
				
				
			}
			

		} catch (Exception ex) {
			// Any other failure, such as a missing asset or a parse error, is swallowed, so
			// loadWebPage shows whatever HTML files exist from earlier runs.
			ex.getMessage();
		}
	}
	/**
	 * Assembles a complete XHTML page: the head holds an onload script, the escaped title and a
	 * stylesheet at "../style.css", which resolves to the cp folder next to the per-target folder;
	 * the body holds the description, an optional image and then each content item rendered by
	 * type. Returns an empty string if anything throws.
	 */
	private String buildHtml(ArrayList<ContentItem> contentItems,ArrayList<Map<String,String>> itemTypes,ArrayList<String> itemValues) {
		
		StringBuffer sb = new StringBuffer();
		String js="";
		try {
				// script that resolves relative image and link paths against serviceRoot
				StringBuilder sb2 = new StringBuilder();
				sb2.append("<script>");
				// serviceRoot is embedded in a single-quoted JavaScript string for the page script
				// to read when it loads.
				sb2.append("var serviceRoot = '" + serviceRoot + "';");
				sb2.append("window.onload = function(){");
				sb2.append("\tvar imageTags = document.getElementsByTagName('img');");
					sb2.append("\tfor(var i = 0; i < imageTags.length; i++){");
					sb2.append("\t\tvar imgTag = imageTags[i];");
					sb2.append("\t\tvar src = imgTag.getAttribute('src');");
					sb2.append("\t\tsrc=src.trim();");
					// Images are rewritten only when serviceRoot is not empty: a src of
					// "img/a.png" becomes serviceRoot followed by "img/a.png", while a src
					// starting with "http" is left alone.
					if(serviceRoot.length()>0){
						sb2.append("\t\tif(src.indexOf('http') != 0){");
						sb2.append("\t\t\tsrc = serviceRoot + src;");
						sb2.append("\t\t\timgTag.setAttribute('src', src);");
						sb2.append("\t\t}");
					}
					// Removing fixed sizes and capping the width at 98% keeps every image within
					// the screen width.
					sb2.append("\t\timgTag.removeAttribute('width');imgTag.removeAttribute('height');imgTag.style.maxWidth = '98%';");
					sb2.append("\t}");
				sb2.append("\tvar linkTags = document.getElementsByTagName('a');");
					sb2.append("\tfor(var i = 0; i < linkTags.length; i++){");
					sb2.append("\t\tvar linkTag = linkTags[i];");
					sb2.append("\t\tvar href = linkTag.getAttribute('href');");
					sb2.append("\t\thref=href.trim();");
					// Links not starting with "http" or "tel" get serviceRoot prepared in front;
					// with an empty serviceRoot the href stays the same.
					sb2.append("\t\tif((href.indexOf('http') != 0) && (href.indexOf('tel') != 0)){");
					sb2.append("\t\t\thref = serviceRoot + href;");
					sb2.append("\t\t\tlinkTag.setAttribute('href', href);");
					sb2.append("\t\t}");  
					sb2.append("\t}");
				sb2.append("};");
				sb2.append("</script>");
				js = sb2.toString();   
			
				String header="";
				String description="";
				String imgSrc="";
				// itemTypes and itemValues are read as parallel lists, entry i of one matching
				// entry i of the other; null values are skipped, and when a type repeats the last
				// value wins. A header of type "title" also replaces the fragment's title field,
				// which onPostExecute then shows.
				if(itemTypes!=null) {
					
					for(int index=0;index<itemTypes.size();index++) {
						if(itemValues.get(index)==null)continue;
						if(itemTypes.get(index).get("type").equals("title")) {
							header=itemValues.get(index);
							title=header;
							
						}
						else if(itemTypes.get(index).get("type").equals("image")) {
							imgSrc=itemValues.get(index);
						}
						else if(itemTypes.get(index).get("type").equals("description")) {
							description=itemValues.get(index);
						}
					}
				}
				sb.append("<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Transitional//EN\" \"http://www.w3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd\"><html xmlns=\"http://www.w3.org/1999/xhtml\"><head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" /><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0\">");
				sb.append(js);
				sb.append("<title>" + TextUtils.htmlEncode(title) + "</title>");
				sb.append("<link href=\"../style.css\" rel=\"stylesheet\" type=\"text/css\" />");
				sb.append("</head><body>");
				// The description is appended without escaping, so it may carry its own markup,
				// while the title, image source and text items all go through htmlEncode.
				sb.append(description);
		
				
				if(imgSrc.length()>0) {
					sb.append("<p><img src=\"" + TextUtils.htmlEncode(imgSrc) + "\" /></p>");
				}
				
				// Types are matched ignoring case: "title" becomes an H3, "text" a paragraph or
				// badge link, "image" an img tag and "html" raw markup; items of any other type
				// produce nothing.
				if (!contentItems.isEmpty()) {
					for (int i = 0; i < contentItems.size(); i++) {
						ContentItem contentItem = contentItems.get(i);
						if (contentItem.type.equalsIgnoreCase("title")) {
							sb.append("<H3>" + TextUtils.htmlEncode(contentItem.value) + "</H3>");
						} else if (contentItem.type.equalsIgnoreCase("text")) {
							boolean finish = false;
							
							// 處理google paly button
							if(contentItem.option !=null){
								if(contentItem.option.equalsIgnoreCase("GooglePlay")) {
									if (googlePlayBadge == null) {
										// The result is cached in the field, including an empty
										// string when the drawable lookup failed, so later items
										// never retry the lookup.
										googlePlayBadge = getBase64Drawable("btn_googleplay");
									}
									if(googlePlayBadge!=null && googlePlayBadge.length()>0) {
										String url = contentItem.value.trim();
										ConstantClass.logDebug("TargetTypeCP", "Google play url:"+url);
										sb.append("<p><a href=\""+TextUtils.htmlEncode(contentItem.value.trim())+"\">");
										sb.append("<img src=\"data:image/png;base64,");
										sb.append(googlePlayBadge+"\" "); 
										sb.append("style=\"width:50%;max-width:50%;\">");
										sb.append("</a>");
										sb.append("</p>");
										finish=true;
									}
								}else if(contentItem.option.equalsIgnoreCase("OfficialWebsite")) {
									// 產生官方網站Btn
									if (officialWebsiteBadge == null) {
										officialWebsiteBadge = getBase64Drawable("btn_official_website");
									}
									if(officialWebsiteBadge!=null && officialWebsiteBadge.length()>0) {
										String url = contentItem.value.trim();
										ConstantClass.logDebug("TargetTypeCP", "Google play url:"+url);
										sb.append("<p><a href=\""+TextUtils.htmlEncode(contentItem.value.trim())+"\" target=\"_blank\">");
										sb.append("<img src=\"data:image/png;base64,");
										sb.append(officialWebsiteBadge+"\" "); 
										sb.append("style=\"width:50%;max-width:50%;\">");
										sb.append("</a>");
										sb.append("</p>");
										finish=true;
									}
								}
							}	
							if(finish==false) {
								// Escaping runs before the newline replacement so the inserted
								// tags survive; for example "a\nb" becomes "<P>a<br/>\nb</P>".
								sb.append("<P>" + TextUtils.htmlEncode(contentItem.value).replace("\n", "<br/>\n") + "</P>");
								
							}
						} else if (contentItem.type.equalsIgnoreCase("image")) {
							sb.append("<P>" + "<img src=\"" + TextUtils.htmlEncode(contentItem.value) + "\"/>" + "</P>");
						} else if (contentItem.type.equalsIgnoreCase("html")) {
							sb.append("<P>" + contentItem.value + "</P>");
						}
					}
				}
		
				sb.append("</body></html>");
			
			return sb.toString();

		} catch (Exception ex) {
			ConstantClass.logDebug("TargetTypeCP", "");
			// The empty string is what convertXmlToHtml writes to the file, giving a blank page.
			return "";
		}
		
	}
	/**
	 * Finds a drawable by name in the app's package and returns it as base64-encoded PNG data for
	 * a data URI. A name with no matching resource gives id 0 and an empty string, as does any
	 * failure while decoding or compressing.
	 */
	private String getBase64Drawable(String name) {

		String imgPath ="drawable/"+name;
		int drawableId = getResources().getIdentifier(imgPath, null,
		            getActivity().getPackageName());
		String bitmap64 = "";

		if (drawableId != 0) {
			try {

				Bitmap bitmap = BitmapFactory.decodeResource(
				        getActivity().getResources(), drawableId);
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
				byte[] byteArray = baos.toByteArray();
				// Base64.DEFAULT wraps the output into lines, so the string contains newline
				// characters.
				bitmap64 = Base64.encodeToString(byteArray,
				        Base64.DEFAULT);
				// 將bitmap存為base64字串

			} catch (Exception ee) {
				ConstantClass.logDebug("TargetTypeCP",
				        "error @ getting png base 64:" + name);
			}

		}
		return bitmap64;
	}

	/**
	 * Reads the whole response body into memory in 1 KB chunks and returns it; any exception from
	 * the request or read is thrown to the caller, which downloadXml turns into xmlLoaded = false.
	 */
	public byte[] fetchBytes(String path) throws Exception {

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		HttpClient httpClient = new HttpClient();
		InputStream is = httpClient.request(getActivity(), path);

		byte[] buffer = new byte[1024];
		int bytesRead;

		while ((bytesRead = is.read(buffer)) != -1) {
			baos.write(buffer, 0, bytesRead);
		}

		return baos.toByteArray();
	}

	/**
	 * Configures the WebView and loads the HTML file for the first tab, or index.html when there
	 * are no tabs. When the device is offline it shows a toast and returns before loading
	 * anything, even if the files already exist locally.
	 */
	private void loadWebPage() {

		Bundle bundle = getArguments();
		String displayTool = bundle.getString("displayTool");
		boolean isToolbarShown = false;
		// The toolbar stays visible only for the "WebviewWithToolbar" display tool; every other
		// value, including none, hides it.
		if (displayTool != null && displayTool.equals("WebviewWithToolbar"))
			isToolbarShown = true;
		if (!isToolbarShown) {
			LinearLayout webToolbar = (LinearLayout)rootView.findViewById(
			        R.id.webToolbar);
			webToolbar.setVisibility(View.GONE);
		}

		if (!ConstantClass.isNetworkAvailable(getActivity())) {
			ConstantClass.showToast(getActivity(),
			        getString(R.string.common_networkDisconnectkMsg));
			return;
		}

		mywebview = (MyWebView) rootView.findViewById(R.id.web);
		mywebview.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		
		WebSettings setting = mywebview.getSettings();
		// JavaScript must be on for the onload script from buildHtml to rewrite image and link
		// paths.
		setting.setJavaScriptEnabled(true);
		
		int defaultFontSize=getActivity().getResources().getInteger(R.integer.html_default_size);
		setting.setDefaultFontSize(defaultFontSize);
		
		setting.setSupportZoom(true);
		setting.setBuiltInZoomControls(true);
		// Downloads are not handled inside the WebView; the URL is handed to whatever app handles
		// ACTION_VIEW for it.
		mywebview.setDownloadListener(new DownloadListener() {

			@Override
			public void onDownloadStart(String url, String userAgent,
			        String contentDisposition, String mimetype,
			        long contentLength) {

				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse(url));
				startActivity(i);
			}
		});

		mywebview.requestFocus(View.FOCUS_DOWN);
		// Focus is requested on touch down and up so the WebView can take keyboard input;
		// returning false lets the WebView still process the touch itself.
		mywebview.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
					case MotionEvent.ACTION_UP:
						if (!v.hasFocus()) {
							v.requestFocus();
						}
						break;
				}
				return false;
			}
		});

		String sdcardHtmlPath;
		// selectedTab is reset to 0 on every call, so each reload shows the first tab.
		if(tabs!=null && tabs.size()>0) {
			//選第一個tab
			selectedTab=0;
			sdcardHtmlPath = CryptoUtil.getStoragePath(getActivity())
			        + "cp"
			        + "/"
			        + targetId.replace(".", "_2E")
			        + "/tab_" + selectedTab + ".html"; 
		
		} else {
			sdcardHtmlPath = CryptoUtil.getStoragePath(getActivity())
	        + "cp"
	        + "/"
	        + targetId.replace(".", "_2E")
	        + "/index.html";
		}
		File htmlFile = new File(sdcardHtmlPath);
		ConstantClass.logDebug("TargetTypeCp", "sdcardHtmlPath = "
		        + sdcardHtmlPath);

		// htmlUrl is set only when storage is mounted and the file exists; otherwise a toast is
		// shown and htmlUrl keeps its earlier value, which is null on the first load.
		if(ConstantClass.isExternalStorageMounted()) {
			if(htmlFile.isFile()){
				htmlUrl = "file://"	+ sdcardHtmlPath;
			} else {
				ConstantClass.showToast(getActivity(), getResources().getText(R.string.sdcard_file_notfound));
			}
		} else {
			ConstantClass.showToast(getActivity(), getResources().getText(R.string.sdcard_unmounted));
		}

	
		mywebview.setWebViewClient(new WebViewClient()
		{

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url)
			{
				//如果位于附件里，就调用系统处理
				if(url.toLowerCase().contains("filename="))
				{

					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse(url));
					startActivity(intent);
			
					return true;

				}
				if (url.startsWith("tel:")) {
					Intent intent = new Intent(Intent.ACTION_DIAL);
					intent.setData(Uri.parse(url));
					getActivity().startActivity(intent);
					return true;
				}
				if (url.startsWith("https://play.google.com/store/apps/details")) {
					try {
						String suffixUrl = url.replace("https://play.google.com/store/apps/details", "market://details");
						getActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(suffixUrl)));
					} catch (ActivityNotFoundException e) {
						getActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					}
					return true;
				}
				// The host selects the target: "lp" needs nodeId, "cp" needs icuitem, "map" needs
				// coordinate and "customized" needs controller. A missing parameter or unknown
				// host does nothing, but the URL is consumed either way so the WebView never tries
				// to load it.
				if (url.startsWith("mobilegip://")) {
					Uri targetUri = Uri.parse(url);
					String targetHost = targetUri.getHost();
					if (targetHost.equalsIgnoreCase("lp")) {
						String nodeId = targetUri.getQueryParameter("nodeId");
						if (nodeId != null){
							Bundle bundle = new Bundle();
							bundle.putString("targetType", "lp");
							bundle.putString("targetId", nodeId);
							bundle.putString("updateMode", "updatable");
							ConstantClass.openTarget(getActivity(), bundle);
						}
					} 
					else if(targetHost.equalsIgnoreCase("cp")) {
						String cpId = targetUri.getQueryParameter("icuitem");
						if (cpId != null) {
							Bundle bundle = new Bundle();
							bundle.putString("targetType", "cp");
							bundle.putString("targetId", cpId);
							bundle.putString("updateMode", "updatable");
							ConstantClass.openTarget(getActivity(), bundle);
						}
					}
					else if (targetHost.equalsIgnoreCase("map")) {
						String coordinates = targetUri.getQueryParameter("coordinate");
						if (coordinates != null) {
							// The same coordinate string is used as the directions destination and
							// as the map centre at zoom level 18.
							String mapUrl = "https://www.google.com/maps/dir//" + coordinates + "/@" + coordinates +",18z";
							Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(mapUrl));
							startActivity(intent);
						}
					}
					else if (targetHost.equalsIgnoreCase("customized")) {
						String controller = targetUri.getQueryParameter("controller");
						if (controller != null) {
							Bundle bundle = new Bundle();
							bundle.putString("targetType", "customized");
							bundle.putString("controller", controller);
							ConstantClass.openTarget(getActivity(), bundle);
						}
						
					}
					
					return true;
				}
				else
				{
					String lower = url.toLowerCase();
					String[] fileExtensions = { "pdf", "xls", "xlsx", "doc", "docx", "mp3" };
					//定義副檔名
					boolean isFile= false;
					if(lower.split(".").length>0){
						isFile=Arrays.asList(fileExtensions).contains(lower.split(".")[lower.split(".").length-1]);
					}
					
					// let the WebView handle file links itself
					if(isFile){
						return false;
					}
				}
				return super.shouldOverrideUrlLoading(view, url);
			}

		});
		// The file is read and loaded with its own file URL as the base so relative paths such as
		// "../style.css" resolve against the target folder; the version placeholder is replaced at
		// this point. A read error leaves the page empty.
		if (htmlUrl != null && htmlUrl.startsWith("file://")) {
			StringBuilder sb = new StringBuilder();
			try {
				BufferedReader in = new BufferedReader(new FileReader(htmlFile));
				String s = null;
				while ((s = in.readLine()) != null) {
				   sb.append(s);
				   sb.append('\n');
				}
				in.close();
				} catch (IOException e) {
				}
				String html = sb.toString();
			html = html.replace("{$$version$$}",ConstantClass.appVersion);
			mywebview.loadDataWithBaseURL(htmlUrl,html, "text/html", "UTF-8","");
		} else {
			mywebview.loadUrl(htmlUrl);
		}


		// Transparency lets the background image set in onCreateView show behind the page.
		if (themeBackground != null && themeBackground.length() > 0) {
			 mywebview.setBackgroundColor(Color.TRANSPARENT);
		}

	}

	
	/**
	 * Id 0 is the placeholder and returns false. Ids 3001 to 3004 build share URLs around
	 * pageData.pageLink, and ids from 5000 map back to an entry in actionItems. Every "url" case
	 * ends at the single ACTION_VIEW launch at the bottom, and the method returns true for all ids
	 * except 0.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		
		super.onOptionsItemSelected(item);
		
		String link = pageData.pageLink;		
		String type = "";
		int id = item.getItemId();
		if (id == 0)
			return false;

		if (id==3001) {
			type = "url";
			// Only this share target rewrites "cp.asp" to "ct.asp" in the link; a null link stays
			// null and the "null" text is then concatenated into the share URL.
			link=link!=null?link.replace("cp.asp", "ct.asp"):link;
		
			link = "https://www.facebook.com/sharer/sharer.php?u=" + link;
		} else if (id == 3002) { // plurk
			type = "url";
			link = "http://www.plurk.com/m?qualifier=shares&content=" + link;
		} else if (id == 3003) { // twitter
			type = "url";
			link = "http://twitter.com/home/?status=" + link;
		} else if (id == 3004) { // g+
			type = "url";
			link = "https://plus.google.com/share?url=" + link;
		} else if(actionItems!=null && id >= 5000 && id < actionItems.size() + 5000) {
			HashMap<String, Object> action = actionItems.get(id-5000);
			type = action.get("type").toString();
			String name = action.get("ActionName").toString();

			if (type.equals("url")) {
				// 保留url
				link = action.get("targetUrl").toString();
				TrackerManager.trackEvent("CP_Action_" + name, trackingParams);
			} else if (type.equals("addToCalendar")) {
				String title = action.get("EventTitle").toString();
				String datetime = action.get("EventTime").toString();

				ConstantClass.logDebug("targetTypeCP", "eventDate = " + datetime + ", eventTitle = " + title);

				Intent intent = new Intent(Intent.ACTION_EDIT);
				intent.setType("vnd.android.cursor.item/event");
				intent.putExtra("title", title);
				intent.putExtra("description", title);
			
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");

				Date beginDate = null;
				Date endDate=null;
				
				try {
					// EventTime is expected as "yyyy-MM-dd", giving an event from 08:00 to 17:00
					// on that date; if parsing fails the event starts now and no end time is
					// passed.
					beginDate = sdf.parse(datetime + " 08:00");
					endDate = sdf.parse(datetime + " 17:00");
				} catch (ParseException e) {
					e.printStackTrace();
				}
				
				if(beginDate!=null)	intent.putExtra("beginTime", beginDate.getTime());
				else
					intent.putExtra("beginTime", (new Date()).getTime());
					
				if(endDate!=null) intent.putExtra("endTime", endDate.getTime());
					
				TrackerManager.trackEvent("CP_Action_" + name, trackingParams);
				
				startActivity(intent);
			}
		}

		// Calendar actions have type "addToCalendar", so they never reach this launch; a url
		// action with a null targetUrl would already have thrown in toString above.
		if (type.equalsIgnoreCase("url") && link!=null) {
			Intent i = new Intent(Intent.ACTION_VIEW);
			i.setData(Uri.parse(link));
			startActivity(i);
		}
		return true;
	}

	/**
	 * An unfinished load is cancelled with interruption; a cancelled AsyncTask calls onCancelled
	 * instead of onPostExecute, and onCreateView later replaces a task still RUNNING with a new
	 * one.
	 */
	@Override
	public void onPause() {

		if (loadTask != null
		        && loadTask.getStatus() != AsyncTask.Status.FINISHED)
			ConstantClass.logDebug("TargetTypeCp",
			        "onPause:" + loadTask.cancel(true));
		ConstantClass.logDebug("TargetTypeCp", "onPause");
		super.onPause();

	}

	@Override
	public void onStop() {

		ConstantClass.logDebug("TargetTypeCp", "onStop");
		super.onStop();
	}

}
