package app.util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import jaltetix.mobilegip.hylib_mhu.R;

import java.util.List;
import java.util.Map;

/**
 * 首頁列表的Adapter<br/>
 * 繼承BaseAdapter
 */
public class MenuAdapter extends BaseAdapter {
	public LayoutInflater inflater;
	public List<Map<String, Object>> items;

	public MenuAdapter(Context context, List<Map<String, Object>> objects) {
		this.inflater = LayoutInflater.from(context);
		this.items = objects;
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
		// Ids are positions, so they are not stable when items change.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Recycled rows reuse the ViewHolder stored as the view tag instead of calling
		// findViewById again.
		if(convertView == null){
			convertView = inflater.inflate(R.layout.index_page_item, null);
			holder = new ViewHolder((TextView) convertView.findViewById(R.id.text),(ImageView)convertView.findViewById(R.id.image));
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Each item map needs a Drawable under "image" and, when displayTextInGridView is set, a value
		// under "text".
		holder.icon.setImageDrawable((Drawable) items.get(position).get("image"));

		// 是否顯示首頁內容 true 就顯示桌面的text false 就不顯示
		if (!ConstantClass.displayTextInGridView) {
			// When displayTextInGridView is false the title is hidden; the other branch never sets it
			// visible again.
			holder.title.setVisibility(View.GONE);
		} else {
			holder.title.setText(items.get(position).get("text").toString());
			holder.title.setTextColor(Color.BLACK);
		}

		return convertView;
	}
	
	/**
	 * 首頁項目的標題(id為text)與圖示<br/>
	 */
	public class ViewHolder {
		public TextView title;
		public ImageView icon;
		
		public ViewHolder(TextView title, ImageView icon) {
			this.title = title;
			this.icon = icon;
		}
	}
	
}
