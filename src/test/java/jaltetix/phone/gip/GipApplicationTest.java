/*
 * Checks getServiceParam's lookup order. Known keys with no saved value fall back to their string
 * resources, or to "" for the login message, and unknown keys give null. A value saved in the
 * "paramsOfService" preferences replaces the fallback.
 */
package jaltetix.phone.gip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import jaltetix.mobilegip.hylib_mhu.R;

@RunWith(AppTestRunner.class)
public class GipApplicationTest {

	@Test
	public void serviceParamPrefersSavedValueThenResource() {
		GipApplication app = (GipApplication) RuntimeEnvironment.getApplication();
		assertEquals(app.getString(R.string.hylib_login_id_hint), app.getServiceParam("webpac.AppLogin.idHint"));
		assertEquals(app.getString(R.string.website_forget_pw), app.getServiceParam("webpac.AppLogin.btnLink.Url"));
		assertEquals("", app.getServiceParam("webpac.AppLogin.Message"));
		assertNull(app.getServiceParam("webpac.AppLogin.other"));
		// apply updates the preferences' in-memory values at once, so the read right after it
		// already sees "PIN".
		app.getSharedPreferences("paramsOfService", Context.MODE_PRIVATE).edit()
				.putString("webpac.AppLogin.pwdHint", "PIN").apply();
		assertEquals("PIN", app.getServiceParam("webpac.AppLogin.pwdHint"));
	}
}
