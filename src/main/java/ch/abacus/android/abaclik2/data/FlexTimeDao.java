/*
 * Maps FlexTime entities to the FLEX_TIME table through greenDAO's AbstractDao, keyed by a Long
 * row id. The date is stored as epoch milliseconds taken from Date.getTime, and readEntity
 * rebuilds a Date from that number. On write, the nullable date and balance are left unbound when
 * null; on read, they come back null when their column is NULL. updateKeyAfterInsert copies the
 * row id SQLite assigned into the entity.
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
 * DAO for table "FLEX_TIME".
 */
public class FlexTimeDao extends AbstractDao<FlexTime, Long> {

    public static final String TABLENAME = "FLEX_TIME";

    /**
     * Properties of entity FlexTime.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The ordinal is the column position: bindValues binds at ordinal plus one, and readEntity
         * reads at offset plus ordinal, so Date is parameter 3 and cursor column offset plus 2.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property AccountId = new Property(1, long.class, "accountId", false, "ACCOUNT_ID");
        public final static Property Date = new Property(2, java.util.Date.class, "date", false, "DATE");
        public final static Property Balance = new Property(3, Long.class, "balance", false, "BALANCE");
    }

    public FlexTimeDao(DaoConfig config) {
        super(config);
    }
    
    public FlexTimeDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Only ACCOUNT_ID is NOT NULL besides the key, so DATE and BALANCE can hold NULL, which is
        // how null fields are stored.
        db.execSQL("CREATE TABLE " + constraint + "\"FLEX_TIME\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"ACCOUNT_ID\" INTEGER NOT NULL ," + // 1: accountId
                "\"DATE\" INTEGER," + // 2: date
                "\"BALANCE\" INTEGER);"); // 3: balance
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"FLEX_TIME\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, FlexTime entity) {
        // Clearing resets the id, date and balance parameters to NULL, so a null field never
        // inherits the previous entity's binding.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getAccountId());
 
        java.util.Date date = entity.getDate();
        // A Date 1500 ms after the epoch binds 1500; a null date leaves DATE NULL.
        if (date != null) {
            stmt.bindLong(3, date.getTime());
        }
 
        Long balance = entity.getBalance();
        // A null balance leaves BALANCE NULL rather than writing 0.
        if (balance != null) {
            stmt.bindLong(4, balance);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, FlexTime entity) {
        // Mirrors the DatabaseStatement overload for Android's SQLiteStatement; the two must bind
        // the same values at the same positions.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getAccountId());
 
        java.util.Date date = entity.getDate();
        if (date != null) {
            stmt.bindLong(3, date.getTime());
        }
 
        Long balance = entity.getBalance();
        if (balance != null) {
            stmt.bindLong(4, balance);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // A NULL id column yields null instead of getLong's 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public FlexTime readEntity(Cursor cursor, int offset) {
        // Reads columns offset through offset plus 3 in order. A NULL DATE gives a null date
        // instead of a Date at the epoch, and a NULL BALANCE gives null instead of 0.
        FlexTime entity = new FlexTime( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getLong(offset + 1), // accountId
            cursor.isNull(offset + 2) ? null : new java.util.Date(cursor.getLong(offset + 2)), // date
            cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3) // balance
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, FlexTime entity, int offset) {
        // Overwrites every field of an existing entity, so a NULL column clears the matching field
        // to null.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setAccountId(cursor.getLong(offset + 1));
        entity.setDate(cursor.isNull(offset + 2) ? null : new java.util.Date(cursor.getLong(offset + 2)));
        entity.setBalance(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(FlexTime entity, long rowId) {
        // Copies the SQLite row id into the entity and returns it as the key.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(FlexTime entity) {
        // Returns null for a null entity instead of throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(FlexTime entity) {
        // Requires a non-null entity; a null id means no key.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Marks the entity as mutable, matching the setters this DAO calls after insert and when
        // reloading.
        return true;
    }
    
}
