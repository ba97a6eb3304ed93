/*
 * Maps CachedProcessData entities to and from rows of the CACHED_PROCESS_DATA table, with
 * greenDAO's AbstractDao deciding when each method runs. bindValues fills insert and update
 * statements from an entity. readKey and the two readEntity forms rebuild entities from a cursor,
 * and updateKeyAfterInsert stores the new row id back into the entity. All of these share one
 * column order: property ordinal n is cursor column offset + n and statement parameter n + 1.
 * Entities loaded or inserted through the DAO receive the session kept by the two-argument
 * constructor.
 */
package ch.abacus.android.abainbox.data;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import ch.abacus.android.abaclik2.data.DaoSession;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "CACHED_PROCESS_DATA".
 */
public class CachedProcessDataDao extends AbstractDao<CachedProcessData, Long> {

    /**
     * Must match the quoted table name written out in createTable and dropTable.
     */
    public static final String TABLENAME = "CACHED_PROCESS_DATA";

    /**
     * Properties of entity CachedProcessData.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals 0 to 4 must match the column order in createTable, the bind indexes (ordinal +
         * 1) and the cursor offsets in readEntity; reordering one without the others shifts every
         * column.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property AccountId = new Property(1, long.class, "accountId", false, "ACCOUNT_ID");
        public final static Property ProcessDefinitionId = new Property(2, String.class, "processDefinitionId", false, "PROCESS_DEFINITION_ID");
        public final static Property LastRefresh = new Property(3, java.util.Date.class, "lastRefresh", false, "LAST_REFRESH");
        public final static Property Data = new Property(4, byte[].class, "data", false, "DATA");
    }

    /**
     * Stays null when the one-argument constructor is used, so attachEntity then hands entities a
     * null session.
     */
    private DaoSession daoSession;

    public CachedProcessDataDao(DaoConfig config) {
        super(config);
    }
    
    public CachedProcessDataDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, both the table statement and the index statement are skipped
        // instead of failing when the object already exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // The unique index on (ACCOUNT_ID, PROCESS_DEFINITION_ID) makes a second insert for the
        // same account and process definition fail; SQLite treats NULLs as distinct in unique
        // indexes, so rows with a null PROCESS_DEFINITION_ID are not held to one per account.
        db.execSQL("CREATE TABLE " + constraint + "\"CACHED_PROCESS_DATA\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"ACCOUNT_ID\" INTEGER NOT NULL ," + // 1: accountId
                "\"PROCESS_DEFINITION_ID\" TEXT," + // 2: processDefinitionId
                "\"LAST_REFRESH\" INTEGER," + // 3: lastRefresh
                "\"DATA\" BLOB);"); // 4: data
        // Add Indexes
        db.execSQL("CREATE UNIQUE INDEX " + constraint + "IDX_CACHED_PROCESS_DATA_ACCOUNT_ID_PROCESS_DEFINITION_ID ON \"CACHED_PROCESS_DATA\"" +
                " (\"ACCOUNT_ID\",\"PROCESS_DEFINITION_ID\");");
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"CACHED_PROCESS_DATA\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, CachedProcessData entity) {
        // Clearing first resets every parameter to NULL, so a reused statement keeps nothing from
        // the previous entity, and each null field skipped below is written as NULL.
        stmt.clearBindings();
 
        // A null id leaves parameter 1 NULL, so SQLite assigns the next AUTOINCREMENT key, which
        // updateKeyAfterInsert then copies into the entity.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getAccountId());
 
        String processDefinitionId = entity.getProcessDefinitionId();
        if (processDefinitionId != null) {
            stmt.bindString(3, processDefinitionId);
        }
 
        // Dates are stored as epoch milliseconds: a Date 1500 ms after the epoch becomes the
        // integer 1500, and readEntity rebuilds it with new Date(1500).
        java.util.Date lastRefresh = entity.getLastRefresh();
        if (lastRefresh != null) {
            stmt.bindLong(4, lastRefresh.getTime());
        }
 
        byte[] data = entity.getData();
        if (data != null) {
            stmt.bindBlob(5, data);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, CachedProcessData entity) {
        // Same binding as the DatabaseStatement overload, here for Android's SQLiteStatement; the
        // two overloads must change together.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getAccountId());
 
        String processDefinitionId = entity.getProcessDefinitionId();
        if (processDefinitionId != null) {
            stmt.bindString(3, processDefinitionId);
        }
 
        java.util.Date lastRefresh = entity.getLastRefresh();
        if (lastRefresh != null) {
            stmt.bindLong(4, lastRefresh.getTime());
        }
 
        byte[] data = entity.getData();
        if (data != null) {
            stmt.bindBlob(5, data);
        }
    }

    @Override
    protected final void attachEntity(CachedProcessData entity) {
        super.attachEntity(entity);
        // Runs after the base class has registered the entity and gives it the session it needs
        // for its own session-based calls.
        entity.__setDaoSession(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key sits at column offset + 0; a NULL there yields null rather than a number.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public CachedProcessData readEntity(Cursor cursor, int offset) {
        // Nullable columns are checked with isNull before reading, while ACCOUNT_ID is NOT NULL
        // and is read directly into the primitive.
        CachedProcessData entity = new CachedProcessData( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getLong(offset + 1), // accountId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // processDefinitionId
            cursor.isNull(offset + 3) ? null : new java.util.Date(cursor.getLong(offset + 3)), // lastRefresh
            cursor.isNull(offset + 4) ? null : cursor.getBlob(offset + 4) // data
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, CachedProcessData entity, int offset) {
        // Overwrites every field of an existing entity in place, using the same column offsets as
        // the constructor-based overload.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setAccountId(cursor.getLong(offset + 1));
        entity.setProcessDefinitionId(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setLastRefresh(cursor.isNull(offset + 3) ? null : new java.util.Date(cursor.getLong(offset + 3)));
        entity.setData(cursor.isNull(offset + 4) ? null : cursor.getBlob(offset + 4));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(CachedProcessData entity, long rowId) {
        // rowId is the _id SQLite assigned; writing it back lets later update, delete or refresh
        // calls find the row.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(CachedProcessData entity) {
        // Accepts null, unlike hasKey, which dereferences its argument and so needs a non-null
        // entity.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(CachedProcessData entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
