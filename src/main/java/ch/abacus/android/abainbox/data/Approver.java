/*
 * Holds one row of the APPROVER table: a required account key, a required ownerId that
 * ApproverDao._queryApproval_Approvers matches to list an owner's approvers, text fields for the
 * approver id, name, decision and decision text, and an optional decision date. ApproverDao fills
 * it from the cursor and attaches a DaoSession, after which getAccount, delete, update and refresh
 * can work; before that, or after the session is cleared, they throw DaoException. The linked
 * AbaCliKAccount is loaded on the first getAccount call and cached against the accountId used, so
 * a later change of accountId causes a reload.
 */
package ch.abacus.android.abainbox.data;

import ch.abacus.android.abaclik2.data.AbaCliKAccount;
import ch.abacus.android.abaclik2.data.AbaCliKAccountDao;
import ch.abacus.android.abaclik2.data.DaoSession;

import org.greenrobot.greendao.DaoException;

/**
 * Entity mapped to table "APPROVER".
 */
public class Approver {

    /**
     * Null until inserted; ApproverDao sets it from the new row id.
     */
    private Long id;
    private long accountId;
    /**
     * Stored in an indexed NOT NULL column; ApproverDao._queryApproval_Approvers selects approvers
     * by this value.
     */
    private long ownerId;
    private String approverId;
    private String name;
    private String decision;
    private String decisionText;
    /**
     * Stored as epoch milliseconds in DECISION_DATE; null leaves the column NULL.
     */
    private java.util.Date decisionDate;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient ApproverDao myDao;

    private AbaCliKAccount account;
    /**
     * The accountId value the cached account belongs to; null until the first resolve.
     */
    private transient Long account__resolvedKey;

    public Approver() {
    }

    public Approver(Long id) {
        this.id = id;
    }

    /**
     * Argument order follows the column order 0 to 7 read by ApproverDao.readEntity.
     */
    public Approver(Long id, long accountId, long ownerId, String approverId, String name, String decision, String decisionText, java.util.Date decisionDate) {
        this.id = id;
        this.accountId = accountId;
        this.ownerId = ownerId;
        this.approverId = approverId;
        this.name = name;
        this.decision = decision;
        this.decisionText = decisionText;
        this.decisionDate = decisionDate;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // Passing null detaches the entity, so later active calls throw DaoException.
        myDao = daoSession != null ? daoSession.getApproverDao() : null;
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

    public String getApproverId() {
        return approverId;
    }

    public void setApproverId(String approverId) {
        this.approverId = approverId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDecision() {
        return decision;
    }

    public void setDecision(String decision) {
        this.decision = decision;
    }

    public String getDecisionText() {
        return decisionText;
    }

    public void setDecisionText(String decisionText) {
        this.decisionText = decisionText;
    }

    public java.util.Date getDecisionDate() {
        return decisionDate;
    }

    public void setDecisionDate(java.util.Date decisionDate) {
        this.decisionDate = decisionDate;
    }

    /** To-one relationship, resolved on first access. */
    public AbaCliKAccount getAccount() {
        long __key = this.accountId;
        // Resolves again whenever accountId differs from the cached key, e.g. after
        // setAccountId(8) when account 4 was cached.
        if (account__resolvedKey == null || !account__resolvedKey.equals(__key)) {
            __throwIfDetached();
            AbaCliKAccountDao targetDao = daoSession.getAbaCliKAccountDao();
            // The lookup runs unlocked; only the assignment of the account and its key happens
            // together under the lock.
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
        // A null to-one is refused because accountId is a primitive bound to a NOT NULL column.
        if (account == null) {
            throw new DaoException("To-one property 'accountId' has not-null constraint; cannot set to-one to null");
        }
        synchronized (this) {
            this.account = account;
            // Keeps accountId in step with the given account so the relation and the column agree.
            accountId = account.getId();
            // Caching the key marks the relation as resolved, so getAccount skips the database
            // load.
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
        // Writes all columns of this row, located by its id; requires an attached entity.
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
