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
	public final TwCopyQueryFragment mapQueryFragment;

	public SampleButton1Listener(final TwCopyQueryFragment mapQueryFragment) {
		this.mapQueryFragment = mapQueryFragment;
	}
	
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.sample1) { // 填入範例查詢文字
    		// The chosen sample text becomes the fragment's sampleTitle, and it is then passed on
    		// as the target.
    		mapQueryFragment.sampleTitle = mapQueryFragment.sample1_text;
    		
    		final String targetUrl = mapQueryFragment.sampleTitle;
    		// These keys are written into the query fragment's own arguments bundle, which the
    		// next fragment receives.
    		mapQueryFragment.bundle.putString("targetUrl", targetUrl);
    		mapQueryFragment.bundle.putString("text", mapQueryFragment.title);
    		androidx.fragment.app.FragmentTransaction transaction = mapQueryFragment.getActivity().getSupportFragmentManager().beginTransaction();
    	    
    	    Fragment targetFragment = new TargetTypeFragment();
    	    targetFragment.setArguments(mapQueryFragment.bundle);
    		transaction.replace(R.id.realtabcontent, targetFragment);
    		transaction.setTransition(FragmentTransaction.TRANSIT_NONE);
    		// Back returns to the query screen.
    		transaction.addToBackStack(null);
    		transaction.commit();
    	}
    }
}
