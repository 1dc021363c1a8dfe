/*
 * Handles taps in a settings list whose rows are first the LanguageManager.settings items and then
 * the setting screen's node entries. A settings row opens a single- or multi-choice dialog, and
 * the user's choices are held as pending until OK is pressed. OK writes the choices into the
 * SettingItem, saves them in the "settings" SharedPreferences, runs a language or push-node
 * refresh for two specific keys, and redraws the adapter. Cancel puts back the single-choice
 * selection. A node row splits its id at ":" into a target type and id, and for "cp" it shows an
 * HtmlTargetFragment.
 */
package app.listpage;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.ui.list.SettingListAdapter;
import app.setting.SettingItem;
import app.setting.SettingItem.SettingOption;
import app.net.LanguageManager;
import app.push.PushRegistrar;
import app.util.ConstantClass;

import jaltetix.mobilegip.hylib_mhu.R;
import jaltetix.phone.targettype.TargetTypeSetting;

import java.util.HashSet;
import java.util.Set;

public class TargetSettingItemClickListener implements AdapterView.OnItemClickListener {

    public final TargetTypeSetting setting;
    public final SettingListAdapter itemAdapter;

    public TargetSettingItemClickListener(TargetTypeSetting setting, SettingListAdapter itemAdapter) {
        this.setting = setting;
        this.itemAdapter = itemAdapter;
    }

    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
        // Rows are laid out as settings first, then nodes. For example, with 3 settings and 2 node
        // ids, positions 0–2 are settings, 3–4 are nodes (node index = position − 3), and 5 or
        // more do nothing.
        if( position < LanguageManager.settings.size() ) {
            final SettingItem item = LanguageManager.settings.get( position );
            final int count = item.options.size();

            boolean multiChoice = item.multiChoice;
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this.setting);
            alertDialog.setTitle(item.getTitle());

            String[] optionTexts = new String[count];
            // checked holds the pending multi-choice answer and is copied into the options only on
            // OK, so Cancel leaves option.checked untouched. tmpChecked is the separate array that
            // the dialog itself toggles.
            final boolean[] checked = new boolean[count];
            final boolean[] tmpChecked = new boolean[count];
            // A single-choice click writes selectedIndex at once, so the starting index is kept
            // here for Cancel to restore.
            final int initialSelected = item.selectedIndex;

            for( int j = 0; j < count; j++ ){
                optionTexts[j] = item.options.get(j).getText();
                checked[j] = item.options.get(j).checked;
                tmpChecked[j] = item.options.get(j).checked;
            }
            if( item.multiChoice ){
                alertDialog.setMultiChoiceItems(optionTexts, tmpChecked, new DialogInterface.OnMultiChoiceClickListener() {
                    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                        checked[which] = isChecked;
                    }
                });
            }else {
                alertDialog.setSingleChoiceItems(optionTexts, item.selectedIndex, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // This changes the shared SettingItem immediately, before OK, so the
                        // adapter can see the pending choice.
                        LanguageManager.settings.get(position).selectedIndex = which;
                    }

                });
            }
            //Listener when OK is pressed
            alertDialog.setPositiveButton(ConstantClass.localize("OK"),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            SettingItem item = LanguageManager.settings.get(position);
                            if( item.multiChoice ){
                                for( int i=0; i< count; i++ ){
                                    item.options.get(i).checked = checked[i];
                                }
                            }
                            // For multi-choice items, value is still taken from selectedIndex,
                            // which the multi-choice dialog does not change.
                            item.value = item.options.get(item.selectedIndex).value;
                            Context ctx = LanguageManager.context;
                            SharedPreferences prefs = ctx.getSharedPreferences("settings", Context.MODE_PRIVATE);
                            String key;
                            Editor editor = prefs.edit();
                            item = LanguageManager.settings.get(position);
                            if( item.multiChoice ){
                                key = item.key;
                                // A multi-choice item is saved as the set of values of its checked
                                // options. Because it is a HashSet, order is not kept and equal
                                // values collapse into one entry.
                                Set<String> values = new HashSet<String>();
                                int size = item.options.size();
                                for( int j =0; j < size; j++ ){
                                    SettingOption option = item.options.get(j);
                                    if( option.checked ){
                                        values.add(option.value);
                                    }
                                }
                                editor.putStringSet(key, values);
                            } else {
                                key = item.key;
                                editor.putString(key, item.value);
                            }
                            // commit() writes synchronously, so the preferences are saved before
                            // the key-specific refresh below runs.
                            editor.commit();
                            // Only these two keys cause extra work: the language key refreshes
                            // ConstantClass.currentLanguage, and the notification key re-registers
                            // the push nodes.
                            if( item.key.equals("supports_languages") ) {
                                ConstantClass.currentLanguage = LanguageManager.getCurrentLanguage();
                            } else if( item.key.equals("notification_nodes") ) {
                                PushRegistrar.registerFavoriteNodes(setting.context);
                            }
                            itemAdapter.notifyDataSetChanged();
                        }
                    });
            //Listener when Cancel is pressed, restores the previous single choice
            alertDialog.setNegativeButton(ConstantClass.localize("Cancel"),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            SettingItem item = LanguageManager.settings.get(position);
                            // Multi-choice needs no restore here, because its pending changes live
                            // only in the local checked array.
                            if( !item.multiChoice ) item.selectedIndex = initialSelected;
                            itemAdapter.notifyDataSetChanged();
                        }
                    });
            alertDialog.show();
        }
        else if( position < this.setting.nodeIds.length + LanguageManager.settings.size() ) {
            // Subtracting the settings count turns the list position into an index into nodeIds
            // and nodeTexts.
            String lpID = this.setting.nodeIds[position-LanguageManager.settings.size()];
            String lpText = this.setting.nodeTexts[position-LanguageManager.settings.size()];
            Bundle bundle = new Bundle();
            String[] typeAndId = lpID.split(":");
            // Ids without ":" are ignored. For example, "cp:12" gives type "cp" and id "12", and
            // in "cp:1:2" only the first two parts are used.
            if( typeAndId.length < 2 )return;
            bundle.putString("targetType", typeAndId[0]);
            bundle.putString("targetId", typeAndId[1]);
            // Only "cp" targets open a page; other types build the bundle but show nothing.
            if( typeAndId[0].equalsIgnoreCase("cp") ) {
                FragmentManager fragMan = this.setting.getSupportFragmentManager();
                FragmentTransaction fragTransaction =
                        fragMan.beginTransaction();
                Fragment myFrag = new HtmlTargetFragment();
                myFrag.setArguments(bundle);
                fragTransaction.replace(R.id.fragment_container, myFrag);
                fragTransaction.addToBackStack(null);
                fragTransaction.commit();
            }
        }
    }

}
