/*
 * ButterKnife binding that finds the two dialog views in the given root view, or in the activity's
 * decor view, and assigns them to the activity's fields. unbind clears those fields and may run
 * only once; a second call throws IllegalStateException.
 */
package ch.abacus.android.lib.lock;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import ch.abacus.android.abaclik2.R;

public class AppLockActivity_ViewBinding implements Unbinder {
  private AppLockActivity target;

  public AppLockActivity_ViewBinding(AppLockActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public AppLockActivity_ViewBinding(AppLockActivity target, View source) {
    this.target = target;

    target.dialogLink = Utils.findRequiredViewAsType(source, R.id.dialogLink, "field 'dialogLink'", TextView.class);
    target.dialogMessage = Utils.findRequiredViewAsType(source, R.id.dialogMessage, "field 'dialogMessage'", TextView.class);
  }

  @Override
  public void unbind() {
    AppLockActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.dialogLink = null;
    target.dialogMessage = null;
  }
}
