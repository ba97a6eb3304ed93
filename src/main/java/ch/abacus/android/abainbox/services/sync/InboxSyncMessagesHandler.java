/*
 * Sync step that pulls the account's messages from the server, downloads their pending attachments
 * and then raises a notification for new messages. onPerformSync saves the received message list,
 * then walks the attachments that MessageStore returns as pending download. Task and Message
 * attachments are fetched through the JSON request, and all other types through the plain request.
 * storeAttachment either writes the bytes as the attachment, or, for a DocumentsLink, parses them
 * as JSON, fetches each listed archive document and stores each one as a separate attachment.
 * Nothing happens while messaging is inactive in the app config.
 */
package ch.abacus.android.abainbox.services.sync;

import android.content.SyncResult;
import android.os.Bundle;
import android.util.Log;
import android.util.Pair;

import ch.abacus.android.abaclik2.manager.AbaClikNotificationManager;
import ch.abacus.android.abaclik2.sync.base.ExecutionContext;
import ch.abacus.android.abaclik2.util.AppConfigUtils;
import ch.abacus.android.abainbox.data.Message;
import ch.abacus.android.abainbox.data.MessagingAttachment;
import ch.abacus.android.abainbox.services.sync.data.Document;
import ch.abacus.android.abainbox.services.sync.data.DocumentsLink;
import ch.abacus.android.abainbox.services.sync.response.ResponseReceiveMessageList;
import ch.abacus.android.abainbox.store.MessageStore;
import ch.abacus.android.abainbox.store.MessagingFileStore;
import ch.abacus.android.abainbox.util.AttachmentType;
import ch.abacus.android.abainbox.util.CommunicationState;
import ch.abacus.android.abainbox.util.ServerFeature;

import java.util.List;

import javax.inject.Inject;

import org.springframework.http.HttpHeaders;

public class InboxSyncMessagesHandler extends BaseInboxSyncHandler {
    private static final String TAG = InboxSyncMessagesHandler.class.getSimpleName();

    @Inject
    MessageStore m_MessageStore;
    @Inject
    MessagingFileStore m_MessagingFileStore;
    @Inject
    AppConfigUtils appConfigUtils;
    @Inject
    AbaClikNotificationManager m_NotificationManager;

    @Override
    public void onPerformSync(CommunicationState state, Bundle extras,
                              SyncResult syncResult, ExecutionContext executionContext) throws Exception {
        // The config check runs before any server call, so with messaging off no messages,
        // attachments or notifications are touched.
        if (!appConfigUtils.isMessagingActive()) {
            return;
        }
        String sessionId = state.session.id;

        Pair<HttpHeaders, ResponseReceiveMessageList> responsePair = callServer(state, m_RequestBuilder.buildReceiveMessageList(sessionId, state.abaclikAccount.getMandant(), "Message"), ResponseReceiveMessageList.class);
        ResponseReceiveMessageList response = responsePair.second;

        // Received items are saved first. The attachment query below then reads from the store,
        // not from this response.
        m_MessageStore.saveServerItems(state.abaclikAccount, response.items);

        List<MessagingAttachment> attachmentsToDownload = m_MessageStore.loadAttachmentsToDownload(state.abaclikAccount.getId());

        for (MessagingAttachment attachment: attachmentsToDownload) {
            // Attachments whose owning message cannot be loaded are skipped, because both download
            // requests need the message's server id and type.
            Message message = m_MessageStore.load(attachment.getOwnerId());
            if (message == null) {
                continue;
            }
            // Unknown type values are logged and skipped; storeAttachment repeats this lookup on
            // the same value.
            AttachmentType type = AttachmentType.fromDbValue(attachment.getType());
            if (type == null) {
                Log.w(TAG, "Unknown Attachment type " + attachment.getType());
                continue;
            }

            byte[] data;
            switch (type) {
                case Task:
                case Message:
                    //Use JSON request for Task and Message
                    data = receiveAttachmentJson(state, attachment, message);
                    break;
                default:
                    data = receiveAttachment(state, attachment, message);
                    break;
            }

            // The download flag is cleared on the attachment object even when data is null or
            // empty and storeAttachment then stores nothing.
            attachment.setDownload(false);

            storeAttachment(state, attachment, message, data);
        }

        // Notification comes after every attachment has been handled, so the notification manager
        // gets the new messages once per sync.
        List<Message> messages = m_MessageStore.getNewMessages();
        m_NotificationManager.showMessageNotification(state.context, messages);
    }

    private byte[] receiveAttachmentJson(CommunicationState state, MessagingAttachment attachment, Message message) throws Exception {
        // The feature lookup defaults to false, so when the server capability is unknown no JSON
        // request is sent. Null is returned instead, and storeAttachment treats null as nothing to
        // store.
        if (!m_AbaClikAccountManager.getFeature(state.abaclikAccount, ServerFeature.MessagingReceiveAttachmentJson, Boolean.FALSE)) {
            Log.w(TAG, "Cannot call receive-atttachment-json, feature not supported by the server");
            return null;
        }

        Pair<HttpHeaders, byte[]> pair = callServer(state, m_RequestBuilder.buildReceiveAttachmentJson(state.session.id, state.abaclikAccount.getMandant(), attachment.getIndex(), message.getIdOnServer(), message.getType()), byte[].class);

        return pair.second;
    }

    private byte[] receiveAttachment(CommunicationState state, MessagingAttachment attachment, Message message) throws Exception {
        Pair<HttpHeaders, byte[]> pair = callServer(state, m_RequestBuilder.buildReceiveAttachment(state.session.id, state.abaclikAccount.getMandant(), attachment.getIndex(), message.getIdOnServer(), message.getType()), byte[].class);

        return pair.second;
    }

    private void storeAttachment(CommunicationState state, MessagingAttachment attachment, Message message, byte[] data) throws Exception {
        // Null or zero-length data, such as the result of an unsupported JSON request, stores
        // nothing and leaves the attachment header in place.
        if (null == data || data.length == 0) {
            return;
        }

        AttachmentType type = AttachmentType.fromDbValue(attachment.getType());
        if (type == null) {
            Log.w(TAG, "Unknown Attachment type " + attachment.getType());
            return;
        }
        switch (type) {
            case DocumentsLink:
                // DocumentsLink bytes are decoded as UTF-8 JSON listing archive documents, and
                // each listed document costs a separate server request.
                String json = new String(data, "UTF-8");
                DocumentsLink documentLink = m_Gson.fromJson(json, DocumentsLink.class);

                for (Document document: documentLink.documents) {
                    Pair<HttpHeaders, byte[]> pair = callServer(state, m_RequestBuilder.buildReceiveArchiveDocument(state.session.id, state.abaclikAccount.getMandant(), document), byte[].class);
                    HttpHeaders headers = pair.first;
                    byte[] documentData = pair.second;
                    // The stored file name comes from the x-documentname response header. Empty
                    // document replies are skipped without stopping the loop.
                    if (documentData != null && documentData.length > 0) {
                        m_MessageStore.insertAttachmentFromDocuments(message, readHeader(headers, "x-documentname"), documentData);
                    }
                }
                // Once the documents are fetched, the link header is deleted and the message's
                // attachments are reset, so the link no longer remains as an attachment of its
                // own.
                m_MessageStore.deleteAttachmentHeader(attachment);
                message.resetAttachments();
                break;
            default:
                // Every other type stores the downloaded bytes directly under the existing
                // attachment record.
                m_MessageStore.insertAttachment(attachment, data);
                break;
        }
    }
}
