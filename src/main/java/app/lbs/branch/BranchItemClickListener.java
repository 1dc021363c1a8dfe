package app.lbs.branch;

import android.view.View;
import android.widget.AdapterView;

/**
 * List mode of the branch map: a tapped row opens that branch's detail, as a tap on its marker does.
 */
public class BranchItemClickListener implements AdapterView.OnItemClickListener {
    public final BranchMapFragment fragment;

    public BranchItemClickListener(BranchMapFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Branch branch = fragment.branchAdapter.items.get(position);
        fragment.bridge.showBranchLibDetial(fragment.branches.indexOf(branch));
    }
}
