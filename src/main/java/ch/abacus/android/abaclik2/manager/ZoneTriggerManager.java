/*
 * Stores zone triggers (beacon, geofence, barcode, NFC) through greenDAO and turns their firings
 * into presence items for a zone. Saving, deleting and status changes persist through the DAO and
 * post ZoneTriggerActivatedEvent or ZoneTriggerDeactivatedEvent on the EventBus, which only beacon
 * triggers produce. Deletion is soft: the Deleted flag is set, every finder excludes such rows,
 * and most finders also pass results through filter to drop triggers whose zone is missing or
 * deleted. Entry and exit work through ItemManager: a zone counts as entered while it has started
 * presence items, entry starts one, and exit stops them and clamps them to the zone's duration
 * limits.
 */
package ch.abacus.android.abaclik2.manager;

import android.content.Context;
import android.util.Log;

import ch.abacus.android.abaclik2.beacon.BeaconAutoConfiguration;
import ch.abacus.android.abaclik2.data.DaoSession;
import ch.abacus.android.abaclik2.data.Item;
import ch.abacus.android.abaclik2.data.Zone;
import ch.abacus.android.abaclik2.data.ZoneTrigger;
import ch.abacus.android.abaclik2.data.ZoneTriggerDao;
import ch.abacus.android.abaclik2.util.event.EventReporter;

import com.google.common.base.Optional;
import com.google.common.base.Predicate;
import com.google.common.collect.Collections2;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;

import java.util.Collection;
import java.util.Date;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.greendao.query.QueryBuilder;
import org.greenrobot.greendao.query.WhereCondition;

@Singleton
public class ZoneTriggerManager {

    private static final String TAG = ZoneTriggerManager.class.getName();

    private final Context context;

    @Inject
    DaoSession daoSession;

    @Inject
    EventReporter eventReporter;

    @Inject
    ItemManager itemManager;

    @Inject
    AbaClikNotificationManager notificationManager;
    @Inject
    EventBus eventBus;

    @Inject
    public ZoneTriggerManager(final Context context) {
        this.context = context;
    }

    /**
     * With auto beacon configuration the zone's auto-configured beacon trigger is created or
     * refreshed and saved; without it, any such trigger is soft-deleted. zoneStatusChanged then
     * posts events for all the zone's triggers, so a beacon trigger saved here gets one event from
     * save and another from that pass.
     */
    public void zoneSaved(final Zone zone) {
        if (zone.getAutoBeaconConfiguration()) {
            final ZoneTrigger zoneBeaconTrigger = createZoneBeaconTrigger(zone);

            save(zoneBeaconTrigger);
        } else {
            final ZoneTrigger zoneBeaconTrigger = findBeaconTriggerByZoneId(zone.getId());

            if (zoneBeaconTrigger != null) {
                delete(zoneBeaconTrigger);
            }
        }

        zoneStatusChanged(zone);
    }

    /**
     * Posts an activated or deactivated event for each beacon trigger of the zone, matching its
     * isActivated flag. Other trigger types are only logged. The zone's trigger list is read afresh,
     * so triggers added since it was last read (as to a new zone through its form) count too.
     */
    public void zoneStatusChanged(final Zone zone) {
        zone.resetTriggers();
        for (final ZoneTrigger trigger : zone.getTriggers()) {
            if (!trigger.isActivated()) {
                deactivateZoneTrigger(trigger);
            } else {
                activateZoneTrigger(trigger);
            }
        }
    }

    /**
     * The query has no Deleted condition, so triggers already soft-deleted are unregistered and
     * flagged again; each trigger is deleted in its own transaction through delete.
     */
    public void zoneDeleted(final long zoneId) {
        final QueryBuilder<ZoneTrigger> zoneTriggerBuilder = daoSession.getZoneTriggerDao().queryBuilder();
        zoneTriggerBuilder.where(ZoneTriggerDao.Properties.ZoneId.eq(zoneId));

        for (final ZoneTrigger zoneTrigger : zoneTriggerBuilder.list()) {
//TODO better build in query builder
            delete(zoneTrigger);
        }
    }


    /**
     * A name change on a stored trigger first deactivates the stored copy, so the event for the
     * old name goes out before the new state is announced. A non-null id is expected to match a
     * non-deleted row, because findByZoneTriggerId returns null otherwise.
     */
    public void save(final ZoneTrigger zoneTrigger) {
        if (zoneTrigger.getId() != null) {
            final ZoneTrigger originalZoneTrigger = findByZoneTriggerId(zoneTrigger
                    .getId());
            final String zoneTriggerName = zoneTrigger.getName();
            final String originalZoneTriggerName = originalZoneTrigger
                    .getName();
            if (!zoneTriggerName.equals(originalZoneTriggerName)) {
                deactivateZoneTrigger(originalZoneTrigger);
            }
        }

        // Insert or update is chosen inside one transaction by loading the id: when no row is
        // found (as for a new trigger) the trigger is inserted, otherwise the stored row is
        // overwritten.
        daoSession.runInTx(new Runnable() {
            @Override
            public void run() {
                final ZoneTrigger persistedZoneTrigger = daoSession.getZoneTriggerDao().load(zoneTrigger.getId());

                if (persistedZoneTrigger != null) {
                    daoSession.getZoneTriggerDao().update(zoneTrigger);
                } else {
                    daoSession.getZoneTriggerDao().insert(zoneTrigger);
                }
            }
        });

        // Runs after the write, so the posted event carries the trigger as just persisted.
        if (zoneTrigger.isActivated()) {
            activateZoneTrigger(zoneTrigger);
        } else {
            deactivateZoneTrigger(zoneTrigger);
        }
    }

    /**
     * Unregisters first, then marks the stored row Deleted instead of removing it; the trigger
     * must already be stored, since the loaded row is changed directly.
     */
    public void delete(final ZoneTrigger zoneTrigger) {
        unregisterZoneTrigger(zoneTrigger);

        daoSession.runInTx(new Runnable() {
            @Override
            public void run() {
                final ZoneTrigger persistedZoneTrigger = daoSession.getZoneTriggerDao().load(zoneTrigger.getId());

                persistedZoneTrigger.setDeleted(true);
                daoSession.getZoneTriggerDao().update(persistedZoneTrigger);
            }
        });
    }

    /**
     * Deactivates the zoneTrigger.
     * If the user is currently in the zone, we need to cancel the notification that popped up when inside the zone.
     *
     * @param trigger The zone trigger to deactivate.
     */
    public void unregisterZoneTrigger(final ZoneTrigger trigger) {
        deactivateZoneTrigger(trigger);

        if (isInsideZone(trigger)) {
            notificationManager.cancelGeofenceNotification();
        }
    }

    /**
     * The log line accepts a trigger without a zone; for any type other than BEACON only the log
     * line is written and nothing is posted.
     */
    private void activateZoneTrigger(final ZoneTrigger zoneTrigger) {
        Log.d(TAG, "activating ZoneTrigger: " + (zoneTrigger.getZone() != null ? zoneTrigger.getZone().getName() : null) + "/" + zoneTrigger.getName());

        final ZoneTrigger.Type typeEnum = zoneTrigger.getTypeEnum();
        // only beacon triggers need to be registered
        if (typeEnum != ZoneTrigger.Type.GEOFENCE && typeEnum == ZoneTrigger.Type.BEACON) {
            eventBus.post(new ZoneTriggerActivatedEvent(zoneTrigger));
        }
    }

    /**
     * Mirror of activateZoneTrigger that posts ZoneTriggerDeactivatedEvent; like it, it never
     * touches the database.
     */
    private void deactivateZoneTrigger(final ZoneTrigger zoneTrigger) {
        Log.d(TAG, "deactivating ZoneTrigger: " + (zoneTrigger.getZone() != null ? zoneTrigger.getZone().getName() : null) + "/" + zoneTrigger.getName());

        final ZoneTrigger.Type typeEnum = zoneTrigger.getTypeEnum();
        if (typeEnum != ZoneTrigger.Type.GEOFENCE && typeEnum == ZoneTrigger.Type.BEACON) {
            eventBus.post(new ZoneTriggerDeactivatedEvent(zoneTrigger));
        }
    }

    //
    // finder
    //
    public Collection<ZoneTrigger> findByBarcodeId(final String barcodeId) {
        // Matches non-deleted barcode triggers with this barcode and any action, then drops those
        // whose zone is missing or deleted.
        final QueryBuilder<ZoneTrigger> queryBuilder = daoSession.getZoneTriggerDao().queryBuilder();
        queryBuilder.where(ZoneTriggerDao.Properties.BarcodeId.eq(barcodeId), ZoneTriggerDao.Properties.Deleted.eq(false), ZoneTriggerDao.Properties.Type.eq(ZoneTrigger.Type.BARCODE.id));

        return filter(queryBuilder.list());
    }

    /**
     * Same as findByBarcodeId, narrowed to one action id; handleBarcodeZoneTriggers uses it to
     * pick entry or exit triggers of one barcode.
     */
    public Collection<ZoneTrigger> findByBarcodeIdAndAction(final String barcodeId, final int action) {
        final QueryBuilder<ZoneTrigger> queryBuilder = daoSession.getZoneTriggerDao().queryBuilder();
        queryBuilder.where(ZoneTriggerDao.Properties.BarcodeId.eq(barcodeId), ZoneTriggerDao.Properties.Action.eq(action), ZoneTriggerDao.Properties.Deleted.eq(false), ZoneTriggerDao.Properties.Type.eq(ZoneTrigger.Type.BARCODE.id));

        return filter(queryBuilder.list());
    }

    /**
     * Collects barcode triggers that clash with the given one: same barcode in any other zone
     * whatever the action, plus same barcode and action in its own zone. Example: for a zone 5
     * trigger with barcode X and ENTRY, an X EXIT trigger in zone 7 counts but an X EXIT trigger
     * in zone 5 does not. A stored trigger also matches itself in the second query.
     */
    public Collection<ZoneTrigger> findExistingBarcodeZoneTriggers(final ZoneTrigger zoneTrigger) {

        final QueryBuilder<ZoneTrigger> queryBuilder = daoSession.getZoneTriggerDao().queryBuilder();
        queryBuilder.where(ZoneTriggerDao.Properties.ZoneId.isNotNull(),
                ZoneTriggerDao.Properties.ZoneId.notEq(zoneTrigger.getZoneId()),
                ZoneTriggerDao.Properties.BarcodeId.eq(zoneTrigger.getBarcodeId()),
                ZoneTriggerDao.Properties.Deleted.eq(false),
                ZoneTriggerDao.Properties.Type.eq(ZoneTrigger.Type.BARCODE.id));

        final Collection<ZoneTrigger> zoneTriggersWithZone = filter(queryBuilder.list());


        // triggers of the same zone only count when they have the same action
        final QueryBuilder<ZoneTrigger> queryBuilderZoneTriggerAction = daoSession.getZoneTriggerDao().queryBuilder();
        queryBuilderZoneTriggerAction.where(ZoneTriggerDao.Properties.ZoneId.eq(zoneTrigger.getZoneId()),
                ZoneTriggerDao.Properties.BarcodeId.eq(zoneTrigger.getBarcodeId()),
                ZoneTriggerDao.Properties.Action.eq(zoneTrigger.getAction()),
                ZoneTriggerDao.Properties.Deleted.eq(false),
                ZoneTriggerDao.Properties.Type.eq(ZoneTrigger.Type.BARCODE.id));

        final Collection<ZoneTrigger> zoneTriggersWithoutZone = filter(queryBuilderZoneTriggerAction.list());

        return filter(Lists.newArrayList(Iterables.concat(zoneTriggersWithZone, zoneTriggersWithoutZone)));
    }

    /**
     * Matches non-deleted beacon triggers sharing the given trigger's UUID, major and minor, the
     * trigger itself included when it is stored.
     */
    public Collection<ZoneTrigger> findByBeaconProperties(final ZoneTrigger zoneTrigger) {
        final QueryBuilder<ZoneTrigger> queryBuilder = daoSession.getZoneTriggerDao().queryBuilder();
        queryBuilder.where(ZoneTriggerDao.Properties.BeaconUniqueId.eq(zoneTrigger.getBeaconUniqueId()),
                ZoneTriggerDao.Properties.BeaconMajor.eq(zoneTrigger.getBeaconMajor()),
                ZoneTriggerDao.Properties.BeaconMinor.eq(zoneTrigger.getBeaconMinor()),
                ZoneTriggerDao.Properties.Deleted.eq(false), ZoneTriggerDao.Properties.Type.eq(ZoneTrigger.Type.BEACON.id));

        return filter(queryBuilder.list());
    }

    /**
     * NFC counterpart of findByBarcodeId, matching on the tag id.
     */
    public Collection<ZoneTrigger> findByNfcId(final String nfcId) {
        final QueryBuilder<ZoneTrigger> queryBuilder = daoSession.getZoneTriggerDao().queryBuilder();
        queryBuilder.where(ZoneTriggerDao.Properties.NfcId.eq(nfcId), ZoneTriggerDao.Properties.Deleted.eq(false), ZoneTriggerDao.Properties.Type.eq(ZoneTrigger.Type.NFC.id));

        return filter(queryBuilder.list());
    }

    public ZoneTrigger findByName(final String name) {
        final QueryBuilder<ZoneTrigger> queryBuilder = daoSession.getZoneTriggerDao().queryBuilder();
        // The raw SQL condition makes the comparison case-insensitive through SQLite's COLLATE
        // NOCASE, so 'Office' matches 'office'. No zone filter applies, and unique returns null
        // when nothing matches and throws when several rows do.
        queryBuilder.where(new WhereCondition.StringCondition(ZoneTriggerDao.Properties.Name.columnName + " = ? COLLATE NOCASE", name), ZoneTriggerDao.Properties.Deleted.eq(false));

        return queryBuilder.unique();
    }

    public Collection<ZoneTrigger> findAllBarcode() {
        final QueryBuilder<ZoneTrigger> queryBuilder = daoSession.getZoneTriggerDao().queryBuilder();
        queryBuilder.where(ZoneTriggerDao.Properties.Deleted.eq(false), ZoneTriggerDao.Properties.Type.eq(ZoneTrigger.Type.BARCODE.id));

        return filter(queryBuilder.list());
    }

    public Collection<ZoneTrigger> findAllGeofences() {
        final QueryBuilder<ZoneTrigger> queryBuilder = daoSession.getZoneTriggerDao().queryBuilder();
        queryBuilder.where(ZoneTriggerDao.Properties.Deleted.eq(false), ZoneTriggerDao.Properties.Type.eq(ZoneTrigger.Type.GEOFENCE.id));

        return filter(queryBuilder.list());
    }

    /**
     * Like findAllGeofences() but limited to one zone id.
     */
    public Collection<ZoneTrigger> findAllGeofences(final long zoneId) {
        final QueryBuilder<ZoneTrigger> queryBuilder = daoSession.getZoneTriggerDao().queryBuilder();
        queryBuilder.where(ZoneTriggerDao.Properties.Deleted.eq(false), ZoneTriggerDao.Properties.Type.eq(ZoneTrigger.Type.GEOFENCE.id), ZoneTriggerDao.Properties.ZoneId.eq(zoneId));

        return filter(queryBuilder.list());
    }

    public Collection<ZoneTrigger> findAllBeacons() {
        final QueryBuilder<ZoneTrigger> queryBuilder = daoSession.getZoneTriggerDao().queryBuilder();
        queryBuilder.where(ZoneTriggerDao.Properties.Deleted.eq(false), ZoneTriggerDao.Properties.Type.eq(ZoneTrigger.Type.BEACON.id));

        return filter(queryBuilder.list());
    }

    /**
     * Returns null for an unknown or soft-deleted id; the ordering has no effect on a single-row
     * result.
     */
    public ZoneTrigger findByZoneTriggerId(final long id) {
        final QueryBuilder<ZoneTrigger> queryBuilder = daoSession.getZoneTriggerDao().queryBuilder();
        queryBuilder.where(ZoneTriggerDao.Properties.Deleted.eq(false), ZoneTriggerDao.Properties.Id.eq(id));
        queryBuilder.orderAsc(ZoneTriggerDao.Properties.Name);

        return queryBuilder.unique();
    }

    public List<ZoneTrigger> findByZoneAndAction(final long zoneId, final int action) {
        final QueryBuilder<ZoneTrigger> queryBuilder = daoSession.getZoneTriggerDao().queryBuilder();
        // Auto-configured triggers are left out, so the entry and exit counts below ignore the
        // zone's auto beacon trigger; unlike most finders, the zone's own deleted flag is not
        // checked.
        queryBuilder.where(ZoneTriggerDao.Properties.Action.eq(action), ZoneTriggerDao.Properties.AutoConfigured.eq(false), ZoneTriggerDao.Properties.Deleted.eq(false), ZoneTriggerDao.Properties.ZoneId.eq(zoneId));
        queryBuilder.orderAsc(ZoneTriggerDao.Properties.Name);

        return queryBuilder.list();
    }

    public int getEntryTriggerCount(final Long zoneId) {
        final List<ZoneTrigger> entryTriggers = findByZoneAndAction(zoneId, ZoneTrigger.Action.ENTRY.id);

        return entryTriggers.size();
    }

    public int getExitTriggerCount(final Long zoneId) {
        final List<ZoneTrigger> exitTriggers = findByZoneAndAction(zoneId, ZoneTrigger.Action.EXIT.id);

        return exitTriggers.size();
    }

    //
    // self logic
    //
    public boolean isInsideZone(final ZoneTrigger trigger) {
        // A zone counts as entered while ItemManager reports at least one started presence item
        // for it; the trigger only supplies the zone id.
        return !itemManager.getStartedPresenceItems(trigger.getZoneId()).isEmpty();
    }

    /**
     * Entry fires only for activated triggers, while exit runs regardless, so a trigger
     * deactivated during a stay can still end it.
     */
    public void handle(final Collection<ZoneTrigger> zoneTriggers) {
        for (final ZoneTrigger zoneTrigger : zoneTriggers) {
            switch (zoneTrigger.getActionEnum()) {
                case ENTRY:
                    if (zoneTrigger.isActivated()) {
                        handleEntry(zoneTrigger);
                    } else {
                        Log.w(TAG, "ignore entry action of inactive trigger: " + zoneTrigger.getName());
                    }
                    break;
                case EXIT:
                    handleExit(zoneTrigger);
                    break;
            }
        }
    }

    /**
     * Zero or one matching trigger is handled as is. With several, the scan toggles: presence in
     * the first trigger's zone picks EXIT when inside and ENTRY otherwise, and only triggers with
     * that action are handled. Example: barcode X has ENTRY and EXIT triggers for zone 3; a scan
     * with no started item handles ENTRY and starts one, and the next scan finds it and handles
     * EXIT.
     */
    public void handleBarcodeZoneTriggers(final String barcodeContent) {
        final Collection<ZoneTrigger> existingZoneTriggers = findByBarcodeId(barcodeContent);
        if (existingZoneTriggers.size() < 2) {
            handle(existingZoneTriggers);
        } else {
            final boolean insideZone = isInsideZone(Iterables.get(existingZoneTriggers, 0));
            final ZoneTrigger.Action expectedAction = insideZone ? ZoneTrigger.Action.EXIT : ZoneTrigger.Action.ENTRY;

            final Collection<ZoneTrigger> zoneTriggers = findByBarcodeIdAndAction(barcodeContent, expectedAction.id);
            handle(zoneTriggers);
        }
    }

    /**
     * Unlike the collection overload, applies the action without checking whether the trigger is
     * activated.
     */
    public void handle(final ZoneTrigger zoneTrigger, final ZoneTrigger.Action action) {
        switch (action) {
            case ENTRY:
                handleEntry(zoneTrigger);

                break;
            case EXIT:
                handleExit(zoneTrigger);

                break;
        }
    }

    /**
     * The notification is shown before the entry or exit is processed, using the context argument
     * rather than the injected one; an unknown or soft-deleted id does nothing.
     */
    public void handleAndNotify(final Context context, final long zoneTriggerId, final ZoneTrigger.Action action) {
        final ZoneTrigger zoneTrigger = findByZoneTriggerId(zoneTriggerId);

        if (zoneTrigger != null) {
            switch (action) {
                case ENTRY:
                    notificationManager.showZoneEnterNotification(context, zoneTrigger);

                    break;
                case EXIT:
                    notificationManager.showZoneExitNotification(context, zoneTrigger);

                    break;
            }

            handle(zoneTrigger, action);
        }
    }

    /**
     * Finds the zone's auto-configured trigger of any type; unique expects at most one such
     * non-deleted trigger per zone.
     */
    private ZoneTrigger findBeaconTriggerByZoneId(final long zoneId) {
        final QueryBuilder<ZoneTrigger> queryBuilder = daoSession.getZoneTriggerDao().queryBuilder();
        queryBuilder.where(ZoneTriggerDao.Properties.Deleted.eq(false), ZoneTriggerDao.Properties.AutoConfigured.eq(true), ZoneTriggerDao.Properties.ZoneId.eq(zoneId));
        queryBuilder.orderAsc(ZoneTriggerDao.Properties.Name);

        return queryBuilder.unique();
    }

    /**
     * Guava's Collections2.filter returns a live view over the list, so the predicate runs again
     * on each iteration, size is found by iterating, and adding an element that fails the
     * predicate is rejected.
     */
    private Collection<ZoneTrigger> filter(final List<ZoneTrigger> zoneTriggers) {
        return Collections2.filter(zoneTriggers, new Predicate<ZoneTrigger>() {
            @Override
            public boolean apply(final ZoneTrigger input) {
                return input.getZone() != null && !input.getZone().getDeleted();
            }
        });
    }

    /**
     * Entry is ignored while a presence item is already started, so repeated entry signals create
     * no duplicates. Otherwise a presence item for the zone is inserted, started with the
     * trigger's type and the current time, and reported as created with the trigger attached.
     */
    private void handleEntry(final ZoneTrigger zoneTrigger) {
        if (!isInsideZone(zoneTrigger)) {
            final Item item = itemManager.createPresenceItem(zoneTrigger.getZone());

            itemManager.insert(item);
            itemManager.startPresenceItem(item, zoneTrigger.getTypeEnum(), new Date());

            eventReporter.reportItemCreated(item, Optional.fromNullable(item.getAccount()), Optional.of(zoneTrigger));
        } else {
            Log.d(TAG, String.format("Already in zone - Zone trigger %s triggered an entry state.", zoneTrigger.getName()));
        }
    }

    /**
     * Stops every started presence item of the zone, then applies the zone's limits to each: below
     * the minimum the item is deleted, above the maximum its quantity is cut down to the maximum.
     * Example with min 5 and max 480: quantity 3 is deleted, 500 becomes 480, 100 is kept. A null
     * limit disables that side.
     */
    private void handleExit(final ZoneTrigger zoneTrigger) {
        final List<Item> items = itemManager.getStartedPresenceItems(zoneTrigger.getZoneId());

        if (!items.isEmpty()) {
            for (final Item item : items) {
                itemManager.stopPresenceItem(item, zoneTrigger.getTypeEnum(), new Date());
                // Read after stopPresenceItem, so whatever value stopping sets is the one compared
                // with the limits.
                final Long quantity = item.getQuantity();

                final Zone zone = zoneTrigger.getZone();
                final Long zoneMinDuration = zone.getMinDuration();
                final Long zoneMaxDuration = zone.getMaxDuration();

                if (zoneMinDuration != null && quantity < zoneMinDuration) {
                    itemManager.delete(item);
                } else if (zoneMaxDuration != null && quantity > zoneMaxDuration) {
                    item.setQuantity(zoneMaxDuration);

                    itemManager.update(item);
                }
            }
        } else {
            Log.d(TAG, String.format("Already out of zone - Zone trigger %s triggered an exit state.", zoneTrigger.getName()));
        }
    }

    /**
     * Reuses the zone's existing auto-configured trigger or builds a new BEACON/ENTRY one. Either
     * way the name, UUID, major and minor are recomputed from BeaconAutoConfiguration. Nothing is
     * persisted here; the caller's save stores it, inserting a new trigger because it has no id.
     */
    private ZoneTrigger createZoneBeaconTrigger(final Zone zone) {
        ZoneTrigger zoneTrigger = findBeaconTriggerByZoneId(zone.getId());
        if (zoneTrigger == null) {
            zoneTrigger = new ZoneTrigger();
            // Attaching the session lets the unsaved entity resolve greenDAO relations such as its
            // zone.
            zoneTrigger.__setDaoSession(daoSession);
            zoneTrigger.setType(ZoneTrigger.Type.BEACON.id);
            zoneTrigger.setAction(ZoneTrigger.Action.ENTRY.id);
            zoneTrigger.setZoneId(zone.getId());
        }

        final BeaconAutoConfiguration beaconConfiguration = new BeaconAutoConfiguration(context, zone);
        zoneTrigger.setName(beaconConfiguration.getName());
        zoneTrigger.setAutoConfigured(true);
        zoneTrigger.setBeaconUniqueId(beaconConfiguration.getUuid());
        zoneTrigger.setBeaconMajor(beaconConfiguration.getMajor());
        zoneTrigger.setBeaconMinor(beaconConfiguration.getMinor());
        return zoneTrigger;
    }
}
