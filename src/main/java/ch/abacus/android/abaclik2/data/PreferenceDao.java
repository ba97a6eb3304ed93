/*
 * Maps Preference objects to rows of the PREFERENCE table for greenDAO's AbstractDao, which calls
 * the hooks defined here. createTable and dropTable set up or remove the schema. bindValues writes
 * an entity's four fields into statement slots 1 to 4 in table column order, and readKey and the
 * two readEntity methods read them back from a cursor starting at a given column offset. After an
 * insert, the new row id is copied into the entity, and a null id marks an entity that has not
 * been stored yet. The unique index lets each key appear once per account.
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
 * DAO for table "PREFERENCE".
 */
public class PreferenceDao extends AbstractDao<Preference, Long> {

    public static final String TABLENAME = "PREFERENCE";

    /**
     * Properties of entity Preference.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals 0 to 3 match the column order in createTable, the bind indexes 1 to 4 in
         * bindValues and the cursor offsets offset + 0 to offset + 3 in readEntity, so changing
         * one means changing all four places.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property AccountId = new Property(1, Long.class, "accountId", false, "ACCOUNT_ID");
        public final static Property Key = new Property(2, String.class, "key", false, "KEY");
        public final static Property Value = new Property(3, String.class, "value", false, "VALUE");
    }

    public PreferenceDao(DaoConfig config) {
        super(config);
    }
    
    public PreferenceDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // The same prefix goes on both the table and the index statement, so with ifNotExists true
        // a call against an existing schema leaves it as it is instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // KEY is NOT NULL, so bindValues binds it unconditionally and readEntity reads it without
        // a null check. The unique index on (ACCOUNT_ID, KEY) rejects a second row with the same
        // key for the same account; under SQLite rules, rows whose ACCOUNT_ID is NULL do not
        // collide with each other.
        db.execSQL("CREATE TABLE " + constraint + "\"PREFERENCE\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"ACCOUNT_ID\" INTEGER," + // 1: accountId
                "\"KEY\" TEXT NOT NULL ," + // 2: key
                "\"VALUE\" TEXT);"); // 3: value
        // Add Indexes
        db.execSQL("CREATE UNIQUE INDEX " + constraint + "IDX_PREFERENCE_ACCOUNT_ID_KEY ON \"PREFERENCE\"" +
                " (\"ACCOUNT_ID\",\"KEY\");");
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"PREFERENCE\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Preference entity) {
        // The statement is reused across entities, so clearing first makes every column skipped
        // below bind as NULL; otherwise a value "x" bound for one entity would stay in place for a
        // following entity whose value is null.
        stmt.clearBindings();
 
        // A null id leaves slot 1 NULL, and the AUTOINCREMENT primary key then assigns the next
        // row id on insert.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Long accountId = entity.getAccountId();
        if (accountId != null) {
            stmt.bindLong(2, accountId);
        }
        stmt.bindString(3, entity.getKey());
 
        String value = entity.getValue();
        if (value != null) {
            stmt.bindString(4, value);
        }
    }

    /**
     * Binds exactly as the DatabaseStatement overload does, but for the raw Android statement
     * type; the two bodies must stay in step.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, Preference entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Long accountId = entity.getAccountId();
        if (accountId != null) {
            stmt.bindLong(2, accountId);
        }
        stmt.bindString(3, entity.getKey());
 
        String value = entity.getValue();
        if (value != null) {
            stmt.bindString(4, value);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Column offset + 0 is _id; a NULL there yields a null key rather than 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public Preference readEntity(Cursor cursor, int offset) {
        Preference entity = new Preference( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // accountId
            cursor.getString(offset + 2), // key
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3) // value
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, Preference entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setAccountId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setKey(cursor.getString(offset + 2));
        entity.setValue(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
     }
    
    /**
     * Copies the row id returned by the insert into the entity, so an entity saved once carries
     * its key afterwards and hasKey becomes true.
     */
    @Override
    protected final Long updateKeyAfterInsert(Preference entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(Preference entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(Preference entity) {
        // A null id means the entity has not been inserted yet.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
