/*
 * Adapts a list of `Branch` records to list rows that show each branch name under optional section
 * headers. `setItems` assigns `sectionTitle` to the first branch of each run, grouping by stroke
 * count when `groupMode` is 0 and by district otherwise. `getView` shows the header only where a
 * title was set. Each row is tagged with its branch's `keepsiteId`, since `getItem` returns
 * nothing.
 */
package app.lbs.branch;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import common.text.StringHelper;
import jaltetix.mobilegip.hylib_mhu.R;

import java.util.List;

public class KeepSiteAdapter extends BaseAdapter {
    public List<Branch> items;
    public LayoutInflater inflater;
    public Context context;
	/**
	 * Must be set before `setItems`, because titles are computed there and not in `getView`.
	 */
	public int groupMode = 0;
    public int lastStrokeCount = 0;
    public String lastDistrict = "";
    
    public KeepSiteAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }
    
    /**
     * Expects the list already sorted by the grouping key, since a header starts only where the
     * key differs from the previous item. Titles are written onto the `Branch` objects themselves
     * and are only set here, never cleared.
     */
    public void setItems(List<Branch> items) {
    	this.items = items;
    	lastStrokeCount = 0; 
		lastDistrict = ""; 
    	for (int index=0; index < items.size(); index++) {
    		Branch item = items.get(index);
    		if (groupMode == 0) {	// by strokeCount
    			// `Integer.valueOf` throws on a non-numeric stroke count. Because the tracker
    			// starts at 0, a leading item with stroke count 0 gets no header. For counts 3, 3,
    			// 5, the first and third items get headers.
    			if (lastStrokeCount != Integer.valueOf(item.strokeCount)) {
    				lastStrokeCount = Integer.valueOf(item.strokeCount);
	        		item.sectionTitle = StringHelper.numberWithSuffix(StringHelper.newBuilder(" "), lastStrokeCount, "劃");
	            }
    		}
    		else {	// by district
	            // The tracker starts empty, so a first item whose district is the empty string
	            // gets no header.
	            if (!lastDistrict.equals(item.district)) {
	            	lastDistrict = item.district; 
	            	item.sectionTitle = StringHelper.newBuilder(" ").append(lastDistrict).toString();
	            } 
    		}
        }
    }

    public int getCount() {
        if (items != null) {
            return items.size();
        }
        return 0;
    }

    /**
     * Returns null, so click handlers must read the branch id from the row's tag instead.
     */
    public Object getItem(int pos) {
        return null;
    }

    public long getItemId(int pos) {
        return 0;
    }

    public View getView(int pos, View convertView, ViewGroup parent) {
        // Inflates a fresh row on every call and ignores `convertView`. This is what keeps
        // `addView` below from stacking name views onto a reused row.
        View itemView = inflater.inflate(R.layout.lp_hylib_lbs_list_all_branch_item, null);
        if (items != null) {
            Branch item = items.get(pos);
            TextView listSection = (TextView) itemView.findViewById(R.id.sectionTite);
            // Visibility is reset before the check so the header shows only when this item has a
            // title.
            listSection.setVisibility(View.VISIBLE);
            if (item.sectionTitle != null) {
            	listSection.setText(item.sectionTitle);
            } else {
            	listSection.setVisibility(View.GONE);
            }
            LinearLayout layoutDescript = (LinearLayout) itemView.findViewById(R.id.descript);

            TextView tvName = new TextView(context);
            tvName.setText(item.name);
            tvName.setTextColor(Color.parseColor("#000000"));
            tvName.setTextSize(TypedValue.COMPLEX_UNIT_SP, context.getResources().getInteger(R.integer.lib_list_title));
            tvName.setTypeface(null, Typeface.BOLD);
            tvName.getPaint().setFakeBoldText(true);
            layoutDescript.addView(tvName);

            // The tag carries the branch id for click handling.
            itemView.setTag(item.keepsiteId);
        }
        return itemView;
    }

}
