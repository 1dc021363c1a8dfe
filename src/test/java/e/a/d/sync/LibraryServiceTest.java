/*
 * Runs the library service tasks against StubServer and checks what they leave behind. Covered are
 * login through LoginActivity, a reservation and the reserve list, start messages stored as
 * service params and charge text, and a server error shown as a toast. setUp starts the server,
 * resets ConstantClass.dataSource from its string resource and logs out the shared UserSession.
 * await drives each AsyncTask to completion by idling the main looper.
 */
package e.a.d.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import app.core.account.session.UserSession;
import app.core.handler.ApiResponse;
import app.core.parser.ListPageData;
import app.gip.data.message.KeywordMessageTask;
import app.gip.data.message.MessageTask;
import app.gip.util.AppLoginMessageListener;
import app.gip.util.ChargeMessageListener;
import app.util.ConstantClass;
import app.util.CryptoUtil;
import jaltetix.mobilegip.hylib_mhu.R;
import jaltetix.phone.gip.AppTestRunner;
import jaltetix.phone.gip.GipApplication;
import jaltetix.phone.gip.LoginActivity;

@RunWith(AppTestRunner.class)
public class LibraryServiceTest {

	@Before
	public void setUp() {
		stubserver.StubServer.start();
		// The static dataSource is set again from the resource, so every test talks to the same
		// data source.
		ConstantClass.dataSource = RuntimeEnvironment.getApplication().getString(R.string.data_source);
		UserSession.getInstance().logout();
	}

	/**
	 * Waits up to 500 rounds of 20 ms, about 10 s, and returns early if interrupted. The last idle
	 * runs whatever the task posted to the main looper as it finished.
	 */
	static void await(AsyncTask<?, ?, ?> task) {
		for (int i = 0; i < 500 && task.getStatus() != AsyncTask.Status.FINISHED; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			try { Thread.sleep(20); } catch (InterruptedException e) { return; }
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	LoginActivity login(String id, String pw, boolean keep) {
		// The action extra is the service call that the login screen sends.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class).putExtra("action", "ReaderInfoModel:ReaderLogin");
		LoginActivity activity = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
		((EditText) activity.findViewById(R.id.account)).setText(id);
		((EditText) activity.findViewById(R.id.pw)).setText(pw);
		((CheckBox) activity.findViewById(R.id.keepCb)).setChecked(keep);
		activity.findViewById(R.id.button).performClick();
		// The button click starts loginTask, and this waits for it before the caller reads its
		// results.
		await(activity.loginTask);
		return activity;
	}

	@Test
	public void loginWithRightPasswordFillsSessionAndKeepsCredentials() throws Exception {
		LoginActivity activity = login("A123456789", "pass+1234", true);
		UserSession session = UserSession.getInstance();
		assertEquals("A123456789", session.getSessionId());
		assertEquals("王小明", session.userName);
		assertEquals("2900100012345", session.cardNumber);
		File kept = new File(activity.getFilesDir(), "tmp.data");
		// tmp.data holds the account and password joined by ",", encrypted. Decrypting the read
		// bytes must give the exact typed pair.
		assertEquals("A123456789,pass+1234", new String(CryptoUtil.decrypt(CryptoUtil.readFile(kept))));
	}

	@Test
	public void wrongPasswordShowsServerTextAndLeavesNoSession() {
		LoginActivity activity = login("A123456789", "wrong", true);
		// Even with keep ticked, a refused login sets no session, shows the server's own message
		// and writes no tmp.data.
		assertFalse(activity.loginTask.loggedIn);
		assertNull(UserSession.getInstance().getSessionId());
		TextView message = ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.message);
		assertEquals("帳號或密碼錯誤，請重新輸入。", message.getText().toString());
		assertFalse(new File(activity.getFilesDir(), "tmp.data").exists());
	}

	@Test
	public void reserveAddsRowToReservationList() {
		UserSession session = UserSession.getInstance();
		// The credentials are set on the session directly, without a login, before the requests
		// are made.
		session.userId = "B987654321";
		session.password = "secret99";
		// Actions have the form module:method followed by "&parameter=name:value" parts.
		RequestTask reserve = new RequestTask(RuntimeEnvironment.getApplication(), session,
				"ReaderOperationsModel:Reserve&parameter=titleId:B004&parameter=pickupksCode:KS03", null);
		reserve.execute();
		await(reserve);
		assertEquals("success", ((ApiResponse) reserve.handler).status);

		LibraryCardTask list = new LibraryCardTask(RuntimeEnvironment.getApplication(), session,
				"ReaderInfoModel:UserReserveList&parameter=nowpage:1&parameter=pagesize:10");
		list.execute();
		await(list);
		ListPageData data = (ListPageData) list.handler;
		// After the reservation, the reserve list holds one row for the reserved title at the
		// chosen pickup branch.
		assertEquals(1, data.totalCount);
		assertEquals("原子習慣", data.rowItems.get(0).get("title"));
		assertEquals("鳳山分館", data.rowItems.get(0).get("branch"));
		assertEquals("title", data.viewTypes.get(0));
	}

	@Test
	public void startMessagesReachLoginParamsAndChargeText() {
		GipApplication app = (GipApplication) RuntimeEnvironment.getApplication();
		KeywordMessageTask task = new KeywordMessageTask(app, "MessageModel:GetMessageByKeyWord&parameter=key:webpac.AppLogin");
		// The listener stores the returned texts as service params, which the next asserts read
		// through getServiceParam.
		task.addCallback(new AppLoginMessageListener(app, task));
		task.execute();
		await(task);
		assertEquals("請輸入借書證號或身分證字號", app.getServiceParam("webpac.AppLogin.idHint"));
		assertEquals("登入後可查詢借閱、預約與續借。", app.getServiceParam("webpac.AppLogin.Message"));
		MessageTask charge = new MessageTask(app, null, "MessageModel:GetMessage&parameter=key:webpac.personal.pickOtherLib.charge");
		charge.addCallback(new ChargeMessageListener(app, charge));
		charge.execute();
		await(charge);
		// The charge message ends up in the application's name field.
		assertEquals("跨館取書每冊酌收手續費新臺幣10元。", app.name);
	}

	@Test
	public void serverErrorShowsServiceErrorToast() {
		// With no session and the non-numeric nowpage "first", the request gets HTTP 500. The
		// callback must not run, and the toast must start with service_error_msg2.
		LibraryCardTask list = new LibraryCardTask(RuntimeEnvironment.getApplication(), null,
				"BookSearchModel:BookQuery&parameter=input:x&parameter=nowpage:first");
		final boolean[] called = {false};
		list.addCallback(() -> called[0] = true);
		list.execute();
		await(list);
		assertEquals(500, list.responseCode);
		assertFalse(called[0]);
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith(
				RuntimeEnvironment.getApplication().getString(R.string.service_error_msg2)));
	}
}
