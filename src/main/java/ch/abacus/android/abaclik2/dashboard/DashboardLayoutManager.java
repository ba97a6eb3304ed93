package ch.abacus.android.abaclik2.dashboard;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.activity.account.properties.LocalAccountConfig;
import ch.abacus.android.abaclik2.data.AbaCliKAccount;
import ch.abacus.android.abaclik2.manager.AbaCliKAccountManager;
import ch.abacus.android.abaclik2.manager.AbaCliKPreferenceManager;
import ch.abacus.android.abaclik2.manager.ItemManager;
import ch.abacus.android.abaclik2.util.AppConfigUtils;
import ch.abacus.android.abainbox.dashboard.AbaInboxTileProvider;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.inject.Inject;

public class DashboardLayoutManager {

	@Inject
	AbaCliKTileProvider abaCliKTileProvider;

	@Inject
	AbaInboxTileProvider abaInboxTileProvider;

	@Inject
	AppConfigUtils appConfigUtils;

	@Inject
	Gson gson;

	@Inject
	AbaCliKPreferenceManager preferenceManager;

	@Inject
	ItemManager itemManager;

	@Inject
	AbaCliKAccountManager accountManager;

	/**
	 * Loads the dashboard layout from the app config or from the account's local configuration.
	 * Falls back to the default layout if none is stored or its version doesn't match.
	 */
	public DashboardLayout load(final AbaCliKAccount account) {

		// A layout from the app config takes precedence and is made immutable.
		DashboardLayout layout = appConfigUtils.getDashboardLayout();

		if (layout != null) {

			// set layout as immutable if it comes from the appConfigUtils
			layout.setMutable(false);

		} else {

			// restore the locally stored layout, if the version matches the current version
			final LocalAccountConfig.Dashboard dashboard = accountManager.getLocalConfiguration(account).dashboard;
			if (dashboard != null) {
				layout = dashboard.layout;
			}
			// A stored layout of another version is replaced by the default, so tile changes
			// require raising VERSION.
			if ((layout == null) || (layout.version != DashboardLayout.VERSION)) {
				layout = loadDefault(account);
			}

		}

		// must be done independent of the layout source to restore the tiles
		for (final DashboardTileProvider tileProvider : Arrays.asList(abaCliKTileProvider, abaInboxTileProvider)) {
			// Every provider restores every visible tile; trashed tiles are skipped.
			for (final DashboardTile tile : layout.getTiles(false)) {
				tileProvider.restore(tile);
			}
		}

		// updates the dynamic tiles
		process(account, layout);

		return layout;
	}

    public DashboardLayout loadDefault(final AbaCliKAccount account) {

        final DashboardLayout layout = new DashboardLayout();

        layout.addTile(abaCliKTileProvider.provideStatic(account, "{155A9844-740F-4C3C-86F2-19A95B32620D}"));
        layout.addTile(abaCliKTileProvider.provideStatic(account, "{9358F84D-9DEF-4833-AC9F-D5924A6F40E1}"));
        layout.addTile(abaCliKTileProvider.provideStatic(account, "{E71D900F-E4E4-4CB8-B2EA-F3AE4B1942FE}"));
        layout.addTile(abaCliKTileProvider.provideStatic(account, "{968A9F57-C238-4E1C-9EC7-E6F118061DF5}"));
		layout.trashTile(abaCliKTileProvider.provideStatic(account, "{D4CF4CD0-9203-456B-BC99-98DDD993B7C9}"));
		layout.trashTile(abaCliKTileProvider.provideTile(account, "{62CEF364-9219-4FC3-B0CA-58395A4BE46B}",
				R.layout.tile_trips));

		process(account, layout);

		return layout;
    }

    /**
     * Inserts all runtime tiles into the dashboard layout. For existing tiles from the previous dashboard
     * layout, the dynamic fields are updated. New tiles are automatically added or the tile is replaced if
     * the tile itself (contained process/value pairs) changed.
     */
    private void process(final AbaCliKAccount account, final DashboardLayout layout) {

        // add the cliK tiles ...
        final List<DashboardTileProvider> providers = Arrays.asList(abaCliKTileProvider, abaInboxTileProvider);

        // ... and the inbox tiles

        final List<DashboardTile> dynamic = new ArrayList<>();

	    // update the existing tiles and add any new tiles

	    for (final DashboardTileProvider provider : providers) {
	        for (final DashboardTile tile : provider.provideDynamic(account)) {
		        // Collected to decide which tiles to drop below.
		        dynamic.add(tile);

	            // either update an existing (static or dynamic) tile or add a new dynamic tile
		        if (!layout.replaceTile(tile)) {
			        layout.addTile(tile);
		        }
	        }
        }

	    // remove the tiles that are neither static nor provided dynamically anymore

	    for (final DashboardTile tile : layout.getTiles(true)) {
		    boolean isStatic = false;
		    for (final DashboardTileProvider provider : providers) {
			    if (provider.isStatic(tile)) {
				    isStatic = true;
				    break;
			    }
		    }
		    // A tile that no provider calls static and that is not currently provided is removed
		    // from both the visible and the trashed tiles.
		    if (!isStatic && !dynamic.contains(tile)) {
			    layout.removeTile(tile);
		    }
	    }
    }

}
