/*
 * Handles dashboard tile events for the tiles built by AbaInboxTileProvider, using the type that
 * AbaInboxTiles.readType reads from each tile. A click opens the activity for that type and passes
 * along the account id, plus the process server id for device-process tiles. A refresh fills the
 * tile's text views from the account, from the injected ProcessDefinitionStore and from the
 * account manager's 'me' text. The add, long-click, timer and preference callbacks do nothing.
 * Both injected fields must be set before onRefresh reaches a device-process tile or the final
 * 'me' step.
 */
package ch.abacus.android.abainbox.dashboard;

import static ch.abacus.android.abainbox.dashboard.AbaInboxTiles.KEY_DEVICE_PROCESS;
import static ch.abacus.android.abainbox.dashboard.AbaInboxTiles.readType;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.dashboard.DashboardTile;
import ch.abacus.android.abaclik2.dashboard.DashboardTileListener;
import ch.abacus.android.abaclik2.data.AbaCliKAccount;
import ch.abacus.android.abaclik2.manager.AbaCliKAccountManager;
import ch.abacus.android.abainbox.activities.ess.EssActivity;
import ch.abacus.android.abainbox.activities.mydata.MyDataActivity;
import ch.abacus.android.abainbox.activities.mytime.MyTimeActivity;
import ch.abacus.android.abainbox.activities.peng.StartProcessActivity;
import ch.abacus.android.abainbox.dashboard.AbaInboxTiles.Type;
import ch.abacus.android.abainbox.data.ProcessDefinition;
import ch.abacus.android.abainbox.services.peng.ProcessEngineSyncTask;
import ch.abacus.android.abainbox.store.ProcessDefinitionStore;

import com.google.common.base.Verify;

import javax.inject.Inject;

public class AbaInboxTileListener implements DashboardTileListener {

    @Inject
    AbaCliKAccountManager accountManager;
    @Inject
    ProcessDefinitionStore processDefinitionStore;

    @Override
    public void onClickOpen(AbaCliKAccount account, View context, DashboardTile tile) {
        Intent intent;

        Type type = readType(tile);
        // A tile with no stored type, or one that cannot be read, fails here with a
        // VerifyException and never reaches the switch.
        Verify.verifyNotNull(type);

        switch (type) {
            case EssOverview:
                intent = new Intent(context.getContext(), EssActivity.class);
                break;

            case DeviceProcess:
                intent = new Intent(context.getContext(), StartProcessActivity.class);
                // The tile's deviceProcess property, written by AbaInboxTiles.init for process
                // definitions, tells StartProcessActivity which definition to start.
                intent.putExtra(ProcessEngineSyncTask.EXTRA_PROCESS_DEFINITION_SERVER_ID, tile.getProperty(KEY_DEVICE_PROCESS));
                break;

            case MyData:
                intent = new Intent(context.getContext(), MyDataActivity.class);
                break;

            case MyTime:
                intent = new Intent(context.getContext(), MyTimeActivity.class);
                break;

            default:
                throw new IllegalArgumentException("unknwon type" + type);
        }

        // Without an account the intent is built but no activity is started, so the click has no
        // effect.
        if (account != null) {
            intent.putExtra("AccountName", account.getAndroidAccountId());
            context.getContext().startActivity(intent);
        }
    }

    @Override
    public boolean onLongClickAdd(AbaCliKAccount account, View v, DashboardTile tile) {
        return false;
    }

    @Override
    public void onClickAdd(AbaCliKAccount account, View v, DashboardTile tile) {
    }

    @Override
    public void onRefreshTimer(AbaCliKAccount account, View context, DashboardTile tile) {

    }

    /**
     * called when a tile refresh is requested to set up the text content
     */
    @Override
    public void onRefresh(AbaCliKAccount account, View context, DashboardTile tile) {
        Type type = readType(tile);
        // Tiles whose type cannot be read are left untouched.
        if (type == null)
            return;

        // With no account, only the employee-account view gets a placeholder, if this layout has
        // one, and nothing else is refreshed.
        if (account == null) {
            final TextView empAccountView = (TextView) context.findViewById(R.id.tile_employee_account);
            if (empAccountView != null) {
                empAccountView.setText("###UNKNOWN ACCOUNT###");
            }
            return;
        }

        switch (type) {
            case EssOverview:
                final TextView empAccountView = (TextView) context.findViewById(R.id.tile_employee_account);
                if (empAccountView != null) {
                    empAccountView.setText(account.getName());
                }
                // EssOverview returns here, so only DeviceProcess, MyData and MyTime tiles reach
                // the 'me' update below.
                return;

            case DeviceProcess:
                final TextView flowNameView = (TextView) context.findViewById(R.id.tile_device_process_title2);
                if (flowNameView != null) {
                    flowNameView.setText(account.getName());
                }

                final TextView deviceProcessView = (TextView) context.findViewById(R.id.tile_device_process_title3);
                if (deviceProcessView != null) {
                    String deviceProcessId = tile.getProperty(KEY_DEVICE_PROCESS);
                    // The lookup uses the server id stored on the tile; if the store has no
                    // definition for that id, a placeholder name is shown instead.
                    ProcessDefinition processDefinition = this.processDefinitionStore.loadByServerId(account, deviceProcessId);
                    if (processDefinition != null) {
                        deviceProcessView.setText(processDefinition.getName());
                    } else {
                        deviceProcessView.setText("###UNKNOWN PROCESS###");
                    }
                }

                break;

            case MyData:
            case MyTime:
                break;

            default:
                return;
        }

        // The view's visibility is set both ways, so a null 'me' text hides a view that an earlier
        // refresh showed, and a later non-null text shows it again.
        String me = this.accountManager.getMeAsString(account);
        final TextView meView = (TextView) context.findViewById(R.id.me);

        if (me == null) {
            meView.setVisibility(View.GONE);
        } else {
            meView.setText(me);
            meView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onRefreshPreferences(boolean cache, boolean visual, boolean top) {

    }
}
