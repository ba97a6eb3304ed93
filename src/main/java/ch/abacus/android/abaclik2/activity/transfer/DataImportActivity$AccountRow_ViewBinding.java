/*
 * Binds an AccountRow view holder to its row layout with ButterKnife. The constructor looks up the
 * name text and the switch in the given view, stores them in the holder's fields and sends every
 * checked change of the switch to onSwitch. unbind reverses this once, clearing the fields and the
 * listener.
 */
package ch.abacus.android.abaclik2.activity.transfer;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import ch.abacus.android.abaclik2.R;

public class DataImportActivity$AccountRow_ViewBinding implements Unbinder {
  private DataImportActivity.AccountRow target;

  private View view2131230760;

  public DataImportActivity$AccountRow_ViewBinding(DataImportActivity.AccountRow target,
      View source) {
    this.target = target;

    View view;
    target.accountName = Utils.findRequiredViewAsType(source, R.id.accountName, "field 'accountName'", TextView.class);
    view = Utils.findRequiredView(source, R.id.accountSwitch, "field 'accountSwitch' and method 'onSwitch'");
    target.accountSwitch = Utils.castView(view, R.id.accountSwitch, "field 'accountSwitch'", Switch.class);
    // Kept so unbind can still detach the listener after the holder's own switch field has been
    // cleared.
    view2131230760 = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton p0, boolean p1) {
        target.onSwitch(p1);
      }
    });
  }

  @Override
  public void unbind() {
    DataImportActivity.AccountRow target = this.target;
    // A second unbind call fails here because the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.accountName = null;
    target.accountSwitch = null;

    ((CompoundButton) view2131230760).setOnCheckedChangeListener(null);
    view2131230760 = null;
  }
}
