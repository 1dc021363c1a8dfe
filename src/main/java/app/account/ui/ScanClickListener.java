/*
 * Launches a barcode scan intent for a result when some installed app can handle it; otherwise it
 * shows an error message through the fragment. The result goes back to the fragment with the
 * default request code.
 */
package app.account.ui;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;

import app.util.ConstantClass;

public class ScanClickListener implements View.OnClickListener {

    public final BookNavigator fragment;

    public ScanClickListener(BookNavigator fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        PackageManager pm = fragment.getActivity().getPackageManager();
        Intent scanIntent = new Intent("com.google.zxing.client.android.SCAN");
        // Checking for a handler first avoids ActivityNotFoundException from
        // startActivityForResult.
        if (!(pm.queryIntentActivities(scanIntent, PackageManager.MATCH_DEFAULT_ONLY).size() > 0)) {
            fragment.showMessage("發生錯誤!", "請上Google Play下載條碼掃描器程式", true);
        } else {
            Intent intent = new Intent("com.google.zxing.client.android.SCAN");
            fragment.startActivityForResult(intent, ConstantClass.defaultRequestCode.intValue());
        }
    }
}
