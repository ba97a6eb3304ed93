/*
 * Wires a DayViewHolder to its row layout. The constructor looks up each required view by id,
 * stores it in the holder's fields, and attaches click, long-click and checked-change listeners
 * that forward to the holder's handlers. The views that get listeners are also kept in this
 * object's own fields so unbind() can detach them later. unbind() may run only once per binding:
 * it clears the holder's fields, removes the listeners and drops its own references.
 */
package ch.abacus.android.abaclik2.activity.timesheet;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.lib.widget.IconButton;

public class TimesheetListAdapter$DayViewHolder_ViewBinding implements Unbinder {
  /**
   * Set from construction until unbind(). unbind() treats null here as a sign of a second call.
   */
  private TimesheetListAdapter.DayViewHolder target;

  private View dayHeaderView;

  private View entryListSwitchView;

  private View addButtonView;

  private View timerButtonView;

  /**
   * Each lookup fails with an error naming the quoted field or method when the id is absent from
   * source, so the layout must contain every one of these views.
   */
  public TimesheetListAdapter$DayViewHolder_ViewBinding(final TimesheetListAdapter.DayViewHolder target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.dayHeader, "field 'dayHeader', method 'onClick', and method 'OnLongClick'");
    target.dayHeader = view;
    dayHeaderView = view;
    // Clicks on the header, the add button and the timer button all go to the same onClick, which
    // tells them apart by view id. The debouncing listener suppresses rapid repeated clicks.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // The handler's result is passed through, so returning true consumes the press.
    view.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View p0) {
        return target.OnLongClick(p0);
      }
    });
    target.dateText = Utils.findRequiredViewAsType(source, R.id.date, "field 'dateText'", TextView.class);
    target.totalTimeText = Utils.findRequiredViewAsType(source, R.id.total_time, "field 'totalTimeText'", TextView.class);
    target.entryList = Utils.findRequiredViewAsType(source, R.id.entryList, "field 'entryList'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.entryListSwitch, "field 'entryListSwitch' and method 'onListSwitchToggled'");
    // The view is checked to be a ToggleButton before it is stored. The listener below casts the
    // same view to CompoundButton.
    target.entryListSwitch = Utils.castView(view, R.id.entryListSwitch, "field 'entryListSwitch'", ToggleButton.class);
    entryListSwitchView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton p0, boolean p1) {
        // Only the new checked state is forwarded, not the button itself.
        target.onListSwitchToggled(p1);
      }
    });
    target.entryListSwitchImage = Utils.findRequiredViewAsType(source, R.id.entryListSwitchImage, "field 'entryListSwitchImage'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.addButton, "field 'addButton' and method 'onClick'");
    target.addButton = Utils.castView(view, R.id.addButton, "field 'addButton'", IconButton.class);
    addButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.timerButton, "field 'timerButton' and method 'onClick'");
    target.timerButton = Utils.castView(view, R.id.timerButton, "field 'timerButton'", ImageView.class);
    timerButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.cardViewContent = Utils.findRequiredViewAsType(source, R.id.cardViewContent, "field 'cardViewContent'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    TimesheetListAdapter.DayViewHolder target = this.target;
    // A second unbind() throws instead of silently passing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.dayHeader = null;
    target.dateText = null;
    target.totalTimeText = null;
    target.entryList = null;
    target.entryListSwitch = null;
    target.entryListSwitchImage = null;
    target.addButton = null;
    target.timerButton = null;
    target.cardViewContent = null;

    // Listeners are removed so these views no longer call into the released holder.
    dayHeaderView.setOnClickListener(null);
    dayHeaderView.setOnLongClickListener(null);
    dayHeaderView = null;
    ((CompoundButton) entryListSwitchView).setOnCheckedChangeListener(null);
    entryListSwitchView = null;
    addButtonView.setOnClickListener(null);
    addButtonView = null;
    timerButtonView.setOnClickListener(null);
    timerButtonView = null;
  }
}
