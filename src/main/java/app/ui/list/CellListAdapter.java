/*
 * Supplies ListView rows from a list of string-keyed maps, one map per row. getView inflates a row
 * layout only when no view is recycled and caches its child views in a CellHolder kept as the
 * view's tag. It then fills the children from the row's map through bindText and bindImage, which
 * hide a view when its key is missing or its value is empty. Every row first gets a selector
 * background built from the Bundle's cellImage and cellColor strings, and a non-empty
 * "backgroundimage" entry replaces that background for its row.
 */
package app.ui.list;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.util.ConstantClass;

import jaltetix.mobilegip.hylib_mhu.R;

import java.util.List;
import java.util.Map;

/**
 * 
 * 單一選單的 Adapter
 * 
 */
public class CellListAdapter extends BaseAdapter {

	public Context context;
	public List<Map<String, Object>> items;
	public LayoutInflater inflater;
	public String cellColor;
	public String cellImage;

	/**
	 * The Bundle must be non-null. Its "cellColor" and "cellImage" strings may be null; they are
	 * stored and handed to ConstantClass.createTabSelector on every bind.
	 */
	public CellListAdapter(Context context,
			List<Map<String, Object>> items, Bundle mapBundle) {
		this.context = context;
		this.items = items;
		inflater = LayoutInflater.from(context);
		cellColor = mapBundle.getString("cellColor");
		cellImage = mapBundle.getString("cellImage");
		Map<String, Object> bundleItem = (Map<String, Object>) mapBundle.getSerializable("bundleItem");
	}

	@Override
	public int getCount() {
		// The count follows the list's current size, so items added to or removed from it show
		// after notifyDataSetChanged.
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift when rows are inserted or removed.
		return position;
	}

    /**
     * Shows the map value for key type as text, or hides the view (GONE) when the value is null or
     * its toString() is empty. Text and visibility are reset first because a recycled view still
     * carries the state of the row it showed before.
     */
    public final void bindText(TextView textView, String type,
    		Map<String, Object> item){
    	Object obj = item.get(type);
    	textView.setText("");
    	textView.setVisibility(View.GONE);
    	if (obj != null ) {
    		String value = obj.toString();
    		if (!value.equals("")) {
        		// The text was just cleared, so this sets the text to value alone.
        		textView.setText(textView.getText() + value);
        		textView.setVisibility(View.VISIBLE);			    		
    		
        		// The "count" key gets a badge: white text on a grey rounded background, switched
        		// to black on yellow when the number is above zero. For example, "3" shows black
        		// on yellow and "0" shows white on grey. The value must parse as a whole number,
        		// or Integer.parseInt throws NumberFormatException.
        		if ("count".equals(type)) {
        			textView.setGravity(Gravity.CENTER);
        			textView.setVisibility(View.VISIBLE);
        			textView.setTextColor(Color.WHITE);
        			textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, context.getResources()
        					.getInteger(R.integer.lib_list_count));
        			// A new drawable is built for every bind, so rows never share one background
        			// object.
        			GradientDrawable gd = new GradientDrawable();
        			// GradientDrawable takes the corner radius in pixels, not dp.
        			gd.setCornerRadius(10);
        			gd.setColor(Color.GRAY);
        			int count = Integer.parseInt(value);
        			if (count > 0) {
        				gd.setColor(Color.YELLOW);
        				textView.setTextColor(Color.BLACK);
        			}
        			textView.setBackgroundDrawable(gd);
        		}
    		}
    	}
    }
    
    /**
     * Shows the view when the key's value is non-empty and hides it (GONE) otherwise. The value's
     * string is the name handed to ConstantClass.loadDrawable. If loading returns null or throws,
     * the view stays visible and keeps whatever drawable it already held.
     */
    public final void bindImage(ImageView imageView, String type, Map<String, Object> item) {
    	Object obj = item.get(type);
		imageView.setVisibility(View.GONE);
    	if (obj != null && !obj.toString().equals("")) {
    		imageView.setVisibility(View.VISIBLE);
    		try {
    			Drawable d = ConstantClass.loadDrawable(context, obj.toString());
        		if (d != null) 
        			imageView.setImageDrawable(d);
    		} catch (Exception e) {
    		}
    	}
    }
    
	@Override
	public View getView(int position, View convertView, ViewGroup root) {
	    // Child lookups run once per inflated view; recycled views get them back from the tag.
	    CellHolder holder;
		if (convertView == null) {
	        // Inflating with a null parent means the layout root's own layout params are not
	        // applied.
	        convertView = inflater.inflate(R.layout.lp_template_for_tmpl, null);
	        holder = new CellHolder(
	        		(LinearLayout)convertView.findViewById(R.id.itemLayout),
	        		(RelativeLayout)convertView.findViewById(R.id.listItem),
	        		(ImageView)convertView.findViewById(R.id.frontItemColorImg),
	        		(TextView)convertView.findViewById(R.id.numberTextView),
	        		(ImageView)convertView.findViewById(R.id.frontTitleImg),
	        		(TextView)convertView.findViewById(R.id.title),
	        		(TextView)convertView.findViewById(R.id.subtitle),
	        		(TextView)convertView.findViewById(R.id.leftFooterTextView),
	        		(TextView)convertView.findViewById(R.id.rightFooterTextView),
	        		(TextView)convertView.findViewById(R.id.bubble),
	        		(ImageView)convertView.findViewById(R.id.more_icon)
	        );
	        convertView.setTag(holder); 
	    } else{
	        holder = (CellHolder) convertView.getTag();
	    }
		
		// Built afresh on each bind from the Bundle's image and colour strings and set on both the
		// outer layout and the inner item.
		StateListDrawable drawable = ConstantClass.createTabSelector(context, cellImage, cellColor);
        holder.itemLayout.setBackgroundDrawable(drawable);
        holder.listItem.setBackgroundDrawable(drawable);

		Map<String, Object> listItem = items.get(position);
        // A NullPointerException in any binding step below is only logged. The row is then
        // returned with the steps before the failure applied and the later steps skipped.
        try {
	        // The map's "itemId" value is only displayed here; getItemId returns the position
	        // instead.
	        bindText(holder.numberTextView, "itemId", listItem);
	        bindText(holder.titleView, "title", listItem);
	        bindText(holder.subtitleView, "subtitle", listItem);
	        bindText(holder.leftFooterView, "leftFooter", listItem);
	        bindText(holder.rightFooterView, "rightFooter", listItem);
	        bindText(holder.countView, "count", listItem);
	        
	        // Two colour resources alternate down the list: even positions get lp_left_color2 and
	        // odd positions get lp_left_color1, so position 0 uses color2 and position 1 uses
	        // color1. When lp_left_color1 is exactly opaque white, the strip is made INVISIBLE on
	        // every row, which keeps its space.
	        int color1 = context.getResources().getColor(R.color.lp_left_color1);
	        int color2 = context.getResources().getColor(R.color.lp_left_color2);
			if (color1 == Color.WHITE){
				holder.frontColorImg.setVisibility(View.INVISIBLE);
			} else {
				holder.frontColorImg.setVisibility(View.VISIBLE);
		        if (position % 2 == 0){
		            holder.frontColorImg.setBackgroundColor(color2);
		        }else{
		            holder.frontColorImg.setBackgroundColor(color1);
		        }
			}
			
	        bindImage(holder.frontTitleImg, "image", listItem);
	        // The more icon appears only when the row has a non-empty "targetType", and that value
	        // is also the drawable name passed to loadDrawable.
	        bindImage(holder.moreIcon, "targetType", listItem);
	
	        // A non-empty "backgroundimage" overrides the selector: it clears the inner item's
	        // background, hides the more icon and the colour strip, and sets the loaded image on
	        // the outer layout if it loads.
	        String bg = (String)listItem.get("backgroundimage");
			if (bg != null && bg.length() > 0) {
	            holder.listItem.setBackgroundDrawable(null);
	            holder.moreIcon.setVisibility(View.INVISIBLE);
	            holder.frontColorImg.setVisibility(View.INVISIBLE);
	            Drawable d = ConstantClass.loadDrawable(context, bg);
		        if (d != null) {
		            holder.itemLayout.setBackgroundDrawable(d);
				}
			}
        } catch (NullPointerException e) {
        	//有時候json檔缺少特定欄位，不理它，不讓程式跳掉
        	ConstantClass.logDebug("more_icon", "listItems少了某些資訊");
        }
        
		return convertView;
	}
	
	/**
	 * Caches one row's child views so getView looks them up once per inflated view. The fields are
	 * set in the constructor and read on every bind.
	 */
	public class CellHolder {
	    public LinearLayout itemLayout;
	    public RelativeLayout listItem;
	    public ImageView frontColorImg;
	    public TextView numberTextView;
	    public ImageView frontTitleImg;
	    public TextView titleView;
	    public TextView subtitleView;
	    public TextView leftFooterView;
	    public TextView rightFooterView;
	    public TextView countView;
	    public ImageView moreIcon;
        
        public CellHolder(LinearLayout itemLayout,
            RelativeLayout listItem,
            ImageView frontColorImg,
            TextView numberTextView,
            ImageView frontTitleImg,
            TextView titleView,
            TextView subtitleView,
            TextView leftFooterView,
            TextView rightFooterView,
            TextView countView,
            ImageView moreIcon) {
        	this.itemLayout = itemLayout;
            this.listItem = listItem;
            this.frontColorImg = frontColorImg;
            this.numberTextView = numberTextView;
            this.frontTitleImg = frontTitleImg;
            this.titleView = titleView;
            this.subtitleView = subtitleView;
            this.leftFooterView = leftFooterView;
            this.rightFooterView = rightFooterView;
            this.countView = countView;
            this.moreIcon = moreIcon;
        }
	}
}
