/*
 * Assigns the signature screen's draw view and name field after the base binding has bound its
 * views. unbind clears those two fields before delegating to the base unbind.
 */
package ch.abacus.android.abaclik2.activity.signature;

import android.view.View;
import android.widget.TextView;

import butterknife.internal.Utils;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.activity.base.AbaCliKActivity_ViewBinding;
import ch.abacus.android.abaclik2.widget.DrawView;

public class SignatureDetailsActivity_ViewBinding extends AbaCliKActivity_ViewBinding {
  private SignatureDetailsActivity target;

  public SignatureDetailsActivity_ViewBinding(SignatureDetailsActivity target) {
    // Views are looked up in the activity window's decor view when no root is given.
    this(target, target.getWindow().getDecorView());
  }

  public SignatureDetailsActivity_ViewBinding(SignatureDetailsActivity target, View source) {
    super(target, source);

    this.target = target;

    // findRequiredViewAsType throws at bind time if the layout lacks the view or the view has
    // another type, rather than leaving the field null.
    target.signatureDrawView = Utils.findRequiredViewAsType(source, R.id.signature_draw_view, "field 'signatureDrawView'", DrawView.class);
    target.signatureName = Utils.findRequiredViewAsType(source, R.id.signature_name, "field 'signatureName'", TextView.class);
  }

  @Override
  public void unbind() {
    SignatureDetailsActivity target = this.target;
    // Only the first unbind succeeds; a second one throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.signatureDrawView = null;
    target.signatureName = null;

    super.unbind();
  }
}
