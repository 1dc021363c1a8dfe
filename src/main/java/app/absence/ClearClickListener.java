/*
 * Handles clicks for a ChinaCopyQueryWithCertFragment: a click on the view with id clear shows a
 * short toast through the fragment's context, and clicks on other views are ignored.
 */
package app.absence;

import android.view.View;
import android.widget.Toast;

import jaltetix.mobilegip.hylib_mhu.R;

public class ClearClickListener implements View.OnClickListener {
        public final ChinaCopyQueryWithCertFragment fragment;
        public ClearClickListener(ChinaCopyQueryWithCertFragment f) {
                this.fragment = f;
        }

        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.clear) {
                Toast.makeText(this.fragment.context, "清除文字  實做中....", Toast.LENGTH_SHORT).show();
            }
        }
    }
