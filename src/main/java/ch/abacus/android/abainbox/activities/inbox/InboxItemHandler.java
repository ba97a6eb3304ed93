/*
 * Turns stored messages, tasks and process instances into InboxItem entries and carries out inbox
 * actions on them. The load methods read from the per-type stores and drop any record for which
 * InboxItem.from returns null. Deleting a message or task works locally first. A delete request is
 * serialized with Gson and queued as an outbox item, the record is removed from its store, and an
 * InboxItemDeletedEvent is posted on the event bus. The batch delete then asks the account manager
 * to sync the affected accounts with InboxUploadSyncHandler. The remaining methods build Intents
 * that open MessageEditorActivity with an action and an item type.
 */
package ch.abacus.android.abainbox.activities.inbox;

import android.content.Context;
import android.content.Intent;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.data.AbaCliKAccount;
import ch.abacus.android.abaclik2.manager.AbaCliKAccountManager;
import ch.abacus.android.abaclik2.manager.AccountNotFoundException;
import ch.abacus.android.abainbox.activities.editor.MessageEditorActivity;
import ch.abacus.android.abainbox.data.Address;
import ch.abacus.android.abainbox.data.Message;
import ch.abacus.android.abainbox.data.MessagingOutboxItem;
import ch.abacus.android.abainbox.data.ProcessInstance;
import ch.abacus.android.abainbox.data.Task;
import ch.abacus.android.abainbox.events.InboxItemDeletedEvent;
import ch.abacus.android.abainbox.services.sync.InboxUploadSyncHandler;
import ch.abacus.android.abainbox.services.sync.requestdata.RequestDataDelete;
import ch.abacus.android.abainbox.store.MessageStore;
import ch.abacus.android.abainbox.store.MessagingOutboxItemStore;
import ch.abacus.android.abainbox.store.ProcessInstanceStore;
import ch.abacus.android.abainbox.store.TaskStore;
import ch.abacus.android.abainbox.util.RequestBuilder;
import ch.abacus.android.abainbox.util.StringUtil;
import ch.abacus.android.abainbox.util.WidgetUtil;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.inject.Inject;

import org.greenrobot.eventbus.EventBus;

public class InboxItemHandler
{
    private final MessageStore m_MessageStore;
    private final TaskStore m_TaskStore;
    private final MessagingOutboxItemStore m_MessagingOutboxStore;
    private final ProcessInstanceStore m_ProcessInstanceStore;
    private final RequestBuilder m_RequestBuilder;
    private final AbaCliKAccountManager m_AbaCliKAccountManager;
    private final Gson m_Gson;
    private final EventBus m_EventBus;

    @Inject
    public InboxItemHandler(MessageStore messageStore,
                            TaskStore taskStore,
                            MessagingOutboxItemStore messagingOutboxStore,
                            ProcessInstanceStore processInstanceStore,
                            RequestBuilder builder,
                            AbaCliKAccountManager accountManager,
                            Gson gson,
                            EventBus eventBus)
    {
        m_MessageStore = messageStore;
        m_TaskStore = taskStore;
        m_MessagingOutboxStore = messagingOutboxStore;
        m_ProcessInstanceStore = processInstanceStore;
        m_RequestBuilder = builder;
        m_AbaCliKAccountManager = accountManager;
        m_Gson = gson;
        m_EventBus = eventBus;
    }

    /**
     * Keeps the store's order; a message that InboxItem.from maps to null is skipped rather than
     * added as a null entry.
     */
    public List<InboxItem> loadMessages(Long mandantId)
    {
        List<InboxItem> results = new ArrayList<>();

        for (Message message : m_MessageStore.loadAll(mandantId))
        {
            InboxItem item = InboxItem.from(message);
            if (item != null)
            {
                results.add(item);
            }
        }

        return results;
    }

    /**
     * Builds a single list with all tasks first, followed by process instances. Only instances
     * whose getVisible flag is set are included, and null conversions are skipped as in
     * loadMessages.
     */
    public List<InboxItem> loadTasks(Long mandantId)
    {
        List<InboxItem> results = new ArrayList<>();

        for (Task task : m_TaskStore.loadAll(mandantId))
        {
            InboxItem item = InboxItem.from(task);
            if (item != null)
            {
                results.add(item);
            }
        }

        for (ProcessInstance instance : m_ProcessInstanceStore.loadAll(mandantId))
        {
            if (instance.getVisible())
            {
                InboxItem item = InboxItem.from(instance);
                if (item != null)
                {
                    results.add(item);
                }
            }
        }

        return results;
    }

    /**
     * The type must be exactly "Task", "Message" or "ProcessInstance" (case-sensitive). A missing
     * record returns null, any other string throws IllegalArgumentException, and a null type
     * throws NullPointerException from the string switch.
     */
    public InboxItem load(String type, long id)
    {
        InboxItem item;

        switch (type)
        {
            case "Task":
                Task task = m_TaskStore.load(id);
                if (task == null)
                {
                    return null;
                }
                item = InboxItem.from(task);
                break;
            case "Message":
                Message message = m_MessageStore.load(id);
                if (message == null)
                {
                    return null;
                }
                item = InboxItem.from(message);
                break;
            case "ProcessInstance":
                ProcessInstance processInstance = m_ProcessInstanceStore.load(id);
                if (processInstance == null)
                {
                    return null;
                }
                item = InboxItem.from(processInstance);
                break;
            default:
                throw new IllegalArgumentException("unknown type");
        }

        return item;
    }

    /**
     * Only Task and Message items are handled; any other type is passed over silently. An item is
     * deleted only if it still exists, allows deletion and has a non-blank Android account id. The
     * account ids are gathered in a set, so three deleted items from one account lead to one entry
     * in a single sync request after the loop.
     */
    public void delete(Context context, Collection<InboxItem> items)
    {
        Set<String> accountNames = new HashSet<>();

        for (InboxItem item : items)
        {
            switch (item.Type)
            {
                case "Task":
                    Task task = m_TaskStore.load(item.Id);

                    if (task != null && task.getAllowDelete())
                    {
                        // The Android account id is both the skip condition and the sync key. An
                        // item without one is left untouched, even when it allows deletion.
                        if (!StringUtil.isBlank(task.getAccount().getAndroidAccountId()))
                        {
                            accountNames.add(task.getAccount().getAndroidAccountId());

                            delete(context, task);
                        }
                    }
                    break;
                case "Message":
                    Message message = m_MessageStore.load(item.Id);

                    if (message != null && message.getAllowDelete())
                    {
                        if (!StringUtil.isBlank(message.getAccount().getAndroidAccountId()))
                        {
                            accountNames.add(message.getAccount().getAndroidAccountId());

                            delete(context, message);
                        }
                    }
                    break;
            }
        }

        // If nothing was deleted, no sync is requested.
        if (accountNames.isEmpty())
        {
            return;
        }

        // Any deletions above are already committed locally and queued when this fails. A missing
        // account is only shown to the user through WidgetUtil and is not rethrown.
        try
        {
            m_AbaCliKAccountManager.requestSync(context, accountNames, InboxUploadSyncHandler.class);
        }
        catch (AccountNotFoundException ex)
        {
            WidgetUtil.showException(context, ex);
        }
    }

    /**
     * Deletes one item directly. It does not check getAllowDelete or the account id, requests no
     * sync, and throws IllegalArgumentException for any type other than Task or Message, including
     * ProcessInstance. A record that no longer exists is ignored.
     */
    public void delete(Context context, InboxItem item)
    {
        switch (item.Type)
        {
            case "Task":
                Task task = m_TaskStore.load(item.Id);
                if (task == null)
                {
                    return;
                }
                delete(context, task);
                break;
            case "Message":
                Message message = m_MessageStore.load(item.Id);
                if (message == null)
                {
                    return;
                }
                delete(context, message);
                break;
            default:
                throw new IllegalArgumentException("unknown type");
        }
    }

    /**
     * Addresses the delete request to the GUIDs of every recipient. Subject, text and date are
     * passed as null, so no notification content is sent, unlike a task deletion.
     */
    private void delete(Context context, Message message)
    {
        AbaCliKAccount account = message.getAccount();
        List<String> recipients = new ArrayList<>();

        for (Address address : message.getRecipients())
        {
            recipients.add(address.getGuid());
        }

        RequestDataDelete data = m_RequestBuilder.buildDelete(
                message.getMandant(),
                message.getType(),
                message.getIdOnServer(),
                null,
                null,
                null,
                recipients);

        // The outbox entry stores the account, mandant, the request as JSON and the server id of
        // the deleted item. This entry is what remains of the deletion once the local record is
        // gone.
        MessagingOutboxItem outbox = new MessagingOutboxItem();
        outbox.setAccount(account);
        outbox.setMandant(message.getMandant());
        outbox.setResponseData(m_Gson.toJson(data));
        outbox.setItem(message.getIdOnServer());

        // The request is queued before the local delete, so the server-side deletion is recorded
        // before the message disappears from the store.
        m_MessagingOutboxStore.insert(outbox);

        // remove locally; the server-side deletion is queued in the outbox
        m_MessageStore.delete(message);

        // The event carries the message type and its local id rather than the server id, so
        // listeners can match it against local inbox items.
        m_EventBus.post(new InboxItemDeletedEvent(message.getType(), message.getId()));
    }

    /**
     * Sends the deletion only to the task's sender, whose GUID is the single recipient. The
     * subject and text come from string resources, with the text formatted using the task subject
     * and the deleting account's username. The date is the current time.
     */
    private void delete(Context context, Task task)
    {
        List<String> recipients = new ArrayList<>();
        recipients.add(task.getFrom().getGuid());

        AbaCliKAccount account = task.getAccount();

        RequestDataDelete data = m_RequestBuilder.buildDelete(
                task.getMandant(),
                task.getType(),
                task.getIdOnServer(),
                context.getString(R.string.task_subject_deleted),
                String.format(context.getString(R.string.task_text_deleted), task.getSubject(), account.getUsername()),
                new Date(),
                recipients);

        MessagingOutboxItem outbox = new MessagingOutboxItem();
        outbox.setAccount(account);
        outbox.setMandant(task.getMandant());
        outbox.setResponseData(m_Gson.toJson(data));
        outbox.setItem(task.getIdOnServer());

        // As with messages, the outbox insert comes before the local delete, and the event posted
        // afterwards uses the task's local id.
        m_MessagingOutboxStore.insert(outbox);

        // remove locally; the server-side deletion is queued in the outbox
        m_TaskStore.delete(task);

        m_EventBus.post(new InboxItemDeletedEvent(task.getType(), task.getId()));
    }

    /**
     * Delegates to the message store; what counts as a new message is defined there.
     */
    public void clearNewMessages()
    {
        m_MessageStore.clearNewMessages();
    }

    public void clearNewTasks()
    {
        m_TaskStore.clearNewTasks();
    }

    /**
     * Every intent builder sets a "Type" extra, the InboxItem itself and an action string.
     * MessageEditorActivity must recognise each of these action strings. The item is put in as an
     * extra, so InboxItem is Parcelable or Serializable.
     */
    public Intent getIntentReply(Context context, InboxItem inboxItem)
    {
        Intent intent = new Intent(context, MessageEditorActivity.class);
        intent.putExtra("Type", "Message");
        intent.putExtra("InboxItem", inboxItem);
        intent.setAction("Reply");
        return intent;
    }

    public Intent getIntentReplyAll(Context context, InboxItem inboxItem)
    {
        Intent intent = new Intent(context, MessageEditorActivity.class);
        intent.putExtra("Type", "Message");
        intent.putExtra("InboxItem", inboxItem);
        intent.setAction("ReplyAll");
        return intent;
    }

    /**
     * The action for forwarding is "ReplyForward", not "Forward".
     */
    public Intent getIntentForward(Context context, InboxItem inboxItem)
    {
        Intent intent = new Intent(context, MessageEditorActivity.class);
        intent.putExtra("Type", "Message");
        intent.putExtra("InboxItem", inboxItem);
        intent.setAction("ReplyForward");
        return intent;
    }

    /**
     * The accept, reject and complete intents use "Task" as the type, while reply and forward use
     * "Message".
     */
    public Intent getIntentAccept(Context context, InboxItem inboxItem)
    {
        Intent intent = new Intent(context, MessageEditorActivity.class);
        intent.putExtra("Type", "Task");
        intent.putExtra("InboxItem", inboxItem);
        intent.setAction("Accept");
        return intent;
    }

    public Intent getIntentReject(Context context, InboxItem inboxItem)
    {
        Intent intent = new Intent(context, MessageEditorActivity.class);
        intent.putExtra("Type", "Task");
        intent.putExtra("InboxItem", inboxItem);
        intent.setAction("Reject");
        return intent;
    }

    /**
     * The complete intent follows the same pattern as the other builders, with "Task" as the type
     * and "Complete" as the action.
     */
    public Intent getIntentComplete(Context context, InboxItem inboxItem)
    {
        Intent intent = new Intent(context, MessageEditorActivity.class);
        intent.putExtra("Type", "Task");
        intent.putExtra("InboxItem", inboxItem);
        intent.setAction("Complete");
        return intent;
    }
}
