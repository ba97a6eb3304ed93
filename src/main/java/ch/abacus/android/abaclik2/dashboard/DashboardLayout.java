package ch.abacus.android.abaclik2.dashboard;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Visible tiles are stored row by row in a flat list, GRID_COLUMNS per row, and null marks an
 * empty cell. Index i is column i % 2, row i / 2, so index 5 is [1, 2].
 */
public class DashboardLayout {

    /**
     * Number of columns for this layout
     */
	static final int GRID_COLUMNS = 2;
    /**
     * Marks a layout without a valid version
     */
    public static final transient int INVALID_VERSION = -1;
    /**
     * Version info for the layout struct. When updating the tiles,
     * increment this version too!
     */
    public static final transient int VERSION = 5;

    /**
     * all tiles that are set to trash.
     */
    private final ArrayList<DashboardTile> invisibleTiles = new ArrayList<>();
    /**
     * all tiles that are currently visible in the dashboard.
     */
    private final ArrayList<DashboardTile> visibleTiles = new ArrayList<>();

    /**
     * dashboard layout version; defaults to an invalid version
     */
    public int version = INVALID_VERSION;

    /**
     * layouts provided by the app config should not be mutable.
     */
    public boolean mutable = true;

    public boolean isMutable() {
        return mutable;
    }

    public void setMutable(final boolean mutable) {
        this.mutable = mutable;
    }

    /**
     * Adds a tile to the first free space in this layout. Returns the column/row position of the new tile.
     */
    public int[] addTile(final DashboardTile tile) {
	    // make sure to remove it from the trash, if we previously added it and pulled it back again
	    invisibleTiles.remove(tile);
	    // add tile to the first free space
        for (int i = 0; i < visibleTiles.size(); i++) {
            // The first empty cell is reused before the list is extended.
            if (visibleTiles.get(i) == null) {
                visibleTiles.set(i, tile);
                return new int[]{i % GRID_COLUMNS, i / GRID_COLUMNS};
            }
        }
        visibleTiles.add(tile);
        final int i = visibleTiles.size() - 1;
        return new int[]{i % GRID_COLUMNS, i / GRID_COLUMNS};
    }

    /**
     * Rounds up: 5 tiles give 3 rows, 4 tiles give 2.
     */
    public int getRowCount() {
        // no +1 on the offset, otherwise we have an empty row whenever the number
        // of visible tiles can be divided by GRID_COLUMN
        return (visibleTiles.size() + GRID_COLUMNS - 1) / GRID_COLUMNS;
    }

    public DashboardTile getTile(final int col, final int row) {
        final int index = col + row * GRID_COLUMNS;
        // An index past the end reads as an empty cell.
        return index < visibleTiles.size() ? visibleTiles.get(index) : null;
    }

    public List<DashboardTile> getTiles(final boolean includeTrashed) {
        final List<DashboardTile> tiles = new ArrayList<>();
        for (final DashboardTile tile : visibleTiles) {
            // don't add invalid tiles, they are just place holders
            if (tile != null) {
                tiles.add(tile);
            }
        }
        if (includeTrashed) {
            tiles.addAll(invisibleTiles);
        }
        return tiles;
    }

    /**
     * Grows the dashboard layout array to ensure,
     * that [<tt>column</tt>/<tt>row</tt>] is a valid reference.
     */
    private void growTiles(final int column, final int row) {
        // Pads with empty cells. Column 1, row 2 needs size 6.
        while (visibleTiles.size() <= row * GRID_COLUMNS + column) {
            visibleTiles.add(null);
        }
    }

    /**
     * Returns the position for the specified tile.
     */
    public int[] locateTile(final DashboardTile tile) {
        for (int i = 0; i < visibleTiles.size(); i++) {
            // Matches by identity, while replaceTile and removeTile match by equals.
            if (visibleTiles.get(i) == tile) {
                return new int[]{i % GRID_COLUMNS, i / GRID_COLUMNS};
            }
        }
        // Thrown for any tile not among the visible ones, including trashed tiles.
        throw new AssertionError();
    }

    /**
     * Removes the given tile from the dashboard and reduces the layout size if necessary. Check
     * for invalid tiles which are only used as place holders for non-existing tiles at the end of a platform.
     */
    public void removeTile(final DashboardTile tile) {
	    invisibleTiles.remove(tile);
	    // Every equal entry becomes empty. Only trailing empty cells are trimmed, so getRowCount
	    // can shrink while inner holes stay.
	    if (Collections.replaceAll(visibleTiles, tile, null)) {
		    while (!visibleTiles.isEmpty()) {
			    if (visibleTiles.get(visibleTiles.size() - 1) == null) {
				    visibleTiles.remove(visibleTiles.size() - 1);
			    } else {
				    return;
			    }
		    }
	    }
    }

    /**
     * loop through the list of visible and invisible tiles to find the first
     * occurrence of an equal tile to replace it
     * @param newTile to set in the model
     * @return true if a tile was replaced
     */
    boolean replaceTile(final DashboardTile newTile) {
        // Trash is searched first. A tile equal to a trashed one replaces only that entry and
        // stays trashed.
        return (replaceTileIn(newTile, invisibleTiles) || replaceTileIn(newTile, visibleTiles));
    }

    /**
     * replace one tile
     * @param newTile to set in the model
     * @param list the dashboard layout tile list
     * @return true if found and replaced
     */
    private boolean replaceTileIn(final DashboardTile newTile, final List<DashboardTile> list) {
        final int index = list.indexOf(newTile);
        if (index == -1) {
            return false;
        }
        list.set(index, newTile);
        return true;
    }

    public void setTile(final int column, final int row, final DashboardTile tile) {
        growTiles(column, row);
        visibleTiles.set(column + row * GRID_COLUMNS, tile);
    }

    /**
     * Adds the given tile to the trash can, so it will be invisible, but not removed.
     */
    public void trashTile(final DashboardTile tile) {
        // Only appends. The tile stays in visibleTiles, and adding it twice keeps two entries.
        invisibleTiles.add(tile);
    }

}
