package app.account.ui;

/**
 * The record detail opened for the "tpml" assets folder: BookDetailFragment already leaves out
 * the action buttons there.
 */
public class TpmlBookDetailFragment extends BookDetailFragment {
}
