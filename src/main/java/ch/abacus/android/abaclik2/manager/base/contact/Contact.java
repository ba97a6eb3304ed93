package ch.abacus.android.abaclik2.manager.base.contact;

/**
 * Reference to a contact in an address book
 */
public class Contact {
    /**
     * When filled by loadContactFromUri, this holds the contact's lookup key.
     */
    public String id;
    public String name;
    public String authority;
}
