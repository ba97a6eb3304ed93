/*
 * Mirrors the server's geo zone triggers into the local ZONE_TRIGGER table for one account. The
 * sync downloads the trigger view, and GeoZoneTriggerList turns each cursor row into a
 * ZoneTrigger, attaching the local Zone found by account and remote zone id. In one DaoSession
 * transaction, updateLocalData upserts each valid trigger and records its remote id in a temporary
 * table. It then soft-deletes this account's triggers missing from that table, purges deleted or
 * orphaned triggers, removes deleted zones left without items or triggers, and stores a MetaData
 * row with the sync date. The handler declares a dependency on AbaClikDownloadGeoZoneHandler,
 * whose zones the triggers point to.
 */
package ch.abacus.android.abaclik2.sync.impl.legacy.handler;

import android.content.SyncResult;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import ch.abacus.android.abaclik2.data.AbaCliKAccount;
import ch.abacus.android.abaclik2.data.DaoSession;
import ch.abacus.android.abaclik2.data.ItemDao;
import ch.abacus.android.abaclik2.data.MetaData;
import ch.abacus.android.abaclik2.data.Zone;
import ch.abacus.android.abaclik2.data.ZoneDao;
import ch.abacus.android.abaclik2.data.ZoneTrigger;
import ch.abacus.android.abaclik2.data.ZoneTriggerDao;
import ch.abacus.android.abaclik2.geofence.GeoFence;
import ch.abacus.android.abaclik2.manager.AbaCliKAccountManager;
import ch.abacus.android.abaclik2.sync.base.ExecutionContext;
import ch.abacus.android.abaclik2.sync.base.SyncHandler;
import ch.abacus.android.abaclik2.sync.base.annotation.Config;
import ch.abacus.android.abaclik2.sync.base.annotation.Dependency;
import ch.abacus.android.abainbox.services.sync.data.ConfigurationProperties;
import ch.abacus.android.abainbox.util.CommunicationState;
import ch.abacus.android.abainbox.util.ServerFeature;
import ch.abacus.android.lib.util.StringUtils;
import ch.abacus.android.lib.util.android.LazyCursorList;
import ch.abacus.android.message.LogMessage;

import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.query.Query;
import org.greenrobot.greendao.query.QueryBuilder;

@Config(dependencies = @Dependency(AbaClikDownloadGeoZoneHandler.class))
public class AbaClikDownloadGeoZoneTriggerHandler extends BaseAbaClikSyncHandler {

    private static final String TAG = AbaClikDownloadGeoZoneTriggerHandler.class.getName();

    /**
     * View name passed to downloadView and also used to build the OID under which MetaData records
     * this sync.
     */
    static final String VIEW = "geozone_trigger";

    // temporary table holding the remote ids of all triggers received in this sync
    private static final String TABLE_SYNC_ZONE_TRIGGER = "__TMP_SYNC_ZONE_TRIGGER";

    @Override
    protected void doSync(CommunicationState communicationState, Bundle extras, SyncResult syncResult, ExecutionContext ctx) throws Exception {

        // The extras and syncResult arguments are not used; all work happens in downloadGeoZones.
        downloadGeoZones(communicationState, ctx);
    }

    private void downloadGeoZones(CommunicationState communicationState, ExecutionContext ctx) throws Exception {

        final ConfigurationProperties configProperties = getConfiguration(communicationState, false);

        // Taken before the download, so the MetaData date marks when this sync began rather than
        // when it finished.
        final Date date = new Date();
        // When the configuration disables the view, the else branch passes an empty list, so the
        // temporary table stays empty and every remote trigger of this account's zones is
        // soft-deleted and then purged.
        if (configProperties.viewGeoZonen) {

            SupportSQLiteDatabase db = downloadView(ctx, communicationState, VIEW);
            // The feature is checked only after the view has been downloaded, so the view must be
            // closed here before returning; no local data changes in this case.
            if (!abaCliKAccountManager.getFeature(communicationState.abaclikAccount, ServerFeature.ProjSupportGeoZone, false)) {
                ctx.log(LogMessage.Level.ERROR, "failed to download geo zones: feature '" + ServerFeature.ProjSupportGeoZone.propertyId + "' is not available");
                closeView(ctx, db);
                return;
            }

            // try-with-resources closes the list before the finally block closes the view database
            // its cursor reads from.
            try (final GeoZoneTriggerList geoZones = new GeoZoneTriggerList(daoSession, communicationState.abaclikAccount, db)) {
                updateLocalData(communicationState, date, geoZones, true);
            } finally {
                closeView(ctx, db);
            }
        } else {
            updateLocalData(communicationState, date, Collections.<ZoneTrigger>emptyList(), true);
        }
    }

    /**
     * List over the downloaded T1 table that builds a ZoneTrigger from a cursor row each time load
     * is called for an element.
     */
    static class GeoZoneTriggerList extends LazyCursorList<ZoneTrigger> {

        /**
         * Column indices are resolved in field initializers, which run after the super constructor
         * has stored the cursor; a missing column makes getColumnIndexOrThrow throw while the list
         * is being created.
         */
        private final int COLUMN_ID = cursor.getColumnIndexOrThrow("PGR_TRIGGERID");
        private final int COLUMN_ZONE_ID = cursor.getColumnIndexOrThrow("PGR_ZONEID");
        private final int COLUMN_NAME = cursor.getColumnIndexOrThrow("PGR_BEZEICHNUNG");
        private final int COLUMN_TYPE = cursor.getColumnIndexOrThrow("PGR_TRIGGERTYPE");
        private final int COLUMN_ACTION = cursor.getColumnIndexOrThrow("PGR_ACTION");
        private final int COLUMN_ENABLED = cursor.getColumnIndexOrThrow("PGR_ENABLED");

        private final int COLUMN_BARCODEID = cursor.getColumnIndexOrThrow("PGR_BARCODEID");
        private final int COLUMN_LATITUDE = cursor.getColumnIndexOrThrow("PGR_LATITUDE");
        private final int COLUMN_LONGITUDE = cursor.getColumnIndexOrThrow("PGR_LONGITUDE");
        private final int COLUMN_RADIUS = cursor.getColumnIndexOrThrow("PGR_RADIUS");
        private final int COLUMN_NFCID = cursor.getColumnIndexOrThrow("PGR_NFCID");

        private final DaoSession daoSession;
        private final AbaCliKAccount account;
        /**
         * Built once and rebound for each row: parameter 0 is the account id and parameter 1 the
         * remote zone id; the eq(null) values only reserve those two parameter slots.
         */
        private final Query<Zone> qExistingZone;

        public GeoZoneTriggerList(DaoSession daoSession, AbaCliKAccount account, SupportSQLiteDatabase db) {
            super(db.query("SELECT * FROM T1", null));
            this.daoSession = daoSession;
            this.account = account;
            final QueryBuilder<Zone> b = daoSession.getZoneDao().queryBuilder();
            b.where(ZoneDao.Properties.AccountId.eq(null));
            b.where(ZoneDao.Properties.RemoteId.eq(null));
            qExistingZone = b.build();
        }

        @Override
        protected ZoneTrigger load(Cursor c) {

            // The zone id is a remote id string; if no local zone of this account has it, the
            // trigger is left without a zone and updateLocalData skips it.
            final String zoneId = c.getString(COLUMN_ZONE_ID);
            qExistingZone.setParameter(0, account.getId());
            qExistingZone.setParameter(1, zoneId);
            final Zone zone = qExistingZone.unique();
            final ZoneTrigger zoneTrigger = new ZoneTrigger();
            if (zone != null) {
                zoneTrigger.setZone(zone);
            }
            zoneTrigger.setRemoteId(c.getString(COLUMN_ID));
            zoneTrigger.setName(c.getString(COLUMN_NAME));
            zoneTrigger.setType(c.getInt(COLUMN_TYPE));
            zoneTrigger.setAction(c.getInt(COLUMN_ACTION));
            zoneTrigger.setEnabled(c.getInt(COLUMN_ENABLED) != 0);
            // Cleared because the local enable flag is not part of the server data;
            // updateLocalData restores it from the existing row or derives it from enabled.
            zoneTrigger.setEnabledLocally(null);

            // Only the columns of the trigger's own type are read; the other type fields stay
            // unset. For GEOFENCE, a null column is passed as null into the GeoFence helpers.
            switch(zoneTrigger.getTypeEnum()) {
                case GEOFENCE:
                    zoneTrigger.setGeofenceLongitude(GeoFence.normalizeLongitude(c.isNull(COLUMN_LONGITUDE) ? null : c.getDouble(COLUMN_LONGITUDE)));
                    zoneTrigger.setGeofenceLatitude(GeoFence.normalizeLatitude(c.isNull(COLUMN_LATITUDE) ? null : c.getDouble(COLUMN_LATITUDE)));
                    zoneTrigger.setGeofenceRadius(GeoFence.boundRadius(c.isNull(COLUMN_RADIUS) ? null : c.getInt(COLUMN_RADIUS)));
                    break;
                case BARCODE:
                    zoneTrigger.setBarcodeId(c.isNull(COLUMN_BARCODEID) ? null : c.getString(COLUMN_BARCODEID));
                    break;
                case BEACON:
                    // The view carries no beacon identity columns, so all beacon fields are set to
                    // null.
                    zoneTrigger.setBeaconUniqueId(null);
                    zoneTrigger.setBeaconMajor(null);
                    zoneTrigger.setBeaconMinor(null);
                    zoneTrigger.setBeaconSerial(null);
                    break;
                case NFC:
                    zoneTrigger.setNfcId(c.isNull(COLUMN_NFCID) ? null : c.getString(COLUMN_NFCID));
                    break;
                default:
                    break;
            }
            zoneTrigger.setAutoConfigured(false);
            return zoneTrigger;
        }
    }

    /**
     * mustSoftDeleteRecords enables the three cleanup statements; without it the method only
     * upserts triggers and writes MetaData.
     */
    protected void updateLocalData(final CommunicationState communicationState, final Date date, List<ZoneTrigger> data, final boolean mustSoftDeleteRecords) throws Exception {

        // The whole update runs inside callInTx, so an exception thrown from call rolls back the
        // transaction and propagates to the caller.
        daoSession.callInTx(new Callable<Void>() {
            // Copied from the communication state so the cleanup statements and MetaData bind the
            // same account.
            final AbaCliKAccount account = communicationState.abaclikAccount;
            @Override
            public Void call() throws Exception {

                // Existing triggers are matched by local zone id plus remote id, so a remote id
                // that reappears under a different zone is inserted as a new row.
                final QueryBuilder<ZoneTrigger> b = daoSession.getZoneTriggerDao().queryBuilder();
                b.where(ZoneTriggerDao.Properties.ZoneId.eq(null));
                b.where(ZoneTriggerDao.Properties.RemoteId.eq(null));
                final Query<ZoneTrigger> qExistingZoneTrigger = b.build();

                final AbstractDao<ZoneTrigger, Long> ctrDao = daoSession.getZoneTriggerDao();
                final Uri oid = AbaCliKAccountManager.getViewOid(communicationState.abaclikAccount, VIEW, Collections.emptyMap());

                Log.i(TAG, "updating local database for OID '" + oid + "'...");

                int inserts = 0;
                int updates = 0;

                int softDeletes = 0;
                int hardDeletes = 0;

                // The table is created without IF NOT EXISTS; the outer finally drops it, so the
                // next sync can create it again.
                SyncHandler.execSQL(db, "CREATE TEMP TABLE " + TABLE_SYNC_ZONE_TRIGGER + "(REMOTE_ID TEXT NOT NULL);");
                try {
                    ZoneTrigger existing;
                    SupportSQLiteStatement sqlInsertZoneTrigger = SyncHandler.compileStatement(db, "INSERT INTO " + TABLE_SYNC_ZONE_TRIGGER + "(REMOTE_ID)"
                            + " VALUES(?)");
                    try {
                    for (ZoneTrigger ctr : data) {

                        // Rows skipped by these three checks are not recorded in the temporary
                        // table, so any matching local trigger is soft-deleted below.
                        if (StringUtils.isNullOrEmpty(ctr.getName())) {
                            Log.e(TAG, "Missing zone trigger name.");
                            continue;
                        }
                        if (ctr.getTypeEnum() == ZoneTrigger.Type.MANUALLY) {
                            Log.e(TAG, "Manually zone triggers can not be defined.");
                            continue;
                        }
                        if (ctr.getZone() == null) {
                            Log.e(TAG, "missing zone for zone trigger");
                            continue;
                        }

                        // Recorded before the upsert so that the soft-delete step keeps this
                        // trigger.
                        sqlInsertZoneTrigger.bindString(1, ctr.getRemoteId());
                        sqlInsertZoneTrigger.executeInsert();

                        qExistingZoneTrigger.setParameter(0, ctr.getZoneId());
                        qExistingZoneTrigger.setParameter(1, ctr.getRemoteId());
                        existing = qExistingZoneTrigger.unique();

                        if (existing != null) {
                            // Copying the local primary key turns the downloaded object into an
                            // update of the existing row.
                            ctr.setId(existing.getId());

                            // A local enable choice survives the update. Otherwise a trigger
                            // enabled on the server becomes enabled locally, while a disabled one
                            // keeps enabledLocally null.
                            if (existing.getEnabledLocally() != null) {
                                ctr.setEnabledLocally(existing.getEnabledLocally());
                            } else if (ctr.getEnabled()) {
                                ctr.setEnabledLocally(ctr.getEnabled());
                            }

                            ctrDao.update(ctr);
                            updates++;
                        } else {
                            ctrDao.insertWithoutSettingPk(ctr);
                            inserts++;
                        }
                    }
                    } finally {
                        sqlInsertZoneTrigger.close();
                    }

                    // Order matters: triggers are soft-deleted first so the purge removes them,
                    // and zones are removed last so only zones already left without triggers
                    // qualify.
                    if (mustSoftDeleteRecords) {
                        // Marks as deleted each trigger that has a remote id, whose zone belongs
                        // to this account, and whose remote id was not recorded in this sync; the
                        // temporary table is matched by remote id only.
                        SupportSQLiteStatement sqlSoftDeleteZones = SyncHandler.compileStatement(db, ""
                                + "UPDATE ZONE_TRIGGER SET " + ZoneTriggerDao.Properties.Deleted.columnName + " = 1"
                                + " WHERE ZONE_TRIGGER." + ZoneTriggerDao.Properties.RemoteId.columnName + " IS NOT NULL"
                                + " AND EXISTS("
                                + "    SELECT * FROM ZONE Z"
                                + "      WHERE"
                                + "            Z." + ZoneDao.Properties.Id.columnName + " = ZONE_TRIGGER." + ZoneTriggerDao.Properties.ZoneId.columnName
                                + "        AND Z." + ZoneDao.Properties.AccountId.columnName + " = ? "
                                + ") AND NOT EXISTS("
                                + "    SELECT * FROM " + TABLE_SYNC_ZONE_TRIGGER + " NEW"
                                + "      WHERE"
                                + "        NEW.REMOTE_ID = ZONE_TRIGGER." + ZoneTriggerDao.Properties.RemoteId.columnName
                                + " );");
                        try {
                            sqlSoftDeleteZones.bindLong(1, account.getId());
                            softDeletes += sqlSoftDeleteZones.executeUpdateDelete();
                        } finally {
                            sqlSoftDeleteZones.close();
                        }

                        // Deletes every trigger that is marked deleted or whose zone is missing or
                        // deleted; this statement has no account filter, so it applies to triggers
                        // of all accounts.
                        SupportSQLiteStatement sqlPurgeDeletedRecords = SyncHandler.compileStatement(db,"DELETE FROM ZONE_TRIGGER"
                                + " WHERE "
                                + " ZONE_TRIGGER." + ZoneTriggerDao.Properties.Deleted.columnName + " != 0"
                                + " OR NOT EXISTS("
                                + "   SELECT * FROM ZONE Z"
                                + "     WHERE Z." + ZoneDao.Properties.Id.columnName + " = ZONE_TRIGGER." + ZoneTriggerDao.Properties.ZoneId.columnName
                                + "     AND Z." + ZoneDao.Properties.Deleted.columnName + " = 0"
                                + " );");
                        try {
                            hardDeletes += sqlPurgeDeletedRecords.executeUpdateDelete();
                        } finally {
                            sqlPurgeDeletedRecords.close();
                        }

                        // Removes this account's zones that are marked deleted and no longer
                        // referenced by any item or trigger; these rows are counted as hard
                        // deletes.
                        SupportSQLiteStatement sqlSoftDeleteZoneWithoutTriggers = SyncHandler.compileStatement(db,"DELETE FROM ZONE"
                                + " WHERE "
                                + "    ZONE." + ZoneDao.Properties.AccountId.columnName + " = ?"
                                + " AND ZONE." + ZoneDao.Properties.Deleted.columnName + " != 0"
                                + " AND NOT EXISTS("
                                + "   SELECT * FROM ITEM I"
                                + "     WHERE I." + ItemDao.Properties.ZoneId.columnName + " = ZONE." + ZoneDao.Properties.Id.columnName
                                + " ) AND NOT EXISTS("
                                + "   SELECT * FROM ZONE_TRIGGER Z"
                                + "     WHERE Z." + ZoneTriggerDao.Properties.ZoneId.columnName + " = ZONE." + ZoneDao.Properties.Id.columnName
                                + " );");
                        try {
                            sqlSoftDeleteZoneWithoutTriggers.bindLong(1, account.getId());
                            hardDeletes += sqlSoftDeleteZoneWithoutTriggers.executeUpdateDelete();
                        } finally {
                            sqlSoftDeleteZoneWithoutTriggers.close();
                        }
                    }
                } finally {
                    // Runs on failure as well, so the temporary table never outlives this call.
                    SyncHandler.execSQL(db, "DROP TABLE " + TABLE_SYNC_ZONE_TRIGGER + ";");
                }

                // Records the sync under the view's OID with the date taken before the download;
                // insertOrReplace overwrites any existing row that has the same key.
                final MetaData metaData = new MetaData();
                metaData.setAccount(account);
                metaData.setOid(oid.toString());
                metaData.setDate(date);
                metaData.setExpiration_date(null);
                metaData.setExtras(null);
                daoSession.getMetaDataDao().insertOrReplace(metaData);

                Log.d(TAG, "inserts:      " + inserts);
                Log.d(TAG, "updates:      " + updates);
                Log.d(TAG, "hard deletes: " + hardDeletes);
                Log.d(TAG, "soft deletes: " + softDeletes);
                return null;
            }
        });
    }
}
