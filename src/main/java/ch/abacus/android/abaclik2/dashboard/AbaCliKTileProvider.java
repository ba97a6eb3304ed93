/*
 * Supplies dashboard tile descriptors for an account. Ids listed in LAYOUTS are the static tiles,
 * which can be created and restored from the id alone. The trips tile is dynamic: provideDynamic
 * adds it only when the account's active "clik" API version matches 2.1.0 in forward-compatible
 * mode. Every tile it builds gets the same injected listener and a help text resource from
 * HELP_TEXTS, or 0 when none is mapped. The @Inject fields are filled by the generated adapter, so
 * the provider must come from the object graph before listener or apiHelper are used.
 */
package ch.abacus.android.abaclik2.dashboard;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.api.clik.ApiHelper;
import ch.abacus.android.abaclik2.data.AbaCliKAccount;
import ch.abacus.android.abaclik2.manager.AbaCliKAccountManager;
import ch.abacus.android.abaclik2.manager.AbaCliKPreferenceManager;
import ch.abacus.api.gen.discovery.v1.client.retrofit2.model.APIEntry;
import ch.abacus.api.impl.discovery.v1.SemVerMatcher;

import com.google.common.base.Optional;
import com.google.common.collect.ImmutableMap;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

public class AbaCliKTileProvider implements DashboardTileProvider {

    static final String ID_ACTIVITIES = "{9358F84D-9DEF-4833-AC9F-D5924A6F40E1}";
    static final String ID_DOCUMENTS = "{D4CF4CD0-9203-456B-BC99-98DDD993B7C9}";
    static final String ID_EXPENSES = "{155A9844-740F-4C3C-86F2-19A95B32620D}";
    static final String ID_PRESENCE = "{E71D900F-E4E4-4CB8-B2EA-F3AE4B1942FE}";
    static final String ID_TIMESHEETS = "{968A9F57-C238-4E1C-9EC7-E6F118061DF5}";
    static final String ID_TRIPS = "{62CEF364-9219-4FC3-B0CA-58395A4BE46B}";

    /**
     * Membership in this map is what makes a tile static; ID_TRIPS is deliberately absent, so the
     * trips tile never counts as static and cannot be restored.
     */
    private static final Map<String, Integer> LAYOUTS = ImmutableMap.<String, Integer>builder()
            .put(ID_ACTIVITIES, R.layout.tile_activities)
            .put(ID_DOCUMENTS, R.layout.tile_documents)
            .put(ID_EXPENSES, R.layout.tile_expenses)
            .put(ID_PRESENCE, R.layout.tile_presence)
            .put(ID_TIMESHEETS, R.layout.tile_timesheets)
            .build();

    /**
     * Unlike LAYOUTS, this covers all six ids, including trips, so dynamic tiles also get a help
     * description.
     */
    private static final Map<String, Integer> HELP_TEXTS = ImmutableMap.<String, Integer>builder()
            .put(ID_ACTIVITIES, R.string.intro_overlay_tiles_tiletext_activities)
            .put(ID_DOCUMENTS, R.string.intro_overlay_tiles_tiletext_documents)
            .put(ID_EXPENSES, R.string.intro_overlay_tiles_tiletext_expense)
            .put(ID_PRESENCE, R.string.intro_overlay_tiles_tiletext_in_out)
            .put(ID_TRIPS, R.string.intro_overlay_tiles_tiletext_trips)
            .put(ID_TIMESHEETS, R.string.intro_overlay_tiles_tiletext_timesheets)
            .build();

    /**
     * One listener instance is shared by every tile this provider builds, and it handles clicks
     * and refreshes for all of them.
     */
    @Inject
    AbaCliKTileListener listener;

    @Inject
    AbaCliKAccountManager accountManager;

    @Inject
    ApiHelper apiHelper;

    @Inject
    AbaCliKPreferenceManager preferenceManager;

    @Override
    public boolean isStatic(DashboardTile tile) {

        // True for the five ids in LAYOUTS, and false for ID_TRIPS or any unknown id.
        return LAYOUTS.containsKey(tile.getId());
    }

    /**
     * The caller chooses the layout, so any id is accepted; the account argument is not read.
     */
    public DashboardTile provideTile(AbaCliKAccount account, String id, int layout) {

        DashboardTile tile = new DashboardTile();

        tile.setId(id);
        tile.setLayout(layout);
        // Ids without a help text get 0 instead of a null Integer, which could not be unboxed into
        // the setter.
        tile.setHelpDescription(Optional.fromNullable(HELP_TEXTS.get(id)).or(0));
        tile.setListener(listener);

        return tile;
    }

    @Override
    public DashboardTile provideStatic(AbaCliKAccount account, String id) {

        DashboardTile tile = new DashboardTile();

        Integer layout = LAYOUTS.get(id);

        // An unknown id still returns a new tile, not null, but with no id, layout or listener
        // set.
        if (layout != null) {
            tile.setId(id);
            tile.setLayout(layout);
            tile.setHelpDescription(Optional.fromNullable(HELP_TEXTS.get(id)).or(0));
            tile.setListener(listener);
        }

        return tile;
    }

    @Override
    public List<DashboardTile> provideDynamic(AbaCliKAccount account) {

        List<DashboardTile> list = new ArrayList<>();
        // The trips tile depends on which "clik" API version the account currently uses.
        APIEntry api = apiHelper.getActiveAPI(account, "clik");

        // With no active API the list is empty, so no trips tile appears.
        if (api == null) {
            return list;
        }

        // trips
        if (SemVerMatcher.isCompatibleWith("2.1.0", api.getVersion(), SemVerMatcher.MODE_FORWARD_COMPATIBLE)) {

            // Reached only when the server's API version is compatible with 2.1.0 under
            // forward-compatible matching.
            DashboardTile tile = new DashboardTile();

            tile.setId(ID_TRIPS);
            tile.setLayout(R.layout.tile_trips);
            tile.setHelpDescription(Optional.fromNullable(HELP_TEXTS.get(ID_TRIPS)).or(0));
            tile.setListener(listener);

            list.add(tile);
        }

        return list;
    }

    @Override
    public boolean restore(DashboardTile tile) {

        Integer layout = LAYOUTS.get(tile.getId());

        // Only tiles in LAYOUTS can be restored; false for a trips tile or an unknown id tells the
        // caller the tile was not rebuilt.
        if (layout == null) {
            return false;
        }

        // The tile keeps its existing id; only the layout, help text and listener are attached
        // again.
        tile.setLayout(layout);
        tile.setHelpDescription(Optional.fromNullable(HELP_TEXTS.get(tile.getId())).or(0));
        tile.setListener(listener);

        return true;
    }
}
