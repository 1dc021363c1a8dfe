package app.account.ui;

/**
 * Drops the sort options picked in the dialog, as the sort dialog's cancel does; the list keeps its
 * order.
 */
public class SortOptionsCancelListener extends SortCancelListener {

    public SortOptionsCancelListener(BookListFragment f) {
        super(f);
    }
}
