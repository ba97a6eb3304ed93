/*
 * Connects a footer row holder to its inflated layout. The constructor looks up each required view
 * by id, stores it in the holder's fields and sends taps on the pre-add button to the holder's
 * onClick. unbind undoes all of this.
 */
package ch.abacus.android.abaclik2.activity.inout;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import ch.abacus.android.abaclik2.R;

public class InOutItemListAdapter$ItemViewHolderFooter_ViewBinding implements Unbinder {
  /**
   * Cleared by unbind. A null value also marks the bindings as already released.
   */
  private InOutItemListAdapter.ItemViewHolderFooter target;

  /**
   * Kept here because the button has no holder field, and unbind still needs it to detach the
   * listener.
   */
  private View viewPreAddButton;

  public InOutItemListAdapter$ItemViewHolderFooter_ViewBinding(
      final InOutItemListAdapter.ItemViewHolderFooter target, View source) {
    this.target = target;

    View view;
    // Each lookup throws if the id is absent or the view has the wrong type, and the quoted text
    // names the field in that error.
    target.footerLayout = Utils.findRequiredViewAsType(source, R.id.preadRow, "field 'footerLayout'", RelativeLayout.class);
    target.lblWorkingDay = Utils.findRequiredViewAsType(source, R.id.lblWorkingDay, "field 'lblWorkingDay'", TextView.class);
    target.lblWorkingDayRange = Utils.findRequiredViewAsType(source, R.id.lblWorkingDayRange, "field 'lblWorkingDayRange'", TextView.class);
    target.lblWorkingDaySum = Utils.findRequiredViewAsType(source, R.id.lblWorkingDaySum, "field 'lblWorkingDaySum'", TextView.class);
    target.lblInOut = Utils.findRequiredViewAsType(source, R.id.lblInOut, "field 'lblInOut'", TextView.class);
    target.lblInOutRange = Utils.findRequiredViewAsType(source, R.id.lblInOutRange, "field 'lblInOutRange'", TextView.class);
    target.lblInOutSum = Utils.findRequiredViewAsType(source, R.id.lblInOutSum, "field 'lblInOutSum'", TextView.class);
    target.lblDifference = Utils.findRequiredViewAsType(source, R.id.lblDifference, "field 'lblDifference'", TextView.class);
    target.lblDifferenceSum = Utils.findRequiredViewAsType(source, R.id.lblDifferenceSum, "field 'lblDifferenceSum'", TextView.class);
    target.divider = Utils.findRequiredView(source, R.id.divider, "field 'divider'");
    target.preAddButtonLayout = Utils.findRequiredViewAsType(source, R.id.preAddButtonLayout, "field 'preAddButtonLayout'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.preAddButton, "method 'onClick'");
    viewPreAddButton = view;
    // The debouncing listener drops rapid repeat taps before they reach the holder.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
  }

  @Override
  public void unbind() {
    InOutItemListAdapter.ItemViewHolderFooter target = this.target;
    // A second unbind call fails here instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.footerLayout = null;
    target.lblWorkingDay = null;
    target.lblWorkingDayRange = null;
    target.lblWorkingDaySum = null;
    target.lblInOut = null;
    target.lblInOutRange = null;
    target.lblInOutSum = null;
    target.lblDifference = null;
    target.lblDifferenceSum = null;
    target.divider = null;
    target.preAddButtonLayout = null;

    // Removing the listener drops the anonymous class's reference to the holder.
    viewPreAddButton.setOnClickListener(null);
    viewPreAddButton = null;
  }
}
