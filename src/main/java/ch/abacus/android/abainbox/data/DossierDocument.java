/*
 * Holds one DOSSIER_DOCUMENT row and, once its DAO attaches a session, can act on itself.
 * getAccount loads the owning account lazily and caches it against accountId, and delete, update
 * and refresh forward to the session's DossierDocumentDao. Each session-dependent call first
 * checks for attachment and throws DaoException when there is no DAO. accountId, dossierId, type
 * and subType are primitives that are 0 unless set, while the other fields may be null.
 */
package ch.abacus.android.abainbox.data;

import ch.abacus.android.abaclik2.data.AbaCliKAccount;
import ch.abacus.android.abaclik2.data.AbaCliKAccountDao;
import ch.abacus.android.abaclik2.data.DaoSession;

import org.greenrobot.greendao.DaoException;

/**
 * Entity mapped to table "DOSSIER_DOCUMENT".
 */
public class DossierDocument {

    private Long id;
    private long accountId;
    private long dossierId;
    private String storageId;
    private String documentId;
    private String name;
    private int type;
    private int subType;
    private Long size;
    private java.util.Date creationDate;
    private java.util.Date modificationDate;
    private String dataFileName;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient DossierDocumentDao myDao;

    /**
     * Cached result of getAccount, valid only while account__resolvedKey equals accountId.
     */
    private AbaCliKAccount account;
    /**
     * Null until the first resolution; being transient, it does not survive Java serialization, so
     * a deserialized entity resolves again.
     */
    private transient Long account__resolvedKey;

    public DossierDocument() {
    }

    public DossierDocument(Long id) {
        this.id = id;
    }

    /**
     * Sets fields only: it attaches no session and resolves no account, so the entity stays
     * detached until __setDaoSession is called.
     */
    public DossierDocument(Long id, long accountId, long dossierId, String storageId, String documentId, String name, int type, int subType, Long size, java.util.Date creationDate, java.util.Date modificationDate, String dataFileName) {
        this.id = id;
        this.accountId = accountId;
        this.dossierId = dossierId;
        this.storageId = storageId;
        this.documentId = documentId;
        this.name = name;
        this.type = type;
        this.subType = subType;
        this.size = size;
        this.creationDate = creationDate;
        this.modificationDate = modificationDate;
        this.dataFileName = dataFileName;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        // A null session detaches the entity: myDao becomes null and later session-dependent calls
        // throw.
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getDossierDocumentDao() : null;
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

    public long getDossierId() {
        return dossierId;
    }

    public void setDossierId(long dossierId) {
        this.dossierId = dossierId;
    }

    public String getStorageId() {
        return storageId;
    }

    public void setStorageId(String storageId) {
        this.storageId = storageId;
    }

    public String getDocumentId() {
        return documentId;
    }

    public void setDocumentId(String documentId) {
        this.documentId = documentId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getSubType() {
        return subType;
    }

    public void setSubType(int subType) {
        this.subType = subType;
    }

    public Long getSize() {
        return size;
    }

    public void setSize(Long size) {
        this.size = size;
    }

    public java.util.Date getCreationDate() {
        return creationDate;
    }

    public void setCreationDate(java.util.Date creationDate) {
        this.creationDate = creationDate;
    }

    public java.util.Date getModificationDate() {
        return modificationDate;
    }

    public void setModificationDate(java.util.Date modificationDate) {
        this.modificationDate = modificationDate;
    }

    public String getDataFileName() {
        return dataFileName;
    }

    public void setDataFileName(String dataFileName) {
        this.dataFileName = dataFileName;
    }

    /** To-one relationship, resolved on first access. */
    public AbaCliKAccount getAccount() {
        // One snapshot of accountId is used for both the comparison and the load.
        long __key = this.accountId;
        // Reloads when nothing was resolved yet or accountId changed since; for example, after
        // resolving key 5 and calling setAccountId(7), the next call loads account 7.
        if (account__resolvedKey == null || !account__resolvedKey.equals(__key)) {
            __throwIfDetached();
            AbaCliKAccountDao targetDao = daoSession.getAbaCliKAccountDao();
            // load returns null when no account row has that key, and that null is cached too, so
            // a repeat call with the same key returns null without querying.
            AbaCliKAccount accountNew = targetDao.load(__key);
            // The load runs outside the lock, so two threads may both query; the lock only makes
            // the pair of fields change together.
            synchronized (this) {
                account = accountNew;
                account__resolvedKey = __key;
            }
        }
        return account;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void setAccount(AbaCliKAccount account) {
        // Null is refused because accountId is a primitive stored in a NOT NULL column and has no
        // empty value.
        if (account == null) {
            throw new DaoException("To-one property 'accountId' has not-null constraint; cannot set to-one to null");
        }
        synchronized (this) {
            this.account = account;
            // Taking accountId from the account and marking it resolved lets getAccount return
            // this object without a database load.
            accountId = account.getId();
            account__resolvedKey = accountId;
        }
    }

    /**
     * Convenient call for {@link org.greenrobot.greendao.AbstractDao#delete(Object)}.
     * Entity must attached to an entity context.
     */
    public void delete() {
        // Throws DaoException before touching myDao when the entity is not attached.
        __throwIfDetached();
        myDao.delete(this);
    }

    /**
     * Convenient call for {@link org.greenrobot.greendao.AbstractDao#update(Object)}.
     * Entity must attached to an entity context.
     */
    public void update() {
        // Writes all current fields back to the row whose _id equals id.
        __throwIfDetached();
        myDao.update(this);
    }

    /**
     * Convenient call for {@link org.greenrobot.greendao.AbstractDao#refresh(Object)}.
     * Entity must attached to an entity context.
     */
    public void refresh() {
        // Reloads all fields from the row, overwriting any unsaved changes.
        __throwIfDetached();
        myDao.refresh(this);
    }

    private void __throwIfDetached() {
        // myDao is null when no session was attached or a null session was set.
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
    }

}
