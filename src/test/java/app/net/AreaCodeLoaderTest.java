/*
 * Checks that AreaCodeLoader, built with the application context, reads the area-code sheet from
 * app storage and groups its rows by city. The test copies the asset into the storage path first,
 * because the loader reads from there. It then checks the city order and that cityNames and
 * areaGroups have the same length, matched by index.
 */
package app.net;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Arrays;

import app.util.CryptoUtil;
import jaltetix.phone.gip.AppTestRunner;

@RunWith(AppTestRunner.class)
public class AreaCodeLoaderTest {

	/** The shipped sheet, copied to storage with the assets, is grouped by city in sheet order. */
	@Test
	public void groupsShippedRowsByCity() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// Files.copy without a replace option fails if this file already exists, so the test
		// relies on storage starting empty.
		File target = new File(CryptoUtil.getStoragePath(app) + "area_code_data.xls");
		target.getParentFile().mkdirs();
		try (InputStream in = app.getAssets().open("hylib_mhu/area_code_data.xls")) {
			Files.copy(in, target.toPath());
		}
		AreaCodeLoader loader = new AreaCodeLoader(app);
		assertEquals(Arrays.asList("臺北市", "新北市", "桃園市", "臺中市", "臺南市", "高雄市"), loader.cityNames);
		assertEquals(loader.cityNames.size(), loader.areaGroups.size());
		// Each area entry is the district name followed by its postal code in brackets.
		assertEquals("中正區(100)", loader.areaGroups.get(0).get(0));
		// Index 5 is the sixth city, so the group holds that city's rows in sheet order.
		assertEquals(Arrays.asList("新興區(800)", "苓雅區(802)", "鳳山區(830)"), loader.areaGroups.get(5));
	}
}
