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
	public final TwCopyQueryFragment mapQueryFragment;

	public SampleButton4Listener(final TwCopyQueryFragment mapQueryFragment) {
		this.mapQueryFragment = mapQueryFragment;
	}
	
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.sample4) { // 填入範例查詢文字
    		// sampleTitle takes the fourth sample and is then sent on as the target.
    		mapQueryFragment.sampleTitle = mapQueryFragment.sample4_text;
    		
    		final String targetUrl = mapQueryFragment.sampleTitle;
    		// The shared arguments bundle is changed in place and passed to the next fragment as
    		// is.
    		mapQueryFragment.bundle.putString("targetUrl", targetUrl);
    		mapQueryFragment.bundle.putString("text", mapQueryFragment.title);

    		androidx.fragment.app.FragmentTransaction transaction = mapQueryFragment.getActivity().getSupportFragmentManager().beginTransaction();
    	    
    	    Fragment targetFragment = new TargetTypeFragment();
    	    targetFragment.setArguments(mapQueryFragment.bundle);
    		transaction.replace(R.id.realtabcontent, targetFragment);
    		transaction.setTransition(FragmentTransaction.TRANSIT_NONE);
    		// Kept on the back stack, so Back returns to the query screen.
    		transaction.addToBackStack(null);
    		transaction.commit();
    	}
    }
}
