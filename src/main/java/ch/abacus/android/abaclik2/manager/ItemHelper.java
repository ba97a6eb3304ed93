/*
 * Lists a trip's items whose Deleted column equals 0, using the injected DaoSession, and uses the
 * trip's tariff support to decide whether disabled items appear.
 */
package ch.abacus.android.abaclik2.manager;

import ch.abacus.android.abaclik2.data.DaoSession;
import ch.abacus.android.abaclik2.data.Item;
import ch.abacus.android.abaclik2.data.ItemDao;
import ch.abacus.android.abaclik2.data.Trip;

import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.greenrobot.greendao.query.QueryBuilder;

@Singleton
public class ItemHelper {

    @Inject
    DaoSession daoSession;

    /**
     * Loads the non-deleted items of the given trip.
     *
     * @param trip
     */
    public List<Item> loadAllForTrip(Trip trip) {
        List<Item> result;

        // disabled items are only included when the trip supports tariffs
        if (trip.getSupportTariff()) {
            QueryBuilder<Item> queryBuilder = daoSession.getItemDao().queryBuilder();
            // Clauses passed together are ANDed, so this returns every item of the trip with
            // Deleted equal to 0, whatever its Disabled value.
            queryBuilder.where(ItemDao.Properties.Deleted.eq(0), ItemDao.Properties.TripId.eq(trip.getId()));
            result = queryBuilder.list();
        } else {
            QueryBuilder<Item> queryBuilder = daoSession.getItemDao().queryBuilder();
            // The extra Disabled equal to false clause means a trip without tariff support never
            // lists disabled items.
            queryBuilder.where(ItemDao.Properties.Deleted.eq(0), ItemDao.Properties.TripId.eq(trip.getId()), ItemDao.Properties.Disabled.eq(false));
            result =  queryBuilder.list();
        }

        return result;
    }
}
