/*
 * Maps TripDay objects to rows of the TRIP_DAY table and back, and supplies the greenDAO
 * AbstractDao base class with the table-specific steps it calls during inserts, loads and updates.
 * The column order set by the Properties indexes 0 to 11 is shared by createTable, bindValues
 * (1-based statement slots) and readEntity (0-based cursor offsets), so all three must change
 * together. When a DaoSession is supplied, it is attached to each loaded entity. It is also used
 * to build a deep select that left-joins ENUMERATOR four times for the breakfast, lunch, dinner
 * and lodging tariffs. loadCurrentDeep then reads the TripDay columns first and each joined
 * Enumerator block at advancing offsets.
 */
package ch.abacus.android.abaclik2.data;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.internal.SqlUtils;
import org.greenrobot.greendao.query.Query;
import org.greenrobot.greendao.query.QueryBuilder;

public class TripDayDao extends AbstractDao<TripDay, Long> {

    /**
     * Matches the quoted table name used by createTable, dropTable and the deep select.
     */
    public static final String TABLENAME = "TRIP_DAY";

    /**
     * Properties of entity TripDay.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first argument is the column ordinal: readEntity uses it as the cursor offset and
         * bindValues uses it plus one as the statement slot; only "_id" is flagged as primary key.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * Stored as INTEGER epoch milliseconds through getTime and rebuilt with new Date(long)
         * when read.
         */
        public final static Property Date = new Property(1, java.util.Date.class, "date", false, "DATE");
        /**
         * Booleans are stored as 1 or 0 in INTEGER columns.
         */
        public final static Property Expanded = new Property(2, boolean.class, "expanded", false, "EXPANDED");
        /**
         * The four tariff ids are nullable Long columns and serve as the join keys in
         * getSelectDeep.
         */
        public final static Property BreakfastTariffId = new Property(3, Long.class, "breakfastTariffId", false, "BREAKFAST_TARIFF_ID");
        public final static Property LunchTariffId = new Property(4, Long.class, "lunchTariffId", false, "LUNCH_TARIFF_ID");
        public final static Property DinnerTariffId = new Property(5, Long.class, "dinnerTariffId", false, "DINNER_TARIFF_ID");
        public final static Property LodgingTariffId = new Property(6, Long.class, "lodgingTariffId", false, "LODGING_TARIFF_ID");
        public final static Property BreakfastDeduction = new Property(7, boolean.class, "breakfastDeduction", false, "BREAKFAST_DEDUCTION");
        public final static Property LunchDeduction = new Property(8, boolean.class, "lunchDeduction", false, "LUNCH_DEDUCTION");
        public final static Property DinnerDeduction = new Property(9, boolean.class, "dinnerDeduction", false, "DINNER_DEDUCTION");
        public final static Property LodgingDeduction = new Property(10, boolean.class, "lodgingDeduction", false, "LODGING_DEDUCTION");
        /**
         * A primitive long backed by a NOT NULL column; _queryTrip_TripDays filters on it.
         */
        public final static Property TripId = new Property(11, long.class, "tripId", false, "TRIP_ID");
    }

    /**
     * Set only by the two-argument constructor; attachEntity and the deep-select methods read it.
     */
    private DaoSession daoSession;

    /**
     * Built once and reused for every call of _queryTrip_TripDays, with each thread taking its own
     * copy.
     */
    private Query<TripDay> trip_TripDaysQuery;

    public TripDayDao(DaoConfig config) {
        super(config);
    }

    public TripDayDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // The date, the booleans and the trip id are NOT NULL, the tariff ids allow NULL, and _id
        // is assigned by SQLite when left NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"TRIP_DAY\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"DATE\" INTEGER NOT NULL ," + // 1: date
                "\"EXPANDED\" INTEGER NOT NULL ," + // 2: expanded
                "\"BREAKFAST_TARIFF_ID\" INTEGER," + // 3: breakfastTariffId
                "\"LUNCH_TARIFF_ID\" INTEGER," + // 4: lunchTariffId
                "\"DINNER_TARIFF_ID\" INTEGER," + // 5: dinnerTariffId
                "\"LODGING_TARIFF_ID\" INTEGER," + // 6: lodgingTariffId
                "\"BREAKFAST_DEDUCTION\" INTEGER NOT NULL ," + // 7: breakfastDeduction
                "\"LUNCH_DEDUCTION\" INTEGER NOT NULL ," + // 8: lunchDeduction
                "\"DINNER_DEDUCTION\" INTEGER NOT NULL ," + // 9: dinnerDeduction
                "\"LODGING_DEDUCTION\" INTEGER NOT NULL ," + // 10: lodgingDeduction
                "\"TRIP_ID\" INTEGER NOT NULL );"); // 11: tripId
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"TRIP_DAY\"";
        db.execSQL(sql);
    }

    /**
     * @inheritdoc
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, TripDay entity) {
        // Statements are reused across entities, and null fields below skip binding, so without
        // clearing, a previous entity's value would stay in that slot instead of NULL.
        stmt.clearBindings();

        Long id = entity.getId();
        // A null id leaves slot 1 NULL so SQLite assigns the rowid, which updateKeyAfterInsert
        // then copies back.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // The date must be non-null here; it is written as epoch milliseconds.
        stmt.bindLong(2, entity.getDate().getTime());
        stmt.bindLong(3, entity.getExpanded() ? 1L: 0L);

        Long breakfastTariffId = entity.getBreakfastTariffId();
        if (breakfastTariffId != null) {
            stmt.bindLong(4, breakfastTariffId);
        }

        Long lunchTariffId = entity.getLunchTariffId();
        if (lunchTariffId != null) {
            stmt.bindLong(5, lunchTariffId);
        }

        Long dinnerTariffId = entity.getDinnerTariffId();
        if (dinnerTariffId != null) {
            stmt.bindLong(6, dinnerTariffId);
        }

        Long lodgingTariffId = entity.getLodgingTariffId();
        if (lodgingTariffId != null) {
            stmt.bindLong(7, lodgingTariffId);
        }
        stmt.bindLong(8, entity.getBreakfastDeduction() ? 1L: 0L);
        stmt.bindLong(9, entity.getLunchDeduction() ? 1L: 0L);
        stmt.bindLong(10, entity.getDinnerDeduction() ? 1L: 0L);
        stmt.bindLong(11, entity.getLodgingDeduction() ? 1L: 0L);
        stmt.bindLong(12, entity.getTripId());
    }

    /**
     * @inheritdoc
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, TripDay entity) {
        // Same binding as the DatabaseStatement overload but for Android's SQLiteStatement; both
        // must keep identical slot numbers and conversions.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getDate().getTime());
        stmt.bindLong(3, entity.getExpanded() ? 1L: 0L);

        Long breakfastTariffId = entity.getBreakfastTariffId();
        if (breakfastTariffId != null) {
            stmt.bindLong(4, breakfastTariffId);
        }

        Long lunchTariffId = entity.getLunchTariffId();
        if (lunchTariffId != null) {
            stmt.bindLong(5, lunchTariffId);
        }

        Long dinnerTariffId = entity.getDinnerTariffId();
        if (dinnerTariffId != null) {
            stmt.bindLong(6, dinnerTariffId);
        }

        Long lodgingTariffId = entity.getLodgingTariffId();
        if (lodgingTariffId != null) {
            stmt.bindLong(7, lodgingTariffId);
        }
        stmt.bindLong(8, entity.getBreakfastDeduction() ? 1L: 0L);
        stmt.bindLong(9, entity.getLunchDeduction() ? 1L: 0L);
        stmt.bindLong(10, entity.getDinnerDeduction() ? 1L: 0L);
        stmt.bindLong(11, entity.getLodgingDeduction() ? 1L: 0L);
        stmt.bindLong(12, entity.getTripId());
    }

    @Override
    protected final void attachEntity(TripDay entity) {
        super.attachEntity(entity);
        // The session is given to the entity after the base attach so that its lazy relations can
        // resolve.
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The offset lets the key be read from a row where this entity's columns do not start at
        // column 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public TripDay readEntity(Cursor cursor, int offset) {
        // Argument order must match both the TripDay constructor and the column order; booleans
        // use getShort != 0, so any nonzero value reads as true.
        TripDay entity = new TripDay( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            new java.util.Date(cursor.getLong(offset + 1)), // date
            cursor.getShort(offset + 2) != 0, // expanded
            cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3), // breakfastTariffId
            cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4), // lunchTariffId
            cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5), // dinnerTariffId
            cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6), // lodgingTariffId
            cursor.getShort(offset + 7) != 0, // breakfastDeduction
            cursor.getShort(offset + 8) != 0, // lunchDeduction
            cursor.getShort(offset + 9) != 0, // dinnerDeduction
            cursor.getShort(offset + 10) != 0, // lodgingDeduction
            cursor.getLong(offset + 11) // tripId
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, TripDay entity, int offset) {
        // In-place variant used to refresh an existing object, with the same offsets and
        // conversions as the constructor path.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setDate(new java.util.Date(cursor.getLong(offset + 1)));
        entity.setExpanded(cursor.getShort(offset + 2) != 0);
        entity.setBreakfastTariffId(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
        entity.setLunchTariffId(cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4));
        entity.setDinnerTariffId(cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5));
        entity.setLodgingTariffId(cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6));
        entity.setBreakfastDeduction(cursor.getShort(offset + 7) != 0);
        entity.setLunchDeduction(cursor.getShort(offset + 8) != 0);
        entity.setDinnerDeduction(cursor.getShort(offset + 9) != 0);
        entity.setLodgingDeduction(cursor.getShort(offset + 10) != 0);
        entity.setTripId(cursor.getLong(offset + 11));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(TripDay entity, long rowId) {
        // The rowid returned by the insert becomes the entity id, e.g. an insert yielding 42 sets
        // id 42 and returns 42.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(TripDay entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    public boolean hasKey(TripDay entity) {
        // Unlike getKey, this dereferences the entity, so callers must pass a non-null one.
        return entity.getId() != null;
    }

    /** @inheritdoc */
    @Override    
    protected final boolean isEntityUpdateable() {
        // Returning true lets the base class run update statements for this entity.
        return true;
    }
    
    /** Internal query to resolve the "tripDays" to-many relationship of Trip. */
    public List<TripDay> _queryTrip_TripDays(long tripId) {
        // The lock makes only one thread build the shared query; the built query is reused
        // afterward.
        synchronized (this) {
            if (trip_TripDaysQuery == null) {
                QueryBuilder<TripDay> queryBuilder = queryBuilder();
                // eq(null) creates parameter 0 as a placeholder that each call fills with the trip
                // id.
                queryBuilder.where(Properties.TripId.eq(null));
                trip_TripDaysQuery = queryBuilder.build();
            }
        }
        // forCurrentThread gives a per-thread instance, so setParameter on one thread does not
        // affect another thread's query.
        Query<TripDay> query = trip_TripDaysQuery.forCurrentThread();
        query.setParameter(0, tripId);
        return query.list();
    }

    /**
     * Cached SQL prefix for the deep select, built on first use by getSelectDeep.
     */
    private String selectDeep;

    protected String getSelectDeep() {
        if (selectDeep == null) {
            StringBuilder builder = new StringBuilder("SELECT ");
            // Column blocks are appended in the order T, T0, T1, T2, T3, which is the order
            // loadCurrentDeep reads them back.
            SqlUtils.appendColumns(builder, "T", getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T0", daoSession.getEnumeratorDao().getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T1", daoSession.getEnumeratorDao().getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T2", daoSession.getEnumeratorDao().getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T3", daoSession.getEnumeratorDao().getAllColumns());
            builder.append(" FROM TRIP_DAY T");
            // LEFT JOIN keeps trip days whose tariff id is NULL or unmatched; the joined
            // Enumerator columns then come back NULL.
            builder.append(" LEFT JOIN ENUMERATOR T0 ON T.\"BREAKFAST_TARIFF_ID\"=T0.\"_id\"");
            builder.append(" LEFT JOIN ENUMERATOR T1 ON T.\"LUNCH_TARIFF_ID\"=T1.\"_id\"");
            builder.append(" LEFT JOIN ENUMERATOR T2 ON T.\"DINNER_TARIFF_ID\"=T2.\"_id\"");
            builder.append(" LEFT JOIN ENUMERATOR T3 ON T.\"LODGING_TARIFF_ID\"=T3.\"_id\"");
            // The trailing space lets callers append "WHERE ..." directly.
            builder.append(' ');
            selectDeep = builder.toString();
        }
        return selectDeep;
    }
    
    protected TripDay loadCurrentDeep(Cursor cursor, boolean lock) {
        // Reads this entity's own columns starting at offset 0, taking the identity-scope lock
        // when requested.
        TripDay entity = loadCurrent(cursor, 0, lock);
        // With 12 TripDay columns and k Enumerator columns, the breakfast block starts at 12,
        // lunch at 12+k, dinner at 12+2k and lodging at 12+3k.
        int offset = getAllColumns().length;

        Enumerator breakfastTariff = loadCurrentOther(daoSession.getEnumeratorDao(), cursor, offset);
        entity.setBreakfastTariff(breakfastTariff);
        offset += daoSession.getEnumeratorDao().getAllColumns().length;

        Enumerator lunchTariff = loadCurrentOther(daoSession.getEnumeratorDao(), cursor, offset);
        entity.setLunchTariff(lunchTariff);
        offset += daoSession.getEnumeratorDao().getAllColumns().length;

        Enumerator dinnerTariff = loadCurrentOther(daoSession.getEnumeratorDao(), cursor, offset);
        entity.setDinnerTariff(dinnerTariff);
        offset += daoSession.getEnumeratorDao().getAllColumns().length;

        Enumerator lodgingTariff = loadCurrentOther(daoSession.getEnumeratorDao(), cursor, offset);
        entity.setLodgingTariff(lodgingTariff);

        return entity;    
    }
    
    public TripDay loadDeep(Long key) {
        // A null key returns null without running a query.
        assertSinglePk();
        if (key == null) {
            return null;
        }

        StringBuilder builder = new StringBuilder(getSelectDeep());
        builder.append("WHERE ");
        // Appends T."_id"=? so the key is bound as a string argument.
        SqlUtils.appendColumnsEqValue(builder, "T", getPkColumns());
        String sql = builder.toString();
        
        String[] keyArray = new String[] { key.toString() };
        Cursor cursor = db.rawQuery(sql, keyArray);
        
        try {
            boolean available = cursor.moveToFirst();
            if (!available) {
                return null;
            } else if (!cursor.isLast()) {
                throw new IllegalStateException("Expected unique result, but count was " + cursor.getCount());
            }
            return loadCurrentDeep(cursor, true);
        } finally {
            // The cursor is closed on every path, including the empty and duplicate cases.
            cursor.close();
        }
    }
    
    /** Reads all available rows from the given cursor and returns a list of new TripDay objects. */
    public List<TripDay> loadAllDeepFromCursor(Cursor cursor) {
        // The list is presized to the row count; an empty cursor skips the loop and yields an
        // empty list.
        int count = cursor.getCount();
        List<TripDay> list = new ArrayList<TripDay>(count);
        
        if (cursor.moveToFirst()) {
            // The identity scope is locked once for the whole batch, and rows are loaded with lock
            // false, so there is no per-row locking; reserveRoom prepares it for count entries.
            if (identityScope != null) {
                identityScope.lock();
                identityScope.reserveRoom(count);
            }
            try {
                do {
                    list.add(loadCurrentDeep(cursor, false));
                } while (cursor.moveToNext());
            } finally {
                // The unlock sits in finally so that a failing row does not leave the scope
                // locked.
                if (identityScope != null) {
                    identityScope.unlock();
                }
            }
        }
        return list;
    }
    
    /**
     * Closes the cursor whether or not loading throws.
     */
    protected List<TripDay> loadDeepAllAndCloseCursor(Cursor cursor) {
        try {
            return loadAllDeepFromCursor(cursor);
        } finally {
            cursor.close();
        }
    }
    

    /** A raw-style query where you can pass any WHERE clause and arguments. */
    public List<TripDay> queryDeep(String where, String... selectionArg) {
        // The clause is appended verbatim after the deep select, so it must begin with its own
        // keyword (e.g. WHERE) and refer to columns by the aliases T and T0 to T3; selectionArg
        // fills its ? placeholders.
        Cursor cursor = db.rawQuery(getSelectDeep() + where, selectionArg);
        return loadDeepAllAndCloseCursor(cursor);
    }
 
}
