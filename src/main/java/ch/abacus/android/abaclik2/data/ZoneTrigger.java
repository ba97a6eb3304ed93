package ch.abacus.android.abaclik2.data;

import javax.persistence.Transient;

import org.greenrobot.greendao.DaoException;

/**
 * Entity mapped to table "ZONE_TRIGGER".
 */
public class ZoneTrigger {

    // KEEP FIELDS - put your custom fields here
    /**
     * What starts or stops a timer; the stored type column, and the startedBy and stoppedBy of a
     * time span, hold the id.
     */
    public enum Type {
        MANUALLY(0),
        BARCODE(1),
        NFC(2),
        GEOFENCE(3),
        BEACON(4),
        CONFLICT_RESOLUTION(5),
        STATUS_CHANGE(6);

        public final int id;

        Type(int id) {
            this.id = id;
        }

        public static Type fromId(int id) {
            for (Type value : values()) {
                if (value.id == id) {
                    return value;
                }
            }
            return null;
        }
    }

    /**
     * Whether the trigger fires on entering or on leaving the zone; the stored action column holds
     * the id.
     */
    public enum Action {
        ENTRY(0),
        EXIT(1);

        public final int id;

        Action(int id) {
            this.id = id;
        }

        public static Action fromId(int id) {
            for (Action value : values()) {
                if (value.id == id) {
                    return value;
                }
            }
            return null;
        }
    }
    // KEEP FIELDS END

    private Long id;
    private long zoneId;
    private String remoteId;
    private String name;
    private int type;
    private int action;
    private String barcodeId;
    private String nfcId;
    private String beaconSerial;
    private String beaconUniqueId;
    private Integer beaconMajor;
    private Integer beaconMinor;
    private Double geofenceLatitude;
    private Double geofenceLongitude;
    private Integer geofenceRadius;
    private boolean autoConfigured;
    private boolean deleted;
    private boolean enabled;
    private Boolean enabledLocally;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient ZoneTriggerDao myDao;

    private Zone zone;
    private transient Long zone__resolvedKey;

    public ZoneTrigger() {
    }

    public ZoneTrigger(Long id) {
        this.id = id;
    }

    public ZoneTrigger(Long id, long zoneId, String remoteId, String name, int type, int action, String barcodeId, String nfcId, String beaconSerial, String beaconUniqueId, Integer beaconMajor, Integer beaconMinor, Double geofenceLatitude, Double geofenceLongitude, Integer geofenceRadius, boolean autoConfigured, boolean deleted, boolean enabled, Boolean enabledLocally) {
        this.id = id;
        this.zoneId = zoneId;
        this.remoteId = remoteId;
        this.name = name;
        this.type = type;
        this.action = action;
        this.barcodeId = barcodeId;
        this.nfcId = nfcId;
        this.beaconSerial = beaconSerial;
        this.beaconUniqueId = beaconUniqueId;
        this.beaconMajor = beaconMajor;
        this.beaconMinor = beaconMinor;
        this.geofenceLatitude = geofenceLatitude;
        this.geofenceLongitude = geofenceLongitude;
        this.geofenceRadius = geofenceRadius;
        this.autoConfigured = autoConfigured;
        this.deleted = deleted;
        this.enabled = enabled;
        this.enabledLocally = enabledLocally;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getZoneTriggerDao() : null;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public long getZoneId() {
        return zoneId;
    }

    public void setZoneId(long zoneId) {
        this.zoneId = zoneId;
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

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getAction() {
        return action;
    }

    public void setAction(int action) {
        this.action = action;
    }

    public String getBarcodeId() {
        return barcodeId;
    }

    public void setBarcodeId(String barcodeId) {
        this.barcodeId = barcodeId;
    }

    public String getNfcId() {
        return nfcId;
    }

    public void setNfcId(String nfcId) {
        this.nfcId = nfcId;
    }

    public String getBeaconSerial() {
        return beaconSerial;
    }

    public void setBeaconSerial(String beaconSerial) {
        this.beaconSerial = beaconSerial;
    }

    public String getBeaconUniqueId() {
        return beaconUniqueId;
    }

    public void setBeaconUniqueId(String beaconUniqueId) {
        this.beaconUniqueId = beaconUniqueId;
    }

    public Integer getBeaconMajor() {
        return beaconMajor;
    }

    public void setBeaconMajor(Integer beaconMajor) {
        this.beaconMajor = beaconMajor;
    }

    public Integer getBeaconMinor() {
        return beaconMinor;
    }

    public void setBeaconMinor(Integer beaconMinor) {
        this.beaconMinor = beaconMinor;
    }

    public Double getGeofenceLatitude() {
        return geofenceLatitude;
    }

    public void setGeofenceLatitude(Double geofenceLatitude) {
        this.geofenceLatitude = geofenceLatitude;
    }

    public Double getGeofenceLongitude() {
        return geofenceLongitude;
    }

    public void setGeofenceLongitude(Double geofenceLongitude) {
        this.geofenceLongitude = geofenceLongitude;
    }

    public Integer getGeofenceRadius() {
        return geofenceRadius;
    }

    public void setGeofenceRadius(Integer geofenceRadius) {
        this.geofenceRadius = geofenceRadius;
    }

    public boolean getAutoConfigured() {
        return autoConfigured;
    }

    public void setAutoConfigured(boolean autoConfigured) {
        this.autoConfigured = autoConfigured;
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

    /** To-one relationship, resolved on first access. */
    public Zone getZone() {
        long __key = this.zoneId;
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
        if (zone == null) {
            throw new DaoException("To-one property 'zoneId' has not-null constraint; cannot set to-one to null");
        }
        synchronized (this) {
            this.zone = zone;
            zoneId = zone.getId();
            zone__resolvedKey = zoneId;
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
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
    }

    // KEEP METHODS - put your custom methods here
    @Transient
    public Type getTypeEnum() {
        return Type.fromId(type);
    }

    public void setTypeEnum(Type type) {
        this.type = type.id;
    }

    @Transient
    public Action getActionEnum() {
        return Action.fromId(action);
    }

    public void setActionEnum(Action action) {
        this.action = action.id;
    }

    public boolean canChangeEnableState() {
        // Only triggers without a remoteId allow changing the enabled flag.
        return remoteId == null;
    }

    /**
     * Only triggers created in the app, those without a remoteId, may be changed or deleted.
     */
    public static boolean isEditable(ZoneTrigger trigger) {
        return trigger != null && trigger.getRemoteId() == null;
    }

    /**
     * A trigger is active while it is not deleted and both it and its zone are enabled, taking
     * the local overrides into account.
     */
    public boolean isActivated() {
        Zone zone = getZone();
        return !deleted && getLocalEnableState() && zone != null && !zone.getDeleted() && zone.getLocalEnableState();
    }

    public boolean getLocalEnableState() {
        // A null enabledLocally means no local override.
        return enabled && (enabledLocally == null || enabledLocally);
    }

    public boolean canChangeLocalEnableState() {
        // The local flag only takes effect while enabled is true, so it may only be changed then.
        return enabled;
    }
    // KEEP METHODS END

}
