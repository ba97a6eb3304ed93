/*
 * Binds the wizard view of DataImportActivity after the base activity's bindings, and clears it
 * again on unbind.
 */
package ch.abacus.android.abaclik2.activity.transfer;

import android.view.View;

import butterknife.internal.Utils;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.activity.base.AbaCliKActivity_ViewBinding;
import ch.abacus.android.abaclik2.widget.Wizard;

public class DataImportActivity_ViewBinding extends AbaCliKActivity_ViewBinding {
  private DataImportActivity target;

  public DataImportActivity_ViewBinding(DataImportActivity target) {
    // Uses the window's decor view as the root for the view lookups.
    this(target, target.getWindow().getDecorView());
  }

  public DataImportActivity_ViewBinding(DataImportActivity target, View source) {
    super(target, source);

    this.target = target;

    // Fails at bind time if the layout has no view with R.id.wizard or if it is not a Wizard.
    target.wizard = Utils.findRequiredViewAsType(source, R.id.wizard, "field 'wizard'", Wizard.class);
  }

  @Override
  public void unbind() {
    DataImportActivity target = this.target;
    // A second unbind throws because the target has already been cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.wizard = null;

    // The base bindings are released after this class's own field is cleared.
    super.unbind();
  }
}
