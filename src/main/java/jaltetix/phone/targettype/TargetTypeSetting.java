/*
 * Shows a settings screen titled "設定" as a list. It loads the node id and node text string arrays
 * into public fields. The list uses a SettingListAdapter, and its clicks go to a
 * TargetSettingItemClickListener that is given this activity and the same adapter.
 */
package jaltetix.phone.targettype;

import android.content.Context;
import android.os.Bundle;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import app.listpage.TargetSettingItemClickListener;
import app.ui.list.SettingListAdapter;

import jaltetix.mobilegip.hylib_mhu.R;

public class TargetTypeSetting extends AppCompatActivity {

	public Context context;
	public ListView listView;
	public String[] nodeIds;
	public String[] nodeTexts;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.targettype_setting);

		ActionBar actionBar = getSupportActionBar();
		// getSupportActionBar returns null unless the activity's theme provides an action bar, so
		// this screen needs such a theme.
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setTitle("設定");

		// Both arrays are only stored here, as public fields, for other code to read.
		nodeIds = context.getResources().getStringArray(R.array.setting_additional_node_id);
		nodeTexts = context.getResources().getStringArray(R.array.setting_additional_node_text);

		listView = (ListView) findViewById(R.id.listView);
		SettingListAdapter adapter = new SettingListAdapter(context);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new TargetSettingItemClickListener(this, adapter));
	}
}
