/*
 * Connects the views of the message editor layout to the view fields of MessageEditorActivity, in
 * the Butter Knife style of generated bindings. The constructor first lets the base binding fill
 * the inherited fields, then looks up each required view by id. unbind clears the fields again and
 * then calls the base unbind.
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

public class MessageEditorActivity_ViewBinding extends AbaCliKActivity_ViewBinding {
  private MessageEditorActivity target;

  public MessageEditorActivity_ViewBinding(MessageEditorActivity target) {
    // Without an explicit root, the window's decor view is used as the view tree to search.
    this(target, target.getWindow().getDecorView());
  }

  public MessageEditorActivity_ViewBinding(MessageEditorActivity target, View source) {
    // The base binding runs first, so inherited fields are ready before this class's own fields
    // are set.
    super(target, source);

    this.target = target;

    // Each lookup throws if the id is missing or the view is not of the given type. The quoted
    // field name only appears in that error message.
    target.m_LayoutAccount = Utils.findRequiredViewAsType(source, R.id.message_editor_layout_account, "field 'm_LayoutAccount'", ViewGroup.class);
    target.m_Spinner_Account = Utils.findRequiredViewAsType(source, R.id.message_editor_spinner_account, "field 'm_Spinner_Account'", Spinner.class);
    target.m_EditTextSubject = Utils.findRequiredViewAsType(source, R.id.message_editor_edittext_subject, "field 'm_EditTextSubject'", EditText.class);
    target.m_CheckBoxReceipt = Utils.findRequiredViewAsType(source, R.id.message_editor_checkbox_receipt, "field 'm_CheckBoxReceipt'", CheckBox.class);
    target.m_LayoutAttachments = Utils.findRequiredViewAsType(source, R.id.message_editor_layout_attachments, "field 'm_LayoutAttachments'", ViewGroup.class);
    target.m_LayoutTo = Utils.findRequiredViewAsType(source, R.id.message_editor_layout_to, "field 'm_LayoutTo'", ViewGroup.class);
    target.m_EditTextBody = Utils.findRequiredViewAsType(source, R.id.message_editor_edittext_body, "field 'm_EditTextBody'", EditText.class);
  }

  @Override
  public void unbind() {
    MessageEditorActivity target = this.target;
    // Clearing target first makes a second unbind throw instead of silently running again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.m_LayoutAccount = null;
    target.m_Spinner_Account = null;
    target.m_EditTextSubject = null;
    target.m_CheckBoxReceipt = null;
    target.m_LayoutAttachments = null;
    target.m_LayoutTo = null;
    target.m_EditTextBody = null;

    super.unbind();
  }
}
