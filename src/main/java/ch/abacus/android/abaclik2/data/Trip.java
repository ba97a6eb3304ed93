/*
 * Holds one TRIP row and lazily navigates its relations through an attached DaoSession. These are
 * a required owning account, an optional destination country, and optional default project, work
 * package and tariff, each cached against the id it was loaded for, plus a list of trip days
 * loaded on first access and dropped by resetTripDays. getStatusEnum and setStatusEnum translate
 * the stored status string to and from the Status enum, and ID_COMPARATOR orders trips by id.
 * Without an attached session, relation lookups and delete, update and refresh throw DaoException.
 */
package ch.abacus.android.abaclik2.data;

import java.util.Comparator;
import java.util.List;
import javax.persistence.Transient;

import org.greenrobot.greendao.DaoException;

/**
 * Entity mapped to table "TRIP".
 */
public class Trip {

    // KEEP FIELDS - put your custom fields here
    public static final Comparator<Trip> ID_COMPARATOR = new Comparator<Trip>() {
        @Override
        public int compare(Trip lhs, Trip rhs) {
            // Identical references, including two nulls, compare as equal. Otherwise entities are
            // ordered by id when both ids are present. Null entities, then null ids, sort first.
            if (lhs == rhs) return 0;
            // Any non-null trip sorts after null, e.g. compare(null, t) returns -1.
            if (lhs == null || rhs == null) return lhs == null ? -1 : 1;
            // The == on the two Long ids runs only when at least one is null, so it is true only
            // when both are null. System.identityHashCode then gives two distinct unsaved trips an
            // order that is stable for the life of the objects. With both ids present, ids 3 and 7
            // give a negative result from compareTo.
            if (lhs.id == null || rhs.id == null) return lhs.id == rhs.id ? Integer.compare(System.identityHashCode(lhs), System.identityHashCode(rhs)) : (lhs.id == null ? -1 : 1);
            return lhs.id.compareTo(rhs.id);
        }
    };

    /**
     * Approval state of a trip; the stored status column holds the value.
     */
    public enum Status {
        /**
         * Each constant carries the exact string stored in the status column. fromValue and
         * getStatusEnum match on these strings, so changing one stops rows holding the old string
         * from mapping to the constant.
         */
        NONE("none"),
        APPROVAL_PENDING("approval_pending"),
        APPROVED("approved"),
        REJECTED("rejected"),
        CLOSING("closing"),
        CLOSED("closed"),
        FAILED("failed");

        private final String value;

        Status(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }

        /** Returns null for a value without a constant. */
        public static Status fromValue(String value) {
            // Linear scan over the constants using exact, case-sensitive equals. A null argument
            // matches nothing, since each constant's value is non-null and equals(null) is false.
            for (Status status : values()) {
                if (status.value.equals(value)) {
                    return status;
                }
            }
            return null;
        }
    }
    // KEEP FIELDS END

    private Long id;
    /**
     * Primitive, so a trip always has an owning account id; setAccount rejects null for the same
     * reason.
     */
    private long accountId;
    private String remoteId;
    private String name;
    private java.util.Date dateFrom;
    private java.util.Date dateTo;
    private Long destinationCountryId;
    private String destinationLocality;
    private String destinationZipCode;
    private Long defaultProjectId;
    private Long defaultWorkPackageId;
    private Long defaultTariffId;
    private Boolean supportTariff;
    private Boolean supportTariffPerMeal;
    /**
     * Raw text from Status.getValue(). It may be null, which getStatusEnum maps to NONE, or a
     * string with no matching constant, which maps to null.
     */
    private String status;
    private String statusMessage;
    private String validationError;
    private boolean deleted;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient TripDao myDao;

    /**
     * Each relation object below is a cache that stays valid only while its __resolvedKey equals
     * the current id field.
     */
    private AbaCliKAccount account;
    private transient Long account__resolvedKey;

    private Enumerator destinationCountry;
    private transient Long destinationCountry__resolvedKey;

    private Enumerator defaultProject;
    private transient Long defaultProject__resolvedKey;

    private Enumerator defaultWorkPackage;
    private transient Long defaultWorkPackage__resolvedKey;

    private Enumerator defaultTariff;
    private transient Long defaultTariff__resolvedKey;

    /**
     * Null means not loaded yet; getTripDays fills it and resetTripDays clears it.
     */
    private List<TripDay> tripDays;

    public Trip() {
    }

    public Trip(Long id) {
        this.id = id;
    }

    public Trip(Long id, long accountId, String remoteId, String name, java.util.Date dateFrom, java.util.Date dateTo, Long destinationCountryId, String destinationLocality, String destinationZipCode, Long defaultProjectId, Long defaultWorkPackageId, Long defaultTariffId, Boolean supportTariff, Boolean supportTariffPerMeal, String status, String statusMessage, String validationError, boolean deleted) {
        this.id = id;
        this.accountId = accountId;
        this.remoteId = remoteId;
        this.name = name;
        this.dateFrom = dateFrom;
        this.dateTo = dateTo;
        this.destinationCountryId = destinationCountryId;
        this.destinationLocality = destinationLocality;
        this.destinationZipCode = destinationZipCode;
        this.defaultProjectId = defaultProjectId;
        this.defaultWorkPackageId = defaultWorkPackageId;
        this.defaultTariffId = defaultTariffId;
        this.supportTariff = supportTariff;
        this.supportTariffPerMeal = supportTariffPerMeal;
        this.status = status;
        this.statusMessage = statusMessage;
        this.validationError = validationError;
        this.deleted = deleted;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // A null session also clears myDao, which makes the entity detached for __throwIfDetached.
        // The relation getters use daoSession only after that check passes.
        myDao = daoSession != null ? daoSession.getTripDao() : null;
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

    public String getRemoteId() {
        return remoteId;
    }

    public void setRemoteId(String remoteId) {
        this.remoteId = remoteId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public java.util.Date getDateFrom() {
        return dateFrom;
    }

    public void setDateFrom(java.util.Date dateFrom) {
        this.dateFrom = dateFrom;
    }

    public java.util.Date getDateTo() {
        return dateTo;
    }

    public void setDateTo(java.util.Date dateTo) {
        this.dateTo = dateTo;
    }

    public Long getDestinationCountryId() {
        return destinationCountryId;
    }

    public void setDestinationCountryId(Long destinationCountryId) {
        this.destinationCountryId = destinationCountryId;
    }

    public String getDestinationLocality() {
        return destinationLocality;
    }

    public void setDestinationLocality(String destinationLocality) {
        this.destinationLocality = destinationLocality;
    }

    public String getDestinationZipCode() {
        return destinationZipCode;
    }

    public void setDestinationZipCode(String destinationZipCode) {
        this.destinationZipCode = destinationZipCode;
    }

    public Long getDefaultProjectId() {
        return defaultProjectId;
    }

    public void setDefaultProjectId(Long defaultProjectId) {
        this.defaultProjectId = defaultProjectId;
    }

    public Long getDefaultWorkPackageId() {
        return defaultWorkPackageId;
    }

    public void setDefaultWorkPackageId(Long defaultWorkPackageId) {
        this.defaultWorkPackageId = defaultWorkPackageId;
    }

    public Long getDefaultTariffId() {
        return defaultTariffId;
    }

    public void setDefaultTariffId(Long defaultTariffId) {
        this.defaultTariffId = defaultTariffId;
    }

    public Boolean getSupportTariff() {
        return supportTariff;
    }

    public void setSupportTariff(Boolean supportTariff) {
        this.supportTariff = supportTariff;
    }

    public Boolean getSupportTariffPerMeal() {
        return supportTariffPerMeal;
    }

    public void setSupportTariffPerMeal(Boolean supportTariffPerMeal) {
        this.supportTariffPerMeal = supportTariffPerMeal;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getStatusMessage() {
        return statusMessage;
    }

    public void setStatusMessage(String statusMessage) {
        this.statusMessage = statusMessage;
    }

    public String getValidationError() {
        return validationError;
    }

    public void setValidationError(String validationError) {
        this.validationError = validationError;
    }

    public boolean getDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    /** To-one relationship, resolved on first access. */
    public AbaCliKAccount getAccount() {
        long __key = this.accountId;
        // Reloads when accountId differs from the key last loaded. For example, with account 2
        // cached, calling setAccountId(5) loads the account for 5. The load runs unlocked, and
        // only the assignment of the pair is synchronized.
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
            // Copies the account's id into accountId and marks it resolved, so the next getAccount
            // returns this object without a load.
            accountId = account.getId();
            account__resolvedKey = accountId;
        }
    }

    /** To-one relationship, resolved on first access. */
    public Enumerator getDestinationCountry() {
        Long __key = this.destinationCountryId;
        // With a null destinationCountryId the resolved key is also stored as null, so this branch
        // runs and calls load(null) on every call instead of caching.
        if (destinationCountry__resolvedKey == null || !destinationCountry__resolvedKey.equals(__key)) {
            __throwIfDetached();
            EnumeratorDao targetDao = daoSession.getEnumeratorDao();
            Enumerator destinationCountryNew = targetDao.load(__key);
            synchronized (this) {
                destinationCountry = destinationCountryNew;
                destinationCountry__resolvedKey = __key;
            }
        }
        return destinationCountry;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void setDestinationCountry(Enumerator destinationCountry) {
        synchronized (this) {
            this.destinationCountry = destinationCountry;
            // A null country clears the id as well. Unlike setAccount, null is accepted here
            // because this foreign key is an optional Long.
            destinationCountryId = destinationCountry == null ? null : destinationCountry.getId();
            destinationCountry__resolvedKey = destinationCountryId;
        }
    }

    /** To-one relationship, resolved on first access. */
    public Enumerator getDefaultProject() {
        Long __key = this.defaultProjectId;
        // Same cache rule as getDestinationCountry: it reloads when defaultProjectId has changed
        // and looks up again on every call while the id is null.
        if (defaultProject__resolvedKey == null || !defaultProject__resolvedKey.equals(__key)) {
            __throwIfDetached();
            EnumeratorDao targetDao = daoSession.getEnumeratorDao();
            Enumerator defaultProjectNew = targetDao.load(__key);
            synchronized (this) {
                defaultProject = defaultProjectNew;
                defaultProject__resolvedKey = __key;
            }
        }
        return defaultProject;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void setDefaultProject(Enumerator defaultProject) {
        synchronized (this) {
            this.defaultProject = defaultProject;
            defaultProjectId = defaultProject == null ? null : defaultProject.getId();
            defaultProject__resolvedKey = defaultProjectId;
        }
    }

    /** To-one relationship, resolved on first access. */
    public Enumerator getDefaultWorkPackage() {
        Long __key = this.defaultWorkPackageId;
        // Same rule for defaultWorkPackageId: it reloads after a change of id and repeats the
        // lookup on each call while the id is null.
        if (defaultWorkPackage__resolvedKey == null || !defaultWorkPackage__resolvedKey.equals(__key)) {
            __throwIfDetached();
            EnumeratorDao targetDao = daoSession.getEnumeratorDao();
            Enumerator defaultWorkPackageNew = targetDao.load(__key);
            synchronized (this) {
                defaultWorkPackage = defaultWorkPackageNew;
                defaultWorkPackage__resolvedKey = __key;
            }
        }
        return defaultWorkPackage;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void setDefaultWorkPackage(Enumerator defaultWorkPackage) {
        synchronized (this) {
            this.defaultWorkPackage = defaultWorkPackage;
            defaultWorkPackageId = defaultWorkPackage == null ? null : defaultWorkPackage.getId();
            defaultWorkPackage__resolvedKey = defaultWorkPackageId;
        }
    }

    /** To-one relationship, resolved on first access. */
    public Enumerator getDefaultTariff() {
        Long __key = this.defaultTariffId;
        // Same rule for defaultTariffId: it reloads after a change of id and repeats the lookup on
        // each call while the id is null.
        if (defaultTariff__resolvedKey == null || !defaultTariff__resolvedKey.equals(__key)) {
            __throwIfDetached();
            EnumeratorDao targetDao = daoSession.getEnumeratorDao();
            Enumerator defaultTariffNew = targetDao.load(__key);
            synchronized (this) {
                defaultTariff = defaultTariffNew;
                defaultTariff__resolvedKey = __key;
            }
        }
        return defaultTariff;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void setDefaultTariff(Enumerator defaultTariff) {
        synchronized (this) {
            this.defaultTariff = defaultTariff;
            defaultTariffId = defaultTariff == null ? null : defaultTariff.getId();
            defaultTariff__resolvedKey = defaultTariffId;
        }
    }

    /**
     * To-many relationship, resolved on first access (and after reset).
     * Changes to to-many relations are not persisted, make changes to the target entity.
     */
    public List<TripDay> getTripDays() {
        // Checked once unlocked and again under the lock. The query itself runs outside the lock,
        // so two threads may both query, but only the first result stored is kept and returned to
        // later callers.
        if (tripDays == null) {
            __throwIfDetached();
            TripDayDao targetDao = daoSession.getTripDayDao();
            // Runs with the trip's current id. Trip days added or removed in the database
            // afterwards appear only after resetTripDays.
            List<TripDay> tripDaysNew = targetDao._queryTrip_TripDays(id);
            synchronized (this) {
                if (tripDays == null) {
                    tripDays = tripDaysNew;
                }
            }
        }
        return tripDays;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetTripDays() {
        tripDays = null;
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
        // Only myDao is tested, but __setDaoSession always sets it together with daoSession, so
        // passing this check also lets the relation getters use the session.
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
    }

    // KEEP METHODS - put your custom methods here
    /** A trip without a stored status counts as NONE. */
    @Transient
    public Status getStatusEnum() {
        // For example, status "approved" gives APPROVED and null gives NONE, while an unknown
        // string such as "archived" gives null from fromValue, so callers must handle a null
        // result.
        return status != null ? Status.fromValue(status) : Status.NONE;
    }

    public void setStatusEnum(Status status) {
        // setStatusEnum(null) stores null and setStatusEnum(NONE) stores "none". Both read back as
        // NONE through getStatusEnum, but they differ in the database.
        this.status = status != null ? status.getValue() : null;
    }
    // KEEP METHODS END

}
