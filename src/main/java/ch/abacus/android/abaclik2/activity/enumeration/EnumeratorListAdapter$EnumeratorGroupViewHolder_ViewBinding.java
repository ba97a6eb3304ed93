/*
 * Binds the group header holder's three fields to views found under the row's root view, and
 * clears them again. Each lookup uses ButterKnife's Utils, which throws when the view id is absent
 * or the view has the wrong type. unbind reverses the constructor and may run only once.
 */
package ch.abacus.android.abaclik2.activity.enumeration;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.lib.widget.IconView;

public class EnumeratorListAdapter$EnumeratorGroupViewHolder_ViewBinding implements Unbinder {
  private EnumeratorListAdapter.EnumeratorGroupViewHolder target;

  public EnumeratorListAdapter$EnumeratorGroupViewHolder_ViewBinding(
      EnumeratorListAdapter.EnumeratorGroupViewHolder target, View source) {
    this.target = target;

    target.labelText = Utils.findRequiredViewAsType(source, R.id.label_text, "field 'labelText'", TextView.class);
    target.header = Utils.findRequiredView(source, R.id.enumerator_header, "field 'header'");
    target.summaryIcon = Utils.findRequiredViewAsType(source, R.id.summaryIcon, "field 'summaryIcon'", IconView.class);
  }

  @Override
  public void unbind() {
    EnumeratorListAdapter.EnumeratorGroupViewHolder target = this.target;
    // A second unbind fails here because the first call set this.target to null, so a binding can
    // be cleared exactly once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.labelText = null;
    target.header = null;
    target.summaryIcon = null;
  }
}
