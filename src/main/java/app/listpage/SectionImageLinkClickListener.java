package app.listpage;

/**
 * The image link button of a two-level list section: opens the section's URL like the text one.
 */
public class SectionImageLinkClickListener extends SectionLinkClickListener {

	public SectionImageLinkClickListener(TwoLevelsListFragment fragment, String url) {
		super(fragment, url);
	}
}
