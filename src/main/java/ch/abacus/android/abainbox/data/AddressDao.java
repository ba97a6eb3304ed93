/*
 * Maps Address entities to and from the ADDRESS table for greenDAO's AbstractDao, which drives
 * inserts, loads and updates through the overridden hooks. bindValues writes an entity's fields
 * into a prepared statement by column position, and readEntity builds or refills an entity from a
 * cursor row in that same order. updateKeyAfterInsert stores the generated row id back into the
 * entity. The two recipient queries return the addresses owned by a message or a task; each is
 * built once, cached, and given the owner id on every call. Column order in Properties, in
 * createTable, in the bind indexes and in the cursor offsets must all stay in step.
 */
package ch.abacus.android.abainbox.data;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import ch.abacus.android.abaclik2.data.DaoSession;

import java.util.List;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.query.Query;
import org.greenrobot.greendao.query.QueryBuilder;

/**
 * DAO for table "ADDRESS".
 */
public class AddressDao extends AbstractDao<Address, Long> {

    public static final String TABLENAME = "ADDRESS";

    /**
     * Properties of entity Address.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first constructor argument is the column's ordinal. It equals the column's position
         * in createTable and its cursor offset in readEntity, and its bind index is the ordinal
         * plus one.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property AccountId = new Property(1, long.class, "accountId", false, "ACCOUNT_ID");
        public final static Property OwnerId = new Property(2, Long.class, "ownerId", false, "OWNER_ID");
        public final static Property OwnerType = new Property(3, String.class, "ownerType", false, "OWNER_TYPE");
        public final static Property Guid = new Property(4, String.class, "guid", false, "GUID");
        public final static Property Name = new Property(5, String.class, "name", false, "NAME");
        public final static Property FullName = new Property(6, String.class, "fullName", false, "FULL_NAME");
        public final static Property AddressNumber = new Property(7, Long.class, "addressNumber", false, "ADDRESS_NUMBER");
    }

    private DaoSession daoSession;

    /**
     * Each query is built lazily on first use and reused afterwards; building happens under
     * synchronized(this).
     */
    private Query<Address> message_RecipientsQuery;
    private Query<Address> task_RecipientsQuery;

    public AddressDao(DaoConfig config) {
        super(config);
    }
    
    public AddressDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // The same flag applies to the table and to both indexes, so a repeated call with true
        // leaves existing objects alone.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"ADDRESS\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"ACCOUNT_ID\" INTEGER NOT NULL ," + // 1: accountId
                "\"OWNER_ID\" INTEGER," + // 2: ownerId
                "\"OWNER_TYPE\" TEXT," + // 3: ownerType
                "\"GUID\" TEXT," + // 4: guid
                "\"NAME\" TEXT," + // 5: name
                "\"FULL_NAME\" TEXT," + // 6: fullName
                "\"ADDRESS_NUMBER\" INTEGER);"); // 7: addressNumber
        // Add Indexes
        db.execSQL("CREATE INDEX " + constraint + "IDX_ADDRESS_ACCOUNT_ID_GUID ON \"ADDRESS\"" +
                " (\"ACCOUNT_ID\",\"GUID\");");
        // Indexes OWNER_ID, the column that the recipient queries filter on.
        db.execSQL("CREATE INDEX " + constraint + "IDX_ADDRESS_OWNER_ID ON \"ADDRESS\"" +
                " (\"OWNER_ID\");");
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"ADDRESS\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Address entity) {
        // Statements are reused across entities. Clearing first resets every parameter to NULL, so
        // a field skipped below because it is null is written as SQL NULL, not as the previous
        // entity's value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // With no id, _id stays NULL on insert, and SQLite assigns the next key for an INTEGER
        // PRIMARY KEY AUTOINCREMENT column.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // Bound unconditionally, because accountId is a primitive and the column is NOT NULL.
        stmt.bindLong(2, entity.getAccountId());
 
        Long ownerId = entity.getOwnerId();
        if (ownerId != null) {
            stmt.bindLong(3, ownerId);
        }
 
        String ownerType = entity.getOwnerType();
        if (ownerType != null) {
            stmt.bindString(4, ownerType);
        }
 
        String guid = entity.getGuid();
        if (guid != null) {
            stmt.bindString(5, guid);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(6, name);
        }
 
        String fullName = entity.getFullName();
        if (fullName != null) {
            stmt.bindString(7, fullName);
        }
 
        Long addressNumber = entity.getAddressNumber();
        if (addressNumber != null) {
            stmt.bindLong(8, addressNumber);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Address entity) {
        // Same binding for Android's SQLiteStatement. Both overloads must use identical indexes
        // and null handling.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getAccountId());
 
        Long ownerId = entity.getOwnerId();
        if (ownerId != null) {
            stmt.bindLong(3, ownerId);
        }
 
        String ownerType = entity.getOwnerType();
        if (ownerType != null) {
            stmt.bindString(4, ownerType);
        }
 
        String guid = entity.getGuid();
        if (guid != null) {
            stmt.bindString(5, guid);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(6, name);
        }
 
        String fullName = entity.getFullName();
        if (fullName != null) {
            stmt.bindString(7, fullName);
        }
 
        Long addressNumber = entity.getAddressNumber();
        if (addressNumber != null) {
            stmt.bindLong(8, addressNumber);
        }
    }

    @Override
    protected final void attachEntity(Address entity) {
        super.attachEntity(entity);
        // After the base class registers the entity, it gets the session. Without this, getAccount
        // and the active-entity methods on loaded rows would throw DaoException.
        entity.__setDaoSession(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns begin in the cursor row; column offset + 0 is _id.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public Address readEntity(Cursor cursor, int offset) {
        // Arguments follow the column order. Nullable columns are checked with isNull so that SQL
        // NULL becomes Java null, while ACCOUNT_ID is read directly because it is NOT NULL.
        Address entity = new Address( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getLong(offset + 1), // accountId
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // ownerId
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // ownerType
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // guid
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // name
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // fullName
            cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7) // addressNumber
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, Address entity, int offset) {
        // Overwrites every field of an existing instance from the row, so none of its earlier
        // values survive.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setAccountId(cursor.getLong(offset + 1));
        entity.setOwnerId(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setOwnerType(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setGuid(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setName(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setFullName(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setAddressNumber(cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(Address entity, long rowId) {
        // _id is an INTEGER PRIMARY KEY, which aliases SQLite's rowid, so rowId is the new key.
        // Writing it back lets the entity be updated or deleted afterwards.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(Address entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(Address entity) {
        // A null id means the entity has not been inserted yet.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true lets the base class run update and refresh on Address entities.
        return true;
    }
    
    /** Internal query to resolve the "recipients" to-many relationship of Message. */
    public List<Address> _queryMessage_Recipients(Long ownerId) {
        // The lock makes concurrent first callers build only one query instance.
        synchronized (this) {
            if (message_RecipientsQuery == null) {
                QueryBuilder<Address> queryBuilder = queryBuilder();
                // The null is a placeholder for parameter 0, which is replaced with ownerId on
                // each call. The owner-type condition stays fixed, so the result is addresses with
                // OWNER_ID = ownerId and OWNER_TYPE = Message.TYPE.
                queryBuilder.where(Properties.OwnerId.eq(null));
                queryBuilder.where(Properties.OwnerType.eq(Message.TYPE));
                message_RecipientsQuery = queryBuilder.build();
            }
        }
        // forCurrentThread returns a copy for the calling thread, so setting parameter 0 here does
        // not change the parameters of a query running on another thread.
        Query<Address> query = message_RecipientsQuery.forCurrentThread();
        query.setParameter(0, ownerId);
        return query.list();
    }

    /** Internal query to resolve the "recipients" to-many relationship of Task. */
    public List<Address> _queryTask_Recipients(Long ownerId) {
        synchronized (this) {
            if (task_RecipientsQuery == null) {
                QueryBuilder<Address> queryBuilder = queryBuilder();
                // Matching on Task.TYPE keeps task recipients apart from message recipients that
                // share the same owner id, for example message 7 and task 7.
                queryBuilder.where(Properties.OwnerId.eq(null));
                queryBuilder.where(Properties.OwnerType.eq(Task.TYPE));
                task_RecipientsQuery = queryBuilder.build();
            }
        }
        Query<Address> query = task_RecipientsQuery.forCurrentThread();
        query.setParameter(0, ownerId);
        return query.list();
    }

}
