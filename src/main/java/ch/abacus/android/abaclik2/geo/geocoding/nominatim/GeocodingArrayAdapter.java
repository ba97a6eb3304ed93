/*
 * Shows geocoding search results as two-line drop-down rows, reusing the platform's two-line list
 * row and overwriting both of its text views for each position.
 */
package ch.abacus.android.abaclik2.geo.geocoding.nominatim;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;

import ch.abacus.android.abaclik2.geo.geocoding.dto.GeoAutocompleteDto;

import java.util.ArrayList;

/**
 * Drop-down rows for geocoding search results: the found name above, the place below.
 */
public class GeocodingArrayAdapter extends ArrayAdapter<GeoAutocompleteDto> {

    public GeocodingArrayAdapter(Context context) {
        // The list starts empty and callers fill it through the adapter's add methods; naming
        // text1 lets the base class find a text view in the row it inflates.
        super(context, android.R.layout.simple_list_item_2, android.R.id.text1, new ArrayList<GeoAutocompleteDto>());
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        // The base class inflates a row or reuses convertView and fills text1 from the item's
        // toString, which the next lines overwrite.
        final View view = super.getView(position, convertView, parent);
        final GeoAutocompleteDto item = getItem(position);
        ((TextView) view.findViewById(android.R.id.text1)).setText(item != null ? item.getFoundSearchText() : null);
        ((TextView) view.findViewById(android.R.id.text2)).setText(item != null ? item.getLocation() : null);
        return view;
    }
}
