package app.account.ui;

/**
 * Set on the add-account form opened from the login page; the form hands the new account back to
 * {@link #fragment} when it closes.
 */
public class ApplyListener implements LoginFragment.AccountListener {
    public final LoginFragment fragment;

    public ApplyListener(LoginFragment fragment) {
        this.fragment = fragment;
    }
}
