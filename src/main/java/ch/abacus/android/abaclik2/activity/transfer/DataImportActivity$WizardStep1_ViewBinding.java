/*
 * Connects the first wizard page to its layout. The constructor stores the account list view in
 * the fragment's accountRecycler field and sends debounced clicks on the continue button to
 * onClickContinue. unbind clears that field and removes the click listener, and it throws if
 * called a second time.
 */
package ch.abacus.android.abaclik2.activity.transfer;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.widget.RecyclerView;

public class DataImportActivity$WizardStep1_ViewBinding implements Unbinder {
  private DataImportActivity.WizardStep1 target;

  private View view2131230810;

  public DataImportActivity$WizardStep1_ViewBinding(DataImportActivity.WizardStep1 target,
      View source) {
    this.target = target;

    View view;
    target.accountRecycler = Utils.findRequiredViewAsType(source, R.id.accountRecycler, "field 'accountRecycler'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.buttonContinue, "method 'onClickContinue'");
    // The button has no field in the fragment, so this reference is the only way unbind can reach
    // it.
    view2131230810 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickContinue();
      }
    });
  }

  @Override
  public void unbind() {
    DataImportActivity.WizardStep1 target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.accountRecycler = null;

    view2131230810.setOnClickListener(null);
    view2131230810 = null;
  }
}
