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
	public final TwCopyQueryFragment mapQueryFragment;

	public SampleButton2Listener(final TwCopyQueryFragment mapQueryFragment) {
		this.mapQueryFragment = mapQueryFragment;
	}
	
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.sample2) { // 填入範例查詢文字
			
    		// Stores the sample as sampleTitle before the same value is handed over as
    		// "targetUrl".
    		mapQueryFragment.sampleTitle = mapQueryFragment.sample2_text;
    		
    		final String targetUrl = mapQueryFragment.sampleTitle;
    		// The query fragment's own bundle is changed and reused, so both keys also stay on
    		// that bundle.
    		mapQueryFragment.bundle.putString("targetUrl", targetUrl);
    		mapQueryFragment.bundle.putString("text", mapQueryFragment.title);
    		androidx.fragment.app.FragmentTransaction transaction = mapQueryFragment.getActivity().getSupportFragmentManager().beginTransaction();
    	    
    	    Fragment targetFragment = new TargetTypeFragment();
    	    targetFragment.setArguments(mapQueryFragment.bundle);
    		transaction.replace(R.id.realtabcontent, targetFragment);
    		transaction.setTransition(FragmentTransaction.TRANSIT_NONE);
    		// Adding to the back stack lets Back return to the query screen.
    		transaction.addToBackStack(null);
    		transaction.commit();
    	}
    }
}
