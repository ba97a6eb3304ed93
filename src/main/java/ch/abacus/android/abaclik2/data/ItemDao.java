/*
 * Maps Item objects to rows of the SQLite table ITEM through greenDAO's AbstractDao. The
 * Properties class gives each of the 43 columns an ordinal, and createTable and dropTable manage
 * the schema. The two bindValues methods copy entity fields into statement parameters, and the
 * readEntity methods copy cursor columns back into an Item. Nullable fields become SQL NULL,
 * booleans are stored as 1 or 0, and dates are stored as millisecond INTEGERs. The deep-loading
 * methods build one SELECT that left-joins ITEM to its related tables and split each row into the
 * Item and its related objects by column offsets. That split only works when a DaoSession was
 * passed in and the SELECT column order matches the read order in loadCurrentDeep.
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

/**
 * DAO for table "ITEM".
*/
public class ItemDao extends AbstractDao<Item, Long> {

    /**
     * The SQL in createTable, dropTable and getSelectDeep spells the table name out literally
     * instead of using this constant, so a rename must touch all of them.
     */
    public static final String TABLENAME = "ITEM";

    /**
     * Properties of entity Item.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Each Property takes an ordinal, a Java type, a field name, a primary-key flag and a
         * column name. The ordinal is the 0-based cursor column read in readEntity and is one less
         * than the 1-based parameter index in bindValues. For example, Deleted has ordinal 19, is
         * read at offset+19 and is bound at index 20. Only Id is flagged as primary key, and it
         * maps to "_id".
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property RemoteId = new Property(1, String.class, "remoteId", false, "REMOTE_ID");
        /**
         * Type, Timesheet, Deleted, Disabled, Flat and ModifiedLocally use primitive types and
         * match the NOT NULL columns in createTable. Every other property uses a wrapper or String
         * so it can hold null.
         */
        public final static Property Type = new Property(2, int.class, "type", false, "TYPE");
        public final static Property Timesheet = new Property(3, boolean.class, "timesheet", false, "TIMESHEET");
        /**
         * Date and StatusDate are stored as INTEGER milliseconds taken from Date.getTime().
         * PosTime is a plain Long and is stored without conversion.
         */
        public final static Property Date = new Property(4, java.util.Date.class, "date", false, "DATE");
        public final static Property Quantity = new Property(5, Long.class, "quantity", false, "QUANTITY");
        public final static Property QuantityUnitCode = new Property(6, String.class, "quantityUnitCode", false, "QUANTITY_UNIT_CODE");
        public final static Property HourlyRate = new Property(7, Long.class, "hourlyRate", false, "HOURLY_RATE");
        public final static Property Amount = new Property(8, Long.class, "amount", false, "AMOUNT");
        public final static Property Currency = new Property(9, String.class, "currency", false, "CURRENCY");
        public final static Property TaxIdentifier = new Property(10, String.class, "taxIdentifier", false, "TAX_IDENTIFIER");
        /**
         * Status is an Integer, so unlike Type it may be null. It is bound as a long and read back
         * with getInt.
         */
        public final static Property Status = new Property(11, Integer.class, "status", false, "STATUS");
        public final static Property StatusDate = new Property(12, java.util.Date.class, "statusDate", false, "STATUS_DATE");
        public final static Property Comment = new Property(13, String.class, "comment", false, "COMMENT");
        public final static Property InternalText = new Property(14, String.class, "internalText", false, "INTERNAL_TEXT");
        public final static Property ExternalText = new Property(15, String.class, "externalText", false, "EXTERNAL_TEXT");
        public final static Property PosTime = new Property(16, Long.class, "posTime", false, "POS_TIME");
        public final static Property PosLat = new Property(17, Double.class, "posLat", false, "POS_LAT");
        public final static Property PosLon = new Property(18, Double.class, "posLon", false, "POS_LON");
        public final static Property Deleted = new Property(19, boolean.class, "deleted", false, "DELETED");
        public final static Property AccountId = new Property(20, Long.class, "accountId", false, "ACCOUNT_ID");
        public final static Property CustomerId = new Property(21, Long.class, "customerId", false, "CUSTOMER_ID");
        public final static Property PaymentMediumId = new Property(22, Long.class, "paymentMediumId", false, "PAYMENT_MEDIUM_ID");
        public final static Property ProjectId = new Property(23, Long.class, "projectId", false, "PROJECT_ID");
        public final static Property ActivityTypeId = new Property(24, Long.class, "activityTypeId", false, "ACTIVITY_TYPE_ID");
        public final static Property ExpenseTypeId = new Property(25, Long.class, "expenseTypeId", false, "EXPENSE_TYPE_ID");
        public final static Property FolderId = new Property(26, Long.class, "folderId", false, "FOLDER_ID");
        public final static Property WorkPackageId = new Property(27, Long.class, "workPackageId", false, "WORK_PACKAGE_ID");
        public final static Property LocationId = new Property(28, Long.class, "locationId", false, "LOCATION_ID");
        public final static Property ZoneId = new Property(29, Long.class, "zoneId", false, "ZONE_ID");
        public final static Property BarcodeId = new Property(30, String.class, "barcodeId", false, "BARCODE_ID");
        public final static Property Disabled = new Property(31, boolean.class, "disabled", false, "DISABLED");
        public final static Property Flat = new Property(32, boolean.class, "flat", false, "FLAT");
        public final static Property TariffId = new Property(33, Long.class, "tariffId", false, "TARIFF_ID");
        public final static Property TripId = new Property(34, Long.class, "tripId", false, "TRIP_ID");
        public final static Property BewirtungAttendee = new Property(35, String.class, "bewirtungAttendee", false, "BEWIRTUNG_ATTENDEE");
        public final static Property BewirtungReason = new Property(36, String.class, "bewirtungReason", false, "BEWIRTUNG_REASON");
        public final static Property ValidationError = new Property(37, String.class, "validationError", false, "VALIDATION_ERROR");
        public final static Property ModifiedLocally = new Property(38, boolean.class, "modifiedLocally", false, "MODIFIED_LOCALLY");
        public final static Property DestLat = new Property(39, Double.class, "destLat", false, "DEST_LAT");
        public final static Property DestLon = new Property(40, Double.class, "destLon", false, "DEST_LON");
        public final static Property MerchantCode = new Property(41, String.class, "merchantCode", false, "MERCHANT_CODE");
        /**
         * ExtraPayments is the last column. A new property needs ordinal 43, a column in
         * createTable, a bind at index 44 in both bindValues methods and a read at offset+43 in
         * both readEntity methods. It also moves every joined table's start column in
         * loadCurrentDeep by one.
         */
        public final static Property ExtraPayments = new Property(42, String.class, "extraPayments", false, "EXTRA_PAYMENTS");
    }

    /**
     * Handed to each attached entity and used to reach the related DAOs for deep loading. It stays
     * null after the one-argument constructor, so the deep methods need the two-argument
     * constructor.
     */
    private DaoSession daoSession;

    /**
     * Cached text of the deep SELECT. getSelectDeep fills it on first use and returns the same
     * string afterwards.
     */
    private String selectDeep;

    public ItemDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }
    
    /**
     * Leaves daoSession null, so attachEntity passes null to each entity and the deep-loading
     * methods cannot reach the related DAOs.
     */
    public ItemDao(DaoConfig config) {
        super(config);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement gains "IF NOT EXISTS ", so running it against an
        // existing table does nothing instead of raising an error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Column order here must match the Property ordinals. AUTOINCREMENT keeps SQLite from
        // reusing the ids of deleted rows. REMOTE_ID UNIQUE rejects a second row with the same
        // non-null remote id, while several rows may hold NULL there.
        db.execSQL("CREATE TABLE " + constraint + "\"ITEM\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"REMOTE_ID\" TEXT UNIQUE ," + // 1: remoteId
                "\"TYPE\" INTEGER NOT NULL ," + // 2: type
                "\"TIMESHEET\" INTEGER NOT NULL ," + // 3: timesheet
                "\"DATE\" INTEGER," + // 4: date
                "\"QUANTITY\" INTEGER," + // 5: quantity
                "\"QUANTITY_UNIT_CODE\" TEXT," + // 6: quantityUnitCode
                "\"HOURLY_RATE\" INTEGER," + // 7: hourlyRate
                "\"AMOUNT\" INTEGER," + // 8: amount
                "\"CURRENCY\" TEXT," + // 9: currency
                "\"TAX_IDENTIFIER\" TEXT," + // 10: taxIdentifier
                "\"STATUS\" INTEGER," + // 11: status
                "\"STATUS_DATE\" INTEGER," + // 12: statusDate
                "\"COMMENT\" TEXT," + // 13: comment
                "\"INTERNAL_TEXT\" TEXT," + // 14: internalText
                "\"EXTERNAL_TEXT\" TEXT," + // 15: externalText
                "\"POS_TIME\" INTEGER," + // 16: posTime
                "\"POS_LAT\" REAL," + // 17: posLat
                "\"POS_LON\" REAL," + // 18: posLon
                "\"DELETED\" INTEGER NOT NULL ," + // 19: deleted
                "\"ACCOUNT_ID\" INTEGER," + // 20: accountId
                "\"CUSTOMER_ID\" INTEGER," + // 21: customerId
                "\"PAYMENT_MEDIUM_ID\" INTEGER," + // 22: paymentMediumId
                "\"PROJECT_ID\" INTEGER," + // 23: projectId
                "\"ACTIVITY_TYPE_ID\" INTEGER," + // 24: activityTypeId
                "\"EXPENSE_TYPE_ID\" INTEGER," + // 25: expenseTypeId
                "\"FOLDER_ID\" INTEGER," + // 26: folderId
                "\"WORK_PACKAGE_ID\" INTEGER," + // 27: workPackageId
                "\"LOCATION_ID\" INTEGER," + // 28: locationId
                "\"ZONE_ID\" INTEGER," + // 29: zoneId
                "\"BARCODE_ID\" TEXT," + // 30: barcodeId
                "\"DISABLED\" INTEGER NOT NULL ," + // 31: disabled
                "\"FLAT\" INTEGER NOT NULL ," + // 32: flat
                "\"TARIFF_ID\" INTEGER," + // 33: tariffId
                "\"TRIP_ID\" INTEGER," + // 34: tripId
                "\"BEWIRTUNG_ATTENDEE\" TEXT," + // 35: bewirtungAttendee
                "\"BEWIRTUNG_REASON\" TEXT," + // 36: bewirtungReason
                "\"VALIDATION_ERROR\" TEXT," + // 37: validationError
                "\"MODIFIED_LOCALLY\" INTEGER NOT NULL ," + // 38: modifiedLocally
                "\"DEST_LAT\" REAL," + // 39: destLat
                "\"DEST_LON\" REAL," + // 40: destLon
                "\"MERCHANT_CODE\" TEXT," + // 41: merchantCode
                "\"EXTRA_PAYMENTS\" TEXT);"); // 42: extraPayments
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists true, dropping a missing table does nothing instead of failing. Dropping
        // removes every stored item with the table.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"ITEM\"";
        db.execSQL(sql);
    }

    /**
     * Fills the insert or update statement: parameter n receives the field with ordinal n-1. A
     * wrapper or String field that is null is skipped, so its parameter stays NULL.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, Item entity) {
        // Resets every parameter to NULL first. Without this, a field skipped for being null would
        // keep the value bound for the previous entity when the statement is reused.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // A null id leaves parameter 1 NULL, so SQLite assigns the next rowid on insert.
        // updateKeyAfterInsert then writes that rowid back into the entity.
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String remoteId = entity.getRemoteId();
        if (remoteId != null) {
            stmt.bindString(2, remoteId);
        }
        // Type is a primitive int and is always bound, matching its NOT NULL column.
        stmt.bindLong(3, entity.getType());
        // true is stored as 1 and false as 0. readEntity treats any nonzero value as true.
        stmt.bindLong(4, entity.getTimesheet() ? 1L: 0L);
 
        java.util.Date date = entity.getDate();
        if (date != null) {
            // Stored as milliseconds since the epoch; a Date one second after the epoch is stored
            // as 1000. readEntity rebuilds it with new Date(long).
            stmt.bindLong(5, date.getTime());
        }
 
        Long quantity = entity.getQuantity();
        if (quantity != null) {
            stmt.bindLong(6, quantity);
        }
 
        String quantityUnitCode = entity.getQuantityUnitCode();
        if (quantityUnitCode != null) {
            stmt.bindString(7, quantityUnitCode);
        }
 
        Long hourlyRate = entity.getHourlyRate();
        if (hourlyRate != null) {
            stmt.bindLong(8, hourlyRate);
        }
 
        Long amount = entity.getAmount();
        if (amount != null) {
            stmt.bindLong(9, amount);
        }
 
        String currency = entity.getCurrency();
        if (currency != null) {
            stmt.bindString(10, currency);
        }
 
        String taxIdentifier = entity.getTaxIdentifier();
        if (taxIdentifier != null) {
            stmt.bindString(11, taxIdentifier);
        }
 
        Integer status = entity.getStatus();
        if (status != null) {
            // The Integer widens to long for binding. readEntity reads it back with getInt.
            stmt.bindLong(12, status);
        }
 
        java.util.Date statusDate = entity.getStatusDate();
        if (statusDate != null) {
            stmt.bindLong(13, statusDate.getTime());
        }
 
        String comment = entity.getComment();
        if (comment != null) {
            stmt.bindString(14, comment);
        }
 
        String internalText = entity.getInternalText();
        if (internalText != null) {
            stmt.bindString(15, internalText);
        }
 
        String externalText = entity.getExternalText();
        if (externalText != null) {
            stmt.bindString(16, externalText);
        }
 
        Long posTime = entity.getPosTime();
        if (posTime != null) {
            stmt.bindLong(17, posTime);
        }
 
        Double posLat = entity.getPosLat();
        if (posLat != null) {
            // Coordinates go into REAL columns via bindDouble; a null coordinate leaves the column
            // NULL.
            stmt.bindDouble(18, posLat);
        }
 
        Double posLon = entity.getPosLon();
        if (posLon != null) {
            stmt.bindDouble(19, posLon);
        }
        // Bound unconditionally because the getter returns a primitive and the column is NOT NULL.
        stmt.bindLong(20, entity.getDeleted() ? 1L: 0L);
 
        Long accountId = entity.getAccountId();
        if (accountId != null) {
            stmt.bindLong(21, accountId);
        }
 
        Long customerId = entity.getCustomerId();
        if (customerId != null) {
            stmt.bindLong(22, customerId);
        }
 
        Long paymentMediumId = entity.getPaymentMediumId();
        if (paymentMediumId != null) {
            stmt.bindLong(23, paymentMediumId);
        }
 
        Long projectId = entity.getProjectId();
        if (projectId != null) {
            stmt.bindLong(24, projectId);
        }
 
        Long activityTypeId = entity.getActivityTypeId();
        if (activityTypeId != null) {
            stmt.bindLong(25, activityTypeId);
        }
 
        Long expenseTypeId = entity.getExpenseTypeId();
        if (expenseTypeId != null) {
            stmt.bindLong(26, expenseTypeId);
        }
 
        Long folderId = entity.getFolderId();
        if (folderId != null) {
            stmt.bindLong(27, folderId);
        }
 
        Long workPackageId = entity.getWorkPackageId();
        if (workPackageId != null) {
            stmt.bindLong(28, workPackageId);
        }
 
        Long locationId = entity.getLocationId();
        if (locationId != null) {
            stmt.bindLong(29, locationId);
        }
 
        Long zoneId = entity.getZoneId();
        if (zoneId != null) {
            stmt.bindLong(30, zoneId);
        }
 
        String barcodeId = entity.getBarcodeId();
        if (barcodeId != null) {
            stmt.bindString(31, barcodeId);
        }
        // Disabled and Flat follow the same 1/0 rule and are always bound.
        stmt.bindLong(32, entity.getDisabled() ? 1L: 0L);
        stmt.bindLong(33, entity.getFlat() ? 1L: 0L);
 
        Long tariffId = entity.getTariffId();
        if (tariffId != null) {
            stmt.bindLong(34, tariffId);
        }
 
        Long tripId = entity.getTripId();
        if (tripId != null) {
            stmt.bindLong(35, tripId);
        }
 
        String bewirtungAttendee = entity.getBewirtungAttendee();
        if (bewirtungAttendee != null) {
            stmt.bindString(36, bewirtungAttendee);
        }
 
        String bewirtungReason = entity.getBewirtungReason();
        if (bewirtungReason != null) {
            stmt.bindString(37, bewirtungReason);
        }
 
        String validationError = entity.getValidationError();
        if (validationError != null) {
            stmt.bindString(38, validationError);
        }
        // ModifiedLocally is always bound as 1 or 0, like the other NOT NULL flags.
        stmt.bindLong(39, entity.getModifiedLocally() ? 1L: 0L);
 
        Double destLat = entity.getDestLat();
        if (destLat != null) {
            stmt.bindDouble(40, destLat);
        }
 
        Double destLon = entity.getDestLon();
        if (destLon != null) {
            stmt.bindDouble(41, destLon);
        }
 
        String merchantCode = entity.getMerchantCode();
        if (merchantCode != null) {
            stmt.bindString(42, merchantCode);
        }
 
        String extraPayments = entity.getExtraPayments();
        if (extraPayments != null) {
            // Index 43 is the last parameter, matching the 43 columns of createTable.
            stmt.bindString(43, extraPayments);
        }
    }

    /**
     * Same mapping as the DatabaseStatement overload. Any change to one must be copied to the
     * other, or the two statement paths will write rows differently.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, Item entity) {
        // The reset to NULL serves the same purpose as in the other overload: skipped null fields
        // must not keep an earlier entity's value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String remoteId = entity.getRemoteId();
        if (remoteId != null) {
            stmt.bindString(2, remoteId);
        }
        stmt.bindLong(3, entity.getType());
        stmt.bindLong(4, entity.getTimesheet() ? 1L: 0L);
 
        java.util.Date date = entity.getDate();
        if (date != null) {
            stmt.bindLong(5, date.getTime());
        }
 
        Long quantity = entity.getQuantity();
        if (quantity != null) {
            stmt.bindLong(6, quantity);
        }
 
        String quantityUnitCode = entity.getQuantityUnitCode();
        if (quantityUnitCode != null) {
            stmt.bindString(7, quantityUnitCode);
        }
 
        Long hourlyRate = entity.getHourlyRate();
        if (hourlyRate != null) {
            stmt.bindLong(8, hourlyRate);
        }
 
        Long amount = entity.getAmount();
        if (amount != null) {
            stmt.bindLong(9, amount);
        }
 
        String currency = entity.getCurrency();
        if (currency != null) {
            stmt.bindString(10, currency);
        }
 
        String taxIdentifier = entity.getTaxIdentifier();
        if (taxIdentifier != null) {
            stmt.bindString(11, taxIdentifier);
        }
 
        Integer status = entity.getStatus();
        if (status != null) {
            stmt.bindLong(12, status);
        }
 
        java.util.Date statusDate = entity.getStatusDate();
        if (statusDate != null) {
            stmt.bindLong(13, statusDate.getTime());
        }
 
        String comment = entity.getComment();
        if (comment != null) {
            stmt.bindString(14, comment);
        }
 
        String internalText = entity.getInternalText();
        if (internalText != null) {
            stmt.bindString(15, internalText);
        }
 
        String externalText = entity.getExternalText();
        if (externalText != null) {
            stmt.bindString(16, externalText);
        }
 
        Long posTime = entity.getPosTime();
        if (posTime != null) {
            stmt.bindLong(17, posTime);
        }
 
        Double posLat = entity.getPosLat();
        if (posLat != null) {
            stmt.bindDouble(18, posLat);
        }
 
        Double posLon = entity.getPosLon();
        if (posLon != null) {
            stmt.bindDouble(19, posLon);
        }
        stmt.bindLong(20, entity.getDeleted() ? 1L: 0L);
 
        Long accountId = entity.getAccountId();
        if (accountId != null) {
            stmt.bindLong(21, accountId);
        }
 
        Long customerId = entity.getCustomerId();
        if (customerId != null) {
            stmt.bindLong(22, customerId);
        }
 
        Long paymentMediumId = entity.getPaymentMediumId();
        if (paymentMediumId != null) {
            stmt.bindLong(23, paymentMediumId);
        }
 
        Long projectId = entity.getProjectId();
        if (projectId != null) {
            stmt.bindLong(24, projectId);
        }
 
        Long activityTypeId = entity.getActivityTypeId();
        if (activityTypeId != null) {
            stmt.bindLong(25, activityTypeId);
        }
 
        Long expenseTypeId = entity.getExpenseTypeId();
        if (expenseTypeId != null) {
            stmt.bindLong(26, expenseTypeId);
        }
 
        Long folderId = entity.getFolderId();
        if (folderId != null) {
            stmt.bindLong(27, folderId);
        }
 
        Long workPackageId = entity.getWorkPackageId();
        if (workPackageId != null) {
            stmt.bindLong(28, workPackageId);
        }
 
        Long locationId = entity.getLocationId();
        if (locationId != null) {
            stmt.bindLong(29, locationId);
        }
 
        Long zoneId = entity.getZoneId();
        if (zoneId != null) {
            stmt.bindLong(30, zoneId);
        }
 
        String barcodeId = entity.getBarcodeId();
        if (barcodeId != null) {
            stmt.bindString(31, barcodeId);
        }
        stmt.bindLong(32, entity.getDisabled() ? 1L: 0L);
        stmt.bindLong(33, entity.getFlat() ? 1L: 0L);
 
        Long tariffId = entity.getTariffId();
        if (tariffId != null) {
            stmt.bindLong(34, tariffId);
        }
 
        Long tripId = entity.getTripId();
        if (tripId != null) {
            stmt.bindLong(35, tripId);
        }
 
        String bewirtungAttendee = entity.getBewirtungAttendee();
        if (bewirtungAttendee != null) {
            stmt.bindString(36, bewirtungAttendee);
        }
 
        String bewirtungReason = entity.getBewirtungReason();
        if (bewirtungReason != null) {
            stmt.bindString(37, bewirtungReason);
        }
 
        String validationError = entity.getValidationError();
        if (validationError != null) {
            stmt.bindString(38, validationError);
        }
        stmt.bindLong(39, entity.getModifiedLocally() ? 1L: 0L);
 
        Double destLat = entity.getDestLat();
        if (destLat != null) {
            stmt.bindDouble(40, destLat);
        }
 
        Double destLon = entity.getDestLon();
        if (destLon != null) {
            stmt.bindDouble(41, destLon);
        }
 
        String merchantCode = entity.getMerchantCode();
        if (merchantCode != null) {
            stmt.bindString(42, merchantCode);
        }
 
        String extraPayments = entity.getExtraPayments();
        if (extraPayments != null) {
            stmt.bindString(43, extraPayments);
        }
    }

    @Override
    protected final void attachEntity(Item entity) {
        // The base step runs first; then the entity receives this DAO's session, which is null if
        // the one-argument constructor built the DAO.
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key sits in the first column of this entity's block. The offset lets the same code
        // read the key from a row that holds other tables' columns too, as in deep queries.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Item readEntity(Cursor cursor, int offset) {
        // Constructor arguments follow the ordinal order, with each read at offset plus ordinal. A
        // nullable column yields null when the cursor reports NULL. The six NOT NULL columns are
        // read directly, and flags become true when nonzero.
        Item entity = new Item( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // remoteId
            cursor.getInt(offset + 2), // type
            cursor.getShort(offset + 3) != 0, // timesheet
            cursor.isNull(offset + 4) ? null : new java.util.Date(cursor.getLong(offset + 4)), // date
            cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5), // quantity
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // quantityUnitCode
            cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7), // hourlyRate
            cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8), // amount
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // currency
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // taxIdentifier
            cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11), // status
            cursor.isNull(offset + 12) ? null : new java.util.Date(cursor.getLong(offset + 12)), // statusDate
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // comment
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // internalText
            cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // externalText
            cursor.isNull(offset + 16) ? null : cursor.getLong(offset + 16), // posTime
            cursor.isNull(offset + 17) ? null : cursor.getDouble(offset + 17), // posLat
            cursor.isNull(offset + 18) ? null : cursor.getDouble(offset + 18), // posLon
            cursor.getShort(offset + 19) != 0, // deleted
            cursor.isNull(offset + 20) ? null : cursor.getLong(offset + 20), // accountId
            cursor.isNull(offset + 21) ? null : cursor.getLong(offset + 21), // customerId
            cursor.isNull(offset + 22) ? null : cursor.getLong(offset + 22), // paymentMediumId
            cursor.isNull(offset + 23) ? null : cursor.getLong(offset + 23), // projectId
            cursor.isNull(offset + 24) ? null : cursor.getLong(offset + 24), // activityTypeId
            cursor.isNull(offset + 25) ? null : cursor.getLong(offset + 25), // expenseTypeId
            cursor.isNull(offset + 26) ? null : cursor.getLong(offset + 26), // folderId
            cursor.isNull(offset + 27) ? null : cursor.getLong(offset + 27), // workPackageId
            cursor.isNull(offset + 28) ? null : cursor.getLong(offset + 28), // locationId
            cursor.isNull(offset + 29) ? null : cursor.getLong(offset + 29), // zoneId
            cursor.isNull(offset + 30) ? null : cursor.getString(offset + 30), // barcodeId
            cursor.getShort(offset + 31) != 0, // disabled
            cursor.getShort(offset + 32) != 0, // flat
            cursor.isNull(offset + 33) ? null : cursor.getLong(offset + 33), // tariffId
            cursor.isNull(offset + 34) ? null : cursor.getLong(offset + 34), // tripId
            cursor.isNull(offset + 35) ? null : cursor.getString(offset + 35), // bewirtungAttendee
            cursor.isNull(offset + 36) ? null : cursor.getString(offset + 36), // bewirtungReason
            cursor.isNull(offset + 37) ? null : cursor.getString(offset + 37), // validationError
            cursor.getShort(offset + 38) != 0, // modifiedLocally
            cursor.isNull(offset + 39) ? null : cursor.getDouble(offset + 39), // destLat
            cursor.isNull(offset + 40) ? null : cursor.getDouble(offset + 40), // destLon
            cursor.isNull(offset + 41) ? null : cursor.getString(offset + 41), // merchantCode
            cursor.isNull(offset + 42) ? null : cursor.getString(offset + 42) // extraPayments
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Item entity, int offset) {
        // Overwrites an existing instance in place instead of building a new one, using the same
        // columns and conversions as the constructor version. The two readEntity methods must stay
        // in step.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setRemoteId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setType(cursor.getInt(offset + 2));
        entity.setTimesheet(cursor.getShort(offset + 3) != 0);
        entity.setDate(cursor.isNull(offset + 4) ? null : new java.util.Date(cursor.getLong(offset + 4)));
        entity.setQuantity(cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5));
        entity.setQuantityUnitCode(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setHourlyRate(cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7));
        entity.setAmount(cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8));
        entity.setCurrency(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setTaxIdentifier(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setStatus(cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11));
        entity.setStatusDate(cursor.isNull(offset + 12) ? null : new java.util.Date(cursor.getLong(offset + 12)));
        entity.setComment(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setInternalText(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setExternalText(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setPosTime(cursor.isNull(offset + 16) ? null : cursor.getLong(offset + 16));
        entity.setPosLat(cursor.isNull(offset + 17) ? null : cursor.getDouble(offset + 17));
        entity.setPosLon(cursor.isNull(offset + 18) ? null : cursor.getDouble(offset + 18));
        entity.setDeleted(cursor.getShort(offset + 19) != 0);
        entity.setAccountId(cursor.isNull(offset + 20) ? null : cursor.getLong(offset + 20));
        entity.setCustomerId(cursor.isNull(offset + 21) ? null : cursor.getLong(offset + 21));
        entity.setPaymentMediumId(cursor.isNull(offset + 22) ? null : cursor.getLong(offset + 22));
        entity.setProjectId(cursor.isNull(offset + 23) ? null : cursor.getLong(offset + 23));
        entity.setActivityTypeId(cursor.isNull(offset + 24) ? null : cursor.getLong(offset + 24));
        entity.setExpenseTypeId(cursor.isNull(offset + 25) ? null : cursor.getLong(offset + 25));
        entity.setFolderId(cursor.isNull(offset + 26) ? null : cursor.getLong(offset + 26));
        entity.setWorkPackageId(cursor.isNull(offset + 27) ? null : cursor.getLong(offset + 27));
        entity.setLocationId(cursor.isNull(offset + 28) ? null : cursor.getLong(offset + 28));
        entity.setZoneId(cursor.isNull(offset + 29) ? null : cursor.getLong(offset + 29));
        entity.setBarcodeId(cursor.isNull(offset + 30) ? null : cursor.getString(offset + 30));
        entity.setDisabled(cursor.getShort(offset + 31) != 0);
        entity.setFlat(cursor.getShort(offset + 32) != 0);
        entity.setTariffId(cursor.isNull(offset + 33) ? null : cursor.getLong(offset + 33));
        entity.setTripId(cursor.isNull(offset + 34) ? null : cursor.getLong(offset + 34));
        entity.setBewirtungAttendee(cursor.isNull(offset + 35) ? null : cursor.getString(offset + 35));
        entity.setBewirtungReason(cursor.isNull(offset + 36) ? null : cursor.getString(offset + 36));
        entity.setValidationError(cursor.isNull(offset + 37) ? null : cursor.getString(offset + 37));
        entity.setModifiedLocally(cursor.getShort(offset + 38) != 0);
        entity.setDestLat(cursor.isNull(offset + 39) ? null : cursor.getDouble(offset + 39));
        entity.setDestLon(cursor.isNull(offset + 40) ? null : cursor.getDouble(offset + 40));
        entity.setMerchantCode(cursor.isNull(offset + 41) ? null : cursor.getString(offset + 41));
        entity.setExtraPayments(cursor.isNull(offset + 42) ? null : cursor.getString(offset + 42));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(Item entity, long rowId) {
        // The rowId SQLite assigned on insert becomes the entity's id and is returned as its key.
        // The entity can then be updated or deleted without being reloaded. For example, the first
        // insert into a never-used table gets rowId 1.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Item entity) {
        // A null entity yields a null key instead of an exception.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    public boolean hasKey(Item entity) {
        // An Item that has never been inserted usually has a null id, so this returns false until
        // updateKeyAfterInsert sets it.
        return entity.getId() != null;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true lets greenDAO run update operations on Item rows.
        return true;
    }
    
    /**
     * Lists ITEM's columns under alias T, then each related table's columns under T0 to T11, then
     * the LEFT JOINs. loadCurrentDeep walks the row in the same order, so the two methods must
     * change together.
     */
    protected String getSelectDeep() {
        if (selectDeep == null) {
            StringBuilder builder = new StringBuilder("SELECT ");
            SqlUtils.appendColumns(builder, "T", getAllColumns());
            builder.append(',');
            // ENUMERATOR appears eight times, as T1 to T7 and T10, each joined on a different
            // foreign-key column. Each copy adds a full set of EnumeratorDao columns to the row.
            SqlUtils.appendColumns(builder, "T0", daoSession.getAbaCliKAccountDao().getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T1", daoSession.getEnumeratorDao().getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T2", daoSession.getEnumeratorDao().getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T3", daoSession.getEnumeratorDao().getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T4", daoSession.getEnumeratorDao().getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T5", daoSession.getEnumeratorDao().getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T6", daoSession.getEnumeratorDao().getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T7", daoSession.getEnumeratorDao().getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T8", daoSession.getGeoObjectDao().getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T9", daoSession.getZoneDao().getAllColumns());
            builder.append(',');
            // The tariff columns (T10) come after the zone columns (T9). loadCurrentDeep reads
            // tariff after zone for this reason; the order of the appended columns decides the
            // offsets, not the alias numbers.
            SqlUtils.appendColumns(builder, "T10", daoSession.getEnumeratorDao().getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T11", daoSession.getTripDao().getAllColumns());
            // LEFT JOIN keeps an item whose foreign key is null or matches no row; the joined
            // table's columns then come back as NULL.
            builder.append(" FROM ITEM T");
            builder.append(" LEFT JOIN ACCOUNT T0 ON T.\"ACCOUNT_ID\"=T0.\"_id\"");
            builder.append(" LEFT JOIN ENUMERATOR T1 ON T.\"CUSTOMER_ID\"=T1.\"_id\"");
            builder.append(" LEFT JOIN ENUMERATOR T2 ON T.\"PAYMENT_MEDIUM_ID\"=T2.\"_id\"");
            builder.append(" LEFT JOIN ENUMERATOR T3 ON T.\"PROJECT_ID\"=T3.\"_id\"");
            builder.append(" LEFT JOIN ENUMERATOR T4 ON T.\"ACTIVITY_TYPE_ID\"=T4.\"_id\"");
            builder.append(" LEFT JOIN ENUMERATOR T5 ON T.\"EXPENSE_TYPE_ID\"=T5.\"_id\"");
            builder.append(" LEFT JOIN ENUMERATOR T6 ON T.\"FOLDER_ID\"=T6.\"_id\"");
            builder.append(" LEFT JOIN ENUMERATOR T7 ON T.\"WORK_PACKAGE_ID\"=T7.\"_id\"");
            builder.append(" LEFT JOIN GEO_OBJECT T8 ON T.\"LOCATION_ID\"=T8.\"_id\"");
            builder.append(" LEFT JOIN ZONE T9 ON T.\"ZONE_ID\"=T9.\"_id\"");
            builder.append(" LEFT JOIN ENUMERATOR T10 ON T.\"TARIFF_ID\"=T10.\"_id\"");
            builder.append(" LEFT JOIN TRIP T11 ON T.\"TRIP_ID\"=T11.\"_id\"");
            // The trailing space lets callers append a clause such as "WHERE ..." directly.
            builder.append(' ');
            selectDeep = builder.toString();
        }
        return selectDeep;
    }
    
    protected Item loadCurrentDeep(Cursor cursor, boolean lock) {
        // Reads the item from column 0 onward. The lock flag is passed through so loadCurrent
        // locks the identity scope only when the caller does not already hold it.
        Item entity = loadCurrent(cursor, 0, lock);
        // Starts at the first joined column. With ITEM's 43 columns the account block starts at
        // index 43; if ACCOUNT has a columns, the customer block starts at 43+a.
        int offset = getAllColumns().length;

        entity.setAccount(loadCurrentOther(daoSession.getAbaCliKAccountDao(), cursor, offset));
        offset += daoSession.getAbaCliKAccountDao().getAllColumns().length;

        // Each enumerator relation advances the offset by the same EnumeratorDao column count,
        // since every copy in the SELECT lists the full column set.
        entity.setCustomer(loadCurrentOther(daoSession.getEnumeratorDao(), cursor, offset));
        offset += daoSession.getEnumeratorDao().getAllColumns().length;

        entity.setPaymentMedium(loadCurrentOther(daoSession.getEnumeratorDao(), cursor, offset));
        offset += daoSession.getEnumeratorDao().getAllColumns().length;

        entity.setProject(loadCurrentOther(daoSession.getEnumeratorDao(), cursor, offset));
        offset += daoSession.getEnumeratorDao().getAllColumns().length;

        entity.setActivityType(loadCurrentOther(daoSession.getEnumeratorDao(), cursor, offset));
        offset += daoSession.getEnumeratorDao().getAllColumns().length;

        entity.setExpenseType(loadCurrentOther(daoSession.getEnumeratorDao(), cursor, offset));
        offset += daoSession.getEnumeratorDao().getAllColumns().length;

        entity.setFolder(loadCurrentOther(daoSession.getEnumeratorDao(), cursor, offset));
        offset += daoSession.getEnumeratorDao().getAllColumns().length;

        entity.setWorkPackage(loadCurrentOther(daoSession.getEnumeratorDao(), cursor, offset));
        offset += daoSession.getEnumeratorDao().getAllColumns().length;

        entity.setLocation(loadCurrentOther(daoSession.getGeoObjectDao(), cursor, offset));
        offset += daoSession.getGeoObjectDao().getAllColumns().length;

        entity.setZone(loadCurrentOther(daoSession.getZoneDao(), cursor, offset));
        offset += daoSession.getZoneDao().getAllColumns().length;

        // Tariff is read after zone, matching the T10 columns that follow T9 in getSelectDeep.
        entity.setTariff(loadCurrentOther(daoSession.getEnumeratorDao(), cursor, offset));
        offset += daoSession.getEnumeratorDao().getAllColumns().length;

        // Trip is the last block in the row, so the offset is not advanced after it.
        entity.setTrip(loadCurrentOther(daoSession.getTripDao(), cursor, offset));

        return entity;    
    }

    public Item loadDeep(Long key) {
        // assertSinglePk rejects a DAO whose primary key is not exactly one column. A null key
        // returns null without touching the database.
        assertSinglePk();
        if (key == null) {
            return null;
        }

        StringBuilder builder = new StringBuilder(getSelectDeep());
        builder.append("WHERE ");
        // Appends an equality test with a placeholder on T's primary key column, "_id", which the
        // key string fills.
        SqlUtils.appendColumnsEqValue(builder, "T", getPkColumns());
        String sql = builder.toString();
        
        // The key is passed as a string selection argument rather than concatenated into the SQL.
        String[] keyArray = new String[] { key.toString() };
        Cursor cursor = db.rawQuery(sql, keyArray);
        
        try {
            // No row gives null. More than one row throws IllegalStateException carrying the row
            // count, for example "count was 2".
            boolean available = cursor.moveToFirst();
            if (!available) {
                return null;
            } else if (!cursor.isLast()) {
                throw new IllegalStateException("Expected unique result, but count was " + cursor.getCount());
            }
            // lock is true because this single read happens outside any caller-held identity-scope
            // lock.
            return loadCurrentDeep(cursor, true);
        } finally {
            // Runs on every path, including the exception above, so the cursor is always closed
            // here.
            cursor.close();
        }
    }
    
    /** Reads all available rows from the given cursor and returns a list of new Item objects. */
    public List<Item> loadAllDeepFromCursor(Cursor cursor) {
        // The row count presizes the list and the identity scope's reserved room.
        int count = cursor.getCount();
        List<Item> list = new ArrayList<Item>(count);
        
        // An empty cursor returns an empty list without touching the identity scope. This method
        // does not close the cursor; the caller owns it.
        if (cursor.moveToFirst()) {
            // The scope is locked once for the whole loop, so each row is read with lock false.
            // The unlock in finally keeps a failing row from leaving the scope locked.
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
     * Wraps loadAllDeepFromCursor and closes the cursor even if reading a row throws.
     */
    protected List<Item> loadDeepAllAndCloseCursor(Cursor cursor) {
        try {
            return loadAllDeepFromCursor(cursor);
        } finally {
            cursor.close();
        }
    }
    

    /** A raw-style query where you can pass any WHERE clause and arguments. */
    public List<Item> queryDeep(String where, String... selectionArg) {
        // where is appended right after the deep SELECT's trailing space. It must start with a
        // clause keyword and refer to item columns through alias T, for example queryDeep("WHERE
        // T.\"TYPE\"=?", "2"). Each selectionArg fills a ? in order.
        Cursor cursor = db.rawQuery(getSelectDeep() + where, selectionArg);
        return loadDeepAllAndCloseCursor(cursor);
    }
 
}
