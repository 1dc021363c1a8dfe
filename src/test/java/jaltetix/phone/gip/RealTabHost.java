package jaltetix.phone.gip;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Lets Robolectric run the real TabHost and TabSpec (named in robolectric.properties): its own
 * ShadowTabHost adds the tab views to the TabHost instead of its TabWidget, so no tab could be
 * found or tapped.
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

	@Implements(TabHost.TabSpec.class)
	public static class Spec {
	}
}
