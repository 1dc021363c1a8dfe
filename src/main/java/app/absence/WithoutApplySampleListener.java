/*
 * Sample-button handler for ChinaCopyQueryWithoutApplyFragment: on a click from R.id.sample it
 * stores the owner's targetUrl and sampleText in the owner's arguments Bundle, then replaces
 * realtabcontent with a TargetTypeFragment given that Bundle and adds the step to the back stack.
 */
package app.absence;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.listpage.TargetTypeFragment;
import jaltetix.mobilegip.hylib_mhu.R;

public class WithoutApplySampleListener implements View.OnClickListener {
	public final ChinaCopyQueryWithoutApplyFragment owner;
	
	public WithoutApplySampleListener(ChinaCopyQueryWithoutApplyFragment owner) {
		this.owner = owner; 
	}
	
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.sample) {
			// These puts overwrite any earlier targetUrl and text in the owner's Bundle, including
			// the text the owner read its own title from.
			owner.arguments.putString("targetUrl", owner.targetUrl);
			owner.arguments.putString("text", owner.sampleText);

			FragmentTransaction ft = owner.getActivity().getSupportFragmentManager().beginTransaction();
			Fragment sampleFm = new TargetTypeFragment(); 
			sampleFm.setArguments(owner.arguments);

			ft.replace(R.id.realtabcontent, sampleFm);
			ft.setTransition(FragmentTransaction.TRANSIT_NONE);
			ft.addToBackStack(null);
			ft.commit();
		}

	}

}
