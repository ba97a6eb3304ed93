/*
 * Maps Dossier entities to rows of the DOSSIER table for greenDAO's AbstractDao. bindValues writes
 * an entity's fields into insert or update statements, readKey and readEntity rebuild entities
 * from cursor rows, and updateKeyAfterInsert stores the assigned row id. All of them share one
 * column order: ordinal n is read from cursor offset + n and bound as parameter n + 1. Entities
 * passing through attachEntity receive the session kept by the two-argument constructor, and
 * Dossier needs it to load its account and its document list lazily.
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
 * DAO for table "DOSSIER".
 */
public class DossierDao extends AbstractDao<Dossier, Long> {

    public static final String TABLENAME = "DOSSIER";

    /**
     * Properties of entity Dossier.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals 0 to 5 must match createTable's column order, the bind indexes (ordinal + 1)
         * and the readEntity offsets.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property AccountId = new Property(1, long.class, "accountId", false, "ACCOUNT_ID");
        public final static Property StorageId = new Property(2, Long.class, "storageId", false, "STORAGE_ID");
        public final static Property Name = new Property(3, String.class, "name", false, "NAME");
        public final static Property Application = new Property(4, String.class, "application", false, "APPLICATION");
        public final static Property Comment = new Property(5, String.class, "comment", false, "COMMENT");
    }

    /**
     * Null when the one-argument constructor is used; attached Dossiers then get a null session,
     * and their relation getters and their delete, update and refresh throw DaoException because
     * the entity counts as detached.
     */
    private DaoSession daoSession;

    public DossierDao(DaoConfig config) {
        super(config);
    }
    
    public DossierDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // ACCOUNT_ID is NOT NULL to match the primitive accountId; STORAGE_ID and the text columns
        // accept NULL, matching Dossier's nullable fields.
        db.execSQL("CREATE TABLE " + constraint + "\"DOSSIER\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"ACCOUNT_ID\" INTEGER NOT NULL ," + // 1: accountId
                "\"STORAGE_ID\" INTEGER," + // 2: storageId
                "\"NAME\" TEXT," + // 3: name
                "\"APPLICATION\" TEXT," + // 4: application
                "\"COMMENT\" TEXT);"); // 5: comment
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"DOSSIER\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Dossier entity) {
        // Resetting every parameter to NULL first means a null field skipped below is stored as
        // NULL, not as a leftover value.
        stmt.clearBindings();
 
        // A null id binds nothing, so SQLite assigns a fresh AUTOINCREMENT key on insert.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getAccountId());
 
        Long storageId = entity.getStorageId();
        if (storageId != null) {
            stmt.bindLong(3, storageId);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(4, name);
        }
 
        String application = entity.getApplication();
        if (application != null) {
            stmt.bindString(5, application);
        }
 
        String comment = entity.getComment();
        if (comment != null) {
            stmt.bindString(6, comment);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Dossier entity) {
        // Same binding as the DatabaseStatement overload, for Android's SQLiteStatement; both must
        // change together.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getAccountId());
 
        Long storageId = entity.getStorageId();
        if (storageId != null) {
            stmt.bindLong(3, storageId);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(4, name);
        }
 
        String application = entity.getApplication();
        if (application != null) {
            stmt.bindString(5, application);
        }
 
        String comment = entity.getComment();
        if (comment != null) {
            stmt.bindString(6, comment);
        }
    }

    @Override
    protected final void attachEntity(Dossier entity) {
        super.attachEntity(entity);
        // Without this session, Dossier.getAccount and getDossierDocumentList throw DaoException
        // on first use.
        entity.__setDaoSession(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public Dossier readEntity(Cursor cursor, int offset) {
        // Builds a new entity from the row at offset; each nullable column is checked with isNull
        // so NULL stays null, not 0 or an empty value.
        Dossier entity = new Dossier( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getLong(offset + 1), // accountId
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // storageId
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // name
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // application
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5) // comment
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, Dossier entity, int offset) {
        // Overwrites the fields in place; Dossier reloads its cached account on the next
        // getAccount if accountId changed, but its cached document list stays until
        // resetDossierDocumentList is called.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setAccountId(cursor.getLong(offset + 1));
        entity.setStorageId(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setApplication(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setComment(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(Dossier entity, long rowId) {
        // Dossier.getDossierDocumentList queries by id, so the id must be written back before the
        // list is loaded.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(Dossier entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(Dossier entity) {
        // Requires a non-null entity; a null id means the row has not been inserted yet.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Allows update() to write changed fields back to an existing row.
        return true;
    }
    
}
