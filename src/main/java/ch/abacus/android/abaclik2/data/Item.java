/*
 * Holds one stored entry managed through greenDAO. Scalar columns and foreign-key ids are plain
 * fields, and the related rows behind those ids are loaded lazily through the DAO session. Each
 * to-one getter compares its foreign key with a cached resolved key and reloads through the
 * matching DAO only when the two differ. Each to-many getter queries by this entry's id once,
 * until its reset method clears the list. Every lazy load, and the delete, update and refresh
 * shortcuts, needs the entity attached with __setDaoSession first; otherwise a DaoException is
 * thrown. The nested Type and Status enums translate the stored int codes to named values, and
 * Status also maps server state strings and groups its values into sets.
 */
package ch.abacus.android.abaclik2.data;

import android.util.Log;

import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

import javax.persistence.Transient;

import org.greenrobot.greendao.DaoException;

public class Item {
    /**
     * Gives a consistent order for lists that mix saved items with items that have no id yet,
     * placing the id-less ones first. For example, items with ids 5, null and 3 sort as null, 3,
     * 5.
     */
    public static final Comparator<Item> ID_COMPARATOR = new Comparator<Item>() {
        @Override
        public int compare(Item lhs, Item rhs) {
            // Identical references, including two nulls, compare as equal. Otherwise items are
            // ordered by id when both ids are present; null items and items without an id sort
            // before stored items, and two distinct ones never compare as equal.
            if (lhs == rhs) {
                return 0;
            }
            // A null item is handled exactly like an item whose id is null, so both land in the
            // leading id-less group.
            Long lhsId = lhs != null ? lhs.id : null;
            Long rhsId = rhs != null ? rhs.id : null;
            // Two id-less items fall back to their identity hash codes, which stay fixed for each
            // object's lifetime, so their relative order does not change between comparisons
            // during one sort. Mixed cases resolve directly: (null, 3) gives -1 and (7, null)
            // gives 1.
            return (lhsId == null) ? (rhsId == null ? Integer.compare(System.identityHashCode(lhs), System.identityHashCode(rhs)) : -1)
                : (rhsId == null ? 1 : lhsId.compareTo(rhsId));
        }
    };

    /**
     * Local primary key. Every to-many query passes it to its DAO, and ID_COMPARATOR orders by it.
     */
    private Long id;
    private String remoteId;

    /**
     * Raw code of a Type value, read and written through getTypeEnum and setTypeEnum.
     * setTypeEnum(null) stores -1, which getTypeEnum maps back to null.
     */
    private int type;
    private boolean timesheet;
    private Date date;
    private Long quantity;
    private String quantityUnitCode;
    private Long hourlyRate;
    private Long amount;
    private String currency;
    private String taxIdentifier;
    /**
     * Raw code of a Status value, or null. getStatusEnum reads null as INVALID and reads a code
     * matching no constant as null, so these two states stay distinct.
     */
    private Integer status;
    private Date statusDate;
    private String comment;
    private String internalText;
    private String externalText;
    private Long posTime;
    private Double posLat;
    private Double posLon;
    private boolean deleted;

    /**
     * Each ...Id field below is the foreign-key column of the relation object declared beside it.
     * That object is only a cache, filled by the matching getter and kept valid by comparing
     * against the field's ...__resolvedKey.
     */
    private Long accountId;
    private AbaCliKAccount account;
    private Long customerId;
    private Enumerator customer;
    private Long paymentMediumId;
    private Enumerator paymentMedium;
    private Long projectId;
    private Enumerator project;
    private Long activityTypeId;
    private Enumerator activityType;
    private Long expenseTypeId;
    private Enumerator expenseType;
    private Long folderId;
    private Enumerator folder;
    private Long workPackageId;
    private Enumerator workPackage;
    private Long locationId;
    private GeoObject location;
    private Long zoneId;
    private Zone zone;

    private String barcodeId;
    private boolean disabled;
    private boolean flat;

    private Long tariffId;
    private Enumerator tariff;
    private Long tripId;
    private Trip trip;

    /**
     * Has no key column and is not set by the full constructor or by any DAO load here; it holds
     * only what setTripDay stores.
     */
    private TripDay tripDay;

    /**
     * Each to-many list stays null until its getter first runs the query, and becomes null again
     * after its reset method.
     */
    private List<Attachment> attachments;

    private List<ItemMetadata> metadata;

    private List<ItemProperty> properties;
    
    private List<TimeSpan> timeSpans;


    private String bewirtungAttendee;
    private String bewirtungReason;

    private String validationError;

    private boolean modifiedLocally;

    private Double destLat;
    private Double destLon;

    private String merchantCode;

    private String extraPayments;

    
    /**
     * Leaves every field at its default, including a null id. The item therefore sorts among the
     * id-less ones and stays detached until __setDaoSession runs.
     */
    public Item() {}

    public Item(Long id) {
        this.id = id;
    }

    /**
     * Sets only the column fields: scalars and foreign-key ids. Relation objects, resolved keys,
     * to-many lists, tripDay and the session stay unset, so each relation is loaded on its first
     * getter call after attachment.
     */
    public Item(Long id, String remoteId, int type, boolean timesheet, Date date, Long quantity,
                String quantityUnitCode, Long hourlyRate, Long amount, String currency, String taxIdentifier,
                Integer status, Date statusDate, String comment, String internalText, String externalText, Long posTime,
                Double posLat, Double posLon, boolean deleted, Long accountId, Long customerId, Long paymentMediumId,
                Long projectId, Long activityTypeId, Long expenseTypeId, Long folderId, Long workPackageId,
                Long locationId, Long zoneId, String barcodeId, boolean disabled, boolean flat, Long tariffId, Long tripId,
                String bewirtungAttendee, String bewirtungReason,
                String validationError, boolean modifiedLocally, Double destLat, Double destLon, String merchantCode, String extraPayments) {
        this.id = id;
        this.remoteId = remoteId;
        this.type = type;
        this.timesheet = timesheet;
        this.date = date;
        this.quantity = quantity;
        this.quantityUnitCode = quantityUnitCode;
        this.hourlyRate = hourlyRate;
        this.amount = amount;
        this.currency = currency;
        this.taxIdentifier = taxIdentifier;
        this.status = status;
        this.statusDate = statusDate;
        this.comment = comment;
        this.internalText = internalText;
        this.externalText = externalText;
        this.posTime = posTime;
        this.posLat = posLat;
        this.posLon = posLon;
        this.deleted = deleted;
        this.accountId = accountId;
        this.customerId = customerId;
        this.paymentMediumId = paymentMediumId;
        this.projectId = projectId;
        this.activityTypeId = activityTypeId;
        this.expenseTypeId = expenseTypeId;
        this.folderId = folderId;
        this.workPackageId = workPackageId;
        this.locationId = locationId;
        this.zoneId = zoneId;
        this.barcodeId = barcodeId;
        this.disabled = disabled;
        this.flat = flat;
        this.tariffId = tariffId;
        this.tripId = tripId;
        this.bewirtungAttendee = bewirtungAttendee;
        this.bewirtungReason = bewirtungReason;
        this.validationError = validationError;
        this.modifiedLocally = modifiedLocally;
        this.destLat = destLat;
        this.destLon = destLon;
        this.merchantCode = merchantCode;
        this.extraPayments = extraPayments;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // Passing null detaches the entity. myDao becomes null, and every later lazy load or
        // delete, update or refresh then throws from __throwIfDetached.
        myDao = daoSession != null ? daoSession.getItemDao() : null;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getRemoteId() {
        return remoteId;
    }

    public void setRemoteId(String remoteId) {
        this.remoteId = remoteId;
    }

    /**
     * Returns the raw stored code; getTypeEnum turns it into a Type or null.
     */
    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public boolean getTimesheet() {
        return timesheet;
    }

    public void setTimesheet(boolean timesheet) {
        this.timesheet = timesheet;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public Long getQuantity() {
        return quantity;
    }

    public void setQuantity(Long quantity) {
        this.quantity = quantity;
    }

    public String getQuantityUnitCode() {
        return quantityUnitCode;
    }

    public void setQuantityUnitCode(String quantityUnitCode) {
        this.quantityUnitCode = quantityUnitCode;
    }

    public Long getHourlyRate() {
        return hourlyRate;
    }

    public void setHourlyRate(Long hourlyRate) {
        this.hourlyRate = hourlyRate;
    }

    public Long getAmount() {
        return amount;
    }

    public void setAmount(Long amount) {
        this.amount = amount;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getTaxIdentifier() {
        return taxIdentifier;
    }

    public void setTaxIdentifier(String taxIdentifier) {
        this.taxIdentifier = taxIdentifier;
    }

    /**
     * May be null; getStatusEnum gives the interpreted value.
     */
    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public Date getStatusDate() {
        return statusDate;
    }

    public void setStatusDate(Date statusDate) {
        this.statusDate = statusDate;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getInternalText() {
        return internalText;
    }

    public void setInternalText(String internalText) {
        this.internalText = internalText;
    }

    public String getExternalText() {
        return externalText;
    }

    public void setExternalText(String externalText) {
        this.externalText = externalText;
    }

    public Long getPosTime() {
        return posTime;
    }

    public void setPosTime(Long posTime) {
        this.posTime = posTime;
    }

    public Double getPosLat() {
        return posLat;
    }

    public void setPosLat(Double posLat) {
        this.posLat = posLat;
    }

    public Double getPosLon() {
        return posLon;
    }

    public void setPosLon(Double posLon) {
        this.posLon = posLon;
    }

    public boolean getDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public Long getAccountId() {
        return accountId;
    }

    /**
     * Changing the id does not clear the cached account. The next getAccount reloads because
     * account__resolvedKey no longer equals the new id. Each other plain foreign-key setter below
     * works the same way with its own getter.
     */
    public void setAccountId(Long accountId) {
        this.accountId = accountId;
    }

    public Long getCustomerId() {
        return customerId;
    }

    public void setCustomerId(Long customerId) {
        this.customerId = customerId;
    }

    public Long getPaymentMediumId() {
        return paymentMediumId;
    }

    public void setPaymentMediumId(Long paymentMediumId) {
        this.paymentMediumId = paymentMediumId;
    }

    public Long getProjectId() {
        return projectId;
    }

    public void setProjectId(Long projectId) {
        this.projectId = projectId;
    }

    public Long getActivityTypeId() {
        return activityTypeId;
    }

    public void setActivityTypeId(Long activityTypeId) {
        this.activityTypeId = activityTypeId;
    }

    public Long getExpenseTypeId() {
        return expenseTypeId;
    }

    public void setExpenseTypeId(Long expenseTypeId) {
        this.expenseTypeId = expenseTypeId;
    }

    public Long getFolderId() {
        return folderId;
    }

    public void setFolderId(Long folderId) {
        this.folderId = folderId;
    }

    public Long getWorkPackageId() {
        return workPackageId;
    }

    public void setWorkPackageId(Long workPackageId) {
        this.workPackageId = workPackageId;
    }

    public Long getLocationId() {
        return locationId;
    }

    public void setLocationId(Long locationId) {
        this.locationId = locationId;
    }

    public Long getZoneId() {
        return zoneId;
    }

    public void setZoneId(Long zoneId) {
        this.zoneId = zoneId;
    }

    public String getBarcodeId() {
        return barcodeId;
    }

    public void setBarcodeId(String barcodeId) {
        this.barcodeId = barcodeId;
    }

    public boolean getDisabled() {
        return disabled;
    }

    public void setDisabled(boolean disabled) {
        this.disabled = disabled;
    }

    public boolean getFlat() {
        return flat;
    }

    public void setFlat(boolean flat) {
        this.flat = flat;
    }

    public Long getTariffId() {
        return tariffId;
    }

    public void setTariffId(Long tariffId) {
        this.tariffId = tariffId;
    }

    public Long getTripId() {
        return tripId;
    }

    public void setTripId(Long tripId) {
        this.tripId = tripId;
    }

    public String getBewirtungAttendee() {
        return bewirtungAttendee;
    }

    public void setBewirtungAttendee(String bewirtungAttendee) {
        this.bewirtungAttendee = bewirtungAttendee;
    }

    public String getBewirtungReason() {
        return bewirtungReason;
    }

    public void setBewirtungReason(String bewirtungReason) {
        this.bewirtungReason = bewirtungReason;
    }

    public String getValidationError() {
        return validationError;
    }

    public void setValidationError(String validationError) {
        this.validationError = validationError;
    }

    public boolean getModifiedLocally() {
        return modifiedLocally;
    }

    public void setModifiedLocally(boolean modifiedLocally) {
        this.modifiedLocally = modifiedLocally;
    }

    public Double getDestLat() {
        return destLat;
    }

    public void setDestLat(Double destLat) {
        this.destLat = destLat;
    }

    public Double getDestLon() {
        return destLon;
    }

    public void setDestLon(Double destLon) {
        this.destLon = destLon;
    }

    public String getMerchantCode() {
        return merchantCode;
    }

    public void setMerchantCode(String merchantCode) {
        this.merchantCode = merchantCode;
    }

    public String getExtraPayments() {
        return extraPayments;
    }

    public void setExtraPayments(String extraPayments) {
        this.extraPayments = extraPayments;
    }

    /** To-one relationship, resolved on first access. */
    public AbaCliKAccount getAccount() {
        // The key is read once into a local, so the DAO load and the stored resolved key refer to
        // the same value even if accountId changes during the call.
        Long __key = this.accountId;
        // A null resolved key always forces a load. When accountId itself is null, nothing is ever
        // cached, and every call goes through the DAO again and needs an attached entity. For
        // example, after setAccountId(4) with a cached key 2, this test is true and account 4 is
        // loaded.
        if (account__resolvedKey == null || !account__resolvedKey.equals(__key)) {
            __throwIfDetached();
            AbaCliKAccountDao targetDao = daoSession.getAbaCliKAccountDao();
            // The load runs outside the lock; only the pair of assignments below is guarded.
            // Concurrent callers may each load, but the cached object and its key are always
            // written together.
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
            // The id is taken from the given object, and the resolved key is set to match, so the
            // next getAccount returns this object without a load. If the object's id is null, both
            // stay null and the next get loads again.
            accountId = account == null ? null : account.getId();
            account__resolvedKey = accountId;
        }
    }

    /** To-one relationship, resolved on first access. */
    public Enumerator getCustomer() {
        // Same resolve-and-cache steps as getAccount, loading through the EnumeratorDao; most
        // relations below share that DAO and differ only in which id field they read.
        Long __key = this.customerId;
        if (customer__resolvedKey == null || !customer__resolvedKey.equals(__key)) {
            __throwIfDetached();
            EnumeratorDao targetDao = daoSession.getEnumeratorDao();
            Enumerator customerNew = targetDao.load(__key);
            synchronized (this) {
                customer = customerNew;
                customer__resolvedKey = __key;
            }
        }
        return customer;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void setCustomer(Enumerator customer) {
        synchronized (this) {
            this.customer = customer;
            // Keeps customerId, the cached object and customer__resolvedKey in step, so
            // getCustomer skips the DAO until customerId is changed separately.
            customerId = customer == null ? null : customer.getId();
            customer__resolvedKey = customerId;
        }
    }

    /** To-one relationship, resolved on first access. */
    public Enumerator getPaymentMedium() {
        // Resolved through the EnumeratorDao by paymentMediumId, with the same reload-on-mismatch
        // rule.
        Long __key = this.paymentMediumId;
        if (paymentMedium__resolvedKey == null
                || !paymentMedium__resolvedKey.equals(__key)) {
            __throwIfDetached();
            EnumeratorDao targetDao = daoSession.getEnumeratorDao();
            Enumerator paymentMediumNew = targetDao.load(__key);
            synchronized (this) {
                paymentMedium = paymentMediumNew;
                paymentMedium__resolvedKey = __key;
            }
        }
        return paymentMedium;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void setPaymentMedium(Enumerator paymentMedium) {
        synchronized (this) {
            this.paymentMedium = paymentMedium;
            paymentMediumId = paymentMedium == null ? null : paymentMedium.getId();
            paymentMedium__resolvedKey = paymentMediumId;
        }
    }

    /** To-one relationship, resolved on first access. */
    public Enumerator getProject() {
        // Reloads from the EnumeratorDao whenever projectId differs from the key the cached
        // project was loaded for.
        Long __key = this.projectId;
        if (project__resolvedKey == null || !project__resolvedKey.equals(__key)) {
            __throwIfDetached();
            EnumeratorDao targetDao = daoSession.getEnumeratorDao();
            Enumerator projectNew = targetDao.load(__key);
            synchronized (this) {
                project = projectNew;
                project__resolvedKey = __key;
            }
        }
        return project;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void setProject(Enumerator project) {
        synchronized (this) {
            this.project = project;
            projectId = project == null ? null : project.getId();
            project__resolvedKey = projectId;
        }
    }

    /** To-one relationship, resolved on first access. */
    public Enumerator getActivityType() {
        // Follows the getAccount pattern for activityTypeId, loading through the EnumeratorDao.
        Long __key = this.activityTypeId;
        if (activityType__resolvedKey == null
                || !activityType__resolvedKey.equals(__key)) {
            __throwIfDetached();
            EnumeratorDao targetDao = daoSession.getEnumeratorDao();
            Enumerator activityTypeNew = targetDao.load(__key);
            synchronized (this) {
                activityType = activityTypeNew;
                activityType__resolvedKey = __key;
            }
        }
        return activityType;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void setActivityType(Enumerator activityType) {
        synchronized (this) {
            this.activityType = activityType;
            activityTypeId = activityType == null ? null : activityType.getId();
            activityType__resolvedKey = activityTypeId;
        }
    }

    /** To-one relationship, resolved on first access. */
    public Enumerator getExpenseType() {
        // Follows the getAccount pattern for expenseTypeId, loading through the EnumeratorDao.
        Long __key = this.expenseTypeId;
        if (expenseType__resolvedKey == null
                || !expenseType__resolvedKey.equals(__key)) {
            __throwIfDetached();
            EnumeratorDao targetDao = daoSession.getEnumeratorDao();
            Enumerator expenseTypeNew = targetDao.load(__key);
            synchronized (this) {
                expenseType = expenseTypeNew;
                expenseType__resolvedKey = __key;
            }
        }
        return expenseType;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void setExpenseType(Enumerator expenseType) {
        synchronized (this) {
            this.expenseType = expenseType;
            expenseTypeId = expenseType == null ? null : expenseType.getId();
            expenseType__resolvedKey = expenseTypeId;
        }
    }

    /** To-one relationship, resolved on first access. */
    public Enumerator getFolder() {
        // Follows the getAccount pattern for folderId, loading through the EnumeratorDao.
        Long __key = this.folderId;
        if (folder__resolvedKey == null || !folder__resolvedKey.equals(__key)) {
            __throwIfDetached();
            EnumeratorDao targetDao = daoSession.getEnumeratorDao();
            Enumerator folderNew = targetDao.load(__key);
            synchronized (this) {
                folder = folderNew;
                folder__resolvedKey = __key;
            }
        }
        return folder;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void setFolder(Enumerator folder) {
        synchronized (this) {
            this.folder = folder;
            folderId = folder == null ? null : folder.getId();
            folder__resolvedKey = folderId;
        }
    }

    /** To-one relationship, resolved on first access. */
    public Enumerator getWorkPackage() {
        // Follows the getAccount pattern for workPackageId, loading through the EnumeratorDao.
        Long __key = this.workPackageId;
        if (workPackage__resolvedKey == null
                || !workPackage__resolvedKey.equals(__key)) {
            __throwIfDetached();
            EnumeratorDao targetDao = daoSession.getEnumeratorDao();
            Enumerator workPackageNew = targetDao.load(__key);
            synchronized (this) {
                workPackage = workPackageNew;
                workPackage__resolvedKey = __key;
            }
        }
        return workPackage;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void setWorkPackage(Enumerator workPackage) {
        synchronized (this) {
            this.workPackage = workPackage;
            workPackageId = workPackage == null ? null : workPackage.getId();
            workPackage__resolvedKey = workPackageId;
        }
    }

    /** To-one relationship, resolved on first access. */
    public GeoObject getLocation() {
        // Unlike the Enumerator relations, this one loads through the GeoObjectDao, keyed by
        // locationId.
        Long __key = this.locationId;
        if (location__resolvedKey == null
                || !location__resolvedKey.equals(__key)) {
            __throwIfDetached();
            GeoObjectDao targetDao = daoSession.getGeoObjectDao();
            GeoObject locationNew = targetDao.load(__key);
            synchronized (this) {
                location = locationNew;
                location__resolvedKey = __key;
            }
        }
        return location;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void setLocation(GeoObject location) {
        synchronized (this) {
            this.location = location;
            locationId = location == null ? null : location.getId();
            location__resolvedKey = locationId;
        }
    }

    /** To-one relationship, resolved on first access. */
    public Zone getZone() {
        // Loads through the ZoneDao, keyed by zoneId, with the same cache check.
        Long __key = this.zoneId;
        if (zone__resolvedKey == null || !zone__resolvedKey.equals(__key)) {
            __throwIfDetached();
            ZoneDao targetDao = daoSession.getZoneDao();
            Zone zoneNew = targetDao.load(__key);
            synchronized (this) {
                zone = zoneNew;
                zone__resolvedKey = __key;
            }
        }
        return zone;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void setZone(Zone zone) {
        synchronized (this) {
            this.zone = zone;
            zoneId = zone == null ? null : zone.getId();
            zone__resolvedKey = zoneId;
        }
    }

    /** To-one relationship, resolved on first access. */
    public Enumerator getTariff() {
        // Loads through the EnumeratorDao, keyed by tariffId.
        Long __key = this.tariffId;
        if (tariff__resolvedKey == null || !tariff__resolvedKey.equals(__key)) {
            __throwIfDetached();
            EnumeratorDao targetDao = daoSession.getEnumeratorDao();
            Enumerator tariffNew = targetDao.load(__key);
            synchronized (this) {
                tariff = tariffNew;
                tariff__resolvedKey = __key;
            }
        }
        return tariff;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void setTariff(Enumerator tariff) {
        synchronized (this) {
            this.tariff = tariff;
            tariffId = tariff == null ? null : tariff.getId();
            tariff__resolvedKey = tariffId;
        }
    }

    /** To-one relationship, resolved on first access. */
    public Trip getTrip() {
        // Loads through the TripDao, keyed by tripId. The tripDay field is separate and is not
        // resolved here.
        Long __key = this.tripId;
        if (trip__resolvedKey == null || !trip__resolvedKey.equals(__key)) {
            __throwIfDetached();
            TripDao targetDao = daoSession.getTripDao();
            Trip tripNew = targetDao.load(__key);
            synchronized (this) {
                trip = tripNew;
                trip__resolvedKey = __key;
            }
        }
        return trip;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void setTrip(Trip trip) {
        synchronized (this) {
            this.trip = trip;
            tripId = trip == null ? null : trip.getId();
            trip__resolvedKey = tripId;
        }
    }

    /**
     * To-many relationship, resolved on first access (and after reset).
     * Changes to to-many relations are not persisted, make changes to the target entity.
     */
    public List<Attachment> getAttachments() {
        // Only a null list triggers the query, so an empty result is cached like any other and is
        // not re-queried until resetAttachments.
        if (attachments == null) {
            __throwIfDetached();
            AttachmentDao targetDao = daoSession.getAttachmentDao();
            // Queries by this entry's own id, so the result reflects whatever id the item holds at
            // the time of the first call.
            List<Attachment> attachmentsNew = targetDao._queryItem_Attachments(id);
            synchronized (this) {
                // Checked again under the lock. If two threads both queried, the first stored list
                // wins, and every caller then returns that same list instance.
                if (attachments == null) {
                    attachments = attachmentsNew;
                }
            }
        }
        return attachments;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetAttachments() {
        // Synchronized so it cannot interleave with the guarded assignment in getAttachments. The
        // next getAttachments then queries again.
        attachments = null;
    }

    /**
     * To-many relationship, resolved on first access (and after reset).
     * Changes to to-many relations are not persisted, make changes to the target entity.
     */
    public List<ItemMetadata> getMetadata() {
        if (metadata == null) {
            __throwIfDetached();
            ItemMetadataDao targetDao = daoSession.getItemMetadataDao();
            // Runs the metadata query outside the lock, keyed by id, with the same double-checked
            // caching as getAttachments.
            List<ItemMetadata> metadataNew = targetDao._queryItem_Metadata(id);
            synchronized (this) {
                if (metadata == null) {
                    metadata = metadataNew;
                }
            }
        }
        return metadata;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetMetadata() {
        metadata = null;
    }

    /**
     * To-many relationship, resolved on first access (and after reset).
     * Changes to to-many relations are not persisted, make changes to the target entity.
     */
    public List<ItemProperty> getProperties() {
        if (properties == null) {
            __throwIfDetached();
            ItemPropertyDao targetDao = daoSession.getItemPropertyDao();
            // Fetches the property rows for this entry's id on first access or after
            // resetProperties.
            List<ItemProperty> propertiesNew = targetDao._queryItem_Properties(id);
            synchronized (this) {
                if (properties == null) {
                    properties = propertiesNew;
                }
            }
        }
        return properties;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetProperties() {
        properties = null;
    }

    /**
     * To-many relationship, resolved on first access (and after reset).
     * Changes to to-many relations are not persisted, make changes to the target entity.
     */
    public List<TimeSpan> getTimeSpans() {
        if (timeSpans == null) {
            __throwIfDetached();
            TimeSpanDao targetDao = daoSession.getTimeSpanDao();
            // Fetches the time spans for this entry's id on first access or after resetTimeSpans.
            List<TimeSpan> timeSpansNew = targetDao._queryItem_TimeSpans(id);
            synchronized (this) {
                if (timeSpans == null) {
                    timeSpans = timeSpansNew;
                }
            }
        }
        return timeSpans;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetTimeSpans() {
        timeSpans = null;
    }

    /** Convenient call for {@link org.greenrobot.greendao.AbstractDao#delete(Object)}. Entity must attached to an entity context. */
    public void delete() {
        __throwIfDetached();
        // Goes through the ItemDao bound in __setDaoSession, after checking that one is bound.
        myDao.delete(this);
    }

    /** Convenient call for {@link org.greenrobot.greendao.AbstractDao#update(Object)}. Entity must attached to an entity context. */
    public void update() {
        __throwIfDetached();
        // Writes the current column fields through the bound ItemDao. Cached relation objects
        // matter here only through the ids that their setters copied.
        myDao.update(this);
    }

    /** Convenient call for {@link org.greenrobot.greendao.AbstractDao#refresh(Object)}. Entity must attached to an entity context. */
    public void refresh() {
        __throwIfDetached();
        // Reloads this instance's fields through the bound ItemDao.
        myDao.refresh(this);
    }

    private void __throwIfDetached() {
        // Tests myDao only. The relation getters then use daoSession, which relies on
        // __setDaoSession setting both fields together.
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
    }

    /**
     * Marked transient, so Java serialization skips these caches. Each holds the foreign key its
     * relation object was loaded or set for, and null means not resolved.
     */
    private transient Long account__resolvedKey;
    private transient Long customer__resolvedKey;
    private transient Long paymentMedium__resolvedKey;
    private transient Long project__resolvedKey;
    private transient Long activityType__resolvedKey;
    private transient Long expenseType__resolvedKey;
    private transient Long folder__resolvedKey;
    private transient Long workPackage__resolvedKey;
    private transient Long location__resolvedKey;
    private transient Long zone__resolvedKey;
    private transient Long tariff__resolvedKey;
    private transient Long trip__resolvedKey;

    /** Used for active entity operations. */
    private transient ItemDao myDao;

    /**
     * Source of the per-entity DAOs used by the lazy getters. It is assigned only in
     * __setDaoSession.
     */
    private transient DaoSession daoSession;

    @Transient
    public TripDay getTripDay() {
        // Plain accessor. Unlike the relation getters, it never touches the DAO session and works
        // on a detached entity.
        return this.tripDay;
    }

    public void setTripDay(TripDay tripDay) {
        this.tripDay = tripDay;
    }

    @Transient
    public Type getTypeEnum() {
        // Maps the raw code through Type.fromId. For example, type 6 gives TRIP_EXPENSE, and 7 or
        // -1 gives null.
        return Type.fromId(type);
    }

    public void setTypeEnum(Type type) {
        this.type = Type.toId(type);
    }

    @Transient
    public Status getStatusEnum() {
        // Null maps to INVALID, while a non-null code with no matching constant yields null. For
        // example, status 0x10 gives CREATED and 0x20 gives null.
        return (status !=  null) ? Status.fromId(status) : Status.INVALID;
    }

    public void setStatusEnum(Status status) {
        // A null argument clears the column rather than storing INVALID's code 0, yet
        // getStatusEnum still reads it back as INVALID.
        this.status = (status != null) ? status.id : null;
    }

    public enum Type {
        EXPENSE(0),
        ACTIVITY(1),
        DOCUMENTS_ONLY(2),
        PRESENCE(3),
        TRIP_DAY_SEPARATOR(4),
        TRIP_DAY_SUMMARY(5),
        TRIP_EXPENSE(6);

        /**
         * 0b111111 is 63, the largest id the constructor accepts.
         */
        private static final int MAX_ID = 0b111111;

        public final int id;

        Type(int id) {
            // Checked while the enum class initializes, so any constant declared outside 0..63
            // fails at class load.
            if (id < 0 || id > MAX_ID) {
                throw new IllegalArgumentException("id out of range");
            }
            this.id = id;
        }

        public static Type fromId(int id) {
            // Indexes values() by id, which gives the right constant only while each id equals its
            // declaration position, as the seven constants 0 to 6 do now. Any other id gives null.
            return id >= 0 && id < values().length ? values()[id] : null;
        }

        public static int toId(Type type) {
            // Null maps to -1, which fromId turns back into null, so a null round-trips through
            // the int column.
            return type != null ? type.id : -1;
        }

        /**
         * Wrapped as unmodifiable; it contains the expense, activity and trip-expense types.
         */
        public static Set<Type> REST_API_TYPES = Collections.unmodifiableSet(EnumSet.of(EXPENSE, ACTIVITY, TRIP_EXPENSE));
        /**
         * Contains only PRESENCE.
         */
        public static Set<Type> LEGACY_API_TYPES = EnumSet.of(PRESENCE);
    }

    public enum Status {
        /**
         * Code 0 is a stored value distinct from a null status column, though getStatusEnum
         * reports both as INVALID.
         */
        INVALID(0),
        /**
         * The codes are ordered so that local states sit below 0x40, flagged is 0x40, remote
         * states use 0x50 to 0x53, and processed is 0x60. isEditable depends on this ordering.
         */
        CREATED(0x10),
        FLAGGED(0x40),
        REMOTE_PENDING(0x50),
        REMOTE_UPLOADING(0x51),
        REMOTE_PROCESSING(0x52),
        REMOTE_FAILED(0x53),
        REMOTE_PROCESSED(0x60);

        public final int id;

        Status(int id) {
            this.id = id;
        }

        /** @return true if the status is editable, i.e. not 'flagged' or remote */
        public static boolean isEditable(Status status) {
            // Compares codes numerically, so only INVALID (0) and CREATED (0x10) pass. For
            // example, REMOTE_FAILED (0x53) is not below 0x40 and is not editable.
            return status != null && status.id < FLAGGED.id;
        }

        public static Status fromId(int id) {
            // Uses a linear search, because the codes are sparse and cannot index values(). For
            // example, 0x52 gives REMOTE_PROCESSING, and 0x20 falls through to null.
            for (Status value : values()) {
                if (value.id == id) {
                    return value;
                }
            }
            return null;
        }

        public static Status fromServerState(String serverState) {
            // Matching ignores case, so "Pending" and "PENDING" both give REMOTE_PENDING. A null
            // argument throws before any case is checked.
            switch (serverState.toLowerCase()) {
                // An explicit "unknown" yields null. Any string matching no case instead reaches
                // the log call and yields INVALID.
                case "unknown": return null;
                case "pending": return REMOTE_PENDING;
                case "uploading": return REMOTE_UPLOADING;
                case "processing": return REMOTE_PROCESSING;

                // Both subscription-related states fall through to the same result as
                // "processing".
                case "insufficientsubscription":
                case "novalidsubscription":
                    return REMOTE_PROCESSING;

                case "failed": return REMOTE_FAILED;
                case "processed": return REMOTE_PROCESSED;
            }
            // Logs only strings that matched no case, with the Status class name as the tag.
            Log.e(Status.class.getName(), "Unknown state: " + serverState);
            return INVALID;
        }

        /**
         * Together with STATUSES_NOT_COMPLETED, covers every Status value exactly once.
         */
        public static final Status[] STATUSES_COMPLETED = { REMOTE_PROCESSED };
        /**
         * Lists every Status value except REMOTE_PROCESSED.
         */
        public static final Status[] STATUSES_NOT_COMPLETED = {
                INVALID, CREATED, FLAGGED, REMOTE_PENDING, REMOTE_UPLOADING, REMOTE_PROCESSING, REMOTE_FAILED
        };

        /**
         * Holds the four 0x5x states; REMOTE_PROCESSED is not included.
         */
        public static final Set<Status> STATUSES_REMOTE = Collections.unmodifiableSet(EnumSet.of(
                REMOTE_PENDING, REMOTE_UPLOADING, REMOTE_PROCESSING, REMOTE_FAILED));
        /**
         * Same as STATUSES_REMOTE minus REMOTE_FAILED, so a failed upload does not count as still
         * in progress.
         */
        public static final Set<Status> STATUSES_REMOTE_IN_PROGRESS = Collections.unmodifiableSet(EnumSet.of(
                REMOTE_PENDING, REMOTE_UPLOADING, REMOTE_PROCESSING));
    }

    /**
     * Holds the same lowercase strings as the subscription cases in Status.fromServerState.
     */
    private static final String REMOTE_STATUS_INSUFFICIENT_SUBSCRIPTION = "insufficientsubscription";
    private static final String REMOTE_STATUS_NO_VALID_SUBSCRIPTION = "novalidsubscription";
}
