/*
 * Holds one row of the MESSAGING_ATTACHMENT table as a greenDAO entity, filled by the DAO through
 * the full constructor or the setters. Attaching it with __setDaoSession gives it the session and
 * its own DAO. Once attached, delete, update and refresh forward to that DAO, and getAccount
 * lazily loads the account row whose key is accountId, caching it until accountId changes. An
 * attachment is tied to its owner row by the pair ownerId and ownerType rather than by a foreign
 * key.
 */
package ch.abacus.android.abainbox.data;

import ch.abacus.android.abaclik2.data.AbaCliKAccount;
import ch.abacus.android.abaclik2.data.AbaCliKAccountDao;
import ch.abacus.android.abaclik2.data.DaoSession;

import org.greenrobot.greendao.DaoException;

/**
 * Entity mapped to table "MESSAGING_ATTACHMENT".
 */
public class MessagingAttachment {

    /**
     * Null until the row is inserted; the DAO then stores the generated row id here.
     */
    private Long id;
    private long accountId;
    private long ownerId;
    private String ownerType;
    private int index;
    /**
     * Type, name and size are boxed so that a NULL column reads back as null, while the primitive
     * fields map to NOT NULL columns.
     */
    private Integer type;
    private String name;
    private Long size;
    private boolean download;
    private String dataFileName;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient MessagingAttachmentDao myDao;

    /**
     * Cached account, valid only while account__resolvedKey equals accountId; a null resolved key
     * forces a load on the first getAccount call.
     */
    private AbaCliKAccount account;
    private transient Long account__resolvedKey;

    public MessagingAttachment() {
    }

    public MessagingAttachment(Long id) {
        this.id = id;
    }

    /**
     * The argument order follows the DAO's column order 0 to 9, which readEntity relies on when
     * building an entity from a cursor.
     */
    public MessagingAttachment(Long id, long accountId, long ownerId, String ownerType, int index, Integer type, String name, Long size, boolean download, String dataFileName) {
        this.id = id;
        this.accountId = accountId;
        this.ownerId = ownerId;
        this.ownerType = ownerType;
        this.index = index;
        this.type = type;
        this.name = name;
        this.size = size;
        this.download = download;
        this.dataFileName = dataFileName;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        // Passing null detaches the entity: myDao becomes null and every DAO-backed call then
        // throws.
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getMessagingAttachmentDao() : null;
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

    public long getOwnerId() {
        return ownerId;
    }

    public void setOwnerId(long ownerId) {
        this.ownerId = ownerId;
    }

    public String getOwnerType() {
        return ownerType;
    }

    public void setOwnerType(String ownerType) {
        this.ownerType = ownerType;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Long getSize() {
        return size;
    }

    public void setSize(Long size) {
        this.size = size;
    }

    public boolean getDownload() {
        return download;
    }

    public void setDownload(boolean download) {
        this.download = download;
    }

    public String getDataFileName() {
        return dataFileName;
    }

    public void setDataFileName(String dataFileName) {
        this.dataFileName = dataFileName;
    }

    /** To-one relationship, resolved on first access. */
    public AbaCliKAccount getAccount() {
        // Comparing against the cached key means a later setAccountId, for example from 7 to 9,
        // makes the next call reload instead of returning the account for 7.
        long __key = this.accountId;
        if (account__resolvedKey == null || !account__resolvedKey.equals(__key)) {
            __throwIfDetached();
            AbaCliKAccountDao targetDao = daoSession.getAbaCliKAccountDao();
            // The load runs outside the lock; only storing the result together with its key is
            // synchronized, so the pair changes as one.
            AbaCliKAccount accountNew = targetDao.load(__key);
            synchronized (this) {
                account = accountNew;
                account__resolvedKey = __key;
            }
        }
        return account;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void setAccount(AbaCliKAccount account) {
        // accountId is a primitive long backed by a NOT NULL column, so a null account leaves no
        // value to store.
        if (account == null) {
            throw new DaoException("To-one property 'accountId' has not-null constraint; cannot set to-one to null");
        }
        synchronized (this) {
            this.account = account;
            // Setting the resolved key to the new id keeps the cache valid, so getAccount returns
            // this instance without touching the database.
            accountId = account.getId();
            account__resolvedKey = accountId;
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

    /**
     * Guards every DAO-backed operation; an entity built with new and not yet attached by the DAO
     * has no myDao.
     */
    private void __throwIfDetached() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
    }

}
