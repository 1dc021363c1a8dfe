/*
 * Submit-button click handler for ChinaCopyQueryWithCertFragment, attached in its onCreateView: a
 * click on the R.id.submit view shows a short toast through the fragment's context, and other
 * views do nothing.
 */
package app.absence;

import android.view.View;
import android.widget.Toast;

import jaltetix.mobilegip.hylib_mhu.R;

public class WithCertSubmitListener implements View.OnClickListener {
	public final ChinaCopyQueryWithCertFragment fragment;

	public WithCertSubmitListener(ChinaCopyQueryWithCertFragment f) {
		this.fragment = f;
	}
    @Override
	public void onClick(View v) {
        if (v.getId() == R.id.submit) {
            Toast.makeText(fragment.context, "查詢 實做中....",  Toast.LENGTH_SHORT).show();
        }
    }
}
