/*
 * Maps Attachment entities to and from the ATTACHMENT SQLite table for greenDAO. createTable and
 * dropTable manage the schema. The two bindValues overloads write an entity's fields into a
 * prepared statement by column index, and the two readEntity overloads read a cursor row back from
 * a given offset, so both sides depend on the column order fixed in Properties and in the CREATE
 * TABLE statement. attachEntity hands each entity the session so its relation and active-record
 * methods work, and _queryItem_Attachments serves the list of attachments for one item.
 */
package ch.abacus.android.abaclik2.data;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import java.util.List;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.query.Query;
import org.greenrobot.greendao.query.QueryBuilder;

/**
 * DAO for table "ATTACHMENT".
 */
public class AttachmentDao extends AbstractDao<Attachment, Long> {

    /**
     * The table name greenDAO reads from this class; it has to match the name written out in
     * createTable and dropTable.
     */
    public static final String TABLENAME = "ATTACHMENT";

    /**
     * Properties of entity Attachment.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first argument is the column ordinal: it is the cursor offset used by readEntity and
         * one less than the bind index used by bindValues, and the last argument is the column
         * name in createTable. For example, Type has ordinal 5, is bound at index 6 and is read at
         * offset + 5.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property ItemId = new Property(1, Long.class, "itemId", false, "ITEM_ID");
        public final static Property RemoteId = new Property(2, String.class, "remoteId", false, "REMOTE_ID");
        public final static Property DocumentId = new Property(3, String.class, "documentId", false, "DOCUMENT_ID");
        public final static Property Version = new Property(4, int.class, "version", false, "VERSION");
        public final static Property Type = new Property(5, int.class, "type", false, "TYPE");
        public final static Property Label = new Property(6, String.class, "label", false, "LABEL");
        public final static Property File = new Property(7, String.class, "file", false, "FILE");
        public final static Property MimeType = new Property(8, String.class, "mimeType", false, "MIME_TYPE");
        /**
         * Date properties are stored as epoch milliseconds in an INTEGER column, so conditions on
         * AddedAt or UploadedAt compare against millisecond numbers.
         */
        public final static Property AddedAt = new Property(9, java.util.Date.class, "addedAt", false, "ADDED_AT");
        public final static Property UploadUrl = new Property(10, String.class, "uploadUrl", false, "UPLOAD_URL");
        public final static Property UploadedId = new Property(11, String.class, "uploadedId", false, "UPLOADED_ID");
        public final static Property UploadedAt = new Property(12, java.util.Date.class, "uploadedAt", false, "UPLOADED_AT");
        public final static Property Deleted = new Property(13, boolean.class, "deleted", false, "DELETED");
    }

    /**
     * Stays null when the single-argument constructor is used. attachEntity then gives entities a
     * null session, and their delete, update, refresh and getItem calls throw DaoException.
     */
    private DaoSession daoSession;

    /**
     * Built on first use by _queryItem_Attachments and then reused for every item id.
     */
    private Query<Attachment> item_AttachmentsQuery;

    public AttachmentDao(DaoConfig config) {
        super(config);
    }
    
    public AttachmentDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // Only this prefix changes with ifNotExists. It is also applied to both CREATE INDEX
        // statements, so a repeated call with true leaves existing indexes alone.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Nullable columns map to boxed or reference fields, and NOT NULL columns map to the
        // primitive fields version, type and deleted. Because _id is AUTOINCREMENT, an insert with
        // a null id gets a new key that SQLite never reuses from deleted rows.
        db.execSQL("CREATE TABLE " + constraint + "\"ATTACHMENT\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"ITEM_ID\" INTEGER," + // 1: itemId
                "\"REMOTE_ID\" TEXT," + // 2: remoteId
                "\"DOCUMENT_ID\" TEXT," + // 3: documentId
                "\"VERSION\" INTEGER NOT NULL ," + // 4: version
                "\"TYPE\" INTEGER NOT NULL ," + // 5: type
                "\"LABEL\" TEXT," + // 6: label
                "\"FILE\" TEXT," + // 7: file
                "\"MIME_TYPE\" TEXT," + // 8: mimeType
                "\"ADDED_AT\" INTEGER," + // 9: addedAt
                "\"UPLOAD_URL\" TEXT," + // 10: uploadUrl
                "\"UPLOADED_ID\" TEXT," + // 11: uploadedId
                "\"UPLOADED_AT\" INTEGER," + // 12: uploadedAt
                "\"DELETED\" INTEGER NOT NULL );"); // 13: deleted
        // Add Indexes
        db.execSQL("CREATE INDEX " + constraint + "IDX_ATTACHMENT_ITEM_ID ON \"ATTACHMENT\"" +
                " (\"ITEM_ID\");");
        // ITEM_ID is indexed for the per-item lookup in _queryItem_Attachments, and DOCUMENT_ID
        // for queries filtered by document id.
        db.execSQL("CREATE INDEX " + constraint + "IDX_ATTACHMENT_DOCUMENT_ID ON \"ATTACHMENT\"" +
                " (\"DOCUMENT_ID\");");
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // Only the table is named, because SQLite removes its indexes along with it.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"ATTACHMENT\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Attachment entity) {
        // The statement can be reused for many entities. Clearing first makes each column skipped
        // below because its value is null go in as NULL, instead of keeping the previous entity's
        // value.
        stmt.clearBindings();
 
        // A null id is left unbound, which lets SQLite assign the next key on insert.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Long itemId = entity.getItemId();
        if (itemId != null) {
            stmt.bindLong(2, itemId);
        }
 
        String remoteId = entity.getRemoteId();
        if (remoteId != null) {
            stmt.bindString(3, remoteId);
        }
 
        String documentId = entity.getDocumentId();
        if (documentId != null) {
            stmt.bindString(4, documentId);
        }
        // version and type are primitives and are always bound; type holds an Attachment.Type id,
        // such as 2 for SIGNED_PDF.
        stmt.bindLong(5, entity.getVersion());
        stmt.bindLong(6, entity.getType());
 
        String label = entity.getLabel();
        if (label != null) {
            stmt.bindString(7, label);
        }
 
        String file = entity.getFile();
        if (file != null) {
            stmt.bindString(8, file);
        }
 
        String mimeType = entity.getMimeType();
        if (mimeType != null) {
            stmt.bindString(9, mimeType);
        }
 
        // Dates are written as getTime() milliseconds, which readEntity turns back into a Date.
        java.util.Date addedAt = entity.getAddedAt();
        if (addedAt != null) {
            stmt.bindLong(10, addedAt.getTime());
        }
 
        String uploadUrl = entity.getUploadUrl();
        if (uploadUrl != null) {
            stmt.bindString(11, uploadUrl);
        }
 
        String uploadedId = entity.getUploadedId();
        if (uploadedId != null) {
            stmt.bindString(12, uploadedId);
        }
 
        java.util.Date uploadedAt = entity.getUploadedAt();
        if (uploadedAt != null) {
            stmt.bindLong(13, uploadedAt.getTime());
        }
        // true is written as 1 and false as 0; readEntity treats any non-zero value as true.
        stmt.bindLong(14, entity.getDeleted() ? 1L: 0L);
    }

    /**
     * Same mapping as the overload above, for the platform SQLiteStatement. Both overloads must
     * change together when a column is added, moved or removed.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, Attachment entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Long itemId = entity.getItemId();
        if (itemId != null) {
            stmt.bindLong(2, itemId);
        }
 
        String remoteId = entity.getRemoteId();
        if (remoteId != null) {
            stmt.bindString(3, remoteId);
        }
 
        String documentId = entity.getDocumentId();
        if (documentId != null) {
            stmt.bindString(4, documentId);
        }
        stmt.bindLong(5, entity.getVersion());
        stmt.bindLong(6, entity.getType());
 
        String label = entity.getLabel();
        if (label != null) {
            stmt.bindString(7, label);
        }
 
        String file = entity.getFile();
        if (file != null) {
            stmt.bindString(8, file);
        }
 
        String mimeType = entity.getMimeType();
        if (mimeType != null) {
            stmt.bindString(9, mimeType);
        }
 
        java.util.Date addedAt = entity.getAddedAt();
        if (addedAt != null) {
            stmt.bindLong(10, addedAt.getTime());
        }
 
        String uploadUrl = entity.getUploadUrl();
        if (uploadUrl != null) {
            stmt.bindString(11, uploadUrl);
        }
 
        String uploadedId = entity.getUploadedId();
        if (uploadedId != null) {
            stmt.bindString(12, uploadedId);
        }
 
        java.util.Date uploadedAt = entity.getUploadedAt();
        if (uploadedAt != null) {
            stmt.bindLong(13, uploadedAt.getTime());
        }
        stmt.bindLong(14, entity.getDeleted() ? 1L: 0L);
    }

    /**
     * The base class registers the entity first. The session is then set on the entity so its lazy
     * getItem and its update, delete and refresh calls work.
     */
    @Override
    protected final void attachEntity(Attachment entity) {
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    /**
     * The key is column 0 relative to offset, which lets the same reader handle rows where this
     * table's columns do not start at index 0.
     */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public Attachment readEntity(Cursor cursor, int offset) {
        // Each column is read at offset plus its property ordinal. Nullable columns are checked
        // with isNull first so that NULL becomes a Java null, while version, type and deleted are
        // NOT NULL and are read directly.
        Attachment entity = new Attachment( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // itemId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // remoteId
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // documentId
            cursor.getInt(offset + 4), // version
            cursor.getInt(offset + 5), // type
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // label
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // file
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // mimeType
            cursor.isNull(offset + 9) ? null : new java.util.Date(cursor.getLong(offset + 9)), // addedAt
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // uploadUrl
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // uploadedId
            cursor.isNull(offset + 12) ? null : new java.util.Date(cursor.getLong(offset + 12)), // uploadedAt
            cursor.getShort(offset + 13) != 0 // deleted
        );
        return entity;
    }
     
    /**
     * Fills an existing instance in place, as a refresh does, using the same offsets as the
     * overload above.
     */
    @Override
    public void readEntity(Cursor cursor, Attachment entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setItemId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setRemoteId(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setDocumentId(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setVersion(cursor.getInt(offset + 4));
        entity.setType(cursor.getInt(offset + 5));
        entity.setLabel(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setFile(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setMimeType(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setAddedAt(cursor.isNull(offset + 9) ? null : new java.util.Date(cursor.getLong(offset + 9)));
        entity.setUploadUrl(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setUploadedId(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setUploadedAt(cursor.isNull(offset + 12) ? null : new java.util.Date(cursor.getLong(offset + 12)));
        entity.setDeleted(cursor.getShort(offset + 13) != 0);
     }
    
    /**
     * Called after an insert with the new row id. Writing it into the entity gives a new
     * Attachment its key; for example, rowId 42 makes getId() return 42 and hasKey return true.
     */
    @Override
    protected final Long updateKeyAfterInsert(Attachment entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }
    
    /**
     * Returns null both for a null entity and for an entity that was never inserted.
     */
    @Override
    public Long getKey(Attachment entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(Attachment entity) {
        return entity.getId() != null;
    }

    /**
     * true allows update() on this DAO; the entity needs a non-null key for the update to find its
     * row.
     */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
    /** Internal query to resolve the "attachments" to-many relationship of Item. */
    public List<Attachment> _queryItem_Attachments(Long itemId) {
        // The lock only guards the one-time build, so that two threads cannot each build the
        // query.
        synchronized (this) {
            if (item_AttachmentsQuery == null) {
                QueryBuilder<Attachment> queryBuilder = queryBuilder();
                // eq(null) only reserves parameter 0; the real item id is set on each call below.
                queryBuilder.where(Properties.ItemId.eq(null));
                item_AttachmentsQuery = queryBuilder.build();
            }
        }
        // forCurrentThread returns a copy bound to the calling thread, so setting the parameter
        // here does not change a query that another thread is running.
        Query<Attachment> query = item_AttachmentsQuery.forCurrentThread();
        // A null itemId selects no rows, because ITEM_ID = NULL never matches in SQL.
        query.setParameter(0, itemId);
        return query.list();
    }

}
