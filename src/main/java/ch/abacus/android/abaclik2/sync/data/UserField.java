/*
 * Holds a user field's value together with its type, both as strings.
 */
package ch.abacus.android.abaclik2.sync.data;

public class UserField {
    public String type;
    public String value;
}
