package jaltetix.phone.gip;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import app.util.CryptoUtil;
import jaltetix.mobilegip.hylib_mhu.R;

/**
 * Starts the app as its launcher does: the stand-in server, then IndexCheck, following every
 * Activity it starts until one starts no other; prints the visible texts of that screen and saves
 * a screenshot (target/screen.png, or -Dscreenshot=PATH).
 * Run: mvn -B -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class StartApp {

	public static void main(String[] args) {
		System.exit(JUnitCore.runClasses(StartApp.class).wasSuccessful() ? 0 : 1);
	}

	@Test
	public void start() throws Exception {
		stubserver.StubServer.start();
		Activity screen = run(new Intent(Intent.ACTION_MAIN), IndexCheck.class);
		System.out.println("== " + screen.getClass().getSimpleName());
		View root = screen.getWindow().getDecorView();
		printTexts(root);
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File png = new File(System.getProperty("screenshot", "target/screen.png"));
		png.getAbsoluteFile().getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screenshot: " + png.getAbsolutePath());
	}

	/**
	 * Launches the Activity with the intent and follows the Activities each one starts; returns the
	 * last one, once it has stayed 3 s without starting another.
	 */
	public static Activity run(Intent intent, Class<? extends Activity> first) throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Robolectric's AssetManager.list also names the files of sub-folders ("images/bg01.png"),
		// which IndexCheck's copy takes for files of the folder itself: their folders are made
		// here, as the copy makes them on Android.
		Context context = RuntimeEnvironment.getApplication();
		String folder = context.getString(R.string.assets_folder);
		for (String name : context.getAssets().list(folder)) {
			if (name.contains("/")) {
				new File(CryptoUtil.getStoragePath(context) + name).getParentFile().mkdirs();
			}
		}
		Activity activity = Robolectric.buildActivity(first, intent).setup().get();
		System.out.println("-> " + first.getSimpleName());
		for (int quiet = 0; quiet < 30; quiet++) {
			idle(100);
			Intent next = shadowOf(activity).getNextStartedActivity();
			if (next != null) {
				Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
				System.out.println("-> " + cls.getSimpleName());
				activity = Robolectric.buildActivity(cls, next).setup().get();
				quiet = 0;
			}
		}
		return activity;
	}

	/** Lets background work run for ms milliseconds and the main looper handle what it posted. */
	public static void idle(long ms) throws InterruptedException {
		Thread.sleep(ms);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	static void printTexts(View view) {
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0 && view.getGlobalVisibleRect(new Rect())) {
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
