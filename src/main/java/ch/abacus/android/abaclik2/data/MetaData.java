package ch.abacus.android.abaclik2.data;

import org.greenrobot.greendao.DaoException;

/**
 * Entity mapped to table "META_DATA".
 */
public class MetaData {

    private Long id;
    private Long accountId;
    /** Not-null value. */
    private String oid;
    private java.util.Date date;
    private java.util.Date expiration_date;
    private String extras;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient MetaDataDao myDao;

    private AbaCliKAccount account;
    private transient Long account__resolvedKey;

    public MetaData() {
    }

    public MetaData(Long id) {
        this.id = id;
    }

    public MetaData(Long id, Long accountId, String oid, java.util.Date date, java.util.Date expiration_date, String extras) {
        this.id = id;
        this.accountId = accountId;
        this.oid = oid;
        this.date = date;
        this.expiration_date = expiration_date;
        this.extras = extras;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getMetaDataDao() : null;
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

    /** Not-null value. */
    public String getOid() {
        return oid;
    }

    /** Not-null value; ensure this value is available before it is saved to the database. */
    public void setOid(String oid) {
        this.oid = oid;
    }

    public java.util.Date getDate() {
        return date;
    }

    public void setDate(java.util.Date date) {
        this.date = date;
    }

    public java.util.Date getExpiration_date() {
        return expiration_date;
    }

    public void setExpiration_date(java.util.Date expiration_date) {
        this.expiration_date = expiration_date;
    }

    public String getExtras() {
        return extras;
    }

    public void setExtras(String extras) {
        this.extras = extras;
    }

    /** To-one relationship, resolved on first access. */
    public AbaCliKAccount getAccount() {
        Long __key = this.accountId;
        if (account__resolvedKey == null || !account__resolvedKey.equals(__key)) {
            __throwIfDetached();
            AbaCliKAccountDao targetDao = daoSession.getAbaCliKAccountDao();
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
        synchronized (this) {
            this.account = account;
            accountId = account == null ? null : account.getId();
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
