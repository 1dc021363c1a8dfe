/*
 * Switches the stop list shown by BusListFragment when its toggle button is tapped. Checked shows
 * the nearby stops, unchecked shows the route stops.
 */
package app.absence;

import android.view.View;
import android.widget.Toast;
import android.widget.ToggleButton;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class StopToggleClickListener implements View.OnClickListener {
    public final BusListFragment.LoadStopsTask outerTask;
    public final ToggleButton toggleButton;
    public List<Map<String, Object>> currentStops;

    public StopToggleClickListener(final BusListFragment.LoadStopsTask task, final ToggleButton toggleButton) {
        this.outerTask = task;
        this.toggleButton = toggleButton;
        currentStops = new ArrayList<>();
    }

    @Override
    public void onClick(final View view) {
        if (toggleButton.isChecked()) {
            // The lists are read from the fragment on each click, so lists set by a later load are
            // picked up.
            currentStops = outerTask.fragment.nearbyStops;
        } else {
            currentStops = outerTask.fragment.routeStops;
        }
        outerTask.fragment.showStops(currentStops);
        // A null or empty list still replaces the shown list before the toast appears.
        if (currentStops == null || currentStops.isEmpty())
            Toast.makeText(outerTask.fragment.getActivity(), "此頁暫時無資料", Toast.LENGTH_SHORT).show();
    }
}
