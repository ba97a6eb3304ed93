/*
 * Shared helpers that write and read the properties identifying a dashboard tile. init stores the
 * type name, the layout and the account identifiers, and readType turns the stored name back into
 * a Type whose constant carries the tile layout.
 */
package ch.abacus.android.abainbox.dashboard;

import android.util.Log;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.dashboard.DashboardTile;
import ch.abacus.android.abaclik2.data.AbaCliKAccount;
import ch.abacus.android.abainbox.data.ProcessDefinition;

public class AbaInboxTiles {

    private static final String TAG = AbaInboxTiles.class.getSimpleName();

    /**
     * Fixed ids for the non-process tiles; process tiles get ids derived from each definition.
     */
    public static final String ID_MY_DATA = "{397A1B77-A07D-4333-A410-B6843CC51872}";
    public static final String ID_MY_TIME = "{CA0D626B-868E-4104-9D43-5426602CA6B8}";

    public static final String KEY_TYPE = "type";
    public static final String KEY_DEVICE_PROCESS = "deviceProcess";
    public static final String KEY_ACCOUNT_AMID = "accountAmId";
    public static final String KEY_ACCOUNT_USER_ID = "accountUserId";

    public static Type readType(DashboardTile tile) {
        try {
            String type = tile.getProperty(KEY_TYPE);
            if (type == null) {
                return null;
            }
            // valueOf matches the constant name exactly, and init writes that name through
            // toString, so renaming a constant makes stored tiles unreadable.
            return Type.valueOf(type);
        } catch (Exception e) {
            // an unknown stored type name makes valueOf fail
            Log.e(TAG, "error restoring tile", e);
            return null;
        }
    }

    public static void init(DashboardTile tile, Type type, AbaCliKAccount account) {
        tile.setLayout(type.getLayout());
        tile.setProperty(AbaInboxTiles.KEY_TYPE, type.toString());
        tile.setProperty(AbaInboxTiles.KEY_ACCOUNT_AMID, account.getVerificationCode());
        tile.setProperty(AbaInboxTiles.KEY_ACCOUNT_USER_ID, account.getRemoteUserId());
    }

    /**
     * Process tiles use the definition's own account and add its server id under
     * KEY_DEVICE_PROCESS.
     */
    public static void init(DashboardTile tile, ProcessDefinition pd) {
        init(tile, Type.DeviceProcess, pd.getAccount());
        tile.setProperty(AbaInboxTiles.KEY_DEVICE_PROCESS, pd.getIdOnServer());
    }

    /**
     * Each type fixes the layout used both when a tile is created and when it is restored.
     */
    public enum Type {
        EssOverview(R.layout.tile_ess),
        DeviceProcess(R.layout.tile_device_process),
        MyData(R.layout.tile_my_data),
        MyTime(R.layout.tile_my_time);

        private final int layout;

        Type(int layout) {
            this.layout = layout;
        }

        public int getLayout() {
            return this.layout;
        }
    }

}
