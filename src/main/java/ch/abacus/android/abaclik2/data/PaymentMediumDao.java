/*
 * Maps PaymentMedium objects to rows of the SQLite table PAYMENT_MEDIUM through greenDAO's
 * AbstractDao. createTable builds the seven-column table plus a unique index on ENUMERATOR_ID, so
 * at most one payment medium can point at a given enumerator. bindValues writes the fields into
 * parameters 1 to 7, and readEntity reads the columns at offset+0 to offset+6 in the same order.
 * Every column except _id is nullable, so each field is null-checked on both write and read. The
 * expiration date is stored as epoch milliseconds, and attachEntity gives entities the session
 * that getEnumerator needs.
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
 * DAO for table "PAYMENT_MEDIUM".
 */
public class PaymentMediumDao extends AbstractDao<PaymentMedium, Long> {

    /**
     * Used as the table name in the SQL of createTable and dropTable.
     */
    public static final String TABLENAME = "PAYMENT_MEDIUM";

    /**
     * Properties of entity PaymentMedium.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * _id is the primary key; each ordinal fixes the cursor position (offset + ordinal) and
         * the bind index (ordinal + 1).
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * The enumerator this medium belongs to; it is nullable and covered by the unique index
         * built in createTable.
         */
        public final static Property EnumeratorId = new Property(1, Long.class, "enumeratorId", false, "ENUMERATOR_ID");
        public final static Property Bank = new Property(2, String.class, "bank", false, "BANK");
        public final static Property CardNumber = new Property(3, String.class, "cardNumber", false, "CARD_NUMBER");
        public final static Property Comment = new Property(4, String.class, "comment", false, "COMMENT");
        public final static Property DefaultCurrency = new Property(5, String.class, "defaultCurrency", false, "DEFAULT_CURRENCY");
        /**
         * A Date property stored in an INTEGER column as epoch milliseconds.
         */
        public final static Property ExpirationDate = new Property(6, java.util.Date.class, "expirationDate", false, "EXPIRATION_DATE");
    }

    /**
     * Null when the single-argument constructor is used; attached entities then cannot resolve
     * getEnumerator.
     */
    private DaoSession daoSession;

    public PaymentMediumDao(DaoConfig config) {
        super(config);
    }
    
    public PaymentMediumDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // The guard is applied to the table and to the index, so calling this again on an existing
        // schema succeeds.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // No column besides _id carries NOT NULL, so any field of PaymentMedium may be left null.
        // The unique index on ENUMERATOR_ID rejects a second row with the same enumerator, while
        // rows with a NULL enumerator can repeat because SQLite treats NULLs as distinct in unique
        // indexes.
        db.execSQL("CREATE TABLE " + constraint + "\"PAYMENT_MEDIUM\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"ENUMERATOR_ID\" INTEGER," + // 1: enumeratorId
                "\"BANK\" TEXT," + // 2: bank
                "\"CARD_NUMBER\" TEXT," + // 3: cardNumber
                "\"COMMENT\" TEXT," + // 4: comment
                "\"DEFAULT_CURRENCY\" TEXT," + // 5: defaultCurrency
                "\"EXPIRATION_DATE\" INTEGER);"); // 6: expirationDate
        // Add Indexes
        db.execSQL("CREATE UNIQUE INDEX " + constraint + "IDX_PAYMENT_MEDIUM_ENUMERATOR_ID ON \"PAYMENT_MEDIUM\"" +
                " (\"ENUMERATOR_ID\");");
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // Without IF EXISTS, dropping a table that is not there raises an SQL error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"PAYMENT_MEDIUM\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, PaymentMedium entity) {
        // Needed because a reused statement would otherwise keep the previous entity's values for
        // fields that are null on this one.
        stmt.clearBindings();
 
        // An unbound id becomes NULL, and AUTOINCREMENT then assigns the next row id on insert.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        // A null enumeratorId stays unbound and is stored as NULL.
        Long enumeratorId = entity.getEnumeratorId();
        if (enumeratorId != null) {
            stmt.bindLong(2, enumeratorId);
        }
 
        // Each text field is bound only when present; an absent one is stored as SQL NULL.
        String bank = entity.getBank();
        if (bank != null) {
            stmt.bindString(3, bank);
        }
 
        String cardNumber = entity.getCardNumber();
        if (cardNumber != null) {
            stmt.bindString(4, cardNumber);
        }
 
        String comment = entity.getComment();
        if (comment != null) {
            stmt.bindString(5, comment);
        }
 
        String defaultCurrency = entity.getDefaultCurrency();
        if (defaultCurrency != null) {
            stmt.bindString(6, defaultCurrency);
        }
 
        // Converted to epoch milliseconds; for example, a Date 86400000 ms after the epoch is
        // stored as 86400000.
        java.util.Date expirationDate = entity.getExpirationDate();
        if (expirationDate != null) {
            stmt.bindLong(7, expirationDate.getTime());
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, PaymentMedium entity) {
        // Mirrors the DatabaseStatement variant parameter for parameter; a column change has to be
        // made in both.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Long enumeratorId = entity.getEnumeratorId();
        if (enumeratorId != null) {
            stmt.bindLong(2, enumeratorId);
        }
 
        String bank = entity.getBank();
        if (bank != null) {
            stmt.bindString(3, bank);
        }
 
        String cardNumber = entity.getCardNumber();
        if (cardNumber != null) {
            stmt.bindString(4, cardNumber);
        }
 
        String comment = entity.getComment();
        if (comment != null) {
            stmt.bindString(5, comment);
        }
 
        String defaultCurrency = entity.getDefaultCurrency();
        if (defaultCurrency != null) {
            stmt.bindString(6, defaultCurrency);
        }
 
        java.util.Date expirationDate = entity.getExpirationDate();
        if (expirationDate != null) {
            stmt.bindLong(7, expirationDate.getTime());
        }
    }

    @Override
    protected final void attachEntity(PaymentMedium entity) {
        super.attachEntity(entity);
        // The entity receives the session only after the base attach, and that session lets
        // getEnumerator load through EnumeratorDao.
        entity.__setDaoSession(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads the primary key at the row's offset, returning null for a NULL value.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public PaymentMedium readEntity(Cursor cursor, int offset) {
        // Every column is isNull-checked, because none is NOT NULL. A NULL expiration date stays
        // null instead of becoming a Date at the epoch.
        PaymentMedium entity = new PaymentMedium( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // enumeratorId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // bank
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // cardNumber
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // comment
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // defaultCurrency
            cursor.isNull(offset + 6) ? null : new java.util.Date(cursor.getLong(offset + 6)) // expirationDate
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, PaymentMedium entity, int offset) {
        // Refills an existing instance in place with the same column order and null handling as
        // the constructor path above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setEnumeratorId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setBank(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setCardNumber(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setComment(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setDefaultCurrency(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setExpirationDate(cursor.isNull(offset + 6) ? null : new java.util.Date(cursor.getLong(offset + 6)));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(PaymentMedium entity, long rowId) {
        // Writes the row id from the insert back into the entity, so hasKey then returns true.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(PaymentMedium entity) {
        if(entity != null) {
            // A null entity gives a null key rather than an exception.
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(PaymentMedium entity) {
        // True only for an entity that has an id, which normally means it has been inserted.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Allows rows to be updated in place through this DAO.
        return true;
    }
    
}
