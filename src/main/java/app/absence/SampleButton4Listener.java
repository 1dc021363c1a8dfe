/*
 * Handles clicks on the fourth sample view. It copies sample4_text into sampleUrl and puts it
 * under "targetUrl", with the title under "text", in the fragment's bundle. A TargetTypeFragment
 * then replaces the content area, and the change is kept on the back stack.
 */
package app.absence;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.listpage.TargetTypeFragment;

import jaltetix.mobilegip.hylib_mhu.R;

/**
 * Opens TargetTypeFragment with the fourth sample query of TwCopyQueryFragment.
 */
public class SampleButton4Listener implements View.OnClickListener {
	public final TwCopyQueryFragment copyQueryFragment;

	public SampleButton4Listener(final TwCopyQueryFragment copyQueryFragment) {
		this.copyQueryFragment = copyQueryFragment;
	}
	
	@Override
	public void onClick(View v) {
		// The switch happens only for the sample4 id. Any other view is ignored.
		if (v.getId() == R.id.sample4) { // 填入範例查詢文字
    		// sampleUrl takes the fourth sample and is then sent on as the target.
    		copyQueryFragment.sampleUrl = copyQueryFragment.sample4_text;
    		
    		// "targetUrl" overwrites any value a previous sample click put in the same bundle.
    		copyQueryFragment.bundle.putString("targetUrl", copyQueryFragment.sampleUrl);
    		copyQueryFragment.bundle.putString("text", copyQueryFragment.title);

    		androidx.fragment.app.FragmentTransaction transaction = copyQueryFragment.getActivity().getSupportFragmentManager().beginTransaction();
    	    
    	    Fragment targetFragment = new TargetTypeFragment();
    	    targetFragment.setArguments(copyQueryFragment.bundle);
    		transaction.replace(R.id.realtabcontent, targetFragment);
    		transaction.setTransition(FragmentTransaction.TRANSIT_NONE);
    		transaction.addToBackStack(null);
    		transaction.commit();
    	}
    }
}
