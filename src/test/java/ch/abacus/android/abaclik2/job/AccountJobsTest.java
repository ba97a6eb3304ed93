/*
 * Drives the app's account screens under Robolectric against a local stub server that setUp starts
 * on fixed ports and tearDown closes. Tests open screens through AppLauncher, click views and menu
 * actions, and use await, which polls a condition while idling the main looper, for work that
 * finishes later. Results are checked in the database (accounts, account, currentAccountId) and in
 * the view tree (texts, row). Covered are connecting a server account with a browser sign-in
 * replayed over HTTP, creating, renaming, deleting and switching local accounts, the setup wizard,
 * target working hours, and validation messages. setUp also selects the mock environment in the
 * app's preferences.
 */
package ch.abacus.android.abaclik2.job;

import static ch.abacus.android.abaclik2.AppLauncher.menu;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.content.DialogInterface;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import ch.abacus.android.abaclik2.AppLauncher;
import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.activity.account.AccountDetailsActivity;
import ch.abacus.android.abaclik2.activity.account.AccountListActivity;
import ch.abacus.android.abaclik2.activity.account.AddAccountActivity;
import ch.abacus.android.abaclik2.activity.base.ListActivity;
import ch.abacus.android.abaclik2.activity.inbox.InboxActivity;
import ch.abacus.android.abaclik2.activity.workinghours.ManageWorkinghours;
import ch.abacus.android.abaclik2.activity.workinghours.WorkingHours;
import ch.abacus.android.abaclik2.activity.workinghours.WorkinghoursListActivity;
import ch.abacus.android.abaclik2.data.AbaCliKAccount;
import ch.abacus.android.abaclik2.setup.SetupWizardActivity;
import ch.abacus.android.abaclik2.setup.ViewPager2;
import ch.abacus.android.abaclik2.sync.AbacusAccountSync;
import ch.abacus.android.abaclik2.sync.AbacusContentProvider;
import ch.abacus.android.abaclik2.sync.events.SyncFinishedEvent;
import ch.abacus.android.abaclik2.application.AbaClikApplicationModule;
import ch.abacus.android.auth.authenticator.activity.AuthFlowActivity;
import ch.abacus.android.auth.authenticator.activity.AuthenticationWebViewActivity;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.textfield.TextInputLayout;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import stubs.server.LocalServers;

@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    /**
     * setUp registers this AMID with the default mandant on the stub server, so looking it up
     * succeeds; the last test types an unregistered one to get a 404.
     */
    private static final String AMID = "LOCAL";

    private LocalServers server;
    private Context context;

    @Before
    public void setUp() throws Exception {
        // the ports are fixed: wait while another run holds them
        for (int i = 0; server == null; i++) {
            // The loop runs until a start succeeds: failures 1 to 300 each wait one second, and
            // the 301st rethrows, so another run can hold the ports for about five minutes.
            try {
                server = LocalServers.start(new LocalServers.Options().amid(AMID, LocalServers.DEFAULT_MANDANT));
            } catch (java.io.IOException e) {
                if (i == 300) {
                    throw e;
                }
                Thread.sleep(1000);
            }
        }
        server.installTrust();
        context = RuntimeEnvironment.getApplication();
        // Written before any screen is opened, so the app reads the mock environment value from
        // the start.
        AbaClikApplicationModule.getAbaCliKPreferenceManagerInstance(context).putString(
                R.string.pref_key_abasky_environment, context.getString(R.string.pref_value_abasky_environment_mock));
    }

    @After
    public void tearDown() {
        // Closing frees the fixed ports for the next test; destroyStatics drops the statics this
        // test's database reads opened.
        server.close();
        AbaClikApplicationModule.destroyStatics();
    }

    private List<AbaCliKAccount> accounts() {
        // Every account row in the database, read through a new session on each call.
        return AbaClikApplicationModule.getDaoMasterInstance(context).newSession().getAbaCliKAccountDao().loadAll();
    }

    private static void await(String what, BooleanSupplier condition) throws InterruptedException {
        // At most 300 polls 100 ms apart, about 30 seconds; idling each time lets posted
        // main-thread work run so the condition can change.
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            Thread.sleep(100);
            AppLauncher.idle();
        }
        // The condition is checked once more here, so success on the last poll still passes.
        assertTrue("timed out waiting for " + what, condition.getAsBoolean());
    }

    /** What the app posts when a sync pass ends: the outcome, and the error message of a failed one. */
    public static class SyncWatch {
        /**
         * POSTING delivers on whatever thread posts the event, which need not be the test thread,
         * so these lists are written and read concurrently.
         */
        final List<AbacusContentProvider.UriType> finished = new CopyOnWriteArrayList<>();
        final List<String> errors = new CopyOnWriteArrayList<>();

        @Subscribe(threadMode = ThreadMode.POSTING)
        public void onFinished(SyncFinishedEvent event) {
            // The event's uri is reduced to its UriType; a successful pass records SYNC_SUCCEEDED.
            finished.add(AbacusContentProvider.getUriType(event.uri));
        }

        @Subscribe(threadMode = ThreadMode.POSTING)
        public void onMessage(AbacusAccountSync.SyncMessage message) {
            // Kept only as the failure message of the sync assertion.
            errors.add(message.title + ": " + message.message);
        }
    }

    private static String status(Activity details) {
        return ((TextView) details.findViewById(R.id.status_text)).getText().toString();
    }

    /** The browser's part of the sign-in: opens the authorization page, which redirects to the app. */
    private static Uri signIn(Intent page) throws Exception {
        // The URL is the intent's data when a browser is opened, else the web view activity's URL
        // extra.
        final Uri url = page.getData() != null ? page.getData()
                : (Uri) page.getParcelableExtra(AuthenticationWebViewActivity.EXTRA_URL);
        final HttpURLConnection c = (HttpURLConnection) new URL(url.toString()).openConnection();
        // Redirects are not followed, so the 302's Location, the app's redirect URI with the
        // result, is read instead of fetched.
        c.setInstanceFollowRedirects(false);
        assertEquals(302, c.getResponseCode());
        return Uri.parse(c.getHeaderField("Location"));
    }

    @Test
    public void connectServerAccount() throws Exception {
        final Activity home = AppLauncher.launch();
        final Activity add = AppLauncher.next(home);
        assertEquals(AddAccountActivity.class, add.getClass());
        add.findViewById(R.id.connect_to_abacus_button).performClick();
        AppLauncher.idle();
        ((EditText) add.findViewById(R.id.edit_amid)).setText(AMID);
        // Continue is pressed only after the stub server has logged the client lookup for the
        // typed AMID.
        await("AMID check", () -> server.requestLog().stream().anyMatch(l -> l.contains("/clients/" + AMID)));
        add.findViewById(R.id.buttonContinue).performClick();

        Activity details = AppLauncher.next(add);
        assertEquals(AccountDetailsActivity.class, details.getClass());
        // Effectively final copies so the await lambdas can read the current screen.
        final Activity d0 = details;
        // the AMID is looked up: the server offers sign-in, no credentials yet
        await("lookup", () -> server.requestLog().stream().anyMatch(l -> l.contains("openid-configuration"))
                && !status(d0).equals(d0.getString(R.string.status_connecting)));
        assertEquals(View.VISIBLE, details.findViewById(R.id.oauth_start_button).getVisibility());
        details.findViewById(R.id.oauth_start_button).performClick();
        // Starting sign-in finishes the details screen and starts the page intent read below.
        await("sign-in page", () -> d0.isFinishing());
        final Intent page = shadowOf(details).getNextStartedActivity();
        assertNotNull(page);
        // Handing the redirect URI to AuthFlowActivity as a VIEW intent plays the browser's return
        // to the app.
        final Intent redirect = new Intent(Intent.ACTION_VIEW, signIn(page));
        redirect.setClassName(context, AuthFlowActivity.class.getName());
        final Activity flow = AppLauncher.start(redirect);
        await("tokens", () -> flow.isFinishing());
        details = AppLauncher.next(flow);
        assertEquals(AccountDetailsActivity.class, details.getClass());
        final Activity d1 = details;
        await("connected", () -> status(d1).equals(d1.getString(R.string.status_connected)));
        // Registered before accept, so the first sync's events cannot arrive unseen.
        final SyncWatch sync = new SyncWatch();
        EventBus.getDefault().register(sync);
        menu(details, R.string.action_accept);
        await("saved", () -> d1.isFinishing());

        // the account is saved with what the server said, and is the current one
        final AbaCliKAccount account = accounts().get(accounts().size() - 1);
        assertEquals(AbaCliKAccount.Type.ABACUS, account.getTypeEnum());
        assertEquals(AMID, account.getVerificationCode());
        assertEquals(server.accountUrl(), account.getUrl());
        assertEquals(account.getId(), currentAccountId());
        // the first sync runs to its end without error
        await("first sync", () -> !sync.finished.isEmpty());
        EventBus.getDefault().unregister(sync);
        // Exactly one pass must end, successfully; any error messages become the assertion
        // message.
        assertEquals(sync.errors.toString(), List.of(AbacusContentProvider.UriType.SYNC_SUCCEEDED), sync.finished);
    }

    /** Every text shown in the view tree. */
    private static List<String> texts(View view) {
        // Depth-first over visible views only: a hidden view's whole subtree is skipped.
        final List<String> out = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) {
            return out;
        }
        if (view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }

    /** The list row that shows the name. */
    private static View row(View view, int nameId, String name) {
        // findViewById picks the first matching descendant depth-first, so the result is the
        // outermost view whose first name view shows the name; for the first row that can be a
        // container above it, and findViewById on that container still finds that row's views
        // first.
        final View nameView = view.findViewById(nameId);
        // contentEquals compares with the CharSequence text without converting it; the match must
        // be exact.
        if (nameView instanceof TextView && name.contentEquals(((TextView) nameView).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                final View r = row(((ViewGroup) view).getChildAt(i), nameId, name);
                if (r != null) {
                    return r;
                }
            }
        }
        // Null when no row shows the name, which is what the wait after deleting looks for.
        return null;
    }

    private AbaCliKAccount account(String name) {
        for (AbaCliKAccount a : accounts()) {
            // The first account with the name wins; null when none has it.
            if (name.equals(a.getName())) {
                return a;
            }
        }
        return null;
    }

    private Long currentAccountId() {
        // Null when no current account is stored.
        return AbaClikApplicationModule.getAbaCliKPreferenceManagerInstance(context).getLongOrNull(R.string.pref_key_current_account);
    }

    /** From the start: the add-account screen, "continue without", a name, accept. Returns the home screen. */
    private Activity addLocalAccount(String name) throws Exception {
        final Activity home = AppLauncher.launch();
        final Activity add = AppLauncher.next(home);
        // Going on without a server opens the details screen for a local account.
        add.findViewById(R.id.continue_without_abacus_button).performClick();
        final Activity details = AppLauncher.next(add);
        assertEquals(AccountDetailsActivity.class, details.getClass());
        ((TextInputLayout) details.findViewById(R.id.account_name)).getEditText().setText(name);
        menu(details, R.string.action_accept);
        // Accepting a valid local account finishes the screen at once, so no await is needed.
        assertTrue(details.isFinishing());
        return home;
    }

    @Test
    public void homeDashboard() throws Exception {
        final Activity home = AppLauncher.launch();
        // The launcher opens the inbox, which holds the dashboard.
        assertEquals(InboxActivity.class, home.getClass());
        // the builtin local account is current; its dashboard shows the tiles of both providers
        final Spinner spinner = home.findViewById(R.id.toolbar_account_spinner);
        assertEquals(context.getString(R.string.account_personal), ((AbaCliKAccount) spinner.getSelectedItem()).getName());
        final List<String> tiles = texts(home.findViewById(R.id.dashboard));
        // containsAll ignores order and any further tiles.
        assertTrue(tiles.toString(), tiles.containsAll(List.of("Expenses", "In / Out", "Activities", "Timesheets")));
    }

    @Test
    public void addAccountFromSpinnerAndList() throws Exception {
        final Activity home = AppLauncher.launch();
        // The first launch also opens the add-account screen; it is closed to get back to home.
        AppLauncher.next(home).finish();
        // the spinner's last entry is "add account"
        final Spinner spinner = home.findViewById(R.id.toolbar_account_spinner);
        spinner.setSelection(spinner.getCount() - 1);
        assertEquals(AddAccountActivity.class, AppLauncher.next(home).getClass());
        // the account list's "new" action
        final Activity list = AppLauncher.start(AccountListActivity.createIntent(home, null, null, ListActivity.MODE_ALL_MODIFICATIONS));
        menu(list, R.string.action_new);
        assertEquals(AddAccountActivity.class, AppLauncher.next(list).getClass());
    }

    @Test
    public void introSetupWizard() throws Exception {
        // a fresh install: the first start's add-account screen hands over to the introduction
        final Activity home = AppLauncher.start(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
        final Activity add = AppLauncher.next(home);
        // The add-account screen finishes itself at once and opens the wizard.
        assertTrue(add.isFinishing());
        Activity wizard = AppLauncher.next(add);
        assertEquals(SetupWizardActivity.class, wizard.getClass());
        // three intro pages, then the page that connects
        final ViewPager pager = ((ViewPager2) wizard.findViewById(R.id.view_pager)).getViewPager();
        assertTrue(texts(pager).toString(), texts(pager).toString().contains(context.getString(R.string.intro_boarding_page_1_title)));
        // Pages are counted from zero, so 3 is the fourth page, the one that connects.
        pager.setCurrentItem(3);
        // Idling lets the pager show the new page before its texts are read.
        AppLauncher.idle();
        assertTrue(texts(pager).toString(), texts(pager).toString().contains(context.getString(R.string.intro_boarding_page_4_title)));
        wizard.findViewById(R.id.more_information_button).performClick();
        // Only the started intent is checked; the link is not opened.
        final Intent more = shadowOf(wizard).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, more.getAction());
        assertEquals(context.getString(R.string.intro_boarding_page_more_url), more.getDataString());
        // continue without closes it onto the dashboard; shown once, the switch in the settings is off
        wizard.findViewById(R.id.continue_without_abacus_button).performClick();
        assertTrue(wizard.isFinishing());
        home.findViewById(R.id.menu_item_preferences).performClick();
        final Activity list = AppLauncher.next(home);
        menu(list, R.string.activity_preferences);
        final Activity settings = AppLauncher.next(list);
        // The settings switch is found by its tag, the preference's key.
        final CompoundButton showOnStart = settings.findViewById(android.R.id.content)
                .findViewWithTag(context.getString(R.string.pref_key_setup_wizard_show_on_start));
        assertFalse(showOnStart.isChecked());
        // turned on, the next add-account screen shows it again; connect opens a new server account
        showOnStart.performClick();
        final Spinner spinner = home.findViewById(R.id.toolbar_account_spinner);
        spinner.setSelection(spinner.getCount() - 1);
        // The spinner's last entry opens the add-account screen, which hands over to the wizard:
        // two next steps.
        wizard = AppLauncher.next(AppLauncher.next(home));
        assertEquals(SetupWizardActivity.class, wizard.getClass());
        ((ViewPager2) wizard.findViewById(R.id.view_pager)).getViewPager().setCurrentItem(3);
        AppLauncher.idle();
        wizard.findViewById(R.id.connect_to_abacus_button).performClick();
        assertTrue(wizard.isFinishing());
        final Intent details = shadowOf(wizard).getNextStartedActivity();
        assertEquals(AccountDetailsActivity.class.getName(), details.getComponent().getClassName());
        // -1 as the default makes a missing type extra fail the assertion.
        assertEquals(AbaCliKAccount.Type.ABACUS.id, details.getIntExtra(AccountDetailsActivity.EXTRA_ACCOUNT_TYPE, -1));
    }

    @Test
    public void createLocalAccount() throws Exception {
        addLocalAccount("Side job");
        final AbaCliKAccount account = account("Side job");
        assertNotNull(account);
        assertEquals(AbaCliKAccount.Type.STANDALONE, account.getTypeEnum());
        // A newly created account becomes the current one.
        assertEquals(account.getId(), currentAccountId());
    }

    @Test
    public void manageAccounts() throws Exception {
        final Activity home = addLocalAccount("Side job");
        // the drawer's account settings open the account list
        home.findViewById(R.id.menu_item_preferences).performClick();
        final Activity list = AppLauncher.next(home);
        assertEquals(AccountListActivity.class, list.getClass());
        final View content = list.findViewById(android.R.id.content);
        // tapping the row opens the account's details
        row(content, R.id.name_text, "Side job").findViewById(R.id.slider).performClick();
        final Activity details = AppLauncher.next(list);
        assertEquals(AccountDetailsActivity.class, details.getClass());
        assertEquals("Side job", ((TextInputLayout) details.findViewById(R.id.account_name)).getEditText().getText().toString());
        // a new name, accepted, is saved and listed
        ((TextInputLayout) details.findViewById(R.id.account_name)).getEditText().setText("Night job");
        menu(details, R.string.action_accept);
        assertTrue(details.isFinishing());
        assertNotNull(account("Night job"));
        // The list reloads after the details screen closes, so the new name shows up only later.
        await("list refreshed", () -> row(content, R.id.name_text, "Night job") != null);
        // delete, confirmed, removes it
        final View delete = row(content, R.id.name_text, "Night job").findViewById(R.id.button_delete);
        assertEquals(View.VISIBLE, delete.getVisibility());
        delete.performClick();
        // Confirms the delete in the dialog the delete button opened.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await("deleted", () -> account("Night job") == null);
        await("list refreshed", () -> row(content, R.id.name_text, "Night job") == null);
    }

    @Test
    public void switchCurrentAccount() throws Exception {
        final Activity home = addLocalAccount("Side job");
        final Spinner spinner = home.findViewById(R.id.toolbar_account_spinner);
        final String personal = context.getString(R.string.account_personal);
        // Every entry is checked; the last whose name matches is selected.
        for (int i = 0; i < spinner.getCount(); i++) {
            if (personal.equals(((AbaCliKAccount) spinner.getItemAtPosition(i)).getName())) {
                spinner.setSelection(i);
            }
        }
        // Idling runs the selection's handling before the stored current account is read.
        AppLauncher.idle();
        assertEquals(account(personal).getId(), currentAccountId());
        assertEquals(personal, ((AbaCliKAccount) spinner.getSelectedItem()).getName());
    }

    @Test
    public void setTargetWorkingHours() throws Exception {
        final Activity home = AppLauncher.launch();
        home.findViewById(R.id.menu_item_preferences).performClick();
        final Activity list = AppLauncher.next(home);
        final String personal = context.getString(R.string.account_personal);
        row(list.findViewById(android.R.id.content), R.id.name_text, personal).findViewById(R.id.slider).performClick();
        final Activity details = AppLauncher.next(list);
        details.findViewById(R.id.working_hours_row).performClick();
        final Activity hours = AppLauncher.next(details);
        assertEquals(WorkinghoursListActivity.class, hours.getClass());
        // "new" adds a Monday-to-Friday slot, accept saves it for the account
        menu(hours, R.string.action_new);
        menu(hours, R.string.action_accept);
        assertTrue(hours.isFinishing());
        // load fills the static list that getWorkingHours returns.
        ManageWorkinghours.load(context, account(personal).getId());
        assertEquals(1, ManageWorkinghours.getWorkingHours().size());
        assertTrue(ManageWorkinghours.getWorkingHours().get(0).isWorkDay(WorkingHours.Weekday.Friday));
        assertFalse(ManageWorkinghours.getWorkingHours().get(0).isWorkDay(WorkingHours.Weekday.Saturday));
    }

    @Test
    public void unknownAmidAndMissingNameGiveTheCodesMessages() throws Exception {
        final Activity home = AppLauncher.launch();
        final Activity add = AppLauncher.next(home);
        add.findViewById(R.id.connect_to_abacus_button).performClick();
        AppLauncher.idle();
        ((EditText) add.findViewById(R.id.edit_amid)).setText("NONE1");
        add.findViewById(R.id.buttonContinue).performClick();
        final Activity details = AppLauncher.next(add);
        // The screen waits for the server's 404 on this AMID and for a status that is neither
        // empty nor connecting.
        await("lookup", () -> server.requestLog().stream().anyMatch(l -> l.contains("/clients/NONE1 -> 404"))
                && !status(details).isEmpty() && !status(details).equals(details.getString(R.string.status_connecting)));
        assertEquals(details.getString(R.string.auth_status_amid_invalid), status(details));

        // a local account needs a name
        final Activity local = AppLauncher.start(AccountDetailsActivity.getCreateIntent(home, AbaCliKAccount.Type.STANDALONE));
        menu(local, R.string.action_accept);
        // The validation message is read from the dialog's whole view tree.
        final String shown = texts(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView()).toString();
        assertTrue(shown, shown.contains(local.getString(R.string.validation_error_missing_account_name)));
        assertFalse(local.isFinishing());
        // Only the builtin personal account exists, so nothing was saved.
        assertEquals(1, accounts().size());
    }
}
