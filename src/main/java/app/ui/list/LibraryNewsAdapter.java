/*
 * Shows news entries as fixed-height list rows with a category icon, a title, an optional division
 * line and a date split into month, day and weekday. getCount and getView read the news list,
 * which the constructor creates empty. getView recycles views through a NewsHolder tag and fixes
 * each row at one seventh of the screen height.
 */
package app.ui.list;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.lbs.branch.Book;

import jaltetix.mobilegip.hylib_mhu.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

public class LibraryNewsAdapter extends BaseAdapter {

	public List<Map<String, Object>> items;
	public List<Book> news;
	public LayoutInflater inflater;
	/**
	 * One seventh of the display height in pixels, computed once by integer division; for example,
	 * 1920 px gives 274.
	 */
	public int cellHeight;
	/**
	 * Icon resources chosen by tab name in getView: indexes 3, 2 and 1 go to three specific names,
	 * and any other name gets index 0.
	 */
	public int[] iconIds = new int[4];
    /**
     * One Calendar shared by all rows; getView sets its date before each weekday lookup.
     */
    public Calendar day = Calendar.getInstance();
    /**
     * Indexed by Calendar.DAY_OF_WEEK minus one, so index 0 is Sunday and index 6 is Saturday.
     */
    public String[] weekcn = { "日", "一", "二", "三", "四", "五", "六" };

	public LibraryNewsAdapter(Context context, List<Map<String, Object>> modelItems,
			Bundle mapBundle) {
		items = modelItems;
		inflater = LayoutInflater.from(context);
		String cellColor = mapBundle.getString("cellColor");
		String cellImage = mapBundle.getString("cellImage");
		Map<String, Object> bundleItem = (Map<String, Object>) mapBundle.getSerializable("bundleItem");
		cellHeight = context.getResources().getDisplayMetrics().heightPixels / 7;
		news = new ArrayList<Book>();
		iconIds[0] = R.drawable.tpml_list_tab_activity_icon;
        iconIds[1] = R.drawable.tpml_list_tab_course_icon;
        iconIds[2] = R.drawable.tpml_list_tab_learning_icon;
        iconIds[3] = R.drawable.tpml_list_tab_service_msg_icon;
	}
	
	
	/**
	 * The count comes from news and stays zero until Book entries are added to it.
	 */
	public int getCount() {
		return news.size();
	}

	public Object getItem(int position) {
		return news.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public class NewsHolder{
		public TextView tabName;
		public TextView title;
		public TextView division;
		public TextView month;
		public TextView day;
		public TextView week;
		public ImageView icon;
		public ImageView moreIcon;
	}
	
	public View getView(int position, View convertView, ViewGroup parent) {
		NewsHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.lp_template_for_tpml2, null);
			holder = new NewsHolder();
			holder.tabName = (TextView) convertView.findViewById(R.id.tabNameTV);
			holder.title = (TextView) convertView.findViewById(R.id.titleTV);
			holder.division = (TextView) convertView.findViewById(R.id.devisionNameTV);
			holder.month = (TextView) convertView.findViewById(R.id.month);
			holder.day = (TextView) convertView.findViewById(R.id.day);
			holder.week = (TextView) convertView.findViewById(R.id.week);
			holder.icon = (ImageView) convertView.findViewById(R.id.tabIcon);
			holder.moreIcon = (ImageView) convertView.findViewById(R.id.moreIcon);
			convertView.setTag(holder);
		} else {
			holder = (NewsHolder) convertView.getTag();
		}
		Book libraryNews = news.get(position);
        Log.d("mydebug", "libraryNews.getPostDate() = " + libraryNews.postDate);
		// postDate must hold at least three '/'-separated numeric parts in the order year, month,
		// day. Fewer parts throw ArrayIndexOutOfBoundsException, and non-numeric parts throw
		// NumberFormatException below.
		String[] postDate = libraryNews.postDate.split("/");
		holder.tabName.setText(libraryNews.tabName);
		// tabName must be non-null. Names are compared exactly, and an unmatched name falls
		// through to iconIds[0].
		holder.icon.setImageResource(
				libraryNews.tabName.equals("服務訊息") ? iconIds[3] : 
				libraryNews.tabName.equals("研習課程") ? iconIds[2] :
                libraryNews.tabName.equals("講座") ? iconIds[1] :
					iconIds[0]);
		holder.title.setText(libraryNews.title);
		holder.month.setText(postDate[1]+"月");
		holder.day.setText(postDate[2]);
		// Calendar months are zero-based, hence the minus one; the month text above shows the
		// unadjusted part.
		day.set(Integer.parseInt(postDate[0]), Integer.parseInt(postDate[1]) - 1,
				Integer.parseInt(postDate[2]));
		// A date that falls on Sunday gives DAY_OF_WEEK 1, which selects weekcn[0].
		holder.week.setText("週\n"+weekcn[day.get(Calendar.DAY_OF_WEEK)-1]);
		// The division container is looked up by id on every bind instead of being cached in the
		// holder. It is hidden when division is null or empty.
		if (libraryNews.division == null || libraryNews.division.length() == 0) {
			convertView.findViewById(R.id.devisionNameLL).setVisibility(View.GONE);
		} else {
			convertView.findViewById(R.id.devisionNameLL).setVisibility(View.VISIBLE);
			holder.division.setText(libraryNews.division);
		}
		
		holder.moreIcon.setVisibility(View.GONE);
    	// The row's layout params are replaced on each bind, which fixes its height at cellHeight
    	// whatever the content.
    	AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, cellHeight);
    	convertView.setLayoutParams(params);
		
		return convertView;
	}
	
}
