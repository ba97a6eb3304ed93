package ch.abacus.android.abaclik2.manager;

/**
 * Thrown when an account (app account, system account or account name) cannot be found.
 */
public class AccountNotFoundException extends Exception {

    /**
     * What was looked up: an account id, a system account name, a system account or an app account.
     */
    private final Object account;

    public AccountNotFoundException(Object account, String message) {
        super(message);
        this.account = account;
    }
}
