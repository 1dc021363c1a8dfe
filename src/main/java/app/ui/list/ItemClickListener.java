package app.ui.list;

import android.view.View;

/**
 * Told which row of a list was tapped (PopularRankAdapter's listener; BookNavigator is one).
 */
public interface ItemClickListener {
    void onItemClick(View view, int position);
}
