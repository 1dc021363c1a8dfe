/*
 * Adapts branches to list rows showing name, address and a distance label. The constructor takes
 * the network provider's last known location and, when one exists, seeds the `DistanceCalculator`.
 * `getView` does not compute distances; it only formats each item's stored `distance`. Values
 * above 10000 are divided by 1000 and shown whole in 公里, values from 1000 to 10000 to one decimal
 * in 公里, and smaller values whole in 公尺.
 */
package app.lbs.branch;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.Location;
import android.location.LocationManager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import jaltetix.mobilegip.hylib_mhu.R;

import java.text.DecimalFormat;
import java.util.List;

public class NearbyBranchAdapter extends BaseAdapter {

    public List<Branch> items;
    public Location lastLocation;
    public DistanceCalculator distanceCalculator;
    public LayoutInflater inflater;
    public Context context;

    public NearbyBranchAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        distanceCalculator = new DistanceCalculator(context);

        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Can return null when the provider has no fix yet; the calculator then keeps its default
        // origin.
        lastLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        if (lastLocation != null) {
            distanceCalculator.updateLocation(lastLocation);
        }
    }

    public int getCount() {
        if (items != null) {
            return items.size();
        }
        return 0;
    }

    public Object getItem(int pos) {
        return null;
    }

    public long getItemId(int pos) {
        return 0;
    }

    public View getView(int pos, View convertView, ViewGroup parent) {
        // Fresh inflation each time, ignoring `convertView`, is what stops `addView` from
        // duplicating text views on reused rows.
        View itemView = inflater.inflate(R.layout.lp_hylib_lbs_list_item, null);
        if (items != null) {
            Branch item = items.get(pos);
            LinearLayout layoutDescript = (LinearLayout) itemView.findViewById(R.id.descript);

            TextView tvName = new TextView(context);
            tvName.setText(item.name);
            tvName.setTextColor(Color.parseColor("#000000"));
            tvName.setTextSize(TypedValue.COMPLEX_UNIT_SP, context.getResources()
                    .getInteger(R.integer.lib_list_title));
            tvName.setTypeface(null, Typeface.BOLD);
            tvName.getPaint().setFakeBoldText(true);
            layoutDescript.addView(tvName);

            TextView tvAddress = new TextView(context);
            tvAddress.setText(item.address);
            tvAddress.setTextColor(Color.GRAY);
            tvAddress.setTextSize(TypedValue.COMPLEX_UNIT_SP, context.getResources()
                    .getInteger(R.integer.lib_list_normal));
            layoutDescript.addView(tvAddress);

            TextView disTextView = (TextView) itemView.findViewById(R.id.lbs_dis_tv);
            // 15300 becomes 15.3 and prints as "距15公里".
            if (item.distance > 10000) {
                disTextView.setText("距" + new DecimalFormat("#").format(item.distance / 1000) + "公里");
            } else {
                // 2340 prints as "距2.3公里", and exactly 1000 prints as "距1.0公里".
                if (item.distance >= 1000) {
                    disTextView.setText("距" + new DecimalFormat("#.0").format(item.distance / 1000) + "公里");
                } else {
                    // Below 1000 the value prints whole in 公尺, so 850 prints as "距850公尺".
                    disTextView.setText("距" + new DecimalFormat("#").format(item.distance) + "公尺");
                }
            }
            disTextView.setGravity(Gravity.CENTER);
            disTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, context.getResources().getInteger(
                    R.integer.lib_list_count));
        }
        return itemView;
    }

}
