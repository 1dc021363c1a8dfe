/*
 * Turns the news list of a finished KeepSiteNewsTask into rows inside the fragment's newsLayout.
 * Each Book becomes an inflated row with its tab name, title, a month and day cut from postDate, a
 * weekday worked out with the fragment's shared Calendar, and a tab icon, followed by a one-pixel
 * gray divider. When the task returned no items, the view is left untouched, so the title and
 * layout keep their earlier visibility.
 */
package app.lbs.branch;

import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import e.a.d.sync.ResultCallback;

import jaltetix.mobilegip.hylib_mhu.R;

import java.util.Calendar;

/**
 * Fills the news section of a BranchDetailFragment from a finished KeepSiteNewsTask. onResult is
 * the ResultCallback hook and must run on the UI thread because it changes views.
 */
public class NewsListPopulator implements ResultCallback
{

    public final BranchDetailFragment newsFragment;
    public final KeepSiteNewsTask newsData;

    public NewsListPopulator(BranchDetailFragment newsFragment, KeepSiteNewsTask newsData)
    {
        this.newsFragment = newsFragment;
        this.newsData = newsData;
    }

    @Override
    public void onResult()
    {

        BranchDetailFragment fragment = newsFragment;

        // The task's list is stored on the fragment before the emptiness check, so a null or empty
        // result still replaces the items the fragment held.
        fragment.items = newsData.libraryNews;
        if (fragment.items != null && fragment.items.size() != 0) {
            // show news list
            this.newsFragment.contentView.findViewById(R.id.newsListViewTitle).setVisibility(View.VISIBLE);

            // The layout is reused and cleared, so calling onResult again replaces the rows
            // instead of adding a second set.
            if (fragment.newsLayout == null) {
                fragment.newsLayout = new LinearLayout(fragment.context);
            } else {
                fragment.newsLayout.removeAllViews();
            }

            for (Book item: newsFragment.items ) {

                LinearLayout news = fragment.newsLayout;

                View newsView = View.inflate(fragment.context, R.layout.lp_template_for_tpml2,
                        null);
                // Rows are full width and fragment.itemHeight tall. The fragment must have its
                // context, itemHeight, calendar, weekdayNames and iconIds ready before this runs.
                AbsListView.LayoutParams layoutParms = new AbsListView.LayoutParams(
                        AbsListView.LayoutParams.MATCH_PARENT, fragment.itemHeight);
                newsView.setLayoutParams(layoutParms);

                TextView titleTV = (TextView) newsView.findViewById(R.id.tabNameTV);
                titleTV.setText(item.tabName);
                ((TextView) newsView.findViewById(R.id.titleTV)).setText(item.title);
                ((TextView) newsView.findViewById(R.id.devisionNameTV)).setText(item.division);
                ((TextView) newsView.findViewById(R.id.month)).setText(
                        item.postDate.substring(5, 7) + "月");
                ((TextView) newsView.findViewById(R.id.day)).setText(item.postDate.substring(8, 10));
                // item.postDate needs at least ten characters, with year at 0-4, month at 5-7 and day
                // at 8-10, as in "yyyy-MM-dd". A shorter string makes substring throw, and
                // non-digits make parseInt throw.
                String date = item.postDate;
                TextView dateWeek = (TextView) newsView.findViewById(R.id.week);
                int year = Integer.parseInt(date.substring(0, 4));
                // Example: a month part of "07" is shown above as "07月". It is parsed here as 7
                // and set on the Calendar as 6.
                int month = Integer.parseInt(date.substring(5, 7));
                int day = Integer.parseInt(date.substring(8, 10));
                // Calendar months are zero-based
                fragment.calendar.set(year, month - 1, day);
                // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting one gives
                // indexes 0 to 6. weekdayNames needs at least seven entries, with entry 0 used for
                // Sunday.
                dateWeek.setText("週\n" + fragment.weekdayNames[fragment.calendar.get(Calendar.DAY_OF_WEEK) - 1]);

                ImageView imgTab = (ImageView) newsView.findViewById(R.id.tabIcon);
                // Tab names must match exactly. The three known names pick iconIds entries 3, 2
                // and 1, and any other name falls back to entry 0, so iconIds needs at least four
                // entries. tabName must be non-null because equals is called on it.
                if (item.tabName.equals("服務訊息")) {
                    imgTab.setImageResource(fragment.iconIds[3]);
                } else if (item.tabName.equals("研習課程")) {
                    imgTab.setImageResource(fragment.iconIds[2]);
                } else if (item.tabName.equals("講座")) {
                    imgTab.setImageResource(fragment.iconIds[1]);
                } else {
                    imgTab.setImageResource(fragment.iconIds[0]);
                }

                LinearLayout layout2 = (LinearLayout) newsView.findViewById(R.id.devisionNameLL);
                // The division row is hidden even though its text was set above.
                layout2.setVisibility(View.GONE);

                // Each listener holds its own Book, so a tap hands over that item rather than a
                // row position.
                newsView.setOnClickListener(new NewsItemClickListener(fragment, item));
                news.addView(newsView);

                LinearLayout news2 = fragment.newsLayout;
                // divider
                View div = new View(fragment.context);
                // A divider follows every row, including the last, so n news items give 2n
                // children in newsLayout.
                div.setBackgroundResource(R.drawable.gray);
                AbsListView.LayoutParams layoutParms2 = new AbsListView.LayoutParams(
                        AbsListView.LayoutParams.MATCH_PARENT, 1);
                div.setLayoutParams(layoutParms2);
                news2.addView(div);


            }
            // Visibility is switched on only after all rows and dividers are added.
            fragment.newsLayout.setVisibility(View.VISIBLE);

        }

    }

}
