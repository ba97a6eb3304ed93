/*
 * Maps Link objects to rows of the SQLite table LINK through greenDAO's AbstractDao. createTable
 * and dropTable manage the schema. On writes, bindValues fills statement parameters 1 to 5 from
 * the entity. On reads, readEntity and readKey take the columns at offset+0 to offset+4, and
 * attachEntity hands the session to each entity so its lazy relations and active operations work.
 * Column order must match in Properties, CREATE TABLE, the binds and the reads, because each one
 * addresses columns by position rather than by name.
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
 * DAO for table "LINK".
 */
public class LinkDao extends AbstractDao<Link, Long> {

    /**
     * Used as the table name in the SQL below and as the public name callers can reference.
     */
    public static final String TABLENAME = "LINK";

    /**
     * Properties of entity Link.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first argument is the column's ordinal: the cursor reads it at offset + ordinal and
         * the statement binds it at ordinal + 1. Only _id is marked as the primary key.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property AccountId = new Property(1, Long.class, "accountId", false, "ACCOUNT_ID");
        public final static Property Type = new Property(2, int.class, "type", false, "TYPE");
        public final static Property SourceId = new Property(3, long.class, "sourceId", false, "SOURCE_ID");
        public final static Property TargetId = new Property(4, long.class, "targetId", false, "TARGET_ID");
    }

    /**
     * Stays null when the single-argument constructor is used, so entities attached by that DAO
     * remain detached.
     */
    private DaoSession daoSession;

    public LinkDao(DaoConfig config) {
        super(config);
    }
    
    public LinkDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // ifNotExists adds the same guard to the table and to both indexes, so a repeated call
        // does not fail on any of the three statements.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // TYPE, SOURCE_ID and TARGET_ID are NOT NULL, matching the primitive fields in Link;
        // ACCOUNT_ID allows NULL, matching its Long field.
        db.execSQL("CREATE TABLE " + constraint + "\"LINK\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"ACCOUNT_ID\" INTEGER," + // 1: accountId
                "\"TYPE\" INTEGER NOT NULL ," + // 2: type
                "\"SOURCE_ID\" INTEGER NOT NULL ," + // 3: sourceId
                "\"TARGET_ID\" INTEGER NOT NULL );"); // 4: targetId
        // Add Indexes
        db.execSQL("CREATE INDEX " + constraint + "IDX_LINK_SOURCE_ID ON \"LINK\"" +
                " (\"SOURCE_ID\");");
        // Non-unique indexes on both ends, so links can be searched from either the source or the
        // target side, and the same pair may appear more than once.
        db.execSQL("CREATE INDEX " + constraint + "IDX_LINK_TARGET_ID ON \"LINK\"" +
                " (\"TARGET_ID\");");
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"LINK\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Link entity) {
        // Statements are reused, so clearing is required: a null id or accountId is simply left
        // unbound and becomes NULL, which would not happen if an earlier entity's value were still
        // bound.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // Bind indexes are 1-based, one above the property ordinal. An unbound _id lets
            // AUTOINCREMENT assign the key.
            stmt.bindLong(1, id);
        }
 
        Long accountId = entity.getAccountId();
        if (accountId != null) {
            stmt.bindLong(2, accountId);
        }
        stmt.bindLong(3, entity.getType());
        stmt.bindLong(4, entity.getSourceId());
        stmt.bindLong(5, entity.getTargetId());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Link entity) {
        // Same binding order as the DatabaseStatement variant above; the two must be changed
        // together.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Long accountId = entity.getAccountId();
        if (accountId != null) {
            stmt.bindLong(2, accountId);
        }
        stmt.bindLong(3, entity.getType());
        stmt.bindLong(4, entity.getSourceId());
        stmt.bindLong(5, entity.getTargetId());
    }

    @Override
    protected final void attachEntity(Link entity) {
        super.attachEntity(entity);
        // The super call runs first, and then the session is passed on, which lets the entity
        // resolve its relations.
        entity.__setDaoSession(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The offset lets rows be read from queries where LINK's columns do not start at column 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public Link readEntity(Cursor cursor, int offset) {
        // Nullable columns are checked with isNull so that SQL NULL becomes Java null; the NOT
        // NULL columns are read directly.
        Link entity = new Link( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // accountId
            cursor.getInt(offset + 2), // type
            cursor.getLong(offset + 3), // sourceId
            cursor.getLong(offset + 4) // targetId
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, Link entity, int offset) {
        // Overwrites every field of an existing instance in place, which greenDAO uses for refresh
        // instead of creating a new object.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setAccountId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setType(cursor.getInt(offset + 2));
        entity.setSourceId(cursor.getLong(offset + 3));
        entity.setTargetId(cursor.getLong(offset + 4));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(Link entity, long rowId) {
        // Copies the new row id into the entity, so it becomes keyed and can be updated or deleted
        // afterwards.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(Link entity) {
        // Returns null for a null entity; hasKey below has no such check.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(Link entity) {
        // False for an entity that has never been inserted.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
