package ch.abacus.android.abaclik2.job;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import ch.abacus.android.abaclik2.AppLauncher;
import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.application.AbaClikApplicationModule;
import ch.abacus.android.abainbox.activities.editor.AddressCompletionTextView;
import ch.abacus.android.abainbox.activities.editor.ApprovalReplyEditorActivity;
import ch.abacus.android.abainbox.activities.editor.MessageEditorActivity;
import ch.abacus.android.abainbox.activities.inbox.InboxItemActivity;
import ch.abacus.android.abainbox.activities.inbox.InboxItemsActivity;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import stubs.server.LocalServers;

@RunWith(RobolectricTestRunner.class)
public class InboxJobsTest {

    /** The stand-in's task to the user, which the accept, reject and complete tests answer. */
    private static final String TASK = "Please check the expenses of March";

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
        AbaClikApplicationModule.destroyStatics();
    }

    private void await(String what, BooleanSupplier condition) throws InterruptedException {
        ServerAccount.await(server, what, condition);
    }

    /** The shown options menu entry with the given title, in the menu the activity builds and prepares, or null. */
    private static MenuItem entry(Activity activity, CharSequence title) {
        final RoboMenu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        activity.onPrepareOptionsMenu(menu);
        for (int i = 0; i < menu.size(); i++) {
            if (title.toString().contentEquals(menu.getItem(i).getTitle()) && menu.getItem(i).isVisible()) {
                return menu.getItem(i);
            }
        }
        return null;
    }

    /** Taps the options menu entry with the given title (waiting while the screen's data still comes). */
    private void menu(Activity activity, CharSequence title) throws InterruptedException {
        await("menu entry " + title, () -> entry(activity, title) != null);
        MenuItem item = entry(activity, title);
        // as the framework does: an item the activity does not handle starts its intent
        if (!activity.onOptionsItemSelected(item) && item.getIntent() != null) {
            activity.startActivity(item.getIntent());
        }
        AppLauncher.idle();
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
    public void readInboxMessages() throws Exception {
        ServerAccount.connect(server);
        Activity list = inboxFromNotification(InboxItemsActivity.ACTION_SHOW_MESSAGES);
        assertEquals(InboxItemsActivity.class, list.getClass());
        row(list, "Welcome").findViewById(ch.abacus.android.lib.R.id.slider).performClick();
        Activity message = AppLauncher.next(list);
        assertEquals(InboxItemActivity.class, message.getClass());
        assertEquals("Welcome", ((TextView) message.findViewById(R.id.activity_inbox_item_subject)).getText().toString());
        // the sender is shown as such, "To" names me alone, and there is nobody else to reply to
        assertEquals(message.getString(R.string.message_property_from) + "  Anna Muster",
                ((TextView) message.findViewById(R.id.activity_inbox_item_from)).getText().toString());
        assertEquals(message.getString(R.string.message_property_to) + "  Tester Local",
                ((TextView) message.findViewById(R.id.activity_inbox_item_to)).getText().toString());
        MenuItem replyAll = entry(message, message.getString(R.string.action_reply_all));
        assertTrue(replyAll == null || !replyAll.isVisible());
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
    public void deleteAfterViewingAttachment() throws Exception {
        ServerAccount.connect(server);
        Activity list = inboxFromNotification(InboxItemsActivity.ACTION_SHOW_MESSAGES);
        row(list, "Welcome").findViewById(ch.abacus.android.lib.R.id.slider).performClick();
        Activity message = AppLauncher.next(list);
        await("read on the server", () -> serverItem("Welcome").get("state").getAsInt() == 1);
        // the user looks at the PDF attachment and comes back from the viewer
        ViewGroup attachments = message.findViewById(R.id.activity_inbox_item_layout_attachments);
        attachments.getChildAt(0).performClick();
        Intent viewer = shadowOf(message).getNextStartedActivity();
        shadowOf(message).receiveResult(viewer, Activity.RESULT_CANCELED, null);
        AppLauncher.idle();
        // the message is still the screen's: delete takes it away, and the list gets it back as the result
        menu(message, message.getString(R.string.action_delete));
        assertTrue(message.isFinishing());
        assertNotNull(shadowOf(message).getResultIntent().getSerializableExtra("InboxItem"));
        await("deleted on the server", () -> serverItem("Welcome") == null);
    }

    @Test
    public void readStateReachesServerAfterUploadFailed() throws Exception {
        ServerAccount.connect(server);
        Activity list = inboxFromNotification(InboxItemsActivity.ACTION_SHOW_MESSAGES);
        ServerAccount.drain(server);
        Activity message;
        try (UploadsOffline offline = new UploadsOffline()) {
            // opening marks it read, but the outbox's call to tell the server finds no network
            row(list, "Welcome").findViewById(ch.abacus.android.lib.R.id.slider).performClick();
            message = AppLauncher.next(list);
            await("failed upload", () -> offline.refused() > 0);
            ServerAccount.drain(server);
            assertEquals(0, serverItem("Welcome").get("state").getAsInt());
        }
        // back online, the list's refresh sends what the outbox kept
        message.onBackPressed();
        AppLauncher.idle();
        ProcessJobsTest.pullToRefresh(list.findViewById(R.id.activity_inbox_items_refresh_layout_items));
        await("read on the server", () -> serverItem("Welcome").get("state").getAsInt() == 1);
    }

    @Test
    public void replyToMessage() throws Exception {
        ServerAccount.connect(server);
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
        // reply to all on a message to me and two others: the sender and the two others get it, I don't
        message.finish();
        AppLauncher.idle();
        row(list, "Team meeting").findViewById(ch.abacus.android.lib.R.id.slider).performClick();
        message = AppLauncher.next(list);
        menu(message, message.getString(R.string.action_reply_all));
        editor = AppLauncher.next(message);
        menu(editor, editor.getString(R.string.action_send));
        String subject = editor.getString(R.string.message_subject_prefix_reply) + "Team meeting";
        await("replied to all", () -> serverItem("anna", subject) != null && serverItem("beat", subject) != null && serverItem("carla", subject) != null);
        assertNull(serverItem(subject));
    }

    /** Types the start of a name into the editor's recipient field, waits for the suggestion and takes it (comma). */
    private void addRecipient(Activity editor, String typed) throws InterruptedException {
        ViewGroup layout = editor.findViewById(R.id.message_editor_layout_to);
        AddressCompletionTextView to = (AddressCompletionTextView) layout.getChildAt(layout.getChildCount() - 1);
        int before = to.getObjects().size();
        to.append(typed);
        await("suggestion", () -> to.getAdapter().getCount() == 1);
        to.append(",");
        assertEquals(before + 1, to.getObjects().size());
    }

    /** Fills subject and body, sends, and checks that the editor is done. */
    private void send(Activity editor, String subject, String body) throws InterruptedException {
        ((EditText) editor.findViewById(R.id.message_editor_edittext_subject)).setText(subject);
        ((EditText) editor.findViewById(R.id.message_editor_edittext_body)).setText(body);
        menu(editor, editor.getString(R.string.action_send));
        assertTrue(editor.isFinishing());
    }

    @Test
    public void writeNewMessage() throws Exception {
        ServerAccount.connect(server);
        Activity list = inboxFromNotification(InboxItemsActivity.ACTION_SHOW_MESSAGES);
        menu(list, list.getString(R.string.action_new_message));
        Activity editor = AppLauncher.next(list);
        assertEquals(MessageEditorActivity.class, editor.getClass());
        // no recipient: the code's own message, nothing sent
        menu(editor, editor.getString(R.string.action_send));
        assertFalse(editor.isFinishing());
        assertEquals(editor.getString(R.string.validation_error_missing_recipient), ShadowToast.getTextOfLatestToast());
        addRecipient(editor, "bea");
        send(editor, "Lunch", "At noon?");
        await("delivered", () -> serverItem("beat", "Lunch") != null);
        assertEquals("At noon?", serverItem("beat", "Lunch").get("body").getAsString());
        assertNotNull(serverItem("sent:" + LocalServers.DEFAULT_USER, "Lunch"));
    }

    @Test
    public void forwardMessage() throws Exception {
        ServerAccount.connect(server);
        Activity list = inboxFromNotification(InboxItemsActivity.ACTION_SHOW_MESSAGES);
        // the row slid aside shows its buttons (the opened message's menu has no Forward)
        View row = row(list, "Welcome");
        AppLauncher.slide(row);
        View forward = row.findViewById(R.id.inbox_item_button_forward);
        assertTrue(forward.isShown());
        forward.performClick();
        Activity editor = AppLauncher.next(list);
        assertEquals(MessageEditorActivity.class, editor.getClass());
        addRecipient(editor, "car");
        menu(editor, editor.getString(R.string.action_send));
        assertTrue(editor.isFinishing());
        await("forwarded", () -> serverItem("carla", editor.getString(R.string.message_subject_prefix_forward) + "Welcome") != null);
        assertEquals(3, serverItem("Welcome").get("state").getAsInt());
    }

    @Test
    public void newMessageFromSharedFilesAndDeepLink() throws Exception {
        ServerAccount.connect(server);
        // once the first sync is through, the address book is there
        inboxFromNotification(InboxItemsActivity.ACTION_SHOW_MESSAGES);
        // another app shares files: the manifest leads the intent to the editor, which keeps text, not files
        Intent share = new Intent(Intent.ACTION_SEND_MULTIPLE).setType("text/plain").setPackage(context.getPackageName())
                .putExtra(Intent.EXTRA_SUBJECT, "Notes").putExtra(Intent.EXTRA_TEXT, "See the notes")
                .putParcelableArrayListExtra(Intent.EXTRA_STREAM, new java.util.ArrayList<>(java.util.List.of(Uri.parse("content://x/notes.txt"))));
        Activity editor = AppLauncher.start(share.setComponent(resolve(share)));
        assertEquals(MessageEditorActivity.class, editor.getClass());
        assertEquals("Attachments not supported yet.", ShadowToast.getTextOfLatestToast());
        addRecipient(editor, "car");
        menu(editor, editor.getString(R.string.action_send));
        await("shared", () -> serverItem("carla", "Notes") != null);
        assertEquals("See the notes", serverItem("carla", "Notes").get("body").getAsString());
        // a link names the recipient by its address id
        String anna = serverItem("Welcome").getAsJsonObject("from").get("guid").getAsString();
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://localhost:20443/abacus/app/v2/messaging/messages/create/" + anna))
                .setPackage(context.getPackageName());
        Activity linked = AppLauncher.start(link.setComponent(resolve(link)));
        send(linked, "Linked", "Hello Anna");
        await("linked", () -> serverItem("anna", "Linked") != null);
    }

    /** The activity the manifest names for the intent. */
    private ComponentName resolve(Intent intent) {
        ActivityInfo info = context.getPackageManager().resolveActivity(intent, 0).activityInfo;
        return new ComponentName(info.packageName, info.name);
    }

    /**
     * Opens the task from the inbox, answers it with the menu entry, and checks the server's state and the sender's
     * note; returns the task's screen.
     */
    private Activity answerTask(String action, int state, String label) throws Exception {
        ServerAccount.connect(server);
        Activity list = inboxFromNotification(InboxItemsActivity.ACTION_SHOW_TASKS);
        row(list, TASK).findViewById(ch.abacus.android.lib.R.id.slider).performClick();
        Activity task = AppLauncher.next(list);
        assertEquals(InboxItemActivity.class, task.getClass());
        menu(task, action);
        Activity editor = AppLauncher.next(task);
        assertEquals(MessageEditorActivity.class, editor.getClass());
        menu(editor, editor.getString(R.string.action_send));
        assertTrue(editor.isFinishing());
        await(action, () -> serverItem(TASK).get("state").getAsInt() == state);
        assertNotNull(serverItem("anna", label + ": " + TASK));
        return task;
    }

    @Test
    public void acceptTask() throws Exception {
        // accepted on the server (state 3), and the sender is told
        Activity task = answerTask(context.getString(R.string.action_accept), 3, "Accepted");
        // after the sync that follows, back in the list: the task shows once, and its row opens it
        ServerAccount.drain(server);
        task.onBackPressed();
        AppLauncher.idle();
        Activity list = AppLauncher.front(task);
        ViewGroup rows = (ViewGroup) row(list, TASK).getParent();
        assertEquals(1, java.util.stream.IntStream.range(0, rows.getChildCount()).filter(i -> TASK.contentEquals(
                ((TextView) rows.getChildAt(i).findViewById(R.id.inbox_item_subject)).getText())).count());
        row(list, TASK).findViewById(ch.abacus.android.lib.R.id.slider).performClick();
        Activity opened = AppLauncher.next(list);
        assertEquals(InboxItemActivity.class, opened.getClass());
        assertFalse(opened.isFinishing());
    }

    @Test
    public void rejectTask() throws Exception {
        answerTask(context.getString(R.string.action_reject), 4, "Rejected");
    }

    @Test
    public void completeTask() throws Exception {
        answerTask(context.getString(R.string.action_complete), 5, "Completed");
    }

    /**
     * Opens the absence request from the inbox and picks one of the operations its approval offers (the
     * task's accept, reject and complete are not offered).
     */
    private Activity approvalEditor(String operation) throws Exception {
        ServerAccount.connect(server);
        Activity list = inboxFromNotification(InboxItemsActivity.ACTION_SHOW_TASKS);
        row(list, "Absence request: vacation").findViewById(ch.abacus.android.lib.R.id.slider).performClick();
        Activity request = AppLauncher.next(list);
        menu(request, operation);
        for (int title : new int[] {R.string.action_accept, R.string.action_reject, R.string.action_complete}) {
            MenuItem item = entry(request, request.getString(title));
            assertTrue(request.getString(title), item == null || !item.isVisible());
        }
        Activity editor = AppLauncher.next(request);
        assertEquals(ApprovalReplyEditorActivity.class, editor.getClass());
        return editor;
    }

    private JsonArray decisions() {
        return JsonParser.parseString(server.snapshotJson()).getAsJsonObject().getAsJsonArray("tenants").get(0).getAsJsonObject().getAsJsonArray("decisions");
    }

    /** The decision the server got; once the upload passes ended, it is there once. */
    private JsonObject decision() throws InterruptedException {
        await("decision on the server", () -> decisions().size() > 0 && !ServerAccount.syncing());
        assertEquals(1, decisions().size());
        return decisions().get(0).getAsJsonObject();
    }

    @Test
    public void approveAbsenceRequest() throws Exception {
        Activity editor = approvalEditor("Approve");
        menu(editor, editor.getString(R.string.action_send));
        assertTrue(editor.isFinishing());
        assertEquals("approve", decision().get("action_operation").getAsString());
    }

    @Test
    public void approvalReachesServerAfterUploadFailed() throws Exception {
        Activity editor = approvalEditor("Approve");
        ServerAccount.drain(server);
        try (UploadsOffline offline = new UploadsOffline()) {
            // the decision is queued, but the outbox's call to send it finds no network
            menu(editor, editor.getString(R.string.action_send));
            assertTrue(editor.isFinishing());
            await("failed upload", () -> offline.refused() > 0);
            ServerAccount.drain(server);
            assertEquals(0, decisions().size());
        }
        // back online, the list's refresh sends what the outbox kept
        Activity request = AppLauncher.front(editor);
        request.onBackPressed();
        AppLauncher.idle();
        Activity list = AppLauncher.front(request);
        ProcessJobsTest.pullToRefresh(list.findViewById(R.id.activity_inbox_items_refresh_layout_items));
        assertEquals("approve", decision().get("action_operation").getAsString());
    }

    @Test
    public void denyAbsenceRequest() throws Exception {
        Activity editor = approvalEditor("Deny");
        // denying needs a reason: the code's own message, nothing sent
        menu(editor, editor.getString(R.string.action_send));
        assertFalse(editor.isFinishing());
        assertEquals(editor.getString(R.string.validation_error_missing_text), ShadowToast.getTextOfLatestToast());
        ((EditText) editor.findViewById(R.id.activity_approval_reply_editor_edittext)).setText("Not in March");
        menu(editor, editor.getString(R.string.action_send));
        assertTrue(editor.isFinishing());
        JsonObject decision = decision();
        assertEquals("deny", decision.get("action_operation").getAsString());
        assertEquals("Not in March", decision.get("text").getAsString());
    }

    @Test
    public void forwardAbsenceRequest() throws Exception {
        Activity editor = approvalEditor("Forward");
        menu(editor, editor.getString(R.string.action_send));
        // the person to forward to is picked from the approval's list
        android.app.AlertDialog pick = (android.app.AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Beat Beispiel", pick.getListView().getAdapter().getItem(0));
        shadowOf(pick).clickOnItem(0);
        AppLauncher.idle();
        assertTrue(editor.isFinishing());
        JsonObject decision = decision();
        assertEquals("forward", decision.get("action_operation").getAsString());
        assertEquals(serverItem("Your salary documents").getAsJsonObject("from").get("guid"), decision.getAsJsonArray("selectedValues").get(0));
    }
}
