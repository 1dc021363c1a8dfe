/*
 * Shows the title of each InfoItem in an adapter_info row and reuses recycled rows through a
 * holder kept in the view tag. The constructor does not set items, so a caller assigns it before
 * any rows are expected.
 */
package app.ui.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.core.info.InfoItem;
import jaltetix.mobilegip.hylib_mhu.R;

import java.util.List;

public class InfoAdapter extends BaseAdapter {
	public LayoutInflater inflater;
	public List<InfoItem> items;

	public class InfoViewHolder{
		public TextView titleView;
		/**
		 * The holder keeps only the title view; the layout argument is not stored.
		 */
		public InfoViewHolder(LinearLayout itemLayout, TextView title) {
			titleView = title;
		}
	}
	
	public InfoAdapter(Context con){
        inflater = LayoutInflater.from(con);
	}
	
	@Override
	public int getCount() {
		// Until items is assigned, the list reports zero rows, so no row is requested.
		return items == null ? 0 : items.size();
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
		View v;
		InfoViewHolder holder;
		if(convertView == null){
			v = inflater.inflate(R.layout.adapter_info, null);
			holder = new InfoViewHolder(
					(LinearLayout) v.findViewById(R.id.linearItem),
					(TextView) v.findViewById(R.id.title));
			v.setTag(holder);
		} else {
			v = convertView;		
			holder = (InfoViewHolder)v.getTag();
		}
		
		InfoItem item = items.get(position);
		holder.titleView.setText(item.title);
		return v;
	}
}
