/*
 * Shows one inbox entry, either a message or a task, and offers the actions that the entry and the
 * account allow. onCreate reads the serialized InboxItem, loads the matching row from the message
 * or task store into item, and fills the views; if nothing loads, it closes at once. The first
 * time an unread entry is opened, it is marked read in four places: the local store, the list
 * entry's drawable, an event on the bus, and a queued touch request in the outbox, after which an
 * upload sync is requested. The options menu is built from item and is rebuilt once loading ends;
 * for tasks it may come from the operations stored in an approval attachment's JSON file.
 * Attachments open in a PDF viewer, a native viewer or a type-specific activity, and every exit
 * hands the entry back to the caller.
 */
package ch.abacus.android.abainbox.activities.inbox;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.activity.base.AbaCliKActivity;
import ch.abacus.android.abaclik2.activity.pdf.PdfViewActivity;
import ch.abacus.android.abaclik2.export.ExtensibleFileProvider;
import ch.abacus.android.abaclik2.manager.AbaCliKAccountManager;
import ch.abacus.android.abaclik2.manager.AbaClikNotificationManager;
import ch.abacus.android.abaclik2.manager.AccountNotFoundException;
import ch.abacus.android.abainbox.data.Address;
import ch.abacus.android.abainbox.data.Message;
import ch.abacus.android.abainbox.data.MessagingAttachment;
import ch.abacus.android.abainbox.data.MessagingOutboxItem;
import ch.abacus.android.abainbox.data.Task;
import ch.abacus.android.abainbox.events.InboxItemUpdatedEvent;
import ch.abacus.android.abainbox.services.sync.InboxUploadSyncHandler;
import ch.abacus.android.abainbox.services.sync.data.AbstractActionAttachment;
import ch.abacus.android.abainbox.services.sync.data.ActionOperation;
import ch.abacus.android.abainbox.services.sync.requestdata.RequestDataTouch;
import ch.abacus.android.abainbox.store.MessageStore;
import ch.abacus.android.abainbox.store.MessagingFileStore;
import ch.abacus.android.abainbox.store.MessagingOutboxItemStore;
import ch.abacus.android.abainbox.store.TaskStore;
import ch.abacus.android.abainbox.util.AttachmentType;
import ch.abacus.android.abainbox.util.Constants;
import ch.abacus.android.abainbox.util.FileUtil;
import ch.abacus.android.abainbox.util.MessageState;
import ch.abacus.android.abainbox.util.RequestBuilder;
import ch.abacus.android.abainbox.util.SelfServiceFunction;
import ch.abacus.android.abainbox.util.StringUtil;
import ch.abacus.android.abainbox.util.TaskState;
import ch.abacus.android.abainbox.util.ViewUtil;
import ch.abacus.android.abainbox.util.WidgetUtil;
import ch.abacus.android.lib.annotation.InjectContent;
import ch.abacus.android.message.LogMessage;

import com.google.gson.Gson;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.inject.Inject;

import org.greenrobot.eventbus.EventBus;

@InjectContent (R.layout.activity_inbox_item)
public class InboxItemActivity extends AbaCliKActivity
{
    @Inject
    EventBus m_EventBus;

    @Inject
    InboxItemHandler m_InboxItemHandler;

    @Inject
    MessageStore m_MessageStore;

    @Inject
    TaskStore m_TaskStore;

    @Inject
    MessagingFileStore m_MessagingFileStore;

    @Inject
    MessagingOutboxItemStore m_MessagingOutboxItemStore;

    @Inject
    RequestBuilder m_RequestBuilder;

    @Inject
    AbaCliKAccountManager m_AbaCliKAccountManager;

    @Inject
    Gson m_Gson;

    // showMessage and showTask write to these view fields, which is why onCreate calls
    // super.onCreate before either of them.
    @BindView(R.id.activity_inbox_item_subject)
    TextView m_TextViewSubject;

    @BindView(R.id.activity_inbox_item_to)
    TextView m_TextViewTo;

    @BindView(R.id.activity_inbox_item_from)
    TextView m_TextViewFrom;

    @BindView(R.id.activity_inbox_item_due_date)
    TextView m_TextViewDueDate;

    @BindView(R.id.activity_inbox_item_start_date)
    TextView m_TextViewStartDate;

    @BindView(R.id.activity_inbox_item_body)
    TextView m_TextViewBody;

    @BindView(R.id.activity_inbox_item_received)
    TextView m_TextViewReceived;

    @BindView(R.id.activity_inbox_item_layout_attachments)
    ViewGroup m_LayoutAttachments;

    @BindView(R.id.activity_inbox_item_scrollview_attachments)
    HorizontalScrollView m_ScrollViewAttachments;

    // Holds the Message or Task loaded for m_CurrentItem, or null when the load failed or the type
    // was unknown. The menu code chooses its branch by the runtime class of this object.
    private Object      item;

    // The entry the caller passed under "InboxItem". Its drawable is changed when the entry is
    // marked read, and it is returned to the caller in finish.
    private InboxItem m_CurrentItem;

    @Inject
    AbaClikNotificationManager notificationManager;

    @Override
    protected void onCreate (final Bundle savedInstanceState)
    {
        super.onCreate (savedInstanceState);
        setTitle("");
        Intent intent = getIntent ();
        // The extra is read without a null check, so a caller must always supply an InboxItem. Its
        // Type string decides which store is queried.
        m_CurrentItem = (ch.abacus.android.abainbox.activities.inbox.InboxItem) intent.getSerializableExtra ("InboxItem");
        switch (m_CurrentItem.Type)
        {
            case "Message":
                showMessage(m_CurrentItem.Id);
                break;

            case "Task":
                showTask(m_CurrentItem.Id);
                break;

            // An unknown type leaves item null, so the check below closes the screen.
            default:
                WidgetUtil.showError(this, "Unknown Type");
        }

        // item is also null when the store has no row for Id. finish still returns the entry to
        // the caller.
        if(item == null)
        {
            finish ();
        }
    }

    @Override
    public boolean onCreateOptionsMenu (Menu menu)
    {
        // With nothing loaded, no menu resource is inflated. Returning true still shows the empty
        // menu.
        if(item == null)
            return true;

        if (item instanceof Message)
        {
            Message message = (Message) item;
            boolean functionsEnabled  =  m_AbaCliKAccountManager.getSelfServiceFunction(message.getAccount(), SelfServiceFunction.inboxMessagesReply, true );
            boolean functionsEnabledCreate = m_AbaCliKAccountManager.getSelfServiceFunction(message.getAccount(), SelfServiceFunction.inboxMessagesCreate, true);
            getMenuInflater ().inflate (R.menu.menu_inbox_message, menu);

            MenuItem itemDelete = menu.findItem (R.id.action_delete);
            MenuItem itemReply = menu.findItem (R.id.action_reply);
            MenuItem itemReplyAll = menu.findItem (R.id.action_reply_all);
            MenuItem itemForward = menu.findItem (R.id.action_forward);

            itemDelete.setVisible (message.getAllowDelete());

            // Reply needs the message's own flag and both account functions. Reply-all also needs
            // more than one recipient: three recipients show it, while one recipient or a null
            // list hides it.
            if(message.getAllowReply() && functionsEnabledCreate && functionsEnabled)
            {
                itemReply.setVisible (true);
                itemReplyAll.setVisible (message.getRecipients() != null && message.getRecipients().size() > 1);
                itemReply.setIntent (m_InboxItemHandler.getIntentReply(this, m_CurrentItem));
                itemReplyAll.setIntent (m_InboxItemHandler.getIntentReplyAll(this, m_CurrentItem));
            }
            else
            {
                itemReply.setVisible (false);
                itemReplyAll.setVisible (false);
            }
            // Forwarding is disabled
            if(message.getAllowForward() && functionsEnabledCreate)
            {
                itemForward.setVisible (false);
                itemForward.setIntent (m_InboxItemHandler.getIntentForward(this, m_CurrentItem));
            }
            else
            {
                itemForward.setVisible (false);
            }
        }

        if (item instanceof Task)
        {
            Task task = (Task) item;
            boolean functionsEnabled  =  m_AbaCliKAccountManager.getSelfServiceFunction(task.getAccount(), SelfServiceFunction.inboxTasksReply, true);
            getMenuInflater ().inflate (R.menu.menu_inbox_task, menu);
            MenuItem itemDelete = menu.findItem (R.id.action_delete);
            MenuItem itemAccept = menu.findItem (R.id.action_accept);
            MenuItem itemReject = menu.findItem (R.id.action_reject);
            MenuItem itemComplete = menu.findItem (R.id.action_complete);

            // Deleting a task also requires the reply function, whereas for a message only
            // getAllowDelete counts.
            itemDelete.setVisible (functionsEnabled && task.getAllowDelete());

            // A task with an approval-style attachment gets menu entries built from that
            // attachment's stored operations, instead of the intents of the fixed accept, reject
            // and complete items.
            AttachmentType actionType = getActionType();
            if (actionType != null)
            {
                AbstractActionAttachment       attachmentData = getAttachmentData (task, actionType);

                // attachmentData is null when no attachment of that type has a data file; in that
                // case no operation entries are added.
                if(functionsEnabled && attachmentData != null)
                {
                    for (ActionOperation actionOperation : attachmentData.actionOperations)
                    {
                        // Each operation opens the attachment type's reply editor with the entry
                        // and the chosen operation, and marks the intent with the "Reply" action.
                        Intent intentAction = new Intent (this, actionType.getReplyEditorActivity());
                        intentAction.putExtra ("InboxItem", m_CurrentItem);
                        intentAction.putExtra ("ActionOperation", actionOperation);
                        intentAction.setAction ("Reply");

                        // Enum valueOf throws IllegalArgumentException when the type string
                        // matches no constant.
                        ActionOperation.Type type = ActionOperation.Type.valueOf(actionOperation.type);
                        // This local MenuItem shadows the item field for the rest of the loop
                        // body.
                        MenuItem item = menu.add (actionOperation.displayButton);
                        item.setIntent(intentAction);
                        item.setIcon (type.getDrawable());
                        // Only accept and reject are forced into the action bar; where other
                        // operations appear is left to the menu's default placement.
                        if(type == ActionOperation.Type.Accept || type == ActionOperation.Type.Reject)
                        {
                            item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                        }
                    }
                }
            }
            else
            {
                // Intents are attached even when the item is then hidden, so visibility alone
                // controls whether the action can be picked.
                itemAccept.setIntent (m_InboxItemHandler.getIntentAccept(this, m_CurrentItem));
                itemAccept.setVisible (functionsEnabled && task.getAllowAccept());
                itemReject.setIntent (m_InboxItemHandler.getIntentReject(this, m_CurrentItem));
                itemReject.setVisible (functionsEnabled && task.getAllowReject());
                itemComplete.setIntent (m_InboxItemHandler.getIntentComplete(this, m_CurrentItem));
                itemComplete.setVisible (functionsEnabled && task.getAllowComplete());
            }

        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected (MenuItem item)
    {
        final int id = item.getItemId ();

        switch (id)
        {
            case R.id.action_delete:
            {
                // An entry that is missing or flagged as not deletable leaves the screen open and
                // nothing is deleted.
                if(m_CurrentItem == null) return true;
                if(!m_CurrentItem.canDelete ) return true;

                // The handler's delete takes a list, so the single entry is wrapped in one.
                List <InboxItem> items = new ArrayList<InboxItem> ();
                items.add (m_CurrentItem);

                m_InboxItemHandler.delete (this, items);
                // finish hands the deleted entry back to the caller.
                finish ();
                return true;
            }

            case android.R.id.home: // Home/Up button
            {
                finish ();
                return true;
            }
        }

        // Every other id, including the operation entries added in onCreateOptionsMenu, is passed
        // to the base class.
        return super.onOptionsItemSelected (item);
    }

    // Joins full names with a bare comma, so two addresses give "X,Y". A null list and an empty
    // list both give "".
    private String toString (final List <Address> addresses)
    {
        if(addresses == null) return "";

        StringBuilder result = new StringBuilder ();

        for (Address address : addresses)
        {
            if(result.length() > 0) result.append (",");
            result.append (address.getFullName ());
        }
        return result.toString ();
    }

    // Expects a non-null list and rebuilds the attachment strip from it.
    private void createAttachmentViews (List <MessagingAttachment> attachments)
    {
        // Clearing first keeps views from earlier calls from piling up in the same layout.
        m_LayoutAttachments.removeAllViewsInLayout ();

        // Visibility depends only on whether the list is empty, so a list holding only hidden or
        // unknown types leaves a visible but empty strip.
        if (attachments.isEmpty ())
        {
            m_ScrollViewAttachments.setVisibility (View.GONE);
        }
        else
        {
            m_ScrollViewAttachments.setVisibility (View.VISIBLE);

            for (final MessagingAttachment attachment : attachments)
            {
                AttachmentType attachmentType = AttachmentType.fromDbValue(attachment.getType());
                if(attachmentType != null)
                {
                    if(!attachmentType.isHidden())
                    {
                        // PDF attachments are shown with a ".pdf" extension
                        String attachmentType_name = attachment.getName();
                        // For example, "invoice" becomes "invoice.pdf", while "Scan.PDF" is kept
                        // as it is because the check is case-insensitive.
                        if( attachmentType == AttachmentType.PDF && !attachmentType_name.toLowerCase().endsWith(".pdf")){
                            attachmentType_name+=".pdf";
                        }
                        // The child count before the view is added serves as a zero-based
                        // position, so the shown attachments get positions 0, 1, 2 and so on.
                        View viewAttachment = ViewUtil.newAttachmentView (this, m_LayoutAttachments, attachmentType_name, attachment.getSize (), m_LayoutAttachments.getChildCount (), attachmentType.getIcon ());
                        viewAttachment.setOnClickListener (new View.OnClickListener ()
                        {
                            @Override
                            public void onClick (final View view)
                            {
                                // The attachment is captured from the loop variable, so each view
                                // opens its own attachment.
                                displayAttachment (attachment);
                            }
                        });
                    }
                }
            }
        }
    }

    private void setVisible (View v, boolean visible)
    {
        if(visible)
        {
            v.setVisibility (View.VISIBLE);
        }
        else
        {
            v.setVisibility (View.GONE);
        }
    }

    private void displayAttachment (final MessagingAttachment attachment)
    {
        AttachmentType type = AttachmentType.fromDbValue(attachment.getType());
        File file;

        // A File-type attachment with a blank data file name does nothing when tapped.
        if (type == AttachmentType.File)
        {
            if(!StringUtil.isBlank(attachment.getDataFileName()))
            {
                file = m_MessagingFileStore.getFile(attachment.getAccount(), attachment.getDataFileName());
                // This choice is made from the extension of the display name, not from the stored
                // attachment type.
                if(PdfViewActivity.isPdfFile(attachment.getName())){
                    // The file provider turns the stored file into a content URI that the PDF
                    // viewer receives.
                    Uri contentUri = ExtensibleFileProvider.getUriForFile(InboxItemActivity.this, "ch.abacus.android.abaclik2.provider.files", file);
                    if (contentUri == null)
                    {
                        // not found
                        Toast.makeText(this, ch.abacus.android.auth.R.string.error_file_not_found, Toast.LENGTH_LONG).show();
                        return;
                    }
                    PdfViewActivity.openPdfViewer(this, attachment.getName(), contentUri, R.style.activityTheme_section_messaging, Constants.REQUEST_VIEW_ATTACHMENT,0);
                }else {
                    // Non-PDF files use the same request code, so their results also arrive in
                    // onActivityResult.
                    FileUtil.displayNative(this, file, attachment.getName(), Constants.REQUEST_VIEW_ATTACHMENT);
                }
            }
        }
        else if (type == null) // unbekannt
        {
            WidgetUtil.showError(this, "Cannot resolve attachment type");
        }
        else
        {
            Class viewerClazz = type.getViewerActivity();

            if(viewerClazz == null)
            {
                WidgetUtil.showError(this, getString(R.string.error_unsupported_attachment));
            }
            else
            {
                if(viewerClazz == PdfViewActivity.class)
                {
                    // When the PDF viewer is chosen by type but there is no data file name,
                    // nothing happens and no error is shown.
                    if(!StringUtil.isBlank(attachment.getDataFileName()))
                    {
                        Uri contentUri = ExtensibleFileProvider.getUriForFile(InboxItemActivity.this, "ch.abacus.android.abaclik2.provider.files", m_MessagingFileStore.getFile(attachment.getAccount(), attachment.getDataFileName()));
                        PdfViewActivity.openPdfViewer(this, attachment.getName(), contentUri, R.style.activityTheme_section_messaging, Constants.REQUEST_VIEW_ATTACHMENT,0);
                    }
                }
                else
                {

                    if (StringUtil.isBlank(attachment.getDataFileName()))
                    {
                        WidgetUtil.showError(this, "No attachment data found in filesystem");
                    }
                    else
                    {
                        Intent intent = new Intent(this, viewerClazz);
                        // Passes the File object itself as the "File" extra to the viewer
                        // activity.
                        intent.putExtra("File", m_MessagingFileStore.getFile(attachment.getAccount(), attachment.getDataFileName()));
                        startActivityForResult(intent, Constants.REQUEST_VIEW_ATTACHMENT);
                        // The drill-down transition is applied after the activity starts.
                        ViewUtil.applyTransitionsDrillDown(this);
                    }
                }
            }
        }
    }

    // Formats with the device's locale date pattern taken from the application context. A null
    // date gives "".
    private String formatDate (Date date)
    {
        if(date == null) return "";
        return DateFormat.getDateFormat (getApplicationContext()).format(date );
    }

    private void showMessage (final long id)
    {
        Message message = m_MessageStore.load(id);
        // Assigned before the null check so onCreate can detect a failed load.
        item = message;

        if (message != null)
        {
            MessageState messageState = MessageState.fromDatabaseValue(message.getState());

            m_TextViewSubject.setText(message.getSubject ());
            m_TextViewReceived.setVisibility (View.VISIBLE);
            m_TextViewReceived.setText (formatDate (message.getReceived ()));

            if(message.getFrom() != null)
            {
                m_TextViewFrom.setVisibility (View.VISIBLE);
                m_TextViewFrom.setText (getString(R.string.message_property_from) + "  " + message.getFrom().getFullName());
            }
            else
            {
                m_TextViewFrom.setVisibility (View.GONE);
            }

            m_TextViewTo.setText (getString(R.string.message_property_to) + "  " + toString(message.getRecipients()));
            m_TextViewDueDate.setVisibility (View.GONE);
            m_TextViewStartDate.setVisibility (View.GONE);
            m_TextViewBody.setText (message.getBody());
            createAttachmentViews (message.getAttachments ());

            // mark as read
            if(messageState == MessageState.Unread)
            {
                // The store, the list entry's drawable and the event are all updated before the
                // server is contacted, so the list shows the read state even if the sync request
                // below fails.
                message.setState(MessageState.Read.getDatabaseValue());
                m_CurrentItem.changeState(false, MessageState.Read.getDrawable());
                m_MessageStore.update(message);

                m_EventBus.post(new InboxItemUpdatedEvent(m_CurrentItem.Type, m_CurrentItem.Id));

                // The touch request is serialized to JSON and stored as an outbox row with the
                // account, mandant and server id. The row is written before the upload sync is
                // requested.
                RequestDataTouch requestData = m_RequestBuilder.buildTouch(message.getType(), message.getIdOnServer());

                MessagingOutboxItem outboxItem = new MessagingOutboxItem ();
                outboxItem.setAccount (message.getAccount());
                outboxItem.setMandant (message.getMandant());
                outboxItem.setResponseData(m_Gson.toJson(requestData));
                outboxItem.setItem (message.getIdOnServer());

                m_MessagingOutboxItemStore.insert(outboxItem);
                try
                {
                    m_AbaCliKAccountManager.requestSync(this, message.getAccount(), InboxUploadSyncHandler.class);
                }
                catch (AccountNotFoundException e)
                {
                    // When the account is missing, the exception is shown, but the local read
                    // state and the outbox row stay in place.
                    WidgetUtil.showException(this, e);
                }
            }
            // Rebuilds the options menu now that item holds the loaded object.
            supportInvalidateOptionsMenu();
        }
    }

    private void showTask (final long id)
    {
        final Task task = m_TaskStore.load(id);
        item = task;
        if (task != null)
        {
            TaskState taskState = TaskState.fromDatabaseValue(task.getState());

            m_TextViewSubject.setText(task.getSubject ());
            // Unlike a message, a task shows no received date but may show a due date and a start
            // date.
            m_TextViewReceived.setVisibility (View.GONE);

            if(task.getFrom() != null)
            {
                m_TextViewFrom.setVisibility (View.VISIBLE);
                m_TextViewFrom.setText (getString(R.string.message_property_from) + "  " + task.getFrom().getFullName());
            }
            else
            {
                m_TextViewFrom.setVisibility (View.GONE);
            }

            m_TextViewTo.setText (getString(R.string.message_property_to) + "  " + toString(task.getRecipients()));

            if (task.getDueDate () == null)
            {
                m_TextViewDueDate.setVisibility (View.GONE);
            }
            else
            {
                m_TextViewDueDate.setVisibility (View.VISIBLE);
                // The label and the date are joined with no separator, while the from and to lines
                // use two spaces.
                m_TextViewDueDate.setText (getString(R.string.task_property_date_due) + formatDate (task.getDueDate ()));
            }

            if (task.getStartDate () == null)
            {
                m_TextViewStartDate.setVisibility (View.GONE);
            }
            else
            {
                m_TextViewStartDate.setVisibility (View.VISIBLE);
                m_TextViewStartDate.setText (getString(R.string.task_property_date_start) + formatDate (task.getStartDate ()));
            }

            m_TextViewBody.setText (task.getBody());
            createAttachmentViews (task.getAttachments ());

            if(taskState == TaskState.UnreadAssigned || taskState == TaskState.UnreadUnassigned)
            {
                // show in Uebersicht
                TaskState newTaskState = null;

                // The surrounding check limits this switch to the two unread states, so
                // newTaskState is always set: UnreadUnassigned becomes ReadUnassigned and
                // UnreadAssigned becomes ReadAssigned.
                switch (taskState)
                {
                    case UnreadUnassigned:
                    {
                        newTaskState = TaskState.ReadUnassigned;
                        break;
                    }

                    case UnreadAssigned:
                    {
                        newTaskState = TaskState.ReadAssigned;
                        break;
                    }
                    default:

                        break;
                }
                m_CurrentItem.changeState(false, newTaskState.getDrawable());

                // update database
                task.setState(newTaskState.getDatabaseValue());
                m_TaskStore.update(task);

                m_EventBus.post(new InboxItemUpdatedEvent(m_CurrentItem.Type, m_CurrentItem.Id));
                // Queues the same kind of touch request as showMessage, built from the task's type
                // and server id.
                RequestDataTouch requestData = m_RequestBuilder.buildTouch(task.getType(), task.getIdOnServer());

                MessagingOutboxItem outboxItem = new MessagingOutboxItem();
                outboxItem.setAccount(task.getAccount());
                outboxItem.setMandant(task.getMandant());
                outboxItem.setResponseData(m_Gson.toJson(requestData));
                outboxItem.setItem (task.getIdOnServer());

                m_MessagingOutboxItemStore.insert(outboxItem);
                try
                {
                    m_AbaCliKAccountManager.requestSync(this, task.getAccount(), InboxUploadSyncHandler.class);
                }
                catch (AccountNotFoundException e)
                {
                    WidgetUtil.showException(this, e);
                }
            }
            supportInvalidateOptionsMenu();
        }
    }

    // Reloads the entry from its store on every call and returns the type of its first
    // approval-style attachment, or null when it has none.
    private AttachmentType getActionType ()
    {
        // A null entry maps to "undefined", which falls through to the default branch and shows
        // the message there.
        String type = m_CurrentItem == null? "undefined" : m_CurrentItem.Type;
        List<MessagingAttachment> attachments;
        switch (type)
        {
            case "Task":
                Task task = m_TaskStore.load (m_CurrentItem.Id);
                if(task == null)
                {
                    return null;
                }
                attachments = task.getAttachments ();
                break;
            case "Message":
                Message message = m_MessageStore.load (m_CurrentItem.Id);
                if(message == null)
                {
                    return null;
                }
                attachments = message.getAttachments ();
                break;
            default:
                WidgetUtil.showActivityResult (this, "Unknown type: " + type);
                return null;
        }
        // Attachments are checked in list order and the first of the four approval kinds wins.
        // Unknown type codes are skipped.
        for(MessagingAttachment attachment : attachments)
        {
            AttachmentType attachmentType = AttachmentType.fromDbValue (attachment.getType ());
            if(attachmentType == null)
            {
                continue;
            }
            switch (attachmentType)
            {
                case Approval:
                case ApprovalProj:
                case RequestVisum:
                case RappApproval:
                    return attachmentType;
                default:

            }
        }
        return null;
    }

    private <T> T getAttachmentData (Task task, AttachmentType type)
    {
        for(MessagingAttachment attachment : task.getAttachments ())
        {
            // intValue is called on each attachment's type, so every attachment must have a
            // non-null type.
            if(attachment.getType().intValue() == type.getDbValue())
            {
                if(!StringUtil.isBlank(attachment.getDataFileName()))
                {
                    java.io.File file = m_MessagingFileStore.getFile(attachment.getAccount (),attachment.getDataFileName());
                    try
                    {
                        InputStreamReader reader  = new InputStreamReader(new FileInputStream(file));
                        try
                        {
                            // Gson parses the file into the type's data class. The unchecked cast
                            // to T relies on the caller expecting that class, as the menu code
                            // does with AbstractActionAttachment.
                            return m_Gson.fromJson (reader , (Class<T>) type.getDataClass());
                        }
                        finally
                        {
                            // The reader is closed even when parsing throws.
                            reader.close();
                        }
                    }
                    catch (IOException e)
                    {
                        // A read failure is rethrown unchecked, so it propagates out of menu
                        // creation.
                        throw new RuntimeException (e);
                    }
                }
            }
        }
        return null;
    }

    @Override
    public void onActivityResult (final int requestCode, final int resultCode, final Intent data, final Bundle options)
    {
        super.onActivityResult (requestCode, resultCode, data, options);

        switch (requestCode)
        {

            case Constants.REQUEST_CONTINUE_PROCESS:
                // An editor that reports the process as continued also closes this screen.
                if(resultCode == Constants.RESULT_PROCESS_CONTINUED)
                {
                    finish();
                }
                break;
            case Constants.REQUEST_VIEW_ATTACHMENT:
                if (resultCode == PdfViewActivity.RESULT_CODE_UNEXPECTED_ERROR)
                {
                    // An unexpected viewer error becomes an error notification; any other result
                    // from a viewer is ignored.
                    notificationManager.newMessage().fromActivity(this).withLevel(LogMessage.Level.ERROR).withTitle(R.string.error_title_cannot_open_attachment).withMessage(ch.abacus.android.auth.R.string.error_unexpected).show();
                }
                break;
            case Constants.REQUEST_MESSAGE_EDITOR:
                // Only a sent item closes the screen. Any other editor result, and any unlisted
                // request code, leaves it open.
                if(resultCode == Constants.RESULT_ITEM_SENT)
                {
                    finish();
                    break;
                }
        }
    }

    // Every exit, including a failed load, returns result 102 with the current entry. The go-back
    // transition is applied after super.finish.
    @Override
    public void finish()
    {
        Intent data = new Intent();
        // m_CurrentItem carries any state change made by showMessage or showTask back to the
        // caller.
        data.putExtra ("InboxItem", m_CurrentItem);
        setResult (Constants.RESULT_OK, data);
        super.finish ();
        ViewUtil.applyTransitionsGoBack(this);
    }

}
