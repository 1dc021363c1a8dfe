package app.core.main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import org.w3c.dom.Node;

import app.menu.MenuGridFragment;
import app.util.MenuXmlLoader;
import app.util.NavigationBarConfig;

import jaltetix.mobilegip.hylib_mhu.R;
import jaltetix.phone.gip.GipApplication;
import jaltetix.phone.gip.MainTabActivity;

/**
 * The home tab (and the tab of a menu item no screen matches): the items of the first Menu as a
 * grid of icons, as IndexPage shows them. A tapped icon selects that item's own tab, as an
 * IndexPage cell opens it.
 */
public class HomeTabFragment extends MenuGridFragment {

	public HomeTabFragment() {
		super(MenuXmlLoader.getInstance().getXmlRoot(GipApplication.instance).getElementsByTagName("Menu").item(0));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		ViewGroup cells = view.findViewById(R.id.menuItemContainer);
		for (int i = 0; i < cells.getChildCount(); i++) {
			if (cells.getChildAt(i) instanceof ImageButton) {
				cells.getChildAt(i).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View icon) {
						// the item's tab comes after the Home tab, if shown, and the items before it
						int tab = NavigationBarConfig.getInstance().displayGridHome ? 1 : 0;
						for (Node item = ((Node) icon.getTag()).getPreviousSibling(); item != null; item = item.getPreviousSibling()) {
							tab += item.getNodeType() == Node.ELEMENT_NODE ? 1 : 0;
						}
						MainTabActivity.tabViews.get(tab).performClick();
					}
				});
			}
		}
		return view;
	}
}
