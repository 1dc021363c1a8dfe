/*
 * Stores the switch position under zh in the supports_languages preferences as "1" or "0", the
 * values LanguageSetupFragment reads back, then shows a toast and updates the fragment's status
 * label with the matching name.
 */
package app.net;

public class LanguageSwitchListener
        implements android.widget.CompoundButton.OnCheckedChangeListener {

    public final LanguageSetupFragment fragment;

    public LanguageSwitchListener(LanguageSetupFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCheckedChanged(android.widget.CompoundButton widget, boolean isTurnOn) {
        android.content.SharedPreferences sharedPreferences
                = fragment.context.getSharedPreferences("supports_languages",
                android.content.Context.MODE_PRIVATE);
        android.content.SharedPreferences.Editor editor = sharedPreferences.edit();

        if (isTurnOn) {
            editor.putString("zh", "1");
            android.widget.Toast.makeText(fragment.context, "簡體", android.widget.Toast.LENGTH_SHORT).show();
            // statusText is set here because this listener is attached only in the branch that
            // assigns it.
            fragment.statusText.setText("簡體");
        } else {
            editor.putString("zh", "0");
            android.widget.Toast.makeText(fragment.context, "繁體", android.widget.Toast.LENGTH_SHORT).show();
            fragment.statusText.setText("繁體");
        }
        // commit() writes synchronously, so the choice is saved before this handler returns.
        editor.commit();
    }
}
