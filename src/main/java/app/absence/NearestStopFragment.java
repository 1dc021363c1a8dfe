/*
 * Shows the bus stops near the device's last known position as a filterable list sorted by
 * distance, and opens BusListFragment for the route of a tapped stop. onCreate takes the last GPS
 * or network fix. onCreateView then either queries the repository directly, when the listener has
 * delivered a different fix, or starts LoadStopsTask. Both paths end in setupListView over
 * displayStops. When the repository has no nearby stops, the task downloads stop XML and route
 * JSON, stores them and rebuilds a joined table. Location updates run from onResume until
 * onDestroy. onStop cancels an unfinished load and onStart restarts it.
 */
package app.absence;

import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.lbs.branch.DistanceCalculator;
import app.parser.BusStopXmlHandler;
import app.util.ConstantClass;
import app.util.CryptoUtil;

import jaltetix.mobilegip.hylib_mhu.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.codehaus.jackson.JsonParseException;
import org.json.JSONArray;
import org.json.JSONObject;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * All state lives in public fields shared by the lifecycle methods, the list callbacks and
 * LoadStopsTask, which writes several of them from its background thread.
 */
public class NearestStopFragment extends Fragment implements SearchView.OnQueryTextListener {

    /**
     * lastLocation is the fix the list was built from. updatedLocation is the newest fix from
     * locationListener, and onCreateView compares the two.
     */
    public Location lastLocation, updatedLocation;
    /**
     * displayStops holds the sorted stops to show, and setupListView points adapterStops at the
     * same list. dbStops collects route rows read from or downloaded for the KaohsiungBusSTOP
     * table.
     */
    public List<Map<String, Object>> displayStops, adapterStops, dbStops;
    public List<Map<String, Object>> serverStops, listItems, extraStops;
    public BusStopXmlHandler xmlHandler;
    /**
     * These are two separate repositories on the same activity. busDb serves the nearby-stop
     * queries, the route-id lookup and the joined table. routeDb serves the route table.
     */
    public BusStopRepository routeDb, busDb;
    public Context context;
    public EditText searchInput;
    public Bundle arguments;
    public View rootView;
    public ListView stopListView;
    /**
     * searchRadius and searchSpan are passed as strings to findNearbyStops. They start at "0.01"
     * and become "1.0" after a latitude difference of at least one degree. sourceUrl serves stop
     * XML and busJsonUrl serves route JSON.
     */
    public String searchRadius, searchSpan, sourceUrl, busJsonUrl;
    public AsyncTask<Void, Integer, Void> loadTask;
    public LocationManager locationManager;
    public ProgressDialog progressDialog;
    public DistanceCalculator locationHelper;
    public LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            String s = String.format("緯度：%s\n經度：%s\n精度：%s\n標高：%s\n時間：%s\n速度：%s\n方位：%s\n",
                    location.getLatitude(), location.getLongitude(),
                    location.getAccuracy(), location.getAltitude(),
                    location.getTime(), location.getSpeed(),
                    location.getBearing());
            // This only records the fix. The list is not refreshed here but the next time
            // onCreateView runs.
            updatedLocation = location;
        }

        @Override
        public void onProviderDisabled(String s) {
        }

        @Override
        public void onProviderEnabled(String s) {
        }

        @Override
        public void onStatusChanged(String s, int i, Bundle bundle) {
        }
    };

    public NearestStopFragment() {
        // This runs before the fragment is attached, so context and lastLocation are still null
        // here. LoadStopsTask builds a new handler with the current values before it parses.
        xmlHandler = new BusStopXmlHandler(context, lastLocation);
        sourceUrl = ConstantClass.kaohsiungBusStopLpApi;
        busJsonUrl = ConstantClass.kaohsiungBusLpApi;
        listItems = new ArrayList<>();
        serverStops = new ArrayList<>();
        displayStops = new ArrayList<>();
        adapterStops = new ArrayList<>();
        dbStops = new ArrayList<>();
        searchRadius = "0.01";
        searchSpan = "0.01";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ConstantClass.logDebug("TargetTypeModuleKaohsiungBusNearestStop", "onCreate");

        busDb = new BusStopRepository(getActivity());
        routeDb = new BusStopRepository(getActivity());
        arguments = getArguments();

        String assetsFileFolder = ConstantClass.assetsFolder;
        // getArguments() must not be null. The fragment needs an argument bundle, which is also
        // reused to pass "ID" to BusListFragment.
        String updateMode = arguments.getString("updateMode");
        context = getActivity();

        locationHelper = new DistanceCalculator(getActivity());
        locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        // GPS is tried first. The network provider is asked only when GPS has no cached fix.
        lastLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        if (lastLocation != null) {
            locationHelper.updateLocation(lastLocation);

            // The shared ConstantClass.lastLocation is set only while it is empty, so the latitude
            // check below can use a fix stored earlier rather than this one.
            if (ConstantClass.lastLocation == null) {
                ConstantClass.lastLocation = lastLocation;
            }
            // Example: a stored latitude of 23.70 gives 23.70 - 22.65 = 1.05, so both search
            // strings become "1.0". A latitude of 23.00 gives 0.35 and keeps "0.01".
            if (ConstantClass.lastLocation.getLatitude() - 22.65 >= 1) {
                searchRadius = "1.0";
                searchSpan = "1.0";
            }

        } else {
            lastLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            if (lastLocation != null) {
                locationHelper.updateLocation(lastLocation);

                if (ConstantClass.lastLocation == null) {
                    ConstantClass.lastLocation = lastLocation;
                }
                if (ConstantClass.lastLocation.getLatitude() - 22.65 >= 1) {
                    searchRadius = "1.0";
                    searchSpan = "1.0";
                }
            }
        }

    }

    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // Whatever the container holds is cleared before this layout is inflated into it. A null
        // container throws here.
        container.removeAllViews();
        ConstantClass.logDebug("TargetTypeLp", "onCreateView");

        rootView = inflater.inflate(R.layout.kaohsiungbusstop, container, false);

        if (lastLocation != null && updatedLocation == null) {
            // No newer fix has arrived yet, so the load runs in the background with the current
            // search window.
            startLoading();
        } else if (lastLocation != null && updatedLocation != null) {
            // The list is rebuilt at once only when both latitude and longitude changed. If either
            // coordinate matches, for example a new fix with the same latitude, the else branch
            // loads through the task instead.
            if (Double.compare(lastLocation.getLatitude(), updatedLocation.getLatitude()) != 0 &&
                    Double.compare(lastLocation.getLongitude(), updatedLocation.getLongitude()) != 0) {

                // The difference is signed, so only a northward move of a degree or more widens
                // the window. For example, 22.6 to 23.7 gives 1.1, while moving south keeps the
                // current values.
                if (updatedLocation.getLatitude() - lastLocation.getLatitude() >= 1) {
                    searchRadius = "1.0";
                    searchSpan = "1.0";
                }

                displayStops.clear();
                lastLocation = updatedLocation;
                locationHelper.updateLocation(lastLocation);

                List<Map<String, Object>> stopList = new ArrayList<>();
                // This runs on the main thread with no download fallback, so an empty result gives
                // an empty list.
                stopList = busDb.findNearbyStops(lastLocation, searchRadius, searchSpan);
                displayStops = addDistanceAndSort(stopList);

                setupListView();

                // The new fix is published so later checks of the shared location see it.
                ConstantClass.lastLocation = lastLocation;
            } else {
                startLoading();
            }

        } else {
            // Neither provider had a cached fix, so only this message appears. setupListView is
            // not called, so no list is built.
            Toast toast = Toast.makeText(context, "請開啟GPS定位功能", Toast.LENGTH_LONG);
            toast.show();
        }

        return rootView;
    }

    public final void setupListView() {
        searchInput = (EditText) rootView.findViewById(R.id.inputSearch);
        // The search box starts empty so the click handler can index adapterStops by position
        // directly.
        searchInput.setText("");
        // This is the same list object, so the adapter keeps showing the list displayStops
        // referred to at this moment.
        adapterStops = displayStops;

        stopListView = (ListView) rootView.findViewById(R.id.listView_KaohsiungBusStop);
        // Each row binds the keys nameZh, routeId and distance to the three text views in that
        // order. distance is the string added by addDistanceAndSort.
        final SimpleAdapter stopAdapter = new SimpleAdapter(getActivity(), adapterStops, R.layout.kaohsiungbusstop_adapter,
                new String[]{"nameZh", "routeId", "distance",}, new int[]{R.id.ksbusstop_namezh, R.id.ksbusstop_routeid, R.id.ksbusstop_distance, });

        stopListView.setAdapter(stopAdapter);
        stopListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {     //按到功能選項，進到下一個畫面
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // While the filter text is empty, the click position indexes the unfiltered list.
                // Once text is typed, positions refer to the filtered rows, so the row is taken
                // from the adapter instead.
                if (searchInput.getText().toString().length() == 0) {
                    String routeName = adapterStops.get(position).get("routeId").toString();
                    String ID = busDb.findRouteId(routeName);

                    // This writes into this fragment's own argument bundle, which the next
                    // fragment then receives along with every key already in it.
                    arguments.putString("ID", ID);
                    androidx.fragment.app.FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                    Fragment targetFragment = new BusListFragment();
                    targetFragment.setArguments(arguments);
                    transaction.replace(R.id.realtabcontent, targetFragment);
                    transaction.setTransition(FragmentTransaction.TRANSIT_NONE);
                    // Back navigation returns to this list.
                    transaction.addToBackStack(null);
                    transaction.commit();
                } else {        //for search
                    Map<String, Object> selectedStop = new HashMap<String, Object>();
                    selectedStop = (Map<String, Object>) stopAdapter.getItem(position);
                    String routeName = selectedStop.get("routeId").toString();
                    String ID = busDb.findRouteId(routeName);

                    arguments.putString("ID", ID);
                    androidx.fragment.app.FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                    Fragment targetFragment = new BusListFragment();
                    targetFragment.setArguments(arguments);
                    transaction.replace(R.id.realtabcontent, targetFragment);
                    transaction.setTransition(FragmentTransaction.TRANSIT_NONE);
                    transaction.addToBackStack(null);
                    transaction.commit();
                }
            }
        });

        stopListView.setTextFilterEnabled(true);

        listItems.clear();
        searchInput.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each text change re-filters the adapter's rows by the typed text. Clearing the
                // box brings all rows back.
                stopAdapter.getFilter().filter(s);

            }


        });

    }

    /**
     * Adds a "distance" string from locationHelper, measured from the location last given to
     * updateLocation, and an empty "comeTime" to each input map in place. It then returns a new
     * list of the same maps sorted by DistanceComparator. Every map needs "latitude" and
     * "longitude" values that parse as doubles, or it throws. An empty input gives an empty list.
     */
    public final List<Map<String, Object>> addDistanceAndSort(List<Map<String, Object>> stops) {
        List<Map<String, Object>> sortedStops = new ArrayList<>();
        List<Map<String, Object>> stopLlList = new ArrayList<>();
        Map<String, Object> distanceMap;
        for (int i = 0; i < stops.size(); i++) {
            distanceMap = new HashMap<>();

            String latitude = stops.get(i).get("latitude").toString();
            String longitude = stops.get(i).get("longitude").toString();

            Map<String, Object> tempStop = stops.get(i);
            tempStop.put("distance", Double.toString(locationHelper.distanceTo(Double.parseDouble(latitude), Double.parseDouble(longitude))));
            tempStop.put("comeTime", "");
            sortedStops.add(tempStop);
        }
        Collections.sort(sortedStops, new DistanceComparator(this));

        return sortedStops;
    }

    /**
     * Fetches the route JSON with a GET using 5-second connect and read timeouts. It reads the
     * whole body in 4096-byte chunks, decodes it as UTF-8, replaces KaohsiungBus.json in the
     * storage path and returns the text. Failures are swallowed: before the body is decoded it
     * returns "", but if only the file write fails, the downloaded text is still returned.
     */
    public String downloadJson() {
        HttpURLConnection conn = null;
        URL url = null;
        InputStream is;
        String jObjectStr = "";
        int len;
        try {
            url = new URL(busJsonUrl);

            conn = (HttpURLConnection) url.openConnection();
            conn.setReadTimeout(5000);
            conn.setConnectTimeout(5000);


            conn.setRequestMethod("GET");
            conn.setDoInput(true);

            conn.addRequestProperty("Referer", "http://data.kaohsiung.gov.tw/");
            conn.connect();

            is = conn.getInputStream();
            byte[] buf = new byte[4096];

            String path = CryptoUtil.getStoragePath(getActivity()) + "KaohsiungBus.json";
            File file = new File(path);
            if (file.exists()) {
                file.delete();
            }

            java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
            while ((len = is.read(buf)) != -1) {
                bytes.write(buf, 0, len);
            }
            jObjectStr = bytes.toString("UTF-8");


            File saveFile = new File(path);
            FileOutputStream fos = new FileOutputStream(saveFile);
            fos.write(jObjectStr.getBytes());
            fos.close();
            is.close();
            return jObjectStr;
        } catch (JsonParseException jpe2) {

            jpe2.printStackTrace();
        } catch (IOException ioe) {

            ioe.printStackTrace();
        } catch (Exception e) {

            e.toString();
        }
        return jObjectStr;

    }

    public void startLoading() {
        // Each call creates and executes a new task, and loadTask then refers to that newest task.
        loadTask = new LoadStopsTask();
        if (loadTask.getStatus() != AsyncTask.Status.FINISHED) {
            loadTask.execute(new Void[0]);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Removes the listener registered in onResume and cancels a running load, interrupting its
        // thread.
        locationManager.removeUpdates(locationListener);
        if (loadTask != null && loadTask.getStatus() != AsyncTask.Status.FINISHED) {
            loadTask.cancel(true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Both providers feed the same listener, at most every ten minutes (10 * 60 * 1000 ms) and
        // only after a move of at least one metre.
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 10 * 60 * 1000, 1, locationListener);
        locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 10 * 60 * 1000, 1, locationListener);

    }

    @Override
    public void onStart() {
        super.onStart();
        // A load that onStop cancelled runs again on return.
        if (loadTask != null && loadTask.isCancelled()) {
            startLoading();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // cancel(true) means onPostExecute is not called, so the list is not set up (onStart
        // loads again) and the dialog is dismissed here.
        if (loadTask != null && loadTask.getStatus() != AsyncTask.Status.FINISHED) {
            loadTask.cancel(true);
            progressDialog.dismiss();
        }
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves the query to the SearchView's default handling. The list filter
        // is driven by searchInput instead.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        return false;
    }

    /**
     * This background load is started by startLoading. onPreExecute shows a blocking dialog,
     * doInBackground fills displayStops and the route tables, and onPostExecute dismisses the
     * dialog and builds the list on the UI thread.
     */
    public class LoadStopsTask extends AsyncTask<Void, Integer, Void> {
        private List<Map<String, Object>> stopList;

        public LoadStopsTask() {
            stopList = new ArrayList<>();
        }

        @Override
        public Void doInBackground(Void... params) {
            stopList = new ArrayList<>();
            // This is the first lookup in the local repository. A non-empty result skips all
            // downloads and table work and goes to the final else.
            stopList = busDb.findNearbyStops(lastLocation, searchRadius, searchSpan);

            // Both lookups use the same arguments. The stop XML is downloaded only when the second
            // lookup is also empty.
            if (stopList.size() == 0) {
                stopList = new ArrayList<>();
                stopList = busDb.findNearbyStops(lastLocation, searchRadius, searchSpan);

                if (stopList.size() == 0) {
                    try {
                        URL url = new URL(sourceUrl);
                        SAXParserFactory spf = SAXParserFactory.newInstance();
                        SAXParser sp = spf.newSAXParser();
                        XMLReader xr = sp.getXMLReader();
                        // Do not resolve external entities of the downloaded document
                        try {
                            xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
                            xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                        } catch (SAXException ignored) {
                        }

                        // A new handler is created for each parse so it receives the current
                        // context and location.
                        xmlHandler = new BusStopXmlHandler(context, lastLocation);
                        xr.setContentHandler(xmlHandler);

                        xr.parse(new InputSource(url.openStream()));
                        // The parsed stops are stored and then read back through findNearbyStops,
                        // so the list shows only what the repository query selects.
                        serverStops = xmlHandler.stops;
                        extraStops = xmlHandler.extras;

                        busDb.saveNearbyStops(serverStops);

                        stopList = busDb.findNearbyStops(lastLocation, searchRadius, searchSpan);
                        displayStops = addDistanceAndSort(stopList);

                    } catch (JsonParseException jpe2) {

                        // A failure here leaves displayStops as it was, and the route-table steps
                        // below still run.
                        jpe2.printStackTrace();
                    } catch (IOException ioe) {

                        ioe.printStackTrace();
                    } catch (Exception e) {

                        e.toString();
                    }

                } else {
                    // The second lookup found rows, so they are used without downloading.
                    serverStops = stopList;
                    displayStops = addDistanceAndSort(stopList);

                }

                List<Map<String, Object>> storedStops = new ArrayList<Map<String, Object>>();
                SQLiteDatabase readDb = routeDb.helper.getReadableDatabase();
                // Reads every row of the route table. The null arguments mean no selection,
                // grouping, ordering or limit.
                Cursor cursor = readDb.query("KaohsiungBusSTOP", null, null, null, null, null, null);
                try {
                    if (cursor.moveToFirst()) {
                        // The loop walks getCount rows with moveToNext. A missing column or other
                        // error ends the loop and keeps the rows read so far, and the finally
                        // block still closes the cursor and the database.
                        for (int i = 0; i < cursor.getCount(); i++) {
                            Map<String, Object> row = new HashMap<>();
                            row.put("ID", cursor.getString(cursor.getColumnIndex("ID")));
                            row.put("ProviderId", cursor.getString(cursor.getColumnIndex("ProviderId")));
                            row.put("nameZh", cursor.getString(cursor.getColumnIndex("nameZh")));
                            row.put("gxcode", cursor.getString(cursor.getColumnIndex("gxcode")));
                            row.put("ddesc", cursor.getString(cursor.getColumnIndex("ddesc")));
                            row.put("departureZh", cursor.getString(cursor.getColumnIndex("departureZh")));
                            row.put("destinationZh", cursor.getString(cursor.getColumnIndex("destinationZh")));
                            storedStops.add(row);
                            cursor.moveToNext();
                        }
                    }
                } catch (Exception e) {
                    e.getMessage();
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                    readDb.close();
                    SQLiteDatabase.releaseMemory();
                }

                // Without a network, dbStops keeps its earlier content and nothing is downloaded,
                // but the joined table is still rebuilt.
                if (ConstantClass.isNetworkAvailable(getActivity())) {
                    if (!storedStops.isEmpty()) {
                        // Stored rows are reused as they are, so the JSON is fetched only while
                        // the route table is empty.
                        dbStops = storedStops;


                    } else {

                        Map<String, Object> map;
                        JSONObject jsonObject;
                        try {
                            // URL decoding turns percent escapes into characters before parsing.
                            // If downloadJson returned "", JSONArray throws and the catch skips
                            // the save.
                            final String jsonStr = URLDecoder.decode(downloadJson(), "UTF-8");
                            JSONArray jsonArray = new JSONArray(jsonStr);
                            // Each element must have all seven string keys, or getString throws.
                            // The rest of the array and the save are then skipped, and rows added
                            // so far stay in dbStops.
                            for (int i = 0; i < jsonArray.length(); i++) {
                                jsonObject = new JSONObject();
                                map = new HashMap<>();
                                jsonObject = jsonArray.getJSONObject(i);
                                String ID = jsonObject.getString("ID");
                                String ProviderId = jsonObject.getString("ProviderId");
                                String nameZh = jsonObject.getString("nameZh");
                                String gxcode = jsonObject.getString("gxcode");
                                String ddesc = jsonObject.getString("ddesc");
                                String departureZh = jsonObject.getString("departureZh");
                                String destinationZh = jsonObject.getString("destinationZh");

                                // these routes are described by departure and destination
                                if (ID.equals("6") || ID.equals("96")) {
                                    ddesc = departureZh + "-" + destinationZh;
                                }

                                map.put("ID", ID);
                                map.put("ProviderId", ProviderId);
                                map.put("nameZh", nameZh);
                                map.put("gxcode", gxcode);
                                map.put("ddesc", ddesc);
                                map.put("departureZh", departureZh);
                                map.put("destinationZh", destinationZh);
                                // Rows are appended to the existing dbStops list.
                                dbStops.add(map);
                            }

                            // The rows are saved once, after the whole array is parsed.
                            routeDb.saveStops(dbStops);

                        } catch (IOException ioe) {

                            ioe.printStackTrace();
                        } catch (Exception e) {

                            e.toString();
                        }
                    }

                }

                // The joined table is rebuilt on each download, so routes saved later are joined too.
                SQLiteDatabase db = busDb.helper.getWritableDatabase();
                // Dropping the table first means the create-if-not-exists below always builds a
                // fresh table.
                db.execSQL("drop table if exists KSBUS_RELATED");
                // The left join keeps every nearby-stop row and matches routes by routeId =
                // nameZh. Stops with no matching route get a null B.ID.
                String insertTableCmd = "create table if not exists KSBUS_RELATED"
                        + " as "
                        + "select B.ID, A.Id as Id_1, "
                        + " A.routeId, A.nameZh, A.EXTVoiceNo "
                        + " from KaohsiungBusnearestSTOP A "
                        + " left join KaohsiungBusSTOP B"
                        + " On A.routeId=B.nameZh; ";
                db.execSQL(insertTableCmd);
            } else {
                // The first lookup already found stops, so only distances are added and the list
                // sorted, with no table work.
                displayStops = addDistanceAndSort(stopList);

            }
            return null;
        }

        @Override
        public void onCancelled() {
            // This only logs. The list and the tables are left as they were.
            ConstantClass.logDebug("asyncTaskUpdateProgress", "onCancelled");
            super.onCancelled();
        }

        @Override
        public void onPostExecute(Void result) {
            // This runs on the UI thread after doInBackground returns, and not after a cancel, so
            // views can be touched here.
            super.onPostExecute(result);

            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // If nothing was found or a download failed, displayStops keeps its previous content,
            // initially an empty list.
            setupListView();
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();

            // The dialog is not cancelable, so it stays until onPostExecute or onStop dismisses it.
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage("Please wait...");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }
}
