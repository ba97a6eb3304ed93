/*
 * Robolectric end-to-end tests drive the employee self-service screens against a local server that
 * each test starts in setUp. A test adds the account and waits for its first sync, taps dashboard
 * tiles and list rows found by walking the view tree, then checks started intents, toasts or the
 * server's JSON snapshot. Background work is awaited by polling with await, which idles the main
 * looper between checks. The server and context fields are per test, and tearDown drains syncs,
 * closes the server and clears the application's statics so the next test starts from nothing.
 */
package ch.abacus.android.abaclik2.job;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.view.View;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import ch.abacus.android.abaclik2.application.AbaClikApplicationModule;
import ch.abacus.android.abaclik2.AppLauncher;
import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.dashboard.DashboardTile;
import ch.abacus.android.abainbox.activities.ess.EssActivity;
import ch.abacus.android.abainbox.activities.ess.mydata.EssMyDataActivity;
import ch.abacus.android.abainbox.activities.ess.mydata.EssProcessActivity;
import ch.abacus.android.abainbox.services.peng.ProcessEngineSyncTask;
import ch.abacus.android.abainbox.activities.ess.absence.AddressListActivity;
import ch.abacus.android.abainbox.activities.ess.absence.EssAbsenceDetailsActivity;
import ch.abacus.android.abainbox.activities.ess.absence.EssAbsenceListActivity;
import ch.abacus.android.abainbox.activities.ess.balance.EssBalancesActivity;
import ch.abacus.android.abainbox.activities.ess.dossier.DossierListActivity;
import ch.abacus.android.abainbox.activities.mydata.MyDataActivity;
import ch.abacus.android.abainbox.activities.mytime.MyTimeActivity;
import ch.abacus.android.abainbox.dashboard.AbaInboxTiles;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestName;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import stubs.server.LocalServers;

/**
 * Test methods run in ascending name order, while setUp and tearDown give each one its own server
 * and fresh static state.
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class EssJobsTest {

    /**
     * Gives setUp the running test's method name, which picks the server options.
     */
    @Rule
    public final TestName test = new TestName();

    /**
     * Started in setUp and closed in tearDown; tests read its snapshotJson for stored data and its
     * requestLog for calls made and for failure messages.
     */
    private LocalServers server;
    /**
     * The Robolectric application, used for strings, the content resolver, the files directory and
     * system services.
     */
    private Context context;

    @Before
    public void setUp() throws Exception {
        // Options are set before the server starts because its data is fixed at start.
        LocalServers.Options options = new LocalServers.Options();
        // viewAndChangeMyData edits from the record: a server whose overview record names its edit process
        options.essEditOnRecord = test.getMethodName().startsWith("viewAndChangeMyData");
        server = ServerAccount.start(options);
        context = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() throws InterruptedException {
        // let the background syncs this test started end before the next test's app starts
        ServerAccount.drain(server);
        // Closed only after the drain, so no sync still talks to it.
        server.close();
        // Without this, static application state would carry over into the next test's app.
        AbaClikApplicationModule.destroyStatics();
    }

    /**
     * Polls at most 600 times, sleeping 100 ms and idling the main looper each round, so it gives
     * up after about 60 seconds; the final assert checks once more, so a condition that turned
     * true in the last round still passes.
     */
    private void await(String what, BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 600 && !condition.getAsBoolean(); i++) {
            Thread.sleep(100);
            // Runs queued main-thread work so results posted from background threads reach the
            // views before the next check.
            AppLauncher.idle();
        }
        assertTrue("timed out waiting for " + what + "; requests: " + server.requestLog(), condition.getAsBoolean());
    }

    /** Adds the server account from the app's start, lets its first sync end and opens the dashboard again. */
    private Activity dashboard() throws Exception {
        // Draining before launch means the dashboard is built from the data the first sync
        // brought.
        ServerAccount.connect(server);
        ServerAccount.drain(server);
        return AppLauncher.launch();
    }

    /** The first view under root that satisfies the condition, or null. */
    private static View find(View root, Predicate<View> condition) {
        // Depth-first: a view is tested before its children, and children in index order, so the
        // first match in that order wins.
        if (condition.test(root)) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), condition);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static View find(Activity activity, Predicate<View> condition) {
        // Starting at the decor view searches the whole window, not only the content view.
        return find(activity.getWindow().getDecorView(), condition);
    }

    /** Taps the dashboard tile of the given type and returns the screen it opens. */
    private static Activity tapTile(Activity home, AbaInboxTiles.Type type) throws Exception {
        // Tiles are told apart by the DashboardTile in their tag, whose KEY_TYPE property holds
        // the type's toString.
        View tile = find(home, v -> v.getTag() instanceof DashboardTile
                && type.toString().equals(((DashboardTile) v.getTag()).getProperty(AbaInboxTiles.KEY_TYPE)));
        assertNotNull(type + " tile", tile);
        tile.performClick();
        // The screen returned is the one the tile click started from home.
        return AppLauncher.next(home);
    }

    /** Whether a text view holds the text (shown or not: LayerSliderLayout rows keep their content invisible). */
    private static boolean shows(Activity activity, String text) {
        // contentEquals compares characters, so styled text matches too; visibility is not checked
        // here.
        return find(activity, v -> v instanceof TextView && text.contentEquals(((TextView) v).getText())) != null;
    }

    /** Taps the row that shows the text (its clickable ancestor) once it is there. */
    private void tapText(Activity activity, String text) throws Exception {
        await(text, () -> shows(activity, text));
        View v = find(activity, w -> w instanceof TextView && text.contentEquals(((TextView) w).getText()));
        // Climbs to the nearest clickable ancestor, the view that handles the row's click; the
        // text view itself may not be clickable, and some ancestor has to be.
        while (!v.isClickable()) {
            v = (View) v.getParent();
        }
        v.performClick();
    }

    /** The pull-to-refresh gesture: what the shown list's swipe layout tells its listener. */
    private static void pullToRefresh(Activity activity, int id) throws Exception {
        // Only a shown layout with the id is taken, so a hidden one with the same id is skipped.
        SwipeRefreshLayout layout = (SwipeRefreshLayout) find(activity, v -> v.getId() == id && v.isShown());
        // The listener is read from the private field, as the layout offers no getter for it.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        // The layout is put into the refreshing state first, as a real pull would, so waits on
        // isRefreshing see this refresh end.
        layout.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
    }

    /** The shown item with the title in the options menu the activity builds and prepares now. */
    private static MenuItem menuItem(Activity activity, int title) {
        // A new menu is built and prepared on each call, so item visibility reflects the
        // activity's current state.
        RoboMenu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        activity.onPrepareOptionsMenu(menu);
        for (int i = 0; i < menu.size(); i++) {
            if (activity.getString(title).contentEquals(menu.getItem(i).getTitle()) && menu.getItem(i).isVisible()) {
                return menu.getItem(i);
            }
        }
        // Fails at once rather than returning null, unlike a lookup that may be retried.
        throw new AssertionError("no shown menu item " + activity.getString(title));
    }

    /** The absence request with the text that the server keeps for the user, or null. */
    private JsonObject serverAbsence(String text) {
        // The snapshot holds tenants[0].approvals as an object keyed by user, each an array of
        // requests; every user's array is searched and the first request whose text matches is
        // returned.
        JsonObject tenant = JsonParser.parseString(server.snapshotJson()).getAsJsonObject().getAsJsonArray("tenants").get(0).getAsJsonObject();
        for (java.util.Map.Entry<String, JsonElement> user : tenant.getAsJsonObject("approvals").entrySet()) {
            for (JsonElement item : user.getValue().getAsJsonArray()) {
                if (text.equals(item.getAsJsonObject().get("text").getAsString())) {
                    return item.getAsJsonObject();
                }
            }
        }
        return null;
    }

    private static String texts(Activity activity) {
        StringBuilder b = new StringBuilder();
        // The predicate always answers false, so find visits the whole tree and only the shown
        // texts are collected, each in brackets, such as "[Payslips][3]".
        find(activity, v -> {
            if (v instanceof TextView && v.isShown()) {
                b.append('[').append(((TextView) v).getText()).append(']');
            }
            return false;
        });
        return b.toString();
    }

    /** The file URI the started intent hands to its viewer (as data or as an extra). */
    private static Uri uriOf(Intent intent) {
        // The data URI wins; otherwise the first Uri-valued extra in key order is taken.
        if (intent.getData() != null) {
            return intent.getData();
        }
        for (String key : intent.getExtras().keySet()) {
            if (intent.getExtras().get(key) instanceof Uri) {
                return (Uri) intent.getExtras().get(key);
            }
        }
        throw new AssertionError("no URI in " + intent + " " + intent.getExtras());
    }

    /** The content of the file the file provider hands out for the URI. */
    private String read(Uri uri) throws Exception {
        long size;
        // The provider's SIZE column gives the length used below to find the saved file.
        try (Cursor c = context.getContentResolver().query(uri, null, null, null, null)) {
            assertTrue(c.moveToFirst());
            size = c.getLong(c.getColumnIndexOrThrow(OpenableColumns.SIZE));
        }
        // An empty file would fail here rather than match any empty file on disk.
        assertTrue(size > 0);
        // the file the app saved and shares (of that size)
        File file = java.nio.file.Files.walk(context.getFilesDir().getParentFile().toPath()).map(java.nio.file.Path::toFile)
                .filter(f -> f.isFile() && f.length() == size).findFirst().orElseThrow(() -> new AssertionError(uri));
        // ISO-8859-1 maps each byte to one character, so binary PDF content survives and the
        // "%PDF" prefix check works.
        return new String(java.nio.file.Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1);
    }

    /**
     * The change-of-address choice in the edit dialog must start the process screen with the
     * process definition id built from the default mandant.
     */
    @Test
    public void overviewStartsChangeOfAddress() throws Exception {
        EssActivity ess = (EssActivity) tapTile(dashboard(), AbaInboxTiles.Type.MyData);
        pullToRefresh(ess, R.id.fragment_ess_mydata_swipe_refresh_layout);
        // The menu can be null until the activity builds it, and the edit item shows only once the
        // refresh brought data.
        await("edit action", () -> ess.getMenu() != null && ess.getMenu().findItem(R.id.action_edit).isVisible());
        ess.onOptionsItemSelected(ess.getMenu().findItem(R.id.action_edit));
        AppLauncher.idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.process_change_address).performClick();
        // The started intent is taken from the activity's queue rather than launched.
        Intent process = shadowOf(ess).getNextStartedActivity();
        assertEquals(EssProcessActivity.class.getName(), process.getComponent().getClassName());
        assertEquals("PD-" + LocalServers.DEFAULT_MANDANT + "-ADDR",
                process.getStringExtra(ProcessEngineSyncTask.EXTRA_PROCESS_DEFINITION_SERVER_ID));
    }

    @Test
    public void myDataAndMyTimeTiles() throws Exception {
        Activity home = dashboard();
        Activity myData = tapTile(home, AbaInboxTiles.Type.MyData);
        assertEquals(MyDataActivity.class, myData.getClass());
        String shown = texts(myData);
        assertTrue(shown, shown.contains("[" + context.getString(R.string.tab_my_data) + "]")
                && shown.contains("[" + context.getString(R.string.tab_documents) + "]"));

        // The dashboard is launched again to reach the second tile, instead of going back from the
        // first screen.
        Activity myTime = tapTile(AppLauncher.launch(), AbaInboxTiles.Type.MyTime);
        assertEquals(MyTimeActivity.class, myTime.getClass());
        tapText(myTime, context.getString(R.string.absences));
        assertEquals(EssAbsenceListActivity.class, AppLauncher.next(myTime).getClass());
    }

    @Test
    public void balancesAndMonthlyReport() throws Exception {
        Activity myTime = tapTile(dashboard(), AbaInboxTiles.Type.MyTime);
        tapText(myTime, context.getString(R.string.label_ess_balance_overview));
        Activity balances = AppLauncher.next(myTime);
        assertEquals(EssBalancesActivity.class, balances.getClass());
        TextView workTime = balances.findViewById(R.id.ess_balance_overview_work_time);
        // Waits until the work time is both shown and filled, as the view exists before its value
        // arrives.
        await("balances", () -> workTime.isShown() && workTime.getText().length() > 0);

        balances.findViewById(R.id.ess_balance_overview_values_details).performClick();
        // Peeking leaves the intent queued, so the next line can take it.
        await("report", () -> shadowOf(balances).peekNextStartedActivity() != null);
        Uri report = uriOf(shadowOf(balances).getNextStartedActivity());
        assertTrue(read(report).startsWith("%PDF"));
        // The report must come from the server's reports call, not from local data.
        assertTrue(server.requestLog().toString().contains("/reports"));
    }

    /** The list of the "Payslips" dossier, opened from the documents tab once a sync brought its documents. */
    private Activity payslips() throws Exception {
        Activity myData = tapTile(dashboard(), AbaInboxTiles.Type.MyData);
        tapText(myData, context.getString(R.string.tab_documents));
        await("dossiers", () -> texts(myData).contains("[Payslips]"));
        // a sync after the dossiers are known brings their documents
        pullToRefresh(myData, R.id.fragment_ess_documents_swipe_refresh_layout);
        // The count of 3 appears only after the refresh brought the dossier's documents.
        await("document count", () -> find(myData, v -> v.getId() == R.id.ess_mydata_item_count && v.isShown()
                && "3".contentEquals(((TextView) v).getText())) != null);
        tapText(myData, "Payslips");
        Activity list = AppLauncher.next(myData);
        assertEquals(DossierListActivity.class, list.getClass());
        // Rows carry the slider id; a shown one means the documents are listed.
        await("documents", () -> find(list, v -> v.getId() == R.id.slider && v.isShown()) != null);
        return list;
    }

    @Test
    public void openAndShareDossierDocuments() throws Exception {
        Activity list = payslips();
        View row = find(list, v -> v.getId() == R.id.slider && v.isShown());
        row.performClick();
        await("document", () -> shadowOf(list).peekNextStartedActivity() != null);
        Uri document = uriOf(shadowOf(list).getNextStartedActivity());
        // The authority shows the file goes out through the app's own file provider.
        assertEquals("ch.abacus.android.abaclik2.provider.files", document.getAuthority());
        assertTrue(read(document).startsWith("%PDF"));

        // the row slid aside shows its share button, which hands the document to another app
        AppLauncher.slide(row);
        View share = row.findViewById(R.id.button_share);
        assertTrue(share.isShown());
        share.performClick();
        await("share", () -> shadowOf(list).peekNextStartedActivity() != null);
        // The started intent wraps the send intent in EXTRA_INTENT, as a chooser does.
        Intent send = shadowOf(list).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // what the other app reads (left open: closing a provider stream needs java.io opened to Robolectric)
        byte[] shared = context.getContentResolver().openInputStream(send.getParcelableExtra(Intent.EXTRA_STREAM)).readAllBytes();
        assertTrue(new String(shared, StandardCharsets.ISO_8859_1).startsWith("%PDF"));
    }

    @Test
    public void dossierDocumentNotFetchedOffline() throws Exception {
        Activity list = payslips();
        // With no active network info the app sees itself offline before the tap.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        find(list, v -> v.getId() == R.id.slider && v.isShown()).performClick();
        AppLauncher.idle();
        assertEquals(context.getString(ch.abacus.android.auth.R.string.error_no_network), ShadowToast.getTextOfLatestToast());
        // Nothing is started, so the document was not fetched.
        assertEquals(null, shadowOf(list).getNextStartedActivity());
    }

    @Test
    public void viewAndChangeMyData() throws Exception {
        // Relies on setUp giving this test, by its name, a server whose record names its edit
        // process.
        Activity myData = tapTile(dashboard(), AbaInboxTiles.Type.MyData);
        tapText(myData, "Address");
        Activity record = AppLauncher.next(myData);
        assertEquals(EssMyDataActivity.class, record.getClass());
        tapText(record, "Bahnhofstrasse 1, 8001");
        await("address", () -> texts(record).contains("[Zürich]"));
        MenuItem edit = menuItem(record, R.string.action_edit);
        assertTrue(edit.isVisible());
        record.onOptionsItemSelected(edit);
        Activity process = AppLauncher.next(record);
        assertEquals(EssProcessActivity.class, process.getClass());
        // The field is filled only once the process definition is loaded, so it is awaited and
        // then found again.
        await("loaded", () -> find(process, v -> v instanceof EditText && "Bahnhofstrasse 1".contentEquals(((EditText) v).getText())) != null);
        ((EditText) find(process, v -> v instanceof EditText && "Bahnhofstrasse 1".contentEquals(((EditText) v).getText()))).setText("Seestrasse 5");
        process.onOptionsItemSelected(menuItem(process, R.string.action_save));
        // The save is done when the new text appears in the server's snapshot.
        await("saved on the server", () -> server.snapshotJson().contains("Seestrasse 5"));
    }

    @Test
    public void requestListAndRevokeAbsences() throws Exception {
        Activity myTime = tapTile(dashboard(), AbaInboxTiles.Type.MyTime);
        tapText(myTime, context.getString(R.string.absences));
        Activity list = AppLauncher.next(myTime);
        assertEquals(EssAbsenceListActivity.class, list.getClass());
        // The refresh makes sure the server's existing request is listed.
        pullToRefresh(list, R.id.refreshable_content);
        // until the refresh ends, the list leaves changes to it
        SwipeRefreshLayout refreshing = list.findViewById(R.id.refreshable_content);
        await("own request", () -> !refreshing.isRefreshing() && shows(list, "Dentist"));

        list.onOptionsItemSelected(menuItem(list, R.string.action_new));
        Activity types = AppLauncher.next(list);
        // Picking the type finishes the type screen, and the details screen is taken as the next
        // one started from the list.
        tapText(types, "Vacation");
        AppLauncher.idle();
        Activity details = AppLauncher.next(list);
        assertEquals(EssAbsenceDetailsActivity.class, details.getClass());
        // The approver spinner's slider row opens the address list to pick from.
        find(details.findViewById(R.id.approver_address_spinner), v -> v.getId() == R.id.slider).performClick();
        Activity addresses = AppLauncher.next(details);
        assertEquals(AddressListActivity.class, addresses.getClass());
        tapText(addresses, "Carla Test");
        AppLauncher.idle();
        ((EditText) find(details.findViewById(R.id.comment), v -> v instanceof EditText)).setText("Summer holidays");
        details.onOptionsItemSelected(menuItem(details, R.string.action_accept));
        // The request reaches the server by a background upload, so it is polled for.
        await("request on the server", () -> serverAbsence("Summer holidays") != null);
        // The chosen approver must be the first in the stored request.
        assertEquals("Carla Test", serverAbsence("Summer holidays").getAsJsonArray("approvers").get(0).getAsJsonObject().get("name").getAsString());
        // the list as the server holds it now (a listing that overlapped the upload may have missed it)
        pullToRefresh(list, R.id.refreshable_content);
        await("listed", () -> !refreshing.isRefreshing() && shows(list, "Summer holidays"));

        View dentist = find(list, v -> v instanceof TextView && "Dentist".contentEquals(((TextView) v).getText()));
        // Climbs to the row's slider, which holds the row's delete button.
        while (dentist.getId() != R.id.slider) {
            dentist = (View) dentist.getParent();
        }
        find(dentist, v -> v.getId() == R.id.buttonDelete).performClick();
        // A revoked request is gone from the server's approvals.
        await("revoked on the server", () -> serverAbsence("Dentist") == null);
    }
}
