/*
 * Builds a list page for one menu node. onCreate reads the id, title and background, then parses
 * the menu XML. onCreateView sets titles, can stretch a background image to the screen, and turns
 * each element child of the matching "Node" into a display map in items plus a Bundle of launch
 * settings in bundles, keyed by row. setupListView binds an adapter and routes taps. An
 * "AccountManager" row logs out through AccountLoadTask when a session exists, or shows
 * LoginFragment otherwise. Other rows go to ConstantClass.openTarget. Subclasses override
 * setupListView and keep the parsing.
 */
package app.menu;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.account.ui.LoginFragment;
import app.core.account.session.UserSession;
import e.a.d.sync.ResultCallback;
import app.util.ConstantClass;
import app.util.MenuXmlLoader;

import com.google.firebase.messaging.FirebaseMessaging;

import jaltetix.mobilegip.hylib_mhu.R;
import jaltetix.phone.gip.MainTabActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class MenuListFragment extends BaseFragment {
    /**
     * This field is static, so the last parsed root is shared by this class and its subclasses,
     * and each onCreate replaces it.
     */
    public static Element menuDoc;
    
    public MenuXmlLoader config;
    public NodeList nodes;

    public String menuId;
    public String title;
    /**
     * Row i of items and key i of bundles describe the same menu entry. The adapter displays
     * items, and taps read bundles.
     */
    public List<Map<String, Object>> items;
    public BaseAdapter adapter;

    
    public View rootView;

	/**
	 * Keys run 0, 1, 2 in element order, matching list positions. The map is later cast to
	 * Serializable, which a HashMap is.
	 */
	public Map<Integer, Object> bundles = new HashMap<Integer, Object>();

	public Context context;
	public String themeBackground;

	/**
	 * Refreshed from UserSession in onCreate and again on each account tap. The logout task acts
	 * on the value held here.
	 */
	public UserSession account;   // 帳號密碼
	/**
	 * Starts true and is cleared only in onCancelled. While it is true, doInBackground performs
	 * the logout.
	 */
	public boolean loading = true;
	public ProgressDialog progressDialog = null;

	public MenuListFragment()
	{
		new Bundle();
	}

	public void setupListView()
    {
        ListView listView = (ListView) rootView.findViewById(R.id.listView);
        // Logging items.toString requires items to be built first; onCreateView calls this method
        // only after parsing.
        ConstantClass.logDebug("MenuTypeList", new StringBuilder("setListView listItemsData=").
                append(this.items.toString()).toString());

        Bundle bundle = new Bundle();
        // The whole bundles map goes to the adapter under "bundleItem", so the adapter can see
        // each row's launch settings.
        bundle.putSerializable("bundleItem", (Serializable) this.bundles);
        String theme = "t1";
        this.adapter = ConstantClass.createTabPage(this.getActivity(), theme, items, bundle);

        listView.setAdapter(this.adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> arg0, View v, int position, long id)
            {

                // The stored Bundle itself is used, not a copy made here, so changes made to it
                // below remain for later taps.
                Bundle bundles = (Bundle) MenuListFragment.this.bundles.get(position);



                bundles.putString("text", bundles.getString("text"));

                // 會員專區
                if (bundles.getString("module") != null
                        && bundles.getString("module").equals("AccountManager")){


                    // 判斷是否登入，有抓到登入者帳號密碼?
                    MenuListFragment.this.account = UserSession.getInstance();

                    // A user counts as logged in only when a session exists with both a user id
                    // and a password. The tap then logs out instead of opening a page.
                    if (account != null && account.userId != null && account.getPassword() != null) {

                        // 已登入,執行登出
                        new AccountLoadTask().execute();

                    } else {

                        // 未登入,顯示登入頁面
                        MainTabActivity.setTabViewVisible(false);
                        // Tab view is set invisible, and LoginFragment replaces realtabcontent on
                        // the back stack, so Back returns to this list.
                        FragmentManager fragmentManager = MenuListFragment.this.getActivity().
                                getSupportFragmentManager();
                        FragmentTransaction transaction = fragmentManager.beginTransaction();

                        Fragment fragment = new LoginFragment();
                        // An anonymous LoginCallback with no overrides of its own is set on the
                        // login screen.
                        LoginFragment.LoginCallback callback = new LoginFragment.LoginCallback() {
                        };
                        ((LoginFragment) fragment).callback = callback;

                        transaction.replace(R.id.realtabcontent, fragment);
                        transaction.addToBackStack(null);


                        transaction.commit();

                    }

                }else {  // 不是會員清單,直接連到上網功能
                    bundles.getString("themeBackground", "(null)");
                    // Any other module, including a missing one, opens the row's target from its
                    // Bundle.
                    ConstantClass.openTarget(MenuListFragment.this.getActivity(), bundles);
                }

            }

        });
    }

    /**
     * Performs logout in three steps. onPreExecute shows a progress dialog and drops the user's
     * push topic on the UI thread. doInBackground calls logout off the UI thread. onPostExecute
     * closes the dialog, runs the listeners, refreshes the list and tab badge, and pops one
     * back-stack entry.
     */
    public class AccountLoadTask extends AsyncTask<Void, Integer, Void> {

        /**
         * Each listener's onResult runs on the UI thread in onPostExecute, after the dialog closes
         * and before the list refresh.
         */
        public List<ResultCallback> listeners = new ArrayList<ResultCallback>();

        @Override
        protected void onPreExecute() {

            progressDialog = ProgressDialog.show(MenuListFragment.this.getActivity(), "登出中",
                    "請稍後...");

            // This runs before doInBackground logs out, while the session still has its user id.
            // The topic is the specified_channel string plus the user id, lowercased; a prefix of
            // "News_" and id "Ab1" give "news_ab1".
            if (ConstantClass.openFcm
                    && UserSession.getInstance() != null
                    && !TextUtils.isEmpty(UserSession.getInstance().userId)) {

                // 登出取消fcm定善的fireBase的頻道
                String specifiedChannel = MenuListFragment.this.getString(R.string.specified_channel) +
                        UserSession.getInstance().userId;
                specifiedChannel = specifiedChannel.toLowerCase();
                FirebaseMessaging.getInstance().unsubscribeFromTopic(specifiedChannel);
            }

            adapter.notifyDataSetChanged();
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {

            // Logout runs only while the fragment's loading flag is true. A 300 ms pause follows
            // it before onPostExecute runs.
            if (loading) {
                if (account != null) {
                    account.logout();
                }
                try {
                    Thread.sleep(300);

                } catch (InterruptedException e) {
                    // An interrupted sleep is only logged, and the task still completes normally.
                    ConstantClass.logDebug("!!!!!!!!!!!", e.getMessage());
                }
            }

            return null;

        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            if (isCancelled() == false) {
                super.onProgressUpdate(progress);
            }
        }

        @Override
        protected void onCancelled() {
            // loading belongs to the fragment, not the task, so after one cancellation every later
            // logout task from this fragment skips the logout.
            loading = false;
            ConstantClass.logDebug("onCancelled", "onCancelled");
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(Void result) {
            // progressDialog was assigned in onPreExecute, so it is set by the time this runs.
            progressDialog.dismiss();
            for (ResultCallback listener : listeners) {
                listener.onResult();
            }

            adapter.notifyDataSetChanged();
            // UserSession.getInstance() is dereferenced after logout, so it must still return an
            // object. Its badgeCount is pushed to the tab badge.
            MainTabActivity.updateTabBadge(UserSession.getInstance().badgeCount, false);
            // 如果目前stack有上一頁,則返回上一頁
            if(getActivity().getSupportFragmentManager().getBackStackEntryCount() > 0)
            {
                getActivity().getSupportFragmentManager().popBackStack();
            }
            super.onPostExecute(result);

        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The arguments must be present, since a null bundle throws below. "themeBackground" may
        // be absent, which skips the background.
        Bundle bundle = getArguments();

        context = getActivity();


        menuId = bundle.getString("id");
        title = bundle.getString("text");
        themeBackground = bundle.getString("themeBackground");

        config = MenuXmlLoader.getInstance();
        // The XML root is fetched once per creation, and its Node elements are kept in nodes for
        // onCreateView.
        menuDoc = config.getXmlRoot(getActivity());
        nodes = menuDoc.getElementsByTagName("Node");

        ConstantClass.logDebug("MenuTypeList", "onCreate");
        this.account = UserSession.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        MainTabActivity.setTitleText(title);
        ConstantClass.setMainTitle(getActivity(), title,null);

        // Unlike MenuGroupFragment, a null container is allowed here.
        if(container !=null) {
            container.removeAllViews();
        }
        rootView = inflater.inflate(R.layout.list, container, false);
        
        // The drawable is cast to BitmapDrawable, so the named background must load as a bitmap,
        // or the cast throws.
        if (themeBackground != null && themeBackground.length() > 0) {
            //Init背景圖
        	RelativeLayout layout = (RelativeLayout) rootView.findViewById(R.id.wrapperLayout);

        	Drawable backImage = ConstantClass.loadDrawable(context, themeBackground);  
            DisplayMetrics dm =new DisplayMetrics();   
            
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);   
            int screenHeight = dm.heightPixels;   
            int screenWidth = dm.widthPixels;
            int backImgW = ((BitmapDrawable) backImage).getBitmap().getWidth();
            int backImgH = ((BitmapDrawable) backImage).getBitmap().getHeight();

        	ImageView imgView = (ImageView)layout.findViewById(R.id.iv_background);
            // The image view takes the full display size in pixels: a 1080 by 2340 screen gives a
            // 1080 by 2340 view, whatever the bitmap's own size.
            imgView.setLayoutParams(new LinearLayout.LayoutParams(
                      screenWidth, 
                      screenHeight));
            imgView.setImageDrawable(backImage);
	    } 
        
        //init layout
        this.items = new ArrayList<Map<String, Object>>();

        for (int i = 0; i < this.nodes.getLength(); i++)
        {
            if (this.nodes.item(i).getNodeType() == Node.ELEMENT_NODE)
            {
                Element element = (Element) this.nodes.item(i);
                String id = element.getAttribute("id");
                if (id.equals(this.menuId))
                {
                    NodeList subNodes = element.getChildNodes();

                    // nodeId restarts at 0 on each view creation, so entries in bundles are
                    // overwritten by position rather than appended. items itself is recreated
                    // above.
                    int nodeId = 0;
                    for (int j = 0; j < subNodes.getLength(); j++)
                    {
                        if (subNodes.item(j).getNodeType() == Node.ELEMENT_NODE)
                        {
                            Map<String, Object> map = new HashMap<String, Object>();
                            Bundle bundle = new Bundle();
                            Element subElement = (Element) subNodes.item(j);
                            map.put("title", subElement.getAttribute("text"));
                            map.put("targetType", subElement.getAttribute("targetType"));
                            map.put("menutype", subElement.getAttribute("menutype"));
                            map.put("module", subElement.getAttribute("module"));
                            map.put("image", subElement.getAttribute("icon"));
                            map.put("backgroundimage", subElement.getAttribute("backgroundimage"));

                            if (subElement.getAttribute("controller") != null) {
                                map.put("controller", subElement.getAttribute("controller"));
                            }

                            if (subElement.getAttribute("cellImage") != null) {
                                map.put("cellImage", subElement.getAttribute("cellImage"));
                            }

                            // readMenuAttributes fills the Bundle first. Keys put afterwards, such
                            // as "themeBackground", "image" and those from child elements, replace
                            // any of the same name it set.
                            ConstantClass.readMenuAttributes(bundle, subElement);

                            // Each entry's Bundle carries this page's background, as does its
                            // display map.
                            if (themeBackground != null && themeBackground.length() > 0) {
                                map.put("themeBackground", themeBackground);
                                bundle.putString("themeBackground", themeBackground);
                            }


                            // 把圖示丟到bundle
                            bundle.putString("image", subElement.getAttribute("icon"));

                            Node node = subNodes.item(j);
                            NodeList titles = node.getChildNodes();
                            // Child elements add settings. Title supplies its text. Promotion
                            // supplies count, default, androidPhone and androidPad. Template
                            // supplies default, androidPhone and androidPad. A later Promotion or
                            // Template overwrites these keys from an earlier one.
                            for (int k = 0; k < titles.getLength(); k++) {
                                if (titles.item(k).getNodeType() == Node.ELEMENT_NODE) {

                                    Element titleN = (Element) titles.item(k);

                                    if (titleN.getNodeName().equals("Title")) {
                                        bundle.putString("Title", titleN.getTextContent());
                                    } else if (titleN.getNodeName().equals("Promotion")) {
                                        bundle.putString("count", titleN.getAttribute("count"));
                                        bundle.putString("default", titleN.getAttribute("default"));
                                        bundle.putString("androidPhone", titleN.getAttribute("androidPhone"));
                                        bundle.putString("androidPad", titleN.getAttribute("androidPad"));
                                    } else if (titleN.getNodeName().equals("Template")) {
                                        bundle.putString("default", titleN.getAttribute("default"));
                                        bundle.putString("androidPhone", titleN.getAttribute("androidPhone"));
                                        bundle.putString("androidPad", titleN.getAttribute("androidPad"));
                                        bundle.putString("androidPad", titleN.getAttribute("androidPad"));
                                    }
                                }
                            }

                            bundle.getString("themeBackground");
                            // Post-increment puts the first entry at key 0 and the next at 1,
                            // keeping keys aligned with the positions in items.
                            bundles.put(nodeId++, bundle);
                            this.items.add(map);
                        }
                    }
                }
            }
        }

        // This runs last, after items and bundles are filled, and overriding subclasses get the
        // same order.
        setupListView();
        return rootView;
    }
}
