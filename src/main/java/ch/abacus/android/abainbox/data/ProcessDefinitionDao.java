/*
 * Maps ProcessDefinition objects to rows of the PROCESS_DEFINITION SQLite table on top of
 * greenDAO's AbstractDao. The column order fixed in Properties appears again in four places: in
 * createTable, in both bindValues overloads as 1-based bind positions, and in both readEntity
 * methods as cursor offsets, so all of them must change together. Writes go through bindValues,
 * and on insert updateKeyAfterInsert copies the new row id into the entity. Reads go through
 * readEntity, and attachEntity then hands the entity this DAO's session so its own relation and
 * active methods work.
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
 * DAO for table "PROCESS_DEFINITION".
 */
public class ProcessDefinitionDao extends AbstractDao<ProcessDefinition, Long> {

    /**
     * Table name; createTable and dropTable write the same name directly in their SQL instead of
     * using this constant.
     */
    public static final String TABLENAME = "PROCESS_DEFINITION";

    /**
     * Properties of entity ProcessDefinition.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each ordinal is the column's cursor offset within the entity and one less than its bind
         * position; id is the primary key and maps to SQLite's "_id" column.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * accountId and mandant use primitive types, matching their NOT NULL columns, so they are
         * always bound and read without a null check.
         */
        public final static Property AccountId = new Property(1, long.class, "accountId", false, "ACCOUNT_ID");
        public final static Property IdOnServer = new Property(2, String.class, "idOnServer", false, "ID_ON_SERVER");
        public final static Property Mandant = new Property(3, int.class, "mandant", false, "MANDANT");
        public final static Property Name = new Property(4, String.class, "name", false, "NAME");
        public final static Property Description = new Property(5, String.class, "description", false, "DESCRIPTION");
        public final static Property SystemProcess = new Property(6, String.class, "systemProcess", false, "SYSTEM_PROCESS");
        public final static Property Context = new Property(7, String.class, "context", false, "CONTEXT");
        public final static Property Variables = new Property(8, String.class, "variables", false, "VARIABLES");
        public final static Property Operations = new Property(9, String.class, "operations", false, "OPERATIONS");
        public final static Property Datarecord = new Property(10, String.class, "datarecord", false, "DATARECORD");
    }

    /**
     * Session passed to each attached entity; it stays null when the one-argument constructor is
     * used.
     */
    private DaoSession daoSession;

    /**
     * Without a session, attachEntity passes null to each entity, which leaves the entity
     * detached.
     */
    public ProcessDefinitionDao(DaoConfig config) {
        super(config);
    }
    
    public ProcessDefinitionDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // When ifNotExists is true, "IF NOT EXISTS " is applied to both the table and the index,
        // so a repeat call on an existing schema does not fail.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // AUTOINCREMENT on "_id" keeps SQLite from reusing the ids of deleted rows. The unique
        // index below allows one row per ACCOUNT_ID and ID_ON_SERVER pair, but SQLite treats NULL
        // values as distinct, so one account may hold several rows with no ID_ON_SERVER.
        db.execSQL("CREATE TABLE " + constraint + "\"PROCESS_DEFINITION\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"ACCOUNT_ID\" INTEGER NOT NULL ," + // 1: accountId
                "\"ID_ON_SERVER\" TEXT," + // 2: idOnServer
                "\"MANDANT\" INTEGER NOT NULL ," + // 3: mandant
                "\"NAME\" TEXT," + // 4: name
                "\"DESCRIPTION\" TEXT," + // 5: description
                "\"SYSTEM_PROCESS\" TEXT," + // 6: systemProcess
                "\"CONTEXT\" TEXT," + // 7: context
                "\"VARIABLES\" TEXT," + // 8: variables
                "\"OPERATIONS\" TEXT," + // 9: operations
                "\"DATARECORD\" TEXT);"); // 10: datarecord
        // Add Indexes
        db.execSQL("CREATE UNIQUE INDEX " + constraint + "IDX_PROCESS_DEFINITION_ACCOUNT_ID_ID_ON_SERVER ON \"PROCESS_DEFINITION\"" +
                " (\"ACCOUNT_ID\",\"ID_ON_SERVER\");");
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // When ifExists is true, dropping a missing table is not an error; SQLite drops the
        // table's index along with it.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"PROCESS_DEFINITION\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, ProcessDefinition entity) {
        // clearBindings resets every slot to NULL, so a null field just leaves its slot unbound
        // and is stored as NULL. Without it, a value bound for an earlier entity would stay on the
        // statement.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // A null id stays NULL, so SQLite assigns the next row id on insert; that id comes back
        // through updateKeyAfterInsert.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getAccountId());
 
        String idOnServer = entity.getIdOnServer();
        if (idOnServer != null) {
            stmt.bindString(3, idOnServer);
        }
        // The mandant int is widened to long for binding and read back with getInt in readEntity.
        stmt.bindLong(4, entity.getMandant());
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(5, name);
        }
 
        String description = entity.getDescription();
        if (description != null) {
            stmt.bindString(6, description);
        }
 
        String systemProcess = entity.getSystemProcess();
        if (systemProcess != null) {
            stmt.bindString(7, systemProcess);
        }
 
        String context = entity.getContext();
        if (context != null) {
            stmt.bindString(8, context);
        }
 
        String variables = entity.getVariables();
        if (variables != null) {
            stmt.bindString(9, variables);
        }
 
        String operations = entity.getOperations();
        if (operations != null) {
            stmt.bindString(10, operations);
        }
 
        String datarecord = entity.getDatarecord();
        if (datarecord != null) {
            stmt.bindString(11, datarecord);
        }
    }

    /**
     * Binds exactly as the DatabaseStatement overload does, but for the raw Android statement
     * type; both must stay in step.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, ProcessDefinition entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getAccountId());
 
        String idOnServer = entity.getIdOnServer();
        if (idOnServer != null) {
            stmt.bindString(3, idOnServer);
        }
        stmt.bindLong(4, entity.getMandant());
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(5, name);
        }
 
        String description = entity.getDescription();
        if (description != null) {
            stmt.bindString(6, description);
        }
 
        String systemProcess = entity.getSystemProcess();
        if (systemProcess != null) {
            stmt.bindString(7, systemProcess);
        }
 
        String context = entity.getContext();
        if (context != null) {
            stmt.bindString(8, context);
        }
 
        String variables = entity.getVariables();
        if (variables != null) {
            stmt.bindString(9, variables);
        }
 
        String operations = entity.getOperations();
        if (operations != null) {
            stmt.bindString(10, operations);
        }
 
        String datarecord = entity.getDatarecord();
        if (datarecord != null) {
            stmt.bindString(11, datarecord);
        }
    }

    @Override
    protected final void attachEntity(ProcessDefinition entity) {
        super.attachEntity(entity);
        // Runs after the base class has attached the entity, giving it the session its relation
        // getters and delete, update and refresh rely on.
        entity.__setDaoSession(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first entity column; a NULL _id yields null.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public ProcessDefinition readEntity(Cursor cursor, int offset) {
        // Arguments follow the column order, each read at offset plus its ordinal. For example,
        // with offset 3, accountId comes from cursor column 4 and datarecord from column 13.
        ProcessDefinition entity = new ProcessDefinition( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getLong(offset + 1), // accountId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // idOnServer
            cursor.getInt(offset + 3), // mandant
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // name
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // description
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // systemProcess
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // context
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // variables
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // operations
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10) // datarecord
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, ProcessDefinition entity, int offset) {
        // Fills an existing instance in place instead of creating one, with the same null handling
        // as the constructor-based overload.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setAccountId(cursor.getLong(offset + 1));
        entity.setIdOnServer(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setMandant(cursor.getInt(offset + 3));
        entity.setName(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setDescription(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setSystemProcess(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setContext(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setVariables(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setOperations(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setDatarecord(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(ProcessDefinition entity, long rowId) {
        // rowId is the id SQLite produced for the insert; storing it makes hasKey true for this
        // entity from then on.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(ProcessDefinition entity) {
        // A null entity yields a null key rather than an exception.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(ProcessDefinition entity) {
        // True once the entity has an id, whether the caller set it or updateKeyAfterInsert did.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Always true; the entity has a setter for every column, which the in-place readEntity and
        // updateKeyAfterInsert use.
        return true;
    }
    
}
