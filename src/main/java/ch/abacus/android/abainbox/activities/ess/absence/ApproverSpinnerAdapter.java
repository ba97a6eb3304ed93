/*
 * Adapts Approver items for a spinner-style item view. Each row has a slider layout with a name
 * label and a clear button. When an item has a name, the row shows that name and enables the clear
 * button in the slider. When the item or its name is null, it shows the "assign automatically"
 * label and hides the clear button. Taps on the slider and on the clear button go to an optional
 * ItemActionListener that setActionListener registers for the holder class.
 */
package ch.abacus.android.abainbox.activities.ess.absence;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abainbox.data.Approver;
import ch.abacus.android.lib.annotation.InjectContent;
import ch.abacus.android.lib.viewmodel.butterknife.ButterKnifeItemViewHolder;
import ch.abacus.android.lib.viewmodel.itemview.ItemViewAdapter;
import ch.abacus.android.lib.widget.IconButton;
import ch.abacus.android.lib.widget.LayerSliderLayout;

import java.util.Comparator;

public class ApproverSpinnerAdapter extends ItemViewAdapter<Approver> {

    /**
     * Kept only so bind can read the "assign automatically" string.
     */
    private Context context;

    /**
     * Same id ordering as in the address adapter: the same reference gives 0, and a null item or
     * id returns Integer.MIN_VALUE.
     */
    public static final Comparator<Approver> ID_COMPARATOR = new Comparator<Approver>() {

        @Override
        public int compare(Approver lhs, Approver rhs) {
            if (lhs == rhs)
                return 0;
            if (lhs == null || rhs == null
                    || lhs.getId() == null || rhs.getId() == null)
                return Integer.MIN_VALUE;

            return lhs.getId().compareTo(rhs.getId());
        }
    };

    public ApproverSpinnerAdapter(Context context) {
        super(context, ApproverViewHolder.class);
        this.context = context;
    }

    /**
     * Until this is called, getListener inside each holder can be null, which is why the click
     * handlers check it.
     */
    public void setActionListener(ApproverSpinnerAdapter.ItemActionListener listener) {
        setViewHolderListener(ApproverViewHolder.class, listener);
    }

    public interface ItemActionListener extends ch.abacus.android.lib.viewmodel.ItemActionListener<Approver> {
        /**
         * Added to the base item listener's callbacks for the clear button.
         */
        void onClear(View view, Approver object);
    }

    @InjectContent(R.layout.approver_spinner_row)
    public class ApproverViewHolder extends ButterKnifeItemViewHolder<Approver, ItemActionListener> {

        @BindView(ch.abacus.android.lib.R.id.slider)
        LayerSliderLayout slider;
        @BindView(R.id.clear_button)
        IconButton clearSliderButton;
        @BindView(R.id.name_label)
        TextView nameTextView;

        public ApproverViewHolder(View itemView) {
            super(itemView);

            // Runs right after super, so the widget fields must already be bound at that point.
            slider.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getListener() != null) {
                        getListener().onClick(v, getItem());
                    }
                }
            });

            clearSliderButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The clear callback fires only if a listener is set, but the slider closes in
                    // every case.
                    if (getListener() != null) {
                        getListener().onClear(v, getItem());
                    }
                    slider.close();
                }
            });

        }

        @Override
        public void bind(Approver object) {
            // Holders are reused, so the slider goes back to its starting state before the new
            // item is shown.
            slider.reset();
            // For an Approver with name "X", the row shows "X" and enables the clear button. For
            // null, or for an approver without a name, it shows the string resource and hides the
            // clear button.
            if (object != null && object.getName() != null) {
                nameTextView.setText(object.getName());
                slider.toggleChild(clearSliderButton, true);
            } else {
                nameTextView.setText(context.getString(R.string.label_assign_automatically));
                slider.toggleChild(clearSliderButton, false);
            }


        }
    }
}
