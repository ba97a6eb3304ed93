/*
 * Maps root and target id pairs to ENUMERATOR_COMBINATION_CONSTRAINT_EXCEPTION through greenDAO's
 * AbstractDao, keyed by a Long row id. createTable also builds a unique index over ROOT_ID and
 * TARGET_ID, so the table holds each pair at most once. bindValues writes an entity's fields into
 * a statement in column order, and readEntity reads them back from a cursor at a given offset.
 * updateKeyAfterInsert stores the row id SQLite assigned.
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
 * DAO for table "ENUMERATOR_COMBINATION_CONSTRAINT_EXCEPTION".
 */
public class EnumeratorCombinationConstraintExceptionDao extends AbstractDao<EnumeratorCombinationConstraintException, Long> {

    public static final String TABLENAME = "ENUMERATOR_COMBINATION_CONSTRAINT_EXCEPTION";

    /**
     * Properties of entity EnumeratorCombinationConstraintException.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first argument is the column position: it plus one is the bind parameter, and the
         * cursor offset plus it is the read column.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property RootId = new Property(1, long.class, "rootId", false, "ROOT_ID");
        public final static Property TargetId = new Property(2, long.class, "targetId", false, "TARGET_ID");
    }

    public EnumeratorCombinationConstraintExceptionDao(DaoConfig config) {
        super(config);
    }
    
    public EnumeratorCombinationConstraintExceptionDao(DaoConfig config, DaoSession daoSession) {
        // The session goes only to the superclass; this class keeps no reference to it and has no
        // attachEntity override.
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // The unique index is created right after the table and also honours ifNotExists. A plain
        // INSERT of, say, rootId 4 and targetId 9 when that pair already exists is rejected by
        // SQLite instead of adding a duplicate.
        db.execSQL("CREATE TABLE " + constraint + "\"ENUMERATOR_COMBINATION_CONSTRAINT_EXCEPTION\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"ROOT_ID\" INTEGER NOT NULL ," + // 1: rootId
                "\"TARGET_ID\" INTEGER NOT NULL );"); // 2: targetId
        // Add Indexes
        db.execSQL("CREATE UNIQUE INDEX " + constraint + "IDX_ENUMERATOR_COMBINATION_CONSTRAINT_EXCEPTION_ROOT_ID_TARGET_ID ON \"ENUMERATOR_COMBINATION_CONSTRAINT_EXCEPTION\"" +
                " (\"ROOT_ID\",\"TARGET_ID\");");
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // SQLite drops a table's indexes together with the table, so the unique pair index needs
        // no separate statement here.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"ENUMERATOR_COMBINATION_CONSTRAINT_EXCEPTION\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, EnumeratorCombinationConstraintException entity) {
        // Without clearing, a null id would leave parameter 1 holding whatever the previous entity
        // bound on this statement.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // A null id stays NULL so SQLite assigns the next row id; for example, a new entity with
        // rootId 4 and targetId 9 binds only parameters 2 and 3.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getRootId());
        stmt.bindLong(3, entity.getTargetId());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, EnumeratorCombinationConstraintException entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getRootId());
        stmt.bindLong(3, entity.getTargetId());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Returns null when the id column is NULL, rather than the 0 that getLong would give.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public EnumeratorCombinationConstraintException readEntity(Cursor cursor, int offset) {
        // The arguments are read in column order from the offset; with offset 0, targetId comes
        // from column 2. ROOT_ID and TARGET_ID are NOT NULL, so only the id is checked for NULL.
        EnumeratorCombinationConstraintException entity = new EnumeratorCombinationConstraintException( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getLong(offset + 1), // rootId
            cursor.getLong(offset + 2) // targetId
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, EnumeratorCombinationConstraintException entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setRootId(cursor.getLong(offset + 1));
        entity.setTargetId(cursor.getLong(offset + 2));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(EnumeratorCombinationConstraintException entity, long rowId) {
        // Stores the SQLite row id in the entity so it now has a key, and returns that id.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(EnumeratorCombinationConstraintException entity) {
        // A null entity gives a null key instead of throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(EnumeratorCombinationConstraintException entity) {
        // The entity must not be null here; an entity with a null id reports no key.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Declares the entity mutable, which the setters used by updateKeyAfterInsert and the
        // in-place readEntity depend on.
        return true;
    }
    
}
