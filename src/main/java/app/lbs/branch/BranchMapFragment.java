/*
 * Shows keep sites on a WebView map page loaded from the traffic.html asset and talks to that page
 * in both directions. Without a marcId argument it shows the single keep site named by keepSiteId;
 * with one, reloadData runs HoldSearchTask and uses its keepSites. onCreateView requests location
 * permissions and, once they are granted, builds the list, WebView, bridge and buttons, then calls
 * reloadData, which leads to loadMap. MapWebViewClient pushes the markers into the page once it
 * finishes loading. Java calls into the page by loading javascript: URLs whose values pass through
 * jsString.
 */
package app.lbs.branch;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.account.ui.BaseFormFragment;
import e.a.d.sync.ResultCallback;
import app.net.PermissionCallback;
import app.util.ConstantClass;

import jaltetix.mobilegip.hylib_mhu.R;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class BranchMapFragment extends BaseFormFragment {
    public final String tag = BranchMapFragment.class.getSimpleName();
    public WebView mapView;
    public Button myLocationButton, currentLibButton, allLibButton;
    public ListView branchListView;
    public NearbyBranchAdapter branchAdapter;
    public DistanceCalculator locationHelper;
    public MapBridge bridge;
    public Location lastLocation;

    /**
     * Shown by reloadData and dismissed in onPageFinished or from the empty-list alert.
     */
    public ProgressDialog loadingDialog;
    /**
     * When null the fragment is in single-branch mode; it also decides which button is hidden and
     * which flag the info window receives.
     */
    public String marcId;
    /**
     * Set only in single-branch mode; onPageFinished gives it the special marker colour, and
     * CurrentLibClickListener matches on its id.
     */
    public Branch selectedBranch;
    /**
     * Shared with the click listeners and the nearby list; replaced by AllLibClickListener and by
     * the HoldSearchTask result.
     */
    public List<Branch> branches;

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        ConstantClass.logDebug(tag,"onCreate");
        Bundle args = getArguments();
        marcId = args.getString("marcId");
        // A one-element list is built so that loadMap and CurrentLibClickListener work the same
        // way as with search results.
        if(marcId == null) {
            String keepSiteId = args.getString("keepSiteId");
            selectedBranch = new KeepSiteDao(getActivity()).findKeepSite(keepSiteId);
            branches = new ArrayList<Branch>();
            branches.add(selectedBranch);
        }
    }

    @Override
    public void onCreateOptionsMenu (Menu menu, MenuInflater inflater) {
        menu.add(0,100,0,"清單模式").setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
    }

    @Override
    public boolean onOptionsItemSelected (MenuItem item) {
        if(item.getItemId()==100) {
            // The item title names the view that a tap switches to.
            if(branchListView.getVisibility() == View.VISIBLE) {
                branchListView.setVisibility(View.GONE);
                item.setTitle("清單模式");
            } else {
                item.setTitle("地圖模式");
                NearbyBranchAdapter adapter = branchAdapter;
                List<Branch> list = branches;
                if(list != null) {
                    // The nearby list is rebuilt from branches on every switch to list view.
                    adapter.items = new ArrayList<Branch>();
                    for (int i = 0; i < list.size(); i++) {
                        Branch branch = list.get(i);
                        String lat = branch.latitude;
                        String lng = branch.longitude;
                        double distance = 0.0;
                        // With no location on the adapter every distance stays 0, so all branches
                        // tie and keep their original order.
                        if(adapter.lastLocation != null) {
                            distance = adapter.distanceCalculator.distanceTo(Double.parseDouble(lat), Double.parseDouble(lng));
                        }
                        // The distance is stored multiplied by 1000 on the Branch itself, so it
                        // overwrites any earlier value.
                        branch.distance = distance * 1000.0;
                        // insert keeping the list ordered by distance
                        int pos;
                        // Advances past every item that is not farther than this one, so equal
                        // distances keep their input order. For example, items at 100 and 300 with
                        // a new branch at 200 stop at pos 1, giving 100, 200, 300.
                        for (pos = 0; pos < adapter.items.size() && !(adapter.items.get(pos).distance > branch.distance); pos++) {}
                        adapter.items.add(pos, branch);
                    }
                }
                branchAdapter.notifyDataSetChanged();
                branchListView.setVisibility(View.VISIBLE);
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.hylib_lbs_map,container,false);
        // All view wiring waits for this callback, so nothing below runs until location permission
        // is granted; a refusal pops this page off the back stack.
        permissionCallback = new PermissionCallback()
        {
            @Override
            public void onResult(boolean granted)
            {
                if(granted) {

                    branchListView = (ListView) contentView.findViewById(R.id.lbs_list);
                    branchAdapter = new NearbyBranchAdapter(getActivity());
                    branchListView.setAdapter(branchAdapter);
                    branchListView.setOnItemClickListener(new BranchItemClickListener(BranchMapFragment.this));

                    mapView = (WebView) contentView.findViewById(R.id.lbs_webview);

                    WebSettings settings = mapView.getSettings();
                    settings.setLoadsImagesAutomatically(true);
                    settings.setSupportZoom(true);
                    settings.setBuiltInZoomControls(true);
                    // JavaScript must be on because the map page and every javascript: call depend
                    // on it.
                    settings.setJavaScriptEnabled(true);

                    mapView.invokeZoomPicker();
                    mapView.setWebViewClient(new MapWebViewClient());
                    mapView.setWebChromeClient(new MapChromeClient(BranchMapFragment.this));
                    bridge = new MapBridge();
                    // The bridge's @JavascriptInterface methods become callable from the page
                    // under the name "tts".
                    mapView.addJavascriptInterface(bridge,"tts");
                    // Removes any objects registered under these two names, so the page sees only
                    // the bridge.
                    mapView.removeJavascriptInterface("accessibility");
                    mapView.removeJavascriptInterface("accessibilityTraversal");

                    locationHelper = new DistanceCalculator(getActivity());
                    // Starts from the last network fix, so the nearest branch is measured from here.
                    if (branchAdapter.lastLocation != null) {
                        locationHelper.updateLocation(branchAdapter.lastLocation);
                    }

                    myLocationButton = (Button) contentView.findViewById(R.id.lbs_my_location);
                    myLocationButton.setOnClickListener(new MyLocationClickListener(BranchMapFragment.this));

                    currentLibButton = (Button) contentView.findViewById(R.id.lbs_current_lib);
                    currentLibButton.setOnClickListener(new CurrentLibClickListener(BranchMapFragment.this));

                    allLibButton = (Button) contentView.findViewById(R.id.lbs_all_lib);
                    allLibButton.setOnClickListener(new AllLibClickListener(BranchMapFragment.this));

                    // Only one of the two buttons stays visible. In single-branch mode the hidden
                    // current-lib button is still clicked programmatically from onPageFinished.
                    if(marcId == null) {
                        currentLibButton.setVisibility(View.GONE);
                    } else {
                        allLibButton.setVisibility(View.GONE);
                    }
                    if(selectedBranch != null)
                    {
                        ConstantClass.setActivityTitle(getActivity(), selectedBranch.name);
                    } else {
                        ConstantClass.setActivityTitle(getActivity(), "書在館的分館");
                    }
                    reloadData();
                } else {
                    getActivity().getSupportFragmentManager().popBackStack();
                }
            }
        };
        // The request is made on every view creation; the result is delivered to the callback
        // assigned just above.
        requestPermissions(ConstantClass.locationPermissions);

        return contentView;
    }

    @Override
    public void onResume(){
        super.onResume();
        ConstantClass.logDebug(tag,"onResume");
    }
    @Override
    public void onStart(){
        ConstantClass.logDebug(tag,"onStart");
        super.onStart();
    }
    @Override
    public void onStop() {
        ConstantClass.logDebug(tag,"onStop");
        super.onStop();
    }

    /**
     * Turns marker indexes coming from the page into Java actions. The indexes are positions in
     * branchList, which loadMap sets to the same list, in the same order, that onPageFinished
     * sends as markers.
     */
    public class MapBridge {
        private List<Branch> branchList;
        @JavascriptInterface
        public void setBranchList(List<Branch> branchList){
            this.branchList = branchList;
        }
        @JavascriptInterface
        public void debugReport(String text) {
        }

        @JavascriptInterface
        public void showBranchLibDetial(int index){
            // Indexes at or past the list size are ignored.
            if(branchList!=null && index < branchList.size()){
                Branch branch = branchList.get(index);
                if(branch != null) {
                    FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                    Bundle args = new Bundle();
                    args.putString("keepSiteId", branch.keepsiteId);
                    // "1" makes the detail page's address button pop back to this map instead of
                    // opening a new one.
                    args.putString("isFromLbs","1");
                    Fragment frag = new BranchDetailFragment();
                    frag.setArguments(args);
                    transaction.replace(R.id.realtabcontent, frag);
                    transaction.setTransition(FragmentTransaction.TRANSIT_NONE);
                    transaction.addToBackStack(null);
                    transaction.commit();
                }
            }
        }

        @JavascriptInterface
        public void showParkingDetial(int index){
            if(branchList!=null && index < branchList.size()){
                Branch branch = branchList.get(index);
                if(branch != null) {
                    // The third argument is '1' when a marcId is set and '0' otherwise, and the
                    // index is passed as a quoted string.
                    final String script = "javascript:showInfoWindow('"+index+"','"+jsString(branch.name)+"','"+1+"');";
                    final String script1 = "javascript:showInfoWindow('"+index+"','"+jsString(branch.name)+"','"+0+"');";
                    final String url = marcId==null? script1:script;
                    // loadUrl is posted to the WebView's thread because calls through a JavaScript
                    // interface arrive on a different thread.
                    mapView.post(new Runnable() {
                        @Override
                        public void run() {
                            mapView.loadUrl(url);
                        }
                    });
                }

            }

        }

        @JavascriptInterface
        public void locateMeFirst(int index){
            LocationManager locman = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
            if(locman.isProviderEnabled(LocationManager.NETWORK_PROVIDER)){
                // Without a cached network fix the map is not moved, but the route request below
                // is still sent.
                lastLocation = locman.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                if(lastLocation!=null) {
                    locationHelper.updateLocation(lastLocation);
                    final String script = "javascript:locateAt('"+lastLocation.getLatitude()+"','"+lastLocation.getLongitude()+"');";
                    mapView.post(new Runnable() {
                        @Override
                        public void run() {
                            mapView.loadUrl(script);
                        }
                    });

                }
            }
            final String routescript = "javascript:doRouteBranchLib('" + index + "');";
            mapView.post(new Runnable() {
                @Override
                public void run() {
                    mapView.loadUrl(routescript);
                }
            });
        }
    }

    /**
     * Loads the page; once it has finished loading, onPageFinished draws the highlighted branch,
     * then all markers, and then closes the loading dialog.
     */
    public class MapWebViewClient extends WebViewClient
    {
        @Override
        public void onPageFinished(WebView view, String url)
        {
            if(selectedBranch!=null)
            {
                // Latitude and longitude go together as one comma-joined argument; jsString leaves
                // commas unescaped.
                String script3 = "javascript:setSpecialColorMarker('"+jsString(selectedBranch.latitude)+","+jsString(selectedBranch.longitude)+"');";
                mapView.loadUrl(script3);
            }
            if(branches != null)
            {
                String builder = "";
                // Fallback centre values, sent only when branches is empty; otherwise the first
                // branch's coordinates replace them.
                String lat="25.033817";
                String lng="121.562816";
                try
                {
                    for (int i = 0; i < branches.size(); i++) {
                        // Each branch adds a "lat,lng;" pair, so two branches give, for example,
                        // "1.5,2.5;3.5,4.5;".
                        builder += jsString(branches.get(i).latitude) + "," + jsString(branches.get(i).longitude) + ";";
                        if(i==0)
                        {
                            lat = branches.get(i).latitude;
                            lng = branches.get(i).longitude;
                        }
                    }
                    String script2 = "javascript:markParking('" + builder + "','" + jsString(lat) + "','" + jsString(lng) + "');";
                    mapView.loadUrl(script2);
                } catch (Exception e) {
                    e.toString();
                }
                //marcId == null 意思是 全部的鄉鎮市 標記在地圖上。打開應該要顯示 目前的。
                if(marcId == null)
                {
                    // In single-branch mode this centres the map on the selected branch and opens
                    // its info window.
                    currentLibButton.performClick();
                }
            }
            // The dialog is dismissed on every page finish, including when branches is null.
            loadingDialog.dismiss();
        }

    }

    @Override
    public void reloadData() {
        // Cancelable, so the user can dismiss the dialog if the page never finishes loading.
        loadingDialog = ProgressDialog.show(getActivity(), "請稍候", "資料載入中", true);
        loadingDialog.setCancelable(true);
        try {
            ConstantClass.logDebug("toLoadData", "toLoadData");
            // In single-branch mode branches was already filled in onCreate; otherwise it is
            // filled by the task result before loadMap runs.
            if(marcId ==null)
            {
                loadMap();
            } else {
                final HoldSearchTask holdSearchTask = new HoldSearchTask(BranchMapFragment.this.getActivity(),marcId);
                ResultCallback callback = new ResultCallback()
                {
                    @Override
                    public void onResult() {
                        branches=holdSearchTask.keepSites;
                        loadMap();
                    }
                };
                // The callback is added before execute so the task's result is not missed.
                holdSearchTask.listeners.add(callback);
                holdSearchTask.execute();
            }
        } catch (Exception e) {
            e.toString();
        }

    }

    private static String jsString(String value) {
        String text = String.valueOf(value);
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (Character.isLetterOrDigit(c) || c == '.' || c == '-' || c == ',' || c == ' ') {
                sb.append(c);
            } else {
                sb.append(String.format("\\u%04x", (int) c));
            }
        }
        return sb.toString();
    }

    /**
     * Called from reloadData, from the HoldSearchTask callback and from AllLibClickListener. A
     * null or empty list shows an alert whose OK button closes the loading dialog and leaves the
     * page; otherwise the bridge receives the list and the asset page is reloaded.
     */
    public final void loadMap(){

        new StringBuilder("in LoadMap(), branchList = ").append(branches).toString();
        if(branches==null || (branches!=null && branches.size() == 0)){
            new AlertDialog.Builder(getActivity())
                    .setMessage("本書現無任何分館有在館書籍可供借閱")
                    .setPositiveButton("確定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            loadingDialog.dismiss();
                            getActivity().getSupportFragmentManager().popBackStack();
                        }
                    }).show();
            return;
        } else {
            branches.size();
            // The bridge must hold the same list before the page loads, so that indexes sent back
            // by the page match the markers.
            bridge.setBranchList(branches);
        }

        InputStream in=null;
        try{
            in=getResources().getAssets().open("traffic.html");
            int lenght =0;
            String html="";
            //一次縮讀取10000byte
            while(in.available()>0){
                byte[] buffer=new byte[10000];
                lenght = in.read(buffer);

                if(lenght==-1)
                {
                    break;
                }
                html+=new String(buffer, 0,lenght);
            }
            // Finishing this load triggers MapWebViewClient.onPageFinished, which draws the
            // markers.
            mapView.loadDataWithBaseURL("file://",html,"text/html","utf-8","ERROR:404");
        }catch(Exception e){
            e.getMessage();
        }finally{
            try{
                if(in!=null) in.close();
            }catch(Exception e){
                e.getMessage();
            }
        }
    }
}
