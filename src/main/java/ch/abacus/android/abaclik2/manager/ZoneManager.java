/*
 * Keeps Zone rows in the database through the injected DaoSession and tells ZoneTriggerManager
 * after each save, deletion or status change. Deleting a zone only sets its deleted flag, and the
 * three lookup methods return only zones not flagged deleted. setStatus and the private delete
 * both reload the row inside a transaction before writing, so they change just the flags they set.
 * purgeAccountData removes an account's zones for good: it first unregisters their triggers, then
 * deletes the trigger rows and then the zone rows in one transaction.
 */
package ch.abacus.android.abaclik2.manager;

import ch.abacus.android.abaclik2.data.AbaCliKAccount;
import ch.abacus.android.abaclik2.data.DaoSession;
import ch.abacus.android.abaclik2.data.Zone;
import ch.abacus.android.abaclik2.data.ZoneDao;
import ch.abacus.android.abaclik2.data.ZoneTrigger;
import ch.abacus.android.abaclik2.data.ZoneTriggerDao;
import ch.abacus.android.abaclik2.persistence.filter.internal.RawStatementBuilder;

import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.greenrobot.greendao.query.LazyList;
import org.greenrobot.greendao.query.QueryBuilder;

@Singleton
public class ZoneManager {

    @Inject
    DaoSession      daoSession;

    @Inject
    ZoneTriggerManager zoneTriggerManager;

    /**
     * A zone with an id is updated and one without is inserted; the trigger manager is told only
     * after the write, so it sees the stored zone.
     */
    public void save (final Zone zone) {
        if (zone.getId() != null) {
            daoSession.getZoneDao().update(zone);
        } else {
            daoSession.getZoneDao().insert(zone);
        }

        zoneTriggerManager.zoneSaved(zone);
    }

    /**
     * A null zone is ignored. Triggers are told before the row is flagged, and the zone needs an
     * id, since longValue() on a null id throws.
     */
    public void delete (final Zone zone) {
        if (zone != null) {
            zoneTriggerManager.zoneDeleted(zone.getId());

            delete(zone.getId().longValue());
        }
    }

    /**
     * refresh replaces the object's values with the stored ones, so unsaved changes on the passed
     * zone are lost. runInTx runs the block before it returns, so listeners see the committed
     * flags.
     */
    public void setStatus (final Zone zone, final boolean enabled) {
        if (zone != null) {
            daoSession.runInTx(new Runnable() {
                @Override
                public void run () {
                    // reload zone from DB so that other values can't get overwritten
                    daoSession.getZoneDao().refresh(zone);

                    // zone without remote id: set the enabled flag itself as well
                    if (zone.getRemoteId() == null) {
                        zone.setEnabled(enabled);
                    }
                    // The local flag is always set. The enabled flag is set only for zones without
                    // a remote id.
                    zone.setEnabledLocally(enabled);
                    daoSession.getZoneDao().update(zone);
                }
            });
            zoneTriggerManager.zoneStatusChanged(zone);
        }
    }

    /**
     * account must not be null, since its id is read directly. Conditions passed to one where call
     * are combined with AND.
     */
    public List<Zone> findByAccount (AbaCliKAccount account) {
        QueryBuilder<Zone> builder = daoSession.getZoneDao().queryBuilder();
        // do not return zones flagged deleted
        builder.where(
            ZoneDao.Properties.AccountId.eq(account.getId()),
            ZoneDao.Properties.Deleted.eq(false)
        );
        builder.orderAsc(ZoneDao.Properties.Name);
        return builder.list();
    }

    public List<Zone> loadByName (AbaCliKAccount account, String name) {
        QueryBuilder<Zone> builder = daoSession.getZoneDao().queryBuilder();
        // With a null or unsaved account the account condition is left out, so zones of every
        // account with that name are returned.
        if (account != null && account.getId() != null) {
            builder.where(ZoneDao.Properties.AccountId.eq(account.getId()));
        }
        builder.where(
            ZoneDao.Properties.Name.eq(name),
            ZoneDao.Properties.Deleted.eq(false)
        );
        return builder.list();
    }

    public List<Zone> loadByNumber (AbaCliKAccount account, String number) {
        QueryBuilder<Zone> builder = daoSession.getZoneDao().queryBuilder();
        // Same account handling as loadByName, here matching the zone number instead of the name.
        if (account != null && account.getId() != null) {
            builder.where(ZoneDao.Properties.AccountId.eq(account.getId()));
        }
        builder.where(
            ZoneDao.Properties.Number.eq(number),
            ZoneDao.Properties.Deleted.eq(false)
        );
        return builder.list();
    }


    /**
     * The row stays in the table with its deleted flag set. A row must exist for zoneId, because
     * the loaded zone is used without a null check.
     */
    private void delete (final long zoneId) {
        daoSession.runInTx(new Runnable() {
            @Override
            public void run () {
                Zone zone = daoSession.getZoneDao().load(zoneId);

                zone.setDeleted(true);

                daoSession.getZoneDao().update(zone);
            }
        });
    }

    /**
     * Unregistering runs first, because the join that finds this account's triggers needs the zone
     * rows that are deleted below.
     */
    public void purgeAccountData (final AbaCliKAccount account) {
        QueryBuilder<ZoneTrigger> builder = daoSession.getZoneTriggerDao().queryBuilder();
        builder.join(ZoneTriggerDao.Properties.ZoneId, Zone.class, ZoneDao.Properties.Id)
            .where(ZoneDao.Properties.AccountId.eq(account.getId()));

        // The lazy list holds an open cursor, so try-with-resources closes it even if
        // unregistering throws.
        try (LazyList<ZoneTrigger> list = builder.listLazy()) {
            for (ZoneTrigger zoneTrigger : list) {
                zoneTriggerManager.unregisterZoneTrigger(zoneTrigger);
            }
        }

        daoSession.runInTx(new Runnable() {
            @Override
            public void run () {
                // Triggers go first because they are matched through their zone row: with account
                // id 7, a trigger is deleted only if a ZONE row with its zone id and account 7
                // still exists.
                daoSession.getDatabase().execSQL(
                    new RawStatementBuilder()
                        .append("DELETE FROM ").appendName("ZONE_TRIGGER")
                        .append(" WHERE EXISTS(")
                            .append("SELECT * FROM ").appendName("ZONE")
                            .append(" WHERE ")
                                .appendName("ZONE", ZoneDao.Properties.Id.columnName).append(" = ").appendName("ZONE_TRIGGER", ZoneTriggerDao.Properties.ZoneId.columnName)
                                .append(" AND ").appendName("ZONE", ZoneDao.Properties.AccountId.columnName).append(" = ?")
                        .append(")")
                    .toString(),
                    new Object[] { account.getId() }
                );

                // Removes the zone rows themselves, including ones already flagged deleted, in the
                // same transaction as the trigger rows.
                daoSession.getDatabase().execSQL(
                    new RawStatementBuilder()
                        .append("DELETE FROM ").appendName("ZONE")
                        .append(" WHERE ").appendName("ZONE", ZoneDao.Properties.AccountId.columnName).append(" = ?")
                    .toString(),
                    new Object[] { account.getId() }
                );
            }
        });
    }
}
