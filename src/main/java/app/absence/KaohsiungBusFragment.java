/*
 * Fetches a JSON array of bus routes over HTTP, caches the raw text to a file, parses each route
 * into a map and lists the route name and description in a ListView. onCreateView starts
 * LoadBusDataTask. Its onPreExecute shows a progress dialog, doInBackground downloads and parses
 * into the task's own rows list off the UI thread, and onPostExecute copies rows into resultItems
 * and wires the adapter, search field and BusItemClickListener. onStop and onDestroy cancel an
 * unfinished task, and onStart starts a fresh one if the last was cancelled. The adapter,
 * searchInput and arguments fields are read by BusItemClickListener.
 */
package app.absence;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.SimpleAdapter;

import androidx.fragment.app.Fragment;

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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.JsonParseException;
import org.json.JSONArray;
import org.json.JSONObject;

public class KaohsiungBusFragment extends Fragment implements SearchView.OnQueryTextListener  {
	public View rootView;
	public ListView busListView;
	/**
	 * Built in onPostExecute over resultItems; BusItemClickListener reads items from it when the
	 * search field has text.
	 */
	public ListAdapter adapter;

	public String url;

	public ProgressDialog progressDialog;
	public AsyncTask<Void, Integer, Void> loadTask;

	/**
	 * The fragment's own arguments Bundle; BusItemClickListener writes the tapped route into it
	 * before passing it on.
	 */
	public Bundle arguments;
	public List<Map<String, Object>> busItems;
	/**
	 * The list shown in the ListView; it is cleared and refilled only on the UI thread, never from
	 * the background thread.
	 */
	public List<Map<String, Object>> resultItems;
	
	/**
	 * Looked up in onPostExecute, so it stays null until the first load finishes.
	 */
	public EditText searchInput;

	public KaohsiungBusFragment() {
		new HashMap<String, String>();
		new HashMap<String, String>();
		
		url = ConstantClass.kaohsiungBusLpApi;
		
		busItems = new ArrayList<Map<String, Object>>();
		resultItems = new ArrayList<Map<String, Object>>();
		
		new ArrayList<String>();
	}

	/**
	 * Fetches url with a GET (5 s connect and read timeouts, a Referer header), reads the whole
	 * body in 4096-byte chunks, decodes it as UTF-8 and writes it to KaohsiungBus.json under the
	 * app's storage path. Exceptions are only printed or swallowed: a failure before decoding
	 * returns an empty result, while a failure while writing the file still returns the decoded
	 * body.
	 */
	public String downloadJson()
	{
	    	String result= "";
	    	try {
	    	    // 建立HTTP Get物件
	    		URL oURL = new URL(url);	
	    		HttpURLConnection con = (HttpURLConnection) oURL.openConnection();
	    		con.setReadTimeout(5000); /* milliseconds */
	    		con.setConnectTimeout(5000); /* milliseconds */
	    		con.setRequestMethod("GET");
	    		con.setDoInput(true);
	    		con.addRequestProperty("Referer", "http://data.kaohsiung.gov.tw/");
	    		con.connect();
	    		InputStream is = con.getInputStream();
	    		int i;

	    		byte[] b = new byte[4096];

	    		String savePath = CryptoUtil.getStoragePath(getActivity());
	    		String myfile = savePath + "KaohsiungBus.json";
	    		File pathFile = new File(myfile);
	    		// The old copy is deleted before the body is read, so a failed read leaves no
	    		// cache file.
	    		if (pathFile.exists()) {
	    			boolean deleted = pathFile.delete();
	    		}

	    		java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
	    		while( (i = is.read(b)) != -1){
	    			bytes.write(b, 0, i);
	    		}
	    		result = bytes.toString("UTF-8");

	    		File file = new File(myfile);
	    		FileOutputStream out = new FileOutputStream(file);
	    		out.write(result.getBytes());
	    		out.close();
	    		is.close();

	    	} catch (JsonParseException e) {
	    		e.printStackTrace();

	    	} catch (IOException e) {
	    		e.printStackTrace();

	    	} catch (Exception err) {
	    		String errorMessage = err.toString();
	    	}
			return result;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ConstantClass.logDebug("TargetTypeLp", "onCreate");

		// Accessing Saved Database
		BusDbHelper mDbHelper = new BusDbHelper(getActivity());

		// get other fragment's arguments
		arguments = getArguments();
		Context context = getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		container.removeAllViews();
		ConstantClass.logDebug("TargetTypeLp", "onCreateView");
		rootView = inflater.inflate(R.layout.kaohsiungbus, container, false);

		// The task runs again every time the view is created, so the list is rebuilt from empty.
		resultItems.clear();
		loadTask = new LoadBusDataTask();
		if (loadTask.getStatus() != AsyncTask.Status.FINISHED) {
			loadTask.execute();
		}
		return rootView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// cancel(true) also interrupts the background thread if it is blocked in the download.
		if (loadTask != null && loadTask.getStatus() != AsyncTask.Status.FINISHED) {
			loadTask.cancel(true);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// A load that onStop cancelled runs again on return.
		if (loadTask != null && loadTask.isCancelled()) {
			loadTask = new LoadBusDataTask();
			loadTask.execute();
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		// Cancelling marks the task as cancelled, which onStart checks to start a new load.
		if (loadTask != null && loadTask.getStatus() != AsyncTask.Status.FINISHED) {
			loadTask.cancel(true);
			// onPostExecute, which hides the dialog, is skipped for a cancelled task.
			progressDialog.dismiss();
		}
	}
	
	public class LoadBusDataTask extends AsyncTask<Void, Integer, Void> {
		// The rows read in the background; onPostExecute moves them into resultItems.
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();

		public LoadBusDataTask() {
			new ArrayList<String>();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			//Show progress
			progressDialog = new ProgressDialog(getActivity());
			progressDialog.setMessage("Please wait...");
			// The dialog cannot be dismissed by the user. onPostExecute or onStop hides it.
			progressDialog.setCancelable(false);
			progressDialog.show();
		}
	
		@Override
		protected Void doInBackground(Void... params) {
			// load only when the network is available
			if (!ConstantClass.isNetworkAvailable(getActivity())) {
				return null;
			}
			try {
				// downloadJson blocks on the network and file system, so it has to stay on this
				// background thread.
				String jsonAll = downloadJson();
				// URLDecoder turns %XX sequences back into characters and '+' into a space before
				// the text is parsed.
				jsonAll = URLDecoder.decode(jsonAll, "UTF-8");

				// A body that is empty or not a JSON array throws here and is swallowed below,
				// leaving rows empty; an error partway through the loop keeps the rows already
				// added.
				JSONArray jArray = new JSONArray(jsonAll);
				for (int i=0; i < jArray.length(); i++) {
					String tmpID,tmpProviderId,tmpNameZh,tmpGxcode,tmpDdesc,tmpDepartureZh,tmpDestinationZh;
					JSONObject jObj = new JSONObject();
					HashMap<String,Object> bus = new HashMap<String,Object>();

					JSONObject routeObj = jArray.getJSONObject(i);
					// getString throws if a key is missing, which ends the loop at this route.
					tmpID = routeObj.getString("ID");
					tmpProviderId= routeObj.getString("ProviderId");
					tmpNameZh = new String(routeObj.getString("nameZh").getBytes(),"UTF-8");
					tmpGxcode = routeObj.getString("gxcode");
					tmpDdesc = routeObj.getString("ddesc");
					tmpDepartureZh = routeObj.getString("departureZh");
					tmpDestinationZh = routeObj.getString("destinationZh");

					// For routes with ID "6" or "96" the description is rebuilt from the two ends,
					// e.g. departureZh "A" and destinationZh "B" give "A-B".
					if(tmpID.equals("6") || tmpID.equals("96")){
						tmpDdesc = tmpDepartureZh + "-" + tmpDestinationZh;
					}

					tmpID.isEmpty();
					bus.put("ID", tmpID);
	                bus.put("ProviderId",tmpProviderId);
	                bus.put("nameZh",tmpNameZh);
	                bus.put("gxcode",tmpGxcode);
	                bus.put("ddesc",tmpDdesc);
	                bus.put("departureZh",tmpDepartureZh);
	                bus.put("destinationZh",tmpDestinationZh);
	                // Rows add onto this task's own list; resultItems changes only on the UI thread.
	                rows.add(bus);
				}

			} catch (IOException e) {  
				e.printStackTrace();
			} 
			catch (Exception err) {
				String errorMessage = err.toString();
			} 
			return null;
		}  

		@Override
		protected void onCancelled() {
			ConstantClass.logDebug("asyncTaskUpdateProgress", "onCancelled");
			super.onCancelled();
		}
		
		@Override
		protected void onPostExecute(Void result) {  
			super.onPostExecute(result);
			//hide progress
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			
			// Runs on the UI thread after doInBackground; clearing first makes a reload replace
			// the list rather than append to it.
			resultItems.clear();
			resultItems.addAll(rows);
			List<Map<String, Object>> list = resultItems;
			searchInput = (EditText) rootView.findViewById(R.id.inputSearch);
			// Resetting the field before the text watcher is added keeps this reset from reaching
			// it, and leaves BusItemClickListener reading taps from list.
			searchInput.setText("");
			busListView = (ListView) rootView.findViewById(R.id.listView_KaohsiungBus);
			// Each row shows nameZh as the first line and ddesc as the second.
			adapter = new SimpleAdapter(getActivity(), list,
	           		android.R.layout.simple_list_item_2, 
	           		new String[] {"nameZh","ddesc"}, 
	           		new int[] {android.R.id.text1,android.R.id.text2});
			busListView.setAdapter(adapter);
			// The listener gets the same list object the adapter was built on, so unfiltered
			// positions match both.
			busListView.setOnItemClickListener(new BusItemClickListener(KaohsiungBusFragment.this, list));
			
			busListView.setTextFilterEnabled(true);
			busItems.clear();
			
			searchInput.addTextChangedListener(new ApplyListener(KaohsiungBusFragment.this));
		}
	}

	/**
	 * Returning false in both callbacks leaves query handling to the SearchView's default
	 * behaviour.
	 */
	@Override
	public boolean onQueryTextChange(String newText) {
		return false;
	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		return false;
	}
	
}
