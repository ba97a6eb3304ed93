/*
 * Holds one PROCESS_OUTBOX_ITEM row: the account it belongs to, an optional mandant and three text
 * fields named command, item and responseData. The account link loads lazily through the session
 * set by __setDaoSession and is cached with the accountId it came from, so changing accountId
 * causes a reload on the next getAccount. delete, update and refresh hand the entity to its DAO
 * and throw DaoException when it is detached.
 */
package ch.abacus.android.abainbox.data;

import ch.abacus.android.abaclik2.data.AbaCliKAccount;
import ch.abacus.android.abaclik2.data.AbaCliKAccountDao;
import ch.abacus.android.abaclik2.data.DaoSession;

import org.greenrobot.greendao.DaoException;

/**
 * Entity mapped to table "PROCESS_OUTBOX_ITEM".
 */
public class ProcessOutboxItem {

    private Long id;
    /**
     * Primitive and never null; setAccount refuses null for this reason.
     */
    private long accountId;
    /**
     * Boxed, so null can mean no mandant, unlike the int mandant of ProcessDefinition.
     */
    private Integer mandant;
    private String command;
    private String item;
    private String responseData;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient ProcessOutboxItemDao myDao;

    private AbaCliKAccount account;
    /**
     * Null until the first load; a mismatch with accountId forces a fresh load.
     */
    private transient Long account__resolvedKey;

    public ProcessOutboxItem() {
    }

    public ProcessOutboxItem(Long id) {
        this.id = id;
    }

    public ProcessOutboxItem(Long id, long accountId, Integer mandant, String command, String item, String responseData) {
        this.id = id;
        this.accountId = accountId;
        this.mandant = mandant;
        this.command = command;
        this.item = item;
        this.responseData = responseData;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // A null session detaches the entity by also clearing myDao.
        myDao = daoSession != null ? daoSession.getProcessOutboxItemDao() : null;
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

    public Integer getMandant() {
        return mandant;
    }

    public void setMandant(Integer mandant) {
        this.mandant = mandant;
    }

    public String getCommand() {
        return command;
    }

    public void setCommand(String command) {
        this.command = command;
    }

    public String getItem() {
        return item;
    }

    public void setItem(String item) {
        this.item = item;
    }

    public String getResponseData() {
        return responseData;
    }

    public void setResponseData(String responseData) {
        this.responseData = responseData;
    }

    /** To-one relationship, resolved on first access. */
    public AbaCliKAccount getAccount() {
        long __key = this.accountId;
        // Example: loaded for accountId 3, then setAccountId(4); key 3 differs from 4, so this
        // call loads and caches account 4.
        if (account__resolvedKey == null || !account__resolvedKey.equals(__key)) {
            __throwIfDetached();
            AbaCliKAccountDao targetDao = daoSession.getAbaCliKAccountDao();
            // Loaded outside the lock; the account and its key are then stored together under
            // synchronized.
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
        // A null account would leave accountId with no valid value for its NOT NULL column.
        if (account == null) {
            throw new DaoException("To-one property 'accountId' has not-null constraint; cannot set to-one to null");
        }
        synchronized (this) {
            this.account = account;
            // Keeping accountId and the resolved key equal lets getAccount skip the query next
            // time.
            accountId = account.getId();
            account__resolvedKey = accountId;
        }
    }

    /**
     * Convenient call for {@link org.greenrobot.greendao.AbstractDao#delete(Object)}.
     * Entity must attached to an entity context.
     */
    public void delete() {
        // Fails with DaoException before reaching the DAO when detached.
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
        // Any entity whose session was never set, or was set to null, has a null myDao.
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
    }

}
