/*
 * Feeds a two-level expandable list from plain string maps: each group map supplies a "group"
 * label and an "image" name, and each child map supplies "title", "subtitle" and "numOfBooks". The
 * count methods read sizes straight from the two lists, so children must hold one inner list for
 * each entry in groups, in the same order. Group rows get a tab-style background and an optional
 * icon. Child rows get two black text lines plus a rounded count bubble whose colour depends on
 * numOfBooks.
 */
package app.account.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import jaltetix.mobilegip.hylib_mhu.R;

import app.util.ConstantClass;
import common.text.StringHelper;

import java.util.List;
import java.util.Map;

public class BookGroupAdapter extends BaseExpandableListAdapter {
	/**
	 * Holds one map per group, and group index i here pairs with index i of children.
	 */
	public List<Map<String, String>> groups ;  		// 标签列表 	
	/**
	 * Each inner list holds the child maps of the group at the same index.
	 */
	public List<List<Map<String, String>>> children ;  // 条目列表
	public Context context;							// ExpandableListView的Context	
	
	/**
	 * 分组扩展列表适配器的构造函数。
	 * @param context 上下文对象。
	 * @param groups 组数据列表。
	 * @param children 子数据列表。
	 */
	public BookGroupAdapter(Context context, List<Map<String, String>> groups, 
			List<List<Map<String, String>>> children) {
		this.groups = groups;
		this.children = children;
		this.context = context;
	}

	/**
	 * 获得某个父项的某个子项
	 */
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return children.get(groupPosition).get(childPosition);
	}

	/**
	 * 获得某个父项的某个子项的ID
	 */
	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Child ids are just positions inside the group, which is why hasStableIds reports false.
		return childPosition;
	}

	/**
	 * 获得某个父项的某个子项的Views
	 */
	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {		
		String key = children.get(groupPosition).get(childPosition).get("child");
			
		LayoutInflater inflater = (LayoutInflater) context.getSystemService
    		(Context.LAYOUT_INFLATER_SERVICE);
    	// A new row is inflated on every call and convertView is not reused, so the two text views
    	// below are always added to a newly inflated layout.
    	LinearLayout layout = (LinearLayout)inflater.inflate(R.layout.lp_hylib_expandlist_child, null);			

		// 取得自己定义的子布局
		LinearLayout datalayout = (LinearLayout) layout.findViewById(R.id.dataLayout);	
		String title = children.get(groupPosition).get(childPosition).get("title");
		// Logs the whole child map, which helps when a key such as numOfBooks is missing.
		ConstantClass.logDebug("title", children.get(groupPosition).get(childPosition).toString());
		TextView childTextView = new TextView(context);		
		childTextView.setText(title);
		childTextView.setTextColor(Color.parseColor("#000000"));
		childTextView.setTextSize(
				TypedValue.COMPLEX_UNIT_SP, 
				context.getResources().getInteger(R.integer.lib_list_normal));
		datalayout.addView(childTextView);
		
		childTextView = new TextView(context);
		childTextView.setText(children.get(groupPosition).get(childPosition).get("subtitle"));
		childTextView.setTextColor(Color.parseColor("#000000"));
		childTextView.setTextSize(
				TypedValue.COMPLEX_UNIT_SP, 
				context.getResources().getInteger(R.integer.lib_list_normal));
		datalayout.addView(childTextView);
		
		// numOfBooks must be a decimal integer string; a missing or non-numeric value makes
		// parseInt throw, and the row cannot be built. The arrow icon is turned visible only for a
		// positive count; otherwise it keeps the layout's own visibility.
		int iSubCount = Integer.parseInt(children.get(groupPosition).get(childPosition).get("numOfBooks"));		
		if (iSubCount > 0) {
			ImageView ivMore = (ImageView) layout.findViewById(R.id.more_icon);
			ivMore.setVisibility(View.VISIBLE);
		}
		
		// 顯示冊數
		TextView textBalloon = (TextView) layout.findViewById (R.id.bubble);
		// The count is padded with one space on each side, so "12" becomes " 12 ", which widens
		// the bubble around the number.
		textBalloon.setText (StringHelper.newBuilder (" ").append (children.get(groupPosition).get(childPosition).
			get("numOfBooks")).append (" ").toString());
		textBalloon.setGravity(Gravity.CENTER);
		textBalloon.setVisibility (View.VISIBLE);
		textBalloon.setTextColor(Color.WHITE);
		textBalloon.setTextSize(TypedValue.COMPLEX_UNIT_SP, context.getResources().getInteger(R.integer.lib_list_count));

		//建立边缘弧形的背景
		GradientDrawable gd = new GradientDrawable();
		gd.setCornerRadius(10.0F);
		gd.setColor(Color.GRAY);
				
		//若冊數>0，設定為黃底		
		iSubCount = Integer.parseInt(children.get(groupPosition).get(childPosition).get("numOfBooks"));
		if (iSubCount > 0) {
			gd.setColor (Color.YELLOW);
			textBalloon.setTextColor(Color.BLACK);
		}		
		textBalloon.setBackgroundDrawable(gd);
		return layout;
	}

	/**
	 * 获得某个父项的子项数目
	 */
	@Override
	public int getChildrenCount(int groupPosition) {
		// Throws if groupPosition has no matching inner list in children.
		return children.get(groupPosition).size();
	}

	/**
	 * 获得某个父项
	 */
	@Override
	public Object getGroup(int groupPosition) {
		return groups.get(groupPosition);
	}

	/**
	 * 获得父项的数目
	 */
	@Override
	public int getGroupCount() {
		return groups.size();
	}

	/**
	 * 获得某个父项的ID
	 */
	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	/**
	 * 获得父项显示的view
	 */
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		String key = groups.get(groupPosition).get("group");
	
		LayoutInflater inflater = (LayoutInflater) context.getSystemService
	    	(Context.LAYOUT_INFLATER_SERVICE);
	    LinearLayout layout = (LinearLayout)inflater.inflate(
    			R.layout.lp_hylib_expandlist_group, null);
	
	    // Each group row gets its own selector drawable built from the context.
	    layout.setBackgroundDrawable(ConstantClass.createTabSelector(context, null, null));
	     
		// 取得自己定义的父布局
		TextView group_tv = (TextView) layout.findViewById(R.id.group_tv);  
	    group_tv.setText(key); 
	    group_tv.setTextSize(
				TypedValue.COMPLEX_UNIT_SP, 
				context.getResources().getInteger(R.integer.lib_list_title));
	    // The "image" value is a name that ConstantClass resolves to a drawable.
	    String imageName = groups.get(groupPosition).get("image");
	    ImageView image = (ImageView) layout.findViewById(R.id.image);
		// If no drawable is found for the name, the icon keeps whatever visibility the layout
		// gives it.
		Drawable defaultPhoto = ConstantClass.loadDrawable(context, imageName);
		if (defaultPhoto != null){
			image.setImageDrawable(defaultPhoto);
		    image.setVisibility(View.VISIBLE);
		}
		return layout;
	}

	/**
	 * 子项是否可选中
	 */
	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * 父项与子项的ID是否稳定
	 */
	@Override
	public boolean hasStableIds() {
		// Ids are positions, which shift whenever the lists change, so they cannot be reported as
		// stable.
		return false;
	}

}
