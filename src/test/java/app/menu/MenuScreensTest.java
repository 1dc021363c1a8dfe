/*
 * Opens each kind of menu screen that menu.xml can put on a tab and checks its rows and what
 * tapping a row opens. TabScreens.open builds the activity and selects the tab, content() reads
 * realtabcontent, and tap() clicks a row by position and idles so the next screen is committed.
 * Several tests then read that next screen from content(), or read the activity's started intent,
 * or read the latest dialog. The last test swaps MenuXmlLoader's static root element for a small
 * parsed menu and restores it in a finally block, so later tests see the usual menu.
 */
package app.menu;

import static jaltetix.phone.gip.TabScreens.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.Arrays;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

import app.listpage.HtmlFragment;
import app.listpage.ListPageFragment;
import app.ui.list.LibraryNewsAdapter;
import app.ui.list.Template2Adapter;
import app.util.MenuXmlLoader;
import jaltetix.mobilegip.hylib_mhu.R;
import jaltetix.phone.gip.AppTestRunner;
import jaltetix.phone.gip.MainTabActivity;
import jaltetix.phone.gip.StartApp;
import jaltetix.phone.gip.TabScreens;

/** Issue 7: each menu screen opened from its menu.xml tab; its rows and what a row tap opens. */
@RunWith(AppTestRunner.class)
public class MenuScreensTest {
	/**
	 * Set by open(); tap(), content() and the intent and permission checks all read this activity.
	 */
	MainTabActivity activity;

	/** Opens the tabs on the menu item as IndexCheck does; returns the fragment the tab shows. */
	Fragment open(String id) throws Exception {
		activity = TabScreens.open(id);
		return content();
	}

	Fragment content() {
		return activity.getSupportFragmentManager().findFragmentById(R.id.realtabcontent);
	}


	void tap(ListView list, int position) throws Exception {
		// No row view is passed; the position doubles as the id, and the idle lets the opened
		// screen commit.
		list.performItemClick(null, position, position);
		StartApp.idle(100);
	}

	static ListView list(Fragment f) {
		return f.getView().findViewById(R.id.listView);
	}

	@Test
	public void menuListShowsNodeRowsAndOpensSubMenu() throws Exception {
		MenuListFragment f = (MenuListFragment) open("m_list");
		assertEquals(f.items.size(), list(f).getAdapter().getCount());
		assertEquals("Member Login", f.items.get(0).get("title"));
		int sub = 0;
		// Searches by title rather than by a fixed index; if the title is missing, get() throws
		// once the index passes the end.
		while (!"More Services".equals(f.items.get(sub).get("title"))) {
			sub++;
		}
		tap(list(f), sub);
		MenuListFragment subList = (MenuListFragment) content();
		// The sub-menu fragment keeps the id of the node it was opened for.
		assertEquals("l_sub", subList.menuId);
		assertEquals("About the Library", subList.items.get(0).get("title"));
	}

	@Test
	public void localMenuListOpensRowTarget() throws Exception {
		LocalMenuListFragment f = (LocalMenuListFragment) open("m_tmpl");
		assertEquals(2, list(f).getAdapter().getCount());
		tap(list(f), 1);
		assertTrue(content() instanceof HtmlFragment);
	}

	@Test
	public void weeklyNewsFollowsTheChosenWeek() throws Exception {
		ItemListFragment f = (ItemListFragment) open("m_tpml2");
		LibraryNewsAdapter adapter = (LibraryNewsAdapter) f.adapter;
		// The chooser is set to a fixed day; updateWeekDays must run before refresh, so the reload
		// asks for that day's week.
		f.dateChooser.currentDate = new SimpleDateFormat("yyyy/MM/dd").parse("2026/12/16").getTime();
		f.dateChooser.updateWeekDays();
		f.dateChooser.refresh();
		await(() -> adapter.getCount() == 3);
		tap(list(f), 0);
		// A news row opens its target URL in another activity instead of a fragment.
		Intent view = shadowOf(activity).getNextStartedActivity();
		assertEquals(adapter.news.get(0).targetUrl, view.getDataString());
		// The chooser's first child steps one week back.
		f.dateChooser.getChildAt(0).performClick(); // previous week: no news
		await(() -> adapter.getCount() == 0);
	}

	@Test
	public void serverNewsListOpensLink() throws Exception {
		ServerMenuListFragment f = (ServerMenuListFragment) open("m_nqu");
		Template2Adapter adapter = (Template2Adapter) f.adapter;
		await(() -> adapter.getCount() == 3);
		tap(list(f), 2);
		assertEquals(adapter.books.get(2).targetUrl, shadowOf(activity).getNextStartedActivity().getDataString());
	}

	@Test
	public void segmentTabsListTheirNodes() throws Exception {
		SegmentTabFragment f = (SegmentTabFragment) open("m_segment");
		assertEquals(2, f.tabHost.getTabWidget().getTabCount());
		// The tab shown first is read from the switcher's last tab.
		MultilayerMenuListFragment seg = (MultilayerMenuListFragment) f.switcher.lastTab.fragment;
		assertEquals("Reading News", seg.items.get(0).get("title"));
		tap(list(seg), 0);
		assertTrue(content() instanceof ListPageFragment);
	}

	@Test
	public void groupsShowTheirRows() throws Exception {
		MenuGroupFragment f = (MenuGroupFragment) open("m_group");
		ExpandableListView groups = f.rootView.findViewById(R.id.mExpandableListView);
		assertEquals(2, groups.getExpandableListAdapter().getGroupCount());
		assertEquals(2, groups.getExpandableListAdapter().getChildrenCount(0));
		assertTrue(groups.isGroupExpanded(1));
	}

	@Test
	public void multilayerRowOpensSubList() throws Exception {
		MultilayerMenuListFragment f = (MultilayerMenuListFragment) open("m_multi");
		assertEquals(3, list(f).getAdapter().getCount());
		tap(list(f), 0);
		assertEquals("Library Rules", ((MenuListFragment) content()).items.get(0).get("title"));
	}

	@Test
	public void pagesShowIconGridsAndDeniedCallShowsRetry() throws Exception {
		PagedFragment f = (PagedFragment) open("m_page");
		assertEquals(2, f.adapter.getCount());
		MenuGridFragment grid = (MenuGridFragment) f.getChildFragmentManager().getFragments().get(0);
		ViewGroup cells = grid.getView().findViewById(R.id.menuItemContainer);
		assertEquals("Call Library", ((TextView) cells.getChildAt(1)).getText().toString());
		// The first cell asks for confirmation before calling; a positive answer triggers the
		// phone permission request.
		cells.getChildAt(0).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("確定要撥打電話到07-1234-5678#1嗎？", shadowOf(ask).getMessage().toString());
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		StartApp.idle(100);
		ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
		// Every requested permission is answered as denied, whatever their number.
		int[] denied = new int[request.requestedPermissions.length];
		Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
		activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, denied);
		assertEquals("請先提供權限才能撥打電話",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void pagesOfAMenuWithoutPagesShowNone() throws Exception {
		open("m_page");
		Element menu = MenuXmlLoader.rootElement;
		// A menu whose single node has no pages, parsed from a string.
		MenuXmlLoader.rootElement = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new InputSource(new StringReader("<Menu><Node id=\"n\"/></Menu>"))).getDocumentElement();
		try {
			PagedFragment f = new PagedFragment();
			Bundle args = new Bundle();
			args.putString("text", "Quick Links");
			f.setArguments(args);
			// commitNow attaches the fragment at once, so the adapter is built from the swapped
			// menu.
			activity.getSupportFragmentManager().beginTransaction().replace(R.id.realtabcontent, f).commitNow();
			StartApp.idle(100);
			assertEquals(0, f.adapter.getCount());
			assertEquals(0, f.getChildFragmentManager().getFragments().size());
		} finally {
			// Restored even when an assertion fails, because the root element is static and shared
			// with every later test.
			MenuXmlLoader.rootElement = menu;
		}
	}
}
