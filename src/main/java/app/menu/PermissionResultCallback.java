/*
 * Receives the result of a multi-permission request for MenuGridFragment as a map of Boolean grant
 * flags. If every flag is true, it calls dialPhone. Otherwise it shows a notice whose confirm
 * button runs PermissionRetryListener.
 */
package app.menu;

import android.app.AlertDialog;
import android.content.DialogInterface;

import androidx.activity.result.ActivityResultCallback;

import jaltetix.mobilegip.hylib_mhu.R;

import java.util.Iterator;
import java.util.Map;

public final class PermissionResultCallback implements ActivityResultCallback
{
    public final MenuGridFragment permissionFragment;

    public PermissionResultCallback(MenuGridFragment permissionFragment)

    {
        this.permissionFragment = permissionFragment;
    }

    @Override
    public final void onActivityResult(Object result)
    {
        MenuGridFragment gridFragment = this.permissionFragment;
        Map permissions = (Map) result;

        // This starts true, so an empty map counts as fully granted. A single false value makes it
        // false, and later entries cannot turn it back. A null value throws when unboxed.
        Boolean allPermissionGranted = true;
        Iterator iterator = permissions.entrySet().iterator();
        while (iterator.hasNext()) {  // 只要有一個未允許使用,就是false
            Map.Entry entry = (Map.Entry) iterator.next();
            allPermissionGranted = (Boolean) entry.getValue() == false ? false : allPermissionGranted;


        }

        if (allPermissionGranted) {
            gridFragment.dialPhone();
        } else {

            AlertDialog.Builder builder = new AlertDialog.Builder(gridFragment.getActivity(), AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
            DialogInterface.OnClickListener retryListener = new PermissionRetryListener(gridFragment);
            builder.
                    setMessage("\u8acb\u5148\u63d0\u4f9b\u6b0a\u9650\u624d\u80fd\u64a5\u6253\u96fb\u8a71").
                    setPositiveButton(R.string.common_confirm, retryListener);
            builder.show();
        }

    }
}
