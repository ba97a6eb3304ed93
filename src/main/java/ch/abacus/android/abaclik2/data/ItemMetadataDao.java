/*
 * Maps ItemMetadata objects to rows of the ITEM_METADATA table for greenDAO's AbstractDao, which
 * calls bindValues when it writes a row and readKey or readEntity when it reads one. Column order
 * is fixed in three places that must change together: the Properties ordinals 0 to 7, the bind
 * positions (ordinal plus one) and the cursor reads (offset plus ordinal). Each loaded entity is
 * handed the DaoSession so its lazy getItem and its own update, delete and refresh calls work.
 * _queryItem_Metadata lists the rows of one item through a single cached query.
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
 * DAO for table "ITEM_METADATA".
 */
public class ItemMetadataDao extends AbstractDao<ItemMetadata, Long> {

    public static final String TABLENAME = "ITEM_METADATA";

    /**
     * Properties of entity ItemMetadata.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first Property argument is the column ordinal used by the cursor reads below, and
         * the true flag marks _id as the primary key.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property ItemId = new Property(1, Long.class, "itemId", false, "ITEM_ID");
        /**
         * A primitive int, so the column is NOT NULL; it holds the id of an ItemMetadata.Type
         * constant.
         */
        public final static Property Type = new Property(2, int.class, "type", false, "TYPE");
        /**
         * Stored as an INTEGER of milliseconds from Date.getTime and rebuilt with new Date(long)
         * when read.
         */
        public final static Property Date = new Property(3, java.util.Date.class, "date", false, "DATE");
        public final static Property Source = new Property(4, Integer.class, "source", false, "SOURCE");
        public final static Property UserName = new Property(5, String.class, "userName", false, "USER_NAME");
        public final static Property Location = new Property(6, String.class, "location", false, "LOCATION");
        /**
         * Stored as the integer 1 or 0 because SQLite has no boolean column type.
         */
        public final static Property Local = new Property(7, boolean.class, "local", false, "LOCAL");
    }

    /**
     * Stays null when the one-argument constructor is used; attachEntity then passes null, and the
     * entity's update, delete and refresh throw DaoException.
     */
    private DaoSession daoSession;

    /**
     * Built on first use and kept for all later calls; _queryItem_Metadata guards its creation
     * with synchronized(this).
     */
    private Query<ItemMetadata> item_MetadataQuery;

    public ItemMetadataDao(DaoConfig config) {
        super(config);
    }
    
    public ItemMetadataDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // The same prefix goes on the table and on the index, so a repeated call with ifNotExists
        // true fails on neither.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // With AUTOINCREMENT, a row inserted without an id gets a new row id, which
        // updateKeyAfterInsert copies back. The ITEM_ID index serves the per-item lookup in
        // _queryItem_Metadata.
        db.execSQL("CREATE TABLE " + constraint + "\"ITEM_METADATA\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"ITEM_ID\" INTEGER," + // 1: itemId
                "\"TYPE\" INTEGER NOT NULL ," + // 2: type
                "\"DATE\" INTEGER," + // 3: date
                "\"SOURCE\" INTEGER," + // 4: source
                "\"USER_NAME\" TEXT," + // 5: userName
                "\"LOCATION\" TEXT," + // 6: location
                "\"LOCAL\" INTEGER NOT NULL );"); // 7: local
        // Add Indexes
        db.execSQL("CREATE INDEX " + constraint + "IDX_ITEM_METADATA_ITEM_ID ON \"ITEM_METADATA\"" +
                " (\"ITEM_ID\");");
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // SQLite also drops the ITEM_ID index together with its table.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"ITEM_METADATA\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, ItemMetadata entity) {
        // The statement is reused, and a null field skips its bind; without clearing, that slot
        // would keep the previous entity's value instead of becoming NULL.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // A null id leaves slot 1 NULL, so SQLite assigns the row id itself.
            stmt.bindLong(1, id);
        }
 
        Long itemId = entity.getItemId();
        if (itemId != null) {
            stmt.bindLong(2, itemId);
        }
        stmt.bindLong(3, entity.getType());
 
        java.util.Date date = entity.getDate();
        if (date != null) {
            // For example, a Date 1500 ms after the epoch is stored as 1500.
            stmt.bindLong(4, date.getTime());
        }
 
        Integer source = entity.getSource();
        if (source != null) {
            stmt.bindLong(5, source);
        }
 
        String userName = entity.getUserName();
        if (userName != null) {
            stmt.bindString(6, userName);
        }
 
        String location = entity.getLocation();
        if (location != null) {
            stmt.bindString(7, location);
        }
        // readEntity treats any nonzero value as true.
        stmt.bindLong(8, entity.getLocal() ? 1L: 0L);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, ItemMetadata entity) {
        // Same bindings for Android's own SQLiteStatement; any change to the DatabaseStatement
        // variant above must be repeated here.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Long itemId = entity.getItemId();
        if (itemId != null) {
            stmt.bindLong(2, itemId);
        }
        stmt.bindLong(3, entity.getType());
 
        java.util.Date date = entity.getDate();
        if (date != null) {
            stmt.bindLong(4, date.getTime());
        }
 
        Integer source = entity.getSource();
        if (source != null) {
            stmt.bindLong(5, source);
        }
 
        String userName = entity.getUserName();
        if (userName != null) {
            stmt.bindString(6, userName);
        }
 
        String location = entity.getLocation();
        if (location != null) {
            stmt.bindString(7, location);
        }
        stmt.bindLong(8, entity.getLocal() ? 1L: 0L);
    }

    @Override
    protected final void attachEntity(ItemMetadata entity) {
        super.attachEntity(entity);
        // Gives the entity its session after the base handling, which makes getItem and the
        // entity's own update, delete and refresh usable.
        entity.__setDaoSession(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The offset lets these columns start partway through a wider cursor row; the key is the
        // first of them.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public ItemMetadata readEntity(Cursor cursor, int offset) {
        // Nullable columns are checked with isNull so they come back as Java null instead of 0.
        // For example, a NULL SOURCE gives source null, so getSourceEnum returns null. TYPE and
        // LOCAL are NOT NULL and are read directly.
        ItemMetadata entity = new ItemMetadata( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // itemId
            cursor.getInt(offset + 2), // type
            cursor.isNull(offset + 3) ? null : new java.util.Date(cursor.getLong(offset + 3)), // date
            cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4), // source
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // userName
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // location
            cursor.getShort(offset + 7) != 0 // local
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, ItemMetadata entity, int offset) {
        // Overwrites every field of an existing instance in place, in the same column order as the
        // constructor form above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setItemId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setType(cursor.getInt(offset + 2));
        entity.setDate(cursor.isNull(offset + 3) ? null : new java.util.Date(cursor.getLong(offset + 3)));
        entity.setSource(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
        entity.setUserName(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setLocation(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setLocal(cursor.getShort(offset + 7) != 0);
     }
    
    @Override
    protected final Long updateKeyAfterInsert(ItemMetadata entity, long rowId) {
        // Copies the new row id into the entity so that later update or delete calls can find its
        // row.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(ItemMetadata entity) {
        // A null entity yields a null key here instead of throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(ItemMetadata entity) {
        // The entity must not be null; only a null id counts as having no key.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true lets update rewrite existing rows.
        return true;
    }
    
    /** Internal query to resolve the "metadata" to-many relationship of Item. */
    public List<ItemMetadata> _queryItem_Metadata(Long itemId) {
        // The query is built once with a placeholder parameter that each call replaces; the lock
        // keeps two threads from building it at the same time.
        synchronized (this) {
            if (item_MetadataQuery == null) {
                QueryBuilder<ItemMetadata> queryBuilder = queryBuilder();
                queryBuilder.where(Properties.ItemId.eq(null));
                item_MetadataQuery = queryBuilder.build();
            }
        }
        // forCurrentThread gives each thread its own query instance, so setting the parameter on
        // one thread cannot change a list running on another. For example, itemId 42 lists the
        // rows whose ITEM_ID is 42.
        Query<ItemMetadata> query = item_MetadataQuery.forCurrentThread();
        query.setParameter(0, itemId);
        return query.list();
    }

}
