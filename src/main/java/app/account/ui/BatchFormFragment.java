/*
 * Extends FormFragment for list actions that have input fields. It optionally asks for
 * confirmation before submitting, swaps in option lists for one named field, and prepends row
 * parameters to the form's own. fieldParameters builds "&parameter=name:value" pairs from either
 * the tapped row's params or the ticked rows' key columns, then appends the parameters produced by
 * FormFragment.
 */
package app.account.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import java.util.List;
import java.util.Map;

import jaltetix.mobilegip.hylib_mhu.R;

/**
 * The form of a list action that has input fields. Besides FormFragment's arguments it takes
 * the tapped row's params ("param": [{name,value}]) or, for a batch of ticked rows, "KeyAttribute",
 * "checkBoxStateList" and "rows"; "other_param_id" names a field whose options are
 * "other_param_value".
 */
public class BatchFormFragment extends FormFragment {

    public String confirmText;

    @Override
    public void readArguments(Bundle args) {
        super.readArguments(args);
        // Read after the superclass has taken its own arguments; a null or empty value means
        // submit without a dialog.
        confirmText = args.getString("confirmText");
    }

    @Override
    public void submit() {
        if (confirmText == null || confirmText.length() == 0) {
            super.submit();
            return;
        }
        new AlertDialog.Builder(getActivity()).setTitle(title).setMessage(confirmText)
                .setNegativeButton(R.string.common_cancel, null)
                .setPositiveButton(R.string.common_confirm, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The qualified super call runs FormFragment's submit, not this override,
                        // so confirming does not open the dialog again.
                        BatchFormFragment.super.submit();
                    }
                }).show();
    }

    @Override
    public List<Map<String, String>> optionsFor(String fieldName, List<Map<String, String>> options) {
        Bundle args = getArguments();
        // Only the field whose name equals "other_param_id" gets the "other_param_value" list;
        // every other field keeps the options it was given.
        if (fieldName != null && fieldName.equals(args.getSerializable("other_param_id"))) {
            return (List<Map<String, String>>) args.getSerializable("other_param_value");
        }
        return options;
    }

    @Override
    public String fieldParameters() {
        Bundle args = getArguments();
        StringBuilder params = new StringBuilder();
        List<Map<String, Object>> rowParams = (List<Map<String, Object>>) args.getSerializable("param");
        if (rowParams != null) {
            for (Map<String, Object> p : rowParams) {
                // Each row parameter becomes "&parameter=name:value".
                params.append("&parameter=").append(p.get("name")).append(":").append(p.get("value"));
            }
        }
        List<String> keys = (List<String>) args.getSerializable("KeyAttribute");
        boolean[] checked = args.getBooleanArray("checkBoxStateList");
        List<Map<String, Object>> rows = (List<Map<String, Object>>) args.getSerializable("rows");
        // Batch values are built only when all three arguments are present.
        if (keys != null && checked != null && rows != null) {
            for (String key : keys) {
                StringBuilder values = new StringBuilder();
                // The loop stops at the shorter of the two lists. For example, keys ["id"],
                // checked [true,false,true] and rows with ids 5, 6, 7 produce "&parameter=id:5,7".
                for (int i = 0; i < checked.length && i < rows.size(); i++) {
                    if (checked[i]) {
                        values.append(values.length() > 0 ? "," : "").append(rows.get(i).get(key));
                    }
                }
                // If no row is ticked, the key is still sent, with an empty value:
                // "&parameter=id:".
                params.append("&parameter=").append(key).append(":").append(values);
            }
        }
        // The form's own field parameters come after the row and batch parameters.
        return params.append(super.fieldParameters()).toString();
    }
}
