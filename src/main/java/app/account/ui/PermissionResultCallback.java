/*
 * Receives the map of permission names to granted flags from a multiple-permission request. It
 * reduces that map to one boolean and hands it to the fragment's permissionCallback. When no
 * callback is set, nothing is reported.
 */
package app.account.ui;

import androidx.activity.result.ActivityResultCallback;

import java.util.Iterator;
import java.util.Map;

import app.net.PermissionCallback;

/**
 * Passes the permission dialog's answer on to the fragment's permissionCallback: true only when
 * every requested permission was granted.
 */
public final class PermissionResultCallback implements ActivityResultCallback {
    public final BaseFormFragment fragment;

    @Override
    public final void onActivityResult(Object obj) {
        Map<String, Boolean> map = (Map) obj;
        // The flag starts true, so an empty map reports granted. Any false entry turns it false,
        // and the loop still reads every entry.
        boolean areAllGranted = true;
        Iterator<Map.Entry<String, Boolean>> it = map.entrySet().iterator();
        while (true) {
            if (!it.hasNext()) {
                break;
            }
            Map.Entry<String, Boolean> next = it.next();
            boolean booleanValue = next.getValue().booleanValue();
            if (!booleanValue) {
                areAllGranted = false;
            }
        }
        if (areAllGranted) {
            // The callback is read when the result arrives, not when the request was made, so a
            // callback set after launching the request is still called.
            PermissionCallback permissionCallback = this.fragment.permissionCallback;
            if (permissionCallback != null) {
                permissionCallback.onResult(true);
                return;
            }
            return;
        }
        PermissionCallback permissionCallback2 = this.fragment.permissionCallback;
        if (permissionCallback2 != null) {
            permissionCallback2.onResult(false);
        }
    }

    public PermissionResultCallback(BaseFormFragment fragment) {
        this.fragment = fragment;
    }
}
