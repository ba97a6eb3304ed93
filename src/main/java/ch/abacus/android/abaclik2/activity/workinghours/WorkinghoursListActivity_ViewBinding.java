/*
 * Binds the app-bar caption TextView onto WorkinghoursListActivity after the base list bindings,
 * and clears it again on unbind.
 */
package ch.abacus.android.abaclik2.activity.workinghours;

import android.view.View;
import android.widget.TextView;

import butterknife.internal.Utils;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.activity.base.ListActivity_ViewBinding;

public class WorkinghoursListActivity_ViewBinding extends ListActivity_ViewBinding {
  private WorkinghoursListActivity target;

  public WorkinghoursListActivity_ViewBinding(WorkinghoursListActivity target) {
    // Uses the window's decor view as the root when searching for the views.
    this(target, target.getWindow().getDecorView());
  }

  public WorkinghoursListActivity_ViewBinding(WorkinghoursListActivity target, View source) {
    super(target, source);

    this.target = target;

    target.appBarCaption = Utils.findRequiredViewAsType(source, R.id.app_bar_caption, "field 'appBarCaption'", TextView.class);
  }

  @Override
  public void unbind() {
    WorkinghoursListActivity target = this.target;
    // A second unbind throws, since target is cleared on the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.appBarCaption = null;

    super.unbind();
  }

}
