package ch.abacus.android.abainbox.data;

import ch.abacus.android.abaclik2.data.AbaCliKAccount;
import ch.abacus.android.abaclik2.data.AbaCliKAccountDao;
import ch.abacus.android.abaclik2.data.DaoSession;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import javax.persistence.Transient;

import org.greenrobot.greendao.DaoException;
import org.greenrobot.greendao.converter.PropertyConverter;

/**
 * Entity mapped to table "APPROVAL".
 */
public class Approval {

    // KEEP FIELDS - put your custom fields here
    public static final Comparator<Approval> ID_COMPARATOR = new Comparator<Approval>() {
        @Override
        public int compare(Approval lhs, Approval rhs) {
            if (lhs == rhs) {
                return 0;
            }
            Long lhsId = lhs != null ? lhs.id : null;
            Long rhsId = rhs != null ? rhs.id : null;
            if (lhsId == null || rhsId == null) {
                int lhsRank = lhs == null ? 0 : (lhsId == null ? 1 : 2);
                int rhsRank = rhs == null ? 0 : (rhsId == null ? 1 : 2);
                return lhsRank < rhsRank ? -1 : (lhsRank == rhsRank ? 0 : 1);
            }
            return lhsId.compareTo(rhsId);
        }
    };

    /**
     * The absence kinds the app offers; value is the approval type the server uses.
     */
    public enum BuiltInType {
        VACATION_TYPE("vacation"),
        SICKNESS_TYPE("sickness"),
        ACCIDENT_TYPE("accident"),
        MILITARY_TYPE("military"),
        SCHOOL_TYPE("school"),
        OTHER_TYPE("other");

        public final String value;

        BuiltInType(String value) {
            this.value = value;
        }

        /** Returns null for a value without a constant. */
        public static BuiltInType fromValue(String value) {
            for (BuiltInType type : values()) {
                if (type.value.equals(value)) {
                    return type;
                }
            }
            return null;
        }
    }

    /** Stores a BuiltInType as its server value. */
    public static class BuiltInTypeConverter implements PropertyConverter<BuiltInType, String> {
        @Override
        public BuiltInType convertToEntityProperty(String databaseValue) {
            return databaseValue != null ? BuiltInType.fromValue(databaseValue) : null;
        }

        @Override
        public String convertToDatabaseValue(BuiltInType entityProperty) {
            return entityProperty != null ? entityProperty.value : null;
        }
    }

    /**
     * The decision state of an approval; value is the stored approvalState, the same text as an
     * approver's decision.
     */
    public enum State {
        UNCONFIRMED("none"),
        APPROVED("approved"),
        DENIED("denied");

        public final String value;

        State(String value) {
            this.value = value;
        }

        /** Returns null for a value without a constant. */
        public static State fromValue(String value) {
            for (State state : values()) {
                if (state.value.equals(value)) {
                    return state;
                }
            }
            return null;
        }
    }
    // KEEP FIELDS END

    private Long id;
    private long accountId;
    private String approvalId;
    private Approval.BuiltInType approvalType;
    private Long approvalTypeCode;
    private String approvalState;
    private String text;
    private boolean startHalfDay;
    private boolean endHalfDay;
    private java.util.Date startDate;
    private java.util.Date endDate;
    private java.util.Date startTime;
    private java.util.Date endTime;
    private java.util.Date sentDate;
    private Boolean canRevoke;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient ApprovalDao myDao;

    private AbaCliKAccount account;
    private transient Long account__resolvedKey;

    private List<Approver> approvers;

    public Approval() {
    }

    public Approval(Long id) {
        this.id = id;
    }

    public Approval(Long id, long accountId, String approvalId, Approval.BuiltInType approvalType, Long approvalTypeCode, String approvalState, String text, boolean startHalfDay, boolean endHalfDay, java.util.Date startDate, java.util.Date endDate, java.util.Date startTime, java.util.Date endTime, java.util.Date sentDate, Boolean canRevoke) {
        this.id = id;
        this.accountId = accountId;
        this.approvalId = approvalId;
        this.approvalType = approvalType;
        this.approvalTypeCode = approvalTypeCode;
        this.approvalState = approvalState;
        this.text = text;
        this.startHalfDay = startHalfDay;
        this.endHalfDay = endHalfDay;
        this.startDate = startDate;
        this.endDate = endDate;
        this.startTime = startTime;
        this.endTime = endTime;
        this.sentDate = sentDate;
        this.canRevoke = canRevoke;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getApprovalDao() : null;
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

    public String getApprovalId() {
        return approvalId;
    }

    public void setApprovalId(String approvalId) {
        this.approvalId = approvalId;
    }

    public Approval.BuiltInType getApprovalType() {
        return approvalType;
    }

    public void setApprovalType(Approval.BuiltInType approvalType) {
        this.approvalType = approvalType;
    }

    public Long getApprovalTypeCode() {
        return approvalTypeCode;
    }

    public void setApprovalTypeCode(Long approvalTypeCode) {
        this.approvalTypeCode = approvalTypeCode;
    }

    public String getApprovalState() {
        return approvalState;
    }

    public void setApprovalState(String approvalState) {
        this.approvalState = approvalState;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public boolean getStartHalfDay() {
        return startHalfDay;
    }

    public void setStartHalfDay(boolean startHalfDay) {
        this.startHalfDay = startHalfDay;
    }

    public boolean getEndHalfDay() {
        return endHalfDay;
    }

    public void setEndHalfDay(boolean endHalfDay) {
        this.endHalfDay = endHalfDay;
    }

    public java.util.Date getStartDate() {
        return startDate;
    }

    public void setStartDate(java.util.Date startDate) {
        this.startDate = startDate;
    }

    public java.util.Date getEndDate() {
        return endDate;
    }

    public void setEndDate(java.util.Date endDate) {
        this.endDate = endDate;
    }

    public java.util.Date getStartTime() {
        return startTime;
    }

    public void setStartTime(java.util.Date startTime) {
        this.startTime = startTime;
    }

    public java.util.Date getEndTime() {
        return endTime;
    }

    public void setEndTime(java.util.Date endTime) {
        this.endTime = endTime;
    }

    public java.util.Date getSentDate() {
        return sentDate;
    }

    public void setSentDate(java.util.Date sentDate) {
        this.sentDate = sentDate;
    }

    public Boolean getCanRevoke() {
        return canRevoke;
    }

    public void setCanRevoke(Boolean canRevoke) {
        this.canRevoke = canRevoke;
    }

    /** To-one relationship, resolved on first access. */
    public AbaCliKAccount getAccount() {
        long __key = this.accountId;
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
        if (account == null) {
            throw new DaoException("To-one property 'accountId' has not-null constraint; cannot set to-one to null");
        }
        synchronized (this) {
            this.account = account;
            accountId = account.getId();
            account__resolvedKey = accountId;
        }
    }

    /**
     * To-many relationship, resolved on first access (and after reset).
     * Changes to to-many relations are not persisted, make changes to the target entity.
     */
    public List<Approver> getApprovers() {
        if (approvers == null) {
            __throwIfDetached();
            ApproverDao targetDao = daoSession.getApproverDao();
            List<Approver> approversNew = targetDao._queryApproval_Approvers(id);
            synchronized (this) {
                if (approvers == null) {
                    approvers = approversNew;
                }
            }
        }
        return approvers;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetApprovers() {
        approvers = null;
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

    // KEEP METHODS - put your custom methods here
    /** A missing or unknown state counts as UNCONFIRMED. */
    @Transient
    public State getApprovalStateEnum() {
        State state = approvalState != null ? State.fromValue(approvalState) : null;
        return state != null ? state : State.UNCONFIRMED;
    }

    /**
     * The approvers of an approval that is not stored yet; the list is kept in this object until
     * the approval and its approvers are inserted.
     */
    public List<Approver> getApproversMutable() {
        synchronized (this) {
            if (approvers == null) {
                approvers = new ArrayList<>();
            }
        }
        return approvers;
    }
    // KEEP METHODS END

}
