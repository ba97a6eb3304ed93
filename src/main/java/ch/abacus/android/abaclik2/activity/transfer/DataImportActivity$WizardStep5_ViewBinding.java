/*
 * Connects the fifth wizard page to its layout. The warning list view goes into the fragment's
 * warningRecycler field, and debounced clicks on the close button call onClickClose. unbind clears
 * the field and the listener; a second call throws because target is already null.
 */
package ch.abacus.android.abaclik2.activity.transfer;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.widget.RecyclerView;

public class DataImportActivity$WizardStep5_ViewBinding implements Unbinder {
  private DataImportActivity.WizardStep5 target;

  private View view2131230823;

  public DataImportActivity$WizardStep5_ViewBinding(DataImportActivity.WizardStep5 target,
      View source) {
    this.target = target;

    View view;
    target.warningRecycler = Utils.findRequiredViewAsType(source, R.id.warningRecycler, "field 'warningRecycler'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.buttonClose, "method 'onClickClose'");
    // The close button has no field in the fragment, so unbind uses this reference to detach it.
    view2131230823 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickClose();
      }
    });
  }

  @Override
  public void unbind() {
    DataImportActivity.WizardStep5 target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.warningRecycler = null;

    view2131230823.setOnClickListener(null);
    view2131230823 = null;
  }
}
