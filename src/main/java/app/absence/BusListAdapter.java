/*
 * Adapts a list of maps to bus rows, each showing an arrival estimate, a stop name and a car id
 * taken from the keys "comeTime", "StopName" and "carId". getView inflates a row only when no view
 * is offered for reuse and stores its TextViews in a BusViewHolder tag. On reuse it takes the
 * views back from the tag before setting the texts.
 */
package app.absence;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import jaltetix.mobilegip.hylib_mhu.R;

import java.util.List;
import java.util.Map;

/**
 * 公車資料庫 ListAdapter<BR>
 * 
 */

public class BusListAdapter extends BaseAdapter {
	public LayoutInflater inflater;
	public List<Map<String, Object>> items;

    public BusListAdapter(Context context, List<Map<String, Object>> items, Bundle argShared) {
		this.inflater = LayoutInflater.from(context);
		this.items = items;
	}

	public int getCount() 
	{
        return items.size();
	}

	// 依照 position 取得項目
	public Object getItem(int position) 
	{
        return items.get(position);
	}

	// 取得 item 的 id
	public long getItemId(int position) 
	{
        // The position itself serves as the id.
        return position;
	}

	// 畫面上顯示每個項目時產生的 View
	public View getView(int position, View convertView, ViewGroup parent)
	{
        BusViewHolder holder;
        if (convertView == null) 
		{
            convertView = inflater.inflate(R.layout.kaohsiungbus_list_adapter, null);
			holder = new BusViewHolder();
			holder.estimateTimeView = (TextView) convertView.findViewById(R.id.ksbus_estimatetime);
			holder.stopNameView =(TextView) convertView.findViewById(R.id.ksbus_stopname);
			holder.carIdView =(TextView) convertView.findViewById(R.id.ksbus_carid);
			convertView.setTag(holder);
		}
		else
		{
			holder = (BusViewHolder) convertView.getTag();	//重複利用view
		}

		// Each of the three keys must map to a non-null value, since toString is called on it.
		holder.estimateTimeView.setText(items.get(position).get("comeTime").toString());
		holder.stopNameView.setText(items.get(position).get("StopName").toString());
		holder.carIdView.setText(items.get(position).get("carId").toString());


		return convertView;
	}

	/**
	 * Caches a row's TextViews so findViewById runs once per inflated row.
	 */
	public class BusViewHolder {
        public TextView estimateTimeView;   //預計到達時間
        public TextView stopNameView;   //站牌
        public TextView carIdView;
	}
}
