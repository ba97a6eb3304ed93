/*
 * A vertical scroll container with a single DashboardGrid child. It passes adapter, refresh, timer
 * and preference calls through to that grid, and can scroll to a given tile's row.
 */
package ch.abacus.android.abaclik2.dashboard;

import android.content.Context;
import android.util.AttributeSet;

import ch.abacus.android.abaclik2.display.DisplayPrefs;

public class Dashboard extends DashboardScrollView {

    private DashboardGrid grid;

    public Dashboard(Context context, AttributeSet attrs) {

        super(context, attrs);

        // Fill-viewport stretches the grid to at least the visible height, even when its rows are
        // shorter.
        setFillViewport(true);
        setVerticalScrollBarEnabled(false);

        this.grid = new DashboardGrid(context);

        addView(grid);

    }

    public void refresh() {

        grid.refresh();
    }

    public void refreshTimer() {

        grid.refreshTimer();
    }

    /**
     * location[1] is used as the row; the scroll is posted so it runs after layout work already
     * queued on the UI thread.
     */
    public void scrollToTile(final int[] location) {
        //noinspection Convert2MethodRef
        post(() -> scrollTo(0, grid.determineRowPosition(location[1], false)));
    }

    public void setAdapter(DashboardAdapter adapter) {

        grid.setAdapter(adapter);
    }

    public void refreshPreferences(DisplayPrefs prefs) {

        grid.refreshPreferences( prefs);
    }
}
