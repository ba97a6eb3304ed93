/*
 * Looks up the five child views of one prompt-list row in the given root and stores them in the
 * view holder's fields, throwing if any is missing or of the wrong type. unbind nulls those fields
 * again and can run only once per binding.
 */
package ch.abacus.android.abainbox.activities.peng.showpromptlist;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import ch.abacus.android.lib.R;
import ch.abacus.android.lib.widget.LayerSliderLayout;

public class PromptListRecyclerAdapter$ViewHolder_ViewBinding implements Unbinder {
  private PromptListRecyclerAdapter.ViewHolder target;

  public PromptListRecyclerAdapter$ViewHolder_ViewBinding(PromptListRecyclerAdapter.ViewHolder target, View source) {
    this.target = target;

    // The slider id comes from the library's resource class, while the three text lines and the
    // checkbox use the app's resource ids.
    target.slider = Utils.findRequiredViewAsType(source, R.id.slider, "field 'slider'", LayerSliderLayout.class);
    target.textViewLine1 = Utils.findRequiredViewAsType(source, ch.abacus.android.abaclik2.R.id.promptlist_item_line1, "field 'textViewLine1'", TextView.class);
    target.textViewLine2 = Utils.findRequiredViewAsType(source, ch.abacus.android.abaclik2.R.id.promptlist_item_line2, "field 'textViewLine2'", TextView.class);
    target.textViewLine3 = Utils.findRequiredViewAsType(source, ch.abacus.android.abaclik2.R.id.promptlist_item_line3, "field 'textViewLine3'", TextView.class);
    target.multiselectCheckbox = Utils.findRequiredViewAsType(source, ch.abacus.android.abaclik2.R.id.promptlist_item_multiselect_checkbox, "field 'multiselectCheckbox'", CheckBox.class);
  }

  @Override
  public void unbind() {
    PromptListRecyclerAdapter.ViewHolder target = this.target;
    // The target reference doubles as the cleared flag, so a second unbind finds it null and
    // throws instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.slider = null;
    target.textViewLine1 = null;
    target.textViewLine2 = null;
    target.textViewLine3 = null;
    target.multiselectCheckbox = null;
  }
}
