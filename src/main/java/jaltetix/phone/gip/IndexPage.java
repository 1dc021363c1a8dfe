/*
 * Builds the home grid of menu entries from the parsed menu XML and shows it in a GridView.
 * onCreate stores the screen size in ConstantClass first, because loadMenu uses it to scale the
 * background. loadMenu then fills gridItems and may set gridTopMargin. Only after that is the
 * adapter created over that same list and the margin applied. Item clicks go to an
 * IndexPageItemClickListener that receives this activity. The parsed root is kept in the static
 * menuRoot, so it outlives this instance.
 */
package jaltetix.phone.gip;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import app.util.NavigationBarConfig;
import app.util.ConstantClass;
import app.util.IndexPageItemClickListener;
import app.util.MenuAdapter;
import app.util.MenuXmlLoader;

import jaltetix.mobilegip.hylib_mhu.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class IndexPage extends Activity {

	/**
	 * Each entry is one grid cell: "image" holds a Drawable or null and "text" a string; only
	 * entries from the Menu layout also carry "id".
	 */
	public List<Map<String, Object>> gridItems = new ArrayList<Map<String, Object>>();
	public GridView gridView;
	public MenuAdapter gridAdapter;
	public MenuXmlLoader menuLoader;

	// Xml Root
	public static Element menuRoot;
	// progressBar
	public ProgressBar progressBar;
	/**
	 * Pixel offset for the grid; it stays 0 unless some Menu background is a bitmap.
	 */
	public int gridTopMargin = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		ConstantClass.logDebug("IndexPage", "onCreate");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.index_page);
		progressBar = (ProgressBar) findViewById(R.id.progress_bar);

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		ConstantClass.screenHeight = dm.heightPixels;
		ConstantClass.screenWidth = dm.widthPixels;

		// A null root or missing node in the menu XML surfaces here as NullPointerException; the
		// toast reports it, and the grid is still built from any items added before the failure.
		try {
			loadMenu();
		} catch (NullPointerException e) {
			ConstantClass.showToast(getApplicationContext(), "menu.xml error");
		}
		gridView = (GridView) findViewById(R.id.inde_grid_view);
		gridAdapter = new MenuAdapter(this, gridItems);
		gridView.setAdapter(gridAdapter);
		gridView.setVerticalSpacing(10);
		gridView.setHorizontalSpacing(10);
		// A columnsPerRow of 0 is treated as unset and replaced by three columns.
		gridView.setNumColumns(NavigationBarConfig.getInstance().columnsPerRow);
		if (NavigationBarConfig.getInstance().columnsPerRow == 0) {
			gridView.setNumColumns(3);
		}
		gridView.setOnItemClickListener(new IndexPageItemClickListener(this));
		// The computed margin is applied only when the assets_folder resource is not "tpml"; these
		// params replace the grid's layout params from the XML.
		if (!getString(R.string.assets_folder).equals("tpml")) {
			RelativeLayout.LayoutParams relativeLayoutParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			relativeLayoutParams.setMargins(0, gridTopMargin, 0, 0);
			gridView.setLayoutParams(relativeLayoutParams);
		}
	}

	/**
	 * A document with any Tabbar element takes its items from each Tabbar's "item" elements;
	 * otherwise each Menu element supplies the background and its element children supply the
	 * grid items.
	 */
	public void loadMenu() {
		menuLoader = MenuXmlLoader.getInstance();
		menuRoot = menuLoader.getXmlRoot(getApplicationContext());

		NodeList bars = menuRoot.getElementsByTagName("Tabbar");
		// Items from the Tabbar layout
		if (bars.getLength() > 0) {
			// getElementsByTagName searches all descendants in document order, so items from
			// several Tabbars are appended one after another.
			for (int i = 0; i < bars.getLength(); i++) {
				NodeList barItems = ((Element) bars.item(i)).getElementsByTagName("item");
				for (int j = 0; j < barItems.getLength(); j++) {
					Element elementChild = (Element) barItems.item(j);
					HashMap<String, Object> item = new HashMap<String, Object>();
					Drawable bgImg = null;
					// The asset path is the assetsFolder prefix plus the gridicon attribute; if
					// opening fails, the cell gets a null image but is still added.
					try {
						InputStream iStream = this.getAssets().open(
								ConstantClass.assetsFolder + elementChild.getAttribute("gridicon"));
						ConstantClass.logDebug("path", ConstantClass.assetsFolder + elementChild.getAttribute("gridicon"));
						bgImg = Drawable.createFromStream(iStream, null);
					} catch (IOException e) {
						ConstantClass.logDebug("getAssetDrawable", "IOException");
					}
					item.put("image", bgImg);
					item.put("text", elementChild.getAttribute("text"));
					gridItems.add(item);
				}
			}
		}
		// Items from the Menu layout
		else {
			NodeList menuList = menuRoot.getElementsByTagName("Menu");
			for (int i = 0; i < menuList.getLength(); i++) {
				try {
					// child is read before the element check below, so element children are
					// gathered even when the background step fails partway.
					NodeList child = menuList.item(i).getChildNodes();
					Node node = menuList.item(i);
					NamedNodeMap map = menuList.item(i).getAttributes();
					// Only the exact value "false" clears ConstantClass.displayTextInGridView; any other
					// value or no attribute leaves it as it was.
					if (map.getNamedItem("displayTextInGridView") != null) {
						if ((map.getNamedItem("displayTextInGridView").getNodeValue()).equals("false")) {
							ConstantClass.displayTextInGridView = false;
						}
					}
					// Every Menu writes the same background ImageView, so with several Menus the
					// last one's background, and the last bitmap's margin, win.
					if (node.getNodeType() == Node.ELEMENT_NODE) {
						Element el = (Element) node;
						Drawable bgImg;
						String path = el.getAttribute("backgroundimage");
						ImageView bg = (ImageView) this.findViewById(R.id.bg);
						bgImg = ConstantClass.loadDrawable(this, path);
						bg.setImageDrawable(bgImg);

						// Only a bitmap background sets the margin; without one it stays as it was
						// and this Menu's items are still added below.
						if (bgImg instanceof BitmapDrawable) {
							BitmapDrawable bd = (BitmapDrawable) bgImg;
							Bitmap bm = bd.getBitmap();

							// The background is scaled to the screen width and centred vertically;
							// for example, a 540x960 bitmap on a 1080x2000 screen gives scale 2.0,
							// newHeight 1920 and originTopMargin 40, and a gird_margin_top of 0.25
							// then gives 40 + 480 = 520.
							float scale = (float) ConstantClass.screenWidth / (float) bm.getWidth();
							int newHeight = (int) ((float) bm.getHeight() * scale);

							int originTopMargin = (ConstantClass.screenHeight - newHeight) / 2;
							gridTopMargin = originTopMargin + (int) ((float) newHeight * Float.parseFloat(getString(R.string.gird_margin_top)));
						}
					}

					// Only element children become items; text and comment nodes between them are
					// skipped.
					for (int k = 0; k < child.getLength(); k++) {
						Node childNode = child.item(k);
						if (childNode.getNodeType() == Node.ELEMENT_NODE) {
							Element elementChild = (Element) childNode;
							HashMap<String, Object> item = new HashMap<String, Object>();
							Drawable iconDrawable;
							String iconStr = elementChild.getAttribute("gridicon");
							iconDrawable = ConstantClass.loadDrawable(this, iconStr);

							item.put("image", iconDrawable);
							item.put("text", elementChild.getAttribute("text"));
							item.put("id", elementChild.getAttribute("id"));
							gridItems.add(item);
						}
					}
				} catch (Exception e) {
					e.getLocalizedMessage();
				}
			}
		}
	}

	@Override
	public void onResume() {
		// Runs on every resume, so the progress bar is visible only from layout inflation until
		// the first resume.
		progressBar.setVisibility(View.GONE);
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back press kills the process; every back press is consumed, and other
		// keys, such as volume, get the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			android.os.Process.killProcess(android.os.Process.myPid());
		}
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

}
