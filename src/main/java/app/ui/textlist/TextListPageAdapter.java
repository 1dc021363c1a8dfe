/*
 * Renders each row of a list of maps as a vertical stack of styled text lines, with an optional
 * count badge, image, stripe and selection checkbox. The constructor reads display options and
 * per-row data from the Bundle, and when batch actions are present it builds checkBoxStates and
 * groupKeys, two lists parallel to the rows. getView keeps those lists and checkedCount in step as
 * boxes change, starts a support action mode whose menu lists the batch actions, and ends it when
 * nothing is checked. Picking a menu item either opens BatchFormFragment with the checked states,
 * or asks for confirmation and calls submitBatch, which turns the checked rows' key values into a
 * query string for submitter and clears the selection.
 */
package app.ui.textlist;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import app.account.ui.BaseFormFragment;
import app.account.ui.BatchFormFragment;
import app.ui.list.BaseListAdapter;
import app.util.ConstantClass;

import jaltetix.mobilegip.hylib_mhu.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TextListPageAdapter extends BaseListAdapter {

	public static final String TAG = TextListPageAdapter.class.getSimpleName();

	public Context context;
	public LayoutInflater inflater;
	/**
	 * One map per row, keyed by column key; its size is the row count, and every per-row list
	 * below is read with the same row index.
	 */
	public List<Map<String,Object>> listItemsData;
	public List<String> labels;
	public List<String> viewTypes;
	public List<String> columnKeys;

	/**
	 * Per-row attributes: "groupKey" links rows that are checked together, and a null "targetType"
	 * hides the more icon.
	 */
	public List<Map<String,Object>> rowAttributes;
	/**
	 * Receives the finished action string and title from submitBatch through performAction.
	 */
	public BaseFormFragment submitter;

	public Bundle bundle;

	/**
	 * When false, getView leaves the checkbox, checkBoxStates and the action mode untouched.
	 */
	public boolean showCheckBox=false;
	public boolean checkBoxEnable=true;
	/**
	 * Each entry holds an "itemAction" map (name, submitModule, submitMethod, confirmText), a
	 * "param" key list and an optional "field" list; its menu item id is its index plus one.
	 */
	public ArrayList<Map<String,Object>> batchActions;
	public List<Map<String,String>> rowNotes;
	/**
	 * Per row; a non-empty map is read for the "disabled" and "disabledMessage" keys.
	 */
	public List<Map<String,String>> batchNotes;
	/**
	 * Per row an ArrayList; a non-empty one shows the edit icon for that row.
	 */
	public ArrayList<Object> itemActions;

	/**
	 * Points at this adapter, so the inner listeners and the static submitBatch can call
	 * notifyDataSetChanged on it.
	 */
	public TextListPageAdapter self;
	/**
	 * Null whenever no selection mode is open; getView opens it on the first check, and it is
	 * reset to null each time it ends.
	 */
	public ActionMode actionMode;
	/**
	 * True for each checked row; created only when batchActions is non-null.
	 */
	public List<Boolean> checkBoxStates;
	public List<String> groupKeys;
	/**
	 * Key columns of the batch action last chosen; submitBatch reads them, so onActionItemClicked
	 * must set them first.
	 */
	public List<String> keyAttributes;

	/**
	 * Number of checked rows, grouped rows included; zero means no selection and resets boxes as
	 * rows are drawn.
	 */
	public int checkedCount=0;
	public String title;
	/**
	 * The value "BookQuery" draws title lines in bold.
	 */
	public String method;

	/**
	 * The passed actionMode is kept, so a mode already open when the adapter is built is reused
	 * rather than a second one started.
	 */
	public TextListPageAdapter(Context context,List<Map<String,Object>> listItemsData,List<String> labels,List<String> columnKeys,List<String> viewTypes, ActionMode actionMode,Bundle bundle,ListView listView) {
		super();
		this.context=context;
		this.inflater=LayoutInflater.from(context);
		this.listItemsData=listItemsData;
		this.labels=labels;
		this.viewTypes=viewTypes;
		this.columnKeys=columnKeys;
		this.actionMode=actionMode;
		this.bundle = bundle;

		if(this.bundle!=null){

			String cellColor = this.bundle.getString("cellColor");
			String cellImage = this.bundle.getString("cellImage");
			boolean hasNext = this.bundle.getBoolean("hasNext");
			showCheckBox = this.bundle.getBoolean("showCheckBox");
			// The key is "CheckBoxEnable" with a capital C, and Bundle.getBoolean returns false
			// when a key is absent, so a bundle without it turns checkBoxEnable off despite its
			// default of true.
			checkBoxEnable = this.bundle.getBoolean("CheckBoxEnable");
			this.title = this.bundle.getString("title");
			this.method = this.bundle.getString("method");
			String module = this.bundle.getString("module");
			batchActions=(ArrayList<Map<String, Object>>) this.bundle.getSerializable("batchAction");
			batchNotes=(ArrayList<Map<String, String>>) this.bundle.getSerializable("batchNote");
			rowAttributes=(List<Map<String, Object>>) this.bundle.getSerializable("rowsAttributes");
			itemActions = (ArrayList)this.bundle.getSerializable("itemActions");

			// With batch actions present, rowAttributes must be non-null and hold an entry for
			// every row, since each is read by index.
			if(batchActions!=null)
			{
				ConstantClass.logDebug("batchAction", batchActions.toString());

				checkBoxStates = new ArrayList<Boolean>();
				groupKeys = new ArrayList<String>();
				// getCount works here only because listItemsData was assigned above.
				for(int i=0;i<this.getCount();i++)
				{
					checkBoxStates.add(false);
					// Rows with no groupKey get "null" plus their index, so two such rows never
					// share a group and are checked on their own; groupKeys stays parallel to
					// checkBoxStates.
					if(rowAttributes.get(i).get("groupKey")!=null) groupKeys.add((String) rowAttributes.get(i).get("groupKey"));
					else groupKeys.add("null"+i);
				}

				ConstantClass.logDebug("checkBoxStateList", "" + checkBoxStates.size());
			}
		}

		ConstantClass.logDebug("TextListPageAdapter2", "TextListPageAdapter2");
		ConstantClass.logDebug("getCount", ""+this.getCount());
		self=this;
	}

	@Override
	public int getCount() {
		return listItemsData.size();
	}

	@Override
	public Object getItem(int position) {
		return listItemsData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	@SuppressLint("ViewHolder")
	public View getView(final int position, View convertView,
	                    ViewGroup parent) {
		ViewHolder holder;
		// A fresh row view is inflated and its child views cached in a ViewHolder; a recycled one
		// reuses the holder stored in its tag.
		if(convertView==null){
			convertView = inflater.inflate(R.layout.lp_hylib_template,null);
			holder=new ViewHolder();

			/*-- 選單--*/
			holder.checkBox=(CheckBox) convertView.findViewById(R.id.checkBox);
			holder.checkBoxDisable=(ImageView) convertView.findViewById(R.id.checkBoxDisable);

			holder.frontItemColorImg=(ImageView) convertView.findViewById(R.id.frontItemColorImg);

			LinearLayout singlelistItem = (LinearLayout) convertView.findViewById(R.id.listItem);
			LinearLayout textLayout = (LinearLayout) convertView.findViewById(R.id.itemLayout);

			holder.moreIcon=(ImageView) convertView.findViewById(R.id.more_icon);
			holder.contentEdit=(ImageView) convertView.findViewById(R.id.content_edit);
			holder.descriptLayout = (LinearLayout) convertView.findViewById(R.id.descript);
			holder.bubbleView =(TextView) convertView.findViewById(R.id.bubble);
			holder.imageView =(ImageView) convertView.findViewById(R.id.image);
			holder.imageLayout = (RelativeLayout) convertView.findViewById(R.id.imageLayout);
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder) convertView.getTag();
		}

		/*-- 選單--*/
		if(showCheckBox)
		{
			holder.checkBox.setVisibility(View.VISIBLE);
			// A disabled checkbox is swapped for the disabled image, but INVISIBLE keeps its space
			// so rows stay aligned.
			if(checkBoxEnable==false)
			{
				holder.checkBox.setVisibility(View.INVISIBLE);
				holder.checkBoxDisable.setVisibility(View.VISIBLE);
			}

			// A row's own "disabled" note overrides checkBoxEnable; otherwise an enabled box is
			// shown and the disabled image removed.
			if(batchNotes!=null && batchNotes.get(position).size()>0 && batchNotes.get(position).get("disabled").equals("true")){

				holder.checkBox.setVisibility(View.INVISIBLE);
				holder.checkBoxDisable.setVisibility(View.VISIBLE);
			}
			else if(checkBoxEnable){
				holder.checkBox.setVisibility(View.VISIBLE);
				holder.checkBoxDisable.setVisibility(View.GONE);
			}

			// A recycled box still holds the listener of the row it showed before; it is taken
			// off so that setting this row's state below does not toggle that other row.
			holder.checkBox.setOnCheckedChangeListener(null);
			// After the selection is cleared, each row drawn is forced unchecked, so no stale
			// state lingers from the last selection.
			if(checkedCount==0)
			{
				holder.checkBox.setChecked(false);
				checkBoxStates.set(position,false);
			}
			if(checkBoxStates.get(position)==true)
			{
				holder.checkBox.setChecked(true);
			}
			else
			{
				holder.checkBox.setChecked(false);
			}


			// The listener captures this row's position, which is why it is set anew on every
			// bind.
			holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
				@Override
				public void onCheckedChanged(CompoundButton buttonView,
				                             boolean isChecked) {

					// Checking one row checks its whole group. With rows 0 and 2 both in group
					// "A", checking row 0 sets both true and raises checkedCount from 0 to 2;
					// unchecking row 2 clears both and brings it back to 0.
					if(isChecked)
					{
						// Perform action on checked
						checkedCount++;
						checkBoxStates.set(position,true);

						// rows sharing the same group key are checked together
						for(int ii=0;ii<checkBoxStates.size();ii++)
						{
							if(ii!=position && groupKeys.get(ii).equals(groupKeys.get(position)) && checkBoxStates.get(ii)==false)
							{
								checkBoxStates.set(ii,true);
								checkedCount++;
							}
						}
						// Redraws the list so the other rows of the group show their new state.
						self.notifyDataSetChanged();
					}
					else
					{
						// Perform action on un-check
						checkedCount--;
						checkBoxStates.set(position,false);
						for(int ii=0;ii<checkBoxStates.size();ii++)
						{
							if(ii!=position && groupKeys.get(ii).equals(groupKeys.get(position)) && checkBoxStates.get(ii)==true)
							{
								checkBoxStates.set(ii,false);
								checkedCount--;
							}
						}

						self.notifyDataSetChanged();
					}
					// The context must be an AppCompatActivity; the mode is started lazily on the
					// first change of any box.
					if(actionMode==null)
					{
						actionMode = ((AppCompatActivity) context).startSupportActionMode(new ActionCallback());
					}

					actionMode.setTitle(title);
					// The subtitle shows the current checked count between two Chinese characters.
					actionMode.setSubtitle("選"+checkedCount+"筆");

					// When the last check is cleared the mode is closed, which also runs
					// onDestroyActionMode.
					if(checkedCount==0)
					{
						actionMode.finish();
						actionMode=null;
					}
				}
			});
		}

		// Stripes alternate by position, even rows taking the second color and odd rows the first;
		// a white first color hides the stripe entirely.
		int bgColor1 = context.getResources().getColor(R.color.lp_left_color1);
		int bgColor2 = context.getResources().getColor(R.color.lp_left_color2);
		if(bgColor1 == Color.WHITE)
		{
			holder.frontItemColorImg.setVisibility(View.INVISIBLE);
		}
		else
		{
			if(position%2==0)
			{
				holder.frontItemColorImg.setBackgroundColor(bgColor2);
			}
			else
			{
				holder.frontItemColorImg.setBackgroundColor(bgColor1);
			}
		}

		// Rows with no target type hide the more icon, others show it; in both cases a non-empty
		// itemActions entry shows the edit icon.
		if(rowAttributes != null && rowAttributes.get(position).get("targetType") == null) {
			holder.moreIcon.setVisibility(View.GONE);
			if(itemActions != null){
				if(((ArrayList) itemActions.get(position)).size() > 0) {
					holder.contentEdit.setVisibility(View.VISIBLE);
				} else {
					holder.contentEdit.setVisibility(View.GONE);
				}
			}
		}
		else
		{
			holder.moreIcon.setVisibility(View.VISIBLE);
			if(itemActions != null){
				if(((ArrayList) itemActions.get(position)).size() > 0) {
					holder.contentEdit.setVisibility(View.VISIBLE);
				} else {
					holder.contentEdit.setVisibility(View.GONE);
				}
			}
		}

		String strLabel, strValue = "";
		// Recycled rows still hold the previous row's lines, so they are cleared before this row's
		// columns are added.
		holder.descriptLayout.removeAllViews();
		// The badge and the image show again only when this row has such a column.
		holder.bubbleView.setVisibility(View.GONE);
		if(holder.imageView != null) holder.imageView.setVisibility(View.GONE);

		// columnKeys, labels and viewTypes are parallel lists; a non-empty label gets a colon, so
		// label "Name" with value "Ann" becomes "Name:Ann".
		for (int i = 0; i < columnKeys.size(); i++) {
			strLabel = "";

			String key = columnKeys.get(i).toString();

			if(labels.get(i).length()>0) strLabel = labels.get(i)+":";

			// A missing or null value throws on toString and that column is skipped, adding no
			// line.
			try{
				strValue = listItemsData.get(position).get(key).toString();
			}catch(NullPointerException np){
				continue;
			}

			// A null view type is drawn like "normal"; a type matching no branch adds nothing.
			if(viewTypes.get(i)==null){
				TextView titleView = new TextView(context);
				titleView.setText(strLabel + strValue);
				titleView.setTextColor(Color.parseColor("#000000"));
				titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, context.getResources().getInteger(R.integer.lib_list_normal));
				holder.descriptLayout.addView(titleView);
			}
			else if (viewTypes.get(i).equals("title")) {

				// Title text is XML-unescaped before the label is prefixed.
				strValue = strLabel + ConstantClass.unescapeXml(strValue);
				TextView titleView = new TextView(context);
				titleView.setText(strValue);
				titleView.setTextColor(Color.parseColor("#000000"));
				titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, context.getResources().getInteger(R.integer.lib_list_title));
				if(method != null && method.equals("BookQuery")){
					titleView.setTypeface(null, Typeface.BOLD);
					titleView.getPaint().setFakeBoldText(true);
				}
				holder.descriptLayout.addView(titleView);
			}
			else if (viewTypes.get(i).equals("normal")) {
				TextView titleView = new TextView(context);
				titleView.setText(strLabel + strValue);
				titleView.setTextColor(Color.parseColor("#000000"));
				titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, context.getResources().getInteger(R.integer.lib_list_normal));
				holder.descriptLayout.addView(titleView);
			}
			else if (viewTypes.get(i).equals("notice")) {
				TextView titleView = new TextView(context);
				titleView.setText(strLabel + strValue);
				titleView.setTextColor(Color.parseColor("#228b22"));
				titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, context.getResources().getInteger(R.integer.lib_list_notice));
				holder.descriptLayout.addView(titleView);
			}
			else if (viewTypes.get(i).equals("warning")) {
				TextView titleView = new TextView(context);
				titleView.setText(strLabel + strValue);
				titleView.setTextColor(Color.parseColor("#dc143c"));
				titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, context.getResources().getInteger(R.integer.lib_list_warning));
				holder.descriptLayout.addView(titleView);
			}
			else if (viewTypes.get(i).equals("bubble") || viewTypes.get(i).equals("count")) {

				// The value is padded with a space on each side and must be integer text, since
				// Integer.parseInt reads it to choose the badge color.
				holder.bubbleView.setText(" "+strValue+" ");
				holder.bubbleView.setGravity(Gravity.CENTER);
				holder.bubbleView.setVisibility(View.VISIBLE);
				holder.bubbleView.setTextColor(Color.WHITE);
				holder.bubbleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, context.getResources().getInteger(R.integer.lib_list_count));
				GradientDrawable gradientDrawable=new GradientDrawable();
				gradientDrawable.setCornerRadius(10);
				gradientDrawable.setColor(Color.GRAY);

				int count = Integer.parseInt(strValue);
				// A positive count turns the badge yellow with black text and also shows the more
				// icon; zero or less leaves it gray with white text.
				if(count > 0){
					holder.moreIcon.setVisibility(View.VISIBLE);
					gradientDrawable.setColor(Color.YELLOW);
					holder.bubbleView.setTextColor(Color.BLACK);
				}
				holder.bubbleView.setBackgroundDrawable(gradientDrawable);
			}
			else if (viewTypes.get(i).equals("image")) {
				if(holder.imageView == null) continue;
				// A value without "http" is loaded as a local drawable by
				// ConstantClass.loadDrawable; otherwise it is fetched into a box sized from
				// resources.
				if(!strValue.contains("http")){
					Drawable drawable = ConstantClass.loadDrawable(context, strValue);
					holder.imageView.setImageDrawable(drawable);
					holder.imageView.setVisibility(View.VISIBLE);
				}
				else {
					// layout params
					int width = context.getResources().getInteger(R.integer.lib_list_image_width);
					int height = context.getResources().getInteger(R.integer.lib_list_image_height);
					float scaleFactor = context.getResources().getDisplayMetrics().density;
					width = (int) (width * scaleFactor);
					height = (int) (height * scaleFactor);
					LinearLayout.LayoutParams imageLayoutParams = new LinearLayout.LayoutParams(width, height);
					imageLayoutParams.gravity = Gravity.CENTER_VERTICAL;
					holder.imageLayout.setLayoutParams(imageLayoutParams);
					RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, height);
					holder.imageView.setLayoutParams(layoutParams);
					holder.imageView.setVisibility(View.VISIBLE);
					ConstantClass.loadImage(context, strValue, holder.imageView, null);
				}
			}
		}

		// A non-empty note must carry "disabledMessage"; when that text is non-empty it is added
		// in orange below all the columns.
		if(batchNotes != null && batchNotes.get(position).size()>0){
			if (batchNotes.get(position).get("disabledMessage").length()>0){
				TextView titleView = new TextView(context);
				titleView.setText(batchNotes.get(position).get("disabledMessage"));
				titleView.setTextColor(Color.parseColor("#ffa500"));
				titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, context.getResources().getInteger(R.integer.lib_list_normal));
				holder.descriptLayout.addView(titleView);
			}

		}

		return convertView;
	}

	/**
	 * Caches one row's child views so rebinding a recycled row skips findViewById; imageView may
	 * be absent from the layout, hence the null checks.
	 */
	public class ViewHolder {
		public CheckBox checkBox;
		public ImageView checkBoxDisable;
		public ImageView frontItemColorImg;
		public ImageView moreIcon;
		public ImageView contentEdit;
		public LinearLayout descriptLayout;
		public TextView bubbleView;
		public ImageView imageView;
		public RelativeLayout imageLayout;
	}

	/**
	 * Drives the batch-selection menu; its hooks run as the mode is created, used and closed.
	 */
	public final class ActionCallback implements ActionMode.Callback {

		@Override
		public boolean onActionItemClicked(ActionMode mode, MenuItem item) {

			ConstantClass.logDebug(TAG,"onActionItemClicked");

			ConstantClass.logDebug(TAG, "onActionItemClicked" + " checkBoxStateList size:"+ checkBoxStates.toString());
			ConstantClass.logDebug(TAG, "onActionItemClicked" + " batchAction.size():"+ batchActions.size());
			ConstantClass.logDebug(TAG, "onActionItemClicked" + " item.getItemId():"+ item.getItemId());

			// Menu ids were assigned as index plus one in onCreateActionMode, so id 1 maps back to
			// batchActions[0]; ids past the list do nothing.
			if (batchActions.size() > item.getItemId() - 1) {
				Map<String,Object> data = batchActions.get(item.getItemId() - 1);
				ConstantClass.logDebug("data", data.toString());

				// Saved on the adapter because submitBatch, called later from the dialog, reads
				// the key columns from there.
				keyAttributes = (List<String>) data.get("param");
				Map<String, String> itemAction = (Map<String, String>) data.get("itemAction");

				// The action string is submitModule and submitMethod joined by a colon, for
				// example "mod:save".
				String phpAction = itemAction.get("submitModule") + ":" + itemAction.get("submitMethod");
				String submitTitle = itemAction.get("name");
				String confirmText = itemAction.get("confirmText");
				if(confirmText != null){
					ConstantClass.logDebug("confirmText", confirmText);
				}

				ConstantClass.logDebug("action",phpAction);

				List<Map<String, String>> fieldList= (List<Map<String, String>>) data.get("field");
				List<String> KeyAttribute = (List<String>) data.get("param");


				// An action with input fields opens BatchFormFragment in place of the tab content,
				// with back-stack entry, instead of submitting at once.
				if (fieldList != null && fieldList.size()>0) {
					FragmentActivity activity = (FragmentActivity) context;
					FragmentTransaction trans = activity.getSupportFragmentManager().beginTransaction();
					Bundle bundle = new Bundle();
					bundle.putString("title", submitTitle);
					bundle.putString("action", phpAction);
					bundle.putString("confirmText", confirmText);
					bundle.putString("name", submitTitle);
					bundle.putSerializable("data", (Serializable) fieldList);
					bundle.putSerializable("KeyAttribute", (Serializable) KeyAttribute);
					// Bundle stores a primitive boolean array, so the Boolean list is copied one
					// by one.
					boolean[] checkBoxStateList = new boolean[checkBoxStates.size()];
					int i = 0;
					for (boolean b : checkBoxStates)
						checkBoxStateList[i++] = b;
					bundle.putBooleanArray("checkBoxStateList",checkBoxStateList);
					bundle.putSerializable("rows",(Serializable) listItemsData);
					Fragment frag = new BatchFormFragment();
					frag.setArguments(bundle);
					trans.replace(R.id.realtabcontent, frag);
					trans.setTransition(FragmentTransaction.TRANSIT_NONE);
					trans.addToBackStack(null);
					trans.commit();

					// The mode is finished only after the states were copied, since finishing runs
					// onDestroyActionMode, which clears every state.
					if(actionMode!=null)
					{
						actionMode.finish();
						actionMode=null;
					}
				}
				else{

					ConstantClass.logDebug("no input", "no input");
					// Without input fields, the custom confirmText is shown when present;
					// otherwise a default question built from submitTitle is asked. Either way the
					// positive button calls submitBatch.
					if(confirmText != null && confirmText.length() > 0){
						android.app.AlertDialog.Builder confirmMsg = new android.app.AlertDialog.Builder(context);
						confirmMsg.setTitle("訊息");
						confirmMsg.setMessage(confirmText);
						confirmMsg.setCancelable(false);

						confirmMsg.setNegativeButton(R.string.common_cancel, null);
						confirmMsg.setPositiveButton(R.string.common_confirm, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {

								submitBatch(TextListPageAdapter.this,phpAction,submitTitle);
							}
						});
						confirmMsg.show();
					}
					else {
						new android.app.AlertDialog.Builder(context)
								.setTitle("訊息")
								.setMessage("您確定要" + submitTitle + "嗎？")
								.setNegativeButton(R.string.common_cancel, null)
								.setPositiveButton(R.string.common_confirm, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										submitBatch(TextListPageAdapter.this, phpAction, submitTitle);
									}
								})
								.show();
					}
				}
			}

			return true;
		}

		@Override
		public boolean onCreateActionMode(ActionMode mode, Menu menu) {

			// Each batch action becomes one menu item titled by its itemAction name, with id equal
			// to its index plus one.
			for (int i = 0; i < batchActions.size(); i++) {
				Map<String, String> item = (Map<String, String>) batchActions.get(i).get("itemAction");
				String name = item.get("name").toString();
				menu.add(0, i + 1, 0, name).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
			}
			return true;
		}

		@Override
		public void onDestroyActionMode(ActionMode mode) {

			// Closing the mode by any path clears every checked state and redraws the list
			// unchecked.
			checkedCount=0;

			ConstantClass.logDebug("!!!","clear list");
			for(int i=0;i<getCount();i++)
			{
				checkBoxStates.set(i,false);
			}

			checkedCount=0;
			self.notifyDataSetChanged();
			actionMode=null;
		}

		@Override
		public boolean onPrepareActionMode(ActionMode mode, Menu menu) {

			// Returning false reports that the menu was not changed after creation.
			return false;
		}
	}

	/**
	 * Builds, for each key attribute, "&parameter=" with the key, a colon and the checked rows'
	 * values joined by commas. With keys [id, type] and checked rows holding id 5, 7 and type a, b,
	 * it yields "&parameter=id:5,7&parameter=type:a,b". A missing value is appended as the text
	 * "null".
	 */
	public static void submitBatch(TextListPageAdapter textListPageAdapter,String phpAction,String submitTitle) {
		// Requires keyAttributes, submitter and actionMode to be set on the adapter before the
		// call.
		StringBuffer queryValues=new StringBuffer();
		ConstantClass.logDebug("checkBoxStateList", textListPageAdapter.checkBoxStates.toString());

		ConstantClass.logDebug("BatchDebug","keyAttributeList.size() = "+textListPageAdapter.keyAttributes.size());

		// One "&parameter=" group per key column, each listing the checked rows in row order.
		for(int i=0;i<textListPageAdapter.keyAttributes.size();i++)
		{
			queryValues.append("&parameter="+textListPageAdapter.keyAttributes.get(i)+":");
			boolean isFirst=true;

			for(int j=0;j<textListPageAdapter.checkBoxStates.size();j++)
			{

				if(textListPageAdapter.checkBoxStates.get(j)==true)
				{
					if(isFirst)
					{
						queryValues.append(textListPageAdapter.listItemsData.get(j).get(textListPageAdapter.keyAttributes.get(i)));
						isFirst=false;
					}
					else
					{
						queryValues.append(","+textListPageAdapter.listItemsData.get(j).get(textListPageAdapter.keyAttributes.get(i)));
					}

					ConstantClass.logDebug("BatchDebug","listItemsData.get(j="+j+") = "+textListPageAdapter.listItemsData.get(j));
				}

				ConstantClass.logDebug("BatchDebug","keyAttributeList.get(i="+i+") = "+textListPageAdapter.keyAttributes.get(i));
				ConstantClass.logDebug("BatchDebug","listItemsData.get(j).get(keyAttributeList.get(i)) = "+textListPageAdapter.listItemsData.get(j).get(textListPageAdapter.keyAttributes.get(i)));

			}
		}
		ConstantClass.logDebug("parameterBuffer",queryValues.toString());
		// The parameter groups follow the action string directly, as in
		// "mod:save&parameter=id:5,7".
		String actionUrl= phpAction+queryValues.toString();

		ConstantClass.logDebug("actionUrl",actionUrl);

		textListPageAdapter.submitter.performAction(actionUrl,submitTitle);

		// After submitting, the selection is cleared and the list redrawn unchecked.
		textListPageAdapter.checkedCount=0;
		ConstantClass.logDebug("!!!","clear list");
		for(int i=0;i<textListPageAdapter.getCount();i++)
		{
			textListPageAdapter.checkBoxStates.set(i,false);
		}
		textListPageAdapter.self.notifyDataSetChanged();
		// actionMode must still be open here; finishing it also runs onDestroyActionMode, which
		// clears the states once more.
		textListPageAdapter.actionMode.finish();
		textListPageAdapter.actionMode = null;
	}
}
