/*
 * Drives the app's system-facing parts under Robolectric against local servers: the sync adapter
 * service, the account authenticator, the beacon service, the place search, notification dismissal
 * and the cloud-logging setting. setUp gives each test freshly started servers and a launched home
 * screen. tearDown waits out the background syncs on the worker pool before it closes the servers
 * and clears the app's statics, so a sync from one test does not run into the next test's app.
 * Helpers read managers out of injected fields by reflection, poll conditions while idling the
 * main looper, and walk view trees.
 */
package ch.abacus.android.abaclik2.job;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.IAccountAuthenticator;
import android.accounts.IAccountAuthenticatorResponse;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.ISyncAdapter;
import android.content.ISyncContext;
import android.content.Intent;
import android.content.SyncResult;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import android.os.Process;

import ch.abacus.android.abaclik2.AppLauncher;
import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.activity.account.AccountDetailsActivity;
import ch.abacus.android.abaclik2.activity.account.AddAccountActivity;
import ch.abacus.android.abaclik2.activity.beacon.BeaconFindListActivity;
import ch.abacus.android.abaclik2.activity.onboarding.OnboardingActivity;
import ch.abacus.android.abaclik2.activity.onboarding.OnboardingExtra;
import ch.abacus.android.abaclik2.application.AbaClikApplicationModule;
import ch.abacus.android.abaclik2.beacon.BeaconService;
import ch.abacus.android.abaclik2.data.AbaCliKAccount;
import ch.abacus.android.abaclik2.data.DaoSession;
import ch.abacus.android.abaclik2.data.EnumeratorDao;
import ch.abacus.android.abaclik2.data.GeoObject;
import ch.abacus.android.abaclik2.data.Item;
import ch.abacus.android.abainbox.data.MessageDao;
import ch.abacus.android.abainbox.data.TaskDao;
import ch.abacus.android.abaclik2.data.ZoneTrigger;
import ch.abacus.android.abaclik2.manager.ItemManager;
import ch.abacus.android.abaclik2.manager.AbaCliKAccountManager;
import ch.abacus.android.abaclik2.manager.AbaCliKPreferenceManager;
import ch.abacus.android.abaclik2.sync.AbacusAuthenticationService;
import ch.abacus.android.abaclik2.sync.AbacusAuthenticator;
import ch.abacus.android.abaclik2.sync.AbacusSyncService;
import ch.abacus.android.abaclik2.sync.AbacusSyncWorker;
import ch.abacus.android.abaclik2.host.ShadowBluetoothLePackageManager;

import com.bugfender.sdk.Bugfender;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonParser;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.RangeNotifier;
import org.altbeacon.beacon.Region;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBinder;
import org.robolectric.shadows.ShadowListPopupWindow;

import java.net.URI;
import java.net.SocketAddress;
import java.net.ProxySelector;
import java.net.Proxy;
import java.net.InetSocketAddress;
import java.net.InetAddress;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import stubs.server.LocalServers;

@RunWith(RobolectricTestRunner.class)
public class SystemJobsTest {

    /**
     * Dashboard tile id that the place search test hands to AppLauncher.tile to reach the expenses
     * screen.
     */
    private static final String EXPENSES_TILE = "{155A9844-740F-4C3C-86F2-19A95B32620D}";

    /**
     * Started anew in each setUp and closed in tearDown.
     */
    private LocalServers server;
    private Context context;
    /**
     * The screen AppLauncher.launch returns; managers are read from its injected fields, and the
     * tile and drawer steps start from it.
     */
    private Activity home;
    /**
     * The home screen's own injected account manager, so account lookups see what its screens
     * write.
     */
    private AbaCliKAccountManager accounts;

    @Before
    public void setUp() throws Exception {
        // other test runs on this machine may hold the ports for a while
        for (int i = 0; server == null; i++) {
            // Retries on IOException until start returns a server. Failures at i = 0 through 600
            // each sleep 500 ms, about five minutes in all, and a failure at i = 601 is rethrown.
            try {
                server = LocalServers.start();
            } catch (java.io.IOException e) {
                if (i > 600) {
                    throw e;
                }
                Thread.sleep(500);
            }
        }
        server.installTrust();
        // The application context, used for strings, the database and system services throughout.
        context = RuntimeEnvironment.getApplication();
        home = AppLauncher.launch();
        accounts = injected(home, AbaCliKAccountManager.class);
        // The environment preference gets its mock value before any test connects an account.
        injected(home, AbaCliKPreferenceManager.class).putString(R.string.pref_key_abasky_environment,
                context.getString(R.string.pref_value_abasky_environment_mock));
    }

    @After
    public void tearDown() throws Exception {
        // the syncs the app started end before the next test gets a fresh app
        syncsDone();
        // Idling after the pool has drained runs the main-thread work that the finished syncs
        // posted, before the servers close.
        AppLauncher.idle();
        server.close();
        // Clears the app's static instances, so the next test's launch starts from fresh statics.
        AbaClikApplicationModule.destroyStatics();
    }

    /** Waits while the app's background syncs run. */
    private static void syncsDone() throws Exception {
        // The worker pool is a private static field of AbacusSyncWorker, read by reflection.
        // Renaming that field makes this throw NoSuchFieldException.
        Field workers = AbacusSyncWorker.class.getDeclaredField("EXECUTOR");
        workers.setAccessible(true);
        ThreadPoolExecutor pool = (ThreadPoolExecutor) workers.get(null);
        // Polls at most 300 times, 100 ms apart, about 30 s, idling the main looper between
        // checks. Unlike await it does not fail when time runs out, and it looks only at running
        // tasks, not queued ones.
        for (int i = 0; i < 300 && pool.getActiveCount() > 0; i++) {
            Thread.sleep(100);
            AppLauncher.idle();
        }
    }

    /** The manager the app injected into the given screen. */
    private static <T> T injected(Object target, Class<T> type) throws Exception {
        // Walks from the target's class up through its superclasses and returns the first declared
        // field whose type fits the requested type, in declaration order. If two fields fit, the
        // first one wins; if none fits, it throws NoSuchFieldException naming the type.
        for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (type.isAssignableFrom(f.getType())) {
                    f.setAccessible(true);
                    return type.cast(f.get(target));
                }
            }
        }
        throw new NoSuchFieldException(type.getName());
    }

    private static void await(String what, BooleanSupplier condition) throws InterruptedException {
        // Checks at most 300 times, 100 ms apart with a main-looper idle in between, about 30 s.
        // The assertion evaluates the condition once more, so a success at the last moment still
        // passes.
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            Thread.sleep(100);
            AppLauncher.idle();
        }
        assertTrue("timed out waiting for " + what, condition.getAsBoolean());
    }

    /** Connects the server account through the app's onboarding (the link of an invitation e-mail). */
    private AbaCliKAccount serverAccount() throws Exception {
        Intent intent = new Intent(context, OnboardingActivity.class);
        // The link's query carries the server's default account id and the onboarding code the
        // local server issues for its default user.
        intent.putExtra(OnboardingExtra.LINK.key, Uri.parse("https://localhost/onboarding?amid=" + LocalServers.DEFAULT_AMID
                + "&code=" + server.onboardingCode(LocalServers.DEFAULT_USER, LocalServers.DEFAULT_AMID)));
        OnboardingActivity onboarding = (OnboardingActivity) AppLauncher.start(intent);
        // doStep1 starts the connection; the account row appears later, hence the wait on the
        // account list.
        onboarding.doStep1();
        await("account", () -> !accounts.loadAllAbacusAccounts().isEmpty());
        // The first loaded account is returned; the callers expect it to be the only one.
        return accounts.loadAllAbacusAccounts().get(0);
    }

    /** Runs a sync of the account the way Android's sync framework does: binds the sync service, starts the adapter. */
    private SyncResult syncThroughService(Account account, Bundle extras) throws Exception {
        // The service is created directly and bound with the sync adapter action, the way the sync
        // framework binds it; asInterface wraps the returned binder.
        AbacusSyncService service = Robolectric.buildService(AbacusSyncService.class).create().get();
        ISyncAdapter adapter = ISyncAdapter.Stub.asInterface(service.onBind(new Intent("android.content.SyncAdapter")));
        // Capacity one: it hands the adapter's single finish report from the sync thread to this
        // test thread.
        final BlockingQueue<SyncResult> done = new ArrayBlockingQueue<>(1);
        // the adapter takes sync starts only from the system's sync manager
        ShadowBinder.setCallingUid(Process.SYSTEM_UID);
        // Heartbeats are ignored; only onFinished matters, and it puts the result into the queue
        // that the await below watches. The authority argument names the app's provider that the
        // sync runs for.
        adapter.startSync(new ISyncContext.Stub() {
            @Override
            public void sendHeartbeat() {
            }

            @Override
            public void onFinished(SyncResult result) {
                done.add(result);
            }
        }, "ch.abacus.android.abaclik2.provider", account, extras);
        await("sync", () -> !done.isEmpty());
        // poll gives null on an empty queue, which the assertion turns into a readable failure.
        SyncResult result = done.poll();
        assertNotNull("sync did not finish", result);
        return result;
    }

    private static int timePeriods(LocalServers server) {
        // Counts the time periods of the first tenant in the server's JSON snapshot. The sync test
        // compares this count before and after to see exactly one uploaded presence.
        return JsonParser.parseString(server.snapshotJson()).getAsJsonObject().getAsJsonArray("tenants").get(0)
                .getAsJsonObject().getAsJsonArray("timePeriods").size();
    }

    @Test
    public void syncAccountThroughSyncService() throws Exception {
        AbaCliKAccount account = serverAccount();
        Account systemAccount = accounts.getSystemAccount(account);
        // the first sync the new account starts by itself
        DaoSession db = AbaClikApplicationModule.getDaoMasterInstance(context).newSession();
        // Waits until enumerator rows stored under this account's id exist, that is, until the
        // account's own first sync has brought its master data.
        await("master data", () -> db.getEnumeratorDao().queryBuilder()
                .where(EnumeratorDao.Properties.AccountId.eq(account.getId())).count() > 0);

        // a presence recorded on the device
        ItemManager items = injected(context, ItemManager.class);
        Item presence = items.createPresenceItem(account, null);
        items.insert(presence);
        // The presence starts 7,200,000 ms (two hours) ago and stops 3,600,000 ms (one hour) ago,
        // both by manual trigger, giving a closed one-hour presence.
        items.startPresenceItem(presence, ZoneTrigger.Type.MANUALLY, new Date(System.currentTimeMillis() - 7_200_000));
        items.stopPresenceItem(presence, ZoneTrigger.Type.MANUALLY, new Date(System.currentTimeMillis() - 3_600_000));
        // sent from the list: flagged for upload, as ItemSyncUtils does
        presence.setStatusEnum(Item.Status.FLAGGED);
        items.update(presence);
        // The count is read right before the sync, so only this sync's upload is added to it.
        int before = timePeriods(server);

        SyncResult result = syncThroughService(systemAccount, new Bundle());
        // On failure the message is SyncResult's debug string, which shows which error counters
        // were set.
        assertFalse(result.toDebugString(), result.hasError());
        assertEquals("the stand-in keeps the uploaded presence", before + 1, timePeriods(server));
    }

    @Test
    public void accountAuthenticator() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCOUNT_MANAGER);
        AbacusAuthenticationService service = Robolectric.buildService(AbacusAuthenticationService.class).create().get();
        IAccountAuthenticator authenticator = IAccountAuthenticator.Stub.asInterface(
                service.onBind(new Intent(AccountManager.ACTION_AUTHENTICATOR_INTENT)));
        // Each onResult appends, so the indexes used below assume that every call reports exactly
        // one bundle, in call order.
        final List<Bundle> results = new ArrayList<>();
        IAccountAuthenticatorResponse response = new IAccountAuthenticatorResponse.Stub() {
            @Override
            public void onResult(Bundle value) {
                results.add(value);
            }

            @Override
            public void onRequestContinued() {
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                // Any error callback fails the test at once with the authenticator's message.
                fail(errorMessage);
            }
        };
        String type = "ch.abacus.android.abaclik2.account";
        // The account type string serves both as the account type and, later, as the token type
        // asked for.
        Account account = new Account("Local", type);

        // add account: the app's add-account screen
        authenticator.addAccount(response, type, type, null, new Bundle());
        // addAccount answers with an intent under KEY_INTENT instead of an account, and starting
        // that intent must open AddAccountActivity.
        Intent add = results.get(0).getParcelable(AccountManager.KEY_INTENT);
        assertEquals(AddAccountActivity.class, AppLauncher.start(add).getClass());

        // update credentials: the account's details screen, for the account's name
        authenticator.updateCredentials(response, account, type, new Bundle());
        Intent update = results.get(1).getParcelable(AccountManager.KEY_INTENT);
        assertEquals(AccountDetailsActivity.class.getName(), update.getComponent().getClassName());
        assertEquals("Local", update.getStringExtra(AbacusAuthenticator.EXTRA_USERNAME));

        // get token: only the account type is a token type; the token is the one the account manager keeps
        AccountManager.get(context).addAccountExplicitly(account, null, null);
        AccountManager.get(context).setAuthToken(account, type, "token-1");
        authenticator.getAuthToken(response, account, type, new Bundle());
        assertEquals("token-1", results.get(2).getString(AccountManager.KEY_AUTHTOKEN));
        assertEquals("Local", results.get(2).getString(AccountManager.KEY_ACCOUNT_NAME));
        // Asked for the OAuth access token type, the authenticator answers with an empty bundle
        // rather than an error; an error would already have failed the test through onError.
        authenticator.getAuthToken(response, account, AbacusAuthenticator.OAUTH_ACCESS_TOKEN_TYPE, new Bundle());
        assertTrue(results.get(3).isEmpty());
    }

    @Test
    @Config(shadows = ShadowBluetoothLePackageManager.class)
    public void beaconScanning() throws Exception {
        BeaconService service = Robolectric.buildService(BeaconService.class).create().get();
        // Registers this very service instance's binder for bindService calls to BeaconService, so
        // the list screen binds to the instance the test drives.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(context, BeaconService.class), service.onBind(new Intent(context, BeaconService.class)));
        // the zone trigger screen's "find beacon"
        Activity list = AppLauncher.start(BeaconFindListActivity.createIntent(context));

        // the beacon library connects its scanner, which then reports a ranged beacon (stand-in for the radio)
        service.onBeaconServiceConnect();
        // A beacon built with three identifiers, a Bluetooth address, RSSI -60 and transmit power
        // -59.
        Beacon beacon = new Beacon.Builder().setId1("2f234454-cf6d-4a0f-adf2-f4911ba9ffa6").setId2("1").setId3("2")
                .setBluetoothAddress("00:11:22:33:44:55").setRssi(-60).setTxPower(-59).build();
        // Every ranging notifier registered with the app's BeaconManager gets the same one-beacon
        // list. The region has null identifiers, so it matches any beacon.
        for (RangeNotifier notifier : BeaconManager.getInstanceForApplication(context).getRangingNotifiers()) {
            notifier.didRangeBeaconsInRegion(Collections.singletonList(beacon), new Region("all", null, null, null));
        }
        RecyclerView rows = find(list.getWindow().getDecorView(), RecyclerView.class);
        // The adapter may be set only after the service connects, hence the null check; exactly
        // one row is expected for the single beacon.
        await("beacon row", () -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 1);
        // The service's own sorted list of newly seen beacons also holds just that beacon.
        assertEquals(1, service.getSortedNewBeacons().size());
    }

    @Test
    @Config(shadows = ShadowBluetoothLePackageManager.class)
    public void beaconListLeftBeforeItsServiceConnectsUnbindsIt() throws Exception {
        BeaconService service = Robolectric.buildService(BeaconService.class).create().get();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(context, BeaconService.class), service.onBind(new Intent(context, BeaconService.class)));
        // Connections that are already bound before the list opens form the baseline, so only the
        // list's own binding is counted.
        int bound = shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().size();
        // the list is shown and left again before the service connection has arrived
        org.robolectric.android.controller.ActivityController<BeaconFindListActivity> list =
                Robolectric.buildActivity(BeaconFindListActivity.class, BeaconFindListActivity.createIntent(context)).create().start().resume();
        // Starting the list adds exactly one bound connection.
        assertEquals(bound + 1, shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().size());
        // Pausing and stopping before any idle means the connection callback has not run yet;
        // after the idle, the list's binding must be gone again.
        list.pause().stop();
        AppLauncher.idle();
        assertEquals(bound, shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().size());
    }

    /** The first view of the type under root, or null. */
    private static <T extends View> T find(View root, Class<T> type) {
        // Pre-order depth-first search: the root is checked first, then its children left to
        // right, so the outermost and earliest match wins.
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void placeSearchThroughGoogleProxy() throws Exception {
        // a new expense's place opens the map, whose start field looks places up through the Google proxy
        shadowOf(home).getNextStartedActivity();
        // The line above takes one entry off the home screen's queue of started activities, so the
        // next start read from home belongs to this tile click.
        AppLauncher.tile(home, EXPENSES_TILE).findViewById(R.id.tileButton).performClick();
        Activity expense = AppLauncher.next(home);
        ((TextInputLayout) expense.findViewById(R.id.amount_text)).getEditText().setText("9.80");
        // Clicking the place chooser's slider starts the map. Its intent is read from the expense
        // screen's started activities and started by hand.
        expense.findViewById(R.id.geo_object_chooser).findViewById(R.id.slider).performClick();
        AppLauncher.idle();
        Intent pick = shadowOf(expense).getNextStartedActivity();
        Activity map = AppLauncher.start(pick);
        AutoCompleteTextView start = map.findViewById(R.id.pac_start);
        // append types into the field. Suggestions come back from the proxy asynchronously, hence
        // the wait for a non-empty adapter.
        start.append("Basel");
        await("suggestions", () -> start.getAdapter().getCount() > 0);
        // the field opens its drop-down itself only on a shown window, and the host's windows report none
        start.showDropDown();
        AppLauncher.idle();
        // The list of the latest popup window; its first child is the top suggestion, which is
        // then clicked as a user would.
        ListView suggestions = ShadowListPopupWindow.getLatestListPopupWindow().getListView();
        View first = suggestions.getChildAt(0);
        assertEquals("Basel SBB", ((TextView) first.findViewById(android.R.id.text1)).getText().toString());
        suggestions.performItemClick(first, 0, 0);
        // Set takes the place once the proxy's details of it are in (no map shows it on this host)
        View set = map.findViewById(R.id.imgSetLocation);
        assertTrue(set.isShown());
        // Each poll taps Set again until the map finishes.
        await("place", () -> {
            set.performClick();
            return map.isFinishing();
        });
        // The map's result code and intent go back to the expense screen as the result for the
        // pick intent.
        shadowOf(expense).receiveResult(pick, shadowOf(map).getResultCode(), shadowOf(map).getResultIntent());
        AppLauncher.idle();
        AppLauncher.menu(expense, R.string.action_accept);
        // The first stored item is taken as the saved expense, and its latitude is compared within
        // 0.001.
        GeoObject place = AbaClikApplicationModule.getDaoMasterInstance(context).newSession().getItemDao().loadAll().get(0).getLocation();
        assertEquals("Basel SBB", place.getStreet());
        assertEquals(47.5476, place.getLatitude(), 0.001);
    }

    /** The app's notification with the given title, or null. */
    private Notification notification(int title) {
        // Returns the first posted notification whose title extra equals the resolved string of
        // the given resource id. It returns null when none matches, which the awaits below use to
        // detect dismissal.
        for (Notification n : shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
            if (context.getString(title).equals(n.extras.getString(Notification.EXTRA_TITLE))) {
                return n;
            }
        }
        return null;
    }

    @Test
    public void dismissNewMessageAndTaskNotifications() throws Exception {
        serverAccount();
        // the account's first sync fetches the messages and posts the new-message notification
        await("notification", () -> notification(R.string.activity_message_list) != null);
        // Lets the first sync finish its writes before the unread-message count is read.
        syncsDone();
        DaoSession db = AbaClikApplicationModule.getDaoMasterInstance(context).newSession();
        assertTrue(db.getMessageDao().queryBuilder().where(MessageDao.Properties.NewUnread.eq(true)).count() > 0);

        // the user swipes it away: the notification's delete intent goes to the app's receiver, which has the service clear it
        notification(R.string.activity_message_list).deleteIntent.send();
        await("dismissed", () -> notification(R.string.activity_message_list) == null);
        assertEquals(0, db.getMessageDao().queryBuilder().where(MessageDao.Properties.NewUnread.eq(true)).count());
        // the new-task notification stays, and goes the same way
        assertTrue(db.getTaskDao().queryBuilder().where(TaskDao.Properties.NewUnread.eq(true)).count() > 0);
        // The task notification is looked up and dismissed only after the message notification is
        // gone.
        notification(R.string.activity_task_list).deleteIntent.send();
        await("tasks dismissed", () -> notification(R.string.activity_task_list) == null);
        assertEquals(0, db.getTaskDao().queryBuilder().where(TaskDao.Properties.NewUnread.eq(true)).count());
    }

    @Test
    public void cloudLoggingSettingInstallsBugfender() throws Exception {
        // this machine has no internet: what the SDK sends to its cloud goes to a closed local port (kept for the
        // SDK's threads, which outlive the test)
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                return Collections.singletonList("localhost".equals(uri.getHost()) || "127.0.0.1".equals(uri.getHost()) ? Proxy.NO_PROXY
                        : new Proxy(Proxy.Type.HTTP, new InetSocketAddress(InetAddress.getLoopbackAddress(), 9)));
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        });
        // the drawer's settings item lists the accounts; their settings action opens the app's settings
        home.findViewById(R.id.menu_item_preferences).performClick();
        Activity accountList = AppLauncher.next(home);
        // The settings action in the account list's menu opens the settings screen.
        AppLauncher.menu(accountList, R.string.activity_preferences);
        Activity settings = AppLauncher.next(accountList);
        // Before the switch is tapped, the SDK reports no device identifier.
        assertNull(Bugfender.getDeviceIdentifier());
        // The cloud-logging preference view is found by its preference key, used as its tag within
        // the preferences container, and tapped.
        settings.findViewById(R.id.preferences_view_container).findViewWithTag(context.getString(R.string.pref_key_cloud_logging)).performClick();
        AppLauncher.idle();
        // The stored value is read back through the home screen's injected preference manager.
        assertTrue(injected(home, AbaCliKPreferenceManager.class).getBoolean(R.string.pref_key_cloud_logging));
        // the app installed Bugfender: the SDK runs and names the device it logs for
        assertNotNull(Bugfender.getDeviceIdentifier());
    }
}
