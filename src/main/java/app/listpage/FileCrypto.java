package app.listpage;

/**
 * The image link button of a two-level list section: opens the section's URL like the text one.
 */
public class FileCrypto extends BusDbHelper {

	public FileCrypto(TwoLevelsListFragment fragment, String url) {
		super(fragment, url);
	}
}
