/*
 * Lists the entries of LanguageManager.settings first, followed by extra nodes from two parallel
 * string-array resources. Positions below settings.size() map to SettingItem objects and show a
 * title with a value line. Higher positions map to a new map of "nodeId" and "text" and show only
 * the text. Counts are read from LanguageManager.settings on each call, so the adapter follows
 * that list's current size.
 */
package app.ui.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.net.LanguageManager;
import app.setting.SettingItem;

import jaltetix.mobilegip.hylib_mhu.R;

import java.util.HashMap;

/**
 * Adapter for setting list
 * 
 */
public class SettingListAdapter extends BaseAdapter {
	
	public LayoutInflater inflater;
    /**
     * Parallel arrays: nodeTexts[i] is the label for nodeIds[i], so both resources need the same
     * length and order.
     */
    public String[] nodeIds, nodeTexts;
    
    public SettingListAdapter(Context context){
        inflater = LayoutInflater.from(context);

    	// additional setting nodes
    	nodeIds = context.getResources().getStringArray(R.array.setting_additional_node_id);
    	nodeTexts = context.getResources().getStringArray(R.array.setting_additional_node_text);
    }    
    
    /**
     * For example, 3 settings and 2 extra nodes give 5 rows.
     */
    @Override
	public int getCount() {
    	// LanguageNode + AdditionalSetting
		return LanguageManager.settings
				.size()
				+ nodeIds.length;
	}

	@Override
	public Object getItem(int position) {
		// For a position past the settings, the extra-node index is the position minus
		// settings.size(); with 3 settings, position 4 gives node 1.
		if (position < LanguageManager.settings.size()){ 
			return LanguageManager.settings.get(position);
		}
		// A new map is built on every call, so changes a caller makes to it do not carry over to
		// later calls.
		HashMap<String, String> map = new HashMap<String, String>();
		String nodeId = nodeIds[position - LanguageManager.settings.size()];
		String nodeText = nodeTexts[position - LanguageManager.settings.size()]; 
		map.put("nodeId", nodeId);
		map.put("text", nodeText);
		return map;
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	// wrapper
    public class SettingHolder{
        public TextView nameView;
        public TextView valueView;

        public SettingHolder(TextView nameView, TextView valueView){
        	this.nameView = nameView;
        	this.valueView = valueView;
        }
    }
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
	    SettingHolder holder;
	    
		// Views are inflated once and then reused through the SettingHolder tag.
		if(convertView==null){
            convertView = inflater.inflate(R.layout.setting_list_item, null);
            holder = new SettingHolder(
            		(TextView)convertView.findViewById(R.id.txt_item_name),
            		(TextView)convertView.findViewById(R.id.txt_item_value)
            );
            convertView.setTag(holder); 
        } else{
            holder = (SettingHolder) convertView.getTag();
        }
        
        if(position<LanguageManager.settings.size()){
        	SettingItem item = (SettingItem)getItem(position);
        	holder.nameView.setText(item.getTitle());
        	String strValue = "";
        	// A single-choice item shows the text of the first option whose value matches
        	// value, ignoring case, or nothing if none does. A multi-choice item lists its
        	// checked options joined by ", ".
        	if(!item.multiChoice){
                for(SettingItem.SettingOption iNode : item.options){
                    if( iNode.value.equalsIgnoreCase(item.value)){
                    	strValue = iNode.getText();
                        break;
                    }
                }   
            }else{
                for(SettingItem.SettingOption iNode : item.options){
                    if(iNode.checked){
                    	String option = iNode.getText();
                        if(strValue.length()==0){
                        	strValue = strValue + option;
                        }else{
                        	strValue = strValue + ", " + option;
                        }
                    }
                }
            }
        	
        	// When no option matches, the value view stays visible but blank.
        	holder.valueView.setText(strValue);
        	holder.valueView.setVisibility(View.VISIBLE);
        }
        else if(position < LanguageManager.settings
				.size()
                + nodeIds.length){
        	HashMap<String, String> map = (HashMap<String, String>)getItem(position);
        	holder.nameView.setText(map.get("text"));
        	// Extra nodes hide the value line, because a recycled view may still be showing one
        	// from a setting row.
        	holder.valueView.setVisibility(View.GONE);
        }
        
    	return convertView;
	}


}
