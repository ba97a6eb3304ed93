package ch.abacus.android.abaclik2.dashboard;

import android.content.Context;
import android.util.AttributeSet;

import ch.abacus.android.abaclik2.widget.StickyScrollView;

/**
 * Scrolling parent of the dashboard grid. The grid's trash can and dragged tile stay in place
 * while the rest scrolls.
 */
public class DashboardScrollView extends StickyScrollView {

    public DashboardScrollView(Context context, AttributeSet attrs) {

        super(context, attrs);
    }
}
