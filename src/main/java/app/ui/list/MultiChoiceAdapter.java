/*
 * Shows rows of text with a check box, built from maps that use the keys "text", "checked" and
 * "value". Each tap writes "1" or "0" back into that row's map. After every tap it rescans all
 * rows to rebuild checkedCount and checkedValues, the checked rows' values joined by separator,
 * and then calls the optional listener. items and separator must be set before the list is shown.
 */
package app.ui.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import jaltetix.mobilegip.hylib_mhu.R;

import java.util.List;
import java.util.Map;

public class MultiChoiceAdapter extends BaseAdapter {
	public LayoutInflater inflater;
	public List<Map<String, String>> items;
	public String separator;
	public int checkedCount = 0;
	public String checkedValues = "";
	public OnClickListener listener;
	
	public MultiChoiceAdapter(Context c){
		inflater = LayoutInflater.from(c);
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
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Map<String, String> item = items.get(position);
		if (convertView == null) {
            convertView = inflater.inflate(
            		R.layout.lp_template_multi_choice, null);
        }
		
        TextView text = (TextView) convertView.findViewById(R.id.textView);
        text.setText(item.get("text"));
		
        // Only the exact string "1" counts as checked; null or any other value shows the box
        // unchecked.
        boolean checked = item.get("checked")!=null && item.get("checked").equals("1") ? true:false;
        final CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.checkBox);
        checkBox.setChecked(checked);
        // A new listener is set on each bind and captures this row's map, so a recycled check box
        // writes to the row it now shows.
        checkBox.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				if (checkBox.isChecked()) {
					item.put("checked", "1");
				} else {
					item.put("checked", "0");
				}
				// rebuild the joined values of all checked items
				checkedValues = "";
				checkedCount = 0;
				
				for (Map<String, String> map:items){
					if (map.get("checked")!=null && map.get("checked").equals("1")) {
						checkedValues += map.get("value")+separator;
						checkedCount++;
					}
				}
				
				// Strips the trailing separator. For example, values "a" and "b" with "," build
				// "a,b," and become "a,b". With no checked rows the string stays empty.
				if (checkedValues.indexOf(separator) > -1) {
					checkedValues = checkedValues.substring(0,
							checkedValues.length() - separator.length());
				}
				// The listener receives the check box as its view, and checkedCount and
				// checkedValues are already updated when it runs.
				if (listener != null) {
					listener.onClick(v);
				}
			}
        	
        });
        return convertView;
	}

}
