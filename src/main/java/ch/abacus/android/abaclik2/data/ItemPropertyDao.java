/*
 * Maps ItemProperty objects to the five columns of the ITEM_PROPERTY table, using the same bind,
 * read and attach steps as the other entity DAOs. The unique index on ITEM_ID and PROPERTY_ID
 * allows at most one row for each property of an item; a second insert of the same pair fails with
 * a SQLite constraint error. Bind positions, Properties ordinals and cursor offsets must change
 * together. _queryItem_Properties lists the rows of one item through a single cached query.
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
 * DAO for table "ITEM_PROPERTY".
 */
public class ItemPropertyDao extends AbstractDao<ItemProperty, Long> {

    public static final String TABLENAME = "ITEM_PROPERTY";

    /**
     * Properties of entity ItemProperty.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property ItemId = new Property(1, Long.class, "itemId", false, "ITEM_ID");
        /**
         * A primitive long, so the column is NOT NULL; setProperty likewise refuses a null
         * Enumerator.
         */
        public final static Property PropertyId = new Property(2, long.class, "propertyId", false, "PROPERTY_ID");
        public final static Property Type = new Property(3, int.class, "type", false, "TYPE");
        /**
         * Always stored as text; the Type column tells how that text is to be read.
         */
        public final static Property Value = new Property(4, String.class, "value", false, "VALUE");
    }

    /**
     * Stays null with the one-argument constructor, which leaves loaded entities detached.
     */
    private DaoSession daoSession;

    /**
     * Built on first use and kept for all later calls; _queryItem_Properties guards its creation
     * with synchronized(this).
     */
    private Query<ItemProperty> item_PropertiesQuery;

    public ItemPropertyDao(DaoConfig config) {
        super(config);
    }
    
    public ItemPropertyDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // The same prefix goes on the table and on the index, so a repeated call with ifNotExists
        // true fails on neither.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // SQLite treats NULLs as distinct in a unique index, so rows with a null ITEM_ID never
        // collide with one another.
        db.execSQL("CREATE TABLE " + constraint + "\"ITEM_PROPERTY\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"ITEM_ID\" INTEGER," + // 1: itemId
                "\"PROPERTY_ID\" INTEGER NOT NULL ," + // 2: propertyId
                "\"TYPE\" INTEGER NOT NULL ," + // 3: type
                "\"VALUE\" TEXT);"); // 4: value
        // Add Indexes
        db.execSQL("CREATE UNIQUE INDEX " + constraint + "IDX_ITEM_PROPERTY_ITEM_ID_PROPERTY_ID ON \"ITEM_PROPERTY\"" +
                " (\"ITEM_ID\",\"PROPERTY_ID\");");
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"ITEM_PROPERTY\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, ItemProperty entity) {
        // Clearing is needed because the statement is reused and null fields skip their bind;
        // otherwise the previous entity's values would remain.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Long itemId = entity.getItemId();
        if (itemId != null) {
            stmt.bindLong(2, itemId);
        }
        // Bound without a null check because both fields are primitives; a field never set is
        // written as 0.
        stmt.bindLong(3, entity.getPropertyId());
        stmt.bindLong(4, entity.getType());
 
        String value = entity.getValue();
        if (value != null) {
            stmt.bindString(5, value);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, ItemProperty entity) {
        // Mirrors the DatabaseStatement variant above; the two must stay identical.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Long itemId = entity.getItemId();
        if (itemId != null) {
            stmt.bindLong(2, itemId);
        }
        stmt.bindLong(3, entity.getPropertyId());
        stmt.bindLong(4, entity.getType());
 
        String value = entity.getValue();
        if (value != null) {
            stmt.bindString(5, value);
        }
    }

    @Override
    protected final void attachEntity(ItemProperty entity) {
        super.attachEntity(entity);
        // Gives the entity its session, which makes both lazy lookups, getItem and getProperty,
        // usable.
        entity.__setDaoSession(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public ItemProperty readEntity(Cursor cursor, int offset) {
        // PROPERTY_ID and TYPE are read directly because they are NOT NULL; ITEM_ID and VALUE go
        // through isNull so that NULL becomes Java null.
        ItemProperty entity = new ItemProperty( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // itemId
            cursor.getLong(offset + 2), // propertyId
            cursor.getInt(offset + 3), // type
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4) // value
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, ItemProperty entity, int offset) {
        // Overwrites every field of an existing instance, in the same column order as the
        // constructor form above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setItemId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setPropertyId(cursor.getLong(offset + 2));
        entity.setType(cursor.getInt(offset + 3));
        entity.setValue(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(ItemProperty entity, long rowId) {
        // Copies the new row id into the entity so that later update or delete calls can find its
        // row.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(ItemProperty entity) {
        // A null entity yields a null key here instead of throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(ItemProperty entity) {
        // The entity must not be null; only a null id counts as having no key.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true lets update rewrite existing rows.
        return true;
    }
    
    /** Internal query to resolve the "properties" to-many relationship of Item. */
    public List<ItemProperty> _queryItem_Properties(Long itemId) {
        // The query is built once with a placeholder parameter; forCurrentThread below gives each
        // thread its own instance before the parameter is set, so concurrent calls for different
        // items do not interfere.
        synchronized (this) {
            if (item_PropertiesQuery == null) {
                QueryBuilder<ItemProperty> queryBuilder = queryBuilder();
                queryBuilder.where(Properties.ItemId.eq(null));
                item_PropertiesQuery = queryBuilder.build();
            }
        }
        Query<ItemProperty> query = item_PropertiesQuery.forCurrentThread();
        query.setParameter(0, itemId);
        return query.list();
    }

}
