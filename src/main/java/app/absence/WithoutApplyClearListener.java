/*
 * Clear-button handler for ChinaCopyQueryWithoutApplyFragment: a click on the R.id.clear view
 * shows a short toast through the owner's context, and clicks from other views are ignored.
 */
package app.absence;

import android.view.View;
import android.widget.Toast;

import jaltetix.mobilegip.hylib_mhu.R;

public class WithoutApplyClearListener implements View.OnClickListener {
	public final ChinaCopyQueryWithoutApplyFragment owner;
	
	public WithoutApplyClearListener(ChinaCopyQueryWithoutApplyFragment owner) {
		this.owner = owner; 
	}
	
	@Override
	public void onClick(View v) {

		if (v.getId() == R.id.clear) {
			Toast.makeText(owner.context, "清除文字  實做中....", Toast.LENGTH_SHORT).show();
		}

	}

}
