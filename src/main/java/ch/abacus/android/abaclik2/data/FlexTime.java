/*
 * Holds one FLEX_TIME row. accountId is a primitive long and so defaults to 0. date and balance
 * are references that stay null when their columns are NULL.
 */
package ch.abacus.android.abaclik2.data;

/**
 * Entity mapped to table "FLEX_TIME".
 */
public class FlexTime {

    private Long id;
    private long accountId;
    private java.util.Date date;
    /**
     * A Long rather than a long, so "no stored balance" (null) stays distinct from a balance of 0.
     */
    private Long balance;

    public FlexTime() {
    }

    public FlexTime(Long id) {
        this.id = id;
    }

    public FlexTime(Long id, long accountId, java.util.Date date, Long balance) {
        this.id = id;
        this.accountId = accountId;
        this.date = date;
        this.balance = balance;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public long getAccountId() {
        return accountId;
    }

    public void setAccountId(long accountId) {
        this.accountId = accountId;
    }

    public java.util.Date getDate() {
        return date;
    }

    public void setDate(java.util.Date date) {
        this.date = date;
    }

    public Long getBalance() {
        return balance;
    }

    public void setBalance(Long balance) {
        this.balance = balance;
    }

}
