/*
 * Maps AbaCliKAccount entities to the ACCOUNT table for greenDAO. The Properties ordinals, the
 * column order in createTable, the bind indexes in both bindValues methods and the cursor offsets
 * in both readEntity methods describe the same sixteen columns in the same order, so a column that
 * is added or moved must be changed in all of them together. Inserts leave the id unbound so
 * SQLite assigns it, and updateKeyAfterInsert copies the new row id back into the entity.
 * attachEntity hands the session to each entity so that its own delete, update and refresh calls
 * work.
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
 * DAO for table "ACCOUNT".
 */
public class AbaCliKAccountDao extends AbstractDao<AbaCliKAccount, Long> {

    public static final String TABLENAME = "ACCOUNT";

    /**
     * Properties of entity AbaCliKAccount.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first argument is the column's ordinal: it is the cursor offset used when reading
         * and one less than the statement index used when binding. The true flag marks the primary
         * key, which is stored under the name _id.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property GlobalId = new Property(1, String.class, "globalId", false, "GLOBAL_ID");
        public final static Property AndroidAccountId = new Property(2, String.class, "androidAccountId", false, "ANDROID_ACCOUNT_ID");
        public final static Property RemoteUserId = new Property(3, String.class, "remoteUserId", false, "REMOTE_USER_ID");
        public final static Property Name = new Property(4, String.class, "name", false, "NAME");
        public final static Property Description = new Property(5, String.class, "description", false, "DESCRIPTION");
        /**
         * Type holds the id field of an AbaCliKAccount.Type constant, as written by setTypeEnum.
         */
        public final static Property Type = new Property(6, int.class, "type", false, "TYPE");
        public final static Property Business = new Property(7, boolean.class, "business", false, "BUSINESS");
        public final static Property EMail = new Property(8, String.class, "eMail", false, "E_MAIL");
        public final static Property VerificationCode = new Property(9, String.class, "verificationCode", false, "VERIFICATION_CODE");
        public final static Property Url = new Property(10, String.class, "url", false, "URL");
        public final static Property Username = new Property(11, String.class, "username", false, "USERNAME");
        public final static Property Mandant = new Property(12, Integer.class, "mandant", false, "MANDANT");
        /**
         * A property named Properties inside the Properties class; it maps the JSON text that
         * AbaCliKAccount.getPropertiesJson parses.
         */
        public final static Property Properties = new Property(13, String.class, "properties", false, "PROPERTIES");
        public final static Property Deleted = new Property(14, boolean.class, "deleted", false, "DELETED");
        public final static Property Readonly = new Property(15, boolean.class, "readonly", false, "READONLY");
    }

    /**
     * Stays null when the DAO is built with the single-argument constructor. Entities attached in
     * that case get a null session, so their delete, update and refresh throw DaoException.
     */
    private DaoSession daoSession;

    public AbaCliKAccountDao(DaoConfig config) {
        super(config);
    }
    
    public AbaCliKAccountDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement reads CREATE TABLE IF NOT EXISTS "ACCOUNT", so
        // creating over an existing table does nothing; with false it fails if the table exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // The unique index created below on GLOBAL_ID makes an insert with a global id already in
        // the table fail. Rows with a NULL global id do not conflict, since SQLite treats NULLs in
        // a unique index as distinct.
        db.execSQL("CREATE TABLE " + constraint + "\"ACCOUNT\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"GLOBAL_ID\" TEXT," + // 1: globalId
                "\"ANDROID_ACCOUNT_ID\" TEXT," + // 2: androidAccountId
                "\"REMOTE_USER_ID\" TEXT," + // 3: remoteUserId
                "\"NAME\" TEXT," + // 4: name
                "\"DESCRIPTION\" TEXT," + // 5: description
                "\"TYPE\" INTEGER NOT NULL ," + // 6: type
                "\"BUSINESS\" INTEGER NOT NULL ," + // 7: business
                "\"E_MAIL\" TEXT," + // 8: eMail
                "\"VERIFICATION_CODE\" TEXT," + // 9: verificationCode
                "\"URL\" TEXT," + // 10: url
                "\"USERNAME\" TEXT," + // 11: username
                "\"MANDANT\" INTEGER," + // 12: mandant
                "\"PROPERTIES\" TEXT," + // 13: properties
                "\"DELETED\" INTEGER NOT NULL ," + // 14: deleted
                "\"READONLY\" INTEGER NOT NULL );"); // 15: readonly
        // Add Indexes
        db.execSQL("CREATE UNIQUE INDEX " + constraint + "IDX_ACCOUNT_GLOBAL_ID ON \"ACCOUNT\"" +
                " (\"GLOBAL_ID\");");
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // Only the table is named; SQLite removes its indexes, including the global id index,
        // together with it.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"ACCOUNT\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, AbaCliKAccount entity) {
        // The statement is reused for many entities, so bindings are cleared first. A null field
        // is then simply not bound and is written as NULL instead of keeping the previous entity's
        // value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // A null id stays unbound, so on insert the AUTOINCREMENT key is assigned by SQLite.
            stmt.bindLong(1, id);
        }
 
        String globalId = entity.getGlobalId();
        if (globalId != null) {
            stmt.bindString(2, globalId);
        }
 
        String androidAccountId = entity.getAndroidAccountId();
        if (androidAccountId != null) {
            stmt.bindString(3, androidAccountId);
        }
 
        String remoteUserId = entity.getRemoteUserId();
        if (remoteUserId != null) {
            stmt.bindString(4, remoteUserId);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(5, name);
        }
 
        String description = entity.getDescription();
        if (description != null) {
            stmt.bindString(6, description);
        }
        stmt.bindLong(7, entity.getType());
        // Booleans are stored as 1 or 0 in their NOT NULL integer columns.
        stmt.bindLong(8, entity.getBusiness() ? 1L: 0L);
 
        String eMail = entity.getEMail();
        if (eMail != null) {
            stmt.bindString(9, eMail);
        }
 
        String verificationCode = entity.getVerificationCode();
        if (verificationCode != null) {
            stmt.bindString(10, verificationCode);
        }
 
        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(11, url);
        }
 
        String username = entity.getUsername();
        if (username != null) {
            stmt.bindString(12, username);
        }
 
        Integer mandant = entity.getMandant();
        if (mandant != null) {
            // Unlike type, mandant is nullable and is written as NULL when absent.
            stmt.bindLong(13, mandant);
        }
 
        String properties = entity.getProperties();
        if (properties != null) {
            stmt.bindString(14, properties);
        }
        stmt.bindLong(15, entity.getDeleted() ? 1L: 0L);
        stmt.bindLong(16, entity.getReadonly() ? 1L: 0L);
    }

    /**
     * Same bindings as the DatabaseStatement variant above, for the platform SQLiteStatement; the
     * two must be kept identical.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, AbaCliKAccount entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String globalId = entity.getGlobalId();
        if (globalId != null) {
            stmt.bindString(2, globalId);
        }
 
        String androidAccountId = entity.getAndroidAccountId();
        if (androidAccountId != null) {
            stmt.bindString(3, androidAccountId);
        }
 
        String remoteUserId = entity.getRemoteUserId();
        if (remoteUserId != null) {
            stmt.bindString(4, remoteUserId);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(5, name);
        }
 
        String description = entity.getDescription();
        if (description != null) {
            stmt.bindString(6, description);
        }
        stmt.bindLong(7, entity.getType());
        stmt.bindLong(8, entity.getBusiness() ? 1L: 0L);
 
        String eMail = entity.getEMail();
        if (eMail != null) {
            stmt.bindString(9, eMail);
        }
 
        String verificationCode = entity.getVerificationCode();
        if (verificationCode != null) {
            stmt.bindString(10, verificationCode);
        }
 
        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(11, url);
        }
 
        String username = entity.getUsername();
        if (username != null) {
            stmt.bindString(12, username);
        }
 
        Integer mandant = entity.getMandant();
        if (mandant != null) {
            stmt.bindLong(13, mandant);
        }
 
        String properties = entity.getProperties();
        if (properties != null) {
            stmt.bindString(14, properties);
        }
        stmt.bindLong(15, entity.getDeleted() ? 1L: 0L);
        stmt.bindLong(16, entity.getReadonly() ? 1L: 0L);
    }

    @Override
    protected final void attachEntity(AbaCliKAccount entity) {
        // After the base class's handling, the entity receives this DAO's session. This sets its
        // myDao and lets its delete, update and refresh run.
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is read at offset + 0; a NULL id reads as null rather than 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public AbaCliKAccount readEntity(Cursor cursor, int offset) {
        // Offsets are relative, so the entity can be read from a cursor where its columns start
        // later, as in a join. With offset 16, for example, the id is read from column 16 and
        // readonly from column 31. NOT NULL columns are read without a NULL check, and any
        // non-zero stored flag reads as true.
        AbaCliKAccount entity = new AbaCliKAccount( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // globalId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // androidAccountId
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // remoteUserId
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // name
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // description
            cursor.getInt(offset + 6), // type
            cursor.getShort(offset + 7) != 0, // business
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // eMail
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // verificationCode
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // url
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // username
            cursor.isNull(offset + 12) ? null : cursor.getInt(offset + 12), // mandant
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // properties
            cursor.getShort(offset + 14) != 0, // deleted
            cursor.getShort(offset + 15) != 0 // readonly
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, AbaCliKAccount entity, int offset) {
        // Overwrites every field of an existing entity in place, in the same column order as the
        // constructor call above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setGlobalId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setAndroidAccountId(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setRemoteUserId(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setName(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setDescription(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setType(cursor.getInt(offset + 6));
        entity.setBusiness(cursor.getShort(offset + 7) != 0);
        entity.setEMail(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setVerificationCode(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setUrl(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setUsername(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setMandant(cursor.isNull(offset + 12) ? null : cursor.getInt(offset + 12));
        entity.setProperties(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setDeleted(cursor.getShort(offset + 14) != 0);
        entity.setReadonly(cursor.getShort(offset + 15) != 0);
     }
    
    @Override
    protected final Long updateKeyAfterInsert(AbaCliKAccount entity, long rowId) {
        // The row id SQLite returns for the insert becomes the entity's id. For example, an insert
        // that gets row id 42 leaves the entity with id 42 and returns 42 as its key.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(AbaCliKAccount entity) {
        // Returns null for a null entity as well as for an entity not yet inserted.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(AbaCliKAccount entity) {
        // Unlike getKey, this needs a non-null entity; a null one throws NullPointerException.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
