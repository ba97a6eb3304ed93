package ch.abacus.android.abaclik2.activity.account;

/**
 * A key/value row shown for an account, e.g. a server feature. The label is an optional readable
 * name of the key.
 */
public class Property {

    private final int icon;

    private final String key;

    private final String value;

    private final String label;

    public Property(int icon, String key, String value, String label) {
        this.icon = icon;
        this.key = key;
        this.value = value;
        this.label = label;
    }

    public int getIcon() {
        return icon;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    public String getLabel() {
        return label;
    }
}
