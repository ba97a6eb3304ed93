/*
 * Maps MessagingAttachment entities to and from the MESSAGING_ATTACHMENT SQLite table for
 * greenDAO's AbstractDao. The Properties table fixes each field's column ordinal and name, and
 * createTable, bindValues and readEntity all use the same order 0 to 9, so they must change
 * together. Writes bind entity getters to one-based statement slots, reads rebuild entities from
 * cursor columns starting at an offset, and attachEntity hands each managed entity the session.
 * Two cached queries list the attachments of one owner, matched by OWNER_ID plus a fixed
 * OWNER_TYPE for Message or for Task.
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
 * DAO for table "MESSAGING_ATTACHMENT".
 */
public class MessagingAttachmentDao extends AbstractDao<MessagingAttachment, Long> {

    public static final String TABLENAME = "MESSAGING_ATTACHMENT";

    /**
     * Properties of entity MessagingAttachment.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first Property argument is the column ordinal used by the readEntity offsets; Id is
         * the only primary key and maps to the _id column.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property AccountId = new Property(1, long.class, "accountId", false, "ACCOUNT_ID");
        public final static Property OwnerId = new Property(2, long.class, "ownerId", false, "OWNER_ID");
        public final static Property OwnerType = new Property(3, String.class, "ownerType", false, "OWNER_TYPE");
        public final static Property Index = new Property(4, int.class, "index", false, "INDEX");
        public final static Property Type = new Property(5, Integer.class, "type", false, "TYPE");
        public final static Property Name = new Property(6, String.class, "name", false, "NAME");
        public final static Property Size = new Property(7, Long.class, "size", false, "SIZE");
        public final static Property Download = new Property(8, boolean.class, "download", false, "DOWNLOAD");
        public final static Property DataFileName = new Property(9, String.class, "dataFileName", false, "DATA_FILE_NAME");
    }

    private DaoSession daoSession;

    /**
     * Each query is built lazily on first use and then reused; each holds a single bound parameter
     * for the owner id.
     */
    private Query<MessagingAttachment> message_AttachmentsQuery;
    private Query<MessagingAttachment> task_AttachmentsQuery;

    public MessagingAttachmentDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * Only this constructor stores the session; with the one-argument constructor daoSession stays
     * null, so entities attached by this DAO receive a null session and stay detached.
     */
    public MessagingAttachmentDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, both the table and its index are created only when absent, so the
        // call can run against an existing database.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // INDEX is an SQL keyword, so every column name is double-quoted; AUTOINCREMENT on _id
        // lets SQLite assign the key when none is bound.
        db.execSQL("CREATE TABLE " + constraint + "\"MESSAGING_ATTACHMENT\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"ACCOUNT_ID\" INTEGER NOT NULL ," + // 1: accountId
                "\"OWNER_ID\" INTEGER NOT NULL ," + // 2: ownerId
                "\"OWNER_TYPE\" TEXT," + // 3: ownerType
                "\"INDEX\" INTEGER NOT NULL ," + // 4: index
                "\"TYPE\" INTEGER," + // 5: type
                "\"NAME\" TEXT," + // 6: name
                "\"SIZE\" INTEGER," + // 7: size
                "\"DOWNLOAD\" INTEGER NOT NULL ," + // 8: download
                "\"DATA_FILE_NAME\" TEXT);"); // 9: dataFileName
        // Add Indexes
        db.execSQL("CREATE INDEX " + constraint + "IDX_MESSAGING_ATTACHMENT_OWNER_ID ON \"MESSAGING_ATTACHMENT\"" +
                " (\"OWNER_ID\");");
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, SQLite reports an error when the table is missing.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"MESSAGING_ATTACHMENT\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, MessagingAttachment entity) {
        // Clearing first matters because a null field skips its bind, and that slot must then read
        // as NULL rather than keep a value from the previous entity.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // Leaving slot 1 unbound for a new entity inserts NULL into _id, which makes SQLite
        // generate the row id.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getAccountId());
        stmt.bindLong(3, entity.getOwnerId());
 
        String ownerType = entity.getOwnerType();
        if (ownerType != null) {
            stmt.bindString(4, ownerType);
        }
        stmt.bindLong(5, entity.getIndex());
 
        Integer type = entity.getType();
        if (type != null) {
            stmt.bindLong(6, type);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(7, name);
        }
 
        Long size = entity.getSize();
        if (size != null) {
            stmt.bindLong(8, size);
        }
        // The boolean is stored as 1 or 0 in an INTEGER column; readEntity turns any nonzero value
        // back into true.
        stmt.bindLong(9, entity.getDownload() ? 1L: 0L);
 
        String dataFileName = entity.getDataFileName();
        if (dataFileName != null) {
            stmt.bindString(10, dataFileName);
        }
    }

    /**
     * Binds exactly as the DatabaseStatement overload does, for a raw Android SQLiteStatement;
     * slots 1 to 10 are the column ordinals plus one.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, MessagingAttachment entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getAccountId());
        stmt.bindLong(3, entity.getOwnerId());
 
        String ownerType = entity.getOwnerType();
        if (ownerType != null) {
            stmt.bindString(4, ownerType);
        }
        stmt.bindLong(5, entity.getIndex());
 
        Integer type = entity.getType();
        if (type != null) {
            stmt.bindLong(6, type);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(7, name);
        }
 
        Long size = entity.getSize();
        if (size != null) {
            stmt.bindLong(8, size);
        }
        stmt.bindLong(9, entity.getDownload() ? 1L: 0L);
 
        String dataFileName = entity.getDataFileName();
        if (dataFileName != null) {
            stmt.bindString(10, dataFileName);
        }
    }

    @Override
    protected final void attachEntity(MessagingAttachment entity) {
        // After the base class's own handling, the entity receives the session so that its
        // getAccount, update, delete and refresh work.
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is the cursor position where this entity's columns start, so the same reader
        // works when the columns do not begin at position 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public MessagingAttachment readEntity(Cursor cursor, int offset) {
        // Nullable columns are checked with isNull first because the typed getters could read NULL
        // as 0; for example, a NULL SIZE stays null instead of becoming 0.
        MessagingAttachment entity = new MessagingAttachment( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getLong(offset + 1), // accountId
            cursor.getLong(offset + 2), // ownerId
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // ownerType
            cursor.getInt(offset + 4), // index
            cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5), // type
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // name
            cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7), // size
            cursor.getShort(offset + 8) != 0, // download
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9) // dataFileName
        );
        return entity;
    }
     
    /**
     * Overwrites every field of an existing instance in place, as for a refresh; the cached
     * account is kept, and getAccount reloads only if accountId has changed.
     */
    @Override
    public void readEntity(Cursor cursor, MessagingAttachment entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setAccountId(cursor.getLong(offset + 1));
        entity.setOwnerId(cursor.getLong(offset + 2));
        entity.setOwnerType(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setIndex(cursor.getInt(offset + 4));
        entity.setType(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
        entity.setName(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setSize(cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7));
        entity.setDownload(cursor.getShort(offset + 8) != 0);
        entity.setDataFileName(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(MessagingAttachment entity, long rowId) {
        // Copies the SQLite row id into the entity, so a new attachment with a null id holds its
        // generated key, for example 42, once inserted.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(MessagingAttachment entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(MessagingAttachment entity) {
        // Unlike getKey, this expects a non-null entity; an entity with a null id counts as not
        // yet inserted.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
    /** Internal query to resolve the "attachments" to-many relationship of Message. */
    public List<MessagingAttachment> _queryMessage_Attachments(long ownerId) {
        // The lock only guards building the shared query once; forCurrentThread then gives each
        // thread its own copy, so setting the parameter does not disturb other threads.
        synchronized (this) {
            if (message_AttachmentsQuery == null) {
                QueryBuilder<MessagingAttachment> queryBuilder = queryBuilder();
                // eq(null) is a placeholder that becomes parameter 0; OWNER_TYPE is fixed when the
                // query is built, so the owner id is the only varying input.
                queryBuilder.where(Properties.OwnerId.eq(null));
                queryBuilder.where(Properties.OwnerType.eq(Message.TYPE));
                message_AttachmentsQuery = queryBuilder.build();
            }
        }
        Query<MessagingAttachment> query = message_AttachmentsQuery.forCurrentThread();
        query.setParameter(0, ownerId);
        // Returns every attachment whose OWNER_ID equals ownerId and whose OWNER_TYPE is the
        // Message constant; an owner with no attachments yields an empty list.
        return query.list();
    }

    /** Internal query to resolve the "attachments" to-many relationship of Task. */
    public List<MessagingAttachment> _queryTask_Attachments(long ownerId) {
        // Follows the same pattern as the Message query but with the Task owner-type constant; the
        // two caches are separate because their OWNER_TYPE values differ.
        synchronized (this) {
            if (task_AttachmentsQuery == null) {
                QueryBuilder<MessagingAttachment> queryBuilder = queryBuilder();
                queryBuilder.where(Properties.OwnerId.eq(null));
                queryBuilder.where(Properties.OwnerType.eq(Task.TYPE));
                task_AttachmentsQuery = queryBuilder.build();
            }
        }
        Query<MessagingAttachment> query = task_AttachmentsQuery.forCurrentThread();
        query.setParameter(0, ownerId);
        return query.list();
    }

}
