/*
 * Serializable address-book entry used for tokens and dropdown rows. Equality and hash use only
 * name (null-safe), so entries that differ only in id, fullName or guid are equal, and that is how
 * the address field spots duplicate tokens.
 */
package ch.abacus.android.abainbox.activities.editor;

import ch.abacus.android.abainbox.data.Address;

import com.google.common.base.Objects;

import java.io.Serializable;

/**
 * Serializable model
 */
public class AddressItem implements Serializable
{
    public long id;
    public String fullName;
    public String name;
    public String guid;

    public AddressItem(final long id, final String fullName, final String name, final String guid)
    {
        this.id = id;
        this.fullName = fullName;
        this.name = name;
        this.guid = guid;
    }

    /**
     * Copies the four fields from a stored Address.
     */
    public static AddressItem from(final Address address)
    {
        return new AddressItem(address.getId(), address.getFullName(), address.getName(), address.getGuid());
    }

    @Override
    public boolean equals(final Object o)
    {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        final AddressItem that = (AddressItem) o;
        return Objects.equal(name, that.name);
    }

    @Override
    public int hashCode()
    {
        return Objects.hashCode(name);
    }
}
