/*
 * Finds nine views of InboxItemActivity in a view tree and stores each in its field, from the
 * subject and date labels to the attachment container and its horizontal scroll view. The
 * constructors do the lookups, and unbind clears the same fields and then the base class bindings.
 * A binding can be cleared only once.
 */
package ch.abacus.android.abainbox.activities.inbox;

import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

import butterknife.internal.Utils;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.activity.base.AbaCliKActivity_ViewBinding;

public class InboxItemActivity_ViewBinding extends AbaCliKActivity_ViewBinding
{

    private InboxItemActivity target;

    public InboxItemActivity_ViewBinding( InboxItemActivity target )
    {
        // With no root view given, the window's decor view is searched.
        this( target, target.getWindow().getDecorView() );
    }

    public InboxItemActivity_ViewBinding( InboxItemActivity target, View source )
    {
        super( target, source );

        this.target = target;

        // Each lookup throws when its id is missing or has the wrong type, and the quoted field
        // name appears in that error.
        target.m_TextViewSubject = Utils.findRequiredViewAsType( source, R.id.activity_inbox_item_subject, "field 'm_TextViewSubject'", TextView.class );
        target.m_TextViewReceived = Utils.findRequiredViewAsType( source, R.id.activity_inbox_item_received, "field 'm_TextViewReceived'", TextView.class );
        target.m_TextViewFrom = Utils.findRequiredViewAsType( source, R.id.activity_inbox_item_from, "field 'm_TextViewFrom'", TextView.class );
        target.m_TextViewTo = Utils.findRequiredViewAsType( source, R.id.activity_inbox_item_to, "field 'm_TextViewTo'", TextView.class );
        target.m_TextViewDueDate = Utils.findRequiredViewAsType( source, R.id.activity_inbox_item_due_date, "field 'm_TextViewDueDate'", TextView.class );
        target.m_TextViewStartDate = Utils.findRequiredViewAsType( source, R.id.activity_inbox_item_start_date, "field 'm_TextViewStartDate'", TextView.class );
        target.m_TextViewBody = Utils.findRequiredViewAsType( source, R.id.activity_inbox_item_body, "field 'm_TextViewBody'", TextView.class );
        target.m_LayoutAttachments = Utils.findRequiredViewAsType( source, R.id.activity_inbox_item_layout_attachments, "field 'm_LayoutAttachments'", ViewGroup.class );
        target.m_ScrollViewAttachments = Utils.findRequiredViewAsType( source, R.id.activity_inbox_item_scrollview_attachments, "field 'm_ScrollViewAttachments'", HorizontalScrollView.class );
    }

    @Override
    public void unbind()
    {
        InboxItemActivity target = this.target;
        if ( target == null )
        {
            throw new IllegalStateException( "Bindings already cleared." );
        }
        // Clearing the target first makes any second unbind call throw the exception above.
        this.target = null;

        // All nine fields are set to null so the activity holds no views after unbinding.
        target.m_TextViewSubject = null;
        target.m_TextViewReceived = null;
        target.m_TextViewFrom = null;
        target.m_TextViewTo = null;
        target.m_TextViewDueDate = null;
        target.m_TextViewStartDate = null;
        target.m_TextViewBody = null;
        target.m_LayoutAttachments = null;
        target.m_ScrollViewAttachments = null;

        // The base class bindings are released after this class's own fields.
        super.unbind();
    }

}
