/*
 * Holds one PROCESS_INSTANCE row in memory and reaches related rows through the session that its
 * DAO supplies via __setDaoSession. The account and processInstanceResource links load lazily and
 * are cached together with the key they were loaded for, so changing accountId or
 * processInstanceResourceId makes the next getter reload. continueActions is queried once by this
 * entity's id and kept until resetContinueActions clears it. Every lazy load, and delete, update
 * and refresh, needs the entity attached and throws DaoException otherwise.
 */
package ch.abacus.android.abainbox.data;

import ch.abacus.android.abaclik2.data.AbaCliKAccount;
import ch.abacus.android.abaclik2.data.AbaCliKAccountDao;
import ch.abacus.android.abaclik2.data.DaoSession;

import java.util.List;

import org.greenrobot.greendao.DaoException;

/**
 * Entity mapped to table "PROCESS_INSTANCE".
 */
public class ProcessInstance {

    /**
     * Null until the row is inserted or loaded; getContinueActions uses it as the key of its
     * query.
     */
    private Long id;
    /**
     * Primitive, so it defaults to 0 and can never be null, which is why setAccount refuses a null
     * account.
     */
    private long accountId;
    /**
     * The boxed Boolean, Integer and Long fields can hold null to mean no value, unlike the
     * primitive accountId, unread and visible.
     */
    private Boolean canAccept;
    private Boolean canContinue;
    private String continueId;
    private String continueResourceId;
    private String continueResourceType;
    private Integer currentMandant;
    private Integer executionCounter;
    private String idOnServer;
    private String lastError;
    private String nextStep;
    private String owner;
    private String process;
    /**
     * Nullable link to processInstanceResource; null means no resource is linked.
     */
    private Long processInstanceResourceId;
    private java.util.Date started;
    private String starter;
    private String status;
    private String statusDisplayName;
    private Integer storageMandant;
    private String subject;
    private boolean unread;
    private java.util.Date received;
    private String nextStepProgressText;
    private String nextStepDisplayName;
    private boolean visible;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient ProcessInstanceDao myDao;

    /**
     * Cached account, valid only while account__resolvedKey equals accountId.
     */
    private AbaCliKAccount account;
    /**
     * Key the cached account was loaded for; null means nothing has been loaded yet.
     */
    private transient Long account__resolvedKey;

    private ProcessInstanceResource processInstanceResource;
    /**
     * Key the cached resource was loaded for, compared with processInstanceResourceId on each get.
     */
    private transient Long processInstanceResource__resolvedKey;

    /**
     * Null means not yet loaded; getContinueActions fills it and resetContinueActions clears it.
     */
    private List<ContinueAction> continueActions;

    public ProcessInstance() {
    }

    public ProcessInstance(Long id) {
        this.id = id;
    }

    /**
     * Sets every column field, but resolves no relation; the entity stays detached until
     * __setDaoSession is called with a session.
     */
    public ProcessInstance(Long id, long accountId, Boolean canAccept, Boolean canContinue, String continueId, String continueResourceId, String continueResourceType, Integer currentMandant, Integer executionCounter, String idOnServer, String lastError, String nextStep, String owner, String process, Long processInstanceResourceId, java.util.Date started, String starter, String status, String statusDisplayName, Integer storageMandant, String subject, boolean unread, java.util.Date received, String nextStepProgressText, String nextStepDisplayName, boolean visible) {
        this.id = id;
        this.accountId = accountId;
        this.canAccept = canAccept;
        this.canContinue = canContinue;
        this.continueId = continueId;
        this.continueResourceId = continueResourceId;
        this.continueResourceType = continueResourceType;
        this.currentMandant = currentMandant;
        this.executionCounter = executionCounter;
        this.idOnServer = idOnServer;
        this.lastError = lastError;
        this.nextStep = nextStep;
        this.owner = owner;
        this.process = process;
        this.processInstanceResourceId = processInstanceResourceId;
        this.started = started;
        this.starter = starter;
        this.status = status;
        this.statusDisplayName = statusDisplayName;
        this.storageMandant = storageMandant;
        this.subject = subject;
        this.unread = unread;
        this.received = received;
        this.nextStepProgressText = nextStepProgressText;
        this.nextStepDisplayName = nextStepDisplayName;
        this.visible = visible;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // A null session also sets myDao to null, which detaches the entity so delete, update and
        // refresh throw.
        myDao = daoSession != null ? daoSession.getProcessInstanceDao() : null;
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

    public Boolean getCanAccept() {
        return canAccept;
    }

    public void setCanAccept(Boolean canAccept) {
        this.canAccept = canAccept;
    }

    public Boolean getCanContinue() {
        return canContinue;
    }

    public void setCanContinue(Boolean canContinue) {
        this.canContinue = canContinue;
    }

    public String getContinueId() {
        return continueId;
    }

    public void setContinueId(String continueId) {
        this.continueId = continueId;
    }

    public String getContinueResourceId() {
        return continueResourceId;
    }

    public void setContinueResourceId(String continueResourceId) {
        this.continueResourceId = continueResourceId;
    }

    public String getContinueResourceType() {
        return continueResourceType;
    }

    public void setContinueResourceType(String continueResourceType) {
        this.continueResourceType = continueResourceType;
    }

    public Integer getCurrentMandant() {
        return currentMandant;
    }

    public void setCurrentMandant(Integer currentMandant) {
        this.currentMandant = currentMandant;
    }

    public Integer getExecutionCounter() {
        return executionCounter;
    }

    public void setExecutionCounter(Integer executionCounter) {
        this.executionCounter = executionCounter;
    }

    public String getIdOnServer() {
        return idOnServer;
    }

    public void setIdOnServer(String idOnServer) {
        this.idOnServer = idOnServer;
    }

    public String getLastError() {
        return lastError;
    }

    public void setLastError(String lastError) {
        this.lastError = lastError;
    }

    public String getNextStep() {
        return nextStep;
    }

    public void setNextStep(String nextStep) {
        this.nextStep = nextStep;
    }

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public String getProcess() {
        return process;
    }

    public void setProcess(String process) {
        this.process = process;
    }

    public Long getProcessInstanceResourceId() {
        return processInstanceResourceId;
    }

    public void setProcessInstanceResourceId(Long processInstanceResourceId) {
        this.processInstanceResourceId = processInstanceResourceId;
    }

    public java.util.Date getStarted() {
        return started;
    }

    public void setStarted(java.util.Date started) {
        this.started = started;
    }

    public String getStarter() {
        return starter;
    }

    public void setStarter(String starter) {
        this.starter = starter;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getStatusDisplayName() {
        return statusDisplayName;
    }

    public void setStatusDisplayName(String statusDisplayName) {
        this.statusDisplayName = statusDisplayName;
    }

    public Integer getStorageMandant() {
        return storageMandant;
    }

    public void setStorageMandant(Integer storageMandant) {
        this.storageMandant = storageMandant;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public boolean getUnread() {
        return unread;
    }

    public void setUnread(boolean unread) {
        this.unread = unread;
    }

    public java.util.Date getReceived() {
        return received;
    }

    public void setReceived(java.util.Date received) {
        this.received = received;
    }

    public String getNextStepProgressText() {
        return nextStepProgressText;
    }

    public void setNextStepProgressText(String nextStepProgressText) {
        this.nextStepProgressText = nextStepProgressText;
    }

    public String getNextStepDisplayName() {
        return nextStepDisplayName;
    }

    public void setNextStepDisplayName(String nextStepDisplayName) {
        this.nextStepDisplayName = nextStepDisplayName;
    }

    public boolean getVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    /** To-one relationship, resolved on first access. */
    public AbaCliKAccount getAccount() {
        // Example: the account was loaded for accountId 5, then setAccountId(7) is called. The
        // resolved key 5 no longer matches, so this call loads account 7 and caches it under key
        // 7.
        long __key = this.accountId;
        if (account__resolvedKey == null || !account__resolvedKey.equals(__key)) {
            __throwIfDetached();
            AbaCliKAccountDao targetDao = daoSession.getAbaCliKAccountDao();
            // The load runs outside the lock; only the cached account and its key are assigned
            // under synchronized, so both are written as one step.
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
        // accountId is primitive and its column is NOT NULL, so an account link cannot be removed
        // this way.
        if (account == null) {
            throw new DaoException("To-one property 'accountId' has not-null constraint; cannot set to-one to null");
        }
        synchronized (this) {
            this.account = account;
            // Setting the id and the resolved key together means the next getAccount returns this
            // account without a query.
            accountId = account.getId();
            account__resolvedKey = accountId;
        }
    }

    /** To-one relationship, resolved on first access. */
    public ProcessInstanceResource getProcessInstanceResource() {
        Long __key = this.processInstanceResourceId;
        // When processInstanceResourceId is null, the resolved key is also set to null, so a null
        // id is never treated as cached and each call loads again.
        if (processInstanceResource__resolvedKey == null || !processInstanceResource__resolvedKey.equals(__key)) {
            __throwIfDetached();
            ProcessInstanceResourceDao targetDao = daoSession.getProcessInstanceResourceDao();
            ProcessInstanceResource processInstanceResourceNew = targetDao.load(__key);
            synchronized (this) {
                processInstanceResource = processInstanceResourceNew;
                processInstanceResource__resolvedKey = __key;
            }
        }
        return processInstanceResource;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void setProcessInstanceResource(ProcessInstanceResource processInstanceResource) {
        synchronized (this) {
            this.processInstanceResource = processInstanceResource;
            // Passing null clears the id as well, unlinking the resource.
            processInstanceResourceId = processInstanceResource == null ? null : processInstanceResource.getId();
            processInstanceResource__resolvedKey = processInstanceResourceId;
        }
    }

    /**
     * To-many relationship, resolved on first access (and after reset).
     * Changes to to-many relations are not persisted, make changes to the target entity.
     */
    public List<ContinueAction> getContinueActions() {
        // Only a null list triggers the query; an empty list from an earlier query stays cached.
        if (continueActions == null) {
            __throwIfDetached();
            ContinueActionDao targetDao = daoSession.getContinueActionDao();
            List<ContinueAction> continueActionsNew = targetDao._queryProcessInstance_ContinueActions(id);
            synchronized (this) {
                // Checked again under the lock, so when two threads load at once, the first list
                // assigned is kept and both callers receive it.
                if (continueActions == null) {
                    continueActions = continueActionsNew;
                }
            }
        }
        return continueActions;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetContinueActions() {
        // Makes the next getContinueActions query again; lists already returned are not changed.
        continueActions = null;
    }

    /**
     * Convenient call for {@link org.greenrobot.greendao.AbstractDao#delete(Object)}.
     * Entity must attached to an entity context.
     */
    public void delete() {
        // Throws DaoException before reaching the DAO when detached; update and refresh below work
        // the same way.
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
        // myDao is non-null only after __setDaoSession was called with a non-null session.
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
    }

}
