/*
 * Sends the queued outbox items for messaging responses, process responses and approvals to the
 * server, one command per item, during a sync. onPerformSync always runs the three queues in that
 * order; the approval queue runs only when the server has the EssAbsenceApprovals feature. An item
 * is deleted from its store once the server answers "ok". A failed call is logged to the execution
 * context, and whether the item is kept depends on the kind of exception. Each queue method
 * catches its own exceptions per item, so one failing item does not stop the rest of the queue or
 * the following queues.
 */
package ch.abacus.android.abainbox.services.sync;

import android.content.SyncResult;
import android.os.Bundle;
import android.util.Log;

import ch.abacus.android.abaclik2.sync.base.ExecutionContext;
import ch.abacus.android.abainbox.data.ApprovalOutboxItem;
import ch.abacus.android.abainbox.data.MessagingOutboxItem;
import ch.abacus.android.abainbox.data.ProcessOutboxItem;
import ch.abacus.android.abainbox.services.peng.response.ResponseStartDeviceProcess;
import ch.abacus.android.abainbox.services.sync.response.ResponseOutboxCommand;
import ch.abacus.android.abainbox.store.ApprovalOutboxItemStore;
import ch.abacus.android.abainbox.store.MessagingOutboxItemStore;
import ch.abacus.android.abainbox.store.ProcessOutboxItemStore;
import ch.abacus.android.abainbox.util.CommunicationState;
import ch.abacus.android.abainbox.util.ServerFeature;
import ch.abacus.android.message.LogMessage;

import java.util.List;

import javax.inject.Inject;

import org.springframework.web.client.HttpServerErrorException;
import org.springframework.web.client.ResourceAccessException;

public class InboxUploadSyncHandler extends BaseInboxSyncHandler
{
    private static final String TAG = InboxUploadSyncHandler.class.getSimpleName();

    @Inject
    MessagingOutboxItemStore m_MessagingOutboxItemStore;

    @Inject
    ProcessOutboxItemStore m_ProcessOutboxItemStore;

    @Inject
    ApprovalOutboxItemStore m_ApprovalOutboxItemStore;

    @Override
    public void onPerformSync(CommunicationState communicationState, Bundle extras, SyncResult syncResult, ExecutionContext context)
            throws Exception
    {
        // None of the three queues checks for cancellation; each one goes through its whole list.
        processMessagingOutbox(communicationState, context);
        processProcessOutbox(communicationState, context);
        processApprovalOutbox(communicationState, context);
    }

    private void processMessagingOutbox(CommunicationState comStat, ExecutionContext context)
    {
        // Items are sent in the order loadAll returns them, each in its own call to the server.
        List<MessagingOutboxItem> items = m_MessagingOutboxItemStore.loadAll();
        for (MessagingOutboxItem item : items)
        {
            try
            {
                ResponseOutboxCommand commandResponse = this.<ResponseOutboxCommand>callServer(comStat,
                        m_RequestBuilder.buildOutboxCommand(m_Context, comStat.session.id, item.getMandant(), "messagingresponse",
                                item.getCommand(), item.getItem(), item.getResponseData()),
                        ResponseOutboxCommand.class).second;

                // A reply other than "ok" that comes without an exception leaves the item in the
                // store, so it is sent again next sync.
                if ("ok".equals(commandResponse.result))
                {
                    m_MessagingOutboxItemStore.delete(item);
                }
            }
            catch (Exception e)
            {
                // A failed call is logged. An item the server refused is deleted, so it is not sent
                // again; one that did not reach the server or that the server failed on stays for
                // the next sync.
                context.log(LogMessage.Level.ERROR, null, e);
                if (!(e instanceof ResourceAccessException || e instanceof HttpServerErrorException))
                {
                    m_MessagingOutboxItemStore.delete(item);
                }
            }
        }
    }

    private void processProcessOutbox(CommunicationState comStat, ExecutionContext context)
    {
        List<ProcessOutboxItem> items = m_ProcessOutboxItemStore.loadAll();
        for (ProcessOutboxItem item : items)
        {
            try
            {
                // The process command is built the same way as the messaging one, with
                // "processresponse" as its kind, but the reply is read as
                // ResponseStartDeviceProcess; only its result field is checked.
                ResponseStartDeviceProcess commandResponse = this.<ResponseStartDeviceProcess>callServer(comStat,
                        m_RequestBuilder.buildOutboxCommand(m_Context, comStat.session.id, item.getMandant(), "processresponse",
                                item.getCommand(), item.getItem(), item.getResponseData()),
                        ResponseStartDeviceProcess.class).second;

                if ("ok".equals(commandResponse.result))
                {
                    m_ProcessOutboxItemStore.delete(item);
                }
            }
            catch (Exception e)
            {
                // As for messaging items, only an item the server refused is deleted.
                context.log(LogMessage.Level.ERROR, null, e);
                if (!(e instanceof ResourceAccessException || e instanceof HttpServerErrorException))
                {
                    m_ProcessOutboxItemStore.delete(item);
                }
            }
        }
    }

    private void processApprovalOutbox(CommunicationState comStat, ExecutionContext context)
    {
        // If the feature is missing, no approval items are sent or deleted, so they stay queued
        // until the server offers it.
        if (!m_AbaClikAccountManager.getFeature(comStat.abaclikAccount, ServerFeature.EssAbsenceApprovals, false))
        {
            Log.w(TAG, "Cannot call create-approval-item, feature not supported by the server");
            return;
        }

        List<ApprovalOutboxItem> items = m_ApprovalOutboxItemStore.loadAll();
        for (ApprovalOutboxItem item : items)
        {
            try
            {
                // Approval commands pass null for the item argument and send only the command and
                // the response data.
                ResponseOutboxCommand commandResponse = this.<ResponseOutboxCommand>callServer(comStat,
                        m_RequestBuilder.buildOutboxCommand(m_Context, comStat.session.id, item.getMandant(), "approvalresponse",
                                item.getCommand(), null, item.getResponseData()),
                        ResponseOutboxCommand.class).second;

                if ("ok".equals(commandResponse.result))
                {
                    m_ApprovalOutboxItemStore.delete(item);
                }
            }
            catch (Exception e)
            {
                // As for messaging items, only an item the server refused is deleted.
                context.log(LogMessage.Level.ERROR, null, e);
                if (!(e instanceof ResourceAccessException || e instanceof HttpServerErrorException))
                {
                    m_ApprovalOutboxItemStore.delete(item);
                }
            }
        }
    }
}
