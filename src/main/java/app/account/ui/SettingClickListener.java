/*
 * Opens the notification setting dialog for the settings row, preselecting the fragment's current
 * selectedLocation. It hands a SettingDismissListener both this listener, for the submit module,
 * method and title, and the dialog.
 */
package app.account.ui;

import android.view.View;

public class SettingClickListener implements View.OnClickListener {
    public final BookListFragment fragment;
    public final String[] choices;
    public final String submitModule;
    public final String submitMethod;
    /**
     * The one-element array from setupListView, whose index 0 holds the setting name with its 設定
     * prefix.
     */
    public final String[] titles;

    public SettingClickListener(BookListFragment fragment, String[] choices, String submitModule, String submitMethod, String[] titles){
        this.fragment = fragment;
        this.choices = choices;
        this.submitModule = submitModule;
        this.submitMethod = submitMethod;
        this.titles = titles;
    }

    @Override
    public void onClick(View v) {
        // selectedLocation is read at click time, so the dialog opens on the value last stored by
        // SettingDismissListener.
        NotificationSettingDialog notificationSettingDialog = new NotificationSettingDialog(fragment.getActivity(), choices, fragment.selectedLocation);
        notificationSettingDialog.setOnDismissListener(new SettingDismissListener(this, notificationSettingDialog));
        notificationSettingDialog.show();
    }
}
