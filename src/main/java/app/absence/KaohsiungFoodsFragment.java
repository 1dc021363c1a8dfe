/*
 * Downloads a JSON array from a fixed API on a background thread and shows it in a ListView built
 * in code. The adapter comes from ConstantClass.createTabPage with the "food" theme and the
 * fragment's arguments. The static readJsonList is the shared downloader that other screens, such
 * as the class-absence page, also call.
 */
package app.absence;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import app.util.ConstantClass;
import jaltetix.phone.gip.MainTabActivity;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Kaohsiung foods: the JSON list of external_api_kaohsiung_foods_lp shown with the "food" theme.
 */
public class KaohsiungFoodsFragment extends Fragment {
	public Bundle arguments;
	public ListView listView;
	public List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		arguments = getArguments();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		container.removeAllViews();
		MainTabActivity.setTitleText(arguments.getString("text"));
		// The list is created in code and returned immediately; its adapter is set only once the
		// background download finishes.
		listView = new ListView(getActivity());
		new AsyncTask<Void, Void, List<Map<String, Object>>>() {
			@Override
			protected List<Map<String, Object>> doInBackground(Void... voids) {
				return readJsonList(ConstantClass.kaohsiungFoodsApi);
			}

			@Override
			protected void onPostExecute(List<Map<String, Object>> result) {
				// result is never null, because readJsonList always returns a list, possibly
				// empty.
				items = result;
				listView.setAdapter(ConstantClass.createTabPage(getActivity(), "food", items, arguments));
			}
		}.execute();
		return listView;
	}

	/** GETs a JSON array of objects; each object becomes a map of its string values. Empty on failure. */
	public static List<Map<String, Object>> readJsonList(String url) {
		// The list is created outside the try, so a failure partway through the array returns the
		// rows already added instead of nothing.
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		try {
			InputStream in = new URL(url).openStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			// Reads 4096-byte chunks until read returns -1 at the end of the stream.
			for (int n; (n = in.read(buf)) != -1;) {
				bytes.write(buf, 0, n);
			}
			in.close();
			// The text is decoded as UTF-8 only after all bytes are collected, so a multi-byte
			// character split across two chunks is still decoded correctly.
			JSONArray array = new JSONArray(bytes.toString("UTF-8"));
			for (int i = 0; i < array.length(); i++) {
				JSONObject o = array.getJSONObject(i);
				Map<String, Object> row = new HashMap<String, Object>();
				for (Iterator<String> keys = o.keys(); keys.hasNext();) {
					String key = keys.next();
					// getString turns every value into text, so numbers and booleans arrive in the
					// map as strings.
					row.put(key, o.getString(key));
				}
				list.add(row);
			}
		} catch (Exception e) {
			// Any exception (network, stream or JSON) is only logged, and the caller gets whatever
			// rows were collected.
			ConstantClass.logDebug("KaohsiungFoods", e.toString());
		}
		return list;
	}
}
