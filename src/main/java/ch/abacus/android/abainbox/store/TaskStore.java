package ch.abacus.android.abainbox.store;

import ch.abacus.android.abaclik2.data.AbaCliKAccount;
import ch.abacus.android.abaclik2.data.DaoSession;
import ch.abacus.android.abainbox.data.Address;
import ch.abacus.android.abainbox.data.AddressDao;
import ch.abacus.android.abainbox.data.Task;
import ch.abacus.android.abainbox.data.TaskDao;
import ch.abacus.android.abainbox.data.MessagingAttachment;
import ch.abacus.android.abainbox.data.MessagingAttachmentDao;
import ch.abacus.android.abainbox.events.InboxItemAddedEvent;
import ch.abacus.android.abainbox.events.InboxItemDeletedEvent;
import ch.abacus.android.abainbox.events.InboxItemUpdatedEvent;
import ch.abacus.android.abainbox.services.sync.data.AddressItem;
import ch.abacus.android.abainbox.services.sync.data.AttachmentItem;
import ch.abacus.android.abainbox.services.sync.data.MessagingItem;
import ch.abacus.android.abainbox.util.AttachmentType;
import ch.abacus.android.abainbox.util.Constants;

import ch.abacus.android.abainbox.util.ServerFormatJSON;
import ch.abacus.android.abainbox.util.TaskState;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.greendao.query.QueryBuilder;

/**
 * The tasks of all accounts with their sender, recipients and attachments. The content of an
 * attachment is kept in a file of MessagingFileStore.
 */
@Singleton
public class TaskStore {

    private final DaoSession daoSession;
    private final EventBus eventBus;
    private final MessagingFileStore fileStore;

    @Inject
    public TaskStore(DaoSession daoSession, EventBus eventBus, MessagingFileStore fileStore) {
        this.daoSession = daoSession;
        this.eventBus = eventBus;
        this.fileStore = fileStore;
    }

    public Task load(long id) {
        return daoSession.getTaskDao().load(id);
    }

    /** The tasks of the given account, or of all accounts for null; newest first. */
    public List<Task> loadAll(Long accountId) {
        QueryBuilder<Task> builder = daoSession.getTaskDao().queryBuilder();
        if (accountId != null) {
            builder.where(TaskDao.Properties.AccountId.eq(accountId));
        }
        return builder.orderDesc(TaskDao.Properties.Received).list();
    }

    /** The number of unread tasks, assigned or not, of the given mandant, or of all mandants for null. */
    public long getUnreadCount(Long mandantId) {
        QueryBuilder<Task> builder = daoSession.getTaskDao().queryBuilder()
                .whereOr(TaskDao.Properties.State.eq(TaskState.UnreadUnassigned.getDatabaseValue()),
                        TaskDao.Properties.State.eq(TaskState.UnreadAssigned.getDatabaseValue()));
        if (mandantId != null) {
            builder.where(TaskDao.Properties.Mandant.eq(mandantId));
        }
        return builder.count();
    }

    /** The tasks received since the new-task notification was last cleared. */
    public List<Task> getNewTasks() {
        return daoSession.getTaskDao().queryBuilder()
                .where(TaskDao.Properties.NewUnread.eq(true))
                .orderDesc(TaskDao.Properties.Received)
                .list();
    }

    /** Marks all tasks as no longer new. */
    public void clearNewTasks() {
        daoSession.runInTx(new Runnable() {
            @Override
            public void run() {
                for (Task task : getNewTasks()) {
                    task.setNewUnread(false);
                    daoSession.getTaskDao().update(task);
                }
            }
        });
    }

    public void update(Task task) {
        daoSession.getTaskDao().update(task);
    }

    /** Deletes the task together with its addresses, attachments and attachment files. */
    public void delete(final Task task) {
        daoSession.runInTx(new Runnable() {
            @Override
            public void run() {
                deleteOwned(task.getAccount(), task.getId());
                daoSession.getTaskDao().delete(task);
            }
        });
    }

    /** Deletes all tasks of the account. */
    public void deleteAllDataForAccount(final AbaCliKAccount account) {
        daoSession.runInTx(new Runnable() {
            @Override
            public void run() {
                for (Task task : daoSession.getTaskDao().queryBuilder()
                        .where(TaskDao.Properties.AccountId.eq(account.getId())).list()) {
                    deleteOwned(account, task.getId());
                    daoSession.getTaskDao().delete(task);
                }
            }
        });
    }

    /** The account's task attachments whose content is still to be downloaded. */
    public List<MessagingAttachment> loadAttachmentForDownload(Long accountId) {
        return daoSession.getMessagingAttachmentDao().queryBuilder()
                .where(MessagingAttachmentDao.Properties.AccountId.eq(accountId),
                        MessagingAttachmentDao.Properties.OwnerType.eq(Task.TYPE),
                        MessagingAttachmentDao.Properties.Download.eq(true))
                .orderAsc(MessagingAttachmentDao.Properties.OwnerId, MessagingAttachmentDao.Properties.Index)
                .list();
    }

    /** Stores downloaded content as the attachment's file. */
    public void insertAttachment(MessagingAttachment attachment, byte[] data) throws IOException {
        File file = fileStore.storeData(attachment.getAccount(), data);
        attachment.setDataFileName(file.getName());
        attachment.setSize((long) data.length);
        attachment.setDownload(false);
        daoSession.getMessagingAttachmentDao().update(attachment);
    }

    /** Adds a document fetched for a documents link as a file attachment of the task. */
    public void insertAttachmentFromDocuments(Task task, String name, byte[] data) throws IOException {
        File file = fileStore.storeData(task.getAccount(), data);
        MessagingAttachment attachment = new MessagingAttachment();
        attachment.setAccountId(task.getAccountId());
        attachment.setOwnerId(task.getId());
        attachment.setOwnerType(Task.TYPE);
        attachment.setIndex(-1);
        attachment.setType(AttachmentType.File.getDbValue());
        attachment.setName(name);
        attachment.setSize((long) data.length);
        attachment.setDownload(false);
        attachment.setDataFileName(file.getName());
        daoSession.getMessagingAttachmentDao().insert(attachment);
    }

    /** Removes an attachment row that only described other content, such as a documents link. */
    public void deleteAttachmentHeader(MessagingAttachment attachment) {
        daoSession.getMessagingAttachmentDao().delete(attachment);
    }

    /**
     * Brings the account's tasks in line with the list from the server: new tasks are added
     * (and marked new while unread), known ones get the server's state and flags, and tasks no
     * longer listed are deleted. A null list leaves the stored tasks unchanged.
     */
    public void saveServerItems(final AbaCliKAccount account, final List<MessagingItem> items) throws Exception {
        if (items == null) {
            return;
        }
        final List<Object> events = new ArrayList<>();
        daoSession.callInTx(new java.util.concurrent.Callable<Void>() {
            @Override
            public Void call() throws Exception {
                TaskDao dao = daoSession.getTaskDao();
                Map<String, Task> existing = new HashMap<>();
                for (Task task : dao.queryBuilder()
                        .where(TaskDao.Properties.AccountId.eq(account.getId())).list()) {
                    existing.put(task.getIdOnServer(), task);
                }
                for (MessagingItem item : items) {
                    Task task = existing.remove(item.id);
                    boolean insert = task == null;
                    if (insert) {
                        task = new Task();
                        task.setAccountId(account.getId());
                        task.setIdOnServer(item.id);
                        task.setType(Task.TYPE);
                        task.setNewUnread(item.state == TaskState.UnreadUnassigned.getDatabaseValue()
                                || item.state == TaskState.UnreadAssigned.getDatabaseValue());
                    }
                    task.setMandant(item.mandant);
                    task.setSubject(item.subject);
                    task.setBody(item.body);
                    task.setReceived(ServerFormatJSON.parseDate(item.received));
                    task.setSent(ServerFormatJSON.parseDate(item.sent));
                    task.setStartDate(ServerFormatJSON.parseDate(item.startDate));
                    task.setDueDate(ServerFormatJSON.parseDate(item.dueDate));
                    task.setCompleteDate(ServerFormatJSON.parseDate(item.completeDate));
                    task.setState(item.state);
                    task.setFlags(item.flags);
                    task.setPriority(item.priority);
                    task.setAllowReply((item.flags & Constants.FLAG_ALLOW_REPLY) != 0);
                    task.setAllowDelete((item.flags & Constants.FLAG_ALLOW_DELETE) != 0);
                    task.setAllowForward((item.flags & Constants.FLAG_ALLOW_FORWARD) != 0);
                    task.setAllowComplete((item.flags & Constants.FLAG_ALLOW_COMPLETE) != 0);
                    task.setAllowReject((item.flags & Constants.FLAG_ALLOW_REJECT) != 0);
                    task.setAllowAccept((item.flags & Constants.FLAG_ALLOW_ACCEPT) != 0);
                    if (insert) {
                        dao.insert(task);
                        task.setFromId(insertAddress(account, task.getId(), item.from));
                        if (item.recipients != null) {
                            for (AddressItem recipient : item.recipients) {
                                insertAddress(account, task.getId(), recipient);
                            }
                        }
                        if (item.attachments != null) {
                            for (AttachmentItem attachmentItem : item.attachments) {
                                insertAttachmentHeader(account, task.getId(), attachmentItem);
                            }
                        }
                        dao.update(task);
                        events.add(new InboxItemAddedEvent(Task.TYPE, task.getId()));
                    } else {
                        dao.update(task);
                        events.add(new InboxItemUpdatedEvent(Task.TYPE, task.getId()));
                    }
                }
                for (Task removed : existing.values()) {
                    deleteOwned(account, removed.getId());
                    dao.delete(removed);
                    events.add(new InboxItemDeletedEvent(Task.TYPE, removed.getId()));
                }
                return null;
            }
        });
        // posted once the transaction is committed, so receivers find the rows
        for (Object event : events) {
            eventBus.post(event);
        }
    }

    private Long insertAddress(AbaCliKAccount account, long ownerId, AddressItem item) {
        if (item == null) {
            return null;
        }
        Address address = new Address();
        address.setAccountId(account.getId());
        address.setOwnerId(ownerId);
        address.setOwnerType(Task.TYPE);
        address.setGuid(item.guid);
        address.setName(item.name);
        address.setFullName(item.fullName);
        address.setAddressNumber(item.addressNumber);
        return daoSession.getAddressDao().insert(address);
    }

    private void insertAttachmentHeader(AbaCliKAccount account, long ownerId, AttachmentItem item) {
        AttachmentType type = AttachmentType.fromDbValue(item.type);
        MessagingAttachment attachment = new MessagingAttachment();
        attachment.setAccountId(account.getId());
        attachment.setOwnerId(ownerId);
        attachment.setOwnerType(Task.TYPE);
        attachment.setIndex(item.index);
        attachment.setType(item.type);
        attachment.setName(item.name);
        // only content the app can show is downloaded
        attachment.setDownload(type != null && type.canBeDownloaded());
        daoSession.getMessagingAttachmentDao().insert(attachment);
    }

    private void deleteOwned(AbaCliKAccount account, Long ownerId) {
        for (MessagingAttachment attachment : daoSession.getMessagingAttachmentDao().queryBuilder()
                .where(MessagingAttachmentDao.Properties.OwnerId.eq(ownerId),
                        MessagingAttachmentDao.Properties.OwnerType.eq(Task.TYPE)).list()) {
            if (attachment.getDataFileName() != null && account != null) {
                fileStore.delete(account, attachment.getDataFileName());
            }
            daoSession.getMessagingAttachmentDao().delete(attachment);
        }
        daoSession.getAddressDao().queryBuilder()
                .where(AddressDao.Properties.OwnerId.eq(ownerId),
                        AddressDao.Properties.OwnerType.eq(Task.TYPE))
                .buildDelete()
                .executeDeleteWithoutDetachingEntities();
    }
}
