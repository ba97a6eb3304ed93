/*
 * Holds one day of a trip as a greenDAO entity: the day's date, the parent trip id, and per meal
 * (breakfast, lunch, dinner) plus lodging a tariff id and a deduction flag. Each tariff id is also
 * exposed as a lazily loaded Enumerator, fetched through the attached DaoSession and cached
 * against the id it was loaded for. delete, update, refresh and the lazy getters need the entity
 * to be attached first through __setDaoSession; otherwise they throw DaoException. A second group
 * of fields (paid and flat flags and an item counter) is plain in-memory state that none of the
 * constructors set.
 */
package ch.abacus.android.abaclik2.data;

import java.util.Date;

import org.greenrobot.greendao.DaoException;

/**
 * Each of the four tariff relations keeps three pieces in step: the id, the cached Enumerator, and
 * the key that cache was loaded for.
 */
public class TripDay {

    /**
     * Boxed Long, so null can mean no key has been assigned yet.
     */
    private Long id;
    private java.util.Date date;
    private boolean expanded;
    /**
     * Nullable foreign keys into Enumerator rows; changing one directly leaves the cached object
     * stale until the matching getter next notices the key mismatch.
     */
    private Long breakfastTariffId;
    private Long lunchTariffId;
    private Long dinnerTariffId;
    private Long lodgingTariffId;
    private boolean breakfastDeduction;
    private boolean lunchDeduction;
    private boolean dinnerDeduction;
    private boolean lodgingDeduction;
    /**
     * Primitive long, so it defaults to 0 when the single-argument or no-argument constructor is
     * used.
     */
    private long tripId;
    /**
     * Starts at 0 and is only ever raised by addItem and addItemIf; no shown code resets it.
     */
    private int items;
    /**
     * These eight flags default to false and are only changed through their setters below.
     */
    private boolean lunchPaid, dinnerPaid, lodgingPaid, lunchFlat, dinnerFlat, lodgingFlat,
            breakfastPaid, breakfastFlat;
    private Enumerator breakfastTariff;
    /**
     * Id the cached breakfastTariff was resolved for; null means nothing is cached yet. Transient,
     * so it is excluded from Java serialization along with the session references.
     */
    private transient Long breakfastTariff__resolvedKey;

    private Enumerator lunchTariff;
    private transient Long lunchTariff__resolvedKey;

    private Enumerator dinnerTariff;
    private transient Long dinnerTariff__resolvedKey;

    private Enumerator lodgingTariff;
    private transient Long lodgingTariff__resolvedKey;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient TripDayDao myDao;

    public TripDay() {
    }

    /**
     * Sets every stored column but leaves the relation caches empty, so the first tariff getter
     * call loads from the DAO.
     */
    public TripDay(Long id, Date date, boolean expanded,
            Long breakfastTariffId, Long lunchTariffId, Long dinnerTariffId,
            Long lodgingTariffId, boolean breakfastDeduction,
            boolean lunchDeduction, boolean dinnerDeduction,
            boolean lodgingDeduction, long tripId) {
        this.id = id;
        this.date = date;
        this.expanded = expanded;
        this.breakfastTariffId = breakfastTariffId;
        this.lunchTariffId = lunchTariffId;
        this.dinnerTariffId = dinnerTariffId;
        this.lodgingTariffId = lodgingTariffId;
        this.breakfastDeduction = breakfastDeduction;
        this.lunchDeduction = lunchDeduction;
        this.dinnerDeduction = dinnerDeduction;
        this.lodgingDeduction = lodgingDeduction;
        this.tripId = tripId;
    }

    /**
     * Leaves tripId at 0 and every tariff id null.
     */
    public TripDay(Long id) {
        this.id = id;
    }


    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // A null session also clears myDao, which detaches the entity so the detach check throws
        // on the next DAO call.
        myDao = daoSession != null ? daoSession.getTripDayDao() : null;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public java.util.Date getDate() {
        return date;
    }

    public void setDate(java.util.Date date) {
        this.date = date;
    }

    public boolean getExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public Long getBreakfastTariffId() {
        return breakfastTariffId;
    }

    public void setBreakfastTariffId(Long breakfastTariffId) {
        this.breakfastTariffId = breakfastTariffId;
    }

    public Long getLunchTariffId() {
        return lunchTariffId;
    }

    public void setLunchTariffId(Long lunchTariffId) {
        this.lunchTariffId = lunchTariffId;
    }

    public Long getDinnerTariffId() {
        return dinnerTariffId;
    }

    public void setDinnerTariffId(Long dinnerTariffId) {
        this.dinnerTariffId = dinnerTariffId;
    }

    public Long getLodgingTariffId() {
        return lodgingTariffId;
    }

    public void setLodgingTariffId(Long lodgingTariffId) {
        this.lodgingTariffId = lodgingTariffId;
    }

    public boolean getBreakfastDeduction() {
        return breakfastDeduction;
    }

    public void setBreakfastDeduction(boolean breakfastDeduction) {
        this.breakfastDeduction = breakfastDeduction;
    }

    public boolean getLunchDeduction() {
        return lunchDeduction;
    }

    public void setLunchDeduction(boolean lunchDeduction) {
        this.lunchDeduction = lunchDeduction;
    }

    public boolean getDinnerDeduction() {
        return dinnerDeduction;
    }

    public void setDinnerDeduction(boolean dinnerDeduction) {
        this.dinnerDeduction = dinnerDeduction;
    }

    public boolean getLodgingDeduction() {
        return lodgingDeduction;
    }

    public void setLodgingDeduction(boolean lodgingDeduction) {
        this.lodgingDeduction = lodgingDeduction;
    }

    public long getTripId() {
        return tripId;
    }

    public void setTripId(long tripId) {
        this.tripId = tripId;
    }

    /** To-one relationship, resolved on first access. */
    public Enumerator getBreakfastTariff() {
        // Reads the id once into a local so the cache check, the load and the stored key all use
        // the same value even if the field changes meanwhile.
        Long __key = this.breakfastTariffId;
        // Reloads when nothing is cached or the id changed, e.g. a cache for id 7 after
        // setBreakfastTariffId(9). While the id is null the resolved key stays null, so this check
        // fails on every call and each call reaches the load.
        if (breakfastTariff__resolvedKey == null
                || !breakfastTariff__resolvedKey.equals(__key)) {
            __throwIfDetached();
            // The query runs outside the lock; only the two assignments below are synchronized, so
            // the object and its key are always swapped together.
            Enumerator breakfastTariffNew = daoSession.getEnumeratorDao()
                    .load(__key);
            synchronized (this) {
                breakfastTariff = breakfastTariffNew;
                breakfastTariff__resolvedKey = __key;
            }
        }
        return breakfastTariff;
    }

    /**
     * called by internal mechanisms, do not call yourself.
     */
    public void setBreakfastTariff(Enumerator breakfastTariff) {
        // Storing the object's own id as the resolved key lets the next getter return this object
        // without a query. For example, an Enumerator with id 7 sets breakfastTariffId and the
        // resolved key to 7.
        synchronized (this) {
            this.breakfastTariff = breakfastTariff;
            breakfastTariffId = breakfastTariff == null
                    ? null
                    : breakfastTariff.getId();
            breakfastTariff__resolvedKey = breakfastTariffId;
        }
    }

    /** To-one relationship, resolved on first access. */
    public Enumerator getLunchTariff() {
        // Same lazy-load and cache rule as getBreakfastTariff, for the lunch tariff.
        Long __key = this.lunchTariffId;
        if (lunchTariff__resolvedKey == null
                || !lunchTariff__resolvedKey.equals(__key)) {
            __throwIfDetached();
            Enumerator lunchTariffNew = daoSession.getEnumeratorDao()
                    .load(__key);
            synchronized (this) {
                lunchTariff = lunchTariffNew;
                lunchTariff__resolvedKey = __key;
            }
        }
        return lunchTariff;
    }

    /**
     * called by internal mechanisms, do not call yourself.
     */
    public void setLunchTariff(Enumerator lunchTariff) {
        // Same write-through as setBreakfastTariff: passing null clears both the cached object and
        // lunchTariffId.
        synchronized (this) {
            this.lunchTariff = lunchTariff;
            lunchTariffId = lunchTariff == null ? null : lunchTariff.getId();
            lunchTariff__resolvedKey = lunchTariffId;
        }
    }

    /** To-one relationship, resolved on first access. */
    public Enumerator getDinnerTariff() {
        // Same lazy-load and cache rule as getBreakfastTariff, for the dinner tariff.
        Long __key = this.dinnerTariffId;
        if (dinnerTariff__resolvedKey == null
                || !dinnerTariff__resolvedKey.equals(__key)) {
            __throwIfDetached();
            Enumerator dinnerTariffNew = daoSession.getEnumeratorDao()
                    .load(__key);
            synchronized (this) {
                dinnerTariff = dinnerTariffNew;
                dinnerTariff__resolvedKey = __key;
            }
        }
        return dinnerTariff;
    }

    /**
     * called by internal mechanisms, do not call yourself.
     */
    public void setDinnerTariff(Enumerator dinnerTariff) {
        // Same write-through as setBreakfastTariff, for the dinner tariff.
        synchronized (this) {
            this.dinnerTariff = dinnerTariff;
            dinnerTariffId = dinnerTariff == null ? null : dinnerTariff.getId();
            dinnerTariff__resolvedKey = dinnerTariffId;
        }
    }

    /** To-one relationship, resolved on first access. */
    public Enumerator getLodgingTariff() {
        // Same lazy-load and cache rule as getBreakfastTariff, for the lodging tariff.
        Long __key = this.lodgingTariffId;
        if (lodgingTariff__resolvedKey == null
                || !lodgingTariff__resolvedKey.equals(__key)) {
            __throwIfDetached();
            Enumerator lodgingTariffNew = daoSession.getEnumeratorDao()
                    .load(__key);
            synchronized (this) {
                lodgingTariff = lodgingTariffNew;
                lodgingTariff__resolvedKey = __key;
            }
        }
        return lodgingTariff;
    }

    /**
     * called by internal mechanisms, do not call yourself.
     */
    public void setLodgingTariff(Enumerator lodgingTariff) {
        // Same write-through as setBreakfastTariff, for the lodging tariff.
        synchronized (this) {
            this.lodgingTariff = lodgingTariff;
            lodgingTariffId = lodgingTariff == null ? null : lodgingTariff.getId();
            lodgingTariff__resolvedKey = lodgingTariffId;
        }
    }

    /** Convenient call for {@link AbstractDao#delete(Object)}. Entity must attached to an entity context. */
    public void delete() {
        // The check comes first so a detached entity fails with DaoException rather than a
        // NullPointerException on myDao.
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
        // Reloads the stored columns into this instance.
        myDao.refresh(this);
    }

    /**
     * Tests myDao rather than daoSession; __setDaoSession sets or clears both together.
     */
    private void __throwIfDetached() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
    }


    /******* Flat rates ******/


    public void addItem() {
        items++;
    }

    public void addItemIf(boolean bool) {
        // Adds one only when the flag is true, so callers can count matching conditions in a row,
        // e.g. three true arguments and one false give 3.
        if (bool) items++;
    }

    public int getItems() {
        return items;
    }

    public boolean isBreakfastFlat() {
        return breakfastFlat;
    }

    public boolean isBreakfastPaid() {
        return breakfastPaid;
    }

    public boolean isDinnerFlat() {
        return dinnerFlat;
    }

    public boolean isDinnerPaid() {
        return dinnerPaid;
    }

    public boolean isLodgingFlat() {
        return lodgingFlat;
    }

    public boolean isLodgingPaid() {
        return lodgingPaid;
    }

    public boolean isLunchFlat() {
        return lunchFlat;
    }

    public boolean isLunchPaid() {
        return lunchPaid;
    }

    /**
     * Plain field writes; unlike the tariff setters these trigger no DAO work and change no cache.
     */
    public void setBreakfastFlat(boolean breakfastFlat) {
        this.breakfastFlat = breakfastFlat;
    }

    public void setBreakfastPaid(boolean breakfastPaid) {
        this.breakfastPaid = breakfastPaid;
    }

    public void setDinnerFlat(boolean dinnerFlat) {
        this.dinnerFlat = dinnerFlat;
    }

    public void setDinnerPaid(boolean dinnerPaid) {
        this.dinnerPaid = dinnerPaid;
    }

    public void setLodgingFlat(boolean lodgingFlat) {
        this.lodgingFlat = lodgingFlat;
    }

    public void setLodgingPaid(boolean lodgingPaid) {
        this.lodgingPaid = lodgingPaid;
    }

    public void setLunchFlat(boolean lunchFlat) {
        this.lunchFlat = lunchFlat;
    }

    public void setLunchPaid(boolean lunchPaid) {
        this.lunchPaid = lunchPaid;
    }

}
