/*
 * Tests the start-up path that begins with IndexCheck under Robolectric. Each test starts
 * IndexCheck with a MAIN intent through StartApp.run, then checks which screen it lands on
 * (MainTabActivity, Guide or IndexPage) and what state is left behind: copied assets under the
 * storage path, the COPY_FILE_STATE preference, and the tab or grid counts. The expected counts
 * come from the element children of the first Menu element of menu.xml, as MenuXmlLoader reads it.
 * The grid-home tests start once so that menu.xml exists in storage, rewrite it, and then start
 * again.
 */
package jaltetix.phone.gip;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.GridView;

import java.io.File;
import java.nio.file.Files;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import app.util.ConstantClass;
import app.util.CryptoUtil;
import app.util.MenuXmlLoader;
import jaltetix.mobilegip.hylib_mhu.R;

/** Issue 6: the start from the launcher IndexCheck to the tabs. */
@RunWith(AppTestRunner.class)
public class StartTest {
	Context app = RuntimeEnvironment.getApplication();

	/** The items of the Menu of menu.xml. */
	int menuItems() {
		// Only element nodes are counted, so whitespace text and comments between the Menu's items
		// are ignored; this is the expected number of tabs and grid cells.
		NodeList children = MenuXmlLoader.getInstance().getXmlRoot(app).getElementsByTagName("Menu").item(0).getChildNodes();
		int n = 0;
		for (int i = 0; i < children.getLength(); i++) {
			n += children.item(i).getNodeType() == Node.ELEMENT_NODE ? 1 : 0;
		}
		return n;
	}

	/**
	 * Runs before each test: starts the local StubServer and reports external storage as mounted,
	 * so any code that checks the storage state sees it as available.
	 */
	@Before
	public void server() {
		stubserver.StubServer.start();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/**
	 * showGuide is static and shared by every test; if one test left it true, later starts would
	 * land on Guide instead of the tabs.
	 */
	@After
	public void reset() {
		ConstantClass.showGuide = false;
	}

	/**
	 * The default is true, so a missing key counts as a copy still pending; false appears only
	 * once the start has written it after copying.
	 */
	boolean copyPending() {
		return app.getSharedPreferences("USER_SETTING", Context.MODE_PRIVATE).getBoolean("COPY_FILE_STATE", true);
	}

	@Test
	public void firstStartCopiesAssetsAndShowsOneTabPerMenuItem() throws Exception {
		Activity screen = StartApp.run(new Intent(Intent.ACTION_MAIN), IndexCheck.class);
		assertTrue(screen instanceof MainTabActivity);
		assertTrue(new File(CryptoUtil.getStoragePath(app) + "images/bg01.png").isFile());
		assertFalse(copyPending());
		assertEquals(menuItems(), MainTabActivity.tabHost.getTabWidget().getTabCount());
		assertEquals("m_list", MainTabActivity.tabHost.getCurrentTabTag());
	}

	@Test
	public void dueGuideIsShownAndSkipOpensTheTabs() throws Exception {
		ConstantClass.showGuide = true; // as IndexCheck sets it after a copy with R.bool.should_display_guide
		Activity guide = StartApp.run(new Intent(Intent.ACTION_MAIN), IndexCheck.class);
		assertTrue(guide instanceof Guide);
		assertEquals(2, ((Guide) guide).pagerAdapter.getCount());
		// Skip is expected to start MainTabActivity on the m_list item and to finish the guide,
		// which the next three assertions check.
		guide.findViewById(R.id.btn_skip).performClick();
		Intent next = shadowOf(guide).getNextStartedActivity();
		assertEquals(MainTabActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("m_list", next.getStringExtra("id"));
		assertTrue(guide.isFinishing());
	}

	@Test
	public void gridHomeCellOpensItsTab() throws Exception {
		StartApp.run(new Intent(Intent.ACTION_MAIN), IndexCheck.class);
		File menu = new File(CryptoUtil.getStoragePath(app) + "menu.xml");
		// Only the exact text displayGridHome="false" is replaced; if the copied menu.xml spells
		// it otherwise, the second start does not reach IndexPage and the next assertion fails.
		Files.write(menu.toPath(), new String(Files.readAllBytes(menu.toPath()), "UTF-8")
				.replace("displayGridHome=\"false\"", "displayGridHome=\"true\"").getBytes("UTF-8"));
		Activity page = StartApp.run(new Intent(Intent.ACTION_MAIN), IndexCheck.class);
		assertTrue(page instanceof IndexPage);
		GridView grid = page.findViewById(R.id.inde_grid_view);
		assertEquals(menuItems(), grid.getAdapter().getCount());
		// Position 1 is the second grid cell; its tab is asserted below as m_tmpl.
		grid.performItemClick(null, 1, 1);
		Intent next = shadowOf(page).getNextStartedActivity();
		// The started intent is only recorded, not run, so the test builds MainTabActivity from it
		// itself to inspect the tabs.
		Robolectric.buildActivity(MainTabActivity.class, next).setup();
		// Entered from the grid, the tab bar has one tab more than the menu has items: the Home
		// tab at index 0, which is clicked below.
		assertEquals(menuItems() + 1, MainTabActivity.tabHost.getTabWidget().getTabCount());
		assertEquals("m_tmpl", MainTabActivity.tabHost.getCurrentTabTag());
		MainTabActivity.tabViews.get(0).performClick(); // the Home tab: its icon of "Weekly News" opens that tab
		StartApp.idle(100);
		ViewGroup cells = MainTabActivity.instance.findViewById(R.id.menuItemContainer);
		int icon = 0;
		// Looks for the cell whose tag is an Element with id m_tpml2, skipping cells with other
		// tags; with no such cell, the loop ends in an exception instead of an assertion failure.
		while (!(cells.getChildAt(icon).getTag() instanceof Element) || !"m_tpml2".equals(((Element) cells.getChildAt(icon).getTag()).getAttribute("id"))) {
			icon++;
		}
		cells.getChildAt(icon).performClick();
		StartApp.idle(100);
		assertEquals("m_tpml2", MainTabActivity.tabHost.getCurrentTabTag());
		assertTrue(MainTabActivity.instance.getSupportFragmentManager().findFragmentById(R.id.realtabcontent) instanceof app.menu.ItemListFragment);
	}

	@Test
	public void gridHomeWithoutMenuBackgroundShowsEveryCellAndLeavesVolumeKeys() throws Exception {
		StartApp.run(new Intent(Intent.ACTION_MAIN), IndexCheck.class);
		File menu = new File(CryptoUtil.getStoragePath(app) + "menu.xml");
		Files.write(menu.toPath(), new String(Files.readAllBytes(menu.toPath()), "UTF-8")
				.replace("displayGridHome=\"false\"", "displayGridHome=\"true\"")
				.replace(" backgroundimage=\"images/menu_bg.png\"", "").getBytes("UTF-8"));
		Activity page = StartApp.run(new Intent(Intent.ACTION_MAIN), IndexCheck.class);
		assertTrue(page instanceof IndexPage);
		GridView grid = page.findViewById(R.id.inde_grid_view);
		assertEquals(menuItems(), grid.getAdapter().getCount());
		// false from onKeyDown means the page does not consume volume keys and leaves them to
		// default handling.
		assertFalse(page.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
	}

	@Test
	public void titleGradientShiftsEachChannelAndKeepsAlpha() {
		// Worked example: 1777446 is 0x1B1F26, and subtracting it channel by channel from white
		// gives FF-1B=E4, FF-1F=E0, FF-26=D9 with alpha kept at FF; the second colour stays plain
		// white.
		GradientDrawable white = MainTabActivity.createGradientBackground("#FFFFFF", 1777446, true, 0, 0);
		assertArrayEquals(new int[]{0xFFE4E0D9, 0xFFFFFFFF}, white.getColors());
	}

	@Test
	public void failedCopyWarnsAndIsRetriedNextStart() throws Exception {
		// a file where the copied folder goes: nothing can be written below it
		new File(CryptoUtil.getAssetsFolderPath(app)).createNewFile();
		// The copy fails here, yet start-up still goes on to the tabs after showing the
		// sdcard_no_space toast.
		Activity screen = StartApp.run(new Intent(Intent.ACTION_MAIN), IndexCheck.class);
		assertEquals(app.getString(R.string.sdcard_no_space), ShadowToast.getTextOfLatestToast());
		// The flag stays true, so the next start tries the copy again.
		assertTrue(copyPending());
		assertTrue(screen instanceof MainTabActivity);
	}
}
