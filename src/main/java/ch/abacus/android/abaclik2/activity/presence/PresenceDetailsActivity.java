/*
 * Form screen for creating or editing one presence item: account, begin and end time, zone, a
 * chosen geo object and a device location. On startup onPreBind checks the intent extras and
 * prepares a location listener. onLoad loads the stored item. loadInitialData or loadDefaultData
 * then fill a FormData, and onFormDataSet sets editability and the save action. Each begin or end
 * edit goes through onChangesFinished, which rounds and clamps the times and pushes start and stop
 * to ItemManager for a stored item. onSave turns the form into an Item via createItem and persists
 * it. Location fixes update the form and start reverse geocoding.
 */
package ch.abacus.android.abaclik2.activity.presence;

import android.app.TaskStackBuilder;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;

import butterknife.OnTouch;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.activity.ActivityUtils;
import ch.abacus.android.abaclik2.activity.base.AbaCliKActivity;
import ch.abacus.android.abaclik2.activity.base.FormActivity;
import ch.abacus.android.abaclik2.activity.base.ListActivity;
import ch.abacus.android.abaclik2.activity.enumeration.EnumeratorListActivity;
import ch.abacus.android.abaclik2.activity.enumeration.EnumeratorSpinnerAdapter;
import ch.abacus.android.abaclik2.activity.geo.GeoObjectSpinnerAdapter;
import ch.abacus.android.abaclik2.activity.inbox.InboxActivity;
import ch.abacus.android.abaclik2.activity.item.ItemDetailsActivity;
import ch.abacus.android.abaclik2.activity.item.ItemListActivity;
import ch.abacus.android.abaclik2.activity.trip.TripItemListActivity;
import ch.abacus.android.abaclik2.activity.zone.ZoneListActivity;
import ch.abacus.android.abaclik2.activity.zone.ZoneSpinnerAdapter;
import ch.abacus.android.abaclik2.barcode.BarcodeParser;
import ch.abacus.android.abaclik2.data.AbaCliKAccount;
import ch.abacus.android.abaclik2.data.Enumerator;
import ch.abacus.android.abaclik2.data.GeoObject;
import ch.abacus.android.abaclik2.data.Item;
import ch.abacus.android.abaclik2.data.Zone;
import ch.abacus.android.abaclik2.data.ZoneTrigger;
import ch.abacus.android.abaclik2.geo.ForegroundLocationListener;
import ch.abacus.android.abaclik2.geo.geocoding.google.GoogleMapsActivity;
import ch.abacus.android.abaclik2.geo.geocoding.google.GoogleMapsUtils;
import ch.abacus.android.abaclik2.geo.geocoding.nominatim.NominatimService;
import ch.abacus.android.abaclik2.manager.AbaCliKAccountManager;
import ch.abacus.android.abaclik2.manager.ItemManager;
import ch.abacus.android.abaclik2.manager.TripManager;
import ch.abacus.android.abaclik2.manager.ZoneManager;
import ch.abacus.android.abaclik2.util.TripActionUtils;
import ch.abacus.android.abaclik2.util.event.EventReporter;
import ch.abacus.android.abaclik2.widget.DateTimeView;
import ch.abacus.android.abainbox.util.UuidGenerator;
import ch.abacus.android.lib.annotation.InjectContent;
import ch.abacus.android.lib.annotation.OnActivityResult;
import ch.abacus.android.lib.util.CalendarUtils;
import ch.abacus.android.lib.util.android.ActionMap;
import ch.abacus.android.lib.viewmodel.annotation.ProvidesAdapter;
import ch.abacus.android.lib.viewmodel.forms.ComponentAdapter;
import ch.abacus.android.lib.widget.ItemView;
import ch.abacus.android.message.LogMessage;

import com.google.android.gms.maps.model.LatLng;
import com.google.common.base.Optional;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

@InjectContent(R.layout.presence_details_activity)
public class PresenceDetailsActivity extends ItemDetailsActivity<FormData> {
    private static final String TAG = PresenceDetailsActivity.class.getName();
    public static final boolean USE_DEFAULT_ZONE = false;

    private static final int REQUEST_SELECT_ENUMERATOR = 4;
    private static final int REQUEST_SELECT_ZONE = 5;

    @Inject
    protected ItemManager itemManager;
    @Inject
    protected BarcodeParser barcodeParser;
    @Inject
    protected EventReporter eventReporter;
    @Inject
    protected TripActionUtils tripActionUtils;
    @Inject
    protected TripManager tripManager;
    @Inject
    protected UuidGenerator uuidGenerator;
    @Inject
    protected AbaCliKAccountManager abaCliKAccountManager;
    @Inject
    ZoneManager zoneManager;

    /**
     * Accept action in the options menu. It is null when the item is not editable, and
     * onChangesFinished shows it only while there are unsaved user changes.
     */
    private ActionMap.Entry saveButton;
    /**
     * The persisted item: loaded in onLoad, replaced after each save, and null while a new entry
     * has not been saved yet. createItem copies its remote id, and onChangesFinished uses it to
     * push start and stop times.
     */
    private Item item;

    /**
     * Created in onPreBind and stopped in onDestroy, or earlier once a fix is accurate enough.
     */
    private ForegroundLocationListener locationListener;

    public PresenceDetailsActivity() {
        super(FormData.class, Item.Type.PRESENCE, null, FormActivity.SaveMode.AUTO_SAVE);
    }

    @Override
    protected void onPreBind(Bundle savedInstanceState) {
        super.onPreBind(savedInstanceState);

        // add a check for required activity parameters / EXTRAS
        if (getIntent().getExtras() == null) {
            throw new IllegalStateException("missing extras");
        }

        focusContentView();
        // The Handler is bound to the main looper so that fixes reach onLocationReceived on the UI
        // thread, where the form adapter can be updated.
        locationListener = new ForegroundLocationListener(new Handler(Looper.getMainLooper()), this) {
            @Override
            protected void onLocationChanged(String provider, Location location) {
                onLocationReceived(provider, location);
            }
        };
    }

    @Override
    protected void onLoad() {
        super.onLoad();

        if (null != itemId) {
            // The item is loaded deep so that its related account, zone and location can be read
            // later in createFormData.
            item = daoSession.getItemDao().loadDeep(itemId);
        } else {
            item = null;
        }
    }

    @Override
    protected FormData loadDefaultData() {
        final FormData formData = new FormData();

        final Bundle extras = getIntent().getExtras();
        // This is a three-state value: null when the extra is absent, otherwise the stored
        // boolean. The null case is passed on unchanged to getDefaultAccount.
        final Boolean business = extras.containsKey(EXTRA_BUSINESS) ? extras.getBoolean(EXTRA_BUSINESS, true) : null;
        // The 0 fallback is never used, because the value is only read when hasExtra is true.
        // Without the extra, accountId stays null and the default account is used.
        final Long accountId = getIntent().hasExtra(EXTRA_ACCOUNT) ? getIntent().getLongExtra(EXTRA_ACCOUNT, 0) : null;

        if (null == formData.account) {
            formData.account = (null == accountId) ? accountManager.getDefaultAccount(business) : daoSession.getAbaCliKAccountDao().load(accountId);
        }
        return formData;
    }

    @Override
    protected FormData loadInitialData() {
        // With a null item, createFormData returns the defaults for a new entry: begin from
        // EXTRA_DATE or the form's creation time, and no end.
        return createFormData(item);
    }

    @Override
    protected void onFormDataSet(final FormData data) {
        final ComponentAdapter beginComponentAdapter = getFormAdapter().getComponentAdapter(R.id.begin_date_time_view);
        final ComponentAdapter endComponentAdapter = getFormAdapter().getComponentAdapter(R.id.end_date_time_view);

        if (null != beginComponentAdapter) {
            beginComponentAdapter.setHint(R.string.label_activity_begins);
        }
        if (null != endComponentAdapter) {
            endComponentAdapter.setHint(R.string.label_activity_ends);
        }

        // A new entry is always editable; a stored item is editable only if ItemManager allows it.
        final boolean editable = ((null == item) || itemManager.isEditable(item));
        setEditable(editable);
        refreshData(data);

        // The action map is cleared before the accept action is appended, so calling this method
        // again does not add a second button.
        getOptionsActionMap().clear();
        if (editable) {
            saveButton = getOptionsActionMap().appendAction(R.drawable.ic_action_accept, R.string.action_accept, new Runnable() {
                @Override
                public void run() {
                    saveAndFinish();
                }
            });
            // The button starts hidden and is shown by onChangesFinished once the user has made
            // unsaved changes.
            saveButton.setVisible(false);
        } else {
            saveButton = null;
        }
        notifyOptionsActionMapChanged();
    }

    protected void refreshData(final FormData data) {
        // spinner depend on the given account.
        updateEnumeratorSpinner(R.id.activity_type_spinner, data.account);
        // Each enumerator spinner is given the current account, since the choices it offers depend
        // on that account.
        updateEnumeratorSpinner(R.id.expense_type_spinner, data.account);
        updateEnumeratorSpinner(R.id.project_spinner, data.account);
        updateEnumeratorSpinner(R.id.work_package_spinner, data.account);
        updateEnumeratorSpinner(R.id.folder_spinner, data.account);

        // Begin, end and the geo chooser are marked non-editable in the form adapter. The begin
        // and end pickers are opened by onDateTimeTouched, and the geo object is set through the
        // map picker.
        getFormAdapter().setEditable(false, R.id.begin_date_time_view);
        getFormAdapter().setEditable(false, R.id.end_date_time_view);
        getFormAdapter().setEditable(false, R.id.geo_object_chooser);
    }

    @Override
    protected void onRefresh() {
        super.onRefresh();
        // getInput(null) returns the current form values, so the spinners follow whatever account
        // is shown now.
        refreshData(getInput(null));
    }

    @Override
    protected void onSave(FormData data) {
        final Item item = createItem(data);
        // createItem copies itemId, so the item counts as new only while no save has assigned an
        // id yet.
        final boolean newItem = item.getId() == null;

        itemManager.insertOrUpdate(item, null);
        // insertOrUpdate fills in the id. Storing it in itemId and item makes the next save an
        // update rather than an insert, and lets onChangesFinished push times for this item.
        itemId = item.getId();
        this.item = item;

        // when the item was created from the data entry form, then we have to trigger a start (and maybe a stop) position
        if (newItem) {
            final Date beginDate = item.getDate();
            final Long quantity = item.getQuantity();

            if (null != beginDate) {
                // update working schedule.
                itemManager.startPresenceItem(item, ZoneTrigger.Type.MANUALLY, beginDate);

                if (null != quantity) {
                    // The quantity is a duration in milliseconds. For example, a begin of 08:00
                    // plus 30600000 ms (8.5 h) gives an end of 16:30.
                    final Date endDate = new Date(beginDate.getTime() + quantity.longValue());
                    itemManager.stopPresenceItem(item, ZoneTrigger.Type.MANUALLY, endDate);
                }
            }
        }

        if (newItem) {
            // The creation event is reported only once, on the save that first inserts the item.
            eventReporter.reportItemCreated(item, Optional.absent(), Optional.absent());
        }
    }

    @Override
    public void onChangesFinished(int componentId, Object component, boolean wasUserEntry) {
        final FormData data = getInput(null);

        // ensure that all value times are rounded to minutes
        if (R.id.begin_date_time_view == componentId || R.id.end_date_time_view == componentId) {
            if (data.beginDate != null) {
                data.beginDate = CalendarUtils.roundToMinutes(data.beginDate);
            }
            if (data.endDate != null) {
                data.endDate = CalendarUtils.roundToMinutes(data.endDate);
            }

            if ((data.beginDate != null) && (data.endDate != null)) {
                // Math.abs covers both orders. For example, begin Monday 08:00 and end Tuesday
                // 09:00 is 25 h; editing begin moves end to Tuesday 08:00, while editing end moves
                // begin to Monday 09:00.
                final long difference = data.beginDate.getTime() - data.endDate.getTime();
                final long oneDayAsMilliseconds = TimeUnit.DAYS.toMillis(1);

                // we only allow to enter work schedules, when the periods does not exceed 24 hours
                if (Math.abs(difference) > oneDayAsMilliseconds) {

                    // correct end or begin date
                    if (R.id.begin_date_time_view == componentId) {
                        // setTime changes the Date objects inside data in place; setCurrentData
                        // below then writes them back to the form.
                        data.endDate.setTime(data.beginDate.getTime() + oneDayAsMilliseconds);
                        //  inform the user about these changes
                        newMessage().withLevel(LogMessage.Level.WARN).withTitle(R.string.warning_title_adjusted_presence).withMessage(R.string.warning_message_adjusted_presence_to).show();
                    } else {
                        data.beginDate.setTime(data.endDate.getTime() - oneDayAsMilliseconds);
                        //  inform the user about these changes
                        newMessage().withLevel(LogMessage.Level.WARN).withTitle(R.string.warning_title_adjusted_presence).withMessage(R.string.warning_message_adjusted_presence_from).show();
                    }
                }
            }


            // For a stored item every begin or end edit is sent to ItemManager at once, separately
            // from saving. A new item gets its start and stop in onSave instead.
            if (item != null) {
                if (R.id.begin_date_time_view == componentId) {
                    itemManager.startPresenceItem(item, ZoneTrigger.Type.MANUALLY, data.beginDate);
                } else {
                    itemManager.stopPresenceItem(item, ZoneTrigger.Type.MANUALLY, data.endDate);
                }
            }
            // Writes the rounded and clamped times back to the form and treats them as user input.
            getFormAdapter().setCurrentData(data, true);
        }

        if (saveButton != null) {
            // This runs after any component change, not only date edits, so the accept action
            // follows the unsaved state of the whole form.
            saveButton.setVisible(hasUnsavedUserChanges());
        }
    }

    @Override
    public void onMessage(int type, LogMessage.Level level, CharSequence title, CharSequence text) {
        // Messages from other components are shown with the same message builder that this screen
        // uses.
        newMessage().withLevel(level).withTitle(title).withMessage(text).show();
    }

    @Override
    protected void onStart() {
        super.onStart();

        if (null != item) {
            // If lockItem fails, the user is warned, but not when the activity is restarted, so
            // returning to the screen does not repeat the message.
            if (!lockItem(item) && !isRestarted()) {
                newMessage().withLevel(LogMessage.Level.INFO).withTitle(R.string.error_title_cannot_modify).withMessage(R.string.error_message_item_locked_by_background_operation).show();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Respond to the action bar's Up/Home button by handling back navigation
        if ((item.getItemId() != android.R.id.home) || !navigateUp()) {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    protected boolean saveAndFinish() {
        // The screen is closed only if saving succeeded. If navigateUp did not start a new back
        // stack, the activity simply finishes.
        if (saveAndSetResult()) {
            if (!navigateUp()) {
                super.finish();
            }
            return true;

        }
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data, Bundle originalExtras) {
        // The map picker's result is handled here; every request code, including this one, is then
        // also passed to the base implementation.
        if (requestCode == GoogleMapsActivity.LBS_REQUEST) {
            onGoogleGeoObjectSelected(resultCode, data);

        }

        // focus the content view again after returning from another activity
        focusContentView();
        super.onActivityResult(requestCode, resultCode, data, originalExtras);
    }

    public void onGoogleGeoObjectSelected(int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            // The result intent is wrapped as LocationData, turned into a GeoObject by
            // GoogleMapsUtils and set as a user entry on the "geoObject" field.
            final GoogleMapsUtils.LocationData locationData = new GoogleMapsUtils.LocationData(data);
            final GeoObject geoObject = GoogleMapsUtils.getSelectionResult(daoSession, itemManager, locationData);
            getFormAdapter().setCurrentValue("geoObject", geoObject, true);
        }
    }

    @OnActivityResult(REQUEST_SELECT_ENUMERATOR)
    public void onEnumeratorSelected(int resultCode, Intent data, Bundle originalExtras) {
        if (resultCode != RESULT_OK) {
            return;
        }

        final Long id = EnumeratorListActivity.getSelectedId(data);
        final Enumerator enumerator = daoSession.getEnumeratorDao().load(id);
        // The target spinner's id is read from originalExtras under "itemViewId", and is 0 if that
        // key is missing.
        final int itemViewId = originalExtras.getInt("itemViewId", 0);

        selectEnumerator(itemViewId, enumerator, true);
    }

    protected void selectEnumerator(int itemViewId, Enumerator enumerator, boolean userEntry) {
        getFormAdapter().setCurrentValue(itemViewId, enumerator, userEntry);
    }

    protected void onLocationReceived(final String provider, final Location location) {
        final FormData formData = getInput(null);

        // The first fix is always accepted. A later one must be more accurate and not older than
        // the maximum age, counted back from the form's creation time.
        boolean locationUpdate = true;

        // we update the location only when we do not have any location yet or the new location is more
        // precise than the current one and not too old
        if (null == location) {
            locationUpdate = false;
        } else if (null != formData.location) {
            // we allow an update when the accuracy is better and the time of the fix is not older than the
            // configured maximum age, measured from the creation date of this form
            final Date creationDate = getFormCreationDate();
            final long maxLocationAge = preferenceManager.getLong(R.string.pref_key_max_location_age, getResources().getInteger(R.integer.pref_default_max_location_age));
            // The preference is in seconds. For example, 120 with a creation time of 10:00:00
            // gives a cutoff of 09:58:00, so a fix taken at 09:57:59 is rejected.
            final long maximumAgeOfPosition = creationDate.getTime() - (maxLocationAge * 1000L);

            // A smaller accuracy value is a tighter radius, so the new fix must have a strictly
            // smaller value than the stored one.
            locationUpdate = ((formData.location.getAccuracy() > location.getAccuracy()) && (location.getTime() >= maximumAgeOfPosition));
        }

        // we update the form data with the given location data.... but without notifying the listeners
        if (locationUpdate) {
            // The last argument, false, updates the value without notifying listeners, so a
            // location fix does not count as a user change.
            getFormAdapter().setCurrentValue("location", location, false);

            // Android reports accuracy in meters; once a fix is within 30 m, no better fix is
            // waited for.
            if (location.getAccuracy() <= 30) {
                // the location data is precise enough, we can stop the listener
                locationListener.stop();
            }
            // Reverse geocoding starts for every accepted fix, not only the last one.
            invokeGeocoder(location);
        }
    }

    protected boolean navigateUp() {
        // Returns true only when it has launched a new back stack. When the caller is the trip
        // item list, it returns false so that the caller simply finishes back to that list.
        final String caller = getIntent().getStringExtra(AbaCliKActivity.EXTRA_CALLER);

        if (TripItemListActivity.TAG.equals(caller)) {
            return false;
        }

        final boolean useUpNavigation = getIntent().getBooleanExtra(EXTRA_USE_UP_NAVIGATION, false);

        if (useUpNavigation) {
            // The up target is derived from the item built from the current form input, not from
            // the saved item.
            final Intent upIntent = ItemListActivity.createTileIntent(this, getItem());

            // A fresh task stack with the inbox below the item list is started, so Back from the
            // list leads to the inbox.
            TaskStackBuilder.create(this)
                    .addNextIntent(new Intent(this, InboxActivity.class))
                    .addNextIntent(upIntent)
                    .startActivities();

            ActivityUtils.applyTransitionsOnLeave(this);
            return true;
        }
        return false;
    }

    protected void invokeGeocoder(Location location) {
        invokeGeocoder(new LatLng(location.getLatitude(), location.getLongitude()));
    }

    protected void invokeGeocoder(LatLng latLng) {
        // Reverse geocoding runs in NominatimService, started with the coordinates; this method
        // does not wait for a result.
        final Intent service = NominatimService.createReverseGeocodingIntent(this, latLng.latitude, latLng.longitude);

        Log.d(TAG, "Geocoding: " + latLng);
        startService(service);
    }

    @Override
    protected void onDestroy() {
        // The listener is stopped here too, because a fix may never reach the 30 m threshold.
        locationListener.stop();
        super.onDestroy();
    }

    protected final Item getItem() {
        // Builds an unsaved Item from the current input. If nothing has been saved yet, each call
        // generates a new remote id.
        return createItem(getInput(null));
    }

    @OnTouch({R.id.begin_date_time_view, R.id.end_date_time_view})
    public boolean onDateTimeTouched(View view, MotionEvent event) {
        final DateTimeView dateTimeView = (DateTimeView) view;
        // Only ACTION_UP is consumed, so the picker opens once per tap and the earlier touch
        // events pass on unhandled.
        final boolean consumed = (event.getAction() == MotionEvent.ACTION_UP);
        if (consumed) {
            // When the end is empty, the picker starts on the begin's day at the current time of
            // day. For example, begin at 08:00 and now 17:42 gives 17:42 on that same day, and
            // only the time picker is opened.
            if ((view.getId() == R.id.end_date_time_view) && (getFormAdapter().getCurrentValue(R.id.end_date_time_view) == null)) {
                final Date beginDate = (Date) getFormAdapter().getCurrentValue(R.id.begin_date_time_view);
                final Calendar beginCalendar = Calendar.getInstance();
                beginCalendar.setTime(beginDate);
                final Calendar nowCalendar = Calendar.getInstance();
                beginCalendar.set(Calendar.HOUR_OF_DAY, nowCalendar.get(Calendar.HOUR_OF_DAY));
                beginCalendar.set(Calendar.MINUTE, nowCalendar.get(Calendar.MINUTE));
                beginCalendar.set(Calendar.SECOND, nowCalendar.get(Calendar.SECOND));
                beginCalendar.set(Calendar.MILLISECOND, nowCalendar.get(Calendar.MILLISECOND));
                dateTimeView.setInitialDate(beginCalendar.getTime());
                dateTimeView.pickTime();
            } else {
                // The threshold is at three quarters of the height. For a view 200 px high it is
                // 150, so a tap at y=170 opens the date picker and a tap at y=80 opens the time
                // picker.
                final int halfTop = dateTimeView.getHeight() * 3 / 4;

                if (event.getAxisValue(MotionEvent.AXIS_Y) > halfTop) {
                    dateTimeView.pickDate();
                } else {
                    dateTimeView.pickTime();
                }
            }
        }
        return consumed;
    }

    protected FormData createFormData(Item item) {
        final FormData data = new FormData();

        if (null != item) {
            data.account = item.getAccount();
            data.beginDate = item.getDate();

            {
                final Long duration = item.getQuantity();
                if (null != duration) {
                    // The end is the begin plus the stored duration, the reverse of the
                    // calculation in createItem.
                    data.endDate = new Date(data.beginDate.getTime() + duration);
                }
            }
            data.zone = item.getZone();
            data.geoObject = item.getLocation();

            if (null != item.getPosLat() && null != item.getPosLon()) {
                // The Location is rebuilt with an empty provider from the stored coordinates; its
                // time is set only if a position time was stored.
                data.location = new Location("");

                data.location.setLatitude(item.getPosLat());
                data.location.setLongitude(item.getPosLon());
            }

            if (null != data.location) {
                if (null != item.getPosTime()) {
                    data.location.setTime(item.getPosTime());
                }
            }
        } else {

            // A new entry begins at EXTRA_DATE when given, otherwise at the form's creation time
            // rounded to the minute.
            final Date nowDate = CalendarUtils.roundToMinutes(getFormCreationDate());
            final Date beginDate = (Date) getIntent().getSerializableExtra(EXTRA_DATE);
            data.beginDate = (beginDate != null) ? beginDate : nowDate;

        }

        return data;
    }

    protected Item createItem(FormData data) {
        // A new Item is built on each call, keyed by itemId, so saving a loaded item overwrites
        // its fields with the form values.
        final Item item = new Item();

        item.__setDaoSession(daoSession);

        item.setId(itemId);
        if (this.item != null) {
            // reuse the given remote id
            item.setRemoteId(this.item.getRemoteId());
        }

        // when we have no remote id yet, we generate one
        if (item.getRemoteId() == null) {
            item.setRemoteId(uuidGenerator.generate());
        }

        item.setStatusEnum(Item.Status.CREATED);

        item.setAccount(data.account);
        item.setTypeEnum(itemType);
        item.setZone(data.zone);
        item.setLocation(data.geoObject);

        // On a freshly built Item the position is empty, so it is taken from the form location, or
        // cleared when the form has none.
        if (item.getPosLat() == null || item.getPosLon() == null) {
            if (data.location != null) {
                item.setPosTime(data.location.getTime());
                item.setPosLat(data.location.getLatitude());
                item.setPosLon(data.location.getLongitude());
            } else {
                item.setPosTime(null);
                item.setPosLat(null);
                item.setPosLon(null);
            }
        }

        item.setDate(data.beginDate);
        // The unit code comes from the default unit that ItemManager has for this item type.
        item.setQuantityUnitCode(itemManager.getDefaultUnit(itemType).getType().code);

        // the duration between begin and end is stored as quantity
        if ((null != data.beginDate) && (null != data.endDate)) {
            long millis = data.endDate.getTime() - data.beginDate.getTime();
            // Rounds up to a whole minute. For example, 08:00:00 to 16:30:20 is 30620000 ms, or
            // 510.33 min, which becomes 511 min, stored as 30660000 ms.
            millis = (long) Math.ceil(millis / 60000.0) * 60000L;   // round up to next minute
            item.setQuantity(millis);
            item.setStatusEnum(Item.Status.CREATED);
        }

        return item;
    }

    protected void showGeoObjectSelectionActivity(GeoObject geoObject) {
        final FormData formData = getInput(null);

        final LatLng itemLatLng;
        if (item != null) {
            final Double posLat = item.getPosLat();
            final Double posLon = item.getPosLon();
            itemLatLng = (null != posLat && null != posLon) ? new LatLng(posLat, posLon) : null;
        } else {
            itemLatLng = null;
        }

        final LatLng startPosition;
        // The map starts at the first position found, in this order: the geo object's coordinates,
        // the saved item's position, then the form's current location. With none of these, it
        // opens without a start point.
        if (null != geoObject && (null != geoObject.getLatitude()) && (null != geoObject.getLongitude())) {
            startPosition = new LatLng(geoObject.getLatitude(), geoObject.getLongitude());
        } else if (itemLatLng != null) {
            startPosition = itemLatLng;
        } else if (null != formData.location) {
            startPosition = new LatLng(formData.location.getLatitude(), formData.location.getLongitude());
        } else {
            startPosition = null;
        }

        final int labelColor = GoogleMapsUtils.getPrimaryColor(this, item);
        final Intent intent = startPosition == null
                ? GoogleMapsActivity.createLbsIntent(this, labelColor, false)
                : GoogleMapsActivity.createLbsIntent(this, new LatLng(startPosition.latitude, startPosition.longitude), null, null, labelColor, false);

        // The result comes back through onActivityResult under LBS_REQUEST and is handled by
        // onGoogleGeoObjectSelected.
        startActivityForResult(intent, GoogleMapsActivity.LBS_REQUEST);
    }

    @OnActivityResult(REQUEST_SELECT_ZONE)
    public void onSelectedZone(int resultCode, Intent data) {
        if (resultCode != RESULT_OK) {
            return;
        }

        // -1 means no zone was selected, so the form is left unchanged.
        final long itemId = data.getLongExtra(ListActivity.RESULT_SELECTED_ITEM, -1);
        if (itemId == -1) {
            return;
        }

        final Zone zone = daoSession.getZoneDao().load(itemId);
        // Set as a user entry, so the change counts as unsaved and shows the accept action.
        getFormAdapter().setCurrentValue(R.id.zone_spinner, zone, true);
    }

    @ProvidesAdapter(forComponent = R.id.zone_spinner)
    public ZoneSpinnerAdapter makeZoneSpinnerAdapter() {
        final ZoneSpinnerAdapter zoneSpinnerAdapter = new ZoneSpinnerAdapter(this);
        zoneSpinnerAdapter.setActionListener(new ZoneSpinnerAdapter.ItemActionListener() {
            @Override
            public void onClear(View view, Zone item) {
                getFormAdapter().setCurrentValue(R.id.zone_spinner, null, true);
            }

            @Override
            public void onClick(View view, Zone item) {
                // The zone list is filtered by the current account when one is set. Its result
                // returns under REQUEST_SELECT_ZONE and is handled by onSelectedZone.
                final FormData data = getFormAdapter().getData();

                final Intent pickerIntent = new Intent(PresenceDetailsActivity.this, ZoneListActivity.class);

                pickerIntent.putExtra(ActivityUtils.EXTRA_TRANSITION_ENTER, R.anim.slide_activity_left_in);
                pickerIntent.putExtra(ActivityUtils.EXTRA_TRANSITION_LEAVE, R.anim.slide_activity_right_in);
                pickerIntent.putExtra(ListActivity.EXTRA_CREATE_LABEL, R.string.label_create_zone);
                pickerIntent.putExtra(ListActivity.EXTRA_MODE, ListActivity.DEFAULT_SELECTION_MODE);
                pickerIntent.putExtra(ListActivity.EXTRA_SEARCH_HINT, R.string.hint_search_zone);

                if (data.account != null) {
                    pickerIntent.putExtra(ZoneListActivity.EXTRA_ACCOUNT_ID, data.account.getId());
                }
                startActivityForResult(pickerIntent, REQUEST_SELECT_ZONE);
            }

            @Override
            public boolean onLongClick(View view, Zone item) {
                // Long clicks are not consumed.
                return false;
            }
        });
        zoneSpinnerAdapter.setNullable(false);

        return zoneSpinnerAdapter;
    }

    @ProvidesAdapter(forComponent = R.id.geo_object_chooser)
    public GeoObjectSpinnerAdapter makeGeoObjectSpinnerAdapter() {
        final GeoObjectSpinnerAdapter geoObjectSpinnerAdapter = new GeoObjectSpinnerAdapter(this);
        geoObjectSpinnerAdapter.setActionListener(new GeoObjectSpinnerAdapter.ItemActionListener() {
            @Override
            public void onClear(View view, GeoObject item) {
                // Clearing resets the adapter's item directly, while a click opens the map picker
                // starting from the current geo object.
                geoObjectSpinnerAdapter.setItem(null);
            }

            @Override
            public void onClick(View view, GeoObject item) {
                showGeoObjectSelectionActivity(item);
            }

            @Override
            public boolean onLongClick(View view, GeoObject item) {
                return false;
            }
        });

        return geoObjectSpinnerAdapter;
    }

    private Zone getDefaultZoneByAccount(AbaCliKAccount account) {
        // TODO move this somewhere into business logic
        final List<Zone> zones = zoneManager.findByAccount(account);
        // An account with exactly one zone uses that zone. Otherwise the zone of the account's
        // last presence item is used, or null if it has none.
        if (zones.size() == 1) {
            return zones.get(0);
        }
        final Item lastItem = itemManager.loadLastPresenceItemByAccountId(account.getId());
        return lastItem != null ? lastItem.getZone() : null;
    }

    // --- internal helpers


    protected void updateEnumeratorSpinner(int viewId, AbaCliKAccount account) {
        // Components that are missing or have no adapter are skipped. A component that exists is
        // assumed to be an ItemView holding an EnumeratorSpinnerAdapter.
        final View view = getFormAdapter().getComponent(viewId);
        if (view != null) {
            final EnumeratorSpinnerAdapter adapter = (EnumeratorSpinnerAdapter) ((ItemView) view).getAdapter();
            if (adapter != null) {
                adapter.setAccount(account);
            }
        }
    }
}
