/*
 * Shows one server-driven list screen, picked by the module, method and action arguments, and
 * turns each user choice into a request or a new screen. onCreate reads the arguments.
 * onCreateView then either swaps in LoginFragment or calls reloadData. The LibraryCardTask
 * callback in reloadData hands the parsed ListPageData to setupListView, which keeps its row lists
 * in fields that row clicks, long clicks and the options menu later index by position. A search
 * pushes a fresh BookListFragment onto the back stack instead of changing this one.
 * ConstantClass.needReload and pendingCount carry the clicked row across screens, so a rebuilt
 * list can scroll back to it.
 */
package app.account.ui;

import static app.util.ConstantClass.logDebug;
import static app.util.ConstantClass.unescapeXml;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.bumptech.glide.Glide;

import app.util.ConstantClass;
import app.ui.textlist.TextListPageAdapter;
import app.core.account.session.UserSession;
import e.a.d.sync.LibraryCardTask;
import e.a.d.sync.ResultCallback;
import e.a.d.sync.SearchOptionsLoader;
import e.a.d.sync.StatisticsTask;
import app.core.parser.ListPageData;
import app.core.handler.SearchOptionsData;

import jaltetix.mobilegip.hylib_mhu.R;
import jaltetix.phone.gip.MainTabActivity;

import java.io.Serializable;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fields are public. SettingClickListener and SettingDismissListener read and write
 * selectedLocation through the fragment reference they are given, and the other listener classes
 * are constructed with this fragment too.
 */
public class BookListFragment extends BaseFormFragment {
    public static final String TAG = BookListFragment.class.getSimpleName();
    /**
     * The UserSession singleton, fetched in onCreate and again in onCreateView. Whether it has a
     * session id decides whether a login-gated screen loads at all.
     */
    public UserSession session;
    /**
     * Holds the most recent list request. reloadData replaces it on each call, and cancelLoader
     * stops it in onStop, onDetach and onDestroy. Its handler is cast to ListPageData everywhere,
     * so the task must parse into that type.
     */
    public LibraryCardTask loader;
    /**
     * Set in onStop and not cleared in this class, so it stays true once the user has left this
     * screen and come back.
     */
    public boolean stopped = false;

    public BaseAdapter listAdapter;
    /**
     * rowItems, rowAttributes and rowActions are parallel. Index i in each describes list row i,
     * and the click handlers index all of them with the same list position, so any insertion or
     * removal has to touch them together.
     */
    public List<Map<String, Object>> rowItems;
    public List<Map<String, Object>> rowAttributes;
    public ArrayList<Object> rowActions;
    /**
     * Screen title from the text argument. It also titles the empty-result dialogs and is passed
     * on to the adapter and to search result screens.
     */
    public String title;
    public String module, method;
    public String needLogin;
    /**
     * Only forwarded to the search result screens that submitSearch opens.
     */
    public String submitType;

    /**
     * Insert actions use menu ids 1..n, one more than their index. These ids must stay above the
     * number of insert actions a page can carry, or onOptionsItemSelected would treat a sort item
     * as an insert action.
     */
    public int SORT_MENU_ID = 100, LOCATION_MENU_ID = 101, SORT_OPTIONS_MENU_ID = 200;

    public ActionMode actionMode;
    /**
     * fieldNames and fieldParams are index-aligned search field labels and values. sortNames and
     * sortParams are the same pairing for sort fields.
     */
    public ArrayList<String> fieldNames, fieldParams, sortNames, sortParams;
    public String searchField, orderField, order;
    public Map<String, String> selectedFilter;
    /**
     * Indexes into fieldParams, sortParams, locationNames and sortTypeValues. searchFieldIndex and
     * sortFieldIndex are matched from the incoming search_field and order_field arguments, and
     * sortTypeIndex from order. Each stays 0 when nothing matches.
     */
    public int searchFieldIndex = 0, sortFieldIndex = 0, locationIndex = 0, sortTypeIndex = 0;
    public int pendingSortFieldIndex = 0, pendingSortTypeIndex = 0;
    public int pendingLocationIndex = 0;
    /**
     * Parallel arrays: position 0 is ascending with value "0" and position 1 is descending with
     * value "1". The order argument is matched against sortTypeValues to pick sortTypeIndex.
     */
    public String[] sortTypeNames = {"升", "降"};
    public String[] sortTypeValues = {"0", "1"};

    /**
     * Index i of insertActionList and insertActionAttributesList describes options-menu item i +
     * 1. The attributes give the item name and the submit module and method; the action list is
     * handed to BatchFormFragment as its form data.
     */
    public ArrayList<ArrayList<Map<String, Object>>> insertActionList;
    public List<Map<String, String>> insertActionAttributesList;
    public ArrayList<Map<String, String>> sortableFieldsList;
    /**
     * action is the request prefix sent with every page. originalAction keeps the argument as
     * received, before onCreate falls back to module:method, so it can be null. NewBookQuery
     * searches resend it unchanged.
     */
    public String searchBox, keyword, action, originalAction;

    /**
     * Location filter entries, each with a text and a value key. locationNames is built from it
     * the first time the filter menu opens, and is then reused for the rest of this fragment's
     * life.
     */
    public ArrayList<Map<String, String>> locationList;
    public ArrayList<String> locationNames;
    public LinearLayout searchZone;

    /**
     * Lets sendStatistics report at most once per fragment instance, although both onCreate and
     * onCreateView call it.
     */
    public boolean statsSent;

    /**
     * Index of the current choice in the settings row. setupListView seeds it from defaultValue in
     * settingAttrs, SettingDismissListener overwrites it, and it indexes nameList for the
     * bracketed text.
     */
    public int selectedLocation;

    public String disabledMessage;
    public ProgressDialog progressDialog;
    /**
     * Query text placed before the paging parameters of every request. onCreate turns a missing
     * argument into an empty string, so the concatenation never adds the text null.
     */
    public String tmpParams;

    /**
     * Supplies the location dialog title under its name key and the preselected filter value under
     * defaultValue.
     */
    public HashMap<String, String> defaultFilter;
    public ArrayList<Map<String, String>> locationFilters;
    /**
     * Suffix appended after the paging parameters on each request. It comes from the sortParameter
     * argument that submitSearch builds for the screen it opens.
     */
    public String sortParameter;
    public String extraParams;
    public EditText searchEdit;

    /**
     * Per-row note maps, index-aligned with rowItems. The manually added rows append an empty map
     * so the alignment holds.
     */
    public List<Map<String, String>> batchNoteAttributesList;

    public View scrollCover;
    public ListView listView;

    /**
     * Shows the names of one row's item actions in a dialog. ActionItemClickListener gets the row
     * position and the same name array, so choice i refers to action i of that row. Nothing is
     * shown when the page has no row actions or the row's action list is empty. Each entry must
     * map itemAction to a map that has a name.
     */
    public static void showItemActions(final BookListFragment fragment, final int position) {
        if (fragment.rowActions.size() > 0) {
            logDebug("name", fragment.rowActions.get(position).toString());
            // Raw cast, because rowActions is typed as a list of Object while each entry is itself
            // a list of action maps.
            ArrayList<Object> action = (ArrayList) fragment.rowActions.get(position);
            if (action.size() > 0) {
                final ArrayList<String> items = new ArrayList<String>();
                logDebug("action.size()", "" + action.size());
                for (int i = 0; i < action.size(); i++) {
                    Map<String, Object> hashmap = (Map<String, Object>) action
                            .get(i);
                    logDebug("data", hashmap.get("itemAction").toString());
                    Map<String, String> actionDataAttribute = (Map<String, String>) hashmap
                            .get("itemAction");
                    logDebug("actionDataAttribute", actionDataAttribute.get("name")
                            .toString());
                    items.add(actionDataAttribute.get("name").toString());
                }
                String[] stringArray = new String[items.size()];
                items.toArray(stringArray);
                AlertDialog.Builder adb = new AlertDialog.Builder(
                        fragment.getActivity());
                adb.setItems(stringArray,
                        new ActionItemClickListener(fragment, position, stringArray));
                adb.show();
            }
        }
    }

    /**
     * Cancels the current list task unless it has already finished. cancel(true) may interrupt the
     * worker thread, and AsyncTask then delivers onCancelled instead of onPostExecute. It is a
     * no-op when no task has started yet.
     */
    private void cancelLoader(){
        if(loader!=null && loader.getStatus()!=AsyncTask.Status.FINISHED){
            loader.cancel(true);
        }
    }

    //reload data using current page number
    @Override
    public void reloadData() {
        try{
            // needRelogin is raised for the duration of the request and lowered only on the
            // success path of the callback. A failed or cancelled load therefore leaves it set.
            ConstantClass.needRelogin = true;
            logDebug("toLoadData", "toLoadData");
            // With empty tmpParams, pageNumber 2 and pageSize 20 this gives
            // "&parameter=nowpage:2&parameter=pagesize:20". resid, extraParams and sortParameter
            // follow in that order, and action goes in front.
            String url = tmpParams + "&parameter=nowpage:" + pageNumber + "&parameter=pagesize:" + pageSize;

            // resid is read from the previous task's parsed page and is added only past page 1.
            // The pageNumber test runs first, so on the first load, when loader may still be null,
            // the handler is never touched.
            if (pageNumber > 1 && ((ListPageData) loader.handler).resourceId != null) {
                url += "&parameter=resid:" + ((ListPageData) loader.handler).resourceId;
            }

            if(extraParams!=null) {
                url += extraParams;
            }

            if (sortParameter != null) {
                url += sortParameter;
            }

            // The new task replaces the field, so the callback reads loader.handler of this
            // request.
            loader = new LibraryCardTask(getActivity(), session, action + url);

            loader.callbacks.add(new ResultCallback() {

                @Override
                public void onResult() {
                    // Only a successful, parsed result updates the screen. On failure the old list
                    // stays and reloading is not reset.
                    if (loader.handler != null && loader.succeeded) {
                        logDebug("de", "got rows => "
                                + ((ListPageData) loader.handler).rowItems.size());

                        final ListPageData data = (ListPageData) loader.handler;

                        String recommendUrl = data.recommendUrl;

                        int ct = data.rowItems.size();
                        totalCount = data.totalCount;//總共資料筆數
                        //----------------------------------------------------更新"共幾筆"
                        if (totalCount > 0) {
                            // The host activity is cast to MainTabActivity. With a totalCount of
                            // 35 the subtitle becomes 共35筆, and a zero total leaves any earlier
                            // subtitle in place.
                            AppCompatActivity activity = (MainTabActivity) getActivity();
                            if (activity.getSupportActionBar() != null) {
                                activity.getSupportActionBar().setSubtitle("共" + data.totalCount + "筆");
                            }
                        }

                        // Empty-result handling runs only on screens opened with the zero argument
                        // set, which submitSearch always sets. Other screens just build an empty
                        // list below.
                        if (zeroResults) {
                            logDebug("action", action + ".");
                            // Once the user has left and come back (stopped), an empty
                            // reserve-hold or ILL-hold list pops this screen silently instead of
                            // raising a dialog.
                            if (stopped && ct == 0 && action != null && (action.contains("GetReserveHoldByMarcId") || action.contains("GetIllHoldByMarcId"))) {
                                getActivity().getSupportFragmentManager()
                                        .popBackStack();
                            } else if (ct == 0) {
                                // A recommendUrl containing http adds a button to the
                                // recommendation system next to cancel. Without one, the field's
                                // text is used as the plain dialog message.
                                if (recommendUrl != null && recommendUrl.length() > 0 && recommendUrl.contains("http")) {//有可傳給圖書推薦的url
                                    // Copied to a final local so the anonymous click listener can
                                    // capture it.
                                    final String url = recommendUrl;
                                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity()).setTitle(title)
                                            .setNegativeButton("圖書推薦系統", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    Bundle arguments = new Bundle();
                                                    arguments.putString("targetType", "url");
                                                    arguments.putString("targetUrl", url);
                                                    ConstantClass.openTarget(getActivity(), arguments);

                                                }
                                            }).setMessage(R.string.hylib_lp_search_no_data_tmpl)
                                            .setPositiveButton(R.string.common_cancel, new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    // Cancel leaves the empty result by popping this
                                                    // screen off the back stack.
                                                    getActivity().getSupportFragmentManager().popBackStack();
                                                }
                                            });
                                    builder.show();
                                } else {
                                    // The server text stays the message only for the two
                                    // hold-by-MarcId methods. BookQuery gets the no-book text, and
                                    // every other method, including a null one, gets the
                                    // no-reserve text.
                                    String message = recommendUrl;
                                    if(method != null && method.equals("BookQuery")){
                                        message = getActivity().getResources().getString(R.string.hylib_lp_no_book_data);
                                    }else if((TextUtils.isEmpty(method) || !method.equals("GetIllHoldByMarcId"))
                                            && (TextUtils.isEmpty(method) || !method.equals("GetReserveHoldByMarcId"))){
                                        message = getActivity().getResources().getString(R.string.hylib_lp_search_no_reserve_data);
                                    }
                                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity()).setTitle(title)
                                            .setMessage(message)
                                            .setPositiveButton(R.string.common_confirm, new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(
                                                        DialogInterface dialog,
                                                        int which) {
                                                    getActivity().getSupportFragmentManager()
                                                            .popBackStack();
                                                }
                                            });
                                    builder.show();
                                }
                            }
                        }
                        // BookQuery pages also need the search field choices. A first load fetches
                        // them before building the list; a reload with reloading set reuses the
                        // fieldNames already held.
                        if (method != null && method.equals("BookQuery")) {
                            logDebug("toLoadData", "toLoadData");
                            if(reloading){
                                setupListView(data);
                                setupSearchView();
                            }else{
                                // This local loader shadows the field. Inside its callback, loader
                                // means the options task, while BookListFragment.this.loader is
                                // the list task whose page is shown.
                                final SearchOptionsLoader loader = new SearchOptionsLoader(getActivity(), session, "BookSearchModel:BookQueryItems");

                                loader.callbacks.add(new ResultCallback() {

                                    @Override
                                    public void onResult() {
                                        if (loader.handler != null && loader.succeeded) {
                                            fieldNames = new ArrayList<String>();
                                            fieldParams = new ArrayList<String>();
                                            List<Map<String, Object>> groupList =
                                                    ((SearchOptionsData) loader.handler).groups;
                                            // Only the first group's item list is used. Each entry
                                            // gives the shown text and the value sent as the field
                                            // parameter, kept index-aligned in fieldNames and
                                            // fieldParams.
                                            List<Map<String, String>> submenuList = (List<Map<String, String>>) groupList.get(0).get("item");
                                            for (Map<String, String> map : submenuList) {
                                                fieldNames.add(map.get("text").toString());
                                                fieldParams.add(map.get("value").toString());
                                            }
                                            // Restores the field chosen on the previous search.
                                            // With no match, searchFieldIndex keeps its value,
                                            // which is 0 on a new fragment.
                                            for (int i = 0; i < fieldParams.size(); i++) {
                                                if (searchField != null && searchField.equals(fieldParams.get(i))) {
                                                    searchFieldIndex = i;
                                                    break;
                                                }
                                            }
                                            // If the options request fails, neither the list nor
                                            // the search view is set up for this page.
                                            setupListView((ListPageData) BookListFragment.this.loader.handler);
                                            setupSearchView();
                                        }
                                    }
                                });
                                loader.execute();
                            }
                        } else {
                            setupListView((ListPageData) loader.handler);
                        }
                        // Reset after every successful load, whichever branch built the list.
                        reloading = false;
                        ConstantClass.needRelogin = false;
                    }
                }
            });
            loader.execute();
        }catch (NullPointerException e){

        }
    }

    /**
     * Builds a BookSearchModel query from the text box, the chosen search field and the sort
     * choice, and opens it as a new BookListFragment on the back stack. sortParams is used without
     * a null check, so setupListView must have run before a search is submitted.
     */
    public void submitSearch(EditText search_edit) {
        // Empty text is refused only while the search zone is showing. A hidden zone, or a null
        // EditText, submits an empty keyword.
        if (search_edit != null && search_edit.getText().length() <= 0 && searchZone.getVisibility() != View.GONE) {
            Toast.makeText(getActivity(), "請輸入搜尋文字", Toast.LENGTH_LONG).show();
        } else {
            String keyword = search_edit == null ? "" : search_edit.getText().toString();
            // The single-argument URLEncoder.encode uses the platform default charset and turns
            // spaces into plus signs. For example, keyword "a b", method BookQuery, field TI, sort
            // param PD and type index 1 give
            // BookSearchModel:BookQuery&parameter=input:a+b&parameter=field:TI&parameter=sortfield:PD&parameter=sorttype:1.
            String action = "BookSearchModel:" + method + "&parameter=input:" + URLEncoder.encode(keyword);
            if (fieldParams != null) {
                action = action + "&parameter=field:" + fieldParams.get(searchFieldIndex);
            }

            action = action + "&parameter=sortfield:" + sortParams.get(sortFieldIndex) +
                    "&parameter=sorttype:" + sortTypeValues[sortTypeIndex];

            logDebug(TAG, "checkInput action:" + action);
            //-----------------------------
            FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
            Bundle arguments = new Bundle();
            arguments.putString("text", title);
            arguments.putString("module", "BookSearchModel");
            arguments.putString("submitType", submitType);
            // NewBookQuery reopens its original action with the search box hidden. The built
            // action, keyword and field are not passed on, but the sort settings added below still
            // are.
            if (method != null && method.equals("NewBookQuery")) {//for 新進館藏
                arguments.putString("method", "NewBookQuery");
                arguments.putString("searchBox", "false");
                arguments.putString("action", originalAction);
                arguments.putBoolean("zero", true);
                logDebug("action", action);
            } else {
                arguments.putString("method", method);
                arguments.putString("action", action);
                arguments.putBoolean("zero", true);
                // tmpParams is never null after onCreate, so it is always forwarded here.
                if (tmpParams != null) {
                    arguments.putString("tmpParams", tmpParams);
                }
                arguments.putString("keyword", keyword);
                if (fieldParams != null) {
                    arguments.putString("search_field", fieldParams.get(searchFieldIndex));
                }
            }

            // reloadData appends this to every page request of the new screen. With sort param
            // "title" and index 1 it is "&parameter=title&parameter=sorttype:1".
            arguments.putString("sortParameter", "&parameter=" + sortParams.get(sortFieldIndex) +
                    "&parameter=sorttype:" + sortTypeValues[sortTypeIndex]);    //排序
            // order_field and order let the new screen preselect the same sort field in
            // setupListView and the same direction in onCreate.
            arguments.putString("order_field", sortParams.get(sortFieldIndex));
            arguments.putString("order", sortTypeValues[sortTypeIndex]);
            logDebug("ok2 order_field", sortParams.get(sortFieldIndex));
            logDebug("ok2 order", sortTypeValues[sortTypeIndex]);
            // Replacing realtabcontent with addToBackStack keeps this screen beneath the results,
            // so Back returns to it.
            BookListFragment fragment = new BookListFragment();
            fragment.setArguments(arguments);
            ft.replace(R.id.realtabcontent, fragment);
            ft.setTransition(FragmentTransaction.TRANSIT_NONE);
            ft.addToBackStack(null);
            ft.commit();
            //-----------------------------
        }
    }

    /**
     * Read from the zero argument in onCreate. When true, an empty result page shows a dialog or
     * closes itself instead of showing an empty list.
     */
    public boolean zeroResults = false;


    /**
     * Copies a parsed page into the fragment's row lists and adjusts them by removing the logout
     * row and appending manual rows. It then derives sort and batch settings, builds a new adapter
     * and wires the click, long-click and recycle listeners. It runs on every page load, so the
     * adapter and listeners are replaced each time, while sortNames and sortParams are built only
     * once.
     */
    public void setupListView(ListPageData data) {
        boolean showCheckBox = true;
        boolean CheckBoxEnable;
        final List<String> labels;
        final List<String> keys;
        final List<String> viewTypes;
        final ArrayList<ArrayList<Map<String, String>>> rowParams;

        logDebug(TAG, "setListView");

        if (scrollCover == null) {
            scrollCover = contentView.findViewById(R.id.view_scroll_cover);
        }

        // The fragment keeps references to the parsed lists rather than copies, so the removals
        // and additions below change data's own lists too.
        rowAttributes = data.rowAttributes;
        labels = data.labels;
        keys = data.columnKeys;
        viewTypes = data.viewTypes;
        batchNoteAttributesList = data.batchNotes;
        rowParams = data.rowParams;
        rowItems = data.rowItems;

        // a "Logout" row is replaced by the user info header with its own logout button
        boolean logoutFlag = false;
        // Only the first Logout row is taken out, from every list read by row position. Removing
        // inside the for-each works only because the loop breaks right after; going on would throw
        // ConcurrentModificationException.
        for(Map rowAttribute: rowAttributes){
            if(rowAttribute.get("method") != null && rowAttribute.get("method").equals("Logout")){
                int row = rowAttributes.indexOf(rowAttribute);
                // row is the index of the Logout attribute row. Each parallel list drops that
                // index only when it is long enough, so a shorter list is left as it is.
                for (List rowList : new List[] {data.rowActions, rowParams, data.rowNotes, batchNoteAttributesList}) {
                    if (rowList.size() > row) rowList.remove(row);
                }
                rowAttributes.remove(rowAttribute);
                logoutFlag = true;
                break;
            }
        }
        if(logoutFlag){
            // rowItems is matched by its display text 帳號登出 rather than by index, and only when a
            // Logout attribute row was found.
            for(Map rowItem: rowItems){
                if(rowItem.get("functionName") != null && rowItem.get("functionName").equals("帳號登出")){
                    rowItems.remove(rowItem);
                    break;
                }
            }
        }

        // In place of the removed row, the header greets the user by name, or by user id when the
        // name is empty. Its button runs LogoutTask and then switches to the first tab.
        if(logoutFlag){
            contentView.findViewById(R.id.userInfoLayout).setVisibility(View.VISIBLE);
            String userDisplayName = "";
            if (!TextUtils.isEmpty(UserSession.getInstance().userName)) {
                userDisplayName = UserSession.getInstance().userName;
            } else {
                userDisplayName = UserSession.getInstance().userId;
            }
            ((TextView)contentView.findViewById(R.id.userName)).setText("Hi~" + userDisplayName);
            ((TextView)contentView.findViewById(R.id.userName)).setTextSize(TypedValue.COMPLEX_UNIT_SP, getActivity().getResources().getInteger(R.integer.lib_list_title));
            ((Button) contentView.findViewById(R.id.logoutBtn)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A new task per click. Its callback runs from LogoutTask.onPostExecute,
                    // before that method refreshes the list and pops the back stack.
                    LogoutTask loader = new LogoutTask();
                    loader.callbacks.add(new ResultCallback() {
                        @Override
                        public void onResult() {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    MainTabActivity.tabHost.setCurrentTab(0);
                                }
                            });

                        }
                    });
                    loader.execute();
                }
            });
        }
        rowActions = data.rowActions;

        List<Map<String, String>> rowNotes = data.rowNotes;
        insertActionList = data.menuActions;
        insertActionAttributesList = data.menuItems;
        final Map<String, String> batchActionsAttributes = data.batchActionAttributes;
        final ArrayList<Map<String, Object>> batchActionsList = data.batchActions;

        sortableFieldsList = data.sortFields;
        locationList = data.locationItems;
        defaultFilter = data.defaultFilter;
        locationFilters = data.locationFilters;
        selectedFilter = data.selectedFilter;

        // With enableUserInfoAddManualList on, the userInfoFunctions page gets extra rows from the
        // userInfoManualList JSON string resource. Each entry appends one item to rowItems,
        // rowAttributes, batchNoteAttributesList and rowActions, so clicks open the entry's
        // target. All five keys must be present: a missing one makes getString throw, and the
        // remaining entries are skipped while earlier ones stay.
        if ( getActivity() != null && getActivity().getResources().getBoolean(R.bool.enableUserInfoAddManualList)
                && "userInfoFunctions".equals(method)) {
            try {
                JSONArray jsonArray = new JSONArray(getString(R.string.userInfoManualList));
                for(int i=0;i<jsonArray.length();i++){
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    String functionName = jsonObject.getString("functionName");
                    String targetType = jsonObject.getString("targetType");
                    // These locals shadow the module and method fields only inside the loop.
                    String module = jsonObject.getString("module");
                    String method = jsonObject.getString("method");
                    String needLogin = jsonObject.getString("needLogin");

                    HashMap<String, Object> map = new HashMap<>();
                    map.put("functionName", functionName);
                    rowItems.add(map);
                    HashMap<String, Object> attrMap = new HashMap<>();
                    attrMap.put("targetType", targetType);
                    attrMap.put("module", module);
                    attrMap.put("method", method);
                    attrMap.put("needLogin", needLogin);
                    rowAttributes.add(attrMap);
                    //for click
                    HashMap<String, String> notes = new HashMap<String, String>();
                    batchNoteAttributesList.add(notes);
                    ArrayList<Object> actionmap = new ArrayList<Object>();
                    rowActions.add(actionmap);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        // Sort names and parameters are filled only on the first page, so later pages keep the
        // first page's sort fields. Both lists stay index-aligned, and both stay empty when the
        // page offers no sortable fields.
        if (sortNames == null) {
            sortNames = new ArrayList<String>();
            sortParams = new ArrayList<String>();
            if(sortableFieldsList !=null && sortableFieldsList.size()>0){
                logDebug("sortableFieldsList", sortableFieldsList + "");
                for(int i=0; i<sortableFieldsList.size(); i++){
                    sortNames.add(sortableFieldsList.get(i).get("name").toString());
                    sortParams.add(sortableFieldsList.get(i).get("paramName").toString());
                }
            }
        }

        // Selects the sort field named by the order_field argument. With no match, sortFieldIndex
        // is left unchanged.
        for(int i=0; i<sortParams.size(); i++) {
            logDebug("orderFieldValue!!", orderField + "," + sortParams.get(i));
            if((orderField != null) && (orderField.equals(sortParams.get(i)))){
                sortFieldIndex = i;
                break;
            }
        }

        // Batch attributes turn the row checkboxes on, and disabled=true passes CheckBoxEnable
        // false. Once a disabledMessage arrives it stays in the field and is shown on later pages
        // as well. Without batch attributes the checkboxes are hidden.
        if (batchActionsAttributes != null) {

            logDebug(
                    TAG,
                    "batchActionsAttributes:"
                            + batchActionsAttributes.toString());
            if (batchActionsAttributes.get("disabled") != null
                    && batchActionsAttributes.get("disabled").equals("true")) {
                CheckBoxEnable = false;
            } else {
                CheckBoxEnable = true;
            }
            logDebug(TAG, "CheckBoxEnable:" + CheckBoxEnable);

            if (batchActionsAttributes.get("disabledMessage") != null) {
                disabledMessage = batchActionsAttributes.get("disabledMessage");
            }

            if(!TextUtils.isEmpty(disabledMessage)){
                TextView showInf = (TextView) contentView.findViewById(R.id.show_info);
                showInf.setVisibility(View.VISIBLE);
                showInf.setText(disabledMessage);
            }
        } else {
            CheckBoxEnable = true;
            showCheckBox = false;
        }

        // These arguments configure TextListPageAdapter. The row lists are cast to Serializable,
        // so they must be serializable list types such as ArrayList.
        Bundle arguments = new Bundle();
        arguments.putBoolean("showCheckBox", showCheckBox);
        arguments.putBoolean("CheckBoxEnable", CheckBoxEnable);
        arguments.putString("title", title);
        arguments.putString("method", method);
        arguments.putString("module", module);
        arguments.putSerializable("batchAction", batchActionsList);
        arguments.putSerializable("batchNote", (Serializable) batchNoteAttributesList);
        arguments.putSerializable("rowsAttributes", (Serializable) rowAttributes);
        arguments.putSerializable("itemActions", rowActions);

        listView = (ListView) contentView.findViewById(R.id.listView);
        // Rebuilt on every load over the current rowItems. The current actionMode is carried into
        // it.
        listAdapter = new TextListPageAdapter(getActivity(), rowItems, labels,
                keys, viewTypes, actionMode,
                arguments, listView);
        ((TextListPageAdapter) listAdapter).rowNotes = rowNotes;
        ((TextListPageAdapter) listAdapter).submitter = this;
        listView.setAdapter(listAdapter);
        if (scrollCover != null) {
            scrollCover.setVisibility(View.GONE);
        }


        listView.setOnTouchListener(scrollListener);
        // Acts only outside selection mode. Returning false leaves the long press unconsumed.
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> av, View view,
                                           int position, long id) {
                if (((TextListPageAdapter) listAdapter).actionMode == null) {

                    // rows offering a renewal action don't show the action list
                    boolean hasRenewAction = false;
                    try {
                        // The row's actions are parsed from their toString text as a JSON array.
                        // If that text is not valid JSON, the exception is logged, hasRenewAction
                        // stays false and the action list shows.
                        JSONArray itemActions = new JSONArray(rowActions.get(position).toString());
                        for (int i = 0; i < itemActions.length(); i++) {
                            if (((JSONObject) itemActions.get(i)).getJSONObject("itemAction").getString("name")
                                    .equals("續借")) {
                                hasRenewAction = true;
                                break;
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    if (!hasRenewAction) {
                        showItemActions(BookListFragment.this, position);
                    }
                }
                return false;
            }
        });
        // Removing the checkbox listener when a row view is recycled keeps a later rebind of that
        // view from firing the previous row's listener. Each row view's tag must be a
        // TextListPageAdapter.ViewHolder.
        listView.setRecyclerListener(new AbsListView.RecyclerListener() {
            @Override
            public void onMovedToScrapHeap(View view) {
                ((TextListPageAdapter.ViewHolder) view.getTag()).checkBox.setOnCheckedChangeListener(null);
            }
        });
        // Outside selection mode, a row with a targetType opens that target with a Bundle built
        // from its attributes, and a row without one shows its action list instead. In selection
        // mode, arguments stays null.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                logDebug("onItemClick position:", "" + position);
                listView.requestFocus();
                logDebug("rowsAttributes", rowAttributes.get(position)
                        .toString());
                Bundle arguments = null;


                logDebug("de", "onItemClick in TargetTypeHyLibLp list");

                Map<String, Object> rowItem = rowItems.get(position);

                if (((TextListPageAdapter) listAdapter).actionMode == null) {
                    logDebug(
                            "de1",
                            "targetType = "
                                    + rowAttributes.get(position).get(
                                    "targetType"));
                    if (rowAttributes.get(position).get("targetType") != null) {

                        arguments = new Bundle();
                        logDebug("method", method);

                        int t = 0;
                        // The first column whose view type is title supplies the next screen's
                        // text and title, XML-unescaped. With no title column, neither is set.
                        for (t = 0; t < keys.size(); t++) {
                            logDebug("dispTags.get(t)", keys.get(t));
                            if (viewTypes.get(t) != null
                                    && viewTypes.get(t).equals("title")) {
                                String title = (String) rowItems.get(position)
                                        .get(keys.get(t));
                                title = unescapeXml(title);
                                logDebug("!!!!!!title", title);
                                arguments.putString("text", title);
                                arguments.putString("title", title);
                                break;
                            }
                        }

                        // The row's module and method shadow the fields for the rest of this
                        // handler.
                        String module = (String) rowAttributes.get(position)
                                .get("module"),
                                method = (String) rowAttributes.get(position)
                                        .get("method");
                        arguments.putString("targetType", (String) rowAttributes
                                .get(position).get("targetType"));
                        arguments.putString("targetUrl", (String) rowAttributes
                                .get(position).get("targetUrl"));
                        arguments.putString("targetId", (String) rowAttributes
                                .get(position).get("targetId"));
                        arguments.putString("updateMode", (String) rowAttributes
                                .get(position).get("updateMode"));
                        arguments.putString("module", (String) rowAttributes
                                .get(position).get("module"));
                        arguments.putString("method", (String) rowAttributes
                                .get(position).get("method"));
                        arguments.putString("needLogin",
                                (String) rowAttributes.get(position).get(
                                        "needLogin"));
                        // The default action is module:method. Row parameters, when present, are
                        // appended as "&parameter=name:value"; module "A", method "B" and one
                        // param id=7 give "A:B&parameter=id:7".
                        arguments.putString("action", module + ":" + method);

                        int pos = 0;
                        String action = "";
                        logDebug("rowParams size", "" + rowParams.size());
                        // When the page carries row parameters they replace the default action.
                        // rowParams then needs an entry for every position that can be clicked.
                        if (rowParams.size() > 0) {
                            logDebug("rowParams.get", rowParams.toString());
                            logDebug("rowParams.get(position)", position + ","
                                    + rowParams.get(position).toString());
                            ArrayList<Map<String, String>> params = rowParams
                                    .get(position);
                            for (pos = 0; pos < params.size(); pos++) {
                                Map<String, String> p = params
                                        .get(pos);
                                action += "&parameter=" + p.get("name") + ":"
                                        + p.get("value");
                            }

                            arguments.putString(
                                    "action",
                                    rowAttributes.get(position).get("module")
                                            .toString()
                                            + ":"
                                            + rowAttributes.get(position)
                                            .get("method").toString()
                                            + action);
                            logDebug(" on click action!!!", rowAttributes
                                    .get(position).get("module").toString()
                                    + ":"
                                    + rowAttributes.get(position).get("method")
                                    .toString() + action);
                        }

                    } else if (rowAttributes.get(position).get("targetType") == null
                            || rowAttributes.get(position).get("menuType") == null) {
                        showItemActions(BookListFragment.this, position);
                    }
                }
                // openTarget runs for every click, including the action-list case, in which
                // arguments is null. needReload and pendingCount let a list rebuilt on return
                // scroll to this row, and setupListView clears needReload after using it.
                ConstantClass.openTarget(getActivity(), arguments);
                ConstantClass.needReload = true;
                ConstantClass.pendingCount = position;
            }
        });

        // A page with setting attributes gets one header row showing the setting name prefixed
        // with 設定 and the current choice in brackets. Tapping it opens the choice dialog through
        // SettingClickListener.
        final Map<String, String> settingAttrs = data.settingAttrs;
        if (settingAttrs != null) {
            HashMap<String, String> settingModuleMap = data.settingOptions;

            // A one-element final array lets the name be replaced after declaration.
            // SettingClickListener receives this same array.
            final String[] names = {settingAttrs.get("name")};
            if (names[0] != null && !names[0].equals("")) {
                // defaultValue must be an integer that indexes nameList.
                selectedLocation = Integer.parseInt(data.settingAttrs.get("defaultValue"));
                // settingOptions maps each display name to its index as a string, and inverting it
                // puts each name at that index: {A=0, B=1} gives [A, B]. The indexes must run from
                // 0 to size - 1 with no gaps or repeats, or a slot stays null or the assignment
                // goes out of range.
                String nameList[] = new String[settingModuleMap.keySet().size()];
                for (String key : settingModuleMap.keySet()) {
                    nameList[Integer.parseInt(settingModuleMap.get(key))] = key;
                }
                names[0] = "設定" + names[0];
                final String submitModule = data.settingAttrs.get("submitModule"), submitMethod = data.settingAttrs.get("submitMethod");
                LinearLayout whichView = (LinearLayout) contentView
                        .findViewById(R.id.settingLL);
                // The container is emptied first because this runs on every page load and would
                // otherwise stack one more settings row each time.
                if (whichView != null) {
                    if (whichView.getChildCount() != 0) {
                        whichView.removeAllViews();
                    }
                }

                View ll = View.inflate(getActivity(),
                        R.layout.lp_hylib_template, null);
                LinearLayout view = (LinearLayout) ll.findViewById(R.id.listItem);
                view.setBackgroundColor(Color.parseColor("#E3E3E3"));
                AbsListView.LayoutParams params = new AbsListView.LayoutParams(
                        AbsListView.LayoutParams.MATCH_PARENT,
                        AbsListView.LayoutParams.WRAP_CONTENT);
                ll.setLayoutParams(params);

                TextView datum = new TextView(getActivity());

                datum.setTextSize(TypedValue.COMPLEX_UNIT_SP, getActivity().getResources().getInteger(R.integer.lib_list_title));
                datum.setTextColor(Color.parseColor("#000000"));
                datum.setText(names[0]);
                LinearLayout descriptionLL = ((LinearLayout) ll.findViewById(R.id.descript));
                descriptionLL.addView(datum);

                ((TextView) ll.findViewById(R.id.bubble)).setText("(" + nameList[selectedLocation] + ")");
                ((TextView) ll.findViewById(R.id.bubble)).setTextSize(TypedValue.COMPLEX_UNIT_SP, getActivity().getResources().getInteger(R.integer.lib_list_count));
                ((TextView) ll.findViewById(R.id.bubble)).setVisibility(View.VISIBLE);
                ll.setOnClickListener(new SettingClickListener(BookListFragment.this, nameList, submitModule, submitMethod, names));
                whichView.addView(ll);
                whichView.setVisibility(View.VISIBLE);
            }
        }
            // After loading an earlier page the list jumps to its end. Otherwise, when returning
            // from a clicked row, it jumps to that row's position. Each flag is cleared once used.
            if (loadingPrevious) {
                listView.setSelection(listView.getCount());
                loadingPrevious = false;
            } else if (ConstantClass.needReload) {//點item回首頁時留著之位置
                listView.setSelection(ConstantClass.pendingCount);
                ConstantClass.needReload = false;
            }

        try {
            // Rebuilds the options menu so the insert, sort and location items match the lists
            // just loaded. The catch covers a fragment with no activity.
            getActivity().invalidateOptionsMenu();
        } catch (NullPointerException e) {}

    }

    /**
     * Binds the search box controls each time a BookQuery page is set up. The delete and search
     * buttons show only while the box has text, and submitting clears the box and hides the
     * keyboard.
     */
    public void setupSearchView() {
        logDebug(TAG, "setSearchView");
        searchEdit = (EditText) contentView.findViewById(R.id.search_edit);
        final ImageView deleteButton = (ImageView) contentView.findViewById(R.id.search_delete);
        final ImageView searchButton = (ImageView) contentView.findViewById(R.id.search_btn);
        ImageView searchIcon = (ImageView) contentView.findViewById(R.id.search_icon);
        //------------when submitted
        if (keyword != null && keyword.length() > 0) {
            logDebug("keyword", keyword);
            searchEdit.setText(keyword);
            deleteButton.setVisibility(View.VISIBLE);
            searchButton.setVisibility(View.VISIBLE);
        }

        //------------------------------------------------click for search_field
        searchIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // fieldNames is filled only by the BookQuery options request, so this tap needs
                // that request to have succeeded.
                String[] items = fieldNames.toArray(new String[fieldNames.size()]);
                AlertDialog.Builder adlg = new AlertDialog.Builder(getActivity());
                adlg.setTitle("搜尋欄位");
                // The chosen index is used by the next submitSearch. It does not rerun the current
                // search.
                adlg.setSingleChoiceItems(items, searchFieldIndex, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        searchFieldIndex = which;
                        dialog.dismiss();
                    }
                });
                adlg.setNegativeButton(R.string.common_cancel, null);
                adlg.create().show();
            }
        });

        //------------------------------------------------------------------------------deleteButton
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchEdit.setText("");
            }
        });
        //-------------------------------------------------------------------------------searchButton
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // submitSearch reads the text before the box is cleared. Clearing it afterwards
                // leaves the box empty when the user comes back.
                submitSearch(searchEdit);
                searchEdit.setText("");
                // (hide keyboard)
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getActivity().getCurrentFocus()
                        .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        });
        //-------------------------------------------------------------------------------searchEdit
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    deleteButton.setVisibility(View.VISIBLE);
                    searchButton.setVisibility(View.VISIBLE);
                } else {
                    deleteButton.setVisibility(View.GONE);
                    searchButton.setVisibility(View.GONE);
                }
            }
        });
        //-----------------------press enter
        searchEdit.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-down of Enter or the D-pad centre submits, so one press does not
                // search twice. Returning true consumes the event.
                if (event.getAction() == android.view.KeyEvent.ACTION_DOWN
                        && (keyCode == android.view.KeyEvent.KEYCODE_DPAD_CENTER
                        || keyCode == android.view.KeyEvent.KEYCODE_ENTER)) {
                    submitSearch(searchEdit);
                    if (searchEdit != null) {
                        searchEdit.setText("");
                    }

                    // (hide keyboard)
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getActivity().getCurrentFocus()
                            .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    return true;
                }
                return false;
            }
        });
    }


    /**
     * Reports a visit at most once per fragment when custom statistics are enabled and the session
     * has both a user id and a session id. userInfoFunctions sends code 2 and
     * notificationFunctions sends code 3. Other methods send nothing but still set statsSent.
     */
    public final void sendStatistics(){
        if(getActivity().getResources().getBoolean(R.bool.enableCustomStatistical) && session != null &&
                !TextUtils.isEmpty(session.userId) && !TextUtils.isEmpty(session.getSessionId()) && !statsSent){
            if ("userInfoFunctions".equals(method)) {
                StatisticsTask task = new StatisticsTask(getActivity(), null, null);
                task.buildUrl(session.userId, "2");
                // Run on the thread pool, so the report does not queue behind tasks started with
                // execute() on AsyncTask's serial executor.
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else if ("notificationFunctions".equals(method)) {
                StatisticsTask task = new StatisticsTask(getActivity(), null, null);
                task.buildUrl(session.userId, "3");
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
            statsSent = true;
        }
    }

    /**
     * Reads the screen definition from the arguments, which must not be null. The global reload,
     * relogin and position flags are reset so a new screen does not inherit a scroll target from
     * another list.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        logDebug(TAG, "onCreate");
        ConstantClass.needReload = false;
        ConstantClass.needRelogin = false;
        ConstantClass.pendingCount = 0;
        Bundle arguments = getArguments();
        title = arguments.getString("text");
        module = arguments.getString("module");
        method = arguments.getString("method");
        needLogin = arguments.getString("needLogin");
        action = arguments.getString("action");
        sortParameter = arguments.getString("sortParameter");
        originalAction = action;

        submitType = arguments.getString("submitType");
        searchBox = arguments.getString("searchBox");
        keyword = arguments.getString("keyword");
        searchField = arguments.getString("search_field");
        orderField = arguments.getString("order_field");
        order = arguments.getString("order");
        logDebug("ok", "-------");
        if (searchField != null) {
            logDebug("ok search_field", searchField);
        }
        if (orderField != null) {
            logDebug("ok order_field", orderField);
        }
        if (order != null) {
            logDebug("ok order", order);
            // Maps order to its index in sortTypeValues. An unknown value keeps index 0, which is
            // ascending.
            for(int i=0; i<sortTypeValues.length; i++) {
                if((order != null) && (order.equals(sortTypeValues[i]))){
                    sortTypeIndex = i;
                    break;
                }
            }
        }
        zeroResults = arguments.getBoolean("zero");
        tmpParams = arguments.getString("tmpParams");
        if (tmpParams == null) {
            tmpParams = "";
        }

        // Falls back to module:method when no action argument is given. originalAction still holds
        // the argument as it came in.
        if (action == null || action.length() == 0) {
            action = module + ":" + method;
        }

        session = UserSession.getInstance();

        sendStatistics();
    }

    /**
     * Insert actions always come first. GetHoldByBid, and the four personal list methods when
     * show_sort_option_in_list_page is true, then get the sort and location items if their lists
     * are non-empty. Every other method returns early, with BookQuery and NewBookQuery getting
     * only the sort-options item. The lists stay null until a page loads, so the items appear
     * after setupListView calls invalidateOptionsMenu.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        if (method != null) {
            logDebug(TAG, "onCreateOptionsMenu method:" + method);
        }
        if (insertActionList != null) {
            for (int i = 0; i < insertActionList.size(); i++) {
                // The menu id is the list index plus one, which onOptionsItemSelected reverses.
                menu.add(0, i + 1, 0,
                        insertActionAttributesList.get(i).get("name")
                                .toString())
                        .setIcon(R.drawable.content_new)
                        .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
            }
        }

        if (method == null || !method.equals("GetHoldByBid")) {

            if (method == null
                    || !(method.equals("LendBookList")
                    &&  getActivity().getString(R.string.show_sort_option_in_list_page).equals("true")
                    || method.equals("UserReserveList")
                    &&  getActivity().getString(R.string.show_sort_option_in_list_page).equals("true")
                    || method.equals("LendfileHistoryList")
                    &&  getActivity().getString(R.string.show_sort_option_in_list_page).equals("true")
                    || method.equals("ReserveHistoryList")
                    &&  getActivity().getString(R.string.show_sort_option_in_list_page).equals("true"))) {

                if (method != null && (method.equals("BookQuery") || method.equals("NewBookQuery"))){
                    menu.add(0, SORT_OPTIONS_MENU_ID, 0, "排序選項")
                            .setIcon(R.drawable.collections_sort_by_size)
                            .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
                }
                logDebug("onCreateOptionsMenu!!!", "onCreateOptionsMenu");
                super.onCreateOptionsMenu(menu, inflater);
                return;
            }
        }
        logDebug("isOrderItemAdd", "false");
        //-------------------------------------------------for sort
        logDebug("!!!sortableFieldsList!!!", "" + sortableFieldsList);
        if (sortableFieldsList != null
                && sortableFieldsList.size() > 0) {
            menu.add(0, SORT_MENU_ID, 0, "排序")
                    .setIcon(R.drawable.collections_sort_by_size)
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        }

        if (locationList != null && locationList.size() > 0) {//for 館藏地篩選
            menu.add(0, LOCATION_MENU_ID, 0, "館藏地篩選")
                    .setIcon(R.drawable.location)
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        }
        logDebug("onCreateOptionsMenu!!!", "onCreateOptionsMenu");
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Sets the screen title on the tab host and the main title before the layout is inflated.
        MainTabActivity.setTitleText(title);
        ConstantClass.setMainTitle(getActivity(), title, null);

        container.removeAllViews();
        logDebug(TAG, "onCreateView");
        logDebug(TAG, "needLogin:" + needLogin);
        contentView = inflater.inflate(R.layout.lp_hylib_list, container, false);


        searchZone = (LinearLayout) contentView.findViewById(R.id.searchZone);
        // searchBox false hides the zone, as NewBookQuery searches pass it. A missing value shows
        // the zone.
        if(method!=null && method.equals("BookQuery"))if(searchBox == null || searchBox.equals("true")){
            searchZone.setVisibility(View.VISIBLE);
        }

        session = UserSession.getInstance();
        // A screen needing login with no session id replaces itself with
        // LoginFragment, passing its own arguments plus backHome. No data loads in that case.
        if (needLogin != null && needLogin.equals("true")) {
            if (session == null || session.getSessionId() == null) {
                // loginEnabled true skips the redirect once and is then reset, so the next
                // creation without a session redirects again. No data loads on either branch.
                if (!LoginFragment.loginEnabled) {

                    // 建立Transaction
                    FragmentTransaction ft = getActivity().getSupportFragmentManager()
                            .beginTransaction();
                    // 建立Data Bundle物件
                    Bundle arguments = getArguments();
                    arguments.putBoolean("backHome", true);
                    // 載入LoginFragment
                    Fragment fragment = new LoginFragment();
                    fragment.setArguments(arguments);
                    ft.replace(R.id.realtabcontent, fragment);
                    ft.addToBackStack(null);

                    ft.commit();
                } else {
                    LoginFragment.loginEnabled = false;
                }

            } else {

                logDebug(TAG, "user login OK");
                reloadData();
                // onCreate's call sends nothing when the session had no id at that point.
                // statsSent keeps the report to one.
                sendStatistics();
            }
        } else { // no login
            logDebug(TAG, "no login");
            reloadData();
        }

        scrollCover = contentView.findViewById(R.id.view_scroll_cover);
        scrollCover.setVisibility(View.GONE);

        return contentView;
    }

    /**
     * Stops any pending list request and detaches the adapter. Glide's memory cache is cleared
     * here, and its disk cache on a new thread, because Glide requires clearDiskCache to run off
     * the main thread.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        cancelLoader();
        if (listView != null) {
            listView.setAdapter(null);
        }
        Glide imageLoader = Glide.get(getActivity());
        imageLoader.clearMemory();
        new Thread(new Runnable() {
            @Override
            public void run() {
                imageLoader.clearDiskCache();
            }
        }).start();
    }

    /**
     * cancelLoader does nothing once the task has finished or was already cancelled in onStop.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        logDebug(TAG, "onDetach");
        cancelLoader();
    }

    /**
     * Ids 1..n open the matching insert action in BatchFormFragment, and the sort and location
     * items open dialogs whose listeners handle the choice. Those dialogs are reachable only once
     * sortableFieldsList is non-null, and every path still calls the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        logDebug("item.getItemId()", item.getItemId() + "");
        if (item.getItemId() == android.R.id.home) {
        } else {
            logDebug("item.getItemId()", item.getItemId() + "");
            // Reverses the plus-one id from onCreateOptionsMenu. The range check keeps home and
            // the 100, 101 and 200 ids out while fewer insert actions exist.
            int position = item.getItemId() - 1;

            if (insertActionAttributesList != null
                    && insertActionAttributesList.size() > 0
                    && position < insertActionAttributesList.size()
                    && position >= 0) {
                logDebug("insertActionAttributesList",
                        insertActionAttributesList + "");
                logDebug("insertActionList.get(position)",
                        insertActionList.get(position) + "");
                Map<String, String> insert = insertActionAttributesList
                        .get(position);
                String submitMethod = insert.get("submitMethod").toString();
                String submitModule = insert.get("submitModule").toString();
                // Only an action with form data opens the form. Each insert entry must carry
                // submitMethod and submitModule, because both are read with toString before this
                // check.
                if (insertActionList.get(position).size() > 0) {
                    // 建立Transaction
                    FragmentTransaction ft = getActivity()
                            .getSupportFragmentManager()
                            .beginTransaction();
                    // 建立Data Bundle物件
                    Bundle arguments = new Bundle();
                    arguments.putString("title", insertActionAttributesList
                            .get(position).get("name").toString());
                    arguments.putString("action", insert.get("submitModule")
                            + ":"
                            + insert.get("submitMethod")
                    );
                    arguments.putSerializable(
                            "data",
                            insertActionList
                                    .get(position)
                    );
                    final BatchFormFragment fragment = new BatchFormFragment();
                    fragment.setArguments(arguments);
                    ft.replace(R.id.realtabcontent, fragment);
                    ft.setTransition(FragmentTransaction.TRANSIT_NONE);
                    ft.addToBackStack(null);
                    ft.commit();
                }
            }
        }

        if(sortableFieldsList!=null){
            if (item.getItemId() == LOCATION_MENU_ID) {
                //----------------------library module filter
                if (locationList != null
                        && locationList.size() != 0) {
                    // Location names are built once. The defaultFilter value picks the preselected
                    // index, and with several matches the last one wins.
                    if (locationNames == null) {
                        locationNames = new ArrayList<String>();
                        if(locationList !=null && locationList.size()>0) {
                            for (int i = 0; i < locationList.size(); i++) {
                                locationNames.add(locationList.get(i).get("text").toString());
                                if(defaultFilter != null && defaultFilter.get("defaultValue")!= null && defaultFilter.get("defaultValue").equals(locationList.get(i).get("value").toString())){
                                    locationIndex = i;
                                }
                            }
                        }
                    }
                    View view = LayoutInflater.from(getActivity()).inflate(
                            R.layout.cp_hylib_add_dialog, null);

                    ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                            getActivity(),
                            android.R.layout.simple_spinner_item,
                            locationNames);
                    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    Spinner spinner = new Spinner(getActivity());
                    spinner.setAdapter(adapter);
                    // set Spinner default value
                    spinner.setSelection(locationIndex);
                    spinner.setOnItemSelectedListener(new LocationSpinnerListener(BookListFragment.this));
                    // insert spinner
                    ((LinearLayout) view.findViewById(R.id.add_layout)).addView(spinner);

                    AlertDialog.Builder builder = new AlertDialog.Builder(
                            getActivity());
                    if(defaultFilter != null && defaultFilter.get("name")!=null) {
                        builder.setTitle(defaultFilter.get("name").toString());
                    }
                    builder.setView(view);
                    // Not cancelable, so the dialog closes only through the confirm or cancel
                    // listener.
                    builder.setCancelable(false);
                    builder.setPositiveButton(R.string.common_confirm,
                            new LocationConfirmListener(BookListFragment.this));
                    builder.setNegativeButton(R.string.common_cancel,
                            new LocationCancelListener(BookListFragment.this));
                    builder.create().show();

                }
                return super.onOptionsItemSelected(item);
            }
            else if (item.getItemId() == SORT_MENU_ID) {
                //-------------------------------------------------for sort
                Spinner spinner1 = new Spinner(getActivity());
                ArrayAdapter<String> sortAdapter = new ArrayAdapter<String>(getActivity(),
                        android.R.layout.simple_spinner_item,
                        sortNames);
                sortAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spinner1.setAdapter(sortAdapter);
                // set Spinner default value
                spinner1.setSelection(sortFieldIndex);
                spinner1.setOnItemSelectedListener(new SortDialogFieldListener(BookListFragment.this));

                Spinner spinner2 = new Spinner(getActivity());
                ArrayAdapter<String> typeAdapter = new ArrayAdapter<String>(getActivity(),
                        android.R.layout.simple_spinner_item,
                        sortTypeNames);
                typeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spinner2.setAdapter(typeAdapter);
                // set Spinner default value
                spinner2.setSelection(sortTypeIndex);
                spinner2.setOnItemSelectedListener(new SortDialogTypeListener(BookListFragment.this));

                View view = LayoutInflater.from(getActivity()).inflate(
                        R.layout.cp_hylib_add_dialog, null);
                LinearLayout spinnersLayout = ((LinearLayout) view.findViewById(R.id.add_layout));
                spinnersLayout.addView(spinner1);
                spinnersLayout.addView(spinner2);

                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

                builder.setTitle("排序");
                builder.setView(view);
                builder.setCancelable(false);

				builder.setPositiveButton(R.string.common_confirm,
						new SortConfirmListener(BookListFragment.this));

				builder.setNegativeButton(R.string.common_cancel,
						new SortCancelListener(BookListFragment.this));
                AlertDialog alertDialog = builder.create();
                alertDialog.show();
            }else
            if (item.getItemId() == SORT_OPTIONS_MENU_ID && sortableFieldsList != null) {

                View view = LayoutInflater.from(getActivity()).inflate(
                        R.layout.cp_hylib_add_dialog, null);
                LinearLayout al = ((LinearLayout) view
                        .findViewById(R.id.add_layout));
                //排序spinner
                Spinner spinner = new Spinner(getActivity());
                ArrayAdapter<String> sortAdapter = new ArrayAdapter<String>(
                        getActivity(),
                        android.R.layout.simple_spinner_item,
                        sortNames);
                sortAdapter
                        .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spinner.setAdapter(sortAdapter);

                spinner.setSelection(sortFieldIndex);

                spinner.setOnItemSelectedListener(new SortFieldSpinnerListener(BookListFragment.this));

                al.addView(spinner);

                //升降spinner
                for (int n = 0; n < sortTypeValues.length; n++) {
                    if ((order != null) && (order.equals(sortTypeValues[n]))) {
                        sortTypeIndex = n;
                        break;
                    }

                }
                Spinner spinner1 = new Spinner(getActivity());

                ArrayAdapter<String> sortAdapter1 = new ArrayAdapter<String>(
                        getActivity(),
                        android.R.layout.simple_spinner_item,
                        sortTypeNames);
                sortAdapter1
                        .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spinner1.setAdapter(sortAdapter1);

                spinner1.setSelection(sortTypeIndex);

                spinner1.setOnItemSelectedListener(new SortTypeSpinnerListener(BookListFragment.this));

                al.addView(spinner1);

                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle("排序選項");
                builder.setView(view);
                builder.setCancelable(false);


                builder.setPositiveButton(R.string.common_confirm,
                        new SortOptionsConfirmListener(BookListFragment.this));
                builder.setNegativeButton(R.string.common_cancel,
                        new SortOptionsCancelListener(BookListFragment.this));

                AlertDialog alertDialog = builder.create();
                alertDialog.show();
            }
        }



        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onStart() {
        logDebug(TAG, "onStart");

        super.onStart();
    }

    /**
     * Marks the screen as left, cancels the load and ends any selection mode. actionMode is
     * cleared afterwards so the next adapter is not built with a finished mode.
     */
    @Override
    public void onStop() {
        stopped = true;
        cancelLoader();
        if (listAdapter != null) {
            actionMode = ((TextListPageAdapter) listAdapter).actionMode;
            if (actionMode != null) {
                actionMode.finish();
                logDebug("TargetTypeHyLibLp onStop", "finish");
            }
            actionMode = null;
        }
        super.onStop();
    }

    /**
     * Logs the session out in the background behind a progress dialog. On the UI thread it then
     * runs the callbacks, refreshes the list, updates the tab badge and pops one back-stack entry
     * if there is one. onCancelled clears running, and doInBackground checks that flag only when
     * it starts.
     */
    public class LogoutTask extends AsyncTask<Object, Object, Object> {
        public List<ResultCallback> callbacks = new ArrayList<ResultCallback>();
        public boolean running = true;

        @Override
        public Object doInBackground(Object[] params) {
            if (running) {
                if(session!=null){
                    session.logout();
                }
                try {
                    Thread.sleep(300);
                } catch (InterruptedException e) {
                    logDebug("!!!!!!!!!!!", e.getMessage());
                }
            }
            return null;
        }

        @Override
        public void onCancelled() {
            running = false;
            logDebug("onCancelled", "onCancelled");
            super.onCancelled();
        }

        @Override
        public void onPostExecute(Object result) {
            // progressDialog is the one shown in onPreExecute, and it must exist before the
            // callbacks run.
            progressDialog.dismiss();
            for (ResultCallback cb : this.callbacks) {
                cb.onResult();
            }
            listAdapter.notifyDataSetChanged();
            MainTabActivity.updateTabBadge(UserSession.getInstance().badgeCount, false);
            // Pops only when the back stack is not empty, so a root list stays in place.
            if(getActivity().getSupportFragmentManager().getBackStackEntryCount() > 0) {
                getActivity().getSupportFragmentManager().popBackStack();
            }
            super.onPostExecute(result);
        }

        @Override
        public void onPreExecute() {
            // Shown on the UI thread before doInBackground starts, and dismissed in onPostExecute.
            progressDialog = ProgressDialog.show(getActivity(),
                    "登出中", "請稍後...");
            super.onPreExecute();
        }

        @Override
        public void onProgressUpdate(Object[] values) {
            Integer[] progress = (Integer[]) values;
            if (!isCancelled()) {
                super.onProgressUpdate(progress);
            }
        }
    }
}
