/*
 * Handles clicks on the second sample view. It copies sample2_text into the fragment's sampleUrl
 * and stores it as "targetUrl", with the title as "text", in the fragment's shared bundle. It then
 * swaps a TargetTypeFragment into the content area on the back stack.
 */
package app.absence;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.listpage.TargetTypeFragment;

import jaltetix.mobilegip.hylib_mhu.R;

/**
 * Opens TargetTypeFragment with the second sample query of TwCopyQueryFragment.
 */
public class SampleButton2Listener implements View.OnClickListener {
	public final TwCopyQueryFragment copyQueryFragment;

	public SampleButton2Listener(final TwCopyQueryFragment copyQueryFragment) {
		this.copyQueryFragment = copyQueryFragment;
	}
	
	@Override
	public void onClick(View v) {
		// Clicks from views with any other id do nothing.
		if (v.getId() == R.id.sample2) { // 填入範例查詢文字
			
    		// Stores the sample as sampleUrl before the same value is handed over as
    		// "targetUrl".
    		copyQueryFragment.sampleUrl = copyQueryFragment.sample2_text;
    		
    		copyQueryFragment.bundle.putString("targetUrl", copyQueryFragment.sampleUrl);
    		copyQueryFragment.bundle.putString("text", copyQueryFragment.title);
    		androidx.fragment.app.FragmentTransaction transaction = copyQueryFragment.getActivity().getSupportFragmentManager().beginTransaction();
    	    
    	    Fragment targetFragment = new TargetTypeFragment();
    	    // The bundle is the fragment's own object, so these keys stay in it after the switch
    	    // and replace any earlier values.
    	    targetFragment.setArguments(copyQueryFragment.bundle);
    		transaction.replace(R.id.realtabcontent, targetFragment);
    		transaction.setTransition(FragmentTransaction.TRANSIT_NONE);
    		transaction.addToBackStack(null);
    		transaction.commit();
    	}
    }
}
