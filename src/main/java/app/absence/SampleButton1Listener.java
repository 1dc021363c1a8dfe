package app.absence;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.listpage.TargetTypeFragment;

import jaltetix.mobilegip.hylib_mhu.R;

/**
 * Opens TargetTypeFragment with the first sample query of TwCopyQueryFragment.
 */
public class SampleButton1Listener implements View.OnClickListener {
	public final TwCopyQueryFragment copyQueryFragment;

	public SampleButton1Listener(final TwCopyQueryFragment copyQueryFragment) {
		this.copyQueryFragment = copyQueryFragment;
	}
	
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.sample1) { // 填入範例查詢文字
    		// The chosen sample text becomes the fragment's sampleUrl, and it is then passed on
    		// as the target.
    		copyQueryFragment.sampleUrl = copyQueryFragment.sample1_text;
    		
    		// These keys are written into the query fragment's own arguments bundle, which the
    		// next fragment receives.
    		copyQueryFragment.bundle.putString("targetUrl", copyQueryFragment.sampleUrl);
    		copyQueryFragment.bundle.putString("text", copyQueryFragment.title);
    		androidx.fragment.app.FragmentTransaction transaction = copyQueryFragment.getActivity().getSupportFragmentManager().beginTransaction();
    	    
    	    Fragment targetFragment = new TargetTypeFragment();
    	    targetFragment.setArguments(copyQueryFragment.bundle);
    		transaction.replace(R.id.realtabcontent, targetFragment);
    		transaction.setTransition(FragmentTransaction.TRANSIT_NONE);
    		// Back returns to the query screen.
    		transaction.addToBackStack(null);
    		transaction.commit();
    	}
    }
}
