/*
 * Finds the fragment's swipe-refresh layout and recycler view in the inflated root and assigns
 * them to its fields, throwing if either is missing. unbind nulls both fields and may be called
 * only once.
 */
package ch.abacus.android.abainbox.activities.peng.showpromptlist;

import android.view.View;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.widget.RecyclerView;

public class ShowPromptListFragment_ViewBinding implements Unbinder {
  private ShowPromptListFragment target;

  public ShowPromptListFragment_ViewBinding(ShowPromptListFragment target, View source) {
    this.target = target;

    target.m_SwipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.fragment_show_promptlist_refresh_layout_items, "field 'm_SwipeRefreshLayout'", SwipeRefreshLayout.class);
    target.m_RecyclerItems = Utils.findRequiredViewAsType(source, R.id.fragment_show_promptlist_recycler_view, "field 'm_RecyclerItems'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    ShowPromptListFragment target = this.target;
    // A null target means unbind already ran, so a second call throws instead of clearing again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.m_SwipeRefreshLayout = null;
    target.m_RecyclerItems = null;
  }
}
