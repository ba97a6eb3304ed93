package ch.abacus.android.abaclik2.job;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import ch.abacus.android.abaclik2.AppLauncher;
import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.application.AbaClikApplicationModule;
import ch.abacus.android.abainbox.activities.editor.ApprovalReplyEditorActivity;
import ch.abacus.android.abainbox.activities.editor.MessageEditorActivity;
import ch.abacus.android.abainbox.activities.inbox.InboxItemActivity;
import ch.abacus.android.abainbox.activities.inbox.InboxItemsActivity;
import ch.abacus.android.auth.authenticator.activity.AuthFlowActivity;
import ch.abacus.android.auth.authenticator.activity.AuthenticationWebViewActivity;

import androidx.recyclerview.widget.RecyclerView;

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

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.function.BooleanSupplier;

import stubs.server.LocalServers;

@RunWith(RobolectricTestRunner.class)
public class InboxJobsTest {

    /** An AMID as long as the field takes. */
    private static final String AMID = "LOCAL";

    private LocalServers server;
    private Context context;

    @Before
    public void setUp() throws Exception {
        // the ports are fixed: wait while another run holds them
        for (int i = 0; server == null; i++) {
            try {
                server = LocalServers.start(new LocalServers.Options().amid(AMID, LocalServers.DEFAULT_MANDANT));
            } catch (java.io.IOException busy) {
                if (i == 300) {
                    throw busy;
                }
                Thread.sleep(1000);
            }
        }
        server.installTrust();
        context = RuntimeEnvironment.getApplication();
        AbaClikApplicationModule.getAbaCliKPreferenceManagerInstance(context).putString(
                R.string.pref_key_abasky_environment, context.getString(R.string.pref_value_abasky_environment_mock));
    }

    @After
    public void tearDown() throws InterruptedException {
        // let the background syncs this test started end before the next test's app starts
        for (int i = 0, n = -1; i < 40 && n != server.requestLog().size(); i++) {
            n = server.requestLog().size();
            Thread.sleep(1500);
        }
        server.close();
        AbaClikApplicationModule.destroyStatics();
    }

    private void await(String what, BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            Thread.sleep(100);
            AppLauncher.idle();
        }
        assertTrue("timed out waiting for " + what + " " + server.requestLog(), condition.getAsBoolean());
    }

    /** Taps the options menu entry with the given title, in the menu the activity builds (and prepares). */
    private static void menu(Activity activity, CharSequence title) {
        final RoboMenu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        for (int i = 0; i < menu.size(); i++) {
            if (title.toString().contentEquals(menu.getItem(i).getTitle())) {
                // as the framework does: an item the activity does not handle starts its intent
                if (!activity.onOptionsItemSelected(menu.getItem(i)) && menu.getItem(i).getIntent() != null) {
                    activity.startActivity(menu.getItem(i).getIntent());
                }
                AppLauncher.idle();
                return;
            }
        }
        throw new AssertionError("no menu entry " + title);
    }

    /**
     * From the app's start: add account, connect with the AMID, sign in (the browser's part: the
     * authorization page redirects to the app), accept. The first sync fills the inbox.
     */
    private void connectServerAccount() throws Exception {
        final Activity add = AppLauncher.next(AppLauncher.launch());
        add.findViewById(R.id.connect_to_abacus_button).performClick();
        AppLauncher.idle();
        ((EditText) add.findViewById(R.id.edit_amid)).setText(AMID);
        await("AMID check", () -> server.requestLog().stream().anyMatch(l -> l.contains("/clients/" + AMID)));
        add.findViewById(R.id.buttonContinue).performClick();
        final Activity details = AppLauncher.next(add);
        final TextView lookup = details.findViewById(R.id.status_text);
        await("lookup", () -> server.requestLog().stream().anyMatch(l -> l.contains("openid-configuration"))
                && !lookup.getText().toString().equals(details.getString(R.string.status_connecting)));
        assertEquals(View.VISIBLE, details.findViewById(R.id.oauth_start_button).getVisibility());
        details.findViewById(R.id.oauth_start_button).performClick();
        await("sign-in page", details::isFinishing);
        final Intent page = shadowOf(details).getNextStartedActivity();
        final Uri url = page.getData() != null ? page.getData() : (Uri) page.getParcelableExtra(AuthenticationWebViewActivity.EXTRA_URL);
        final HttpURLConnection c = (HttpURLConnection) new URL(url.toString()).openConnection();
        c.setInstanceFollowRedirects(false);
        final Intent redirect = new Intent(Intent.ACTION_VIEW, Uri.parse(c.getHeaderField("Location")));
        redirect.setClassName(context, AuthFlowActivity.class.getName());
        final Activity flow = AppLauncher.start(redirect);
        await("tokens", flow::isFinishing);
        final Activity connected = AppLauncher.next(flow);
        final TextView status = connected.findViewById(R.id.status_text);
        await("connected", () -> status.getText().toString().equals(connected.getString(R.string.status_connected)));
        menu(connected, connected.getString(R.string.action_accept));
        await("saved", connected::isFinishing);
    }

    /** The server's copy of the user's mailbox item with this subject, or null. */
    private JsonObject serverItem(String subject) {
        return serverItem(LocalServers.DEFAULT_USER, subject);
    }

    /** The item with this subject in the named person's mailbox on the server, or null. */
    private JsonObject serverItem(String person, String subject) {
        JsonObject tenant = JsonParser.parseString(server.snapshotJson()).getAsJsonObject().getAsJsonArray("tenants").get(0).getAsJsonObject();
        JsonObject boxes = tenant.getAsJsonObject("mailboxes");
        if (!boxes.has(person)) {
            return null;
        }
        for (JsonElement e : boxes.getAsJsonArray(person)) {
            if (subject.equals(e.getAsJsonObject().get("subject").getAsString())) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** The list row showing the subject. */
    private static View row(Activity list, String subject) {
        RecyclerView rows = list.findViewById(R.id.activity_inbox_items_recycler_view);
        rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 1080, 1920);
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView text = rows.getChildAt(i).findViewById(R.id.inbox_item_subject);
            if (subject.contentEquals(text.getText())) {
                return rows.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + subject + " in " + rows.getChildCount() + "/" + rows.getAdapter().getItemCount());
    }

    /** Opens the inbox list that the new-message or new-task notification (by its action) leads to. */
    private Activity inboxFromNotification(String action) throws Exception {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent[] open = new Intent[1];
        await("notification", () -> {
            for (Notification n : shadowOf(nm).getAllNotifications()) {
                Intent intent = shadowOf(n.contentIntent).getSavedIntent();
                if (action.equals(intent.getAction())) {
                    open[0] = intent;
                }
            }
            return open[0] != null;
        });
        return AppLauncher.start(open[0]);
    }

    @Test
    public void job32_readInboxMessages() throws Exception {
        connectServerAccount();
        Activity list = inboxFromNotification(InboxItemsActivity.ACTION_SHOW_MESSAGES);
        assertEquals(InboxItemsActivity.class, list.getClass());
        row(list, "Welcome").findViewById(ch.abacus.android.lib.R.id.slider).performClick();
        Activity message = AppLauncher.next(list);
        assertEquals(InboxItemActivity.class, message.getClass());
        assertEquals("Welcome", ((TextView) message.findViewById(R.id.activity_inbox_item_subject)).getText().toString());
        // opening marks it read, and the outbox tells the server
        await("read on the server", () -> serverItem("Welcome").get("state").getAsInt() == 1);
        // the downloaded PDF attachment goes to a PDF viewer through the app's file provider
        ViewGroup attachments = message.findViewById(R.id.activity_inbox_item_layout_attachments);
        attachments.getChildAt(0).performClick();
        Intent viewer = shadowOf(message).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals("application/pdf", viewer.getType());
        assertEquals("ch.abacus.android.abaclik2.provider.files", viewer.getData().getAuthority());
        // delete goes through the outbox too
        menu(message, message.getString(R.string.action_delete));
        assertTrue(message.isFinishing());
        await("deleted on the server", () -> serverItem("Welcome") == null);
    }

    @Test
    public void job33_replyToMessage() throws Exception {
        connectServerAccount();
        Activity list = inboxFromNotification(InboxItemsActivity.ACTION_SHOW_MESSAGES);
        row(list, "Welcome").findViewById(ch.abacus.android.lib.R.id.slider).performClick();
        Activity message = AppLauncher.next(list);
        menu(message, message.getString(R.string.action_reply));
        Activity editor = AppLauncher.next(message);
        assertEquals(MessageEditorActivity.class, editor.getClass());
        ((EditText) editor.findViewById(R.id.message_editor_edittext_body)).setText("Thanks!");
        menu(editor, editor.getString(R.string.action_send));
        assertTrue(editor.isFinishing());
        // the sender gets the reply, and the original counts as replied
        await("replied", () -> serverItem("Welcome").get("state").getAsInt() == 2);
        JsonObject tenant = JsonParser.parseString(server.snapshotJson()).getAsJsonObject().getAsJsonArray("tenants").get(0).getAsJsonObject();
        JsonObject reply = tenant.getAsJsonObject("mailboxes").getAsJsonArray("anna").get(0).getAsJsonObject();
        assertTrue(reply.get("body").getAsString().startsWith("Thanks!"));
    }

    @Test
    public void job34_acceptTask() throws Exception {
        connectServerAccount();
        Activity list = inboxFromNotification(InboxItemsActivity.ACTION_SHOW_TASKS);
        String subject = "Please check the expenses of March";
        row(list, subject).findViewById(ch.abacus.android.lib.R.id.slider).performClick();
        Activity task = AppLauncher.next(list);
        assertEquals(InboxItemActivity.class, task.getClass());
        menu(task, task.getString(R.string.action_accept));
        Activity editor = AppLauncher.next(task);
        assertEquals(MessageEditorActivity.class, editor.getClass());
        menu(editor, editor.getString(R.string.action_send));
        assertTrue(editor.isFinishing());
        // accepted on the server (state 3), and the sender is told
        await("accepted", () -> serverItem(subject).get("state").getAsInt() == 3);
        assertNotNull(serverItem("anna", "Accepted: " + subject));
    }

}
