package app.ui.list;

import android.os.Bundle;
import android.widget.BaseAdapter;

/**
 * Common base of the list page templates (ConstantClass.createTabPage).
 */
public abstract class BaseListAdapter extends BaseAdapter {

	/** Marks a row as selected/read; templates that colour rows override it. */
	public void onSelectionChanged(String color, int position, Bundle b) {
	}
}
