package ch.abacus.android.abainbox.store;

import ch.abacus.android.abaclik2.data.AbaCliKAccount;
import ch.abacus.android.abaclik2.data.DaoSession;
import ch.abacus.android.abainbox.data.Task;
import ch.abacus.android.abainbox.data.TaskDao;
import ch.abacus.android.abainbox.data.MessagingAttachment;
import ch.abacus.android.abainbox.events.InboxItemAddedEvent;
import ch.abacus.android.abainbox.events.InboxItemDeletedEvent;
import ch.abacus.android.abainbox.events.InboxItemUpdatedEvent;
import ch.abacus.android.abainbox.services.sync.data.MessagingItem;
import ch.abacus.android.abainbox.util.Constants;

import ch.abacus.android.abainbox.util.ServerFormatJSON;
import ch.abacus.android.abainbox.util.TaskState;

import java.io.IOException;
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
public class TaskStore extends InboxItemStore {

    @Inject
    public TaskStore(DaoSession daoSession, EventBus eventBus, MessagingFileStore fileStore) {
        super(daoSession, eventBus, fileStore, Task.TYPE);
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
        eventBus.post(new InboxItemDeletedEvent(Task.TYPE, task.getId()));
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
        return attachmentsToDownload(accountId);
    }

    /** Adds a document fetched for a documents link as a file attachment of the task. */
    public void insertAttachmentFromDocuments(Task task, String name, byte[] data) throws IOException {
        insertDocument(task.getAccount(), task.getId(), name, data);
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
                        task.setFromId(insertOwned(account, task.getId(), item));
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
}
