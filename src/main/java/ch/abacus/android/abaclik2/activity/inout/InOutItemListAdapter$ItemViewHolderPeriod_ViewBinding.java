/*
 * Binds a period row holder to its layout. The slider container gets both a tap handler and a
 * long-press handler, four icon buttons each forward taps to the same holder onClick, and the
 * remaining labels, icon and message container are plain field lookups. Each view that has a
 * listener is also kept here, so unbind can detach the listeners after clearing the holder's
 * fields.
 */
package ch.abacus.android.abaclik2.activity.inout;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.lib.widget.IconButton;
import ch.abacus.android.lib.widget.LayerSliderLayout;

public class InOutItemListAdapter$ItemViewHolderPeriod_ViewBinding implements Unbinder {
  private InOutItemListAdapter.ItemViewHolderPeriod target;

  /**
   * These five references exist only for unbind; the holder fields are cleared first, so unbind
   * cannot reach the views through them.
   */
  private View viewSlider;

  private View viewSyncButton;

  private View viewDeleteButton;

  private View viewCopyButton;

  private View viewInfoButton;

  public InOutItemListAdapter$ItemViewHolderPeriod_ViewBinding(
      final InOutItemListAdapter.ItemViewHolderPeriod target, View source) {
    this.target = target;

    View view;
    // The slider is looked up once and cast to LayerSliderLayout; if the view is absent or of
    // another type, the lookup throws with the quoted description.
    view = Utils.findRequiredView(source, R.id.slider, "field 'mainLayout', method 'onClick', and method 'OnLongClick'");
    target.mainLayout = Utils.castView(view, R.id.slider, "field 'mainLayout'", LayerSliderLayout.class);
    viewSlider = view;
    // Taps pass through the debouncing listener, so rapid repeat taps are dropped before they
    // reach onClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    // The long-press handler is not debounced and returns the holder's result, which decides
    // whether the press counts as handled.
    view.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View clicked) {
        return target.OnLongClick(clicked);
      }
    });
    // Plain field lookups; a missing id throws at bind time rather than later, when the holder
    // touches the field.
    target.generalTimeContainer = Utils.findRequiredViewAsType(source, R.id.generalTimeContainer, "field 'generalTimeContainer'", RelativeLayout.class);
    target.startTimeText = Utils.findRequiredViewAsType(source, R.id.startTimeText, "field 'startTimeText'", TextView.class);
    target.endTimeText = Utils.findRequiredViewAsType(source, R.id.endTimeText, "field 'endTimeText'", TextView.class);
    target.durationText = Utils.findRequiredViewAsType(source, R.id.durationText, "field 'durationText'", TextView.class);
    target.projectText = Utils.findRequiredViewAsType(source, R.id.projectText, "field 'projectText'", TextView.class);
    target.activityTypeText = Utils.findRequiredViewAsType(source, R.id.activityTypeText, "field 'activityTypeText'", TextView.class);
    target.itemProcessedIcon = Utils.findRequiredViewAsType(source, R.id.imageViewCheck, "field 'itemProcessedIcon'", ImageView.class);
    // All four buttons share target.onClick, which tells them apart by view id, so each id used
    // here must match a case there.
    view = Utils.findRequiredView(source, R.id.button_sync, "field 'syncButton' and method 'onClick'");
    target.syncButton = Utils.castView(view, R.id.button_sync, "field 'syncButton'", IconButton.class);
    viewSyncButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.button_delete, "field 'deleteButton' and method 'onClick'");
    target.deleteButton = Utils.castView(view, R.id.button_delete, "field 'deleteButton'", IconButton.class);
    viewDeleteButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.button_copy, "field 'copyButton' and method 'onClick'");
    target.copyButton = Utils.castView(view, R.id.button_copy, "field 'copyButton'", IconButton.class);
    viewCopyButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.button_info, "field 'infoButton' and method 'onClick'");
    target.infoButton = Utils.castView(view, R.id.button_info, "field 'infoButton'", IconButton.class);
    viewInfoButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    target.collapsibleMessageList = Utils.findRequiredViewAsType(source, R.id.collapsibleMessageList, "field 'collapsibleMessageList'", ViewGroup.class);
  }

  @Override
  public void unbind() {
    InOutItemListAdapter.ItemViewHolderPeriod target = this.target;
    // Throws on a second call, because target is set to null just below.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mainLayout = null;
    target.generalTimeContainer = null;
    target.startTimeText = null;
    target.endTimeText = null;
    target.durationText = null;
    target.projectText = null;
    target.activityTypeText = null;
    target.itemProcessedIcon = null;
    target.syncButton = null;
    target.deleteButton = null;
    target.copyButton = null;
    target.infoButton = null;
    target.collapsibleMessageList = null;

    // The slider needs both of its listeners removed; the buttons only had a click listener.
    viewSlider.setOnClickListener(null);
    viewSlider.setOnLongClickListener(null);
    viewSlider = null;
    viewSyncButton.setOnClickListener(null);
    viewSyncButton = null;
    viewDeleteButton.setOnClickListener(null);
    viewDeleteButton = null;
    viewCopyButton.setOnClickListener(null);
    viewCopyButton = null;
    viewInfoButton.setOnClickListener(null);
    viewInfoButton = null;
  }
}
