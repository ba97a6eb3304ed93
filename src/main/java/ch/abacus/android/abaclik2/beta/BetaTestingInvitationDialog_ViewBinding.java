/*
 * Wires the dialog's invitation text and its two buttons to views found by id in a given source
 * view, and clears them again on unbind. The constructor fills each field, failing when a view is
 * missing or has the wrong type; unbind nulls them.
 */
package ch.abacus.android.abaclik2.beta;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import ch.abacus.android.abaclik2.R;

public class BetaTestingInvitationDialog_ViewBinding implements Unbinder {
  private BetaTestingInvitationDialog target;

  public BetaTestingInvitationDialog_ViewBinding(BetaTestingInvitationDialog target, View source) {
    this.target = target;

    target.invitationText = Utils.findRequiredViewAsType(source, R.id.invitation_text, "field 'invitationText'", TextView.class);
    target.buttonYes = Utils.findRequiredViewAsType(source, R.id.button_yes, "field 'buttonYes'", Button.class);
    target.buttonNo = Utils.findRequiredViewAsType(source, R.id.button_no, "field 'buttonNo'", Button.class);
  }

  @Override
  public void unbind() {
    BetaTestingInvitationDialog target = this.target;
    // A second call throws, because the first call sets target to null below.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.invitationText = null;
    target.buttonYes = null;
    target.buttonNo = null;
  }
}
