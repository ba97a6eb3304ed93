/*
 * Maps DossierDocument entities to rows of the DOSSIER_DOCUMENT SQLite table for greenDAO.
 * createTable and dropTable manage the schema, the two bindValues overloads write an entity's
 * twelve fields into a statement, and readKey and the readEntity overloads rebuild entities from
 * cursor rows. The column order is shared by four things: the Properties ordinals, the CREATE
 * TABLE text, the bind indices (ordinal plus one) and the cursor offsets, so all of them must
 * change together. attachEntity hands each managed entity the DAO session.
 * _queryDossier_DossierDocumentList serves a dossier's documents from one cached query that every
 * call reuses.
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
 * DAO for table "DOSSIER_DOCUMENT".
 */
public class DossierDocumentDao extends AbstractDao<DossierDocument, Long> {

    /**
     * Table name greenDAO uses for this DAO; it must match the quoted name in createTable,
     * dropTable and the index.
     */
    public static final String TABLENAME = "DOSSIER_DOCUMENT";

    /**
     * Properties of entity DossierDocument.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first argument is the column ordinal, which is also the cursor offset in readEntity
         * and one less than the statement index in bindValues; true marks the primary key and the
         * last argument is the SQL column name.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property AccountId = new Property(1, long.class, "accountId", false, "ACCOUNT_ID");
        public final static Property DossierId = new Property(2, long.class, "dossierId", false, "DOSSIER_ID");
        public final static Property StorageId = new Property(3, String.class, "storageId", false, "STORAGE_ID");
        public final static Property DocumentId = new Property(4, String.class, "documentId", false, "DOCUMENT_ID");
        public final static Property Name = new Property(5, String.class, "name", false, "NAME");
        public final static Property Type = new Property(6, int.class, "type", false, "TYPE");
        public final static Property SubType = new Property(7, int.class, "subType", false, "SUB_TYPE");
        public final static Property Size = new Property(8, Long.class, "size", false, "SIZE");
        /**
         * Date properties are stored as INTEGER milliseconds since the epoch: bindValues writes
         * getTime() and readEntity wraps the long in a new Date.
         */
        public final static Property CreationDate = new Property(9, java.util.Date.class, "creationDate", false, "CREATION_DATE");
        public final static Property ModificationDate = new Property(10, java.util.Date.class, "modificationDate", false, "MODIFICATION_DATE");
        public final static Property DataFileName = new Property(11, String.class, "dataFileName", false, "DATA_FILE_NAME");
    }

    /**
     * Set only by the two-argument constructor; with the one-argument constructor it stays null
     * and attachEntity passes null to the entity.
     */
    private DaoSession daoSession;

    /**
     * Built on the first call of _queryDossier_DossierDocumentList and reused by every later call.
     */
    private Query<DossierDocument> dossier_DossierDocumentListQuery;

    public DossierDocumentDao(DaoConfig config) {
        super(config);
    }
    
    public DossierDocumentDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // The same prefix is applied to the index statement, so with ifNotExists true both
        // statements can run against an existing schema without error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // AUTOINCREMENT keeps SQLite from reusing ids of deleted rows; the NOT NULL columns are
        // exactly those backed by primitive fields, which bindValues always binds.
        db.execSQL("CREATE TABLE " + constraint + "\"DOSSIER_DOCUMENT\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"ACCOUNT_ID\" INTEGER NOT NULL ," + // 1: accountId
                "\"DOSSIER_ID\" INTEGER NOT NULL ," + // 2: dossierId
                "\"STORAGE_ID\" TEXT," + // 3: storageId
                "\"DOCUMENT_ID\" TEXT," + // 4: documentId
                "\"NAME\" TEXT," + // 5: name
                "\"TYPE\" INTEGER NOT NULL ," + // 6: type
                "\"SUB_TYPE\" INTEGER NOT NULL ," + // 7: subType
                "\"SIZE\" INTEGER," + // 8: size
                "\"CREATION_DATE\" INTEGER," + // 9: creationDate
                "\"MODIFICATION_DATE\" INTEGER," + // 10: modificationDate
                "\"DATA_FILE_NAME\" TEXT);"); // 11: dataFileName
        // Add Indexes
        db.execSQL("CREATE INDEX " + constraint + "IDX_DOSSIER_DOCUMENT_DOSSIER_ID ON \"DOSSIER_DOCUMENT\"" +
                " (\"DOSSIER_ID\");");
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // SQLite drops the DOSSIER_ID index together with the table, so no separate DROP INDEX is
        // needed.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"DOSSIER_DOCUMENT\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, DossierDocument entity) {
        // Clearing first makes every parameter skipped below for a null field read as SQL NULL,
        // instead of keeping a value bound earlier on the same statement.
        stmt.clearBindings();
 
        // A null id leaves parameter 1 unbound, so SQLite assigns the row id on insert;
        // updateKeyAfterInsert then copies it back into the entity.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // Statement indices are 1-based while Property ordinals are 0-based, so ordinal 1
        // (accountId) goes to index 2 and ordinal 11 (dataFileName) to index 12.
        stmt.bindLong(2, entity.getAccountId());
        stmt.bindLong(3, entity.getDossierId());
 
        String storageId = entity.getStorageId();
        if (storageId != null) {
            stmt.bindString(4, storageId);
        }
 
        String documentId = entity.getDocumentId();
        if (documentId != null) {
            stmt.bindString(5, documentId);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(6, name);
        }
        stmt.bindLong(7, entity.getType());
        stmt.bindLong(8, entity.getSubType());
 
        Long size = entity.getSize();
        if (size != null) {
            stmt.bindLong(9, size);
        }
 
        java.util.Date creationDate = entity.getCreationDate();
        if (creationDate != null) {
            // A creation date 1000 ms after the epoch is stored as the integer 1000, and
            // readEntity turns it back into new Date(1000).
            stmt.bindLong(10, creationDate.getTime());
        }
 
        java.util.Date modificationDate = entity.getModificationDate();
        if (modificationDate != null) {
            stmt.bindLong(11, modificationDate.getTime());
        }
 
        String dataFileName = entity.getDataFileName();
        if (dataFileName != null) {
            stmt.bindString(12, dataFileName);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, DossierDocument entity) {
        // Same binding as the DatabaseStatement overload, but for a raw Android SQLiteStatement;
        // any change to one overload must be made in the other.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getAccountId());
        stmt.bindLong(3, entity.getDossierId());
 
        String storageId = entity.getStorageId();
        if (storageId != null) {
            stmt.bindString(4, storageId);
        }
 
        String documentId = entity.getDocumentId();
        if (documentId != null) {
            stmt.bindString(5, documentId);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(6, name);
        }
        stmt.bindLong(7, entity.getType());
        stmt.bindLong(8, entity.getSubType());
 
        Long size = entity.getSize();
        if (size != null) {
            stmt.bindLong(9, size);
        }
 
        java.util.Date creationDate = entity.getCreationDate();
        if (creationDate != null) {
            stmt.bindLong(10, creationDate.getTime());
        }
 
        java.util.Date modificationDate = entity.getModificationDate();
        if (modificationDate != null) {
            stmt.bindLong(11, modificationDate.getTime());
        }
 
        String dataFileName = entity.getDataFileName();
        if (dataFileName != null) {
            stmt.bindString(12, dataFileName);
        }
    }

    @Override
    protected final void attachEntity(DossierDocument entity) {
        super.attachEntity(entity);
        // Passes this DAO's session to the entity after the base class has registered it; with the
        // one-argument constructor the value passed is null.
        entity.__setDaoSession(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is the index of this entity's first column in the cursor, so the same code works
        // when other columns come before it.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public DossierDocument readEntity(Cursor cursor, int offset) {
        // Nullable columns are checked with isNull first, since getLong, getInt and getString on a
        // NULL column cannot be relied on to give null; primitive columns are NOT NULL and are
        // read directly.
        DossierDocument entity = new DossierDocument( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getLong(offset + 1), // accountId
            cursor.getLong(offset + 2), // dossierId
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // storageId
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // documentId
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // name
            cursor.getInt(offset + 6), // type
            cursor.getInt(offset + 7), // subType
            cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8), // size
            cursor.isNull(offset + 9) ? null : new java.util.Date(cursor.getLong(offset + 9)), // creationDate
            cursor.isNull(offset + 10) ? null : new java.util.Date(cursor.getLong(offset + 10)), // modificationDate
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11) // dataFileName
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, DossierDocument entity, int offset) {
        // Overwrites every field of an existing instance from the row, as when refreshing an
        // entity already in memory, instead of allocating a new one.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setAccountId(cursor.getLong(offset + 1));
        entity.setDossierId(cursor.getLong(offset + 2));
        entity.setStorageId(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setDocumentId(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setName(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setType(cursor.getInt(offset + 6));
        entity.setSubType(cursor.getInt(offset + 7));
        entity.setSize(cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8));
        entity.setCreationDate(cursor.isNull(offset + 9) ? null : new java.util.Date(cursor.getLong(offset + 9)));
        entity.setModificationDate(cursor.isNull(offset + 10) ? null : new java.util.Date(cursor.getLong(offset + 10)));
        entity.setDataFileName(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(DossierDocument entity, long rowId) {
        // rowId is the id SQLite assigned on insert; writing it into the entity lets later update,
        // delete and refresh calls find the row.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(DossierDocument entity) {
        // Returns null for a null entity instead of throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(DossierDocument entity) {
        // Unlike getKey, this dereferences the entity, so it must not be null; false means the
        // entity carries no id, as before its first insert.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
    /** Internal query to resolve the "dossierDocumentList" to-many relationship of Dossier. */
    public List<DossierDocument> _queryDossier_DossierDocumentList(long dossierId) {
        // Locking only around creation means concurrent first calls still build the query just
        // once.
        synchronized (this) {
            if (dossier_DossierDocumentListQuery == null) {
                QueryBuilder<DossierDocument> queryBuilder = queryBuilder();
                // eq(null) is a placeholder; parameter 0 is set to the real dossierId on each
                // call, so the built SQL text never changes.
                queryBuilder.where(Properties.DossierId.eq(null));
                // T is the alias greenDAO gives the main table. Newest-modified documents come
                // first, and because SQLite sorts NULL as smallest, rows with no modification date
                // come last.
                queryBuilder.orderRaw("T.\"MODIFICATION_DATE\" DESC");
                dossier_DossierDocumentListQuery = queryBuilder.build();
            }
        }
        // forCurrentThread returns an instance owned by the calling thread, so setting the
        // parameter cannot change the value another thread is using.
        Query<DossierDocument> query = dossier_DossierDocumentListQuery.forCurrentThread();
        query.setParameter(0, dossierId);
        // Runs against the DOSSIER_ID index created in createTable; a dossier with no documents
        // yields an empty list.
        return query.list();
    }

}
