package ch.abacus.android.abaclik2.dashboard;

import ch.abacus.android.abaclik2.data.AbaCliKAccount;

import java.util.List;

/**
 * Supplies the dashboard tiles of one kind.
 */
public interface DashboardTileProvider {

    /**
     * True if the tile is one of the provider's static tiles, which are kept in a layout even when
     * not provided dynamically.
     */
    boolean isStatic(DashboardTile tile);

    /**
     * Returns the static tile with the given id.
     */
    DashboardTile provideStatic(AbaCliKAccount account, String id);

    /**
     * Returns the tiles that depend on the account's current configuration.
     */
    List<DashboardTile> provideDynamic(AbaCliKAccount account);

    /**
     * Sets the runtime fields (layout, listener) of a tile loaded from a stored layout. Returns
     * false if the tile is not one of this provider's.
     */
    boolean restore(DashboardTile tile);
}
