package app.account.ui;

/**
 * Applies the sort options picked for a search result and loads its first page again, as the sort
 * dialog's confirm does.
 */
public class SortOptionsConfirmListener extends SortConfirmListener {

    public SortOptionsConfirmListener(BookListFragment f) {
        super(f);
    }
}
