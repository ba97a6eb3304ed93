package ch.abacus.android.abainbox.store;

import ch.abacus.android.abaclik2.data.DaoSession;
import ch.abacus.android.abainbox.data.MessagingAttachment;
import ch.abacus.android.abainbox.data.MessagingAttachmentDao;

import java.io.File;
import java.util.List;

import javax.inject.Inject;

import org.greenrobot.eventbus.EventBus;

/**
 * Looks up the message and task attachments whose data is stored in a file.
 */
public class AttachmentStore {

    private final DaoSession daoSession;
    private final EventBus eventBus;

    @Inject
    public AttachmentStore(DaoSession daoSession, EventBus eventBus) {
        this.daoSession = daoSession;
        this.eventBus = eventBus;
    }

    /** The account's attachment whose data is the given file, or null. */
    public MessagingAttachment loadByFile(long accountId, File file) {
        List<MessagingAttachment> attachments = daoSession.getMessagingAttachmentDao().queryBuilder()
                .where(MessagingAttachmentDao.Properties.AccountId.eq(accountId),
                        MessagingAttachmentDao.Properties.DataFileName.eq(file.getName()))
                .limit(1)
                .list();
        return attachments.isEmpty() ? null : attachments.get(0);
    }
}
