/*
 * Shows a swipeable guide. onCreate counts the start_guide drawables that exist in unbroken
 * sequence and hands that count to a pager adapter, whose fragments each receive a 1-based page
 * index. A skip button is wired to SkipClickListener, and the home action closes the screen.
 */
package jaltetix.phone.gip;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ImageButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.ui.list.GuideImageFragment;
import app.util.ConstantClass;
import app.gip.util.SkipClickListener;

import jaltetix.mobilegip.hylib_mhu.R;

public class Guide extends AppCompatActivity {

    public ViewPager viewPager;
    public GuidePagerAdapter pagerAdapter;
    /**
     * Number of consecutive guide drawables found in onCreate; zero leaves the pager with no
     * pages.
     */
    public int guideImageCount = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        ConstantClass.logDebug("Guide", "onCreate");
        super.onCreate(savedInstanceState);

        setContentView(R.layout.guide_activity);

        // Count the consecutive start_guide_NN drawables
        int max = 100;
        // Stops at the first missing number, so a gap hides every later image; since i stays below
        // 100, at most 99 images are looked up.
        for (int i = 1; i < max; i++) {

            String imageResourceName = "drawable/start_guide_";
            // Pads single digits to two places: i = 7 gives drawable/start_guide_07, while i = 12
            // gives drawable/start_guide_12.
            if (i < 10) {
                imageResourceName += "0" + i;
            } else {
                imageResourceName += i;
            }
            try {
                // getIdentifier returns 0 when no resource has this name, which ends the count.
                int imageResourceId = getResources().getIdentifier(imageResourceName, null, getPackageName());
                ConstantClass.logDebug("Guide", "imageResourceId = " + imageResourceId);
                if (imageResourceId != 0) {
                    Drawable drawable = getResources().getDrawable(imageResourceId);
                    guideImageCount++;
                } else {
                    break;
                }
            } catch (Exception e) {
                break;
            }
        } // for

        ConstantClass.logDebug("Guide", "guideImageCount = " + guideImageCount);

        // Skip
        ImageButton btnSkip = (ImageButton) findViewById(R.id.btn_skip);
        btnSkip.setOnClickListener(new SkipClickListener(this));

        viewPager = (ViewPager) findViewById(R.id.main_pager);
        FragmentManager fm = getSupportFragmentManager();
        pagerAdapter = new GuidePagerAdapter(fm);
        // The adapter reads these fields as soon as the pager queries it, so they are set before
        // setAdapter.
        pagerAdapter.context = getApplicationContext();
        pagerAdapter.count = guideImageCount;
        viewPager.setAdapter(pagerAdapter);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        ConstantClass.logDebug("MainTabActivity", "onOptionsItemSelected");
        ConstantClass.logDebug("MainTabActivity home!!!!!!!!!!!", item.getItemId() + "");

        if (item.getItemId() == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    public class GuidePagerAdapter extends FragmentStatePagerAdapter {

        public Context context;
        public int count = 0;

        public GuidePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return count;
        }

        @Override
        public Fragment getItem(int position) {
            GuideImageFragment fragment = new GuideImageFragment();
            fragment.context = context;
            // Pager positions are 0-based and page indices 1-based, in step with the
            // start_guide_01 numbering; position 0 gives page 1.
            fragment.pageIndex = position + 1;

            return fragment;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager treat every existing page as gone on
            // notifyDataSetChanged, so all pages are rebuilt through getItem.
            return POSITION_NONE;
        }

    }

}
