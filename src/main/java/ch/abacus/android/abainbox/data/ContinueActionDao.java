/*
 * Reads and writes ContinueAction rows in CONTINUE_ACTION for greenDAO's AbstractDao, using the
 * same column convention as the other DAOs: ordinal n is cursor column offset + n and bind
 * parameter n + 1. Booleans are stored as 1 or 0 and read back as true for any nonzero value. The
 * DAO also serves a process instance's to-many list of continue actions through a query built once
 * and reused per thread with a new parameter. It keeps no session and attaches none to entities,
 * which fits ContinueAction having no session field.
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
 * DAO for table "CONTINUE_ACTION".
 */
public class ContinueActionDao extends AbstractDao<ContinueAction, Long> {

    public static final String TABLENAME = "CONTINUE_ACTION";

    /**
     * Properties of entity ContinueAction.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals 0 to 5 must stay in step with createTable's column order, the bind indexes and
         * the readEntity offsets.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property ProcessInstanceId = new Property(1, long.class, "processInstanceId", false, "PROCESS_INSTANCE_ID");
        public final static Property IdOnServer = new Property(2, String.class, "idOnServer", false, "ID_ON_SERVER");
        public final static Property Caption = new Property(3, String.class, "caption", false, "CAPTION");
        public final static Property Cancel = new Property(4, boolean.class, "cancel", false, "CANCEL");
        public final static Property ValidationEnabled = new Property(5, boolean.class, "validationEnabled", false, "VALIDATION_ENABLED");
    }

    /**
     * Built on the first call to _queryProcessInstance_ContinueActions and shared by all later
     * calls.
     */
    private Query<ContinueAction> processInstance_ContinueActionsQuery;

    public ContinueActionDao(DaoConfig config) {
        super(config);
    }
    
    public ContinueActionDao(DaoConfig config, DaoSession daoSession) {
        // The session goes only to the base class; no field keeps it, because these entities take
        // none.
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // CANCEL and VALIDATION_ENABLED are NOT NULL integers, so both booleans are always bound,
        // as 1 or 0.
        db.execSQL("CREATE TABLE " + constraint + "\"CONTINUE_ACTION\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"PROCESS_INSTANCE_ID\" INTEGER NOT NULL ," + // 1: processInstanceId
                "\"ID_ON_SERVER\" TEXT," + // 2: idOnServer
                "\"CAPTION\" TEXT," + // 3: caption
                "\"CANCEL\" INTEGER NOT NULL ," + // 4: cancel
                "\"VALIDATION_ENABLED\" INTEGER NOT NULL );"); // 5: validationEnabled
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"CONTINUE_ACTION\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, ContinueAction entity) {
        // Clearing resets all parameters to NULL, so a skipped null field is stored as NULL and
        // never keeps a value from an earlier entity.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getProcessInstanceId());
 
        String idOnServer = entity.getIdOnServer();
        if (idOnServer != null) {
            stmt.bindString(3, idOnServer);
        }
 
        String caption = entity.getCaption();
        if (caption != null) {
            stmt.bindString(4, caption);
        }
        // true binds 1 and false binds 0; these two are never skipped, which satisfies their NOT
        // NULL columns.
        stmt.bindLong(5, entity.getCancel() ? 1L: 0L);
        stmt.bindLong(6, entity.getValidationEnabled() ? 1L: 0L);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, ContinueAction entity) {
        // Mirrors the DatabaseStatement overload for Android's SQLiteStatement; keep the two in
        // step.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getProcessInstanceId());
 
        String idOnServer = entity.getIdOnServer();
        if (idOnServer != null) {
            stmt.bindString(3, idOnServer);
        }
 
        String caption = entity.getCaption();
        if (caption != null) {
            stmt.bindString(4, caption);
        }
        stmt.bindLong(5, entity.getCancel() ? 1L: 0L);
        stmt.bindLong(6, entity.getValidationEnabled() ? 1L: 0L);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public ContinueAction readEntity(Cursor cursor, int offset) {
        // Any nonzero value in CANCEL or VALIDATION_ENABLED reads as true, so a stored 2 gives
        // true and 0 gives false.
        ContinueAction entity = new ContinueAction( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getLong(offset + 1), // processInstanceId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // idOnServer
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // caption
            cursor.getShort(offset + 4) != 0, // cancel
            cursor.getShort(offset + 5) != 0 // validationEnabled
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, ContinueAction entity, int offset) {
        // Refreshes an existing entity in place, using the same offsets as the constructor form.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setProcessInstanceId(cursor.getLong(offset + 1));
        entity.setIdOnServer(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setCaption(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setCancel(cursor.getShort(offset + 4) != 0);
        entity.setValidationEnabled(cursor.getShort(offset + 5) != 0);
     }
    
    @Override
    protected final Long updateKeyAfterInsert(ContinueAction entity, long rowId) {
        // Copies the new row id into the entity so it can later be updated or deleted by key.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(ContinueAction entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(ContinueAction entity) {
        // Dereferences entity, so callers must pass one that is not null; a null id means the row
        // has not been inserted yet.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
    /** Internal query to resolve the "continueActions" to-many relationship of ProcessInstance. */
    public List<ContinueAction> _queryProcessInstance_ContinueActions(long processInstanceId) {
        // The null check sits inside the lock, so threads that arrive together still build the
        // query only once.
        synchronized (this) {
            if (processInstance_ContinueActionsQuery == null) {
                QueryBuilder<ContinueAction> queryBuilder = queryBuilder();
                // eq(null) only reserves parameter slot 0; the real id is set on each call below.
                queryBuilder.where(Properties.ProcessInstanceId.eq(null));
                processInstance_ContinueActionsQuery = queryBuilder.build();
            }
        }
        // forCurrentThread returns a query instance for the calling thread, so setting the
        // parameter here does not change what another thread's call sees.
        Query<ContinueAction> query = processInstance_ContinueActionsQuery.forCurrentThread();
        query.setParameter(0, processInstanceId);
        // Returns an empty list when no action has that processInstanceId.
        return query.list();
    }

}
