/*
 * ButterKnife view binding for PaymentMediumDetailsActivity. The constructors find the bank text,
 * card expiration row and card number row, either in the window's decor view or in a given root,
 * and assign them to the activity's fields. findRequiredView and findRequiredViewAsType throw if
 * an id is missing from the layout. unbind clears these fields before the superclass clears its
 * own.
 */
package ch.abacus.android.abaclik2.activity.paymentmedium;

import android.view.View;
import android.widget.TextView;

import butterknife.internal.Utils;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.activity.base.AbaCliKActivity_ViewBinding;

public class PaymentMediumDetailsActivity_ViewBinding extends AbaCliKActivity_ViewBinding {
  private PaymentMediumDetailsActivity target;

  public PaymentMediumDetailsActivity_ViewBinding(PaymentMediumDetailsActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public PaymentMediumDetailsActivity_ViewBinding(PaymentMediumDetailsActivity target, View source) {
    super(target, source);

    this.target = target;

    target.bankText = Utils.findRequiredViewAsType(source, R.id.bank_text, "field 'bankText'", TextView.class);
    target.cardExpirationRow = Utils.findRequiredView(source, R.id.card_expiration_row, "field 'cardExpirationRow'");
    target.cardNumberRow = Utils.findRequiredView(source, R.id.card_number_row, "field 'cardNumberRow'");
  }

  @Override
  public void unbind() {
    PaymentMediumDetailsActivity target = this.target;
    // A second unbind throws, because target is set to null on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.bankText = null;
    target.cardExpirationRow = null;
    target.cardNumberRow = null;

    super.unbind();
  }
}
