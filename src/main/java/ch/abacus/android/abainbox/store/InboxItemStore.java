package ch.abacus.android.abainbox.store;

import ch.abacus.android.abaclik2.data.AbaCliKAccount;
import ch.abacus.android.abaclik2.data.DaoSession;
import ch.abacus.android.abainbox.data.Address;
import ch.abacus.android.abainbox.data.AddressDao;
import ch.abacus.android.abainbox.data.MessagingAttachment;
import ch.abacus.android.abainbox.data.MessagingAttachmentDao;
import ch.abacus.android.abainbox.services.sync.data.AddressItem;
import ch.abacus.android.abainbox.services.sync.data.AttachmentItem;
import ch.abacus.android.abainbox.services.sync.data.MessagingItem;
import ch.abacus.android.abainbox.util.AttachmentType;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * What the message and task stores share: the sender, recipients and attachments that their items own,
 * told apart by the owner type (the sender's is its own, so that it is no recipient). The content of an
 * attachment is kept in a file of MessagingFileStore.
 */
public abstract class InboxItemStore {

    protected final DaoSession daoSession;
    protected final EventBus eventBus;
    protected final MessagingFileStore fileStore;
    private final String ownerType;
    private final String senderType;

    protected InboxItemStore(DaoSession daoSession, EventBus eventBus, MessagingFileStore fileStore, String ownerType) {
        this.daoSession = daoSession;
        this.eventBus = eventBus;
        this.fileStore = fileStore;
        this.ownerType = ownerType;
        this.senderType = ownerType + ".from";
    }

    /** The account's attachments of this store's items whose content is still to be downloaded. */
    protected List<MessagingAttachment> attachmentsToDownload(Long accountId) {
        return daoSession.getMessagingAttachmentDao().queryBuilder()
                .where(MessagingAttachmentDao.Properties.AccountId.eq(accountId),
                        MessagingAttachmentDao.Properties.OwnerType.eq(ownerType),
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

    /** Adds a document fetched for a documents link as a file attachment of the item. */
    protected void insertDocument(AbaCliKAccount account, long ownerId, String name, byte[] data) throws IOException {
        File file = fileStore.storeData(account, data);
        MessagingAttachment attachment = new MessagingAttachment();
        attachment.setAccountId(account.getId());
        attachment.setOwnerId(ownerId);
        attachment.setOwnerType(ownerType);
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

    /** Adds the sender, recipients and attachment headers of a new item; returns the sender's address id. */
    protected Long insertOwned(AbaCliKAccount account, long ownerId, MessagingItem item) {
        Long fromId = insertAddress(account, ownerId, senderType, item.from);
        if (item.recipients != null) {
            for (AddressItem recipient : item.recipients) {
                insertAddress(account, ownerId, ownerType, recipient);
            }
        }
        if (item.attachments != null) {
            for (AttachmentItem attachmentItem : item.attachments) {
                insertAttachmentHeader(account, ownerId, attachmentItem);
            }
        }
        return fromId;
    }

    private Long insertAddress(AbaCliKAccount account, long ownerId, String ownerType, AddressItem item) {
        if (item == null) {
            return null;
        }
        Address address = new Address();
        address.setAccountId(account.getId());
        address.setOwnerId(ownerId);
        address.setOwnerType(ownerType);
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
        attachment.setOwnerType(ownerType);
        attachment.setIndex(item.index);
        attachment.setType(item.type);
        attachment.setName(item.name);
        // only content the app can show is downloaded
        attachment.setDownload(type != null && type.canBeDownloaded());
        daoSession.getMessagingAttachmentDao().insert(attachment);
    }

    protected void deleteOwned(AbaCliKAccount account, Long ownerId) {
        for (MessagingAttachment attachment : daoSession.getMessagingAttachmentDao().queryBuilder()
                .where(MessagingAttachmentDao.Properties.OwnerId.eq(ownerId),
                        MessagingAttachmentDao.Properties.OwnerType.eq(ownerType)).list()) {
            if (attachment.getDataFileName() != null && account != null) {
                fileStore.delete(account, attachment.getDataFileName());
            }
            daoSession.getMessagingAttachmentDao().delete(attachment);
        }
        daoSession.getAddressDao().queryBuilder()
                .where(AddressDao.Properties.OwnerId.eq(ownerId),
                        AddressDao.Properties.OwnerType.in(ownerType, senderType))
                .buildDelete()
                .executeDeleteWithoutDetachingEntities();
    }
}
