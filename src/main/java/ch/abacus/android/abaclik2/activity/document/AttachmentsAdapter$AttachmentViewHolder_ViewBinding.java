/*
 * Butter Knife binding that finds the three views of an attachment card inside the given source
 * view and stores them in the view holder's fields. unbind clears them again and may be called
 * only once.
 */
package ch.abacus.android.abaclik2.activity.document;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import ch.abacus.android.abaclik2.R;

public class AttachmentsAdapter$AttachmentViewHolder_ViewBinding implements Unbinder {
  private AttachmentsAdapter.AttachmentViewHolder target;

  public AttachmentsAdapter$AttachmentViewHolder_ViewBinding(AttachmentsAdapter.AttachmentViewHolder target,
      View source) {
    this.target = target;

    // Each find throws if the id is missing from the layout, so a card layout without one of these
    // ids fails when the holder is built, not later.
    target.imagePanel = Utils.findRequiredView(source, R.id.attachment_panel, "field 'imagePanel'");
    target.imageView = Utils.findRequiredViewAsType(source, R.id.attachment_view, "field 'imageView'", ImageView.class);
    target.overlayImageView = Utils.findRequiredViewAsType(source, R.id.attachment_view_overlay, "field 'overlayImageView'", ImageView.class);
  }

  @Override
  public void unbind() {
    AttachmentsAdapter.AttachmentViewHolder target = this.target;
    // A second unbind finds target already null and throws instead of silently passing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imagePanel = null;
    target.imageView = null;
    target.overlayImageView = null;
  }
}
