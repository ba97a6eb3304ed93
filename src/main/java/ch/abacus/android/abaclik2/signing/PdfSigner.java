/*
 * Signs expense-like items by uploading their generic attachments to external storage, asking the
 * server to build a PDF from those uploads, timestamping it and persisting the result as a new
 * SIGNED_PDF attachment. handleItem chooses the path by item status: INVALID and CREATED clear
 * upload state, and FLAGGED runs persistPdf. Upload state is kept on each Attachment (upload URL,
 * uploaded id, uploaded time) and counts only until the expire time, so a later run reuses
 * unexpired uploads instead of sending them again. Static helpers check whether the service can be
 * used and queue an AbaClikExternalStorageHandler sync while on Wi-Fi. Each upload or clear is
 * announced on the EventBus with the attachment id.
 */
package ch.abacus.android.abaclik2.signing;

import android.accounts.Account;
import android.content.Context;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.data.AbaCliKAccount;
import ch.abacus.android.abaclik2.data.Attachment;
import ch.abacus.android.abaclik2.data.DaoSession;
import ch.abacus.android.abaclik2.data.Item;
import ch.abacus.android.abaclik2.manager.AbaCliKAccountManager;
import ch.abacus.android.abaclik2.manager.AbaCliKPreferenceManager;
import ch.abacus.android.abaclik2.manager.AccountNotFoundException;
import ch.abacus.android.abaclik2.manager.ItemManager;
import ch.abacus.android.abaclik2.signing.client.SigningApi;
import ch.abacus.android.abaclik2.signing.client.SigningException;
import ch.abacus.android.abaclik2.signing.client.SigningRestClient;
import ch.abacus.android.abaclik2.signing.client.SigningServerException;
import ch.abacus.android.abaclik2.signing.client.api.SignatureApi;
import ch.abacus.android.abaclik2.signing.client.api.StorageApi;
import ch.abacus.android.abaclik2.signing.client.model.DocumentReference;
import ch.abacus.android.abaclik2.signing.client.model.StorageReference;
import ch.abacus.android.abaclik2.sync.base.SyncRequest;
import ch.abacus.android.abaclik2.sync.impl.common.handler.AbaClikExternalStorageHandler;
import ch.abacus.android.abainbox.util.ServerFeature;
import ch.abacus.android.client.AbacusConnector;
import ch.abacus.android.lib.util.MD5;
import ch.abacus.android.lib.util.StringUtils;
import ch.abacus.android.lib.util.android.MimeUtils;
import ch.abacus.android.persistence.Order;

import com.google.common.net.MediaType;
import com.google.gson.Gson;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.inject.Inject;

import org.greenrobot.eventbus.EventBus;
import org.springframework.web.client.RestClientException;

public class PdfSigner {

    /**
     * Posted after an attachment is uploaded or its upload state is cleared, carrying only that
     * attachment's id.
     */
    @SuppressWarnings("unused")
    public class UploadFinishedEvent {
        public final Long attachmentId;

        public UploadFinishedEvent(Long attachmentId) {
            this.attachmentId = attachmentId;
        }
    }

    private static final Logger logger = Logger.getLogger(PdfSigner.class.getName());
    private static final String TAG = PdfSigner.class.getName();

    /**
     * Filled by field injection, so handleItem and persistPdf need an injected instance; a
     * PdfSigner made with plain new has all of these null.
     */
    @Inject ItemManager itemManager;
    @Inject DaoSession daoSession;
    @Inject SignatureApi signatureApi;
    @Inject StorageApi storageApi;
    @Inject EventBus eventBus;
    @Inject AbaCliKPreferenceManager preferenceManager;
    @Inject Gson gson;

    /**
     * Queues the handler once per account the manager returns with no filter, in ascending order,
     * passing no item, so no item id extra is set.
     */
    public static void startExternalStorageHandler(Context context, AbaCliKAccountManager accountManager,
                                                   AbaCliKPreferenceManager preferenceManager) {
        List<AbaCliKAccount> accounts = accountManager.getAccounts(null, null, null, Order.ASC);
        for (AbaCliKAccount account : accounts) {
            startExternalStorageHandler(context, accountManager, preferenceManager, account, null);
        }
    }

    /**
     * Uses the item's own account and passes the item on so its id goes into the sync extras; item
     * must not be null.
     */
    public static void startExternalStorageHandler(Context context, AbaCliKAccountManager accountManager,
                                                   AbaCliKPreferenceManager preferenceManager, Item item) {
        startExternalStorageHandler(context, accountManager, preferenceManager, item.getAccount(), item);
    }

    /**
     * True only when the account is non-null, its remote user id has the UUID form, the
     * LinkedAttachments feature is on (absent means false) and the static account-type check
     * passes. A bad id and a missing feature are each logged as SEVERE before the result is
     * combined.
     */
    public static boolean isServiceAvailable(Context context, AbaCliKAccount account,
                                             AbaCliKAccountManager accountManager,
                                             AbaCliKPreferenceManager abaCliKPreferenceManager) {
        if (account == null) {
            return false;
        }
        String remoteUserUuid = account.getRemoteUserId();
        // The pattern accepts only lowercase hex in 8-4-4-4-12 groups, so an id such as
        // "123E4567-E89B-..." with uppercase letters fails.
        boolean userIdValid = !StringUtils.isNullOrBlank(remoteUserUuid) &&
                remoteUserUuid.matches("[0-9a-f]{8}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{12}");
        if (!userIdValid) {
            logger.log(Level.SEVERE, String.format("Account remote user UUID is not correct or does not exist: %s",
                    remoteUserUuid));
        }
        boolean linkedAttachments = accountManager.getFeature(account, ServerFeature.LinkedAttachments, Boolean.FALSE)
                .booleanValue();
        if (!linkedAttachments) {
            logger.log(Level.SEVERE, "Server feature linked attachments is missing");
        }
        return AbaCliKAccountManager.isAbacusAboAccount(account) && userIdValid && linkedAttachments;
    }

    /**
     * Null items, other item types and accounts that are missing or not business all give false.
     */
    public static boolean needsToSign(Item item) {
        return item != null && (item.getTypeEnum() == Item.Type.EXPENSE ||
                item.getTypeEnum() == Item.Type.TRIP_EXPENSE || item.getTypeEnum() == Item.Type.ACTIVITY) &&
                item.getAccount() != null && item.getAccount().getBusiness();
    }

    /**
     * Counts as uploaded only when the URL and id are both non-blank and the upload time is not
     * expired; a null upload time counts as expired.
     */
    public static boolean isAttachmentOnExternalStorage(Attachment attachment) {
        return attachment != null && !StringUtils.isNullOrBlank(attachment.getUploadUrl()) &&
                !StringUtils.isNullOrBlank(attachment.getUploadedId()) && !isExpired(attachment.getUploadedAt());
    }

    /**
     * Does nothing unless the service check passes and Wi-Fi is connected. A null system account
     * throws IllegalArgumentException, which this catch does not take, so it reaches the caller;
     * only AccountNotFoundException is logged here.
     */
    private static void startExternalStorageHandler(Context context, AbaCliKAccountManager accountManager,
                                                    AbaCliKPreferenceManager preferenceManager, AbaCliKAccount account, Item item) {
        if (isServiceAvailable(context, account, accountManager, preferenceManager) &&
                AbacusConnector.isWifiConnectionActiveAndConnected(context)) {
            try {
                Account systemAccount = accountManager.getSystemAccount(account);
                Long itemId = item != null ? item.getId() : null;
                if (systemAccount == null) {
                    throw new IllegalArgumentException();
                }
                Map<String, String> extras = new HashMap<>();
                if (itemId != null) {
                    extras.put(AbaClikExternalStorageHandler.EXTRA_ITEM_ID, Long.toString(itemId));
                }

                SyncRequest syncRequest = new SyncRequest(systemAccount);
                syncRequest.addInvocation(AbaClikExternalStorageHandler.class, extras);
                accountManager.requestSync(context, syncRequest);
            } catch (AccountNotFoundException e) {
                logger.log(Level.SEVERE, "Start external storage uploader failed.", e);
            }
        }
    }

    /**
     * Expired when the upload time is null or earlier than now minus EXTERNAL_STORAGE_EXPIRE_TIME
     * in milliseconds; a time exactly at that cutoff is not before it and so is still valid.
     */
    private static boolean isExpired(Date uploadedAt) {
        return uploadedAt == null || uploadedAt.before(new Date(System.currentTimeMillis() - SigningApi.EXTERNAL_STORAGE_EXPIRE_TIME));
    }

    /**
     * Null items, unknown status ids and any status other than INVALID, CREATED or FLAGGED are
     * ignored.
     */
    public void handleItem(Context context, Item item) throws SigningException {
        if (item != null) {
            Item.Status itemStatus = Item.Status.fromId(item.getStatus());
            if (itemStatus != null) {
                switch (itemStatus) {
                    case INVALID:
                    case CREATED:
                        deleteAllOnExternalStorage(item);
                        break;
                    case FLAGGED:
                        persistPdf(context, item);
                        break;
                }
            }
        }
    }

    /**
     * Runs only for items that need signing and have no valid signed PDF yet. Uploads go in three
     * groups: images, then other generic attachments, then PDFs. The server then builds a PDF from
     * the ids, timestamps it and persists the result.
     */
    public void persistPdf(final Context context, final Item item) throws SigningException {
        if (needsToSign(item) && !hasSignedPdf(item)) {
            List<Attachment> attachments = itemManager.getAttachments(
                    item, Order.ASC, Attachment.Type.GENERIC, false);
            // With no generic attachments there is nothing to build from, so nothing is uploaded.
            if (attachments.isEmpty()) {
                return;
            }

            // Collects every attachment passed to uploadAttachment together with its file, whether
            // or not it was uploaded again.
            Metadata metadata = new Metadata();
            String remoteUserId = item.getAccount().getRemoteUserId();
            // Without a remote user id, this fixed UUID-form id is used for all storage and
            // signature calls.
            if (StringUtils.isNullOrBlank(remoteUserId)) {
                remoteUserId = "aaaaaaaa-bbbb-cccc-dddd-ffffffffffff";
            }

            List<Attachment> images = getAttachments(item, MediaType.ANY_IMAGE_TYPE);
            List<String> imageIds = uploadAttachments(remoteUserId, images, metadata);

            // Drops images and PDFs from the list so attIds holds only the remaining generic
            // attachments, which were not uploaded in the groups above.
            Iterator<Attachment> att = attachments.iterator();
            while (att.hasNext()) {
                Attachment attachment = att.next();
                if (MimeUtils.is(attachment.getMimeType(), MediaType.ANY_IMAGE_TYPE) ||
                        MimeUtils.is(attachment.getMimeType(), MediaType.PDF)) {
                    att.remove();
                }
            }

            List<String> attIds = uploadAttachments(remoteUserId, attachments, metadata);

            List<Attachment> pdfs = getAttachments(item, MediaType.PDF);
            List<String> pdfIds = uploadAttachments(remoteUserId, pdfs, metadata);

            // Uploads can take time, so the item is reloaded in a transaction. If it went back to
            // INVALID or CREATED meanwhile, its upload state is cleared and signing stops before
            // any PDF is built.
            if (!daoSession.callInTxNoException(new Callable<Boolean>() {
                @Override
                public Boolean call() throws Exception {
                    daoSession.getItemDao().refresh(item);
                    switch (item.getStatusEnum()) {
                        case INVALID:
                        case CREATED:
                            deleteAllOnExternalStorage(item);
                            return false;
                    }
                    return true;
                }
            })) {
                return;
            }

            // Metadata is uploaded only when the environment preference differs from the
            // production value. Its id is added to attIds, so it lands only in the second id list.
            if (!preferenceManager.getString(R.string.pref_key_abasky_environment).
                    equals(context.getString(R.string.pref_value_abasky_environment_prod))) {
                metadata.setStartBuildPdfAt(new Date(System.currentTimeMillis()));
                String metaId = uploadMetadata(remoteUserId, metadata);
                attIds.add(metaId);
            }

            // Example: images i1 and i2, PDF p1 and document d1 give allIds [i1, i2, p1] and
            // pdfWithAtt [p1, d1], plus the metadata id at the end when it was uploaded.
            List<String> allIds = new ArrayList<>();

            allIds.addAll(imageIds);
            allIds.addAll(pdfIds);

            List<String> pdfWithAtt = new ArrayList<>();
            pdfWithAtt.addAll(pdfIds);
            pdfWithAtt.addAll(attIds);

            DocumentReference build = storageApi.buildPdfPost(remoteUserId, allIds, pdfWithAtt);
            persistPdf(remoteUserId, item, signatureApi.timestampPost(remoteUserId, build.getId()).getId());
        }
    }

    /**
     * Persists the timestamped document. A server error other than 503 clears the upload state of
     * every generic attachment so the next run uploads them again. A RestClientException leaves
     * persist null. Any failure ends in SigningException.
     */
    private void persistPdf(String remoteUserId, final Item item, String timestamp) throws SigningException {
        StorageReference persist = null;
        try {
            persist = storageApi.persistPost(remoteUserId, timestamp);
            logger.log(Level.FINE, String.format("Persist PDF id %s url %s",
                    persist.getId(), persist.getUrl()));
        } catch (SigningServerException serverException) {
            // On 503 (service unavailable) the uploads are kept for a later retry
            if (SigningRestClient.getHttpStatusCode(serverException) != 503) {
                List<Attachment> attachments = itemManager.getAttachments(
                        item, Order.ASC, Attachment.Type.GENERIC, false);
                for (Attachment attachment : attachments) {
                    setAttachment(attachment, null);
                }
            }
        } catch (RestClientException restClientException) {
        }
        if (persist == null) {
            throw new SigningException("Persist PDF failed");
        }

        final StorageReference finalStorageReference = persist;
        daoSession.runInTx(new Runnable() {
            @Override
            public void run() {
                // Old signed PDFs are read before the new one is added, so the delete loop cannot
                // remove the new attachment; the swap runs in one transaction.
                List<Attachment> oldSignedPdfs = itemManager.getAttachments(item, null, Attachment.Type.SIGNED_PDF, null);
                addSignedPdfAttachment(item, finalStorageReference);
                for (Attachment attachment : oldSignedPdfs) {
                    itemManager.delete(attachment);
                }
            }
        });
    }

    /**
     * Returns ids in the order of the input list. An id can be null when the server gave a blank
     * id and setAttachment stored null.
     */
    private List<String> uploadAttachments(String remoteUserId, List<Attachment> attachments, Metadata metadata) throws SigningException {
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < attachments.size(); i++) {
            String attId = uploadAttachment(remoteUserId, attachments.get(i), metadata);
            ids.add(attId);
            logger.log(Level.FINE, String.format("Upload attachment - image id %s", attId));
        }
        return ids;
    }

    /**
     * Skips the upload when the attachment already has a valid upload. Otherwise it hashes the
     * file as Base64 MD5, gets an upload token, sends the file, stores the reference and posts the
     * event. The returned id is whatever uploaded id is stored on the attachment.
     */
    private String uploadAttachment(String remoteUserId, Attachment attachment, Metadata metadata) throws SigningException {
        File file = this.itemManager.getAttachmentFile(attachment);
        if (!isAttachmentOnExternalStorage(attachment)) {
            String md5 = MD5.getBase64Encoded(file);

            String mimeType = MimeUtils.getMimeTypeFromUrl(file.getName());
            StorageReference upload = storageApi.uploadTokenPost(remoteUserId, md5, mimeType, file.getName());
            logger.log(Level.FINE, String.format("Upload url %s", upload.getUrl()));
            storageApi.uploadFile(upload, md5, file, mimeType);
            setAttachment(attachment, upload);
            this.eventBus.post(new UploadFinishedEvent(attachment.getId()));
        }
        if (metadata != null) {
            metadata.addAttachment(attachment, file);
        }
        return attachment.getUploadedId();
    }

    /**
     * Serializes the metadata with Gson and uploads the JSON as "metadata.json" under its own
     * token. The token id is returned, because nothing is stored on an attachment here.
     */
    private String uploadMetadata(String remoteUserId, Metadata metadata) throws SigningException {
        String json = gson.toJson(metadata);
        logger.log(Level.FINE, json);
        String md5 = MD5.getBase64Encoded(json);

        String mimeType = "application/json";
        StorageReference upload = storageApi.uploadTokenPost(remoteUserId, md5, mimeType, "metadata.json");
        logger.log(Level.FINE, String.format("Upload metadata token - image id %s", upload.getId()));
        storageApi.uploadFile(upload, md5, json.getBytes(StandardCharsets.UTF_8), mimeType);
        return upload.getId();
    }

    /**
     * A null reference clears all three fields. A blank id also clears the id and time but keeps
     * the URL. For example, url "u" with id "" stores url u, id null and time null, which
     * isAttachmentOnExternalStorage treats as not uploaded.
     */
    private void setAttachment(Attachment attachment, StorageReference storageReference) {
        attachment.setUploadUrl(storageReference != null ? storageReference.getUrl() : null);
        String uploadedId = storageReference != null ? storageReference.getId() : null;
        attachment.setUploadedId(!StringUtils.isNullOrBlank(uploadedId) ? uploadedId : null);
        attachment.setUploadedAt(!StringUtils.isNullOrBlank(uploadedId) ? new Date(System.currentTimeMillis()) : null);
        this.itemManager.update(attachment);
    }

    /**
     * The new attachment uses one random UUID as both document id and remote id, and stores the
     * server URL as its file and upload URL. Its upload time is set to now, so it stays valid
     * until the expire time passes.
     */
    private void addSignedPdfAttachment(Item item, StorageReference storageReference) {
        Date now = new Date();
        Attachment signedPdf = new Attachment();
        signedPdf.setDocumentId(UUID.randomUUID().toString());
        signedPdf.setRemoteId(signedPdf.getDocumentId());
        signedPdf.setAddedAt(now);
        signedPdf.setMimeType(MediaType.PDF.toString());
        signedPdf.setFile(storageReference.getUrl());
        signedPdf.setType(Attachment.Type.SIGNED_PDF.id);
        signedPdf.setUploadedId(storageReference.getId());
        signedPdf.setUploadedAt(now);
        signedPdf.setUploadUrl(storageReference.getUrl());

        itemManager.attach(signedPdf, item);
    }

    /**
     * Covers attachments of every type, not only generic ones.
     */
    private void deleteAllOnExternalStorage(Item item) {
        List<Attachment> attachments = itemManager.getAttachments(item, Order.ASC, false);
        for (Attachment attachment : attachments) {
            deleteOnExternalStorage(attachment);
        }
    }

    /**
     * Clears upload state only for attachments that hold a valid upload, and posts the event only
     * then. SIGNED_PDF attachments are always deleted, whether or not they were uploaded.
     */
    private void deleteOnExternalStorage(Attachment attachment) {
        if (isAttachmentOnExternalStorage(attachment)) {
            attachment.clearCloudUpload();
            itemManager.update(attachment);
            this.eventBus.post(new UploadFinishedEvent(attachment.getId()));
        }
        if (attachment.getTypeEnum() == Attachment.Type.SIGNED_PDF) {
            itemManager.delete(attachment);
        }
    }

    /**
     * Only the first SIGNED_PDF in ascending order is checked. If it has expired, the item counts
     * as unsigned and persistPdf signs it again.
     */
    private boolean hasSignedPdf(Item item) {
        List<Attachment> attachments = itemManager.getAttachments(item, Order.ASC, Attachment.Type.SIGNED_PDF, false);
        return !attachments.isEmpty() && isAttachmentOnExternalStorage(attachments.get(0));
    }

    /**
     * Filters the generic attachments in place, keeping those whose MIME type matches type; a
     * wildcard such as ANY_IMAGE_TYPE matches every image subtype.
     */
    private List<Attachment> getAttachments(Item item, MediaType type) {
        List<Attachment> attachments = this.itemManager.getAttachments(item, Order.ASC, Attachment.Type.GENERIC,
                false);
        Iterator<Attachment> iterator = attachments.iterator();
        while (iterator.hasNext()) {
            if (!MimeUtils.is(iterator.next().getMimeType(), type)) {
                iterator.remove();
            }
        }
        return attachments;
    }
}
