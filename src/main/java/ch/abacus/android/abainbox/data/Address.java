/*
 * Holds one row of the ADDRESS table: a record tied to an account by accountId and, through
 * ownerId and ownerType, to an owning record. Rows come from and go back to the database through
 * AddressDao. That DAO calls __setDaoSession when it attaches a loaded or inserted entity, and the
 * session it passes is what getAccount, delete, update and refresh use. An entity that has no
 * session, or whose session was set to null, throws DaoException from each of those four methods.
 */
package ch.abacus.android.abainbox.data;

import ch.abacus.android.abaclik2.data.AbaCliKAccount;
import ch.abacus.android.abaclik2.data.AbaCliKAccountDao;
import ch.abacus.android.abaclik2.data.DaoSession;

import org.greenrobot.greendao.DaoException;

/**
 * Entity mapped to table "ADDRESS".
 */
public class Address {

    private Long id;
    /**
     * Primitive, so it is never null: this matches the NOT NULL ACCOUNT_ID column, and an entity
     * built with the no-argument constructor starts at 0.
     */
    private long accountId;
    private Long ownerId;
    private String ownerType;
    private String guid;
    private String name;
    private String fullName;
    private Long addressNumber;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient AddressDao myDao;

    private AbaCliKAccount account;
    /**
     * The accountId that the cached account was loaded for. It is null until the first getAccount
     * or setAccount, and it is compared with accountId to spot a changed foreign key.
     */
    private transient Long account__resolvedKey;

    public Address() {
    }

    public Address(Long id) {
        this.id = id;
    }

    public Address(Long id, long accountId, Long ownerId, String ownerType, String guid, String name, String fullName, Long addressNumber) {
        this.id = id;
        this.accountId = accountId;
        this.ownerId = ownerId;
        this.ownerType = ownerType;
        this.guid = guid;
        this.name = name;
        this.fullName = fullName;
        this.addressNumber = addressNumber;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // A null session also clears myDao, which makes __throwIfDetached fail on the next
        // relation or active-entity call.
        myDao = daoSession != null ? daoSession.getAddressDao() : null;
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

    public Long getOwnerId() {
        return ownerId;
    }

    public void setOwnerId(Long ownerId) {
        this.ownerId = ownerId;
    }

    public String getOwnerType() {
        return ownerType;
    }

    public void setOwnerType(String ownerType) {
        this.ownerType = ownerType;
    }

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public Long getAddressNumber() {
        return addressNumber;
    }

    public void setAddressNumber(Long addressNumber) {
        this.addressNumber = addressNumber;
    }

    /** To-one relationship, resolved on first access. */
    public AbaCliKAccount getAccount() {
        long __key = this.accountId;
        // Reloads when nothing is cached yet or accountId changed since the last load. For
        // example, with a cached key of 3, calling setAccountId(5) makes the next call load
        // account 5 and cache key 5. Otherwise the cached object is returned without a query.
        if (account__resolvedKey == null || !account__resolvedKey.equals(__key)) {
            __throwIfDetached();
            AbaCliKAccountDao targetDao = daoSession.getAbaCliKAccountDao();
            // The load runs outside the lock. Only the paired assignment is synchronized, so
            // account and its key always change together.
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
        if (account == null) {
            throw new DaoException("To-one property 'accountId' has not-null constraint; cannot set to-one to null");
        }
        synchronized (this) {
            this.account = account;
            // The foreign key is taken from the given account, and the cache key is set to match
            // it, so the next getAccount returns this object without loading.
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

    private void __throwIfDetached() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
    }

}
