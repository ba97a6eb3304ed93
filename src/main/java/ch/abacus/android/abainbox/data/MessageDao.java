/*
 * Maps Message entities to rows of the MESSAGE SQLite table for greenDAO. createTable builds the
 * table plus a unique index on account and server id, the two bindValues overloads write the
 * seventeen fields into statements, and readKey and readEntity rebuild entities from cursor rows.
 * Dates become epoch milliseconds and booleans become 1 or 0 on the way in, and both are turned
 * back on the way out. The Properties ordinals, CREATE TABLE text, bind indices and cursor offsets
 * share one column order. attachEntity gives each managed Message the session its lazy relations
 * and its update, delete and refresh methods need.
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
 * DAO for table "MESSAGE".
 */
public class MessageDao extends AbstractDao<Message, Long> {

    /**
     * Table name greenDAO uses for this DAO; it must match the quoted name in createTable,
     * dropTable and the index.
     */
    public static final String TABLENAME = "MESSAGE";

    /**
     * Properties of entity Message.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 doubles as the cursor offset in readEntity and sits one below the statement
         * index in bindValues; true marks the primary key.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property AccountId = new Property(1, long.class, "accountId", false, "ACCOUNT_ID");
        /**
         * Mandant is an Integer, so unlike the primitive int columns it may be NULL, and it is
         * checked with isNull when read.
         */
        public final static Property Mandant = new Property(2, Integer.class, "mandant", false, "MANDANT");
        public final static Property IdOnServer = new Property(3, String.class, "idOnServer", false, "ID_ON_SERVER");
        public final static Property Type = new Property(4, String.class, "type", false, "TYPE");
        public final static Property Subject = new Property(5, String.class, "subject", false, "SUBJECT");
        public final static Property Body = new Property(6, String.class, "body", false, "BODY");
        public final static Property Received = new Property(7, java.util.Date.class, "received", false, "RECEIVED");
        public final static Property Sent = new Property(8, java.util.Date.class, "sent", false, "SENT");
        public final static Property State = new Property(9, int.class, "state", false, "STATE");
        public final static Property Flags = new Property(10, int.class, "flags", false, "FLAGS");
        public final static Property Priority = new Property(11, String.class, "priority", false, "PRIORITY");
        /**
         * FromId is nullable and is the key Message.getFrom loads an Address by, while the NOT
         * NULL accountId is the key behind Message.getAccount.
         */
        public final static Property FromId = new Property(12, Long.class, "fromId", false, "FROM_ID");
        /**
         * The four boolean properties are stored as INTEGER 1 or 0.
         */
        public final static Property AllowReply = new Property(13, boolean.class, "allowReply", false, "ALLOW_REPLY");
        public final static Property AllowDelete = new Property(14, boolean.class, "allowDelete", false, "ALLOW_DELETE");
        public final static Property AllowForward = new Property(15, boolean.class, "allowForward", false, "ALLOW_FORWARD");
        public final static Property NewUnread = new Property(16, boolean.class, "newUnread", false, "NEW_UNREAD");
    }

    /**
     * Set only by the two-argument constructor and passed to every attached Message.
     */
    private DaoSession daoSession;

    /**
     * Leaves daoSession null, so attachEntity hands null to Message.__setDaoSession. That entity's
     * update, delete, refresh and any relation getter that must load then throw DaoException as
     * detached.
     */
    public MessageDao(DaoConfig config) {
        super(config);
    }
    
    public MessageDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // The same prefix guards the unique index, which rejects a second row with the same
        // ACCOUNT_ID and ID_ON_SERVER; since SQLite treats NULLs as distinct there, one account
        // may have several rows with a null ID_ON_SERVER.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // AUTOINCREMENT keeps SQLite from reusing ids of deleted rows; every NOT NULL column maps
        // to a primitive field that bindValues always binds.
        db.execSQL("CREATE TABLE " + constraint + "\"MESSAGE\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"ACCOUNT_ID\" INTEGER NOT NULL ," + // 1: accountId
                "\"MANDANT\" INTEGER," + // 2: mandant
                "\"ID_ON_SERVER\" TEXT," + // 3: idOnServer
                "\"TYPE\" TEXT," + // 4: type
                "\"SUBJECT\" TEXT," + // 5: subject
                "\"BODY\" TEXT," + // 6: body
                "\"RECEIVED\" INTEGER," + // 7: received
                "\"SENT\" INTEGER," + // 8: sent
                "\"STATE\" INTEGER NOT NULL ," + // 9: state
                "\"FLAGS\" INTEGER NOT NULL ," + // 10: flags
                "\"PRIORITY\" TEXT," + // 11: priority
                "\"FROM_ID\" INTEGER," + // 12: fromId
                "\"ALLOW_REPLY\" INTEGER NOT NULL ," + // 13: allowReply
                "\"ALLOW_DELETE\" INTEGER NOT NULL ," + // 14: allowDelete
                "\"ALLOW_FORWARD\" INTEGER NOT NULL ," + // 15: allowForward
                "\"NEW_UNREAD\" INTEGER NOT NULL );"); // 16: newUnread
        // Add Indexes
        db.execSQL("CREATE UNIQUE INDEX " + constraint + "IDX_MESSAGE_ACCOUNT_ID_ID_ON_SERVER ON \"MESSAGE\"" +
                " (\"ACCOUNT_ID\",\"ID_ON_SERVER\");");
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // SQLite removes the unique index along with the table.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"MESSAGE\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Message entity) {
        // Clearing first makes each parameter skipped for a null field read as NULL, instead of a
        // value left from an earlier bind on the same statement.
        stmt.clearBindings();
 
        // A null id leaves parameter 1 unbound, so SQLite picks the row id on insert;
        // updateKeyAfterInsert stores it back.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getAccountId());
 
        Integer mandant = entity.getMandant();
        if (mandant != null) {
            // The Integer widens to long for bindLong; readEntity reads it back with getInt.
            stmt.bindLong(3, mandant);
        }
 
        String idOnServer = entity.getIdOnServer();
        if (idOnServer != null) {
            // Together with ACCOUNT_ID this value falls under the unique index, so inserting a
            // message whose account and server id pair already exists fails.
            stmt.bindString(4, idOnServer);
        }
 
        String type = entity.getType();
        if (type != null) {
            stmt.bindString(5, type);
        }
 
        String subject = entity.getSubject();
        if (subject != null) {
            stmt.bindString(6, subject);
        }
 
        String body = entity.getBody();
        if (body != null) {
            stmt.bindString(7, body);
        }
 
        java.util.Date received = entity.getReceived();
        if (received != null) {
            // A received date 1500 ms after the epoch becomes the integer 1500, and readEntity
            // restores new Date(1500).
            stmt.bindLong(8, received.getTime());
        }
 
        java.util.Date sent = entity.getSent();
        if (sent != null) {
            stmt.bindLong(9, sent.getTime());
        }
        stmt.bindLong(10, entity.getState());
        stmt.bindLong(11, entity.getFlags());
 
        String priority = entity.getPriority();
        if (priority != null) {
            stmt.bindString(12, priority);
        }
 
        Long fromId = entity.getFromId();
        if (fromId != null) {
            stmt.bindLong(13, fromId);
        }
        // SQLite has no boolean type, so true is bound as 1 and false as 0.
        stmt.bindLong(14, entity.getAllowReply() ? 1L: 0L);
        stmt.bindLong(15, entity.getAllowDelete() ? 1L: 0L);
        stmt.bindLong(16, entity.getAllowForward() ? 1L: 0L);
        stmt.bindLong(17, entity.getNewUnread() ? 1L: 0L);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Message entity) {
        // Same binding as the DatabaseStatement overload, for a raw SQLiteStatement; both must
        // stay identical.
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
 
        String idOnServer = entity.getIdOnServer();
        if (idOnServer != null) {
            stmt.bindString(4, idOnServer);
        }
 
        String type = entity.getType();
        if (type != null) {
            stmt.bindString(5, type);
        }
 
        String subject = entity.getSubject();
        if (subject != null) {
            stmt.bindString(6, subject);
        }
 
        String body = entity.getBody();
        if (body != null) {
            stmt.bindString(7, body);
        }
 
        java.util.Date received = entity.getReceived();
        if (received != null) {
            stmt.bindLong(8, received.getTime());
        }
 
        java.util.Date sent = entity.getSent();
        if (sent != null) {
            stmt.bindLong(9, sent.getTime());
        }
        stmt.bindLong(10, entity.getState());
        stmt.bindLong(11, entity.getFlags());
 
        String priority = entity.getPriority();
        if (priority != null) {
            stmt.bindString(12, priority);
        }
 
        Long fromId = entity.getFromId();
        if (fromId != null) {
            stmt.bindLong(13, fromId);
        }
        stmt.bindLong(14, entity.getAllowReply() ? 1L: 0L);
        stmt.bindLong(15, entity.getAllowDelete() ? 1L: 0L);
        stmt.bindLong(16, entity.getAllowForward() ? 1L: 0L);
        stmt.bindLong(17, entity.getNewUnread() ? 1L: 0L);
    }

    @Override
    protected final void attachEntity(Message entity) {
        super.attachEntity(entity);
        // Message.__setDaoSession stores the session and looks this DAO up from it. getAccount,
        // getFrom, getRecipients, getAttachments, delete, update and refresh all rely on this.
        entity.__setDaoSession(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor, so reading works when other
        // columns come before them.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public Message readEntity(Cursor cursor, int offset) {
        // Argument order follows the Message constructor, which matches the column order; nullable
        // columns are checked with isNull because the typed getters return primitives that cannot
        // express NULL.
        Message entity = new Message( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getLong(offset + 1), // accountId
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // mandant
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // idOnServer
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // type
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // subject
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // body
            cursor.isNull(offset + 7) ? null : new java.util.Date(cursor.getLong(offset + 7)), // received
            cursor.isNull(offset + 8) ? null : new java.util.Date(cursor.getLong(offset + 8)), // sent
            cursor.getInt(offset + 9), // state
            cursor.getInt(offset + 10), // flags
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // priority
            cursor.isNull(offset + 12) ? null : cursor.getLong(offset + 12), // fromId
            cursor.getShort(offset + 13) != 0, // allowReply
            cursor.getShort(offset + 14) != 0, // allowDelete
            cursor.getShort(offset + 15) != 0, // allowForward
            cursor.getShort(offset + 16) != 0 // newUnread
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, Message entity, int offset) {
        // Overwrites all fields of an existing Message in place. A changed accountId or fromId
        // makes getAccount or getFrom reload, since they compare the cached key, but cached
        // recipients and attachments stay until reset.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setAccountId(cursor.getLong(offset + 1));
        entity.setMandant(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setIdOnServer(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setType(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setSubject(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setBody(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setReceived(cursor.isNull(offset + 7) ? null : new java.util.Date(cursor.getLong(offset + 7)));
        entity.setSent(cursor.isNull(offset + 8) ? null : new java.util.Date(cursor.getLong(offset + 8)));
        entity.setState(cursor.getInt(offset + 9));
        entity.setFlags(cursor.getInt(offset + 10));
        entity.setPriority(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setFromId(cursor.isNull(offset + 12) ? null : cursor.getLong(offset + 12));
        // Any non-zero stored value reads as true, so 1 gives true and 0 gives false.
        entity.setAllowReply(cursor.getShort(offset + 13) != 0);
        entity.setAllowDelete(cursor.getShort(offset + 14) != 0);
        entity.setAllowForward(cursor.getShort(offset + 15) != 0);
        entity.setNewUnread(cursor.getShort(offset + 16) != 0);
     }
    
    @Override
    protected final Long updateKeyAfterInsert(Message entity, long rowId) {
        // rowId is the id SQLite assigned; storing it lets getRecipients and getAttachments query
        // by this id, and lets update or delete locate the row.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(Message entity) {
        // Null-safe: a null entity yields null.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(Message entity) {
        // Dereferences entity, so it must be non-null; false means the message carries no id, as
        // before its first insert.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true lets greenDAO write changes to existing messages back through update.
        return true;
    }
    
}
