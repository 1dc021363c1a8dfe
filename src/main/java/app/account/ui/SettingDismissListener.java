/*
 * Applies a confirmed choice from the notification setting dialog: it stores the chosen index on
 * the fragment and submits it through performAction with the clicked row's module and method.
 */
package app.account.ui;

import android.content.DialogInterface;

public class SettingDismissListener implements DialogInterface.OnDismissListener {
    public final SettingClickListener listener;
    public final NotificationSettingDialog dialog;

    public SettingDismissListener(SettingClickListener listener, NotificationSettingDialog dialog){
        this.listener = listener;
        this.dialog = dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Acts only when the dialog reports a selection. Index 2 with module "M" and method "S"
        // gives "M:S&parameter=value:2".
        if(this.dialog.selected){
            listener.fragment.selectedLocation = this.dialog.selectedIndex;
            String param = listener.submitModule
                    + ":" + listener.submitMethod
                    + "&parameter=value:" + listener.fragment.selectedLocation;
            // substring(2, 6) skips the two-character prefix 設定 added in setupListView and keeps
            // the next four characters. The setting name therefore needs at least four characters.
            listener.fragment.performAction(param, listener.titles[0].substring(2, 6));
        }
    }
}
