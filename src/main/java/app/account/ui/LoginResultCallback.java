package app.account.ui;

import androidx.activity.result.ActivityResultCallback;

import java.util.Iterator;
import java.util.Map;

import app.net.PermissionCallback;

public final class LoginResultCallback implements ActivityResultCallback {
    public final BaseFormFragment fragment;

    @Override
    public final void onActivityResult(Object obj) {
        Map<String, Boolean> map = (Map) obj;
        this.fragment.getClass();
        boolean areAllGranted = true;
        Iterator<Map.Entry<String, Boolean>> it = map.entrySet().iterator();
        while (true) {
            if (!it.hasNext()) {
                break;
            }
            Map.Entry<String, Boolean> next = it.next();
            boolean booleanValue = next.getValue().booleanValue();
            String key = next.getKey();
            if (!booleanValue) {
                areAllGranted = false;
            }
        }
        if (areAllGranted) {
            BaseFormFragment baseFormFragment = this.fragment;
            PermissionCallback permissionCallback = baseFormFragment.permissionCallback;
            if (permissionCallback != null) {
                permissionCallback.onResult(true);
                return;
            }
            return;
        }
        BaseFormFragment baseFormFragment2 = this.fragment;
        PermissionCallback permissionCallback2 = baseFormFragment2.permissionCallback;
        if (permissionCallback2 != null) {
            permissionCallback2.onResult(false);
        }
    }

    public LoginResultCallback(BaseFormFragment fragment) {
        this.fragment = fragment;
    }
}
