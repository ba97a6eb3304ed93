package ch.abacus.android.abaclik2.data;

/**
 * Entity mapped to table "PREFERENCE".
 */
public class Preference {

    private Long id;
    private Long accountId;
    /** Not-null value. */
    private String key;
    private String value;

    public Preference() {
    }

    public Preference(Long id) {
        this.id = id;
    }

    public Preference(Long id, Long accountId, String key, String value) {
        this.id = id;
        this.accountId = accountId;
        this.key = key;
        this.value = value;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getAccountId() {
        return accountId;
    }

    public void setAccountId(Long accountId) {
        this.accountId = accountId;
    }

    /** Not-null value. */
    public String getKey() {
        return key;
    }

    /** Not-null value; ensure this value is available before it is saved to the database. */
    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

}
