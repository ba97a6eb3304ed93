/*
 * Token input field for recipient addresses. Each accepted AddressItem shows as a small view
 * labelled with its full name. When typed text has to become a token, defaultObject picks the
 * first address in the given list that passes accept. The adapter's filter uses the same accept,
 * so the dropdown and the default token follow one matching rule.
 */
package ch.abacus.android.abainbox.activities.editor;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import ch.abacus.android.abaclik2.R;

import com.tokenautocomplete.TokenCompleteTextView;

import java.util.List;

/**
 * Implementation of {@link TokenCompleteTextView} to be used to enter a list of addresses.
 */
public class AddressCompletionTextView extends TokenCompleteTextView<AddressItem>
{
    /**
     * The addresses given to the constructor or setData. Without them, defaultObject returns null.
     */
    private List<AddressItem> m_Data;

    public AddressCompletionTextView(final Context context, final AttributeSet attrs, final List<AddressItem> data)
    {
        super(context, attrs);
        m_Data = data;
    }

    public AddressCompletionTextView(final Context context, final AttributeSet attrs, final int defStyleAttr, final List<AddressItem> data)
    {
        super(context, attrs, defStyleAttr);
        m_Data = data;
    }

    /**
     * Leaves m_Data null until setData is called, so no default token can be found before then.
     */
    public AddressCompletionTextView(final Context context, final AttributeSet attrs)
    {
        super(context, attrs);
    }

    public void setData(final List<AddressItem> data)
    {
        m_Data = data;
    }

    /**
     * Inflates the token layout with the parent's layout params but unattached, and labels it with
     * fullName only.
     */
    @Override
    protected View getViewForObject(final AddressItem object)
    {
        final LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Use address item view for display in token view.
        final LinearLayout contactContainer = (LinearLayout) inflater.inflate(R.layout.address_token, (ViewGroup) getParent(), false);

        final TextView contactNameView = (TextView) contactContainer.findViewById(R.id.address_token_name);
        contactNameView.setText(object.fullName);

        return contactContainer;
    }

    /**
     * Case-insensitive prefix match on fullName, when present, or on name; name must not be null.
     * Example: "an" matches an item named "Anna" and one whose full name is "Andersen Peter".
     */
    public static boolean accept(final AddressItem addressItem, final String constraint)
    {
        final String lowercaseConstraint = constraint.toLowerCase();
        return (addressItem.fullName != null && addressItem.fullName.toLowerCase().startsWith(lowercaseConstraint)) ||
                addressItem.name.toLowerCase().startsWith(lowercaseConstraint);
    }

    /**
     * Returns the first match in list order, so earlier address book entries win; null when there
     * is no data or no match.
     */
    @Override
    protected AddressItem defaultObject(final String completionText)
    {
        if (m_Data == null) {
            return null;
        }

        for (final AddressItem addressItem : m_Data) {
            if (accept(addressItem, completionText)) {
                return addressItem;
            }
        }

        return null;
    }
}
