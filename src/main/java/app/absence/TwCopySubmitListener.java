/*
 * Submit-button click handler for TwCopyQueryFragment: a view with id R.id.submit gets a short
 * toast shown through the owner's context, and other views are ignored.
 */
package app.absence;

import android.view.View;
import android.widget.Toast;

import jaltetix.mobilegip.hylib_mhu.R;

public class TwCopySubmitListener implements View.OnClickListener {
	public final TwCopyQueryFragment owner;
	
	public TwCopySubmitListener(TwCopyQueryFragment owner) {
		this.owner = owner; 
	}
	
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.submit) {
			Toast.makeText(owner.context, "查詢 實做中....", Toast.LENGTH_SHORT).show();
		}
	}
}
