/*
 * Holds the id of the account given at creation; the Long may be null.
 */
package ch.abacus.android.abaclik2.manager;

public class OnCurrentAccountChangedEvent {

    public Long accountId;

    public OnCurrentAccountChangedEvent(Long accountId) {
        this.accountId = accountId;
    }

    public Long getAccountId() {
        return accountId;
    }

}
