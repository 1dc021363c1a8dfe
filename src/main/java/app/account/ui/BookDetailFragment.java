/*
 * Shows the detail page for the first row of a server response and wires its actions. onCreate
 * reads the query action from the arguments. onCreateView inflates the layout, sets up the panels
 * for the current mode and calls reloadData. reloadData runs a LibraryCardTask and passes the
 * parsed ListPageData to showDetail, which builds the text views, the expandable description or
 * the image, and keeps the row actions in itemActions. reloadData then finds those actions by
 * method name with findItemAction and uses them to show and wire the favorite, borrow, launch,
 * reserve, share and holdings controls. The shared loadTask field is replaced by each request and
 * is cancelled in onStop, onDestroy and onDetach.
 */
package app.account.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import at.blogc.android.views.ExpandableTextView;

import app.core.account.session.UserSession;
import app.lbs.branch.BranchMapFragment;
import e.a.d.sync.LibraryCardTask;
import e.a.d.sync.ResultCallback;
import app.core.parser.ListPageData;
import app.util.ConstantClass;

import jaltetix.mobilegip.hylib_mhu.R;
import jaltetix.phone.gip.GipApplication;
import jaltetix.phone.gip.MainTabActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.xml.sax.helpers.DefaultHandler;

/**
 * contentView, pageNumber, pageSize and reloadData come from BaseFormFragment; contentView must be
 * inflated in onCreateView before showDetail or reloadData's callback look up views in it.
 */
public class BookDetailFragment extends BaseFormFragment {

    /**
     * 是否為借閱預約查詢用頁面
     */
    public boolean forBorrowDiy;
    /**
     * Read from the arguments only when forBorrowDiy is true. It is shown in barcodeText and
     * appended to the borrow query as "barcode:<value>".
     */
    public String barcode;
    public TextView barcodeText;
    /**
     * Shown only in borrow mode; outside it onCreateView hides it.
     */
    public LinearLayout borrowConfirmPanel;
    /**
     * Hidden at view creation in both modes.
     */
    public LinearLayout borrowResultPanel;

    /**
     * 顯示 textview parent
     */
    public LinearLayout displayTextZone;
    /**
     * After a successful load it receives the application name, rendered as HTML.
     */
    public TextView displayText;


    /**
     * Set to the activity in onCreate; showDetail uses it to build TextViews and read the
     * text-size integers.
     */
    public Context context ;
    public static final String TAG = BookDetailFragment.class.getSimpleName();

    /**
     * dispNames, dispTags and dispTypes are parallel lists. showDetail walks dispTags and reads
     * the other two at the same index i, so they must be at least as long as dispTags.
     */
    public List<String> dispNames;
    public List<String> dispTags;
    public List<String> dispTypes;

    /**
     * Element 0 is itself a list of maps. Each map holds an "itemAction" map (method, module, name
     * and optional needLogin or disabled) and a "param" list of name/value maps. Every lookup in
     * this class reads only element 0.
     */
    public ArrayList<Object> itemActions;
    public String method;
    /**
     * Base request string for reloadData. When the argument is missing or empty, onCreate builds
     * it as "module:method".
     */
    public String action;
    public String title;
    public String module ;
    public String nodeId;
    /**
     * Holds the latest request only; each new request overwrites it. The result callbacks read
     * handler and succeeded through this field, and cancelLoadTask reaches only the task stored
     * here.
     */
    public LibraryCardTask loadTask;
    /**
     * The response's rowItems; only rows.get(0) is rendered.
     */
    public List<Map<String, Object>> rows;
    public List<Map<String, Object>> detailRows;
    /**
     * Page data of the last successful reload, kept after showDetail.
     */
    public ListPageData detailResult;
    /**
     * Refreshed from UserSession.getInstance() in onCreateView, in reloadData and when the borrow
     * button is clicked.
     */
    public UserSession session;


    /**
     * 取消tasks
     */
    public final void cancelLoadTask() {
        // A null task means no request has started. A FINISHED task is skipped; cancel(true) lets
        // running work be interrupted.
        if (loadTask != null && loadTask.getStatus() != AsyncTask.Status.FINISHED) {
            loadTask.cancel(true);
        }
    }

    /**
     * The flag is read as text, so a missing "needLogin" counts as "false", and only the exact
     * string "true" returns true. findItemAction yields null for a method it does not find, and
     * that result is dereferenced next, so methodName must name an existing action.
     */
    public static boolean isNeedLogin(BookDetailFragment fragment, String methodName) {
        Map<String, Object> itemActionsMap = fragment.findItemAction(methodName);
        Map<String, Object> itemAction = (Map<String, Object>) itemActionsMap
                .get("itemAction");

        String needLogin = itemAction.get("needLogin") != null ? itemAction
                .get("needLogin").toString()
                : "false";
        if (needLogin.equals("true")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns true only when the session and its session id are present.
     * Otherwise it replaces the tab content with LoginFragment and returns false.
     */
    public static boolean checkSessionOrOpenTab(BookDetailFragment fragment) {
        // Stays false when the login page is opened, so the caller can stop its own action.
        boolean flag = false;
        if (fragment.session == null || fragment.session.getSessionId() == null) {
            FragmentManager fm = fragment.getActivity().getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            Fragment f = null;
            // The login fragment receives this fragment's own arguments unchanged.
            Bundle args = fragment.getArguments();
            f = new LoginFragment();
            f.setArguments(args);
            ft.replace(R.id.realtabcontent, f);
            // On the back stack, so going back from login returns to this detail page.
            ft.addToBackStack(null);
            ft.commit();
            // Hides the tab bar while login is shown.
            MainTabActivity.setTabViewVisible(false);
        } else {
            flag = true;
        }
        return flag;
    }

    /**
     * Runs actionUrl. On success it opens FormFragment with the given title, an action of
     * "submitModule:submitMethod" from the first menu item, that item's name, and the first
     * menuActions group as "data". Example: submitModule "A" and submitMethod "B" give action
     * "A:B".
     */
    public void addMyCollection(String title, String actionUrl) {
        ConstantClass.logDebug(TAG, "excuteAddMyCollection actionUrl=" + actionUrl);

        loadTask = new LibraryCardTask(getActivity(), session, actionUrl);

        loadTask.callbacks.add(new ResultCallback() {
            @Override
            public void onResult() {
                // If the handler is null or the task failed, nothing happens and no message is
                // shown.
                if (loadTask.handler != null) {
                    if (loadTask.succeeded) {
                        ConstantClass.logDebug("de", "got rows => "
                                + ((ListPageData) loadTask.handler).rowItems.size());

                        // 這邊是欲進行新增收藏至我的最愛
                        // 取得submitModule submitMethod
                        // 跳轉至Form 因應不同submitType在action拆開該submitModule submitMethod
                        // 否則無值塞值

                        ConstantClass.logDebug(
                                "((SAXReaderInfoXmlHandler) tsk.getHandler()).getInsertAction()",
                                ""
                                        + ((ListPageData) loadTask.handler).menuActions);

                        DefaultHandler handler = loadTask.handler;
                        ArrayList<ArrayList<Map<String, Object>>> dataList = ((ListPageData) handler)
                                .menuActions;

                        // 先寫死集合用list
                        Map<String, Object> map = (Map) ((ListPageData) handler)
                                .menuItems.get(0);

                        FragmentManager fm = getActivity()
                                .getSupportFragmentManager();
                        FragmentTransaction ft = fm.beginTransaction();

                        Bundle args = new Bundle();
                        args.putString("title", title);

                        // Both values are cast to String before toString, so a missing key makes
                        // this line throw.
                        String action = (((String) map.get("submitModule")))
                                .toString()
                                + ":"
                                + (((String) map.get("submitMethod")))
                                .toString();
                        args.putString("action", action);
                        String name = (((String) map.get("name"))).toString();
                        args.putString("name", name);

                        // Only the first action group is passed to the form.
                        args.putSerializable("data", dataList.get(0));
                        // args was created just above, so submitType is absent here and is set to
                        // "insert".
                        if (args.getString("submitType") == null) {
                            args.putString("submitType", "insert");
                        }

                        FormFragment frag = new FormFragment();
                        frag.setArguments(args);

                        ft.replace(R.id.realtabcontent, frag);
                        // 不使用動畫
                        ft.setTransition(FragmentTransaction.TRANSIT_NONE);
                        // 加入返回群
                        ft.addToBackStack(null);
                        // 使修改生效
                        ft.commit();
                    }
                }
            }
        });

        // The callback registered above runs against whatever loadTask holds when the result
        // arrives.
        loadTask.execute(new Void[0]);
    }

    /**
     * Builds an action string from module, method and the item's param list, in list order.
     * Example: module "M", method "Q", params [{name:"marcId", value:"7"}] give
     * "M:Q&parameter=marcId:7". An empty param list gives just "M:Q".
     */
    public final String buildActionUrl(Map<String, Object> itemMap, String method, String module) {
        List<Object> paramList = (ArrayList<Object>) itemMap.get("param");
        String parameter = "";
        for (int i = 0; i < paramList.size(); i++) {
            @SuppressWarnings("unchecked")
            Map<String, Object> param = (Map<String, Object>) paramList.get(i);
            // Each parameter brings its own "&parameter=" prefix, so two params give two prefixes
            // in list order.
            parameter = parameter + "&parameter=" + (String) param.get("name") + ":"
                    + (String) param.get("value");

        }
        String actionUrl = module + ":" + method + parameter;
        ConstantClass.logDebug(TAG, "actionUrl=" + actionUrl);
        return actionUrl;
    }

    /**
     * Looks only in the first group of itemActions and compares method names case-insensitively,
     * so "share" matches "Share". Returns the whole entry (its "itemAction" and "param") for the
     * first match. Returns null when itemActions or methodName is null, or when nothing matches.
     */
    public final Map<String, Object> findItemAction(String methodName) {

        if (itemActions != null && methodName != null) {
            ArrayList<Object> itemActions1 = (ArrayList<Object>) itemActions.get(0);
            for (int i = 0; i < itemActions1.size(); i++) {
                Map<String, Object> map1 = (Map<String, Object>) itemActions1.get(i);

                String actionMethod = ((Map<String, Object>) map1.get("itemAction"))
                        .get("method").toString();
                // Uses the default locale for lower-casing on both sides.
                if (actionMethod.toLowerCase().equals(methodName.toLowerCase())) {
                    return map1;
                }
            }
        }

        return null;
    }

    /**
     * When there is at least one row, it stores the labels, keys, types and actions. It shows a
     * dialog if the first action is disabled, rebuilds the text area from row 0 and reveals the
     * main layout. When there are no rows, it shows the no-data dialog, whose confirm button pops
     * this page off the back stack.
     */
    public void showDetail(ListPageData pageData) {
        ConstantClass.logDebug("TargetTypeHyLibGetBookDetail", "setCustomView");

        rows = pageData.rowItems;

        if (rows != null && rows.size() > 0) {
            ConstantClass.logDebug("rows", "" + rows);
            detailRows = pageData.rowAttributes;
            Map<String, Object> item = null;

            dispNames = pageData.labels;
            dispTags = pageData.columnKeys;
            dispTypes = pageData.viewTypes;
            itemActions = pageData.rowActions;
            ConstantClass.logDebug("itemActions!!", "" + itemActions);
            // 判斷如果有回傳disabled的情況就跳出以下訊息
            if (itemActions != null) {
                // Only the first action of the first group is checked for the disabled flag.
                item = (Map<String, Object>) ((ArrayList<Object>) itemActions.get(0))
                        .get(0);
                Map<String, Object> itemActionToProcess = (Map<String, Object>) item
                        .get("itemAction");
                if (itemActionToProcess.get("disabled") != null) {
                    // Compared through toString, so a Boolean true and the string "true" both
                    // count.
                    if ("true".equals(itemActionToProcess.get("disabled")
                            .toString())) {
                        showMessageDialog(itemActionToProcess
                                .get("disabledMessage").toString());
                    }
                }
            }

            try {
                // Asks the activity to rebuild the options menu now that itemActions is set. With
                // no activity attached, getActivity() returns null and the resulting exception is
                // ignored.
                getActivity().invalidateOptionsMenu();
            } catch (NullPointerException e) {
                // do nothing
            }
            LinearLayout dispTextParent = (LinearLayout) this.contentView
                    .findViewById(R.id.text);
            // Cleared first so that a second load does not repeat every line.
            dispTextParent.removeAllViews();
            for (int i = 0; i < dispTags.size(); i++) {
                ConstantClass.logDebug("for dispTags", (dispTags.get(i)).toString());
                String diapText = "";
                String dispTag = (dispTags.get(i)).toString();
                ConstantClass.logDebug("dispNames!!!", dispNames.get(i));
                // An empty label shows the value alone. Example: label "Author" and value "Lee"
                // give "Author:Lee", while label "" gives "Lee".
                if (dispNames.get(i).length() > 0) {
                    diapText = dispNames.get(i) + ":";
                }
                String dispValue = null;
                // A column missing from row 0 gives null, so toString throws and that column is
                // skipped with no view added.
                try {
                    dispValue = (rows.get(0).get(dispTag).toString());
                } catch (NullPointerException e) {
                    continue;
                }
                // An untyped column is shown as normal black text, except "bookDesc", which goes
                // to the expandable view.
                if (dispTypes.get(i) == null) {
                    if ("bookDesc".equals(dispTag)) {
                        // An empty description adds nothing and leaves the expand zone as the
                        // layout declares it.
                        if (!TextUtils.isEmpty(dispValue)) {
                            // Here the label is unescaped together with the value; the "title"
                            // branch unescapes only the value.
                            String content = ConstantClass
                                    .unescapeXml(diapText + dispValue);
                            LinearLayout parent = (LinearLayout) this.contentView
                                    .findViewById(R.id.linear_expand_textView_zone);
                            parent.setVisibility(View.VISIBLE);
                            ExpandableTextView tv = (ExpandableTextView) this.contentView
                                    .findViewById(R.id.expandableTextView);
                            tv.setText(content);
                            final Button btn = (Button) this.contentView
                                    .findViewById(R.id.button_toggle);

                            // set animation duration via code, but preferable
                            // in your layout files by using the animation_duration attribute
                            tv.setAnimationDuration(300L);

                            // set interpolators for both expanding and collapsing animations
                            tv.setInterpolator(new LinearInterpolator());

                            // or set them separately
                            tv.setExpandInterpolator(new LinearInterpolator());
                            tv.setCollapseInterpolator(new LinearInterpolator());

                            // The toggle listener gets the fragment, the button and the text view,
                            // so it can expand or collapse the text and update the button.
                            btn.setOnClickListener(new ExpandToggleListener(this, btn, tv));

                            // post queues the runnable on the view, so it runs on the UI thread
                            // after this method returns rather than now.
                            tv.post(new ExpandPostRunnable(this, tv, btn));
                        }

                    } else {
                        TextView textView = new TextView(context);
                        textView.setText(diapText + dispValue);
                        textView.setTextColor(Color.parseColor("#000000"));
                        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, context.getResources()
                                .getInteger(R.integer.lib_list_normal));
                        dispTextParent.addView(textView);
                    }
                } else {
                    // Types are matched case-sensitively; an unrecognised type adds no view.
                    if ((dispTypes.get(i)).equals("title")) {
                        String content = diapText + ConstantClass.unescapeXml(dispValue);
                        TextView textView = new TextView(context);
                        textView.setText(content);
                        textView.setTextColor(Color.parseColor("#000000"));
                        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, context.getResources()
                                .getInteger(R.integer.lib_list_title));
                        dispTextParent.addView(textView);

                    } else if ((dispTypes.get(i)).equals("normal")) {
                        TextView textView = new TextView(context);
                        textView.setText(diapText + dispValue);
                        textView.setTextColor(Color.parseColor("#000000"));
                        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, context.getResources()
                                .getInteger(R.integer.lib_list_normal));
                        dispTextParent.addView(textView);

                    } else if ((dispTypes.get(i)).equals("notice")) {
                        TextView textView = new TextView(context);
                        textView.setText(diapText + dispValue);
                        // Notice text is green (#228b22); the size comes from lib_list_notice.
                        textView.setTextColor(Color.parseColor("#228b22"));
                        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, context.getResources()
                                .getInteger(R.integer.lib_list_notice));
                        dispTextParent.addView(textView);

                    } else if ((dispTypes.get(i)).equals("warning")) {
                        TextView textView = new TextView(context);
                        textView.setText(diapText + dispValue);
                        // Warning text is red (#dc143c); the size comes from lib_list_warning.
                        textView.setTextColor(Color.parseColor("#dc143c"));
                        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, context.getResources()
                                .getInteger(R.integer.lib_list_warning));
                        dispTextParent.addView(textView);

                    } else if ((dispTypes.get(i)).equals("image")) {
                        ConstantClass.logDebug("url", dispValue);

                        ImageView imageView = (ImageView) this.contentView
                                .findViewById(R.id.image);
                        imageView.setVisibility(View.VISIBLE);
                        // This uses contains, not a prefix test, so any value with "http" anywhere
                        // in it is fetched by loadImage with the progress bar. Any other value is
                        // passed to loadDrawable.
                        if (!dispValue.contains("http")) {
                            Drawable iconPhoto = ConstantClass.loadDrawable(context,
                                    dispValue);
                            imageView.setImageDrawable(iconPhoto);
                        } else {
                            ProgressBar progress_bar = (ProgressBar) this.contentView
                                    .findViewById(R.id.progress_bar);
                            progress_bar.setVisibility(View.VISIBLE);
                            ConstantClass.loadImage(getActivity(), dispValue,
                                    imageView, progress_bar);
                        }

                    }
                }

            }

            LinearLayout ll_main = (LinearLayout) this.contentView
                    .findViewById(R.id.main);
            // The main layout becomes visible only after every column has been processed.
            ll_main.setVisibility(View.VISIBLE);
        } else {
            showMessageDialog("查無資料");

        }
    }

    /**
     * Not cancelable, so only the confirm button closes it, and confirming also pops the back
     * stack and leaves this page. The dialog title is the fragment's title.
     */
    public final void showMessageDialog(String message) {

        new AlertDialog.Builder(getActivity()).setCancelable(false)
                .setTitle(title).setMessage(
                        message).setPositiveButton(R.string.common_confirm,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                getActivity().getSupportFragmentManager()
                                        .popBackStack();
                            }
                        }).show();
    }

    /**
     * Requires arguments: id, text, module, method and optional action and forBorrowDIY, plus
     * barcode in borrow mode. A null Bundle makes the reads below throw.
     */
    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);
        ConstantClass.logDebug("TargetTypeHyLibGetBookDetail", " onCreate");
        context = getActivity();

        Bundle args = getArguments();
        // 查詢id
        nodeId = args.getString("id");
        title = args.getString("text");
        // module
        module = args.getString("module");
        // method
        method = args.getString("method");

        action = args.getString("action");
        forBorrowDiy = args.getBoolean("forBorrowDIY", false);

        if (forBorrowDiy) {
            barcode = args.getString("barcode");
        }

        // Example: module "M" and method "GetBookDetail" with no action give "M:GetBookDetail".
        if (action == null || action.length() == 0) {
            action = module + ":" + method;
        }
        ConstantClass.logDebug("de", "node2Id=" + nodeId);
        ConstantClass.logDebug("de oncreate", "action=" + action);
    }

    /**
     * Borrow mode adds no menu items, so the LBS item never appears there.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        ConstantClass.logDebug("onCreateOptionsMenu!!!", "onCreateOptionsMenu");
        ConstantClass.logDebug("itemActions", "" + itemActions);

        if (forBorrowDiy) {
            return;
        }

        // 顯示lbs
        String isOpen = getString(R.string.isOpenLBS);
        // 是否開啟lbs
        if (isOpen.equals("true")) {

            if (method != null) {
                if (method.equals("GetBookDetail")) {

                    {
                        // Item id 300 must match the case in onOptionsItemSelected. The item is
                        // added only for GetBookDetail when the isOpenLBS resource is "true".
                        menu.add(0, 300, 0, "LBS").setIcon(R.drawable.ic_menu_lbs)
                                .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
                    }
                }
            }
        }

    }

    /**
     * The container must be non-null, because its views are removed before inflating. The inflated
     * view is stored in the inherited contentView, which later lookups depend on.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        ConstantClass.logDebug("TargetTypeHyLibGetBookDetail", "onCreateView");

        MainTabActivity.setTitleText(title);
        ConstantClass.setMainTitle(getActivity(), title, null);

        // Clears whatever the container held before this page's view is returned.
        container.removeAllViews();

        contentView = inflater.inflate(R.layout.hylib_get_book_detail, container, false);

        borrowConfirmPanel = ((LinearLayout) contentView.findViewById(R.id.panel_borrow_conform));
        borrowResultPanel = ((LinearLayout) contentView.findViewById(R.id.panel_borrow_result));
        barcodeText = (TextView) contentView.findViewById(R.id.txt_barcode);
        displayTextZone = ((LinearLayout) contentView.findViewById(R.id.linear_display_text));
        displayText = (TextView) contentView.findViewById(R.id.display_text);

        // Fetched before reloadData, which fetches it again.
        session = UserSession.getInstance();

        // Borrow mode hides the search-action zone and the text zone, shows the barcode and hides
        // the result panel until a query is sent.
        if (forBorrowDiy) {
            ((LinearLayout) contentView.findViewById(R.id.linear_book_search_action_zone)).setVisibility(View.GONE);
            (((Button) contentView.findViewById(R.id.btn_send_borrow_query))).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Fetched again at click time, so a login that happened after the view was
                    // built is picked up.
                    session = UserSession.getInstance();

                    // If the detail has not loaded yet, itemActions is null and the click does
                    // nothing.
                    if (itemActions != null && itemActions.size() > 0) {

                        ConstantClass.logDebug("name", itemActions.get(0).toString());

                        @SuppressWarnings("unchecked")
                        ArrayList<Object> itemActions1 = (ArrayList<Object>) itemActions.get(0);
                        if (itemActions1.size() > 0) {
                            @SuppressWarnings("unchecked")
                            Map<String, Object> firstItem = (Map<String, Object>) itemActions1
                                    .get(0);
                            ConstantClass.logDebug("data", firstItem.get("itemAction").toString());
                            @SuppressWarnings("unchecked")
                            Map<String, Object> item = (Map<String, Object>) firstItem
                                    .get("itemAction");
                            // Uses the first action of the first group, whatever its method.
                            // Example: module "L", method "B" and barcode "123" give
                            // "L:B&parameter=barcode:123".
                            String action = item.get("module").toString()
                                    + ":"
                                    + item.get("method").toString()
                                    + "&parameter=barcode:" + barcode;
                            loadTask = new LibraryCardTask(getActivity(), session, action);
                            // BorrowQueryCallback receives this fragment and handles the result of
                            // this request.
                            loadTask.callbacks.add(new BorrowQueryCallback(BookDetailFragment.this));
                            loadTask.execute(new Void[0]);
                        }
                    }
                }

            });
            barcodeText.setText(barcode);
            borrowResultPanel.setVisibility(View.GONE);
            displayTextZone.setVisibility(View.GONE);
        } else {
            borrowConfirmPanel.setVisibility(View.GONE);
            borrowResultPanel.setVisibility(View.GONE);
            displayTextZone.setVisibility(View.VISIBLE);
        }

        // Runs on every view creation, so when the page comes back from the back stack and its
        // view is rebuilt, the data loads again.
        reloadData();

        return contentView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Called again in onStop and onDetach; repeated calls on an already cancelled or finished
        // task are harmless.
        cancelLoadTask();

    }

    @Override
    public void onDetach() {
        super.onDetach();

        cancelLoadTask();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Item 300 is the LBS entry added in onCreateOptionsMenu; other ids fall through to the
        // superclass.
        ConstantClass.logDebug(TAG, "onOptionsItemSelected item.getItemId():" + item.getItemId() + "");

        ArrayList<Object> itemActions1 = null;
        if (itemActions != null) {
            itemActions1 = (ArrayList<Object>) itemActions.get(0);
            ConstantClass.logDebug(TAG, "" + itemActions1);
        }

        switch (item.getItemId()) {

            case 300:
                // Nothing happens until the detail has loaded and itemActions is set.
                if (itemActions1 != null)
                {
                    FragmentManager fm = getActivity().getSupportFragmentManager();
                    FragmentTransaction ft = fm.beginTransaction();

                    String itemActionParam = null;
                    if (itemActions != null) {
                        ArrayList<Object> itemActions1_0 = (ArrayList<Object>) itemActions.get(0);
                        // Scans every action of the first group for the first param named "id" or
                        // "marcId". The labelled break leaves both loops at that match. With no
                        // match, the value stays null and BranchMapFragment receives a null
                        // "marcId".
                        paramSearch:
                        for (int i = 0; i < itemActions1_0.size(); i++) {
                            @SuppressWarnings("unchecked")
                            ArrayList<Object> paramList = (ArrayList<Object>) ((Map<String, Object>) itemActions1_0.get(i)).get("param");
                            for (int j = 0; j < paramList.size(); j++) {
                                if (((String) ((Map<String, Object>) paramList.get(j)).get("name")).equals("id") ||
                                        ((String) ((Map<String, Object>) paramList.get(j)).get("name")).equals("marcId")
                                        ) {
                                    itemActionParam = ((String) ((Map<String, Object>) paramList.get(j)).get("value"));
                                    break paramSearch;
                                }
                            }
                        }
                    }
                    Bundle args = new Bundle();
                    args.putString("marcId", itemActionParam);

                    Fragment f = new BranchMapFragment();
                    f.setArguments(args);

                    ft.replace(R.id.realtabcontent, f);
                    // 不使用動畫
                    ft.setTransition(FragmentTransaction.TRANSIT_NONE);
                    ft.addToBackStack(null);
                    // 使修改生效
                    ft.commit();
                }
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onStop() {
        super.onStop();
        cancelLoadTask();
    }

    /**
     * Appends paging to the action and runs it. On success it stores detailResult and calls
     * showDetail, then wires the action controls unless the method is GetBookDetail in the "tpml"
     * assets build. A failed or handler-less result changes nothing on screen.
     */
    @Override
    public void reloadData() {
        // 判定session
        session = UserSession.getInstance();

        ConstantClass.logDebug("toLoadData", "toLoadData");

        // Paging parameters are appended to the action. Example: pageNumber 1 and pageSize 10 give
        // "...&parameter=nowpage:1&parameter=pagesize:10".
        String action1 = action + "&parameter=nowpage:"
                + pageNumber + "&parameter=pagesize:" + pageSize;

        loadTask = new LibraryCardTask(getActivity(), session, action1);

        loadTask.callbacks.add(new ResultCallback() {
            @Override
            public void onResult() {
                if (loadTask.handler != null) {
                    if (loadTask.succeeded) {

                        ConstantClass.logDebug("de", "got rows => "
                                + ((ListPageData) loadTask.handler).rowItems.size());

                        // The handler is cast to ListPageData, so this response must have been
                        // parsed into that type.
                        detailResult = (ListPageData) loadTask.handler;

                        showDetail(detailResult);
                        if ("GetBookDetail".equals(method) &&
                                ConstantClass.assetsFolder.equals("tpml")
                                ) {
                            // the tpml build shows no action buttons here
                        } else {
                            // for collection button
                            TextView favoriteButton = (TextView) contentView.findViewById(R.id.text_detail_favorite);
                            TextView branchBorrowButton = (TextView) contentView.findViewById(R.id.text_detail_branch_borrow);
                            TextView hyreadButton = (TextView) contentView.findViewById(R.id.text_detail_launch_hyread);
                            TextView reserveButton = (TextView) contentView.findViewById(R.id.text_detail_reserve);
                            TextView shareButton = (TextView) contentView.findViewById(R.id.text_detail_share);
                            TextView collectionTitleButton = (TextView) contentView.findViewById(R.id.text_detail_collections_title);
                            TextView collectionDynamicButton = (TextView) contentView.findViewById(R.id.text_detail_collections_dynamic);
                            // The favorite control appears only when a MyCollectionQueryItems
                            // action exists; its listener gets the label and the full action URL.
                            Map<String, Object> actionMap = findItemAction("MyCollectionQueryItems");

                            String name = "";
                            if (actionMap != null) {
                                @SuppressWarnings("unchecked")
                                Map<String, Object> itemActionCollection = (Map<String, Object>) actionMap.get("itemAction");

                                String labelCollection = itemActionCollection.get("name").toString();
                                String actionCollection = buildActionUrl(actionMap, itemActionCollection.get("method").toString(), itemActionCollection.get("module").toString());
                                favoriteButton.setText(labelCollection);
                                favoriteButton.setVisibility(View.VISIBLE);
                                favoriteButton.setOnClickListener(new CollectionClickListener(BookDetailFragment.this, labelCollection, actionCollection));
                            }

                            // Keeps the first action whose module equals "LaunchAnotherApp",
                            // ignoring case. itemAction is reset after each miss, so it is null
                            // after the loop when there is no such action.
                            Map<String, Object> itemAction = null;
                            if (itemActions != null) {
                                List<Object> itemActions0 = (ArrayList<Object>) itemActions.get(0);
                                for (int i = 0; i < itemActions0.size(); i++) {
                                    itemAction = (Map<String, Object>) itemActions0.get(i);
                                    String actionModule = ((Map<String, Object>) itemAction.get("itemAction")).get("module").toString();
                                    if (actionModule.toLowerCase().equals("LaunchAnotherApp".toLowerCase())) {
                                        break;
                                    }
                                    itemAction = null;
                                }
                            }
                            // The launch and branch-borrow controls exclude each other:
                            // GetIllHoldByMarcId is wired only when no LaunchAnotherApp action
                            // exists.
                            if (itemAction != null) {
                                final LaunchAppClickListener launchListener;
                                Map<String, Object> itemActionsMap1 = (Map<String, Object>) itemAction.get("itemAction");
                                name = itemActionsMap1.get("name").toString();
                                String method = itemActionsMap1.get("method").toString();
                                itemActionsMap1.get("module").toString();
                                hyreadButton.setText(name);
                                hyreadButton.setVisibility(View.VISIBLE);
                                // The launch listener gets the whole action entry, including its
                                // params, not a built URL.
                                launchListener = new LaunchAppClickListener(BookDetailFragment.this, method, itemAction);
                                hyreadButton.setOnClickListener(launchListener);
                            } else {
                                Map<String, Object> actionMap2 = findItemAction("GetIllHoldByMarcId");
                                if (actionMap2 != null) {

                                    @SuppressWarnings("unchecked")
                                    Map<String, Object> itemActionGetIllHoldByMarcId = (Map<String, Object>) actionMap2.get("itemAction");

                                    String labelGetIllHoldByMarcId = itemActionGetIllHoldByMarcId.get("name").toString();
                                    String method = itemActionGetIllHoldByMarcId.get("method").toString();
                                    String actionModule = itemActionGetIllHoldByMarcId.get("module").toString();
                                    String actionGetIllHoldByMarcId = buildActionUrl(actionMap2, method, actionModule);
                                    branchBorrowButton.setText(labelGetIllHoldByMarcId);
                                    branchBorrowButton.setVisibility(View.VISIBLE);
                                    // The listener gets the label, the built URL, and the method
                                    // and module separately.
                                    final BorrowClickListener borrowClickListener = new BorrowClickListener(BookDetailFragment.this, labelGetIllHoldByMarcId, actionGetIllHoldByMarcId, method, actionModule);
                                    branchBorrowButton.setOnClickListener(borrowClickListener);
                                }
                            }


                            // The reserve control appears only when a GetReserveHoldByMarcId
                            // action exists.
                            Map<String, Object> actionMap3 = findItemAction("GetReserveHoldByMarcId");
                            if (actionMap3 != null) {
                                @SuppressWarnings("unchecked")
                                Map<String, Object> itemActionGetReserveHoldByMarcId = (Map<String, Object>) actionMap3.get("itemAction");

                                String labelGetReserveHoldByMarcId = itemActionGetReserveHoldByMarcId.get("name").toString();
                                String actionGetReserveHoldByMarcId = buildActionUrl(actionMap3, itemActionGetReserveHoldByMarcId.get("method").toString(), itemActionGetReserveHoldByMarcId.get("module").toString());

                                reserveButton.setText(labelGetReserveHoldByMarcId);
                                reserveButton.setVisibility(View.VISIBLE);
                                final ReserveClickListener reserveClickListener = new ReserveClickListener(BookDetailFragment.this, labelGetReserveHoldByMarcId, actionGetReserveHoldByMarcId);
                                reserveButton.setOnClickListener(reserveClickListener);
                            }
                            actionMap = findItemAction("share");
                            if (actionMap != null) {
                                @SuppressWarnings("unchecked")
                                Map<String, Object> itemActionShare = (Map<String, Object>) actionMap.get("itemAction");

                                String labelShare = itemActionShare.get("name").toString();
                                String actionShare = buildActionUrl(actionMap, itemActionShare.get("method").toString(), itemActionShare.get("module").toString());
                                ArrayList<Object> paramList = (ArrayList<Object>) actionMap.get("param");
                                shareButton.setText(labelShare);
                                shareButton.setVisibility(View.VISIBLE);
                                // The share listener receives the raw param list, not the built
                                // URL.
                                final OpenTargetClickListener openTargetClickListener = new OpenTargetClickListener(BookDetailFragment.this, paramList);
                                shareButton.setOnClickListener(openTargetClickListener);
                            }

                            // 館藏資訊
                            actionMap = findItemAction("GetHoldByBid");
                            if (actionMap != null) {
                                @SuppressWarnings("unchecked")
                                Map<String, Object> itemActionGetHoldByBidItems = (Map<String, Object>) actionMap.get("itemAction");

                                String labelGetHoldByBid = itemActionGetHoldByBidItems.get("name").toString();
                                String method = itemActionGetHoldByBidItems.get("method").toString();
                                String actionModule = itemActionGetHoldByBidItems.get("module").toString();
                                String actionGetHoldByBid = buildActionUrl(actionMap, method, actionModule);

                                // The holdings row is shown and made clickable only when a
                                // GetHoldByBid action exists.
                                RelativeLayout parent = (RelativeLayout) contentView.findViewById(R.id.rlt_detail_collections);
                                parent.setVisibility(View.VISIBLE);
                                // The text before "(" becomes the title, or the whole label without
                                // one. Example: "Holdings(3)" gives "Holdings".
                                collectionTitleButton.setText(labelGetHoldByBid.indexOf("(") < 0 ? labelGetHoldByBid : labelGetHoldByBid.subSequence(0, labelGetHoldByBid.indexOf("(")));
                                collectionTitleButton.setVisibility(View.VISIBLE);

                                // The count is filled in only when both brackets are found and "("
                                // is not at index 0. Example: "Holdings(3)" gives "3", while "(3)"
                                // gives an empty title and leaves the count text as it was.
                                if (labelGetHoldByBid.indexOf("(") > 0 && labelGetHoldByBid.indexOf(")") > 0) {
                                    collectionDynamicButton.setText(labelGetHoldByBid.subSequence(labelGetHoldByBid.indexOf("(") + 1, labelGetHoldByBid.indexOf(")")));
                                }
                                collectionDynamicButton.setVisibility(View.VISIBLE);

                                // The whole holdings row, not the two text views, handles the
                                // click, with the label, URL, method and module.
                                parent.setOnClickListener(new LoadListClickListener(BookDetailFragment.this, labelGetHoldByBid, actionGetHoldByBid, method, actionModule));
                            }

                            String appName = GipApplication.instance.name;
                            // A null or empty application name leaves displayText unchanged.
                            if (!TextUtils.isEmpty(appName)) {
                                displayText.setText(Html.fromHtml(appName));
                            }
                        }
                    }
                }
            }
        });
        loadTask.execute(new Void[0]);
    }
}
