/*
 * Maps Trip entities to rows of the SQLite table TRIP and back for greenDAO's AbstractDao base
 * class. The Properties ordinals, the column order in createTable, the 1-based parameter indexes
 * in both bindValues overloads and the cursor offsets in readEntity all describe the same 18
 * columns, so a column added or moved must be changed in every one of them. Writes go through
 * bindValues, then updateKeyAfterInsert stores the generated row id back into the entity. Reads go
 * through readKey and readEntity, and attachEntity hands the DaoSession to each Trip the base
 * class attaches.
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
 * DAO for table "TRIP".
 */
public class TripDao extends AbstractDao<Trip, Long> {

    /**
     * Table name without quotes; the SQL below quotes it as "TRIP".
     */
    public static final String TABLENAME = "TRIP";

    /**
     * Properties of entity Trip.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each Property gives the ordinal (also the cursor offset relative to the row start), the
         * Java type, the entity field name, whether it is the primary key, and the column name.
         * Only Id is flagged as the key, and it maps to the "_id" column.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * The primitive long matches the NOT NULL column, so every Trip row carries an account id.
         */
        public final static Property AccountId = new Property(1, long.class, "accountId", false, "ACCOUNT_ID");
        public final static Property RemoteId = new Property(2, String.class, "remoteId", false, "REMOTE_ID");
        public final static Property Name = new Property(3, String.class, "name", false, "NAME");
        /**
         * Declared as Date, but stored in an INTEGER column as epoch milliseconds; see bindValues
         * and readEntity.
         */
        public final static Property DateFrom = new Property(4, java.util.Date.class, "dateFrom", false, "DATE_FROM");
        public final static Property DateTo = new Property(5, java.util.Date.class, "dateTo", false, "DATE_TO");
        public final static Property DestinationCountryId = new Property(6, Long.class, "destinationCountryId", false, "DESTINATION_COUNTRY_ID");
        public final static Property DestinationLocality = new Property(7, String.class, "destinationLocality", false, "DESTINATION_LOCALITY");
        public final static Property DestinationZipCode = new Property(8, String.class, "destinationZipCode", false, "DESTINATION_ZIP_CODE");
        public final static Property DefaultProjectId = new Property(9, Long.class, "defaultProjectId", false, "DEFAULT_PROJECT_ID");
        public final static Property DefaultWorkPackageId = new Property(10, Long.class, "defaultWorkPackageId", false, "DEFAULT_WORK_PACKAGE_ID");
        public final static Property DefaultTariffId = new Property(11, Long.class, "defaultTariffId", false, "DEFAULT_TARIFF_ID");
        /**
         * Boxed Boolean, so the flag has three states (true, false, null), with null stored as SQL
         * NULL.
         */
        public final static Property SupportTariff = new Property(12, Boolean.class, "supportTariff", false, "SUPPORT_TARIFF");
        public final static Property SupportTariffPerMeal = new Property(13, Boolean.class, "supportTariffPerMeal", false, "SUPPORT_TARIFF_PER_MEAL");
        public final static Property Status = new Property(14, String.class, "status", false, "STATUS");
        public final static Property StatusMessage = new Property(15, String.class, "statusMessage", false, "STATUS_MESSAGE");
        public final static Property ValidationError = new Property(16, String.class, "validationError", false, "VALIDATION_ERROR");
        /**
         * Primitive boolean backed by a NOT NULL column, so it is always written as 1 or 0.
         */
        public final static Property Deleted = new Property(17, boolean.class, "deleted", false, "DELETED");
    }

    /**
     * Stays null when the one-argument constructor is used, and attachEntity then passes null to
     * the entity.
     */
    private DaoSession daoSession;

    /**
     * Builds the DAO without a session; attached entities receive a null session.
     */
    public TripDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * Keeps its own copy of the session so that attachEntity can hand it to entities.
     */
    public TripDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the SQL starts "CREATE TABLE IF NOT EXISTS "TRIP" (", so an
        // existing table is left alone instead of raising an error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // AUTOINCREMENT makes SQLite pick ids that are never reused, even after rows are deleted.
        // The NOT NULL columns match the primitive fields accountId and deleted.
        db.execSQL("CREATE TABLE " + constraint + "\"TRIP\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"ACCOUNT_ID\" INTEGER NOT NULL ," + // 1: accountId
                "\"REMOTE_ID\" TEXT," + // 2: remoteId
                "\"NAME\" TEXT," + // 3: name
                "\"DATE_FROM\" INTEGER," + // 4: dateFrom
                "\"DATE_TO\" INTEGER," + // 5: dateTo
                "\"DESTINATION_COUNTRY_ID\" INTEGER," + // 6: destinationCountryId
                "\"DESTINATION_LOCALITY\" TEXT," + // 7: destinationLocality
                "\"DESTINATION_ZIP_CODE\" TEXT," + // 8: destinationZipCode
                "\"DEFAULT_PROJECT_ID\" INTEGER," + // 9: defaultProjectId
                "\"DEFAULT_WORK_PACKAGE_ID\" INTEGER," + // 10: defaultWorkPackageId
                "\"DEFAULT_TARIFF_ID\" INTEGER," + // 11: defaultTariffId
                "\"SUPPORT_TARIFF\" INTEGER," + // 12: supportTariff
                "\"SUPPORT_TARIFF_PER_MEAL\" INTEGER," + // 13: supportTariffPerMeal
                "\"STATUS\" TEXT," + // 14: status
                "\"STATUS_MESSAGE\" TEXT," + // 15: statusMessage
                "\"VALIDATION_ERROR\" TEXT," + // 16: validationError
                "\"DELETED\" INTEGER NOT NULL );"); // 17: deleted
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists true this builds DROP TABLE IF EXISTS "TRIP", so dropping a missing table
        // does not fail.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"TRIP\"";
        db.execSQL(sql);
    }

    /**
     * Copies the entity into the statement's parameters, with parameter index equal to Property
     * ordinal plus one. For example, name (ordinal 3) goes to parameter 4.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, Trip entity) {
        // Null fields are skipped rather than bound, so stale values from a reused statement must
        // be cleared first. After clearing, skipped parameters read as SQL NULL.
        stmt.clearBindings();
 
        // A null id leaves parameter 1 NULL, which lets SQLite generate the row id on insert.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // Bound unconditionally because the field is a primitive and the column is NOT NULL.
        stmt.bindLong(2, entity.getAccountId());
 
        String remoteId = entity.getRemoteId();
        if (remoteId != null) {
            stmt.bindString(3, remoteId);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(4, name);
        }
 
        java.util.Date dateFrom = entity.getDateFrom();
        if (dateFrom != null) {
            // Stored as epoch milliseconds. For example, a Date 1000 ms after the epoch is written
            // as 1000, and readEntity rebuilds it with new Date(1000).
            stmt.bindLong(5, dateFrom.getTime());
        }
 
        java.util.Date dateTo = entity.getDateTo();
        if (dateTo != null) {
            stmt.bindLong(6, dateTo.getTime());
        }
 
        Long destinationCountryId = entity.getDestinationCountryId();
        if (destinationCountryId != null) {
            stmt.bindLong(7, destinationCountryId);
        }
 
        String destinationLocality = entity.getDestinationLocality();
        if (destinationLocality != null) {
            stmt.bindString(8, destinationLocality);
        }
 
        String destinationZipCode = entity.getDestinationZipCode();
        if (destinationZipCode != null) {
            stmt.bindString(9, destinationZipCode);
        }
 
        Long defaultProjectId = entity.getDefaultProjectId();
        if (defaultProjectId != null) {
            stmt.bindLong(10, defaultProjectId);
        }
 
        Long defaultWorkPackageId = entity.getDefaultWorkPackageId();
        if (defaultWorkPackageId != null) {
            stmt.bindLong(11, defaultWorkPackageId);
        }
 
        Long defaultTariffId = entity.getDefaultTariffId();
        if (defaultTariffId != null) {
            stmt.bindLong(12, defaultTariffId);
        }
 
        Boolean supportTariff = entity.getSupportTariff();
        if (supportTariff != null) {
            // Booleans become 1 or 0; a null Boolean leaves the parameter NULL, which keeps the
            // three-state value.
            stmt.bindLong(13, supportTariff ? 1L: 0L);
        }
 
        Boolean supportTariffPerMeal = entity.getSupportTariffPerMeal();
        if (supportTariffPerMeal != null) {
            stmt.bindLong(14, supportTariffPerMeal ? 1L: 0L);
        }
 
        String status = entity.getStatus();
        if (status != null) {
            stmt.bindString(15, status);
        }
 
        String statusMessage = entity.getStatusMessage();
        if (statusMessage != null) {
            stmt.bindString(16, statusMessage);
        }
 
        String validationError = entity.getValidationError();
        if (validationError != null) {
            stmt.bindString(17, validationError);
        }
        // Always bound as 1 or 0 because the DELETED column is NOT NULL.
        stmt.bindLong(18, entity.getDeleted() ? 1L: 0L);
    }

    /**
     * Overload of the method above for Android's native SQLiteStatement. Its indexes and null
     * handling must stay identical to the DatabaseStatement version.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, Trip entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getAccountId());
 
        String remoteId = entity.getRemoteId();
        if (remoteId != null) {
            stmt.bindString(3, remoteId);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(4, name);
        }
 
        java.util.Date dateFrom = entity.getDateFrom();
        if (dateFrom != null) {
            stmt.bindLong(5, dateFrom.getTime());
        }
 
        java.util.Date dateTo = entity.getDateTo();
        if (dateTo != null) {
            stmt.bindLong(6, dateTo.getTime());
        }
 
        Long destinationCountryId = entity.getDestinationCountryId();
        if (destinationCountryId != null) {
            stmt.bindLong(7, destinationCountryId);
        }
 
        String destinationLocality = entity.getDestinationLocality();
        if (destinationLocality != null) {
            stmt.bindString(8, destinationLocality);
        }
 
        String destinationZipCode = entity.getDestinationZipCode();
        if (destinationZipCode != null) {
            stmt.bindString(9, destinationZipCode);
        }
 
        Long defaultProjectId = entity.getDefaultProjectId();
        if (defaultProjectId != null) {
            stmt.bindLong(10, defaultProjectId);
        }
 
        Long defaultWorkPackageId = entity.getDefaultWorkPackageId();
        if (defaultWorkPackageId != null) {
            stmt.bindLong(11, defaultWorkPackageId);
        }
 
        Long defaultTariffId = entity.getDefaultTariffId();
        if (defaultTariffId != null) {
            stmt.bindLong(12, defaultTariffId);
        }
 
        Boolean supportTariff = entity.getSupportTariff();
        if (supportTariff != null) {
            stmt.bindLong(13, supportTariff ? 1L: 0L);
        }
 
        Boolean supportTariffPerMeal = entity.getSupportTariffPerMeal();
        if (supportTariffPerMeal != null) {
            stmt.bindLong(14, supportTariffPerMeal ? 1L: 0L);
        }
 
        String status = entity.getStatus();
        if (status != null) {
            stmt.bindString(15, status);
        }
 
        String statusMessage = entity.getStatusMessage();
        if (statusMessage != null) {
            stmt.bindString(16, statusMessage);
        }
 
        String validationError = entity.getValidationError();
        if (validationError != null) {
            stmt.bindString(17, validationError);
        }
        stmt.bindLong(18, entity.getDeleted() ? 1L: 0L);
    }

    /**
     * The base class attaches the entity first; then the entity gets this DAO's session, which is
     * null if the one-argument constructor was used.
     */
    @Override
    protected final void attachEntity(Trip entity) {
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    /**
     * The key sits at the first column of this entity's block, offset + 0. A NULL id yields a null
     * key.
     */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /**
     * offset is the cursor column where this entity's 18 columns start; it is nonzero when Trip
     * columns follow other columns in the row. With offset 5, for instance, remoteId is read from
     * column 7.
     */
    @Override
    public Trip readEntity(Cursor cursor, int offset) {
        // Arguments follow column order, and each nullable column is tested with isNull first so
        // that SQL NULL becomes Java null. Boolean columns count any nonzero value as true.
        Trip entity = new Trip( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getLong(offset + 1), // accountId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // remoteId
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // name
            cursor.isNull(offset + 4) ? null : new java.util.Date(cursor.getLong(offset + 4)), // dateFrom
            cursor.isNull(offset + 5) ? null : new java.util.Date(cursor.getLong(offset + 5)), // dateTo
            cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6), // destinationCountryId
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // destinationLocality
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // destinationZipCode
            cursor.isNull(offset + 9) ? null : cursor.getLong(offset + 9), // defaultProjectId
            cursor.isNull(offset + 10) ? null : cursor.getLong(offset + 10), // defaultWorkPackageId
            cursor.isNull(offset + 11) ? null : cursor.getLong(offset + 11), // defaultTariffId
            cursor.isNull(offset + 12) ? null : cursor.getShort(offset + 12) != 0, // supportTariff
            cursor.isNull(offset + 13) ? null : cursor.getShort(offset + 13) != 0, // supportTariffPerMeal
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // status
            cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // statusMessage
            cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16), // validationError
            cursor.getShort(offset + 17) != 0 // deleted
        );
        return entity;
    }
     
    /**
     * Overwrites every field of an existing instance from the cursor, using the same offsets and
     * null rules as the constructing overload above.
     */
    @Override
    public void readEntity(Cursor cursor, Trip entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setAccountId(cursor.getLong(offset + 1));
        entity.setRemoteId(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setDateFrom(cursor.isNull(offset + 4) ? null : new java.util.Date(cursor.getLong(offset + 4)));
        entity.setDateTo(cursor.isNull(offset + 5) ? null : new java.util.Date(cursor.getLong(offset + 5)));
        entity.setDestinationCountryId(cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6));
        entity.setDestinationLocality(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setDestinationZipCode(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setDefaultProjectId(cursor.isNull(offset + 9) ? null : cursor.getLong(offset + 9));
        entity.setDefaultWorkPackageId(cursor.isNull(offset + 10) ? null : cursor.getLong(offset + 10));
        entity.setDefaultTariffId(cursor.isNull(offset + 11) ? null : cursor.getLong(offset + 11));
        // A NULL column keeps the flag null; otherwise any nonzero stored value reads as true.
        entity.setSupportTariff(cursor.isNull(offset + 12) ? null : cursor.getShort(offset + 12) != 0);
        entity.setSupportTariffPerMeal(cursor.isNull(offset + 13) ? null : cursor.getShort(offset + 13) != 0);
        entity.setStatus(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setStatusMessage(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setValidationError(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        // deleted has no null check because its column is NOT NULL and the field is primitive.
        entity.setDeleted(cursor.getShort(offset + 17) != 0);
     }
    
    /**
     * After an insert, the generated row id is written into the entity and also returned as its
     * key. For example, rowId 42 sets id to 42.
     */
    @Override
    protected final Long updateKeyAfterInsert(Trip entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }
    
    /**
     * A null entity gives a null key instead of throwing.
     */
    @Override
    public Long getKey(Trip entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /**
     * True only when an id has been assigned, for example by updateKeyAfterInsert; greenDAO's save
     * uses this to choose between update and insert.
     */
    @Override
    public boolean hasKey(Trip entity) {
        return entity.getId() != null;
    }

    /**
     * Returning true marks Trip entities as updatable for the base DAO.
     */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
