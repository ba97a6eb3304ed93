/*
 * Persists TimeSpan objects in TIME_SPAN on behalf of greenDAO's AbstractDao. Dates are stored as
 * INTEGER milliseconds from Date.getTime and rebuilt with new Date on read, and a NULL column maps
 * to a null field in either direction. When the DAO is built with a DaoSession, each entity it
 * attaches receives that session, which enables the entity's lazy item lookup and its own delete,
 * update and refresh. _queryItem_TimeSpans returns all spans of one item through a single cached
 * query with a bound parameter.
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
 * DAO for table "TIME_SPAN".
 */
public class TimeSpanDao extends AbstractDao<TimeSpan, Long> {

    public static final String TABLENAME = "TIME_SPAN";

    /**
     * Properties of entity TimeSpan.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals 0 to 7 match the createTable column order, the bind indexes 1 to 8 and the
         * cursor offsets offset + 0 to offset + 7, so all four must change together.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property ItemId = new Property(1, long.class, "itemId", false, "ITEM_ID");
        public final static Property Start = new Property(2, java.util.Date.class, "start", false, "START");
        public final static Property End = new Property(3, java.util.Date.class, "end", false, "END");
        public final static Property StartedAt = new Property(4, java.util.Date.class, "startedAt", false, "STARTED_AT");
        public final static Property StoppedAt = new Property(5, java.util.Date.class, "stoppedAt", false, "STOPPED_AT");
        public final static Property StartedBy = new Property(6, Integer.class, "startedBy", false, "STARTED_BY");
        public final static Property StoppedBy = new Property(7, Integer.class, "stoppedBy", false, "STOPPED_BY");
    }

    /**
     * Null when the single-argument constructor was used; attachEntity then passes null to the
     * entity, which leaves it detached.
     */
    private DaoSession daoSession;

    /**
     * Built lazily on the first _queryItem_TimeSpans call and guarded by this DAO's monitor.
     */
    private Query<TimeSpan> item_TimeSpansQuery;

    public TimeSpanDao(DaoConfig config) {
        super(config);
    }
    
    public TimeSpanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // Prefixes both the table and the index statement, so with ifNotExists true a second call
        // leaves the existing schema alone.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // The index on ITEM_ID supports the lookup by item in _queryItem_TimeSpans. ITEM_ID is NOT
        // NULL because TimeSpan keeps itemId as a primitive long.
        db.execSQL("CREATE TABLE " + constraint + "\"TIME_SPAN\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"ITEM_ID\" INTEGER NOT NULL ," + // 1: itemId
                "\"START\" INTEGER," + // 2: start
                "\"END\" INTEGER," + // 3: end
                "\"STARTED_AT\" INTEGER," + // 4: startedAt
                "\"STOPPED_AT\" INTEGER," + // 5: stoppedAt
                "\"STARTED_BY\" INTEGER," + // 6: startedBy
                "\"STOPPED_BY\" INTEGER);"); // 7: stoppedBy
        // Add Indexes
        db.execSQL("CREATE INDEX " + constraint + "IDX_TIME_SPAN_ITEM_ID ON \"TIME_SPAN\"" +
                " (\"ITEM_ID\");");
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"TIME_SPAN\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, TimeSpan entity) {
        // Clearing first makes every nullable column skipped below bind as NULL, instead of
        // carrying over the value bound for a previously saved entity.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // Always bound, since itemId is a primitive and the column is NOT NULL.
        stmt.bindLong(2, entity.getItemId());
 
        // A Date is stored as its epoch millisecond count: a Date whose getTime() is 1500 is bound
        // as 1500, and readEntity turns 1500 back into new Date(1500).
        java.util.Date start = entity.getStart();
        if (start != null) {
            stmt.bindLong(3, start.getTime());
        }
 
        java.util.Date end = entity.getEnd();
        if (end != null) {
            stmt.bindLong(4, end.getTime());
        }
 
        java.util.Date startedAt = entity.getStartedAt();
        if (startedAt != null) {
            stmt.bindLong(5, startedAt.getTime());
        }
 
        java.util.Date stoppedAt = entity.getStoppedAt();
        if (stoppedAt != null) {
            stmt.bindLong(6, stoppedAt.getTime());
        }
 
        // Integers are bound through bindLong and read back with getInt, so values round-trip
        // within int range.
        Integer startedBy = entity.getStartedBy();
        if (startedBy != null) {
            stmt.bindLong(7, startedBy);
        }
 
        Integer stoppedBy = entity.getStoppedBy();
        if (stoppedBy != null) {
            stmt.bindLong(8, stoppedBy);
        }
    }

    /**
     * Mirrors the DatabaseStatement overload for the raw Android statement type; the two must stay
     * identical.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, TimeSpan entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getItemId());
 
        java.util.Date start = entity.getStart();
        if (start != null) {
            stmt.bindLong(3, start.getTime());
        }
 
        java.util.Date end = entity.getEnd();
        if (end != null) {
            stmt.bindLong(4, end.getTime());
        }
 
        java.util.Date startedAt = entity.getStartedAt();
        if (startedAt != null) {
            stmt.bindLong(5, startedAt.getTime());
        }
 
        java.util.Date stoppedAt = entity.getStoppedAt();
        if (stoppedAt != null) {
            stmt.bindLong(6, stoppedAt.getTime());
        }
 
        Integer startedBy = entity.getStartedBy();
        if (startedBy != null) {
            stmt.bindLong(7, startedBy);
        }
 
        Integer stoppedBy = entity.getStoppedBy();
        if (stoppedBy != null) {
            stmt.bindLong(8, stoppedBy);
        }
    }

    @Override
    protected final void attachEntity(TimeSpan entity) {
        // After the base class handling runs, the entity receives this DAO's session, so its
        // getItem, delete, update and refresh work. With a null session those calls throw
        // DaoException.
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public TimeSpan readEntity(Cursor cursor, int offset) {
        TimeSpan entity = new TimeSpan( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getLong(offset + 1), // itemId
            cursor.isNull(offset + 2) ? null : new java.util.Date(cursor.getLong(offset + 2)), // start
            cursor.isNull(offset + 3) ? null : new java.util.Date(cursor.getLong(offset + 3)), // end
            cursor.isNull(offset + 4) ? null : new java.util.Date(cursor.getLong(offset + 4)), // startedAt
            cursor.isNull(offset + 5) ? null : new java.util.Date(cursor.getLong(offset + 5)), // stoppedAt
            cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6), // startedBy
            cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7) // stoppedBy
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, TimeSpan entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        // No null check is needed because ITEM_ID is NOT NULL and the value goes straight into the
        // primitive field.
        entity.setItemId(cursor.getLong(offset + 1));
        entity.setStart(cursor.isNull(offset + 2) ? null : new java.util.Date(cursor.getLong(offset + 2)));
        entity.setEnd(cursor.isNull(offset + 3) ? null : new java.util.Date(cursor.getLong(offset + 3)));
        entity.setStartedAt(cursor.isNull(offset + 4) ? null : new java.util.Date(cursor.getLong(offset + 4)));
        entity.setStoppedAt(cursor.isNull(offset + 5) ? null : new java.util.Date(cursor.getLong(offset + 5)));
        entity.setStartedBy(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
        entity.setStoppedBy(cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(TimeSpan entity, long rowId) {
        // Writes the row id produced by the insert back into the entity, which makes hasKey true.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(TimeSpan entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(TimeSpan entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
    /** Internal query to resolve the "timeSpans" to-many relationship of Item. */
    public List<TimeSpan> _queryItem_TimeSpans(long itemId) {
        // Only the lazy build is locked, so concurrent first calls still build the query just
        // once.
        synchronized (this) {
            if (item_TimeSpansQuery == null) {
                QueryBuilder<TimeSpan> queryBuilder = queryBuilder();
                // eq(null) only reserves the parameter slot of the single condition;
                // setParameter(0, itemId) below fills it on each call.
                queryBuilder.where(Properties.ItemId.eq(null));
                item_TimeSpansQuery = queryBuilder.build();
            }
        }
        // forCurrentThread gives a query instance for the calling thread, so setting its parameter
        // does not disturb calls running on other threads with different item ids.
        Query<TimeSpan> query = item_TimeSpansQuery.forCurrentThread();
        query.setParameter(0, itemId);
        return query.list();
    }

}
