/*
 * Starts another installed app on click. The package name comes from the action's first param
 * value, or from method when the param list is empty. If the package manager finds no launch
 * intent for that package, a long toast names the package instead.
 */
package app.account.ui;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import java.util.List;
import java.util.Map;

/**
 * Starts the other app named by the LaunchAnotherApp action: its first param's value is the
 * package name.
 */
public class LaunchAppClickListener implements View.OnClickListener {
    public final BookDetailFragment fragment;
    public final String method;
    public final Map<String, Object> itemAction;

    public LaunchAppClickListener(BookDetailFragment fragment, String method, Map<String, Object> itemAction) {
        this.fragment = fragment;
        this.method = method;
        this.itemAction = itemAction;
    }

    @Override
    public void onClick(View v) {
        List<Map<String, Object>> params = (List<Map<String, Object>>) itemAction.get("param");
        // "param" must be present as a list. An empty list makes method the package name.
        String packageName = params.size() > 0 ? (String) params.get(0).get("value") : method;
        Intent intent = fragment.getActivity().getPackageManager().getLaunchIntentForPackage(packageName);
        // getLaunchIntentForPackage returns null when the package is not installed or has no
        // launcher activity.
        if (intent != null) {
            fragment.startActivity(intent);
        } else {
            Toast.makeText(fragment.getActivity(), "請先安裝 " + packageName, Toast.LENGTH_LONG).show();
        }
    }
}
