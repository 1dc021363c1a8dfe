/*
 * On click, moves the DateChooser's currentDate forward by seven oneDay units, then calls
 * updateWeekDays() and refresh().
 */
package app.net;

import jaltetix.phone.utils.DateChooser;

public class NextWeekClickListener
		implements android.view.View.OnClickListener {

	public final DateChooser chooser;

	public NextWeekClickListener(DateChooser chooser) {
		this.chooser = chooser;
	}


	@Override
	public void onClick(android.view.View view) {
		chooser.currentDate += chooser.oneDay * 7;    // 往後一週
		chooser.updateWeekDays();
		chooser.refresh();
	}
}
