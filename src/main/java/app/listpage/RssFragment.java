/*
 * Fragment that downloads an RSS feed in a background task, parses it with a SAX handler into row
 * maps and shows them in a list. onCreate picks the feed URL from the arguments, onCreateView
 * shows the progress bar and starts FeedTask, and onPostExecute fills items and installs the
 * adapter and the row click handler. Each row map uses the keys title, targetUrl, right_footer,
 * description and is_read, which the t1 template and the click handler read.
 */
package app.listpage;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

import app.net.HttpClient;
import app.ui.list.BaseListAdapter;
import app.util.ConstantClass;
import jaltetix.mobilegip.hylib_mhu.R;
import jaltetix.phone.gip.MainTabActivity;

/**
 * targetType "rss": lists the items of the RSS feed named by targetFeed (else targetUrl) with the
 * t1 list template; a tap marks the item read and opens its link as a web page.
 */
public class RssFragment extends Fragment {
	public String title;
	public String feedUrl;
	public View rootView;
	public final List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		title = args.getString("text");
		feedUrl = args.getString("targetFeed");
		// An empty targetFeed counts as missing, so targetUrl is then used.
		if (feedUrl == null || feedUrl.length() == 0) {
			feedUrl = args.getString("targetUrl");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Earlier children of the container are removed; the inflated view is returned rather than
		// attached here.
		container.removeAllViews();
		rootView = inflater.inflate(R.layout.list, container, false);
		MainTabActivity.setTitleText(title);
		rootView.findViewById(R.id.progress_bar).setVisibility(View.VISIBLE);
		new FeedTask().execute();
		return rootView;
	}

	/** Collects title, link, pubDate and description of each item element; items start unread. */
	public class FeedHandler extends DefaultHandler {
		final List<Map<String, Object>> parsed = new ArrayList<Map<String, Object>>();
		Map<String, Object> item;
		StringBuilder text = new StringBuilder();

		@Override
		public void startElement(String uri, String localName, String qName, Attributes attributes) {
			// Text is reset at each start tag, so a field's value is the text since its own
			// opening tag.
			text.setLength(0);
			if (qName.equals("item")) {
				item = new HashMap<String, Object>();
				item.put("is_read", "false");
			}
		}

		@Override
		public void characters(char[] ch, int start, int length) {
			text.append(ch, start, length);
		}

		@Override
		public void endElement(String uri, String localName, String qName) {
			// Elements outside an item, such as the channel's own title and link, are ignored.
			if (item == null) {
				return;
			}
			if (qName.equals("item")) {
				parsed.add(item);
				item = null;
			} else if (qName.equals("title")) {
				item.put("title", text.toString().trim());
			} else if (qName.equals("link")) {
				// link is stored as targetUrl and pubDate as right_footer, the keys the click
				// handler and list template use.
				item.put("targetUrl", text.toString().trim());
			} else if (qName.equals("pubDate")) {
				item.put("right_footer", text.toString().trim());
			} else if (qName.equals("description")) {
				item.put("description", text.toString().trim());
			}
		}
	}

	public class FeedTask extends AsyncTask<Void, Void, Boolean> {
		final FeedHandler handler = new FeedHandler();

		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				InputStream is = new HttpClient().request(getActivity(), feedUrl);
				// Any exception from the request or the parse yields false, which onPostExecute
				// shows as a no-network toast.
				SAXParserFactory.newInstance().newSAXParser().parse(is, handler);
				is.close();
				return true;
			} catch (Exception e) {
				return false;
			}
		}

		@Override
		protected void onPostExecute(Boolean ok) {
			// A fragment detached while the task ran has no activity, so nothing is updated.
			if (getActivity() == null) {
				return;
			}
			rootView.findViewById(R.id.progress_bar).setVisibility(View.GONE);
			if (!ok) {
				ConstantClass.showToast(getActivity(), getString(R.string.without_network));
				return;
			}
			items.clear(); // the feed as read now, however often the screen is shown
			items.addAll(handler.parsed);
			final BaseListAdapter adapter = ConstantClass.createTabPage(getActivity(), "t1", items, null);
			ListView listView = (ListView) rootView.findViewById(R.id.listView);
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					Bundle read = new Bundle();
					read.putString("is_read", "true");
					// Masking with 0xFFFFFF drops the alpha byte, e.g. 0xFF808080 formats as
					// "#808080".
					String color = String.format("#%06X", 0xFFFFFF & getResources().getColor(R.color.rss_read_title_color));
					// The row is marked read and its title recoloured before the link opens.
					adapter.onSelectionChanged(color, position, read);
					Bundle bundle = new Bundle();
					bundle.putString("targetType", "url");
					// The item opens as a "url" target titled with the item's title.
					bundle.putString("targetUrl", (String) items.get(position).get("targetUrl"));
					bundle.putString("text", (String) items.get(position).get("title"));
					ConstantClass.openTarget(getActivity(), bundle);
				}
			});
		}
	}
}
