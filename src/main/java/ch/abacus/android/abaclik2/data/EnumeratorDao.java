/*
 * Maps Enumerator entities to and from the ENUMERATOR SQLite table on top of greenDAO's
 * AbstractDao. Each column has a Properties entry whose ordinal is both its position in CREATE
 * TABLE and its cursor offset, while its statement bind index is one higher; createTable, both
 * bindValues overloads and both readEntity methods must keep that one order. Writes go through
 * bindValues, and updateKeyAfterInsert copies the new row id back into the entity. Reads come from
 * readEntity or, for joined loads, from getSelectDeep plus loadCurrentDeep, which also fill the
 * account and parent links. The deep queries and attachEntity depend on the DaoSession passed to
 * the second constructor.
 */
package ch.abacus.android.abaclik2.data;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.internal.SqlUtils;

/** 
 * DAO for table "ENUMERATOR".
*/
public class EnumeratorDao extends AbstractDao<Enumerator, Long> {

    /**
     * Table name without quotes; the SQL below writes it quoted, except in getSelectDeep's FROM
     * clause where it appears bare.
     */
    public static final String TABLENAME = "ENUMERATOR";

    /**
     * Properties of entity Enumerator.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Primary key column "_id", the only property flagged true; ordinal 0 is what readKey
         * reads and bindValues binds at index 1, and being a nullable Long lets a new entity leave
         * it null for AUTOINCREMENT to fill.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * Primitive int backed by a NOT NULL column, so it is always bound and read back with no
         * null check.
         */
        public final static Property Type = new Property(1, int.class, "type", false, "TYPE");
        /**
         * INDEX is an SQL keyword, which is why every statement here writes the column name in
         * double quotes.
         */
        public final static Property Index = new Property(2, Integer.class, "index", false, "INDEX");
        /**
         * Part of the unique (ACCOUNT_ID, TYPE, REMOTE_ID) index and also indexed on its own.
         */
        public final static Property RemoteId = new Property(3, String.class, "remoteId", false, "REMOTE_ID");
        public final static Property RemoteCustomId = new Property(4, String.class, "remoteCustomId", false, "REMOTE_CUSTOM_ID");
        /**
         * Part of the unique (ACCOUNT_ID, TYPE, BARCODE_ID) index, so a barcode may repeat only
         * under a different account or type.
         */
        public final static Property BarcodeId = new Property(5, String.class, "barcodeId", false, "BARCODE_ID");
        /**
         * Unique across the whole table, not per account.
         */
        public final static Property GlobalId = new Property(6, String.class, "globalId", false, "GLOBAL_ID");
        public final static Property Label = new Property(7, String.class, "label", false, "LABEL");
        public final static Property SecondaryLabel = new Property(8, String.class, "secondaryLabel", false, "SECONDARY_LABEL");
        public final static Property Description = new Property(9, String.class, "description", false, "DESCRIPTION");
        public final static Property ResourcePrefix = new Property(10, String.class, "resourcePrefix", false, "RESOURCE_PREFIX");
        public final static Property ValueFactor = new Property(11, String.class, "valueFactor", false, "VALUE_FACTOR");
        public final static Property ValueUnitCode = new Property(12, String.class, "valueUnitCode", false, "VALUE_UNIT_CODE");
        public final static Property ValueUnitDescriptiveName = new Property(13, String.class, "valueUnitDescriptiveName", false, "VALUE_UNIT_DESCRIPTIVE_NAME");
        public final static Property Extras = new Property(14, String.class, "extras", false, "EXTRAS");
        /**
         * Boolean properties are stored as INTEGER NOT NULL holding 1 or 0; see bindValues and
         * readEntity.
         */
        public final static Property Deleted = new Property(15, boolean.class, "deleted", false, "DELETED");
        public final static Property Readonly = new Property(16, boolean.class, "readonly", false, "READONLY");
        /**
         * Join key to ACCOUNT in getSelectDeep; the joined row fills the account link in
         * loadCurrentDeep.
         */
        public final static Property AccountId = new Property(17, Long.class, "accountId", false, "ACCOUNT_ID");
        /**
         * Row id of another ENUMERATOR row, joined as T1 in getSelectDeep to load the parent.
         */
        public final static Property ParentId = new Property(18, Long.class, "parentId", false, "PARENT_ID");
        public final static Property SubType = new Property(19, Integer.class, "subType", false, "SUB_TYPE");
        /**
         * Date properties are stored as epoch milliseconds in an INTEGER column.
         */
        public final static Property AvailabilityStartDate = new Property(20, Date.class, "availabilityStartDate", false, "AVAILABILITY_START_DATE");
        public final static Property AvailabilityEndDate = new Property(21, Date.class, "availabilityEndDate", false, "AVAILABILITY_END_DATE");
        public final static Property ItemTypeMask = new Property(22, Long.class, "itemTypeMask", false, "ITEM_TYPE_MASK");
        public final static Property CategoryLabel = new Property(23, String.class, "categoryLabel", false, "CATEGORY_LABEL");
        public final static Property Constraints = new Property(24, String.class, "constraints", false, "CONSTRAINTS");
        public final static Property CardType = new Property(25, String.class, "cardType", false, "CARD_TYPE");
        public final static Property CardNumber = new Property(26, String.class, "cardNumber", false, "CARD_NUMBER");
        public final static Property Currency = new Property(27, String.class, "currency", false, "CURRENCY");
        /**
         * Last column at ordinal 28; a new property would take ordinal 29, bind index 30 and a
         * matching line in createTable and both readers.
         */
        public final static Property TripExpenseCategories = new Property(28, Integer.class, "tripExpenseCategories", false, "TRIP_EXPENSE_CATEGORIES");
    }

    /**
     * Null when the single-argument constructor was used; attachEntity hands it to each entity,
     * and getSelectDeep and loadCurrentDeep use it to reach the account DAO and this table's DAO.
     */
    private DaoSession daoSession;


    /**
     * Leaves daoSession null, so the deep-loading methods, which dereference the session, need the
     * other constructor.
     */
    public EnumeratorDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * Keeps its own reference besides passing the session to AbstractDao, because attachEntity and
     * the deep-loading methods read it from this field.
     */
    public EnumeratorDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // The same prefix is reused for every CREATE INDEX below, so passing true makes the whole
        // call repeatable on an existing schema.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Column order must match the Properties ordinals; NOT NULL appears only on TYPE, DELETED
        // and READONLY, the three primitive properties.
        db.execSQL("CREATE TABLE " + constraint + "\"ENUMERATOR\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"TYPE\" INTEGER NOT NULL ," + // 1: type
                "\"INDEX\" INTEGER," + // 2: index
                "\"REMOTE_ID\" TEXT," + // 3: remoteId
                "\"REMOTE_CUSTOM_ID\" TEXT," + // 4: remoteCustomId
                "\"BARCODE_ID\" TEXT," + // 5: barcodeId
                "\"GLOBAL_ID\" TEXT," + // 6: globalId
                "\"LABEL\" TEXT," + // 7: label
                "\"SECONDARY_LABEL\" TEXT," + // 8: secondaryLabel
                "\"DESCRIPTION\" TEXT," + // 9: description
                "\"RESOURCE_PREFIX\" TEXT," + // 10: resourcePrefix
                "\"VALUE_FACTOR\" TEXT," + // 11: valueFactor
                "\"VALUE_UNIT_CODE\" TEXT," + // 12: valueUnitCode
                "\"VALUE_UNIT_DESCRIPTIVE_NAME\" TEXT," + // 13: valueUnitDescriptiveName
                "\"EXTRAS\" TEXT," + // 14: extras
                "\"DELETED\" INTEGER NOT NULL ," + // 15: deleted
                "\"READONLY\" INTEGER NOT NULL ," + // 16: readonly
                "\"ACCOUNT_ID\" INTEGER," + // 17: accountId
                "\"PARENT_ID\" INTEGER," + // 18: parentId
                "\"SUB_TYPE\" INTEGER," + // 19: subType
                "\"AVAILABILITY_START_DATE\" INTEGER," + // 20: availabilityStartDate
                "\"AVAILABILITY_END_DATE\" INTEGER," + // 21: availabilityEndDate
                "\"ITEM_TYPE_MASK\" INTEGER," + // 22: itemTypeMask
                "\"CATEGORY_LABEL\" TEXT," + // 23: categoryLabel
                "\"CONSTRAINTS\" TEXT," + // 24: constraints
                "\"CARD_TYPE\" TEXT," + // 25: cardType
                "\"CARD_NUMBER\" TEXT," + // 26: cardNumber
                "\"CURRENCY\" TEXT," + // 27: currency
                "\"TRIP_EXPENSE_CATEGORIES\" INTEGER);"); // 28: tripExpenseCategories
        // Add Indexes
        db.execSQL("CREATE UNIQUE INDEX " + constraint + "IDX_ENUMERATOR_ACCOUNT_ID_TYPE_REMOTE_ID ON \"ENUMERATOR\"" +
                " (\"ACCOUNT_ID\",\"TYPE\",\"REMOTE_ID\");");
        // Like the REMOTE_ID index just before it, this one is unique per account and type; SQLite
        // treats NULLs as distinct in a unique index, so any number of rows may leave BARCODE_ID
        // or REMOTE_ID null.
        db.execSQL("CREATE UNIQUE INDEX " + constraint + "IDX_ENUMERATOR_ACCOUNT_ID_TYPE_BARCODE_ID ON \"ENUMERATOR\"" +
                " (\"ACCOUNT_ID\",\"TYPE\",\"BARCODE_ID\");");
        // GLOBAL_ID alone is unique, so inserting a second row with the same non-null value fails
        // whatever its account or type.
        db.execSQL("CREATE UNIQUE INDEX " + constraint + "IDX_ENUMERATOR_GLOBAL_ID ON \"ENUMERATOR\"" +
                " (\"GLOBAL_ID\");");
        // The plain indexes from here on speed lookups by a single column and enforce nothing.
        db.execSQL("CREATE INDEX " + constraint + "IDX_ENUMERATOR_ACCOUNT_ID ON \"ENUMERATOR\"" +
                " (\"ACCOUNT_ID\");");
        db.execSQL("CREATE INDEX " + constraint + "IDX_ENUMERATOR_REMOTE_ID ON \"ENUMERATOR\"" +
                " (\"REMOTE_ID\");");
        db.execSQL("CREATE INDEX " + constraint + "IDX_ENUMERATOR_TYPE ON \"ENUMERATOR\"" +
                " (\"TYPE\");");
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a table that does not exist fails with an SQL error
        // instead of doing nothing.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"ENUMERATOR\"";
        db.execSQL(sql);
    }

    /**
     * Binds each column of the entity into a prepared insert or update statement at index ordinal
     * + 1, because SQLite parameters start at 1; for example label, ordinal 7, goes to parameter
     * 8.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, Enumerator entity) {
        // Statements are reused between calls, so earlier values must be cleared; a null field is
        // then skipped and its parameter stays NULL rather than keeping the previous entity's
        // value.
        stmt.clearBindings();
 
        // A null id is left unbound, so _id receives NULL and AUTOINCREMENT assigns the next row
        // id, which updateKeyAfterInsert then copies back.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // No null check: type is a primitive int, widened to long for bindLong.
        stmt.bindLong(2, entity.getType());
 
        // Integer values are unboxed and widened to long, since the statement has no separate
        // integer bind.
        Integer index = entity.getIndex();
        if (index != null) {
            stmt.bindLong(3, index);
        }
 
        String remoteId = entity.getRemoteId();
        if (remoteId != null) {
            stmt.bindString(4, remoteId);
        }
 
        String remoteCustomId = entity.getRemoteCustomId();
        if (remoteCustomId != null) {
            stmt.bindString(5, remoteCustomId);
        }
 
        String barcodeId = entity.getBarcodeId();
        if (barcodeId != null) {
            stmt.bindString(6, barcodeId);
        }
 
        String globalId = entity.getGlobalId();
        if (globalId != null) {
            stmt.bindString(7, globalId);
        }
 
        String label = entity.getLabel();
        if (label != null) {
            stmt.bindString(8, label);
        }
 
        String secondaryLabel = entity.getSecondaryLabel();
        if (secondaryLabel != null) {
            stmt.bindString(9, secondaryLabel);
        }
 
        String description = entity.getDescription();
        if (description != null) {
            stmt.bindString(10, description);
        }
 
        String resourcePrefix = entity.getResourcePrefix();
        if (resourcePrefix != null) {
            stmt.bindString(11, resourcePrefix);
        }
 
        String valueFactor = entity.getValueFactor();
        if (valueFactor != null) {
            stmt.bindString(12, valueFactor);
        }
 
        String valueUnitCode = entity.getValueUnitCode();
        if (valueUnitCode != null) {
            stmt.bindString(13, valueUnitCode);
        }
 
        String valueUnitDescriptiveName = entity.getValueUnitDescriptiveName();
        if (valueUnitDescriptiveName != null) {
            stmt.bindString(14, valueUnitDescriptiveName);
        }
 
        String extras = entity.getExtras();
        if (extras != null) {
            stmt.bindString(15, extras);
        }
        // Booleans are written as 1 or 0 to satisfy the NOT NULL INTEGER columns; readEntity turns
        // any non-zero value back into true.
        stmt.bindLong(16, entity.getDeleted() ? 1L: 0L);
        stmt.bindLong(17, entity.getReadonly() ? 1L: 0L);
 
        Long accountId = entity.getAccountId();
        if (accountId != null) {
            stmt.bindLong(18, accountId);
        }
 
        Long parentId = entity.getParentId();
        if (parentId != null) {
            stmt.bindLong(19, parentId);
        }
 
        Integer subType = entity.getSubType();
        if (subType != null) {
            stmt.bindLong(20, subType);
        }
 
        // Dates are bound as epoch milliseconds; a Date 1500 ms after the epoch is stored as 1500
        // and rebuilt by readEntity as new Date(1500).
        java.util.Date availabilityStartDate = entity.getAvailabilityStartDate();
        if (availabilityStartDate != null) {
            stmt.bindLong(21, availabilityStartDate.getTime());
        }
 
        java.util.Date availabilityEndDate = entity.getAvailabilityEndDate();
        if (availabilityEndDate != null) {
            stmt.bindLong(22, availabilityEndDate.getTime());
        }
 
        Long itemTypeMask = entity.getItemTypeMask();
        if (itemTypeMask != null) {
            stmt.bindLong(23, itemTypeMask);
        }
 
        String categoryLabel = entity.getCategoryLabel();
        if (categoryLabel != null) {
            stmt.bindString(24, categoryLabel);
        }
 
        String constraints = entity.getConstraints();
        if (constraints != null) {
            stmt.bindString(25, constraints);
        }
 
        String cardType = entity.getCardType();
        if (cardType != null) {
            stmt.bindString(26, cardType);
        }
 
        String cardNumber = entity.getCardNumber();
        if (cardNumber != null) {
            stmt.bindString(27, cardNumber);
        }
 
        String currency = entity.getCurrency();
        if (currency != null) {
            stmt.bindString(28, currency);
        }
 
        Integer tripExpenseCategories = entity.getTripExpenseCategories();
        if (tripExpenseCategories != null) {
            // Parameter 29, the last of the row, matching tripExpenseCategories' ordinal 28.
            stmt.bindLong(29, tripExpenseCategories);
        }
    }

    /**
     * Same binding as the DatabaseStatement overload but on a raw Android SQLiteStatement; the two
     * must stay index-for-index identical, or rows written through one path would read back
     * differently.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, Enumerator entity) {
        // Cleared for the same reason as in the other overload: skipped nulls must not inherit
        // earlier values.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getType());
 
        Integer index = entity.getIndex();
        if (index != null) {
            stmt.bindLong(3, index);
        }
 
        String remoteId = entity.getRemoteId();
        if (remoteId != null) {
            stmt.bindString(4, remoteId);
        }
 
        String remoteCustomId = entity.getRemoteCustomId();
        if (remoteCustomId != null) {
            stmt.bindString(5, remoteCustomId);
        }
 
        String barcodeId = entity.getBarcodeId();
        if (barcodeId != null) {
            stmt.bindString(6, barcodeId);
        }
 
        String globalId = entity.getGlobalId();
        if (globalId != null) {
            stmt.bindString(7, globalId);
        }
 
        String label = entity.getLabel();
        if (label != null) {
            stmt.bindString(8, label);
        }
 
        String secondaryLabel = entity.getSecondaryLabel();
        if (secondaryLabel != null) {
            stmt.bindString(9, secondaryLabel);
        }
 
        String description = entity.getDescription();
        if (description != null) {
            stmt.bindString(10, description);
        }
 
        String resourcePrefix = entity.getResourcePrefix();
        if (resourcePrefix != null) {
            stmt.bindString(11, resourcePrefix);
        }
 
        String valueFactor = entity.getValueFactor();
        if (valueFactor != null) {
            stmt.bindString(12, valueFactor);
        }
 
        String valueUnitCode = entity.getValueUnitCode();
        if (valueUnitCode != null) {
            stmt.bindString(13, valueUnitCode);
        }
 
        String valueUnitDescriptiveName = entity.getValueUnitDescriptiveName();
        if (valueUnitDescriptiveName != null) {
            stmt.bindString(14, valueUnitDescriptiveName);
        }
 
        String extras = entity.getExtras();
        if (extras != null) {
            stmt.bindString(15, extras);
        }
        // Same 1/0 encoding as the other overload.
        stmt.bindLong(16, entity.getDeleted() ? 1L: 0L);
        stmt.bindLong(17, entity.getReadonly() ? 1L: 0L);
 
        Long accountId = entity.getAccountId();
        if (accountId != null) {
            stmt.bindLong(18, accountId);
        }
 
        Long parentId = entity.getParentId();
        if (parentId != null) {
            stmt.bindLong(19, parentId);
        }
 
        Integer subType = entity.getSubType();
        if (subType != null) {
            stmt.bindLong(20, subType);
        }
 
        // Epoch milliseconds, as in the other overload.
        java.util.Date availabilityStartDate = entity.getAvailabilityStartDate();
        if (availabilityStartDate != null) {
            stmt.bindLong(21, availabilityStartDate.getTime());
        }
 
        java.util.Date availabilityEndDate = entity.getAvailabilityEndDate();
        if (availabilityEndDate != null) {
            stmt.bindLong(22, availabilityEndDate.getTime());
        }
 
        Long itemTypeMask = entity.getItemTypeMask();
        if (itemTypeMask != null) {
            stmt.bindLong(23, itemTypeMask);
        }
 
        String categoryLabel = entity.getCategoryLabel();
        if (categoryLabel != null) {
            stmt.bindString(24, categoryLabel);
        }
 
        String constraints = entity.getConstraints();
        if (constraints != null) {
            stmt.bindString(25, constraints);
        }
 
        String cardType = entity.getCardType();
        if (cardType != null) {
            stmt.bindString(26, cardType);
        }
 
        String cardNumber = entity.getCardNumber();
        if (cardNumber != null) {
            stmt.bindString(27, cardNumber);
        }
 
        String currency = entity.getCurrency();
        if (currency != null) {
            stmt.bindString(28, currency);
        }
 
        Integer tripExpenseCategories = entity.getTripExpenseCategories();
        if (tripExpenseCategories != null) {
            stmt.bindLong(29, tripExpenseCategories);
        }
    }

    /**
     * Runs AbstractDao's attach step first, then gives the entity this DAO's session, which is
     * null when the single-argument constructor was used.
     */
    @Override
    protected final void attachEntity(Enumerator entity) {
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    /**
     * Reads the primary key from column offset + 0 and returns null for a NULL _id; the offset
     * lets the key be taken from any column group of a joined row.
     */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Enumerator readEntity(Cursor cursor, int offset) {
        // Builds a new entity from the columns starting at offset; the arguments are positional,
        // so their order must follow the constructor's parameters and the column ordinals, and
        // every column except type, deleted and readonly may be NULL and then yields a null field.
        Enumerator entity = new Enumerator( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getInt(offset + 1), // type
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // index
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // remoteId
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // remoteCustomId
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // barcodeId
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // globalId
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // label
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // secondaryLabel
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // description
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // resourcePrefix
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // valueFactor
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // valueUnitCode
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // valueUnitDescriptiveName
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // extras
            cursor.getShort(offset + 15) != 0, // deleted
            cursor.getShort(offset + 16) != 0, // readonly
            cursor.isNull(offset + 17) ? null : cursor.getLong(offset + 17), // accountId
            cursor.isNull(offset + 18) ? null : cursor.getLong(offset + 18), // parentId
            cursor.isNull(offset + 19) ? null : cursor.getInt(offset + 19), // subType
            cursor.isNull(offset + 20) ? null : new java.util.Date(cursor.getLong(offset + 20)), // availabilityStartDate
            cursor.isNull(offset + 21) ? null : new java.util.Date(cursor.getLong(offset + 21)), // availabilityEndDate
            cursor.isNull(offset + 22) ? null : cursor.getLong(offset + 22), // itemTypeMask
            cursor.isNull(offset + 23) ? null : cursor.getString(offset + 23), // categoryLabel
            cursor.isNull(offset + 24) ? null : cursor.getString(offset + 24), // constraints
            cursor.isNull(offset + 25) ? null : cursor.getString(offset + 25), // cardType
            cursor.isNull(offset + 26) ? null : cursor.getString(offset + 26), // cardNumber
            cursor.isNull(offset + 27) ? null : cursor.getString(offset + 27), // currency
            cursor.isNull(offset + 28) ? null : cursor.getInt(offset + 28) // tripExpenseCategories
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Enumerator entity, int offset) {
        // Overwrites each field of an existing entity from the row instead of creating a new one,
        // so the same instance is refreshed; the column mapping matches the constructor-based
        // readEntity above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setType(cursor.getInt(offset + 1));
        entity.setIndex(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setRemoteId(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setRemoteCustomId(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setBarcodeId(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setGlobalId(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setLabel(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setSecondaryLabel(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setDescription(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setResourcePrefix(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setValueFactor(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setValueUnitCode(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setValueUnitDescriptiveName(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setExtras(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        // The 1 or 0 written by bindValues reads back as true or false; any other non-zero value
        // also reads as true.
        entity.setDeleted(cursor.getShort(offset + 15) != 0);
        entity.setReadonly(cursor.getShort(offset + 16) != 0);
        entity.setAccountId(cursor.isNull(offset + 17) ? null : cursor.getLong(offset + 17));
        entity.setParentId(cursor.isNull(offset + 18) ? null : cursor.getLong(offset + 18));
        entity.setSubType(cursor.isNull(offset + 19) ? null : cursor.getInt(offset + 19));
        // A NULL date column yields a null Date rather than the epoch.
        entity.setAvailabilityStartDate(cursor.isNull(offset + 20) ? null : new java.util.Date(cursor.getLong(offset + 20)));
        entity.setAvailabilityEndDate(cursor.isNull(offset + 21) ? null : new java.util.Date(cursor.getLong(offset + 21)));
        entity.setItemTypeMask(cursor.isNull(offset + 22) ? null : cursor.getLong(offset + 22));
        entity.setCategoryLabel(cursor.isNull(offset + 23) ? null : cursor.getString(offset + 23));
        entity.setConstraints(cursor.isNull(offset + 24) ? null : cursor.getString(offset + 24));
        entity.setCardType(cursor.isNull(offset + 25) ? null : cursor.getString(offset + 25));
        entity.setCardNumber(cursor.isNull(offset + 26) ? null : cursor.getString(offset + 26));
        entity.setCurrency(cursor.isNull(offset + 27) ? null : cursor.getString(offset + 27));
        entity.setTripExpenseCategories(cursor.isNull(offset + 28) ? null : cursor.getInt(offset + 28));
    }
    
    /**
     * After an insert, stores the row id SQLite assigned into the entity and returns it as the
     * key, so an entity inserted with a null id leaves with one; the first row of an empty table,
     * for example, gets 1.
     */
    @Override
    protected final Long updateKeyAfterInsert(Enumerator entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }
    
    /**
     * Tolerates null: a null entity gives a null key instead of an exception.
     */
    @Override
    public Long getKey(Enumerator entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /**
     * True once the entity has an id, whether set by the caller or by updateKeyAfterInsert; unlike
     * getKey it calls getId on the entity directly.
     */
    @Override
    public boolean hasKey(Enumerator entity) {
        return entity.getId() != null;
    }

    /**
     * Returning true tells AbstractDao that rows of this table may be updated in place, not only
     * inserted and deleted.
     */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
    /**
     * Cache for the joined SELECT prefix, built on first use by getSelectDeep.
     */
    private String selectDeep;
    
    /**
     * Builds once and caches the prefix of the deep query: all columns of this row as T, then the
     * account as T0, then the parent enumerator as T1; loadCurrentDeep reads them back in exactly
     * this order, so the two must change together.
     */
    protected String getSelectDeep() {
        if (selectDeep == null) {
            StringBuilder builder = new StringBuilder("SELECT ");
            SqlUtils.appendColumns(builder, "T", getAllColumns());
            // The commas separate the three column groups written by appendColumns.
            builder.append(',');
            SqlUtils.appendColumns(builder, "T0", daoSession.getAbaCliKAccountDao().getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T1", daoSession.getEnumeratorDao().getAllColumns());
            builder.append(" FROM ENUMERATOR T");
            // LEFT JOINs keep rows that have no account or no parent; the joined columns then come
            // back NULL.
            builder.append(" LEFT JOIN ACCOUNT T0 ON T.\"ACCOUNT_ID\"=T0.\"_id\"");
            builder.append(" LEFT JOIN ENUMERATOR T1 ON T.\"PARENT_ID\"=T1.\"_id\"");
            // Trailing space so callers can append WHERE directly, as loadDeep and queryDeep do.
            builder.append(' ');
            selectDeep = builder.toString();
        }
        return selectDeep;
    }
    
    /**
     * Reads one joined row as three groups: this entity from offset 0, then the account, then the
     * parent. With 29 columns here and, say, 10 account columns, the account starts at offset 29
     * and the parent at 39.
     */
    protected Enumerator loadCurrentDeep(Cursor cursor, boolean lock) {
        // lock tells loadCurrent whether to lock the identity scope itself; loadAllDeepFromCursor
        // passes false because it already holds the lock.
        Enumerator entity = loadCurrent(cursor, 0, lock);
        int offset = getAllColumns().length;

        entity.setAccount(loadCurrentOther(daoSession.getAbaCliKAccountDao(), cursor, offset));
        // Moves past the account columns so the parent is read from where getSelectDeep placed T1.
        offset += daoSession.getAbaCliKAccountDao().getAllColumns().length;

        // The parent is read through the ENUMERATOR DAO, so its columns are laid out exactly like
        // the T group.
        Enumerator parent = loadCurrentOther(daoSession.getEnumeratorDao(), cursor, offset);
        entity.setParent(parent);

        return entity;    
    }

    /**
     * Loads one entity with its account and parent by primary key; returns null for a null key or
     * when no row matches.
     */
    public Enumerator loadDeep(Long key) {
        // Throws unless the table has exactly one primary key column, which the single-value WHERE
        // below relies on.
        assertSinglePk();
        if (key == null) {
            return null;
        }

        StringBuilder builder = new StringBuilder(getSelectDeep());
        builder.append("WHERE ");
        // Appends T."_id"=? so the key is matched on the main table's alias, not on the joined T0
        // or T1 ids.
        SqlUtils.appendColumnsEqValue(builder, "T", getPkColumns());
        String sql = builder.toString();
        
        // The key travels as a string selection argument; for key 42 the query runs with the
        // arguments {"42"}.
        String[] keyArray = new String[] { key.toString() };
        Cursor cursor = db.rawQuery(sql, keyArray);
        
        try {
            boolean available = cursor.moveToFirst();
            if (!available) {
                return null;
            } else if (!cursor.isLast()) {
                // The lookup is by primary key, so a second row is treated as an error and
                // reported with the row count.
                throw new IllegalStateException("Expected unique result, but count was " + cursor.getCount());
            }
            // lock is true here because no outer batch holds the identity scope lock for this
            // single read.
            return loadCurrentDeep(cursor, true);
        } finally {
            // Closed in finally so the cursor is released on an empty result and when an exception
            // is thrown.
            cursor.close();
        }
    }
    
    /** Reads all available rows from the given cursor and returns a list of new Enumerator objects. */
    public List<Enumerator> loadAllDeepFromCursor(Cursor cursor) {
        // Sizes the list to the row count up front; an empty cursor returns an empty list without
        // touching the identity scope. The cursor is left open for the caller.
        int count = cursor.getCount();
        List<Enumerator> list = new ArrayList<Enumerator>(count);
        
        if (cursor.moveToFirst()) {
            // Locks the identity scope once for the whole batch and reserves room for count
            // entries, which is why each row is then loaded with lock false.
            if (identityScope != null) {
                identityScope.lock();
                identityScope.reserveRoom(count);
            }
            try {
                do {
                    list.add(loadCurrentDeep(cursor, false));
                } while (cursor.moveToNext());
            } finally {
                // Unlocked in finally so a failure on one row does not leave the scope locked.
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
    protected List<Enumerator> loadDeepAllAndCloseCursor(Cursor cursor) {
        try {
            return loadAllDeepFromCursor(cursor);
        } finally {
            cursor.close();
        }
    }
    

    /** A raw-style query where you can pass any WHERE clause and arguments. */
    public List<Enumerator> queryDeep(String where, String... selectionArg) {
        // where is appended straight after the join prefix, so it must start with WHERE or another
        // clause and name this table's columns through T, as in queryDeep("WHERE T.\"TYPE\"=?",
        // "3"); the arguments are bound by rawQuery rather than pasted into the SQL.
        Cursor cursor = db.rawQuery(getSelectDeep() + where, selectionArg);
        return loadDeepAllAndCloseCursor(cursor);
    }
 
}
