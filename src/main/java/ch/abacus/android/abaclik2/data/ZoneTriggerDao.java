/*
 * Maps ZoneTrigger entities to and from rows of the ZONE_TRIGGER SQLite table for greenDAO. Column
 * order is the shared contract: Properties gives each column's ordinal, createTable declares the
 * columns in that order, bindValues writes statement parameter ordinal + 1, and the two readEntity
 * methods read cursor column offset + ordinal. attachEntity passes the session on to each loaded
 * or inserted entity so its relation lookup and its delete, update and refresh calls can reach a
 * DAO. _queryZone_Triggers lazily builds one shared query that lists a zone's triggers.
 */
package ch.abacus.android.abaclik2.data;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import java.util.List;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.query.Query;
import org.greenrobot.greendao.query.QueryBuilder;

/**
 * DAO for table "ZONE_TRIGGER".
 */
public class ZoneTriggerDao extends AbstractDao<ZoneTrigger, Long> {

    public static final String TABLENAME = "ZONE_TRIGGER";

    /**
     * Properties of entity ZoneTrigger.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals must match the column order in createTable, the bind indexes (ordinal + 1) and
         * the cursor offsets, so adding or moving a column means changing all four places
         * together; only Id is flagged as the primary key and maps to "_id".
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * A primitive long, so the column is NOT NULL and is always bound; it carries the index
         * created in createTable.
         */
        public final static Property ZoneId = new Property(1, long.class, "zoneId", false, "ZONE_ID");
        public final static Property RemoteId = new Property(2, String.class, "remoteId", false, "REMOTE_ID");
        public final static Property Name = new Property(3, String.class, "name", false, "NAME");
        public final static Property Type = new Property(4, int.class, "type", false, "TYPE");
        public final static Property Action = new Property(5, int.class, "action", false, "ACTION");
        public final static Property BarcodeId = new Property(6, String.class, "barcodeId", false, "BARCODE_ID");
        public final static Property NfcId = new Property(7, String.class, "nfcId", false, "NFC_ID");
        public final static Property BeaconSerial = new Property(8, String.class, "beaconSerial", false, "BEACON_SERIAL");
        public final static Property BeaconUniqueId = new Property(9, String.class, "beaconUniqueId", false, "BEACON_UNIQUE_ID");
        public final static Property BeaconMajor = new Property(10, Integer.class, "beaconMajor", false, "BEACON_MAJOR");
        public final static Property BeaconMinor = new Property(11, Integer.class, "beaconMinor", false, "BEACON_MINOR");
        public final static Property GeofenceLatitude = new Property(12, Double.class, "geofenceLatitude", false, "GEOFENCE_LATITUDE");
        public final static Property GeofenceLongitude = new Property(13, Double.class, "geofenceLongitude", false, "GEOFENCE_LONGITUDE");
        public final static Property GeofenceRadius = new Property(14, Integer.class, "geofenceRadius", false, "GEOFENCE_RADIUS");
        public final static Property AutoConfigured = new Property(15, boolean.class, "autoConfigured", false, "AUTO_CONFIGURED");
        public final static Property Deleted = new Property(16, boolean.class, "deleted", false, "DELETED");
        public final static Property Enabled = new Property(17, boolean.class, "enabled", false, "ENABLED");
        /**
         * The only nullable boolean column, so it can keep three states: NULL, 0 and 1.
         */
        public final static Property EnabledLocally = new Property(18, Boolean.class, "enabledLocally", false, "ENABLED_LOCALLY");
    }

    /**
     * Stays null when the one-argument constructor is used; attachEntity then hands null to each
     * entity, whose session-dependent calls throw a DaoException.
     */
    private DaoSession daoSession;

    /**
     * Built once on first use in _queryZone_Triggers and then shared by all callers.
     */
    private Query<ZoneTrigger> zone_TriggersQuery;

    public ZoneTriggerDao(DaoConfig config) {
        super(config);
    }
    
    public ZoneTriggerDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // The same prefix goes into both the table and the index statement, so with ifNotExists a
        // repeated call leaves an existing schema untouched instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Booleans are stored as INTEGER 0/1; columns without NOT NULL are the ones backed by
        // wrapper types in the entity, and AUTOINCREMENT on _id lets SQLite assign the key when
        // none is bound.
        db.execSQL("CREATE TABLE " + constraint + "\"ZONE_TRIGGER\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"ZONE_ID\" INTEGER NOT NULL ," + // 1: zoneId
                "\"REMOTE_ID\" TEXT," + // 2: remoteId
                "\"NAME\" TEXT," + // 3: name
                "\"TYPE\" INTEGER NOT NULL ," + // 4: type
                "\"ACTION\" INTEGER NOT NULL ," + // 5: action
                "\"BARCODE_ID\" TEXT," + // 6: barcodeId
                "\"NFC_ID\" TEXT," + // 7: nfcId
                "\"BEACON_SERIAL\" TEXT," + // 8: beaconSerial
                "\"BEACON_UNIQUE_ID\" TEXT," + // 9: beaconUniqueId
                "\"BEACON_MAJOR\" INTEGER," + // 10: beaconMajor
                "\"BEACON_MINOR\" INTEGER," + // 11: beaconMinor
                "\"GEOFENCE_LATITUDE\" REAL," + // 12: geofenceLatitude
                "\"GEOFENCE_LONGITUDE\" REAL," + // 13: geofenceLongitude
                "\"GEOFENCE_RADIUS\" INTEGER," + // 14: geofenceRadius
                "\"AUTO_CONFIGURED\" INTEGER NOT NULL ," + // 15: autoConfigured
                "\"DELETED\" INTEGER NOT NULL ," + // 16: deleted
                "\"ENABLED\" INTEGER NOT NULL ," + // 17: enabled
                "\"ENABLED_LOCALLY\" INTEGER);"); // 18: enabledLocally
        // Add Indexes
        db.execSQL("CREATE INDEX " + constraint + "IDX_ZONE_TRIGGER_ZONE_ID ON \"ZONE_TRIGGER\"" +
                " (\"ZONE_ID\");");
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // SQLite removes the table's indexes along with the table, so no separate DROP INDEX is
        // needed.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"ZONE_TRIGGER\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, ZoneTrigger entity) {
        // The statement is reused across entities and null fields are skipped below, so without
        // clearing, a value bound for the previous entity would stay in that parameter instead of
        // NULL.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // A null id leaves parameter 1 unbound (NULL), so on insert SQLite chooses the row id.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getZoneId());
 
        String remoteId = entity.getRemoteId();
        if (remoteId != null) {
            stmt.bindString(3, remoteId);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(4, name);
        }
        // Type and action are stored as their raw int ids, not as enum values.
        stmt.bindLong(5, entity.getType());
        stmt.bindLong(6, entity.getAction());
 
        String barcodeId = entity.getBarcodeId();
        if (barcodeId != null) {
            stmt.bindString(7, barcodeId);
        }
 
        String nfcId = entity.getNfcId();
        if (nfcId != null) {
            stmt.bindString(8, nfcId);
        }
 
        String beaconSerial = entity.getBeaconSerial();
        if (beaconSerial != null) {
            stmt.bindString(9, beaconSerial);
        }
 
        String beaconUniqueId = entity.getBeaconUniqueId();
        if (beaconUniqueId != null) {
            stmt.bindString(10, beaconUniqueId);
        }
 
        Integer beaconMajor = entity.getBeaconMajor();
        if (beaconMajor != null) {
            stmt.bindLong(11, beaconMajor);
        }
 
        Integer beaconMinor = entity.getBeaconMinor();
        if (beaconMinor != null) {
            stmt.bindLong(12, beaconMinor);
        }
 
        Double geofenceLatitude = entity.getGeofenceLatitude();
        if (geofenceLatitude != null) {
            stmt.bindDouble(13, geofenceLatitude);
        }
 
        Double geofenceLongitude = entity.getGeofenceLongitude();
        if (geofenceLongitude != null) {
            stmt.bindDouble(14, geofenceLongitude);
        }
 
        Integer geofenceRadius = entity.getGeofenceRadius();
        if (geofenceRadius != null) {
            stmt.bindLong(15, geofenceRadius);
        }
        // Booleans become 1 or 0; for example deleted = true binds 1 to parameter 17.
        stmt.bindLong(16, entity.getAutoConfigured() ? 1L: 0L);
        stmt.bindLong(17, entity.getDeleted() ? 1L: 0L);
        stmt.bindLong(18, entity.getEnabled() ? 1L: 0L);
 
        Boolean enabledLocally = entity.getEnabledLocally();
        // Null leaves parameter 19 as NULL; true binds 1 and false binds 0, so all three states
        // survive a round trip.
        if (enabledLocally != null) {
            stmt.bindLong(19, enabledLocally ? 1L: 0L);
        }
    }

    /**
     * Same binding as the DatabaseStatement overload above, for the platform statement type; both
     * must be kept in step when columns change.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, ZoneTrigger entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getZoneId());
 
        String remoteId = entity.getRemoteId();
        if (remoteId != null) {
            stmt.bindString(3, remoteId);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(4, name);
        }
        stmt.bindLong(5, entity.getType());
        stmt.bindLong(6, entity.getAction());
 
        String barcodeId = entity.getBarcodeId();
        if (barcodeId != null) {
            stmt.bindString(7, barcodeId);
        }
 
        String nfcId = entity.getNfcId();
        if (nfcId != null) {
            stmt.bindString(8, nfcId);
        }
 
        String beaconSerial = entity.getBeaconSerial();
        if (beaconSerial != null) {
            stmt.bindString(9, beaconSerial);
        }
 
        String beaconUniqueId = entity.getBeaconUniqueId();
        if (beaconUniqueId != null) {
            stmt.bindString(10, beaconUniqueId);
        }
 
        Integer beaconMajor = entity.getBeaconMajor();
        if (beaconMajor != null) {
            stmt.bindLong(11, beaconMajor);
        }
 
        Integer beaconMinor = entity.getBeaconMinor();
        if (beaconMinor != null) {
            stmt.bindLong(12, beaconMinor);
        }
 
        Double geofenceLatitude = entity.getGeofenceLatitude();
        if (geofenceLatitude != null) {
            stmt.bindDouble(13, geofenceLatitude);
        }
 
        Double geofenceLongitude = entity.getGeofenceLongitude();
        if (geofenceLongitude != null) {
            stmt.bindDouble(14, geofenceLongitude);
        }
 
        Integer geofenceRadius = entity.getGeofenceRadius();
        if (geofenceRadius != null) {
            stmt.bindLong(15, geofenceRadius);
        }
        stmt.bindLong(16, entity.getAutoConfigured() ? 1L: 0L);
        stmt.bindLong(17, entity.getDeleted() ? 1L: 0L);
        stmt.bindLong(18, entity.getEnabled() ? 1L: 0L);
 
        Boolean enabledLocally = entity.getEnabledLocally();
        if (enabledLocally != null) {
            stmt.bindLong(19, enabledLocally ? 1L: 0L);
        }
    }

    @Override
    protected final void attachEntity(ZoneTrigger entity) {
        // The base class runs first, then the entity receives the session that its getZone,
        // delete, update and refresh calls depend on.
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first column of the entity's block, which starts at offset.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public ZoneTrigger readEntity(Cursor cursor, int offset) {
        // offset lets the entity's columns start anywhere in the cursor row; column offset + n
        // holds the property with ordinal n. Nullable columns are checked with isNull so NULL
        // becomes a Java null rather than 0.
        ZoneTrigger entity = new ZoneTrigger( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getLong(offset + 1), // zoneId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // remoteId
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // name
            cursor.getInt(offset + 4), // type
            cursor.getInt(offset + 5), // action
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // barcodeId
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // nfcId
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // beaconSerial
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // beaconUniqueId
            cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10), // beaconMajor
            cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11), // beaconMinor
            cursor.isNull(offset + 12) ? null : cursor.getDouble(offset + 12), // geofenceLatitude
            cursor.isNull(offset + 13) ? null : cursor.getDouble(offset + 13), // geofenceLongitude
            cursor.isNull(offset + 14) ? null : cursor.getInt(offset + 14), // geofenceRadius
            cursor.getShort(offset + 15) != 0, // autoConfigured
            cursor.getShort(offset + 16) != 0, // deleted
            cursor.getShort(offset + 17) != 0, // enabled
            cursor.isNull(offset + 18) ? null : cursor.getShort(offset + 18) != 0 // enabledLocally
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, ZoneTrigger entity, int offset) {
        // Overwrites every field of an existing instance in place, as refresh needs; it reads the
        // same offsets as the constructor-based overload.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setZoneId(cursor.getLong(offset + 1));
        entity.setRemoteId(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setType(cursor.getInt(offset + 4));
        entity.setAction(cursor.getInt(offset + 5));
        entity.setBarcodeId(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setNfcId(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setBeaconSerial(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setBeaconUniqueId(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setBeaconMajor(cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10));
        entity.setBeaconMinor(cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11));
        entity.setGeofenceLatitude(cursor.isNull(offset + 12) ? null : cursor.getDouble(offset + 12));
        entity.setGeofenceLongitude(cursor.isNull(offset + 13) ? null : cursor.getDouble(offset + 13));
        entity.setGeofenceRadius(cursor.isNull(offset + 14) ? null : cursor.getInt(offset + 14));
        entity.setAutoConfigured(cursor.getShort(offset + 15) != 0);
        entity.setDeleted(cursor.getShort(offset + 16) != 0);
        entity.setEnabled(cursor.getShort(offset + 17) != 0);
        entity.setEnabledLocally(cursor.isNull(offset + 18) ? null : cursor.getShort(offset + 18) != 0);
     }
    
    @Override
    protected final Long updateKeyAfterInsert(ZoneTrigger entity, long rowId) {
        // The row id SQLite assigned becomes the entity's id, so a later update, delete or hasKey
        // finds the row.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(ZoneTrigger entity) {
        // Returns null for a null entity instead of throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(ZoneTrigger entity) {
        // Requires a non-null entity; a null id means it has not been inserted yet.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true allows the entity's update() and the DAO's update operations on this
        // table.
        return true;
    }
    
    /** Internal query to resolve the "triggers" to-many relationship of Zone. */
    public List<ZoneTrigger> _queryZone_Triggers(long zoneId) {
        // The lock makes sure only one thread builds and stores the shared query.
        synchronized (this) {
            if (zone_TriggersQuery == null) {
                QueryBuilder<ZoneTrigger> queryBuilder = queryBuilder();
                // The null is a placeholder for parameter 0, filled with the real zone id on each
                // call.
                queryBuilder.where(Properties.ZoneId.eq(null));
                zone_TriggersQuery = queryBuilder.build();
            }
        }
        // forCurrentThread gives a per-thread instance, so setting its parameter does not disturb
        // the same query running on another thread.
        Query<ZoneTrigger> query = zone_TriggersQuery.forCurrentThread();
        // Filters on zone id alone, so triggers flagged deleted or disabled are returned as well.
        query.setParameter(0, zoneId);
        return query.list();
    }

}
