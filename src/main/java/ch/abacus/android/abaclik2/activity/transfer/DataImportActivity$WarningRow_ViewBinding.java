/*
 * Binds a WarningRow view holder to its layout. The constructor fills the details text, icon and
 * warning text fields from the given view, and a debouncing listener makes clicks on the whole
 * warning view call onClick. unbind clears the fields and the click listener once and throws on a
 * second call.
 */
package ch.abacus.android.abaclik2.activity.transfer;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.lib.widget.IconView;

public class DataImportActivity$WarningRow_ViewBinding implements Unbinder {
  private DataImportActivity.WarningRow target;

  private View view2131231009;

  public DataImportActivity$WarningRow_ViewBinding(DataImportActivity.WarningRow target,
      View source) {
    this.target = target;

    View view;
    target.warningDetails = Utils.findRequiredViewAsType(source, R.id.warningDetails, "field 'warningDetails'", TextView.class);
    target.warningIcon = Utils.findRequiredViewAsType(source, R.id.warningIcon, "field 'warningIcon'", IconView.class);
    target.warningText = Utils.findRequiredViewAsType(source, R.id.warningText, "field 'warningText'", TextView.class);
    // The warning view has no field in the holder, so the local reference kept below is the only
    // way unbind can remove its listener.
    view = Utils.findRequiredView(source, R.id.warning, "method 'onClick'");
    view2131231009 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick();
      }
    });
  }

  @Override
  public void unbind() {
    DataImportActivity.WarningRow target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.warningDetails = null;
    target.warningIcon = null;
    target.warningText = null;

    view2131231009.setOnClickListener(null);
    view2131231009 = null;
  }
}
