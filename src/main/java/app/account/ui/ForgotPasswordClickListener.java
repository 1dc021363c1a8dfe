/*
 * Opens the forgot-password web page, read from a string resource, with whatever app handles a
 * view intent for that URL; the owner fragment must be attached to an activity.
 */
package app.account.ui;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import androidx.fragment.app.Fragment;

import jaltetix.mobilegip.hylib_mhu.R;

public class ForgotPasswordClickListener implements View.OnClickListener {

    public final Fragment owner;

    public ForgotPasswordClickListener(Fragment owner_) {
        owner = owner_;
    }

    public void onClick(View view) {
        
    	String url = owner.getActivity().getString(R.string.website_forget_pw);
    	Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
    	owner.startActivity(i);
    }

}
