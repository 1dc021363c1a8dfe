/*
 * Lists the element children of the menu "Node" whose id equals the "id" argument, one row per
 * child, and opens them through MenuItemClickListener. onCreate fetches the parsed menu XML and
 * every Node element. onCreateView turns each matching child into a title row for the adapter and
 * a Bundle of its attributes, stored in bundles under the same index as its row in items.
 */
package app.menu;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import app.util.ConstantClass;
import app.util.MenuXmlLoader;

import jaltetix.mobilegip.hylib_mhu.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class MultilayerMenuListFragment extends Fragment {

	/**
	 * Static, so every instance shares the last root fetched.
	 */
	public static Element menuDocument;
	public MenuXmlLoader config;
	public NodeList nodes;
	public String nodeId;
	private final Bundle mSaveState = new Bundle();

	public List<Map<String, Object>> items;
	public View rootView;
	/**
	 * Keyed by row position from 0; MenuItemClickListener looks up a tapped row here. The map
	 * outlives view rebuilds, and each rebuild rewrites the keys from 0.
	 */
	public Map<Integer,Object> bundles = new HashMap<Integer,Object>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		nodeId = args.getString("id");

		config = MenuXmlLoader.getInstance();
		menuDocument = config.getXmlRoot(getActivity());
		nodes = menuDocument.getElementsByTagName("Node");
		ConstantClass.logDebug("MenuTypeList", "onCreate");

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		container.removeAllViews();
		rootView = inflater.inflate(R.layout.segment_list, container, false);
		items = new ArrayList<Map<String, Object>>();
		int bundlesCounter = 0;
		
		for (int i = 0; i < nodes.getLength(); i++) {
			if (nodes.item(i).getNodeType() == Node.ELEMENT_NODE) {
				Element el = (Element) nodes.item(i);
				// Every Node with a matching id contributes rows, in document order.
				if (el.getAttribute("id").equals(nodeId)) {

					NodeList nd = el.getChildNodes();
					for (int j = 0; j < nd.getLength(); j++) {
						Node nn = nd.item(j);
						if (nn.getNodeType() == Node.ELEMENT_NODE) {

							Map<String, Object> m = new HashMap<String, Object>();
							Bundle bd = new Bundle();
							Element n = (Element) nn;

							m.put("title", n.getAttribute("text"));

							// DOM getAttribute returns an empty string for a missing attribute, so
							// every key is set.
							bd.putString("id", n.getAttribute("id"));
							bd.putString("text", n.getAttribute("text"));
							bd.putString("menutype", n.getAttribute("menutype"));
							bd.putString("targetType",
									n.getAttribute("targetType"));
							bd.putString("targetId", n.getAttribute("targetId"));
							bd.putString("targetPath",
									n.getAttribute("targetPath"));
							bd.putString("image", n.getAttribute("icon"));

							NodeList nd2 = nd.item(j).getChildNodes();

							// Title, Promotion and Template children add extra keys; Promotion and
							// Template share default, androidPhone and androidPad, so a later one
							// overwrites an earlier one.
							for (int k = 0; k < nd2.getLength(); k++) {
								if (nd2.item(k).getNodeType() == Node.ELEMENT_NODE) {

									Element node = (Element) nd2.item(k);
									if (node.getNodeName().equals("Title")) {
										bd.putString("Title", node.getTextContent());
									} else if (node.getNodeName().equals(
											"Promotion")) {
										bd.putString("count",
												node.getAttribute("count"));
										bd.putString("default",
												node.getAttribute("default"));
										bd.putString("androidPhone",
												node.getAttribute("androidPhone"));
										bd.putString("androidPad",
												node.getAttribute("androidPad"));

									} else if (node.getNodeName().equals(
											"Template")) {

										bd.putString("default",
												node.getAttribute("default"));
										bd.putString("androidPhone",
												node.getAttribute("androidPhone"));
										bd.putString("androidPad",
												node.getAttribute("androidPad"));
										bd.putString("androidPad",
												node.getAttribute("androidPad"));

									}
								}
							}
							// bundlesCounter grows only with rows, which keeps bundle keys aligned
							// with list positions.
							bundles.put(bundlesCounter++, bd);
							items.add(m);
						}
					}

				}
			}

		}
		
		
		ListView lv =(ListView)rootView.findViewById(R.id.listView);
		// Only the "title" entry of each row map is filled here.
		lv.setAdapter(ConstantClass.createTabPage(getActivity(), "t1", items, null));

		lv.setOnItemClickListener(new MenuItemClickListener(this));

		return rootView;
	}
	
}
