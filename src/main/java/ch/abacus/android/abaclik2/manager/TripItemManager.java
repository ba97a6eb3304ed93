/*
 * Loads and updates a trip's items through the injected DaoSession and ItemManager, reading the
 * trip mode from AbaCliKPreferenceManager. changeTariff writes a new tariff to one flat item, or
 * in germany mode to every non-lodging flat item of the same date. It also sets the matching
 * tariff field of that date's TripDay, all in one transaction. findByEnumeratorAndPattern filters
 * the trip's items through buildItemFilter and ItemManager. It then passes them through
 * TripItemList to link them to trip days, sort them newest day first and insert per-day summary
 * and separator rows.
 */
package ch.abacus.android.abaclik2.manager;

import android.content.Context;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.activity.item.filter.ItemFilter;
import ch.abacus.android.abaclik2.data.DaoSession;
import ch.abacus.android.abaclik2.data.Enumerator;
import ch.abacus.android.abaclik2.data.EnumeratorDao;
import ch.abacus.android.abaclik2.data.Item;
import ch.abacus.android.abaclik2.data.ItemDao;
import ch.abacus.android.abaclik2.data.Trip;
import ch.abacus.android.abaclik2.data.TripDay;
import ch.abacus.android.abaclik2.data.TripDayDao;
import ch.abacus.android.abaclik2.util.TripDateUtils;
import ch.abacus.android.lib.util.StringUtils;

import com.google.common.base.Verify;
import com.google.common.collect.ComparisonChain;

import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.greenrobot.greendao.query.QueryBuilder;

@Singleton
public class TripItemManager {

    @Inject
    Context context;
    @Inject
    DaoSession daoSession;
    @Inject
    ItemManager itemManager;
    @Inject
    AbaCliKPreferenceManager preferenceManager;

    /**
     * germanyMode is true when the stored pref_key_trip_mode value equals the
     * pref_id_trip_mode_germany string; it is read once, before the transaction starts.
     */
    public void changeTariff(final long itemId, final long tariffId) {
        final boolean germanyMode = context.getString(R.string.pref_id_trip_mode_germany)
                .equals(preferenceManager.get(R.string.pref_key_trip_mode));

        daoSession.runInTx(new Runnable() {
            @Override
            public void run() {
                final Item item = daoSession.getItemDao().load(itemId);
                Verify.verifyNotNull(item);

                // in germany mode all non-lodging flat items of the same day get the tariff
                final Collection<Item> items;
                if (germanyMode) {
                    final QueryBuilder<Enumerator> enumeratorBuilder = daoSession.getEnumeratorDao().queryBuilder();
                    enumeratorBuilder.where(EnumeratorDao.Properties.GlobalId.eq("{986FDBC6-909B-47EA-B527-AE301C0ED0E6}"));
                    final Enumerator lodginges = enumeratorBuilder.uniqueOrThrow();

                    final QueryBuilder<Item> builder = daoSession.getItemDao().queryBuilder();
                    // Matches the exact timestamp of the changed item rather than the whole day,
                    // together with flat, CREATED status and the same trip. The Verify below
                    // throws, rolling the transaction back, when nothing matches.
                    builder.where(
                            ItemDao.Properties.ExpenseTypeId.notEq(lodginges.getId()),
                            ItemDao.Properties.Date.eq(item.getDate()),
                            ItemDao.Properties.Flat.notEq(0),
                            ItemDao.Properties.Status.eq(Item.Status.CREATED.id),
                            ItemDao.Properties.TripId.eq(item.getTripId())
                    );
                    items = builder.list();
                    Verify.verify(!items.isEmpty());
                } else {
                    items = Collections.singleton(item);
                }

                for (final Item flaTariffItem : items) {
                    flaTariffItem.setTariffId(tariffId);
                    daoSession.getItemDao().update(flaTariffItem);
                }

                // The trip day is found by the item's date with the time reset, so every item of a
                // day maps to the same TripDay; uniqueOrThrow throws when there is no such day or
                // more than one.
                final Date date = TripDateUtils.setTime(item.getDate(), 0, 0);
                final QueryBuilder<TripDay> builder = daoSession.getTripDayDao().queryBuilder();
                builder.where(
                        TripDayDao.Properties.Date.eq(date),
                        TripDayDao.Properties.TripId.eq(item.getTripId())
                );
                final TripDay tripDay = builder.uniqueOrThrow();

                // Only the tariff field for the changed item's own expense type is set on the trip
                // day, even when germany mode updated items of other types.
                switch (item.getExpenseType().getGlobalId()) {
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

    public TripItemList findByEnumeratorAndPattern(Trip trip, String pattern) {
        // flat items are only left out when searching with a pattern in a trip without tariff support
        final Boolean flat;
        if (StringUtils.isNullOrBlank(pattern) || trip.getSupportTariff()) {
            flat = null;
        } else {
            flat = false;
        }

        final ItemFilter filter = buildItemFilter(trip.getId(), flat);
        final List<Item> items = itemManager.getItems(filter, pattern);

        // The trip is reloaded by id so its trip days are read through the session instead of from
        // the passed object.
        final Trip loadedTrip = daoSession.getTripDao().load(trip.getId());
        final List<TripDay> tripDays = loadedTrip.getTripDays();

        return new TripItemList(items)
                .decorateItems(tripDays)
                .decorateTripDays(itemManager)
                .sortBy(new Comparator<Item>() {
                    @Override
                    public int compare(Item one, Item other) {
                        final Date this1Date = TripDateUtils.setTime(one.getDate(), 0, 0);
                        final Date this2Date = TripDateUtils.setTime(other.getDate(), 0, 0);

                        // Compares the day with its time reset, then flat with false first, then
                        // the full timestamp, then the id, and negates the result. This gives the
                        // newest day first and, within a day, flat items before non-flat ones,
                        // then later times and higher ids first. addItems needs this order because
                        // it groups adjacent items by day.
                        return ComparisonChain.start()
                                .compare(this1Date, this2Date)
                                .compareFalseFirst(one.getFlat(), other.getFlat())
                                .compare(one.getDate(), other.getDate())
                                .compare(one.getId(), other.getId())
                                .result() * -1;
                    }
                })
                .addItems();
    }

    /**
     * Each call builds a new ItemFilter. The flat argument is forwarded unchanged, null included,
     * and findByEnumeratorAndPattern passes either null or false.
     */
    public ItemFilter buildItemFilter(final long tripId, final Boolean flat) {
        return new ItemFilter()
                .withDeleted(false)
                .withFlat(flat)
                .withTripId(tripId);
    }
}
