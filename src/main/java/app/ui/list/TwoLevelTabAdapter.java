/*
 * Shows each Article as a row with one TextView per column definition, filled from the article's
 * fields map by column name. The TextViews are built in code when a row view is first inflated and
 * are kept in a TabHolder. Recycled rows only get new text, which relies on the columns list
 * keeping the size it had when they were built. Columns named "title", in any case, are shown
 * larger and bold.
 */
package app.ui.list;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.absence.ArticleListParser.Article;
import app.absence.ArticleListParser.FieldDef;

import jaltetix.mobilegip.hylib_mhu.R;

import java.util.ArrayList;
import java.util.List;

public class TwoLevelTabAdapter extends BaseAdapter {
	
	public Context context;
	public LayoutInflater inflater;
	public List<FieldDef> columns;
	/**
	 * getCount and getItem read this list directly.
	 */
	public List<Article> rows;

	public TwoLevelTabAdapter(Context context, List<FieldDef> columns,
		List<Article> rows) {
		
		this.context = context;
		this.columns = columns;
		this.rows = rows;
		inflater = LayoutInflater.from(context);
	}
	
	@Override
	public int getCount() {
		return rows.size();
	}

	@Override
	public Object getItem(int position) {
		return rows.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public class TabHolder{
	    public List<TextView> textViews;
        public LinearLayout container;
	}
	
    @Override
    public View getView(int position, View convertView, ViewGroup root) {
        TabHolder holder;
        Article article = rows.get(position);
        
        if (convertView == null) {
        	holder = new TabHolder();
            convertView = inflater.inflate(
            		R.layout.two_level_lp_tab_style_item,
                    null);
        	holder.container = (LinearLayout)convertView.findViewById(R.id.text_views_conainer);
        	holder.textViews = new ArrayList<TextView>();
        	
    		// One TextView per column, in column order, so holder index i matches columns.get(i)
    		// in the binding loop below.
    		for (int i = 0; i < columns.size(); i++) {
    			FieldDef column = columns.get(i);
    			TextView textView = new TextView(context);
    			if (column.name.equalsIgnoreCase("title")){
    				// setTextSize without a unit takes sp.
    				textView.setTextSize(18);
        			textView.setTypeface(null, Typeface.BOLD);
    			}else{
    				textView.setTextSize(15);
    			}
    			// textColor is a string Color.parseColor accepts, such as "#RRGGBB"; an absent
    			// textcolor attribute ("") keeps the default colour.
    			if (column.textColor != null && column.textColor.length() > 0)
    				textView.setTextColor(Color.parseColor(column.textColor));
    			textView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, 
    					ViewGroup.LayoutParams.WRAP_CONTENT));
    			holder.textViews.add(textView);
    			holder.container.addView(textView);
    		}
            convertView.setTag(holder);
        } else {
        	holder = (TabHolder) convertView.getTag();
        }
        
        // A field missing from the article gives null, which TextView shows as empty text.
        for (int i = 0; i < columns.size(); i++) {
            FieldDef column = columns.get(i);
            TextView textView = holder.textViews.get(i);
            textView.setText(article.fields.get(column.name));
        }

        return convertView;
    }
}
