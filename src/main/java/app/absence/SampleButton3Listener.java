/*
 * Handles clicks on the third sample view. It passes sample3_text, by way of sampleUrl, and the
 * fragment title to a new TargetTypeFragment through the shared bundle. It then replaces the
 * realtabcontent view with that fragment.
 */
package app.absence;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.listpage.TargetTypeFragment;

import jaltetix.mobilegip.hylib_mhu.R;

/**
 * Opens TargetTypeFragment with the third sample query of TwCopyQueryFragment.
 */
public class SampleButton3Listener implements View.OnClickListener {
	public final TwCopyQueryFragment copyQueryFragment;

	public SampleButton3Listener(final TwCopyQueryFragment copyQueryFragment) {
		this.copyQueryFragment = copyQueryFragment;
	}
	
	@Override
	public void onClick(View v) {
		// Only the sample3 id triggers the switch, and other views are ignored.
		if (v.getId() == R.id.sample3) { // 填入範例查詢文字
			
    		// The third sample replaces sampleUrl, and that value is what gets sent as
    		// "targetUrl".
    		copyQueryFragment.sampleUrl = copyQueryFragment.sample3_text;
    		
    		copyQueryFragment.bundle.putString("targetUrl", copyQueryFragment.sampleUrl);
    		// The title travels under "text" next to the URL.
    		copyQueryFragment.bundle.putString("text", copyQueryFragment.title);
    		androidx.fragment.app.FragmentTransaction transaction = copyQueryFragment.getActivity().getSupportFragmentManager().beginTransaction();
    	    
    	    Fragment targetFragment = new TargetTypeFragment();
    	    targetFragment.setArguments(copyQueryFragment.bundle);
    		transaction.replace(R.id.realtabcontent, targetFragment);
    		transaction.setTransition(FragmentTransaction.TRANSIT_NONE);
    		// Adding to the back stack lets back navigation bring back the previous content.
    		transaction.addToBackStack(null);
    		transaction.commit();
    	}
    }
}
