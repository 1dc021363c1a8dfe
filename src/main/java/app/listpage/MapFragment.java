/*
 * Shows a map page from the app's assets in a WebView and feeds it the device's position.
 * Arguments give a title and coordinates, which onCreate stores as a Location. onCreateView loads
 * the page and registers this fragment for GPS and network location updates, and onDestroyView
 * removes them. Each update picks the more accurate last-known fix, stores it in
 * ConstantClass.lastLocation, and passes it to the page's updateUserLocation script once
 * locationReady is set.
 */
package app.listpage;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Toast;

import app.menu.BaseFragment;
import app.util.ConstantClass;
import jaltetix.mobilegip.hylib_mhu.R;
import jaltetix.phone.gip.MainTabActivity;

public class MapFragment extends BaseFragment implements LocationListener {
	public LocationManager locationManager;
	public View rootView;

	public String title;
	public Location location;
	public Context context;
	public WebView webView;
	// set once the map page has loaded and can receive user location updates
	public boolean locationReady = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getActivity();
		
		Bundle bundle = getArguments();
		
		title = bundle.getString("Title");
		// Title comes from the first non-null of the "Title", "text" and "title" arguments, and
		// may stay null.
		if(title == null && (title = bundle.getString("text")) == null)
			title = bundle.getString("title");
		
		double longitude = bundle.getDouble("longitude");
		double latitude = bundle.getDouble("latitude");
		if(longitude == 0 && latitude == 0) {
			longitude = bundle.getDouble("longitude");
			latitude = bundle.getDouble("latitude");
		}

		// The title becomes the Location's provider name, with an empty string when no title
		// argument was found.
		location = new Location(title == null ? "" : title);
		location.setLongitude(longitude);
		location.setLatitude(latitude);
	}
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		MainTabActivity.setTitleText(title);
		ConstantClass.setMainTitle(getActivity(), title, null);

		// The container is emptied by hand because the inflated view is not attached to it here.
		container.removeAllViews();
		rootView = inflater.inflate(R.layout.targettype_map, container, false);
		
		webView = (WebView)rootView.findViewById(R.id.webViewMap); 
		webView.setWebViewClient(new LocationWebViewClient(this));
		webView.getSettings().setJavaScriptEnabled(true);
		webView.loadUrl("file:///android_asset/map.html");
		
		locationManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
		if(locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) ||
			locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
			// GPS updates arrive at most every 2000 ms and after 30 m of movement, network updates
			// after 50 m. Both providers are requested when either one is enabled.
			locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 2000, 30, this);
			locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 2000, 50, this);
			Toast.makeText(context, "正在取得目前位置", Toast.LENGTH_LONG).show();
		} else {
			Toast.makeText(context, "無法取得使用者位置", Toast.LENGTH_LONG).show();
		}
		
		return rootView;
	}

	@Override
	public void onDestroyView() {
		// the updates asked for in onCreateView end with its view
		locationManager.removeUpdates(this);
		super.onDestroyView();
	}

	@Override
	public void onLocationChanged(Location arg0) {
		// The fix passed in is not used; the two providers' last-known fixes are compared instead.
		Location net = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER); 
		Location gps = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		// A lower accuracy value means a tighter radius, so GPS at 12 m beats network at 40 m. If
		// both are null, the stored location stays as it was.
		if(gps != null) {
			if(net != null)
				ConstantClass.lastLocation = (gps.getAccuracy() < net.getAccuracy()) ? gps : net;
			else
				ConstantClass.lastLocation = gps; 
		} else if(net != null)
			ConstantClass.lastLocation = net;
		
		if(locationReady) {
			// The script takes longitude first, then latitude.
			String js = "javascript:updateUserLocation("+ConstantClass.lastLocation.getLongitude()+", "+ConstantClass.lastLocation.getLatitude()+")";
			webView.loadUrl(js);
	    }
	}

	@Override
	public void onProviderDisabled(String arg0) {
	}

	@Override
	public void onProviderEnabled(String arg0) {
	}

	@Override
	public void onStatusChanged(String arg0, int arg1, Bundle arg2) {
	}
	
}
