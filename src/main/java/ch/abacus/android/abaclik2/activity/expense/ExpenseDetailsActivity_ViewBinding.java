/*
 * Ties three views of the expense details screen to the activity's fields, on top of the views
 * bound by the base AbaCliK activity binding; unbind clears these three and then lets the parent
 * clear its own.
 */
package ch.abacus.android.abaclik2.activity.expense;

import android.view.View;
import android.widget.ViewFlipper;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.Utils;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.activity.base.AbaCliKActivity_ViewBinding;
import ch.abacus.android.lib.widget.InputLayout;

public class ExpenseDetailsActivity_ViewBinding extends AbaCliKActivity_ViewBinding {
  private ExpenseDetailsActivity target;

  public ExpenseDetailsActivity_ViewBinding(ExpenseDetailsActivity target) {
    // With no source given, views are looked up in the activity window's decor view, which holds
    // the whole content layout.
    this(target, target.getWindow().getDecorView());
  }

  public ExpenseDetailsActivity_ViewBinding(ExpenseDetailsActivity target, View source) {
    super(target, source);

    this.target = target;

    target.attachmentsLayout = Utils.findRequiredViewAsType(source, R.id.attachments, "field 'attachmentsLayout'", InputLayout.class);
    target.attachmentsList = Utils.findRequiredViewAsType(source, R.id.attachmentsList, "field 'attachmentsList'", RecyclerView.class);
    target.quantityRow = Utils.findRequiredViewAsType(source, R.id.quantity_row, "field 'quantityRow'", ViewFlipper.class);
  }

  @Override
  public void unbind() {
    ExpenseDetailsActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.attachmentsLayout = null;
    target.attachmentsList = null;
    target.quantityRow = null;

    // The parent unbind runs last, after this class has cleared its target, so a second call fails
    // here before it reaches the parent.
    super.unbind();
  }
}
