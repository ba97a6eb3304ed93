/*
 * Runs greenDAO count and lookup queries over items and enumerators through a DaoSession that is
 * set by field injection after construction.
 */
package ch.abacus.android.abaclik2.manager;

import ch.abacus.android.abaclik2.data.DaoSession;
import ch.abacus.android.abaclik2.data.Enumerator;
import ch.abacus.android.abaclik2.data.EnumeratorDao;
import ch.abacus.android.abaclik2.data.Item;
import ch.abacus.android.abaclik2.data.ItemDao;

import com.google.common.base.Optional;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.greenrobot.greendao.query.QueryBuilder;

@Singleton
public class EnumeratorManager {
    @Inject
    DaoSession daoSession;

    /**
     * Counts the trip's items. With an absent flat option every item of the trip is counted, while
     * Optional.of(true) adds a second where clause, ANDed with the first, so only flat items are
     * counted.
     */
    public long countItemsForTrip(long tripId, Optional<Boolean> flat) {
        QueryBuilder<Item> queryBuilder = daoSession.getItemDao().queryBuilder();
        queryBuilder.where(ItemDao.Properties.TripId.eq(tripId));
        if (flat.isPresent()) {
            queryBuilder.where(ItemDao.Properties.Flat.eq(flat.get()));
        }
        return queryBuilder.count();
    }

    public Enumerator loadByRemoteId(long accountId, String remoteId, Enumerator.Type type) {
        QueryBuilder<Enumerator> queryBuilder = daoSession.getEnumeratorDao().queryBuilder();
        queryBuilder.where(
                EnumeratorDao.Properties.AccountId.eq(accountId),
                EnumeratorDao.Properties.RemoteId.eq(remoteId),
                EnumeratorDao.Properties.Type.eq(type.id));
        // unique returns null when no enumerator matches the account, remote id and type, and
        // throws when several match.
        return queryBuilder.unique();
    }
}
