/*
 * Connects the fourth wizard page to its layout by sending debounced clicks on the close button to
 * onClickClose; the page has no bound fields. unbind drops the listener and can run only once: a
 * second call throws IllegalStateException.
 */
package ch.abacus.android.abaclik2.activity.transfer;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import ch.abacus.android.abaclik2.R;

public class DataImportActivity$WizardStep4_ViewBinding implements Unbinder {
  private DataImportActivity.WizardStep4 target;

  private View view2131230823;

  public DataImportActivity$WizardStep4_ViewBinding(DataImportActivity.WizardStep4 target,
      View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.buttonClose, "method 'onClickClose'");
    // Held only so unbind can clear the close button's listener.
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
    DataImportActivity.WizardStep4 target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    view2131230823.setOnClickListener(null);
    view2131230823 = null;
  }
}
