/*
 * Shows a titleless single-choice list of setting names in a dialog half the screen wide, with the
 * entry at selectedIndex checked. Tapping a row stores its position in the dialog's selectedIndex,
 * sets selected to true and dismisses the dialog. Callers read both fields after dismissal, and
 * selected stays false when the dialog is closed by touching outside.
 */
package app.account.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import jaltetix.mobilegip.hylib_mhu.R;

public class NotificationSettingDialog extends Dialog {
	
	public Context context;
	public String[] items;
	public int selectedIndex;
	public boolean selected = false;
	public NotificationSettingDialog(Context context, String[] items, int selectedIndex) {
		super(context);
		// The no-title feature must be requested before setContentView, otherwise the call throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);		
		setContentView(R.layout.notification_setting_dialog);		
		// The dialog is half the screen width, so 540 px on a 1080 px wide screen.
		getWindow().getAttributes().width = context.getResources().getDisplayMetrics().widthPixels/2;
		setCanceledOnTouchOutside(true);
		this.context = context;
		this.items = items;
		this.selectedIndex = selectedIndex;
		ListView lv = (ListView) findViewById(R.id.notificationSettingLV);
		// The adapter gets its own copy of the index for drawing checkboxes, and it writes the
		// user's choice back to this dialog.
		lv.setAdapter(new OptionAdapter(this.context, this.items, this.selectedIndex, this));
	}
	
	public class OptionAdapter extends BaseAdapter {
		public String []items;
		public int selectedIndex;
		public LayoutInflater inflater;
		public int itemHeight;
		public NotificationSettingDialog dialog;
		public OptionAdapter(Context context, String[] items, int selectedIndex, NotificationSettingDialog dialog) {
			this.items = items;
			this.selectedIndex = selectedIndex;			
			this.dialog = dialog;
			this.inflater = LayoutInflater.from(context);
			// Each row is one fifteenth of the screen height, so 128 px on a 1920 px tall screen.
			this.itemHeight = context.getResources().getDisplayMetrics().heightPixels/15;
		}

		@Override
		public int getCount() {			
			return (this.items != null) ? this.items.length : 0;
		}

		@Override
		public Object getItem(int position) {			
			return null;
		}

		@Override
		public long getItemId(int position) {			
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View itemView = this.inflater.inflate(R.layout.notification_setting_item_layout, null);
			itemView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, this.itemHeight));
			TextView settingName = (TextView) itemView.findViewById(R.id.settingName);
			settingName.setText(this.items[position]);
			CheckBox cb = (CheckBox) itemView.findViewById(R.id.checkBox);
			// Only the initially selected row is checked. A tap closes the dialog rather than
			// toggling boxes.
			cb.setChecked(position == this.selectedIndex);
			itemView.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					// The chosen position goes to the dialog's field, not the adapter's, so
					// callers see it after dismissal.
					OptionAdapter.this.dialog.selectedIndex = position;
					OptionAdapter.this.dialog.selected = true;
					OptionAdapter.this.dialog.dismiss();
				}
				
			});
			return itemView;
		}
		
	}
}
