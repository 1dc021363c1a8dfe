/*
 * Drives the catalogue screens of MainTabActivity under Robolectric against a local StubServer.
 * The server is started before each test, and the user session is logged out so no test inherits
 * another's login. Each test opens a tab or a target, then uses await to wait for the fragment in
 * R.id.realtabcontent to load its data, taps list rows, picks items in the latest AlertDialog and
 * checks what the next screen shows. Helpers read list rows as maps by column key, and
 * LibraryService.table supplies the server's own rows, so expected values such as a reader's
 * password match the data the server answers with. Actions that write to the server are checked by
 * waiting for the list to change.
 */
package app.account.ui;

import static jaltetix.phone.gip.TabScreens.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import app.core.account.session.UserSession;
import app.util.ConstantClass;
import jaltetix.mobilegip.hylib_mhu.R;
import jaltetix.phone.gip.AppTestRunner;
import jaltetix.phone.gip.MainTabActivity;
import jaltetix.phone.gip.StartApp;
import jaltetix.phone.gip.TabScreens;
import stubserver.LibraryService;

/** Issue 10: catalogue search, record detail, holdings, loans and reservations against the stand-in server. */
@RunWith(AppTestRunner.class)
public class CatalogueTest {
	/**
	 * Set by open and read by every later helper, so open must run before openTarget, content, tap
	 * or choose.
	 */
	MainTabActivity activity;

	@Before
	public void setUp() {
		// Started again before every test, so each test talks to a running server.
		stubserver.StubServer.start();
		// UserSession is a shared singleton, so logging out here stops a session from one test
		// leaking into the next.
		UserSession.getInstance().logout();
	}

	/** Opens the app on the menu.xml tab id, as IndexCheck does. */
	Fragment open(String id) throws Exception {
		activity = TabScreens.open(id);
		return content();
	}

	/** Opens a target as a row or menu item does. */
	Fragment openTarget(String... kv) throws Exception {
		Bundle b = new Bundle();
		// Arguments alternate key and value, and an odd count throws
		// ArrayIndexOutOfBoundsException on the last key; ("method", "GetBookDetail", "text", "x")
		// gives two string extras.
		for (int i = 0; i < kv.length; i += 2) b.putString(kv[i], kv[i + 1]);
		ConstantClass.openTarget(activity, b);
		// Idling lets the fragment transaction run, so content() then returns the new screen
		// rather than the old one.
		StartApp.idle(100);
		return content();
	}

	Fragment content() {
		// Every screen is a fragment placed in R.id.realtabcontent; this is null until one is
		// attached.
		return activity.getSupportFragmentManager().findFragmentById(R.id.realtabcontent);
	}


	/** The list screen now shown, once its rows have loaded. */
	BookListFragment loadedList() throws Exception {
		// The adapter is set only after rows arrive, so waiting for it keeps callers from reading
		// rowItems of a screen that is still loading.
		await(() -> content() instanceof BookListFragment && ((BookListFragment) content()).listAdapter != null);
		return (BookListFragment) content();
	}

	static List<String> column(BookListFragment f, String key) {
		List<String> values = new ArrayList<>();
		// Each value is cast to String, so the key must hold text; a row without the key adds
		// null.
		for (Map<String, Object> row : f.rowItems) values.add((String) row.get(key));
		return values;
	}

	static int rowOf(BookListFragment f, String key, String value) {
		// Gives -1 when no row has the value, and tap would pass that on as a position.
		return column(f, key).indexOf(value);
	}

	void tap(BookListFragment f, int position) throws Exception {
		ListView list = f.contentView.findViewById(R.id.listView);
		// No row view is passed; only the position, which doubles as the row id, reaches the click
		// listener.
		list.performItemClick(null, position, position);
		StartApp.idle(100);
	}

	/** Chooses item in the latest chooser dialog (a row's actions). */
	void choose(String item) throws Exception {
		AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
		List<CharSequence> items = new ArrayList<>();
		// The items are copied into a list so indexOf can find the label; a label the dialog lacks
		// gives -1.
		for (CharSequence c : shadowOf(chooser).getItems()) items.add(c);
		shadowOf(chooser).clickOnItem(items.indexOf(item));
		StartApp.idle(100);
	}

	void chooseAndConfirm(String item) throws Exception {
		choose(item);
		// Presses the positive button of the confirmation dialog that the chosen action opened.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	/** Waits for performAction's answer dialog, checks its text and confirms it. */
	void confirmAnswer(String expected) throws Exception {
		// Polls for up to 100 rounds of idling until the newest dialog holds the text, and stops
		// as soon as it does.
		for (int i = 0; i < 100 && !messageOf(ShadowAlertDialog.getLatestAlertDialog()).contains(expected); i++) StartApp.idle(100);
		// The current message is the failure text, so a wrong answer shows what the server
		// actually said.
		assertTrue(messageOf(ShadowAlertDialog.getLatestAlertDialog()), messageOf(ShadowAlertDialog.getLatestAlertDialog()).contains(expected));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		StartApp.idle(100);
	}

	static String messageOf(AlertDialog d) {
		// Gives an empty string when there is no dialog or no message, so the polling in
		// confirmAnswer can call contains before any dialog exists.
		return d == null || shadowOf(d).getMessage() == null ? "" : shadowOf(d).getMessage().toString();
	}

	static Map<String, String> row(String table, String column, String value) {
		// Returns the first row whose column equals value, or null; every row scanned must have
		// that column, or equals throws NullPointerException.
		for (Map<String, String> r : LibraryService.table(table)) if (r.get(column).equals(value)) return r;
		return null;
	}

	void login() {
		// Fills the session directly and skips the login screen; the password comes from the
		// server's readers table, so it matches what the server checks.
		UserSession.getInstance().userId = "A123456789";
		UserSession.getInstance().password = row("readers", "id", "A123456789").get("password");
	}

	@Test
	public void keywordSearchListsMatchingBooksAndOpensDetail() throws Exception {
		BookNavigator nav = (BookNavigator) open("m_bookquery");
		nav.searchEdit.setText("哈利"); // no view holds the focus
		nav.contentView.findViewById(R.id.search_btn).performClick();
		BookListFragment list = loadedList();
		assertEquals(List.of("哈利波特：神秘的魔法石"), column(list, "title"));
		tap(list, 0);
		assertEquals("書名:哈利波特：神秘的魔法石", detailTitle());
		assertEquals("館藏", ((TextView) content().getView().findViewById(R.id.text_detail_collections_title)).getText().toString());
	}

	@Test
	public void searchWithoutMatchShowsNoDataMessage() throws Exception {
		BookNavigator nav = (BookNavigator) open("m_bookquery");
		nav.openSearch("沒有這本書");
		// An empty result still builds a list screen with zero rows, and the no-data text appears
		// as a dialog message.
		assertEquals(0, loadedList().rowItems.size());
		assertEquals(activity.getString(R.string.hylib_lp_no_book_data), messageOf(ShadowAlertDialog.getLatestAlertDialog()));
	}

	@Test
	public void readerLoansListAndRenewMovesDueDate() throws Exception {
		login();
		open("m_userinfo");
		BookListFragment functions = loadedList();
		// The reader's function list is itself a BookListFragment; the loans entry is found by its
		// functionName.
		tap(functions, rowOf(functions, "functionName", "借閱中"));
		BookListFragment loans = loadedList();
		assertEquals("LendBookList", loans.method);
		assertTrue(column(loans, "barcode").containsAll(List.of("I0002", "I0003"))); // the reader's loans in loans.tsv
		// Read before renewing so the expected new date can be derived from it.
		String due = (String) loans.rowItems.get(rowOf(loans, "barcode", "I0003")).get("dueDate");
		tap(loans, rowOf(loans, "barcode", "I0003"));
		chooseAndConfirm("續借");
		confirmAnswer("續借成功");
		// The slash date is turned into ISO form for LocalDate, moved 14 days ahead and turned
		// back to slashes, the form the list shows, so renewal must add exactly 14 days.
		String renewed = java.time.LocalDate.parse(due.replace('/', '-')).plusDays(14).toString().replace('-', '/');
		await(() -> column((BookListFragment) content(), "dueDate").contains(renewed)); // reloaded from the server
	}

	@Test
	public void reserveAddsToReservationsAndCancelRemoves() throws Exception {
		login();
		open("m_bookquery");
		openTarget("targetType", "hylib", "module", "BookSearchModel", "method", "GetBookDetail",
				"action", "BookSearchModel:GetBookDetail&parameter=id:B004", "text", "原子習慣");
		// The detail rows must be loaded before the reserve control is used.
		await(() -> ((BookDetailFragment) content()).rows != null);
		content().getView().findViewById(R.id.text_detail_reserve).performClick();
		StartApp.idle(100);
		BookListFragment holds = loadedList();
		tap(holds, 0);
		choose("預約");
		await(() -> content() instanceof BatchFormFragment);
		BatchFormFragment form = (BatchFormFragment) content();
		// The reservation form's first field is the pickup location.
		assertEquals("pickupksCode", form.fieldNames.get(0));
		// Selects the options item with id 1 on the form; the following confirmAnswer expects the
		// server's reservation answer.
		content().onOptionsItemSelected(new RoboMenuItem(1));
		confirmAnswer("預約成功");

		// needLogin is passed because the reservation list requires a session, which login()
		// provided.
		openTarget("targetType", "hylib", "module", "ReaderInfoModel", "method", "UserReserveList", "needLogin", "true");
		BookListFragment reserves = loadedList();
		int position = rowOf(reserves, "title", "原子習慣");
		// The new reservation must be listed before it can be cancelled.
		assertTrue(position >= 0);
		tap(reserves, position);
		chooseAndConfirm("取消預約");
		confirmAnswer("已取消預約");
		await(() -> !column((BookListFragment) content(), "title").contains("原子習慣")); // reloaded from the server
	}

	@Test
	public void holdingsSortAndLocationFilterChangeRows() throws Exception {
		open("m_bookquery");
		openTarget("targetType", "hylib", "module", "BookSearchModel", "method", "GetBookDetail",
				"action", "BookSearchModel:GetBookDetail&parameter=id:B003", "text", "解憂雜貨店");
		await(() -> ((BookDetailFragment) content()).rows != null);
		content().getView().findViewById(R.id.rlt_detail_collections).performClick();
		StartApp.idle(100);
		BookListFragment holds = loadedList();
		// Before sorting, the holdings come in KS02, KS03 order, so the reversed order below shows
		// the sort took effect.
		assertEquals(List.of("KS02", "KS03"), column(holds, "KeepSiteId"));

		// Later waits read content() afresh instead of holds, in case the list screen is replaced.
		holds.onOptionsItemSelected(new RoboMenuItem(holds.SORT_MENU_ID));
		pickInDialog(0, 1); // spinner 0 (field): 索書號; spinner 1 (order): 降
		await(() -> column((BookListFragment) content(), "KeepSiteId").equals(List.of("KS03", "KS02")));

		holds.onOptionsItemSelected(new RoboMenuItem(holds.LOCATION_MENU_ID));
		pickInDialog(2); // 全部, 總館, 三民分館 ...
		// Position 2 of the location spinner keeps only the KS02 holding.
		await(() -> column((BookListFragment) content(), "KeepSiteId").equals(List.of("KS02")));
	}

	/** Selects position i of the i-th spinner of the latest dialog, then confirms it. */
	void pickInDialog(int... positions) throws Exception {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		android.view.ViewGroup layout = dialog.findViewById(R.id.add_layout);
		for (int i = 0; i < positions.length; i++) {
			// Spinners are taken by index from R.id.add_layout, and positions[i] goes to spinner
			// i: pickInDialog(0, 1) sets spinner 0 to position 0 and spinner 1 to position 1.
			Spinner spinner = (Spinner) layout.getChildAt(i);
			AdapterView.OnItemSelectedListener l = spinner.getOnItemSelectedListener();
			spinner.setSelection(positions[i]);
			// The listener is also called by hand, with the position as row id, so the dialog has
			// the chosen values before its positive button is clicked.
			l.onItemSelected(spinner, null, positions[i], positions[i]);
		}
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		StartApp.idle(100);
	}

	/** Services -> E-Journals (syncableLp): the server's node list; its row, with or without a title, opens the node below it. */
	@Test
	public void eJournalsRowListsServerNodesAndOpensTheNodeBelow() throws Exception {
		open("m_list");
		TabScreens.tapMenuRow(activity, "E-Journals");
		// The items of an ItemListFragment stay null until the node list arrives.
		await(() -> content() instanceof ItemListFragment && ((ItemListFragment) content()).items != null);
		ItemListFragment nodes = (ItemListFragment) content();
		assertEquals("電子期刊總覽", nodes.items.get(0).get("title"));
		nodes.items.get(0).remove("title"); // as an answer without the title gives: the row still opens
		tap(nodes, 0);
		// Waits for a different fragment with loaded items, so the check below cannot read the
		// node that was just tapped.
		await(() -> content() != nodes && ((ItemListFragment) content()).items != null);
		assertEquals("天下雜誌", ((ItemListFragment) content()).items.get(0).get("title"));
	}

	/** The detail of a book from the Services row and from a cover of the popular ranking. */
	@Test
	public void bookDetailRowAndRankCoverOpenTheirRecords() throws Exception {
		open("m_list");
		TabScreens.tapMenuRow(activity, "Book Detail");
		// The Book Detail row opens a fixed record, and this checks the first field of that
		// record.
		assertEquals("書名:小王子", detailTitle());
		BookNavigator nav = (BookNavigator) open("m_bookquery");
		// The ranking loads on its own; the title of the first ranked item is the expected detail
		// title.
		await(() -> nav.fragment.rankItems != null);
		// Position 0 opens the first cover, with a null view.
		nav.onItemClick(null, 0);
		assertEquals("書名:" + nav.fragment.rankItems.get(0).get("title"), detailTitle());
	}

	/** The first field of the record detail now shown, once loaded. */
	String detailTitle() throws Exception {
		await(() -> content() instanceof BookDetailFragment && ((BookDetailFragment) content()).rows != null);
		// The detail fields are children of R.id.text, and the first child holds the labelled
		// title.
		android.view.ViewGroup fields = ((BookDetailFragment) content()).contentView.findViewById(R.id.text);
		return ((TextView) fields.getChildAt(0)).getText().toString();
	}

	@Test
	public void newBooksSortOptionOrdersByYear() throws Exception {
		open("m_newbooks");
		// The form is submitted only after its single input has been built.
		await(() -> ((FormFragment) content()).inputs.size() == 1);
		((FormFragment) content()).submit();
		BookListFragment books = loadedList();
		// The list screen records which method supplied its rows.
		assertEquals("NewBookQuery", books.method);
		books.onOptionsItemSelected(new RoboMenuItem(books.SORT_OPTIONS_MENU_ID));
		pickInDialog(1, 1); // 出版年, 降
		// The three years must come in descending order.
		await(() -> column((BookListFragment) content(), "year").equals(List.of("2024", "2019", "2014")));
	}

	/** New Books left for another screen before its form arrived: back on it, the form is built. */
	@Test
	public void newBooksFormLeftBeforeLoadedIsBuiltOnReturn() throws Exception {
		open("m_list");
		Bundle b = new Bundle();
		b.putString("targetType", "hylib");
		b.putString("module", "BookSearchModel");
		b.putString("method", "NewBookQueryItems");
		ConstantClass.openTarget(activity, b);
		// executePendingTransactions runs the transaction at once, so content() is the form before
		// its answer is handled.
		activity.getSupportFragmentManager().executePendingTransactions();
		NewBookQueryFragment form = (NewBookQueryFragment) content();
		b = new Bundle();
		b.putString("targetType", "hylib");
		b.putString("module", "BookSearchModel");
		b.putString("method", "GetBookDetail");
		b.putString("action", "BookSearchModel:GetBookDetail&parameter=id:B004");
		ConstantClass.openTarget(activity, b); // before the form's answer is handled
		// Commits the detail screen at once, which puts the form on the back stack.
		activity.getSupportFragmentManager().executePendingTransactions();
		// Popping returns to the form, and the wait checks that it is the same instance and that
		// its single input was built after the return.
		activity.getSupportFragmentManager().popBackStack();
		await(() -> content() == form && form.inputs.size() == 1);
	}

	@Test
	public void needLoginListWithoutSessionOpensLogin() throws Exception {
		open("m_userinfo");
		// setUp logged out, so this needLogin tab shows the login screen instead of the reader's
		// functions.
		await(() -> content() instanceof LoginFragment);
	}
}
