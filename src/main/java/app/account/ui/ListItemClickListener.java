/*
 * Opens the target of a tapped list item. It copies that item's parameters into a Bundle and adds
 * the item title as "text". List-type targets are redirected to a syncable list that reuses this
 * list's action.
 */
package app.account.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import app.util.ConstantClass;

import java.util.Map;

public class ListItemClickListener implements AdapterView.OnItemClickListener {

    public final ItemListFragment fragment;

    public ListItemClickListener(ItemListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // With no item parameters, the tap is ignored.
        if (fragment.dataSource.getItemParams().isEmpty()) return;
        ConstantClass.logDebug("onItemClick!!!", "onItemClick");
        Bundle bundle2 = new Bundle();
        // position indexes both getItemParams and getItems, so the two lists must line up.
        Map<String, ?> parameter = (Map<String, ?>) fragment.dataSource.getItemParams().get(position);
        for (String key : parameter.keySet()) {
            // Every parameter value must be a String or null, or the cast throws
            // ClassCastException.
            bundle2.putString(key, (String) parameter.get(key));
        }
        String title = (String) fragment.dataSource.getItems().get(position).get("title");
        if (title != null && title.length() > 0) {
            bundle2.putString("text", title);
        }
        // targetType must be present. "lp" targets become "syncableLp" and reuse this list's
        // action. For example, targetId 12 gives "&parameter=nodeID:12".
        if (bundle2.getString("targetType").equals("lp")) {
            bundle2.putString("targetType", "syncableLp");
            bundle2.putString("action", fragment.action);
            bundle2.putString("tmpParams", "&parameter=nodeID:" + parameter.get("targetId").toString());
        }
        ConstantClass.openTarget(fragment.getActivity(), bundle2);
    }

}
