/*
 * Maps Approver objects to the APPROVER table for greenDAO's AbstractDao, which drives the
 * overrides: bindValues fills eight statement parameters in column order for writes, readEntity
 * builds or refills an Approver from eight cursor columns starting at an offset, and
 * updateKeyAfterInsert stores the new row id. createTable also adds an index on OWNER_ID, which
 * serves _queryApproval_Approvers, the lookup of all approvers with a given owner id. That query
 * is built once, kept in a field, and handed out as a per-thread copy on each call, so only its
 * parameter changes between calls. Dates travel as epoch milliseconds in an INTEGER column.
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
 * DAO for table "APPROVER".
 */
public class ApproverDao extends AbstractDao<Approver, Long> {

    public static final String TABLENAME = "APPROVER";

    /**
     * Properties of entity Approver.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals 0 to 7 are the column positions bindValues and readEntity rely on; OwnerId is
         * the property the approvers query filters by.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property AccountId = new Property(1, long.class, "accountId", false, "ACCOUNT_ID");
        public final static Property OwnerId = new Property(2, long.class, "ownerId", false, "OWNER_ID");
        public final static Property ApproverId = new Property(3, String.class, "approverId", false, "APPROVER_ID");
        public final static Property Name = new Property(4, String.class, "name", false, "NAME");
        public final static Property Decision = new Property(5, String.class, "decision", false, "DECISION");
        public final static Property DecisionText = new Property(6, String.class, "decisionText", false, "DECISION_TEXT");
        /**
         * The Java type is Date, but the column holds a long count of milliseconds.
         */
        public final static Property DecisionDate = new Property(7, java.util.Date.class, "decisionDate", false, "DECISION_DATE");
    }

    /**
     * Null when built through the one-argument constructor, leaving attached entities without a
     * session.
     */
    private DaoSession daoSession;

    /**
     * Built lazily on the first _queryApproval_Approvers call and reused after that; creation is
     * guarded by synchronizing on this DAO.
     */
    private Query<Approver> approval_ApproversQuery;

    public ApproverDao(DaoConfig config) {
        super(config);
    }
    
    public ApproverDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // The same prefix goes into both CREATE TABLE and CREATE INDEX, so with ifNotExists both
        // are skipped if they already exist.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Column order here must match the Properties ordinals and the bind and read positions.
        db.execSQL("CREATE TABLE " + constraint + "\"APPROVER\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"ACCOUNT_ID\" INTEGER NOT NULL ," + // 1: accountId
                "\"OWNER_ID\" INTEGER NOT NULL ," + // 2: ownerId
                "\"APPROVER_ID\" TEXT," + // 3: approverId
                "\"NAME\" TEXT," + // 4: name
                "\"DECISION\" TEXT," + // 5: decision
                "\"DECISION_TEXT\" TEXT," + // 6: decisionText
                "\"DECISION_DATE\" INTEGER);"); // 7: decisionDate
        // Add Indexes
        db.execSQL("CREATE INDEX " + constraint + "IDX_APPROVER_OWNER_ID ON \"APPROVER\"" +
                " (\"OWNER_ID\");");
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // In SQLite, dropping the table also removes its OWNER_ID index.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"APPROVER\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Approver entity) {
        // Clears earlier bindings so any null field below is sent as SQL NULL rather than a stale
        // value from a reused statement.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // An unbound id leaves _id NULL, letting AUTOINCREMENT pick the key on insert.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // accountId and ownerId are primitives and are always bound.
        stmt.bindLong(2, entity.getAccountId());
        stmt.bindLong(3, entity.getOwnerId());
 
        String approverId = entity.getApproverId();
        if (approverId != null) {
            stmt.bindString(4, approverId);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(5, name);
        }
 
        String decision = entity.getDecision();
        if (decision != null) {
            stmt.bindString(6, decision);
        }
 
        String decisionText = entity.getDecisionText();
        if (decisionText != null) {
            stmt.bindString(7, decisionText);
        }
 
        java.util.Date decisionDate = entity.getDecisionDate();
        if (decisionDate != null) {
            // Stores the Date as milliseconds since the epoch, e.g. new Date(1000) binds the
            // number 1000.
            stmt.bindLong(8, decisionDate.getTime());
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Approver entity) {
        // Same bindings as the DatabaseStatement variant, for a raw SQLiteStatement; both must
        // change together.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getAccountId());
        stmt.bindLong(3, entity.getOwnerId());
 
        String approverId = entity.getApproverId();
        if (approverId != null) {
            stmt.bindString(4, approverId);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(5, name);
        }
 
        String decision = entity.getDecision();
        if (decision != null) {
            stmt.bindString(6, decision);
        }
 
        String decisionText = entity.getDecisionText();
        if (decisionText != null) {
            stmt.bindString(7, decisionText);
        }
 
        java.util.Date decisionDate = entity.getDecisionDate();
        if (decisionDate != null) {
            stmt.bindLong(8, decisionDate.getTime());
        }
    }

    @Override
    protected final void attachEntity(Approver entity) {
        super.attachEntity(entity);
        // Hands the DAO's session to the entity so its relation and active methods work.
        entity.__setDaoSession(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public Approver readEntity(Cursor cursor, int offset) {
        // Reads columns offset to offset+7; with offset 0, column 7 holding 1000 becomes new
        // Date(1000), and NULL there becomes a null date.
        Approver entity = new Approver( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getLong(offset + 1), // accountId
            cursor.getLong(offset + 2), // ownerId
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // approverId
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // name
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // decision
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // decisionText
            cursor.isNull(offset + 7) ? null : new java.util.Date(cursor.getLong(offset + 7)) // decisionDate
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, Approver entity, int offset) {
        // Refills an existing instance in place; each nullable field is overwritten with null when
        // its column is NULL.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        // No null checks for accountId and ownerId, matching their NOT NULL columns.
        entity.setAccountId(cursor.getLong(offset + 1));
        entity.setOwnerId(cursor.getLong(offset + 2));
        entity.setApproverId(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setName(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setDecision(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setDecisionText(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setDecisionDate(cursor.isNull(offset + 7) ? null : new java.util.Date(cursor.getLong(offset + 7)));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(Approver entity, long rowId) {
        // Stores the row id SQLite assigned, so the entity counts as keyed for later update and
        // delete.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(Approver entity) {
        // Returns null for a null entity rather than throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(Approver entity) {
        // An entity with a null id is treated as not yet inserted.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
    /** Internal query to resolve the "approvers" to-many relationship of Approval. */
    public List<Approver> _queryApproval_Approvers(long ownerId) {
        // The lock ensures only one thread builds and stores the shared query.
        synchronized (this) {
            if (approval_ApproversQuery == null) {
                QueryBuilder<Approver> queryBuilder = queryBuilder();
                // eq(null) only reserves parameter 0; the real owner id is set on each call below.
                queryBuilder.where(Properties.OwnerId.eq(null));
                approval_ApproversQuery = queryBuilder.build();
            }
        }
        // forCurrentThread gives this thread its own query instance, so setting the parameter does
        // not disturb other threads using the cached query.
        Query<Approver> query = approval_ApproversQuery.forCurrentThread();
        query.setParameter(0, ownerId);
        // Returns every approver whose OWNER_ID equals ownerId; an owner with none gives an empty
        // list.
        return query.list();
    }

}
