/*
 * Lets the user answer an approval request attached to an inbox task or message, using one of the
 * server's action operations. onCreate reads the referenced InboxItem and the chosen
 * ActionOperation from the intent, loads the item from the task or message store, parses its
 * approval attachment from a JSON file and renders a read-only summary. The send menu item runs
 * validate, then selectRecipientsAndSend picks recipients according to the action's recipient type
 * and calls send. send queues one reply in the approval outbox, removes the local task with the
 * same id, requests an upload sync and closes with RESULT_ITEM_SENT.
 */
package ch.abacus.android.abainbox.activities.editor;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.manager.AccountNotFoundException;
import ch.abacus.android.abaclik2.manager.ApprovalManager;
import ch.abacus.android.abainbox.activities.inbox.InboxItem;
import ch.abacus.android.abainbox.data.ApprovalOutboxItem;
import ch.abacus.android.abainbox.data.Message;
import ch.abacus.android.abainbox.data.MessagingAttachment;
import ch.abacus.android.abainbox.data.Task;
import ch.abacus.android.abainbox.services.sync.InboxUploadSyncHandler;
import ch.abacus.android.abainbox.services.sync.data.ActionOperation;
import ch.abacus.android.abainbox.services.sync.data.ApprovalAttachment;
import ch.abacus.android.abainbox.services.sync.requestdata.RequestDataReplyApprovalItem;
import ch.abacus.android.abainbox.store.ApprovalOutboxItemStore;
import ch.abacus.android.abainbox.store.ApprovalStore;
import ch.abacus.android.abainbox.store.MessageStore;
import ch.abacus.android.abainbox.store.MessagingFileStore;
import ch.abacus.android.abainbox.store.TaskStore;
import ch.abacus.android.abainbox.util.AttachmentType;
import ch.abacus.android.abainbox.util.Constants;
import ch.abacus.android.abainbox.util.RequestBuilder;
import ch.abacus.android.abainbox.util.ServerFormatJSON;
import ch.abacus.android.abainbox.util.StringUtil;
import ch.abacus.android.abainbox.util.WidgetUtil;
import ch.abacus.android.lib.annotation.InjectContent;
import ch.abacus.android.lib.util.StringUtils;

import com.google.gson.Gson;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.inject.Inject;

import org.greenrobot.eventbus.EventBus;

@InjectContent(R.layout.activity_approval_reply_editor)
public class ApprovalReplyEditorActivity extends AbstractEditorActivity
{
    /**
     * The approval parsed in onCreate. When parsing yields null, onCreate finishes the activity
     * instead of continuing.
     */
    private ApprovalAttachment m_Approval;
    /**
     * The action chosen by the caller. It supplies the title, the mandatory-text rule, the
     * recipient type and the action id sent to the server.
     */
    private ActionOperation    m_ActionOperation;
    /**
     * The inbox entry being answered. Its Type and Id select the local record, while mandant and
     * idOnServer address the reply on the server.
     */
    private InboxItem          m_ReferencedInboxItem;
    /**
     * Set after the first outbox insert, so repeated send calls, such as a retry after a failed
     * sync request, do not queue the reply twice.
     */
    private boolean            m_OutboxItemQueued;


    /**
     * The injected fields are package-private because the inject adapter in this package assigns
     * them directly.
     */
    @Inject
    EventBus                m_EventBus;
    @Inject
    Gson                    m_Gson;
    @Inject
    MessageStore            m_MessageStore;
    @Inject
    TaskStore               m_TaskStore;
    @Inject
    ApprovalOutboxItemStore m_OutboxStore;
    @Inject
    RequestBuilder          m_RequestBuilder;
    @Inject
    MessagingFileStore      m_MessagingFileStore;
    @Inject
    ApprovalStore           m_ApprovalStore;
    @Inject
    ApprovalManager         m_ApprovalManager;

    /**
     * The view fields are assigned by ApprovalReplyEditorActivity_ViewBinding from the layout
     * named in InjectContent.
     */
    @BindView(R.id.activity_approval_reply_editor_textview_details)
    TextView      m_TextViewDetails;
    @BindView(R.id.activity_approval_reply_editor_edittext)
    EditText m_EditText;


    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.menu_approval, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            // Returns true even when validation fails, so the event counts as handled and the user
            // stays in the editor to fix the text.
            case R.id.action_send:
                if (!validate())
                {
                    return true;
                }
                selectRecipientsAndSend();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Each check below finishes with an error and returns. Later steps therefore run only with
        // an inbox item, account properties for its account and a parsed approval.
        m_ReferencedInboxItem = (InboxItem)getIntent().getSerializableExtra("InboxItem");

        if (m_ReferencedInboxItem == null)
        {
            finishWithError("ReferencedItem cannot be null");
            return;
        }

        if (!initAccountProperties(m_ReferencedInboxItem.AccountName))
        {
            finishWithError("No account properties found");
            return;
        }
        m_Approval = parseApproval();
        if (m_Approval == null)
        {
            finishWithError("No ApprovalItem");
            return;
        }

        m_ActionOperation = (ActionOperation)getIntent().getSerializableExtra("ActionOperation");
        setTitle(m_ActionOperation.displayButton);
        initDetails();
    }

    /**
     * Empty: recipients for this editor come from the ActionOperation in selectRecipientsAndSend,
     * not from an address field.
     */
    @Override
    void initAddressCompletionTextView(AddressCompletionTextView addressCompletionTextView)
    {
    }

    /**
     * Empty: the outbox row is written in send, guarded by m_OutboxItemQueued.
     */
    @Override
    protected void insertOutboxItem()
    {
    }

    /**
     * Builds the multi-line summary shown above the reply field, one "label: value" line per
     * entry. When startTime or endTime is missing, the start and end lines show startDate and
     * endDate as dates; only when both times exist are they shown as times. Half-day lines appear
     * only for flags that are set. If anything throws, such as a date that fails to parse, the
     * exception message is appended to the text built so far and shown in place of the full
     * summary.
     */
    private void initDetails()
    {
        StringBuilder buffer = new StringBuilder();
        try
        {
            String approvalTypeLabel = m_ApprovalManager.getApprovalLabel(this, getAbaCliKAccount(), m_Approval);

            buffer.append(getText(R.string.approval_label_type)).append(": ").append(approvalTypeLabel)
                  .append("\n");
            if (m_Approval.startTime == null || m_Approval.endTime == null)
            {
                buffer.append(getText(R.string.approval_label_start)).append(": ")
                      .append(DateFormat.getDateInstance().format(ServerFormatJSON.parseDate(m_Approval.startDate)))
                      .append("\n");

                if (m_Approval.startHalfDay)
                {
                    buffer.append(getText(R.string.approval_label_half_day)).append(": ")
                          .append(getText(R.string.yes)).append("\n");
                }
                buffer.append(getText(R.string.approval_label_end)).append(": ")
                      .append(DateFormat.getDateInstance().format(ServerFormatJSON.parseDate(m_Approval.endDate)))
                      .append("\n");

                if (m_Approval.endHalfDay)
                {
                    buffer.append(getText(R.string.approval_label_half_day)).append(": ")
                          .append(getText(R.string.yes)).append("\n");
                }
            }
            else
            {
                buffer.append(getText(R.string.approval_label_start)).append(": ")
                      .append(DateFormat.getTimeInstance().format(ServerFormatJSON.parseDate(m_Approval.startTime)))
                      .append("\n");
                if (m_Approval.startHalfDay)
                {
                    buffer.append(getText(R.string.approval_label_half_day)).append(": ")
                          .append(getText(R.string.yes)).append("\n");
                }
                buffer.append(getText(R.string.approval_label_end)).append(": ")
                      .append(DateFormat.getTimeInstance().format(ServerFormatJSON.parseDate(m_Approval.endTime)))
                      .append("\n");
                if (m_Approval.endHalfDay)
                {
                    buffer.append(getText(R.string.approval_label_half_day)).append(": ")
                          .append(getText(R.string.yes)).append("\n");
                }
            }
            // A null or blank text gives an empty value, so the label line is always present.
            buffer.append(getText(R.string.approval_label_text)).append(": ")
                  .append(StringUtils.isNullOrBlank(m_Approval.text)?"":m_Approval.text).append("\n");
            buffer.append(getText(R.string.approval_label_requested_at)).append(": ");

            // Without a sentDate, the requested-at label is shown with no value.
            if (m_Approval.sentDate != null)
            {
                DateFormat dateFormat = DateFormat.getTimeInstance();
                buffer.append(dateFormat.format(ServerFormatJSON.parseDate(m_Approval.sentDate)));
            }
            buffer.append("\n");
            m_TextViewDetails.setText(buffer.toString());
        }
        catch (Exception e)
        {
            buffer.append(e.getMessage());
            m_TextViewDetails.setText(buffer.toString());
        }
    }

    /**
     * Loads the task or message named by the referenced item's Type and Id, and returns the first
     * approval-type attachment that has a data file, parsed from JSON. A missing record, no
     * matching attachment or a read failure gives null. A Type other than Task or Message throws
     * IllegalStateException instead.
     */
    private ApprovalAttachment parseApproval()
    {
        List<MessagingAttachment> attachments;
        switch (m_ReferencedInboxItem.Type)
        {
            case "Task":
                Task task = m_TaskStore.load(m_ReferencedInboxItem.Id);
                if (task == null)
                {
                    return null;
                }
                attachments = task.getAttachments();
                break;
            case "Message":
                Message message = m_MessageStore.load(m_ReferencedInboxItem.Id);
                if (message == null)
                {
                    return null;
                }
                attachments = message.getAttachments();
                break;
            default:
                throw new IllegalStateException("Invalid type");
        }

        for (MessagingAttachment curAttachment : attachments)
        {
            // Only the Approval, ApprovalProj and RappApproval types qualify. An attachment
            // without a data file name is skipped because there is no file to read.
            if (curAttachment.getType() != null && (AttachmentType.Approval.getDbValue() == curAttachment.getType()
                                                    || AttachmentType.ApprovalProj.getDbValue() ==
                                                       curAttachment
                                                               .getType()
                                                    || AttachmentType.RappApproval.getDbValue() ==
                                                       curAttachment
                                                               .getType()) && !StringUtil
                    .isBlank(curAttachment.getDataFileName()))
            {
                // The file is located by the attachment's account and data file name. If the file
                // does not exist, opening it throws and the catch below returns null.
                File approvalFile = m_MessagingFileStore
                        .getFile(curAttachment.getAccount(), curAttachment.getDataFileName());
                try
                {
                    InputStreamReader inputStreamReader = new InputStreamReader(new FileInputStream(approvalFile));
                    try
                    {
                        return m_Gson.fromJson(inputStreamReader, ApprovalAttachment.class);
                    }
                    finally
                    {
                        // Closes the reader whether or not Gson succeeds.
                        inputStreamReader.close();
                    }
                }
                catch (IOException e)
                {
                    // Read failures yield null, so onCreate finishes with an error.
                    return null;
                }
            }
        }
        return null;
    }

    @Override
    protected boolean validate()
    {
        // Blank text is rejected only when the action requires a reply text; otherwise an empty
        // reply is allowed.
        if (m_ActionOperation.mandatoryReplyText && StringUtil.isBlank(m_EditText.getText().toString()))
        {
            m_EditText.requestFocus();
            WidgetUtil.showError(this, getString(R.string.validation_error_missing_text));
            return false;
        }

        return true;
    }

    private void selectRecipientsAndSend()
    {
        // The recipient type is stored as a name and is converted to the enum here.
        ActionOperation.RecipientType recipientType = ActionOperation.RecipientType
                .valueOf(m_ActionOperation.recipientType);
        if (recipientType != null)
        {
            switch (recipientType)
            {
                case SingleRecipient:
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);

                    // The dialog lists getRecipients(), and the tapped position which indexes
                    // m_ActionOperation.recipients, so that list must line up with the displayed
                    // names.
                    builder.setTitle(getString(R.string.prompt_forward_to)).setItems(m_ActionOperation.getRecipients(),
                                                                                     new DialogInterface.OnClickListener()
                                                                                     {
                                                                                         @Override
                                                                                         public void onClick(
                                                                                                 DialogInterface dialog,
                                                                                                 int which)
                                                                                         {
                                                                                             List<String> recipients = new ArrayList<String>();
                                                                                             // Without a recipients list, the reply is sent with
                                                                                             // an empty list rather than null.
                                                                                             if (m_ActionOperation.recipients != null)
                                                                                             {
                                                                                                 recipients
                                                                                                         .add(m_ActionOperation.recipients
                                                                                                                      .get(which).id);
                                                                                             }
                                                                                             send(m_ActionOperation,
                                                                                                  recipients);
                                                                                         }
                                                                                     }).create().show();
                    break;
                // No recipient selection is needed, so the reply is sent with a null recipient
                // list.
                case None:
                    send(m_ActionOperation, null);
                    break;
                case SingleUser:
                // These recipient types and MultipleRecipients only show an error; nothing is sent
                // and the editor stays open.
                case MultipleUsers:
                    WidgetUtil.showError(this, "Selecting real users by kredi as far as I know  !");
                    break;
                case MultipleRecipients:
                    WidgetUtil.showError(this, "Forward to multiple not supported by kredi as far as I know  !");
                    break;
            }
        }
    }

    private void send(ActionOperation actionOperation, List<String> recipients)
    {
        // The request addresses the item by mandant and server id, and carries the reply text, the
        // current time, the action id and the recipients.
        RequestDataReplyApprovalItem requestData = m_RequestBuilder
                .buildReplyToApprovalItem(m_ReferencedInboxItem.mandant, m_ReferencedInboxItem.idOnServer,
                                          m_EditText.getText().toString(), new Date(), actionOperation.id,
                                          recipients);

        ApprovalOutboxItem outboxItem = new ApprovalOutboxItem();
        outboxItem.setAccount(getAbaCliKAccount());
        outboxItem.setMandant(m_ReferencedInboxItem.mandant);
        outboxItem.setResponseData(m_Gson.toJson(requestData));
        // Only the first call inserts; a later call builds the item again but skips the insert.
        if (!m_OutboxItemQueued)
        {
            m_OutboxStore.insert(outboxItem);
            m_OutboxItemQueued = true;
        }

        // Loads by the referenced item's Id even when that item was a message; a missing task is
        // ignored.
        Task task = m_TaskStore.load(m_ReferencedInboxItem.Id);
        if (task != null)
        {
            m_TaskStore.delete(task);
        }

        try
        {
            // The result is set and the activity finishes only when the sync request succeeds. On
            // AccountNotFoundException the error is shown and the activity stays open, with the
            // reply already queued and the task already removed.
            m_AbaclikAccountManager.requestSync(this, getAbaCliKAccount(), InboxUploadSyncHandler.class);
            setResult(Constants.RESULT_ITEM_SENT);
            finish();
        }
        catch (AccountNotFoundException e)
        {
            WidgetUtil.showException(this, e);
        }
    }
}
