/*
 * Adapts a list of maps to food rows. Each getView call reuses or inflates a row with a
 * FoodViewHolder and paints a selector background built from cellImage and cellColor. It fills six
 * text fields through bindField, which hides the empty ones, and takes the front image from an
 * "imageId" resource or an "image" path. The more icon shows only when "targetType" names a next
 * page.
 */
package app.absence;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import jaltetix.mobilegip.hylib_mhu.R;

import java.util.List;
import java.util.Map;

import app.ui.list.BaseListAdapter;
import app.util.ConstantClass;

/**
 * listAdapter<BR>
 * 
 */


public class FoodListAdapter extends BaseListAdapter {
	public Context context;
	public LayoutInflater inflater;
	public List<Map<String, Object>> items;
	/**
	 * When argShared is null, both stay null and are passed that way to createTabSelector.
	 */
	public String cellColor;
	public String cellImage;

	public FoodListAdapter(Context context, List<Map<String, Object>> items,
			Bundle argShared) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.items = items;

		if (argShared != null) {
			String assetsFolder = ConstantClass.assetsFolder;
			cellColor = argShared.getString("cellColor");
			cellImage = argShared.getString("cellImage");
		}
	}

	public int getCount() {
		return items.size();
	}

	// 依照 position 取得項目
	public Object getItem(int position) {
		return items.get(position);
	}

	// 取得 item 的 id
	public long getItemId(int position) {
		return position;
	}

	// 畫面上顯示每個項目時產生的 View
	public View getView(int position, View convertView, ViewGroup parent) {
		FoodViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.kaohsiung_foods, null);
			holder = new FoodViewHolder(
					(RelativeLayout) convertView.findViewById(R.id.listItem),
					(TextView) convertView.findViewById(R.id.numberTextView),
					(ImageView) convertView.findViewById(R.id.frontTitleImg),
					(TextView) convertView
							.findViewById(androidx.loader.R.id.title),
					(TextView) convertView.findViewById(R.id.subtitle),
					(TextView) convertView.findViewById(R.id.distance),
					(TextView) convertView.findViewById(R.id.leftFooterTextView),
					(TextView) convertView.findViewById(R.id.rightFooterTextView),
					(ImageView) convertView.findViewById(R.id.more_icon));
			convertView.setTag(holder);
		} else {
			holder = (FoodViewHolder) convertView.getTag(); // 重複利用view
		}

		// A new selector is built for each row that is bound.
		final StateListDrawable selector = ConstantClass.createTabSelector(this.context, cellImage, cellColor);
		holder.container.setBackgroundDrawable(selector);

		Map<String, Object> item = this.items.get(position);

		// A null view here stops the bindings that follow it, so later fields keep whatever a
		// reused row held.
		try {
			bindField(holder.numberView, "itemId", item);
			bindField(holder.titleView, "title", item);
			bindField(holder.subtitleView, "subtitle", item);
			bindField(holder.distanceView, "distance", item);
			bindField(holder.leftFooterView, "leftFooter", item);
			bindField(holder.rightFooterView, "rightFooter", item);
		} catch (NullPointerException npe) {
			ConstantClass.logDebug("more_icon", "listItems少了某些資訊");
		}

		// 圖片
		try {
			// A null or empty "image" hides the front image, a path shows it.
			if (item.get("image") != null
					&& (item.get("image") == null || !item.get("image").toString().equals(""))) {
				try {
					Drawable cachedImage = ConstantClass.loadDrawable(
							context, item.get("image").toString());
					holder.frontImage.setImageDrawable(cachedImage);
					holder.frontImage.setVisibility(View.VISIBLE);
				} catch (NullPointerException npe) {
					holder.frontImage.setVisibility(View.GONE);
				}
			} else {
				holder.frontImage.setVisibility(View.GONE);
			}

			// "imageId" overrides any "image" path and makes the image visible again. It must hold
			// an Integer drawable resource id.
			if (item.get("imageId") != null) {
				try {
					Drawable d = ContextCompat.getDrawable(context, (Integer) item.get("imageId"));
					holder.frontImage.setImageDrawable(d);
					holder.frontImage.setVisibility(View.VISIBLE);
				} catch (NullPointerException npe) {
					// 保留目前的圖片狀態
				}
			}

		} catch (NullPointerException npe) {
			holder.frontImage.setVisibility(View.GONE);
		}

		// 藉由判斷targtetType決定是否顯示more_icon
		try {
			String assetsFolder = ConstantClass.assetsFolder;
			// A missing "targetType" key throws here and the outer catch hides the icon. Example:
			// "" or "none" hides it, and any other value, such as "list", shows it.
			String targetType = item.get("targetType").toString();

			try {
				// 如果targetType.equals("") 或 targetType.equals("none")則判斷為無下一個頁面可以進入;
				if (targetType.equals("") || targetType.equals("none")) {
					holder.moreIconView.setVisibility(View.GONE);
				} else {
					holder.moreIconView.setVisibility(View.VISIBLE);
				}
			} catch (NullPointerException npe) {
				ConstantClass.logDebug("more_icon", "listItemsData無targetType資訊");
			}
		} catch (NullPointerException npe2) {
			holder.moreIconView.setVisibility(View.GONE);
			ConstantClass.logDebug("more_icon", "targettype is null");
		}

		return convertView;
	}

	/**
	 * Clears and hides the view first, so a reused row never keeps old text. Appending s to the
	 * just-cleared text gives s alone. Example: "distance" mapped to 1.2 shows "1.2", while a null
	 * or "" value leaves the view hidden.
	 */
	public final void bindField(TextView v, String f, Map<String, Object> item) {
		Object fieldContent = item.get(f);
		v.setText("");
		v.setVisibility(TextView.GONE);
		if (fieldContent != null) {
			String s = fieldContent.toString();
			if (! s.equals("")) {
				v.setText(v.getText() + s);
				v.setVisibility(TextView.VISIBLE);
			}
		}
	}

	/**
	 * Holds the row's views, which are found once at inflation and kept in the row's tag.
	 */
	public class FoodViewHolder {
		public RelativeLayout container;
		public TextView numberView;
		public ImageView frontImage;
		public TextView titleView;
		public TextView subtitleView;
		public TextView distanceView;
		public TextView leftFooterView;
		public TextView rightFooterView;
		public ImageView moreIconView;

		public FoodViewHolder(RelativeLayout container,
				TextView numberView, ImageView frontImage,
				TextView titleView, TextView subtitleView,
				TextView distanceView, TextView leftFooterView,
				TextView rightFooterView, ImageView moreIconView) {

			this.container = container;
			this.numberView = numberView;
			this.frontImage = frontImage;
			this.titleView = titleView;
			this.subtitleView = subtitleView;
			this.distanceView = distanceView;
			this.leftFooterView = leftFooterView;
			this.rightFooterView = rightFooterView;
			this.moreIconView = moreIconView;

		}
	}
}
