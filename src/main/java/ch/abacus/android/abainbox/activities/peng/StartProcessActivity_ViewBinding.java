/*
 * Finds the activity's five bound views by id in a source view and stores them in its fields.
 * unbind nulls them again. findRequiredViewAsType fails when a view is missing or has the wrong
 * type. The target reference serves as the bound-state flag, so unbind can run only once.
 */
package ch.abacus.android.abainbox.activities.peng;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import ch.abacus.android.abaclik2.R;

public class StartProcessActivity_ViewBinding implements Unbinder {
  private StartProcessActivity target;

  public StartProcessActivity_ViewBinding(StartProcessActivity target) {
    // Without an explicit source, views are searched in the window's decor view, which holds the
    // whole inflated layout.
    this(target, target.getWindow().getDecorView());
  }

  public StartProcessActivity_ViewBinding(StartProcessActivity target, View source) {
    this.target = target;

    target.m_LayoutFragment = Utils.findRequiredViewAsType(source, R.id.activity_start_process_layout_fragment, "field 'm_LayoutFragment'", ViewGroup.class);
    target.m_TextViewDescription = Utils.findRequiredViewAsType(source, R.id.activity_start_process_description, "field 'm_TextViewDescription'", TextView.class);
    target.m_TextViewWarning = Utils.findRequiredViewAsType(source, R.id.activity_start_process_warning, "field 'm_TextViewWarning'", TextView.class);
    target.m_TextViewCache = Utils.findRequiredViewAsType(source, R.id.activity_start_process_cache_info, "field 'm_TextViewCache'", TextView.class);
    target.m_LayoutActions = Utils.findRequiredViewAsType(source, R.id.activity_start_process_layout_actions, "field 'm_LayoutActions'", ViewGroup.class);
  }

  @Override
  public void unbind() {
    StartProcessActivity target = this.target;
    // A second unbind throws, because the first one cleared the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the fields drops the references to the views once the layout is released.
    target.m_LayoutFragment = null;
    target.m_TextViewDescription = null;
    target.m_TextViewWarning = null;
    target.m_TextViewCache = null;
    target.m_LayoutActions = null;
  }
}
