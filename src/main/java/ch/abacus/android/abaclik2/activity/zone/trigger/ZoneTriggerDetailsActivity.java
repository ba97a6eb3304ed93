/*
 * Creates or edits one zone trigger of type barcode, NFC, geofence or beacon, for an entry or exit
 * action chosen by the launching intent. onPreBind loads the trigger named by the intent's id and
 * passes it to a ZoneEditor, which holds the geofence location and radius shown on the map.
 * FormData feeds the form from loadInitialData, and createZoneTrigger merges the form and the
 * editor back into a trigger, both for validate and for onSave, which hands it to
 * ZoneTriggerManager. The selected type drives which section is visible, which options actions
 * exist and whether NFC foreground dispatch runs, with onResume and onPause starting and stopping
 * scanning through two flags. Barcode and beacon values return through activity results, NFC ids
 * through onNewIntent.
 */
package ch.abacus.android.abaclik2.activity.zone.trigger;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.NfcManager;
import android.nfc.tech.Ndef;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;

import butterknife.BindView;
import butterknife.OnClick;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.activity.base.AbaCliKActivity;
import ch.abacus.android.abaclik2.activity.base.FormActivity;
import ch.abacus.android.abaclik2.activity.beacon.BeaconFindListActivity;
import ch.abacus.android.abaclik2.activity.routing.ZoneEditor;
import ch.abacus.android.abaclik2.data.ZoneTrigger;
import ch.abacus.android.abaclik2.data.ZoneTrigger.Action;
import ch.abacus.android.abaclik2.data.ZoneTrigger.Type;
import ch.abacus.android.abaclik2.geo.geocoding.googleproxy.AbaAutocompletePlaces;
import ch.abacus.android.abaclik2.geo.geocoding.googleproxy.GooglePlacesProxy;
import ch.abacus.android.abaclik2.geo.geocoding.nominatim.GeocodingArrayAdapter;
import ch.abacus.android.abaclik2.geofence.GeoFence;
import ch.abacus.android.abaclik2.manager.ZoneTriggerManager;
import ch.abacus.android.lib.annotation.InjectContent;
import ch.abacus.android.lib.annotation.OnActivityResult;
import ch.abacus.android.lib.barcode.activity.BarcodeActivity;
import ch.abacus.android.lib.util.StringUtils;
import ch.abacus.android.lib.util.android.ActionMap;
import ch.abacus.android.lib.util.android.ViewUtils;
import ch.abacus.android.lib.viewmodel.annotation.ProvidesAdapter;
import ch.abacus.android.lib.widget.IconView;

import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.common.collect.ImmutableSet;

import io.zerocopy.json.validator.SchemaViolation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import javax.inject.Inject;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.Identifier;

@InjectContent(R.layout.zone_trigger_details_activity)
public class ZoneTriggerDetailsActivity extends FormActivity<FormData> {

    ///// CONSTANTS

    private static final String TAG = ZoneTriggerDetailsActivity.class.getName();
    /**
     * Used only by loadDefaultData; it centres on ZoneEditor's default map location with a radius
     * of 100.
     */
    private static final GeoFence DEFAULT_GEO_FENCE = new GeoFence(ZoneEditor.Companion.getDEFAULT_MAP_VIEW_CENTER_LOCATION(), 100);

    /**
     * Keys are prefixed with the fully qualified class name, e.g.
     * "…ZoneTriggerDetailsActivity:zoneTriggerId", so they cannot clash with other activities'
     * extras.
     */
    public static final String EXTRA_ZONE_TRIGGER_ID = TAG + ":zoneTriggerId";
    public static final String EXTRA_ACTION_ID = TAG + ":actionId";
    public static final String EXTRA_ZONE_ID = TAG + ":zoneId";
    /**
     * updateLayouts shows the enable switch only for these two types; for every other type it
     * hides the switch and forces it to true.
     */
    public static final Set<Type> TYPES_WITH_ENABLE_SWITCH = new ImmutableSet.Builder<Type>()
                .add(Type.BEACON)
                .add(Type.GEOFENCE)
                .build();

    private static final int REQUEST_BARCODE = 0;
    private static final int REQUEST_SELECT_BEACON = 1;

    ///// INJECTED FIELDS

    @Inject
    ZoneTriggerManager zoneTriggerManager;

    ///// BOUND FIELDS

    @BindView(R.id.nameText)
    EditText nameEditText;
    /**
     * setSectionVisibility shows at most one of these four sections, the one matching the selected
     * type.
     */
    @BindView(R.id.barcodeSection)
    View barcodeSection;
    @BindView(R.id.beaconSection)
    View beaconSection;
    @BindView(R.id.geofenceSection)
    View geofenceSection;
    @BindView(R.id.nfcSection)
    View nfcSection;
    /**
     * onWindowFocusChanged casts these icons' drawables to AnimationDrawable, so the layout must
     * give them animated drawables.
     */
    @BindView(R.id.beaconIcon)
    IconView beaconIcon;
    @BindView(R.id.nfcIcon)
    IconView nfcIcon;


    ///// INSTANCE FIELDS

    private ZoneTrigger zoneTrigger;
    /**
     * Source of the geofence location and radius; createZoneTrigger reads the editor, not
     * FormData.zoneGeoFence, when it builds a trigger.
     */
    private ZoneEditor zoneEditor;
    private GeocodingArrayAdapter geocodingArrayAdapter;
    /**
     * True while the matching scan is active, so startScanning never enables a scan twice and
     * stopScanning only disables what was enabled.
     */
    private boolean scanningForNfc, scanningForBeacon;


    ///// STATIC METHODS

    public static Intent getEditIntent(Context context, ZoneTrigger zoneTrigger, long zoneId, int actionId) {
        // Unlike getCreateIntent this also carries the trigger id, which onPreBind reads back as a
        // Long to load the trigger.
        Intent intent = new Intent(context, ZoneTriggerDetailsActivity.class);
        intent.putExtra(AbaCliKActivity.EXTRA_TITLE, R.string.activity_zone_trigger_details_edit);
        intent.putExtra(EXTRA_ZONE_TRIGGER_ID, zoneTrigger.getId());
        intent.putExtra(EXTRA_ZONE_ID, zoneId);
        intent.putExtra(EXTRA_ACTION_ID, actionId);
        return intent;
    }

    /**
     * Only zone and action ids are sent; for a new trigger createZoneTrigger takes both through
     * requireZoneId and requireActionId.
     */
    public static Intent getCreateIntent(Context context, long zoneId, int actionId) {
        Intent intent = new Intent(context, ZoneTriggerDetailsActivity.class);
        intent.putExtra(AbaCliKActivity.EXTRA_TITLE, R.string.activity_zone_trigger_details_new);
        intent.putExtra(EXTRA_ZONE_ID, zoneId);
        intent.putExtra(EXTRA_ACTION_ID, actionId);
        return intent;
    }

    ///// CONSTRUCTORS

    public ZoneTriggerDetailsActivity() {
        super(FormData.class);
    }

    ///// CONCRETE METHODS

    @Override
    protected FormData loadDefaultData() {
        FormData defaultData = new FormData();

        // Barcode is a safe default because it is offered in every spinner list, for entry and
        // exit alike.
        defaultData.type = Type.BARCODE;
        defaultData.zoneGeoFence = DEFAULT_GEO_FENCE;

        return defaultData;
    }

    @Override
    protected FormData loadInitialData() {
        FormData formData = new FormData();

        // An existing trigger is copied field by field; a blank barcode or NFC id is shown as the
        // no_value placeholder, which validateBarcode and validateNfc later treat as missing.
        if (zoneTrigger != null) {
            formData.type = zoneTrigger.getTypeEnum();
            formData.name = zoneTrigger.getName();
            formData.enabled = zoneTrigger.getLocalEnableState();
            formData.barcodeId = StringUtils.isNullOrBlank(zoneTrigger.getBarcodeId()) ? getString(R.string.no_value) : zoneTrigger.getBarcodeId();
            formData.nfcId = StringUtils.isNullOrBlank(zoneTrigger.getNfcId()) ? getString(R.string.no_value) : zoneTrigger.getNfcId();
            formData.beaconUniqueId = zoneTrigger.getBeaconUniqueId();
            formData.beaconMajorNumber = zoneTrigger.getBeaconMajor();
            formData.beaconMinorNumber = zoneTrigger.getBeaconMinor();
            // A fence is built only when both coordinates exist, and the radius is applied only to
            // a fence; e.g. latitude set but longitude null leaves zoneGeoFence null and the
            // stored radius is ignored.
            if (zoneTrigger.getGeofenceLatitude() != null && zoneTrigger.getGeofenceLongitude() != null) {
                formData.zoneGeoFence = new GeoFence();
                formData.zoneGeoFence.lat = zoneTrigger.getGeofenceLatitude();
                formData.zoneGeoFence.lon = zoneTrigger.getGeofenceLongitude();
            }
            if (formData.zoneGeoFence != null && zoneTrigger.getGeofenceRadius() != null) {
                formData.zoneGeoFence.radius = zoneTrigger.getGeofenceRadius();
            }
        } else {
            // New triggers start enabled and show the placeholder until a barcode or NFC id is
            // scanned.
            formData.enabled = true;
            formData.barcodeId = getString(R.string.no_value);
            formData.nfcId = getString(R.string.no_value);
        }

        return formData;
    }


    @SuppressWarnings("unused")
    @ProvidesAdapter(forComponent = R.id.typeSpinner)
    public ZoneTriggerTypeSpinnerAdapter makeZoneTriggerTypeSpinnerAdapter() {
        // check which zone trigger types should be available in list depending on hardware config (is NFC enabled) and app settings (beacon)
        NfcManager nfcManager = (NfcManager) getSystemService(Context.NFC_SERVICE);
        // A missing NFC service or adapter counts as no NFC, which removes the NFC type from every
        // list below.
        NfcAdapter adapter = nfcManager != null ? nfcManager.getDefaultAdapter() : null;
        boolean nfcEnabled = adapter != null;

        ZoneTriggerTypeSpinnerAdapter zoneTriggerTypeSpinnerAdapter = new ZoneTriggerTypeSpinnerAdapter(this);
        boolean beaconsEnabled = preferenceManager.getBoolean(R.string.pref_key_enable_beacons);

        // Exit offers only barcode and, with NFC, NFC; entry adds geofence, plus beacon when the
        // beacon preference is on. E.g. entry with NFC and beacons off gives BARCODE, NFC,
        // GEOFENCE. requireActionId throws if the intent lacks an action id.
        if (Action.EXIT.id == requireActionId()) {
            if (nfcEnabled) {
                zoneTriggerTypeSpinnerAdapter.setDataByRef(Arrays.asList(Type.BARCODE, Type.NFC));
            } else {
                zoneTriggerTypeSpinnerAdapter.setDataByRef(Collections.singletonList(Type.BARCODE));
            }

        } else // Entry
        {
            if (nfcEnabled) {
                if (beaconsEnabled) {
                    zoneTriggerTypeSpinnerAdapter.setDataByRef(Arrays.asList(Type.BARCODE, Type.NFC, Type.GEOFENCE, Type.BEACON));
                } else {
                    zoneTriggerTypeSpinnerAdapter.setDataByRef(Arrays.asList(Type.BARCODE, Type.NFC, Type.GEOFENCE));
                }
            } else {
                if (beaconsEnabled) {
                    zoneTriggerTypeSpinnerAdapter.setDataByRef(Arrays.asList(Type.BARCODE, Type.GEOFENCE, Type.BEACON));
                } else {
                    zoneTriggerTypeSpinnerAdapter.setDataByRef(Arrays.asList(Type.BARCODE, Type.GEOFENCE));
                }
            }
        }

        return zoneTriggerTypeSpinnerAdapter;
    }

    @SuppressWarnings("unused")
    @OnActivityResult(REQUEST_BARCODE)
    public void onScanBarcodeResult(int resultCode, Intent data) {
        // A cancelled scan or a result without a barcode leaves the current value unchanged.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        String barcode = data.getStringExtra(BarcodeActivity.EXTRA_BARCODE);
        if (barcode == null) {
            return;
        }

        getFormAdapter().setCurrentValue(R.id.barcodeId, barcode, true);
    }

    @SuppressWarnings("unused")
    @OnActivityResult(REQUEST_SELECT_BEACON)
    public void onScanBeaconResult(int resultCode, Intent data) {
        // Non-OK results are ignored, but an OK result without a selected beacon throws.
        if (resultCode == Activity.RESULT_OK) {
            Beacon beacon = BeaconFindListActivity.getSelectedItem(data);
            if (beacon == null) {
                throw new IllegalArgumentException("Missing beacon result");
            }

            Identifier uuid, majorNumber, minorNumber;

            uuid = beacon.getId1();
            majorNumber = beacon.getId2();
            minorNumber = beacon.getId3();

            // The beacon's first, second and third identifiers fill the uuid, major and minor
            // fields; each missing identifier stores null.
            getFormAdapter().setCurrentValue(R.id.beaconUniqueId, uuid != null ? uuid.toString() : null, true);
            getFormAdapter().setCurrentValue(R.id.beaconMajorNumber, majorNumber != null ? majorNumber.toInt() : null, true);
            getFormAdapter().setCurrentValue(R.id.beaconMinorNumber, minorNumber != null ? minorNumber.toInt() : null, true);
        }
    }

    @Override
    protected void onPreBind(Bundle savedInstanceState) {
        super.onPreBind(savedInstanceState);

        // zoneTrigger is not loaded yet at this point, so this first call treats the trigger as
        // new and editable.
        updateActions();

        Long zoneTriggerId = (Long) getIntent().getSerializableExtra(EXTRA_ZONE_TRIGGER_ID);

        zoneTrigger = daoSession.getZoneTriggerDao().load(zoneTriggerId);
        // The editor must exist before onStart, updateActions' locate action and
        // createZoneTrigger, which all use it.
        zoneEditor = new ZoneEditor(this);

        zoneEditor.setZoneTrigger(zoneTrigger);
    }

    @Override
    protected void onSave(FormData formData) {
        zoneTrigger = createZoneTrigger(zoneTrigger, formData);

        zoneTriggerManager.save(zoneTrigger);
    }

    @Override
    protected void onFormDataSet(FormData formData) {
        // Triggers whose zone has a remote id are read-only; the enable switch then gets its own
        // rule from canChangeLocalEnableState, applied after the form-wide call so it is the last
        // setting made for that switch.
        boolean locked = zoneTrigger != null && zoneTrigger.getZone().getRemoteId() != null;
        getFormAdapter().setEditable(!locked);
        getFormAdapter().setEditable(zoneTrigger == null || zoneTrigger.canChangeLocalEnableState(), R.id.enableSwitch);

        updateLayouts(formData);
    }

    @Override
    protected void onStart() {
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.mapView);
        // The map is delivered asynchronously to zoneEditor, which handles the map callback.
        mapFragment.getMapAsync(zoneEditor);

        AbaAutocompletePlaces autocompletePlaceView = findViewById(R.id.location_search);
        autocompletePlaceView.setOnPlaceSelectedListener(new AbaAutocompletePlaces.OnPlaceSelectedListener() {
            @Override
            public void onPlaceSelected(GooglePlacesProxy.GooglePlace place) {
                // Choosing a place moves the zone centre in the editor; clearing the search leaves
                // it where it is.
                zoneEditor.setZoneLocation(new LatLng(place.getLat(), place.getLng()));
            }

            @Override
            public void onSearchCleared() {
                // do nothing
            }
        });

        SeekBar radiusSlider = findViewById(R.id.radius);
        // Twenty steps of 50 cover radii up to 1000, and step 0 maps to 10. The radius is cast to
        // int before dividing, e.g. 275 gives progress 5, which maps back to 250 when moved. The
        // progress is set before the listener is attached, so restoring it does not rewrite the
        // radius.
        radiusSlider.setMax(20);
        radiusSlider.setProgress((int) zoneEditor.getZoneRadius() / 50);
        radiusSlider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                if (i == 0) {
                    zoneEditor.setZoneRadius(10);
                } else {
                    zoneEditor.setZoneRadius(i * 50);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Do nothing
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Do nothing
            }
        });

        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Scanning follows the foreground state: NFC foreground dispatch may only be enabled while
        // the activity is resumed and must be disabled before onPause completes, hence the stop
        // before super.onPause.
        startScanning();
    }

    @Override
    protected void onPause() {
        stopScanning();
        super.onPause();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // Start the icon animations once the window has focus
        if (hasFocus) {
            ((AnimationDrawable) beaconIcon.getIconDrawable()).start();
            ((AnimationDrawable) nfcIcon.getIconDrawable()).start();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // startScanningForNfc sends tags back to this activity as single-top, so they arrive here
        // rather than in a new instance.
        if (NfcAdapter.ACTION_NDEF_DISCOVERED.equals(intent.getAction())) {
            handleNfc(intent);
        }
    }

    @Override
    public void onChangesFinished(int componentId, Object data, boolean asyncInitializationCompleted) {
        FormData formData = getInput(null);

        // On a type change scanning is stopped and restarted, so NFC dispatch is active only while
        // the NFC type is selected.
        if (componentId == R.id.typeSpinner) {
            setSectionVisibility(formData);
            stopScanning();
            startScanning();
            ViewUtils.hideSoftInput(this);
            updateActions();
            updateLayouts(formData);
        }
    }

    @Override
    public void onInit(int componentId, Object data) {
        super.onInit(componentId, data);

        FormData formData = getInput(null);

        // At initialisation only the sections and actions are set; scanning starts from onResume
        // and layouts from onFormDataSet.
        if (componentId == R.id.typeSpinner) {
            setSectionVisibility(formData);
            updateActions();
        }
    }


    ///// EVENT HANDLERS

    @SuppressWarnings("unused")
    @OnClick(R.id.barcodeIdRow)
    public void onScanBarcode() {
        // Taps are ignored unless the form is editable, so locked triggers cannot be rescanned.
        if (isEditable()) {
            Intent barcodeScanIntent = new Intent(this, BarcodeActivity.class);
            startActivityForResult(barcodeScanIntent, REQUEST_BARCODE);
        }
    }

    @SuppressWarnings("unused")
    @OnClick(R.id.beaconRow)
    public void onScanBeacons() {
        if (isEditable()) {
            Intent beaconSelectIntent = BeaconFindListActivity.createIntent(this);
            startActivityForResult(beaconSelectIntent, REQUEST_SELECT_BEACON);
        }
    }


    ///// HELPER METHODS

    private void updateActions() {
        ActionMap actionMap = getOptionsActionMap();
        // The map is rebuilt from scratch on each call, so repeated calls on type changes never
        // duplicate actions.
        actionMap.clear();

        final FormData formData = getInput(null);
        // Same lock rule as onFormDataSet: a zone with a remote id gets no accept action, while
        // the locate action depends only on the type.
        boolean editable = (zoneTrigger == null || zoneTrigger.getZone().getRemoteId() == null);

        if (formData.type == Type.GEOFENCE) {
            actionMap.appendAction(R.drawable.ic_action_locate, R.string.action_locate, () -> zoneEditor.setLocalLocation());
        }

        if (editable) {
            // formData is captured when the actions are built; since they are rebuilt on each type
            // change, the captured type matches the spinner. For geofence triggers the accept
            // action shows a dialog instead of calling saveAndFinish.
            actionMap.appendAction(R.drawable.ic_action_accept, R.string.action_accept, () -> {
                if (validate()) {
                    if(formData.type == Type.GEOFENCE) {
                        GeofenceDisabledUtils.INSTANCE.showGeoFenceDisabledDialog(this);
                    } else {
                        saveAndFinish();
                    }
                }
            });
        }

        notifyOptionsActionMapChanged();
    }


    private void setSectionVisibility(FormData formData) {
        barcodeSection.setVisibility(formData.type == Type.BARCODE ? View.VISIBLE : View.GONE);
        beaconSection.setVisibility(formData.type == Type.BEACON ? View.VISIBLE : View.GONE);
        geofenceSection.setVisibility(formData.type == Type.GEOFENCE ? View.VISIBLE : View.GONE);
        nfcSection.setVisibility(formData.type == Type.NFC ? View.VISIBLE : View.GONE);
    }

    private int requireActionId() {
        Intent intent = getIntent();
        // -1 marks a missing extra; both intent factories always set an action id, so the
        // assertion fires only for intents built elsewhere.
        int actionId = intent.getIntExtra(EXTRA_ACTION_ID, -1);

        if (actionId == -1) {
            throw new AssertionError();
        }

        return actionId;
    }

    private long requireZoneId() {
        Intent intent = getIntent();

        // Same -1 convention as requireActionId; the zone id is needed only when a new trigger is
        // created.
        long zoneId = intent.getLongExtra(EXTRA_ZONE_ID, -1);

        if (zoneId == -1) {
            throw new AssertionError();
        }

        return zoneId;
    }

    private void updateLayouts(FormData formData) {
        // E.g. type NFC: the switch is hidden and set to TRUE, so a hidden switch never leaves a
        // trigger switched off.
        boolean enabled = TYPES_WITH_ENABLE_SWITCH.contains(formData.type);

        getFormAdapter().setVisibility(enabled ? View.VISIBLE : View.GONE, R.id.enableSwitch);

        if (!enabled) {
            getFormAdapter().setCurrentValue(R.id.enableSwitch, Boolean.TRUE, false);
        }
    }

    private void handleNfc(Intent intent) {
        // Without NDEF messages the intent is ignored.
        Parcelable[] rawMessages = intent.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);
        if (rawMessages == null) {
            return;
        }

        for (Parcelable rawMessage : rawMessages) {
            NdefMessage message = (NdefMessage) rawMessage;
            for (NdefRecord record : message.getRecords()) {
                // The first record whose type equals the app's media type string wins; its payload
                // becomes the NFC id, decoded with the platform default charset, and all later
                // records are skipped.
                String type = new String(record.getType());

                if (getString(R.string.media_type_application_abaclik).equals(type)) {
                    String nfcId = new String(record.getPayload());

                    getFormAdapter().setCurrentValue(R.id.nfcId, nfcId, false);

                    return;
                }
            }
        }
    }

    private void startScanning() {
        FormData inputData = getInput(null);

        // Each scan starts only if the current type needs it and the flag shows it is not already
        // running.
        if (inputData.type == Type.BEACON && !scanningForBeacon) {
            startScanningForBeacon();
            scanningForBeacon = true;
        }
        if (inputData.type == Type.NFC && !scanningForNfc) {
            startScanningForNfc();
            scanningForNfc = true;
        }
        if (inputData.type == Type.GEOFENCE) {
        }
    }

    private void stopScanning() {
        if (scanningForBeacon) {
            stopScanningForBeacon();
            scanningForBeacon = false;
        }
        if (scanningForNfc) {
            stopScanningForNfc();
            scanningForNfc = false;
        }
    }

    private void startScanningForBeacon() {
    }

    private void stopScanningForBeacon() {
    }

    private void startScanningForNfc() {
        // SINGLE_TOP makes dispatch reuse this instance, delivering the tag to onNewIntent.
        Intent intent = new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, 0);

        IntentFilter[] intentFilter;
        try {
            IntentFilter ndefDetected = new IntentFilter(NfcAdapter.ACTION_NDEF_DISCOVERED);
            // Any MIME type is accepted here; handleNfc filters for the app's own media type.
            ndefDetected.addDataType("*/*");    /* Handles all MIME based dispatches.*/
            intentFilter = new IntentFilter[]{ndefDetected};
        } catch (IntentFilter.MalformedMimeTypeException e) {
            // The MIME type is a constant, so this exception is not expected to occur.
            throw new AssertionError(e);
        }

        // Only tags exposing the Ndef technology are dispatched.
        String[][] techListArray = new String[][]{new String[]{Ndef.class.getName()}};

        NfcAdapter adapter = NfcAdapter.getDefaultAdapter(this);
        // Foreground dispatch gives this activity priority over other apps for matching tags while
        // it is in front.
        adapter.enableForegroundDispatch(this, pendingIntent, intentFilter, techListArray);
    }

    private void stopScanningForNfc() {
        NfcAdapter adapter = NfcAdapter.getDefaultAdapter(this);
        adapter.disableForegroundDispatch(this);
    }

    private boolean validate() {
        List<SchemaViolation> schemaViolations = new ArrayList<>();

        FormData formData = getInput(schemaViolations);
        // When editing, the tentative trigger is the loaded zoneTrigger itself, updated in place;
        // only for a new trigger is a fresh object built.
        ZoneTrigger tentativeTrigger = createZoneTrigger(zoneTrigger, formData);

        // Every check runs, so all violations are collected and shown together rather than
        // stopping at the first.
        validateName(tentativeTrigger, schemaViolations);
        validateBarcode(tentativeTrigger, schemaViolations);
        validateNfc(tentativeTrigger, schemaViolations);
        validateGeofence(tentativeTrigger, schemaViolations);
        validateBeacon(tentativeTrigger, schemaViolations);
        validateZonePropertiesOverlap(tentativeTrigger, schemaViolations);

        if (!schemaViolations.isEmpty()) {
            // The zone's account id goes with the message when the trigger has a zone; otherwise
            // null is passed.
            showValidationMessage(this, tentativeTrigger.getZone() != null ? tentativeTrigger.getZone().getAccountId() : null, schemaViolations);
        }

        return schemaViolations.isEmpty();
    }

    private void validateName(ZoneTrigger tentativeTrigger, List<SchemaViolation> schemaViolations) {
        if (StringUtils.isNullOrBlank(tentativeTrigger.getName())) {
            SchemaViolation violation = new SchemaViolation();
            violation.nonLocalizedMessage(getResources().getString(R.string.validation_error_missing_zone_trigger_name));
            schemaViolations.add(violation);
        } else {
            ZoneTrigger duplicateByName = zoneTriggerManager.findByName(tentativeTrigger.getName());
            // A name match is allowed only when it is this same trigger; a new trigger has a null
            // id, so any existing trigger with its name counts as a duplicate.
            if (duplicateByName != null && !duplicateByName.getId().equals(tentativeTrigger.getId())) {
                SchemaViolation violation = new SchemaViolation();
                violation.nonLocalizedMessage(getResources().getString(R.string.validation_error_existing_zone_trigger_name));
                schemaViolations.add(violation);
            }
        }
    }

    private void validateBarcode(ZoneTrigger tentativeTrigger, List<SchemaViolation> schemaViolations) {
        if (tentativeTrigger.getTypeEnum() == Type.BARCODE) {
            // The no_value placeholder counts as missing, just like a blank id.
            if (StringUtils.isNullOrBlank(tentativeTrigger.getBarcodeId()) || tentativeTrigger.getBarcodeId().equals(getString(R.string.no_value))) {
                SchemaViolation violation = new SchemaViolation();
                violation.nonLocalizedMessage(getString(R.string.validation_error_missing_barcode));
                schemaViolations.add(violation);
            }
        }
    }

    private void validateNfc(ZoneTrigger tentativeTrigger, List<SchemaViolation> schemaViolations) {
        if (tentativeTrigger.getTypeEnum() == Type.NFC) {
            if (StringUtils.isNullOrBlank(tentativeTrigger.getNfcId()) || tentativeTrigger.getNfcId().equals(getString(R.string.no_value))) {
                SchemaViolation violation = new SchemaViolation();
                violation.nonLocalizedMessage(getString(R.string.validation_error_missing_field, getString(R.string.zone_trigger_type_nfc)));
                schemaViolations.add(violation);
            }
        }
    }

    private void validateGeofence(ZoneTrigger tentativeTrigger, List<SchemaViolation> schemaViolations) {
        if (tentativeTrigger.getTypeEnum() == Type.GEOFENCE) {
            // All three values are required; createZoneTrigger sets or clears them together from
            // the editor.
            if (tentativeTrigger.getGeofenceLongitude() == null || tentativeTrigger.getGeofenceLatitude() == null || tentativeTrigger.getGeofenceRadius() == null) {
                SchemaViolation violation = new SchemaViolation();
                violation.nonLocalizedMessage(getString(R.string.validation_error_missing_geofence_location));
                schemaViolations.add(violation);
            }
        }
    }

    private void validateBeacon(ZoneTrigger tentativeTrigger, List<SchemaViolation> schemaViolations) {
        if (tentativeTrigger.getTypeEnum() == Type.BEACON) {
            String uuid = tentativeTrigger.getBeaconUniqueId();
            if (StringUtils.isNullOrBlank(uuid)) {
                SchemaViolation violation = new SchemaViolation();
                violation.nonLocalizedMessage(getString(R.string.validation_error_missing_beacon_uuid));
                schemaViolations.add(violation);
            } else if (!uuid.matches("[0-9A-Fa-f]{8}-[0-9A-Fa-f]{4}-[0-9A-Fa-f]{4}-[0-9A-Fa-f]{4}-[0-9A-Fa-f]{12}")) {
                SchemaViolation violation = new SchemaViolation();
                violation.nonLocalizedMessage(getString(R.string.validation_error_invalid_beacon_uuid));
                schemaViolations.add(violation);
            }

            Integer majorNumber = tentativeTrigger.getBeaconMajor();
            // Major and minor are optional, but when set must fit 0..65535, so 70000 is rejected.
            if (majorNumber != null && (majorNumber < 0 || majorNumber > 65535)) {
                SchemaViolation violation = new SchemaViolation();
                violation.nonLocalizedMessage(getString(R.string.validation_error_invalid_beacon_number_major));
                schemaViolations.add(violation);
            }

            Integer minorNumber = tentativeTrigger.getBeaconMinor();
            if (minorNumber != null && (minorNumber < 0 || minorNumber > 65535)) {
                SchemaViolation violation = new SchemaViolation();
                violation.nonLocalizedMessage(getString(R.string.validation_error_invalid_beacon_number_minor));
                schemaViolations.add(violation);
            }
        }
    }

    private void validateZonePropertiesOverlap(ZoneTrigger tentativeTrigger, List<SchemaViolation> schemaViolations) {
        Collection<ZoneTrigger> matchingTriggers = null;

        Type type = tentativeTrigger.getTypeEnum();

        // Geofence triggers get no overlap check; beacon triggers are checked only when uuid,
        // major and minor are all set.
        if (type == Type.BARCODE && tentativeTrigger.getBarcodeId() != null) {
            matchingTriggers = zoneTriggerManager.findExistingBarcodeZoneTriggers(tentativeTrigger);
        } else if (type == Type.NFC && tentativeTrigger.getNfcId() != null) {
            matchingTriggers = zoneTriggerManager.findByNfcId(tentativeTrigger.getNfcId());
        } else if (type != Type.GEOFENCE && type == Type.BEACON && tentativeTrigger.getBeaconUniqueId() != null && tentativeTrigger.getBeaconMajor() != null && tentativeTrigger.getBeaconMinor() != null) {
            matchingTriggers = zoneTriggerManager.findByBeaconProperties(tentativeTrigger);
        }

        if (matchingTriggers != null) {
            for (ZoneTrigger matchingTrigger : matchingTriggers) {
                String matchingZoneName = matchingTrigger.getZone().getName();

                // A match is reported only if it has a name, that name differs from the tentative
                // one, and its id differs; for a new trigger any saved match has a different id.
                if (matchingTrigger.getName() != null && !matchingTrigger.getName().equals(tentativeTrigger.getName()) && (matchingTrigger.getId() != null && !matchingTrigger.getId().equals(tentativeTrigger.getId()))) {
                    // The message names the matching trigger's zone and its action; a match with
                    // another action adds nothing.
                    if (matchingTrigger.getActionEnum() == Action.ENTRY) {
                        SchemaViolation violation = new SchemaViolation();
                        violation.nonLocalizedMessage(getString(R.string.error_zone_trigger_already_configured_for_entry, matchingZoneName));
                        schemaViolations.add(violation);
                    } else if (matchingTrigger.getActionEnum() == Action.EXIT) {
                        SchemaViolation violation = new SchemaViolation();
                        violation.nonLocalizedMessage(getString(R.string.error_zone_trigger_already_configured_for_exit, matchingZoneName));
                        schemaViolations.add(violation);
                    }
                }
            }
        }
    }

    private ZoneTrigger createZoneTrigger(ZoneTrigger tentativeZoneTrigger, FormData formData) {
        if (tentativeZoneTrigger == null) {
            // Only a new trigger gets the DAO session and takes its action and zone from the
            // intent; an existing one keeps its own.
            tentativeZoneTrigger = new ZoneTrigger();

            tentativeZoneTrigger.__setDaoSession(daoSession);

            tentativeZoneTrigger.setAction(requireActionId());
            tentativeZoneTrigger.setZoneId(requireZoneId());
        }

        // The base enabled flag is forced on whenever it may change, while the local flag is
        // written only if the user touched the switch, so an untouched switch keeps the stored
        // local state.
        if (tentativeZoneTrigger.canChangeEnableState()) {
            tentativeZoneTrigger.setEnabled(true);
        }

        if (tentativeZoneTrigger.canChangeLocalEnableState() && getFormAdapter().wasModifiedByUser(R.id.enableSwitch)) {
            tentativeZoneTrigger.setEnabledLocally(formData.enabled);
        }

        tentativeZoneTrigger.setBarcodeId(formData.barcodeId);
        tentativeZoneTrigger.setName(formData.name);
        tentativeZoneTrigger.setNfcId(formData.nfcId);
        tentativeZoneTrigger.setTypeEnum(formData.type);
        // The beacon serial is always stored as "0", whatever the type.
        tentativeZoneTrigger.setBeaconSerial("0");
        tentativeZoneTrigger.setBeaconUniqueId(formData.beaconUniqueId);
        tentativeZoneTrigger.setBeaconMajor(formData.beaconMajorNumber);
        tentativeZoneTrigger.setBeaconMinor(formData.beaconMinorNumber);

        // The geofence is taken from the editor and written all or nothing; the radius is
        // truncated to an int, e.g. 250.0 becomes 250.
        if (zoneEditor.getZoneLocation() != null) {
            tentativeZoneTrigger.setGeofenceLatitude(zoneEditor.getZoneLocation().latitude);
            tentativeZoneTrigger.setGeofenceLongitude(zoneEditor.getZoneLocation().longitude);
            tentativeZoneTrigger.setGeofenceRadius((int) zoneEditor.getZoneRadius());
        } else {
            tentativeZoneTrigger.setGeofenceLatitude(null);
            tentativeZoneTrigger.setGeofenceLongitude(null);
            tentativeZoneTrigger.setGeofenceRadius(null);
        }

        return tentativeZoneTrigger;
    }
}
