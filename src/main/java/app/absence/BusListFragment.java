/*
 * Shows bus stop lists for one stop. onCreate copies the stop fields from the arguments and starts
 * LoadStopsTask, which shows a blocking progress dialog, downloads XML from baseUrl plus stopId,
 * parses it with StopRecordParser, saves the estimate times through BusStopRepository and keeps
 * the route and nearby stop lists. When the task ends it fills the list view with the route stops
 * and hooks the toggle button to StopToggleClickListener, which swaps between the two lists
 * through showStops. onStop cancels an unfinished load, onStart restarts it, and onDestroy cancels
 * it. The view must be inflated before the task finishes, since onPostExecute looks up widgets in
 * it.
 */
package app.absence;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ToggleButton;

import androidx.fragment.app.Fragment;

import app.parser.StopRecordParser;
import app.util.ConstantClass;
import jaltetix.mobilegip.hylib_mhu.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.codehaus.jackson.JsonParseException;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class BusListFragment extends Fragment {
    private Bundle bundle = new Bundle();

    public AsyncTask<Void, Integer, Void> loadTask;
    public StopRecordParser parser = new StopRecordParser(this.stopId);
    public String baseUrl = ConstantClass.kaohsiungBusEstimateTimeApi;
    public List<Map<String, Object>> allStops = new ArrayList<>();
    public List<Map<String, Object>> routeStops = new ArrayList<>();
    public List<Map<String, Object>> nearbyStops = new ArrayList<>();
    public String stopId;
    public String description;
    public String providerId;
    public String nameZh;
    public String gxcode;
    public String departureName;
    public String destinationName;
    public String stopCode;
    public String stopName;
    public String goBack;
    public String latitude;
    public String longitude;
    public Bundle args;
    public BusStopRepository repository;
    public ListView listView;
    public ProgressDialog progressDialog;
    public View view;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments must return a bundle, because every read below uses it without a null
        // check.
        args = getArguments();
        repository = new BusStopRepository(getActivity());

        // Two groups of keys are read, the "ID" group and the "Id" group, whose keys differ only
        // in letter case. Each group is copied into the map below only when its id is present.
        stopId = args.getString("ID");
        description = args.getString("ddesc");
        providerId = args.getString("ProviderId");
        nameZh = args.getString("nameZh");
        gxcode = args.getString("gxcode");
        departureName = args.getString("departureZh");
        destinationName = args.getString("destinationZh");
        stopCode = args.getString("Id");
        stopName = args.getString("nameZh");
        goBack = args.getString("GoBack");
        latitude = args.getString("latitude");
        longitude = args.getString("longitude");


        // The map is added even when both ids are null, which gives one empty entry.
        // doInBackground later replaces allStops with the parser's results.
        Map<String, Object> stopMap = new HashMap<>();
        if (stopId != null) {
            stopMap.put("ID", stopId);
            stopMap.put("ddesc", description);
            stopMap.put("ProviderId", providerId);
            stopMap.put("nameZh", nameZh);
            stopMap.put("gxcode", gxcode);
            stopMap.put("ddesc", description);
            stopMap.put("departureZh", departureName);
            stopMap.put("destinationzh", destinationName);
        }

        if (stopCode != null) {
            stopMap.put("Id", stopCode);
            stopMap.put("nameZh", stopName);
            stopMap.put("GoBack", goBack);
            stopMap.put("latitude", latitude);
            stopMap.put("longitude", longitude);
        }

        allStops.add(stopMap);

        loadTask = new LoadStopsTask();
        // A new task is always PENDING, so it runs here; an AsyncTask cannot be executed twice, so
        // onStart makes a new one after a cancel.
        if (loadTask.getStatus() != AsyncTask.Status.FINISHED)
            loadTask.execute();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // container must not be null. Any views already in it are removed before the layout is
        // inflated without attaching.
        container.removeAllViews();
        ConstantClass.logDebug("ListPageItem", "onCreateView");
        //放入畫面
        view = inflater.inflate(R.layout.kaohsiungbus_list_view, container, false);

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // cancel(true) also interrupts the background thread, so a blocking download can end
        // early. The resulting exception is caught in doInBackground.
        if (loadTask != null && loadTask.getStatus() != AsyncTask.Status.FINISHED)
            loadTask.cancel(true);
    }

    @Override
    public void onStart() {
        super.onStart();
        // A load that onStop cancelled runs again on return.
        if (loadTask != null && loadTask.isCancelled()) {
            loadTask = new LoadStopsTask();
            loadTask.execute();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (loadTask != null && loadTask.getStatus() != AsyncTask.Status.FINISHED) {
            loadTask.cancel(true);
            // onPostExecute, which dismisses the dialog, is skipped for a cancelled task.
            progressDialog.dismiss();
        }
    }

    public class LoadStopsTask extends AsyncTask<Void, Integer, Void> {
        //供外部監聽器存取所屬的Fragment
        final BusListFragment fragment = BusListFragment.this;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A dialog is created for each run, so the one onStop dismisses belongs to the latest
            // task.
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage("Please wait...");
            // Not cancelable, so the user cannot dismiss it before the load ends or onStop.
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(final Void... voids) {
            try {
                List<Map<String, Object>> estimateTimesList = new ArrayList<>();
                List<Map<String, Object>> stopRecordList = new ArrayList<>();

                // The stop id is appended directly. With stopId "123", the request goes to baseUrl
                // followed by "123".
                URL url = new URL(baseUrl + stopId);
                SAXParserFactory factory = SAXParserFactory.newInstance();
                SAXParser saxparser = factory.newSAXParser();
                XMLReader xmlreader = saxparser.getXMLReader();

                //停用外部實體，不支援時照常解析
                try {
                    xmlreader.setFeature("http://xml.org/sax/features/external-general-entities", false);
                    xmlreader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                } catch (SAXException ignored) {
                }

                // A new handler is built for each run and bound to the current stopId.
                parser = new StopRecordParser(stopId);
                xmlreader.setContentHandler(parser);


                InputStream stream = url.openStream();
                InputSource is = new InputSource(stream);
                xmlreader.parse(is);

                // allStops is replaced by the parser's list, which drops the map built in
                // onCreate.
                allStops = parser.estimateTimes;

                // This runs on the background thread. saveEstimateTimes catches errors raised in
                // its insert loop, so the route and nearby lists below are still taken.
                repository.saveEstimateTimes(allStops);


                // If any earlier step throws, these assignments are skipped and both lists keep
                // their previous contents, which are empty on the first run.
                routeStops = parser.routeStops;
                nearbyStops = parser.nearbyStops;


            } catch (JsonParseException jpe) {
                jpe.printStackTrace();
            } catch (IOException ioe) {
                ioe.printStackTrace();
            } catch (Exception e) {
                e.toString();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            // The route list is shown first. StopToggleClickListener shows it again whenever the
            // toggle is unchecked.
            showStops(routeStops);

            ToggleButton toggleButton = (ToggleButton) view.findViewById(R.id.togglebutton);
            // The listener gets this task and reads the fragment's lists on each click, so it sees
            // whatever they hold at that moment.
            toggleButton.setOnClickListener(new StopToggleClickListener(this, toggleButton));
        }
    }

    /**
     * Builds a new adapter on every call and passes the fragment's arguments along. view must
     * already be inflated.
     */
    public void showStops(List<Map<String, Object>> data) {
        listView = (ListView) view.findViewById(R.id.kaohsiungbus_listitem);
        BusListAdapter adapter = new BusListAdapter(getActivity(), data, args);
        listView.setAdapter(adapter);
    }
}
