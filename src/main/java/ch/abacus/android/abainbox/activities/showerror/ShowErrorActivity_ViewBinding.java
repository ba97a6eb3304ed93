/*
 * Binds and unbinds ShowErrorActivity's text view. The constructors run the base binding, then
 * look up show_error_text under the given view or the window's decor view; unbind clears the field
 * before handing over to the base.
 */
package ch.abacus.android.abainbox.activities.showerror;

import android.view.View;
import android.widget.TextView;

import butterknife.internal.Utils;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.activity.base.AbaCliKActivity_ViewBinding;

public class ShowErrorActivity_ViewBinding extends AbaCliKActivity_ViewBinding {

  private ShowErrorActivity target;

  public ShowErrorActivity_ViewBinding(ShowErrorActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public ShowErrorActivity_ViewBinding(ShowErrorActivity target, View source) {
    super(target, source);

    this.target = target;

    target.m_TextView = Utils.findRequiredViewAsType(source, R.id.show_error_text, "field 'm_TextView'", TextView.class);
  }

  @Override
  public void unbind() {
    ShowErrorActivity target = this.target;
    // A second unbind call fails here because the first call nulls the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    this.target = null;

    target.m_TextView = null;

    super.unbind();
  }
}
