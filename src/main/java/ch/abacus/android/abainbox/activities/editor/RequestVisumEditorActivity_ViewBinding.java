/*
 * Binds the details TextView and the reply EditText of RequestVisumEditorActivity to their layout
 * ids, after the base binding has bound the base-class views.
 */
package ch.abacus.android.abainbox.activities.editor;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.internal.Utils;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.activity.base.AbaCliKActivity_ViewBinding;

public class RequestVisumEditorActivity_ViewBinding extends AbaCliKActivity_ViewBinding {
  private RequestVisumEditorActivity target;

  public RequestVisumEditorActivity_ViewBinding(RequestVisumEditorActivity target) {
    // Without an explicit view, the window's decor view is searched, so the content layout must
    // already be set.
    this(target, target.getWindow().getDecorView());
  }

  public RequestVisumEditorActivity_ViewBinding(RequestVisumEditorActivity target, View source) {
    super(target, source);

    this.target = target;

    // findRequiredViewAsType throws when the id is missing or the view has another type, and the
    // message names the field.
    target.m_TextViewDetails = Utils.findRequiredViewAsType(source, R.id.activity_requestvisum_editor_textview_details, "field 'm_TextViewDetails'", TextView.class);
    target.m_EditText = Utils.findRequiredViewAsType(source, R.id.activity_requestvisum_editor_edittext, "field 'm_EditText'", EditText.class);
  }

  @Override
  public void unbind() {
    RequestVisumEditorActivity target = this.target;
    // A second unbind throws, because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.m_TextViewDetails = null;
    target.m_EditText = null;

    super.unbind();
  }
}
