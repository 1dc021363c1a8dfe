package jaltetix.phone.gip;

import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.widget.ListView;

import java.io.File;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import app.menu.MenuListFragment;
import app.util.ConstantClass;
import app.util.CryptoUtil;
import jaltetix.mobilegip.hylib_mhu.R;

/** Test helpers shared by the screen tests: the tab screen opened as IndexCheck opens it, and a bounded wait. */
public class TabScreens {

	/** Opens the tabs on the menu.xml item id, with the stand-in server running, as IndexCheck does. */
	public static MainTabActivity open(String id) throws Exception {
		stubserver.StubServer.start();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Context context = RuntimeEnvironment.getApplication();
		ConstantClass.loadSettings(context);
		new File(CryptoUtil.getStoragePath(context)).mkdirs();
		Intent intent = new Intent().putExtra("id", id).putExtra("position", 0);
		MainTabActivity activity = Robolectric.buildActivity(MainTabActivity.class, intent).setup().get();
		StartApp.idle(100);
		return activity;
	}

	/** Taps the row with this title of the menu list that the activity shows. */
	public static void tapMenuRow(MainTabActivity activity, String title) throws Exception {
		MenuListFragment menu = (MenuListFragment) activity.getSupportFragmentManager().findFragmentById(R.id.realtabcontent);
		int row = 0;
		while (!title.equals(menu.items.get(row).get("title"))) {
			row++;
		}
		ListView list = menu.getView().findViewById(R.id.listView);
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
		StartApp.idle(100);
	}

	/** Lets the app work until done holds (10 s at most), and asserts it. */
	public static void await(BooleanSupplier done) throws Exception {
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
			StartApp.idle(100);
		}
		assertTrue(done.getAsBoolean());
	}
}
