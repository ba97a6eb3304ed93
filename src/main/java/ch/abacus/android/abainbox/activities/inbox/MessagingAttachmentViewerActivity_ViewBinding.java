/*
 * A ButterKnife view binding that assigns the activity's nine view fields from views found by id
 * under a root view. Required lookups fail when an id is absent or has the wrong type. The base
 * binding runs first through super(target, source). unbind() nulls every field it set and then
 * lets the base binding clear its own. The target is dropped on unbind, so a second unbind()
 * throws instead of running twice.
 */
package ch.abacus.android.abainbox.activities.inbox;

import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

import butterknife.internal.Utils;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.activity.base.AbaCliKActivity_ViewBinding;

public class MessagingAttachmentViewerActivity_ViewBinding extends AbaCliKActivity_ViewBinding {
  private MessagingAttachmentViewerActivity target;

  public MessagingAttachmentViewerActivity_ViewBinding(MessagingAttachmentViewerActivity target) {
    // Without an explicit root, views are looked up under the window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  public MessagingAttachmentViewerActivity_ViewBinding(MessagingAttachmentViewerActivity target,
      View source) {
    // The base activity's bindings are set before this class's fields.
    super(target, source);

    this.target = target;

    // Each lookup names the field, so a missing or mistyped view fails with a message that
    // identifies it.
    target.m_TextViewSubject = Utils.findRequiredViewAsType(source, R.id.activity_inbox_item_subject, "field 'm_TextViewSubject'", TextView.class);
    target.m_TextViewReceived = Utils.findRequiredViewAsType(source, R.id.activity_inbox_item_received, "field 'm_TextViewReceived'", TextView.class);
    target.m_TextViewFrom = Utils.findRequiredViewAsType(source, R.id.activity_inbox_item_from, "field 'm_TextViewFrom'", TextView.class);
    target.m_TextViewTo = Utils.findRequiredViewAsType(source, R.id.activity_inbox_item_to, "field 'm_TextViewTo'", TextView.class);
    target.m_TextViewDueDate = Utils.findRequiredViewAsType(source, R.id.activity_inbox_item_due_date, "field 'm_TextViewDueDate'", TextView.class);
    target.m_TextViewStartDate = Utils.findRequiredViewAsType(source, R.id.activity_inbox_item_start_date, "field 'm_TextViewStartDate'", TextView.class);
    target.m_TextViewBody = Utils.findRequiredViewAsType(source, R.id.activity_inbox_item_body, "field 'm_TextViewBody'", TextView.class);
    target.m_LayoutAttachments = Utils.findRequiredViewAsType(source, R.id.activity_inbox_item_layout_attachments, "field 'm_LayoutAttachments'", ViewGroup.class);
    target.m_ScrollViewAttachments = Utils.findRequiredViewAsType(source, R.id.activity_inbox_item_scrollview_attachments, "field 'm_ScrollViewAttachments'", HorizontalScrollView.class);
  }

  @Override
  public void unbind() {
    MessagingAttachmentViewerActivity target = this.target;
    // The null target marks bindings that are already cleared; repeating unbind() is an error.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.m_TextViewSubject = null;
    target.m_TextViewReceived = null;
    target.m_TextViewFrom = null;
    target.m_TextViewTo = null;
    target.m_TextViewDueDate = null;
    target.m_TextViewStartDate = null;
    target.m_TextViewBody = null;
    target.m_LayoutAttachments = null;
    target.m_ScrollViewAttachments = null;

    // The base binding is cleared after this class's fields.
    super.unbind();
  }
}
