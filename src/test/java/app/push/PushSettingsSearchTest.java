package app.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.core.account.session.UserSession;
import app.net.LanguageManager;
import jaltetix.mobilegip.hylib_mhu.R;
import jaltetix.phone.gip.AppTestRunner;
import jaltetix.phone.gip.MainTabActivity;
import jaltetix.phone.gip.StartApp;
import jaltetix.phone.search.SearchBar;
import jaltetix.phone.targettype.TargetTypeSetting;

/** Issue 13: push registration, the settings screen and the search bar, from the running app. */
@RunWith(AppTestRunner.class)
public class PushSettingsSearchTest {
	Context app = RuntimeEnvironment.getApplication();
	Activity main;

	/**
	 * The server is started before the launch so the app's start-up requests get answers, and the
	 * logout clears the shared UserSession so each test begins with no reader logged in.
	 */
	@Before
	public void start() throws Exception {
		stubserver.StubServer.start();
		UserSession.getInstance().logout();
		main = StartApp.run(new Intent(Intent.ACTION_MAIN), jaltetix.phone.gip.IndexCheck.class);
		assertTrue(main instanceof MainTabActivity);
	}

	/**
	 * Returns "" when no token has been saved, which would make kept query with an empty
	 * deviceToken.
	 */
	String token() {
		return app.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).getString("gcmTokenId", "");
	}

	/** What the server keeps for this device under path (/push/register or /push/nodes), or null. */
	String kept(String path) throws Exception {
		// A response code other than 200 means the server keeps nothing for this token, and the
		// method returns null, which await reads as "not yet".
		java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(
				"http://127.0.0.1:18080" + path + "?deviceToken=" + token()).openConnection();
		if (c.getResponseCode() != 200) return null;
		try (java.io.InputStream in = c.getInputStream()) {
			return new String(in.readAllBytes(), "UTF-8");
		}
	}

	/**
	 * Polls up to 100 times with 100 ms of idling between tries, about 10 s in all, and returns
	 * the first non-null value. If none comes, it returns one last call's result, which may still
	 * be null, so callers assert on what they get.
	 */
	static <T> T await(Callable<T> probe) throws Exception {
		for (int i = 0; i < 100; i++) {
			T value = probe.call();
			if (value != null) return value;
			StartApp.idle(100);
		}
		return probe.call();
	}

	/** Taps the row of the shown menu list (tab m_list) whose text is given. */
	void tapMenuRow(String text) throws Exception {
		// Each adapter item is a Map whose "title" holds the row text, and the first match is
		// clicked. The position is passed as both position and id, and the 300 ms idle lets the
		// click's work run before the caller looks at the result.
		ListView list = main.findViewById(R.id.listView);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (text.equals(((Map<?, ?>) list.getAdapter().getItem(i)).get("title"))) {
				list.performItemClick(null, i, i);
				StartApp.idle(300);
				return;
			}
		}
		throw new AssertionError("no row " + text);
	}

	@Test
	public void loginRegistersTheDeviceWithTheReadersId() throws Exception {
		// Registration is stored under this token, so an empty token would make the later lookup
		// meaningless.
		assertTrue(token().length() > 0);
		tapMenuRow("Member Login");
		main.findViewById(R.id.edit_account).requestFocus();
		((TextView) main.findViewById(R.id.edit_account)).setText("B987654321");
		((TextView) main.findViewById(R.id.edit_pwd)).setText("secret99");
		main.findViewById(R.id.btn_login).performClick();
		// Waits until the server holds a registration record for this device, which the login only
		// sends in the background.
		String device = await(() -> kept("/push/register"));
		assertNotNull(device);
		// startsWith compares raw JSON text, so the check depends on userId coming first and OS
		// second, with userId equal to the typed account.
		assertTrue(device, device.startsWith("{\"userId\":\"B987654321\",\"OS\":\"Android\""));
	}

	TargetTypeSetting openSettings() throws Exception {
		tapMenuRow("Settings");
		// Under Robolectric the menu tap only records the started intent, so the settings screen
		// is built here from that exact intent.
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(TargetTypeSetting.class.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(TargetTypeSetting.class, next).setup().get();
	}

	String settingRow(TargetTypeSetting screen, int position) {
		ListView list = screen.findViewById(R.id.listView);
		View row = list.getAdapter().getView(position, null, list);
		return ((TextView) row.findViewById(R.id.txt_item_name)).getText() + "=" + ((TextView) row.findViewById(R.id.txt_item_value)).getText();
	}

	@Test
	public void chosenNotificationNodesAreSentSavedAndShownAgain() throws Exception {
		TargetTypeSetting screen = openSettings();
		// Row 1 is the notification branch row, and the empty text after "=" shows that no branch
		// is chosen yet.
		assertEquals("通知分館=", settingRow(screen, 1));
		ListView list = screen.findViewById(R.id.listView);
		// Opens the multi-choice dialog, ticks its first and third entries and confirms with the
		// positive button.
		list.performItemClick(null, 1, 1);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		dialog.getListView().performItemClick(null, 0, 0);
		dialog.getListView().performItemClick(null, 2, 2);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The codes expected for dialog entries 0 and 2, as the exact JSON array text the server
		// should keep.
		String nodes = "[\"KS01\",\"KS03\"]";
		// The probe turns non-null only once the server body equals nodes. The assertion that
		// follows reports the actual body if the wait timed out.
		await(() -> nodes.equals(kept("/push/nodes")) ? nodes : null);
		assertEquals(nodes, kept("/push/nodes"));
		assertEquals(new HashSet<String>(Arrays.asList("KS01", "KS03")), app.getSharedPreferences("settings", Context.MODE_PRIVATE)
				.getStringSet("notification_nodes", null));

		LanguageManager.init(app); // as the next start reads the settings again
		// After the settings are reloaded, the row's value lists the names of both chosen branches
		// joined by ", ".
		assertEquals("通知分館=總館, 鳳山分館", settingRow(openSettings(), 1));
	}

	@Test
	public void extraSettingRowOpensItsCpPage() throws Exception {
		TargetTypeSetting screen = openSettings();
		ListView list = screen.findViewById(R.id.listView);
		// Clicked the same way as the notification row, but row 2 opens a page in the screen's
		// fragment container instead of a dialog.
		list.performItemClick(null, 2, 2); // the first "type:id" of setting_additional_node_id
		androidx.fragment.app.Fragment page = await(() -> screen.getSupportFragmentManager().findFragmentById(R.id.fragment_container));
		assertTrue(page instanceof app.listpage.HtmlTargetFragment);
		// The resource entry has the form "cp:" plus an id, so the page must have received the id
		// of the first extra node as its targetId.
		assertEquals(app.getResources().getStringArray(R.array.setting_additional_node_id)[0],
				"cp:" + page.getArguments().getString("targetId"));
		// The page's view is created after the fragment is attached, so it is awaited separately.
		assertNotNull(await(() -> page.getView()));
	}

	@Test
	public void searchTypedInTheBarNarrowsTheListAndCancelRestoresIt() throws Exception {
		// Switches to the news tab through the static tabHost, as a tab tap would.
		MainTabActivity.tabHost.setCurrentTabByTag("m_lp");
		androidx.fragment.app.Fragment news = await(() -> ((MainTabActivity) main).getSupportFragmentManager().findFragmentByTag("m_lp"));
		// Waits until the list has at least one row, so all is a real count that narrowing can be
		// compared with.
		ListView list = await(() -> {
			ListView v = news.getView() == null ? null : news.getView().findViewById(R.id.listView);
			return v != null && v.getAdapter() != null && v.getAdapter().getCount() > 0 ? v : null;
		});
		int all = list.getAdapter().getCount();
		SearchBar bar = news.getView().findViewById(R.id.cabinetSearchBar);
		bar.searchEditText.requestFocus();
		// The keyword has spaces around it. Any non-empty text must make the cancel button
		// visible.
		bar.searchEditText.setText(" 閉館 ");
		assertEquals(View.VISIBLE, bar.cancelButton.getVisibility());
		// The search action starts the filtering. The await below returns only once the count
		// drops below all, and the check that follows proves at least one row matched.
		bar.searchEditText.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		int narrowed = await(() -> {
			ListView l = news.getView().findViewById(R.id.listView);
			return l.getAdapter().getCount() < all ? l.getAdapter().getCount() : null;
		});
		assertTrue(narrowed > 0);
		bar = news.getView().findViewById(R.id.cabinetSearchBar);
		// Cancel must empty the field and bring the list back to exactly all rows.
		bar.cancelButton.performClick();
		assertEquals("", bar.searchEditText.getText().toString());
		assertEquals(Integer.valueOf(all), await(() -> {
			ListView l = news.getView().findViewById(R.id.listView);
			return l.getAdapter().getCount() == all ? all : null;
		}));
	}
}
