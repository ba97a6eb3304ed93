/*
 * Screen for creating or editing one zone through a FormData form. onPreBind resolves the zone id,
 * taking saved state before the intent extra, and loads the entity. loadInitialData or
 * loadDefaultData then fills the form, and onFormDataSet sets editability and the accept action.
 * Accepting runs validate and then saveAndFinish, which reaches onSave; both rebuild the entity
 * through getZone and createZone from the current input. Beacon rows are shown or hidden from the
 * account's verification code and the zone number. Opening the trigger lists stores a new zone
 * first, flagged deleted, so it has an id.
 */
package ch.abacus.android.abaclik2.activity.zone;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.activity.ActivityUtils;
import ch.abacus.android.abaclik2.activity.account.AccountListActivity;
import ch.abacus.android.abaclik2.activity.account.AccountSpinnerAdapter;
import ch.abacus.android.abaclik2.activity.base.AbaCliKActivity;
import ch.abacus.android.abaclik2.activity.base.FormActivity;
import ch.abacus.android.abaclik2.activity.base.ListActivity;
import ch.abacus.android.abaclik2.activity.zone.trigger.ZoneTriggerListActivity;
import ch.abacus.android.abaclik2.beacon.BeaconAutoConfiguration;
import ch.abacus.android.abaclik2.data.AbaCliKAccount;
import ch.abacus.android.abaclik2.data.DaoSession;
import ch.abacus.android.abaclik2.data.Zone;
import ch.abacus.android.abaclik2.data.ZoneTrigger;
import ch.abacus.android.abaclik2.dialog.PickTimeDialogFragment;
import ch.abacus.android.abaclik2.dialog.PickTimeListener;
import ch.abacus.android.abaclik2.manager.ZoneManager;
import ch.abacus.android.abaclik2.manager.ZoneTriggerManager;
import ch.abacus.android.lib.annotation.InjectContent;
import ch.abacus.android.lib.annotation.OnActivityResult;
import ch.abacus.android.lib.util.StringUtils;
import ch.abacus.android.lib.viewmodel.annotation.ProvidesAdapter;
import ch.abacus.android.message.LogMessage;

import io.zerocopy.json.validator.SchemaViolation;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

/**
 * Activity in order to create and edit zones
 */
@InjectContent(R.layout.zone_details_activity)
public class ZoneDetailsActivity extends 
	FormActivity<FormData>
	implements View.OnClickListener, PickTimeListener {

	private final static int REQUEST_SELECT_ACCOUNT = 0x1;
	
	private static final String TAG = ZoneDetailsActivity.class.getName();

	public final static String EXTRA_ZONE_ID = TAG + ":zoneId";
	public final static String EXTRA_ZONE_NAME = TAG + ":zoneName";
	public final static String EXTRA_ACCOUNT_ID= TAG + ":accountId";

	/**
	 * Same text as EXTRA_ZONE_ID, but read from the saved Bundle instead of the intent.
	 */
	public final static String STATE_ZONE_ID = TAG + ":zoneId";
	
	/**
	 * Default maximum stay: 12 hours, i.e. 43,200,000 ms.
	 */
	private final static long DEFAULT_TIME_MAXIMUM = TimeUnit.HOURS.toMillis(12);
	
	// Model object to be edited in this activity 
	private Zone zone;
	/**
	 * Id kept separately so it survives recreation even when no zone entity is loaded.
	 */
	private Long zoneId;
	
	@Inject DaoSession daoSession;
	@Inject ZoneManager zoneManager;
	@Inject ZoneTriggerManager zoneTriggerManager;
	
	@BindView(R.id.minimumTimeRow) LinearLayout minimumTimeRow;
	@BindView(R.id.maximumTimeRow) LinearLayout maximumTimeRow;
	@BindView(R.id.beaconUUIdText) TextView beaconUUIdText;
	@BindView(R.id.beaconUUIdDescription) TextView beaconUUIdDescription;
	@BindView(R.id.beaconMajorDescription) TextView beaconMajorDescription;
	@BindView(R.id.beaconMinorDescription) TextView beaconMinorDescription;
	@BindView(R.id.entryTriggerCount) TextView entryTriggerCount;
	@BindView(R.id.exitTriggerCount) TextView exitTriggerCount;
	@BindView(R.id.autoBeaconConfigurationLayout) LinearLayout autoBeaconConfigurationLayout;
	
	/**
	 * View id of the duration field that the time picker will write to; 0 means no row was tapped,
	 * and onSetTime then ignores the result.
	 */
	private int editTimeView = 0;
	
	/**
	 * Creates a new properly configured intent for this activity for a new zone
	 */
	public static Intent getCreateIntent(Context context) {
		return new Intent(context, ZoneDetailsActivity.class);
	}
	
	/**
	 * Creates a new properly configured intent for this activity for a existing zone
	 */
	public static Intent getEditIntent(Context context, Zone zone) {
		Intent intent = new Intent(context, ZoneDetailsActivity.class);
		intent.putExtra(EXTRA_ZONE_ID, zone.getId());
		return intent;
	}
	
	public ZoneDetailsActivity() {
		super(FormData.class);
	}
	
	@OnClick({R.id.entryTriggerRow, R.id.exitTriggerRow})
	void onClickTriggers(View v) {
		// A zone without an id is stored with the deleted flag so the trigger list gets an id to
		// attach triggers to; onSave clears the flag if the user accepts.
		zone = getZone();
		if (zone.getId() == null) {
			zone.setDeleted(true);
			zoneManager.save(zone);
		}
			
		Intent intent = new Intent(this, ZoneTriggerListActivity.class);
		intent.putExtra(AbaCliKActivity.EXTRA_TITLE,
			v.getId() == R.id.entryTriggerRow
				? R.string.activity_zone_trigger_list_entry
				: R.string.activity_zone_trigger_list_exit);
		intent.putExtra(ActivityUtils.EXTRA_TRANSITION_ENTER, R.anim.slide_activity_left_in);
		intent.putExtra(ActivityUtils.EXTRA_TRANSITION_LEAVE, R.anim.slide_activity_right_in);
		
		int mode = isZoneMutable() ? ListActivity.DEFAULT_BROWSE_MODE : ListActivity.DEFAULT_BROWSE_MODE_READONLY;
		// The refresh bit is masked out of the chosen browse mode before it is passed on.
		intent.putExtra(ListActivity.EXTRA_MODE, mode & ~ListActivity.MODE_REFRESH);
		intent.putExtra(ZoneTriggerListActivity.EXTRA_ZONE_ID, zone.getId());
		ZoneTrigger.Action action = v.getId() == R.id.entryTriggerRow
				? ZoneTrigger.Action.ENTRY
				: ZoneTrigger.Action.EXIT;
		intent.putExtra(ZoneTriggerListActivity.EXTRA_ACTION_ID, action.id);
		startActivity(intent);
	}

	private boolean isZoneMutable() {
		// Only zones never received from the server (no remote id) can be edited; an unloaded zone
		// counts as new and mutable.
		return zone == null || zone.getRemoteId() == null;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves the id of the current entity, which may have been assigned by onClickTriggers, so
		// recreation reloads that row.
		outState.putSerializable(STATE_ZONE_ID, zone != null ? zone.getId() : zoneId);
	}
	
	@Override
	protected void onPreBind(Bundle savedInstanceState) {
		super.onPreBind(savedInstanceState);
		
		// Determine zone-id and load zone object 
		if (savedInstanceState != null)
			zoneId = (Long) savedInstanceState.getSerializable(STATE_ZONE_ID);
		
		// Saved state wins; the intent extra is only used on first creation.
		if (zoneId == null)
			zoneId = (Long) getIntent().getSerializableExtra(EXTRA_ZONE_ID);
		
		// A null zone afterwards marks the create case throughout the activity.
		zone = daoSession.getZoneDao().load(zoneId);
		
		// Use a specific title if there is no stored zone
		setTitle(zone == null
			? R.string.activity_zone_details_new
			: R.string.activity_zone_details_edit);
		
		minimumTimeRow.setOnClickListener(this);
		maximumTimeRow.setOnClickListener(this);
	}
	
	@Override
	public boolean onChange(int viewId, Object newValue) {
		// Editing the zone number re-derives the beacon major and minor values on every change.
		FormData data = getInput(null);
		if (viewId == R.id.numberText)
			extractBeaconNumbers(data);
		
		return super.onChange(viewId, newValue);
	}

	@Override
	public void onChangesFinished(int viewId, Object newValue, boolean validated) {
		FormData data = getInput(null);
		switch (viewId) {
		case R.id.auto_beacon_configuration:
			setBeaconAutoConfiguration(data.autoBeaconConfigurationOn);
			break;
		case R.id.durationMinimum:
		case R.id.durationMaximum:
			// Out-of-order limits are swapped without notifying: min 3 h and max 1 h become min 1
			// h and max 3 h.
			if (data.minDuration != null &&
					data.maxDuration != null && data.minDuration > data.maxDuration) {
				// Swap min/max
				getFormAdapter().setCurrentValue(R.id.durationMinimum, data.maxDuration, false);
				getFormAdapter().setCurrentValue(R.id.durationMaximum, data.minDuration, false);
			}
			break;
		}
	}

	@Override
	public void onMessage(int modeId, LogMessage.Level messageLevel, CharSequence messageTitle, CharSequence message) {
		newMessage()
			.withLevel(messageLevel)
			.withTitle(messageTitle)
			.withMessage(message)
			.show();
	
	}

	@Override
	protected FormData loadDefaultData() {
		FormData data = new FormData();
		// Defaults: default account, durations from 0 to 12 hours, beacon auto-configuration off.
		data.account = accountManager.getDefaultAccount(null);
		data.minDuration = 0l;
		data.maxDuration = DEFAULT_TIME_MAXIMUM;
		data.autoBeaconConfigurationOn = false;
		return data;
	}
	
	@Override
	protected FormData loadInitialData() {
		FormData data = new FormData();
		
		if (zone == null) {
			data.enabled = true;
			data.name = getIntent().getStringExtra(EXTRA_ZONE_NAME);
			// -1 stands for an absent account extra, in which case no account is preset.
			long sourceAccountId = getIntent().getLongExtra(EXTRA_ACCOUNT_ID, -1);
			if (sourceAccountId != -1)
				data.account = daoSession.getAbaCliKAccountDao().load(sourceAccountId);
			
		} else {
			data.enabled = zone.getLocalEnableState();
			data.remoteId = zone.getRemoteId();
			data.account = zone.getAccount();
			data.name = zone.getName();
			data.number = zone.getNumber();
			data.comment = zone.getComment();
			data.minDuration = zone.getMinDuration();
			data.maxDuration = zone.getMaxDuration();
			data.autoBeaconConfigurationOn = zone.getAutoBeaconConfiguration();
			setBeaconAutoConfiguration(data.autoBeaconConfigurationOn);
		}
		
		return data;
	}
	
	@Override
	protected void onFormDataSet(FormData data) {
		extractBeaconNumbers(data);
		setBeaconUuid(data.account);
		setBeaconAutoConfiguration(data.autoBeaconConfigurationOn);
		// Zones with a remote id are read-only; the enable switch has its own rule below.
		boolean editable = data.remoteId == null;

		// Set some views editable
		getFormAdapter().setEditable(editable);
		getFormAdapter().setEditable(
				zone == null || zone.canChangeLocalEnableState(), 
				R.id.enableSwitch);
		// The action map is rebuilt each time, so read-only zones get no accept action at all.
		getOptionsActionMap().clear();
		if (editable) {
			getOptionsActionMap().appendAction(R.drawable.ic_action_accept, R.string.action_accept, new Runnable() {
				@Override
				public void run() {

					if (validate())
						saveAndFinish();
				}
			});
		}
		
		notifyOptionsActionMapChanged();
		refresh();
	}

	@Override
	protected void onSave(FormData data) {
		Zone zone = getZone();
		// Undoes the deleted flag that onClickTriggers may have set on a new zone.
		zone.setDeleted(false); // Restore this zone
		zoneManager.save(zone);
		// Keeps the stored entity so later getZone calls update it instead of creating another
		// zone.
		this.zone = zone;
	}
	
	@Override
	protected void onRefresh() {
		// Trigger counts exist only for stored zones; a count of zero is shown as blank text.
		Long zoneId = zone != null ? zone.getId() : null;
		if (zoneId == null)
			return;
		
		int validEntryTriggerCount = zoneTriggerManager.getEntryTriggerCount(zoneId);
		entryTriggerCount.setText(validEntryTriggerCount == 0
				? ""
				: String.valueOf(validEntryTriggerCount));
		
		int validExitTriggerCount = zoneTriggerManager.getExitTriggerCount(zoneId);
		exitTriggerCount.setText(validExitTriggerCount == 0
				? ""
				: String.valueOf(validExitTriggerCount));
	}

	@OnActivityResult(REQUEST_SELECT_ACCOUNT)
	public void onSelectedAccount(int resultCode, Intent data) {
		if (resultCode != RESULT_OK)
			return;
		
		// A missing selection leaves the form unchanged.
		Long accountId = ListActivity.getSelectedId(data);
		if (accountId == null)
			return;
		
		AbaCliKAccount account = daoSession.getAbaCliKAccountDao().load(accountId);
		getFormAdapter().setCurrentValue(R.id.accountSpinner, account, true);
		setBeaconUuid(account);
	}
	
	private void setBeaconAutoConfiguration(boolean enabled) {
		int visibility = enabled ? View.VISIBLE : View.GONE;
		beaconUUIdDescription.setVisibility(visibility);
		beaconUUIdText.setVisibility(visibility);
		setBeaconMajorVisibility(enabled); 
		setBeaconMinorVisibility(enabled);
	}
	
	private void setBeaconUuid(AbaCliKAccount account) {
		// With beacons disabled in preferences or no account, the whole auto-configuration block
		// is hidden.
		if (!preferenceManager.getBoolean(R.string.pref_key_enable_beacons) ||
				account == null) {
			autoBeaconConfigurationLayout.setVisibility(View.GONE);
			return;
		}
		
		BeaconAutoConfiguration bac = new BeaconAutoConfiguration();
		bac.setVerificationCode(account.getVerificationCode());
		String uuId = bac.getUuid();
		
		// A blank but non-null UUID still shows the block, yet the branch below forces the switch
		// off.
		autoBeaconConfigurationLayout.setVisibility(uuId != null ? View.VISIBLE : View.GONE);
		
		if (StringUtils.isNullOrBlank(uuId)) {
			getFormAdapter().setCurrentValue(R.id.auto_beacon_configuration, false, false);
		} else {
			beaconUUIdText.setText(uuId);
		}
	}

	private void extractBeaconNumbers(FormData data) {
		BeaconAutoConfiguration bac = new BeaconAutoConfiguration();
		// Major and minor are derived from the zone number; a null result hides the matching row.
		bac.setZoneNumber(data.number);
		
		getFormAdapter().setCurrentValue(R.id.beacon_major_number, bac.getMajor(), false);
		getFormAdapter().setCurrentValue(R.id.beacon_minor_number, bac.getMinor(), false);
		
		setBeaconMajorVisibility(data.autoBeaconConfigurationOn); 
		setBeaconMinorVisibility(data.autoBeaconConfigurationOn);
	}

	private void setBeaconMajorVisibility(boolean autoBeaconConfigurationOn) {
		Integer value = (Integer)getFormAdapter().getCurrentValue(R.id.beacon_major_number);
		// Visible only when auto-configuration is on and a value could be derived.
		int visibility = autoBeaconConfigurationOn && value != null
				? View.VISIBLE
				: View.GONE;
		beaconMajorDescription.setVisibility(visibility);
		getFormAdapter().setVisibility(visibility, R.id.beacon_major_number);
	}
	
	private void setBeaconMinorVisibility(boolean autoBeaconConfigurationOn) {
		Integer value = (Integer)getFormAdapter().getCurrentValue(R.id.beacon_minor_number);
		int visibility = autoBeaconConfigurationOn && value != null
				? View.VISIBLE
				: View.GONE;
		beaconMinorDescription.setVisibility(visibility);
		getFormAdapter().setVisibility(visibility, R.id.beacon_minor_number);
	}

	private boolean validate() {
		List<SchemaViolation> violations;
		// getZone writes the current input into the loaded entity in memory without storing it.
		Zone zone = getZone();
		
		violations = new ArrayList<SchemaViolation>();
		
		// Validate account
		validateAccount(zone, violations);
		
		// Validate name
		validateName(zone, violations);
		
		// Validate number
		validateNumber(zone, violations);
		
		// Show warning message if any
		if (!violations.isEmpty()) {
			showValidationMessage(this, zone.getAccountId(), violations);
		}
		
		// All three checks always run, so every problem appears in one message; true only with
		// none.
		return violations.isEmpty(); 
	}

	private void validateAccount(Zone zone, List<SchemaViolation> violations) {
		// An account id of 0 counts as no account.
		if (zone.getAccountId() == 0) {
			SchemaViolation violation = new SchemaViolation();
			violation.nonLocalizedMessage(getResources().getString(R.string.validation_error_missing_account));
			violations.add(violation);
		}
	}

	private void validateName(Zone zone, List<SchemaViolation> violations) {
		if (StringUtils.isNullOrBlank(zone.getName())) {
			SchemaViolation violation = new SchemaViolation();
			violation.nonLocalizedMessage(getResources().getString(R.string.validation_error_missing_zone_name));
			violations.add(violation);
			return;
		}

		// Any other zone of the same account with this name is a duplicate; for an unsaved zone
		// (null id) every match counts.
		List<Zone> zones = zoneManager.loadByName(zone.getAccount(), zone.getName());
		boolean exists = false;
		for (Zone z : zones) {
			// Skip the zone being edited itself
			if (zone.getId() != null && Objects.equals(z.getId(), zone.getId()))
				continue;
			
			exists = true;
			break;
		}
		
		if (exists) {
			SchemaViolation violation = new SchemaViolation();
			violation.nonLocalizedMessage(getResources().getString(R.string.validation_error_existing_zone_name));
			violations.add(violation);
		}
	}
	
	private void validateNumber(Zone zone, List<SchemaViolation> violations) {
		if (StringUtils.isNullOrBlank(zone.getNumber())) {
			SchemaViolation violation = new SchemaViolation();
			violation.nonLocalizedMessage(getResources().getString(R.string.validation_error_missing_zone_number));
			violations.add(violation);
			return;
		}

		// Same duplicate rule as for names, applied to the zone number.
		List<Zone> zones = zoneManager.loadByNumber(zone.getAccount(), zone.getNumber());
		boolean exists = false;
		for (Zone z : zones) {
			// Skip the zone being edited itself
			if (zone.getId() != null && Objects.equals(z.getId(), zone.getId()))
				continue;
			
			exists = true;
			break;
		}
		
		if (exists) {
			SchemaViolation violation = new SchemaViolation();
			violation.nonLocalizedMessage(getResources().getString(R.string.validation_error_existing_zone_number));
			violations.add(violation);
		}
	}

	@Override
	public void onClick(View v) {
		// A click on neither row keeps the previously chosen field.
		if (v == minimumTimeRow)
			editTimeView = R.id.durationMinimum;
		else  if (v == maximumTimeRow)
			editTimeView = R.id.durationMaximum;
		
		// Read-only zones record the target field but never open the picker.
		if (isZoneMutable()) {
			PickTimeDialogFragment dialog = new PickTimeDialogFragment();
			dialog.show(getSupportFragmentManager(), PickTimeDialogFragment.class.getName());
		}
	}

	@Override
	public void onSetTime(String time) {
		if (editTimeView == 0)
			return;
		
		// The field's own converter turns the picked string into the Long stored in the form.
		Long value = (Long) getFormAdapter().getConverter(editTimeView).convert(time, null);
		getFormAdapter().setCurrentValue(editTimeView, value, true);
	}

	private Zone getZone() {
		// On a new zone each call builds a fresh entity until onSave keeps one in the zone field.
		return createZone(zone, getInput(null));
	}
	
	/**
	 * Copies the form onto the given entity, or onto a new one bound to the DAO session. The
	 * remote enable flag is forced on when allowed. The local flag changes only if the user
	 * touched the switch. Null durations are stored as 0.
	 */
	protected Zone createZone(Zone zone, FormData input) {
		if (zone == null) {
			zone = new Zone();
			zone.__setDaoSession(daoSession);
		}
		
		// Only change the remote enable-state if this zone allows it
		if (zone.canChangeEnableState())
			zone.setEnabled(true);
		
		// Only modify the local enable-state if corresponding UI was shown
		if (zone.canChangeLocalEnableState() && getFormAdapter().wasModifiedByUser(R.id.enableSwitch))
			zone.setEnabledLocally(input.enabled);
		
		// Ensure account is set
		zone.setAccount(input.account);
		zone.setAutoBeaconConfiguration(input.autoBeaconConfigurationOn);

		// Set zone properties
		zone.setComment(input.comment);
		zone.setName(input.name);
		zone.setNumber(input.number);
		
		zone.setMinDuration(input.minDuration != null ? input.minDuration : 0);
		zone.setMaxDuration(input.maxDuration != null ? input.maxDuration : 0);
		return zone;
	}	
	
	@ProvidesAdapter(forComponent = R.id.accountSpinner)
	public AccountSpinnerAdapter makeAccountSpinnerAdapter() {
		// The spinner cannot be cleared to null; tapping it opens the account list for a result
		// handled by onSelectedAccount.
		final AccountSpinnerAdapter accountSpinnerAdapter = new AccountSpinnerAdapter(this, R.layout.account_spinner_row);
		accountSpinnerAdapter.setActionListener(new AccountSpinnerAdapter.ItemActionListener() {
			
			@Override
			public void onClick(View view, AbaCliKAccount item) {
				Intent intent = AccountListActivity.createIntent(ZoneDetailsActivity.this,
						null, null, 155);
				intent.putExtra(ActivityUtils.EXTRA_TRANSITION_ENTER, R.anim.slide_activity_left_in);
				intent.putExtra(ActivityUtils.EXTRA_TRANSITION_LEAVE, R.anim.slide_activity_right_in);
				startActivityForResult(intent, REQUEST_SELECT_ACCOUNT);
			}

			@Override
			public boolean onLongClick(View view, AbaCliKAccount item) {
				// Returning false leaves long clicks unconsumed.
				return false;
			}
			
			@Override
			public void onClear(View view, AbaCliKAccount item) {
				accountSpinnerAdapter.setItem(null);
			}
		});
		
		accountSpinnerAdapter.setNullable(false);
		return accountSpinnerAdapter;
	}
}
