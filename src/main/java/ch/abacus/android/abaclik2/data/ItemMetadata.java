package ch.abacus.android.abaclik2.data;

import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;
import javax.persistence.Transient;

import org.greenrobot.greendao.DaoException;

/**
 * Entity mapped to table "ITEM_METADATA".
 */
public class ItemMetadata {

    // KEEP FIELDS - put your custom fields here
    /**
     * What an entry records; the stored type column holds the id.
     */
    public enum Type {
        CREATED(0),
        ANY_MODIFIED(1),
        START_TIME_CREATED(2),
        START_TIME_MODIFIED(3),
        END_TIME_CREATED(4),
        END_TIME_MODIFIED(5);

        /** The entries that come from the server's time records rather than from local edits. */
        public static final Set<Type> SERVER_METADATA = Collections.unmodifiableSet(EnumSet.of(
                START_TIME_CREATED, START_TIME_MODIFIED, END_TIME_CREATED, END_TIME_MODIFIED));

        public final int id;

        Type(int id) {
            this.id = id;
        }

        public static Type fromId(int id) {
            for (Type value : values()) {
                if (value.id == id) {
                    return value;
                }
            }
            return null;
        }
    }

    /**
     * Where a presence time was captured or changed; the stored source column holds the id.
     */
    public enum InOutSource {
        None(0, "None"),
        ERP(1, "ERP"),
        AbaClock(2, "AbaClock"),
        AbaEntry(3, "AbaEntry"),
        MyAbacus(4, "MyAbacus"),
        AbaConnect(5, "AbaConnect"),
        AbaClikManual(6, "AbaClik manual"),
        AbaClikTrigger(7, "AbaClik trigger"),
        AbaReconstruction(8, "AbaReconstruction"),
        AbaPoint(9, "AbaPoint");

        /** Times from these sources may still be changed in the app. */
        public static final Set<InOutSource> MUTABLE_IN_ABACLIK = Collections.unmodifiableSet(EnumSet.of(
                None, AbaClikManual, AbaClikTrigger));

        public final int id;
        public final String label;

        InOutSource(int id, String label) {
            this.id = id;
            this.label = label;
        }

        /** Returns null for an id without a constant. */
        public static InOutSource fromId(int id) {
            for (InOutSource value : values()) {
                if (value.id == id) {
                    return value;
                }
            }
            return null;
        }
    }
    // KEEP FIELDS END

    private Long id;
    private Long itemId;
    private int type;
    private java.util.Date date;
    private Integer source;
    private String userName;
    private String location;
    private boolean local;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient ItemMetadataDao myDao;

    private Item item;
    private transient Long item__resolvedKey;

    public ItemMetadata() {
    }

    public ItemMetadata(Long id) {
        this.id = id;
    }

    public ItemMetadata(Long id, Long itemId, int type, java.util.Date date, Integer source, String userName, String location, boolean local) {
        this.id = id;
        this.itemId = itemId;
        this.type = type;
        this.date = date;
        this.source = source;
        this.userName = userName;
        this.location = location;
        this.local = local;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getItemMetadataDao() : null;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getItemId() {
        return itemId;
    }

    public void setItemId(Long itemId) {
        this.itemId = itemId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public java.util.Date getDate() {
        return date;
    }

    public void setDate(java.util.Date date) {
        this.date = date;
    }

    public Integer getSource() {
        return source;
    }

    public void setSource(Integer source) {
        this.source = source;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public boolean getLocal() {
        return local;
    }

    public void setLocal(boolean local) {
        this.local = local;
    }

    /** To-one relationship, resolved on first access. */
    public Item getItem() {
        Long __key = this.itemId;
        if (item__resolvedKey == null || !item__resolvedKey.equals(__key)) {
            __throwIfDetached();
            ItemDao targetDao = daoSession.getItemDao();
            Item itemNew = targetDao.load(__key);
            synchronized (this) {
                item = itemNew;
                item__resolvedKey = __key;
            }
        }
        return item;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void setItem(Item item) {
        synchronized (this) {
            this.item = item;
            itemId = item == null ? null : item.getId();
            item__resolvedKey = itemId;
        }
    }

    /**
     * Convenient call for {@link org.greenrobot.greendao.AbstractDao#delete(Object)}.
     * Entity must attached to an entity context.
     */
    public void delete() {
        __throwIfDetached();
        myDao.delete(this);
    }

    /**
     * Convenient call for {@link org.greenrobot.greendao.AbstractDao#update(Object)}.
     * Entity must attached to an entity context.
     */
    public void update() {
        __throwIfDetached();
        myDao.update(this);
    }

    /**
     * Convenient call for {@link org.greenrobot.greendao.AbstractDao#refresh(Object)}.
     * Entity must attached to an entity context.
     */
    public void refresh() {
        __throwIfDetached();
        myDao.refresh(this);
    }

    private void __throwIfDetached() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
    }

    // KEEP METHODS - put your custom methods here
    @Transient
    public Type getTypeEnum() {
        return Type.fromId(type);
    }

    public void setTypeEnum(Type type) {
        this.type = type.id;
    }

    @Transient
    public InOutSource getSourceEnum() {
        return source != null ? InOutSource.fromId(source) : null;
    }

    public void setSourceEnum(InOutSource source) {
        this.source = source != null ? source.id : null;
    }
    // KEEP METHODS END

}
