/*
 * Checks that each list adapter binds an item's fields into its row view, read back as the visible
 * texts joined by "|" from a depth-first walk. Items are built from key/value maps with row() and
 * bound through getView with a fresh FrameLayout parent. Some tests pass a returned view back in
 * as the recycled view, to prove each row resets the visibility the previous row set. Further
 * tests cover Guide keeping its pages across recreation, the menu, news, info and setting
 * adapters, and the batch submit of TextListPageAdapter, which builds an action string from the
 * checked rows.
 */
package app.ui.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import androidx.fragment.app.Fragment;

import app.account.ui.BaseFormFragment;
import app.core.info.InfoItem;
import app.lbs.branch.Book;
import app.net.LanguageManager;
import app.net.ListItem;
import app.setting.SettingItem;
import app.ui.textlist.TextListPageAdapter;
import app.util.ConstantClass;
import e.a.c.model.BookItem;
import jaltetix.mobilegip.hylib_mhu.R;
import jaltetix.phone.gip.AppTestRunner;
import jaltetix.phone.gip.Guide;
import jaltetix.phone.targettype.TargetTypeSetting;

/** Issue 8: each list template's row shows the item's fields. */
@RunWith(AppTestRunner.class)
public class ListTemplatesTest {
	Context app = RuntimeEnvironment.getApplication();

	/**
	 * Takes alternating keys and values. An odd count throws ArrayIndexOutOfBoundsException on the
	 * last key, a non-String key throws ClassCastException, and a repeated key keeps its later
	 * value.
	 */
	static Map<String, Object> row(Object... kv) {
		Map<String, Object> m = new HashMap<String, Object>();
		for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
		return m;
	}

	/** The texts of the shown TextViews of a row, joined by "|". */
	static String texts(View view) {
		StringBuilder sb = new StringBuilder();
		collect(view, sb);
		return sb.toString();
	}

	/**
	 * A view that is not VISIBLE is skipped together with all its children, whether INVISIBLE or
	 * GONE, and empty texts add nothing. The walk is pre-order, so a row with "Title" above "Sub"
	 * yields "Title|Sub|".
	 */
	static void collect(View view, StringBuilder sb) {
		if (view.getVisibility() != View.VISIBLE) return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			sb.append(((TextView) view).getText()).append('|');
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), sb);
	}

	/**
	 * A null recycled view makes the adapter inflate a new row. The new FrameLayout only serves as
	 * the parent that getView is given.
	 */
	View bind(BaseAdapter adapter, int position, View recycled) {
		return adapter.getView(position, recycled, new FrameLayout(app));
	}

	@Test
	public void listPageTemplatesShowTheirFields() {
		// Each entry holds a template name followed by the texts its row must show. Each text is
		// matched with a trailing "|", so it must end a shown text.
		String[][] shown = {
				{"t1", "Title"}, {"t2", "Title"}, {"t3", "Title"}, {"t4", "Title", "Sub"},
				{"t5", "Title", "Sub"}, {"t6", "Title", "Sub"}, {"t8", "7", "Title", "Sub", "Left", "Right"}};
		for (String[] t : shown) {
			List<Map<String, Object>> items = new ArrayList<Map<String, Object>>(Arrays.asList(
					row("title", "Title", "subtitle", "Sub", "itemId", "7", "leftFooter", "Left", "rightFooter", "Right",
							"image", "", "targetType", "cp", "menutype", "")));
			// The item has targetType "cp" and an empty image, and createTabPage picks the adapter
			// by template name.
			View v = bind(ConstantClass.createTabPage(app, t[0], items, null), 0, null);
			String texts = texts(v);
			for (int i = 1; i < t.length; i++) assertTrue(t[0] + ": " + texts, texts.contains(t[i] + "|"));
			// Every template except t3 must show the more icon for this "cp" item.
			if (!t[0].equals("t3")) assertEquals(t[0], View.VISIBLE, v.findViewById(R.id.more_icon).getVisibility());
		}
	}

	@Test
	public void recycledRowShowsWhatTheLastRowHid() {
		// Row A has targetType "none" and no image, and row B has "cp" and an icon, so binding A
		// and then B into the same view checks that B undoes what A hid.
		List<Map<String, Object>> items = new ArrayList<Map<String, Object>>(Arrays.asList(
				row("title", "A", "subtitle", "a", "image", "", "targetType", "none"),
				row("title", "B", "subtitle", "b", "image", "icon.png", "targetType", "cp")));
		for (String t : new String[] {"t2", "t4", "t5", "t6", "t8"}) {
			BaseListAdapter adapter = ConstantClass.createTabPage(app, t, items, null);
			View v = bind(adapter, 0, null);
			assertEquals(t, View.GONE, v.findViewById(R.id.more_icon).getVisibility());
			v = bind(adapter, 1, v);
			assertEquals(t, View.VISIBLE, v.findViewById(R.id.more_icon).getVisibility());
			// The title must be the first shown text.
			assertTrue(t + ": " + texts(v), texts(v).startsWith("B|"));
			// t4 is left out of the image check, and t8 shows its picture in frontTitleImg rather
			// than image.
			if (!t.equals("t4"))
				assertEquals(t, View.VISIBLE, v.findViewById(t.equals("t8") ? R.id.frontTitleImg : R.id.image).getVisibility());
		}

		// a book row with no title hides its title and more icon; the next titled row shows them
		BookReaderAdapter covers = new BookReaderAdapter(app, 3, null);
		// The untitled book is bound first, and its view is then reused for the titled one.
		BookItem untitled = new BookItem();
		untitled.title = "";
		BookItem shelf = new BookItem();
		shelf.title = "Shelf";
		covers.bookItems = Arrays.asList(untitled, shelf);
		View v = bind(covers, 1, bind(covers, 0, null));
		// Only the second book's title must show, with nothing left over from the first binding.
		assertEquals("Shelf|", texts(v));
		assertEquals(View.VISIBLE, v.findViewById(R.id.more_icon).getVisibility());

		// an extra node hides the value column; a language setting row shows its value again
		SettingItem language = new SettingItem();
		language.title = "Language";
		language.value = "en";
		SettingItem.SettingOption english = new SettingItem.SettingOption();
		english.value = "en";
		english.text = "English";
		language.options.add(english);
		// The item is inserted into the shared static list and removed in finally, so later tests
		// see the list unchanged even if an assertion fails.
		LanguageManager.settings.add(0, language);
		try {
			SettingListAdapter settings = new SettingListAdapter(app);
			// Position size() is bound first, then its view is reused for position 0, the language
			// row.
			v = bind(settings, 0, bind(settings, LanguageManager.settings.size(), null));
			// The row shows the text of the option whose value matches, here "English" for "en".
			assertEquals("Language|English|", texts(v));
		} finally {
			LanguageManager.settings.remove(0);
		}
	}

	@Test
	public void guidePagesKeepTheirPagesWhenRecreated() {
		// recreate destroys and rebuilds the activity. Its fragments come back through the
		// fragment manager, and each must still carry its own pageIndex, 1 and 2 once sorted.
		ActivityController<Guide> guide = Robolectric.buildActivity(Guide.class).setup();
		guide.recreate();
		List<Integer> pages = new ArrayList<Integer>();
		for (Fragment f : guide.get().getSupportFragmentManager().getFragments())
			pages.add(((GuideImageFragment) f).pageIndex);
		Collections.sort(pages);
		assertEquals(Arrays.asList(1, 2), pages);
	}

	@Test
	public void menuNewsInfoAndSettingRowsShowTheirFields() {
		// One empty Bundle is shared by the adapters below.
		Bundle bundle = new Bundle();
		CellListAdapter cells = new CellListAdapter(app, new ArrayList<Map<String, Object>>(Arrays.asList(
				row("itemId", "3", "title", "Cell", "subtitle", "Sub", "leftFooter", "L", "rightFooter", "R", "count", "2"))), bundle);
		// The count comes first, then itemId, title, subtitle and both footers.
		assertEquals("2|3|Cell|Sub|L|R|", texts(bind(cells, 0, null)));

		Book book = new Book();
		book.title = "Story time";
		book.postDate = "2024/3/9";
		book.tabName = "講座";
		book.division = "KS02";
		LibraryNewsAdapter news = new LibraryNewsAdapter(app, null, bundle);
		news.news.add(book);
		// postDate 2024/3/9 is shown split into month, day and weekday texts, followed by the tab
		// name, the title and the division code.
		assertEquals("3月|9|週\n六|講座|Story time|KS02|", texts(bind(news, 0, null)));
		Template2Adapter server = new Template2Adapter(app, null, bundle);
		server.books.add(book);
		// The same book bound by Template2Adapter shows only its title.
		assertEquals("Story time|", texts(bind(server, 0, null)));

		InfoAdapter info = new InfoAdapter(app);
		InfoItem item = new InfoItem();
		item.title = "Hours";
		info.items = Arrays.asList(item);
		assertEquals("Hours|", texts(bind(info, 0, null)));
		assertEquals("Site|", texts(bind(new HyperlinkAdapter(app, Arrays.asList("Site")), 0, null)));

		MultiChoiceAdapter volumes = new MultiChoiceAdapter(app);
		Map<String, String> v1 = new HashMap<String, String>();
		v1.put("text", "Vol.1");
		v1.put("value", "11");
		Map<String, String> v2 = new HashMap<String, String>(v1);
		v2.put("value", "12");
		volumes.items = Arrays.asList(v1, v2);
		volumes.separator = ",";
		// Clicks each row's box in turn. checkedValues then holds the values of both rows joined
		// by the separator.
		for (int i = 0; i < 2; i++) ((CheckBox) bind(volumes, i, null).findViewById(R.id.checkBox)).performClick();
		assertEquals("11,12", volumes.checkedValues);

		// The cover image URL points at the local server. Only the title is asserted, so the
		// outcome of the image load does not matter here.
		stubserver.StubServer.start();
		BookReaderAdapter covers = new BookReaderAdapter(app, 3, null);
		ListItem cover = new ListItem();
		cover.title = "Cover";
		cover.image = "http://127.0.0.1:18080/covers/none.png";
		covers.listItems = Arrays.asList(cover);
		assertEquals("Cover|", texts(bind(covers, 0, null)));
	}

	@Test
	public void hylibRowsAndBatchSubmit() {
		TargetTypeSetting host = Robolectric.buildActivity(TargetTypeSetting.class).setup().get();
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>(Arrays.asList(
				row("title", "Book A", "due", "2024/05/01", "id", "5", "type", "a"),
				row("title", "Book B", "due", "2024/05/02", "id", "7", "type", "b")));
		// The action names the row keys to send (id, type) and the module and method that make up
		// the action string.
		Map<String, Object> action = row("param", new ArrayList<String>(Arrays.asList("id", "type")),
				"itemAction", new HashMap<String, String>(Map.of("submitModule", "M", "submitMethod", "Renew", "name", "續借")));
		Bundle bundle = new Bundle();
		bundle.putBoolean("showCheckBox", true);
		bundle.putBoolean("CheckBoxEnable", false);
		bundle.putSerializable("batchAction", new ArrayList<Object>(Arrays.asList(action)));
		// One attribute map per row, matching the two rows.
		bundle.putSerializable("rowsAttributes", new ArrayList<Object>(Arrays.asList(row("targetType", "x"), row("targetType", "x"))));
		TextListPageAdapter adapter = new TextListPageAdapter(host, rows, Arrays.asList("", "到期"),
				Arrays.asList("title", "due"), Arrays.asList("title", "warning"), null, bundle, null);
		View v = bind(adapter, 0, null);
		// A label is joined to its value with ":", and the empty first label leaves the title
		// alone.
		assertEquals("Book A|到期:2024/05/01|", texts(v));
		// the list-wide CheckBoxEnable=false keeps the box hidden
		assertEquals(View.INVISIBLE, v.findViewById(R.id.checkBox).getVisibility());

		// The fake form keeps the last action URL it is asked to perform, so the test can read
		// what submitBatch built.
		final String[] sent = new String[1];
		adapter.submitter = new BaseFormFragment() {
			@Override
			public void reloadData() {
			}

			@Override
			public void performAction(String actionUrl, String title) {
				sent[0] = actionUrl;
			}
		};
		// Turns the boxes on, overriding the CheckBoxEnable=false passed in the bundle.
		adapter.checkBoxEnable = true;
		// the second row reuses the first row's view, as a scrolled list does, and keeps its check
		v = bind(adapter, 0, null);
		((CheckBox) v.findViewById(R.id.checkBox)).performClick();
		((CheckBox) bind(adapter, 1, v).findViewById(R.id.checkBox)).performClick();
		// With Book A (id 5, type a) and Book B (id 7, type b) both checked, each key gets one
		// "&parameter=key:" part holding the checked rows' values joined by ",", appended to
		// "M:Renew".
		adapter.keyAttributes = (List<String>) action.get("param");
		TextListPageAdapter.submitBatch(adapter, "M:Renew", "續借");
		assertEquals("M:Renew&parameter=id:5,7&parameter=type:a,b", sent[0]);
	}
}
