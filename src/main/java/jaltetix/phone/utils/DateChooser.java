/*
 * Horizontal week navigator: a previous-week button, a seven-column grid of month/day labels and a
 * next-week button, each wired to a listener that receives this view. updateWeekDays rebuilds the
 * labels from currentDate, and refresh loads the news for the week starting on that week's Sunday
 * into the attached fragment's list. No news is loaded until setMenuTypeListForTPML2 attaches a
 * fragment.
 */
package jaltetix.phone.utils;

import android.content.Context;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.lbs.branch.LibraryNewsListTask;
import app.menu.ItemListFragment;
import app.net.DateItemClickListener;
import app.net.NextWeekClickListener;
import app.net.PreviousWeekClickListener;
import app.ui.list.LibraryNewsAdapter;
import e.a.d.sync.ResultCallback;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * A week bar (previous week, the seven days, next week) above the weekly library news list; each
 * change of week reloads the news of that week.
 */
public class DateChooser extends LinearLayout {
	/**
	 * Any moment inside the shown week will do: weekStart reduces it to that week's Sunday, so
	 * only which week it falls in matters.
	 */
	public long currentDate = System.currentTimeMillis();
	public long oneDay = DateUtils.DAY_IN_MILLIS;
	public ItemListFragment fragment;
	public List<String> weekDays = new ArrayList<String>();
	public ArrayAdapter<String> dayAdapter;

	public DateChooser(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		Button previous = new Button(context);
		previous.setText("上週");
		previous.setOnClickListener(new PreviousWeekClickListener(this));
		GridView days = new GridView(context);
		days.setNumColumns(7);
		// Resource id 0 is passed because getView builds its own TextView instead of inflating a
		// layout; weekDays is the live backing list, so clearing and refilling it in
		// updateWeekDays changes what the grid shows.
		dayAdapter = new ArrayAdapter<String>(context, 0, weekDays) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				TextView day = convertView != null ? (TextView) convertView : new TextView(getContext());
				day.setText(getItem(position));
				day.setGravity(Gravity.CENTER);
				day.setTextSize(12);
				return day;
			}
		};
		days.setAdapter(dayAdapter);
		days.setOnItemClickListener(new DateItemClickListener(this));
		Button next = new Button(context);
		next.setText("下週");
		next.setOnClickListener(new NextWeekClickListener(this));
		addView(previous);
		// Width 0 with weight 1 gives the grid all the width left between the two buttons.
		addView(days, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		addView(next);
		// Fills the labels at construction time, before any fragment is attached, so no news
		// request is made here.
		updateWeekDays();
	}

	/** The first day (Sunday) of the week of currentDate. */
	public Calendar weekStart() {
		Calendar c = Calendar.getInstance();
		c.setFirstDayOfWeek(Calendar.SUNDAY);
		c.setTimeInMillis(currentDate);
		// Setting DAY_OF_WEEK moves within the week that starts on Sunday, keeping the time of
		// day; a Wednesday goes back three days and a Sunday stays where it is.
		c.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
		return c;
	}

	public void updateWeekDays() {
		weekDays.clear();
		Calendar c = weekStart();
		for (int i = 0; i < 7; i++) {
			// MONTH is zero-based, hence the +1; labels have no zero padding, so the fifth of
			// March reads "3/5".
			weekDays.add((c.get(Calendar.MONTH) + 1) + "/" + c.get(Calendar.DAY_OF_MONTH));
			c.add(Calendar.DAY_OF_MONTH, 1);
		}
		dayAdapter.notifyDataSetChanged();
	}

	/** Loads the news of the shown week into the fragment's list. */
	public void refresh() {
		if (fragment == null) {
			return;
		}
		// Locale.US keeps the digits ASCII; the date sent is the week's Sunday as a four-digit
		// year, two-digit month and two-digit day, joined by slashes.
		String beginDate = new SimpleDateFormat("yyyy/MM/dd", Locale.US).format(weekStart().getTime());
		final LibraryNewsListTask task = new LibraryNewsListTask(getContext(), beginDate);
		// The callback casts fragment.adapter to LibraryNewsAdapter, so the attached fragment must
		// use that adapter; it swaps in task.libraryNews and redraws once the task reports
		// completion.
		task.listeners.add(new ResultCallback() {
			@Override
			public void onResult() {
				((LibraryNewsAdapter) fragment.adapter).news = task.libraryNews;
				fragment.adapter.notifyDataSetChanged();
			}
		});
		task.execute();
	}

	public void setMenuTypeListForTPML2(ItemListFragment fragment) {
		this.fragment = fragment;
		// Attaching a fragment starts the first load right away.
		refresh();
	}
}
