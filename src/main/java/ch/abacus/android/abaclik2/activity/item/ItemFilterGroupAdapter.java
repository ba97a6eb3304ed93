/*
 * Recycler adapter that shows filter groups, one row per Group, with a label and an item count.
 * The row layout and view binding come from the InjectContent and BindView annotations on the
 * inner holder. The outer class supplies the label resource used when a group has no label.
 */
package ch.abacus.android.abaclik2.activity.item;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.persistence.filter.Group;
import ch.abacus.android.lib.annotation.InjectContent;
import ch.abacus.android.lib.util.android.ViewUtils;
import ch.abacus.android.lib.viewmodel.ListItemActionListener;
import ch.abacus.android.lib.viewmodel.butterknife.SimpleButterKnifeViewHolder;
import ch.abacus.android.lib.viewmodel.recyclerview.SimpleRecyclerViewAdapter;

public class ItemFilterGroupAdapter extends SimpleRecyclerViewAdapter<Group, Object> {

    /**
     * String resource id passed as the label fallback for every row.
     */
    final int labelIfUnassigned;

    public ItemFilterGroupAdapter(Context context, int labelIfUnassigned) {
        // The holder class is handed to the base adapter, which creates rows from it. The inner
        // class has access to labelIfUnassigned.
        super(context, null, null, ItemGroupFilterViewHolder.class);
        this.labelIfUnassigned = labelIfUnassigned;
    }

    /**
     * Registers the listener for the holder class, not for single rows, so every row reports to
     * it.
     */
    public void setActionListener(ListItemActionListener<Group> actionListener) {
        setViewHolderListener(ItemGroupFilterViewHolder.class, actionListener);
    }

    @InjectContent(R.layout.item_filter_row)
    public class ItemGroupFilterViewHolder extends SimpleButterKnifeViewHolder<Group> {

        @BindView(R.id.label)
        TextView labelText;
        @BindView(R.id.count)
        TextView countText;

        public ItemGroupFilterViewHolder(View itemView) {
            super(itemView, 0);
        }

        /**
         * The label comes from the group's "label" extra and is cast to String, so a non-String
         * value throws ClassCastException. The count is a long shown as plain decimal text.
         */
        @Override
        public void bind(Group value, int index) {
            String label = (String) value.getNamedExtra("label");
            ViewUtils.setString(labelText, label, itemView.getContext().getString(labelIfUnassigned));
            ViewUtils.setString(countText, Long.toString(value.getCount()), null);
        }
    }

}
