/*
 * Moves the map to the device's last known network location. When the network provider is enabled
 * it stores the fix on the fragment, updates locationHelper so later nearest-branch searches
 * measure from it, and calls the page's locateAt. When the provider is disabled it shows a toast
 * asking the user to turn on GPS.
 */
package app.lbs.branch;

import android.content.Context;
import android.location.LocationManager;
import android.view.View;
import android.widget.Toast;

public class MyLocationClickListener implements View.OnClickListener
{
    public final BranchMapFragment mapFragment;
    public MyLocationClickListener(BranchMapFragment mapFragment)
    {
        this.mapFragment = mapFragment;
    }
    @Override
    public void onClick(View v)
    {
        LocationManager locman = (LocationManager) mapFragment.getActivity().getSystemService(Context.LOCATION_SERVICE);
        if(locman.isProviderEnabled(LocationManager.NETWORK_PROVIDER)){
            mapFragment.lastLocation = locman.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            // With no cached fix nothing happens, and no message is shown.
            if(mapFragment.lastLocation!=null) {
                mapFragment.locationHelper.updateLocation(mapFragment.lastLocation);
                final String script = "javascript:locateAt('"+mapFragment.lastLocation.getLatitude()+"','"+mapFragment.lastLocation.getLongitude()+"');";
                mapFragment.mapView.loadUrl(script);
            }
        } else {
            Toast.makeText(mapFragment.getActivity(), "請開啟GPS",Toast.LENGTH_SHORT).show();
        }
    }
}
