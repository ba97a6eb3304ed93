/*
 * Holds one row of CACHED_PROCESS_DATA: a required account key, a process definition id, the time
 * of the last refresh and a byte array of data, with a row id that is null until insertion. Once a
 * DaoSession is attached through __setDaoSession, delete, update and refresh pass the instance to
 * the DAO the session returns from getCachedProcessDataDao, and getAccount loads the linked
 * AbaCliKAccount; on a detached instance these throw DaoException whenever a database call is
 * needed. The account is cached together with the accountId it was loaded for and reloaded once
 * that id changes.
 */
package ch.abacus.android.abainbox.data;

import ch.abacus.android.abaclik2.data.AbaCliKAccount;
import ch.abacus.android.abaclik2.data.AbaCliKAccountDao;
import ch.abacus.android.abaclik2.data.DaoSession;

import org.greenrobot.greendao.DaoException;

/**
 * Entity mapped to table "CACHED_PROCESS_DATA".
 */
public class CachedProcessData {

    /**
     * Null marks an instance that has not been stored yet.
     */
    private Long id;
    private long accountId;
    private String processDefinitionId;
    private java.util.Date lastRefresh;
    /**
     * The array is kept by reference: getData returns and setData takes the same array, so changes
     * made to it later show up in this object.
     */
    private byte[] data;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient CachedProcessDataDao myDao;

    private AbaCliKAccount account;
    /**
     * The accountId the cached account matches; null until first resolved.
     */
    private transient Long account__resolvedKey;

    public CachedProcessData() {
    }

    public CachedProcessData(Long id) {
        this.id = id;
    }

    public CachedProcessData(Long id, long accountId, String processDefinitionId, java.util.Date lastRefresh, byte[] data) {
        this.id = id;
        this.accountId = accountId;
        this.processDefinitionId = processDefinitionId;
        this.lastRefresh = lastRefresh;
        this.data = data;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // With a null session myDao becomes null too, which detaches the entity.
        myDao = daoSession != null ? daoSession.getCachedProcessDataDao() : null;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public long getAccountId() {
        return accountId;
    }

    public void setAccountId(long accountId) {
        this.accountId = accountId;
    }

    public String getProcessDefinitionId() {
        return processDefinitionId;
    }

    public void setProcessDefinitionId(String processDefinitionId) {
        this.processDefinitionId = processDefinitionId;
    }

    public java.util.Date getLastRefresh() {
        return lastRefresh;
    }

    public void setLastRefresh(java.util.Date lastRefresh) {
        this.lastRefresh = lastRefresh;
    }

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    /** To-one relationship, resolved on first access. */
    public AbaCliKAccount getAccount() {
        long __key = this.accountId;
        // Loads again if nothing is cached or accountId changed since, e.g. with key 2 cached and
        // accountId now 6, account 6 is loaded.
        if (account__resolvedKey == null || !account__resolvedKey.equals(__key)) {
            // Only reached when a load is needed, so an already cached account is still returned
            // from a detached instance.
            __throwIfDetached();
            AbaCliKAccountDao targetDao = daoSession.getAbaCliKAccountDao();
            AbaCliKAccount accountNew = targetDao.load(__key);
            // Account and key are written together under the lock.
            synchronized (this) {
                account = accountNew;
                account__resolvedKey = __key;
            }
        }
        return account;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void setAccount(AbaCliKAccount account) {
        if (account == null) {
            // A null account is refused since the primitive accountId cannot hold an empty value.
            throw new DaoException("To-one property 'accountId' has not-null constraint; cannot set to-one to null");
        }
        synchronized (this) {
            this.account = account;
            accountId = account.getId();
            // Caching the key means getAccount returns this account without a database load.
            account__resolvedKey = accountId;
        }
    }

    /**
     * Convenient call for {@link org.greenrobot.greendao.AbstractDao#delete(Object)}.
     * Entity must attached to an entity context.
     */
    public void delete() {
        // Throws DaoException when no session is attached.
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
