/*
 * Shows one list page whose content comes from an XML document that is either downloaded for the
 * page's targetId or read from a stored file or the bundled assets. onCreate copies the page
 * settings from the fragment arguments, and onCreateView inflates the layout and calls loadData,
 * which starts a LoadTask. Its doInBackground downloads and stores the XML; its onPostExecute
 * parses that XML into xmlParser, settles template, title, colours and paging, then calls
 * bindListView. bindListView builds either an article list or a category list, whose click
 * handlers open the next target through ConstantClass.openTarget. The touch listener moves
 * pageIndex up or down and reloads, and onStop cancels a load that is still running.
 */
package app.listpage;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import app.core.handler.ItemDataSource;
import app.net.HttpClient;
import app.net.ListDbHelper;
import app.net.ListItem;
import app.ui.list.Template8Adapter;
import app.util.TrackerManager;
import app.util.ConstantClass;
import app.util.CryptoUtil;

import jaltetix.mobilegip.hylib_mhu.R;
import jaltetix.phone.gip.MainTabActivity;
import jaltetix.phone.search.SearchBar;

import e.a.d.sync.ResultCallback;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;

/**
 * The public fields below are written by the lifecycle methods and by the inner LoadTask. Only
 * LoadTask.doInBackground runs off the main thread.
 */
public class ListPageFragment extends Fragment {
   /*--------------------------------------
   *                                      *
   *  Global Members Field Declaration    *
   *                                      *
   *--------------------------------------*/
   public String targetType;
   public String targetId;
   public String title;
   public String filter;
   public String filterPanel;
   public String updateMode;
   public String defaultTemplate;
   public String androidPhoneTemplate;
   public String getLPCategory;
   public String targetCategory;
   public String backgroundImage;
   public String backgroundColor;
   public String cellColor;
   public String cellImage;
   public String themeBackground;
   /**
    * Set from the DocumentElement argument in onCreate. Each load replaces it, first with an empty
    * list in onPreExecute and then with the parser's article list in onPostExecute.
    */
   public ArrayList<Map<String, Object>> articles;

   Map<String, String> moreMap = new HashMap<String, String>();

   public View rootView;
   public String template;

   public String catCode;

   public Bundle themeArgs = new Bundle();
   /**
    * Holds the most recently started task, so that onStop can cancel it.
    */
   public AsyncTask<Void, Integer, Void> loadTask;
   public List<Map<String, Object>> categoryList;
   public ProgressBar progressBar;
   /**
    * Set to false by doInBackground when writing the downloaded XML fails with an IOException;
    * onPostExecute then shows the no-space toast instead of parsing.
    */
   public boolean dataOk = true;
   /**
    * Set by doInBackground when the download throws; onPostExecute then only shows the no-network
    * toast. onPreExecute resets both flags for every load.
    */
   public boolean networkError = false;

   /**
    * Replaced with a fresh instance by resetParser before each parse, so it holds only the result
    * of the latest load.
    */
   public ItemDataSource xmlParser = new ItemDataSource();
   public Bundle arguments;

   public int pageSize = 20; // the default value is 20
   public int pageIndex = 1; // start with first page as default
   public String keyword; // current search keyword
   /**
    * Total item count reported by the XML paging data; the touch listener compares it with the
    * items loaded so far.
    */
   public int allItemCount;
   /**
    * True only when the last parsed XML had an allItemCount value; bindListView installs the
    * paging touch listener only then.
    */
   public boolean hasAllItemCount = false;
   /**
    * When true, bindListView builds the category list; when false, it builds the article list.
    */
   public boolean showList = true;

   public SearchBar searchBar;

   // scroll position shared by every list page (restored when a list is rebuilt)
   public static int lastPosition;

   // for CategoryList
   public boolean comeFromCat = false;

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);

      ConstantClass.logDebug("TargetTypeLp", "onCreate");

      // The fragment must be created with arguments; every read below dereferences this Bundle.
      arguments = this.getArguments();


      targetType = arguments.getString("targetType");
      targetId = arguments.getString("targetId");

      // Title comes from "text" first and falls back to "Title".
      title = arguments.getString("text");
      if (title == null) {
         title = arguments.getString("Title");
      }
      filter = arguments.getString("filter");
      filterPanel = arguments.getString("filterPanel");
      defaultTemplate = arguments.getString("default");
      androidPhoneTemplate = arguments.getString("androidPhone");

      updateMode = arguments.getString("updateMode");
      getLPCategory = arguments.getString("getLPCategory");
      targetCategory = arguments.getString("targetCategory");
      themeBackground = arguments.getString("themeBackground");
      if (themeBackground != null && themeBackground.length() > 0) {
         themeArgs.putString("themeBackground", themeBackground);
      }

      resetParser();

      // A page opened from a category row carries CAT_CODE, which limits the articles to that
      // category; its "Title" then replaces any "text" title.
      if (arguments.containsKey("CAT_CODE")) {
         catCode = arguments.getString("CAT_CODE");
         title = arguments.getString("Title");
      }

      // Unchecked cast; a missing key leaves articles null until the first load replaces it.
      articles = (ArrayList<Map<String, Object>>) arguments
            .getSerializable("DocumentElement");
      if (arguments.containsKey("COME_FROM_CAT")) {
         comeFromCat = arguments.getBoolean("COME_FROM_CAT");
      }
      template = arguments.getString("TEMPLATE");
      cellColor = arguments.getString("BACKGROUND_CELL_COLOR");
      cellImage = arguments.getString("BACKGROUND_CELL_IMAGE");

      ListDbHelper helper = new ListDbHelper(getActivity());
      SQLiteDatabase db = helper.getReadableDatabase();
      String whereClause = "nodeId" + "=?";
      String[] whereArgs = { targetId };
      Cursor cursor = db.query("lp_article", new String[] { "nodeId" },
            whereClause, whereArgs, null, null, null);
      cursor.moveToFirst();
      cursor.close();
      helper.close();

      // A zipcode filter panel puts the page into article-list mode and enables its options menu.
      if (filterPanel != null && filterPanel.equalsIgnoreCase("zipcode")) {
         setHasOptionsMenu(true);
         showList = false;
      }
      // Tracks the screen under the title from the arguments, before any XML title can fill an
      // empty one.
      TrackerManager.trackScreen(title);
   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container,
         Bundle savedInstanceState) {

      // Removes the views the container currently holds before this page's view is created.
      container.removeAllViews();

      ConstantClass.logDebug("TargetTypeLp", "onCreateView");

      rootView = inflater.inflate(R.layout.list, container, false);

      // A nearest filter clears the category filter and forces article-list mode.
      if (filter != null && filter.equalsIgnoreCase("nearest")) {
         catCode = null;
         showList = false;
      }

      // Must come after rootView is assigned, because execute() runs onPreExecute at once on this
      // thread and that method looks up the progress bar in rootView.
      loadData();

      if (title != null && title.length() > 0) {
         MainTabActivity.setTitleText(title);
         ConstantClass.setActivityTitle(getActivity(), title);
      }

      // A theme background is drawn in an ImageView behind the list; bindListView makes the list
      // itself transparent for the same case.
      if (themeBackground != null && themeBackground.length() > 0) {
         RelativeLayout wrapperLayout = (RelativeLayout) rootView
               .findViewById(R.id.wrapperLayout);
         Drawable drawableRight = ConstantClass.loadDrawable(getActivity(),
               themeBackground);

         // The background image view is sized to the full display in pixels.
         DisplayMetrics dm = new DisplayMetrics();
         getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
         int height = dm.heightPixels;
         int width = dm.widthPixels;
         ImageView iv_backgroundRight = (ImageView) wrapperLayout
               .findViewById(R.id.iv_background);
         // setBackground exists only from API 16, so older devices use the older
         // setBackgroundDrawable.
         if (Build.VERSION.SDK_INT < 16) {// Build.VERSION_CODES.JELLY_BEAN
            iv_backgroundRight.setBackgroundDrawable(drawableRight);
         } else {
            iv_backgroundRight.setBackground(drawableRight);
         }

         LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
               width, height);
         iv_backgroundRight.setLayoutParams(params);
      }

      return rootView;
   }

   /**
    * Runs one load: onPreExecute resets state on the main thread, doInBackground downloads and
    * stores the XML, and onPostExecute parses it and binds the list. If the task was cancelled,
    * onCancelled runs instead of onPostExecute.
    */
   public class LoadTask extends AsyncTask<Void, Integer, Void> {
      /**
       * Callbacks run in onPostExecute after a successful parse and bind. They must be added
       * before the task finishes to be notified.
       */
      public ArrayList<ResultCallback> listeners = new ArrayList<>();
      /**
       * Explicit handle to the enclosing fragment for code that holds only the task.
       */
      public final ListPageFragment outer = ListPageFragment.this;
      @Override
      protected void onCancelled() {
         ConstantClass
               .logDebug("asyncTaskUpdateProgress", "onCancelled");
         super.onCancelled();
      }

      @Override
      protected void onPreExecute() {
         // UI Thread
         ConstantClass
               .logDebug("onPreExecute", "onPreExecute");
         // Starts each load with an empty article list, so bindListView never sees the rows of an
         // earlier page.
         articles = new ArrayList<Map<String, Object>>();
         // a failure of an earlier load does not stand for this one
         networkError = false;
         dataOk = true;
         // The bar is hidden again only on the successful path of onPostExecute.
         progressBar = (ProgressBar) rootView.findViewById(R.id.progress_bar);
         progressBar.setVisibility(View.VISIBLE);
         super.onPreExecute();
      }

      @Override
      protected Void doInBackground(Void... arg0) {
         ConstantClass
               .logDebug("asyncTaskUpdateProgress", "doInBackground");

         if (!isCancelled()) {
            // Only updatable pages download. Otherwise, or without network or mounted storage,
            // onPostExecute reads the previously stored file or the bundled asset.
            if (updateMode != null && updateMode.equals("updatable")) {

               if (ConstantClass.isNetworkAvailable(getActivity())) {
                  if (ConstantClass.isExternalStorageMounted()) {
                     ConstantClass.logDebug("TargetTypeLp", updateMode);

                     String url_path;
                     byte[] b = new byte[1024];

                     // getLPCategory "true" asks the server for the category section as well.
                     if (getLPCategory != null
                           && getLPCategory.equals("true")) {
                        url_path = ConstantClass.websiteLp + targetId + "&showXCat=Y";
                     } else {
                        url_path = ConstantClass.websiteLp + targetId;
                     }
                     if (targetCategory != null && targetCategory.length() > 0) {
                        url_path += "&xCat=" + targetCategory;
                     }
                     if (keyword != null && keyword.length() > 0) {
                        url_path += "&curKeyword="
                              + URLEncoder.encode(keyword);
                     }
                     // Items are numbered from 1: with pageIndex 3 and pageSize 20 the request
                     // starts at item (3 - 1) * 20 + 1 = 41.
                     url_path += "&fromItemIndex=" + ((pageIndex - 1) * pageSize + 1) + "&pageSize=" + pageSize;
                     ConstantClass.logDebug("asyncTaskUpdateProgress", "url_path="+url_path);

                     // Appended after the log line above, so the logged URL does not show the
                     // language parameter.
                     if (ConstantClass.currentLanguage != null) {
                        url_path += "&xlan=" + ConstantClass.currentLanguage;
                     }

                     try {
                        // Any failure, including the 5-second timeout in downloadBytes, counts as
                        // a network error, and nothing is written to storage.
                        b = downloadBytes(url_path);
                     } catch (Exception e) {
                        networkError = true;
                     }

                     if (!networkError) {
                        try {
                           // The file name is targetType plus targetId plus ".xml", the same name
                           // onPostExecute reads and the name of the bundled asset fallback.
                           String path = CryptoUtil.getStoragePath(getActivity()) + targetType
                                 + targetId + ".xml";

                           ConstantClass.logDebug("path", path);

                           // Any earlier copy is deleted and the file is written again from
                           // scratch with the new bytes.
                           File f = new File(path);
                           if (f.exists()) {
                              f.delete();
                           }
                           f = new File(path);
                           FileOutputStream fos = new FileOutputStream(f);
                           fos.write(b);
                           fos.close();
                        } catch (FileNotFoundException e) {
                        } catch (IOException e) {
                           // Only an IOException that is not a FileNotFoundException gets here,
                           // because the first catch takes those and leaves dataOk true.
                           dataOk = false;
                        } catch (Exception e) {
                        }
                     }

                  }
               }

            }

            // Pauses 100 ms before returning; an interrupt, such as the one from cancel(true) in
            // onStop, is only logged.
            try {
               Thread.sleep(100);
            } catch (InterruptedException e) {
               ConstantClass.logDebug("!!!!!!!!!!!", e.getMessage());
            }
         }
         return null;
      }

      @Override
      protected void onProgressUpdate(Integer... values) {
         // UI Thread
         if (!isCancelled()) {
            super.onProgressUpdate(values);
         }
      }

      @Override
      protected void onPostExecute(Void result) {
         // UI Thread
         if (!isCancelled()) {
            ConstantClass.logDebug(
                  "onPostExecute", targetType + targetId + ".xml");
            // A failed download shows only the no-network toast; no XML is parsed for this load.
            if (networkError) {
               ConstantClass.showToast(getActivity(),
                     getString(R.string.without_network));
            } else {
               if (dataOk) {

                  try {
                     String xmlFileName = targetType + targetId + ".xml";
                     String sdcardXMLPath = CryptoUtil.getStoragePath(getActivity())
                           + xmlFileName;

                     File sdcardXML = new File(sdcardXMLPath);
                     InputStream readingXML = null;

                     ConstantClass.logDebug("sdcardXMLPath", sdcardXMLPath);

                     // A stored file is used only if it exists and is not empty; otherwise the
                     // bundled asset with the same file name is opened. An exception from either
                     // source or from parsing is swallowed by the catch below, and the code
                     // continues with whatever xmlParser holds.
                     if (sdcardXML.isFile() && sdcardXML.length() > 0) {
                        readingXML = new FileInputStream(sdcardXMLPath);
                     } else {
                        readingXML = getActivity().getAssets().open(
                              ConstantClass.assetsFolder + "/" + xmlFileName);
                     }

                     SAXParserFactory factory = SAXParserFactory
                           .newInstance();
                     try {
                        factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                        factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                     } catch (Exception ignored) {
                        // not every parser knows these features
                     }
                     SAXParser parser = factory.newSAXParser();
                     InputSource source = new InputSource(readingXML);
                     source.setEncoding("UTF-8");

                     // Gives the handler an empty state just before it parses this document.
                     resetParser();
                     parser.parse(source, xmlParser);
                     readingXML.close();

                     // A title from the arguments wins; the XML title only fills an empty one.
                     if (xmlParser.getTitle() != null
                           && xmlParser.getTitle().length() > 0) {
                        if (title == null || title.length() == 0)
                           title = xmlParser.getTitle();
                     }

                     // XML values replace the template and cell settings read from the arguments
                     // in onCreate.
                     if (xmlParser.getTemplate().get("default") != null) {
                        template = (xmlParser.getTemplate().get(
                              "default").toString());
                     }
                     if (xmlParser.getBackground().get("color") != null) {
                        backgroundColor = (xmlParser
                              .getBackground().get("color").toString());
                     }
                     if (xmlParser.getBackground().get("image") != null) {
                        backgroundImage = (xmlParser
                              .getBackground().get("image").toString());
                     }
                     if (xmlParser.getBackground().get("cellColor") != null) {
                        cellColor = (xmlParser
                              .getBackground().get("cellColor").toString());
                     }
                     if (xmlParser.getBackground().get("cellImage") != null) {
                        cellImage = (xmlParser
                              .getBackground().get("cellImage").toString());
                     }

                  } catch (Exception e) {
                  }

                  // Order of precedence: androidPhone argument, then default argument, then the
                  // XML default, then the TEMPLATE argument. For example, androidPhone "t5" with
                  // XML default "t3" gives t5; with neither argument set it gives t3; if nothing
                  // is set it becomes "t1".
                  if (androidPhoneTemplate != null && androidPhoneTemplate.length() > 0) {
                     template = androidPhoneTemplate;
                  } else if (defaultTemplate != null && defaultTemplate.length() > 0) {
                     template = defaultTemplate;
                  }

                  if (template == null || template.isEmpty()) {
                     template = "t1";
                  }

                  // From here on, articles is the parser's list, not the list from the arguments.
                  articles = xmlParser.getArticles();
                  int size = articles.size();

                  // The presence of allItemCount is what enables swipe paging in bindListView.
                  if (xmlParser.getPaging().get("allItemCount") != null) {
                     hasAllItemCount = true;
                     allItemCount = Integer.parseInt(xmlParser.getPaging().get("allItemCount"));
                  } else {
                     hasAllItemCount = false;
                  }
                  ConstantClass.logDebug("asyncTaskUpdateProgress",
                        "onPostExecute");
                  // showList ends up true only when the XML has categories and the page is not a
                  // category child, a nearest page or a zipcode page; true makes bindListView show
                  // categories.
                  if (size >= 0) { // Nearest empty case size == 0
                     categoryList = xmlParser.getCategories();
                        if (categoryList != null) {
                           showList = true;
                        } else {
                           showList = false;
                        }
                        if (comeFromCat) {
                           showList = false;
                        }
                        if (filter != null
                              && filter.equalsIgnoreCase("nearest")) {
                           showList = false;
                        }
                        if (filterPanel != null && filterPanel.equalsIgnoreCase("zipcode")) {
                           showList = false;
                        }
                        // For a nearest filter, showList is already false here, so the condition
                        // fails and nothing is bound; every other page binds.
                        if (filter == null
                              || !(filter.equalsIgnoreCase("nearest"))
                              || showList) {
                           bindListView();
                        }
                  } else {
                     if (updateMode != null && updateMode.equals("updatable")) {
                        if (!ConstantClass.isNetworkAvailable(getActivity())) {
                           ConstantClass.showToast(getActivity(),
                                 getString(R.string.common_networkDisconnectkMsg));
                        }
                     }
                  }

                  // The search bar appears only when the XML's enabled value is exactly "true".
                  if (xmlParser.getSearch().get("enabled") != null) {
                     if (xmlParser.getSearch().get("enabled")
                           .equals("true")) {

                        ((LinearLayout) rootView.findViewById(R.id.searchLayout))
                           .setVisibility(View.VISIBLE);
                        SearchBar cabinetSearchBar = (SearchBar)
                           rootView.findViewById(R.id.cabinetSearchBar);
                        cabinetSearchBar.initViews();
                        cabinetSearchBar
                           .setHint(xmlParser.getSearch().get("hint"));
                        // The search strategy gets this task, so a search can work with this
                        // load's state.
                        cabinetSearchBar.setSearchStrategy(
                           new SearchListener(this));
                     }
                  }

                  // Hidden only on this successful path; the network and storage error paths leave
                  // the bar as it is.
                  progressBar.setVisibility(View.GONE);
                  MainTabActivity.setTitleText(title);
                  ConstantClass.setMainTitle(getActivity(), title,null);
                  // Listeners are notified only after a successful parse and bind, never on
                  // network or storage errors.
                  for (ResultCallback listener: listeners) {
                     listener.onResult();
                  }
               } else {
                  ConstantClass.showToast(getActivity(),
                        getString(R.string.sdcard_no_space));
               }
            }
            // Runs for every outcome that was not cancelled, so the tab title is refreshed even
            // after an error toast.
            MainTabActivity.setTitleText(title);
            super.onPostExecute(result);
         }
      }
   }

   /**
    * A new ItemDataSource drops everything parsed before; onCreate and each parse in onPostExecute
    * call this.
    */
   public void resetParser() {
      xmlParser = new ItemDataSource();
   }

   /**
    * Reads the whole response into memory and returns it; any failure propagates to the caller,
    * which treats it as a network error.
    */
   public byte[] downloadBytes(String url_path) throws Exception {
      ByteArrayOutputStream bos = new ByteArrayOutputStream();
      HttpClient httpClient = new HttpClient();
      // Five-second timeout for the request.
      httpClient.timeoutMillis = 5000;
      InputStream is = httpClient.request(getActivity(), url_path);

      // Copies the stream in 1 KB chunks until read returns -1.
      byte[] b = new byte[1024];
      int n;
      while ((n = is.read(b)) != -1)
         bos.write(b, 0, n);
      is.close();
      return bos.toByteArray();
   }

   /**
    * Starts a fresh load for the current pageIndex, pageSize and keyword.
    */
   public void loadData() {
      // get Data
      loadTask = new LoadTask();
      // A newly created task is always PENDING, so each call starts a load; loadTask keeps the
      // newest task for onStop.
      if (loadTask.getStatus() != AsyncTask.Status.FINISHED) {
         loadTask.execute();
      }
   }

   /**
    * One listener is shared by the list; downY keeps the y position of the last ACTION_DOWN so
    * that ACTION_UP can measure the swipe.
    */
   public View.OnTouchListener touchListener = new View.OnTouchListener() {

      float downY = 0;

      @Override
      public boolean onTouch(View v, MotionEvent event) {
         final ListView listView = (ListView) v;

         // An upward swipe of more than 200 px while the last row is visible asks for the next
         // page.
         if (event.getAction() == MotionEvent.ACTION_UP
               && event.getY() < downY - 200) {
            if (listView.getAdapter().getCount() == listView
                  .getLastVisiblePosition() + 1) {
               // add more partial data
               int currentItemCount = (pageIndex - 1) * pageSize + listView.getAdapter().getCount();
               // Rows loaded so far count the full earlier pages plus this page: with pageIndex 2,
               // pageSize 20 and 20 rows, that is 40; if allItemCount is 55, page 3 is loaded.
               if (allItemCount > currentItemCount) {
                  ConstantClass.logDebug("de", "load next partial data");
                  pageIndex++;
                  loadData();
               }
               else if (allItemCount == currentItemCount) {
                  ConstantClass.logDebug("de", "no next partial data");
               }
            }
         } else if (event.getAction() == MotionEvent.ACTION_UP
               && event.getY() - 200 > downY) {
            // reach top, add prev partial
            ConstantClass.logDebug("de", "listView.getFirstVisiblePosition()="+listView.getFirstVisiblePosition());
            // A downward swipe of more than 200 px while the first row is at the top goes back one
            // page, but never below page 1.
            if (listView.getFirstVisiblePosition() == 0) {
               if (pageIndex > 1) {
                  ConstantClass.logDebug("de", "need to load pre partial data");
                  pageIndex--;
                  loadData();
               }
            }
         } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downY = event.getY();
         }
         // Returns false so the ListView still gets the event for scrolling and clicks.
         return false;
      }

   };

   /**
    * Applies background settings to the list view, then fills it either with articles (showList
    * false) or with the parser's categories (showList true), and sets the matching click handler.
    */
   public void bindListView() {
      ListView listView = (ListView) rootView.findViewById(R.id.listView);
      // Adapters created by ConstantClass.createTabPage get the cell settings through themeArgs.
      themeArgs.putString("cellColor", cellColor);
      themeArgs.putString("cellImage", cellImage);

      if (cellImage != null && cellImage.length() > 0) {
      }

      // With a theme background the list is transparent (alpha 0), so the full-screen image set in
      // onCreateView shows through.
      if (themeBackground != null && themeBackground.length() > 0) {
         backgroundImage = null;
         backgroundColor = "#00000000";
      }

      // A background image takes priority over a background colour.
      if (backgroundImage != null && !backgroundImage.isEmpty()) {
         // add background
         try {
            ConstantClass.logDebug("background_image",
                  backgroundImage);
            // If loadDrawable returns null, the NullPointerException is caught below and the list
            // keeps its current background.
            BitmapDrawable background = (BitmapDrawable) ConstantClass
                  .loadDrawable(getActivity(), backgroundImage);
            // The bitmap is tiled in both directions to fill the list.
            background.setTileModeX(Shader.TileMode.REPEAT);
            background.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
            background.setDither(true);
            listView.setBackgroundDrawable(background);
         } catch (NullPointerException e) {
            ConstantClass.logDebug(
                  "listView.setBackgroundDrawable", "NullPointerException");
         }

      } else {

         if (backgroundColor != null && !backgroundColor.isEmpty()) {
            listView.setBackgroundColor(Color.parseColor(backgroundColor));
         }
      }

      int articlesSize = articles.size();
      // Article list mode: builds one ListItem for each article that passes the category filter.
      if (!showList) {
         if (articles == null) {
            Toast.makeText(getActivity(), "此頁暫時無資料", Toast.LENGTH_SHORT).show();
            return;
         }
         final List<ListItem> itemList = new ArrayList<ListItem>();
         int i = 0;
         // With catCode "A", an article whose CatCode is "B" is skipped; articles without a
         // CatCode always pass.
         for (Map<String, Object> articlesMap : articles) {
            if (catCode != null && articlesMap.get("CatCode") != null
                  && !articlesMap.get("CatCode").equals(catCode)) {
            } else {
               // Targets are looked up by the article's position in articles, counting skipped
               // articles too, so each article keeps its own target.
               Map<String, String> targetMap = xmlParser.getTargets()
                     .get(i);
               String latString = targetMap.get("latitude");
               String longString = targetMap.get("longitude");

               double lat = 0.0, lon = 0.0;
               String targetType = targetMap.get("targetType");

               // Coordinates are read only for map targets. An empty string gives 0, and a value
               // that fails to parse leaves 0.0.
               if (targetType != null && targetType.equalsIgnoreCase("map")) {
                  try {
                     lat = latString.equalsIgnoreCase("") ? 0 : Double.parseDouble(latString);
                     lon = longString.equalsIgnoreCase("") ? 0 : Double.parseDouble(longString);
                  } catch (Exception e) {
                  }
               }
               String targetId = targetMap.get("targetId");
               String targetUrl = targetMap.get("targetUrl");
               String targetPath = targetMap.get("targetPath");
               String targetFeed = targetMap.get("targetFeed");
               String getCategory = targetMap.get("getLPCategory");
               String openWithBrowser = targetMap.get("openWithBrowser");

               // The locals targetType and targetId shadow the fields; this.targetId is the page's
               // own node id, while the local targetId is the row's target.
               ListItem item = new ListItem(this.targetId,
                     (String) articlesMap.get("CatCode"),
                     (String) articlesMap.get("title"),
                     (String) articlesMap.get("subtitle"),
                     targetType,
                     lat,
                     lon,
                     targetId,
                     updateMode,
                     targetUrl,
                     targetPath,
                     targetFeed,
                     getCategory);
               if (openWithBrowser != null
                     && openWithBrowser.equalsIgnoreCase("true")) {
                  item.openWithBrowser = true;
               }

               if (articlesMap.get("image") != null) {
                  item.image = articlesMap.get("image").toString();
               }

               itemList.add(item);
            }
            // Counts every article, including skipped ones, to keep the target index aligned.
            i++;
         }

         // Adapters take plain maps; openWithBrowser is not copied, so the click handler reads it
         // from itemList instead.
         final List<Map<String, Object>> infoMap = new ArrayList<Map<String, Object>>();
         for (ListItem item : itemList) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("title", item.title);
            map.put("subtitle", item.subtitle);
            map.put("image", item.image);
            map.put("catCode", item.catCode);
            map.put("targetType", item.targetType);
            map.put("updateMode", item.updateMode);
            map.put("targetId", item.targetId);
            map.put("longitude", item.longitude);
            map.put("latitude", item.latitude);
            map.put("targetPath", item.targetPath);
            map.put("targetUrl", item.targetUrl);
            map.put("targetFeed", item.targetFeed);
            map.put("getCategory", item.lpCategory);

            infoMap.add(map);
         }

         // The template decides which adapter is built for these rows.
         BaseAdapter adapter = ConstantClass.createTabPage(
                 getActivity(), template, infoMap, themeArgs);
         // With no rows, a toast is shown and no click handler or scroll position is set.
         if (adapter.getCount() == 0) {
            Toast.makeText(getActivity(), "本頁目前無資料", Toast.LENGTH_SHORT).show();
            return;
         }
         // Only this adapter type gets the XML text styles.
         if (adapter instanceof Template8Adapter) {
            ((Template8Adapter) adapter).textStyles = xmlParser.getTextStyles();
         }

         listView.setAdapter(adapter);

         // Swipe paging works only when the total count is known and the list is not limited to
         // one category.
         if (hasAllItemCount && catCode == null) {
            listView.setOnTouchListener(touchListener);
         }

         final ListView listViewCopy = listView;
         listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                  int position, long id) {
               // The static position is saved before navigating, so that a rebuilt list page
               // scrolls back here.
               lastPosition = listViewCopy
                     .getFirstVisiblePosition();
               // Positions match itemList because infoMap was built from it in the same order.
               ListItem item = itemList.get(position);

               String targetType = item.targetType;

               if (targetType == null)
                  return;

               // A map row opens the map target with its coordinates and title.
               if (targetType.equalsIgnoreCase("map")) {
                  // intent to Map App
                  Bundle tmp = new Bundle();
                  tmp.putDouble("latitude", item.latitude);
                  tmp.putDouble("longitude", item.longitude);
                  tmp.putString("Title", item.title);
                  tmp.putString("targetType", "MAP");
                  ConstantClass.openTarget(getActivity(), tmp);
               } else if (item.targetType.equalsIgnoreCase("url")
                     && item.openWithBrowser && item.targetUrl != null) {
                  // A URL row marked openWithBrowser goes to an external app through ACTION_VIEW
                  // instead of openTarget.
                  Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(item.targetUrl));
                  startActivity(i);
               } else {
                  // Any other row passes its fields on to openTarget, together with the theme
                  // background if one is set.
                  Bundle arguments = new Bundle();
                  arguments.putString("Title", item.title);
                  arguments.putString("subtitle", item.subtitle);
                  arguments.putString("image", item.image);
                  arguments.putString("catCode", item.catCode);
                  arguments.putString("targetType", item.targetType);
                  arguments.putString("updateMode", item.updateMode);
                  arguments.putString("targetId", item.targetId);
                  arguments.putDouble("longitude", item.longitude);
                  arguments.putDouble("latitude", item.latitude);
                  arguments.putString("targetPath", item.targetPath);
                  arguments.putString("targetUrl", item.targetUrl);
                  arguments.putString("targetFeed", item.targetFeed);
                  arguments.putString("getCategory", item.lpCategory);
                  if (themeBackground != null && themeBackground.length() > 0) {
                     arguments.putString("themeBackground", themeBackground);
                  }
                  ConstantClass.openTarget(getActivity(), arguments);
               }
            }
         });

         // Restores the position saved by the last row click on any list page, since lastPosition
         // is static.
         listView.setSelection(lastPosition);

      } else {
         // categoryList
         // The page XML's default template, else the one resolved for the list
         Object categoryTemplate = xmlParser.getTemplate().get("default");
         // The category rows come straight from the parser, the same list that onPostExecute
         // stored in categoryList, so click positions match categoryList.
         BaseAdapter adapter = ConstantClass.createTabPage(getActivity(),
               categoryTemplate != null ? categoryTemplate.toString() : template, xmlParser.getCategories(),
               themeArgs);

         listView.setAdapter(adapter);

         listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
               // These keys go into a copy of this fragment's arguments, which is passed on, so
               // this page's own arguments stay as they are. The opened page receives the
               // original arguments plus these keys; onCreate there reads CAT_CODE, Title and
               // COME_FROM_CAT, which makes it show articles filtered by that category.
               Bundle arguments = new Bundle(ListPageFragment.this.arguments);
               arguments.putSerializable("ARTICLES", articles);
               arguments.putSerializable("Title", (String) categoryList.get(position).get("title"));
               arguments.putSerializable("TEMPLATE", template);
               arguments.putSerializable("BACKGROUND_CELL_COLOR", cellColor);
               arguments.putSerializable("BACKGROUND_CELL_IMAGE", cellImage);
               arguments.putBoolean("COME_FROM_CAT", true);
               arguments.putString("CAT_CODE", (String) categoryList.get(position).get("CatCode"));


               ConstantClass.openTarget(getActivity(), arguments);
            }
         });

      }
   }

   @Override
   public void onDestroy() {

      ConstantClass.logDebug("TargetTypeLp", "onDestroy");

      super.onDestroy();
   }

   @Override
   public void onStop() {
      // cancel the loadTask if it's running
      if (loadTask != null && loadTask.getStatus() != AsyncTask.Status.FINISHED) {
         // cancel(true) may interrupt doInBackground; a cancelled task runs onCancelled, and its
         // onPostExecute does not run.
         ConstantClass.logDebug("TargetTypeLp", "onPause:"
               + loadTask.cancel(true));
      }
      // Logged under "onPause" even though this is onStop.
      ConstantClass.logDebug("TargetTypeLp", "onPause");

      super.onStop();
   }
}
