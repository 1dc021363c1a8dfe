/*
 * Opens the sample page of CopyQueryFragment when its sample button is clicked. The owner's
 * arguments bundle receives sampleText as "targetUrl" and pageTitle as "text" and is handed to a
 * new TargetTypeFragment. That fragment replaces the tab content and goes on the back stack.
 */
package app.absence;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.listpage.TargetTypeFragment;
import jaltetix.mobilegip.hylib_mhu.R;

/**
 * Sample button of CopyQueryFragment: opens the sample page (sampleText is its URL).
 */
public class SampleButtonListener implements View.OnClickListener {
	public final CopyQueryFragment owner;

	public SampleButtonListener(CopyQueryFragment owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		// Only the view with id sample reacts; clicks from any other view this listener is set on
		// are ignored.
		if (v.getId() == R.id.sample) {
			// These values are written into the owner's own arguments bundle, which is then passed
			// on as is, so the owner keeps them after the page opens.
			owner.arguments.putString("targetUrl", owner.sampleText);
			owner.arguments.putString("text", owner.pageTitle);

			FragmentTransaction ft = owner.getActivity().getSupportFragmentManager().beginTransaction();
			Fragment sampleFm = new TargetTypeFragment();
			sampleFm.setArguments(owner.arguments);
			ft.replace(R.id.realtabcontent, sampleFm);
			ft.setTransition(FragmentTransaction.TRANSIT_NONE);
			// Adding to the back stack lets Back return to the query page.
			ft.addToBackStack(null);
			ft.commit();
		}
	}
}
