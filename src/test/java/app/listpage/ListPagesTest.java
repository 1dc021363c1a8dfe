/*
 * Checks each content screen a menu.xml item can open (article lists, category lists, two-level
 * tabs and sections, content pages, book grids, RSS, push messages and a local HTML page) against
 * the answers of the local test server. Each test opens a tab through TabScreens.open, which sets
 * the activity field, and then reads the fragment in realtabcontent. Background loads are waited
 * for with await on a visible result, such as an adapter being set or a row count being reached.
 * Some tests change static state, such as ConstantClass.websiteLp, the menu tab's argument Bundle
 * or the AsyncTask executor, before driving the screen.
 */
package app.listpage;

import static jaltetix.phone.gip.TabScreens.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowWebView;

import app.core.account.session.UserSession;
import app.util.ConstantClass;
import jaltetix.mobilegip.hylib_mhu.R;
import jaltetix.phone.gip.AppTestRunner;
import jaltetix.phone.gip.MainTabActivity;
import jaltetix.phone.gip.StartApp;
import jaltetix.phone.gip.TabScreens;
import jaltetix.phone.search.SearchBar;

/** Issue 8: each content screen opened from its menu.xml item shows the stand-in server's content. */
@RunWith(AppTestRunner.class)
public class ListPagesTest {
	/**
	 * Set by open(); content() and the back-navigation calls all use this activity.
	 */
	MainTabActivity activity;

	@Before
	public void noReader() {
		// Logs out before each test so no reader session from an earlier test changes what a
		// screen shows.
		UserSession.getInstance().logout();
	}

	/** Opens the tab on the menu item as IndexCheck does; returns the fragment it shows. */
	Fragment open(String id) throws Exception {
		activity = TabScreens.open(id);
		return content();
	}

	Fragment content() {
		return activity.getSupportFragmentManager().findFragmentById(R.id.realtabcontent);
	}

	void tap(ListView list, int position) throws Exception {
		// A real row view is built so the list's click listener receives a view, as it would from
		// a real tap; the short idle lets the screen the tap opens be committed.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		StartApp.idle(100);
	}

	static ListView list(Fragment f, int id) {
		return f.getView().findViewById(id);
	}

	/**
	 * Reads only content sent through loadDataWithBaseURL, which is how these pages reach the
	 * WebView.
	 */
	static String shown(WebView web) {
		ShadowWebView.LoadDataWithBaseURL data = shadowOf(web).getLastLoadDataWithBaseURL();
		// Returns an empty string when nothing was loaded, so the contains() checks fail as
		// assertions instead of throwing on null.
		return data == null ? "" : data.data;
	}

	/** The content page opened last, once its web view shows a page. */
	HtmlTargetFragment cpPage() throws Exception {
		// Both checks are needed: the fragment can already be in the container before its web view
		// exists.
		await(() -> content() instanceof HtmlTargetFragment
				&& ((HtmlTargetFragment) content()).mywebview != null);
		return (HtmlTargetFragment) content();
	}

	@Test
	public void listPageShowsServerArticlesAndRowOpensItsContentPage() throws Exception {
		ListPageFragment f = (ListPageFragment) open("m_lp");
		await(() -> list(f, R.id.listView).getAdapter() != null);
		assertEquals(5, list(f, R.id.listView).getAdapter().getCount());
		assertEquals("年終盤點閉館公告", f.articles.get(0).get("title"));
		tap(list(f, R.id.listView), 0);
		assertTrue(shown(cpPage().mywebview).contains("本館將於12月28日至12月31日進行年終盤點"));
	}

	@Test
	public void listLoadsAgainAfterADownloadFailed() throws Exception {
		ListPageFragment f = (ListPageFragment) open("m_lp");
		await(() -> list(f, R.id.listView).getAdapter() != null);
		String site = ConstantClass.websiteLp;
		// Port 1 on the loopback address has nothing listening, so the download fails at once.
		ConstantClass.websiteLp = "http://127.0.0.1:1/lp?id="; // nothing answers there
		f.loadData();
		// Waits for the task to finish rather than for the rows, because a failed load leaves
		// articles empty and would never reach a count.
		await(() -> f.loadTask.getStatus() == AsyncTask.Status.FINISHED);
		assertEquals(0, f.articles.size());
		ConstantClass.websiteLp = site; // the network is back: the next page load reads the server
		f.loadData();
		await(() -> f.articles.size() == 5);
	}

	@Test
	public void categoryListWithoutTemplateOpensACategoryAndTheTabStaysACategoryList() throws Exception {
		open("m_lp");
		// The tab's own argument Bundle is changed in place, so the next time the tab is built it
		// reads these keys.
		Bundle item = activity.tabManager.tabs.get("m_lp").args; // a menu item asking for its categories
		item.putString("targetId", "guides");
		item.putString("getLPCategory", "true");
		// Switching away and back rebuilds the tab's fragment from the changed arguments.
		MainTabActivity.tabHost.setCurrentTabByTag("m_html");
		MainTabActivity.tabHost.setCurrentTabByTag("m_lp");
		StartApp.idle(100);
		ListPageFragment f = (ListPageFragment) content();
		await(() -> list(f, R.id.listView).getAdapter() != null); // the page names no template
		assertEquals(2, list(f, R.id.listView).getAdapter().getCount());
		tap(list(f, R.id.listView), 0);
		ListPageFragment category = (ListPageFragment) content();
		await(() -> list(category, R.id.listView).getAdapter() != null);
		assertEquals("借閱須知", category.articles.get(0).get("title"));
		assertEquals(1, list(category, R.id.listView).getAdapter().getCount());

		// Reselecting the tab has to bring back the two categories and not the category opened
		// above, which showList confirms.
		MainTabActivity.tabHost.setCurrentTabByTag("m_html"); // the tab again: its categories
		MainTabActivity.tabHost.setCurrentTabByTag("m_lp");
		StartApp.idle(100);
		ListPageFragment again = (ListPageFragment) content();
		await(() -> list(again, R.id.listView).getAdapter() != null);
		assertTrue(again.showList);
		assertEquals(2, list(again, R.id.listView).getAdapter().getCount());
	}

	@Test
	public void listSearchAsksTheServerAndMapRowOpensTheMap() throws Exception {
		ListPageFragment f = (ListPageFragment) open("m_lp");
		await(() -> list(f, R.id.listView).getAdapter() != null);
		SearchBar search = f.getView().findViewById(R.id.cabinetSearchBar);
		// Set to a later page on purpose; the search is expected to reset it so the server is
		// asked for the first page.
		f.pageIndex = 2; // a new search starts again at the first page
		search.searchEditText.setText("公告");
		search.submitSearch();
		await(() -> list(f, R.id.listView).getAdapter().getCount() == 1);
		assertEquals("年終盤點閉館公告", f.articles.get(0).get("title"));

		// An empty search restores the full list of five, including the row at position 3 that
		// carries a map location.
		search.searchEditText.setText("");
		search.submitSearch();
		await(() -> list(f, R.id.listView).getAdapter().getCount() == 5);
		LocationManager locations = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
		// The GPS provider must be enabled for the map to register for location updates, which the
		// listener check below relies on.
		shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		tap(list(f, R.id.listView), 3);
		MapFragment map = (MapFragment) content();
		// The tapped article's latitude is passed into the map fragment's location.
		assertEquals(22.6273, map.location.getLatitude(), 1e-6);
		assertEquals("file:///android_asset/map.html", shadowOf(map.webView).getLastLoadedUrl());
		assertFalse(shadowOf(locations).getLocationUpdateListeners().isEmpty());
		activity.handleBackNavigation(); // leaving the map ends its location updates
		StartApp.idle(100);
		assertTrue(shadowOf(locations).getLocationUpdateListeners().isEmpty());
	}

	@Test
	public void twoLevelTabsFilterAndLocalSearchNarrowsTheList() throws Exception {
		TwoLevelsListFragment f = (TwoLevelsListFragment) open("m_lp2");
		// listAdapter is set only once the two-level data has loaded.
		await(() -> f.listAdapter != null);
		ListView rows = list(f, R.id.main_list_view);
		assertEquals(3, rows.getAdapter().getCount()); // the overview tab comes first
		ViewGroup tabs = f.getView().findViewById(R.id.category_container);
		assertEquals("講座", ((Button) tabs.getChildAt(1)).getText().toString());
		tabs.getChildAt(1).performClick();
		assertEquals(2, rows.getAdapter().getCount());
		// Filtering happens on the text change itself, without submitting, so the count drops
		// straight from 2 to 1.
		f.searchText.setText("星空");
		assertEquals(1, rows.getAdapter().getCount());
		assertEquals(View.VISIBLE, f.clearSearchButton.getVisibility());
		tap(rows, 0);
		assertTrue(shown(cpPage().mywebview).contains("帶您認識冬季星空"));
	}

	@Test
	public void twoLevelSectionsShowOnePagerPerCategory() throws Exception {
		TwoLevelsListFragment f = (TwoLevelsListFragment) open("m_lp3");
		// One pager per category; the wait ends only once both are built.
		await(() -> f.pagers != null && f.pagers.size() == 2);
		assertEquals(2, f.pagers.get(0).getAdapter().getCount());
		SectionPageFragment page = (SectionPageFragment) ((TwoLevelsListFragment.SectionPagerAdapter) f.pagers.get(0).getAdapter()).getItem(0);
		assertEquals("版畫展", page.article.fields.get("title"));
		// Message 1 is handled as the pager's automatic advance, moving it from page 0 to page 1.
		f.handler.sendEmptyMessage(1); // the auto-advance tick
		StartApp.idle(100);
		assertEquals(1, f.pagers.get(0).getCurrentItem());
		// Clicking a pager's child opens that article's content page.
		f.pagers.get(0).getChildAt(0).performClick(); // an article, then back: the sections show again
		cpPage();
		for (Fragment shown : activity.getSupportFragmentManager().getFragments()) {
			assertFalse(shown instanceof SectionPageFragment); // the section pages went with the list
		}
		activity.handleBackNavigation();
		await(() -> content() == f && f.sectionContainer.getChildCount() == 4); // label and pager of each
	}

	@Test
	public void contentPageTabsAndFavouriteStar() throws Exception {
		open("m_cp");
		HtmlTargetFragment f = cpPage();
		assertTrue(shown(f.mywebview).contains("作家分享城市書寫經驗"));
		ViewGroup tabs = f.getView().findViewById(R.id.category_container);
		tabs.getChildAt(1).performClick();
		assertTrue(shown(f.mywebview).contains("請於服務台報名"));
		tabs.getChildAt(2).performClick(); // the star after the tabs
		// The favourites star saves the content page's id under the "event" key of the
		// "MyFavorites" preferences.
		String saved = activity.getSharedPreferences("MyFavorites", 0).getString("event", "");
		assertTrue(saved.contains("E100"));
		// Menu id 3001 is the share action; the page's own link on the test server is passed to
		// the sharer URL.
		f.onOptionsItemSelected(new RoboMenuItem(3001)); // share on Facebook: the page's link
		assertEquals("https://www.facebook.com/sharer/sharer.php?u=http://127.0.0.1:18080/cp?id=E100",
				shadowOf(activity).getNextStartedActivity().getDataString());
	}

	@Test
	public void contentPageLoadsWhenItsViewReturnsBeforeTheCancelledLoadEnds() throws Exception {
		List<Runnable> loads = new ArrayList<>();
		// Tasks are collected instead of run, so the first content load is still pending while the
		// test leaves and returns.
		ShadowPausedAsyncTask.overrideExecutor(loads::add); // loads wait until run below
		open("m_cp");
		HtmlTargetFragment f = (HtmlTargetFragment) content();
		Bundle about = new Bundle();
		about.putString("targetType", "html");
		about.putString("targetPath", "about.html");
		// Opening another target replaces the content page, which cancels its load before that
		// load has run.
		ConstantClass.openTarget(activity, about); // leaving cancels the load, which has not ended yet
		activity.getSupportFragmentManager().executePendingTransactions();
		activity.handleBackNavigation();
		activity.getSupportFragmentManager().executePendingTransactions();
		// After back navigation the same fragment instance is shown again, now with a new view.
		assertTrue(content() == f);
		// Runs a copy of the queue, because a load that queues another task while running would
		// otherwise change the list being iterated.
		for (Runnable load : new ArrayList<>(loads)) {
			load.run();
		}
		// The page has to show its content even though the cancelled load ran after the view came
		// back.
		assertTrue(shown(cpPage().mywebview).contains("作家分享城市書寫經驗"));
	}

	SearchResultFragment bookGrid() throws Exception {
		open("m_list");
		// Catalogue Search is opened from a row of the m_list menu, not from a tab of its own.
		TabScreens.tapMenuRow(activity, "Catalogue Search");
		SearchResultFragment grid = (SearchResultFragment) content();
		await(() -> grid.adapter != null);
		assertEquals("兒童讀物", grid.adapter.bookItems.get(0).title);
		return grid;
	}

	/**
	 * Looks up the current fragment on every call and waits for its list items, so it works after
	 * a tap or a search has replaced the screen.
	 */
	SearchResultFragment books() throws Exception {
		StartApp.idle(100);
		SearchResultFragment found = (SearchResultFragment) content();
		// The grid's adapter exists before listItems, so both have to be checked.
		await(() -> found.adapter != null && found.adapter.listItems != null);
		return found;
	}

	@Test
	public void bookGridCategoryShowsItsBooks() throws Exception {
		tap(bookGrid().listView, 0);
		assertEquals("夏綠蒂的網", books().adapter.listItems.get(1).title);
		assertEquals(2, books().adapter.listItems.size());
	}

	@Test
	public void bookGridLocalSearchNarrowsToMatchingTitles() throws Exception {
		SearchResultFragment grid = bookGrid();
		grid.searchBar.searchEditText.setText("百年");
		grid.searchBar.submitSearch();
		assertEquals(1, books().adapter.listItems.size());
		assertEquals("百年孤寂", books().adapter.listItems.get(0).title);
	}

	@Test
	public void rssFeedListsItemsAndOpensTheLink() throws Exception {
		RssFragment f = (RssFragment) open("m_rss");
		await(() -> list(f, R.id.listView).getAdapter() != null);
		assertEquals(2, list(f, R.id.listView).getAdapter().getCount());
		assertEquals("館藏新書通報", f.items.get(0).get("title"));
		tap(list(f, R.id.listView), 1);
		// An RSS row opens its link in a TargetTypeFragment web view instead of a content page.
		TargetTypeFragment page = (TargetTypeFragment) content();
		assertEquals("http://127.0.0.1:18080/cp?id=N101", shadowOf(page.webView).getLastLoadedUrl());
		activity.handleBackNavigation(); // back: each feed item once
		await(() -> content() == f && list(f, R.id.listView).getAdapter() != null);
		assertEquals(2, list(f, R.id.listView).getAdapter().getCount());
	}

	@Test
	public void pushMessagesListTheServersMessages() throws Exception {
		open("m_list");
		TabScreens.tapMenuRow(activity, "My Messages");
		MessageFragment f = (MessageFragment) content();
		await(() -> f.listView != null);
		assertEquals(1, f.listView.getAdapter().getCount());
		View row = f.listView.getAdapter().getView(0, null, f.listView);
		assertEquals("年終盤點閉館公告", ((TextView) row.findViewById(R.id.date_and_section)).getText().toString());
	}

	@Test
	public void localHtmlPageComesFromTheAssets() throws Exception {
		HtmlFragment f = (HtmlFragment) open("m_html");
		WebView web = f.getView().findViewById(R.id.web);
		assertTrue(shown(web).contains("開放時間"));
		assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().baseUrl.endsWith("/html/about.html"));
		// Returning true means the page does not navigate to the tel: link; the dial intent below
		// is started instead.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "tel:07-1234-5678"));
		Intent dial = shadowOf(activity).getNextStartedActivity(); // the dialer: the user places the call
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:07-1234-5678", dial.getDataString());
	}
}
