/*
 * On click, moves the DateChooser's currentDate back by seven oneDay units, then calls
 * updateWeekDays() and refresh().
 */
package app.net;

import jaltetix.phone.utils.DateChooser;

public class PreviousWeekClickListener
		implements android.view.View.OnClickListener {

	public final DateChooser chooser;

	public PreviousWeekClickListener(DateChooser chooser) {
		this.chooser = chooser;
	}

	@Override
	public void onClick(android.view.View view) {
		chooser.currentDate -= chooser.oneDay * 7;    // 過去一週
		chooser.updateWeekDays();
		chooser.refresh();
	}
}
