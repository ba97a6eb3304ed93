/*
 * Connects the second wizard page to its layout by sending debounced clicks on the skip button to
 * onClickSkip; no fields are bound. unbind removes that listener once and throws on a repeated
 * call, because target is set to null the first time.
 */
package ch.abacus.android.abaclik2.activity.transfer;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import ch.abacus.android.abaclik2.R;

public class DataImportActivity$WizardStep2_ViewBinding implements Unbinder {
  private DataImportActivity.WizardStep2 target;

  private View view2131230807;

  public DataImportActivity$WizardStep2_ViewBinding(DataImportActivity.WizardStep2 target,
      View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.buttonSkip, "method 'onClickSkip'");
    // Kept only so unbind can remove the listener.
    view2131230807 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickSkip();
      }
    });
  }

  @Override
  public void unbind() {
    DataImportActivity.WizardStep2 target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    view2131230807.setOnClickListener(null);
    view2131230807 = null;
  }
}
