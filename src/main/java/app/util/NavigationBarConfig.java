package app.util;

/**
 * The <NavigationBar> settings of menu.xml, filled by ConstantClass.loadSettings.
 */
public class NavigationBarConfig {

	private static final NavigationBarConfig INSTANCE = new NavigationBarConfig();

	public String backgroundColor;
	public String backgroundColorEnd;
	public String backgroundImage;
	/** Grid home page first; on unless NavigationBar says displayGridHome="false". */
	public Boolean displayGridHome = Boolean.TRUE;
	public int columnsPerRow = 3;
	/** Drawable path for the action bar; menu.xml sets none. */
	public String actionBarColor;

	public static NavigationBarConfig getInstance() {
		return INSTANCE;
	}
}
