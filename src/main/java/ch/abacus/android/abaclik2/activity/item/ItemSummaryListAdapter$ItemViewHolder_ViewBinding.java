/*
 * ButterKnife binding for the item row holder: it looks up the three TextViews in the row and
 * routes clicks on R.id.row to ItemViewHolder.onClick(). unbind() clears the fields and detaches
 * the click listener, and it may be called only once.
 */
package ch.abacus.android.abaclik2.activity.item;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import ch.abacus.android.abaclik2.R;

public class ItemSummaryListAdapter$ItemViewHolder_ViewBinding implements Unbinder {
  private ItemSummaryListAdapter.ItemViewHolder target;

  /**
   * Keeps the row view so unbind() can remove the click listener it set.
   */
  private View view7f0a0370;

  public ItemSummaryListAdapter$ItemViewHolder_ViewBinding(
      final ItemSummaryListAdapter.ItemViewHolder target, View source) {
    this.target = target;

    target.quantityText = Utils.findRequiredViewAsType(source, R.id.quantity_text, "field 'quantityText'", TextView.class);
    target.unitText = Utils.findRequiredViewAsType(source, R.id.unit_text, "field 'unitText'", TextView.class);
    target.valueText = Utils.findRequiredViewAsType(source, R.id.value_text, "field 'valueText'", TextView.class);
    view7f0a0370 = Utils.findRequiredView(source, R.id.row, "method 'onClick'");
    // DebouncingOnClickListener drops repeated clicks that arrive in quick succession, so a double
    // tap triggers onClick() only once.
    view7f0a0370.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick();
      }
    });
  }

  @Override
  public void unbind() {
    ItemSummaryListAdapter.ItemViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.quantityText = null;
    target.unitText = null;
    target.valueText = null;

    // Removing the listener releases the listener's reference to the holder, which the row view
    // would otherwise keep.
    view7f0a0370.setOnClickListener(null);
    view7f0a0370 = null;
  }
}
