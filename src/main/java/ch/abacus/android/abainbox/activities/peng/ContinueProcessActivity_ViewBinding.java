/*
 * Binds the four views of ContinueProcessActivity by id and clears them again on unbind. Each
 * lookup throws an exception naming the field if its view is missing or has the wrong type.
 */
package ch.abacus.android.abainbox.activities.peng;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import ch.abacus.android.abaclik2.R;

public class ContinueProcessActivity_ViewBinding implements Unbinder {
  private ContinueProcessActivity target;

  public ContinueProcessActivity_ViewBinding(ContinueProcessActivity target) {
    // Without an explicit source, the activity's decor view is searched, so the content layout
    // must already be set.
    this(target, target.getWindow().getDecorView());
  }

  public ContinueProcessActivity_ViewBinding(ContinueProcessActivity target, View source) {
    this.target = target;

    target.m_LayoutActions = Utils.findRequiredViewAsType(source, R.id.activity_continue_process_layout_actions, "field 'm_LayoutActions'", ViewGroup.class);
    target.m_LayoutFragment = Utils.findRequiredViewAsType(source, R.id.activity_continue_process_layout_fragment, "field 'm_LayoutFragment'", ViewGroup.class);
    target.m_TextViewWarning = Utils.findRequiredViewAsType(source, R.id.activity_continue_process_warning, "field 'm_TextViewWarning'", TextView.class);
    target.m_TextViewCache = Utils.findRequiredViewAsType(source, R.id.activity_continue_process_cache_info, "field 'm_TextViewCache'", TextView.class);
  }

  @Override
  public void unbind() {
    ContinueProcessActivity target = this.target;
    // unbind works only once: the target reference is cleared first, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.m_LayoutActions = null;
    target.m_LayoutFragment = null;
    target.m_TextViewWarning = null;
    target.m_TextViewCache = null;
  }
}
