/*
 * Binds each item map's "title", "subtitle", "image" and "targetType" into a reusable lp_template5
 * row over a background selector built from cellImage and cellColor. Missing keys are caught as
 * NullPointerExceptions, which hide the image or leave the indicator as it was instead of failing
 * the row. onSelectionChanged does nothing here.
 */
package app.ui.list;

import android.content.Context;
import android.graphics.drawable.Drawable;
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

public class TemplateFiveAdapter extends BaseListAdapter {
	
	public LayoutInflater inflater;
	public List<Map<String, Object>> items;
	public Context context;
	public String cellColor;
	public String cellImage;
	
	public class TemplateFiveViewHolder {
		public LinearLayout itemLayout;
		public ImageView imageView;
		public TextView titleView;
		public TextView subtitleView;
		public ImageView moreIcon;
		/**
		 * The description view is accepted but not kept, so nothing in this adapter sets its text.
		 */
		public TemplateFiveViewHolder(LinearLayout itemLayout,
				ImageView imageView, TextView titleView,
				TextView subtitleView, TextView descriptionView, ImageView moreIcon) {
			super();
			this.itemLayout = itemLayout;
			this.imageView = imageView;
			this.titleView = titleView;
			this.subtitleView = subtitleView;
			this.moreIcon = moreIcon;
		}	
	}

	public TemplateFiveAdapter(Context con, List<Map<String, Object>> items,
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
		
		if(convertView == null)
		{
			v = inflater.inflate(R.layout.lp_template5, null);
			
			TemplateFiveViewHolder holder = new TemplateFiveViewHolder(
					(LinearLayout) v.findViewById(R.id.listItem),
					(ImageView) v.findViewById(R.id.image),
					(TextView) v.findViewById(R.id.title),
					(TextView) v.findViewById(R.id.subtitle),
					(TextView) v.findViewById(R.id.description),
					(ImageView) v.findViewById(R.id.more_icon));
			v.setTag(holder);
		}
		
		// The holder comes from the tag set when the row was first inflated, so new and recycled
		// rows take the same path from here on.
		TemplateFiveViewHolder holder = (TemplateFiveViewHolder)v.getTag();
		// A recycled row starts visible again before the rules below hide parts of it.
		holder.imageView.setVisibility(View.VISIBLE);
		holder.moreIcon.setVisibility(View.VISIBLE);
		// The selector is rebuilt on every bind, so a change to cellImage or cellColor also shows
		// on recycled rows.
		StateListDrawable img = ConstantClass.createTabSelector(context,
				this.cellImage, cellColor);
		holder.itemLayout.setBackgroundDrawable(img);
		// Title and subtitle share one try block, so a missing "title" also skips the subtitle; a
		// missing "subtitle" leaves the title already set.
		try{
			holder.titleView.setText(items.get(position).get("title").toString());
			holder.subtitleView.setText(items.get(position).get("subtitle").toString());
		}catch(NullPointerException nullPointerException){
			ConstantClass.logDebug("more_icon", "listItems少了某些資訊");
		}
		try{
			// An empty "image" hides the view but keeps its space (INVISIBLE). A missing key, or a
			// NullPointerException while loading, removes it (GONE).
			if(items.get(position).get("image").toString().equals("")){
				holder.imageView.setVisibility(ImageView.INVISIBLE);
			}else{
				try
				{
					String image = items.get(position).get("image").toString();
					Drawable drawable = ConstantClass.loadDrawable(context, image);
					holder.imageView.setImageDrawable(drawable);
				}
				//圖片資源不存在，則移除imageView避免版面混亂
				catch(NullPointerException nullPointerException){
					holder.imageView.setVisibility(ImageView.GONE);
				}
			}
		}catch(NullPointerException nullPointerException){
			holder.imageView.setVisibility(ImageView.GONE);
		}
		
		//如果列表項目的targettype為空白或none的話，則將指示器小圖示隱藏
		try{
			// The indicator is hidden only for an empty or "none" targetType. A missing key throws
			// in toString, the outer catch logs it, and the indicator stays visible from the reset
			// above.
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
