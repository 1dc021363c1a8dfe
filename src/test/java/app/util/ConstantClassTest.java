/*
 * Checks two ConstantClass helpers. loadImage must decode a local PNG into an ImageView and hide
 * its ProgressBar. readMenuAttributes must copy a menu XML element into a Bundle, with
 * selected_icon taken from icon when the element has none.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;

import jaltetix.phone.gip.AppTestRunner;

@RunWith(AppTestRunner.class)
public class ConstantClassTest {

	/** loadImage shows the image in the ImageView and hides the ProgressBar once it is ready. */
	@Test
	public void loadImageFillsViewAndHidesProgress() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// A real 8×8 red PNG is written to the cache directory, so loadImage gets an existing file
		// path to decode.
		File png = new File(activity.getCacheDir(), "cover.png");
		Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.RED);
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		FrameLayout root = new FrameLayout(activity);
		ImageView image = new ImageView(activity);
		ProgressBar progress = new ProgressBar(activity);
		// The image gets a fixed 40×40 size, and the views are attached and the looper idled
		// before loading so the layout has run.
		root.addView(image, new FrameLayout.LayoutParams(40, 40));
		root.addView(progress);
		activity.setContentView(root);
		shadowOf(Looper.getMainLooper()).idle();

		ConstantClass.loadImage(activity, png.getAbsolutePath(), image, progress);
		// Up to 100 rounds each advance the main looper by 50 ms and sleep 20 ms of real time for
		// the background decode. The loop stops as soon as the bar is GONE, and the assertions
		// after it fail if it never was.
		for (int i = 0; i < 100 && progress.getVisibility() != View.GONE; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(20);
		}
		assertEquals(View.GONE, progress.getVisibility());
		assertNotNull(image.getDrawable());
	}

	/** A menu item without selected_icon takes its icon as the selected one. */
	@Test
	public void readMenuAttributesFallsBackToIconForSelectedIcon() throws Exception {
		// Parses an inline element that has icon but no selected_icon.
		Element item = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new ByteArrayInputStream("<item id=\"m_a\" icon=\"images/icon_list.png\" />".getBytes("UTF-8")))
				.getDocumentElement();
		Bundle data = ConstantClass.readMenuAttributes(new Bundle(), item);
		assertEquals("images/icon_list.png", data.getString("selected_icon"));
	}
}
