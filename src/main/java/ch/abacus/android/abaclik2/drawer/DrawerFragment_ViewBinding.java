/*
 * Binds the drawer fragment's views and click handlers with ButterKnife helpers. The constructor
 * looks up each view in source, stores it in a DrawerFragment field, and wraps the
 * current-activity and help clicks in debouncing listeners. unbind reverses this: it nulls the
 * fragment fields and removes both listeners.
 */
package ch.abacus.android.abaclik2.drawer;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import ch.abacus.android.abaclik2.R;

public class DrawerFragment_ViewBinding implements Unbinder {
  private DrawerFragment target;

  private View menuItemCurrentActivityView;

  /**
   * The help view has no field on the fragment, so it is kept here only so unbind can remove its
   * listener.
   */
  private View menuItemHelpView;

  public DrawerFragment_ViewBinding(final DrawerFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredView fails when the id is missing from source. The quoted text names the field
    // or method in that failure.
    target.menuItemPreferences = Utils.findRequiredView(source, R.id.menu_item_preferences, "field 'menuItemPreferences'");
    target.menuAccount = Utils.findRequiredViewAsType(source, R.id.menu_account, "field 'menuAccount'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.menu_item_current_activity, "field 'menuItemCurrentActivity' and method 'onClickCurrentActivity'");
    target.menuItemCurrentActivity = view;
    menuItemCurrentActivityView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClickCurrentActivity(clickedView);
      }
    });
    target.statusTextTimer = Utils.findRequiredViewAsType(source, R.id.current_activity_duration, "field 'statusTextTimer'", TextView.class);
    view = Utils.findRequiredView(source, R.id.menu_item_help, "method 'onClickHelp'");
    menuItemHelpView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClickHelp(clickedView);
      }
    });
  }

  @Override
  public void unbind() {
    DrawerFragment target = this.target;
    // target is set to null on the first unbind, so a second call throws instead of clearing
    // again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.menuItemPreferences = null;
    target.menuAccount = null;
    target.menuItemCurrentActivity = null;
    target.statusTextTimer = null;

    menuItemCurrentActivityView.setOnClickListener(null);
    menuItemCurrentActivityView = null;
    menuItemHelpView.setOnClickListener(null);
    menuItemHelpView = null;
  }
}
