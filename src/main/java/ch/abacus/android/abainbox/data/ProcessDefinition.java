/*
 * Holds one row of PROCESS_DEFINITION as a greenDAO entity: a local key, an account key, a
 * server-side id string, an int mandant and free-form text columns. Fields are filled through the
 * full constructor or the setters, and __setDaoSession attaches the entity so that delete, update
 * and refresh run through its own DAO. getAccount resolves the account for accountId on demand and
 * caches it together with the key it was loaded for, reloading only when accountId has changed
 * since.
 */
package ch.abacus.android.abainbox.data;

import ch.abacus.android.abaclik2.data.AbaCliKAccount;
import ch.abacus.android.abaclik2.data.AbaCliKAccountDao;
import ch.abacus.android.abaclik2.data.DaoSession;

import org.greenrobot.greendao.DaoException;

/**
 * Entity mapped to table "PROCESS_DEFINITION".
 */
public class ProcessDefinition {

    /**
     * id is the local key, null before insert; idOnServer is a separate string and is not used as
     * the key in this class.
     */
    private Long id;
    private long accountId;
    private String idOnServer;
    /**
     * A primitive int, so it defaults to 0 when not set and cannot represent a missing value.
     */
    private int mandant;
    private String name;
    private String description;
    /**
     * These text fields are plain strings, and nothing in this class parses or checks their
     * content.
     */
    private String systemProcess;
    private String context;
    private String variables;
    private String operations;
    private String datarecord;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient ProcessDefinitionDao myDao;

    /**
     * account is valid only while account__resolvedKey equals accountId; a null key means nothing
     * has been resolved yet.
     */
    private AbaCliKAccount account;
    private transient Long account__resolvedKey;

    public ProcessDefinition() {
    }

    public ProcessDefinition(Long id) {
        this.id = id;
    }

    /**
     * Sets all eleven persisted fields but leaves the cached account unresolved, so the first
     * getAccount call loads it.
     */
    public ProcessDefinition(Long id, long accountId, String idOnServer, int mandant, String name, String description, String systemProcess, String context, String variables, String operations, String datarecord) {
        this.id = id;
        this.accountId = accountId;
        this.idOnServer = idOnServer;
        this.mandant = mandant;
        this.name = name;
        this.description = description;
        this.systemProcess = systemProcess;
        this.context = context;
        this.variables = variables;
        this.operations = operations;
        this.datarecord = datarecord;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // A null session leaves myDao null, which every DAO-backed method treats as detached.
        myDao = daoSession != null ? daoSession.getProcessDefinitionDao() : null;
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

    public String getIdOnServer() {
        return idOnServer;
    }

    public void setIdOnServer(String idOnServer) {
        this.idOnServer = idOnServer;
    }

    public int getMandant() {
        return mandant;
    }

    public void setMandant(int mandant) {
        this.mandant = mandant;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getSystemProcess() {
        return systemProcess;
    }

    public void setSystemProcess(String systemProcess) {
        this.systemProcess = systemProcess;
    }

    public String getContext() {
        return context;
    }

    public void setContext(String context) {
        this.context = context;
    }

    public String getVariables() {
        return variables;
    }

    public void setVariables(String variables) {
        this.variables = variables;
    }

    public String getOperations() {
        return operations;
    }

    public void setOperations(String operations) {
        this.operations = operations;
    }

    public String getDatarecord() {
        return datarecord;
    }

    public void setDatarecord(String datarecord) {
        this.datarecord = datarecord;
    }

    /** To-one relationship, resolved on first access. */
    public AbaCliKAccount getAccount() {
        long __key = this.accountId;
        // For example, after a load for accountId 4, a call while accountId is still 4 returns the
        // cached object; setAccountId(6) makes the next call load the account with key 6.
        if (account__resolvedKey == null || !account__resolvedKey.equals(__key)) {
            // Only an empty or stale cache needs the session, so a detached entity can still
            // return an account assigned through setAccount.
            __throwIfDetached();
            AbaCliKAccountDao targetDao = daoSession.getAbaCliKAccountDao();
            // The load happens before locking; the lock only makes the account and its key change
            // together.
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
        // A null account would leave nothing to put into the primitive accountId, so it is
        // rejected.
        if (account == null) {
            throw new DaoException("To-one property 'accountId' has not-null constraint; cannot set to-one to null");
        }
        synchronized (this) {
            this.account = account;
            // accountId is overwritten with the account's id, so setAccount also changes which
            // account row this entity points to.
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
        // myDao is non-null only after __setDaoSession has received a non-null session.
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
    }

}
