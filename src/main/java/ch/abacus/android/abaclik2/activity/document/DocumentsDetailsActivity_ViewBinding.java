/*
 * Butter Knife binding for the document details activity. It adds the attachments container and
 * its RecyclerView to the views the base activity binding already sets up.
 */
package ch.abacus.android.abaclik2.activity.document;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.Utils;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.activity.base.AbaCliKActivity_ViewBinding;

public class DocumentsDetailsActivity_ViewBinding extends AbaCliKActivity_ViewBinding {
  private DocumentsDetailsActivity target;

  public DocumentsDetailsActivity_ViewBinding(DocumentsDetailsActivity target) {
    // Without an explicit source view, the views are looked up from the activity window's decor
    // view.
    this(target, target.getWindow().getDecorView());
  }

  public DocumentsDetailsActivity_ViewBinding(DocumentsDetailsActivity target, View source) {
    // The base binding runs first, so the inherited views are bound before these two.
    super(target, source);

    this.target = target;

    target.attachmentsLayout = Utils.findRequiredViewAsType(source, R.id.attachments, "field 'attachmentsLayout'", ViewGroup.class);
    target.attachmentsList = Utils.findRequiredViewAsType(source, R.id.attachmentsList, "field 'attachmentsList'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    DocumentsDetailsActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.attachmentsLayout = null;
    target.attachmentsList = null;

    // This class clears its own fields and drops target before the base binding clears its own. A
    // second unbind throws because target is already null.
    super.unbind();
  }
}
