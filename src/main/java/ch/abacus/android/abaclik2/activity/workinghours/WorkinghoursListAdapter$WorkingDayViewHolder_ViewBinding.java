/*
 * Connects a working-day row's views to the holder's fields and to its click handler, and later
 * undoes that link. The constructor looks up each view by id in the row view and casts it into the
 * matching holder field. For nine of the views it also keeps its own reference and installs a
 * click listener that forwards to the holder's onClick. txt_start, txt_end and weekRow get only
 * the field. unbind reverses all of this and may be called only once after the constructor.
 */
package ch.abacus.android.abaclik2.activity.workinghours;

import android.view.View;
import android.widget.TableRow;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.lib.widget.IconButton;
import ch.abacus.android.lib.widget.LayerSliderLayout;

public class WorkinghoursListAdapter$WorkingDayViewHolder_ViewBinding implements Unbinder {
  /**
   * Holder whose fields are filled here. unbind sets it to null, which is how a second unbind call
   * is detected.
   */
  private WorkinghoursListAdapter.WorkingDayViewHolder target;

  /**
   * Each view field such as view7f0a010e holds a view that received a click listener here, so that
   * unbind can remove that listener later. Views without a listener have no such field.
   */
  private View view7f0a010e;

  private View view7f0a0136;

  private View view7f0a0134;

  private View view7f0a0138;

  private View view7f0a0139;

  private View view7f0a0137;

  private View view7f0a0133;

  private View view7f0a0135;

  private View view7f0a03a3;

  public WorkinghoursListAdapter$WorkingDayViewHolder_ViewBinding(
      final WorkinghoursListAdapter.WorkingDayViewHolder target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws an exception built from the description string if the row has no
    // view with this id, so a layout lacking any of these ids cannot be bound.
    view = Utils.findRequiredView(source, R.id.button_delete, "field 'deleteButton' and method 'onClick'");
    // castView checks that the found view is an IconButton and uses the description string in its
    // error if it is not.
    target.deleteButton = Utils.castView(view, R.id.button_delete, "field 'deleteButton'", IconButton.class);
    view7f0a010e = view;
    // The debouncing listener ignores further clicks until the main thread has handled the current
    // one, so rapid taps do not reach onClick twice. Every cell, the delete button and the slider
    // share the holder's single onClick, which tells them apart by view id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.cell_sun, "field 'cell_sun' and method 'onClick'");
    target.cell_sun = Utils.castView(view, R.id.cell_sun, "field 'cell_sun'", TextView.class);
    view7f0a0136 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.cell_mon, "field 'cell_mon' and method 'onClick'");
    target.cell_mon = Utils.castView(view, R.id.cell_mon, "field 'cell_mon'", TextView.class);
    view7f0a0134 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.cell_tue, "field 'cell_tue' and method 'onClick'");
    target.cell_tue = Utils.castView(view, R.id.cell_tue, "field 'cell_tue'", TextView.class);
    view7f0a0138 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.cell_wed, "field 'cell_wed' and method 'onClick'");
    target.cell_wed = Utils.castView(view, R.id.cell_wed, "field 'cell_wed'", TextView.class);
    view7f0a0139 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.cell_thu, "field 'cell_thu' and method 'onClick'");
    target.cell_thu = Utils.castView(view, R.id.cell_thu, "field 'cell_thu'", TextView.class);
    view7f0a0137 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.cell_fri, "field 'cell_fri' and method 'onClick'");
    target.cell_fri = Utils.castView(view, R.id.cell_fri, "field 'cell_fri'", TextView.class);
    view7f0a0133 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.cell_sat, "field 'cell_sat' and method 'onClick'");
    target.cell_sat = Utils.castView(view, R.id.cell_sat, "field 'cell_sat'", TextView.class);
    view7f0a0135 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // The two time labels take no clicks, so they are looked up and cast in one call and get no
    // listener or stored reference.
    target.txt_start = Utils.findRequiredViewAsType(source, R.id.txt_start, "field 'txt_start'", TextView.class);
    target.txt_end = Utils.findRequiredViewAsType(source, R.id.txt_end, "field 'txt_end'", TextView.class);
    view = Utils.findRequiredView(source, R.id.slider, "field 'slider' and method 'onClick'");
    target.slider = Utils.castView(view, R.id.slider, "field 'slider'", LayerSliderLayout.class);
    view7f0a03a3 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // weekRow is the row in which setWeekDisplay reorders the seven day cells.
    target.weekRow = Utils.findRequiredViewAsType(source, R.id.lay_week, "field 'weekRow'", TableRow.class);
  }

  @Override
  public void unbind() {
    // Copies the target to a local before clearing the field, so the holder's fields can still be
    // reset after this.target is null.
    WorkinghoursListAdapter.WorkingDayViewHolder target = this.target;
    // A second call finds target null and throws, so unbind must run only once per binding.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Holder fields are nulled so the holder no longer refers to the row's views.
    target.deleteButton = null;
    target.cell_sun = null;
    target.cell_mon = null;
    target.cell_tue = null;
    target.cell_wed = null;
    target.cell_thu = null;
    target.cell_fri = null;
    target.cell_sat = null;
    target.txt_start = null;
    target.txt_end = null;
    target.slider = null;
    target.weekRow = null;

    // Listeners are removed from the kept views, because each listener refers to the holder; the
    // kept references are then dropped as well.
    view7f0a010e.setOnClickListener(null);
    view7f0a010e = null;
    view7f0a0136.setOnClickListener(null);
    view7f0a0136 = null;
    view7f0a0134.setOnClickListener(null);
    view7f0a0134 = null;
    view7f0a0138.setOnClickListener(null);
    view7f0a0138 = null;
    view7f0a0139.setOnClickListener(null);
    view7f0a0139 = null;
    view7f0a0137.setOnClickListener(null);
    view7f0a0137 = null;
    view7f0a0133.setOnClickListener(null);
    view7f0a0133 = null;
    view7f0a0135.setOnClickListener(null);
    view7f0a0135 = null;
    view7f0a03a3.setOnClickListener(null);
    view7f0a03a3 = null;
  }
}
