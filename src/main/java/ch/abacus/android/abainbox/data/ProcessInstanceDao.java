/*
 * Stores and loads ProcessInstance objects as rows of the PROCESS_INSTANCE table, on greenDAO's
 * AbstractDao. The ordinals in Properties tie together the column order in createTable, the
 * 1-based parameter indexes in both bindValues overloads and the cursor positions in both
 * readEntity methods, so all four must change together. Deep loading builds one cached SELECT that
 * LEFT JOINs the account and process-instance-resource tables. loadCurrentDeep then reads this
 * entity and each related object at successive column offsets of the same row. The DaoSession
 * passed to the two-argument constructor is needed by attachEntity and by every deep method.
 */
package ch.abacus.android.abainbox.data;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import ch.abacus.android.abaclik2.data.AbaCliKAccount;
import ch.abacus.android.abaclik2.data.DaoSession;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.internal.SqlUtils;

/**
 * DAO for table "PROCESS_INSTANCE".
 */
public class ProcessInstanceDao extends AbstractDao<ProcessInstance, Long> {

    /**
     * The same name is written quoted in createTable and dropTable and unquoted in the FROM clause
     * of getSelectDeep, so a rename must touch all of them.
     */
    public static final String TABLENAME = "PROCESS_INSTANCE";

    /**
     * Properties of entity ProcessInstance.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first argument is the column ordinal. readEntity reads it at offset + ordinal and
         * bindValues binds it at ordinal + 1, so Subject (20) is read at offset+20 and bound as
         * parameter 21. Only Id is flagged as primary key, and it maps to the "_id" column.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * A primitive long, so it can never be null; it matches the NOT NULL ACCOUNT_ID column and
         * is the join key to the account table in getSelectDeep.
         */
        public final static Property AccountId = new Property(1, long.class, "accountId", false, "ACCOUNT_ID");
        /**
         * A Boolean wrapper rather than boolean, so the column keeps three states: true as 1,
         * false as 0, and null as SQL NULL.
         */
        public final static Property CanAccept = new Property(2, Boolean.class, "canAccept", false, "CAN_ACCEPT");
        public final static Property CanContinue = new Property(3, Boolean.class, "canContinue", false, "CAN_CONTINUE");
        public final static Property ContinueId = new Property(4, String.class, "continueId", false, "CONTINUE_ID");
        public final static Property ContinueResourceId = new Property(5, String.class, "continueResourceId", false, "CONTINUE_RESOURCE_ID");
        public final static Property ContinueResourceType = new Property(6, String.class, "continueResourceType", false, "CONTINUE_RESOURCE_TYPE");
        /**
         * Integer columns are nullable; a null Integer is left unbound and a stored NULL is read
         * back as null.
         */
        public final static Property CurrentMandant = new Property(7, Integer.class, "currentMandant", false, "CURRENT_MANDANT");
        public final static Property ExecutionCounter = new Property(8, Integer.class, "executionCounter", false, "EXECUTION_COUNTER");
        public final static Property IdOnServer = new Property(9, String.class, "idOnServer", false, "ID_ON_SERVER");
        public final static Property LastError = new Property(10, String.class, "lastError", false, "LAST_ERROR");
        public final static Property NextStep = new Property(11, String.class, "nextStep", false, "NEXT_STEP");
        public final static Property Owner = new Property(12, String.class, "owner", false, "OWNER");
        public final static Property Process = new Property(13, String.class, "process", false, "PROCESS");
        /**
         * This nullable id joins PROCESS_INSTANCE_RESOURCE in getSelectDeep; when it is null the
         * LEFT JOIN yields NULL resource columns.
         */
        public final static Property ProcessInstanceResourceId = new Property(14, Long.class, "processInstanceResourceId", false, "PROCESS_INSTANCE_RESOURCE_ID");
        /**
         * Date values are stored as INTEGER milliseconds from Date.getTime() and rebuilt with new
         * Date(long).
         */
        public final static Property Started = new Property(15, java.util.Date.class, "started", false, "STARTED");
        public final static Property Starter = new Property(16, String.class, "starter", false, "STARTER");
        public final static Property Status = new Property(17, String.class, "status", false, "STATUS");
        public final static Property StatusDisplayName = new Property(18, String.class, "statusDisplayName", false, "STATUS_DISPLAY_NAME");
        public final static Property StorageMandant = new Property(19, Integer.class, "storageMandant", false, "STORAGE_MANDANT");
        public final static Property Subject = new Property(20, String.class, "subject", false, "SUBJECT");
        /**
         * A primitive boolean, so it matches a NOT NULL column and is always bound as 1 or 0.
         */
        public final static Property Unread = new Property(21, boolean.class, "unread", false, "UNREAD");
        public final static Property Received = new Property(22, java.util.Date.class, "received", false, "RECEIVED");
        public final static Property NextStepProgressText = new Property(23, String.class, "nextStepProgressText", false, "NEXT_STEP_PROGRESS_TEXT");
        public final static Property NextStepDisplayName = new Property(24, String.class, "nextStepDisplayName", false, "NEXT_STEP_DISPLAY_NAME");
        /**
         * The last ordinal, 25, so a row has 26 columns; getAllColumns().length is what
         * loadCurrentDeep uses as the offset of the first joined table.
         */
        public final static Property Visible = new Property(25, boolean.class, "visible", false, "VISIBLE");
    }

    /**
     * Stays null when the one-argument constructor is used, and the deep-loading methods
     * dereference it, so they need the two-argument constructor.
     */
    private DaoSession daoSession;


    /**
     * Leaves daoSession unset, so attachEntity hands entities a null session.
     */
    public ProcessInstanceDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * Keeps its own reference to the session for attachEntity and for reaching the account and
     * resource DAOs during deep loads.
     */
    public ProcessInstanceDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists the statement does nothing on an existing table instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // NOT NULL appears only on ACCOUNT_ID, UNREAD and VISIBLE, which are exactly the primitive
        // fields. AUTOINCREMENT on _id makes SQLite hand out new, increasing row ids when no id is
        // bound.
        db.execSQL("CREATE TABLE " + constraint + "\"PROCESS_INSTANCE\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"ACCOUNT_ID\" INTEGER NOT NULL ," + // 1: accountId
                "\"CAN_ACCEPT\" INTEGER," + // 2: canAccept
                "\"CAN_CONTINUE\" INTEGER," + // 3: canContinue
                "\"CONTINUE_ID\" TEXT," + // 4: continueId
                "\"CONTINUE_RESOURCE_ID\" TEXT," + // 5: continueResourceId
                "\"CONTINUE_RESOURCE_TYPE\" TEXT," + // 6: continueResourceType
                "\"CURRENT_MANDANT\" INTEGER," + // 7: currentMandant
                "\"EXECUTION_COUNTER\" INTEGER," + // 8: executionCounter
                "\"ID_ON_SERVER\" TEXT," + // 9: idOnServer
                "\"LAST_ERROR\" TEXT," + // 10: lastError
                "\"NEXT_STEP\" TEXT," + // 11: nextStep
                "\"OWNER\" TEXT," + // 12: owner
                "\"PROCESS\" TEXT," + // 13: process
                "\"PROCESS_INSTANCE_RESOURCE_ID\" INTEGER," + // 14: processInstanceResourceId
                "\"STARTED\" INTEGER," + // 15: started
                "\"STARTER\" TEXT," + // 16: starter
                "\"STATUS\" TEXT," + // 17: status
                "\"STATUS_DISPLAY_NAME\" TEXT," + // 18: statusDisplayName
                "\"STORAGE_MANDANT\" INTEGER," + // 19: storageMandant
                "\"SUBJECT\" TEXT," + // 20: subject
                "\"UNREAD\" INTEGER NOT NULL ," + // 21: unread
                "\"RECEIVED\" INTEGER," + // 22: received
                "\"NEXT_STEP_PROGRESS_TEXT\" TEXT," + // 23: nextStepProgressText
                "\"NEXT_STEP_DISPLAY_NAME\" TEXT," + // 24: nextStepDisplayName
                "\"VISIBLE\" INTEGER NOT NULL );"); // 25: visible
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists, dropping a missing table is a no-op instead of an SQL error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"PROCESS_INSTANCE\"";
        db.execSQL(sql);
    }

    /**
     * Binds each field at parameter index ordinal + 1. A null field is skipped, so its parameter
     * stays NULL.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, ProcessInstance entity) {
        // Reusing a statement without clearing would keep the previous entity's value in any
        // parameter that this entity leaves unbound because its field is null.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // An entity without an id leaves parameter 1 NULL, so on insert SQLite assigns the next
        // row id, which updateKeyAfterInsert then copies back.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getAccountId());
 
        Boolean canAccept = entity.getCanAccept();
        if (canAccept != null) {
            // A non-null Boolean becomes 1 or 0, and null is left unbound so it stays NULL;
            // readEntity maps these back to true, false and null.
            stmt.bindLong(3, canAccept ? 1L: 0L);
        }
 
        Boolean canContinue = entity.getCanContinue();
        if (canContinue != null) {
            stmt.bindLong(4, canContinue ? 1L: 0L);
        }
 
        String continueId = entity.getContinueId();
        if (continueId != null) {
            stmt.bindString(5, continueId);
        }
 
        String continueResourceId = entity.getContinueResourceId();
        if (continueResourceId != null) {
            stmt.bindString(6, continueResourceId);
        }
 
        String continueResourceType = entity.getContinueResourceType();
        if (continueResourceType != null) {
            stmt.bindString(7, continueResourceType);
        }
 
        Integer currentMandant = entity.getCurrentMandant();
        if (currentMandant != null) {
            // The Integer is widened to long for bindLong; readEntity narrows it again with
            // getInt.
            stmt.bindLong(8, currentMandant);
        }
 
        Integer executionCounter = entity.getExecutionCounter();
        if (executionCounter != null) {
            stmt.bindLong(9, executionCounter);
        }
 
        String idOnServer = entity.getIdOnServer();
        if (idOnServer != null) {
            stmt.bindString(10, idOnServer);
        }
 
        String lastError = entity.getLastError();
        if (lastError != null) {
            stmt.bindString(11, lastError);
        }
 
        String nextStep = entity.getNextStep();
        if (nextStep != null) {
            stmt.bindString(12, nextStep);
        }
 
        String owner = entity.getOwner();
        if (owner != null) {
            stmt.bindString(13, owner);
        }
 
        String process = entity.getProcess();
        if (process != null) {
            stmt.bindString(14, process);
        }
 
        Long processInstanceResourceId = entity.getProcessInstanceResourceId();
        if (processInstanceResourceId != null) {
            stmt.bindLong(15, processInstanceResourceId);
        }
 
        java.util.Date started = entity.getStarted();
        if (started != null) {
            // The Date is stored as epoch milliseconds, so a Date of 1500 ms after the epoch is
            // written as 1500.
            stmt.bindLong(16, started.getTime());
        }
 
        String starter = entity.getStarter();
        if (starter != null) {
            stmt.bindString(17, starter);
        }
 
        String status = entity.getStatus();
        if (status != null) {
            stmt.bindString(18, status);
        }
 
        String statusDisplayName = entity.getStatusDisplayName();
        if (statusDisplayName != null) {
            stmt.bindString(19, statusDisplayName);
        }
 
        Integer storageMandant = entity.getStorageMandant();
        if (storageMandant != null) {
            stmt.bindLong(20, storageMandant);
        }
 
        String subject = entity.getSubject();
        if (subject != null) {
            stmt.bindString(21, subject);
        }
        // Always bound, because the column is NOT NULL and the field cannot be null.
        stmt.bindLong(22, entity.getUnread() ? 1L: 0L);
 
        java.util.Date received = entity.getReceived();
        if (received != null) {
            stmt.bindLong(23, received.getTime());
        }
 
        String nextStepProgressText = entity.getNextStepProgressText();
        if (nextStepProgressText != null) {
            stmt.bindString(24, nextStepProgressText);
        }
 
        String nextStepDisplayName = entity.getNextStepDisplayName();
        if (nextStepDisplayName != null) {
            stmt.bindString(25, nextStepDisplayName);
        }
        // Parameter 26 is ordinal 25 plus one, the last column of the table.
        stmt.bindLong(26, entity.getVisible() ? 1L: 0L);
    }

    /**
     * The same binding for the platform SQLiteStatement. It must stay in step with the
     * DatabaseStatement overload above, field by field and index by index.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, ProcessInstance entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getAccountId());
 
        Boolean canAccept = entity.getCanAccept();
        if (canAccept != null) {
            stmt.bindLong(3, canAccept ? 1L: 0L);
        }
 
        Boolean canContinue = entity.getCanContinue();
        if (canContinue != null) {
            stmt.bindLong(4, canContinue ? 1L: 0L);
        }
 
        String continueId = entity.getContinueId();
        if (continueId != null) {
            stmt.bindString(5, continueId);
        }
 
        String continueResourceId = entity.getContinueResourceId();
        if (continueResourceId != null) {
            stmt.bindString(6, continueResourceId);
        }
 
        String continueResourceType = entity.getContinueResourceType();
        if (continueResourceType != null) {
            stmt.bindString(7, continueResourceType);
        }
 
        Integer currentMandant = entity.getCurrentMandant();
        if (currentMandant != null) {
            stmt.bindLong(8, currentMandant);
        }
 
        Integer executionCounter = entity.getExecutionCounter();
        if (executionCounter != null) {
            stmt.bindLong(9, executionCounter);
        }
 
        String idOnServer = entity.getIdOnServer();
        if (idOnServer != null) {
            stmt.bindString(10, idOnServer);
        }
 
        String lastError = entity.getLastError();
        if (lastError != null) {
            stmt.bindString(11, lastError);
        }
 
        String nextStep = entity.getNextStep();
        if (nextStep != null) {
            stmt.bindString(12, nextStep);
        }
 
        String owner = entity.getOwner();
        if (owner != null) {
            stmt.bindString(13, owner);
        }
 
        String process = entity.getProcess();
        if (process != null) {
            stmt.bindString(14, process);
        }
 
        Long processInstanceResourceId = entity.getProcessInstanceResourceId();
        if (processInstanceResourceId != null) {
            stmt.bindLong(15, processInstanceResourceId);
        }
 
        java.util.Date started = entity.getStarted();
        if (started != null) {
            stmt.bindLong(16, started.getTime());
        }
 
        String starter = entity.getStarter();
        if (starter != null) {
            stmt.bindString(17, starter);
        }
 
        String status = entity.getStatus();
        if (status != null) {
            stmt.bindString(18, status);
        }
 
        String statusDisplayName = entity.getStatusDisplayName();
        if (statusDisplayName != null) {
            stmt.bindString(19, statusDisplayName);
        }
 
        Integer storageMandant = entity.getStorageMandant();
        if (storageMandant != null) {
            stmt.bindLong(20, storageMandant);
        }
 
        String subject = entity.getSubject();
        if (subject != null) {
            stmt.bindString(21, subject);
        }
        stmt.bindLong(22, entity.getUnread() ? 1L: 0L);
 
        java.util.Date received = entity.getReceived();
        if (received != null) {
            stmt.bindLong(23, received.getTime());
        }
 
        String nextStepProgressText = entity.getNextStepProgressText();
        if (nextStepProgressText != null) {
            stmt.bindString(24, nextStepProgressText);
        }
 
        String nextStepDisplayName = entity.getNextStepDisplayName();
        if (nextStepDisplayName != null) {
            stmt.bindString(25, nextStepDisplayName);
        }
        stmt.bindLong(26, entity.getVisible() ? 1L: 0L);
    }

    /**
     * First lets the superclass register the entity, then gives the entity this DAO's session,
     * which is null under the one-argument constructor.
     */
    @Override
    protected final void attachEntity(ProcessInstance entity) {
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the _id column at the given offset; a NULL there gives a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public ProcessInstance readEntity(Cursor cursor, int offset) {
        // Arguments go in ordinal order, each read at offset + ordinal, so the same code works
        // when this entity's columns do not start at column 0 of a row. Booleans are read as
        // getShort != 0: 1 gives true, 0 gives false, and NULL gives null only for the wrapper
        // fields.
        ProcessInstance entity = new ProcessInstance( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getLong(offset + 1), // accountId
            cursor.isNull(offset + 2) ? null : cursor.getShort(offset + 2) != 0, // canAccept
            cursor.isNull(offset + 3) ? null : cursor.getShort(offset + 3) != 0, // canContinue
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // continueId
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // continueResourceId
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // continueResourceType
            cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7), // currentMandant
            cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8), // executionCounter
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // idOnServer
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // lastError
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // nextStep
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // owner
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // process
            cursor.isNull(offset + 14) ? null : cursor.getLong(offset + 14), // processInstanceResourceId
            cursor.isNull(offset + 15) ? null : new java.util.Date(cursor.getLong(offset + 15)), // started
            cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16), // starter
            cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17), // status
            cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18), // statusDisplayName
            cursor.isNull(offset + 19) ? null : cursor.getInt(offset + 19), // storageMandant
            cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20), // subject
            cursor.getShort(offset + 21) != 0, // unread
            cursor.isNull(offset + 22) ? null : new java.util.Date(cursor.getLong(offset + 22)), // received
            cursor.isNull(offset + 23) ? null : cursor.getString(offset + 23), // nextStepProgressText
            cursor.isNull(offset + 24) ? null : cursor.getString(offset + 24), // nextStepDisplayName
            cursor.getShort(offset + 25) != 0 // visible
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, ProcessInstance entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setAccountId(cursor.getLong(offset + 1));
        entity.setCanAccept(cursor.isNull(offset + 2) ? null : cursor.getShort(offset + 2) != 0);
        entity.setCanContinue(cursor.isNull(offset + 3) ? null : cursor.getShort(offset + 3) != 0);
        entity.setContinueId(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setContinueResourceId(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setContinueResourceType(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setCurrentMandant(cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7));
        entity.setExecutionCounter(cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8));
        entity.setIdOnServer(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setLastError(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setNextStep(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setOwner(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setProcess(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setProcessInstanceResourceId(cursor.isNull(offset + 14) ? null : cursor.getLong(offset + 14));
        entity.setStarted(cursor.isNull(offset + 15) ? null : new java.util.Date(cursor.getLong(offset + 15)));
        entity.setStarter(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setStatus(cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17));
        entity.setStatusDisplayName(cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18));
        entity.setStorageMandant(cursor.isNull(offset + 19) ? null : cursor.getInt(offset + 19));
        entity.setSubject(cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20));
        // No isNull check, because UNREAD is NOT NULL; the same holds for accountId and visible.
        entity.setUnread(cursor.getShort(offset + 21) != 0);
        entity.setReceived(cursor.isNull(offset + 22) ? null : new java.util.Date(cursor.getLong(offset + 22)));
        entity.setNextStepProgressText(cursor.isNull(offset + 23) ? null : cursor.getString(offset + 23));
        entity.setNextStepDisplayName(cursor.isNull(offset + 24) ? null : cursor.getString(offset + 24));
        entity.setVisible(cursor.getShort(offset + 25) != 0);
     }
    
    /**
     * Copies the row id SQLite assigned on insert into the entity. If the insert produced row id
     * 42, getId() returns 42 afterwards.
     */
    @Override
    protected final Long updateKeyAfterInsert(ProcessInstance entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }
    
    /**
     * Returns null both for a null entity and for an entity that has not been inserted yet.
     */
    @Override
    public Long getKey(ProcessInstance entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /**
     * Calls entity.getId() without a null check, so callers must pass a non-null entity.
     */
    @Override
    public boolean hasKey(ProcessInstance entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true lets the base class issue UPDATE statements for this entity.
        return true;
    }
    
    /**
     * Holds the deep SELECT prefix; it is built on the first call to getSelectDeep and reused
     * after that.
     */
    private String selectDeep;
    
    /**
     * Column order is this table (alias T), then the account table (T0), then the resource table
     * (T1). loadCurrentDeep depends on exactly this order for its offsets. LEFT JOIN keeps a
     * process instance even when no matching account or resource row exists; those columns are
     * then NULL.
     */
    protected String getSelectDeep() {
        if (selectDeep == null) {
            StringBuilder builder = new StringBuilder("SELECT ");
            SqlUtils.appendColumns(builder, "T", getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T0", daoSession.getAbaCliKAccountDao().getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T1", daoSession.getProcessInstanceResourceDao().getAllColumns());
            builder.append(" FROM PROCESS_INSTANCE T");
            builder.append(" LEFT JOIN ACCOUNT T0 ON T.\"ACCOUNT_ID\"=T0.\"_id\"");
            builder.append(" LEFT JOIN PROCESS_INSTANCE_RESOURCE T1 ON T.\"PROCESS_INSTANCE_RESOURCE_ID\"=T1.\"_id\"");
            // The trailing space lets loadDeep append "WHERE " directly. queryDeep appends its
            // argument verbatim, so that argument must itself begin with a clause keyword such as
            // WHERE.
            builder.append(' ');
            selectDeep = builder.toString();
        }
        return selectDeep;
    }
    
    /**
     * Reads this entity from column 0, which is passed the lock flag, then the account starting at
     * column 26. The resource starts at 26 plus the account DAO's column count, so with N account
     * columns it begins at 26 + N.
     */
    protected ProcessInstance loadCurrentDeep(Cursor cursor, boolean lock) {
        ProcessInstance entity = loadCurrent(cursor, 0, lock);
        int offset = getAllColumns().length;

        AbaCliKAccount account = loadCurrentOther(daoSession.getAbaCliKAccountDao(), cursor, offset);
         // setAccount is called only for a non-null result, whereas the resource below is assigned
         // even when it is null.
         if(account != null) {
            entity.setAccount(account);
        }
        // The offset moves on whether or not an account was found, because the joined account
        // columns are present in every row.
        offset += daoSession.getAbaCliKAccountDao().getAllColumns().length;

        ProcessInstanceResource processInstanceResource = loadCurrentOther(daoSession.getProcessInstanceResourceDao(), cursor, offset);
        entity.setProcessInstanceResource(processInstanceResource);

        return entity;    
    }

    /**
     * A null key returns null without querying. assertSinglePk comes first because the WHERE is
     * built from the primary-key columns with one value per column.
     */
    public ProcessInstance loadDeep(Long key) {
        assertSinglePk();
        if (key == null) {
            return null;
        }

        StringBuilder builder = new StringBuilder(getSelectDeep());
        builder.append("WHERE ");
        SqlUtils.appendColumnsEqValue(builder, "T", getPkColumns());
        String sql = builder.toString();
        
        // The key is passed as a string argument bound to the placeholder from
        // appendColumnsEqValue, so it is never concatenated into the SQL.
        String[] keyArray = new String[] { key.toString() };
        Cursor cursor = db.rawQuery(sql, keyArray);
        
        try {
            // No row gives null. More than one row throws IllegalStateException with the row
            // count, because moveToFirst succeeded but the first row was not the last.
            boolean available = cursor.moveToFirst();
            if (!available) {
                return null;
            } else if (!cursor.isLast()) {
                throw new IllegalStateException("Expected unique result, but count was " + cursor.getCount());
            }
            // lock is true here, unlike loadAllDeepFromCursor, which already holds the identity
            // scope lock for its whole loop.
            return loadCurrentDeep(cursor, true);
        } finally {
            // The cursor is closed on every path, including the null return and the exception.
            cursor.close();
        }
    }
    
    /** Reads all available rows from the given cursor and returns a list of new ProcessInstance objects. */
    public List<ProcessInstance> loadAllDeepFromCursor(Cursor cursor) {
        int count = cursor.getCount();
        // The list is presized to the cursor's row count, which matches the number of entities
        // added because each row yields one entity.
        List<ProcessInstance> list = new ArrayList<ProcessInstance>(count);
        
        if (cursor.moveToFirst()) {
            if (identityScope != null) {
                identityScope.lock();
                identityScope.reserveRoom(count);
            }
            try {
                do {
                    list.add(loadCurrentDeep(cursor, false));
                } while (cursor.moveToNext());
            } finally {
                if (identityScope != null) {
                    identityScope.unlock();
                }
            }
        }
        return list;
    }
    
    /**
     * Wraps loadAllDeepFromCursor and closes the cursor even when reading throws.
     */
    protected List<ProcessInstance> loadDeepAllAndCloseCursor(Cursor cursor) {
        try {
            return loadAllDeepFromCursor(cursor);
        } finally {
            cursor.close();
        }
    }
    

    /** A raw-style query where you can pass any WHERE clause and arguments. */
    public List<ProcessInstance> queryDeep(String where, String... selectionArg) {
        // The where text may refer to the aliases T, T0 and T1 from getSelectDeep. selectionArg
        // values fill its ? placeholders in order, and the cursor is closed by
        // loadDeepAllAndCloseCursor.
        Cursor cursor = db.rawQuery(getSelectDeep() + where, selectionArg);
        return loadDeepAllAndCloseCursor(cursor);
    }
 
}
