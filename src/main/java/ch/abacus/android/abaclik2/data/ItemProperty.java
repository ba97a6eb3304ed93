package ch.abacus.android.abaclik2.data;

import javax.persistence.Transient;

import org.greenrobot.greendao.DaoException;

/**
 * Entity mapped to table "ITEM_PROPERTY".
 */
public class ItemProperty {

    // KEEP FIELDS - put your custom fields here
    /**
     * The type of the stored value text; the stored type column holds the id.
     */
    public enum Type {
        STRING(0),
        DECIMAL(1),
        BOOLEAN(2),
        ENUMERATOR(3);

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
    // KEEP FIELDS END

    private Long id;
    private Long itemId;
    private long propertyId;
    private int type;
    private String value;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient ItemPropertyDao myDao;

    private Item item;
    private transient Long item__resolvedKey;

    private Enumerator property;
    private transient Long property__resolvedKey;

    public ItemProperty() {
    }

    public ItemProperty(Long id) {
        this.id = id;
    }

    public ItemProperty(Long id, Long itemId, long propertyId, int type, String value) {
        this.id = id;
        this.itemId = itemId;
        this.propertyId = propertyId;
        this.type = type;
        this.value = value;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getItemPropertyDao() : null;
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

    public long getPropertyId() {
        return propertyId;
    }

    public void setPropertyId(long propertyId) {
        this.propertyId = propertyId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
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

    /** To-one relationship, resolved on first access. */
    public Enumerator getProperty() {
        long __key = this.propertyId;
        if (property__resolvedKey == null || !property__resolvedKey.equals(__key)) {
            __throwIfDetached();
            EnumeratorDao targetDao = daoSession.getEnumeratorDao();
            Enumerator propertyNew = targetDao.load(__key);
            synchronized (this) {
                property = propertyNew;
                property__resolvedKey = __key;
            }
        }
        return property;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void setProperty(Enumerator property) {
        if (property == null) {
            throw new DaoException("To-one property 'propertyId' has not-null constraint; cannot set to-one to null");
        }
        synchronized (this) {
            this.property = property;
            propertyId = property.getId();
            property__resolvedKey = propertyId;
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
    // KEEP METHODS END

}
