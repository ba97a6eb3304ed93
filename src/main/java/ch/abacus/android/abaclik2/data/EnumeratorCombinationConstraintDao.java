/*
 * Maps enumerator combination constraint entities to and from the
 * ENUMERATOR_COMBINATION_CONSTRAINT table through greenDAO's AbstractDao, keyed by a Long row id.
 * On a write, bindValues copies an entity's fields into a prepared statement, with parameters in
 * the column order fixed by Properties and createTable. On a read, readEntity decodes a cursor row
 * using the same order, shifted by an offset. After an insert, updateKeyAfterInsert writes the new
 * row id back into the entity. attachEntity passes the stored DaoSession to each entity the DAO
 * attaches.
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
 * DAO for table "ENUMERATOR_COMBINATION_CONSTRAINT".
 */
public class EnumeratorCombinationConstraintDao extends AbstractDao<EnumeratorCombinationConstraint, Long> {

    public static final String TABLENAME = "ENUMERATOR_COMBINATION_CONSTRAINT";

    /**
     * Properties of entity EnumeratorCombinationConstraint.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first Property argument is the column position. bindValues binds at that position
         * plus one, and readEntity reads at the cursor offset plus it, so renumbering a property
         * means changing both methods and createTable together.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property EnumeratorId = new Property(1, long.class, "enumeratorId", false, "ENUMERATOR_ID");
        public final static Property TargetEnumeration = new Property(2, int.class, "targetEnumeration", false, "TARGET_ENUMERATION");
        public final static Property BaseRule = new Property(3, int.class, "baseRule", false, "BASE_RULE");
        public final static Property Date = new Property(4, long.class, "date", false, "DATE");
    }

    /**
     * Set only by the two-argument constructor. With the one-argument constructor it stays null,
     * and attachEntity passes that null on to entities.
     */
    private DaoSession daoSession;

    public EnumeratorCombinationConstraintDao(DaoConfig config) {
        super(config);
    }
    
    public EnumeratorCombinationConstraintDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists the statement becomes CREATE TABLE IF NOT EXISTS, so running it on a
        // database that already has the table does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"ENUMERATOR_COMBINATION_CONSTRAINT\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"ENUMERATOR_ID\" INTEGER NOT NULL ," + // 1: enumeratorId
                "\"TARGET_ENUMERATION\" INTEGER NOT NULL ," + // 2: targetEnumeration
                "\"BASE_RULE\" INTEGER NOT NULL ," + // 3: baseRule
                "\"DATE\" INTEGER NOT NULL );"); // 4: date
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"ENUMERATOR_COMBINATION_CONSTRAINT\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, EnumeratorCombinationConstraint entity) {
        // Clearing first makes any parameter not bound below read as NULL, instead of keeping a
        // value bound for an earlier entity on the same statement; here that only concerns the id.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // A null id leaves parameter 1 NULL, and SQLite then assigns a fresh row id to the INTEGER
        // PRIMARY KEY AUTOINCREMENT column; a non-null id is written as given.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getEnumeratorId());
        // The int fields targetEnumeration and baseRule are widened to long for binding, and
        // readEntity narrows them back with getInt.
        stmt.bindLong(3, entity.getTargetEnumeration());
        stmt.bindLong(4, entity.getBaseRule());
        stmt.bindLong(5, entity.getDate());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, EnumeratorCombinationConstraint entity) {
        // Same bindings as the DatabaseStatement overload, but for Android's SQLiteStatement type;
        // the two bodies must stay in step.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getEnumeratorId());
        stmt.bindLong(3, entity.getTargetEnumeration());
        stmt.bindLong(4, entity.getBaseRule());
        stmt.bindLong(5, entity.getDate());
    }

    @Override
    protected final void attachEntity(EnumeratorCombinationConstraint entity) {
        super.attachEntity(entity);
        // Runs after the superclass has attached the entity; the entity receives whatever session
        // this DAO holds, which may be null.
        entity.__setDaoSession(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public EnumeratorCombinationConstraint readEntity(Cursor cursor, int offset) {
        // Column positions are offset plus property ordinal, so if this entity's columns start at
        // cursor index 5, DATE is read from index 9. Only the id column is checked for NULL,
        // because the schema marks the other four NOT NULL.
        EnumeratorCombinationConstraint entity = new EnumeratorCombinationConstraint( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getLong(offset + 1), // enumeratorId
            cursor.getInt(offset + 2), // targetEnumeration
            cursor.getInt(offset + 3), // baseRule
            cursor.getLong(offset + 4) // date
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, EnumeratorCombinationConstraint entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setEnumeratorId(cursor.getLong(offset + 1));
        entity.setTargetEnumeration(cursor.getInt(offset + 2));
        entity.setBaseRule(cursor.getInt(offset + 3));
        entity.setDate(cursor.getLong(offset + 4));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(EnumeratorCombinationConstraint entity, long rowId) {
        // The row id returned by SQLite becomes the entity's id, so hasKey is true for the entity
        // afterwards; the same value is returned as the key.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(EnumeratorCombinationConstraint entity) {
        // A null entity yields a null key rather than an exception.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(EnumeratorCombinationConstraint entity) {
        // Unlike getKey, this dereferences the entity, so it must not be null; an entity whose id
        // is null counts as having no key.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
