/*
 * The contract a DashboardGrid uses to read grid dimensions and spacing, to create tile and trash
 * views, and to report a tile move, trash or refresh back to the model.
 */
package ch.abacus.android.abaclik2.dashboard;

import android.view.View;
import android.view.ViewGroup;

public interface DashboardAdapter {

    int getColumnCount();

    int getColumnSpacing();

    int getRowCount();

    int getRowSpacing();

    int getInset();

    /**
     * Returns the tile's cell coordinates; Dashboard.scrollToTile reads index 1 as the row.
     */
    int[] locate(View tile);

    /**
     * The implementation returns null for an empty cell.
     */
    View map(ViewGroup grid, int columnIndex, int rowIndex);

    View mapTrash(ViewGroup grid);

    void move(View tile, int columnIndex, int rowIndex);

    void refresh(View tile);

    void refreshPreferences(View tile, boolean haveDetailScreens, boolean showListCount, boolean useHierarchicalListViews);

    void refreshTimer(View tile);

    void trash(View trash);

    boolean isMutable();
}
