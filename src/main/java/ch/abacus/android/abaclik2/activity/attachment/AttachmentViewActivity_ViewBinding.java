/*
 * Connects AttachmentViewActivity to its layout. The constructor looks up the required pager view
 * by id and stores it in the activity's viewPager field, and unbind clears that field before
 * releasing the base class bindings.
 */
package ch.abacus.android.abaclik2.activity.attachment;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import butterknife.internal.Utils;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.activity.base.AbaCliKActivity_ViewBinding;

public class AttachmentViewActivity_ViewBinding extends AbaCliKActivity_ViewBinding {
  private AttachmentViewActivity target;

  public AttachmentViewActivity_ViewBinding(AttachmentViewActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public AttachmentViewActivity_ViewBinding(AttachmentViewActivity target, View source) {
    super(target, source);

    this.target = target;

    target.viewPager = Utils.findRequiredViewAsType(source, R.id.attachmentPager, "field 'viewPager'", ViewPager.class);
  }

  @Override
  public void unbind() {
    AttachmentViewActivity target = this.target;
    // The first unbind nulls target, so a second call fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.viewPager = null;

    super.unbind();
  }
}
