/*
 * Builds each row of a configurable list from a map of string keys ("title", "image", "cellImage",
 * "right_footer", "is_read", "targetType", "menutype" and others) into the lp_template1 layout.
 * The optional Bundle given to the constructor sets styling for the whole list, and bundleItems
 * can mark a position as the account row, which shows the signed-in name and a sign-in or sign-out
 * button from UserSession. onSelectionChanged stores the selected position and its colour in
 * shared fields, writes the read flag back into the item map and redraws. getView then colours
 * rows from that state.
 */
package app.ui.list;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.core.account.session.UserSession;
import app.util.ConstantClass;
import jaltetix.mobilegip.hylib_mhu.R;

import java.util.List;
import java.util.Map;

public class RichListAdapter extends BaseListAdapter {
	
	public LayoutInflater inflater;
	public List<Map<String, Object>> items;//包含item內容的陣列
	public Context context;
	public String cellColor = null;//Item的背景色
	public String textColor = "#000000";
	public int selectedPosition = 0;
	public Map<Integer, Object> bundleItems;//用來記錄帳號管理的帳號資訊
	public Bundle itemBundle = null;//帳號管理的需要設定帳號資訊
	public UserSession account;
	
	public class RichListViewHolder {
		public LinearLayout itemLayout;
		public ImageView bgImage;
		public TextView titleView;
		public ImageView moreIcon;
		public TextView footerView;
		public RichListViewHolder(LinearLayout itemLayout, ImageView bgImage,
				TextView titleView, ImageView moreIcon, TextView footerView) {
			super();
			this.itemLayout = itemLayout;
			this.bgImage = bgImage;
			this.titleView = titleView;
			this.moreIcon = moreIcon;
			this.footerView = footerView;
		}		
	}

	/**
	 * itemSetData may be null, which leaves cellColor and bundleItems null, so rows get no custom
	 * background and no account row.
	 */
	public RichListAdapter(Context con, List<Map<String, Object>> items,
			Bundle itemSetData) {
		context = con;
        inflater = LayoutInflater.from(con);
        this.items = items;
        
        if(itemSetData != null){
	        this.cellColor = itemSetData.getString("cellColor");
	        String cellImage = itemSetData.getString("cellImage");
	        bundleItems = (Map<Integer, Object>)itemSetData.getSerializable("bundleItem");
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
	public void onSelectionChanged(String color, int position, Bundle b) {
		textColor = color;
		selectedPosition = position;
		String is_read = b.getString("is_read");
		items.get(position).put("is_read", is_read);
		this.notifyDataSetChanged();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = null;
		String module = null;
		
		// Each position is looked up as a Bundle, and its "module" string decides whether the row
		// becomes the account row.
		if(bundleItems != null){
			itemBundle = (Bundle)(bundleItems.get(position));
			module = itemBundle.getString("module");
		}
		// A fresh row is inflated on every call and convertView is ignored, so the account button
		// added below always goes into a new layout instead of piling up on a reused one.
		v = inflater.inflate(R.layout.lp_template1, null);
		
		RichListViewHolder holder = new RichListViewHolder(
				(LinearLayout) v.findViewById(R.id.listItem),
				(ImageView) v.findViewById(R.id.image),
				(TextView) v.findViewById(R.id.title),
				(ImageView) v.findViewById(R.id.more_icon),
				(TextView) v.findViewById(R.id.right_footer));
		v.setTag(holder);
		
		TextView titleTV = (TextView)v.findViewById(R.id.title);
		TextView subtitleTV = (TextView)v.findViewById(R.id.subtitle);
		// Title colour and shadow are set first; the read-state colouring further down can replace
		// this colour.
		titleTV.setTextColor(context.getResources().getColor(R.color.mp_text_color));
		titleTV.setShadowLayer(5, 3, 3, context.getResources().getColor(R.color.mp_text_shadow_color));
		
		if(this.cellColor != null){
			StateListDrawable img = ConstantClass.createTabSelector(context,
					null, cellColor);
    		holder.itemLayout.setBackgroundDrawable(img);
    	}
		
		ImageView itemBgIV = (ImageView)v.findViewById(R.id.itemBGImg);
		boolean hasBG = false;
		// A non-empty "cellImage" is loaded and shown behind the row; the cast requires
		// loadDrawable to return a BitmapDrawable. An empty or missing value hides the background
		// view instead.
		Object cellImage = items.get(position).get("cellImage");
		if(cellImage != null){
			ConstantClass.logDebug("mydebug", "item bg = "+items.get(position).get("cellImage").toString());
			String item_bg = items.get(position).get("cellImage").toString();
			if(item_bg != null && item_bg.length() > 0){
				hasBG = true;
				BitmapDrawable bd = (BitmapDrawable) ConstantClass.loadDrawable(context, item_bg);
				Bitmap bmp = bd.getBitmap();
				itemBgIV.setImageBitmap(bmp);
				itemBgIV.setVisibility(View.VISIBLE);
			}
		}
		if(hasBG == false){
			itemBgIV.setVisibility(View.GONE);
		}
				
		//帳號管理的Module
		if(module != null && module.equals("AccountManager")){
			account = UserSession.getInstance();
			//設定登入登出按鈕
			Button accountBT = new Button(context);
			// The button is neither focusable nor clickable, so taps go to the list row and not to
			// the button.
			accountBT.setFocusable(false);
			accountBT.setClickable(false);
			LinearLayout.LayoutParams  btnLP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			btnLP.gravity = Gravity.CENTER_VERTICAL;
			accountBT.setLayoutParams(btnLP);
			// A non-null userId counts as signed in. The title shows the display name, falling
			// back to the account id, and the button reads "登出". Otherwise a placeholder title and
			// "登入" are shown.
			if(account.userId != null){
				String accTxt = "";
				if (!TextUtils.isEmpty(UserSession.getInstance().userName)){
					accTxt = UserSession.getInstance().userName;
				} else {
					accTxt = UserSession.getInstance().userId;
				}
				
				holder.titleView.setText(accTxt);
				accountBT.setText("登出");
				holder.moreIcon.setVisibility(View.INVISIBLE);
			}else{
				holder.titleView.setText("使用者帳號");
				accountBT.setText("登入");
				holder.moreIcon.setVisibility(View.INVISIBLE);
			}
			holder.itemLayout.addView(accountBT);
		} else {
			// With a background image, the title is blanked so that only the image shows. Without
			// one, "title" must be present, because its toString is not guarded.
			if(hasBG == false){
				holder.titleView.setText(items.get(position).get("title").toString());
			} else {
				holder.titleView.setText("");
			}
			
		}
		
		// Colours change only when the row has an "is_read" value: the selected row takes the
		// selection colour, the others the read/unread colour.
		Object readOrUnread = items.get(position).get("is_read");
		if(readOrUnread != null){
			if(selectedPosition == position){
				holder.titleView.setTextColor(Color.parseColor(textColor));
			}
			else if(readOrUnread.toString().equals("true")){
				holder.titleView.setTextColor(context.getResources().getColor(R.color.rss_read_title_color));
			}else{
				holder.titleView.setTextColor(context.getResources().getColor(R.color.rss_title_color));
			}
		}
		
		Object oRightFooter = items.get(position).get("right_footer");
		if(oRightFooter != null) {
			// "right_footer" must be a String and is shown in the date colour; when it is absent,
			// the footer view collapses.
			String footerStr = (String)oRightFooter;
			holder.footerView.setVisibility(View.VISIBLE);
			holder.footerView.setTextColor(context.getResources().getColor(R.color.rss_date_color));
			holder.footerView.setText(footerStr);
		}
		else {
			holder.footerView.setVisibility(View.GONE);
		}
		
		// The indicator stays visible unless "display_next_page_indicator" equals "false" in any
		// letter case, so "FALSE" also hides it. This step overrides the INVISIBLE set for the
		// account row above.
		boolean displayNextPageIndicatorOK = true;
		Object oDisplayNPI = items.get(position).get("display_next_page_indicator");
		if(oDisplayNPI != null && ((String)oDisplayNPI).equalsIgnoreCase("false"))
			displayNextPageIndicatorOK = false;
		
		if(displayNextPageIndicatorOK) {
			holder.moreIcon.setVisibility(View.VISIBLE);
		} else {
			holder.moreIcon.setVisibility(View.GONE);
		}		
		
		try{
			// A missing "image" key makes toString throw, and the outer catch hides the image. An
			// empty value, or a NullPointerException while loading, hides it too.
			if(items.get(position).get("image").toString().equals("")){
				holder.bgImage.setVisibility(View.GONE);
				ConstantClass.logDebug("1", "1");
			}else{
				try
				{
					String image = items.get(position).get("image").toString();
					Drawable drawable = ConstantClass.loadDrawable(context, image);
					holder.bgImage.setImageDrawable(drawable);
					ConstantClass.logDebug("1", "2");
				}
				//圖片資源不存在，則移除imageView避免版面混亂
				catch(NullPointerException nullPointerException){
					holder.bgImage.setVisibility(View.GONE);
					ConstantClass.logDebug("1", "3");
				}
			}
		}catch(NullPointerException nullPointerException){
			ConstantClass.logDebug("1", "4");
			holder.bgImage.setVisibility(View.GONE);
		}
		
		//如果列表項目的targettype與menutype皆為空白或none的話，則將指示器小圖示隱藏
		try{
			// The indicator is hidden only when targetType and menutype are both empty or "none".
			// If either key is missing, the outer catch logs it and the indicator keeps the state
			// set above.
			String targettype = items.get(position).get("targetType").toString();
			String menutype = items.get(position).get("menutype").toString();
			try{
				if(targettype.equals("") || targettype.equals("none")){
					if(menutype.equals("") || menutype.equals("none")){
						holder.moreIcon.setVisibility(View.GONE);
					}
				}
			}catch(NullPointerException nullPointerException){
				ConstantClass.logDebug("more_icon", "listItemsData無targetType資訊");
			}
		}catch(NullPointerException nullPointerException){
			ConstantClass.logDebug("more_icon", "targettype is null");
		}
		
		return v;
	}
	
}
