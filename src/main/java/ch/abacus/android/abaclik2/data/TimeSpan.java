/*
 * Holds one TIME_SPAN row: a required item id, four optional timestamps and two optional integers.
 * Once a DaoSession is attached through __setDaoSession, getItem lazily loads the related Item and
 * caches it against the item id it was loaded for. delete, update and refresh forward to the
 * session's TimeSpanDao. Without a session these calls throw DaoException, and setItem keeps the
 * cached Item and itemId in step.
 */
package ch.abacus.android.abaclik2.data;

import org.greenrobot.greendao.DaoException;

/**
 * Entity mapped to table "TIME_SPAN".
 */
public class TimeSpan {

    private Long id;
    /**
     * Primitive and backed by a NOT NULL column, so a time span always points at some item id; it
     * is 0 until set.
     */
    private long itemId;
    private java.util.Date start;
    private java.util.Date end;
    private java.util.Date startedAt;
    private java.util.Date stoppedAt;
    private Integer startedBy;
    private Integer stoppedBy;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient TimeSpanDao myDao;

    /**
     * Cache for getItem, valid only while item__resolvedKey equals itemId.
     */
    private Item item;
    private transient Long item__resolvedKey;

    public TimeSpan() {
    }

    public TimeSpan(Long id) {
        this.id = id;
    }

    public TimeSpan(Long id, long itemId, java.util.Date start, java.util.Date end, java.util.Date startedAt, java.util.Date stoppedAt, Integer startedBy, Integer stoppedBy) {
        this.id = id;
        this.itemId = itemId;
        this.start = start;
        this.end = end;
        this.startedAt = startedAt;
        this.stoppedAt = stoppedAt;
        this.startedBy = startedBy;
        this.stoppedBy = stoppedBy;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // Both fields are set together. A null session also clears myDao, which __throwIfDetached
        // treats as detached, and getItem reads daoSession only after that check passes.
        myDao = daoSession != null ? daoSession.getTimeSpanDao() : null;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public long getItemId() {
        return itemId;
    }

    public void setItemId(long itemId) {
        this.itemId = itemId;
    }

    public java.util.Date getStart() {
        return start;
    }

    public void setStart(java.util.Date start) {
        this.start = start;
    }

    public java.util.Date getEnd() {
        return end;
    }

    public void setEnd(java.util.Date end) {
        this.end = end;
    }

    public java.util.Date getStartedAt() {
        return startedAt;
    }

    public void setStartedAt(java.util.Date startedAt) {
        this.startedAt = startedAt;
    }

    public java.util.Date getStoppedAt() {
        return stoppedAt;
    }

    public void setStoppedAt(java.util.Date stoppedAt) {
        this.stoppedAt = stoppedAt;
    }

    public Integer getStartedBy() {
        return startedBy;
    }

    public void setStartedBy(Integer startedBy) {
        this.startedBy = startedBy;
    }

    public Integer getStoppedBy() {
        return stoppedBy;
    }

    public void setStoppedBy(Integer stoppedBy) {
        this.stoppedBy = stoppedBy;
    }

    /** To-one relationship, resolved on first access. */
    public Item getItem() {
        long __key = this.itemId;
        // Reloads whenever itemId has changed since the last load. For example, with the cache
        // holding id 4, calling setItemId(9) makes the keys differ, so the Item for 9 is loaded.
        // The load runs outside the lock and only the two assignments are guarded, so the cached
        // pair is never half-written.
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
        // Null is rejected because itemId is a primitive backed by a NOT NULL column.
        if (item == null) {
            throw new DaoException("To-one property 'itemId' has not-null constraint; cannot set to-one to null");
        }
        // The item's id is copied and recorded as the resolved key, so the next getItem returns
        // this object without a database load.
        synchronized (this) {
            this.item = item;
            itemId = item.getId();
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

}
