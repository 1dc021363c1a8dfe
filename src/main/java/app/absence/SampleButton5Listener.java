/*
 * Handles clicks on the fifth sample view. It moves sample5_text into sampleUrl and hands it over
 * as "targetUrl", together with the title as "text", through the fragment's bundle. It then shows
 * TargetTypeFragment in the content area, with the change on the back stack.
 */
package app.absence;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.listpage.TargetTypeFragment;

import jaltetix.mobilegip.hylib_mhu.R;

/**
 * Opens TargetTypeFragment with the fifth sample query of TwCopyQueryFragment.
 */
public class SampleButton5Listener implements View.OnClickListener {
	public final TwCopyQueryFragment copyQueryFragment;

	public SampleButton5Listener(final TwCopyQueryFragment copyQueryFragment) {
		this.copyQueryFragment = copyQueryFragment;
	}
	
	@Override
	public void onClick(View v) {
		// Only the sample5 id leads to the switch.
		if (v.getId() == R.id.sample5) { // 填入範例查詢文字
			
    		// The fifth sample overwrites sampleUrl, and that value is then handed over as
    		// "targetUrl".
    		copyQueryFragment.sampleUrl = copyQueryFragment.sample5_text;
    		
    		copyQueryFragment.bundle.putString("targetUrl", copyQueryFragment.sampleUrl);
    		copyQueryFragment.bundle.putString("text", copyQueryFragment.title);
    		androidx.fragment.app.FragmentTransaction transaction = copyQueryFragment.getActivity().getSupportFragmentManager().beginTransaction();
    	    
    	    Fragment targetFragment = new TargetTypeFragment();
    	    // The arguments are the fragment's bundle itself, so keys from earlier clicks, such as
    	    // "targetUrl" from another sample, are replaced rather than added.
    	    targetFragment.setArguments(copyQueryFragment.bundle);
    		transaction.replace(R.id.realtabcontent, targetFragment);
    		transaction.setTransition(FragmentTransaction.TRANSIT_NONE);
    		transaction.addToBackStack(null);
    		transaction.commit();
    	}
    }
}
