/*
 * Exercises the reader's account screens of MainTabActivity under Robolectric: login from the
 * Services list and from tabs, saved accounts, the library card with its QR code, reader-info
 * settings, the message lists and card application. Each test starts logged out, drives the
 * fragments in R.id.realtabcontent through clicks followed by idling, and uses await to wait for
 * server answers before checking dialogs, views and UserSession fields. Native graphics mode gives
 * bitmaps real pixels, which the card test needs in order to decode the QR image and recompute its
 * four-digit check value. Helpers find tabs by their position in the menu document and read dialog
 * text from the platform message view.
 */
package app.account.ui;

import static jaltetix.phone.gip.TabScreens.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.File;
import java.util.Arrays;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import app.core.account.session.UserSession;
import app.listpage.HtmlTargetFragment;
import app.menu.MenuListFragment;
import app.util.ConstantClass;
import app.util.CryptoUtil;
import jaltetix.mobilegip.hylib_mhu.R;
import jaltetix.phone.gip.AppTestRunner;
import jaltetix.phone.gip.MainTabActivity;
import jaltetix.phone.gip.StartApp;
import jaltetix.phone.gip.TabScreens;

/** Issue 9: the reader's login, saved accounts, library card / QR code and reader info, against the stand-in server. */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReaderAccountTest {
	/**
	 * Set by open or openLogin; content, tapTab and every check on screens need one of these to
	 * have run first.
	 */
	MainTabActivity activity;

	@Before
	public void loggedOut() {
		// UserSession is a shared singleton, so each test begins without a session id.
		UserSession.getInstance().logout();
	}

	/** Opens the tabs on the menu item as IndexCheck does; returns what the tab shows. */
	Fragment open(String id) throws Exception {
		activity = TabScreens.open(id);
		return content();
	}

	Fragment content() {
		return activity.getSupportFragmentManager().findFragmentById(R.id.realtabcontent);
	}


	static void click(View view) throws Exception {
		view.performClick();
		// Idling after the click lets posted work and fragment transactions run before the caller
		// reads the screen.
		StartApp.idle(100);
	}

	/** The "Member Login" row of the Services list opens the login screen. */
	LoginFragment openLogin() throws Exception {
		MenuListFragment list = (MenuListFragment) open("m_list");
		ListView rows = list.getView().findViewById(R.id.listView);
		// Clicks position 0 of the Services list; no row view is passed.
		rows.performItemClick(null, 0, 0);
		StartApp.idle(100);
		return (LoginFragment) content();
	}

	static void login(LoginFragment f, String id, String pw) throws Exception {
		// The account field takes focus before its text is set; savedAccountIsListedAndPicked
		// reads that focus to decide whether the id is shown in full or masked.
		f.accountInput.requestFocus();
		f.accountInput.setText(id);
		f.passwordInput.setText(pw);
		click(f.loginButton);
	}

	/** Waits until the latest AlertDialog shows this message. */
	static void awaitDialog(String message) throws Exception {
		// Requires the whole message to match exactly, not just part of it.
		await(() -> ShadowAlertDialog.getLatestAlertDialog() != null && message.equals(dialogText(ShadowAlertDialog.getLatestAlertDialog())));
	}

	static String dialogText(Dialog dialog) {
		// Reads the platform message view; a dialog without one makes this throw
		// NullPointerException.
		return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
	}

	@Test
	public void loginShowsGreetingAndBadgeThenLeaves() throws Exception {
		LoginFragment f = openLogin();
		// The id is given with a leading space and in lower case; the checks below expect it
		// trimmed and upper-cased in the session.
		login(f, " c246813579", "card2468");
		// Waits both for a session id and for the login screen to be replaced.
		await(() -> UserSession.getInstance().getSessionId() != null && !(content() instanceof LoginFragment));
		assertEquals("C246813579", UserSession.getInstance().userId);
		Dialog greeting = ShadowDialog.getLatestDialog();
		assertTrue(greeting.isShowing());
		assertEquals("Hello ~ 陳大文\n陳大文 您好，目前借閱 0 冊。", dialogText(greeting));
		// The count badge sits on the first tab's view.
		TextView badge = MainTabActivity.tabViews.get(0).findViewById(R.id.count);
		assertEquals(View.VISIBLE, badge.getVisibility());
		assertEquals("1", badge.getText().toString());
		// The topic names use the id in lower case, unlike the session's userId.
		assertTrue(FirebaseMessaging.topics.containsAll(Arrays.asList("all_registered", "user_c246813579")));
	}

	@Test
	public void wrongPasswordShowsServerErrorAndStays() throws Exception {
		LoginFragment f = openLogin();
		login(f, "C246813579", "wrong");
		// The server's exact error text is expected; no session is created and the login screen
		// stays.
		awaitDialog("帳號或密碼錯誤，請重新輸入。");
		assertNull(UserSession.getInstance().getSessionId());
		assertTrue(content() instanceof LoginFragment);
	}

	@Test
	public void emptyIdIsRefusedWithoutRequest() throws Exception {
		LoginFragment f = openLogin();
		login(f, "  ", "card2468");
		// An id of spaces only is refused with a toast.
		assertEquals("帳號或密碼未填", ShadowToast.getTextOfLatestToast());
		// loginTask stays null, which shows no login request was started.
		assertNull(f.loginTask);
	}

	@Test
	public void savedAccountIsListedAndPicked() throws Exception {
		LoginFragment f = openLogin();
		// Each pass adds an account through ApplyFragment and returns to the login screen; the
		// nicknames become "Nc" and "Na" from the first letter of each id.
		for (String account : new String[] {"c246813579", "a123456789"}) {
			click(f.addAccountButton);
			ApplyFragment form = (ApplyFragment) content();
			form.nicknameEdit.setText("N" + account.charAt(0));
			form.accountEdit.setText(account);
			click(form.rootView.findViewById(R.id.saveBtn));
			// Saving replaces the screen, so the login fragment is fetched again.
			f = (LoginFragment) content();
		}
		assertEquals("A123456789", f.selectedAccount); // the account just added
		assertEquals(2, f.accountAdapter.getItemCount());
		click(f.selectAccountButton);
		assertEquals(View.VISIBLE, f.pickAccountSection.getVisibility());
		// Row 0 holds the first account saved, the "Nc" one, so the list keeps the order in which
		// accounts were saved.
		View first = f.accountList.findViewHolderForAdapterPosition(0).itemView;
		assertEquals("Nc", ((TextView) first.findViewById(R.id.nicknameTV)).getText().toString());
		click(first);
		assertEquals("C246813579", f.selectedAccount);
		// With focus the full id shows; without it the id is masked to three leading characters
		// and the last one, so "C246813579" becomes "C24", six asterisks and "9".
		assertEquals(f.accountInput.hasFocus() ? "C246813579" : "C24******9", f.accountInput.getText().toString());
		assertEquals(View.GONE, f.pickAccountSection.getVisibility());
	}

	/** My Library tab: an account added there is listed, and its delete icon removes it. */
	@Test
	public void accountManagerAddsAndDeletesSavedAccount() throws Exception {
		AccountManagerFragment manager = (AccountManagerFragment) open("m_accounts");
		click(manager.rootView.findViewById(R.id.btn_add_account));
		ApplyFragment form = (ApplyFragment) content();
		form.nicknameEdit.setText("Home");
		form.accountEdit.setText("b987654321");
		click(form.rootView.findViewById(R.id.saveBtn));
		manager = (AccountManagerFragment) content();
		assertEquals(1, manager.accountListLayout.getChildCount());
		View row = manager.accountListLayout.getChildAt(0);
		// Saved ids are shown in upper case.
		assertEquals("B987654321", ((TextView) row.findViewById(R.id.accountTV)).getText().toString());
		click(row.findViewById(R.id.deleteIV));
		assertEquals(0, manager.accountListLayout.getChildCount());
	}

	/** Library Card tab (needLogin): login first, then the card page; its QR code decodes to the reader's card number. */
	@Test
	public void cardPageAfterLoginShowsQrCodeOfCardNumberAndLogsOut() throws Exception {
		// The needLogin tab shows a LoginFragment first, so login runs there and the card page
		// follows.
		login((LoginFragment) open("m_borrowcard"), "C246813579", "card2468");
		// System brightness is given a value before the card page opens; the check near the end
		// expects the window's own brightness override to be cleared once the QR screen is left.
		Settings.System.putInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 100);
		await(() -> content() instanceof QrCodeOptionFragment && content().getView() != null);
		QrCodeOptionFragment card = (QrCodeOptionFragment) content();
		assertEquals("陳大文 您好", card.txv_user_name.getText().toString());
		// The card page's notice arrives after the page is shown, so the test waits for it.
		await(() -> card.txt_library_card_content.getText().toString().equals("請於借書時出示此數位借閱證，效力與實體借閱證相同。"));

		click(card.generateQrCodeButton);
		MyQrCodeFragment qr = (MyQrCodeFragment) content();
		ImageView image = qr.rootView.findViewById(R.id.imageQRCode);
		await(() -> image.getDrawable() != null);
		Bitmap bitmap = ((BitmapDrawable) image.getDrawable()).getBitmap();
		int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
		bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
		// The bitmap's pixels are passed to QRCodeReader as luminance data to recover the encoded
		// text.
		String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
				new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
		// The QR text is the card number, "~~", a timestamp, ";;" and four digits.
		assertTrue(text, text.matches("2900100024680~~\\d{4}/\\d\\d/\\d\\d \\d\\d:\\d\\d:\\d\\d;;\\d{4}"));
		// Only the text before ";;" goes into the check; Base64.DEFAULT ends its output with a
		// newline.
		byte[] b64 = Base64.encode(text.substring(0, text.indexOf(";;")).getBytes(), Base64.DEFAULT);
		int[] weights = {13, 17, 19, 23, 29, 31, 37, 41, 43, 47};
		int sum = 0;
		// Adds up the Base64 bytes, weighted in turn by the ten primes, and stops at the first
		// newline; the text before ";;" is 34 characters, so all 48 of its Base64 characters come
		// before that newline.
		for (int i = 0; i < b64.length && b64[i] != '\n'; i++) {
			sum += b64[i] * weights[i % 10];
		}
		// The last four digits are the sum modulo 10000, padded with zeros; a sum of 123456 would
		// give "3456".
		assertEquals(String.format("%04d", sum % 10000), text.substring(text.length() - 4));
		// The logged-in line shows the card number followed by the reader's name in parentheses.
		assertEquals("2900100024680(陳大文)", ((TextView) qr.rootView.findViewById(R.id.txtLoggedInUser)).getText().toString());

		Timer countDown = qr.timer; // another screen and back: the countdown of the new view replaces it
		Bundle book = new Bundle();
		book.putString("targetType", "hylib");
		book.putString("method", "GetBookDetail");
		book.putString("action", "BookSearchModel:GetBookDetail&parameter=id:B004");
		// Opening a book detail takes the QR screen out of view.
		ConstantClass.openTarget(activity, book);
		StartApp.idle(100);
		activity.getSupportFragmentManager().popBackStack();
		// A new Timer object shows that the view which came back started its own countdown.
		await(() -> qr.timer != countDown);
		// java.util.Timer throws IllegalStateException from schedule once it is cancelled, which
		// proves the old countdown was stopped.
		assertThrows(IllegalStateException.class, () -> countDown.schedule(new TimerTask() {
			public void run() {
			}
		}, 0)); // cancelled

		// The second pop returns to the card page.
		activity.getSupportFragmentManager().popBackStack();
		StartApp.idle(100);
		// Leaving the QR screen must reset the window brightness to BRIGHTNESS_OVERRIDE_NONE; a
		// delta of 0 demands an exact match.
		assertEquals(WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE, activity.getWindow().getAttributes().screenBrightness, 0f);
		click(((QrCodeOptionFragment) content()).logoutButtonLayout);
		// Logout clears both the session id and the card number.
		assertNull(UserSession.getInstance().getSessionId());
		assertNull(UserSession.getInstance().cardNumber);
	}

	/** Taps the tab of the menu.xml item id. */
	static void tapTab(String id) throws Exception {
		// Tabs follow the order of the item elements inside the first Menu element of the
		// configuration document.
		NodeList items = ((Element) MainTabActivity.configDocument.getElementsByTagName("Menu").item(0)).getElementsByTagName("item");
		int tab = 0;
		// The id must be present: past the last item, item returns null and getAttribute throws
		// NullPointerException.
		while (!id.equals(((Element) items.item(tab)).getAttribute("id"))) {
			tab++;
		}
		// The tab view at the same index is clicked, so tabViews must be in the menu's order.
		click(MainTabActivity.tabViews.get(tab));
	}

	/** After a needLogin tab's login page, another tab shows its own screen; the needLogin tab asks again. */
	@Test
	public void otherTabAfterLoginPageShowsItsOwnScreen() throws Exception {
		assertTrue(open("m_borrowcard") instanceof LoginFragment);
		// Switching away from the login page shows the scanner tab's own screen.
		tapTab("m_scanner");
		assertTrue(content() instanceof BorrowEntryFragment);
		tapTab("m_borrowcard");
		// Still logged out, the card tab asks for login again.
		assertTrue(content() instanceof LoginFragment);
	}

	/** Reader-info tab: login there shows the reader's functions; the notification setting is saved on the server. */
	@Test
	public void readerInfoLoginShowsFunctionsAndSavesSetting() throws Exception {
		UserInfoFragment info = (UserInfoFragment) open("m_register");
		((EditText) info.contentView.findViewById(R.id.account)).setText("A123456789");
		((EditText) info.contentView.findViewById(R.id.pw)).setText("pass+1234");
		click(info.contentView.findViewById(R.id.loginBtn));
		ListView rows = info.contentView.findViewById(R.id.listView);
		// Three function rows appear once login succeeds.
		await(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 3);
		assertEquals(View.VISIBLE, info.hylibLayout.getVisibility());
		assertEquals("Hi~王小明", ((TextView) info.contentView.findViewById(R.id.userName)).getText().toString());

		// The first child of R.id.settingLL is the notification setting row.
		View setting = ((ViewGroup) info.contentView.findViewById(R.id.settingLL)).getChildAt(0);
		click(setting);
		NotificationSettingDialog dialog = (NotificationSettingDialog) ShadowDialog.getLatestDialog();
		// Picks 1 when the current choice is 2 and 2 otherwise, so the new value always differs
		// from the current one; a current choice of 0 gives 2.
		int choice = dialog.selectedIndex == 2 ? 1 : 2; // another than the reader's current one
		ListView options = dialog.findViewById(R.id.notificationSettingLV);
		// The option's row view is built from the dialog's adapter and then clicked.
		click(options.getAdapter().getView(choice, null, options));
		awaitDialog("到期通知已設定為「" + dialog.items[choice] + "」");
		// Closes the confirmation dialog.
		ShadowAlertDialog.getLatestAlertDialog().getButton(Dialog.BUTTON_POSITIVE).performClick();
		// The setting row's bubble then shows the chosen item in parentheses.
		await(() -> ((TextView) ((ViewGroup) info.contentView.findViewById(R.id.settingLL)).getChildAt(0).findViewById(R.id.bubble))
				.getText().toString().equals("(" + dialog.items[choice] + ")"));
	}

	/** NSC login tab: login shows the reader's name and messages; a long press deletes one on the server. */
	@Test
	public void nscLoginListsMessagesAndDeletesOne() throws Exception {
		// External storage is reported as mounted before LoginFragment2 opens, and the CryptoUtil
		// storage directory exists on disk.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		new File(CryptoUtil.getStoragePath(RuntimeEnvironment.getApplication())).mkdirs(); // as after the asset copy
		LoginFragment2 f = (LoginFragment2) open("m_nsc");
		((EditText) f.rootView.findViewById(R.id.account)).setText("B987654321");
		((EditText) f.rootView.findViewById(R.id.pw)).setText("secret99");
		click(f.rootView.findViewById(R.id.loginBtn));
		ListView list = f.rootView.findViewById(R.id.listView);
		// Waits for the logged-in layout and at least one message.
		await(() -> f.loggedInLayout.getVisibility() == View.VISIBLE && list.getAdapter() != null && list.getAdapter().getCount() > 0);
		assertEquals("林美華", f.userNameView.getText().toString());
		int messages = list.getAdapter().getCount();
		// The long press on message 0 goes through its listener with a null view, and the positive
		// button then confirms the deletion.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(Dialog.BUTTON_POSITIVE).performClick();
		// The list must shrink by exactly one.
		await(() -> list.getAdapter().getCount() == messages - 1);
		list.performItemClick(null, 0, 0); // the next message, 新版借閱證上線, opens its page
		await(() -> content() instanceof HtmlTargetFragment && content().getView() != null
				&& shadowOf((WebView) content().getView().findViewById(R.id.web)).getLastLoadDataWithBaseURL() != null);
		// The message page loads its HTML through loadDataWithBaseURL, and that data must contain
		// the expected notice.
		assertTrue(shadowOf((WebView) content().getView().findViewById(R.id.web)).getLastLoadDataWithBaseURL().data.contains("新版借閱證即日起可於各館櫃台換發"));
	}

	/** NSC login with a "+" in the password; a message whose attributes have no title opens its page. */
	@Test
	public void nscLoginWithPlusInPasswordOpensUntitledMessage() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		new File(CryptoUtil.getStoragePath(RuntimeEnvironment.getApplication())).mkdirs();
		LoginFragment2 f = (LoginFragment2) open("m_nsc");
		((EditText) f.rootView.findViewById(R.id.account)).setText("A123456789");
		((EditText) f.rootView.findViewById(R.id.pw)).setText("pass+1234");
		click(f.rootView.findViewById(R.id.loginBtn));
		ListView list = f.rootView.findViewById(R.id.listView);
		await(() -> f.loggedInLayout.getVisibility() == View.VISIBLE && list.getAdapter() != null && list.getAdapter().getCount() > 0);
		assertEquals("王小明", f.userNameView.getText().toString());
		((Map<?, ?>) f.xmlParser.getItemAttributes().get(0)).remove("title"); // as an answer without the title gives
		// Even without its title, the first message must still open an HtmlTargetFragment.
		list.performItemClick(null, 0, 0);
		await(() -> content() instanceof HtmlTargetFragment);
	}

	/** Services -> E-Book Login, logged in: the sign-on returns to the reader's e-book page. */
	@Test
	public void ebookLoginReturnsToTheReadersEbooks() throws Exception {
		login(openLogin(), "B987654321", "secret99");
		// Login returns to the Services list before the E-Book row is tapped.
		await(() -> content() instanceof MenuListFragment);
		TabScreens.tapMenuRow(activity, "E-Book Login");
		// The e-book dialog is found by its fragment tag.
		EbookLoginDialog dialog = (EbookLoginDialog) activity.getSupportFragmentManager().findFragmentByTag("Borrow_History_Dialog_Fragment");
		// The web view's last URL must end with the rdurl parameter that leads back to the
		// reader's e-book page.
		assertTrue(shadowOf(dialog.mWebView).getLastLoadedUrl().endsWith("&rdurl=http://127.0.0.1:18080/ebook/my"));
	}

	/** Card application from the reader-info tab: the server's answer to the submitted form is shown. */
	@Test
	public void cardApplicationSubmitsAndShowsServerAnswer() throws Exception {
		UserInfoFragment info = (UserInfoFragment) open("m_register");
		click(info.applyButton);
		// The apply button reveals the application page section.
		assertEquals(View.VISIBLE, info.applyPageLayout.getVisibility());
		click(info.contentView.findViewById(R.id.applyAgreeBtn));
		// Waits for the form to build all five of its inputs.
		await(() -> content() instanceof FormFragment && ((FormFragment) content()).inputs.size() == 5);
		FormFragment form = (FormFragment) content();
		assertEquals("姓名", ((TextView) form.formLayout.getChildAt(1)).getText().toString()); // after the tab name
		// The second value changes on each run through System.nanoTime; a nanoTime ending in
		// 12345678 gives "D212345678".
		String[] values = {"李小華", "D2" + System.nanoTime() % 100000000, "2000/01/01", "0912345678"};
		// Only the first four inputs are filled; the fifth is left as built.
		for (int i = 0; i < values.length; i++) {
			((EditText) form.inputs.get(i)).setText(values[i]);
		}
		// The answer dialog must greet the applicant and give an application number made of AP and
		// three digits.
		form.submit();
		await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& dialogText(ShadowAlertDialog.getLatestAlertDialog()).matches("李小華 您好，申請已送出，申請編號 AP\\d{3}，請攜帶證件至總館領證。"));
	}
}
