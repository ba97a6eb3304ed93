/*
 * Finds the activity's list and refresh views in a given root view, or in the window's decor view
 * by default, and stores them in the activity's fields after the base binding has bound its own
 * views. unbind clears both fields and then the base bindings. A second call to unbind throws
 * IllegalStateException because the target has already been set to null.
 */
package ch.abacus.android.abainbox.activities.inbox;

import android.view.View;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.internal.Utils;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.activity.base.AbaCliKActivity_ViewBinding;
import ch.abacus.android.abaclik2.widget.RecyclerView;

public class InboxItemsActivity_ViewBinding extends AbaCliKActivity_ViewBinding {
	private InboxItemsActivity target;

	public InboxItemsActivity_ViewBinding(InboxItemsActivity target) {
		this(target, target.getWindow().getDecorView());
	}

	public InboxItemsActivity_ViewBinding(InboxItemsActivity target, View source) {
		super(target, source);

		this.target = target;

		// If the id is missing or the view has the wrong type, this throws an exception that names
		// the field.
		target.m_RecyclerItems = Utils.findRequiredViewAsType(source, R.id.activity_inbox_items_recycler_view, "field 'm_RecyclerItems'", RecyclerView.class);
		target.m_SwipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.activity_inbox_items_refresh_layout_items, "field 'm_SwipeRefreshLayout'", SwipeRefreshLayout.class);
	}

	@Override public void unbind() {
		InboxItemsActivity target = this.target;
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.m_RecyclerItems = null;
		target.m_SwipeRefreshLayout = null;

		super.unbind();
	}
}
