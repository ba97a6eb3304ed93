package ch.abacus.android.abaclik2.dashboard;

import android.view.View;

import ch.abacus.android.abaclik2.data.AbaCliKAccount;

/**
 * Reacts to the user's actions on a dashboard tile and fills the tile's views.
 */
public interface DashboardTileListener {

    /**
     * The tile itself was clicked.
     */
    void onClickOpen(AbaCliKAccount account, View view, DashboardTile tile);

    /**
     * The tile's add button was clicked.
     */
    void onClickAdd(AbaCliKAccount account, View view, DashboardTile tile);

    /**
     * The tile's add button was long-clicked. Returns true if the click was consumed.
     */
    boolean onLongClickAdd(AbaCliKAccount account, View view, DashboardTile tile);

    /**
     * Sets up the tile's content.
     */
    void onRefresh(AbaCliKAccount account, View view, DashboardTile tile);

    /**
     * Called periodically to update a running timer on the tile.
     */
    void onRefreshTimer(AbaCliKAccount account, View view, DashboardTile tile);

    void onRefreshPreferences(boolean showTimesheet, boolean showScanner, boolean showInOutTimer);
}
