/*
 * Clicking the clear view shows a short toast. The toast uses the TwCopyQueryFragment's context
 * when one was given, otherwise the context taken from a CopyQueryFragment's activity.
 */
package app.absence;

import android.view.View;
import android.widget.Toast;

import jaltetix.mobilegip.hylib_mhu.R;

/**
 * Click handler for the clear button of TwCopyQueryFragment.
 */
public class ClearButtonListener implements View.OnClickListener {
	public final TwCopyQueryFragment copyQueryFragment;

	public ClearButtonListener(final TwCopyQueryFragment copyQueryFragment) {
		this.copyQueryFragment = copyQueryFragment;
	}

	/** The same clear button on CopyQueryFragment. */
	public ClearButtonListener(final CopyQueryFragment queryFragment) {
		this.copyQueryFragment = null;
		this.context = queryFragment.activity;
	}

	public android.content.Context context;
	
	@Override
	public void onClick(View v) {
    	final int id = v.getId();
    	if (id == R.id.clear) { // 清除文字
    		// The first constructor leaves context null, so the fragment's context is used. The
    		// second sets the fragment to null, so the stored context is used.
    		Toast toast = Toast.makeText(copyQueryFragment != null ? copyQueryFragment.context : context, "清除文字  實做中....", Toast.LENGTH_SHORT);
    		toast.show();
    	}
    }
}
