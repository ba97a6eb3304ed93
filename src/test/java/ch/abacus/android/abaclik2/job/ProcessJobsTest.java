/*
 * Robolectric tests that run the app against a local stub server and drive it as a user would:
 * through the new-task notification and task list, process steps, dashboard tiles, options menus
 * and pull-to-refresh. Each test connects the account, waits on conditions through await, taps
 * views found by their text, and checks the server's JSON snapshot or request log. The server and
 * context fields are set up fresh for each test. In tearDown, background syncs are drained before
 * the server closes and the module's statics are cleared.
 */
package ch.abacus.android.abaclik2.job;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import ch.abacus.android.abaclik2.AppLauncher;
import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.application.AbaClikApplicationModule;
import ch.abacus.android.abaclik2.dashboard.DashboardTile;
import ch.abacus.android.abainbox.activities.editor.RequestVisumEditorActivity;
import ch.abacus.android.abainbox.activities.inbox.InboxItemsActivity;
import ch.abacus.android.abainbox.activities.peng.ContinueProcessActivity;
import ch.abacus.android.abainbox.activities.peng.PauseFragment;
import ch.abacus.android.abainbox.activities.peng.StartProcessActivity;
import ch.abacus.android.abainbox.activities.peng.showpdf.ShowPdfFragment;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.text.DateFormat;
import java.util.Date;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import stubs.server.LocalServers;

@RunWith(RobolectricTestRunner.class)
public class ProcessJobsTest {

    /**
     * Started anew in setUp and closed in tearDown, so no test sees another test's server state,
     * snapshot or request log.
     */
    private LocalServers server;
    private Context context;

    @Before
    public void setUp() throws Exception {
        server = ServerAccount.start();
        context = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() throws InterruptedException {
        // let the background syncs this test started end before the next test's app starts
        ServerAccount.drain(server);
        server.close();
        // Runs after the server is closed, so the next test starts without this test's static
        // module state.
        AbaClikApplicationModule.destroyStatics();
    }

    /**
     * Binds every wait to this test's server; the label names what was awaited.
     */
    private void await(String what, BooleanSupplier condition) throws InterruptedException {
        ServerAccount.await(server, what, condition);
    }

    /** Taps the shown options menu entry with the given title, in the menu the activity builds and prepares. */
    private static void menu(Activity activity, CharSequence title) {
        // Both callbacks run, so entries that onPrepareOptionsMenu hides count as not shown; the
        // isVisible check below depends on that.
        final RoboMenu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        activity.onPrepareOptionsMenu(menu);
        for (int i = 0; i < menu.size(); i++) {
            // The first visible entry whose title has the same characters wins; contentEquals
            // compares the characters of any CharSequence title.
            if (title.toString().contentEquals(menu.getItem(i).getTitle()) && menu.getItem(i).isVisible()) {
                // as the framework does: an item the activity does not handle starts its intent
                if (!activity.onOptionsItemSelected(menu.getItem(i)) && menu.getItem(i).getIntent() != null) {
                    activity.startActivity(menu.getItem(i).getIntent());
                }
                // Lets the activity started by the tap, and any posted work, run before the caller
                // looks for the next screen.
                AppLauncher.idle();
                return;
            }
        }
        throw new AssertionError("no shown menu entry " + title);
    }

    /** The first tenant of the server's state. */
    private JsonObject tenant() {
        // Parses the whole snapshot on each call, so every lookup sees the server's current state;
        // only tenant 0 is read.
        return JsonParser.parseString(server.snapshotJson()).getAsJsonObject().getAsJsonArray("tenants").get(0).getAsJsonObject();
    }

    /** The server's process instance with this subject, or null. */
    private JsonObject serverProcess(String subject) {
        // Linear scan that returns the first instance with an equal subject, so duplicate subjects
        // yield the earliest one.
        for (JsonElement e : tenant().getAsJsonArray("processInstances")) {
            if (subject.equals(e.getAsJsonObject().get("subject").getAsString())) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** Lays the list out and returns the row whose text view shows the text, or null. */
    private static View row(RecyclerView rows, int textId, String text) {
        // Without an exact measure and layout the RecyclerView has no child views under
        // Robolectric and getChildCount is 0; only rows that fit in 1080x1920 can be found.
        rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 1080, 1920);
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView view = rows.getChildAt(i).findViewById(textId);
            if (text.contentEquals(view.getText())) {
                return rows.getChildAt(i);
            }
        }
        return null;
    }

    /** Opens the task list from the new-task notification and the entry with the subject there. */
    private Activity openTask(String subject) throws Exception {
        return openTask(taskList(), subject);
    }

    /** The task list that the new-task notification opens. */
    private Activity taskList() throws Exception {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // A one-slot array lets the lambda hand the found intent back, since captured locals must
        // be effectively final.
        Intent[] open = new Intent[1];
        await("notification", () -> {
            // Every notification is scanned, so the last one carrying the show-tasks action is the
            // one opened.
            for (Notification n : shadowOf(nm).getAllNotifications()) {
                Intent intent = shadowOf(n.contentIntent).getSavedIntent();
                if (InboxItemsActivity.ACTION_SHOW_TASKS.equals(intent.getAction())) {
                    open[0] = intent;
                }
            }
            return open[0] != null;
        });
        // The syncs are drained before the list starts, so it opens on data the server has already
        // delivered.
        ServerAccount.drain(server);
        return AppLauncher.start(open[0]);
    }

    /** Opens the list's entry with the subject. */
    private Activity openTask(Activity list, String subject) throws Exception {
        RecyclerView rows = list.findViewById(R.id.activity_inbox_items_recycler_view);
        // The list fills asynchronously, so the row is awaited first and looked up again for the
        // click.
        await("row " + subject, () -> row(rows, R.id.inbox_item_subject, subject) != null);
        // The click goes to the row's slider view, not to the row itself.
        row(rows, R.id.inbox_item_subject, subject).findViewById(ch.abacus.android.lib.R.id.slider).performClick();
        return AppLauncher.next(list);
    }

    /** Taps the process step's action button with the caption, once the step shows it. */
    private void action(Activity process, int layoutId, String caption) throws InterruptedException {
        // The caption is searched anywhere under the layout, so the button may be nested at any
        // depth; the step may not show it yet, hence the wait.
        await("action " + caption, () -> find(process.findViewById(layoutId), text(caption)) != null);
        find(process.findViewById(layoutId), text(caption)).performClick();
    }

    @Test
    public void answerVisumRequest() throws Exception {
        ServerAccount.connect(server);
        Activity task = openTask("Visum: invoice 4711");
        menu(task, "Approve");
        Activity editor = AppLauncher.next(task);
        assertEquals(RequestVisumEditorActivity.class, editor.getClass());
        String details = ((TextView) editor.findViewById(R.id.activity_requestvisum_editor_textview_details)).getText().toString();
        // The details must name the invoice number, the supplier and today's date in the default
        // date format, so the item counts as assigned on the day the test runs.
        assertTrue(details, details.contains("4711") && details.contains("Office Supplies Ltd.")
                && details.contains("Assigned: " + DateFormat.getDateInstance().format(new Date())));
        ((EditText) editor.findViewById(R.id.activity_requestvisum_editor_edittext)).setText("Checked");
        menu(editor, editor.getString(R.string.action_send));
        assertTrue(editor.isFinishing());
        // the server keeps the decision for the item
        await("visum on the server", () -> tenant().getAsJsonArray("decisions").size() == 1);
        JsonObject decision = tenant().getAsJsonArray("decisions").get(0).getAsJsonObject();
        assertEquals("request_visum", decision.get("command").getAsString());
        assertEquals("approve", decision.get("action_operation").getAsString());
        assertEquals("Checked", decision.get("text").getAsString());
    }

    @Test
    public void visumDenialNeedsReplyText() throws Exception {
        ServerAccount.connect(server);
        Activity task = openTask("Visum: invoice 4711");
        menu(task, "Deny");
        Activity editor = AppLauncher.next(task);
        // No reply text is entered, so send must be refused with the missing-text toast and the
        // editor must stay open.
        menu(editor, editor.getString(R.string.action_send));
        assertEquals(editor.getString(R.string.validation_error_missing_text), ShadowToast.getTextOfLatestToast());
        assertFalse(editor.isFinishing());
    }

    @Test
    public void continueWorkflowProcess() throws Exception {
        ServerAccount.connect(server);
        String subject = "Expense report March";
        Activity tasks = taskList();
        Activity process = openTask(tasks, subject);
        assertEquals(ContinueProcessActivity.class, process.getClass());
        int actions = R.id.activity_continue_process_layout_actions;
        // prompt list: the rows come from the server's snapshot; the tapped row continues the process
        RecyclerView[] list = new RecyclerView[1];
        // The assignment inside the condition keeps the found list for later use; the wait only
        // succeeds once the row with DE is laid out.
        await("prompt list", () -> (list[0] = process.findViewById(R.id.fragment_show_promptlist_recycler_view)) != null
                && row(list[0], R.id.promptlist_item_line1, "DE") != null);
        row(list[0], R.id.promptlist_item_line1, "DE").findViewById(ch.abacus.android.lib.R.id.slider).performClick();
        // message, data record, branch, report, pause
        await("message", () -> process.findViewById(R.id.fragment_show_message_textview_title) != null);
        assertEquals(subject, ((TextView) process.findViewById(R.id.fragment_show_message_textview_title)).getText().toString());
        action(process, actions, "OK");
        EditText[] comment = new EditText[1];
        // The first EditText in the editor fields is taken as the comment field and kept through
        // the holder array.
        await("data record", () -> process.findViewById(R.id.fragment_process_simple_editor_fields) != null
                && (comment[0] = (EditText) find(process.findViewById(R.id.fragment_process_simple_editor_fields), v -> v instanceof EditText)) != null);
        comment[0].setText("Team dinner");
        action(process, actions, "OK");
        action(process, actions, "Approve");
        // The report and pause steps are told apart by the type of fragment shown, since neither
        // is awaited through a caption.
        await("report", () -> step(process) instanceof ShowPdfFragment);
        action(process, actions, "OK");
        await("pause", () -> step(process) instanceof PauseFragment);
        action(process, actions, "OK");
        // Finishing is confirmed on the server first and then in the activity's cache info view.
        await("finished", () -> "Finished".equals(serverProcess(subject).get("status").getAsString()));
        await("shown finished", () -> process.findViewById(R.id.activity_continue_process_cache_info).getVisibility() == View.VISIBLE);
        JsonObject done = serverProcess(subject);
        String answers = done.getAsJsonArray("answers").toString();
        // The answers are checked as raw JSON text: the prompt selection, its label, the typed
        // comment and the branch action must all appear.
        assertTrue(answers, answers.contains("\"SELECT\"") && answers.contains("Deutschland") && answers.contains("Team dinner")
                && answers.contains("\"approve\""));
        // the finished process leaves the task list, and a pull-to-refresh does not bring it back
        process.onBackPressed();
        AppLauncher.idle();
        RecyclerView rows = tasks.findViewById(R.id.activity_inbox_items_recycler_view);
        assertNull(row(rows, R.id.inbox_item_subject, subject));
        // A baseline for the request count; its growth proves that the refresh reached the server,
        // and the drain then lets that refresh finish before the row is checked again.
        int requests = server.requestLog().size();
        pullToRefresh(tasks.findViewById(R.id.activity_inbox_items_refresh_layout_items));
        await("refresh", () -> server.requestLog().size() > requests);
        ServerAccount.drain(server);
        assertNull(row(rows, R.id.inbox_item_subject, subject));
    }

    /** The pull-to-refresh gesture: the layout shows its spinner, then tells the listener the app set. */
    static void pullToRefresh(SwipeRefreshLayout layout) throws Exception {
        // SwipeRefreshLayout does not expose the listener the app set, so it is read from the
        // private field; if that field is renamed, getDeclaredField throws NoSuchFieldException.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        // The spinner is turned on first, as a real pull does, so the layout is in the refreshing
        // state when the listener runs.
        layout.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
    }

    @Test
    public void readStateReachesServerAfterUploadFailed() throws Exception {
        ServerAccount.connect(server);
        String subject = "Expense report March";
        Activity tasks = taskList();
        Activity process;
        // Uploads are refused only inside this block; closing the resource at its end brings the
        // network back for the rest of the test.
        try (UploadsOffline offline = new UploadsOffline()) {
            // opening marks the process read, but the outbox's call to tell the server finds no network
            process = openTask(tasks, subject);
            await("failed upload", () -> offline.refused() > 0);
            // The drain ensures no pending call could still set read before the flag is checked as
            // false.
            ServerAccount.drain(server);
            assertFalse(serverProcess(subject).get("read").getAsBoolean());
        }
        // back online, the list's refresh sends what the outbox kept
        process.onBackPressed();
        AppLauncher.idle();
        // The refresh runs after returning to the list, with uploads allowed again, so the kept
        // read state can go out.
        pullToRefresh(tasks.findViewById(R.id.activity_inbox_items_refresh_layout_items));
        await("read on the server", () -> serverProcess(subject).get("read").getAsBoolean());
    }

    /** Taps the dashboard tile showing the text, once a fresh home screen offers it; returns the screen it opens. */
    private Activity openTile(String text) throws Exception {
        View[] tile = new View[1];
        // Each attempt launches a new home screen, so tiles added by a later sync show up on a
        // later try.
        await("tile " + text, () -> {
            try {
                // A tile is a view tagged with a DashboardTile that contains a text view with
                // exactly this text.
                tile[0] = find(AppLauncher.launch().findViewById(R.id.dashboard),
                        v -> v.getTag() instanceof DashboardTile && find(v, text(text)) != null);
            } catch (Exception e) {
                // BooleanSupplier cannot throw checked exceptions, so a launch failure is wrapped
                // and fails the test.
                throw new AssertionError(e);
            }
            return tile[0] != null;
        });
        tile[0].performClick();
        // The tile's context is the home activity that shows it; the activity it starts is
        // returned.
        return AppLauncher.next((Activity) tile[0].getContext());
    }

    @Test
    public void runDeviceProcessFromTile() throws Exception {
        ServerAccount.connect(server);
        // the first sync brings the device processes; the dashboard offers each as a tile
        ServerAccount.drain(server);
        Activity start = openTile("Report an accident");
        assertEquals(StartProcessActivity.class, start.getClass());
        // the server starts the process; its first step is shown, and its action leads to the next
        await("first step", () -> start.findViewById(R.id.fragment_show_message_textview_title) != null
                && "Report an accident".contentEquals(((TextView) start.findViewById(R.id.fragment_show_message_textview_title)).getText()));
        // After the first step is shown, the server reports the instance as waiting.
        assertEquals("Waiting", serverProcess("Report an accident").get("status").getAsString());
        action(start, R.id.activity_start_process_layout_actions, "OK");
        await("second step", () -> start.findViewById(R.id.fragment_process_simple_editor_fields) != null);
        assertEquals("EditDataRecord", serverProcess("Report an accident").get("next_step").getAsString());
        // a process the server cannot start shows the server's error
        Activity advance = openTile("Request an advance");
        TextView warning = advance.findViewById(R.id.activity_start_process_warning);
        await("error", () -> warning.getVisibility() == View.VISIBLE);
        assertEquals("required variable missing: Amount", warning.getText().toString());
    }

    /** The fragment showing the process step. */
    private static Fragment step(Activity process) {
        // Looks only in the continue-process fragment container, so it is meant for
        // ContinueProcessActivity screens.
        return ((FragmentActivity) process).getSupportFragmentManager().findFragmentById(R.id.activity_continue_process_layout_fragment);
    }

    /** The first view of the tree that matches, or null. */
    private static View find(View view, Predicate<View> match) {
        // Depth-first in preorder: the root is tested first, then each child subtree in order.
        if (match.test(view)) {
            return view;
        }
        // The loop runs only for ViewGroups; a leaf that does not match ends the search with null.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), match);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static Predicate<View> text(String text) {
        // Matches exact text only; a view with extra characters does not match.
        return v -> v instanceof TextView && text.contentEquals(((TextView) v).getText());
    }

    @Test
    public void promptListPullToRefreshReloads() throws Exception {
        ServerAccount.connect(server);
        Activity process = openTask("Expense report March");
        RecyclerView[] list = new RecyclerView[1];
        await("prompt list", () -> (list[0] = process.findViewById(R.id.fragment_show_promptlist_recycler_view)) != null
                && row(list[0], R.id.promptlist_item_line1, "DE") != null);
        // The drain comes before the baseline so that pending syncs cannot raise the count.
        ServerAccount.drain(server);
        int requests = server.requestLog().size();
        SwipeRefreshLayout layout = process.findViewById(R.id.fragment_show_promptlist_refresh_layout_items);
        pullToRefresh(layout);
        // A reload is done once a new request has arrived, the spinner has stopped, and the row
        // with DE has been shown again.
        await("reloaded", () -> server.requestLog().size() > requests && !layout.isRefreshing()
                && row(list[0], R.id.promptlist_item_line1, "DE") != null);
    }
}
