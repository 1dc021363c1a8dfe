/*
 * Provides an AdapterView item-click listener that is constructed from a DateChooser.
 */
package app.net;

import jaltetix.phone.utils.DateChooser;

public class DateItemClickListener
		implements android.widget.AdapterView.OnItemClickListener {

    public DateItemClickListener(DateChooser chooser) {
    }

    @Override
	public void onItemClick(android.widget.AdapterView<?> parent, android.view.View view, int position, long id) {

	}
}
