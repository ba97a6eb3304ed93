package ch.abacus.android.abainbox.store;

import ch.abacus.android.abaclik2.data.DaoSession;
import ch.abacus.android.abainbox.data.ProcessOutboxItem;
import ch.abacus.android.abainbox.data.ProcessOutboxItemDao;

import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Queue of process commands (start or continue a process) waiting to be sent to the server by the upload sync. Items are sent in the order
 * they were queued and removed once handled.
 */
@Singleton
public class ProcessOutboxItemStore {

    private final DaoSession daoSession;

    @Inject
    public ProcessOutboxItemStore(DaoSession daoSession) {
        this.daoSession = daoSession;
    }

    public long insert(ProcessOutboxItem item) {
        return daoSession.getProcessOutboxItemDao().insert(item);
    }

    /** All queued items of all accounts, oldest first. */
    public List<ProcessOutboxItem> loadAll() {
        return daoSession.getProcessOutboxItemDao().queryBuilder()
                .orderAsc(ProcessOutboxItemDao.Properties.Id)
                .list();
    }

    public void delete(ProcessOutboxItem item) {
        daoSession.getProcessOutboxItemDao().delete(item);
    }
}
