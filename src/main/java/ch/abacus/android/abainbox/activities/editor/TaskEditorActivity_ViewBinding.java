/*
 * ButterKnife binding that fills the thirteen @BindView fields of TaskEditorActivity from a view
 * tree and clears them again. The one-argument constructor uses the window's decor view as the
 * root. The two-argument constructor lets the parent binding bind its fields first, then finds
 * each id and casts the view to the field's type. findRequiredViewAsType throws if a view is
 * missing or has the wrong type, and puts the field name into the message. unbind nulls the same
 * fields and then calls the parent, and it may run only once.
 */
package ch.abacus.android.abainbox.activities.editor;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import butterknife.internal.Utils;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.activity.base.AbaCliKActivity_ViewBinding;

public class TaskEditorActivity_ViewBinding extends AbaCliKActivity_ViewBinding {
    private TaskEditorActivity target;

    public TaskEditorActivity_ViewBinding(TaskEditorActivity target) {
        // The decor view is the root of the whole window, so every id in the activity's content
        // can be found from it.
        this(target, target.getWindow().getDecorView());
    }

    public TaskEditorActivity_ViewBinding(TaskEditorActivity target, View source) {
        // The parent binds its own fields before this class binds the editor's fields.
        super(target, source);

        // The target is kept so that unbind can reach it; a null value later marks the binding as
        // already cleared.
        this.target = target;

        target.m_LayoutAccount = Utils.findRequiredViewAsType(source, R.id.task_editor_layout_account, "field 'm_LayoutAccount'", ViewGroup.class);
        target.m_Spinner_Account = Utils.findRequiredViewAsType(source, R.id.task_editor_spinner_account, "field 'm_Spinner_Account'", Spinner.class);
        target.m_EditTextSubject = Utils.findRequiredViewAsType(source, R.id.task_editor_edittext_subject, "field 'm_EditTextSubject'", EditText.class);
        target.m_CheckBoxReceipt = Utils.findRequiredViewAsType(source, R.id.task_editor_checkbox_receipt, "field 'm_CheckBoxReceipt'", CheckBox.class);
        target.m_LayoutResponsibility = Utils.findRequiredViewAsType(source, R.id.task_editor_layout_responsibility, "field 'm_LayoutResponsibility'", ViewGroup.class);
        target.m_Spinner_Responsibility = Utils.findRequiredViewAsType(source, R.id.task_editor_spinner_responsibility, "field 'm_Spinner_Responsibility'", Spinner.class);
        target.m_LayoutDueDate = Utils.findRequiredViewAsType(source, R.id.task_editor_layout_due_date, "field 'm_LayoutDueDate'", ViewGroup.class);
        target.m_EditTextDueDate = Utils.findRequiredViewAsType(source, R.id.task_editor_edittext_due_date, "field 'm_EditTextDueDate'", EditText.class);
        target.m_LayoutStartDate = Utils.findRequiredViewAsType(source, R.id.task_editor_layout_start_date, "field 'm_LayoutStartDate'", ViewGroup.class);
        target.m_EditTextStartDate = Utils.findRequiredViewAsType(source, R.id.task_editor_edittext_start_date, "field 'm_EditTextStartDate'", EditText.class);
        target.m_LayoutAttachments = Utils.findRequiredViewAsType(source, R.id.task_editor_layout_attachments, "field 'm_LayoutAttachments'", ViewGroup.class);
        target.m_LayoutTo = Utils.findRequiredViewAsType(source, R.id.task_editor_layout_to, "field 'm_LayoutTo'", ViewGroup.class);
        target.m_EditTextBody = Utils.findRequiredViewAsType(source, R.id.task_editor_edittext_body, "field 'm_EditTextBody'", EditText.class);
    }

    @Override
    public void unbind() {
        TaskEditorActivity target = this.target;
        // A second unbind throws instead of silently doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // The target is cleared before its fields, so a repeated call fails at the check above.
        this.target = null;

        target.m_LayoutAccount = null;
        target.m_Spinner_Account = null;
        target.m_EditTextSubject = null;
        target.m_CheckBoxReceipt = null;
        target.m_LayoutResponsibility = null;
        target.m_Spinner_Responsibility = null;
        target.m_LayoutDueDate = null;
        target.m_EditTextDueDate = null;
        target.m_LayoutStartDate = null;
        target.m_EditTextStartDate = null;
        target.m_LayoutAttachments = null;
        target.m_LayoutTo = null;
        target.m_EditTextBody = null;

        // The parent is unbound last, the reverse of the order used in the constructor.
        super.unbind();
    }
}
