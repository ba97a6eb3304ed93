/*
 * Holds a zone's settings under an account, with relations loaded lazily through a DaoSession that
 * __setDaoSession attaches. getAccount loads the account by accountId and caches it along with the
 * key it was resolved for, reloading when accountId changes. getTriggers loads the trigger list
 * once and keeps it until resetTriggers clears it. delete, update and refresh forward to the
 * ZoneDao and require an attached session. The effective enable state combines the enabled flag
 * with an optional local override.
 */
package ch.abacus.android.abaclik2.data;

import java.util.Comparator;
import java.util.List;

import org.greenrobot.greendao.DaoException;

public class Zone {

    /**
     * Orders by id and throws AssertionError for a null zone or null id, so only zones with
     * assigned ids can be sorted; e.g. ids 3 and 7 compare negative, and the same reference
     * returns 0.
     */
    public static final Comparator<Zone> ID_COMPARATOR = new Comparator<Zone>() {
        @Override
        public int compare(Zone zone1, Zone zone2) {
            if (zone1 == null || zone1.id == null || zone2 == null || zone2.id == null) {
                throw new AssertionError();
            }
            if (zone1 == zone2)
                return 0;
            return zone1.id.compareTo(zone2.id);
        }
    };

    private Long id;
    /** Not-null value. */
    private long accountId;
    private String remoteId;
    private Integer ordinal;
    private String comment;
    private Long maxDuration;
    private Long minDuration;
    private String name;
    private String number;
    private boolean deleted;
    private boolean enabled;
    /**
     * Null means no local override; getLocalEnableState then follows enabled alone.
     */
    private Boolean enabledLocally;
    private boolean autoBeaconConfiguration;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient ZoneDao myDao;

    /**
     * Cached account; valid only while account__resolvedKey equals accountId.
     */
    private AbaCliKAccount account;
    private transient Long account__resolvedKey;

    /**
     * Null means not yet loaded or reset; getTriggers fills it on demand.
     */
    private List<ZoneTrigger> triggers;


    public Zone() {
    }

    public Zone(Long id) {
        this.id = id;
    }

    public Zone(Long id, long accountId, String remoteId, Integer ordinal, String comment, Long maxDuration, Long minDuration, String name, String number, boolean deleted, boolean enabled, Boolean enabledLocally, boolean autoBeaconConfiguration) {
        this.id = id;
        this.accountId = accountId;
        this.remoteId = remoteId;
        this.ordinal = ordinal;
        this.comment = comment;
        this.maxDuration = maxDuration;
        this.minDuration = minDuration;
        this.name = name;
        this.number = number;
        this.deleted = deleted;
        this.enabled = enabled;
        this.enabledLocally = enabledLocally;
        this.autoBeaconConfiguration = autoBeaconConfiguration;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // A null session also clears myDao, which leaves the entity detached.
        myDao = daoSession != null ? daoSession.getZoneDao() : null;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    /** Not-null value. */
    public long getAccountId() {
        return accountId;
    }

    /** Not-null value; ensure this value is available before it is saved to the database. */
    public void setAccountId(long accountId) {
        this.accountId = accountId;
    }

    public String getRemoteId() {
        return remoteId;
    }

    public void setRemoteId(String remoteId) {
        this.remoteId = remoteId;
    }

    public Integer getOrdinal() {
        return ordinal;
    }

    public void setOrdinal(Integer ordinal) {
        this.ordinal = ordinal;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public Long getMaxDuration() {
        return maxDuration;
    }

    public void setMaxDuration(Long maxDuration) {
        this.maxDuration = maxDuration;
    }

    public Long getMinDuration() {
        return minDuration;
    }

    public void setMinDuration(Long minDuration) {
        this.minDuration = minDuration;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public boolean getDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public boolean getEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public Boolean getEnabledLocally() {
        return enabledLocally;
    }

    public void setEnabledLocally(Boolean enabledLocally) {
        this.enabledLocally = enabledLocally;
    }

    public boolean getAutoBeaconConfiguration() {
        return autoBeaconConfiguration;
    }

    public void setAutoBeaconConfiguration(boolean autoBeaconConfiguration) {
        this.autoBeaconConfiguration = autoBeaconConfiguration;
    }

    /** To-one relationship, resolved on first access. */
    public AbaCliKAccount getAccount() {
        long __key = this.accountId;
        // Reloads when nothing has been resolved yet or accountId has changed, e.g. resolved for
        // 5, then setAccountId(6) makes the next call load 6.
        if (account__resolvedKey == null || !account__resolvedKey.equals(__key)) {
            __throwIfDetached();
            AbaCliKAccountDao targetDao = daoSession.getAbaCliKAccountDao();
            // The load runs outside the lock; only the assignment is synchronized, so account and
            // its key are updated together.
            AbaCliKAccount accountNew = targetDao.load(__key);
            synchronized (this) {
                account = accountNew;
            	account__resolvedKey = __key;
            }
        }
        return account;
    }

    public void setAccount(AbaCliKAccount account) {
        if (account == null) {
            throw new DaoException("To-one property 'accountId' has not-null constraint; cannot set to-one to null");
        }
        synchronized (this) {
            this.account = account;
            // The account must already have an id, because its Long id is unboxed into the
            // primitive accountId.
            accountId = account.getId();
            account__resolvedKey = accountId;
        }
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<ZoneTrigger> getTriggers() {
        if (triggers == null) {
            __throwIfDetached();
            ZoneTriggerDao targetDao = daoSession.getZoneTriggerDao();
            // Queries triggers by this zone's id, so the zone should already be stored.
            List<ZoneTrigger> triggersNew = targetDao._queryZone_Triggers(id);
            synchronized (this) {
                // Rechecks under the lock so that when two threads load at once, the first list
                // stored is kept.
                if(triggers == null) {
                    triggers = triggersNew;
                }
            }
        }
        return triggers;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetTriggers() {
        triggers = null;
    }

    /**
    * Convenient call for {@link AbstractDao#delete(Object)}.
    * Entity must attached to an entity context.
    */
    public void delete() {
        __throwIfDetached();
        myDao.delete(this);
    }

    /**
    * Convenient call for {@link AbstractDao#update(Object)}.
    * Entity must attached to an entity context.
    */
    public void update() {
        __throwIfDetached();
        myDao.update(this);
    }

    /**
    * Convenient call for {@link AbstractDao#refresh(Object)}.
    * Entity must attached to an entity context.
    */
    public void refresh() {
        __throwIfDetached();
        myDao.refresh(this);
    }

    private void __throwIfDetached() {
        // myDao is null until a session is attached, or after a null session is set.
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
    }

    public boolean canChangeEnableState(){
        // Only zones without a remoteId may have their enable state changed.
        return remoteId == null;
    }

    public boolean getLocalEnableState() {
        // enabled false gives false; enabled true with no override gives true; enabled true with
        // override false gives false.
        return enabled && (enabledLocally == null || enabledLocally);
    }

    public boolean canChangeLocalEnableState() {
        return enabled;
    }
}
