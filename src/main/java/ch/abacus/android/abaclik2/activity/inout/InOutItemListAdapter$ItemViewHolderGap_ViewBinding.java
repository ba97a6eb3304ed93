/*
 * Binds a gap row holder. Its one duration label is both the holder's field and the tap target
 * that forwards to the holder's onClick, and unbind clears the field and the listener.
 */
package ch.abacus.android.abaclik2.activity.inout;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import ch.abacus.android.abaclik2.R;

public class InOutItemListAdapter$ItemViewHolderGap_ViewBinding implements Unbinder {
  private InOutItemListAdapter.ItemViewHolderGap target;

  private View viewDurationGap;

  public InOutItemListAdapter$ItemViewHolderGap_ViewBinding(
      final InOutItemListAdapter.ItemViewHolderGap target, View source) {
    this.target = target;

    View view;
    // One lookup serves the field and the click handler and is then cast to TextView; a missing or
    // mistyped view throws.
    view = Utils.findRequiredView(source, R.id.durationGap, "field 'gapDuration' and method 'onClick'");
    target.gapDuration = Utils.castView(view, R.id.durationGap, "field 'gapDuration'", TextView.class);
    viewDurationGap = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
  }

  @Override
  public void unbind() {
    InOutItemListAdapter.ItemViewHolderGap target = this.target;
    // Calling unbind twice throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.gapDuration = null;

    // Detaching the listener releases the holder it captured.
    viewDurationGap.setOnClickListener(null);
    viewDurationGap = null;
  }
}
