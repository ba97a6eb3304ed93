/*
 * Maps MessagingOutboxItem entities to and from the MESSAGING_OUTBOX_ITEM SQLite table through
 * greenDAO's AbstractDao. Properties, createTable, both bindValues overloads and readEntity share
 * the column order 0 to 5, so adding or moving a column means changing all of them together.
 * Writes bind getters to one-based statement slots, and reads rebuild entities from cursor
 * positions starting at an offset. attachEntity gives each managed entity the session, so its own
 * update, delete, refresh and getAccount work.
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
 * DAO for table "MESSAGING_OUTBOX_ITEM".
 */
public class MessagingOutboxItemDao extends AbstractDao<MessagingOutboxItem, Long> {

    public static final String TABLENAME = "MESSAGING_OUTBOX_ITEM";

    /**
     * Properties of entity MessagingOutboxItem.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first argument is the column ordinal; Id alone is the primary key and is stored in
         * _id.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property AccountId = new Property(1, long.class, "accountId", false, "ACCOUNT_ID");
        public final static Property Mandant = new Property(2, Integer.class, "mandant", false, "MANDANT");
        public final static Property Command = new Property(3, String.class, "command", false, "COMMAND");
        public final static Property Item = new Property(4, String.class, "item", false, "ITEM");
        public final static Property ResponseData = new Property(5, String.class, "responseData", false, "RESPONSE_DATA");
    }

    private DaoSession daoSession;

    public MessagingOutboxItemDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * Only this constructor keeps the session; entities attached by a DAO built with the other
     * constructor receive null and stay detached.
     */
    public MessagingOutboxItemDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // IF NOT EXISTS turns the call into a no-op when the table already exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Among the data columns only ACCOUNT_ID is NOT NULL, and a null id leaves _id for
        // SQLite's AUTOINCREMENT to fill.
        db.execSQL("CREATE TABLE " + constraint + "\"MESSAGING_OUTBOX_ITEM\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"ACCOUNT_ID\" INTEGER NOT NULL ," + // 1: accountId
                "\"MANDANT\" INTEGER," + // 2: mandant
                "\"COMMAND\" TEXT," + // 3: command
                "\"ITEM\" TEXT," + // 4: item
                "\"RESPONSE_DATA\" TEXT);"); // 5: responseData
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"MESSAGING_OUTBOX_ITEM\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, MessagingOutboxItem entity) {
        // Clearing is needed because null fields skip their bind; without it a reused statement
        // would keep the previous entity's value in that slot instead of NULL.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // Slot numbers are the column ordinal plus one; for example, ACCOUNT_ID at ordinal 1 binds
        // to slot 2.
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

    /**
     * Applies the same mapping as the DatabaseStatement overload to a raw Android SQLiteStatement,
     * and the two must stay identical.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, MessagingOutboxItem entity) {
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
    protected final void attachEntity(MessagingOutboxItem entity) {
        // The session is set after the base class's handling so that the entity's active
        // operations can reach its DAO.
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // A NULL _id reads back as null rather than 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public MessagingOutboxItem readEntity(Cursor cursor, int offset) {
        // Nullable columns go through isNull first so that NULL reads back as null rather than a
        // default; for example, a row with MANDANT NULL gives getMandant() null.
        MessagingOutboxItem entity = new MessagingOutboxItem( //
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
    public void readEntity(Cursor cursor, MessagingOutboxItem entity, int offset) {
        // Overwrites all fields of an existing instance, as for a refresh; the cached account
        // stays, but getAccount reloads if the new accountId differs.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setAccountId(cursor.getLong(offset + 1));
        entity.setMandant(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setCommand(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setItem(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setResponseData(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(MessagingOutboxItem entity, long rowId) {
        // Stores the generated row id, so the entity has a key after insert and hasKey becomes
        // true.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(MessagingOutboxItem entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(MessagingOutboxItem entity) {
        // Requires a non-null entity, unlike getKey, which maps null to null.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
