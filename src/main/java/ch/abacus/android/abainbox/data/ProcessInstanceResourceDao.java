/*
 * Maps ProcessInstanceResource objects to the PROCESS_INSTANCE_RESOURCE table, with an id, a NOT
 * NULL account id and a nullable data file name. Column order 0 to 2 in Properties is reused as
 * cursor offsets in readKey and readEntity, and plus one as bind positions in both bindValues
 * overloads, so these places must change together. Inserted rows get their id back through
 * updateKeyAfterInsert, and attachEntity passes the session so the entity's getAccount and active
 * methods work.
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
 * DAO for table "PROCESS_INSTANCE_RESOURCE".
 */
public class ProcessInstanceResourceDao extends AbstractDao<ProcessInstanceResource, Long> {

    public static final String TABLENAME = "PROCESS_INSTANCE_RESOURCE";

    /**
     * Properties of entity ProcessInstanceResource.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property AccountId = new Property(1, long.class, "accountId", false, "ACCOUNT_ID");
        public final static Property DataFileName = new Property(2, String.class, "dataFileName", false, "DATA_FILE_NAME");
    }

    /**
     * Null when the one-argument constructor is used, which makes attachEntity leave entities
     * detached.
     */
    private DaoSession daoSession;

    public ProcessInstanceResourceDao(DaoConfig config) {
        super(config);
    }
    
    public ProcessInstanceResourceDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // When ifNotExists is true, an existing table is left alone instead of raising an error;
        // unlike PROCESS_DEFINITION, this table gets no index.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"PROCESS_INSTANCE_RESOURCE\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"ACCOUNT_ID\" INTEGER NOT NULL ," + // 1: accountId
                "\"DATA_FILE_NAME\" TEXT);"); // 2: dataFileName
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"PROCESS_INSTANCE_RESOURCE\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, ProcessInstanceResource entity) {
        // Clearing first turns every unbound slot into NULL, so a null id or file name from the
        // previous binding does not leak through.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // A null id stays NULL, so SQLite assigns one on insert, and updateKeyAfterInsert then
        // stores it.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getAccountId());
 
        String dataFileName = entity.getDataFileName();
        if (dataFileName != null) {
            stmt.bindString(3, dataFileName);
        }
    }

    /**
     * Must bind the same positions as the DatabaseStatement overload.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, ProcessInstanceResource entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getAccountId());
 
        String dataFileName = entity.getDataFileName();
        if (dataFileName != null) {
            stmt.bindString(3, dataFileName);
        }
    }

    @Override
    protected final void attachEntity(ProcessInstanceResource entity) {
        super.attachEntity(entity);
        // A null session here leaves the entity's myDao null, so its delete, update and refresh
        // throw.
        entity.__setDaoSession(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public ProcessInstanceResource readEntity(Cursor cursor, int offset) {
        // Offsets 0 to 2 follow the column order; with offset 5, dataFileName comes from cursor
        // column 7.
        ProcessInstanceResource entity = new ProcessInstanceResource( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getLong(offset + 1), // accountId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2) // dataFileName
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, ProcessInstanceResource entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setAccountId(cursor.getLong(offset + 1));
        entity.setDataFileName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(ProcessInstanceResource entity, long rowId) {
        // After this, hasKey reports true and later updates target the new row.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(ProcessInstanceResource entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(ProcessInstanceResource entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Always true, since every column has a setter used by the in-place readEntity.
        return true;
    }
    
}
