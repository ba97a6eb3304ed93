/*
 * Shows zone triggers as rows of the enumerator layout, each with an icon, a name and a type
 * label. The base adapter gets one comparator by id and one by the shown content. Each
 * ZoneTriggerViewHolder sends row, edit and delete clicks to the Listener that is registered
 * through setItemActionListener. Whether the edit and delete buttons are shown depends on
 * ZoneTrigger.isEditable for that trigger.
 */
package ch.abacus.android.abaclik2.activity.zone.trigger;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.data.ZoneTrigger;
import ch.abacus.android.abaclik2.viewmodel.Resources;
import ch.abacus.android.lib.annotation.InjectContent;
import ch.abacus.android.lib.util.Objects;
import ch.abacus.android.lib.viewmodel.butterknife.ButterKnifeViewHolder;
import ch.abacus.android.lib.viewmodel.recyclerview.SimpleRecyclerViewAdapter;
import ch.abacus.android.lib.widget.IconView;
import ch.abacus.android.lib.widget.LayerSliderLayout;

import java.util.Comparator;

/**
 * Lists the triggers of a zone: type icon, name and type. Edit and delete are offered for the
 * triggers created in the app only.
 */
public class ZoneTriggerListAdapter extends SimpleRecyclerViewAdapter<ZoneTrigger, Object> {

    /**
     * Compares triggers by id only, with null ids handled by nullSafeCompare.
     */
    private static final Comparator<ZoneTrigger> ID_COMPARATOR = new Comparator<ZoneTrigger>() {
        @Override
        public int compare(ZoneTrigger t1, ZoneTrigger t2) {
            return Objects.nullSafeCompare(t1.getId(), t2.getId());
        }
    };

    /**
     * Compares what a row shows: the name, then the type, then whether the trigger is editable.
     * Two triggers both named "Door" but of different types therefore compare as different.
     */
    private static final Comparator<ZoneTrigger> CONTENT_COMPARATOR = new Comparator<ZoneTrigger>() {
        @Override
        public int compare(ZoneTrigger t1, ZoneTrigger t2) {
            int result = Objects.nullSafeCompare(t1.getName(), t2.getName());
            if (result == 0) {
                result = Integer.compare(t1.getType(), t2.getType());
            }
            if (result == 0) {
                // Editability is part of the comparison because it decides whether the slide-out
                // buttons are shown.
                result = Boolean.compare(ZoneTrigger.isEditable(t1), ZoneTrigger.isEditable(t2));
            }
            return result;
        }
    };

    public ZoneTriggerListAdapter(Context context) {
        super(context, ID_COMPARATOR, CONTENT_COMPARATOR, ZoneTriggerViewHolder.class);
    }

    /**
     * The listener is registered per view holder class, so every trigger row shares it.
     */
    public void setItemActionListener(Listener listener) {
        setViewHolderListener(ZoneTriggerViewHolder.class, listener);
    }

    public interface Listener {
        void onClick(ZoneTrigger item);

        void onDelete(ZoneTrigger item);

        void onEdit(ZoneTrigger item);
    }

    /**
     * Uses the list row of the enumerator list (icon, label, secondary label and slide-out
     * buttons); the link and detail parts of it stay hidden.
     */
    @InjectContent(R.layout.enumerator_row)
    public static class ZoneTriggerViewHolder extends ButterKnifeViewHolder<ZoneTrigger, Listener> {

        final LayerSliderLayout slider;
        final IconView typeIcon;
        final TextView labelText;
        final TextView secondaryLabelText;
        final View editButton;
        final View deleteButton;

        /**
         * The icon stays visible here, unlike in the zone list, because it shows the trigger type.
         */
        public ZoneTriggerViewHolder(View itemView) {
            super(itemView);
            slider = itemView.findViewById(R.id.slider);
            typeIcon = itemView.findViewById(R.id.type_icon);
            labelText = itemView.findViewById(R.id.label_text);
            secondaryLabelText = itemView.findViewById(R.id.secondary_label);
            editButton = itemView.findViewById(R.id.edit_button);
            deleteButton = itemView.findViewById(R.id.delete_button);

            // These parts of the shared enumerator row have no meaning for triggers and are hidden
            // once per holder.
            itemView.findViewById(R.id.identifier_label).setVisibility(View.GONE);
            itemView.findViewById(R.id.unit_text).setVisibility(View.GONE);
            itemView.findViewById(R.id.details_layout).setVisibility(View.GONE);

            slider.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clicks are ignored until a listener is set.
                    if (getListener() != null) {
                        getListener().onClick(getItem());
                    }
                }
            });
            editButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getListener() != null) {
                        getListener().onEdit(getItem());
                    }
                    // The slider closes after the action whether or not a listener handled it.
                    slider.close();
                }
            });
            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getListener() != null) {
                        getListener().onDelete(getItem());
                    }
                    slider.close();
                }
            });
        }

        @Override
        public void bind(ZoneTrigger item, int position) {
            // A recycled row may be slid open from an earlier trigger, so it is reset first.
            slider.reset();

            final ZoneTrigger.Type type = item.getTypeEnum();
            // An unknown type clears the icon by passing resource 0 instead of keeping the
            // previous row's icon.
            typeIcon.setIconResource(type != null ? Resources.getZoneTriggerTypeIcon(type) : 0);
            labelText.setText(item.getName());
            // The type label is shown only for a known type. Otherwise the line is hidden so no
            // stale text from a recycled row remains.
            if (type != null) {
                secondaryLabelText.setText(Resources.getZoneTriggerTypeLabel(type));
                secondaryLabelText.setVisibility(View.VISIBLE);
            } else {
                secondaryLabelText.setVisibility(View.GONE);
            }

            // The same check is used as in CONTENT_COMPARATOR, so a change in editability also
            // changes how the rows compare.
            final boolean editable = ZoneTrigger.isEditable(item);
            slider.toggleChild(editButton, editable);
            slider.toggleChild(deleteButton, editable);
            // The link and unlink buttons of the shared row are never offered for triggers.
            slider.toggleChild(itemView.findViewById(R.id.link_button), false);
            slider.toggleChild(itemView.findViewById(R.id.unlink_button), false);
        }
    }
}
