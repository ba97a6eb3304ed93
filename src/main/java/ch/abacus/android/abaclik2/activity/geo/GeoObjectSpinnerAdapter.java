/*
 * Shows one GeoObject in the zone chooser's name row. Tapping the row passes the item to the
 * listener's onClick, and the slide-out clear button passes it to onClear. The listener is
 * attached after construction through setActionListener, and each handler checks for it first, so
 * taps before that do nothing. Each bind resets the slider so that an earlier open state does not
 * carry over to the next item.
 */
package ch.abacus.android.abaclik2.activity.geo;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.data.GeoObject;
import ch.abacus.android.abaclik2.geo.mapping.GeoObjectMapper;
import ch.abacus.android.lib.annotation.InjectContent;
import ch.abacus.android.lib.viewmodel.butterknife.ButterKnifeItemViewHolder;
import ch.abacus.android.lib.viewmodel.itemview.ItemViewAdapter;
import ch.abacus.android.lib.widget.LayerSliderLayout;

/**
 * Adapter for a single row that shows the chosen location, with a slide-out button to clear it.
 */
public class GeoObjectSpinnerAdapter extends ItemViewAdapter<GeoObject> {

    public GeoObjectSpinnerAdapter(Context context) {
        super(context, GeoObjectViewHolder.class);
    }

    public void setActionListener(ItemActionListener listener) {
        setViewHolderListener(GeoObjectViewHolder.class, listener);
    }

    /**
     * Adds onClear to the library's item callbacks, which already supply the onClick(View,
     * GeoObject) that the row tap calls.
     */
    public interface ItemActionListener extends ch.abacus.android.lib.viewmodel.ItemActionListener<GeoObject> {
        void onClear(View view, GeoObject item);
    }

    /**
     * Uses the generic name row with a clear button of the zone chooser.
     */
    @InjectContent(R.layout.zone_spinner)
    public static class GeoObjectViewHolder extends ButterKnifeItemViewHolder<GeoObject, ItemActionListener> {

        final LayerSliderLayout slider;
        final TextView nameText;
        final View clearButton;

        public GeoObjectViewHolder(View view) {
            super(view);
            slider = view.findViewById(R.id.slider);
            nameText = view.findViewById(R.id.nameText);
            clearButton = view.findViewById(R.id.clear_button);

            slider.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getListener() != null) {
                        getListener().onClick(v, getItem());
                    }
                }
            });

            clearButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getListener() != null) {
                        getListener().onClear(v, getItem());
                    }
                    // Closes the slider whether or not a listener is set. The row itself is not
                    // cleared here; that is left to the listener.
                    slider.close();
                }
            });
        }

        /**
         * A null item is the "no location" row: empty text and no clear button.
         */
        @Override
        public void bind(GeoObject item) {
            slider.reset();
            nameText.setText(item != null ? GeoObjectMapper.toString(item) : null);
            // The clear button is shown only for a real item, so the empty row offers nothing to
            // clear.
            slider.toggleChild(clearButton, item != null);
        }
    }
}
