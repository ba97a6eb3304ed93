/*
 * Connects an AddressListAdapter.ApproverViewHolder to its row layout. It looks up the name label,
 * the details text and the clickable row by id, and it sends row taps to the holder's onClick.
 * unbind clears those references and the click listener again and may run only once per binding.
 */
package ch.abacus.android.abainbox.activities.ess.absence;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import ch.abacus.android.abaclik2.R;

public class AddressListAdapter$ApproverViewHolder_ViewBinding implements Unbinder {
  private AddressListAdapter.ApproverViewHolder target;

  private View approverItemView;

  public AddressListAdapter$ApproverViewHolder_ViewBinding(final AddressListAdapter.ApproverViewHolder target, View source) {
    this.target = target;

    View view;
    // The required lookup throws if the id is missing or the view has another type, and the quoted
    // field name goes into that message.
    target.addressNameTextView = Utils.findRequiredViewAsType(source, R.id.address_name_label, "field 'addressNameTextView'", TextView.class);
    target.addressDetailsTextView = Utils.findRequiredViewAsType(source, R.id.address_details_text, "field 'addressDetailsTextView'", TextView.class);
    view = Utils.findRequiredView(source, R.id.approverItem, "method 'onClick'");
    approverItemView = view;
    // The debouncing listener drops a tap that follows too soon after the previous one, so a
    // double tap does not select twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick();
      }
    });
  }

  @Override
  public void unbind() {
    AddressListAdapter.ApproverViewHolder target = this.target;
    // A second unbind throws, because target was already nulled by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.addressNameTextView = null;
    target.addressDetailsTextView = null;

    // Removing the listener stops the row view from keeping the holder alive through the anonymous
    // listener.
    approverItemView.setOnClickListener(null);
    approverItemView = null;
  }
}
