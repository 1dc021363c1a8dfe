package app.core.main;

import app.menu.MenuGridFragment;
import app.util.MenuXmlLoader;

import jaltetix.phone.gip.GipApplication;

/**
 * The home tab (and the tab of a menu item no screen matches): the items of the first Menu as a
 * grid of icons, as IndexPage shows them.
 */
public class HomeTabFragment extends MenuGridFragment {

	public HomeTabFragment() {
		super(MenuXmlLoader.getInstance().getXmlRoot(GipApplication.instance).getElementsByTagName("Menu").item(0));
	}
}
