/*
 * Submit-button handler for ChinaCopyQueryWithoutApplyFragment: a click on the R.id.submit view
 * shows a short toast through the owner's context, and other views are ignored.
 */
package app.absence;

import android.view.View;
import android.widget.Toast;

import jaltetix.mobilegip.hylib_mhu.R;

public class WithoutApplySubmitListener implements View.OnClickListener {
	public final ChinaCopyQueryWithoutApplyFragment owner;
	
	public WithoutApplySubmitListener(ChinaCopyQueryWithoutApplyFragment owner) {
		this.owner = owner; 
	}
	
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.submit) {
			Toast.makeText(owner.context, "查詢 實做中....", Toast.LENGTH_SHORT).show();
		}
	}
}
