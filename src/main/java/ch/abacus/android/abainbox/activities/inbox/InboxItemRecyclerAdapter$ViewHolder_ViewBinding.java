/*
 * Looks up each view of one inbox list row by resource id and stores it in the matching field of
 * the row's ViewHolder, then clears those fields again on unbind. The constructor does every
 * lookup at once from the row's root view and keeps the holder, so that unbind can null the same
 * fields later. Unbind may run only once per binding: a second call finds the stored holder
 * already cleared and throws.
 */
package ch.abacus.android.abainbox.activities.inbox;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import ch.abacus.android.lib.R;
import ch.abacus.android.lib.widget.IconButton;
import ch.abacus.android.lib.widget.IconView;
import ch.abacus.android.lib.widget.LayerSliderLayout;

public class InboxItemRecyclerAdapter$ViewHolder_ViewBinding implements Unbinder
{
  /**
   * Holder whose fields were filled by the constructor; it becomes null once unbind has run, which
   * is how a repeated unbind is detected.
   */
  private InboxItemRecyclerAdapter.ViewHolder target;

  public InboxItemRecyclerAdapter$ViewHolder_ViewBinding(InboxItemRecyclerAdapter.ViewHolder target, View source)
  {
    this.target = target;

    // Each lookup searches the row view for the id and casts the result to the given class; the
    // string names the field in the exception raised when the view is missing or has another type.
    // The slider id comes from the library's resource class, and the other ids come from the app's
    // resource class.
    target.slider = Utils.findRequiredViewAsType(source, R.id.slider, "field 'slider'", LayerSliderLayout.class);
    target.priority = Utils.findRequiredViewAsType(source, ch.abacus.android.abaclik2.R.id.inbox_item_priority, "field 'priority'", ImageView.class);
    target.iconViewHasAttachment = Utils.findRequiredViewAsType(source, ch.abacus.android.abaclik2.R.id.inbox_item_has_attachment, "field 'iconViewHasAttachment'", IconView.class);
    target.textViewSubject = Utils.findRequiredViewAsType(source, ch.abacus.android.abaclik2.R.id.inbox_item_subject, "field 'textViewSubject'", TextView.class);
    target.textViewFrom = Utils.findRequiredViewAsType(source, ch.abacus.android.abaclik2.R.id.inbox_item_from, "field 'textViewFrom'", TextView.class);
    target.textViewReceived = Utils.findRequiredViewAsType(source, ch.abacus.android.abaclik2.R.id.inbox_item_received, "field 'textViewReceived'", TextView.class);
    target.textViewBody = Utils.findRequiredViewAsType(source, ch.abacus.android.abaclik2.R.id.inbox_item_body, "field 'textViewBody'", TextView.class);
    target.multiselectCheckbox = Utils.findRequiredViewAsType(source, ch.abacus.android.abaclik2.R.id.inbox_item_multiselect_checkbox, "field 'multiselectCheckbox'", CheckBox.class);
    target.buttonForward = Utils.findRequiredViewAsType(source, ch.abacus.android.abaclik2.R.id.inbox_item_button_forward, "field 'buttonForward'", IconButton.class);
    target.buttonReplyAll = Utils.findRequiredViewAsType(source, ch.abacus.android.abaclik2.R.id.inbox_item_button_reply_all, "field 'buttonReplyAll'", IconButton.class);
    target.buttonReply = Utils.findRequiredViewAsType(source, ch.abacus.android.abaclik2.R.id.inbox_item_button_reply, "field 'buttonReply'", IconButton.class);
    target.buttonReject = Utils.findRequiredViewAsType(source, ch.abacus.android.abaclik2.R.id.inbox_item_button_reject, "field 'buttonReject'", IconButton.class);
    target.buttonAccept = Utils.findRequiredViewAsType(source, ch.abacus.android.abaclik2.R.id.inbox_item_button_accept, "field 'buttonAccept'", IconButton.class);
    target.buttonComplete = Utils.findRequiredViewAsType(source, ch.abacus.android.abaclik2.R.id.inbox_item_button_complete, "field 'buttonComplete'", IconButton.class);
    target.buttonDelete = Utils.findRequiredViewAsType(source, ch.abacus.android.abaclik2.R.id.inbox_item_button_delete, "field 'buttonDelete'", IconButton.class);
  }

  @Override
  public void unbind()
  {
    // Read into a local because the field is nulled below, while the holder is still needed to
    // clear its view fields.
    InboxItemRecyclerAdapter.ViewHolder target = this.target;

    if (target == null)
    {
      throw new IllegalStateException("Bindings already cleared.");
    }

    // Cleared before the view fields so that any later unbind call throws instead of repeating the
    // work.
    this.target = null;

    // Dropping these references lets the row's views be released even if the holder object itself
    // stays reachable.
    target.slider = null;
    target.priority = null;
    target.iconViewHasAttachment = null;
    target.textViewSubject = null;
    target.textViewFrom = null;
    target.textViewReceived = null;
    target.textViewBody = null;
    target.multiselectCheckbox = null;
    target.buttonForward = null;
    target.buttonReplyAll = null;
    target.buttonReply = null;
    target.buttonReject = null;
    target.buttonAccept = null;
    target.buttonComplete = null;
    target.buttonDelete = null;
  }
}
