/*
 * Supplies the dashboard with this module's tiles, all of them dynamic. provideDynamic builds a
 * fresh list for each account from server switches and stored process definitions. restore puts
 * the layout and the shared injected listener back onto tiles rebuilt from stored properties.
 * Tiles are set up through AbaInboxTiles.init, so their stored type later drives both restore and
 * the listener's click and refresh handling.
 */
package ch.abacus.android.abainbox.dashboard;

import static ch.abacus.android.abainbox.dashboard.AbaInboxTiles.readType;

import ch.abacus.android.abaclik2.dashboard.DashboardTile;
import ch.abacus.android.abaclik2.dashboard.DashboardTileProvider;
import ch.abacus.android.abaclik2.data.AbaCliKAccount;
import ch.abacus.android.abaclik2.manager.AbaCliKAccountManager;
import ch.abacus.android.abainbox.dashboard.AbaInboxTiles.Type;
import ch.abacus.android.abainbox.data.ProcessDefinition;
import ch.abacus.android.abainbox.store.ProcessDefinitionStore;
import ch.abacus.android.abainbox.util.ConfigurationProperty;
import ch.abacus.android.abainbox.util.SelfServiceFunction;
import ch.abacus.android.abainbox.util.ServerFeature;
import ch.abacus.android.abainbox.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

public class AbaInboxTileProvider implements DashboardTileProvider {

    @Inject
    AbaInboxTileListener listener;
    @Inject
    AbaCliKAccountManager abaCliKAccountManager;
    @Inject
    ProcessDefinitionStore processDefinitionStore;

    /**
     * No tile is static and provideStatic returns null, so provideDynamic is the only source of
     * new tiles.
     */
    @Override
    public boolean isStatic(DashboardTile tile) {
        return false;
    }

    @Override
    public boolean restore(DashboardTile tile) {
        Type type = readType(tile);
        // A missing or unreadable type makes restore return false and leaves the tile unchanged.
        if (type != null) {
            tile.setLayout(type.getLayout());
            tile.setListener(this.listener);
            return true;
        }
        return false;
    }

    @Override
    public DashboardTile provideStatic(AbaCliKAccount account, String tileId) {
        return null;
    }

    /**
     * Builds ids as type, colon, remote user id; for a process the server id is appended, so
     * remote user 42 and server id 7 give "DeviceProcess:42:7".
     */
    private static String newID(Type type, AbaCliKAccount account) {
        return type + ":" + account
            .getRemoteUserId();
    }

    private static String newID(ProcessDefinition definition) {
        return newID(Type.DeviceProcess, definition.getAccount()) + ":" + definition.getIdOnServer();
    }

    @Override
    public List<DashboardTile> provideDynamic(AbaCliKAccount account) {

        List<DashboardTile> ret = new ArrayList<DashboardTile>();

        boolean essEmployeeDetailView = this.abaCliKAccountManager.getSelfServiceFunction(account,
                SelfServiceFunction.employeeDataBrowse, false);

        boolean myDossiersView = this.abaCliKAccountManager.getSelfServiceFunction(account,
            SelfServiceFunction.dossierEmployeeBrowser, false);

        boolean essActive = this.abaCliKAccountManager.getConfigurationProperty(account,
            ConfigurationProperty.handlerEssActive,
            true);

        boolean isNewActive = this.abaCliKAccountManager.getFeature(account,
            ServerFeature.HandlerEssTile,
            false);

        // The old overview tile and the new My Data tile depend on isNewActive in opposite ways,
        // so at most one of them is added and the shared ID_MY_DATA id appears at most once in one
        // list.
        if ((essEmployeeDetailView || myDossiersView) && !isNewActive) {
            DashboardTile tile = new DashboardTile();
            AbaInboxTiles.init(tile, Type.EssOverview, account);
            tile.setId(AbaInboxTiles.ID_MY_DATA);
            tile.setListener(this.listener);
            ret.add(tile);
        }

        if (essActive && isNewActive) {
            DashboardTile tile = new DashboardTile();
            AbaInboxTiles.init(tile, Type.MyData, account);
            tile.setId(AbaInboxTiles.ID_MY_DATA);
            tile.setListener(this.listener);
            ret.add(tile);
        }

        // MyTime depends only on isNewActive, so when it is set the list holds MyData if essActive
        // is also set, then MyTime.
        if (isNewActive) {
            DashboardTile tile = new DashboardTile();
            AbaInboxTiles.init(tile, Type.MyTime, account);
            tile.setId(AbaInboxTiles.ID_MY_TIME);
            tile.setListener(this.listener);
            ret.add(tile);
        }

        // device processes
        List<ProcessDefinition> processDefinitions = this.processDefinitionStore.loadAll(account);
        for (ProcessDefinition pd : processDefinitions) {
            // A definition counts as imported when its system process is not blank; only
            // non-imported ones with context atk-mobile_device become tiles, in the store's order.
            boolean importedProcess = !StringUtil.isBlank(pd.getSystemProcess());
            if (!importedProcess && "atk-mobile_device".equals(pd.getContext())) {
                DashboardTile tile = new DashboardTile();
                AbaInboxTiles.init(tile, pd);
                tile.setId(newID(pd));
                tile.setListener(this.listener);
                ret.add(tile);
            }
        }

        return ret;

    }

}
