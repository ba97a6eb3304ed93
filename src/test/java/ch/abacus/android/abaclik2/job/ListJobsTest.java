/*
 * Robolectric UI tests that drive the app from its home screen through tiles, menus, dialogs,
 * pickers and list rows, then check the outcome in the local database, in started intents, or in
 * the JSON state of a local server. Local-only tests seed rows straight into the DaoSession from
 * LocalData before opening screens. Server tests open LocalServers in try-with-resources, connect
 * an account and drain its background requests before reading the server snapshot. The helpers
 * share one polling loop, waitFor, which idles the app and retries until a value appears.
 * clickRow, rows and the server checks are all built on it.
 */
package ch.abacus.android.abaclik2.job;

import static ch.abacus.android.abaclik2.AppLauncher.menu;
import static ch.abacus.android.abaclik2.AppLauncher.tile;
import static ch.abacus.android.abaclik2.job.LocalData.db;
import static ch.abacus.android.abaclik2.job.LocalData.personal;
import static ch.abacus.android.abaclik2.job.LocalData.project;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import ch.abacus.android.abaclik2.AppLauncher;
import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.activity.currency.CurrencyListActivity;
import ch.abacus.android.abaclik2.activity.enumeration.EnumeratorDetailsActivity;
import ch.abacus.android.abaclik2.activity.enumeration.EnumeratorListActivity;
import ch.abacus.android.abaclik2.activity.inbox.PickTileActivity;
import ch.abacus.android.abaclik2.activity.item.ItemListActivity;
import ch.abacus.android.abaclik2.activity.paymentmedium.PaymentMediumDetailsActivity;
import ch.abacus.android.abaclik2.activity.trip.TripDetailsActivity;
import ch.abacus.android.abaclik2.activity.trip.TripExpenseDetailsActivity;
import ch.abacus.android.abaclik2.activity.trip.TripListActivity;
import ch.abacus.android.abaclik2.application.AbaClikApplicationModule;
import ch.abacus.android.abaclik2.data.DaoSession;
import ch.abacus.android.abaclik2.data.Enumerator;
import ch.abacus.android.abaclik2.data.EnumeratorDao;
import ch.abacus.android.abaclik2.data.Item;
import ch.abacus.android.abaclik2.data.ItemDao;
import ch.abacus.android.abaclik2.data.PaymentMedium;
import ch.abacus.android.abaclik2.data.Trip;
import ch.abacus.android.abaclik2.data.TripDao;
import ch.abacus.android.lib.viewmodel.recyclerview.RecyclerViewAdapter;

import java.time.Duration;
import java.time.Instant;
import java.util.Date;
import java.util.function.Supplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.LocalServers;

@RunWith(RobolectricTestRunner.class)
public class ListJobsTest {

    /**
     * Tile identifiers passed to AppLauncher.tile and findTile to locate dashboard tiles. The
     * trips tile is only reached after tripList adds it from the tile picker.
     */
    private static final String TRIPS_TILE = "{62CEF364-9219-4FC3-B0CA-58395A4BE46B}";
    private static final String DOCUMENTS_TILE = "{D4CF4CD0-9203-456B-BC99-98DDD993B7C9}";
    private static final String TIMESHEETS_TILE = "{968A9F57-C238-4E1C-9EC7-E6F118061DF5}";
    private static final String EXPENSES_TILE = "{155A9844-740F-4C3C-86F2-19A95B32620D}";

    /** The module's statics (database, preferences) would outlive this test's app. */
    @After
    public void tearDown() {
        // Runs after every test, whether it passed or failed, so each test's launch starts from
        // fresh statics.
        AbaClikApplicationModule.destroyStatics();
    }

    @Test
    public void browseAndBulkDeleteExpenses() throws Exception {
        Activity home = AppLauncher.launch();
        // Takes the activity the home screen started on launch off the shadow's queue, so the next
        // started activity read is the one the test's own tap opens.
        shadowOf(home).getNextStartedActivity();
        DaoSession db = db();
        long account = personal(db).getId();
        // Amounts are stored as whole thousandths: the trip test types "84.00" and reads back
        // 84000. So 1250 here is 1.25 in CHF, the currency set by expense().
        long a = expense(db, account, 1250, "taxi");
        long b = expense(db, account, 3000, "hotel");

        ItemListActivity list = (ItemListActivity) open(home, tile(home, EXPENSES_TILE));
        // rows() waits until the list's progress bar is hidden, so both seeded expenses are
        // counted only after the load ends.
        assertEquals(2, rows(list));

        // With no row selected, the delete action covers every listed expense once the confirm
        // dialog's positive button is pressed. idle() lets the background delete finish before the
        // checks.
        menu(list, R.string.action_delete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppLauncher.idle();
        // The items are only flagged deleted, not removed, so load() still finds them. A fresh
        // db() call is used to read back the committed state.
        assertTrue(db().getItemDao().load(a).getDeleted());
        assertTrue(db().getItemDao().load(b).getDeleted());
        // The same list object is checked again, so it must have reloaded after the delete to show
        // zero rows.
        assertEquals(0, rows(list));
    }

    @Test
    public void drawerListsDeletedItemsAndItemsByProject() throws Exception {
        Activity home = AppLauncher.launch();
        shadowOf(home).getNextStartedActivity();
        DaoSession db = db();
        long account = personal(db).getId();
        Enumerator project = project(db, account, "Apollo");
        // expense() returns the new row id. The entity is loaded so it can be given a project and
        // the deleted flag and then written back.
        Item taxi = db.getItemDao().load(expense(db, account, 1250, "taxi"));
        taxi.setProjectId(project.getId());
        taxi.setDeleted(true);
        db.getItemDao().update(taxi);

        // the drawer's "Deleted" lists the deleted expense, which is restored from there
        clickRow(home.findViewById(R.id.menu_account), R.id.label, home.getString(R.string.item_filter_deleted));
        Activity deleted = AppLauncher.next(home);
        assertEquals(1, rows(deleted));
        menu(deleted, R.string.action_undelete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppLauncher.idle();
        // After the undelete confirmation and idle, the flag is cleared in the stored row.
        assertFalse(db().getItemDao().load(taxi.getId()).getDeleted());

        // "By project" lists the items per project; a project opens its items
        clickRow(home.findViewById(R.id.menu_account), R.id.name_text, home.getString(R.string.list_projects));
        Activity projects = AppLauncher.next(home);
        clickRow(projects.findViewById(R.id.content_list), R.id.label, "Apollo");
        // Only the taxi expense, restored above, carries the Apollo project, so the project's list
        // has exactly one row.
        assertEquals(1, rows(AppLauncher.next(projects)));
    }

    @Test
    public void mailExpensesReport() throws Exception {
        Activity home = AppLauncher.launch();
        shadowOf(home).getNextStartedActivity();
        DaoSession db = db();
        long account = personal(db).getId();
        expense(db, account, 1250, "taxi");
        expense(db, account, 3000, "hotel");
        Activity list = open(home, tile(home, EXPENSES_TILE));

        menu(list, R.string.action_send);
        // The send dialog's button starts building the report in the background. The chooser
        // intent is started only when that ends, so waitFor polls the shadow until it appears.
        ShadowDialog.getLatestDialog().findViewById(R.id.b_sync_button).performClick();
        Intent chooser = waitFor(() -> shadowOf(list).getNextStartedActivity());

        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The wrapped ACTION_SEND carries a mailto: selector, and the checks below read its
        // subject and body text.
        assertEquals("mailto:", send.getSelector().getDataString());
        assertEquals(list.getString(R.string.mail_subject), send.getStringExtra(Intent.EXTRA_SUBJECT));
        String text = send.getCharSequenceExtra(Intent.EXTRA_TEXT).toString();
        assertTrue(text, text.contains("taxi") && text.contains("hotel"));
    }

    @Test
    public void addDocumentsTileToDashboard() throws Exception {
        Activity home = AppLauncher.launch();
        shadowOf(home).getNextStartedActivity();
        // Before the picker is used, the documents tile is absent from the dashboard views.
        assertNull(AppLauncher.findTile(home.getWindow().getDecorView(), DOCUMENTS_TILE));

        menu(home, R.string.action_add);
        Activity pick = AppLauncher.next(home);
        assertEquals(PickTileActivity.class, pick.getClass());
        ViewPager pager = pick.findViewById(R.id.pager);
        // a local account offers the trashed documents tile; the trips tile needs a server account
        assertEquals(1, pager.getAdapter().getCount());
        menu(pick, R.string.action_accept);
        assertTrue(pick.isFinishing());

        // Home is relaunched so the dashboard is rebuilt from the saved tiles. Looking the tile up
        // is the test's final check.
        home = AppLauncher.launch();
        tile(home, DOCUMENTS_TILE);
    }

    @Test
    public void createProjectFromExpensePicker() throws Exception {
        Activity home = AppLauncher.launch();
        shadowOf(home).getNextStartedActivity();
        // a long press on the tile's add button opens a new expense without the camera
        tile(home, EXPENSES_TILE).findViewById(R.id.tileButton).performLongClick();
        Activity expense = AppLauncher.next(home);
        // The slider inside the project spinner opens the list of projects rather than choosing a
        // value inline.
        Activity projects = open(expense, expense.findViewById(R.id.project_spinner).findViewById(R.id.slider));
        assertEquals(EnumeratorListActivity.class, projects.getClass());

        menu(projects, R.string.action_new);
        Activity details = AppLauncher.next(projects);
        assertEquals(EnumeratorDetailsActivity.class, details.getClass());
        ((TextInputLayout) details.findViewById(R.id.name_text)).getEditText().setText("Apollo");
        menu(details, R.string.action_accept);

        // greenDAO's unique() returns null when no row has the label, which the assertion below
        // catches. It throws when several rows share it.
        Enumerator project = db().getEnumeratorDao().queryBuilder()
                .where(EnumeratorDao.Properties.Label.eq("Apollo")).unique();
        assertNotNull(project);
        // getType() returns a boxed number, so it is cast to int to compare with the type's id.
        assertEquals(Enumerator.Type.PROJECT.id, (int) project.getType());
        assertTrue(details.isFinishing());
    }

    @Test
    public void blankProjectNameIsRefused() throws Exception {
        Activity home = AppLauncher.launch();
        shadowOf(home).getNextStartedActivity();
        tile(home, EXPENSES_TILE).findViewById(R.id.tileButton).performLongClick();
        Activity expense = AppLauncher.next(home);
        Activity projects = open(expense, expense.findViewById(R.id.project_spinner).findViewById(R.id.slider));
        menu(projects, R.string.action_new);
        Activity details = AppLauncher.next(projects);
        // The enumerator count is taken before accepting, so a refused save shows up as an
        // unchanged count.
        long before = db().getEnumeratorDao().count();

        ((TextInputLayout) details.findViewById(R.id.name_text)).getEditText().setText("  ");
        menu(details, R.string.action_accept);

        assertEquals(before, db().getEnumeratorDao().count());
        assertFalse(details.isFinishing());
        CharSequence message = shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage();
        // The message is checked with contains, because a validation dialog can list several
        // errors at once, as the trip test shows.
        assertTrue(String.valueOf(message), String.valueOf(message).contains(details.getString(R.string.validation_error_missing_enumerator_name)));
    }

    @Test
    public void createPaymentCardWithCurrency() throws Exception {
        Activity home = AppLauncher.launch();
        shadowOf(home).getNextStartedActivity();
        tile(home, EXPENSES_TILE).findViewById(R.id.tileButton).performLongClick();
        Activity expense = AppLauncher.next(home);
        Activity cards = open(expense, expense.findViewById(R.id.payment_medium_spinner).findViewById(R.id.slider));
        menu(cards, R.string.action_new);
        Activity card = AppLauncher.next(cards);
        assertEquals(PaymentMediumDetailsActivity.class, card.getClass());
        ((TextInputLayout) card.findViewById(R.id.label_text)).getEditText().setText("Travel Visa");

        View currency = card.findViewById(R.id.default_currency_spinner).findViewById(R.id.code_text);
        (currency.hasOnClickListeners() ? currency : (View) currency.getParent()).performClick();
        // The currency picker is started for a result. Here it is run as its own activity, and its
        // result code and intent are handed back to the card screen by hand.
        Intent pickCurrency = shadowOf(card).getNextStartedActivityForResult().intent;
        Activity currencies = AppLauncher.start(pickCurrency);
        assertEquals(CurrencyListActivity.class, currencies.getClass());
        clickRow(currencies.findViewById(R.id.content_list), R.id.code_text, "EUR");
        // Tapping a currency row sets the result and finishes the picker, which is why it is
        // finishing before receiveResult.
        assertTrue(currencies.isFinishing());
        shadowOf(card).receiveResult(pickCurrency, shadowOf(currencies).getResultCode(), shadowOf(currencies).getResultIntent());

        menu(card, R.string.action_accept);
        PaymentMedium saved = db().getPaymentMediumDao().loadAll().stream()
                .filter(m -> "Travel Visa".equals(m.getEnumerator().getLabel())).findFirst().orElse(null);
        assertNotNull(saved);
        assertEquals("EUR", saved.getDefaultCurrency());
    }

    @Test
    public void cardDetailsTypedJustBeforeTheScreenIsLeftAreKept() throws Exception {
        Activity home = AppLauncher.launch();
        shadowOf(home).getNextStartedActivity();
        tile(home, EXPENSES_TILE).findViewById(R.id.tileButton).performLongClick();
        Activity expense = AppLauncher.next(home);
        Activity cards = open(expense, expense.findViewById(R.id.payment_medium_spinner).findViewById(R.id.slider));
        menu(cards, R.string.action_new);
        // The card screen is built with an ActivityController, so that leaveAndReturn can drive
        // its lifecycle through pause, stop, restart and resume.
        org.robolectric.android.controller.ActivityController<PaymentMediumDetailsActivity> card = org.robolectric.Robolectric
                .buildActivity(PaymentMediumDetailsActivity.class, shadowOf(cards).getNextStartedActivity()).setup();
        ((TextInputLayout) card.get().findViewById(R.id.label_text)).getEditText().setText("Travel Visa");

        // each picker's last key pressed, then the screen left (its state saved) before the picker closes
        card.get().findViewById(R.id.card_number_row).performClick();
        AppLauncher.idle();
        android.view.ViewGroup digits = ShadowDialog.getLatestDialog().findViewById(R.id.buttons);
        // For each digit, every keypad button whose text equals it is clicked. Buttons are matched
        // by text, not by position, so a change in button order does not break the test.
        for (String digit : new String[] {"4", "2", "4", "2"}) {
            for (int i = 0; i < digits.getChildCount(); i++) {
                if (digit.contentEquals(((TextView) digits.getChildAt(i)).getText())) {
                    digits.getChildAt(i).performClick();
                }
            }
        }
        // The screen is left right after the last key, before the picker's delayed close runs. The
        // card number must survive the saved state.
        leaveAndReturn(card);
        card.get().findViewById(R.id.card_expiration_row).performClick();
        AppLauncher.idle();
        android.app.Dialog expiration = ShadowDialog.getLatestDialog();
        ((android.view.ViewGroup) expiration.findViewById(R.id.monthButtons)).getChildAt(0).performClick();
        ((android.view.ViewGroup) expiration.findViewById(R.id.yearButtons)).getChildAt(0).performClick();
        leaveAndReturn(card);

        menu(card.get(), R.string.action_accept);
        PaymentMedium saved = db().getPaymentMediumDao().loadAll().stream()
                .filter(m -> "Travel Visa".equals(m.getEnumerator().getLabel())).findFirst().orElse(null);
        assertNotNull(saved);
        assertEquals("4242", saved.getCardNumber());
        assertNotNull(saved.getExpirationDate());
    }

    /** The screen is stopped with its state saved until the pickers' delay is over, then shown again. */
    private static void leaveAndReturn(org.robolectric.android.controller.ActivityController<?> screen) {
        // The saved Bundle is not passed back: the test checks that the typed values persist
        // across stop and restart of the same instance.
        screen.pause().stop().saveInstanceState(new android.os.Bundle());
        // Idling the main looper for one second lets the pickers' delayed tasks run while the
        // screen is stopped.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        screen.restart().resume();
        AppLauncher.idle();
    }

    @Test
    public void tripsOfServerAccountRefuseBlankTrip() throws Exception {
        // try-with-resources closes the local server even when an assertion fails.
        try (LocalServers server = ServerAccount.start()) {
            Activity trips = tripList(server);
            menu(trips, R.string.action_new);
            Activity trip = AppLauncher.next(trips);
            assertEquals(TripDetailsActivity.class, trip.getClass());

            menu(trip, R.string.action_accept);
            // Accepting an empty trip must show both the missing zip code and the missing country
            // in one dialog, and keep the screen open.
            String message = String.valueOf(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage());
            assertTrue(message, message.contains(trip.getString(R.string.validation_error_missing_trip_destination_zip_code))
                    && message.contains(trip.getString(R.string.validation_error_require_country)));
            assertFalse(trip.isFinishing());
        }
    }

    @Test
    public void saveTripUploadItAndSendItsExpenses() throws Exception {
        try (LocalServers server = ServerAccount.start()) {
            Activity trips = tripList(server);
            menu(trips, R.string.action_new);
            Activity trip = AppLauncher.next(trips);
            text(trip, R.id.name_text, "Fair Basel");
            text(trip, R.id.destinationZipCode, "4058");
            text(trip, R.id.destinationLocality, "Basel");
            // pickRow fills each spinner through its picker list. The rows "Schweiz" and "project
            // 7" come from the server's first sync.
            pickRow(trip, R.id.destinationCountrySpinner, "Schweiz");
            pickRow(trip, R.id.defaultProjectSpinner, "project 7");
            pickRow(trip, R.id.defaultTariffSpinner, "allowance 1");
            menu(trip, R.string.action_accept);
            // saving uploads the trip for approval, once the user agrees
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            AppLauncher.idle();
            assertTrue(trip.isFinishing());
            Trip saved = db().getTripDao().queryBuilder().where(TripDao.Properties.Name.eq("Fair Basel")).unique();
            // byId returns null until the server's entryCollections holds a record with the trip's
            // remoteId, so waitFor keeps polling until the upload lands.
            JsonObject kept = waitFor(() -> byId(clik(server).getAsJsonArray("entryCollections"), saved.getRemoteId()));
            assertEquals("7", kept.get("project").getAsString());
            // The picked country row "Schweiz" is sent as countryCode CH, and "project 7" as
            // project "7".
            assertEquals("CH", kept.getAsJsonObject("location").getAsJsonObject("address").get("countryCode").getAsString());

            // the approver agrees; pulling the trip list brings the approval, and the trip takes expenses
            assertTrue(server.decideTrip("LOCAL", saved.getRemoteId(), "approved"));
            pullToRefresh(trips);
            // The supplier yields a Boolean. waitFor treats FALSE as "not yet", so this waits
            // until the approval indicator is shown.
            waitFor(() -> trips.findViewById(R.id.approvalGranted) != null && trips.findViewById(R.id.approvalGranted).getVisibility() == View.VISIBLE);
            clickRow(trips.findViewById(R.id.content_list), R.id.tripLabel2, "Fair Basel");
            Activity items = AppLauncher.next(trips);
            menu(items, R.string.action_new);
            Activity expense = AppLauncher.next(items);
            assertEquals(TripExpenseDetailsActivity.class, expense.getClass());
            text(expense, R.id.amount_text, "84.00");
            text(expense, R.id.comment_text, "fair dinner");
            pickRow(expense, R.id.expense_type_spinner, "trip expense 1");
            menu(expense, R.string.action_accept);
            assertTrue(expense.isFinishing());
            Item item = db().getItemDao().queryBuilder().where(ItemDao.Properties.TripId.eq(saved.getId())).unique();
            assertEquals(Item.Type.TRIP_EXPENSE, item.getTypeEnum());
            assertEquals("fair dinner", item.getComment());
            // "84.00" typed into the amount field is stored as 84000, in thousandths.
            assertEquals(84000L, (long) item.getAmount());

            // an expense of the server's entertainment type asks for hospitality
            menu(items, R.string.action_new);
            expense = AppLauncher.next(items);
            text(expense, R.id.amount_text, "36.00");
            pickRow(expense, R.id.expense_type_spinner, "Business dinner");
            // Choosing the entertainment expense type makes the hospitality spinner visible before
            // the expense is saved.
            assertEquals(View.VISIBLE, expense.findViewById(R.id.bewirtung_spinner).getVisibility());
            menu(expense, R.string.action_accept);
            // the trip's sync button sends both expenses; the approved trip itself is not sent again and stays approved
            long tripPosts = server.requestLog().stream().filter(l -> l.startsWith("POST") && l.contains("/entry-collections")).count();
            trips.findViewById(R.id.content_list).findViewById(R.id.sliderButtonSynchronize).performClick();
            for (Item sent : db().getItemDao().queryBuilder().where(ItemDao.Properties.TripId.eq(saved.getId())).list()) {
                // Each expense of the trip is looked up on the server by its remoteId, which is
                // polled from a fresh load because the sync sets it in the background.
                waitFor(() -> byId(clik(server).getAsJsonArray("entries"), String.valueOf(db().getItemDao().load(sent.getId()).getRemoteId())));
            }
            // Drained first, so any late trip POST is already in the log before the count is
            // compared.
            ServerAccount.drain(server);
            assertEquals(tripPosts, server.requestLog().stream().filter(l -> l.startsWith("POST") && l.contains("/entry-collections")).count());
            assertEquals("approved", byId(clik(server).getAsJsonArray("entryCollections"), saved.getRemoteId()).get("status").getAsString());
        }
    }

    @Test
    public void sendTimesheetDaysToServer() throws Exception {
        try (LocalServers server = ServerAccount.start()) {
            Activity home = connectServerAccount(server);
            // a timesheet entry: today's add button, a project, the time spinner's 08:00 - 12:00
            tile(home, TIMESHEETS_TILE).performClick();
            Activity list = AppLauncher.next(home);
            list.findViewById(R.id.addButton).performClick();
            AppLauncher.idle();
            // The add button starts the project picker. Its result is passed back by hand, then
            // the time dialog's OK keeps the default 08:00 to 12:00 slot.
            Intent pickProject = shadowOf(list).getNextStartedActivity();
            Activity projects = AppLauncher.start(pickProject);
            clickRow(projects.findViewById(R.id.content_list), R.id.label_text, "project 7");
            shadowOf(list).receiveResult(pickProject, shadowOf(projects).getResultCode(), shadowOf(projects).getResultIntent());
            AppLauncher.idle();
            ShadowDialog.getLatestDialog().findViewById(R.id.b_ok).performClick();
            AppLauncher.idle();

            // the list's send action: the choice of sync or mail, sync; the one day goes without the day picker
            menu(list, R.string.action_synchronize);
            // Item 0 of the send choice is the server sync, not mail.
            shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
            // Exactly one timesheet item exists after the entry above; unique() would throw if
            // there were more.
            long item = db().getItemDao().queryBuilder().where(ItemDao.Properties.Timesheet.eq(true)).unique().getId();
            JsonObject kept = waitFor(() -> byId(clik(server).getAsJsonArray("entries"), db().getItemDao().load(item).getRemoteId()));
            assertEquals("7", kept.get("project").getAsString());
            // The start and end sent to the server are ISO instants. 08:00 to 12:00 gives a span
            // of four hours.
            assertEquals(Duration.ofHours(4), Duration.between(Instant.parse(kept.get("start").getAsString()),
                    Instant.parse(kept.get("end").getAsString())));

            // a day already sent is not offered again
            ServerAccount.drain(server);
            // The log is drained and counted before the second send. An equal count afterwards
            // shows the day already sent was not posted again.
            long sent = server.requestLog().stream().filter(l -> l.startsWith("POST") && l.contains("/entries")).count();
            menu(list, R.string.action_synchronize);
            shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
            ServerAccount.drain(server);
            assertEquals(sent, server.requestLog().stream().filter(l -> l.startsWith("POST") && l.contains("/entries")).count());
        }
    }

    // ---- helpers

    /** From the start: a server account, its trips tile taken from the trash onto the dashboard, tapped. */
    private static Activity tripList(LocalServers server) throws Exception {
        Activity home = connectServerAccount(server);
        menu(home, R.string.action_add);
        Activity pick = AppLauncher.next(home);
        ViewPager pager = pick.findViewById(R.id.pager);
        // For a server account, the trips tile is on the picker's last page, so that page is
        // selected before accepting.
        pager.setCurrentItem(pager.getAdapter().getCount() - 1);
        menu(pick, R.string.action_accept);
        // Home is relaunched so the dashboard shows the newly added tile.
        home = AppLauncher.launch();
        Activity trips = open(home, tile(home, TRIPS_TILE));
        assertEquals(TripListActivity.class, trips.getClass());
        return trips;
    }

    /** Taps the spinner's picker open, taps the row with the label and hands the result back. */
    private static void pickRow(Activity activity, int spinner, String label) throws Exception {
        activity.findViewById(spinner).findViewById(R.id.slider).performClick();
        AppLauncher.idle();
        // The picker is started for a result. It runs as its own activity, and its result is
        // handed back to the calling screen.
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        Activity list = AppLauncher.start(pick);
        clickRow(list.findViewById(R.id.content_list), R.id.label_text, label);
        shadowOf(activity).receiveResult(pick, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        AppLauncher.idle();
    }

    /** The user's pull on the list: what the gesture ends in, the refresh listener the app set (animations don't run here). */
    private static void pullToRefresh(Activity activity) throws Exception {
        // SwipeRefreshLayout's listener is private, so it is read by reflection under the
        // library's field name mListener and called directly.
        java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(activity.findViewById(R.id.refreshable_content))).onRefresh();
    }

    /**
     * A linear scan by the "id" string. It returns null when there is no match, including for a
     * null id, and waitFor treats that null as "not there yet".
     */
    private static JsonObject byId(JsonArray list, String id) {
        for (JsonElement e : list) {
            if (e.getAsJsonObject().get("id").getAsString().equals(id)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static void text(Activity activity, int id, String text) {
        View view = activity.findViewById(id);
        ((TextView) (view instanceof TextInputLayout ? ((TextInputLayout) view).getEditText() : view)).setText(text);
    }

    /** What the stand-in's clik store holds for the signed-in client. */
    private static JsonObject clik(LocalServers server) {
        // The server's snapshot is parsed anew on each call, so repeated polling sees fresh state.
        // The "clik" object is taken from the first tenant.
        return JsonParser.parseString(server.snapshotJson()).getAsJsonObject().getAsJsonArray("tenants").get(0)
                .getAsJsonObject().getAsJsonObject("clik");
    }

    /** Lets the background syncs the test started end (no new requests for 1.5 s). */
    /** From the start: AMID, sign-in on the stand-in server, accept, first sync. Returns a fresh home screen. */
    private static Activity connectServerAccount(LocalServers server) throws Exception {
        // Draining after connect lets the first sync's requests end, so its data, such as projects
        // and countries, is stored before the fresh home is launched.
        ServerAccount.connect(server);
        ServerAccount.drain(server);
        return AppLauncher.launch();
    }

    /** Waits for the app's background tasks until the value is there. */
    private static <T> T waitFor(Supplier<T> value) throws InterruptedException {
        // At most 600 polls 50 ms apart, about 30 seconds plus idle time. null and Boolean.FALSE
        // mean "not yet". Any other value is returned, including 0, so an empty list's row count
        // still counts as loaded.
        for (int i = 0; i < 600; i++) {
            AppLauncher.idle();
            T result = value.get();
            if (result != null && !Boolean.FALSE.equals(result)) {
                return result;
            }
            // The sleep gives background threads, which idling the main looper does not run, time
            // to progress between polls.
            Thread.sleep(50);
        }
        throw new AssertionError("timed out");
    }

    /**
     * Inserts a local expense for today with status CREATED in CHF and returns greenDAO's new row
     * id.
     */
    private static long expense(DaoSession db, long accountId, long amount, String comment) {
        Item item = new Item();
        item.setTypeEnum(Item.Type.EXPENSE);
        item.setAccountId(accountId);
        item.setDate(new Date());
        item.setStatusEnum(Item.Status.CREATED);
        item.setAmount(amount);
        item.setCurrency("CHF");
        item.setComment(comment);
        return db.getItemDao().insert(item);
    }

    /**
     * Clicks the view and returns the activity that click started, failing at once if none was
     * started.
     */
    private static Activity open(Activity from, View view) throws Exception {
        view.performClick();
        Activity next = AppLauncher.next(from);
        assertNotNull(next);
        return next;
    }

    /** Taps the list row showing the text in the given view, once the list has loaded it. */
    private static void clickRow(RecyclerView list, int viewId, String text) throws InterruptedException {
        View row = waitFor(() -> {
            // Tests get no real layout pass, so the list is measured and laid out 200000 px tall
            // on every poll. This makes it bind every row that fits, including rows loaded since
            // the last try.
            list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(200000, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1000, 200000);
            for (int i = 0; i < list.getChildCount(); i++) {
                View label = list.getChildAt(i).findViewById(viewId);
                // Rows are matched on the exact text of the given view. A view that is not a
                // TextView is skipped.
                if (label instanceof TextView && text.contentEquals(((TextView) label).getText())) {
                    return list.getChildAt(i);
                }
            }
            return null;
        });
        row.performClick();
        AppLauncher.idle();
    }

    /** The number of rows in the activity's list, once its load has ended. */
    private static int rows(Activity activity) throws InterruptedException {
        RecyclerView list = activity.findViewById(R.id.content_list);
        View progress = activity.findViewById(R.id.progressBar);
        // The count is read only once an adapter is set and the progress bar is hidden. Until then
        // null keeps waitFor polling.
        return waitFor(() -> list.getAdapter() != null && progress.getVisibility() != View.VISIBLE
                ? ((RecyclerViewAdapter<?, ?>) list.getAdapter()).getElements().size() : null);
    }

    @Test
    public void renamedProjectKeepsItsAccount() throws Exception {
        Activity home = AppLauncher.launch();
        shadowOf(home).getNextStartedActivity();
        DaoSession db = db();
        long account = personal(db).getId();
        Enumerator project = project(db, account, "Apollo");
        // The edit screen is started straight from its edit intent for the existing project, not
        // through the project list.
        Activity details = AppLauncher.start(EnumeratorDetailsActivity.getEditIntent(home, Enumerator.Type.PROJECT.id, project));
        ((TextInputLayout) details.findViewById(R.id.name_text)).getEditText().setText("Gemini");
        menu(details, R.string.action_accept);

        Enumerator saved = db().getEnumeratorDao().load(project.getId());
        assertEquals("Gemini", saved.getLabel());
        // After the rename, the stored project still belongs to the same account as before.
        assertEquals(Long.valueOf(account), saved.getAccountId());
    }
}
