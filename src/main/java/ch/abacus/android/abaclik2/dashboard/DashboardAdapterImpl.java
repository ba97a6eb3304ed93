/*
 * Connects a DashboardLayout model to tile views for an InboxActivity. The grid always has two
 * columns, all spacing comes from the margin_tile dimension, and the row count comes from the
 * layout. map() inflates a tile's layout and tags the view with its DashboardTile. locate, move,
 * refresh and trash later read the tile back from that tag. Clicks, refreshes and preference
 * changes go to the tile's own listener, and refreshes are skipped when the account is null. The
 * constructor injects the fields through the activity's object graph, so that graph must already
 * exist.
 */
package ch.abacus.android.abaclik2.dashboard;

import android.view.View;
import android.view.ViewGroup;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.activity.inbox.InboxActivity;
import ch.abacus.android.abaclik2.data.AbaCliKAccount;
import ch.abacus.android.abaclik2.data.DaoSession;
import ch.abacus.android.abaclik2.display.DisplayPrefs;
import ch.abacus.android.abaclik2.manager.ItemManager;

import javax.inject.Inject;

public class DashboardAdapterImpl implements DashboardAdapter {

    private final InboxActivity activity;
    private final DashboardLayout layout;
    private final AbaCliKAccount account;

    @Inject
    DisplayPrefs displayPrefs;
    @Inject
    ItemManager itemManager;
    @Inject protected DaoSession daoSession;

    public DashboardAdapterImpl(InboxActivity activity, DashboardLayout layout, AbaCliKAccount account) {

        this.activity = activity;
        this.layout = layout;
        this.account = account;

        // Injection runs last, so displayPrefs, itemManager and daoSession are usable once
        // construction finishes.
        activity.getObjectGraph().inject(this);
    }

    @Override
    public int getColumnCount() {
        // The column count is fixed at 2 whatever the layout holds.
        return 2;
    }

    @Override
    public int getColumnSpacing() {
        // getDimension returns pixels as a float; the cast drops the fraction, for example 12.75
        // becomes 12.
        return (int) activity.getResources().getDimension(R.dimen.margin_tile);
    }

    @Override
    public int getInset() {
        return (int) activity.getResources().getDimension(R.dimen.margin_tile);
    }

    public DashboardLayout getLayout() {

        return layout;
    }

    @Override
    public int getRowCount() {

        return layout.getRowCount();
    }

    @Override
    public int getRowSpacing() {
        return (int) activity.getResources().getDimension(R.dimen.margin_tile);
    }

    @Override
    public int[] locate(View view) {

        // Relies on the tag set by map(); a view whose tag is not a DashboardTile fails the cast.
        return layout.locateTile((DashboardTile) view.getTag());
    }

    @Override
    public View map(ViewGroup parent, int column, int row) {

        final DashboardTile tile = layout.getTile(column, row);

        // An empty cell yields no view.
        if (tile == null) {
            return null;
        }

        // The parent is passed only so the layout params resolve; attachToRoot is false because
        // the grid adds the view itself.
        View view = activity.getLayoutInflater().inflate(tile.getLayout(), parent, false);

        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                tile.getListener().onClickOpen(account, view, tile);
            }
        });

        // The tag must be set before refresh(view) below, because refresh reads the tile back from
        // it.
        view.setTag(tile);

        // The add button is optional; layouts without tileButton only respond to the whole-tile
        // open click.
        View button = view.findViewById(R.id.tileButton);

        if (button != null) {

            button.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {

                    tile.getListener().onClickAdd(account, view, tile);
                }
            });

            button.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View view) {

                    // The listener's return value decides whether the long press counts as
                    // consumed.
                    return tile.getListener().onLongClickAdd(account, view, tile);
                }
            });
        }

        // Fills the view with current data before it goes to the grid.
        refresh(view);

        return view;
    }

    @Override
    public View mapTrash(ViewGroup parent) {

        return activity.getLayoutInflater().inflate(R.layout.trash, parent, false);
    }

    @Override
    public void move(View view, int column, int row) {

        DashboardTile tile = ((DashboardTile) view.getTag());

        // Removing first keeps the tile from sitting in both the old cell and the new one.
        layout.removeTile(tile);
        layout.setTile(column, row, tile);
    }

    @Override
    public void refresh(View view) {

        DashboardTile tile = (DashboardTile) view.getTag();

        // Without an account the view keeps its inflated default content.
        if (account != null) {
            tile.getListener().onRefresh(account, view, tile);
        }
    }

    @Override
    public void refreshTimer(View view) {

        DashboardTile tile = (DashboardTile) view.getTag();

        if (account != null) {
            tile.getListener().onRefreshTimer(account, view, tile);
        }
    }

    @Override
    public void trash(View view) {

        DashboardTile tile = ((DashboardTile) view.getTag());

        layout.removeTile(tile);
        // The tile leaves the grid and goes to the layout's trash; updateActions lets the activity
        // refresh its actions after the change.
        layout.trashTile(tile);

        activity.updateActions();
    }

    @Override
    public boolean isMutable() {

        // A null layout reads as not mutable instead of throwing.
        return layout != null && layout.isMutable();
    }

    @Override
    public void refreshPreferences(View view, boolean haveDetailScreens, boolean showListCount, boolean useHierarchicalListViews) {

        DashboardTile tile = (DashboardTile) view.getTag();

        if (account != null) {
            // The view only identifies the tile; the listener receives just the three flags, not
            // the account or the view.
            tile.getListener().onRefreshPreferences(haveDetailScreens, showListCount, useHierarchicalListViews);
        }

    }

}
