/*
 * Shows one keep site's details. onCreate looks the branch up by the keepSiteId argument, and
 * onCreateView fills in the period, address and phone, wires the address and phone buttons, and
 * starts a KeepSiteNewsTask whose NewsListPopulator receives the results for newsLayout. The
 * address button either pops back to the map page that opened this one (isFromLbs "1") or opens a
 * new BranchMapFragment for this branch. The phone button requests phone permissions with a
 * CallPermissionListener as the callback.
 */
package app.lbs.branch;

import android.content.Context;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.account.ui.BaseFormFragment;
import app.util.ConstantClass;

import jaltetix.mobilegip.hylib_mhu.R;

import java.util.Calendar;
import java.util.List;

public class BranchDetailFragment extends BaseFormFragment {
    public Context context;
    public String keepSiteId;
    public String fromLbs;
    public List<Book> items;
    public LinearLayout newsLayout;
    public String[] weekdayNames = {"日","一","二","三","四","五","六"};
    public Branch branch;
    public TextView periodText;
    public Calendar calendar = Calendar.getInstance();
    /**
     * Filled with four tab icon drawables in onCreateView.
     */
    public int[] iconIds = new int[4];
    public Button addressButton;
    public Button phoneButton;
    public int itemHeight;
    public String title;
    public static int defaultMode;

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        context = getActivity();
        keepSiteId = args.getString("keepSiteId");
        // "1" comes from the map bridge and "0" from the branch list; it decides what the address
        // button does.
        fromLbs = args.getString("isFromLbs");
        KeepSiteDao dao = new KeepSiteDao(getActivity());
        // onCreateView builds its content only when this lookup returns non-null, so an unknown id
        // leaves the inflated layout blank.
        branch = dao.findKeepSite(keepSiteId);
        LayoutInflater.from(getActivity());
        // One seventh of the screen height in whole pixels; for example, a 1920-pixel-high display
        // gives 274.
        itemHeight = getActivity().getResources().getDisplayMetrics().heightPixels / 7;
        String assetsFolder = ConstantClass.assetsFolder;
        // Used as the activity title when the layout shows its own title row.
        title = args.getString("text");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getActivity();
        contentView = inflater.inflate(R.layout.hylib_lbs_cp,container,false);
        if(branch!=null)
        {
            periodText = (TextView) contentView.findViewById(R.id.lbs_period_tv);
            periodText.setText(branch.period);

            addressButton = (Button) contentView.findViewById(R.id.lbs_address_btn);
            addressButton.setText(branch.address);
            addressButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Coming from the map, the previous back stack entry is that map, so popping
                    // returns to it instead of stacking a second map on top.
                    if(fromLbs!=null && fromLbs.equals("1")) {
                        getActivity().getSupportFragmentManager().popBackStack();
                    } else {
                        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                        Bundle args = new Bundle();
                        // The new map receives no marcId, so it runs in single-branch mode for
                        // this keep site.
                        args.putString("keepSiteId", branch.keepsiteId);
                        Fragment frag = new BranchMapFragment();
                        frag.setArguments(args);
                        transaction.replace(R.id.realtabcontent, frag);
                        transaction.setTransition(FragmentTransaction.TRANSIT_NONE);
                        transaction.addToBackStack(null);
                        transaction.commit();
                    }
                }
            });

            phoneButton = (Button) contentView.findViewById(R.id.lbs_phone_btn);
            phoneButton.setText(branch.tel);
            phoneButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The callback is assigned before the request so the permission result has a
                    // listener to reach.
                    permissionCallback = new CallPermissionListener(BranchDetailFragment.this);
                    requestPermissions(ConstantClass.phonePermissions);

                }
            });

            iconIds[0] = R.drawable.tpml_list_tab_activity_icon;
            iconIds[1] = R.drawable.tpml_list_tab_course_icon;
            iconIds[2] = R.drawable.tpml_list_tab_learning_icon;
            iconIds[3] = R.drawable.tpml_list_tab_service_msg_icon;

            newsLayout = (LinearLayout) contentView.findViewById(R.id.newsLL);

            KeepSiteNewsTask newsListTask = new KeepSiteNewsTask(context, keepSiteId);

            // The populator is registered before execute so the task's completion is not missed.
            newsListTask.listeners.add(new NewsListPopulator(BranchDetailFragment.this, newsListTask));

            newsListTask.execute();

            // without the in-page title row, the branch name becomes the activity title
            if(contentView.findViewById(R.id.lbs_lib_title_tv_ll).getVisibility() == View.GONE)
            {
                ConstantClass.setActivityTitle(getActivity(), branch.name);
            }
            else
            {
                ConstantClass.setActivityTitle(getActivity(), title);
                // In this branch the plain address and phone set above are replaced by copies
                // underlined from index 0 to the full length.
                SpannableString content = new SpannableString(branch.address);
                content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
                addressButton.setText(content);

                SpannableString content2 = new SpannableString(branch.tel);
                content2.setSpan(new UnderlineSpan(), 0, content2.length(), 0);
                phoneButton.setText(content2);

                // This local TextView shadows the title field; the field keeps the argument text
                // that was already used as the activity title.
                TextView title = (TextView) contentView.findViewById(R.id.lbs_lib_title_tv);
                title.setText(branch.name);
            }
        }

        return contentView;
    }

    @Override
    public void reloadData() {

    }
}
