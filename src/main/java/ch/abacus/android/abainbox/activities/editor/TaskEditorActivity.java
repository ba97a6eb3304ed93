/*
 * Screen for writing a new task and queueing it in the outbox for sending. onCreate sets up the
 * date pickers, the responsibility spinner, the account spinner and attachments, then adds
 * recipients taken from a deep link. initAddressCompletionTextView installs the recipient field,
 * and its token listener shows the responsibility choice only while there is more than one
 * recipient. validate requires at least one recipient. insertOutboxItem turns the form into a
 * RequestDataNewTask, serializes it with Gson and stores it as a "new_task" outbox item.
 */
package ch.abacus.android.abainbox.activities.editor;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import butterknife.BindView;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abainbox.data.Address;
import ch.abacus.android.abainbox.data.MessagingOutboxItem;
import ch.abacus.android.abainbox.services.sync.requestdata.RequestDataNewTask;
import ch.abacus.android.abainbox.store.MessagingOutboxItemStore;
import ch.abacus.android.abainbox.util.Constants;
import ch.abacus.android.abainbox.util.RequestBuilder;
import ch.abacus.android.abainbox.util.SelfServiceFunction;
import ch.abacus.android.abainbox.util.WidgetUtil;
import ch.abacus.android.lib.annotation.InjectContent;

import com.google.common.base.Strings;
import com.google.common.base.Verify;
import com.google.gson.Gson;
import com.tokenautocomplete.TokenCompleteTextView;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;

import javax.inject.Inject;

@InjectContent(R.layout.activity_task_editor)
public class TaskEditorActivity extends AbstractEditorActivity {

    @Inject
    Gson m_Gson;
    @Inject
    MessagingOutboxItemStore m_OutboxStore;
    @Inject
    RequestBuilder m_RequestBuilder;

    @BindView(R.id.task_editor_layout_account)
    ViewGroup m_LayoutAccount;
    @BindView(R.id.task_editor_spinner_account)
    Spinner m_Spinner_Account;
    @BindView(R.id.task_editor_edittext_subject)
    EditText m_EditTextSubject;
    @BindView(R.id.task_editor_checkbox_receipt)
    CheckBox m_CheckBoxReceipt;
    @BindView(R.id.task_editor_layout_responsibility)
    ViewGroup m_LayoutResponsibility;
    @BindView(R.id.task_editor_spinner_responsibility)
    Spinner m_Spinner_Responsibility;
    @BindView(R.id.task_editor_layout_due_date)
    ViewGroup m_LayoutDueDate;
    @BindView(R.id.task_editor_edittext_due_date)
    EditText m_EditTextDueDate;
    @BindView(R.id.task_editor_layout_start_date)
    ViewGroup m_LayoutStartDate;
    @BindView(R.id.task_editor_edittext_start_date)
    EditText m_EditTextStartDate;
    @BindView(R.id.task_editor_layout_attachments)
    ViewGroup m_LayoutAttachments;
    @BindView(R.id.task_editor_layout_to)
    ViewGroup m_LayoutTo;
    @BindView(R.id.task_editor_edittext_body)
    EditText m_EditTextBody;

    /**
     * Not bound from the layout but set by initAddressCompletionTextView, so it is null until that
     * runs, while the deep-link step, validate and insertOutboxItem all dereference it.
     */
    AddressCompletionTextView m_EditTo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        WidgetUtil.initDatePickerDialog(m_EditTextDueDate);

        WidgetUtil.initDatePickerDialog(m_EditTextStartDate);

        // Position 0 means all recipients and position 1 a single recipient; insertOutboxItem
        // depends on index 1 meaning single responsibility.
        List<String> responsibility = new ArrayList<>();
        responsibility.add(getString(R.string.task_responsibility_all_recipients));
        responsibility.add(getString(R.string.task_responsibility_single_recipient));
        ArrayAdapter<String> responsibility_adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, responsibility);
        m_Spinner_Responsibility.setAdapter(responsibility_adapter);
        m_Spinner_Responsibility.setSelection(0);
        // Stays hidden until a second recipient is added, since the choice only matters for
        // several recipients.
        m_LayoutResponsibility.setVisibility(View.GONE);

        // If account setup reports failure, onCreate stops here, so attachments and the deep-link
        // recipients are never set up.
        if (!initSpinnerAccount(null, m_LayoutAccount, m_Spinner_Account, SelfServiceFunction.inboxTasksCreate)) {
            return;
        }

        initAttachmentsLayout(m_LayoutAttachments);

        { //Intent deep linking
            String linkDataString = getIntent().getDataString();
            // getDataString is null when the launching intent carries no data URI, as in a normal
            // launch.
            if (linkDataString != null) {
                String link = linkDataString.toString();
                Matcher m_NewTask = Constants.DEEP_LINK_NEW_TASK.matcher(link);
                // matches() requires the whole link to fit the pattern, and its first group is the
                // key passed to the address store. Each loaded address becomes a recipient token,
                // which also fires the token listener.
                if (m_NewTask.matches()) {
                    List<Address> addresses = m_AddressStore.load(m_AbaClikAccount, m_NewTask.group(1));
                    for (Address address : addresses) {
                        m_EditTo.addObject(AddressItem.from(address));
                        m_EditTextSubject.requestFocus();
                    }
                }
            }
        }

    }


    @Override
    void initAddressCompletionTextView(AddressCompletionTextView addrCompl) {
        // Removes any earlier recipient field so that repeated calls leave exactly one in the
        // layout.
        if (m_EditTo != null) {
            m_LayoutTo.removeView(m_EditTo);
        }
        m_EditTo = addrCompl;
        m_LayoutTo.addView(m_EditTo, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        m_EditTo.setTokenListener(new TokenCompleteTextView.TokenListener<AddressItem>() {
            @Override
            public void onTokenAdded(AddressItem addressItem) {
                setSpinnerResponsibilityVisible();
            }

            @Override
            public void onTokenRemoved(AddressItem addressItem) {
                setSpinnerResponsibilityVisible();
            }
        });
    }

    /**
     * Resets the selection on every change. For example, removing the second of two recipients
     * hides the choice and returns it to "all recipients", and adding a third recipient also
     * clears an earlier "single" pick.
     */
    private void setSpinnerResponsibilityVisible() {
        if (m_EditTo.getObjects().size() > 1) {
            m_LayoutResponsibility.setVisibility(View.VISIBLE);
        } else {
            m_LayoutResponsibility.setVisibility(View.GONE);
        }
        m_Spinner_Responsibility.setSelection(0);
    }

    @Override
    protected boolean validate() {
        // The only check made is for a recipient; the subject, body and both dates may be left
        // empty.
        if (m_EditTo.getObjects().isEmpty()) {
            WidgetUtil.showError(this, getString(R.string.validation_error_missing_recipient));
            return false;
        }

        return true;
    }

    @Override
    protected void insertOutboxItem() {
        final Integer mandant = getAbaCliKAccount().getMandant();
        // Throws when the account has no mandant, so no outbox row is written without one.
        Verify.verifyNotNull(mandant);
        // One random UUID names the item both inside the request and on the outbox row, which ties
        // the two together.
        final String item = UUID.randomUUID().toString();
        List<String> targetGuids = new ArrayList<>();
        for (AddressItem addressItem : m_EditTo.getObjects()) {
            targetGuids.add(addressItem.guid);
        }
        // True only when the choice is visible and set to index 1. With two recipients and
        // "single" selected it is true; with one recipient the layout is hidden, so the result is
        // false.
        final boolean isSingleResponsible = m_LayoutResponsibility.getVisibility() == View.VISIBLE && m_Spinner_Responsibility.getSelectedItemPosition() == 1;
        RequestDataNewTask requestDataNewTask = m_RequestBuilder.buildNewTask(mandant,
                Strings.nullToEmpty(m_EditTextSubject.getText().toString()).trim(),
                Strings.nullToEmpty(m_EditTextBody.getText().toString()).trim(),
                item,
                WidgetUtil.readAsDate(m_EditTextStartDate),
                WidgetUtil.readAsDate(m_EditTextDueDate),
                isSingleResponsible,
                m_CheckBoxReceipt.isChecked(),
                true,
                targetGuids,
                getUriAttachments());

        MessagingOutboxItem o = new MessagingOutboxItem();
        o.setAccount(getAbaCliKAccount());
        o.setMandant(mandant);
        // The Gson JSON of the whole request is the payload stored on the outbox row.
        o.setResponseData(m_Gson.toJson(requestDataNewTask));
        o.setItem(item);
        // The command string tags the row so it can be recognised as a new-task request.
        o.setCommand("new_task");
        m_OutboxStore.insert(o);
    }

}
