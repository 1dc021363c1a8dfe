/*
 * Chooses the screen that follows IndexCheck, starts it and finishes IndexCheck. Without a grid
 * home it takes a menu id from the XML loaded by MenuXmlLoader, carries over notification extras,
 * and opens Guide or MainTabActivity with that id and position 0; with a grid home it opens
 * IndexPage instead.
 */
package app.util;

import android.content.Intent;
import android.os.Bundle;

import jaltetix.phone.gip.Guide;
import jaltetix.phone.gip.IndexCheck;
import jaltetix.phone.gip.IndexPage;
import jaltetix.phone.gip.MainTabActivity;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class IndexCheckRunnable implements Runnable {
	public final IndexCheck activity;
	
	public IndexCheckRunnable(IndexCheck activity) {
		this.activity = activity;
	}
	
	@Override
	public void run() {
		Element xmlRoot = MenuXmlLoader.getInstance().getXmlRoot(activity.getApplicationContext());
		
		NavigationBarConfig navigationBar = NavigationBarConfig.getInstance();
		ConstantClass.logDebug("navigationBar.getDisplayGridHome()!!!", navigationBar.displayGridHome + "");
		// 檢查是否有 GridHome
		if (!navigationBar.displayGridHome) {
			ConstantClass.logDebug("getDisplayGridHome", "false");
			// key is cleared first so it stays null when no Menu element has an element child.
			activity.key = null;
			NodeList nl = xmlRoot.getElementsByTagName("Menu");
			for (int i = 0; i < nl.getLength(); i++) {
				// for each Menu element
				Node menuNode = nl.item(i);
				NodeList mChildList = menuNode.getChildNodes();
				for (int k = 0; k < mChildList.getLength(); k++) {
					Node childNode = mChildList.item(k);
					if (childNode.getNodeType() == Node.ELEMENT_NODE) {
						Element componentE = (Element) childNode;
						// get Id
						activity.key = componentE.getAttribute("id");
						// The break leaves only the inner loop, so each Menu contributes its first
						// element child's id and later Menus overwrite it: key ends as the first
						// child id of the last Menu that has one.
						break;
					}
				}
			}
			
			Intent intent = null;
			// An incoming action of "notification" in any letter case becomes a "NOTIFICATION"
			// intent that carries TARGET_ID, TARGET_TYPE and MESSAGE; any other launch gets a
			// plain intent.
			if (activity.getIntent().getAction() != null && activity.getIntent().getAction().equalsIgnoreCase("notification")) {				
				Intent i = new Intent("NOTIFICATION");
				i.putExtra("TARGET_ID", activity.getIntent().getStringExtra("TARGET_ID"));
				i.putExtra("TARGET_TYPE", activity.getIntent().getStringExtra("TARGET_TYPE"));
				i.putExtra("MESSAGE", activity.getIntent().getStringExtra("MESSAGE"));
				intent = i;
			} else {
				intent = new Intent();
			}
			
			Bundle bundle = new Bundle();
			bundle.putString("id", activity.key);
			bundle.putInt("position", 0);
				
			try {
				// With showGuide set, Guide is started with "StartActivity" = "MainTabActivity"
				// added next to id and position; otherwise MainTabActivity is started directly
				// with the same bundle.
				if (ConstantClass.showGuide) {
					bundle.putString("StartActivity", "MainTabActivity");
					intent.putExtras(bundle);
					intent.setClass(activity, Guide.class);
					activity.startActivity(intent);
					activity.finish();
				} else {
					intent.putExtras(bundle);
					intent.setClass(activity, MainTabActivity.class);
					activity.startActivity(intent);
					activity.finish();
				}
			} catch (Exception e) {
				// finish follows startActivity inside the try, so when starting fails the
				// exception is dropped and IndexCheck stays open.
				e.getLocalizedMessage();
			}
		} else {
			ConstantClass.logDebug("gotoIndexPageActivity in trunk", "true");
			Intent intent = new Intent();
			intent.setClass(activity, IndexPage.class);
			activity.startActivity(intent);
			activity.finish();
		}
	}
	
}
