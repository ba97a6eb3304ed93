/*
 * Connects the two view fields of ApprovalReplyEditorActivity to views in its layout, on top of
 * the bindings of AbaCliKActivity_ViewBinding, and clears them again in unbind.
 */
package ch.abacus.android.abainbox.activities.editor;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.internal.Utils;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.activity.base.AbaCliKActivity_ViewBinding;

public class ApprovalReplyEditorActivity_ViewBinding extends AbaCliKActivity_ViewBinding
{
    private ApprovalReplyEditorActivity target;

    /**
     * Uses the window's decor view as the root in which to search for the views.
     */
    public ApprovalReplyEditorActivity_ViewBinding(ApprovalReplyEditorActivity target)
    {
        this(target, target.getWindow().getDecorView());
    }

    public ApprovalReplyEditorActivity_ViewBinding(ApprovalReplyEditorActivity target, View source)
    {
        super(target, source);

        this.target = target;

        // Both lookups require the view to exist with the given type; the quoted field text names
        // the field when a lookup fails.
        target.m_TextViewDetails = Utils.findRequiredViewAsType(source,
                                                                        R.id.activity_approval_reply_editor_textview_details,
                                                                        "field 'm_TextViewDetails'",
                                                                        TextView.class);
        target.m_EditText = Utils.findRequiredViewAsType(source,
                                                                 R.id.activity_approval_reply_editor_edittext,
                                                                 "field 'm_EditText'",
                                                                 EditText.class);
    }

    @Override
    public void unbind()
    {
        ApprovalReplyEditorActivity target = this.target;
        // A second unbind throws, because the first call clears target.
        if (target == null)
        {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.m_TextViewDetails = null;
        target.m_EditText = null;

        // The subclass fields are cleared before the superclass bindings are released.
        super.unbind();
    }
}
