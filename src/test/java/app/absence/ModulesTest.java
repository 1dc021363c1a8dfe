/*
 * Robolectric tests that drive the module screens end to end. Each test starts StubServer and
 * launches the app at IndexCheck, then switches tabs or opens module items through
 * ConstantClass.openTarget. It lets StartApp.idle run queued work and checks list rows, loaded
 * URLs and stored preferences. Every helper treats the fragment in R.id.realtabcontent as the
 * current screen, and the session is logged out after each test.
 */
package app.absence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.io.StringReader;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.xml.sax.InputSource;

import app.core.account.session.UserSession;
import app.listpage.TargetTypeFragment;
import app.net.LanguageSetupFragment;
import app.util.ConstantClass;
import jaltetix.mobilegip.hylib_mhu.R;
import jaltetix.phone.gip.AppTestRunner;
import jaltetix.phone.gip.IndexCheck;
import jaltetix.phone.gip.MainTabActivity;
import jaltetix.phone.gip.StartApp;

/** Issue 12: the targetModule screens with the open-data APIs of the stand-in server. */
@RunWith(AppTestRunner.class)
public class ModulesTest {
	/**
	 * The activity StartApp.run returns, used for its fragment manager and system services.
	 */
	FragmentActivity main;

	@Before
	public void start() throws Exception {
		stubserver.StubServer.start();
		main = (FragmentActivity) StartApp.run(new Intent(Intent.ACTION_MAIN), IndexCheck.class);
	}

	@After
	public void logout() {
		UserSession.getInstance().logout();
	}

	/**
	 * Idles for ms milliseconds first, so that pending transactions and posted work settle before
	 * the current fragment is read.
	 */
	Fragment top(long ms) throws Exception {
		StartApp.idle(ms);
		return main.getSupportFragmentManager().findFragmentById(R.id.realtabcontent);
	}

	/**
	 * Switching the tab by tag replaces the content fragment; the 1500 ms idle gives its first
	 * load time to finish.
	 */
	Fragment tab(String id) throws Exception {
		MainTabActivity.tabHost.setCurrentTabByTag(id);
		return top(1500);
	}

	/** As a row of the m_list menu opens its item. */
	Fragment open(String targetModule, String needLogin) throws Exception {
		openNow(targetModule, needLogin);
		return top(1500);
	}

	/** Opens the item without running the main looper, so what it loads is still loading. */
	Fragment openNow(String targetModule, String needLogin) {
		// The bundle mirrors a menu row with targetType "module"; a null needLogin is passed
		// through unchanged.
		Bundle item = new Bundle();
		item.putString("targetType", "module");
		item.putString("targetModule", targetModule);
		item.putString("text", targetModule);
		item.putString("needLogin", needLogin);
		ConstantClass.openTarget(main, item);
		// Executing the pending transactions makes the new fragment findable without running the
		// looper, so its background load is still in progress.
		main.getSupportFragmentManager().executePendingTransactions();
		return main.getSupportFragmentManager().findFragmentById(R.id.realtabcontent);
	}

	/** Waits (bounded) for background loading to show its list. */
	static void waitFor(java.util.function.BooleanSupplier loaded) throws Exception {
		// Polls at most 50 times with 200 ms idles, about ten seconds, then returns even if
		// nothing has loaded, so the assertions that follow report the failure.
		for (int i = 0; i < 50 && !loaded.getAsBoolean(); i++) StartApp.idle(200);
	}

	static String field(ListAdapter adapter, int row, String key) {
		// Rows are maps; String.valueOf turns a missing key into "null" instead of throwing.
		return String.valueOf(((Map<?, ?>) adapter.getItem(row)).get(key));
	}

	/**
	 * Sets the credentials directly on the shared UserSession, with no server login involved.
	 */
	void login(String id, String pw) {
		UserSession.getInstance().userId = id;
		UserSession.getInstance().password = pw;
	}

	@Test
	public void routeListShowsServerRoutesAndFilterNarrows() throws Exception {
		KaohsiungBusFragment bus = (KaohsiungBusFragment) tab("m_bus");
		waitFor(() -> bus.busListView != null);
		assertEquals(4, bus.busListView.getAdapter().getCount());
		assertEquals("前鎮站-高雄車站", field(bus.busListView.getAdapter(), 2, "ddesc")); // route 6
		// Typing into searchInput filters the four routes after an idle; "紅" leaves only route 紅1.
		bus.searchInput.setText("紅");
		StartApp.idle(500);
		assertEquals(1, bus.busListView.getAdapter().getCount());
		assertEquals("紅1", field(bus.busListView.getAdapter(), 0, "nameZh"));
	}

	@Test
	public void routeShowsItsStopsWithArrivalTimesAndBackKeepsOneList() throws Exception {
		KaohsiungBusFragment routes = (KaohsiungBusFragment) tab("m_bus");
		waitFor(() -> routes.busListView != null);
		// Position 1 in the unfiltered list is 紅1, and tapping it opens that route's stop list as
		// the top fragment.
		routes.busListView.performItemClick(null, 1, 1); // 紅1
		BusListFragment stops = (BusListFragment) top(500);
		waitFor(() -> stops.listView != null);
		ListAdapter rows = stops.listView.getAdapter();
		assertEquals(3, rows.getCount());
		assertEquals("小港站", field(rows, 0, "StopName"));
		assertEquals("3分", field(rows, 0, "comeTime"));
		stops.view.findViewById(R.id.togglebutton).performClick(); // return direction
		// The toggle replaces the adapter with the other direction's rows, so the adapter is
		// fetched again rather than reused.
		assertEquals("5分", field(stops.listView.getAdapter(), 0, "comeTime"));
		// Going back reloads the route list; waiting for loadTask to finish and then counting four
		// rows checks that a reload does not append the routes a second time.
		main.getSupportFragmentManager().popBackStack();
		KaohsiungBusFragment back = (KaohsiungBusFragment) top(500);
		waitFor(() -> back.loadTask.getStatus() == android.os.AsyncTask.Status.FINISHED);
		assertEquals(4, back.busListView.getAdapter().getCount());
	}

	@Test
	public void leavingWhileLoadingHidesTheDialogAndStopsLoadAgainOnReturn() throws Exception {
		KaohsiungBusFragment loading = (KaohsiungBusFragment) openNow("KaohsiungBus", null);
		// openNow has not idled, so the route load is still running and its progress dialog is
		// showing.
		assertTrue(loading.progressDialog.isShowing());
		openNow("LanguageSetup", null); // leaves the route list while it loads
		// The dialog must already be gone the moment the screen is left, with no idle in between.
		assertFalse(loading.progressDialog.isShowing());

		KaohsiungBusFragment routes = (KaohsiungBusFragment) tab("m_bus");
		waitFor(() -> routes.busListView != null);
		routes.busListView.performItemClick(null, 1, 1); // 紅1
		main.getSupportFragmentManager().executePendingTransactions();
		BusListFragment stops = (BusListFragment) main.getSupportFragmentManager().findFragmentById(R.id.realtabcontent);
		openNow("LanguageSetup", null); // leaves the stop list while it loads
		assertFalse(stops.progressDialog.isShowing());
		// Returning to the stop list must load it again and end with the same three stops.
		main.getSupportFragmentManager().popBackStack();
		waitFor(() -> stops.listView != null);
		assertEquals(3, stops.listView.getAdapter().getCount());

		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(22.5811);
		here.setLongitude(120.3281);
		shadowOf((LocationManager) main.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
		NearestStopFragment near = (NearestStopFragment) openNow("KaohsiungBusNearestStop", null);
		openNow("LanguageSetup", null); // leaves the nearest stops while they load
		assertFalse(near.progressDialog.isShowing());
		// The last idle lets the abandoned nearest-stop work finish before the session is logged
		// out.
		StartApp.idle(1000);
	}

	@Test
	public void nearestStopsComeNearestFirst() throws Exception {
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(22.5811); // at 草衙站
		here.setLongitude(120.3281);
		shadowOf((LocationManager) main.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
		NearestStopFragment near = (NearestStopFragment) tab("m_busstop");
		waitFor(() -> near.stopListView != null);
		ListAdapter rows = near.stopListView.getAdapter();
		// Three stops, ordered by distance from the simulated fix, with the stop at the fix first.
		assertEquals(3, rows.getCount());
		assertEquals("草衙站", field(rows, 0, "nameZh"));
		assertEquals("草衙二路口", field(rows, 1, "nameZh"));
		assertEquals("前鎮高中站", field(rows, 2, "nameZh"));
		near.stopListView.performItemClick(null, 1, 1);
		// Tapping the second stop opens its route's page, which is identified by the ID argument.
		assertEquals("1050", top(1500).getArguments().getString("ID")); // route 50
	}

	@Test
	public void foodsListShowsServerFoods() throws Exception {
		// The foods tab fragment's root view is the ListView itself.
		ListView list = (ListView) tab("m_foods").getView();
		waitFor(() -> list.getAdapter() != null);
		assertEquals(3, list.getAdapter().getCount());
		// Building row 0 through the adapter checks the bound title without laying out the list.
		TextView title = list.getAdapter().getView(0, null, list).findViewById(R.id.title);
		assertEquals("鴨肉珍", title.getText().toString());
	}

	@Test
	public void reusedFoodRowShowsTheImageAndMoreIconOfItsNewItem() throws Exception {
		Map<String, Object> plain = new HashMap<>();
		plain.put("title", "鴨肉珍");
		plain.put("targetType", "none");
		Map<String, Object> full = new HashMap<>();
		full.put("title", "港園牛肉麵");
		full.put("image", "images/icon_module.png");
		full.put("targetType", "html");
		ListView list = new ListView(main);
		FoodListAdapter adapter = new FoodListAdapter(main, Arrays.asList(plain, full), null);
		// The row built for item 0 (no image, targetType "none") is passed back as convertView for
		// item 1, so the recycled view must show the image and more icon again for an item that
		// has both.
		View row = adapter.getView(1, adapter.getView(0, null, list), list);
		assertEquals(View.VISIBLE, row.findViewById(R.id.frontTitleImg).getVisibility());
		assertEquals(View.VISIBLE, row.findViewById(R.id.more_icon).getVisibility());
	}

	@Test
	public void overviewTabPlacedLastHoldsEveryCodedArticle() throws Exception {
		// Two categories with allArticleTab="last" should make the parser append "__ALL__" as a
		// third code.
		String xml = "<Page><CatList displayType=\"tab\" allArticleTab=\"last\">"
				+ "<CatItem><CatCode>a</CatCode><CatName>A</CatName><CatCount>1</CatCount></CatItem>"
				+ "<CatItem><CatCode>b</CatCode><CatName>B</CatName><CatCount>1</CatCount></CatItem></CatList>"
				+ "<FieldList><Field name=\"title\"/></FieldList>"
				+ "<Article><CatCode>a</CatCode><title>一</title></Article>"
				+ "<Article><CatCode>b</CatCode><title>二</title></Article></Page>";
		ArticleListParser parser = new ArticleListParser("t");
		// The document is handed straight to onResult, as a finished request would do, so no
		// network is involved.
		parser.onResult(null, null, DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new InputSource(new StringReader(xml))), null);
		assertEquals(Arrays.asList("a", "b", "__ALL__"), parser.categoryCodes);
		// Index 2 is the all-articles tab, which holds both coded articles.
		assertEquals(2, parser.getArticles(2).size());
	}

	@Test
	public void classPageWithoutLoginNeededLoadsWithNoReader() throws Exception {
		// Logs out first so no reader is stored; with needLogin null the page loads
		// teacherClassApi with nothing appended.
		logout();
		TargetTypeHtmlFragment page = (TargetTypeHtmlFragment) open("StudentClass", null);
		assertEquals(ConstantClass.teacherClassApi, shadowOf(page.webView).getLastLoadedUrl());
	}

	@Test
	public void copyQueriesNeedingLoginWorkForALoggedInReader() throws Exception {
		login("A123456789", "pass1234");
		String[] pages = {"AllCodeChinaCopyQuery", "AllCodeTWCopyQuery", "AllCodeChinaCopyQueryWithCert",
				"AllCodeChinaCopyQueryWithoutApply"};
		// Index-aligned with pages: the second page's sample button has the id sample1 and the
		// others use sample.
		int[] samples = {R.id.sample, R.id.sample1, R.id.sample, R.id.sample};
		for (int i = 0; i < pages.length; i++) {
			open(pages[i], "true").getView().findViewById(samples[i]).performClick();
			// The page name is the assertion message, so a failure names the page whose sample
			// button did not open a TargetTypeFragment.
			assertEquals(pages[i], TargetTypeFragment.class, top(500).getClass());
		}
	}

	@Test
	public void classPageUrlFollowsTheIdLength() throws Exception {
		login("11223344", "x");
		TargetTypeHtmlFragment page = (TargetTypeHtmlFragment) open("StudentClass", "true");
		// An eight-character id loads studentClassApi and a ten-character id loads
		// teacherClassApi, each with the id appended.
		assertEquals(ConstantClass.studentClassApi + "11223344", shadowOf(page.webView).getLastLoadedUrl());
		login("A123456789", "pass1234");
		page = (TargetTypeHtmlFragment) open("StudentClass", "true");
		assertEquals(ConstantClass.teacherClassApi + "A123456789", shadowOf(page.webView).getLastLoadedUrl());
	}

	@Test
	public void absenceListShowsTheReadersAbsences() throws Exception {
		login("A123456789", "pass1234");
		AbsenceClassFragment absences = (AbsenceClassFragment) open("AbsenceClass", "true");
		ListView list = absences.rootView.findViewById(R.id.absence_class_listview);
		waitFor(() -> list.getAdapter() != null);
		// The reader has two absences; row 1 is the 體育 class.
		assertEquals(2, list.getAdapter().getCount());
		TextView className = list.getAdapter().getView(1, null, list).findViewById(R.id.classsName);
		assertEquals("體育", className.getText().toString());
	}

	@Test
	public void certificateSampleButtonOpensItsSamplePage() throws Exception {
		ChinaCopyQueryWithCertFragment query = (ChinaCopyQueryWithCertFragment) open("AllCodeChinaCopyQueryWithCert", null);
		query.view.findViewById(R.id.sample).performClick();
		Fragment sample = top(500);
		// The sample page gets its URL from a string resource and its title through the "text"
		// argument.
		assertEquals(main.getString(R.string.all_code_china_copy_query_sample_1), sample.getArguments().getString("targetUrl"));
		assertEquals("依文書驗證號查詢", sample.getArguments().getString("text"));
	}

	@Test
	public void languageSwitchStoresAndShowsTheScript() throws Exception {
		LanguageSetupFragment setup = (LanguageSetupFragment) open("LanguageSetup", null);
		setup.languageSwitch.performClick();
		// One click stores "1" under "zh" in prefs "supports_languages", which
		// LanguageManager.getCurrentLanguage reads as simplified ("gb"), and the status text then
		// shows 簡體.
		assertEquals("1", main.getSharedPreferences("supports_languages", Context.MODE_PRIVATE).getString("zh", ""));
		assertEquals("簡體", setup.statusText.getText().toString());
	}
}
