/*
 * Downloads the geo-zone view for an account and merges its rows into the local zone table in a
 * single database transaction. doSync reaches downloadGeoZones, which wraps the downloaded view's
 * T1 rows in a GeoZoneList and passes them to updateLocalData. That step upserts each row by
 * account and remote id and records every received remote id in a temporary table. It then
 * soft-deletes the account's zones that were not received, drops stale triggers, hard-deletes
 * unreferenced soft-deleted zones and stores the sync time as metadata under the view's OID. If
 * the view is switched off in the configuration, an empty list goes through the same path, so
 * every remote zone of the account is soft-deleted.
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
import ch.abacus.android.abaclik2.data.ItemDao;
import ch.abacus.android.abaclik2.data.MetaData;
import ch.abacus.android.abaclik2.data.Zone;
import ch.abacus.android.abaclik2.data.ZoneDao;
import ch.abacus.android.abaclik2.data.ZoneTriggerDao;
import ch.abacus.android.abaclik2.manager.AbaCliKAccountManager;
import ch.abacus.android.abaclik2.sync.base.ExecutionContext;
import ch.abacus.android.abaclik2.sync.base.SyncHandler;
import ch.abacus.android.abaclik2.sync.base.TaskDependency;
import ch.abacus.android.abainbox.services.sync.data.ConfigurationProperties;
import ch.abacus.android.abainbox.util.CommunicationState;
import ch.abacus.android.abainbox.util.ServerFeature;
import ch.abacus.android.lib.util.android.LazyCursorList;
import ch.abacus.android.lib.viewmodel.conversion.temporal.DurationConverter;
import ch.abacus.android.lib.viewmodel.validation.ValidationError;
import ch.abacus.android.message.LogMessage;

import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.query.Query;
import org.greenrobot.greendao.query.QueryBuilder;

public class AbaClikDownloadGeoZoneHandler extends BaseAbaClikSyncHandler
{
	private static final String TAG = AbaClikDownloadGeoZoneTriggerHandler.class.getName();
	static final String VIEW = "geozone";

	/**
	 * Keeps the base class dependencies and adds the geo-zone trigger handler with runAfter set.
	 */
	@Override
	public void resolveDependencies(Set<TaskDependency<SyncHandler>> dependencies, SyncHandler.Params params)
	{
		super.resolveDependencies(dependencies, params);

		TaskDependency<SyncHandler> dep = new TaskDependency<>();
		dep.handlerClass = AbaClikDownloadGeoZoneTriggerHandler.class;
		dep.runAfter = true;
		dependencies.add(dep);
	}

	@Override
	protected void doSync(CommunicationState st, Bundle extras, SyncResult result, ExecutionContext ctxt) throws Exception
	{
		downloadGeoZones(st, ctxt);
	}
	
	private void downloadGeoZones(final CommunicationState st, ExecutionContext ctxt) throws Exception
	{
		final ConfigurationProperties configuration = getConfiguration(st, false);
		final Date syncTime = new Date();

		// When this flag is false nothing is downloaded, and the empty list below is still handled
		// as complete data, so the account's remote zones are marked deleted.
		if (configuration.viewGeoZonen) {
			final SupportSQLiteDatabase view = downloadView(ctxt, st, VIEW);
			Boolean geofenceV2Enabled = abaCliKAccountManager.getFeature(
					st.abaclikAccount,
					ServerFeature.ProjSupportGeoZone,
					false);
			// The view has already been downloaded at this point, so it is closed before the early
			// return; the local data is left untouched.
			if (!geofenceV2Enabled) {
				ctxt.log(LogMessage.Level.ERROR, "failed to download geo zones: "
						+ "feature '" + ServerFeature.ProjSupportGeoZone.propertyId + "' is not available");
				closeView(ctxt, view);
				return;
			}

			// The list reads rows lazily from the view's cursor, so the view must stay open until
			// updateLocalData has returned; the finally block closes it only after that.
			try (final LazyCursorList<Zone> zones = new GeoZoneList(st.abaclikAccount, view)) {
				updateLocalData(st, syncTime, zones, true);
			} finally {
				closeView(ctxt, view);
			}
		}
		else {
			updateLocalData(st, syncTime, Collections.emptyList(), true);
		}
	}

	/**
	 * With allData set, the zones given are taken as the complete server state: anything missing
	 * is deleted and the metadata is written. Without it, only inserts and updates happen.
	 */
	protected void updateLocalData(
			final CommunicationState st,
			final Date syncTime,
			final List<Zone> zones,
			final boolean allData) throws Exception
	{
		// Every step, including the lazy cursor reads and duration parsing, runs inside this one
		// transaction, so any exception rolls back all inserts, updates, deletes and the metadata.
		daoSession.callInTx(new Callable<Void>()
		{
			final AbaCliKAccount account = st.abaclikAccount;

			@Override
			public Void call() throws Exception
			{
				final QueryBuilder<Zone> queryBuilder = daoSession.getZoneDao().queryBuilder();
				// Both conditions are placeholders; their real values are bound for each zone in
				// the loop below.
				queryBuilder.where(ZoneDao.Properties.AccountId.eq(null));
				queryBuilder.where(ZoneDao.Properties.RemoteId.eq(null));
				final Query<Zone> local = queryBuilder.build();
				final AbstractDao<Zone, Long> dao = daoSession.getZoneDao();
				// The raw database is needed to run plain SQL against the temporary table
				// alongside the DAO.
				final SupportSQLiteDatabase db = (SupportSQLiteDatabase)dao.getDatabase().getRawDatabase();
				// The OID serves as the log label and as the key of the metadata row written at
				// the end.
				final Uri oid = AbaCliKAccountManager.getViewOid(st.abaclikAccount, VIEW, Collections.<String, String>emptyMap());

				Log.i(TAG, "updating local database for OID '" + oid + "'...");

				final String tmpZone = "__TMP_SYNC_ZONE";
				// A TEMP table exists only on this connection and holds the remote ids received in
				// this run, so the delete queries can compare against them in SQL.
				execSQL(db, "CREATE TEMP TABLE " + tmpZone + "(REMOTE_ID TEXT NOT NULL);");

				try {
					int inserts = 0, updates = 0, softDeletes = 0, hardDeletes = 0;

					// keep all the records returned in a temporary table for quick delete later on
					final SupportSQLiteStatement insert = compileStatement(db, "INSERT INTO " + tmpZone + "(REMOTE_ID) VALUES(?)");
					for (final Zone zone : zones) {
						// A zone without a remote id cannot be matched or tracked, so it is
						// neither stored nor recorded as received.
						if (zone.getRemoteId() == null) {
							Log.e(TAG, "skipping zone without remoteId");
							continue;
						}

						insert.bindString(1, zone.getRemoteId());
						insert.executeInsert();

						// find existing record
						local.setParameter(0, zone.getAccountId());
						local.setParameter(1, zone.getRemoteId());
						// Finds the local row for the same account and remote id; unique() expects
						// at most one match.
						final Zone old = local.unique();

						if (old != null) {
							// existing record, keep where we left off
							zone.setId(old.getId());
							// A user's local enable choice survives the sync. With no such choice,
							// an enabled zone gets enabledLocally true, while a disabled one keeps
							// the null set by load, for example server enabled=false and old
							// enabledLocally=null stays null.
							if (old.getEnabledLocally() != null)
								zone.setEnabledLocally(old.getEnabledLocally());
							else if (zone.getEnabled())
								zone.setEnabledLocally(zone.getEnabled());

							dao.update(zone);
							updates++;
						}
						else {
							// new record, just insert
							dao.insertWithoutSettingPk(zone);
							inserts++;
						}
					}
					insert.close();

					// Soft-delete: zones of this account with a remote id that is absent from the
					// temporary table get Deleted = 1. Locally created zones without a remote id
					// are never touched.
					if (allData) {
						// mark all deleted records as 'soft-deleted'
						final String sqlZone =
								"UPDATE " + ZoneDao.TABLENAME +
								" SET " + ZoneDao.Properties.Deleted.columnName + " = 1" +
								" WHERE     " + ZoneDao.TABLENAME + "." + ZoneDao.Properties.AccountId.columnName + " = ?" +
								" AND " + ZoneDao.TABLENAME + "." + ZoneDao.Properties.RemoteId.columnName + " IS NOT NULL" +
								" AND NOT EXISTS(" +
								"    SELECT * FROM " + tmpZone + " NEW" +
								"      WHERE" +
								"        NEW.REMOTE_ID = " + ZoneDao.TABLENAME + "." + ZoneDao.Properties.RemoteId.columnName + " );";
						final SupportSQLiteStatement zoneUpdate = compileStatement(db, sqlZone);
						try {
							zoneUpdate.bindLong(1, account.getId());
							softDeletes += zoneUpdate.executeUpdateDelete();
						}
						finally {
							zoneUpdate.close();
						}

						// remove any trigger that is deleted or references a zone that was deleted or is gone
						final String sqlTrigger =
								"DELETE FROM " + ZoneTriggerDao.TABLENAME +
								" WHERE " +
								" " + ZoneTriggerDao.TABLENAME + "." + ZoneTriggerDao.Properties.Deleted.columnName + " != 0" +
								" OR NOT EXISTS(" +
								"   SELECT * FROM " + ZoneDao.TABLENAME + " Z" +
								"     WHERE Z." + ZoneDao.Properties.Id.columnName + " = " + ZoneTriggerDao.TABLENAME + "." + ZoneTriggerDao.Properties.ZoneId.columnName +
								"     AND Z." + ZoneDao.Properties.Deleted.columnName + " = 0" +
								" );";
						// This must run before the cleanup below; otherwise the triggers of
						// soft-deleted zones would still reference those zones and block their
						// removal.
						final SupportSQLiteStatement zoneTriggerDelete = compileStatement(db, sqlTrigger);
						try {
							hardDeletes += zoneTriggerDelete.executeUpdateDelete();
						}
						finally {
							zoneTriggerDelete.close();
						}

						// remove all records marked as 'soft-deleted' that are not referenced elsewhere
						final String sqlCleanup =
								"DELETE FROM " + ZoneDao.TABLENAME +
								" WHERE     " + ZoneDao.TABLENAME + "." + ZoneDao.Properties.AccountId.columnName + " = ?" +
								" AND " + ZoneDao.TABLENAME + "." + ZoneDao.Properties.Deleted.columnName + " != 0" +
								" AND NOT EXISTS(" +
								"   SELECT * FROM " + ItemDao.TABLENAME + " I" +
								"     WHERE I." + ItemDao.Properties.ZoneId.columnName + " = " + ZoneDao.TABLENAME + "." + ZoneDao.Properties.Id.columnName +
								" ) AND NOT EXISTS(" +
								"   SELECT * FROM " + ZoneTriggerDao.TABLENAME + " Z" +
								"     WHERE Z." + ZoneTriggerDao.Properties.ZoneId.columnName + " = " + ZoneDao.TABLENAME + "." + ZoneDao.Properties.Id.columnName +
								" );";
						final SupportSQLiteStatement zoneDelete = compileStatement(db, sqlCleanup);
						try {
							zoneDelete.bindLong(1, account.getId());
							hardDeletes += zoneDelete.executeUpdateDelete();
						}
						finally {
							zoneDelete.close();
						}
					}

					// The metadata is written only for a complete download. Because it is inside
					// the transaction, it is committed only if every step above succeeded.
					if (allData) {
						// store the meta data in the database, but ONLY if the sync was successful
						MetaData metaData = new MetaData();
						metaData.setAccount(st.abaclikAccount);
						metaData.setOid(oid.toString());
						metaData.setDate(syncTime);
						metaData.setExpiration_date(null);
						metaData.setExtras(null);
						// insertOrReplace keeps one metadata row per key, so each complete sync
						// overwrites the previous sync date.
						daoSession.getMetaDataDao().insertOrReplace(metaData);
					}

					Log.d(TAG, "inserts:      " + inserts);
					Log.d(TAG, "updates:      " + updates);
					Log.d(TAG, "hard deletes: " + hardDeletes);
					Log.d(TAG, "soft deletes: " + softDeletes);
				}
				finally {
					// The temporary table is dropped even on failure, because the next sync on
					// this connection would otherwise fail at CREATE TEMP TABLE.
					execSQL(db, "DROP TABLE " + tmpZone + ";");
				}

				return null;
			}
		});
	}

	/**
	 * Maps each row of the downloaded view's T1 table to a Zone for the given account, loading
	 * rows on demand from the cursor.
	 */
	static class GeoZoneList extends LazyCursorList<Zone>
	{
		/**
		 * These initializers run after the super constructor has opened the cursor, and each fails
		 * with an exception if the view lacks the column.
		 */
		private final int COLUMN_ID              = cursor.getColumnIndexOrThrow("PGZ_ID");
		private final int COLUMN_NAME            = cursor.getColumnIndexOrThrow("PGZ_BEZEICHNUNG");
		private final int COLUMN_COMMENT         = cursor.getColumnIndexOrThrow("PGZ_BEMERKUNG");
		private final int COLUMN_ENABLED         = cursor.getColumnIndexOrThrow("PGZ_ENABLED");
		private final int COLUMN_MIN_DURATION    = cursor.getColumnIndexOrThrow("PGZ_DURATIONMIN");
		private final int COLUMN_MAX_DURATION    = cursor.getColumnIndexOrThrow("PGZ_DURATIONMAX");
		private final int COLUMN_ORDINAL         = cursor.getColumnIndexOrThrow("PGZ_SORTNR");
		private final AbaCliKAccount account;
		private DurationConverter durationConverter = new DurationConverter(DurationConverter.Format.HH_MM_SS_SSS);

		public GeoZoneList(final AbaCliKAccount account, final SupportSQLiteDatabase db)
		{
			super(db.query("SELECT * FROM T1", null));
			this.account = account;
		}

		@Override
		protected Zone load(Cursor c)
		{
			final Zone record = new Zone();
			record.setAccount(account);
			record.setRemoteId(c.getString(COLUMN_ID));
			// The server id serves as both the remote id used for matching and the zone's number.
			record.setNumber(c.getString(COLUMN_ID));
			record.setName(c.getString(COLUMN_NAME));
			record.setComment(c.getString(COLUMN_COMMENT));
			record.setEnabled(c.getInt(COLUMN_ENABLED) != 0);
			// Left null here, so updateLocalData can decide whether to keep the stored local value
			// or take it from the server flag.
			record.setEnabledLocally(null);
			// A NULL column gives a null duration instead of the converter's result for an empty
			// string.
			record.setMinDuration(parseDuration(!c.isNull(COLUMN_MIN_DURATION) ? c.getString(COLUMN_MIN_DURATION) : null));
			record.setMaxDuration(parseDuration(!c.isNull(COLUMN_MAX_DURATION) ? c.getString(COLUMN_MAX_DURATION) : null));
			record.setOrdinal(c.getInt(COLUMN_ORDINAL));
			return record;
		}

		/**
		 * A non-null text is parsed with the HH_MM_SS_SSS converter, and any validation error
		 * becomes an IllegalArgumentException that aborts the surrounding sync transaction; null
		 * passes through as null.
		 */
		protected Long parseDuration(final String val)
		{
			if (val != null) {
				Set<ValidationError> errors = new HashSet<>();
				final Long durationValue = durationConverter.convert(val, errors);
				if (!errors.isEmpty())
					throw new IllegalArgumentException("failed to parse duration string");
				else
					return durationValue;
			}
			else
				return null;
		}
	}
}
