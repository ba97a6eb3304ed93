/*
 * Shows an absence request form that either enters a new request or shows an existing one
 * read-only, driving the FormActivity lifecycle with FormData. The two intent builders set the
 * extras that onPreBind reads to find the account and pick the mode: an approval id loads the
 * stored approval and hides the calendar and approver picker, otherwise an approval type is
 * required and an accept action is added that validates and saves. loadInitialData fills the form
 * from the loaded approval or from the calendar's selection. onSave builds the approval with
 * createApproval, stores it together with an outbox entry and requests a sync. The approver is
 * picked in AddressListActivity and written back into the form's "approver" value by
 * onApproverSelected.
 */
package ch.abacus.android.abainbox.activities.ess.absence;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.activity.ActivityUtils;
import ch.abacus.android.abaclik2.activity.base.AbaCliKActivity;
import ch.abacus.android.abaclik2.activity.base.FormActivity;
import ch.abacus.android.abaclik2.activity.base.ListActivity;
import ch.abacus.android.abaclik2.data.AbaCliKAccount;
import ch.abacus.android.abaclik2.data.Enumerator;
import ch.abacus.android.abaclik2.manager.AbaCliKAccountManager;
import ch.abacus.android.abaclik2.manager.AccountNotFoundException;
import ch.abacus.android.abaclik2.manager.EnumeratorManager;
import ch.abacus.android.abainbox.activities.ess.absence.form.FormData;
import ch.abacus.android.abainbox.data.Address;
import ch.abacus.android.abainbox.data.Approval;
import ch.abacus.android.abainbox.data.Approver;
import ch.abacus.android.abainbox.services.sync.InboxSyncApprovalsHandler;
import ch.abacus.android.abainbox.services.sync.InboxSyncMessagesHandler;
import ch.abacus.android.abainbox.services.sync.InboxSyncTasksHandler;
import ch.abacus.android.abainbox.services.sync.InboxUploadSyncHandler;
import ch.abacus.android.abainbox.store.AddressStore;
import ch.abacus.android.abainbox.store.ApprovalStore;
import ch.abacus.android.abainbox.util.ServerFeature;
import ch.abacus.android.abainbox.util.ViewUtil;
import ch.abacus.android.abainbox.util.WidgetUtil;
import ch.abacus.android.lib.annotation.InjectContent;
import ch.abacus.android.lib.annotation.OnActivityResult;
import ch.abacus.android.lib.calendar.CalendarDayToolTip;
import ch.abacus.android.lib.calendar.RangeCalendarView;
import ch.abacus.android.lib.calendar.RangeSelection;
import ch.abacus.android.lib.viewmodel.annotation.ProvidesAdapter;
import ch.abacus.android.lib.widget.ItemView;

import io.zerocopy.json.validator.SchemaViolation;

import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.UUID;

import javax.inject.Inject;

import org.json.JSONException;
import org.json.JSONObject;

@InjectContent(R.layout.activity_ess_absence)
public class EssAbsenceDetailsActivity extends FormActivity<FormData> {

    private static final String TAG = EssAbsenceDetailsActivity.class.getSimpleName();
    /**
     * Matched by the OnActivityResult annotation on onApproverSelected, which receives the result
     * of the address picker started from the spinner adapter.
     */
    private static final int REQUEST_SELECT_APPROVER = 1;
    /**
     * Extra keys are prefixed with the class's simple name so they do not clash with extras of
     * other activities.
     */
    private static final String EXTRA_APPROVAL_ID = TAG + ":approvalId";
    private static final String EXTRA_APPROVAL_TYPE = TAG + ":approvalType";
    private static final String EXTRA_ENUMERATOR_REMOTE_ID = TAG + ":enumeratorRemoteId";

    @Inject
    ApprovalStore approvalStore;

    @Inject
    AddressStore addressStore;

    @SuppressWarnings("WeakerAccess")
    @Inject
    AbaCliKAccountManager accountManager;

    @Inject
    EnumeratorManager enumeratorManager;

    /**
     * Set only in entry mode and only when a remote id extra was passed; while null, validate
     * applies no comment rule and createApproval sets no approval type code.
     */
    private Enumerator enumerator;

    /**
     * Resolved in onPreBind from the account name extra and never null afterwards, since a missing
     * account aborts onPreBind.
     */
    private AbaCliKAccount account;
    /**
     * Non-null only in view mode; loadInitialData, onFormDataSet, onSave and getApproverOfDecision
     * all branch on or read it.
     */
    private Approval approval;
    private Approval.BuiltInType approvalType;
    @BindView(R.id.range_calendar_view)
    RangeCalendarView rangeCalendarView;
    @BindView(R.id.approver_address_spinner)
    ItemView approverAddressSpinner;

    @BindView(R.id.approver_decision_row)
    LinearLayout approverDecisionRow;

    @BindView(R.id.approver_decision)
    TextView approverDecisionText;

    public EssAbsenceDetailsActivity() {
        super(FormData.class, SaveMode.CONFIRM_DOUBLE_BACK);
    }

    /**
     * A null approvalType leaves the type extra out, which makes onPreBind throw
     * UnsupportedOperationException; the account name goes under the literal "AccountName" key
     * that onPreBind reads back.
     */
    public static Intent getCreateIntent(Context context,
                                         Approval.BuiltInType approvalType,
                                         String title,
                                         String remoteId,
                                         String accountName) {
        Intent intent = new Intent(context, EssAbsenceDetailsActivity.class);
        if (approvalType != null) {
            intent.putExtra(EXTRA_APPROVAL_TYPE, approvalType);
        }
        intent.putExtra(ActivityUtils.EXTRA_THEME, R.style.activityTheme_section_ess);
        intent.putExtra(AbaCliKActivity.EXTRA_TITLE, title);
        intent.putExtra(EXTRA_ENUMERATOR_REMOTE_ID, remoteId);
        intent.putExtra("AccountName", accountName);
        return intent;
    }

    /**
     * Carries the approval id but no type or enumerator id, so onPreBind takes the view branch;
     * approval must be non-null.
     */
    public static Intent getEditIntent(Context context, Approval approval, String accountName, String title) {
        Intent intent = new Intent(context, EssAbsenceDetailsActivity.class);
        intent.putExtra(EXTRA_APPROVAL_ID, approval.getApprovalId());
        intent.putExtra(ActivityUtils.EXTRA_THEME, R.style.activityTheme_section_ess);
        intent.putExtra(AbaCliKActivity.EXTRA_TITLE, title);
        intent.putExtra("AccountName", accountName);
        return intent;
    }

    @Override
    protected void onPreBind(Bundle savedInstanceState) {
        super.onPreBind(savedInstanceState);
        String accountName = getIntent().getStringExtra("AccountName");
        account = accountManager.loadBySystemAccountName(accountName);
        // The screen cannot work without an account, so start-up fails here instead of at the
        // first store call.
        if (account == null) {
            throw new IllegalStateException("Cannot find account");
        }
        String approvalId = getIntent().getStringExtra(EXTRA_APPROVAL_ID);
        // A present approval id alone selects view mode; the layout switches from the calendar and
        // picker to the decision row.
        if (approvalId != null) {
            //the absence is being viewed, not entered.
            rangeCalendarView.setVisibility(View.GONE);
            approverAddressSpinner.setVisibility(View.GONE);
            approverDecisionRow.setVisibility(View.VISIBLE);
            approverDecisionText.setMovementMethod(new ScrollingMovementMethod());
            approverDecisionText.setVisibility(View.VISIBLE);
            // Loaded here because loadInitialData and onFormDataSet read the field after binding.
            approval = approvalStore.load(account, approvalId);
        }
        else {
            if (!getIntent().hasExtra(EXTRA_APPROVAL_TYPE)) {
                throw new UnsupportedOperationException("Missing approval type");
            }
            approvalType = (Approval.BuiltInType) getIntent().getSerializableExtra(EXTRA_APPROVAL_TYPE);
            // The server feature defaults to false when absent; only when it is true is the
            // approver picker hidden.
            boolean shouldAddressBeMandatory = accountManager.getFeature(account, ServerFeature.ProjSupportAbsencesOrganization, Boolean.FALSE);
            if (shouldAddressBeMandatory) {
                approverAddressSpinner.setVisibility(View.GONE);
            }

            String enumeratorRemoteId = getIntent().getStringExtra(EXTRA_ENUMERATOR_REMOTE_ID);
            if (enumeratorRemoteId != null) {
                enumerator = enumeratorManager.loadByRemoteId(
                        account.getId(),
                        enumeratorRemoteId,
                        Enumerator.Type.ABSENCE_TYPE);
            }
            rangeCalendarView.setEventType(CalendarDayToolTip.EventType.ALL_EVENT_TYPES);

            // The accept action is added only in entry mode, so a viewed approval has no save
            // action from here.
            getOptionsActionMap().appendAction(
                    R.drawable.ic_action_accept,
                    R.string.action_accept,
                    new Runnable() {
                        @Override
                        public void run() {
                            // validate stops after a missing range or a missing required comment,
                            // so the list holds at most one violation; an empty list saves and
                            // finishes.
                            List<SchemaViolation> violations = new ArrayList<>();
                            validate(getInput(null), violations);
                            if (violations.isEmpty()) {
                                saveAndFinish();
                            }
                            else {
                                showValidationMessage(EssAbsenceDetailsActivity.this, account.getId(), violations);
                            }
                        }
                    });
        }
    }

    @Override
    protected FormData loadDefaultData() {
        // Default data takes the calendar's current selection, matching the entry-mode initial
        // data.
        FormData defaultData = new FormData();
        defaultData.calendarRangeSelection = rangeCalendarView.getRangeSelection();
        return defaultData;
    }

    @Override
    protected FormData loadInitialData() {
        FormData initialData = new FormData();
        if (approval == null) {
            initialData.approver = null;
            initialData.calendarRangeSelection = rangeCalendarView.getRangeSelection();
        }
        else {
            // Copies the stored dates, times and half-day flags into a new selection and pushes it
            // to the hidden calendar as well.
            initialData.calendarRangeSelection = new RangeSelection();
            initialData.calendarRangeSelection.setStartDate(approval.getStartDate());
            initialData.calendarRangeSelection.setEndDate(approval.getEndDate());
            initialData.calendarRangeSelection.setStartTime(approval.getStartTime());
            initialData.calendarRangeSelection.setEndTime(approval.getEndTime());
            initialData.calendarRangeSelection.setStartDateHalfDay(approval.getStartHalfDay());
            initialData.calendarRangeSelection.setEndDateHalfDay(approval.getEndHalfDay());

            try {
                rangeCalendarView.setRangeSelection(initialData.calendarRangeSelection);
            }
            catch (IllegalArgumentException e) {
                Log.e(TAG, "Date out of bounds", e);
            }

            List<Approver> approvers = approval.getApprovers();
            // The first listed approver becomes the form's approver, whatever its decision.
            if (!approvers.isEmpty()) {
                Approver approver = approvers.get(0);
                initialData.approver = approver;
            }

            Approver approver = null;
            // The approval state selects which decision string to look for, for example APPROVED
            // looks for an approver whose decision is "approved", and that approver's address name
            // goes into the localized status text; any other state leaves the approver null and
            // approverReadOnly unset.
            switch (approval.getApprovalStateEnum()) {
                case UNCONFIRMED:
                    approver = getApproverOfDecision("none");
                    initialData.approverReadOnly = getString(R.string.absence_state_assigned_to, getApproverAddress(approver));
                    break;
                case APPROVED:
                    approver = getApproverOfDecision("approved");
                    initialData.approverReadOnly = getString(R.string.absence_state_approved_by, getApproverAddress(approver));
                    break;
                case DENIED:
                    approver = getApproverOfDecision("denied");
                    initialData.approverReadOnly = getString(R.string.absence_state_denied_by, getApproverAddress(approver));
                    break;
            }
            // The decision text view is shown only for a non-empty decision text and hidden
            // otherwise, including when no approver matched.
            String approverDecision = approver == null ? null : approver.getDecisionText();
            if (approverDecision != null && !approverDecision.isEmpty()) {
                initialData.approverDecision = approverDecision;
                approverDecisionText.setVisibility(View.VISIBLE);
            }
            else {
                approverDecisionText.setVisibility(View.GONE);
            }

            initialData.comment = approval.getText();
        }
        return initialData;
    }

    @Override
    protected void onFormDataSet(FormData form) {
        // Only a loaded approval with a database id makes the form read-only; in entry mode
        // approval is null, so the form stays editable.
        boolean isReadonly = approval != null && approval.getId() != null;
        setEditable(!isReadonly);
    }

    @Override
    protected void onSave(FormData form) {
        // Saving happens only in entry mode; the local variable shadows the field, which stays
        // null.
        if (approval == null) {
            Approval approval = createApproval(form);
            approvalStore.insertApprovalAndOutbox(approval);
            // The approval is already stored when sync is requested, so a missing account only
            // shows the error and the request stays in the outbox.
            try {
                accountManager.requestSync(this,
                        account,
                        InboxUploadSyncHandler.class,
                        InboxSyncMessagesHandler.class,
                        InboxSyncTasksHandler.class,
                        InboxSyncApprovalsHandler.class);

            }
            catch (AccountNotFoundException e) {
                WidgetUtil.showException(this, e);
            }
        }
    }

    private Approval createApproval(FormData form) {
        // onSave calls this only while the field is null, so a new Approval is created here every
        // time.
        Approval approval = this.approval == null ? new Approval() : this.approval;
        approval.setApprovalType(approvalType);
        // A new approval has no database id, so it gets a random UUID as approval id, the account,
        // the state "none" and no revoke right; the type code is parsed from the enumerator's
        // remote id.
        if (approval.getId() == null) {
            approval.setApprovalId(UUID.randomUUID().toString());
            approval.setAccount(account);
            if (enumerator != null) {
                approval.setApprovalTypeCode(Long.parseLong(enumerator.getRemoteId()));
            }
            approval.setApprovalState("none");
            approval.setCanRevoke(Boolean.FALSE);
        }

        // Dates are read from the calendar view itself rather than from the form data; a null
        // selection leaves all date fields unset.
        RangeSelection rangeSelection = rangeCalendarView.getRangeSelection();
        if (rangeSelection != null) {
            approval.setStartDate(rangeSelection.getStartDate());
            approval.setEndDate(rangeSelection.getEndDate());
            approval.setStartTime(rangeSelection.getStartTime());
            approval.setEndTime(rangeSelection.getEndTime());
            approval.setStartHalfDay(rangeSelection.isStartDateHalfDay());
            approval.setEndHalfDay(rangeSelection.isEndDateHalfDay());
        }

        // A picked approver is appended to the approver list; with none picked the list is left as
        // it is.
        if (form.approver != null) {
            approval.getApproversMutable().add(form.approver);
        }
        // The sent date is the moment of saving.
        approval.setSentDate(new Date());
        approval.setText(form.comment);
        return approval;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The home button finishes directly with the back transition instead of going through
            // the form's save mode.
            case android.R.id.home:
                finish();
                ViewUtil.applyTransitionsGoBack(this);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Supplies the adapter for the approver spinner: clearing sets the form's approver to null,
     * and clicking opens the address list for the current account, whose result comes back in
     * onApproverSelected.
     */
    @ProvidesAdapter(forComponent = R.id.approver_address_spinner)
    public ApproverSpinnerAdapter makeAddressListAdapter() {
        ApproverSpinnerAdapter adapter = new ApproverSpinnerAdapter(this);
        adapter.setActionListener(new ApproverSpinnerAdapter.ItemActionListener() {
            @Override
            public void onClear(View view, Approver approver) {
                getFormAdapter().setCurrentValue("approver", null, true);
            }

            @Override
            public void onClick(View view, Approver approver) {
                Intent intent = AddressListActivity.getCreateIntent(
                        EssAbsenceDetailsActivity.this,
                        account.getName());
                intent.putExtra(ActivityUtils.EXTRA_TRANSITION_ENTER, R.anim.slide_activity_left_in);
                intent.putExtra(ActivityUtils.EXTRA_TRANSITION_LEAVE, R.anim.slide_activity_right_in);
                startActivityForResult(intent, REQUEST_SELECT_APPROVER);
            }

            @Override
            public boolean onLongClick(View view, Approver approver) {
                return false;
            }
        });
        return adapter;
    }

    @OnActivityResult(REQUEST_SELECT_APPROVER)
    public void onApproverSelected(int result, Intent data) {
        // A cancelled pick leaves the current approver unchanged; RESULT_OK without an address id
        // clears it.
        if (result == RESULT_OK) {
            Long addressId = (Long) data.getSerializableExtra(ListActivity.RESULT_SELECTED_ITEM);
            Approver approver = null;
            if (addressId != null) {
                // The approver is built from the picked address: full name as name, the address
                // guid as approver id, and the undecided decision "none" used for new approvals.
                Address address = addressStore.load(addressId.longValue());
                approver = new Approver();
                approver.setAccount(account);
                approver.setName(address.getFullName());
                approver.setApproverId(address.getGuid());
                approver.setDecision("none");
            }
            getFormAdapter().setCurrentValue("approver", approver, true);
        }
    }

    /**
     * Returns the first approver of the loaded approval whose decision string equals the verdict
     * exactly, or null if none does; it needs approval to be non-null, so it is used only in view
     * mode.
     */
    private Approver getApproverOfDecision(String decisionVerdict) {
        if (decisionVerdict == null) {
            return null;
        }
        List<Approver> approvers = approval.getApprovers();
        for (Approver approver : approvers) {
            String decision = approver.getDecision();
            if (decision != null && decision.equals(decisionVerdict)) {
                return approver;
            }
        }
        return null;
    }

    /**
     * Gives an empty string when there is no approver or no address is stored for its approver id;
     * otherwise the full name of the first matching address.
     */
    private String getApproverAddress(Approver approver) {
        if (approver == null) {
            return "";
        }
        List<Address> addresses = addressStore.load(account, approver.getApproverId());
        if (addresses == null || addresses.isEmpty()) {
            return "";
        }
        else {
            return addresses.get(0).getFullName();
        }
    }

    /**
     * Three checks in order: a selected range, a comment when the enumerator's schema requires
     * one, and the maximum duration; the first two return at once on failure.
     */
    private void validate(FormData form, List<SchemaViolation> violations) {
        RangeSelection rangeSelection = rangeCalendarView.getRangeSelection();
        if (rangeSelection == null) {
            SchemaViolation schemaViolation = new SchemaViolation();
            schemaViolation.nonLocalizedMessage(getString(R.string.validation_error_missing_absence_range));
            violations.add(schemaViolation);
            return;
        }

        JSONObject entrySchema = null;
        try {
            // Without an enumerator the constraints are "{}", so the entrySchema lookup throws and
            // entrySchema stays null, which turns off the comment check.
            JSONObject constraints = new JSONObject(this.enumerator == null ? "{}" : this.enumerator.getConstraints());
            entrySchema = constraints.getJSONObject("entrySchema").getJSONObject("properties");
        }
        catch (JSONException ignored) {
            //Properties may be empty..
        }
        try {
            // A comment is required only if the schema gives "comment" a "minLength" above zero; a
            // missing "comment" or "minLength" throws and is ignored, so no comment is required.
            boolean requiresTextualComment = entrySchema != null && entrySchema.getJSONObject("comment").getInt("minLength") > 0;
            if (requiresTextualComment && (form.comment == null || form.comment.length() == 0)) {
                SchemaViolation schemaViolation = new SchemaViolation();
                schemaViolation.nonLocalizedMessage(getString(R.string.validation_error_require_comment));
                violations.add(schemaViolation);
                return;
            }
        }
        catch (JSONException ignored) {
            //Properties may be empty..
        }


        Date startDate = rangeSelection.getStartDate();
        Date endDate = rangeSelection.getEndDate();
        // Counts both ends: a start and end two days apart give 2 + 1 = 3 days.
        long dayCount = getDayCount(startDate, endDate);
        // The limit depends on the start date's year only: a start in a leap year allows 366 days,
        // any other year 365.
        int maxAbsenceDayCount = getMaxDayCount(startDate);
        if (dayCount > maxAbsenceDayCount) {
            SchemaViolation schemaViolation = new SchemaViolation();
            schemaViolation.nonLocalizedMessage(getString(R.string.validation_error_maximum_absence_duration, maxAbsenceDayCount));
            violations.add(schemaViolation);
        }
    }


    /**
     * The millisecond difference is divided as a float and rounded, so a day lost or gained by a
     * daylight saving change still counts as a whole day, for example 47 hours gives 1.96, rounded
     * to 2, plus 1.
     */
    private long getDayCount(Date startDate, Date endDate) {
        // 86400000 ms per day
        return Math.round((endDate.getTime() - startDate.getTime()) / 86400000f) + 1;
    }

    private int getMaxDayCount(Date date) {
        // The calendar uses the default time zone and locale to decide which year the date falls
        // in.
        GregorianCalendar greg = new GregorianCalendar();
        greg.setTime(date);
        int year = greg.get(GregorianCalendar.YEAR);
        return greg.isLeapYear(year) ? 366 : 365;
    }

}
