/*
 * Centres the map on one branch and opens its info window. In single-branch mode it picks the
 * entry whose keep site id matches selectedBranch; with a marcId it picks the branch nearest the
 * position held by locationHelper. The chosen index goes to the page through centerAt and
 * MapBridge.showParkingDetial, whose indexes must match the bridge's list.
 */
package app.lbs.branch;

import android.view.View;

public class CurrentLibClickListener implements View.OnClickListener{
    public final BranchMapFragment fragment;
    public CurrentLibClickListener(BranchMapFragment fragment)
    {
        this.fragment = fragment;
    }
    @Override
    public void onClick(View v){
        // A min_dist of 0 means nothing has been chosen yet; for example, distances 5, 2 and 8 end
        // at index 1. Entries whose coordinates fail to parse are skipped, and if none is chosen
        // index 0 is used.
        double min_dist = 0;
        int min_dist_idx = 0;
        for(int i=0; i<fragment.branches.size(); i++){
            String lat = fragment.branches.get(i).latitude;
            String lng = fragment.branches.get(i).longitude;
            try
            {
                double distance = fragment.locationHelper.distanceTo(Double.parseDouble(lat), Double.parseDouble(lng));
                //marcId == null 意思是還沒 選了書，所以當使用者按附近圖書館時，去找到第一筆自已的KeepID
                if(fragment.marcId == null && fragment.selectedBranch.keepsiteId.equals(fragment.branches.get(i).keepsiteId))
                {
                    min_dist_idx = i;
                } else if ( fragment.marcId != null) {
                    if (min_dist == 0 || distance < min_dist) {
                        min_dist = distance;
                        min_dist_idx = i;
                    }
                }
            } catch(Exception e){
            }
        }
        String tag_name = fragment.branches.get(min_dist_idx).name;
        String script = "javascript:centerAt('"+jsString(fragment.branches.get(min_dist_idx).latitude)+"','"+jsString(fragment.branches.get(min_dist_idx).longitude)+"');";
        fragment.mapView.loadUrl(script);
        fragment.bridge.showParkingDetial(min_dist_idx);
    }

    private static String jsString(String value) {
        String text = String.valueOf(value);
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (Character.isLetterOrDigit(c) || c == '.' || c == '-' || c == ',' || c == ' ') {
                sb.append(c);
            } else {
                sb.append(String.format("\\u%04x", (int) c));
            }
        }
        return sb.toString();
    }
}
