/*
 * Handles a tap on a row of a list hosted by an AbsenceListHost. It copies the host's article
 * data, display settings and the tapped row's title and category code into the host's own bundle,
 * then hands that bundle to ConstantClass.openTarget with the host's activity.
 */
package app.absence;

import android.view.View;
import android.widget.AdapterView;

import app.util.ConstantClass;

public class ArticleItemClickListener implements AdapterView.OnItemClickListener {
    public final AbsenceListHost fragment;

    public ArticleItemClickListener(AbsenceListHost listFragment) {
        this.fragment = listFragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The host's bundle is reused, so each tap overwrites these same keys. A title or CatCode
        // value that is not a String throws a ClassCastException at the casts below.
        fragment.bundle.putSerializable("ARTICLES", fragment.articles);
        fragment.bundle.putSerializable("Title", (String) fragment.items.get(position).get("title"));
        fragment.bundle.putSerializable("TEMPLATE", fragment.template);
        fragment.bundle.putSerializable("BACKGROUND_CELL_COLOR", fragment.backgroundColor);
        fragment.bundle.putSerializable("BACKGROUND_CELL_IMAGE", fragment.backgroundImage);
        fragment.bundle.putBoolean("COME_FROM_CAT", true);
        fragment.bundle.putString("CAT_CODE", (String) fragment.items.get(position).get("CatCode"));
        ConstantClass.openTarget(fragment.getActivity(), fragment.bundle);
    }
}
