/*
 * Downloads one account's messaging tasks and owned process instances during a sync, writing them
 * into local stores. onPerformSync runs the task download only when the server offers the
 * SuppressMainAttachment feature, and runs the process download only when the server offers the
 * ProcessEngine feature. Tasks are saved first; then every attachment the task store marks for
 * download is fetched through a JSON or binary endpoint, chosen by attachment type, and stored. A
 * documents-link attachment is expanded into one stored attachment per archive document it lists.
 * Afterwards, new tasks are passed to the notification manager. Both download loops stop early
 * when the execution context reports cancellation.
 */
package ch.abacus.android.abainbox.services.sync;

import android.content.SyncResult;
import android.os.Bundle;
import android.util.Log;
import android.util.Pair;

import ch.abacus.android.abaclik2.manager.AbaClikNotificationManager;
import ch.abacus.android.abaclik2.sync.base.ExecutionContext;
import ch.abacus.android.abaclik2.util.AppConfigUtils;
import ch.abacus.android.abainbox.data.MessagingAttachment;
import ch.abacus.android.abainbox.data.ProcessInstance;
import ch.abacus.android.abainbox.data.Task;
import ch.abacus.android.abainbox.services.sync.data.Document;
import ch.abacus.android.abainbox.services.sync.data.DocumentsLink;
import ch.abacus.android.abainbox.services.sync.response.ResponseListOwnedProcesses;
import ch.abacus.android.abainbox.services.sync.response.ResponseReceiveMessageList;
import ch.abacus.android.abainbox.store.ProcessInstanceStore;
import ch.abacus.android.abainbox.store.TaskStore;
import ch.abacus.android.abainbox.util.AttachmentType;
import ch.abacus.android.abainbox.util.CommunicationState;
import ch.abacus.android.abainbox.util.ServerFeature;

import java.util.List;

import javax.inject.Inject;

import org.springframework.http.HttpHeaders;

public class InboxSyncTasksHandler extends BaseInboxSyncHandler
{
    private static final String TAG = InboxSyncTasksHandler.class.getName();

    @Inject
    AppConfigUtils appConfigUtils;

    @Inject
    ProcessInstanceStore m_ProcessInstanceStore;

    @Inject
    TaskStore m_TaskStore;

    @Inject
    AbaClikNotificationManager m_NotificationManager;

    /**
     * The two feature checks are independent, so process instances are still downloaded when the
     * task download is skipped.
     */
    @Override
    public void onPerformSync(CommunicationState communicationState, Bundle extras, SyncResult syncResult, ExecutionContext context)
            throws Exception
    {
        if (m_AbaClikAccountManager.getFeature(communicationState.abaclikAccount, ServerFeature.MessagingSuppressMainAttachment, false))
        {
            receiveTasks(communicationState, context);
        }
        else
        {
            Log.w(TAG, "Cannot download tasks, server does not support SuppressMainAttachment");
        }

        if (m_AbaClikAccountManager.getFeature(communicationState.abaclikAccount, ServerFeature.ProcessEngine, false))
        {
            receiveProcessInstances(communicationState, context);
        }
    }

    private void receiveTasks(CommunicationState comStat, ExecutionContext context) throws Exception
    {
        // When messaging is inactive, the method returns before any server call, so no task
        // notification is shown either.
        if (!appConfigUtils.isMessagingActive())
        {
            return;
        }

        // Only the response body (second) is used here; the headers in first are ignored.
        final ResponseReceiveMessageList response = this.<ResponseReceiveMessageList>callServer(comStat,
                m_RequestBuilder.buildReceiveMessageList(comStat.session.id, comStat.abaclikAccount.getMandant(), "Task"),
                ResponseReceiveMessageList.class).second;

        // Server items are saved before the attachment loop, so the download list loaded next can
        // include attachments of tasks that have just arrived.
        m_TaskStore.saveServerItems(comStat.abaclikAccount, response.items);

        for (MessagingAttachment dloadAtt : m_TaskStore.loadAttachmentForDownload(comStat.abaclikAccount.getId()))
        {
            // Checked before each attachment, so attachments finished before cancellation stay
            // stored and the rest wait for a later sync.
            if (context.isCancelled())
            {
                return;
            }

            // An attachment whose owning task cannot be loaded is skipped without a server call.
            Task task = m_TaskStore.load(dloadAtt.getOwnerId());
            if (task == null)
            {
                continue;
            }

            byte[] attachmentData = null;
            // An unknown type is skipped before setDownload(false), so that attachment is not
            // marked as downloaded.
            AttachmentType type = AttachmentType.fromDbValue(dloadAtt.getType());
            if (type == null)
            {
                Log.w(TAG, "Unknown Attachment type " + dloadAtt.getType());
                continue;
            }

            // Task and Message attachments go through the JSON endpoint; every other type,
            // DocumentsLink included, is fetched as raw bytes.
            switch (type)
            {
            case Task:
            case Message:
                attachmentData = receiveAttachmentJson(comStat, dloadAtt, task);
                break;

            default:
                attachmentData = receiveAttachment(comStat, dloadAtt, task);
            }

            // The download flag is cleared on the attachment object before storing, even when the
            // fetched data is null or empty and storeAttachment saves nothing.
            dloadAtt.setDownload(false);
            storeAttachment(comStat, dloadAtt, task, attachmentData);
        }

        // Runs only when the loop finishes without cancellation, because the cancellation branch
        // returns.
        List<Task> newTasks = m_TaskStore.getNewTasks();
        m_NotificationManager.showTaskNotification(comStat.context, newTasks);
    }

    private byte[] receiveAttachmentJson(CommunicationState comStat, MessagingAttachment attachment, Task task) throws Exception
    {
        // Without server support this returns null, and storeAttachment then returns at once, so
        // nothing is stored for this attachment.
        if (!m_AbaClikAccountManager.getFeature(comStat.abaclikAccount, ServerFeature.MessagingReceiveAttachmentJson, false))
        {
            Log.w(TAG, "Cannot call receive-atttachment-json, feature not supported by the server");
            return null;
        }

        byte[] attachmentData = this.<byte[]>callServer(comStat,
                m_RequestBuilder.buildReceiveAttachmentJson(comStat.session.id, comStat.abaclikAccount.getMandant(),
                        attachment.getIndex(), task.getIdOnServer(), task.getType()), byte[].class).second;
        return attachmentData;
    }

    private byte[] receiveAttachment(CommunicationState comStat, MessagingAttachment attachment, Task task) throws Exception
    {
        byte[] attachmentData = this.<byte[]>callServer(comStat,
                m_RequestBuilder.buildReceiveAttachment(comStat.session.id, comStat.abaclikAccount.getMandant(),
                        attachment.getIndex(), task.getIdOnServer(), task.getType()), byte[].class).second;
        return attachmentData;
    }

    private void storeAttachment(CommunicationState comStat, MessagingAttachment attachment, Task task, byte[] attachmentData)
            throws Exception
    {
        // Null comes from an unsupported JSON endpoint; an empty array means the server sent no
        // content. Neither case stores anything.
        if (attachmentData == null || attachmentData.length == 0)
        {
            return;
        }

        AttachmentType type = AttachmentType.fromDbValue(attachment.getType());
        if (type == null)
        {
            Log.w(TAG, "Unknown Attachment type " + attachment.getType());
            return;
        }

        switch (type)
        {
        case DocumentsLink:

            // The raw bytes are read as UTF-8 JSON listing the archive documents. Each document is
            // then fetched by a separate server call.
            DocumentsLink documentsLink = m_Gson.fromJson(new String(attachmentData, "UTF-8"), DocumentsLink.class);

            for (Document doc : documentsLink.documents)
            {
                Pair<HttpHeaders, byte[]> response = this.<byte[]>callServer(comStat,
                        m_RequestBuilder.buildReceiveArchiveDocument(comStat.session.id, comStat.abaclikAccount.getMandant(), doc),
                        byte[].class);

                HttpHeaders headers = response.first;
                byte[] bytes = response.second;

                if (bytes != null && bytes.length > 0)
                {
                    // The stored file name comes from the response's x-documentname header. A
                    // document returned with no bytes is skipped, while the others are still
                    // stored.
                    m_TaskStore.insertAttachmentFromDocuments(task, readHeader(headers, "x-documentname"), bytes);
                }
            }

            // The documents-link entry itself is removed once its documents are stored, and the
            // task's attachment list is reset so it reflects the new entries.
            m_TaskStore.deleteAttachmentHeader(attachment);
            task.resetAttachments();
            break;

        default:
            m_TaskStore.insertAttachment(attachment, attachmentData);
        }
    }

    /**
     * Lists the processes owned by the account, saves them, then downloads one continuation
     * resource for each instance returned by saveServerItems.
     */
    private void receiveProcessInstances(CommunicationState comStat, ExecutionContext context) throws Exception
    {
        ResponseListOwnedProcesses response = this.<ResponseListOwnedProcesses>callServer(comStat,
                m_RequestBuilder.buildListOwnedProcesses(comStat.session.id, comStat.abaclikAccount.getMandant()),
                ResponseListOwnedProcesses.class).second;

        // The loop goes only over the instances that saveServerItems returns, not over the raw
        // response items.
        List<ProcessInstance> instances = m_ProcessInstanceStore.saveServerItems(comStat.abaclikAccount, response.items);
        for (ProcessInstance instance : instances)
        {
            // Cancellation is checked before each download, so resources already inserted are
            // kept.
            if (context.isCancelled())
            {
                return;
            }

            byte[] dloadedResource = this.<byte[]>callServer(comStat,
                    m_RequestBuilder.buildDownloadProcessResource(comStat.session.id, comStat.abaclikAccount.getMandant(),
                            instance.getStorageMandant(), instance.getIdOnServer(), instance.getContinueId(), instance.getContinueResourceId()),
                    byte[].class).second;
            // Only a non-empty download is inserted; otherwise the instance keeps whatever
            // resource it had before.
            if (dloadedResource != null && dloadedResource.length > 0)
            {
                m_ProcessInstanceStore.insertResource(instance, dloadedResource);
            }
        }
    }
}
