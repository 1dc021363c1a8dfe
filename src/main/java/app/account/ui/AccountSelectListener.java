package app.account.ui;

/**
 * Row listener of the saved-account list on the login page; the adapter reads {@link #fragment}.
 */
public class AccountSelectListener implements LoginFragment.AccountClickListener {
    public final LoginFragment fragment;

    public AccountSelectListener(LoginFragment fragment) {
        this.fragment = fragment;
    }
}
