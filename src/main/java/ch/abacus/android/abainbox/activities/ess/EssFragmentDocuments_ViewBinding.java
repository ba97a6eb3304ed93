/*
 * Looks up the fragment's swipe-refresh layout and recycler view under the given root view, and
 * clears both on unbind.
 */
package ch.abacus.android.abainbox.activities.ess;

import android.view.View;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.widget.RecyclerView;

public class EssFragmentDocuments_ViewBinding implements Unbinder {
    private EssFragmentDocuments target;

    public EssFragmentDocuments_ViewBinding(EssFragmentDocuments essFragmentDocuments, View view) {
        this.target = essFragmentDocuments;
        // Both views are required: a missing id or a wrong type throws, and the message names the
        // field.
        essFragmentDocuments.m_SwipeRefreshLayout = Utils.findRequiredViewAsType(view, R.id.fragment_ess_documents_swipe_refresh_layout, "field 'm_SwipeRefreshLayout'", SwipeRefreshLayout.class);
        essFragmentDocuments.m_RecyclerView = Utils.findRequiredViewAsType(view, R.id.fragment_ess_documents_recycler_view, "field 'm_RecyclerView'", RecyclerView.class);
    }

    @Override // butterknife.Unbinder
    public void unbind() {
        EssFragmentDocuments essFragmentDocuments = this.target;
        // Unbinding twice throws. The fields set to null here are what the 20-second timeout in
        // EssFragmentDocuments checks for.
        if (essFragmentDocuments == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;
        essFragmentDocuments.m_SwipeRefreshLayout = null;
        essFragmentDocuments.m_RecyclerView = null;
    }
}
