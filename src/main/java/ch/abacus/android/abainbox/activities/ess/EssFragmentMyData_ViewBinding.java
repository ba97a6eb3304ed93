/*
 * Binds the fragment's swipe-refresh layout and recycler view by ID with ButterKnife, throwing if
 * either view is missing or of another type. unbind clears both fields and throws if called a
 * second time.
 */
package ch.abacus.android.abainbox.activities.ess;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.widget.RecyclerView;

public class EssFragmentMyData_ViewBinding implements Unbinder {
  private EssFragmentMyData target;

  @UiThread
  public EssFragmentMyData_ViewBinding(EssFragmentMyData target, View source) {
    this.target = target;

    target.m_SwipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.fragment_ess_mydata_swipe_refresh_layout, "field 'm_SwipeRefreshLayout'", SwipeRefreshLayout.class);
    target.m_RecyclerView = Utils.findRequiredViewAsType(source, R.id.fragment_ess_mydata_recycler_view, "field 'm_RecyclerView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    EssFragmentMyData target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.m_SwipeRefreshLayout = null;
    target.m_RecyclerView = null;
  }
}
