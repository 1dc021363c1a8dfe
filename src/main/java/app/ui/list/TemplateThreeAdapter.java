/*
 * Shows only the "title" of each item map in a reusable lp_template3 row over a background
 * selector built from cellImage and cellColor. onSelectionChanged does nothing for this list.
 */
package app.ui.list;

import android.content.Context;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.util.ConstantClass;
import jaltetix.mobilegip.hylib_mhu.R;

import java.util.List;
import java.util.Map;

public class TemplateThreeAdapter extends BaseListAdapter {
	
	public LayoutInflater inflater;
	public List<Map<String, Object>> items;
	public Context context;
	public String cellColor;
	public String cellImage;
	
	public class TemplateThreeViewHolder {
		public LinearLayout itemLayout;
		public TextView titleView;

		/**
		 * The subtitle view is accepted but not kept; only the layout and the title are bound
		 * later.
		 */
		public TemplateThreeViewHolder(LinearLayout itemLayout, TextView titleView, TextView subtitleView) {
			super();
			this.itemLayout = itemLayout;
			this.titleView = titleView;
		}
	}

	public TemplateThreeAdapter(Context con, List<Map<String, Object>> items,
			Bundle itemSetData) {
		context = con;
        inflater = LayoutInflater.from(con);
        this.items = items;
        
        // Without itemSetData, both style fields stay null and are passed to createTabSelector as
        // null.
        if(itemSetData != null){
	        this.cellColor = itemSetData.getString("cellColor");
	        this.cellImage = itemSetData.getString("cellImage");
        }
	}
		
	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		
		if(convertView == null){
			v = inflater.inflate(R.layout.lp_template3, null);
			
			TemplateThreeViewHolder holder = new TemplateThreeViewHolder(
					(LinearLayout) v.findViewById(R.id.listItem),
					(TextView) v.findViewById(R.id.title),
					(TextView) v.findViewById(R.id.subtitle));
			v.setTag(holder);
		}
		
		// The holder is read from the tag set at inflation, for new and recycled rows alike.
		TemplateThreeViewHolder holder = (TemplateThreeViewHolder)v.getTag();
		// The selector is rebuilt each time a row is bound, so recycled rows take the current
		// style fields.
		StateListDrawable img = ConstantClass.createTabSelector(context,
				this.cellImage, cellColor);
		holder.itemLayout.setBackgroundDrawable(img);
		
		// Every item needs a "title" key: there is no catch here, so a missing key makes toString
		// throw out of getView.
		holder.titleView.setText(items.get(position).get("title").toString());
		
		return v;
	}

	@Override
	public void onSelectionChanged(String color, int position, Bundle b) {
		
	}
	
}
