/*
 * Connects a view holder's label and count fields to the R.id.label and R.id.count TextViews found
 * in the row view, and clears them again on unbind.
 */
package ch.abacus.android.abaclik2.activity.item;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import ch.abacus.android.abaclik2.R;

public class ItemFilterGroupAdapter$ItemGroupFilterViewHolder_ViewBinding implements Unbinder {
    private ItemFilterGroupAdapter.ItemGroupFilterViewHolder target;

    public ItemFilterGroupAdapter$ItemGroupFilterViewHolder_ViewBinding(ItemFilterGroupAdapter.ItemGroupFilterViewHolder target, View source) {
        this.target = target;

        // A missing view or a view of the wrong type makes the lookup fail, with the field name in
        // the error message.
        target.labelText = Utils.findRequiredViewAsType(source, R.id.label, "field 'labelText'", TextView.class);
        target.countText = Utils.findRequiredViewAsType(source, R.id.count, "field 'countText'", TextView.class);
    }

    @Override
    public void unbind() {
        ItemFilterGroupAdapter.ItemGroupFilterViewHolder target = this.target;
        // A second unbind throws instead of silently doing nothing, because the target is nulled
        // on the first call.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.labelText = null;
        target.countText = null;
    }
}
