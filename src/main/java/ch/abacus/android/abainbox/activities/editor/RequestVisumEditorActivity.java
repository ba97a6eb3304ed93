/*
 * Shows the details of a request-visum attachment that belongs to an inbox Message or Task, and
 * sends the user's reply as one action. onCreate reads the referenced InboxItem and
 * ActionOperation from the intent, parses the attachment's JSON file and fills the details text;
 * if any of these is missing, the screen finishes with an error. The send menu item runs validate,
 * then selectRecipientsAndSend picks recipients according to the operation's recipient type and
 * calls send. send serializes the reply into an outbox item, removes a referenced Task locally and
 * requests an upload sync before closing with RESULT_ITEM_SENT.
 */
package ch.abacus.android.abainbox.activities.editor;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.manager.AccountNotFoundException;
import ch.abacus.android.abainbox.activities.inbox.InboxItem;
import ch.abacus.android.abainbox.data.Message;
import ch.abacus.android.abainbox.data.MessagingAttachment;
import ch.abacus.android.abainbox.data.MessagingOutboxItem;
import ch.abacus.android.abainbox.data.Task;
import ch.abacus.android.abainbox.services.sync.InboxUploadSyncHandler;
import ch.abacus.android.abainbox.services.sync.data.ActionOperation;
import ch.abacus.android.abainbox.services.sync.data.RequestVisumAttachment;
import ch.abacus.android.abainbox.services.sync.requestdata.RequestDataRequestVisum;
import ch.abacus.android.abainbox.store.MessageStore;
import ch.abacus.android.abainbox.store.MessagingFileStore;
import ch.abacus.android.abainbox.store.MessagingOutboxItemStore;
import ch.abacus.android.abainbox.store.TaskStore;
import ch.abacus.android.abainbox.util.AttachmentType;
import ch.abacus.android.abainbox.util.Constants;
import ch.abacus.android.abainbox.util.RequestBuilder;
import ch.abacus.android.abainbox.util.ServerFormatJSON;
import ch.abacus.android.abainbox.util.StringUtil;
import ch.abacus.android.abainbox.util.WidgetUtil;
import ch.abacus.android.lib.annotation.InjectContent;

import com.google.gson.Gson;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.inject.Inject;

import org.greenrobot.eventbus.EventBus;

/**
 * The layout set here must contain both bound views, because the view binding requires them.
 */
@InjectContent(R.layout.activity_requestvisum_editor)
public class RequestVisumEditorActivity extends AbstractEditorActivity {

    @Inject EventBus m_EventBus;
    @Inject Gson m_Gson;
    @Inject MessageStore m_MessageStore;
    @Inject TaskStore m_TaskStore;
    @Inject MessagingOutboxItemStore m_OutboxStore;
    @Inject RequestBuilder m_RequestBuilder;

    @BindView(R.id.activity_requestvisum_editor_edittext) EditText m_EditText;
    @BindView(R.id.activity_requestvisum_editor_textview_details) TextView m_TextViewDetails;
    @Inject MessagingFileStore m_MessagingFileStore;

    /**
     * Item being answered, read from the "InboxItem" intent extra; its Type selects the store that
     * holds it, and only "Message" and "Task" are accepted.
     */
    private InboxItem m_ReferencedInboxItem;
    /**
     * Operation chosen by the user, read from the "ActionOperation" extra. It decides whether
     * reply text is mandatory, the screen title, the recipient type and the operation id sent to
     * the server.
     */
    private ActionOperation m_ActionOperation;
    private RequestVisumAttachment m_RequestVisum;
    /**
     * Set after the first insert, so pressing send again does not queue a second outbox item. This
     * can happen after the sync request fails and the screen stays open.
     */
    private boolean m_OutboxItemQueued;

    /**
     * Left empty, because recipients come from the ActionOperation rather than from an address
     * field.
     */
    @Override
    void initAddressCompletionTextView(AddressCompletionTextView view) {
    }

    @Override
    protected boolean validate() {
        // check for inputs
        boolean hasText = !StringUtil.isBlank(m_EditText.getText().toString()); // not empty
        // Text matters only when the operation demands it: with mandatoryReplyText false, blank
        // text still returns true.
        if (m_ActionOperation.mandatoryReplyText
                && !hasText) {
            m_EditText.requestFocus();
            WidgetUtil.showError(this, getString(R.string.validation_error_missing_text));
            return false;
        }

        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_request_visum, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        if (item.getItemId() == R.id.action_send ) {
            // Returning true consumes the click, so the base handler does not act on the send item
            // when validation fails.
            if (!validate()) {
                return true; // must return true !
            }
            selectRecipientsAndSend();
            return true;
        }
        // Handle other action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // init the referenced item
        Intent intent = getIntent();
        m_ReferencedInboxItem = (InboxItem) intent.getSerializableExtra("InboxItem");
        if (m_ReferencedInboxItem == null) {
            finishWithError("ReferencedItem cannot be null");
            return;
        }
        // Uses the item's AccountName; a failure ends the screen before any store is read.
        if (!initAccountProperties(m_ReferencedInboxItem.AccountName)) {
            finishWithError("No account properties found");
            return;
        }

        // parseRequestVisum needs m_ReferencedInboxItem, and initDetails needs this result, which
        // fixes the order of these steps.
        m_RequestVisum = parseRequestVisum();
        if (m_RequestVisum == null ) {
            finishWithError("No RequestVisumFound");
            return;
        }

        // init the title
        Intent mIntent = getIntent();
        // Read after the early returns, so this field stays null when onCreate stops early;
        // validate and selectRecipientsAndSend both dereference it.
        m_ActionOperation = (ActionOperation) mIntent.getSerializableExtra("ActionOperation");
        setTitle(m_ActionOperation.displayButton);
        initDetails();
    }

    /**
     * Builds one line per field; an amount of 1234.5 in CHF shows as "Amount: CHF 1,234.50" in an
     * English locale, because the format is pinned to exactly two fraction digits. The amount, due
     * and assigned lines are left out when the value is null or does not parse to a date.
     */
    private void initDetails() {
        StringBuilder builder = new StringBuilder();
        try {
            // invoice number
            builder.append("Invoice nr:");
            builder.append(" ").append(m_RequestVisum.invoiceNr).append("\n");

            // supplier
            builder.append("Supplier:");
            builder.append(" ").append(m_RequestVisum.supplierName).append("\n");

            // amount
            if (m_RequestVisum.amount != null) {
                builder.append("Amount:");
                builder.append(" ").append(m_RequestVisum.currency).append(" ");
                // format
                NumberFormat format = DecimalFormat.getInstance();
                format.setMinimumFractionDigits(2);
                format.setMaximumFractionDigits(2);
                builder.append(format.format(m_RequestVisum.amount)).append("\n");
            }

            // The locale's default date style is shared by both date lines.
            DateFormat format = DateFormat.getDateInstance();

            // due date
            Date dueDate = ServerFormatJSON.parseDate(m_RequestVisum.dueDate);
            if (dueDate != null) {
                builder.append("Due:");
                builder.append(" ").append(format.format(dueDate)).append("\n");
            }
            // assigned date
            Date assignedDate = ServerFormatJSON.parseDate(m_RequestVisum.assignedTime);
            if (assignedDate != null) {
                builder.append("Assigned:");
                builder.append(" ").append(format.format(assignedDate)).append("\n");
            }
            m_TextViewDetails.setText(builder.toString());
        } catch (Exception e) {
            // On any exception, the message is appended after the lines already built, so the view
            // shows the partial details followed by the error.
            builder.append(e.getMessage());
            m_TextViewDetails.setText(builder.toString());
        }

    }

    /**
     * Loads the referenced Message or Task and parses the first matching request-visum
     * attachment's JSON data file. Returns null when the item is not in its store or no attachment
     * matches or its file cannot be read. Any other Type throws.
     */
    private RequestVisumAttachment parseRequestVisum() {
        List<MessagingAttachment> attachments = null;
        switch (m_ReferencedInboxItem.Type) {
            case "Message":
                Message m = m_MessageStore.load(m_ReferencedInboxItem.Id);
                if (m == null) {
                    return null;
                }
                attachments = m.getAttachments();
                break;
            case "Task":
                Task t = m_TaskStore.load(m_ReferencedInboxItem.Id);
                if (t == null) {
                    return null;
                }
                attachments = t.getAttachments();
                break;
            default:
                throw new IllegalStateException("Invalid type");
        }
        // then find attachment request visum. Only the first is considered. What if >1?
        for (MessagingAttachment attachment : attachments) {
            // An attachment matches when its type equals the request-visum database value and it
            // names a data file. The loop returns on the first match, so any later matches are
            // ignored.
            if (attachment.getType() != null
                    && AttachmentType.RequestVisum.getDbValue() == attachment.getType()
                    && !StringUtil.isBlank(attachment.getDataFileName())) {

                // The file is resolved from the attachment's own account and data file name.
                File file = m_MessagingFileStore.getFile(attachment.getAccount(), attachment.getDataFileName());
                try {
                    InputStreamReader reader = new InputStreamReader(new FileInputStream(file));
                    try {
                        return m_Gson.fromJson(reader, RequestVisumAttachment.class);
                    } finally {
                        // Closing in finally releases the file whether parsing returns or throws.
                        reader.close();
                    }
                } catch (IOException e) {
                    // Read failures yield null, so onCreate finishes with an error.
                    return null;
                }
            }
        }
        return null;
    }

    private void selectRecipientsAndSend() {
        // valueOf throws IllegalArgumentException for any string that is not the exact name of a
        // RecipientType constant.
        ActionOperation.RecipientType recipientType = ActionOperation.RecipientType.valueOf(m_ActionOperation.recipientType);
        if (recipientType == null) {
            return; // todo error? null not allowed?
        }
        switch (recipientType) {
            case None:
                // leitet intern weiter. Dafür ist kein Dialog notwendig
                send(m_ActionOperation, null);
                break;

            case SingleRecipient:
                // ask user which recipient he chooses
                AlertDialog d = new AlertDialog.Builder(this)
                        .setTitle(getString(R.string.prompt_forward_to /*Weiterleiten and*/))
                        .setItems(m_ActionOperation.getRecipients(), new DialogInterface.OnClickListener() {
                            /**
                             * Sends to the recipient chosen in the dialog.
                             *
                             * @param dialog The dialog that received the click.
                             * @param which The index of the chosen recipient.
                             */
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                List<String> to = new ArrayList<>();
                                if (m_ActionOperation.recipients != null) {
                                    // The click index is applied to recipients, so it picks the
                                    // right id only when getRecipients lists the entries in the
                                    // same order. When recipients is null, send gets an empty
                                    // list.
                                    to.add(m_ActionOperation.recipients.get(which).id);
                                }
                                send(m_ActionOperation, to);
                            }
                        }).create();
                d.show();
                break;

            // These cases and MultipleRecipients only show an error: nothing is sent and the
            // screen stays open.
            case SingleUser:
            case MultipleUsers:
                // todo here it is appropriate to open a user picker!
                WidgetUtil.showError(this, "Selecting real users by kredi as far as I know  !");
                break;

            case MultipleRecipients:
                WidgetUtil.showError(this, "Forward to multiple not supported by kredi as far as I know  !");
                break;

        }
    }

    private void send(ActionOperation operation, List<String> recipientGuids) {
        // Holds the GUID of the referenced item's sender when one is known, so it has zero or one
        // entry.
        List<String> senderGuids = new ArrayList<>();
        switch (m_ReferencedInboxItem.Type) {
            case "Message": {
                Message message = m_MessageStore.load(m_ReferencedInboxItem.Id);
                if (message.getFrom() != null) {
                    senderGuids.add(message.getFrom().getGuid());
                }
                break;
            }
            case "Task": {
                Task task = m_TaskStore.load(m_ReferencedInboxItem.Id);
                if (task != null && task.getFrom() != null) {
                    senderGuids.add(task.getFrom().getGuid());
                }
                break;
            }
            default:
                throw new IllegalStateException("Invalid type");
        }

        // Bundles the reply text, the current time and the operation id with the chosen recipients
        // and the sender.
        RequestDataRequestVisum data = m_RequestBuilder.buildRequestVisum(
                m_ReferencedInboxItem.mandant,
                m_ReferencedInboxItem.idOnServer,
                m_EditText.getText().toString(),
                new Date(),
                operation.id,
                recipientGuids,
                senderGuids); // sender

        // store outbox item
        MessagingOutboxItem item = new MessagingOutboxItem();
        item.setAccount(getAbaCliKAccount());
        item.setMandant(m_ReferencedInboxItem.mandant);
        item.setResponseData(m_Gson.toJson(data));
        item.setItem(m_ReferencedInboxItem.idOnServer);

        if (!m_OutboxItemQueued) {
            m_OutboxStore.insert(item);
            m_OutboxItemQueued = true;
        }

        // A Task is deleted locally right after its reply is queued, while a Message stays in its
        // store.
        if (m_ReferencedInboxItem.Type.equals("Task")) {
            // remove the task from the store
            Task task = m_TaskStore.load(m_ReferencedInboxItem.Id);
            if (task != null) {
                m_TaskStore.delete(task);
            }
        }

        // start the upload sync
        try {
            // The screen reports RESULT_ITEM_SENT and finishes only after the sync request
            // succeeds. On AccountNotFoundException the error is shown, the outbox item stays
            // queued and the screen remains open.
            m_AbaclikAccountManager.requestSync(this, getAbaCliKAccount(), InboxUploadSyncHandler.class);
            setResult(Constants.RESULT_ITEM_SENT);
            finish();
            // close screen, go back to inbox list
        } catch (AccountNotFoundException e) {
            WidgetUtil.showException(this, e);
        }
    }

    @Override
    protected void insertOutboxItem() {
        // the outbox item is inserted in send()
    }

}
