package ch.abacus.android.abainbox.store;

import ch.abacus.android.abaclik2.data.DaoSession;
import ch.abacus.android.abainbox.data.ApprovalOutboxItem;
import ch.abacus.android.abainbox.data.ApprovalOutboxItemDao;

import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Queue of approval commands (create or revoke an absence request) waiting to be sent to the server by the upload sync. Items are sent in the order
 * they were queued and removed once handled.
 */
@Singleton
public class ApprovalOutboxItemStore {

    private final DaoSession daoSession;

    @Inject
    public ApprovalOutboxItemStore(DaoSession daoSession) {
        this.daoSession = daoSession;
    }

    public long insert(ApprovalOutboxItem item) {
        return daoSession.getApprovalOutboxItemDao().insert(item);
    }

    /** All queued items of all accounts, oldest first. */
    public List<ApprovalOutboxItem> loadAll() {
        return daoSession.getApprovalOutboxItemDao().queryBuilder()
                .orderAsc(ApprovalOutboxItemDao.Properties.Id)
                .list();
    }

    public void delete(ApprovalOutboxItem item) {
        daoSession.getApprovalOutboxItemDao().delete(item);
    }
}
