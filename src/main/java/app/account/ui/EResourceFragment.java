/*
 * Builds an electronic-resource menu with three category tabs and two type panels. Each tab
 * carries a base node number in its view tag (1, 3 or 5). Tapping a panel records the chosen type
 * in secondTypeSelected and swaps the selected and unselected backgrounds. Tapping a tab opens an
 * ItemListFragment in the realtabcontent container, asking the GIPInfoModel module's LP method for
 * that tab's node, shifted by one when the second type is chosen, and pushes the change on the
 * back stack.
 */
package app.account.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.util.ConstantClass;
import jaltetix.mobilegip.hylib_mhu.R;

public class EResourceFragment extends Fragment{

    public View rootView;
    public LinearLayout firstTypeLayout;
    public LinearLayout secondTypeLayout;
    /**
     * Shared by both panel listeners and tabClickListener; false means the first type. It lives on
     * the fragment, not the view, so it outlasts a rebuilt view and onCreateView can restore the
     * highlight from it.
     */
    public boolean secondTypeSelected = false;
    public TextView dbText;
    public TextView volumeText;
    public TextView ebookText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        String module = bundle.getString("module");
        String methodName = bundle.getString("method");
        String imageName = bundle.getString("logoimage");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final String title = "電子資源";
        ConstantClass.setMainTitle(getActivity(), title, null);
        rootView = inflater.inflate(R.layout.hylib_e_resource, container, false);
        ImageView logoImage = (ImageView) rootView.findViewById(R.id.logoImageView);
        logoImage.setBackgroundResource(R.drawable.logo_name);

        dbText = (TextView) rootView.findViewById(R.id.dbTextView);
        // Tags hold the node number for the first type; the second type adds one, so tags 1, 3 and
        // 5 become nodes 2, 4 and 6.
        dbText.setTag(1);

        volumeText = (TextView) rootView.findViewById(R.id.volumnTextView);
        volumeText.setTag(3);

        ebookText = (TextView) rootView.findViewById(R.id.ebookTextView);
        ebookText.setTag(5);

        dbText.setOnClickListener(tabClickListener);
        volumeText.setOnClickListener(tabClickListener);
        ebookText.setOnClickListener(tabClickListener);

        firstTypeLayout = (LinearLayout) rootView.findViewById(R.id.typeLayout1);
        // Selecting the first panel clears the flag and gives this panel the selected background
        // and the other the unselected one.
        firstTypeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                secondTypeSelected = false;
                firstTypeLayout.setBackgroundDrawable(
                        ContextCompat.getDrawable(getActivity(),
                                R.drawable.e_resource_selected));
                secondTypeLayout.setBackgroundDrawable(
                        ContextCompat.getDrawable(getActivity(),
                                R.drawable.e_resource_unselected));
            }
        });

        secondTypeLayout = (LinearLayout) rootView.findViewById(R.id.typeLayout2);
        // Mirror of the first panel: sets the flag and swaps the two backgrounds the other way.
        secondTypeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                secondTypeSelected = true;
                secondTypeLayout.setBackgroundDrawable(
                        ContextCompat.getDrawable(getActivity(), R.drawable.e_resource_selected));
                firstTypeLayout.setBackgroundDrawable(
                        ContextCompat.getDrawable(getActivity(), R.drawable.e_resource_unselected));
            }
        });
        // When the view is rebuilt with the second type still chosen, clicking it through the
        // listener reapplies its highlight so the backgrounds match the flag.
        if(secondTypeSelected) {
            secondTypeLayout.performClick();
        }

        return rootView;
    }

    /**
     * Shared by all three tabs; the tapped view's tag and text decide the node, icon and label
     * passed to the list page.
     */
    public View.OnClickListener tabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            TextView tab = (TextView)v;
            int nodeId = (int)tab.getTag();
            FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
            Bundle bundle = new Bundle();
            bundle.putString("method", "LP");
            bundle.putString("module", "GIPInfoModel");
            if(secondTypeSelected) {
                // Example: the volume tab (tag 3) asks for nodeID:4 when the second type is
                // selected and nodeID:3 otherwise.
                bundle.putString("tmpParams", "&parameter=nodeID:" + (nodeId + 1));
            } else {
                bundle.putString("tmpParams", "&parameter=nodeID:" + nodeId);
            }
            bundle.putString("text", tab.getText().toString());
            // The icon is picked from the base tag, not the shifted node, so both types of a tab
            // show the same icon; a tag outside 1 to 5 adds no image.
            switch (nodeId){
                case 1:
                case 2:
                    bundle.putInt("image", R.drawable.e_resource_db_icon );
                    break;
                case 3:
                case 4:
                    bundle.putInt("image", R.drawable.e_resource_volumn_icon );
                    break;
                case 5:
                    bundle.putInt("image", R.drawable.e_resource_ebook_icon);
                    break;
                default:
                    break;
            }
            Fragment itemListPage = new ItemListFragment();
            itemListPage.setArguments(bundle);
            // Replaces the content area and records the transaction on the back stack, so Back
            // returns to this menu with the panel flag kept.
            ft.replace(R.id.realtabcontent, itemListPage);
            ft.setTransition(FragmentTransaction.TRANSIT_NONE);
            ft.addToBackStack(null);
            ft.commit();
        }
    };
}
