/*
 * Connects the views of one day row to the fields and handlers of a DayViewHolder. The constructor
 * looks up each view by id in the source view and stores it in the holder, then attaches click,
 * long-click and checked-change listeners that pass events on to the holder's methods. The views
 * that carry listeners are also kept here so that unbind can detach them later. unbind clears
 * every holder field and listener and may run only once per binding.
 */
package ch.abacus.android.abaclik2.activity.inout;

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

public class InOutListAdapter$DayViewHolder_ViewBinding implements Unbinder {
  private InOutListAdapter.DayViewHolder target;

  /**
   * Views kept only so unbind can remove the listeners attached to them; the holder's own fields
   * are cleared separately.
   */
  private View dayHeaderView;

  private View entryListSwitchView;

  private View addButtonView;

  private View timerButtonView;

  public InOutListAdapter$DayViewHolder_ViewBinding(InOutListAdapter.DayViewHolder target,
      View source) {
    this.target = target;

    View view;
    // A required lookup fails at once when the id is absent from the row layout, and the
    // description text names the field and methods that needed it.
    view = Utils.findRequiredView(source, R.id.dayHeader, "field 'dayHeader', method 'onClick', and method 'OnLongClick'");
    target.dayHeader = view;
    dayHeaderView = view;
    // The debouncing listener drops a second tap that arrives before it re-enables, so a quick
    // double tap on the header is delivered once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View p0) {
        // The holder's return value decides whether the long press is consumed.
        return target.OnLongClick(p0);
      }
    });
    target.dateText = Utils.findRequiredViewAsType(source, R.id.date, "field 'dateText'", TextView.class);
    target.totalTimeText = Utils.findRequiredViewAsType(source, R.id.total_time, "field 'totalTimeText'", TextView.class);
    target.entryList = Utils.findRequiredViewAsType(source, R.id.entryList, "field 'entryList'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.entryListSwitch, "field 'entryListSwitch' and method 'onListSwitchToggled'");
    // The same view is cast to ToggleButton for the field and used as a CompoundButton for the
    // listener below.
    target.entryListSwitch = Utils.castView(view, R.id.entryListSwitch, "field 'entryListSwitch'", ToggleButton.class);
    entryListSwitchView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton p0, boolean p1) {
        // Only the new checked state is passed on, not the button.
        target.onListSwitchToggled(p1);
      }
    });
    target.entryListSwitchImage = Utils.findRequiredViewAsType(source, R.id.entryListSwitchImage, "field 'entryListSwitchImage'", ImageView.class);
    // The add and timer buttons share the header's onClick, which tells them apart by view id.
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
    InOutListAdapter.DayViewHolder target = this.target;
    // A second unbind on the same binding throws instead of silently doing nothing.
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

    // Removing the listeners stops the views from keeping a reference to the holder after unbind.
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
