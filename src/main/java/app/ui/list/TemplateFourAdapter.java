/*
 * Binds "title" and "subtitle" from each item map into a reusable lp_template4 row and hides the
 * indicator for rows whose targetType is empty or "none". The background selector is built from
 * cellColor alone, once, when a row is inflated. onSelectionChanged does nothing.
 */
package app.ui.list;

import android.content.Context;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.util.ConstantClass;
import jaltetix.mobilegip.hylib_mhu.R;

import java.util.List;
import java.util.Map;

public class TemplateFourAdapter extends BaseListAdapter {
	
	public LayoutInflater inflater;
	public List<Map<String, Object>> items;
	public Context context;
	public String cellColor;
	
	public class TemplateFourViewHolder {
		public LinearLayout itemLayout;
		public TextView titleView;
		public TextView subtitleView;
		public ImageView moreIcon;
		/**
		 * The holder keeps the layout for its background plus the three views bound on each call.
		 */
		public TemplateFourViewHolder(LinearLayout itemLayout,
				TextView titleView, TextView subtitleView, ImageView moreIcon) {
			super();
			this.itemLayout = itemLayout;
			this.titleView = titleView;
			this.subtitleView = subtitleView;
			this.moreIcon = moreIcon;
		}
		
	}

	public TemplateFourAdapter(Context con, List<Map<String, Object>> items,
			Bundle itemSetData) {
		context = con;
        inflater = LayoutInflater.from(con);
        this.items = items;
        
        // The "cellImage" value is read but not kept, so this layout's background uses only
        // cellColor; without itemSetData, cellColor stays null.
        if(itemSetData != null){
	        this.cellColor = itemSetData.getString("cellColor");
	        String cellImage = itemSetData.getString("cellImage");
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
		
		TemplateFourViewHolder holder;
		if(convertView == null){
			v = inflater.inflate(R.layout.lp_template4, null);
			
			holder = new TemplateFourViewHolder(
					(LinearLayout) v.findViewById(R.id.listItem),
					(TextView) v.findViewById(R.id.title),
					(TextView) v.findViewById(R.id.subtitle),
					(ImageView) v.findViewById(R.id.more_icon));
			v.setTag(holder);
			
			// The selector is built only for newly inflated rows, so a later change to cellColor
			// reaches only rows inflated after it.
			StateListDrawable img = ConstantClass.createTabSelector(context,
					null, this.cellColor);
			holder.itemLayout.setBackgroundDrawable(img);
			
		}else{
			// Recycled rows keep the background selector they were given when inflated.
			holder = (TemplateFourViewHolder)v.getTag();
		}
		// A recycled row starts with the indicator visible again.
		holder.moreIcon.setVisibility(View.VISIBLE);
				
		// Both texts share one try block, so a missing "title" also leaves the subtitle unset, and
		// the miss is only logged.
		try{
			holder.titleView.setText(items.get(position).get("title").toString());
			holder.subtitleView.setText(items.get(position).get("subtitle").toString());
		}catch(NullPointerException nullPointerException){
			ConstantClass.logDebug("more_icon", "listItems少了某些資訊");
		}
		
		//如果列表項目的targettype為空白或none的話，則將指示器小圖示隱藏
		try{
			// A missing "targetType" is only logged and leaves the indicator visible.
			String targettype = items.get(position).get("targetType").toString();
			try{
				if(targettype.equals("") || targettype.equals("none")){
					holder.moreIcon.setVisibility(View.GONE);
				}
			}catch(NullPointerException nullPointerException){
				ConstantClass.logDebug("more_icon", "listItemsData無targetType資訊");
			}
		}catch(NullPointerException nullPointerException){
			ConstantClass.logDebug("more_icon", "targettype is null");
		}
		
		return v;
	}

	@Override
	public void onSelectionChanged(String color, int position, Bundle b) {
		
	}
	
}
