/*
 * Shows Zone items in a spinner list, with each row inflated from the zone_spinner layout. Each
 * row holder shows the zone's name and a clear button. Taps on the slider and on the clear button
 * go to an ItemActionListener that is registered for all holders through setActionListener.
 * Clearing also closes the row's slider. A null item is the "no zone" entry: it shows the no_zone
 * string and hides the clear button.
 */
package ch.abacus.android.abaclik2.activity.zone;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.data.Zone;
import ch.abacus.android.lib.annotation.InjectContent;
import ch.abacus.android.lib.viewmodel.butterknife.ButterKnifeItemViewHolder;
import ch.abacus.android.lib.viewmodel.itemview.ItemViewAdapter;
import ch.abacus.android.lib.widget.LayerSliderLayout;

@SuppressWarnings("KnifeStrictViewId")
public class ZoneSpinnerAdapter extends ItemViewAdapter<Zone> {

    public ZoneSpinnerAdapter(Context context) {
        super(context, ZoneViewHolder.class);
    }

    /**
     * The listener is registered for the ZoneViewHolder class as a whole, and holders read it
     * through getListener(). Until this is called, that value can be null, which is why both click
     * handlers check it.
     */
    public void setActionListener(ItemActionListener listener) {
        setViewHolderListener(ZoneViewHolder.class, listener);
    }

    @InjectContent(R.layout.zone_spinner)
    public static class ZoneViewHolder extends ButterKnifeItemViewHolder<Zone, ItemActionListener> {

        @BindView(R.id.slider)
        LayerSliderLayout slider;

        @BindView(R.id.nameText)
        TextView nameText;

        @BindView(R.id.clear_button)
        View clearButton;

        public ZoneViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void bind(Zone item) {
            // A null item is shown with the no_zone resource string instead of a name.
            nameText.setText(
                    item == null ? itemView.getResources().getString(R.string.no_zone) : item.getName());
            // GONE hides the clear button for the null entry, so onClearClicked can only fire on a
            // row that has a real zone.
            clearButton.setVisibility(item != null ? View.VISIBLE : View.GONE);
        }

        @OnClick(R.id.slider)
        public void onSliderClicked(View v) {
            if (getListener() != null) {
                getListener().onClick(v, getItem());
            }
        }

        @OnClick(R.id.clear_button)
        public void onClearClicked(View v) {
            if (getListener() != null) {
                getListener().onClear(v, getItem());
            }
            // The slider is closed even when no listener is set, so the row always returns to its
            // closed state after a clear.
            slider.close();
        }
    }

    /**
     * Adds onClear to the library's generic item listener, which supplies the onClick used by
     * onSliderClicked.
     */
    public interface ItemActionListener extends ch.abacus.android.lib.viewmodel.ItemActionListener<Zone> {
        void onClear(View v, Zone item);
    }

}
