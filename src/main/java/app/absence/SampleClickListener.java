/*
 * On a click of the sample button, writes the fragment's targetUrl and sampleText into the
 * fragment's own arguments Bundle under "targetUrl" and "text". It then replaces the
 * realtabcontent container with a TargetTypeFragment that gets the same Bundle. The transaction
 * goes on the back stack, so back returns to the query page. Because the Bundle is shared, the
 * query fragment's own "text" is overwritten as well.
 */
package app.absence;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import jaltetix.mobilegip.hylib_mhu.R;

import app.listpage.TargetTypeFragment;

public class SampleClickListener implements View.OnClickListener {
        public final ChinaCopyQueryWithCertFragment fragment;
        public SampleClickListener(ChinaCopyQueryWithCertFragment f) {
                this.fragment = f;
        }

    @Override
        public void onClick(View v) {
            if (v.getId() == R.id.sample) {
                this.fragment.arguments.putString("targetUrl", this.fragment.targetUrl);
                this.fragment.arguments.putString("text", this.fragment.sampleText);

                FragmentTransaction transaction = this.fragment.getActivity().getSupportFragmentManager().beginTransaction();
                Fragment newFragment = new TargetTypeFragment();

                newFragment.setArguments(this.fragment.arguments);
                transaction.replace(R.id.realtabcontent, newFragment);
                transaction.setTransition(FragmentTransaction.TRANSIT_NONE);
                transaction.addToBackStack(null);
                transaction.commit();
            }
        }
    }
