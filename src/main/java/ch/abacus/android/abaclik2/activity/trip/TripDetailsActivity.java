/*
 * Shows a form for creating or editing a trip, and saves and syncs a trip whose status is NONE.
 * The create and edit intent builders carry either an account id or a trip id. onPreBind resolves
 * the trip id from saved state and then from the intent, and loads the trip and its account;
 * loadInitialData or loadDefaultData then fills the form. Whenever data is bound, or the project,
 * work package or country spinner changes, applyConstraints drops picks that no longer fit the
 * account and shows or hides dependent spinners. Accepting validates locally, then saveAndFinish
 * validates through the trip manager, asks for confirmation, saves and requests a trip sync.
 */
package ch.abacus.android.abaclik2.activity.trip;

import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import butterknife.OnClick;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.activity.ActivityUtils;
import ch.abacus.android.abaclik2.activity.base.FormActivity;
import ch.abacus.android.abaclik2.activity.base.ListActivity;
import ch.abacus.android.abaclik2.activity.enumeration.EnumeratorListActivity;
import ch.abacus.android.abaclik2.activity.enumeration.EnumeratorSpinnerAdapter;
import ch.abacus.android.abaclik2.activity.inbox.InboxActivity;
import ch.abacus.android.abaclik2.activity.item.filter.EnumeratorFilter;
import ch.abacus.android.abaclik2.barcode.Barcode;
import ch.abacus.android.abaclik2.barcode.BarcodeParser;
import ch.abacus.android.abaclik2.data.AbaCliKAccount;
import ch.abacus.android.abaclik2.data.Enumerator;
import ch.abacus.android.abaclik2.data.Trip;
import ch.abacus.android.abaclik2.manager.AbaCliKAccountManager;
import ch.abacus.android.abaclik2.manager.AccountNotFoundException;
import ch.abacus.android.abaclik2.manager.TripManager;
import ch.abacus.android.abaclik2.sync.base.SyncRequest;
import ch.abacus.android.abaclik2.util.TripAction;
import ch.abacus.android.abaclik2.util.TripActionUtils;
import ch.abacus.android.abaclik2.viewmodel.Resources;
import ch.abacus.android.abainbox.util.ServerFeature;
import ch.abacus.android.abainbox.util.UuidGenerator;
import ch.abacus.android.lib.annotation.InjectContent;
import ch.abacus.android.lib.annotation.OnActivityResult;
import ch.abacus.android.lib.barcode.activity.BarcodeActivity;
import ch.abacus.android.lib.calendar.RangeCalendarPicker;
import ch.abacus.android.lib.calendar.RangeSelection;
import ch.abacus.android.lib.util.CalendarUtils;
import ch.abacus.android.lib.util.DateUtils;
import ch.abacus.android.lib.util.StringUtils;
import ch.abacus.android.lib.viewmodel.annotation.ProvidesAdapter;
import ch.abacus.android.lib.viewmodel.forms.FormAdapter;
import ch.abacus.android.message.LogMessage;

import com.google.common.base.Verify;

import io.zerocopy.json.validator.SchemaViolation;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import javax.inject.Inject;

@InjectContent(R.layout.trip_details_activity)
public class TripDetailsActivity extends FormActivity<FormData> {
    /**
     * The fully qualified class name, which prefixes every extra and state key below, so they look
     * like "<class name>:tripId".
     */
    private static final String TAG = TripDetailsActivity.class.getName();

    /**
     * Used both to show the picker and to find it again after the screen is recreated, so a
     * listener can be attached to the existing fragment.
     */
    public static final String TAG_RANGE_CALENDAR_PICKER = "range_calendar_picker";

    protected static final String EXTRA_ACCOUNT_ID = TAG + ":accountId";
    protected static final String EXTRA_TRIP_ID = TAG + ":tripId";
    protected static final String EXTRA_NAME = TAG + ":name";
    protected static final String EXTRA_ACTION = TAG + ":action";
    protected static final String EXTRA_USE_UP_NAVIGATION = TAG + ":upNavigation";
    /**
     * Same string as EXTRA_TRIP_ID, but used as the key in the saved-state Bundle rather than in
     * the intent.
     */
    protected static final String STATE_TRIP_ID = TAG + ":tripId";

    /**
     * Loaded in onPreBind from accountId; saveAndFinish uses it to pick the system account for the
     * sync request.
     */
    private AbaCliKAccount account;
    /**
     * Taken from the intent for a new trip (-1 when the extra is absent) or from the loaded trip
     * when editing.
     */
    private long accountId;

    /**
     * Null means a new trip; it is written to saved state so a recreated screen reloads the same
     * trip.
     */
    private Long tripId;

    protected static final int REQUEST_SELECT_DEFAULT_TARIFF = 2;
    protected static final int REQUEST_SELECT_ENUMERATOR = 3;
    protected static final int REQUEST_SCAN_PROJECT = 4;

    @Inject
    AbaCliKAccountManager accountManager;

    @Inject
    BarcodeParser barcodeParser;

    @Inject
    TripActionUtils tripActionUtils;

    /**
     * Loaded in onPreBind and loaded again in loadInitialData, which always leaves it non-null;
     * applyConstraints and saveAndFinish read its status, so they rely on that having happened.
     */
    private Trip trip;

    @Inject
    TripManager tripManager;

    /**
     * Longest allowed trip in days; validate rejects an end later than the start plus this many
     * days.
     */
    private static final int MAXIMUM_DURATION = 180;

    @Inject
    UuidGenerator uuidGenerator;

    /**
     * Carries no trip id, so onPreBind takes the account id from these extras; name prefills the
     * new trip, and useUpNavigation turns on the stack rebuild in navigateUp.
     */
    public static Intent makeCreateIntent(Context context, long accountId, String name, boolean useUpNavigation) {
        Intent intent = new Intent(context, TripDetailsActivity.class);

        intent.putExtra(EXTRA_ACCOUNT_ID, accountId);
        intent.putExtra(EXTRA_ACTION, R.string.action_new);
        intent.putExtra(EXTRA_NAME, name);
        intent.putExtra(EXTRA_TITLE, R.string.activity_trip_details_new);
        intent.putExtra(EXTRA_USE_UP_NAVIGATION, useUpNavigation);

        return intent;
    }

    /**
     * Carries only the trip id; onPreBind derives the account id from the loaded trip.
     */
    public static Intent makeEditIntent(Context context, Trip trip) {
        Intent intent = new Intent(context, TripDetailsActivity.class);

        intent.putExtra(EXTRA_ACTION, R.string.action_edit);
        intent.putExtra(EXTRA_TRIP_ID, trip.getId());
        intent.putExtra(EXTRA_TITLE, R.string.activity_trip_details_edit);

        return intent;
    }

    public TripDetailsActivity() {
        // Registers FormData as the form model type for the base form screen.
        super(FormData.class, SaveMode.CONFIRM_DOUBLE_BACK);
    }

    @Override
    protected void onInit(FormData formData) {
        super.onInit(formData);

        // Clearing first keeps repeated onInit calls from appending a second accept action.
        getOptionsActionMap().clear();

        // The allowed actions decide editability: only EDIT_HEADER makes the form editable and
        // adds the accept action.
        java.util.Set<TripAction> actions = tripActionUtils.getActions(trip);

        boolean editable = actions.contains(TripAction.EDIT_HEADER);
        setEditable(editable);

        if (editable) {
            getOptionsActionMap().appendAction(R.drawable.ic_action_accept, R.string.action_accept, new Runnable() {
                @Override
                public void run() {
                    // Reads the values currently shown in the form, which may differ from the
                    // stored trip.
                    FormData data = getInput(null);

                    List<SchemaViolation> violations = new ArrayList<>();
                    validate(data, violations);

                    // saveAndFinish runs only when local validation produced no violations;
                    // otherwise the messages are shown and the screen stays open.
                    if (violations.isEmpty()) {
                        saveAndFinish();
                    } else {
                        // For a trip not yet loaded, null is passed as the account id.
                        showValidationMessage(TripDetailsActivity.this, trip != null ? trip.getAccountId() : null, violations);
                    }
                }
            });
        }

        // Tells the base screen the action map changed so the menu reflects the cleared or added
        // action.
        notifyOptionsActionMapChanged();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // putSerializable stores the boxed Long, so a null id for a new trip is kept as null.
        outState.putSerializable(STATE_TRIP_ID, tripId);
    }

    @Override
    protected void onPreBind(Bundle savedInstanceState) {
        super.onPreBind(savedInstanceState);

        // A picker shown before the screen was recreated may still be attached; it gets a new
        // listener bound to this instance.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(TAG_RANGE_CALENDAR_PICKER);

        if (fragment instanceof RangeCalendarPicker) {
            ((RangeCalendarPicker) fragment).setOnRangeCalendarListener(new RangeCalendarListener());
        }

        // Precedence is saved state first, then the intent extra, so a recreated screen keeps the
        // id it had.
        if (savedInstanceState != null) {
            tripId = (Long) savedInstanceState.getSerializable(STATE_TRIP_ID);
        }

        if (tripId == null) {
            tripId = (Long) getIntent().getSerializableExtra(EXTRA_TRIP_ID);
        }

        // New trip: account id from the intent, -1 if missing. Edit: account id from the loaded
        // trip; if no trip is found, the field keeps its default of 0.
        if (tripId == null) {
            accountId = getIntent().getLongExtra(EXTRA_ACCOUNT_ID, -1);
        } else {
            trip = daoSession.getTripDao().load(tripId);

            if (trip != null) {
                accountId = trip.getAccountId();
            }
        }

        account = accountManager.loadById(accountId);

        // The action extra defaults to new, and any value other than the edit string gets the new
        // title as well.
        int action = getIntent().getIntExtra(EXTRA_ACTION, R.string.action_new);

        switch (action) {
            case R.string.action_edit:
                setTitle(getString(R.string.activity_trip_details_edit));
                break;
            case R.string.action_new:
            default:
                setTitle(getString(R.string.activity_trip_details_new));
                break;
        }
    }

    /**
     * Reuses the loaded trip when there is one, so edits update the same entity; otherwise builds
     * an unsaved trip with a fresh remote id and status NONE. All form fields are copied over,
     * except that the default tariff is written only when one is chosen, so a cleared tariff keeps
     * the trip's previous value.
     */
    public Trip createTrip(FormData formData) {
        Trip trip = this.trip;

        if (trip == null) {
            trip = new Trip();
            trip.__setDaoSession(daoSession);
            trip.setRemoteId(uuidGenerator.generate());
            trip.setStatusEnum(Trip.Status.NONE);
        }

        trip.setAccount(formData.account);
        trip.setName(formData.name);
        trip.setDateFrom(formData.dateFrom);
        trip.setDateTo(formData.dateTo);
        trip.setDestinationCountry(formData.destinationCountry);
        trip.setDestinationLocality(formData.destinationLocality);
        trip.setDestinationZipCode(formData.destinationZipCode);

        Enumerator defaultTariff = formData.defaultTariff;
        if (defaultTariff != null)
        {
            trip.setDefaultTariff(defaultTariff);
        }

        trip.setDefaultProject(formData.defaultProject);
        trip.setDefaultWorkPackage(formData.defaultWorkPackage);
        trip.setDeleted(false);

        // A null id means the trip was never stored; only then are the tariff support flags taken
        // from the account's server features, with false when the feature is absent.
        if (trip.getId() == null) {
            trip.setSupportTariff(accountManager.getFeature(formData.account, ServerFeature.ProjSupportTripTariff, Boolean.FALSE));
            trip.setSupportTariffPerMeal(accountManager.getFeature(formData.account, ServerFeature.ProjSupportTripTariffPerMeal, Boolean.FALSE));
        }

        return trip;
    }

    /**
     * Defaults for a fresh form: the current account and a range built from today with hour and
     * minute 0, 0 to the following day with 23, 59, so the range spans two calendar days.
     */
    @Override
    protected FormData loadDefaultData() {
        FormData data = new FormData();

        data.account = accountManager.getCurrentAccount();

        Date date = CalendarUtils.getCalendar(new Date(), 0, 0).getTime();
        Date end = CalendarUtils.getCalendar(DateUtils.addDays(date, 1), 23, 59).getTime();

        data.dateFrom = date;
        data.dateTo = end;

        return data;
    }

    /**
     * Loads the trip by tripId. When none is found, it builds an unsaved trip named from the
     * intent extra and tied to accountId. It then copies the trip's fields into a new FormData.
     */
    @Override
    protected FormData loadInitialData() {
        FormData data = new FormData();
        trip = daoSession.getTripDao().load(tripId);

        if (trip == null) {
            trip = new Trip();
            trip.__setDaoSession(daoSession);
            trip.setRemoteId(uuidGenerator.generate());

            String initName = getIntent().getStringExtra(EXTRA_NAME);
            trip.setName(initName);
            trip.setStatusEnum(Trip.Status.NONE);
            trip.setAccountId(accountId);
            // -1 marks the absent account extra, giving a form with no account; any other id is
            // loaded from the account table.
            data.account = accountId != -1 ? daoSession.getAbaCliKAccountDao().load(accountId) : null;
        } else {
            data.account = trip.getAccount();
        }

        data.name = trip.getName();
        data.dateFrom = trip.getDateFrom();
        data.dateTo = trip.getDateTo();
        data.destinationCountry = trip.getDestinationCountry();
        data.destinationLocality = trip.getDestinationLocality();
        data.destinationZipCode = trip.getDestinationZipCode();
        data.defaultTariff = trip.getDefaultTariff();
        data.defaultProject = trip.getDefaultProject();
        data.defaultWorkPackage = trip.getDefaultWorkPackage();

        return data;
    }

    @Override
    protected void onFormDataSet(FormData data) {
        // Runs the constraints each time data is bound, so picks loaded from storage are checked
        // against the account too.
        applyConstraints(data);
    }

    @Override
    public void onChangesFinished(int viewId, Object value, boolean byUser) {
        super.onChangesFinished(viewId, value, byUser);

        // Reads the whole form after the base class has handled the change, because constraints
        // look at several fields at once.
        FormData data = getInput(null);

        // Only the spinners whose value affects other fields re-run the constraints; other changes
        // are left to the base class.
        switch (viewId) {
            case R.id.defaultProjectSpinner:
            case R.id.defaultWorkPackageSpinner:
            case R.id.destinationCountrySpinner:
                applyConstraints(data);
                break;

        }
    }

    @Override
    protected void onSave(FormData data) {

    }

    /**
     * Trims the form to values that fit the selected account and toggles dependent spinners, then
     * writes the result back in one step. Each of the project, tariff, work package and country
     * picks is cleared unless assignable in the account's context. The work package also needs a
     * visible spinner, a project, and a valid pairing with that project. A trip whose status is
     * not NONE ends read-only.
     */
    private void applyConstraints(FormData data) {
        if (data.defaultTariff != null) {
            Long id = data.defaultTariff.getAccountId();

            // A tariff whose account id differs from the form account, or any tariff with an
            // account id while no account is chosen, is cleared in the view without notification.
            if (id != null && (data.account == null || !id.equals(data.account.getId()))) {
                getFormAdapter().setCurrentValue(R.id.defaultTariffSpinner, null, false);
            }
        }

        // Without an account, no project can be kept.
        if (data.account == null) {
            data.defaultProject = null;
        }

        if (data.defaultProject != null && !itemManager.isAssignableInContextOf(data.defaultProject, data.account)) {
            data.defaultProject = null;
        }

        if (data.defaultTariff != null && !itemManager.isAssignableInContextOf(data.defaultTariff, data.account)) {
            data.defaultTariff = null;
        }

        if (data.defaultWorkPackage != null && !itemManager.isAssignableInContextOf(data.defaultWorkPackage, data.account)) {
            data.defaultWorkPackage = null;
        }

        if (data.destinationCountry != null && !itemManager.isAssignableInContextOf(data.destinationCountry, data.account)) {
            data.destinationCountry = null;
        }

        // Tariff spinner visibility follows the account's trip tariff feature, hidden when the
        // feature is absent.
        boolean shouldSupportTariff = accountManager.getFeature(data.account, ServerFeature.ProjSupportTripTariff, Boolean.FALSE);

        FormAdapter<FormData> formAdapter = getFormAdapter();
        formAdapter.setVisibility(shouldSupportTariff ? View.VISIBLE : View.GONE, R.id.defaultTariffSpinner);

        // The project is resolved through its links; the work package spinner shows only when the
        // resolved project has a remote id.
        Enumerator project = itemManager.resolveLinks(data.defaultProject, data.account);

        boolean showProject = data.account != null;
        boolean showPackage = showProject && project != null && project.getRemoteId() != null;

        getFormAdapter().setVisibility(showProject ? View.VISIBLE : View.GONE, R.id.defaultProjectSpinner);
        getFormAdapter().setVisibility(showPackage ? View.VISIBLE : View.GONE, R.id.defaultWorkPackageSpinner);

        // A work package survives only if its spinner is visible, an account and project are set,
        // and the item manager accepts it for that project; every other path clears it.
        if (data.defaultWorkPackage != null) {
            if (showPackage) {
                if (data.account != null) {
                    if (data.defaultProject == null) {
                        data.defaultWorkPackage = null;
                    } else {
                        if (!itemManager.isValidWorkPackage(data.account, data.defaultProject, data.defaultWorkPackage)) {
                            data.defaultWorkPackage = null;
                        }
                    }
                } else {
                    data.defaultWorkPackage = null;
                }
            } else {
                data.defaultWorkPackage = null;
            }
        }

        // Writes all adjusted values back at once, including the picks cleared above.
        getFormAdapter().setCurrentData(data, false);

        // Any status other than NONE locks the form, even when onInit had made it editable.
        if (trip.getStatusEnum() != Trip.Status.NONE) {
            getFormAdapter().setEditable(false);
        }
    }

    /**
     * Only a trip with status NONE is saved. This path returns false, so the screen stays open
     * while the confirmation is pending, and finish is called from the confirmation callback. For
     * any other status it returns true without saving.
     */
    @Override
    protected boolean saveAndFinish() {
        if (trip.getStatusEnum() == Trip.Status.NONE) {
            // Builds the trip from the form adapter's current data, not from the loaded entity
            // alone.
            final Trip trip = createTrip(getFormAdapter().getData());

            // A second validation by the trip manager, on top of the form checks in validate.
            List<SchemaViolation> violations = tripManager.validate(this, trip);

            if (violations.isEmpty()) {
                // Saving and syncing run only after the user confirms the upload prompt.
                executeActionYesNo(true, R.string.confirmation_upload_trip, new Runnable() {
                    @Override
                    public void run() {
                        try {
                            tripManager.save(trip, null);
                            // Syncs trips for the system account that belongs to the account
                            // loaded in onPreBind.
                            SyncRequest request = new SyncRequest(accountManager.getSystemAccount(account));
                            request.syncTrips();
                            accountManager.requestSync(TripDetailsActivity.this, request);
                            finish();
                        } catch (AccountNotFoundException e) {
                            logError("failed to save trip", e);
                        }
                    }
                });
            } else {
                showValidationMessage(TripDetailsActivity.this, trip.getAccountId(), violations);
            }

            return false;
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();

        // Home is consumed only when navigateUp rebuilt the stack; otherwise the base class
        // handles it.
        if (itemId == android.R.id.home && navigateUp()) {
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @OnActivityResult(REQUEST_SELECT_DEFAULT_TARIFF)
    public void onDefaultTariffSelected(int resultCode, Intent intent, Bundle extra) {
        switch (resultCode) {
            case RESULT_OK:
                // A successful result without a selected id makes Verify throw instead of setting
                // a null tariff.
                Long id = EnumeratorListActivity.getSelectedId(intent);
                Verify.verifyNotNull(id);
                getFormAdapter().setCurrentValue(R.id.defaultTariffSpinner, daoSession.getEnumeratorDao().load(id), true);
                break;
        }
    }

    @OnActivityResult(REQUEST_SELECT_ENUMERATOR)
    public void onEnumeratorSelected(int resultCode, Intent data, Bundle extra) {
        switch (resultCode) {
            case RESULT_OK:
                Long id = EnumeratorListActivity.getSelectedId(data);
                Enumerator enumerator = daoSession.getEnumeratorDao().load(id);
                // The view id comes from the bundle that EnumerationActionListener passed when
                // opening the list, so the result lands in the spinner that asked; 0 if it is
                // missing.
                selectEnumerator(extra.getInt("itemViewId", 0), enumerator, true);
                break;
        }
    }

    @OnActivityResult(REQUEST_SCAN_PROJECT)
    public void onScannedProject(int resultCode, Intent data) {
        String barcodeText;

        switch (resultCode) {
            case RESULT_OK:
                // A missing barcode text or a barcode that matches no project leaves the form
                // unchanged.
                barcodeText = data.getStringExtra(BarcodeActivity.EXTRA_BARCODE);

                if (barcodeText == null) {
                    return;
                }

                Enumerator project = findScannedProject(barcodeText);

                if (project != null) {
                    selectEnumerator(R.id.defaultProjectSpinner, project, true);
                }
                break;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        focusContentView();
    }

    /**
     * Parse errors are logged with Log.wtf and give null, as does a barcode without a project id;
     * otherwise the project is looked up by barcode within the form's current account.
     */
    protected Enumerator findScannedProject(String barcodeText) {
        Barcode barcode;

        try {
            barcode = barcodeParser.parse(barcodeText);
        } catch (IOException | URISyntaxException e) {
            Log.wtf(TAG, e);
            return null;
        }

        if (barcode == null || barcode.projectId == null) {
            return null;
        }

        FormData formData = getInput(null);
        return itemManager.getEnumeratorByBarcode(formData.account, barcode.projectId, Enumerator.Type.PROJECT);
    }

    protected void selectEnumerator(int viewId, Enumerator enumerator, boolean notify) {
        // With notify true, the change reaches onChangesFinished, so picking a project re-runs the
        // constraints for the work package.
        getFormAdapter().setCurrentValue(viewId, enumerator, notify);
    }

    /**
     * Adds one violation per failed rule and never stops early; an empty name and a missing zip
     * code give two messages. It reads dateFrom and dateTo without null checks, so both must be
     * set.
     */
    protected void validate(FormData formData, List<SchemaViolation> violations) {
        if (StringUtils.isNullOrBlank(formData.name)) {
            SchemaViolation violation = new SchemaViolation();
            violation.nonLocalizedMessage(getResources().getString(R.string.validation_error_missing_enumerator_name));
            violations.add(violation);
        }

        // The end must be strictly after the start; an end equal to the start fails.
        if (!formData.dateTo.after(formData.dateFrom)) {
            SchemaViolation violation = new SchemaViolation();
            violation.nonLocalizedMessage(getResources().getString(R.string.validation_error_invalid_trip_end));
            violations.add(violation);
        }

        // With a start at day 0, 10:00, the limit is day 180, 10:00; an end one minute later adds
        // a violation.
        Date maximumDate = DateUtils.addDays(formData.dateFrom, MAXIMUM_DURATION);
        if (formData.dateTo.after(maximumDate)) {
            SchemaViolation violation = new SchemaViolation();
            violation.nonLocalizedMessage(getResources().getString(R.string.validation_error_maximum_trip_duration, MAXIMUM_DURATION));
            violations.add(violation);
        }

        if (formData.account == null) {
            SchemaViolation violation = new SchemaViolation();
            violation.nonLocalizedMessage(getResources().getString(R.string.validation_error_missing_account));
            violations.add(violation);
        }

        if (StringUtils.isNullOrBlank(formData.destinationZipCode)) {
            SchemaViolation violation = new SchemaViolation();
            violation.nonLocalizedMessage(getResources().getString(R.string.validation_error_missing_trip_destination_zip_code));
            violations.add(violation);
        }

        if (StringUtils.isNullOrBlank(formData.destinationLocality)) {
            SchemaViolation violation = new SchemaViolation();
            violation.nonLocalizedMessage(getResources().getString(R.string.validation_error_missing_trip_destination_locality));
            violations.add(violation);
        }

        if (formData.destinationCountry == null) {
            SchemaViolation violation = new SchemaViolation();
            violation.nonLocalizedMessage(getResources().getString(R.string.validation_error_require_country));
            violations.add(violation);
        }

        if (formData.defaultProject == null) {
            SchemaViolation violation = new SchemaViolation();
            violation.nonLocalizedMessage(getResources().getString(R.string.validation_error_missing_project));
            violations.add(violation);
        }

        // The tariff is required only when the account's trip tariff feature is on.
        boolean shouldSupportTariff = accountManager.getFeature(formData.account, ServerFeature.ProjSupportTripTariff, Boolean.FALSE);

        if (shouldSupportTariff && formData.defaultTariff == null) {
            // Germany trip mode, read from preferences, selects a different wording for the
            // missing tariff message.
            boolean isTripModeGermany = getString(R.string.pref_id_trip_mode_germany).equals(preferenceManager.get(R.string.pref_key_trip_mode));
            int messageId = isTripModeGermany ? R.string.validation_error_missing_trip_tariff_germany : R.string.validation_error_missing_trip_tariff;

            SchemaViolation violation = new SchemaViolation();
            violation.nonLocalizedMessage(getResources().getString(messageId));
            violations.add(violation);
        }
    }

    @ProvidesAdapter(forComponent = R.id.destinationCountrySpinner)
    public EnumeratorSpinnerAdapter makeDestinationCountrySpinnerAdapter() {
        return getEnumeratorSpinnerAdapter(R.id.destinationCountrySpinner, Enumerator.Type.COUNTRY);
    }

    @ProvidesAdapter(forComponent = R.id.defaultProjectSpinner)
    public EnumeratorSpinnerAdapter makeProjectSpinnerAdapter() {
        return getEnumeratorSpinnerAdapter(R.id.defaultProjectSpinner, Enumerator.Type.PROJECT);
    }

    @ProvidesAdapter(forComponent = R.id.defaultWorkPackageSpinner)
    public EnumeratorSpinnerAdapter makePackageSpinnerAdapter() {
        return getEnumeratorSpinnerAdapter(R.id.defaultWorkPackageSpinner, Enumerator.Type.WORK_PACKAGE);
    }

    /**
     * Shared by the country, project and work package spinners; each listener remembers its view
     * id and type, so list and scan results go back to the right spinner.
     */
    private EnumeratorSpinnerAdapter getEnumeratorSpinnerAdapter(int viewId, Enumerator.Type type) {
        final EnumeratorSpinnerAdapter adapter = new EnumeratorSpinnerAdapter(this, preferenceManager, itemManager, type);
        adapter.setActionListener(new EnumerationActionListener(viewId, type));
        return adapter;
    }

    /**
     * The tariff spinner has its own listener. A click opens a list of predefined, non-deleted
     * tariffs in the form account; scanning does nothing and long clicks are not consumed.
     */
    @ProvidesAdapter(forComponent = R.id.defaultTariffSpinner)
    public EnumeratorSpinnerAdapter makeDefaultTariffAdapter() {
        final EnumeratorSpinnerAdapter adapter = new EnumeratorSpinnerAdapter(this, preferenceManager, itemManager, Enumerator.Type.TARIFF);
        adapter.setActionListener(new EnumeratorSpinnerAdapter.ItemActionListener() {

            @Override
            public void onClick(View view, Enumerator selected) {
                EnumeratorFilter filter = new EnumeratorFilter();
                filter.inAccount(getFormAdapter().getData().account);
                filter.inEnumeration(Enumerator.Type.TARIFF);
                filter.deleted(false);
                filter.predefined(true);

                Intent intent =
                        EnumeratorListActivity.createIntent(
                                TripDetailsActivity.this,
                                preferenceManager,
                                159,
                                null,
                                selected,
                                filter
                        );
                intent.putExtra(ActivityUtils.EXTRA_TRANSITION_ENTER, R.anim.slide_activity_left_in);
                intent.putExtra(ActivityUtils.EXTRA_TRANSITION_LEAVE, R.anim.slide_activity_right_in);

                // Germany trip mode swaps the create label and search hint for the tariff list.
                boolean isTripModeGermany = getString(R.string.pref_id_trip_mode_germany).equals(preferenceManager.get(R.string.pref_key_trip_mode));
                int labelResId = isTripModeGermany ? R.string.label_create_tariff_germany : R.string.label_create_tariff;
                int hintResId = isTripModeGermany ? R.string.hint_search_tariff_germany : R.string.hint_search_tariff;

                intent.putExtra(ListActivity.EXTRA_CREATE_LABEL, labelResId);
                intent.putExtra(ListActivity.EXTRA_SEARCH_HINT, hintResId);
                startActivityForResult(intent, REQUEST_SELECT_DEFAULT_TARIFF);
            }

            @Override
            public void onScan(View view) {
            }

            @Override
            public boolean onLongClick(View view, Enumerator valueResolved) {
                return false;
            }

            @Override
            public void onClear(View view, Enumerator value) {
                // Clears the adapter's item directly instead of going through the form adapter as
                // the other spinners' clear actions do.
                adapter.setItem(null);
            }
        });
        return adapter;
    }

    @OnClick(R.id.dateFrom)
    public void onDateFromClick() {
        showRangeCalendarPicker();
    }

    @OnClick(R.id.dateTo)
    public void onDateToClick() {
        showRangeCalendarPicker();
    }

    /**
     * Prefills the picker from the form. If either bound has a time of day, both dates and times
     * are passed. If both are at midnight, only dates are passed, and the end moves back one day,
     * so a range ending at midnight of day N+1 shows as ending on day N. This mirrors
     * RangeCalendarListener, which adds a day to a date-only end.
     */
    private void showRangeCalendarPicker() {
        FragmentManager fragmentManager = getSupportFragmentManager();

        FormData formData = getInput(null);
        RangeSelection rangeSelection = new RangeSelection();

        Calendar calendarStart = Calendar.getInstance();
        calendarStart.setTime(formData.dateFrom);

        Calendar calendarEnd = Calendar.getInstance();
        calendarEnd.setTime(formData.dateTo);

        boolean valuesAtMidnight = CalendarUtils.isMidnight(calendarStart) && CalendarUtils.isMidnight(calendarEnd);

        if (!valuesAtMidnight) {
            rangeSelection.setStartDate(formData.dateFrom);
            rangeSelection.setEndDate(formData.dateTo);

            rangeSelection.setStartTime(formData.dateFrom);
            rangeSelection.setEndTime(formData.dateTo);
        } else {
            rangeSelection.setStartDate(formData.dateFrom);

            // if the end of the trip is set to midnight, subtract
            // a day so that the date range is not extended
            if (CalendarUtils.isMidnight(calendarEnd)) {
                calendarEnd.add(Calendar.DAY_OF_MONTH, -1);
                rangeSelection.setEndDate(calendarEnd.getTime());
            } else {
                rangeSelection.setEndDate(formData.dateTo);
            }
        }

        RangeCalendarPicker picker = new RangeCalendarPicker.Builder()
                .setRangeSelection(rangeSelection)
                .setOnRangeCalendarListener(new RangeCalendarListener())
                .create();

        // Shown under the fixed tag so onPreBind can find it after recreation.
        picker.show(fragmentManager, TAG_RANGE_CALENDAR_PICKER);
    }

    /**
     * When the intent asked for up navigation, starts a new stack with the inbox below the trip
     * list for this account and returns true; otherwise returns false so the caller falls back to
     * the base handling.
     */
    private boolean navigateUp() {
        boolean useUpNavigation = getIntent().getBooleanExtra(EXTRA_USE_UP_NAVIGATION, false);
        if (useUpNavigation) {
            Intent upIntent = TripListActivity.makeIntent(this, accountId);
            TaskStackBuilder.create(this)
                    .addNextIntent((new Intent(this, InboxActivity.class)))
                    .addNextIntent(upIntent)
                    .startActivities();
            ActivityUtils.applyTransitionsOnLeave(this);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Handles clicks on the country, project and work package spinners. A click requires an
     * account and opens a filtered list of that type. A work package needs a parent project, and a
     * project without a remote id is replaced by its linked enumerator. The view id is passed
     * along in a bundle so onEnumeratorSelected can set the right spinner.
     */
    public class EnumerationActionListener implements EnumeratorSpinnerAdapter.ItemActionListener {
        private final int itemViewId;
        private final Enumerator.Type enumeration;

        public EnumerationActionListener(int itemViewId, Enumerator.Type enumeration) {
            this.enumeration = enumeration;
            this.itemViewId = itemViewId;
        }

        @Override
        public void onClick(View view, Enumerator selected) {
            final FormData formData = getInput(null);

            // Without an account no list can be filtered, so only a warning is shown.
            if (formData.account == null) {
                newMessage()
                        .withLevel(LogMessage.Level.WARN)
                        .withMessage(R.string.validation_error_missing_account)
                        .show();
                return;
            }

            final EnumeratorFilter filter = new EnumeratorFilter();

            switch (enumeration) {
                case WORK_PACKAGE:
                    Enumerator parent = null;
                    // A project without a remote id is resolved to its linked enumerator before
                    // serving as the work package parent.
                    if (formData.defaultProject != null && formData.defaultProject.getRemoteId() == null) {
                        parent = itemManager.getLinkedEnumerator(formData.defaultProject, formData.account);
                    } else {
                        parent = formData.defaultProject;
                    }

                    if (parent != null) {
                        filter.withParent(parent);
                    } else {
                        // Different warnings for no project chosen and for a project whose link
                        // could not be resolved.
                        if (formData.defaultProject == null) {
                            newMessage().withLevel(LogMessage.Level.WARN).withMessage(R.string.validation_error_missing_project).show();
                        } else {
                            newMessage().withLevel(LogMessage.Level.WARN).withMessage(R.string.notification_text_project_has_no_work_packages).show();
                        }
                        return;
                    }
                    break;
            }

            filter.inEnumeration(enumeration);
            filter.inAccount(formData.account);
            filter.deleted(false);
            filter.predefined(true);

            Intent intent =
                    EnumeratorListActivity.createIntent(
                            TripDetailsActivity.this,
                            preferenceManager,
                            159,
                            null,
                            selected,
                            filter
                    );

            intent.putExtra(ActivityUtils.EXTRA_TRANSITION_ENTER, R.anim.slide_activity_left_in);
            intent.putExtra(ActivityUtils.EXTRA_TRANSITION_LEAVE, R.anim.slide_activity_right_in);

            // The create label and search hint are added only for types that have entries in the
            // resource maps.
            if (Resources.ENUMERATOR_CREATE_LABELS.containsKey(enumeration)) {
                intent.putExtra(ListActivity.EXTRA_CREATE_LABEL, Resources.ENUMERATOR_CREATE_LABELS.get(enumeration));
            }

            if (Resources.ENUMERATOR_SEARCH_HINTS.containsKey(enumeration)) {
                intent.putExtra(ListActivity.EXTRA_SEARCH_HINT, Resources.ENUMERATOR_SEARCH_HINTS.get(enumeration));
            }

            Bundle bundle = new Bundle();
            bundle.putInt("itemViewId", itemViewId);
            startActivityForResultWithUserData(intent, REQUEST_SELECT_ENUMERATOR, null, bundle);
        }

        @Override
        public void onScan(View view) {
            // Only the project spinner supports scanning; any other type throws AssertionError.
            switch (enumeration) {
                case PROJECT:
                    Intent intent =
                            new Intent(getBaseContext(), BarcodeActivity.class);
                    startActivityForResult(intent, REQUEST_SCAN_PROJECT);
                    break;
                default:
                    throw new AssertionError(enumeration);
            }
        }

        @Override
        public boolean onLongClick(View view, Enumerator valueResolved) {
            return false;
        }

        @Override
        public void onClear(View view, Enumerator val) {
            // Clearing notifies the form, so clearing the project also re-runs the constraints for
            // the work package.
            getFormAdapter().setCurrentValue(itemViewId, null, true);
        }

    }

    /**
     * Writes an accepted range back to the form. A missing start time falls back to the start
     * date. A missing end time becomes the end date plus one day, the inverse of the one-day
     * subtraction in showRangeCalendarPicker. Cancelling leaves the form untouched.
     */
    private class RangeCalendarListener implements RangeCalendarPicker.OnRangeCalendarListener {
        @Override
        public void onRangeSelectionCancel() {
        }

        @Override
        public void onRangeSelectionAccept(RangeSelection rangeSelection) {
            Date startTime = rangeSelection.getStartTime();
            if (startTime == null) {
                startTime = rangeSelection.getStartDate();
            }

            Date endTime = rangeSelection.getEndTime();

            if (endTime == null) {
                Calendar calendar = Calendar.getInstance();
                // start from the end date of the range
                calendar.setTime(rangeSelection.getEndDate());
                // move to the day after
                calendar.add(Calendar.DAY_OF_MONTH, 1);
                endTime = calendar.getTime();
            }

            // Both dates are set by field name with notification, so the form sees them as user
            // changes.
            getFormAdapter().setCurrentValue("dateFrom", startTime, true);
            getFormAdapter().setCurrentValue("dateTo", endTime, true);
        }
    }
}
