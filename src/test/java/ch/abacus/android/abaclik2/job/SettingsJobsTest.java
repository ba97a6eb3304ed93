/*
 * Robolectric tests that drive the app's settings screens as a user would, by launching activities
 * through AppLauncher, clicking views found by their text or tag, and then checking what the
 * preference manager or the account and preference tables hold. Every test shares the app's static
 * database and preferences, which tearDown lets pending work finish with and then destroys. Two
 * tests start local servers on fixed ports and set the environment preference to the mock value
 * before the app sends them any request. The private helpers at the end open the accounts list and
 * the settings, find views, click list rows, pick options menu items and spinner entries, and poll
 * with idle looper passes while lists and tasks load in the background.
 */
package ch.abacus.android.abaclik2.job;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.RestrictionsManager;
import android.net.Uri;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.provider.Settings;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.TextView;

import ch.abacus.android.abaclik2.AppLauncher;
import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.activity.account.AccountDetailsActivity;
import ch.abacus.android.abaclik2.activity.account.AccountListActivity;
import ch.abacus.android.abaclik2.activity.account.DateTimePreferencesActivity;
import ch.abacus.android.abaclik2.activity.appconfig.AppConfigListActivity;
import ch.abacus.android.abaclik2.activity.barcode.BarcodePreferencesActivity;
import ch.abacus.android.abaclik2.activity.help.HelpActivity;
import ch.abacus.android.abaclik2.activity.help.HelpVersionsActivity;
import ch.abacus.android.abaclik2.activity.link.LinkOperation;
import ch.abacus.android.abaclik2.activity.log.LogActivity;
import ch.abacus.android.abaclik2.activity.onboarding.OnboardingActivity;
import ch.abacus.android.abaclik2.activity.onboarding.OnboardingExtra;
import ch.abacus.android.abaclik2.activity.preference.PreferenceActivity;
import ch.abacus.android.abaclik2.activity.trip.TripListActivity;
import ch.abacus.android.abaclik2.activity.trip.TripPreferencesActivity;
import ch.abacus.android.abaclik2.application.AbaClikApplicationModule;
import ch.abacus.android.abaclik2.data.AbaCliKAccount;
import ch.abacus.android.abaclik2.data.AbaCliKAccountDao;
import ch.abacus.android.abaclik2.data.Preference;
import ch.abacus.android.abaclik2.data.PreferenceDao;
import ch.abacus.android.abaclik2.manager.AbaCliKAccountManager;
import ch.abacus.android.abaclik2.manager.AbaCliKPreferenceManager;
import ch.abacus.android.abaclik2.restriction.RestrictionType;
import ch.abacus.android.lib.barcode.activity.BarcodeActivity;
import ch.abacus.android.lib.lock.AppLockActivity;

import com.google.android.gms.common.internal.safeparcel.SafeParcelableSerializer;
import com.google.firebase.dynamiclinks.internal.DynamicLinkData;

import androidx.fragment.app.Fragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowSystemClock;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import stubs.server.LocalServers;

/**
 * App configuration, date/time settings, onboarding, app lock, company-managed settings,
 * settings and diagnostics.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {

    /** The database and the preferences are kept in statics; each test starts with its own. */
    @After
    public void tearDown() {
        // Each round first runs what is queued on the main looper and then sleeps 100 ms so
        // background threads can post more; ten rounds give about one second.
        for (int i = 0; i < 10; i++) { // what background work posts still works on this test's database
            AppLauncher.idle();
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        AppLauncher.idle();
        // The final idle runs what was posted during the last sleep, so it happens before the
        // statics are destroyed and not against the next test's instances.
        AbaClikApplicationModule.destroyStatics();
    }

    // ---------------------------------------------------------------------------------------------
    // per-account date/time settings

    @Test
    public void dateTimeSettingsOfAnAccountAreKeptWithTheAccount() throws Exception {
        // openAccounts returns the account list, and tap returns that same activity, so next
        // follows the activity the tap started from it.
        final Activity accounts = openAccounts();
        final Activity details = AppLauncher.next(tap(accounts, "Personal"));
        assertEquals(AccountDetailsActivity.class, details.getClass());
        details.findViewById(R.id.date_time_preferences_row).performClick();
        final Activity dateTime = AppLauncher.next(details);
        assertEquals(DateTimePreferencesActivity.class, dateTime.getClass());

        // The spinner is the view in the preferences container whose tag equals the preference
        // key.
        final Spinner format = (Spinner) findByTag(dateTime.findViewById(R.id.preferences_view_container),
                dateTime.getString(R.string.pref_key_duration_format));
        final String decimal = dateTime.getString(R.string.pref_id_duration_format_decimal_hours);
        // select maps the stored id to the label the spinner shows and selects that entry.
        select(format, dateTime.getString(R.string.pref_key_duration_format), decimal);

        final long accountId = ((DateTimePreferencesActivity) dateTime).getAccountId();
        // The value is read from the preference table row for this account's id, so this checks
        // that the setting was stored with the account and not only in the app-wide preferences.
        assertEquals(decimal, accountPreference(accountId, dateTime.getString(R.string.pref_key_duration_format)));
    }

    // ---------------------------------------------------------------------------------------------
    // app lock with the device PIN

    @Test
    public void appLockAsksForTheDevicePinWhenTheAppComesBack() throws Exception {
        final Activity settings = openSettings();
        final CompoundButton lock = (CompoundButton) findByTag(settings.findViewById(R.id.preferences_view_container),
                settings.getString(R.string.pref_key_app_lock));
        // Clicking the switch stores the app-lock flag in the app-wide preferences, which the next
        // line reads back.
        lock.performClick();
        assertTrue(preferences().getBoolean(R.string.pref_key_app_lock));

        // the device has a PIN; the app comes back after a while
        shadowOf((KeyguardManager) settings.getSystemService(Context.KEYGUARD_SERVICE)).setIsDeviceSecure(true);
        // Moving the clock 10 s ahead makes the relaunch below count as a return to the app after
        // some time away.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(10));
        // On the relaunch the launcher activity starts the lock screen, and next picks that up.
        final Activity home = AppLauncher.launch();
        final Activity lockScreen = AppLauncher.next(home);
        assertEquals(AppLockActivity.class, lockScreen.getClass());

        // the device's credential screen confirms the PIN
        final android.content.Intent confirm = shadowOf(lockScreen).getNextStartedActivityForResult().intent;
        // The lock screen asks for a result from the platform's confirm-device-credential screen.
        assertEquals(KeyguardManager.ACTION_CONFIRM_DEVICE_CREDENTIAL, confirm.getAction());
        // Handing RESULT_OK back as that screen's result makes the lock screen finish, which
        // uncovers the app.
        shadowOf(lockScreen).receiveResult(confirm, Activity.RESULT_OK, null);
        assertTrue(lockScreen.isFinishing());
    }

    // ---------------------------------------------------------------------------------------------
    // onboarding from an e-mail link, then picking the account's app configuration

    @Test
    public void onboardingLinkConnectsTheAccountAndItsAppConfigurationCanBePicked() throws Exception {
        // startServers retries while the fixed ports are busy; the try-with-resources block closes
        // the servers even when an assertion fails.
        try (LocalServers server = startServers()) {
            // Trust is installed before the app sends the servers any request.
            server.installTrust();
            final Context context = RuntimeEnvironment.getApplication();
            // The mock environment value points the app at the local servers, as
            // ServerAccount.start also does.
            preferences().putString(R.string.pref_key_abasky_environment, context.getString(R.string.pref_value_abasky_environment_mock));

            // the invitation e-mail's link, as Play services hands it to the app's launcher
            final String link = "https://localhost/" + LinkOperation.ONBOARDING.path + "?amid=" + LocalServers.DEFAULT_AMID
                    + "&code=" + server.onboardingCode(LocalServers.DEFAULT_USER, LocalServers.DEFAULT_AMID);
            // The link carries the AMID and an onboarding code that the server issues for its
            // default user; the app's launch intent gets the link as serialized DynamicLinkData
            // under the dynamic-links extra key.
            final Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            SafeParcelableSerializer.serializeToIntentExtra(new DynamicLinkData(null, link, 0, 0L, null, null), launch,
                    "com.google.firebase.dynamiclinks.DYNAMIC_LINK_DATA");
            // The launcher activity reads that extra and starts further activities, which the loop
            // below goes through.
            final Activity home = AppLauncher.start(launch);
            Intent started;
            // A null ends the loop as well, and assertNotNull then reports that no onboarding
            // activity was started.
            do { // past the add-account screen of a fresh install
                started = shadowOf(home).getNextStartedActivity();
            } while (started != null && !OnboardingActivity.class.getName().equals(started.getComponent().getClassName()));
            assertNotNull(started);
            final Activity onboarding = AppLauncher.start(started);

            // Tapping the login text starts the onboarding's sign-in with the link's code.
            tap(onboarding, onboarding.getString(R.string.activity_login));
            final String name = "Local test client " + LocalServers.DEFAULT_MANDANT;
            // The client name is built as the server names the default client; seeing it anywhere
            // in the onboarding window means the account was stored.
            waitFor(() -> texts(onboarding.getWindow().getDecorView(), new StringBuilder()).indexOf(name) >= 0, onboarding);
            // The new account is the one whose verification code is the AMID; orElse(null) lets
            // assertNotNull report a missing account instead of throwing.
            final AbaCliKAccount account = AbaClikApplicationModule.getDaoMasterInstance(context).newSession().getAbaCliKAccountDao().loadAll()
                    .stream().filter(a -> LocalServers.DEFAULT_AMID.equals(a.getVerificationCode())).findFirst().orElse(null);
            assertNotNull(account);
            assertEquals(AbaCliKAccount.Type.ABACUS, account.getTypeEnum());
            assertEquals(name, account.getName());

            // the account's settings, its app configuration row, the list from the directory
            final Activity details = AppLauncher.next(tap(openAccounts(), name));
            assertEquals(AccountDetailsActivity.class, details.getClass());
            // The click goes to the row's slider view, not to the row itself.
            details.findViewById(R.id.app_config_row).findViewById(R.id.slider).performClick();
            final Activity configs = AppLauncher.next(details);
            assertEquals(AppConfigListActivity.class, configs.getClass());
            // Tapping the configuration's entry picks it and finishes the list.
            tap(configs, "Decimal hours " + LocalServers.DEFAULT_MANDANT);
            assertTrue(configs.isFinishing());
            // The request log must show that the app fetched the picked configuration from the
            // directory.
            assertTrue(server.requestLog().toString(), server.requestLog().toString().contains("/directory/v1/appConfigs/cfg-LOCALTEST-decimal"));
            // the picked configuration is the account's current one, and its settings apply to that account
            AppLauncher.idle();
            // The details activity's private account manager is read by reflection because
            // getAccount needs the manager that activity holds.
            final Field accounts = AccountDetailsActivity.class.getDeclaredField("accountManager");
            accounts.setAccessible(true);
            // The account's duration format now being decimal hours shows that the picked
            // configuration's settings were applied to that account.
            assertEquals(context.getString(R.string.pref_id_duration_format_decimal_hours), preferences()
                    .getAccount((AbaCliKAccountManager) accounts.get(details), account.getId()).getString(R.string.pref_key_duration_format));
        }
    }

    // ---------------------------------------------------------------------------------------------
    // company-managed settings, and the same received by NFC

    @Test
    public void companyManagedAccountsAreCreatedAndBeamedSettingsApplied() throws Exception {
        final Context context = RuntimeEnvironment.getApplication();
        final Bundle restrictions = new Bundle();
        // The accounts are keyed by "*" here, while the next test keys them by the device's
        // ANDROID_ID.
        restrictions.putString(RestrictionType.ACCOUNTS.id, "{\"*\":[{\"amid\":\"LOCALTEST\",\"name\":\"Company\","
                + "\"remoteId\":\"u1\",\"type\":\"ABACUS\",\"userName\":\"tester\",\"userPassword\":\"tester\"}]}");
        shadowOf((RestrictionsManager) context.getSystemService(Context.RESTRICTIONS_SERVICE)).setApplicationRestrictions(restrictions);
        // The broadcast tells the app that its restrictions changed, and the idle lets it create
        // the listed account before the list is opened.
        context.sendBroadcast(new Intent(Intent.ACTION_APPLICATION_RESTRICTIONS_CHANGED));
        AppLauncher.idle();
        // tap fails if no view shows "Company", so this checks that the account was created.
        tap(openAccounts(), "Company");

        // another device beams its settings: the external camera app and one more account
        final String beamed = "{\"cameraMode\":\"EXTERNAL\",\"accounts\":{\"*\":[{\"amid\":\"LOCALTEST\",\"name\":\"Beamed\","
                + "\"remoteId\":\"u2\",\"type\":\"ABACUS\",\"userName\":\"other\",\"userPassword\":\"x\"}]}}";
        // The NDEF intent carries the app's restrictions media type and one MIME record whose
        // payload is the JSON encoded as UTF-8.
        final Intent ndef = new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED);
        ndef.setType(context.getString(R.string.media_type_application_abaclik_restrictions));
        ndef.putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, new NdefMessage[] {new NdefMessage(new NdefRecord[] {
            NdefRecord.createMime(ndef.getType(), beamed.getBytes(StandardCharsets.UTF_8))})});
        // The package manager resolves which activity handles this intent, and the intent is then
        // aimed at it explicitly.
        final android.content.pm.ActivityInfo receiver = context.getPackageManager().resolveActivity(ndef, 0).activityInfo;
        ndef.setClassName(receiver.packageName, receiver.name);
        final Activity beam = AppLauncher.start(ndef);
        // The receiving activity applies the settings and finishes at once.
        assertTrue(beam.isFinishing());
        // The beamed cameraMode EXTERNAL shows up as the external-camera-app flag being true.
        assertTrue(preferences().getBoolean(R.string.pref_key_use_external_camera_app));
        tap(openAccounts(), "Beamed");
        // an account of the same name is not created twice
        AppLauncher.start(ndef);
        assertEquals(1, AbaClikApplicationModule.getDaoMasterInstance(context).newSession().getAbaCliKAccountDao().queryBuilder()
                .where(AbaCliKAccountDao.Properties.Name.eq("Beamed")).count());
    }

    @Test
    public void companyManagedAccountsListedForThisDeviceAreCreated() throws Exception {
        final Context context = RuntimeEnvironment.getApplication();
        // The device id is set to the key of the restriction list below, so that list counts as
        // meant for this device.
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
        final Bundle restrictions = new Bundle();
        restrictions.putString(RestrictionType.ACCOUNTS.id, "{\"0123456789abcdef\":[{\"amid\":\"LOCALTEST\",\"name\":\"This device\","
                + "\"remoteId\":\"u3\",\"type\":\"ABACUS\",\"userName\":\"tester\",\"userPassword\":\"tester\"}]}");
        shadowOf((RestrictionsManager) context.getSystemService(Context.RESTRICTIONS_SERVICE)).setApplicationRestrictions(restrictions);
        context.sendBroadcast(new Intent(Intent.ACTION_APPLICATION_RESTRICTIONS_CHANGED));
        AppLauncher.idle();
        // tap asserts that an account named "This device" now shows in the list.
        tap(openAccounts(), "This device");
    }

    @Test
    public void onboardingWithASpentCodeShowsTheErrorAndAppLockWithoutDevicePinSaysSo() throws Exception {
        try (LocalServers server = startServers()) {
            server.installTrust();
            final Context context = RuntimeEnvironment.getApplication();
            preferences().putString(R.string.pref_key_abasky_environment, context.getString(R.string.pref_value_abasky_environment_mock));
            // Onboarding is started directly with the link as its LINK extra, and the code "spent"
            // is used in place of a valid one.
            final Intent intent = new Intent(context, OnboardingActivity.class);
            intent.putExtra(OnboardingExtra.LINK.key, Uri.parse("https://localhost/" + LinkOperation.ONBOARDING.path
                    + "?amid=" + LocalServers.DEFAULT_AMID + "&code=spent"));
            final Activity onboarding = AppLauncher.start(intent);
            tap(onboarding, onboarding.getString(R.string.activity_login));
            // the wizard's step 3: the failure, with retry
            waitFor(() -> failureText(onboarding).length() > 0, onboarding);
            // The token request must have been answered with 400.
            assertTrue(server.requestLog().toString(), server.requestLog().toString().contains("/abacus/oauth/token -> 400"));
            // A failed onboarding must leave no account with the AMID in the database.
            assertEquals(0, AbaClikApplicationModule.getDaoMasterInstance(context).newSession().getAbaCliKAccountDao().queryBuilder()
                    .where(AbaCliKAccountDao.Properties.VerificationCode.eq(LocalServers.DEFAULT_AMID)).count());
        }

        // the app lock is on, but the device has no PIN
        preferences().putBoolean(R.string.pref_key_app_lock, true);
        // With the flag set and the clock moved ahead, the relaunch below shows the lock screen.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(10));
        final Activity lockScreen = AppLauncher.next(AppLauncher.launch());
        assertEquals(AppLockActivity.class, lockScreen.getClass());
        // Without a device PIN the lock screen shows this message instead of asking for the device
        // credential.
        assertEquals(lockScreen.getString(R.string.dialog_message_device_credentials_not_configured),
                ((TextView) lockScreen.findViewById(R.id.dialogMessage)).getText().toString());
    }

    // ---------------------------------------------------------------------------------------------
    // settings and diagnostics

    @Test
    public void settingsLeadToHelpVersionsAndLog() throws Exception {
        final Activity settings = openSettings();
        final CompoundButton timers = (CompoundButton) findByTag(settings.findViewById(R.id.preferences_view_container),
                settings.getString(R.string.pref_key_show_timesheet_timers));
        // The switch's state is read first because the test only relies on the click flipping it.
        final boolean before = timers.isChecked();
        timers.performClick();
        final long current = ((PreferenceActivity) settings).getAccountId();
        // The per-account value is stored as text, so the flipped boolean is compared as "true" or
        // "false".
        assertEquals(String.valueOf(!before), accountPreference(current, settings.getString(R.string.pref_key_show_timesheet_timers)));
        // check in and out with the barcode: the In / Out tile opens the scanner
        select((Spinner) findByTag(settings.findViewById(R.id.preferences_view_container), settings.getString(R.string.pref_key_checkin_method)),
                settings.getString(R.string.pref_key_checkin_method), settings.getString(R.string.pref_id_checkin_method_barcode));
        // A fresh launch shows the home tiles, now with the barcode check-in method selected
        // above.
        final Activity home = AppLauncher.launch();
        // This takes the add-account screen that a fresh install starts, so that next below finds
        // the activity the tile starts.
        shadowOf(home).getNextStartedActivity();
        AppLauncher.tile(home, "{E71D900F-E4E4-4CB8-B2EA-F3AE4B1942FE}").findViewById(R.id.tileButton).performClick();
        // The tile's activity in turn starts the barcode scanner, which is what the barcode
        // check-in method selected earlier leads to.
        assertEquals(BarcodeActivity.class.getName(), shadowOf(AppLauncher.next(home)).getNextStartedActivity().getComponent().getClassName());

        // the pause and stop barcodes, each row with its label
        final Activity barcodes = AppLauncher.next(tap(settings, settings.getString(R.string.activity_barcode_preferences)));
        assertEquals(BarcodePreferencesActivity.class, barcodes.getClass());
        assertEquals(barcodes.getString(R.string.activity_barcode_preferences), barcodes.getTitle().toString());
        assertNotNull(findByText(barcodes.findViewById(R.id.barcodeForPauseSlider), barcodes.getString(R.string.label_barcode_for_pause)));
        assertNotNull(findByText(barcodes.findViewById(R.id.barcodeForStopSlider), barcodes.getString(R.string.label_barcode_for_stop)));

        // menu and tap both return the activity they acted on, so next gives what was started from
        // settings or help.
        final Activity help = AppLauncher.next(menu(settings, R.string.activity_help));
        assertEquals(HelpActivity.class, help.getClass());
        final Activity versions = AppLauncher.next(tap(help, help.getString(R.string.activity_help_versions)));
        assertEquals(HelpVersionsActivity.class, versions.getClass());
        final String text = ((TextView) versions.findViewById(R.id.versions_text)).getText().toString();
        // The versions text must contain at least the app-version label.
        assertTrue(text, text.contains(versions.getString(R.string.label_app_version)));
        // The log is opened from the same help activity, which is still the one tapped.
        assertEquals(LogActivity.class, AppLauncher.next(tap(help, help.getString(R.string.activity_log))).getClass());

        // the trip settings, from the list of trips (as the trips tile opens it)
        final Context context = RuntimeEnvironment.getApplication();
        // The personal account's id comes from LocalData, and the trip list is then started for
        // that account, as the trips tile does.
        final long personal = LocalData.personal(LocalData.db()).getId();
        final Activity trips = AppLauncher.start(TripListActivity.makeIntent(context, personal));
        final Activity tripSettings = AppLauncher.next(menu(trips, R.string.activity_preferences));
        assertEquals(TripPreferencesActivity.class, tripSettings.getClass());
        final String germany = context.getString(R.string.pref_id_trip_mode_germany);
        select((Spinner) findByTag(tripSettings.findViewById(R.id.preferences_view_container), context.getString(R.string.pref_key_trip_mode)),
                context.getString(R.string.pref_key_trip_mode), germany);
        // The trip mode is read from the app-wide preferences, unlike the per-account values
        // checked above.
        assertEquals(germany, preferences().getString(R.string.pref_key_trip_mode));
    }

    // ---------------------------------------------------------------------------------------------

    /** The launcher, then the drawer's settings item: the list of accounts. */
    private static Activity openAccounts() throws Exception {
        // A fresh install's launch also starts the add-account screen, which is taken off the
        // started activities here.
        final Activity home = AppLauncher.launch();
        shadowOf(home).getNextStartedActivity(); // the add-account screen of a fresh install
        // The clicked item is the drawer's settings entry, and it opens the account list.
        home.findViewById(R.id.menu_item_preferences).performClick();
        final Activity accounts = AppLauncher.next(home);
        assertEquals(AccountListActivity.class, accounts.getClass());
        return accounts;
    }

    /** The list of accounts, then its settings action: the app's settings. */
    private static Activity openSettings() throws Exception {
        // The settings action is picked from the account list's options menu.
        final Activity settings = AppLauncher.next(menu(openAccounts(), R.string.activity_preferences));
        assertEquals(PreferenceActivity.class, settings.getClass());
        return settings;
    }

    /**
     * Returns the text of the step-3 page's text view, or an empty string while that page or its
     * view does not exist yet.
     */
    private static CharSequence failureText(Activity onboarding) {
        for (Fragment page : ((OnboardingActivity) onboarding).getSupportFragmentManager().getFragments()) {
            if (page instanceof OnboardingActivity.WizardStep3 && page.getView() != null) {
                return ((TextView) page.getView().findViewById(R.id.text)).getText();
            }
        }
        return "";
    }

    /** The stand-in servers, once their fixed ports are free (other test runs may hold them). */
    private static LocalServers startServers() throws Exception {
        // Makes up to 121 attempts one second apart, about two minutes, and rethrows the last
        // IOException once the port is still busy after them.
        for (int i = 0; ; i++) {
            try {
                return LocalServers.start();
            } catch (java.io.IOException e) {
                if (i == 120) {
                    throw e;
                }
                Thread.sleep(1000);
            }
        }
    }

    /** Waits for work in the background (tasks, list loads) until the condition holds. */
    private static void waitFor(java.util.function.BooleanSupplier condition, Activity activity) throws InterruptedException {
        // Polls at most 300 times with 100 ms sleeps, about 30 s, and runs the main looper after
        // each sleep so background results reach the views.
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            Thread.sleep(100);
            AppLauncher.idle();
        }
        // The condition is checked once more here so a result from the last idle still counts; on
        // failure the message lists every text in the window.
        assertTrue("timed out on " + texts(activity.getWindow().getDecorView(), new StringBuilder()), condition.getAsBoolean());
    }

    private static AbaCliKPreferenceManager preferences() {
        // Returns the app-wide preference manager, which tearDown destroys along with the other
        // statics.
        return AbaClikApplicationModule.getAbaCliKPreferenceManagerInstance(RuntimeEnvironment.getApplication());
    }

    /** The stored value of an account's preference, as the database holds it. */
    private static String accountPreference(long accountId, String key) {
        // The query looks for the single row that matches both the account id and the key.
        final Preference preference = AbaClikApplicationModule.getDaoMasterInstance(RuntimeEnvironment.getApplication()).newSession()
                .getPreferenceDao().queryBuilder()
                .where(PreferenceDao.Properties.AccountId.eq(accountId), PreferenceDao.Properties.Key.eq(key)).unique();
        // Returns null when the account has no row for the key.
        return preference != null ? preference.getValue() : null;
    }

    /** Picks the shown options menu item with that title, in the menu the activity builds and prepares. */
    private static Activity menu(Activity activity, int title) {
        // The menu is filled by the activity's own create and prepare callbacks, so visibility
        // reflects what prepare sets.
        final RoboMenu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        activity.onPrepareOptionsMenu(menu);
        for (int i = 0; i < menu.size(); i++) {
            final MenuItem item = menu.getItem(i);
            // Only a visible item whose title equals the string counts; contentEquals compares a
            // String with the item's CharSequence title.
            if (activity.getString(title).contentEquals(item.getTitle()) && item.isVisible()) {
                activity.onOptionsItemSelected(item);
                // Returns the activity itself, so next can follow what the selected item started.
                return activity;
            }
        }
        throw new AssertionError("no shown menu item " + activity.getString(title));
    }

    /** Clicks the view showing the text (or its clickable parent, or its list row). */
    private static Activity tap(Activity activity, String text) throws InterruptedException {
        // Polls up to 50 times with 100 ms sleeps, about 5 s, because lists load in the
        // background.
        AppLauncher.idle();
        View view = findByText(activity.getWindow().getDecorView(), text);
        for (int i = 0; view == null && i < 50; i++) {
            // lists load in the background
            Thread.sleep(100);
            AppLauncher.idle();
            view = findByText(activity.getWindow().getDecorView(), text);
        }
        assertNotNull("nothing shows " + text + " in " + texts(activity.getWindow().getDecorView(), new StringBuilder()), view);
        View clickable = view;
        // The walk up stops below an AdapterView, because list rows must be clicked through the
        // list and not with performClick.
        while (!clickable.isClickable() && clickable.getParent() instanceof View
                && !(clickable.getParent() instanceof AdapterView)) {
            clickable = (View) clickable.getParent();
        }
        // performItemClick passes the row's position and id to the list's item click listener, as
        // a real tap on the row would.
        if (clickable.getParent() instanceof AdapterView) {
            final AdapterView<?> list = (AdapterView<?>) clickable.getParent();
            final int position = list.getPositionForView(clickable);
            list.performItemClick(clickable, position, list.getItemIdAtPosition(position));
        } else {
            clickable.performClick();
        }
        AppLauncher.idle(); // a debounced click is enabled again from the main looper
        return activity;
    }

    /**
     * Depth first in child order, the first TextView whose text equals the string exactly is
     * returned; part of a longer text does not match.
     */
    private static View findByText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                final View found = findByText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Appends the text of each TextView in brackets, for example "[Personal][Settings]", so
     * failure messages show what the screen held.
     */
    private static StringBuilder texts(View view, StringBuilder out) {
        if (view instanceof TextView) {
            out.append('[').append(((TextView) view).getText());
            out.append(']');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
        return out;
    }

    /**
     * findViewWithTag looks at the root and its whole subtree; the assertion names the tag when
     * nothing carries it.
     */
    private static View findByTag(View root, String tag) {
        final View view = root.findViewWithTag(tag);
        assertNotNull("no view for " + tag, view);
        return view;
    }

    /** Selects the spinner entry of the stored value, as a tap on the drop-down does. */
    private static void select(Spinner spinner, String key, String value) {
        // The idle first lets the spinner's adapter fill and the previous selection settle.
        AppLauncher.idle();
        // The raw selectable values map each stored id to its shown label; an unknown id gives
        // null, and the loop then finds no entry.
        final String label = preferences().getRawSelectableValues(key).get(value);
        for (int i = 0; i < spinner.getCount(); i++) {
            if (spinner.getItemAtPosition(i).toString().equals(label)) {
                spinner.setSelection(i);
                // The idle after setSelection lets the spinner's selection listener run, which is
                // where the value gets stored.
                AppLauncher.idle();
                return;
            }
        }
        // The message names the label that was looked for, which is "null" when the value had no
        // label.
        throw new AssertionError("no entry " + label);
    }
}
