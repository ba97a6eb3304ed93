/*
 * Maps ProcessOutboxItem objects to rows of the PROCESS_OUTBOX_ITEM SQLite table for greenDAO. The
 * static createTable and dropTable manage the schema, and the Properties ordinals fix the column
 * order. bindValues writes entity fields into a statement in that order, and the readEntity
 * overloads read them back from a cursor. The DaoSession passed at construction is handed to each
 * entity attached through this DAO. When a column is added or moved, its column position, property
 * ordinal, bind index minus one and cursor offset must all stay aligned.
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
 * DAO for table "PROCESS_OUTBOX_ITEM".
 */
public class ProcessOutboxItemDao extends AbstractDao<ProcessOutboxItem, Long> {

    public static final String TABLENAME = "PROCESS_OUTBOX_ITEM";

    /**
     * Properties of entity ProcessOutboxItem.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 is the key column "_id"; the true flag marks it as the primary key, which
         * getKey, hasKey and readKey work with.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property AccountId = new Property(1, long.class, "accountId", false, "ACCOUNT_ID");
        public final static Property Mandant = new Property(2, Integer.class, "mandant", false, "MANDANT");
        public final static Property Command = new Property(3, String.class, "command", false, "COMMAND");
        public final static Property Item = new Property(4, String.class, "item", false, "ITEM");
        public final static Property ResponseData = new Property(5, String.class, "responseData", false, "RESPONSE_DATA");
    }

    /**
     * Stays null when the single-argument constructor is used, so attachEntity then passes null to
     * each entity.
     */
    private DaoSession daoSession;

    public ProcessOutboxItemDao(DaoConfig config) {
        super(config);
    }
    
    public ProcessOutboxItemDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS, so running it
        // against a database that already has the table does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"PROCESS_OUTBOX_ITEM\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"ACCOUNT_ID\" INTEGER NOT NULL ," + // 1: accountId
                "\"MANDANT\" INTEGER," + // 2: mandant
                "\"COMMAND\" TEXT," + // 3: command
                "\"ITEM\" TEXT," + // 4: item
                "\"RESPONSE_DATA\" TEXT);"); // 5: responseData
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"PROCESS_OUTBOX_ITEM\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, ProcessOutboxItem entity) {
        // The statement is reused across rows and a null field below is simply not bound, so
        // without this clear it would keep the previous row's value instead of being written as
        // NULL.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // A null id leaves parameter 1 unbound, so SQLite assigns the next AUTOINCREMENT value on
        // insert.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // accountId is a primitive long, so it is always bound, which matches the NOT NULL column.
        stmt.bindLong(2, entity.getAccountId());
 
        Integer mandant = entity.getMandant();
        if (mandant != null) {
            // The Integer widens to long for binding and lands unchanged in the INTEGER column.
            stmt.bindLong(3, mandant);
        }
 
        String command = entity.getCommand();
        if (command != null) {
            stmt.bindString(4, command);
        }
 
        String item = entity.getItem();
        if (item != null) {
            stmt.bindString(5, item);
        }
 
        String responseData = entity.getResponseData();
        if (responseData != null) {
            stmt.bindString(6, responseData);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, ProcessOutboxItem entity) {
        // Same binding as the DatabaseStatement overload above, for Android's own statement type;
        // the two must be changed together.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getAccountId());
 
        Integer mandant = entity.getMandant();
        if (mandant != null) {
            stmt.bindLong(3, mandant);
        }
 
        String command = entity.getCommand();
        if (command != null) {
            stmt.bindString(4, command);
        }
 
        String item = entity.getItem();
        if (item != null) {
            stmt.bindString(5, item);
        }
 
        String responseData = entity.getResponseData();
        if (responseData != null) {
            stmt.bindString(6, responseData);
        }
    }

    @Override
    protected final void attachEntity(ProcessOutboxItem entity) {
        super.attachEntity(entity);
        // Runs after the base attach so that each entity loaded or inserted through this DAO holds
        // the session.
        entity.__setDaoSession(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor, so a row read from a wider
        // joined cursor still works; with offset 3 the key is read from column 3.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public ProcessOutboxItem readEntity(Cursor cursor, int offset) {
        ProcessOutboxItem entity = new ProcessOutboxItem( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getLong(offset + 1), // accountId
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // mandant
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // command
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // item
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5) // responseData
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, ProcessOutboxItem entity, int offset) {
        // Refills an existing instance instead of constructing a new one, with the same null
        // handling as the constructor path above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setAccountId(cursor.getLong(offset + 1));
        entity.setMandant(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setCommand(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setItem(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setResponseData(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(ProcessOutboxItem entity, long rowId) {
        // For an INTEGER PRIMARY KEY column the SQLite row id is the key itself, so writing it
        // back gives the inserted entity its new id.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(ProcessOutboxItem entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(ProcessOutboxItem entity) {
        // Unlike getKey, this does not accept a null entity and throws a NullPointerException for
        // one.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
