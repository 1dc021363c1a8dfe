package app.absence;

import android.view.View;
import android.widget.Toast;

import jaltetix.mobilegip.hylib_mhu.R;

/**
 * Submit button of CopyQueryFragment: the query itself is not implemented yet.
 */
public class SubmitClickListener implements View.OnClickListener {
	public final CopyQueryFragment owner;

	public SubmitClickListener(CopyQueryFragment owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.submit) {
			Toast.makeText(owner.activity, "查詢 實做中....", Toast.LENGTH_SHORT).show();
		}
	}
}
