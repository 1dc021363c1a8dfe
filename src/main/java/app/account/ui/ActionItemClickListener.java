/*
 * Handles the user's pick from a row's action dialog. The row is chosen by index and the action by
 * the dialog position, both read from the fragment's rowActions. The pick's module, method and
 * param list become an action string. A "delete" action, or one with an empty "field" list, runs
 * fragment.performAction only after a confirmation dialog. An action with fields instead opens a
 * BatchFormFragment. It passes that fragment the fields, the params and a list of alternative
 * locations taken from the fragment's locationFilters.
 */
package app.account.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.util.ConstantClass;
import common.text.StringHelper;

import jaltetix.mobilegip.hylib_mhu.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ActionItemClickListener implements DialogInterface.OnClickListener {

    /**
     * Row position shared by fragment.rowActions and fragment.rowItems; both must hold an entry at
     * this index.
     */
    public final BookListFragment fragment;
    public final int index;
    /**
     * Dialog labels; titles[which] must describe the same action as rowActions' list entry at
     * which.
     */
    public final String[] titles;

    public ActionItemClickListener(BookListFragment fragment, int index, String[] titles) {
        this.fragment = fragment;
        this.index = index;
        this.titles = titles;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // which is the tapped dialog position, so the dialog items must be listed in the same
        // order as this action list.
        ArrayList<Map<String, Object>> actions = (ArrayList<Map<String, Object>>) fragment.rowActions.get(index);
        Map<String, Object> actionData = actions.get(which);

        ConstantClass.logDebug("actionData", actionData.toString());

        // itemAction must hold name, module, method and type; a missing key makes toString throw
        // NullPointerException below.
        Map itemAction = (Map) actionData.get("itemAction");

        ConstantClass.logDebug("actionDataItemAction", itemAction.toString());
        // The "param" list must be present; a null list would fail at param.size().
        List<Map<String, Object>> param = (ArrayList<Map<String, Object>>) actionData.get("param");
        String title = itemAction.get("name").toString();
        String module = itemAction.get("module").toString();
        String method = itemAction.get("method").toString();
        String actionType = itemAction.get("type").toString();
        String tmpParams = "";
        // Adds one "&parameter=name:value" segment per param entry. For example, params a=1 and
        // b=2 give "&parameter=a:1&parameter=b:2". An empty list leaves tmpParams empty.
        for (int idx = 0; idx < param.size(); idx++) {
            Map<String, Object> paramItem = param.get(idx);
            tmpParams = StringHelper.startParams(tmpParams,  "&parameter=")
                    .append(paramItem.get("name")).append(":").append(paramItem.get("value")).toString();
        }

        // For example, module "m" and method "x" with the params above give
        // "m:x&parameter=a:1&parameter=b:2".
        String action = module + ":" + method + tmpParams;
        ConstantClass.logDebug("cateId", module + "," + method + "," + tmpParams);
        ConstantClass.logDebug("onclick", "actionUrl=" + action);

        // Here confirmText is required, while the other branch treats it as optional.
        if (actionType.equals("delete")) {
            String msg = itemAction.get("confirmText").toString();
            new AlertDialog.Builder(fragment.getActivity())
                    .setTitle(title).setMessage(msg)
                    .setNegativeButton(R.string.common_cancel, null)
                    .setPositiveButton(R.string.common_confirm, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // This which shadows the outer one. The full action string, params
                            // included, is what gets performed.
                            fragment.performAction(action, title);
                        }
                    }).show();
        } else {
            ConstantClass.logDebug("action.get(which)", "" + actions.get(which));
            // Same map as actionData, looked up again with the same position.
            Map<String, Object> actionItem = actions.get(which);
            // field must be non-null; its size picks between the batch form and a plain
            // confirmation.
            List<Map<String, Object>> field = (List<Map<String, Object>>) actionItem.get("field");
            // url is the same string as action, including the params.
            String url = action;
            List<Map<String, Object>> param2 = (List<Map<String, Object>>) actionItem.get("param");
            ConstantClass.logDebug("field", "" + field);
            ConstantClass.logDebug("field size", "" + field.size());
            if (field.size() > 0) {
                String confirmText;

                if (itemAction.get("confirmText") != null) {
                    confirmText = itemAction.get("confirmText").toString();
                } else {
                    confirmText = null;
                }
                List<Map<String, String>> newItemsList = new ArrayList<>();

                ConstantClass.logDebug("itemsList size", "" + fragment.locationFilters.size());
                // Builds the location choices. Example: the row has KeepSiteId "S1" and RegionId
                // "R1", and the filters are {S1,R1} and {S2,R1}; only S2 is kept. If the row's
                // RegionId is null, every filter is kept but without its "region" key.
                for (int j = 0; j < fragment.locationFilters.size(); j++) {
                    ConstantClass.logDebug("!!!1", "" + fragment.rowItems.get(index).get("KeepSiteId")
                            + "," + fragment.locationFilters.get(j).get("value"));
                    StringHelper.appendAndLog(new StringBuilder().append(fragment.rowItems.get(index).get("RegionId"))
                            .append(","), fragment.locationFilters.get(j).get("region"), "!!!2");
                    if (fragment.rowItems.get(index).get("RegionId") == null) {
                        Map<String, String> map = new HashMap<>();
                        map.put("value", fragment.locationFilters.get(j).get("value"));
                        map.put("text", fragment.locationFilters.get(j).get("text"));
                        newItemsList.add(map);
                    } else if (fragment.rowItems.get(index).get("KeepSiteId").equals(fragment.locationFilters.get(j).get("value"))
                            && fragment.rowItems.get(index).get("RegionId").equals(fragment.locationFilters.get(j).get("region"))) {
                        // same site and region as this row: not offered as a choice
                    } else {
                        Map<String, String> map = new HashMap<>();
                        map.put("value", fragment.locationFilters.get(j).get("value"));
                        map.put("region", fragment.locationFilters.get(j).get("region"));
                        map.put("text", fragment.locationFilters.get(j).get("text"));
                        newItemsList.add(map);
                    }
                }

                ConstantClass.logDebug("!!!newItemsList", "" + newItemsList);
                FragmentManager fragmentManager = fragment.getActivity().getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

                Bundle bundle = new Bundle();
                bundle.putString("title", titles[which]);
                // Unlike url, this action has no params. The params travel separately under
                // "param", and param2 comes from the same map as param.
                bundle.putString("action", module + ":" + method);
                bundle.putString("confirmText", confirmText);
                bundle.putString("name", title);
                // field and param2 must be Serializable lists (for example ArrayList), or these
                // casts throw ClassCastException.
                bundle.putSerializable("data", (Serializable) field);
                bundle.putSerializable("param", (Serializable) param2);

                String otherStr = "";
                // Location choices are passed only while a filter is selected; parameterName tells
                // the form which parameter they fill.
                if (fragment.selectedFilter != null) {
                    bundle.putSerializable("other_param_id", fragment.selectedFilter.get("parameterName"));
                    bundle.putSerializable("other_param_value", (Serializable) newItemsList);
                    otherStr = "other_param_id:" + fragment.selectedFilter.get("parameterName") + "," +
                            "other_param_value:" + newItemsList + "," +
                            "name:" + title;
                }

                BatchFormFragment formFragment = new BatchFormFragment();
                formFragment.setArguments(bundle);
                fragmentTransaction.replace(R.id.realtabcontent, formFragment);
                fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_NONE);
                // The back stack entry lets back return from the form to the list.
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
            } else {
                // The title is the fallback message and is replaced when confirmText exists.
                String msg = title;
                if (itemAction.get("confirmText") != null) {
                    msg = itemAction.get("confirmText").toString();
                    new AlertDialog.Builder(fragment.getActivity())
                            .setTitle(title).setMessage(msg)
                            .setNegativeButton(R.string.common_cancel, null)
                            .setPositiveButton(R.string.common_confirm, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    fragment.performAction(url, title);
                                }
                            }).show();
                } else {
                    // Without confirmText, a fixed dialog title is used and the message is built
                    // around the action name.
                    new AlertDialog.Builder(fragment.getActivity())
                            .setTitle("訊息").setMessage("您確定要" + title + "嗎？")
                            .setNegativeButton(R.string.common_cancel, null)
                            .setPositiveButton(R.string.common_confirm, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    fragment.performAction(url, title);
                                }
                            }).show();

                }
            }
        }
    }

}
