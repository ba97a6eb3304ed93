package ch.abacus.android.abainbox.store;

import ch.abacus.android.abaclik2.data.AbaCliKAccount;
import ch.abacus.android.abaclik2.data.DaoSession;
import ch.abacus.android.abainbox.data.CachedProcessData;
import ch.abacus.android.abainbox.data.CachedProcessDataDao;

import java.util.Date;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * The last output of a process per account and process definition, shown while no fresh output can
 * be fetched.
 */
@Singleton
public class CachedProcessDataStore {

    private final DaoSession daoSession;

    @Inject
    public CachedProcessDataStore(DaoSession daoSession) {
        this.daoSession = daoSession;
    }

    /** The cached data of the definition, or null if there is none. */
    public CachedProcessData load(AbaCliKAccount account, String processDefinitionId) {
        return daoSession.getCachedProcessDataDao().queryBuilder()
                .where(CachedProcessDataDao.Properties.AccountId.eq(account.getId()),
                        CachedProcessDataDao.Properties.ProcessDefinitionId.eq(processDefinitionId))
                .unique();
    }

    /** Stores data as the definition's cached data, replacing what was cached before. */
    public void replace(final AbaCliKAccount account, final String processDefinitionId, final Date lastRefresh, final byte[] data) {
        daoSession.runInTx(new Runnable() {
            @Override
            public void run() {
                CachedProcessData cached = load(account, processDefinitionId);
                if (cached == null) {
                    cached = new CachedProcessData();
                    cached.setAccountId(account.getId());
                    cached.setProcessDefinitionId(processDefinitionId);
                }
                cached.setLastRefresh(lastRefresh);
                cached.setData(data);
                daoSession.getCachedProcessDataDao().insertOrReplace(cached);
            }
        });
    }
}
