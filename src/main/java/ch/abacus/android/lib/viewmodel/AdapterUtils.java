package ch.abacus.android.lib.viewmodel;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ch.abacus.android.lib.viewmodel.recyclerview.RecyclerViewAdapter;

/**
 * Helpers for lists shown through the viewmodel adapters.
 */
public final class AdapterUtils {

    private AdapterUtils() {
    }

    /**
     * Scrolls a list to the row of the first element the visitor accepts, expanding its group if
     * it is collapsed. Nothing happens if no element matches.
     *
     * @param listView   the list showing the adapter
     * @param adapter    the adapter whose elements are searched, in row order
     * @param visitor    accepts the element to scroll to
     * @param rebind     if the row found is bound again, e.g. to show that it was activated
     * @param animate    if the list scrolls smoothly instead of jumping; a row that is already
     *                   completely visible is not scrolled to in that case
     */
    public static <Bean, GroupKey> void scrollToFirstMatching(RecyclerView listView, RecyclerViewAdapter<Bean, GroupKey> adapter, Visitor<Bean> visitor,
                                                              boolean rebind, boolean animate) {
        // a collapsed group of the element found is expanded
        final int position = adapter.findFirstPosition(visitor);
        if (position < 0) {
            return;
        }
        if (rebind) {
            adapter.notifyItemChanged(position);
        }
        if (listView == null) {
            return;
        }
        if (animate) {
            final RecyclerView.LayoutManager layoutManager = listView.getLayoutManager();
            if (layoutManager instanceof LinearLayoutManager) {
                final LinearLayoutManager linear = (LinearLayoutManager) layoutManager;
                if (position >= linear.findFirstCompletelyVisibleItemPosition() && position <= linear.findLastCompletelyVisibleItemPosition()) {
                    return;
                }
            }
            listView.smoothScrollToPosition(position);
        } else {
            listView.scrollToPosition(position);
        }
    }
}
