/*
 * Binds the fragment's field container view from the given source view when constructed and clears
 * it on unbind. A second unbind throws IllegalStateException, because the first one drops the
 * target reference.
 */
package ch.abacus.android.abainbox.activities.peng.datarecord;

import android.view.View;
import android.view.ViewGroup;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import ch.abacus.android.abaclik2.R;

public class SimpleEditorFragment_ViewBinding implements Unbinder {
  private SimpleEditorFragment target;

  public SimpleEditorFragment_ViewBinding(SimpleEditorFragment target, View source) {
    this.target = target;

    target.m_LayoutFields = Utils.findRequiredViewAsType(source, R.id.fragment_process_simple_editor_fields, "field 'm_LayoutFields'", ViewGroup.class);
  }

  @Override
  public void unbind() {
    SimpleEditorFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.m_LayoutFields = null;
  }
}
