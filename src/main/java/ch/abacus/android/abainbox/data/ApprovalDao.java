/*
 * Maps Approval entities to and from the APPROVAL table for greenDAO's AbstractDao, which calls
 * bindValues on write and readEntity on load. Most fields are stored directly, but three kinds are
 * converted on the way. The approval type passes through Approval.BuiltInTypeConverter as its
 * server text, booleans are stored as 1 or 0, and dates are stored as epoch milliseconds. After an
 * insert, updateKeyAfterInsert copies the generated row id into the entity, and attachEntity gives
 * attached entities the session that their account and approver relations need. The ordinals in
 * Properties, the columns in createTable, the bind indexes and the cursor offsets all follow one
 * order and must change together.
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
 * DAO for table "APPROVAL".
 */
public class ApprovalDao extends AbstractDao<Approval, Long> {

    public static final String TABLENAME = "APPROVAL";

    /**
     * Properties of entity Approval.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property AccountId = new Property(1, long.class, "accountId", false, "ACCOUNT_ID");
        public final static Property ApprovalId = new Property(2, String.class, "approvalId", false, "APPROVAL_ID");
        /**
         * Declared as String because the column holds the converter's text, not the enum itself.
         */
        public final static Property ApprovalType = new Property(3, String.class, "approvalType", false, "APPROVAL_TYPE");
        public final static Property ApprovalTypeCode = new Property(4, Long.class, "approvalTypeCode", false, "APPROVAL_TYPE_CODE");
        public final static Property ApprovalState = new Property(5, String.class, "approvalState", false, "APPROVAL_STATE");
        public final static Property Text = new Property(6, String.class, "text", false, "TEXT");
        public final static Property StartHalfDay = new Property(7, boolean.class, "startHalfDay", false, "START_HALF_DAY");
        public final static Property EndHalfDay = new Property(8, boolean.class, "endHalfDay", false, "END_HALF_DAY");
        public final static Property StartDate = new Property(9, java.util.Date.class, "startDate", false, "START_DATE");
        public final static Property EndDate = new Property(10, java.util.Date.class, "endDate", false, "END_DATE");
        public final static Property StartTime = new Property(11, java.util.Date.class, "startTime", false, "START_TIME");
        public final static Property EndTime = new Property(12, java.util.Date.class, "endTime", false, "END_TIME");
        public final static Property SentDate = new Property(13, java.util.Date.class, "sentDate", false, "SENT_DATE");
        public final static Property CanRevoke = new Property(14, Boolean.class, "canRevoke", false, "CAN_REVOKE");
    }

    private DaoSession daoSession;

    /**
     * One converter instance serves both directions. VACATION_TYPE is bound as "vacation", and on
     * reading, text without a matching constant gives null.
     */
    private final Approval.BuiltInTypeConverter approvalTypeConverter = new Approval.BuiltInTypeConverter();

    public ApprovalDao(DaoConfig config) {
        super(config);
    }
    
    public ApprovalDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // Besides the table, this creates a unique index on (ACCOUNT_ID, APPROVAL_ID), so a second
        // row with the same account and approval id fails on insert. The flag applies to both
        // statements.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // The two half-day flags are INTEGER NOT NULL holding 0 or 1. The date and time columns
        // hold epoch milliseconds, and CAN_REVOKE is a nullable 0 or 1.
        db.execSQL("CREATE TABLE " + constraint + "\"APPROVAL\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"ACCOUNT_ID\" INTEGER NOT NULL ," + // 1: accountId
                "\"APPROVAL_ID\" TEXT," + // 2: approvalId
                "\"APPROVAL_TYPE\" TEXT," + // 3: approvalType
                "\"APPROVAL_TYPE_CODE\" INTEGER," + // 4: approvalTypeCode
                "\"APPROVAL_STATE\" TEXT," + // 5: approvalState
                "\"TEXT\" TEXT," + // 6: text
                "\"START_HALF_DAY\" INTEGER NOT NULL ," + // 7: startHalfDay
                "\"END_HALF_DAY\" INTEGER NOT NULL ," + // 8: endHalfDay
                "\"START_DATE\" INTEGER," + // 9: startDate
                "\"END_DATE\" INTEGER," + // 10: endDate
                "\"START_TIME\" INTEGER," + // 11: startTime
                "\"END_TIME\" INTEGER," + // 12: endTime
                "\"SENT_DATE\" INTEGER," + // 13: sentDate
                "\"CAN_REVOKE\" INTEGER);"); // 14: canRevoke
        // Add Indexes
        db.execSQL("CREATE UNIQUE INDEX " + constraint + "IDX_APPROVAL_ACCOUNT_ID_APPROVAL_ID ON \"APPROVAL\"" +
                " (\"ACCOUNT_ID\",\"APPROVAL_ID\");");
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // In SQLite, dropping the table also drops its unique index.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"APPROVAL\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Approval entity) {
        // Clearing resets all fifteen parameters to NULL, so each field skipped below for being
        // null is written as SQL NULL, not as a leftover from the previous entity.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // A null id leaves _id NULL, so SQLite generates the key on insert.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getAccountId());
 
        String approvalId = entity.getApprovalId();
        if (approvalId != null) {
            stmt.bindString(3, approvalId);
        }
 
        Approval.BuiltInType approvalType = entity.getApprovalType();
        if (approvalType != null) {
            // Stores the enum's server text, for example SICKNESS_TYPE as "sickness". A null type
            // leaves the column NULL.
            stmt.bindString(4, approvalTypeConverter.convertToDatabaseValue(approvalType));
        }
 
        Long approvalTypeCode = entity.getApprovalTypeCode();
        if (approvalTypeCode != null) {
            stmt.bindLong(5, approvalTypeCode);
        }
 
        String approvalState = entity.getApprovalState();
        if (approvalState != null) {
            stmt.bindString(6, approvalState);
        }
 
        String text = entity.getText();
        if (text != null) {
            stmt.bindString(7, text);
        }
        // The primitive flags are always bound: true as 1 and false as 0.
        stmt.bindLong(8, entity.getStartHalfDay() ? 1L: 0L);
        stmt.bindLong(9, entity.getEndHalfDay() ? 1L: 0L);
 
        java.util.Date startDate = entity.getStartDate();
        if (startDate != null) {
            // Dates are bound as milliseconds since the epoch. For example, a Date of 86400000 ms
            // is stored as 86400000 and read back by readEntity as new Date(86400000).
            stmt.bindLong(10, startDate.getTime());
        }
 
        java.util.Date endDate = entity.getEndDate();
        if (endDate != null) {
            stmt.bindLong(11, endDate.getTime());
        }
 
        java.util.Date startTime = entity.getStartTime();
        if (startTime != null) {
            stmt.bindLong(12, startTime.getTime());
        }
 
        java.util.Date endTime = entity.getEndTime();
        if (endTime != null) {
            stmt.bindLong(13, endTime.getTime());
        }
 
        java.util.Date sentDate = entity.getSentDate();
        if (sentDate != null) {
            stmt.bindLong(14, sentDate.getTime());
        }
 
        Boolean canRevoke = entity.getCanRevoke();
        // canRevoke has three states: null stays SQL NULL, true binds 1 and false binds 0.
        // readEntity restores all three.
        if (canRevoke != null) {
            stmt.bindLong(15, canRevoke ? 1L: 0L);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Approval entity) {
        // Same binding for Android's SQLiteStatement. Both overloads must keep the same indexes,
        // conversions and null handling.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getAccountId());
 
        String approvalId = entity.getApprovalId();
        if (approvalId != null) {
            stmt.bindString(3, approvalId);
        }
 
        Approval.BuiltInType approvalType = entity.getApprovalType();
        if (approvalType != null) {
            stmt.bindString(4, approvalTypeConverter.convertToDatabaseValue(approvalType));
        }
 
        Long approvalTypeCode = entity.getApprovalTypeCode();
        if (approvalTypeCode != null) {
            stmt.bindLong(5, approvalTypeCode);
        }
 
        String approvalState = entity.getApprovalState();
        if (approvalState != null) {
            stmt.bindString(6, approvalState);
        }
 
        String text = entity.getText();
        if (text != null) {
            stmt.bindString(7, text);
        }
        stmt.bindLong(8, entity.getStartHalfDay() ? 1L: 0L);
        stmt.bindLong(9, entity.getEndHalfDay() ? 1L: 0L);
 
        java.util.Date startDate = entity.getStartDate();
        if (startDate != null) {
            stmt.bindLong(10, startDate.getTime());
        }
 
        java.util.Date endDate = entity.getEndDate();
        if (endDate != null) {
            stmt.bindLong(11, endDate.getTime());
        }
 
        java.util.Date startTime = entity.getStartTime();
        if (startTime != null) {
            stmt.bindLong(12, startTime.getTime());
        }
 
        java.util.Date endTime = entity.getEndTime();
        if (endTime != null) {
            stmt.bindLong(13, endTime.getTime());
        }
 
        java.util.Date sentDate = entity.getSentDate();
        if (sentDate != null) {
            stmt.bindLong(14, sentDate.getTime());
        }
 
        Boolean canRevoke = entity.getCanRevoke();
        if (canRevoke != null) {
            stmt.bindLong(15, canRevoke ? 1L: 0L);
        }
    }

    @Override
    protected final void attachEntity(Approval entity) {
        super.attachEntity(entity);
        // Gives the entity the session so that getAccount, getApprovers and the active-entity
        // methods work on loaded rows.
        entity.__setDaoSession(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Column offset + 0 is _id, the first column of this entity in the cursor row.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public Approval readEntity(Cursor cursor, int offset) {
        // Arguments follow the column order. getShort(...) != 0 turns the stored 0 or 1 back into
        // a boolean, and each date is rebuilt from its millisecond value only when the column is
        // not NULL.
        Approval entity = new Approval( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getLong(offset + 1), // accountId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // approvalId
            cursor.isNull(offset + 3) ? null : approvalTypeConverter.convertToEntityProperty(cursor.getString(offset + 3)), // approvalType
            cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4), // approvalTypeCode
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // approvalState
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // text
            cursor.getShort(offset + 7) != 0, // startHalfDay
            cursor.getShort(offset + 8) != 0, // endHalfDay
            cursor.isNull(offset + 9) ? null : new java.util.Date(cursor.getLong(offset + 9)), // startDate
            cursor.isNull(offset + 10) ? null : new java.util.Date(cursor.getLong(offset + 10)), // endDate
            cursor.isNull(offset + 11) ? null : new java.util.Date(cursor.getLong(offset + 11)), // startTime
            cursor.isNull(offset + 12) ? null : new java.util.Date(cursor.getLong(offset + 12)), // endTime
            cursor.isNull(offset + 13) ? null : new java.util.Date(cursor.getLong(offset + 13)), // sentDate
            cursor.isNull(offset + 14) ? null : cursor.getShort(offset + 14) != 0 // canRevoke
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, Approval entity, int offset) {
        // Overwrites every field of an existing instance from the row, using the same conversions
        // as the constructing overload.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setAccountId(cursor.getLong(offset + 1));
        entity.setApprovalId(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        // Stored text without a BuiltInType constant becomes null here, so the type of such a row
        // is lost if the entity is saved again.
        entity.setApprovalType(cursor.isNull(offset + 3) ? null : approvalTypeConverter.convertToEntityProperty(cursor.getString(offset + 3)));
        entity.setApprovalTypeCode(cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4));
        entity.setApprovalState(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setText(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setStartHalfDay(cursor.getShort(offset + 7) != 0);
        entity.setEndHalfDay(cursor.getShort(offset + 8) != 0);
        entity.setStartDate(cursor.isNull(offset + 9) ? null : new java.util.Date(cursor.getLong(offset + 9)));
        entity.setEndDate(cursor.isNull(offset + 10) ? null : new java.util.Date(cursor.getLong(offset + 10)));
        entity.setStartTime(cursor.isNull(offset + 11) ? null : new java.util.Date(cursor.getLong(offset + 11)));
        entity.setEndTime(cursor.isNull(offset + 12) ? null : new java.util.Date(cursor.getLong(offset + 12)));
        entity.setSentDate(cursor.isNull(offset + 13) ? null : new java.util.Date(cursor.getLong(offset + 13)));
        // A NULL column gives null, and otherwise 0 gives false and any other value gives true, so
        // the three states saved by bindValues survive a round trip.
        entity.setCanRevoke(cursor.isNull(offset + 14) ? null : cursor.getShort(offset + 14) != 0);
     }
    
    @Override
    protected final Long updateKeyAfterInsert(Approval entity, long rowId) {
        // _id is an INTEGER PRIMARY KEY, which aliases SQLite's rowid, so the row id is the
        // generated key. Storing it lets later updates and deletes find the row.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(Approval entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(Approval entity) {
        // A null id marks an approval that has not been inserted yet.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true lets the base class run update and refresh on Approval entities.
        return true;
    }
    
}
