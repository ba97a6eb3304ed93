/*
 * Lets the user compose a new inbox message or respond to an existing message or task, then queues
 * the result as an outbox item for later sending. onCreate picks one of three setups from the
 * intent action. No action or ACTION_VIEW gives an empty form. SEND_MULTIPLE or SENDTO gives an
 * empty form filled from the standard mail extras. Any other action gives a form prefilled from
 * the InboxItem extra for Reply, ReplyAll, ReplyForward, Accept, Reject or Complete. The recipient
 * view arrives through initAddressCompletionTextView and lives in m_EditTo. The validate and
 * insertOutboxItem overrides check for a recipient, build the request for the same action, store
 * it through m_OutboxStore and drop a handled task from m_TaskStore.
 */
package ch.abacus.android.abainbox.activities.editor;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import butterknife.BindView;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.manager.AbaClikNotificationManager;
import ch.abacus.android.abainbox.activities.inbox.InboxItem;
import ch.abacus.android.abainbox.data.Address;
import ch.abacus.android.abainbox.data.Message;
import ch.abacus.android.abainbox.data.MessagingOutboxItem;
import ch.abacus.android.abainbox.data.Task;
import ch.abacus.android.abainbox.services.sync.requestdata.RequestDataWithAttachments;
import ch.abacus.android.abainbox.store.MessageStore;
import ch.abacus.android.abainbox.store.MessagingOutboxItemStore;
import ch.abacus.android.abainbox.store.TaskStore;
import ch.abacus.android.abainbox.util.Constants;
import ch.abacus.android.abainbox.util.RequestBuilder;
import ch.abacus.android.abainbox.util.SelfServiceFunction;
import ch.abacus.android.abainbox.util.StringUtil;
import ch.abacus.android.abainbox.util.UuidNormalizer;
import ch.abacus.android.abainbox.util.WidgetUtil;
import ch.abacus.android.lib.annotation.InjectContent;

import com.google.common.base.Strings;
import com.google.common.base.Verify;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.UUID;
import java.util.regex.Matcher;

import javax.inject.Inject;

import org.greenrobot.eventbus.EventBus;

/**
 * Activity to compose a new message OR answer to an existing message.
 */
@InjectContent(R.layout.activity_message_editor)
public class MessageEditorActivity extends AbstractEditorActivity
{
    public static final String TAG = MessageEditorActivity.class.getName();
    /**
     * Intent extra key built by appending ":recipient" to the fully qualified class name, so it
     * cannot collide with keys from other classes.
     */
    public static final String EXTRA_RECIPIENT = TAG + ":recipient";

    /**
     * These view fields are assigned by MessageEditorActivity_ViewBinding and set back to null by
     * its unbind, so they are usable only while the binding is active.
     */
    @BindView(R.id.message_editor_layout_account)
    ViewGroup m_LayoutAccount;

    @BindView(R.id.message_editor_spinner_account)
    Spinner m_Spinner_Account;

    @BindView(R.id.message_editor_edittext_subject)
    EditText m_EditTextSubject;

    @BindView(R.id.message_editor_checkbox_receipt)
    CheckBox m_CheckBoxReceipt;

    @BindView(R.id.message_editor_layout_attachments)
    ViewGroup m_LayoutAttachments;

    @BindView(R.id.message_editor_layout_to)
    ViewGroup m_LayoutTo;

    @BindView(R.id.message_editor_edittext_body)
    EditText m_EditTextBody;

    // Recipient field, added to m_LayoutTo at runtime
    AddressCompletionTextView m_EditTo;

    /**
     * Assigned by MessageEditorActivity$$InjectAdapter.injectMembers; they are null until the
     * activity has been injected.
     */
    @Inject
    EventBus m_EventBus;

    @Inject
    Gson m_Gson;

    @Inject
    MessageStore m_MessageStore;

    @Inject
    AbaClikNotificationManager m_NotificationManager;

    @Inject
    MessagingOutboxItemStore m_OutboxStore;

    @Inject
    TaskStore m_TaskStore;

    @Inject
    RequestBuilder m_RequestBuilder;

    @Inject
    UuidNormalizer m_UuidNormalizer;

    // Current task/Message, null when composing a new message
    private InboxItem m_ReferencedInboxItem;

    /**
     * Entrypoint, initalizing the editor form.
     *
     * @param savedInstanceState - saved instance state from previous activity instance, for example after configuration change
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Everything below uses the bound views, m_EditTo and the injected stores, so all of them
        // must already be set when this call returns.
        super.onCreate(savedInstanceState);

        // True for a plain new message: an action that is null, empty or ACTION_VIEW, such as a
        // deep link. Because this test comes first, the action is never null or empty in the
        // branches below, where isExternalMailIntent and the action switch call methods on it.
        boolean isMailIntent = getIntent().getAction() == null || getIntent().getAction().isEmpty() || getIntent().getAction().equals(Intent.ACTION_VIEW);
        if(isMailIntent)
        {
            // Empty intent passed, do nothing /empty editor...
            initEditorEmpty(savedInstanceState);
        }
        else if(isExternalMailIntent())
        {
            // Mail Intent passed as method of new message from external application
            if(initEditorEmpty(savedInstanceState))
            {
                // Mail extras are applied only if initEditorEmpty reports that the account spinner
                // could be set up; otherwise the form stays empty.
                handleMailIntent();
            }
        }
        else
        {
            // Every other action is treated as a reply, forward or task response to the item
            // passed in the InboxItem extra.
            initEditorForAction();
        }
        // Runs on all three paths, including after one of them has called finishWithError.
        initAttachmentsLayout(m_LayoutAttachments);

        String data = getIntent().getDataString();
        if(data != null)
        {
            // Only a full match of the data string counts. Capture group 1 is the identifier the
            // inherited address store resolves for the current account.
            Matcher matcher = Constants.DEEP_LINK_NEW_MESSAGE.matcher(data.toString());
            if(matcher.matches())
            {
                List<Address> recipientAddresses = m_AddressStore.load(m_AbaClikAccount, matcher.group(1));
                for(Address address : recipientAddresses)
                {
                    // Each resolved address becomes a recipient chip, and focus then moves to the
                    // subject field because the recipients are already filled.
                    m_EditTo.addObject(AddressItem.from(address));
                    m_EditTextSubject.requestFocus();
                }
            }
        }
    }

    /**
     * Sets up the form from an existing inbox item. The account comes from that item and cannot be
     * changed. Each failure calls finishWithError and returns at once, so no later step runs
     * against missing data.
     */
    private void initEditorForAction()
    {
        m_LayoutAccount.setVisibility(View.GONE);
        // The item is read from the serializable extra "InboxItem"; without it there is nothing to
        // respond to.
        m_ReferencedInboxItem = (InboxItem) getIntent().getSerializableExtra("InboxItem");
        if(m_ReferencedInboxItem == null)
        {
            finishWithError("ReferencedItem cannot be null");
            return;
        }
        if(!initAccountProperties(m_ReferencedInboxItem.AccountName))
        {
            finishWithError("No account properties found");
            return;
        }

        // The spinner is still filled with the item's account, so the account selection matches
        // the item even though the whole account layout is hidden.
        initSpinnerAccount(m_ReferencedInboxItem.AccountName, m_LayoutAccount, m_Spinner_Account, SelfServiceFunction.inboxMessagesCreate);
        m_Spinner_Account.setEnabled(false); // Disabled as we use already preselected account

        // The item type string selects the store: "Message" loads from m_MessageStore and "Task"
        // loads from m_TaskStore, both by the item's local Id.
        switch(m_ReferencedInboxItem.Type)
        {
            case "Message":
            {
                Message referencedMessage = m_MessageStore.load(m_ReferencedInboxItem.Id);
                if(referencedMessage == null)
                {
                    finishWithError("Referenced message not found");
                    return;
                }
                // Opening a reply marks the message as read. It is saved before getNewMessages is
                // queried so the refreshed notification no longer counts this message.
                if(referencedMessage.getNewUnread())
                {
                    referencedMessage.setNewUnread(false);
                    m_MessageStore.update(referencedMessage);
                    m_NotificationManager.showMessageNotification(this, m_MessageStore.getNewMessages());
                }
                switch(getIntent().getAction())
                {
                    case "ReplyAll":
                        setTitle(getString(R.string.activity_message_reply_all));
                        m_EditTextSubject.setText(getString(R.string.message_subject_prefix_reply) + referencedMessage.getSubject());
                        // The sender, then the recipients other than the account's own address.
                        m_EditTo.addObject(AddressItem.from(referencedMessage.getFrom()));
                        for(Address item : referencedMessage.getRecipients())
                        {
                            // Both sides pass through m_UuidNormalizer before comparing, so the
                            // same id written in two forms still matches. Example: sender A with
                            // recipients self and B gives To = A, B. Objects.equals also copes
                            // with either side being null.
                            if(!Objects.equals(m_UuidNormalizer.normalize(m_AbaClikAccount.getRemoteUserId()), m_UuidNormalizer.normalize(item.getGuid())))
                            {
                                m_EditTo.addObject(AddressItem.from(item));
                            }
                        }
                        m_EditTextBody.requestFocus();
                        break;
                    case "Reply":
                        setTitle(getString(R.string.activity_message_reply));
                        m_EditTextSubject.setText(getString(R.string.message_subject_prefix_reply) + referencedMessage.getSubject());
                        m_EditTo.addObject(AddressItem.from(referencedMessage.getFrom()));
                        m_EditTextBody.requestFocus();
                        break;
                    // A forward prefills only the subject and no recipients, so focus goes to the
                    // To field.
                    case "ReplyForward":
                        setTitle(getString(R.string.activity_message_forward));
                        m_EditTextSubject.setText(getString(R.string.message_subject_prefix_forward) + referencedMessage.getSubject());
                        m_EditTo.requestFocus();
                        break;
                    default:
                        finishWithError("Unknown action " + getIntent().getAction());
                        return;
                }
                break;
            }
            case "Task":
            {
                Task referencedTask = m_TaskStore.load(m_ReferencedInboxItem.Id);
                if(referencedTask == null)
                {
                    finishWithError("Referenced task not found");
                    return;
                }
                // For every task action the task's sender is the only recipient and the To field
                // is disabled. Subject and body come from fixed string resources. The Accept body
                // is formatted with the task subject and the task account's username; Reject and
                // Complete use only the subject.
                switch(getIntent().getAction())
                {
                    case "Accept":
                        setTitle(getString(R.string.activity_task_accept));
                        m_EditTextSubject.setText(getString(R.string.task_subject_accepted));
                        m_EditTextBody.setText(String.format(getString(R.string.task_text_accepted), referencedTask.getSubject(), referencedTask.getAccount().getUsername()));
                        m_EditTo.addObject(AddressItem.from(referencedTask.getFrom()));
                        m_EditTo.setEnabled(false);
                        m_EditTextBody.requestFocus();
                        break;
                    case "Reject":
                        setTitle(getString(R.string.activity_task_reject));
                        m_EditTextSubject.setText(getString(R.string.task_subject_rejected));
                        m_EditTextBody.setText(String.format(getString(R.string.task_text_rejected), referencedTask.getSubject()));
                        m_EditTo.addObject(AddressItem.from(referencedTask.getFrom()));
                        m_EditTo.setEnabled(false);
                        m_EditTextBody.requestFocus();
                        break;
                    case "Complete":
                        setTitle(getString(R.string.activity_task_complete));
                        m_EditTextSubject.setText(getString(R.string.task_subject_completed));
                        m_EditTextBody.setText(String.format(getString(R.string.task_text_completed), referencedTask.getSubject()));
                        m_EditTo.addObject(AddressItem.from(referencedTask.getFrom()));
                        m_EditTo.setEnabled(false);
                        m_EditTextBody.requestFocus();
                        break;
                }
                break;
            }
            default:
                finishWithError("Unknown message type");
                break;
        }
    }

    /**
     * Replaces any earlier recipient view, so repeated calls leave exactly one in m_LayoutTo. It
     * is added full width and wraps its content height.
     */
    @Override
    void initAddressCompletionTextView(AddressCompletionTextView addressCompletionTextView)
    {
        if(m_EditTo != null)
        {
            m_LayoutTo.removeView(m_EditTo);
        }
        m_EditTo = addressCompletionTextView;
        m_LayoutTo.addView(m_EditTo, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Passing null as the account name means no account is preselected. The result is whether the
     * account spinner could be set up for creating inbox messages.
     */
    private boolean initEditorEmpty(Bundle savedInstanceState)
    {
        return initSpinnerAccount(null, m_LayoutAccount, m_Spinner_Account, SelfServiceFunction.inboxMessagesCreate);
    }

    /**
     * Only a recipient is required, so an empty subject or body passes this check.
     */
    @Override
    protected boolean validate()
    {
        if(m_EditTo.getObjects().isEmpty())
        {
            WidgetUtil.showError(this, getString(R.string.validation_error_missing_recipient));
            return false;
        }
        return true;
    }

    /**
     * Builds the request for the current action, stores it as a MessagingOutboxItem and, for task
     * actions, removes the handled task locally.
     */
    @Override
    protected void insertOutboxItem()
    {
        String item = null;
        String command = null;
        Integer mandantId = getAbaCliKAccount().getMandant();
        // The account's mandant must be present. Guava's Verify throws a VerifyException when it
        // is null, before anything is built or stored.
        Verify.verifyNotNull(mandantId);
        // For new messages this random id is also the outbox item id; replies and forwards pass it
        // to the builder, while task actions do not use it.
        String uuid = UUID.randomUUID().toString();
        RequestDataWithAttachments requestData = null;
        boolean completeTaskLocally = false;

        List<String> to = new ArrayList<>();
        // Recipients are sent as their guid values, in the order of the chips in the field.
        for(AddressItem item2 : m_EditTo.getObjects())
        {
            to.add(item2.guid);
        }
        // Same test as in onCreate. isBlank covers a null action, and because the || operators
        // stop at the first true value, isExternalMailIntent only ever sees a non-blank action.
        if(StringUtil.isBlank(getIntent().getAction()) || Intent.ACTION_VIEW.equals(getIntent().getAction()) || isExternalMailIntent())
        {
            // Message new
            item = uuid;
            command = "new_message";

            // Subject and body are converted from null to empty and then trimmed before they go
            // into the request.
            requestData = m_RequestBuilder.buildNewMessage(mandantId, Strings.nullToEmpty(m_EditTextSubject.getText().toString()).trim(),
                                                           Strings.nullToEmpty(m_EditTextBody.getText().toString()).trim(), uuid, m_CheckBoxReceipt.isChecked(), true, to,
                                                           getUriAttachments());
        }
        else
        {
            // Message reply, forward, complete, accept, reject
            mandantId = m_ReferencedInboxItem.mandant;
            // Responses point at the server-side id of the referenced item, and the mandant of the
            // referenced item replaces the account's mandant.
            item = m_ReferencedInboxItem.idOnServer;
            switch(getIntent().getAction())
            {
                // ReplyAll and Reply send the same "reply" command; they differ only in the
                // recipients the form was prefilled with.
                case "ReplyAll":
                case "Reply":
                {
                    command = "reply";
                    requestData = m_RequestBuilder.buildReply(mandantId, m_ReferencedInboxItem.idOnServer, Strings.nullToEmpty(m_EditTextSubject.getText().toString()).trim(),
                                                              Strings.nullToEmpty(m_EditTextBody.getText().toString()).trim(), uuid, m_CheckBoxReceipt.isChecked(), true,
                                                              new Date(), to, getUriAttachments());
                    break;
                }
                case "ReplyForward":
                {
                    command = "forward";
                    requestData = m_RequestBuilder.buildForward(mandantId, m_ReferencedInboxItem.idOnServer, Strings.nullToEmpty(m_EditTextSubject.getText().toString()).trim(),
                                                                Strings.nullToEmpty(m_EditTextBody.getText().toString()).trim(), uuid, m_CheckBoxReceipt.isChecked(), true,
                                                                new Date(), to, getUriAttachments());
                    break;
                }
                case "Accept":
                {
                    command = "accept";
                    // Accept, Reject and Complete all close the task, so the local copy is removed
                    // after queuing.
                    completeTaskLocally = true;
                    requestData = m_RequestBuilder.buildAccept(mandantId, m_ReferencedInboxItem.idOnServer, Strings.nullToEmpty(m_EditTextSubject.getText().toString()).trim(),
                                                               Strings.nullToEmpty(m_EditTextBody.getText().toString()).trim(), m_CheckBoxReceipt.isChecked(), true, new Date(), to,
                                                               getUriAttachments());
                    break;
                }
                case "Reject":
                {
                    command = "reject";
                    completeTaskLocally = true;
                    requestData = m_RequestBuilder.buildReject(mandantId, m_ReferencedInboxItem.idOnServer, Strings.nullToEmpty(m_EditTextSubject.getText().toString()).trim(),
                                                               Strings.nullToEmpty(m_EditTextBody.getText().toString()).trim(), m_CheckBoxReceipt.isChecked(), true, new Date(), to,
                                                               getUriAttachments());
                    break;
                }
                case "Complete":
                {
                    command = "complete";
                    completeTaskLocally = true;
                    requestData = m_RequestBuilder.buildComplete(mandantId, m_ReferencedInboxItem.idOnServer,
                                                                 Strings.nullToEmpty(m_EditTextSubject.getText().toString()).trim(),
                                                                 Strings.nullToEmpty(m_EditTextBody.getText().toString()).trim(), m_CheckBoxReceipt.isChecked(), true, new Date(),
                                                                 to, getUriAttachments());
                    break;
                }
                default:
                    // An unknown action shows an error and returns before any outbox item is
                    // created.
                    WidgetUtil.showError(this, "Unknown action" + getIntent().getAction());
                    return;
            }
        }
        MessagingOutboxItem _item = new MessagingOutboxItem();
        _item.setAccount(getAbaCliKAccount());
        _item.setMandant(mandantId);
        // The request object is stored as its Gson JSON text, together with the command and item
        // id that describe it.
        _item.setResponseData(m_Gson.toJson(requestData));
        _item.setItem(item);
        _item.setCommand(command);

        // The task is deleted only after this insert returns, so an exception here leaves the
        // local task in place.
        m_OutboxStore.insert(_item);

        // completeTaskLocally is set only by task actions; the null check covers the new-message
        // path, where no item is referenced.
        if(completeTaskLocally && m_ReferencedInboxItem != null)
        {
            switch(m_ReferencedInboxItem.Type)
            {
                case "Task":
                {
                    // The task is reloaded by its local Id. If it is already gone, nothing is
                    // deleted and no error is shown.
                    Task referencedTask = m_TaskStore.load(m_ReferencedInboxItem.Id);
                    if(referencedTask != null)
                    {
                        m_TaskStore.delete(referencedTask);
                    }
                    break;
                }
                default:
                    // At this point the outbox item has already been inserted; only the local
                    // clean-up is skipped.
                    WidgetUtil.showError(this, "Unknown type" + getIntent().getAction());
                    break;
            }
        }
    }

    /**
     * Handle Intent sent from external Application.
     *
     */
    private void handleMailIntent()
    {
        // Fills the new-message form from the standard Intent extras that another app sends with a
        // mail request.
        setTitle(getResources().getString(R.string.activity_message_new));
        Intent intent = getIntent();
        String[] recipients = intent.getStringArrayExtra(Intent.EXTRA_EMAIL);
        String subject = intent.getStringExtra(Intent.EXTRA_SUBJECT);
        CharSequence text = intent.getCharSequenceExtra(Intent.EXTRA_TEXT);
        ArrayList<Parcelable> files = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);

        // Attachments
        if(files != null && !files.isEmpty())
        {
            // Attached streams are not taken over; the error is shown and the remaining fields are
            // still filled.
            WidgetUtil.showError(this, "Attachments not supported yet.");
        }

        // Recipients
        if(recipients != null && recipients.length > 0)
        {
            // Only the first address is used, as plain text in the recipient field. Example: two
            // addresses in EXTRA_EMAIL put only the first one in the form.
            m_EditTo.setText(recipients[0]);
        }

        // Subject
        m_EditTextSubject.setText(subject);

        // Body
        if(text != null && text.length() > 0)
        {
            m_EditTextBody.setText(text.toString());
        }

        // Focus
        if(recipients == null || recipients.length == 0)
        {
            // Focus goes to the first field that is still empty: recipient, then subject,
            // otherwise the body.
            m_EditTo.requestFocus();
        }
        else
        {
            if(Strings.isNullOrEmpty(subject))
            {
                m_EditTextSubject.requestFocus();
            }
            else
            {
                m_EditTextBody.requestFocus();
            }
        }
    }

    /**
     * Calls equals on the action, so the action must be non-null. Both callers check that before
     * calling this method.
     */
    private boolean isExternalMailIntent()
    {
        return getIntent().getAction().equals(Intent.ACTION_SEND_MULTIPLE) || getIntent().getAction().equals(Intent.ACTION_SENDTO);
    }

}
