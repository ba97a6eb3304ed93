/*
 * Maps MetaData objects to rows of the SQLite table META_DATA through greenDAO's AbstractDao. The
 * schema and bind/read code use the same six-column order: id, accountId, oid, date,
 * expiration_date, extras. Dates are stored as INTEGER milliseconds since the epoch and rebuilt as
 * java.util.Date on read. A unique index on ACCOUNT_ID plus OID allows only one row per oid within
 * an account. attachEntity gives each entity the session it needs for getAccount and its active
 * operations.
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
 * DAO for table "META_DATA".
 */
public class MetaDataDao extends AbstractDao<MetaData, Long> {

    /**
     * Used as the table name in createTable and dropTable.
     */
    public static final String TABLENAME = "META_DATA";

    /**
     * Properties of entity MetaData.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Property ordinals give the column positions used by both readEntity (offset + ordinal)
         * and bindValues (ordinal + 1).
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property AccountId = new Property(1, Long.class, "accountId", false, "ACCOUNT_ID");
        /**
         * OID is the only value column declared NOT NULL, and both the bind and read code rely on
         * that by skipping the null check.
         */
        public final static Property Oid = new Property(2, String.class, "oid", false, "OID");
        /**
         * A Date property, stored in an INTEGER column as epoch milliseconds.
         */
        public final static Property Date = new Property(3, java.util.Date.class, "date", false, "DATE");
        public final static Property Expiration_date = new Property(4, java.util.Date.class, "expiration_date", false, "EXPIRATION_DATE");
        public final static Property Extras = new Property(5, String.class, "extras", false, "EXTRAS");
    }

    /**
     * Null when the single-argument constructor is used, and attached entities then remain
     * detached.
     */
    private DaoSession daoSession;

    public MetaDataDao(DaoConfig config) {
        super(config);
    }
    
    public MetaDataDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // The same guard goes on the unique index, so a repeated call does not fail there either.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // The unique index on (ACCOUNT_ID, OID) makes a second insert with the same account and
        // oid fail. Because SQLite treats NULLs as distinct in unique indexes, rows with a null
        // ACCOUNT_ID are not limited this way.
        db.execSQL("CREATE TABLE " + constraint + "\"META_DATA\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"ACCOUNT_ID\" INTEGER," + // 1: accountId
                "\"OID\" TEXT NOT NULL ," + // 2: oid
                "\"DATE\" INTEGER," + // 3: date
                "\"EXPIRATION_DATE\" INTEGER," + // 4: expiration_date
                "\"EXTRAS\" TEXT);"); // 5: extras
        // Add Indexes
        db.execSQL("CREATE UNIQUE INDEX " + constraint + "IDX_META_DATA_ACCOUNT_ID_OID ON \"META_DATA\"" +
                " (\"ACCOUNT_ID\",\"OID\");");
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a missing table raises an SQL error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"META_DATA\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, MetaData entity) {
        // Clearing first keeps an earlier entity's values out of the parameters for a null field,
        // which must be left unbound to become NULL.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Long accountId = entity.getAccountId();
        if (accountId != null) {
            stmt.bindLong(2, accountId);
        }
        // oid is bound without a null check, so it must be set before the entity is inserted or
        // updated.
        stmt.bindString(3, entity.getOid());
 
        java.util.Date date = entity.getDate();
        if (date != null) {
            // Stored as epoch milliseconds; for example, a Date 1500 ms after the epoch is written
            // as 1500 and read back as the same instant.
            stmt.bindLong(4, date.getTime());
        }
 
        java.util.Date expiration_date = entity.getExpiration_date();
        if (expiration_date != null) {
            stmt.bindLong(5, expiration_date.getTime());
        }
 
        // extras is optional text; leaving it unbound stores NULL.
        String extras = entity.getExtras();
        if (extras != null) {
            stmt.bindString(6, extras);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, MetaData entity) {
        // Same parameter order as the DatabaseStatement variant; the two must stay identical.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Long accountId = entity.getAccountId();
        if (accountId != null) {
            stmt.bindLong(2, accountId);
        }
        stmt.bindString(3, entity.getOid());
 
        java.util.Date date = entity.getDate();
        if (date != null) {
            stmt.bindLong(4, date.getTime());
        }
 
        java.util.Date expiration_date = entity.getExpiration_date();
        if (expiration_date != null) {
            stmt.bindLong(5, expiration_date.getTime());
        }
 
        String extras = entity.getExtras();
        if (extras != null) {
            stmt.bindString(6, extras);
        }
    }

    @Override
    protected final void attachEntity(MetaData entity) {
        super.attachEntity(entity);
        // Passes the session on after the base attach, so getAccount and the active operations can
        // work.
        entity.__setDaoSession(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads the key at the query's column offset, so joined results can place META_DATA's
        // columns anywhere.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public MetaData readEntity(Cursor cursor, int offset) {
        // Each nullable column is checked with isNull, so a NULL date stays null instead of
        // becoming the epoch. oid is read directly because its column is NOT NULL.
        MetaData entity = new MetaData( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // accountId
            cursor.getString(offset + 2), // oid
            cursor.isNull(offset + 3) ? null : new java.util.Date(cursor.getLong(offset + 3)), // date
            cursor.isNull(offset + 4) ? null : new java.util.Date(cursor.getLong(offset + 4)), // expiration_date
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5) // extras
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, MetaData entity, int offset) {
        // Overwrites all six fields of an existing instance, in the same column order as the
        // constructor path above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setAccountId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setOid(cursor.getString(offset + 2));
        entity.setDate(cursor.isNull(offset + 3) ? null : new java.util.Date(cursor.getLong(offset + 3)));
        entity.setExpiration_date(cursor.isNull(offset + 4) ? null : new java.util.Date(cursor.getLong(offset + 4)));
        entity.setExtras(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(MetaData entity, long rowId) {
        // Stores the AUTOINCREMENT row id in the entity, so it counts as keyed from then on.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(MetaData entity) {
        // A null entity yields a null key instead of an exception.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(MetaData entity) {
        // A missing id means the entity has never been inserted.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Allows update, so existing rows can be rewritten through this DAO.
        return true;
    }
    
}
