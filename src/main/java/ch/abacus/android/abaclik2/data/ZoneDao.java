/*
 * Maps Zone entities to rows of the SQLite table ZONE and back for greenDAO's AbstractDao base
 * class. The Properties ordinals, the createTable column order, the bind parameter indexes
 * (ordinal plus one) and the readEntity cursor offsets all follow one 13-column layout, so all of
 * them change together. Inserts bind values and then receive the generated id through
 * updateKeyAfterInsert. Loads rebuild or refresh entities from a cursor, and attachEntity gives
 * each entity the DaoSession.
 */
package ch.abacus.android.abaclik2.data;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "ZONE".
 */
public class ZoneDao extends AbstractDao<Zone, Long> {

    /**
     * Table name without quotes; the SQL quotes it as "ZONE".
     */
    public static final String TABLENAME = "ZONE";

    /**
     * Properties of entity Zone.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal, Java type, field name, key flag and column name for each column. The ordinal
         * equals the cursor offset from the row start, and only Id is the key.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property AccountId = new Property(1, long.class, "accountId", false, "ACCOUNT_ID");
        public final static Property RemoteId = new Property(2, String.class, "remoteId", false, "REMOTE_ID");
        /**
         * Boxed Integer, so it may be null; it is written with bindLong and read back with getInt.
         */
        public final static Property Ordinal = new Property(3, Integer.class, "ordinal", false, "ORDINAL");
        public final static Property Comment = new Property(4, String.class, "comment", false, "COMMENT");
        public final static Property MaxDuration = new Property(5, Long.class, "maxDuration", false, "MAX_DURATION");
        public final static Property MinDuration = new Property(6, Long.class, "minDuration", false, "MIN_DURATION");
        public final static Property Name = new Property(7, String.class, "name", false, "NAME");
        public final static Property Number = new Property(8, String.class, "number", false, "NUMBER");
        /**
         * The three primitive booleans (deleted, enabled, autoBeaconConfiguration) have NOT NULL
         * columns, while enabledLocally is a nullable Boolean.
         */
        public final static Property Deleted = new Property(9, boolean.class, "deleted", false, "DELETED");
        public final static Property Enabled = new Property(10, boolean.class, "enabled", false, "ENABLED");
        public final static Property EnabledLocally = new Property(11, Boolean.class, "enabledLocally", false, "ENABLED_LOCALLY");
        public final static Property AutoBeaconConfiguration = new Property(12, boolean.class, "autoBeaconConfiguration", false, "AUTO_BEACON_CONFIGURATION");
    }

    /**
     * Null when the one-argument constructor is used; attachEntity passes it on as it is.
     */
    private DaoSession daoSession;

    public ZoneDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * Keeps the session so that attachEntity can hand it to entities.
     */
    public ZoneDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // ifNotExists true yields "CREATE TABLE IF NOT EXISTS "ZONE" (", which skips an existing
        // table without error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // AUTOINCREMENT stops SQLite from reusing ids of deleted rows. Booleans are stored as
        // INTEGER 1 or 0.
        db.execSQL("CREATE TABLE " + constraint + "\"ZONE\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"ACCOUNT_ID\" INTEGER NOT NULL ," + // 1: accountId
                "\"REMOTE_ID\" TEXT," + // 2: remoteId
                "\"ORDINAL\" INTEGER," + // 3: ordinal
                "\"COMMENT\" TEXT," + // 4: comment
                "\"MAX_DURATION\" INTEGER," + // 5: maxDuration
                "\"MIN_DURATION\" INTEGER," + // 6: minDuration
                "\"NAME\" TEXT," + // 7: name
                "\"NUMBER\" TEXT," + // 8: number
                "\"DELETED\" INTEGER NOT NULL ," + // 9: deleted
                "\"ENABLED\" INTEGER NOT NULL ," + // 10: enabled
                "\"ENABLED_LOCALLY\" INTEGER," + // 11: enabledLocally
                "\"AUTO_BEACON_CONFIGURATION\" INTEGER NOT NULL );"); // 12: autoBeaconConfiguration
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists true a missing table does not cause an error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"ZONE\"";
        db.execSQL(sql);
    }

    /**
     * Binds each field to parameter ordinal plus one. For example, maxDuration (ordinal 5) goes to
     * parameter 6, and a null field stays unbound and therefore NULL.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, Zone entity) {
        // Clears earlier bindings so that skipped null fields become NULL instead of keeping the
        // previous entity's values.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // A null id leaves parameter 1 NULL, so SQLite assigns the row id.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getAccountId());
 
        String remoteId = entity.getRemoteId();
        if (remoteId != null) {
            stmt.bindString(3, remoteId);
        }
 
        Integer ordinal = entity.getOrdinal();
        if (ordinal != null) {
            // The Integer is widened to long for binding.
            stmt.bindLong(4, ordinal);
        }
 
        String comment = entity.getComment();
        if (comment != null) {
            stmt.bindString(5, comment);
        }
 
        Long maxDuration = entity.getMaxDuration();
        if (maxDuration != null) {
            stmt.bindLong(6, maxDuration);
        }
 
        Long minDuration = entity.getMinDuration();
        if (minDuration != null) {
            stmt.bindLong(7, minDuration);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(8, name);
        }
 
        String number = entity.getNumber();
        if (number != null) {
            stmt.bindString(9, number);
        }
        // The three primitive flags are always bound as 1 or 0, which matches their NOT NULL
        // columns.
        stmt.bindLong(10, entity.getDeleted() ? 1L: 0L);
        stmt.bindLong(11, entity.getEnabled() ? 1L: 0L);
 
        // A null enabledLocally leaves parameter 12 NULL, so "not set" stays apart from false.
        Boolean enabledLocally = entity.getEnabledLocally();
        if (enabledLocally != null) {
            stmt.bindLong(12, enabledLocally ? 1L: 0L);
        }
        stmt.bindLong(13, entity.getAutoBeaconConfiguration() ? 1L: 0L);
    }

    /**
     * Native SQLiteStatement version of the method above; it must bind exactly the same indexes in
     * the same way.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, Zone entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getAccountId());
 
        String remoteId = entity.getRemoteId();
        if (remoteId != null) {
            stmt.bindString(3, remoteId);
        }
 
        Integer ordinal = entity.getOrdinal();
        if (ordinal != null) {
            stmt.bindLong(4, ordinal);
        }
 
        String comment = entity.getComment();
        if (comment != null) {
            stmt.bindString(5, comment);
        }
 
        Long maxDuration = entity.getMaxDuration();
        if (maxDuration != null) {
            stmt.bindLong(6, maxDuration);
        }
 
        Long minDuration = entity.getMinDuration();
        if (minDuration != null) {
            stmt.bindLong(7, minDuration);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(8, name);
        }
 
        String number = entity.getNumber();
        if (number != null) {
            stmt.bindString(9, number);
        }
        stmt.bindLong(10, entity.getDeleted() ? 1L: 0L);
        stmt.bindLong(11, entity.getEnabled() ? 1L: 0L);
 
        Boolean enabledLocally = entity.getEnabledLocally();
        if (enabledLocally != null) {
            stmt.bindLong(12, enabledLocally ? 1L: 0L);
        }
        stmt.bindLong(13, entity.getAutoBeaconConfiguration() ? 1L: 0L);
    }

    /**
     * Gives the entity this DAO's session after the base class has attached it.
     */
    @Override
    protected final void attachEntity(Zone entity) {
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    /**
     * Reads the id from the first column of this entity's block; NULL gives null.
     */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /**
     * offset is where this entity's 13 columns begin in the cursor row. Nullable columns are
     * checked with isNull, and booleans read as true for any nonzero value.
     */
    @Override
    public Zone readEntity(Cursor cursor, int offset) {
        // Constructor arguments follow column order 0 to 12. deleted, enabled and
        // autoBeaconConfiguration skip the null check because their columns are NOT NULL.
        Zone entity = new Zone( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getLong(offset + 1), // accountId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // remoteId
            cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3), // ordinal
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // comment
            cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5), // maxDuration
            cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6), // minDuration
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // name
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // number
            cursor.getShort(offset + 9) != 0, // deleted
            cursor.getShort(offset + 10) != 0, // enabled
            cursor.isNull(offset + 11) ? null : cursor.getShort(offset + 11) != 0, // enabledLocally
            cursor.getShort(offset + 12) != 0 // autoBeaconConfiguration
        );
        return entity;
    }
     
    /**
     * Refreshes an existing instance in place with the same offsets and null rules as the
     * constructing overload.
     */
    @Override
    public void readEntity(Cursor cursor, Zone entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setAccountId(cursor.getLong(offset + 1));
        entity.setRemoteId(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setOrdinal(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
        entity.setComment(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setMaxDuration(cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5));
        entity.setMinDuration(cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6));
        entity.setName(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setNumber(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setDeleted(cursor.getShort(offset + 9) != 0);
        entity.setEnabled(cursor.getShort(offset + 10) != 0);
        // Stays null when the column is NULL; otherwise a nonzero value means true.
        entity.setEnabledLocally(cursor.isNull(offset + 11) ? null : cursor.getShort(offset + 11) != 0);
        entity.setAutoBeaconConfiguration(cursor.getShort(offset + 12) != 0);
     }
    
    /**
     * Copies the generated row id into the entity and returns it as the key; rowId 7 sets id to 7.
     */
    @Override
    protected final Long updateKeyAfterInsert(Zone entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }
    
    /**
     * Returns null for a null entity rather than throwing.
     */
    @Override
    public Long getKey(Zone entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /**
     * True once an id is set; greenDAO's save picks update for such entities and insert otherwise.
     */
    @Override
    public boolean hasKey(Zone entity) {
        return entity.getId() != null;
    }

    /**
     * Returning true marks Zone entities as updatable for the base DAO.
     */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
