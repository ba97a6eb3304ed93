/*
 * Holds one row of the LINK table, which ties a source Enumerator to a target Enumerator under an
 * integer type and an optional account. The scalar fields (accountId, sourceId, targetId) are what
 * gets stored. The object fields are lazily loaded caches, each paired with the key it was loaded
 * for, so changing an id through its setter makes the next getter load again. Loading relations
 * and the delete, update and refresh calls need the entity to be attached through __setDaoSession,
 * which LinkDao.attachEntity does. Without that they throw DaoException.
 */
package ch.abacus.android.abaclik2.data;

import org.greenrobot.greendao.DaoException;

/**
 * Entity mapped to table "LINK".
 */
public class Link {

    /**
     * Null until the row is inserted; LinkDao.updateKeyAfterInsert then stores the SQLite row id
     * here.
     */
    private Long id;
    /**
     * Nullable, matching the ACCOUNT_ID column, which has no NOT NULL constraint.
     */
    private Long accountId;
    private int type;
    /**
     * A primitive long, so it defaults to 0 and can never be null, matching the NOT NULL SOURCE_ID
     * column; targetId follows the same rule.
     */
    private long sourceId;
    private long targetId;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient LinkDao myDao;

    private AbaCliKAccount account;
    /**
     * Holds the accountId that account was last loaded for. A null value means nothing has been
     * resolved yet, so while accountId is null, every getAccount call takes the load path again.
     */
    private transient Long account__resolvedKey;

    private Enumerator source;
    private transient Long source__resolvedKey;

    private Enumerator target;
    private transient Long target__resolvedKey;

    public Link() {
    }

    public Link(Long id) {
        this.id = id;
    }

    public Link(Long id, Long accountId, int type, long sourceId, long targetId) {
        this.id = id;
        this.accountId = accountId;
        this.type = type;
        this.sourceId = sourceId;
        this.targetId = targetId;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // Passing a null session also clears myDao, which leaves the entity detached for both
        // relation loading and the active operations.
        myDao = daoSession != null ? daoSession.getLinkDao() : null;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getAccountId() {
        return accountId;
    }

    public void setAccountId(Long accountId) {
        this.accountId = accountId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getSourceId() {
        return sourceId;
    }

    public void setSourceId(long sourceId) {
        this.sourceId = sourceId;
    }

    public long getTargetId() {
        return targetId;
    }

    public void setTargetId(long targetId) {
        this.targetId = targetId;
    }

    /** To-one relationship, resolved on first access. */
    public AbaCliKAccount getAccount() {
        Long __key = this.accountId;
        // Loads again when nothing was resolved or when accountId changed since the last load. For
        // example, after a load for 5 followed by setAccountId(7), the key 7 no longer equals 5,
        // so account 7 is loaded.
        if (account__resolvedKey == null || !account__resolvedKey.equals(__key)) {
            __throwIfDetached();
            // daoSession is non-null here because __throwIfDetached passed, and the same
            // __setDaoSession call sets both myDao and daoSession.
            AbaCliKAccountDao targetDao = daoSession.getAbaCliKAccountDao();
            AbaCliKAccount accountNew = targetDao.load(__key);
            // Only the pair assignment is locked, so account and its resolved key are always
            // updated together, while the database load itself runs outside the lock.
            synchronized (this) {
                account = accountNew;
                account__resolvedKey = __key;
            }
        }
        return account;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void setAccount(AbaCliKAccount account) {
        synchronized (this) {
            this.account = account;
            // Keeps accountId and the cache key in step, so a following getAccount returns this
            // object without a database load, unless the id is null.
            accountId = account == null ? null : account.getId();
            account__resolvedKey = accountId;
        }
    }

    /** To-one relationship, resolved on first access. */
    public Enumerator getSource() {
        long __key = this.sourceId;
        // __key is autoboxed for equals, and Long.equals compares by value. For example, a
        // resolved key of 3 equals a sourceId of 3, so no reload happens.
        if (source__resolvedKey == null || !source__resolvedKey.equals(__key)) {
            __throwIfDetached();
            EnumeratorDao targetDao = daoSession.getEnumeratorDao();
            Enumerator sourceNew = targetDao.load(__key);
            synchronized (this) {
                source = sourceNew;
                source__resolvedKey = __key;
            }
        }
        return source;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void setSource(Enumerator source) {
        // Null is refused because sourceId is a primitive backed by a NOT NULL column, so there is
        // no way to store "no source".
        if (source == null) {
            throw new DaoException("To-one property 'sourceId' has not-null constraint; cannot set to-one to null");
        }
        synchronized (this) {
            this.source = source;
            // Updating the id and the cache key together means getSource will not load again for
            // this same id.
            sourceId = source.getId();
            source__resolvedKey = sourceId;
        }
    }

    /** To-one relationship, resolved on first access. */
    public Enumerator getTarget() {
        long __key = this.targetId;
        if (target__resolvedKey == null || !target__resolvedKey.equals(__key)) {
            __throwIfDetached();
            EnumeratorDao targetDao = daoSession.getEnumeratorDao();
            Enumerator targetNew = targetDao.load(__key);
            synchronized (this) {
                target = targetNew;
                target__resolvedKey = __key;
            }
        }
        return target;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void setTarget(Enumerator target) {
        if (target == null) {
            throw new DaoException("To-one property 'targetId' has not-null constraint; cannot set to-one to null");
        }
        synchronized (this) {
            this.target = target;
            targetId = target.getId();
            target__resolvedKey = targetId;
        }
    }

    /**
     * Convenient call for {@link org.greenrobot.greendao.AbstractDao#delete(Object)}.
     * Entity must attached to an entity context.
     */
    public void delete() {
        // Checks attachment first, so a detached entity fails with DaoException before reaching
        // the DAO.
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

    /**
     * Attachment is judged by myDao alone; it is set in __setDaoSession only when a session is
     * given.
     */
    private void __throwIfDetached() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
    }

}
