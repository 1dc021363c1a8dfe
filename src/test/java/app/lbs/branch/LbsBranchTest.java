/*
 * Drives the branch screens from a full app start: each test starts StubServer, launches the main
 * activity through IndexCheck, and then moves between the branch list, branch detail and branch
 * map. Helpers reach a screen by switching the tab host or by committing a fragment into
 * realtabcontent, idling the looper, and reading back whichever fragment now fills that container.
 * The map tests grant location permission first and can swap the map's WebView for a recorder, so
 * the JavaScript calls the map sends can be compared as plain strings. Loads that finish later are
 * polled for up to fifty rounds of 200 ms.
 */
package app.lbs.branch;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import jaltetix.mobilegip.hylib_mhu.R;
import jaltetix.phone.gip.AppTestRunner;
import jaltetix.phone.gip.IndexCheck;
import jaltetix.phone.gip.MainTabActivity;
import jaltetix.phone.gip.StartApp;

/** Issue 11: branches from the start-up sync through list, detail, map and holdings. */
@RunWith(AppTestRunner.class)
public class LbsBranchTest {
	/**
	 * The activity started in start(); every helper and test reads the tab content from its
	 * fragment manager.
	 */
	FragmentActivity main;

	@Before
	public void start() throws Exception {
		// The server must be up before the app starts, since the start-up sync reads the branch
		// data from it.
		stubserver.StubServer.start();
		main = (FragmentActivity) StartApp.run(new Intent(Intent.ACTION_MAIN), IndexCheck.class);
	}

	Fragment top() throws Exception {
		// Idling first lets a pending tab switch or fragment transaction settle, so the lookup
		// sees the new screen and not the old one.
		StartApp.idle(300);
		return main.getSupportFragmentManager().findFragmentById(R.id.realtabcontent);
	}

	BranchListFragment openList() throws Exception {
		// Selecting the tag by name works from any tab, so the list opens the same way whichever
		// screen is current.
		MainTabActivity.tabHost.setCurrentTabByTag("m_branch");
		return (BranchListFragment) top();
	}

	/**
	 * Clicks every row whose name matches; if no row matches, no click happens and the cast of the
	 * still-showing list to BranchDetailFragment throws.
	 */
	BranchDetailFragment openDetail(String name) throws Exception {
		BranchListFragment list = openList();
		for (int i = 0; i < list.adapter.getCount(); i++) {
			if (list.adapter.items.get(i).name.equals(name)) {
				// A real row view is built for the click, because performItemClick hands that view
				// to the list's listener.
				list.branchListView.performItemClick(list.adapter.getView(i, null, list.branchListView), i, i);
			}
		}
		return (BranchDetailFragment) top();
	}

	/** Replaces the map's WebView by one that records the JavaScript URLs sent to the page. */
	static List<String> recordScripts(BranchMapFragment map, Context context) {
		final List<String> js = new ArrayList<>();
		// The replacement is installed after the fragment has set up its own view, so the map's
		// client stays on the old view and any later call from the fragment lands in this one.
		map.mapView = new WebView(context) {
			@Override
			public void loadUrl(String url) {
				// Recorded instead of loaded, so each javascript: call is kept in the order it was
				// sent.
				js.add(url);
			}

			@Override
			public boolean post(Runnable action) {
				// Runs the action at once rather than queueing it, so scripts the map posts are
				// recorded before the test reads the list.
				action.run();
				return true;
			}
		};
		return js;
	}

	void grantLocation() {
		// Granting both levels lets the map go straight to location work instead of asking for
		// permission.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION);
	}

	BranchMapFragment openMap(Bundle args) throws Exception {
		// Permission has to be granted before the fragment is created, because the map may check
		// it while it starts.
		grantLocation();
		BranchMapFragment map = new BranchMapFragment();
		map.setArguments(args);
		// Added to the back stack like a screen the user opened, so back navigation returns to the
		// previous tab content.
		main.getSupportFragmentManager().beginTransaction().replace(R.id.realtabcontent, map).addToBackStack(null).commit();
		// Allows longer than top() does, so the map's setup and first data load can run.
		StartApp.idle(1500);
		return map;
	}

	@Test
	public void listAfterStartShowsServerBranchesAndSearchNarrows() throws Exception {
		BranchListFragment list = openList();
		assertEquals(3, list.adapter.getCount());
		assertEquals(" 3劃", list.adapter.items.get(0).sectionTitle); // 三民分館 first by stroke count
		shadowOf(main).setCurrentFocus(list.searchEdit); // the user taps into the box
		list.searchEdit.setText("鳳山");
		list.searchIcon.performClick();
		assertEquals(1, list.adapter.getCount());
		assertEquals("鳳山分館", list.adapter.items.get(0).name);
	}

	@Test
	public void detailShowsAddressPhoneAndNews() throws Exception {
		BranchDetailFragment detail = openDetail("總館");
		View v = detail.contentView;
		assertEquals("高雄市前鎮區新光路61號", ((TextView) v.findViewById(R.id.lbs_address_btn)).getText().toString());
		assertEquals("07-5360238", ((TextView) v.findViewById(R.id.lbs_phone_btn)).getText().toString());
		// News arrives after the detail view, so this waits up to 50 × 200 ms = 10 s for the first
		// row.
		for (int i = 0; i < 50 && detail.newsLayout.getChildCount() == 0; i++) StartApp.idle(200);
		assertEquals(View.VISIBLE, v.findViewById(R.id.newsListViewTitle).getVisibility());
		assertEquals("年終盤點閉館公告", ((TextView) detail.newsLayout.getChildAt(0).findViewById(R.id.titleTV)).getText().toString());
		assertEquals("週\n一", ((TextView) detail.newsLayout.getChildAt(0).findViewById(R.id.week)).getText().toString());
	}

	@Test
	public void phoneWithPermissionDeniedShowsTheMessage() throws Exception {
		BranchDetailFragment detail = openDetail("總館");
		detail.phoneButton.performClick();
		ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
		// A single denied result answers the one permission the phone button asked for.
		main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
				new int[] {PackageManager.PERMISSION_DENIED});
		StartApp.idle(100);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("請先提供權限才能撥打電話", shadowOf(dialog).getMessage().toString());
	}

	@Test
	public void mapGetsTheBranchMarkers() throws Exception {
		// Granted before the address button opens the map, so the map does not stop to ask for
		// location.
		grantLocation();
		openDetail("三民分館").addressButton.performClick();
		BranchMapFragment map = (BranchMapFragment) top();
		// Taken from the map's own view before recordScripts swaps it, because the replacement
		// view has no client of its own.
		WebViewClient client = shadowOf(map.mapView).getWebViewClient();
		List<String> js = recordScripts(map, main);
		map.allLibButton.performClick();
		// Firing page-finished by hand stands for the map page loading; the scripts it sends are
		// the selected branch's marker, every branch for markParking, the centre and the info
		// window.
		client.onPageFinished(map.mapView, "file://");
		assertEquals(Arrays.asList("javascript:setSpecialColorMarker('22.6473,120.3204');",
				"javascript:markParking('22.6473,120.3204;22.6105,120.3015;22.6262,120.3573;','22.6473','120.3204');",
				"javascript:centerAt('22.6473','120.3204');",
				"javascript:showInfoWindow('0','三民分館','0');"), js);
	}

	@Test
	public void listModeOrdersBranchesByDistance() throws Exception {
		Location here = new Location(LocationManager.NETWORK_PROVIDER);
		// By the markParking coordinates, this point is about 38 m from 22.6262,120.3573, about
		// 4.4 km from 22.6473,120.3204 and about 6 km from 22.6105,120.3015, which gives the order
		// asserted below.
		here.setLatitude(22.6260); // next to 鳳山分館
		here.setLongitude(120.3570);
		shadowOf((LocationManager) main.getSystemService(Context.LOCATION_SERVICE))
				.simulateLocation(here);
		Bundle args = new Bundle();
		args.putString("keepSiteId", "KS01");
		BranchMapFragment map = openMap(args);
		map.allLibButton.performClick();
		// Menu item id 100 switches the map to its list mode, where the rows are sorted by
		// distance.
		map.onOptionsItemSelected(new RoboMenuItem(100));
		assertEquals(View.VISIBLE, map.branchListView.getVisibility());
		assertEquals("鳳山分館", map.branchAdapter.items.get(0).name);
		assertEquals("三民分館", map.branchAdapter.items.get(1).name);
		assertEquals("總館", map.branchAdapter.items.get(2).name);
		View row = map.branchAdapter.getView(0, null, map.branchListView);
		assertEquals("距40公尺", ((TextView) row.findViewById(R.id.lbs_dis_tv)).getText().toString());
	}

	@Test
	public void bookHeldByTwoBranchesListsThoseTwo() throws Exception {
		Bundle args = new Bundle();
		args.putString("marcId", "B003"); // as BookDetailFragment's "LBS" item passes it
		BranchMapFragment map = openMap(args);
		// branches stays null until the holdings answer arrives, so this polls up to 10 s before
		// reading it.
		for (int i = 0; i < 50 && map.branches == null; i++) StartApp.idle(200);
		assertEquals(2, map.branches.size());
		assertEquals("三民分館", map.branches.get(0).name);
		assertEquals("鳳山分館", map.branches.get(1).name);
	}
}
