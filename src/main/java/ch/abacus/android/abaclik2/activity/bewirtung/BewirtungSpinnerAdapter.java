/*
 * Shows a single Bewirtung as a row with an icon, a text naming the attendee, and a slider that
 * can reveal a clear button. The adapter registers BewirtungViewHolder. setActionListener hands an
 * ItemActionListener to its holders. Taps on the slider go to onClick, and taps on the clear
 * button go to onClear and then close the slider.
 */
package ch.abacus.android.abaclik2.activity.bewirtung;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.lib.annotation.InjectContent;
import ch.abacus.android.lib.viewmodel.butterknife.ButterKnifeItemViewHolder;
import ch.abacus.android.lib.viewmodel.itemview.ItemViewAdapter;
import ch.abacus.android.lib.widget.IconButton;
import ch.abacus.android.lib.widget.IconView;
import ch.abacus.android.lib.widget.LayerSliderLayout;

public class BewirtungSpinnerAdapter extends ItemViewAdapter<Bewirtung> {

    public BewirtungSpinnerAdapter(Context context) {
        super(context, BewirtungViewHolder.class);
    }

    public void setActionListener(ItemActionListener listener) {
        setViewHolderListener(BewirtungViewHolder.class, listener);
    }

    /**
     * Adds a clear callback to the base item callbacks, so the caller can drop the current
     * Bewirtung.
     */
    public interface ItemActionListener extends ch.abacus.android.lib.viewmodel.ItemActionListener<Bewirtung> {
        void onClear(View view, Bewirtung item);
    }

    @InjectContent(R.layout.bewirtung_spinner_row)
    public static class BewirtungViewHolder extends ButterKnifeItemViewHolder<Bewirtung, ItemActionListener> {
        @BindView(R.id.type_icon)
        IconView typeIcon;
        @BindView(R.id.slider)
        LayerSliderLayout slider;
        @BindView(R.id.name_text)
        TextView nameText;
        @BindView(R.id.clear_button)
        IconButton clearButton;

        public BewirtungViewHolder(View view) {
            super(view);

            // The listener may be unset, and then taps do nothing.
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
                    // The slider closes even when no listener is registered, so the clear button
                    // hides again.
                    slider.close();
                }
            });
        }

        @Override
        public void bind(Bewirtung data) {
            // Holders are reused, so an open slider from earlier data is reset before new text is
            // set.
            slider.reset();

            // Null data or a null attendee shows the no_bewirtung text. Otherwise the hint label
            // is joined with ": " and the attendee, e.g. attendee "Team" gives "<hint>: Team".
            nameText.setText(data == null || data.getAttendee() == null ? itemView.getContext().getString(R.string.no_bewirtung) : itemView.getContext().getString(R.string.hint_bewirtung_attendee)  + ": " + data.getAttendee());
            // The clear button is offered for any non-null Bewirtung, including one whose attendee
            // is null.
            slider.toggleChild(clearButton, data != null);
        }
    }
}
