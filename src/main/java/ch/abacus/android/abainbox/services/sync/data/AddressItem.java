/*
 * Address entry holding a short name, a full name, a guid and a boxed address number that can be
 * null.
 */
package ch.abacus.android.abainbox.services.sync.data;

public class AddressItem
{
    public String name;
    public String fullName;
    public String guid;
    public Long   addressNumber;
}
