/*
 * Backs an expandable list with two parallel lists. groups holds one map per header, read under
 * the key "group". children holds, at the same index, that group's row maps, each read under the
 * key "child". Each view call inflates a fresh layout and ignores convertView, so rows are not
 * recycled. Ids are plain positions, and hasStableIds reports false.
 */
package app.menu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import jaltetix.mobilegip.hylib_mhu.R;

import java.util.List;
import java.util.Map;

public class ExpandableMenuAdapter extends BaseExpandableListAdapter{

    public List<Map<String, String>> groups;
    public List<List<Map<String, String>>> children;
    public Context context;
	
	public ExpandableMenuAdapter(Context context, 
        List<Map<String, String>> groups, List<List<Map<String, String>>> children){
	    	this.groups = groups;
	   		this.children = children;
            this.context = context;
		}
		
     @Override
     public Object getChild(int groupPosition, int childPosition) {
         // groupPosition indexes children directly, so children needs an entry, possibly an empty
         // list, for every group. A shorter list throws IndexOutOfBoundsException.
         return children.get(groupPosition).get(childPosition);
     }

     @Override
     public long getChildId(int groupPosition, int childPosition) {
         // Child ids repeat across groups; for example, the first row of every group has id 0.
         // This fits with hasStableIds returning false.
         return childPosition;
     }

     @Override
     public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
                              View convertView, ViewGroup parent) {
    	     // The cast is unchecked. A map without a "child" key gives null text.
    	     Map<String,String> map = (Map<String, String>) getChild(groupPosition, childPosition);
    	     String child = map.get("child");
    	   
             LayoutInflater inflater=(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
             // Inflating with a null parent means the layout parameters declared on the XML root
             // are not applied.
             LinearLayout layout=(LinearLayout) inflater.inflate(R.layout.expandlist_child, null);
             ((TextView) layout.findViewById(R.id.child_tv)).setText(child);

             return layout;
         
     }
     
	@Override
	public int getChildrenCount(int groupPosition) {
		return children.get(groupPosition).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groups.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return groups.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		Map<String,String> map = (Map<String,String>) getGroup(groupPosition);
		String group = map.get("group");
		
	 	LayoutInflater inflater=(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	 	LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.expandlist_group, null);
		((TextView)layout.findViewById(R.id.group_tv)).setText(group);
		
		return layout;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true; //group下的child可否被选中
	
	}
	
}
