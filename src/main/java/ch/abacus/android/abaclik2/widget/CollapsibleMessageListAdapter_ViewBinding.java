/*
 * Attaches a CollapsibleMessageListAdapter to its views. The constructor looks up each of the five
 * child views by ID under the given root and assigns it to the matching field, and unbind clears
 * them again. The description strings name the field in the error that findRequiredViewAsType
 * raises when a view is missing or of the wrong type.
 */
package ch.abacus.android.abaclik2.widget;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.lib.widget.IconView;

public class CollapsibleMessageListAdapter_ViewBinding implements Unbinder {
  private CollapsibleMessageListAdapter target;

  @UiThread
  public CollapsibleMessageListAdapter_ViewBinding(CollapsibleMessageListAdapter target, View source) {
    this.target = target;

    target.collapsibleMessageListStatusIcon = Utils.findRequiredViewAsType(source, R.id.collapsibleMessageListStatusIcon, "field 'collapsibleMessageListStatusIcon'", IconView.class);
    target.collapsibleMessageListHeader = Utils.findRequiredViewAsType(source, R.id.collapsibleMessageListHeader, "field 'collapsibleMessageListHeader'", ViewGroup.class);
    target.collapsibleMessageListTitle = Utils.findRequiredViewAsType(source, R.id.collapsibleMessageListTitle, "field 'collapsibleMessageListTitle'", TextView.class);
    target.collapsibleMessageListCollapseExpandIcon = Utils.findRequiredViewAsType(source, R.id.collapsibleMessageListCollapseExpandIcon, "field 'collapsibleMessageListCollapseExpandIcon'", IconView.class);
    target.collapsibleMessageListContentLayout = Utils.findRequiredViewAsType(source, R.id.collapsibleMessageListContentLayout, "field 'collapsibleMessageListContentLayout'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CollapsibleMessageListAdapter target = this.target;
    // A second unbind fails instead of passing silently, because the first unbind set target to
    // null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // After this, the adapter's view fields are null, so its update methods cannot run until it is
    // bound again.
    this.target = null;

    target.collapsibleMessageListStatusIcon = null;
    target.collapsibleMessageListHeader = null;
    target.collapsibleMessageListTitle = null;
    target.collapsibleMessageListCollapseExpandIcon = null;
    target.collapsibleMessageListContentLayout = null;
  }
}
