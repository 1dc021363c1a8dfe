/*
 * Opens the target described by the first map of a list: its "name" is passed to
 * ConstantClass.openTarget as targetType and its "value" as targetUrl.
 */
package app.account.ui;

import android.os.Bundle;
import android.view.View;

import java.util.List;
import java.util.Map;

import app.util.ConstantClass;

public class OpenTargetClickListener implements View.OnClickListener {
    public final BookDetailFragment fragment;
    public final List list;

    public OpenTargetClickListener(BookDetailFragment fragment, List parentList) {
        this.fragment = fragment;
        this.list = parentList;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View v) {
        // Only the first map is read; an empty list throws IndexOutOfBoundsException and a missing
        // key throws NullPointerException.
        Map map = (Map) this.list.get(0);
        String targetType = ((String) map.get("name")).toString();
        String target = ((String) map.get("value")).toString();
        Bundle bnd = new Bundle();
        bnd.putString("targetType", targetType);
        bnd.putString("targetUrl", target);
        ConstantClass.openTarget(this.fragment.getActivity(), bnd);
    }
}
