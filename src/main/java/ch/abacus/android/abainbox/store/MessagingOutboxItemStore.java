package ch.abacus.android.abainbox.store;

import ch.abacus.android.abaclik2.data.DaoSession;
import ch.abacus.android.abainbox.data.MessagingOutboxItem;
import ch.abacus.android.abainbox.data.MessagingOutboxItemDao;

import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Queue of messaging commands (new messages, replies, task actions, deletes) waiting to be sent to the server by the upload sync. Items are sent in the order
 * they were queued and removed once handled.
 */
@Singleton
public class MessagingOutboxItemStore {

    private final DaoSession daoSession;

    @Inject
    public MessagingOutboxItemStore(DaoSession daoSession) {
        this.daoSession = daoSession;
    }

    public long insert(MessagingOutboxItem item) {
        return daoSession.getMessagingOutboxItemDao().insert(item);
    }

    /** All queued items of all accounts, oldest first. */
    public List<MessagingOutboxItem> loadAll() {
        return daoSession.getMessagingOutboxItemDao().queryBuilder()
                .orderAsc(MessagingOutboxItemDao.Properties.Id)
                .list();
    }

    public void delete(MessagingOutboxItem item) {
        daoSession.getMessagingOutboxItemDao().delete(item);
    }
}
