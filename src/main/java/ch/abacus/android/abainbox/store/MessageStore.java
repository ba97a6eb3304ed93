package ch.abacus.android.abainbox.store;

import ch.abacus.android.abaclik2.data.AbaCliKAccount;
import ch.abacus.android.abaclik2.data.DaoSession;
import ch.abacus.android.abainbox.data.Message;
import ch.abacus.android.abainbox.data.MessageDao;
import ch.abacus.android.abainbox.data.MessagingAttachment;
import ch.abacus.android.abainbox.events.InboxItemAddedEvent;
import ch.abacus.android.abainbox.events.InboxItemDeletedEvent;
import ch.abacus.android.abainbox.events.InboxItemUpdatedEvent;
import ch.abacus.android.abainbox.services.sync.data.MessagingItem;
import ch.abacus.android.abainbox.util.Constants;
import ch.abacus.android.abainbox.util.MessageState;
import ch.abacus.android.abainbox.util.ServerFormatJSON;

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
 * The messages of all accounts with their sender, recipients and attachments. The content of an
 * attachment is kept in a file of MessagingFileStore.
 */
@Singleton
public class MessageStore extends InboxItemStore {

    @Inject
    public MessageStore(DaoSession daoSession, EventBus eventBus, MessagingFileStore fileStore) {
        super(daoSession, eventBus, fileStore, Message.TYPE);
    }

    public Message load(long id) {
        return daoSession.getMessageDao().load(id);
    }

    /** The messages of the given account, or of all accounts for null; newest first. */
    public List<Message> loadAll(Long accountId) {
        QueryBuilder<Message> builder = daoSession.getMessageDao().queryBuilder();
        if (accountId != null) {
            builder.where(MessageDao.Properties.AccountId.eq(accountId));
        }
        return builder.orderDesc(MessageDao.Properties.Received).list();
    }

    /** The number of unread messages of the given mandant, or of all mandants for null. */
    public long getUnreadCount(Long mandantId) {
        QueryBuilder<Message> builder = daoSession.getMessageDao().queryBuilder()
                .where(MessageDao.Properties.State.eq(MessageState.Unread.getDatabaseValue()));
        if (mandantId != null) {
            builder.where(MessageDao.Properties.Mandant.eq(mandantId));
        }
        return builder.count();
    }

    /** The messages received since the new-message notification was last cleared. */
    public List<Message> getNewMessages() {
        return daoSession.getMessageDao().queryBuilder()
                .where(MessageDao.Properties.NewUnread.eq(true))
                .orderDesc(MessageDao.Properties.Received)
                .list();
    }

    /** Marks all messages as no longer new. */
    public void clearNewMessages() {
        daoSession.runInTx(new Runnable() {
            @Override
            public void run() {
                for (Message message : getNewMessages()) {
                    message.setNewUnread(false);
                    daoSession.getMessageDao().update(message);
                }
            }
        });
    }

    public void update(Message message) {
        daoSession.getMessageDao().update(message);
    }

    /** Deletes the message together with its addresses, attachments and attachment files. */
    public void delete(final Message message) {
        daoSession.runInTx(new Runnable() {
            @Override
            public void run() {
                deleteOwned(message.getAccount(), message.getId());
                daoSession.getMessageDao().delete(message);
            }
        });
    }

    /** Deletes all messages of the account. */
    public void deleteAllDataForAccount(final AbaCliKAccount account) {
        daoSession.runInTx(new Runnable() {
            @Override
            public void run() {
                for (Message message : daoSession.getMessageDao().queryBuilder()
                        .where(MessageDao.Properties.AccountId.eq(account.getId())).list()) {
                    deleteOwned(account, message.getId());
                    daoSession.getMessageDao().delete(message);
                }
            }
        });
    }

    /** The account's message attachments whose content is still to be downloaded. */
    public List<MessagingAttachment> loadAttachmentsToDownload(Long accountId) {
        return attachmentsToDownload(accountId);
    }

    /** Adds a document fetched for a documents link as a file attachment of the message. */
    public void insertAttachmentFromDocuments(Message message, String name, byte[] data) throws IOException {
        insertDocument(message.getAccount(), message.getId(), name, data);
    }

    /**
     * Brings the account's messages in line with the list from the server: new messages are added
     * (and marked new while unread), known ones get the server's state and flags, and messages no
     * longer listed are deleted. A null list leaves the stored messages unchanged.
     */
    public void saveServerItems(final AbaCliKAccount account, final List<MessagingItem> items) throws Exception {
        if (items == null) {
            return;
        }
        final List<Object> events = new ArrayList<>();
        daoSession.callInTx(new java.util.concurrent.Callable<Void>() {
            @Override
            public Void call() throws Exception {
                MessageDao dao = daoSession.getMessageDao();
                Map<String, Message> existing = new HashMap<>();
                for (Message message : dao.queryBuilder()
                        .where(MessageDao.Properties.AccountId.eq(account.getId())).list()) {
                    existing.put(message.getIdOnServer(), message);
                }
                for (MessagingItem item : items) {
                    Message message = existing.remove(item.id);
                    boolean insert = message == null;
                    if (insert) {
                        message = new Message();
                        message.setAccountId(account.getId());
                        message.setIdOnServer(item.id);
                        message.setType(Message.TYPE);
                        message.setNewUnread(item.state == MessageState.Unread.getDatabaseValue());
                    }
                    message.setMandant(item.mandant);
                    message.setSubject(item.subject);
                    message.setBody(item.body);
                    message.setReceived(ServerFormatJSON.parseDate(item.received));
                    message.setSent(ServerFormatJSON.parseDate(item.sent));
                    message.setState(item.state);
                    message.setFlags(item.flags);
                    message.setPriority(item.priority);
                    message.setAllowReply((item.flags & Constants.FLAG_ALLOW_REPLY) != 0);
                    message.setAllowDelete((item.flags & Constants.FLAG_ALLOW_DELETE) != 0);
                    message.setAllowForward((item.flags & Constants.FLAG_ALLOW_FORWARD) != 0);
                    if (insert) {
                        dao.insert(message);
                        message.setFromId(insertOwned(account, message.getId(), item));
                        dao.update(message);
                        events.add(new InboxItemAddedEvent(Message.TYPE, message.getId()));
                    } else {
                        dao.update(message);
                        events.add(new InboxItemUpdatedEvent(Message.TYPE, message.getId()));
                    }
                }
                for (Message removed : existing.values()) {
                    deleteOwned(account, removed.getId());
                    dao.delete(removed);
                    events.add(new InboxItemDeletedEvent(Message.TYPE, removed.getId()));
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
