/*
 * Shows the presence (in/out) entries of one account as a list of days and lets the user add days,
 * scan barcodes and send reports. The account comes from the extras written by makeIntent, and
 * nearly all data work is handed to an InOutManager that onCreate builds and wires with the
 * injected helpers. Syncing runs along several paths: a repeating request while the activity is
 * resumed, sync-service callbacks, the menu action, and batch syncs started from ReportSyncDialog.
 * Every path ends in updateList, which reloads the manager from the database and refreshes the
 * adapter. onStart and onStop pair the sync listener and location updates, and onPause stops the
 * repeating sync that onResume starts.
 */
package ch.abacus.android.abaclik2.activity.inout;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.DatePicker;

import androidx.recyclerview.widget.RecyclerView;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.activity.ActivityUtils;
import ch.abacus.android.abaclik2.activity.base.ListActivity;
import ch.abacus.android.abaclik2.activity.base.viewmodel.AsyncLoader;
import ch.abacus.android.abaclik2.activity.item.filter.ItemFilter;
import ch.abacus.android.abaclik2.activity.item.tasks.MailReport;
import ch.abacus.android.abaclik2.activity.workinghours.ManageWorkinghours;
import ch.abacus.android.abaclik2.data.AbaCliKAccount;
import ch.abacus.android.abaclik2.data.DaoSession;
import ch.abacus.android.abaclik2.data.Enumerator;
import ch.abacus.android.abaclik2.data.GeoObject;
import ch.abacus.android.abaclik2.display.DisplayDay;
import ch.abacus.android.abaclik2.display.DisplayFab;
import ch.abacus.android.abaclik2.display.DisplayItem;
import ch.abacus.android.abaclik2.display.DisplayPermissions;
import ch.abacus.android.abaclik2.display.DisplayPrefs;
import ch.abacus.android.abaclik2.display.ReportSyncDialog.ReportSyncDialog;
import ch.abacus.android.abaclik2.geo.ForegroundLocationListener;
import ch.abacus.android.abaclik2.geo.geocoding.dto.GeoObjectDto;
import ch.abacus.android.abaclik2.geo.geocoding.nominatim.NominatimService;
import ch.abacus.android.abaclik2.manager.AbaCliKAccountManager;
import ch.abacus.android.abaclik2.manager.ItemManager;
import ch.abacus.android.abaclik2.manager.ZoneTriggerManager;
import ch.abacus.android.abaclik2.sync.AbacusContentProvider;
import ch.abacus.android.abaclik2.sync.AbacusSyncListener;
import ch.abacus.android.abaclik2.sync.AbacusSyncService;
import ch.abacus.android.abaclik2.sync.AbacusSyncTask;
import ch.abacus.android.abaclik2.sync.base.SyncRequest;
import ch.abacus.android.abaclik2.sync.events.SyncFinishedEvent;
import ch.abacus.android.abaclik2.util.AppConfigUtils;
import ch.abacus.android.abaclik2.util.ItemActionUtils;
import ch.abacus.android.abaclik2.util.ItemSyncUtils;
import ch.abacus.android.lib.annotation.OnPermissionRequestResult;
import ch.abacus.android.lib.barcode.activity.BarcodeActivity;
import ch.abacus.android.lib.manager.task.TaskManager;
import ch.abacus.android.lib.util.android.Action;
import ch.abacus.android.lib.util.android.ActionMap;
import ch.abacus.android.lib.util.android.PermissionUtils;
import ch.abacus.android.lib.util.concurrent.AbstractExecutionListener;
import ch.abacus.android.lib.util.concurrent.Task;
import ch.abacus.android.lib.util.concurrent.TaskCallbacks;
import ch.abacus.android.message.LogMessage;

import com.google.android.gms.maps.model.LatLng;

import io.zerocopy.json.validator.SchemaViolation;

import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Set;

import javax.inject.Inject;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class InOutListActivity extends ListActivity<DisplayDay>
        implements ReportSyncDialog.Listener {

    /**
     * Intent extra keys. The private keys are only read back in onCreate. INOUT_ADD and INOUT_SCAN
     * are public so callers can ask a newly created activity to open the date picker or the
     * barcode scanner.
     */
    private static final String INOUT_ACCOUNT = "INOUT_ACCOUNT";
    private static final String INOUT_ACCOUNT_TYPE = "INOUT_ACCOUNT_TYPE";
    public static final String INOUT_ADD = "INOUT_ADD";
    public static final String INOUT_SCAN = "INOUT_SCAN";

    /**
     * Static, so its value is shared by every instance. makeIntent resets it to null and the date
     * picker sets it to the chosen day.
     */
    public static Date selectedDay;
    private static final String INOUT_ACCOUNT_BUSINESS = "INOUT_ACCOUNT_BUSINESS";

    /**
     * Filled by InOutListActivity$$InjectAdapter, which assigns these fields directly, so they
     * must stay non-private.
     */
    @Inject
    protected DaoSession daoSession;
    @Inject
    protected EventBus eventBus;
    @Inject
    public ItemManager itemManager;
    @Inject
    AbaCliKAccountManager accountManager;
    @Inject
    ItemActionUtils itemActionUtils;
    @Inject
    DisplayPrefs displayPrefs;
    @Inject
    ItemSyncUtils itemSyncUtils;
    @Inject
    MailReport mailReport;
    @Inject
    AppConfigUtils appConfigUtils;
    @Inject
    ZoneTriggerManager zoneTriggerManager;

    /**
     * Copied from the intent extras in onCreate.
     */
    protected boolean accountBusiness;
    protected long accountId;
    private boolean isAbacusBusinessAccount;
    protected int accountType;
    protected int styleId;

    /**
     * Request codes that onActivityResult uses to tell results apart. REQUEST_PERMISSION_LOCATION
     * also links the permission request in onStart to onLocationAccessPermissionResult.
     */
    public static final int REQUEST_BARCODE = 1003;
    public static final int INOUT_PROJECT_ACTIVITY_REQUEST = 1002;
    private static final int REQUEST_PERMISSION_LOCATION = 2;
    private ItemFilter itemFilter;
    public InOutListAdapter listAdapter;
    private InOutManager inOutManager;
    private GeoObject location;
    private ForegroundLocationListener foregroundLocationListener;
    /**
     * Reposts itself every 15000 ms while the activity is resumed.
     */
    private Runnable foregroundSyncRequest;
    private List<SyncRequest> syncRequests;
    private AbacusSyncListener abacusSyncListener;
    /**
     * Static and reset to false each time makeIntent builds an intent.
     */
    public static boolean syncRefresh = false;
    private DisplayPermissions permissions;

    /**
     * Resets the static day selection, then stores the account id, type, business flag and theme.
     * onCreate reads them back with fallbacks of -1, STANDALONE, false and the presence theme.
     */
    public static Intent makeIntent(Context context, AbaCliKAccount account) {
        selectedDay = null;
        syncRefresh = false;
        Intent intent = new Intent(context, InOutListActivity.class);
        intent.putExtra(INOUT_ACCOUNT, account.getId());
        intent.putExtra(INOUT_ACCOUNT_TYPE, account.getType());
        intent.putExtra(INOUT_ACCOUNT_BUSINESS, account.getBusiness());
        intent.putExtra(ActivityUtils.EXTRA_THEME, R.style.activityTheme_section_presence);
        return intent;
    }

    /**
     * Handed to InOutManager in onCreate. Single-item syncs, flags, locks and validation failures
     * come back through these methods.
     */
    ItemSyncUtils.SyncCallbacks itemSyncCallbacks = new ItemSyncUtils.SyncCallbacks() {
        @Override
        public void execute(List<SyncRequest> syncRequests, List<SyncRequest> allRequests) {
            // Runs the given requests as an AbacusSyncTask in LifecycleScope.NONE. The list
            // reloads once the task finishes, whether or not a synchronization was actually
            // performed.
            scheduleAsyncTask(
                    TaskManager.LifecycleScope.NONE,
                    new AbacusSyncTask(InOutListActivity.this, syncRequests),
                    new AbstractExecutionListener<Boolean>() {
                        @Override
                        public void onExecutionFinished(Boolean synchronizationPerformed) {
                            updateList();
                        }
                    }, null);
        }

        @Override
        public void onItemFlagged() {
            updateList();
        }

        @Override
        public void onItemLocked() {
            newMessage().withLevel(LogMessage.Level.ERROR)
                    .withTitle(R.string.error_title_cannot_modify)
                    .withMessage(R.string.error_message_item_locked_by_background_operation).show();
        }

        @Override
        public void onValidationFailed(ch.abacus.android.abaclik2.data.Item item, Collection<SchemaViolation> schemaViolations) {
            System.out.println("[Foobar] itemSyncCallbacks.onValidationFailed");

            showValidationMessage(InOutListActivity.this, item.getAccountId(), getResources().getString(R.string.error_title_cannot_flag), schemaViolations);
        }
    };

    /**
     * Used by onSyncBatch. Unlike itemSyncCallbacks, it runs the sync as a job that shows a
     * notification with a progress title.
     */
    ItemSyncUtils.SyncBatchCallbacks itemSyncBatchCallbacks = new ItemSyncUtils.SyncBatchCallbacks() {

        @Override
        public void execute(List<SyncRequest> syncRequests, List<SyncRequest> allSyncRequests) {
            newJob(new AbacusSyncTask(InOutListActivity.this, syncRequests))
                    .inScope(TaskManager.LifecycleScope.NONE)
                    .withNotification(true)
                    .withTitle(R.string.progress_synchronizing_items)
                    .notify(new AbstractExecutionListener<Boolean>() {
                        @Override
                        public void onExecutionFinished(Boolean synchronizationPerformed) {
                            updateList();
                        }

                        // The failure handler is empty, so after a failed batch the list is not
                        // reloaded.
                        @Override
                        public void onExecutionFailed(Throwable error) {

                        }
                    }).schedule();
        }

        @Override
        public void onItemBatchFlagged() {
            updateList();
        }
    };


    /**
     * Builds the sync requests from the manager's item filter and converts the list into the array
     * that AbacusSyncTask takes.
     */
    @Override
    protected Task<Boolean> createRemoteRefreshTask(boolean userTriggered) {

        List<SyncRequest> syncRequests = itemManager.createSyncRequests(itemFilter);
        return new AbacusSyncTask(this, syncRequests.toArray(new SyncRequest[syncRequests.size()]));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        accountId = this.getIntent().getLongExtra(INOUT_ACCOUNT, -1);
        accountType = this.getIntent().getIntExtra(INOUT_ACCOUNT_TYPE, AbaCliKAccount.Type.STANDALONE.id);
        styleId = this.getIntent().getIntExtra(ActivityUtils.EXTRA_THEME, R.style.activityTheme_section_presence);
        accountBusiness = getIntent().getBooleanExtra(INOUT_ACCOUNT_BUSINESS, false);
        // True only when both conditions hold. For example, an ABACUS account with the business
        // flag false gives false.
        isAbacusBusinessAccount =
                (accountType == AbaCliKAccount.Type.ABACUS.id) && accountBusiness;

        // The manager must exist before itemFilter is read, before the adapter is built and before
        // the menu sync action can run. Its callbacks, sync utilities and mail report are set as
        // fields, so they have to be assigned before any sync goes through it.
        inOutManager = new InOutManager(this, accountManager, appConfigUtils, itemManager, daoSession, displayPrefs);
        itemFilter = inOutManager.getItemFilter();
        inOutManager.setListActivity(this);
        inOutManager.itemSyncCallbacks = itemSyncCallbacks;
        inOutManager.itemSyncUtils = itemSyncUtils;
        inOutManager.mailReport = mailReport;

        // Presence items of this account that are not deleted. The list is built once here and
        // reused by every run of foregroundSyncRequest. If the account extra was missing,
        // accountId is -1.
        syncRequests = itemManager.createSyncRequests(new ItemFilter()
                .inAccount(accountId)
                .withType(ch.abacus.android.abaclik2.data.Item.Type.PRESENCE)
                .withDeleted(false));


        ManageWorkinghours.load(this, accountId);

        // The null check limits the date picker and the scanner to the first creation, so a
        // recreated activity with saved state does not open them again.
        if (savedInstanceState == null && this.getIntent().getBooleanExtra(INOUT_ADD, false)) {
            addNewDay();
        }

        if (savedInstanceState == null && this.getIntent().getBooleanExtra(INOUT_SCAN, false)) {
            Intent barcodeIntent = new Intent(this, BarcodeActivity.class);
            startActivityForResult(barcodeIntent, REQUEST_BARCODE);
        }

        setSearchEnabled(false);
        // The adapter gets the manager plus the decimal-time and consolidation display preferences
        // read at this moment, so later preference changes need a new adapter.
        setListContent(listAdapter = new InOutListAdapter(
                this, displayPrefs, inOutManager, styleId, itemManager, displayPrefs.showDecimalTimes(), displayPrefs.showConsolidation()), null);

        // Clears the inherited options and leaves only the sync action, whose icon differs when
        // accountId equals 1. invalidateOptionsMenu makes the menu rebuild from the changed map.
        ActionMap optionsMap = getOptionsActionMap();
        optionsMap.clear();
        // runSync is a field initializer, so it already exists when onCreate passes it here. It
        // reads inOutManager only when the action fires.
        Action syncItemAction = addMenuAction(
                true,
                accountId == 1 ? R.drawable.ic_action_email : R.drawable.baseline_send_alt_24_px,
                R.string.action_synchronize,
                runSync);
        optionsMap.appendAction(syncItemAction);
        invalidateOptionsMenu();

        // Registered in onStart and removed in onStop. A successful sync reloads the manager from
        // the database and refreshes the list; start and failure are ignored.
        abacusSyncListener = new AbacusSyncListener(new Handler(), null) {

            @Override
            protected void onSyncSucceeded(String authority, boolean isTicklePush, Uri uri) {
                inOutManager.loadFromDb();
                updateList();
            }

            @Override
            protected void onSyncFailed(String authority, boolean isTicklePush, Uri uri) {
            }

            @Override
            protected void onSyncStarted(String authority, boolean isTicklePush, Uri uri) {
            }
        };

        // Callbacks run on the main looper. Each new position starts a reverse-geocoding service
        // for its latitude and longitude, and GeoObjectDto events received in onEventMainThread go
        // to processGeoBacklog.
        foregroundLocationListener = new ForegroundLocationListener(new Handler(Looper.getMainLooper()), this) {

            @Override
            protected void onLocationChanged(String provider, Location location) {
                super.onLocationChanged(provider, location);

                LatLng lastLocation = new LatLng(location.getLatitude(), location.getLongitude());

                Intent geocodingIntent = NominatimService.createReverseGeocodingIntent(
                        InOutListActivity.this, lastLocation.latitude, lastLocation.longitude);
                // Any exception from starting the service is caught and printed, so a location
                // update never escapes as a crash.
                try {
                    startService(geocodingIntent);
                } catch (Exception e) {
                    System.out.println("Location Error: " + e.getMessage());
                }
            }
        };

        // onResume runs it once at once; after that it reposts itself on the task manager's
        // handler every 15000 ms. onPause removes it by this same instance, so the field must not
        // be replaced while it is scheduled.
        foregroundSyncRequest = new Runnable() {
            @Override
            public void run() {
                itemManager.requestDelayedSync(syncRequests);
                taskManager.getHandler().postDelayed(this, 15000);
            }
        };
        setAddFab();
    }

    private Runnable runAdd = new Runnable() {
        @Override
        public void run() {
            addNewDay();
        }
    };

    /**
     * Sends a report sync for all days the manager currently holds.
     */
    private Runnable runSync = new Runnable() {
        @Override
        public void run() {
            inOutManager.multipleSyncReport(inOutManager.getData());
        }
    };


    /**
     * Only builds the Action and sets its visibility. The caller still has to append it to an
     * ActionMap before it appears.
     */
    public Action addMenuAction(final boolean showAlways,
                                int iconResource,
                                int actionNameResource,
                                final Runnable action) {
        Action newAction = new Action(iconResource, actionNameResource, action);
        newAction.setAlwaysVisible(showAlways);
        return newAction;
    }

    /**
     * The search terms play no part, since search is turned off in onCreate.
     */
    @Override
    protected AsyncLoader<List<DisplayDay>> createLoader(String terms) {
        return new AsyncLoader<List<DisplayDay>>() {
            @Override
            public List<DisplayDay> load(TaskCallbacks taskCallbacks) throws Exception {
                // A cancelled load returns null instead of reading the manager's data.
                if (taskCallbacks.isCancelled()) {
                    return null;
                }
                return inOutManager.getData();
            }

            @Override
            public void onApplyResult(List<DisplayDay> resultData) {
                // The adapter is empty only before the first result arrives, so the scroll to
                // today happens once, not on every reload.
                final boolean firstResult = (listAdapter.getElements().size() == 0);

                listAdapter.setDataByRef(resultData);

                if (firstResult) {
                    // Scrolls to each day whose isToday is true, so with several matches the last
                    // one wins.
                    for (DisplayDay displayDay : resultData) {
                        if (displayDay.isToday()) {
                            listView.scrollToPosition(listAdapter.findElementIndex(displayDay));
                        }
                    }
                }
            }
        };
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the repeating sync that onResume started.
        taskManager.getHandler().removeCallbacks(foregroundSyncRequest);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads the list from the database, then starts the repeating sync at once rather than
        // after the first 15000 ms.
        updateList(true);
        foregroundSyncRequest.run();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Listens for syncs under the content provider's base URI until onStop removes the
        // listener.
        AbacusSyncService.addSyncListener(AbacusContentProvider.BASE_URI, true, abacusSyncListener);
        // EventBus throws if the same subscriber registers twice. onStart can run again before
        // onDestroy unregisters, so the check is needed.
        if (!eventBus.isRegistered(this)) {
            eventBus.register(this);
        }

        permissions = new DisplayPermissions(this);
        String[] permissionLocation = new String[]{
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION
        };
        // If getPermission returns false, startGeoService runs later from
        // onLocationAccessPermissionResult, and only if both permissions are granted.
        if (permissions.getPermission(permissionLocation, REQUEST_PERMISSION_LOCATION)) {
            startGeoService();
        }
    }

    private void startGeoService() {
        // Start location updates when there is permission
        long maxLocationAge = preferenceManager.getLong(R.string.pref_key_max_location_age) * 1000;
        LocationManager locationManager = (LocationManager) getApplicationContext().getSystemService(LOCATION_SERVICE);
        inOutManager.initGeoService(foregroundLocationListener, locationManager, maxLocationAge);
    }

    @Override
    protected void onStop() {
        // Undoes the listener and location work from onStart before the base class stops.
        AbacusSyncService.removeSyncListener(abacusSyncListener);
        inOutManager.cleanupGeoService();

        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Matches the registration in onStart.
        eventBus.unregister(this);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    private void addNewDay() {
        final Calendar calendar = Calendar.getInstance();
        // The dialog opens on today's date.
        final DatePickerDialog dateDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                Calendar calendar = Calendar.getInstance();
                // DatePicker months are zero-based, as Calendar expects, so monthOfYear is passed
                // unchanged. Hour and minute are set to 0, while seconds and milliseconds keep the
                // current time from getInstance.
                calendar.set(year, monthOfYear, dayOfMonth, 0, 0);
                selectedDay = calendar.getTime();

                // selectedDay is set even when addEmptyDay returns false. The list only refreshes
                // when the day was actually added.
                if (inOutManager.addEmptyDay(calendar.getTime())) {
                    listAdapter.setData(inOutManager.getData());
                    listAdapter.notifyDataSetChanged();
                }
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        dateDialog.show();

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data, Bundle extras) {
        if (requestCode == INOUT_PROJECT_ACTIVITY_REQUEST) {
            if (resultCode == Activity.RESULT_OK) {
                // Only a non-null category changes the spinner, and only a project category goes
                // on to launch follow-up activities.
                Enumerator enumerator = inOutManager.onCategoryReturned(data);
                if (enumerator != null) {
                    inOutManager.setSpinnerCategory(enumerator.getType(), enumerator.getId());
                    if (enumerator.getType() == Enumerator.Type.PROJECT.id)
                        inOutManager.autoLaunchActivities();
                }
            }
        } else if (requestCode == REQUEST_BARCODE) {
            if (resultCode == Activity.RESULT_OK) {
                String barcodeValue = data.getStringExtra(BarcodeActivity.EXTRA_BARCODE);

                // The manager applies the scanned code through the zone trigger manager and
                // reports in afterScan what the view should do.
                InOutManager.TriggerInfo triggerInfo =
                        inOutManager.processScan(zoneTriggerManager, barcodeValue);
                switch (triggerInfo.afterScan) {
                    case EntryEndShort:
                        DisplayItem item = inOutManager.getTimerItem();
                        // Defaults to 1 when no timer item exists, otherwise uses the zone's
                        // minimum duration. That number both picks the plural form and fills the
                        // message.
                        int minDuration = 1;
                        if (item != null) {
                            minDuration = item.getZone().getMinDuration().intValue();
                        }
                        String message = getResources().getQuantityString(
                                R.plurals.error_timer_tooshort, minDuration, minDuration);
                        inOutManager.notifyUser(message);
                        break;
                    case Invalid:
                        inOutManager.notifyUser(R.string.barcode_invalid);
                        // An invalid code closes the activity after the notice. Any other outcome
                        // leaves the activity open.
                        finish();
                        break;
                    case EntryStartOverlap:
                        inOutManager.notifyUser(R.string.timer_error_starttimeoverlap);
                        break;
                    default:
                        break;
                }
            } else { //When no Barcode could be scanned, close the activity
                finish();
            }
        }
        // The base class receives every result, including the ones handled above.
        super.onActivityResult(requestCode, resultCode, data, extras);
    }


    @OnPermissionRequestResult(REQUEST_PERMISSION_LOCATION)
    public void onLocationAccessPermissionResult(String[] permissions, int[] grantResults) {
        // Location updates start only when both coarse and fine access are granted. If either is
        // denied, nothing happens.
        if (!PermissionUtils.isGranted(Manifest.permission.ACCESS_COARSE_LOCATION, permissions, grantResults))
            return;
        if (!PermissionUtils.isGranted(Manifest.permission.ACCESS_FINE_LOCATION, permissions, grantResults))
            return;

        startGeoService();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(SyncFinishedEvent event) {
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(GeoObjectDto geoObjectDto) {
        // Hands each reverse-geocoding result to the manager's backlog handling on the main
        // thread.
        inOutManager.processGeoBacklog(geoObjectDto);
    }

    public void updateList() {
        updateList(false);
    }

    private void updateList(boolean resume) {
        // Checks the timer item before the reload, then replaces the adapter data with a fresh
        // read from the database.
        listAdapter.checkTimerItem();

        inOutManager.loadFromDb();
        listAdapter.setData(inOutManager.getData());
        listAdapter.notifyDataSetChanged();
    }

    /***************************************
     * Implementation of Fab setAddFab
     ***************************************/

    public void setAddFab() {
        // The button color follows the manager's type, and a tap opens the same date picker as
        // INOUT_ADD.
        final DisplayFab fab = new DisplayFab(this);
        fab.setFabColor(inOutManager.getType());
        fab.setFabImageResource(R.drawable.ic_md_calender);
        fab.setOnDisplayFabListener(new DisplayFab.OnDisplayFabListener() {
            @Override
            public void onClicked(int fabCallerId) {
                addNewDay();
            }
        });
        fab.create();
        listView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            // Running total of vertical scrolling since the listener was added. Scrolling down 120
            // then up 50 leaves 70 and the button stays hidden; another 70 up brings the total to
            // 0 and shows it again.
            int scrollDy = 0;

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                scrollDy += dy;
                if (scrollDy <= 0 && !fab.isVisible()) {
                    fab.setVisibility(true);

                } else if (scrollDy > 0 && fab.isVisible()) {
                    fab.setVisibility(false);
                }
            }
        });
    }

    @Override
    public void onSyncBatch(Set<Long> itemIds) {

        // ReportSyncDialog.Listener callback. It syncs the chosen item ids, limited by the
        // manager's filter, through the batch callbacks, which reload the list when the job
        // finishes.
        inOutManager.itemSyncUtils.syncBatch(
                this, itemSyncBatchCallbacks, itemIds, itemFilter);
    }
}
