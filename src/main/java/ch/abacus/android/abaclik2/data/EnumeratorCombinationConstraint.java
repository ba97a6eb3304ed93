package ch.abacus.android.abaclik2.data;

import java.util.EnumSet;
import java.util.Set;

import org.greenrobot.greendao.DaoException;

/**
 * Entity rule tied to exactly one Enumerator through enumeratorId, which cannot be null. It
 * carries a target enumeration, a base rule and a date.
 */
public class EnumeratorCombinationConstraint
{
	// KEEP FIELDS - put your custom fields here

	public static final int NIL = 0x00000000;

	public static final int ALL_EXCEPT = 0x00000001;

	public static final int NONE_EXCEPT = 0x00000002;

	/**
	 * The set of {@link ch.abacus.android.abaclik2.data.Enumerator.Type}
	 * supported in this entity.
	 */
	public static final Set<Enumerator.Type> RESTRICTABLE_TYPES = EnumSet.of(Enumerator.Type.EXPENSE_TYPE, Enumerator.Type.TRIP_EXPENSE_TYPE, Enumerator.Type.ACTIVITY_TYPE,
			Enumerator.Type.PROJECT);

	// KEEP FIELDS END

	private Long id;
	/**
	 * A primitive long, so it is never null. On an instance made with the no-arg or id-only
	 * constructor, it stays 0 until set.
	 */
	private long enumeratorId;
	private int targetEnumeration;
	private int baseRule;
	private long date;

	/** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient EnumeratorCombinationConstraintDao myDao;

    private Enumerator enumerator;
    private transient Long enumerator__resolvedKey;


    public EnumeratorCombinationConstraint() {
    }

    public EnumeratorCombinationConstraint(Long id) {
        this.id = id;
    }

    public EnumeratorCombinationConstraint(Long id, long enumeratorId, int targetEnumeration, int baseRule, long date) {
        this.id = id;
        this.enumeratorId = enumeratorId;
        this.targetEnumeration = targetEnumeration;
        this.baseRule = baseRule;
        this.date = date;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // A null session also clears myDao, so delete, update and refresh then throw DaoException.
        myDao = daoSession != null ? daoSession.getEnumeratorCombinationConstraintDao() : null;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public long getEnumeratorId() {
        return enumeratorId;
    }

    public void setEnumeratorId(long enumeratorId) {
        this.enumeratorId = enumeratorId;
    }

    public int getTargetEnumeration() {
        return targetEnumeration;
    }

    public void setTargetEnumeration(int targetEnumeration) {
        this.targetEnumeration = targetEnumeration;
    }

    public int getBaseRule() {
        return baseRule;
    }

    public void setBaseRule(int baseRule) {
        this.baseRule = baseRule;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    /** To-one relationship, resolved on first access. */
    public Enumerator getEnumerator() {
        // The key is a primitive and is boxed for the equals check. Once loaded, the result is
        // reused until enumeratorId changes, even if the load returned null.
        long __key = this.enumeratorId;
        if (enumerator__resolvedKey == null || !enumerator__resolvedKey.equals(__key)) {
            __throwIfDetached();
            EnumeratorDao targetDao = daoSession.getEnumeratorDao();
            Enumerator enumeratorNew = targetDao.load(__key);
            synchronized (this) {
                enumerator = enumeratorNew;
            	enumerator__resolvedKey = __key;
            }
        }
        return enumerator;
    }

    public void setEnumerator(Enumerator enumerator) {
        // Rejects null before anything is assigned, because enumeratorId cannot represent "no
        // enumerator".
        if (enumerator == null) {
            throw new DaoException("To-one property 'enumeratorId' has not-null constraint; cannot set to-one to null");
        }
        synchronized (this) {
            this.enumerator = enumerator;
            // getId returns a Long, and unboxing it throws NullPointerException for an Enumerator
            // whose id is still null.
            enumeratorId = enumerator.getId();
            enumerator__resolvedKey = enumeratorId;
        }
    }

    /** Convenient call for {@link AbstractDao#delete(Object)}. Entity must attached to an entity context. */
    public void delete() {
        __throwIfDetached();
        myDao.delete(this);
    }

    /** Convenient call for {@link AbstractDao#update(Object)}. Entity must attached to an entity context. */
    public void update() {
        __throwIfDetached();
        myDao.update(this);
    }

    /** Convenient call for {@link AbstractDao#refresh(Object)}. Entity must attached to an entity context. */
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
	// KEEP METHODS END

}
