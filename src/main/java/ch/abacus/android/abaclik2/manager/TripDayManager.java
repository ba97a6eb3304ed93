/*
 * Reads and updates the days of a trip and their flat breakfast, lunch, dinner and lodging items
 * through the injected greenDAO DaoSession. Each write runs inside daoSession.runInTx, so all item
 * and trip day updates of one call are committed together or rolled back together when a query or
 * Verify check throws. The four public toggle methods differ only in the expense-type global id
 * they pass to toggle. toggle looks up the Enumerator with that id, then the single matching flat
 * item of the day, and copies the new state into the trip day's deduction flag. transfer uses the
 * same lookup for tariffs but changes items from the given day onward.
 */
package ch.abacus.android.abaclik2.manager;

import ch.abacus.android.abaclik2.data.DaoSession;
import ch.abacus.android.abaclik2.data.Enumerator;
import ch.abacus.android.abaclik2.data.EnumeratorDao;
import ch.abacus.android.abaclik2.data.Item;
import ch.abacus.android.abaclik2.data.ItemDao;
import ch.abacus.android.abaclik2.data.TripDay;
import ch.abacus.android.abaclik2.data.TripDayDao;
import ch.abacus.android.abaclik2.util.TripDateUtils;

import com.google.common.base.Verify;

import java.util.Date;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.greenrobot.greendao.query.QueryBuilder;

@Singleton
public class TripDayManager {

    @Inject
    DaoSession daoSession;

    /**
     * Sets expanded to true on every trip day of the trip and writes each one back; a trip with no
     * days updates nothing. collapseAll below is the same loop with false.
     */
    public void expandAll(final long tripId) {
        daoSession.runInTx(new Runnable() {
            @Override
            public void run() {
                final QueryBuilder<TripDay> builder = daoSession.getTripDayDao().queryBuilder();
                builder.where(TripDayDao.Properties.TripId.eq(tripId));
                for (TripDay tripDay : builder.list()) {
                    tripDay.setExpanded(true);
                    daoSession.getTripDayDao().update(tripDay);
                }
            }
        });
    }

    public void collapseAll(final long tripId) {
        daoSession.runInTx(new Runnable() {
            @Override
            public void run() {
                final QueryBuilder<TripDay> builder = daoSession.getTripDayDao().queryBuilder();
                builder.where(TripDayDao.Properties.TripId.eq(tripId));
                for (TripDay tripDay : builder.list()) {
                    tripDay.setExpanded(false);
                    daoSession.getTripDayDao().update(tripDay);
                }
            }
        });
    }

    /**
     * Flips the stored expanded flag, so two calls return the day to its first state;
     * Verify.verifyNotNull throws a VerifyException when no trip day has this id, which rolls the
     * transaction back.
     */
    public void expand(final long tripDayId) {
        daoSession.runInTx(new Runnable() {
            @Override
            public void run() {
                final TripDay tripDay = daoSession.getTripDayDao().load(tripDayId);
                Verify.verifyNotNull(tripDay);
                tripDay.setExpanded(!tripDay.getExpanded());
                daoSession.getTripDayDao().update(tripDay);
            }
        });
    }

    /**
     * The time is reset with TripDateUtils.setTime(date, 0, 0) before comparing, so a timestamp
     * taken during the day can match the stored day date; uniqueOrThrow throws when no day matches
     * and also when more than one does.
     */
    public TripDay loadByDateAndTrip(Date date, long tripId) {
        date = TripDateUtils.setTime(date, 0, 0);
        final QueryBuilder<TripDay> builder = daoSession.getTripDayDao().queryBuilder();
        builder.where(TripDayDao.Properties.Date.eq(date));
        builder.where(TripDayDao.Properties.TripId.eq(tripId));
        return builder.uniqueOrThrow();
    }

    public List<TripDay> loadAllByTrip(long tripId) {
        final QueryBuilder<TripDay> builder = daoSession.getTripDayDao().queryBuilder();
        builder.where(TripDayDao.Properties.TripId.eq(tripId));
        return builder.list();
    }

    /**
     * Each of these four methods passes its own expense-type global id to toggle, and the same ids
     * choose the matching deduction setter in toggle's switch.
     */
    public void toggleBreakfast(long tripDayId, boolean flatEnabled) {
        toggle(tripDayId, flatEnabled, "{17570A79-3FF7-4022-B289-11D3BBC37BAB}");
    }

    public void toggleLunch(long tripDayId, boolean flatEnabled) {
        toggle(tripDayId, flatEnabled, "{0F37DC1B-BA79-47F7-BC43-B467B71FA2D1}");
    }

    public void toggleDinner(long tripDayId, boolean flatEnabled) {
        toggle(tripDayId, flatEnabled, "{35572EF8-6AE3-46CF-AB2B-0233D54F2753}");
    }

    public void toggleLodging(long tripDayId, boolean flatEnabled) {
        toggle(tripDayId, flatEnabled, "{986FDBC6-909B-47EA-B527-AE301C0ED0E6}");
    }

    /**
     * The Enumerator is looked up by the same global id that toggleLodging uses, so the switch
     * below always takes the setLodgingTariffId case.
     */
    public void transfer(long tripDayId, long tariffId) {
        daoSession.runInTx(new Runnable() {
            @Override
            public void run() {
                final QueryBuilder<Enumerator> enumeratorBuilder = daoSession.getEnumeratorDao().queryBuilder();
                enumeratorBuilder.where(EnumeratorDao.Properties.GlobalId.eq("{986FDBC6-909B-47EA-B527-AE301C0ED0E6}"));
                final Enumerator enumerator = enumeratorBuilder.uniqueOrThrow();

                final TripDay tripDay = daoSession.getTripDayDao().load(tripDayId);
                Verify.verifyNotNull(tripDay);

                // Selects flat items of that expense type in CREATED status and in the same trip,
                // dated on or after the trip day and sorted oldest first; the loop below depends
                // on this date order.
                final QueryBuilder<Item> itemBuilder = daoSession.getItemDao().queryBuilder();
                itemBuilder.where(
                        ItemDao.Properties.ExpenseTypeId.eq(enumerator.getId()),
                        ItemDao.Properties.Date.ge(tripDay.getDate()),
                        ItemDao.Properties.Flat.notEq(0),
                        ItemDao.Properties.Status.eq(Item.Status.CREATED.id),
                        ItemDao.Properties.TripId.eq(tripDay.getTripId()));
                itemBuilder.orderAsc(ItemDao.Properties.Date);
                final List<Item> items = itemBuilder.list();

                // Throws a VerifyException, rolling back, when no such item exists, because
                // items.get(0) needs at least one item.
                Verify.verify(!items.isEmpty());

                // apply the new tariff from this day on, as long as the following items share the first one's tariff
                final long previousTariff = items.get(0).getTariffId();
                // Stops at the first item whose tariff differs from the first item's tariff.
                // Example: tariffs 5, 5, 7, 5 with tariffId 9 become 9, 9, 7, 5, and the last item
                // keeps 5 because the run ended at 7.
                for (final Item item : items) {
                    if (item.getTariffId() != previousTariff) {
                        break;
                    }
                    item.setTariffId(tariffId);
                    daoSession.getItemDao().update(item);
                }

                switch (enumerator.getGlobalId()) {
                    case "{17570A79-3FF7-4022-B289-11D3BBC37BAB}":
                        tripDay.setBreakfastTariffId(tariffId);
                        break;
                    case "{0F37DC1B-BA79-47F7-BC43-B467B71FA2D1}":
                        tripDay.setLunchTariffId(tariffId);
                        break;
                    case "{35572EF8-6AE3-46CF-AB2B-0233D54F2753}":
                        tripDay.setDinnerTariffId(tariffId);
                        break;
                    case "{986FDBC6-909B-47EA-B527-AE301C0ED0E6}":
                        tripDay.setLodgingTariffId(tariffId);
                        break;
                }
                daoSession.getTripDayDao().update(tripDay);
            }
        });
    }

    /**
     * Finds the Enumerator for the type, the trip day and the single flat CREATED item of that
     * type dated exactly on the trip day's date. uniqueOrThrow throws when there is no such item
     * or more than one, so nothing is written in that case.
     */
    private void toggle(long tripDayId, boolean flatEnabled, String type) {
        daoSession.runInTx(new Runnable() {
            @Override
            public void run() {
                final QueryBuilder<Enumerator> enumeratorBuilder = daoSession.getEnumeratorDao().queryBuilder();
                enumeratorBuilder.where(EnumeratorDao.Properties.GlobalId.eq(type));
                final Enumerator enumerator = enumeratorBuilder.uniqueOrThrow();

                final TripDay tripDay = daoSession.getTripDayDao().load(tripDayId);
                Verify.verifyNotNull(tripDay);

                final QueryBuilder<Item> itemBuilder = daoSession.queryBuilder(Item.class);
                itemBuilder.where(
                        ItemDao.Properties.ExpenseTypeId.eq(enumerator.getId()),
                        ItemDao.Properties.Date.eq(tripDay.getDate()),
                        ItemDao.Properties.Flat.notEq(0),
                        ItemDao.Properties.TripId.eq(tripDay.getTripId()),
                        ItemDao.Properties.Status.eq(Item.Status.CREATED.id));
                final Item item = itemBuilder.uniqueOrThrow();

                // The item and the trip day get the same inverted value. For example, flatEnabled
                // false sets disabled to true and the deduction to true, while flatEnabled true
                // clears both.
                item.setDisabled(!flatEnabled);
                daoSession.getItemDao().update(item);

                switch (type) {
                    case "{17570A79-3FF7-4022-B289-11D3BBC37BAB}":
                        tripDay.setBreakfastDeduction(!flatEnabled);
                        break;
                    case "{0F37DC1B-BA79-47F7-BC43-B467B71FA2D1}":
                        tripDay.setLunchDeduction(!flatEnabled);
                        break;
                    case "{35572EF8-6AE3-46CF-AB2B-0233D54F2753}":
                        tripDay.setDinnerDeduction(!flatEnabled);
                        break;
                    case "{986FDBC6-909B-47EA-B527-AE301C0ED0E6}":
                        tripDay.setLodgingDeduction(!flatEnabled);
                        break;
                }
                daoSession.getTripDayDao().update(tripDay);
            }
        });
    }
}
