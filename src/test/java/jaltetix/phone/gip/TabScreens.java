package jaltetix.phone.gip;

import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import java.io.File;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import app.util.ConstantClass;
import app.util.CryptoUtil;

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

	/** Lets the app work until done holds (10 s at most), and asserts it. */
	public static void await(BooleanSupplier done) throws Exception {
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
			StartApp.idle(100);
		}
		assertTrue(done.getAsBoolean());
	}
}
