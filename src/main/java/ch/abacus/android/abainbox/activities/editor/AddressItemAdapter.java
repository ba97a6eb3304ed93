/*
 * Dropdown adapter for the address field. Each row shows an address name and, when it adds
 * something, the full name. keepObject filters with the same accept rule that the text view uses
 * for its default token, so both use one matching rule. Resource ids are 0 because getView
 * inflates its own layout.
 */
package ch.abacus.android.abainbox.activities.editor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abainbox.util.StringUtil;

import com.tokenautocomplete.FilteredArrayAdapter;

import java.util.List;

public class AddressItemAdapter extends FilteredArrayAdapter<AddressItem>
{
    public AddressItemAdapter(final Context context, final List<AddressItem> addresses)
    {
        super(context, 0, 0, addresses);
    }

    @Override
    public View getView(final int position, View view, final ViewGroup parent)
    {
        // Reuses a recycled row when one is given and inflates a new one otherwise.
        if (view == null) {
            final LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = layoutInflater.inflate(R.layout.address_item, parent, false);
        }

        final AddressItem addressItem = getItem(position);

        ((TextView) view.findViewById(R.id.address_item_name)).setText(addressItem.name);

        TextView fullnameView = ((TextView) view.findViewById(R.id.address_item_fullname));
        // The full name is hidden when blank or when it equals name ignoring case and surrounding
        // spaces. Example: name "Anna Meier" with full name " anna meier " hides the second line.
        if (StringUtil.isBlank(addressItem.fullName) || addressItem.name.equalsIgnoreCase(addressItem.fullName.trim())) {
            fullnameView.setVisibility(View.GONE);
        }
        else {
            fullnameView.setVisibility(View.VISIBLE);
            fullnameView.setText(addressItem.fullName);
        }

        return view;
    }

    @Override
    protected boolean keepObject(final AddressItem object, final String mask)
    {
        return AddressCompletionTextView.accept(object, mask);
    }
}
