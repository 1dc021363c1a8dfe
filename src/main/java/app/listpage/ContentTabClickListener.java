/*
 * Click handler that reads the chosen tab's HTML file from app storage, puts the app version in
 * place of its marker, loads it into the fragment's web view and redraws the tab row.
 */
package app.listpage;

import android.view.View;

import app.util.ConstantClass;
import app.util.CryptoUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

/**
 * A tab button of the content page: shows tab_<index>.html (the index is the button's tag) and
 * redraws the tab row with that tab selected.
 */
public class ContentTabClickListener implements View.OnClickListener {
	public final HtmlTargetFragment fragment;
	public final String title;

	public ContentTabClickListener(HtmlTargetFragment fragment, String title) {
		this.fragment = fragment;
		this.title = title;
	}

	@Override
	public void onClick(View v) {
		// The tag must be a String holding an integer, e.g. "2" selects tab_2.html; selectedTab is
		// set first so the redraw marks this tab.
		fragment.selectedTab = Integer.parseInt((String) v.getTag());
		// Dots in targetId become "_2E" in the folder name, e.g. "a.b" gives cp/a_2Eb/tab_0.html.
		String htmlPath = CryptoUtil.getStoragePath(fragment.getActivity()) + "cp" + "/"
				+ fragment.targetId.replace(".", "_2E") + "/tab_" + fragment.selectedTab + ".html";
		StringBuilder sb = new StringBuilder();
		try {
			BufferedReader in = new BufferedReader(new FileReader(new File(htmlPath)));
			String s;
			while ((s = in.readLine()) != null) {
				sb.append(s);
				sb.append('\n');
			}
			in.close();
		} catch (IOException e) {
			// A missing or unreadable file is only logged, and the web view gets whatever was
			// read, possibly nothing.
			ConstantClass.logDebug("TargetTypeCP", "tab " + title + ": " + e.getMessage());
		}
		String html = sb.toString().replace("{$$version$$}", ConstantClass.appVersion);
		// Using the file's URL as base lets relative links in the page resolve against the tab's
		// folder.
		fragment.mywebview.loadDataWithBaseURL("file://" + htmlPath, html, "text/html", "UTF-8", "");
		fragment.drawCategoryTabs();
	}
}
