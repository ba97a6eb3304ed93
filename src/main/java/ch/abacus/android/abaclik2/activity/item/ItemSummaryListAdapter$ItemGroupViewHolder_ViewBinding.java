/*
 * ButterKnife binding for the section header holder: the constructor finds its two TextViews in
 * the header row view and assigns them to the holder. unbind() clears them again. Both lookups are
 * required, so a missing view or a view of the wrong type makes construction fail.
 */
package ch.abacus.android.abaclik2.activity.item;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import ch.abacus.android.abaclik2.R;

public class ItemSummaryListAdapter$ItemGroupViewHolder_ViewBinding implements Unbinder {
  private ItemSummaryListAdapter.ItemGroupViewHolder target;

  public ItemSummaryListAdapter$ItemGroupViewHolder_ViewBinding(
      ItemSummaryListAdapter.ItemGroupViewHolder target, View source) {
    this.target = target;

    target.detailsText = Utils.findRequiredViewAsType(source, R.id.details_text, "field 'detailsText'", TextView.class);
    target.headerText = Utils.findRequiredViewAsType(source, R.id.label_text, "field 'headerText'", TextView.class);
  }

  @Override
  public void unbind() {
    ItemSummaryListAdapter.ItemGroupViewHolder target = this.target;
    // The target is nulled on the first unbind, so a second unbind() throws instead of clearing
    // the fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.detailsText = null;
    target.headerText = null;
  }
}
