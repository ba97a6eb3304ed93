/*
 * Drives the app end to end under Robolectric: each test launches the home screen, taps dashboard
 * tiles and form controls, and then reads the app's database through the DAO session to check what
 * was stored. When a screen starts a child screen, the test pops the started intent from the
 * shadow, starts or builds that activity, acts in it, and hands the child's result code and intent
 * back to the starter with receiveResult. Tests that talk to a server open a LocalServers instance
 * in try-with-resources, poll it with ServerAccount.await and read its JSON snapshot. Posted work
 * is advanced with AppLauncher.idle and short polling sleeps, and services the app starts are run
 * by hand through runService.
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

import android.Manifest;
import android.app.Activity;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.textfield.TextInputLayout;

import ch.abacus.android.abaclik2.AppLauncher;
import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.activity.activity.TimesheetDetailsActivity;
import ch.abacus.android.abaclik2.activity.document.DocumentsDetailsActivity;
import ch.abacus.android.abaclik2.activity.enumeration.EnumeratorListActivity;
import ch.abacus.android.abaclik2.activity.item.ItemListActivity;
import ch.abacus.android.abaclik2.activity.presence.PresenceDetailsActivity;
import ch.abacus.android.abaclik2.activity.trip.TripExpenseDetailsActivity;
import ch.abacus.android.abaclik2.activity.trip.TripItemListActivity;
import ch.abacus.android.abaclik2.application.AbaClikApplicationModule;
import ch.abacus.android.abaclik2.data.AbaCliKAccount;
import ch.abacus.android.abaclik2.data.Attachment;
import ch.abacus.android.abaclik2.data.AttachmentDao;
import ch.abacus.android.abaclik2.data.DaoSession;
import ch.abacus.android.abaclik2.data.Enumerator;
import ch.abacus.android.abaclik2.data.GeoObject;
import ch.abacus.android.abaclik2.data.Item;
import ch.abacus.android.abaclik2.data.ItemDao;
import ch.abacus.android.abaclik2.data.TimeSpan;
import ch.abacus.android.abaclik2.data.TimeSpanDao;
import ch.abacus.android.abaclik2.data.Trip;
import ch.abacus.android.abaclik2.geo.geocoding.nominatim.NominatimService;
import ch.abacus.android.abaclik2.persistence.FileStore;
import ch.abacus.android.abaclik2.sync.ItemFileService;
import ch.abacus.android.abaclik2.util.TripAction;
import ch.abacus.android.abaclik2.widget.DateTimeView;
import ch.abacus.android.lib.barcode.activity.BarcodeActivity;
import ch.abacus.android.lib.widget.ItemView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Date;
import java.util.EnumSet;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import stubs.server.LocalServers;

/**
 * Runs on the JVM against Robolectric's Android framework, so started activities and services,
 * dialogs, toasts and popup menus are read through shadowOf(...) rather than from a device.
 */
@RunWith(RobolectricTestRunner.class)
public class CaptureJobsTest {

    /**
     * Dashboard tile identifiers handed to tile(home, ...). The tests tap the tile's tileButton
     * child to capture a new entry (for presence, to run the timer), and tap the tile itself to
     * open that tile's list of entries.
     */
    private static final String EXPENSES_TILE = "{155A9844-740F-4C3C-86F2-19A95B32620D}";
    private static final String PRESENCE_TILE = "{E71D900F-E4E4-4CB8-B2EA-F3AE4B1942FE}";
    private static final String TIMESHEETS_TILE = "{968A9F57-C238-4E1C-9EC7-E6F118061DF5}";
    private static final String DOCUMENTS_TILE = "{D4CF4CD0-9203-456B-BC99-98DDD993B7C9}";
    private static final String ACTIVITIES_TILE = "{9358F84D-9DEF-4833-AC9F-D5924A6F40E1}";

    @After
    public void tearDown() {
        // the next test's app starts on a fresh database
        AbaClikApplicationModule.destroyStatics();
    }

    /**
     * Captures an expense with a photo, the embedded number keyboard and two pickers. Amounts are
     * stored in thousandths, so the 12500 asserted below is 12.5 as typed, the same scale under
     * which 48.00 becomes 48000 in the place-and-signature test.
     */
    @Test
    public void recordAnExpense() throws Exception {
        // Must run before the expense form opens, because opening the form starts the
        // image-capture intent at once and takePhoto expects that intent as the next started
        // activity.
        installCamera();
        Activity home = AppLauncher.launch();
        // Pops the activity the home screen starts on launch off the started-activity queue, so
        // that the next intent read from home is the one caused by the test's own tap.
        shadowOf(home).getNextStartedActivity();
        DaoSession db = db();
        long account = personal(db).getId();
        // Creates the project under the personal account so the project picker has a row with this
        // label to tap.
        project(db, account, "Roadshow");
        // the settings (drawer, accounts, settings) switch on the app's number keyboard
        home.findViewById(R.id.menu_item_preferences).performClick();
        Activity accounts = AppLauncher.next(home);
        menu(accounts, R.string.activity_preferences);
        Activity settings = AppLauncher.next(accounts);
        // The preference row is located by its preference key string, which serves as the row's
        // view tag.
        settings.findViewById(R.id.preferences_view_container)
                .findViewWithTag(settings.getString(R.string.pref_key_use_embedded_keyboard)).performClick();

        tile(home, EXPENSES_TILE).findViewById(R.id.tileButton).performClick();
        Activity expense = AppLauncher.next(home);
        takePhoto(expense);

        // a tap on the amount shows the app's keyboard; its keys type the amount (the cursor stands
        // before the "0.00" shown: one key moves it to the end, four deletes clear what is left)
        View amount = ((TextInputLayout) expense.findViewById(R.id.amount_text)).getEditText();
        // A real down/up touch pair, 50 ms apart at the same point, is dispatched instead of
        // performClick so that the field's touch handling sees a tap.
        amount.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        amount.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 10, 10, 0));
        AppLauncher.idle();
        View keyboard = expense.findViewById(R.id.keyboard_layout_keyboard_view);
        assertNotNull(keyboard);
        // Each key gets only an ACTION_DOWN event, and the asserted amount shows that this press
        // alone is enough for a key to act.
        for (int key : new int[] {R.id.button_1, R.id.button_delete, R.id.button_delete, R.id.button_delete, R.id.button_delete,
                R.id.button_2, R.id.button_dot, R.id.button_5}) {
            keyboard.findViewById(key).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        }
        ((TextView) ((TextInputLayout) expense.findViewById(R.id.comment_text)).getEditText()).setText("taxi");
        // currency and project from their pickers
        expense.findViewById(R.id.currency_text).performClick();
        // Types "EUR" into the currency picker's search field, then taps the row whose full text
        // is "Euro"; the stored currency is the code, not the label.
        pick(expense, "EUR", "Euro");
        ((ItemView) expense.findViewById(R.id.project_spinner)).getItemView().performClick();
        pick(expense, "Roadshow");
        menu(expense, R.string.action_accept);

        // Only non-timesheet expense items are counted, so exactly one item means the accept
        // created a single entry.
        List<Item> items = items(Item.Type.EXPENSE, false);
        assertEquals(1, items.size());
        Item item = items.get(0);
        assertEquals(Long.valueOf(12500), item.getAmount());
        assertEquals("EUR", item.getCurrency());
        assertEquals("taxi", item.getComment());
        assertEquals("Roadshow", item.getProject().getLabel());
        assertEquals(1, item.getAttachments().size());
        assertEquals("image/jpeg", item.getAttachments().get(0).getMimeType());
    }

    /**
     * Checks that an expense type carrying a unit code moves the typed amount into the quantity:
     * "12.00" is stored as quantity 1200, in hundredths, with the unit code "km".
     */
    @Test
    public void expenseSwitchedToAKilometreTypeStoresTheDistance() throws Exception {
        Activity home = AppLauncher.launch();
        shadowOf(home).getNextStartedActivity();
        DaoSession db = db();
        // as a server may send it: the unit's code, but no name for it
        Enumerator mileage = new Enumerator();
        mileage.setTypeEnum(Enumerator.Type.EXPENSE_TYPE);
        mileage.setAccountId(personal(db).getId());
        mileage.setLabel("Mileage");
        mileage.setValueUnitCode("km");
        // The insert assigns the enumerator its id, which the expense type picker then lists for
        // the personal account.
        db.getEnumeratorDao().insert(mileage);

        tile(home, EXPENSES_TILE).findViewById(R.id.tileButton).performClick();
        Activity expense = AppLauncher.next(home);
        // 12 typed as an amount; the kilometre type carries it over as the distance
        ((TextView) ((TextInputLayout) expense.findViewById(R.id.amount_text)).getEditText()).setText("12.00");
        ((ItemView) expense.findViewById(R.id.expense_type_spinner)).getItemView().performClick();
        // The search text "Mile" narrows the type list, and the row is matched on its full text
        // "Mileage".
        pick(expense, "Mile", "Mileage");
        menu(expense, R.string.action_accept);

        List<Item> items = items(Item.Type.EXPENSE, false);
        assertEquals(1, items.size());
        assertEquals("Mileage", items.get(0).getExpenseType().getLabel());
        assertEquals("km", items.get(0).getQuantityUnitCode());
        assertEquals(Long.valueOf(1200), items.get(0).getQuantity());
    }

    /**
     * Real sleeps of 1100 ms are used because the spans are timed by the wall clock; two runs of
     * at least 1.1 s each give a total of 2000 ms or more.
     */
    @Test
    public void recordAnActivityWithTheTimer() throws Exception {
        Activity home = AppLauncher.launch();
        shadowOf(home).getNextStartedActivity();
        tile(home, ACTIVITIES_TILE).findViewById(R.id.tileButton).performClick();
        Activity activity = AppLauncher.next(home);
        ((TextView) ((TextInputLayout) activity.findViewById(R.id.comment_text)).getEditText()).setText("workshop");
        activity.findViewById(R.id.button_start).performClick();
        AppLauncher.idle();
        Thread.sleep(1100);
        activity.findViewById(R.id.button_pause).performClick();
        AppLauncher.idle();
        activity.findViewById(R.id.button_start).performClick();
        AppLauncher.idle();
        Thread.sleep(1100);
        activity.findViewById(R.id.button_stop).performClick();
        AppLauncher.idle();
        menu(activity, R.string.action_accept);

        List<Item> items = items(Item.Type.ACTIVITY, false);
        assertEquals(1, items.size());
        Item item = items.get(0);
        assertEquals("workshop", item.getComment());
        // start, pause, start, stop: two closed spans, and their total as the quantity
        List<TimeSpan> spans = spans(item);
        assertEquals(2, spans.size());
        // Sums the closed spans in milliseconds; the item's quantity must equal this sum exactly,
        // not rounded.
        long total = 0;
        for (TimeSpan span : spans) {
            assertNotNull(span.getEnd());
            total += span.getEnd().getTime() - span.getStart().getTime();
        }
        assertEquals(Long.valueOf(total), item.getQuantity());
        assertTrue(total >= 2000);
    }

    /**
     * Covers the presence timer from clock-in, through a refused early clock-out and a real
     * clock-out, to opening the entry in the presence details.
     */
    @Test
    public void clockInAndOut() throws Exception {
        Activity home = AppLauncher.launch();
        shadowOf(home).getNextStartedActivity();
        // clock in: the In / Out tile's timer button
        View timer = tile(home, PRESENCE_TILE).findViewById(R.id.tileButton);
        timer.performClick();
        AppLauncher.idle();
        List<Item> items = items(Item.Type.PRESENCE, false);
        assertEquals(1, items.size());
        Item item = items.get(0);
        // Right after clock-in the item has one span, and its end is still null while the timer
        // runs.
        TimeSpan span = spans(item).get(0);
        assertNull(span.getEnd());
        // a clock-out within the first minute is refused with the app's message
        timer.performClick();
        AppLauncher.idle();
        assertNull(spans(item).get(0).getEnd());
        // The expected text is the plural resource for a quantity of 1, with 1 as its format
        // argument.
        assertEquals(home.getResources().getQuantityString(R.plurals.error_timer_tooshort, 1, 1),
                ShadowToast.getTextOfLatestToast());

        // two hours later (a test can't wait: the clock-in is moved back), clock out
        DaoSession db = db();
        // Two hours back is 2 × 3600 × 1000 = 7,200,000 ms before now.
        Date in = new Date(System.currentTimeMillis() - 2 * 3600 * 1000L);
        span.setStart(in);
        // Both the span's start and the item's date are written to the database, so the next tap
        // on the timer sees the entry as two hours old.
        db.getTimeSpanDao().update(span);
        item.setDate(in);
        db.getItemDao().update(item);
        timer.performClick();
        AppLauncher.idle();
        assertNotNull(spans(item).get(0).getEnd());
        long worked = db().getItemDao().load(item.getId()).getQuantity();
        // Worked time must lie in [7,200,000, 10,800,000) ms: at least the two hours set back, and
        // less than three.
        assertTrue(worked >= 2 * 3600 * 1000L && worked < 3 * 3600 * 1000L);

        // the entry in the in / out list opens in the presence details
        tile(home, PRESENCE_TILE).performClick();
        Activity list = AppLauncher.next(home);
        // A long press on the first slider row opens the entry; the next assertion checks that it
        // lands in the presence details.
        list.findViewById(R.id.slider).performLongClick();
        Activity presence = AppLauncher.next(list);
        assertEquals(PresenceDetailsActivity.class, presence.getClass());
        DateTimeView end = presence.findViewById(R.id.end_date_time_view);
        // The shown end must equal clock-in plus worked time, within a tolerance of 60,000 ms (one
        // minute).
        assertEquals(in.getTime() + worked, end.getDate().getTime(), 60 * 1000L);
    }

    /**
     * Creates a timesheet entry from 08:00 to 12:00, which is stored as an activity item flagged
     * as a timesheet with a quantity of 4 × 3600 × 1000 = 14,400,000 ms.
     */
    @Test
    public void trackWorkingTime() throws Exception {
        Activity home = AppLauncher.launch();
        shadowOf(home).getNextStartedActivity();
        Activity list = auditTimesheetEntry(home);
        List<Item> items = items(Item.Type.ACTIVITY, true);
        assertEquals(1, items.size());
        assertEquals(Long.valueOf(4 * 3600 * 1000L), items.get(0).getQuantity());
        assertEquals("Audit", items.get(0).getProject().getLabel());

        // the entry opens in the timesheet details
        list.findViewById(R.id.entryList).findViewById(R.id.slider).performLongClick();
        Activity details = AppLauncher.next(list);
        assertEquals(TimesheetDetailsActivity.class, details.getClass());
        ((TextView) ((TextInputLayout) details.findViewById(R.id.comment_text)).getEditText()).setText("annual audit");
        menu(details, R.string.action_accept);
        Item item = db().getItemDao().load(items.get(0).getId());
        assertEquals("annual audit", item.getComment());
        // Editing the comment in the details must keep the item marked as a timesheet.
        assertTrue(item.getTimesheet());
    }

    /**
     * Puts the Documents tile on the dashboard, relaunches, and captures a photo document; the
     * stored item has the documents-only type and one JPEG attachment.
     */
    @Test
    public void captureAPhotoDocument() throws Exception {
        installCamera();
        Activity home = AppLauncher.launch();
        shadowOf(home).getNextStartedActivity();
        // the Documents tile is put on the dashboard first, then the app is opened again
        menu(home, R.string.action_add);
        menu(AppLauncher.next(home), R.string.action_accept);
        home = AppLauncher.launch();
        shadowOf(home).getNextStartedActivity();

        tile(home, DOCUMENTS_TILE).findViewById(R.id.tileButton).performClick();
        Activity document = AppLauncher.next(home);
        assertEquals(DocumentsDetailsActivity.class, document.getClass());
        takePhoto(document);
        ((TextView) ((TextInputLayout) document.findViewById(R.id.comment_text)).getEditText()).setText("delivery note");
        menu(document, R.string.action_accept);

        List<Item> items = items(Item.Type.DOCUMENTS_ONLY, false);
        assertEquals(1, items.size());
        assertEquals("delivery note", items.get(0).getComment());
        List<Attachment> attachments = items.get(0).getAttachments();
        assertEquals(1, attachments.size());
        assertEquals("image/jpeg", attachments.get(0).getMimeType());
    }

    @Test
    public void expenseWithPlaceFileAndSignature() throws Exception {
        // the mock environment's reverse geocoder is the stand-in's Nominatim
        try (LocalServers server = ServerAccount.start()) {
            // The application context gives access to the location service and the cache directory
            // below.
            Context app = RuntimeEnvironment.getApplication();
            // Fine location is granted before launch, so the expense form may read the location
            // that is simulated below.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
            Activity home = AppLauncher.launch();
            shadowOf(home).getNextStartedActivity();
            tile(home, EXPENSES_TILE).findViewById(R.id.tileButton).performClick();
            Activity expense = AppLauncher.next(home);
            ((TextView) ((TextInputLayout) expense.findViewById(R.id.amount_text)).getEditText()).setText("48.00");

            // a GPS fix at the restaurant: the form shows the address the geocoder finds there
            Location fix = new Location(LocationManager.GPS_PROVIDER);
            fix.setLatitude(47.3591);
            fix.setLongitude(8.5381);
            fix.setAccuracy(8);
            fix.setTime(System.currentTimeMillis());
            // simulateLocation hands the fix to the shadow location manager, which reports it to
            // its registered listeners.
            shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
            // Runs the geocoding service the app started on the fix; the await below polls until
            // the place name shows the expected name or gives up under the "address" label.
            runService(NominatimService.class);
            TextView place = expense.findViewById(R.id.geo_object_chooser).findViewById(R.id.nameText);
            ServerAccount.await(server, "address", () -> place.getText().toString().equals("Restaurant Seeblick"));

            // a PDF from the file picker (a long press on the attachments' add card)
            RecyclerView attachments = expense.findViewById(R.id.attachmentsList);
            // The list is measured and laid out at 1080 × 300 px so that the RecyclerView creates
            // its child views; without a layout pass the list has no children to press.
            attachments.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
            attachments.layout(0, 0, 1080, 300);
            // The last child is the add card, and a long press on it starts the file chooser
            // intent checked next.
            attachments.getChildAt(attachments.getChildCount() - 1).performLongClick();
            Intent picker = shadowOf(expense).getNextStartedActivity();
            assertEquals(Intent.ACTION_CHOOSER, picker.getAction());
            File pdf = new File(app.getCacheDir(), "receipt.pdf");
            // A few bytes starting with a PDF header are enough to give the picked file its
            // content.
            Files.write(pdf.toPath(), "%PDF-1.4 receipt".getBytes());
            shadowOf(expense).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(pdf)));
            AppLauncher.idle();
            // Runs the file service the app started for the picked file; the await ends once one
            // generic attachment is in the database.
            runService(ItemFileService.class);
            ServerAccount.await(server, "file", () -> attachments(Attachment.Type.GENERIC).size() == 1);

            // a signature drawn on the signature screen
            expense.findViewById(R.id.signature_spinner).findViewById(R.id.slider).performClick();
            Intent signing = shadowOf(expense).getNextStartedActivity();
            Activity signature = AppLauncher.start(signing);
            // accepted blank, it is refused with the screen's own messages
            menu(signature, R.string.action_accept);
            // The refusal is read from the latest alert dialog, and its message must contain both
            // the missing-name text and the missing-signature text.
            String refused = String.valueOf(shadowOf((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getMessage());
            assertTrue(refused, refused.contains(signature.getString(R.string.validation_error_missing_signature_name))
                    && refused.contains(signature.getString(R.string.validation_error_missing_signature)));
            // After a refused accept the signature screen stays open.
            assertFalse(signature.isFinishing());
            View pad = signature.findViewById(R.id.signature_draw_view);
            // One stroke on the pad: down at (20,20), move to (120,60), up at (160,40), at 0, 50
            // and 90 ms.
            pad.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 20, 20, 0));
            pad.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_MOVE, 120, 60, 0));
            pad.dispatchTouchEvent(MotionEvent.obtain(0, 90, MotionEvent.ACTION_UP, 160, 40, 0));
            ((TextView) signature.findViewById(R.id.signature_name)).setText("Anna Muster");
            menu(signature, R.string.action_accept);
            // Forwards the signature screen's result to the expense form under the same intent, so
            // the form can match it to the request it made.
            shadowOf(expense).receiveResult(signing, shadowOf(signature).getResultCode(), shadowOf(signature).getResultIntent());
            AppLauncher.idle();
            menu(expense, R.string.action_accept);

            Item item = items(Item.Type.EXPENSE, false).get(0);
            // "48.00" is stored in thousandths as 48000.
            assertEquals(Long.valueOf(48000), item.getAmount());
            // Name, street and city come from the geocoder's answer for the simulated fix.
            assertEquals("Restaurant Seeblick", item.getLocation().getName());
            assertEquals("Seestrasse", item.getLocation().getStreet());
            assertEquals("Zürich", item.getLocation().getCity());
            assertEquals("receipt.pdf", attachments(Attachment.Type.GENERIC).get(0).getLabel());
            // Both the file and the signature attachments are linked to the stored expense through
            // their item id.
            assertEquals(item.getId(), attachments(Attachment.Type.GENERIC).get(0).getItemId());
            assertEquals("Anna Muster", attachments(Attachment.Type.SIGNATURE).get(0).getLabel());
            assertEquals(item.getId(), attachments(Attachment.Type.SIGNATURE).get(0).getItemId());
            // reopened from the list, the expense shows its signature
            TextView signer = openExpense(home).findViewById(R.id.signature_spinner).findViewById(R.id.name_text);
            assertEquals("Anna Muster", signer.getText().toString());
        }
    }

    /**
     * Stores an expense with a drawn signature, deletes the signature's image file, and checks
     * that the reopened signature screen keeps the name but refuses to accept without a drawing.
     */
    @Test
    public void signatureWhoseFileIsLostMustBeDrawnAgain() throws Exception {
        Activity home = AppLauncher.launch();
        shadowOf(home).getNextStartedActivity();
        tile(home, EXPENSES_TILE).findViewById(R.id.tileButton).performClick();
        Activity expense = AppLauncher.next(home);
        ((TextView) ((TextInputLayout) expense.findViewById(R.id.amount_text)).getEditText()).setText("48.00");
        expense.findViewById(R.id.signature_spinner).findViewById(R.id.slider).performClick();
        Intent signing = shadowOf(expense).getNextStartedActivity();
        Activity signature = AppLauncher.start(signing);
        View pad = signature.findViewById(R.id.signature_draw_view);
        pad.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 20, 20, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_MOVE, 120, 60, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(0, 90, MotionEvent.ACTION_UP, 160, 40, 0));
        ((TextView) signature.findViewById(R.id.signature_name)).setText("Anna Muster");
        menu(signature, R.string.action_accept);
        shadowOf(expense).receiveResult(signing, shadowOf(signature).getResultCode(), shadowOf(signature).getResultIntent());
        AppLauncher.idle();
        menu(expense, R.string.action_accept);

        // the signature's file is lost; reopened, the signature screen has no drawing to accept
        assertTrue(new FileStore(RuntimeEnvironment.getApplication()).getAttachmentFile(attachments(Attachment.Type.SIGNATURE).get(0)).delete());
        Activity reopened = openExpense(home);
        reopened.findViewById(R.id.signature_spinner).findViewById(R.id.slider).performClick();
        Activity resigning = AppLauncher.start(shadowOf(reopened).getNextStartedActivity());
        // The signer's name is restored from the attachment even though its image is gone.
        assertEquals("Anna Muster", ((TextView) resigning.findViewById(R.id.signature_name)).getText().toString());
        menu(resigning, R.string.action_accept);
        assertFalse(resigning.isFinishing());
        String refused = String.valueOf(shadowOf((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getMessage());
        // Only the missing-signature text is required here, since the name field is already
        // filled.
        assertTrue(refused, refused.contains(resigning.getString(R.string.validation_error_missing_signature)));
    }

    /**
     * Creates a trip and a trip expense type directly in the database, then checks that picking
     * that type shows the bewirtung row and that its attendee and reason are stored on the trip
     * expense.
     */
    @Test
    public void tripExpenseWithHospitality() throws Exception {
        Activity home = AppLauncher.launch();
        shadowOf(home).getNextStartedActivity();
        DaoSession db = db();
        AbaCliKAccount account = personal(db);
        Enumerator dinner = new Enumerator();
        dinner.setTypeEnum(Enumerator.Type.TRIP_EXPENSE_TYPE);
        dinner.setAccountId(account.getId());
        dinner.setLabel("Business dinner");
        dinner.setTripExpenseCategories(16); // the entertainment category
        db.getEnumeratorDao().insert(dinner);
        Trip trip = new Trip();
        trip.setAccountId(account.getId());
        trip.setName("Fair in Basel");
        // The insert assigns the trip its id, which is used to reload the trip for the list's
        // intent and to check the expense's trip link.
        db.getTripDao().insert(trip);

        // the trip's expenses, as the trip opens them; a new expense of the entertainment type
        Activity list = AppLauncher.start(TripItemListActivity.makeIntent(home, db.getTripDao().load(trip.getId()), EnumSet.of(TripAction.EDIT_ITEMS)));
        menu(list, R.string.action_new);
        Activity expense = AppLauncher.next(list);
        assertEquals(TripExpenseDetailsActivity.class, expense.getClass());
        // Before a type is chosen, the bewirtung row is hidden.
        assertEquals(View.GONE, expense.findViewById(R.id.bewirtung_spinner).getVisibility());
        ((ItemView) expense.findViewById(R.id.expense_type_spinner)).getItemView().performClick();
        pick(expense, "Business dinner");
        // Picking the type with the entertainment category makes the bewirtung row visible.
        assertEquals(View.VISIBLE, expense.findViewById(R.id.bewirtung_spinner).getVisibility());

        // the hospitality details: guests and reason
        expense.findViewById(R.id.bewirtung_spinner).findViewById(R.id.slider).performClick();
        Intent intent = shadowOf(expense).getNextStartedActivity();
        Activity hospitality = AppLauncher.start(intent);
        ((TextInputLayout) hospitality.findViewById(R.id.attendee_bewirtung)).getEditText().setText("P. Meier, Acme AG");
        ((TextInputLayout) hospitality.findViewById(R.id.reason_bewirtung)).getEditText().setText("contract talks");
        menu(hospitality, R.string.action_accept);
        // Hands the hospitality screen's result back to the expense form under the intent that
        // started it.
        shadowOf(expense).receiveResult(intent, shadowOf(hospitality).getResultCode(), shadowOf(hospitality).getResultIntent());
        AppLauncher.idle();
        ((TextView) ((TextInputLayout) expense.findViewById(R.id.amount_text)).getEditText()).setText("180.00");
        menu(expense, R.string.action_accept);

        Item item = items(Item.Type.TRIP_EXPENSE, false).get(0);
        assertEquals("P. Meier, Acme AG", item.getBewirtungAttendee());
        assertEquals("contract talks", item.getBewirtungReason());
        // The new expense is linked to the trip the list was opened for.
        assertEquals(trip.getId(), item.getTripId());
    }

    /**
     * Clocks in on a server account, clocks out after two hours, and checks that a refresh of the
     * presence list adds one time period on the server.
     */
    @Test
    public void uploadPresenceToTheServer() throws Exception {
        try (LocalServers server = ServerAccount.start()) {
            Activity home = connectServerAccount(server);
            // Counts the server's time periods before the test, so that the check below does not
            // depend on what the first sync stored.
            int before = tenant(server).getAsJsonArray("timePeriods").size();
            View timer = tile(home, PRESENCE_TILE).findViewById(R.id.tileButton);
            Item item = clockInTwoHoursAgo(timer);
            // clockInTwoHoursAgo leaves the item's new date unsaved, so it is written here before
            // the clock-out.
            db().getItemDao().update(item);
            timer.performClick();
            AppLauncher.idle();
            tile(home, PRESENCE_TILE).performClick();
            Activity list = AppLauncher.next(home);
            // the entry is flagged on clock-out; pulling the list down syncs it
            SwipeRefreshLayout swipe = find(list.getWindow().getDecorView(), SwipeRefreshLayout.class);
            // The refresh listener is a private field of SwipeRefreshLayout, read by reflection so
            // that onRefresh can be called without a pull gesture; getDeclaredField throws if the
            // field is not present under that name.
            Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
            listener.setAccessible(true);
            ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
            // Waits until the server holds exactly one more time period than before.
            ServerAccount.await(server, "presence on the server", () -> tenant(server).getAsJsonArray("timePeriods").size() == before + 1);
            ServerAccount.drain(server);
        }
    }

    /**
     * Picks EUR from the server's currencies while the picker is refreshing, saves a zero amount,
     * and checks that the reopened form shows the server's validation message on the amount.
     */
    @Test
    public void serverExpenseInEuroRefusesZeroAmount() throws Exception {
        try (LocalServers server = ServerAccount.start()) {
            Activity home = connectServerAccount(server);
            tile(home, EXPENSES_TILE).findViewById(R.id.tileButton).performLongClick();
            Activity expense = AppLauncher.next(home);
            ((TextView) ((TextInputLayout) expense.findViewById(R.id.amount_text)).getEditText()).setText("0");
            // the server's currencies; EUR is tapped while the picker's refresh runs, then the picker is destroyed
            expense.findViewById(R.id.currency_text).performClick();
            Intent intent = shadowOf(expense).getNextStartedActivity();
            // The picker is built through an ActivityController so the test can drive its
            // lifecycle and destroy it right after the tap.
            ActivityController<EnumeratorListActivity> picker = Robolectric.buildActivity(EnumeratorListActivity.class, intent).setup();
            View eur = null;
            // Polls up to 100 times at 100 ms, about 10 s in all, until a view showing exactly
            // "EUR" appears.
            for (int i = 0; i < 100 && eur == null; i++) {
                Thread.sleep(100);
                AppLauncher.idle();
                eur = findText(picker.get().getWindow().getDecorView(), "EUR");
            }
            // Records the server's request count so that the wait below can tell when the refresh
            // has reached the server.
            int requests = server.requestLog().size();
            Field refresh = SwipeRefreshLayout.class.getDeclaredField("mListener");
            refresh.setAccessible(true);
            ((SwipeRefreshLayout.OnRefreshListener) refresh.get(find(picker.get().getWindow().getDecorView(), SwipeRefreshLayout.class))).onRefresh();
            // Waits up to 500 × 20 ms, about 10 s, for at least one new request, so that the tap
            // happens while the refresh is still in flight.
            for (int i = 0; i < 500 && server.requestLog().size() == requests; i++) {
                Thread.sleep(20);
            }
            // Climbs from the text view to its nearest clickable ancestor, the row that handles
            // the tap.
            while (!eur.isClickable()) {
                eur = (View) eur.getParent();
            }
            eur.performClick();
            // The picker is destroyed before its result is forwarded, and picker.get() still
            // returns the destroyed instance whose result is read.
            picker.pause().stop().destroy();
            AppLauncher.idle();
            shadowOf(expense).receiveResult(intent, shadowOf(picker.get()).getResultCode(), shadowOf(picker.get()).getResultIntent());
            AppLauncher.idle();
            menu(expense, R.string.action_accept);

            // reopened from the list, the amount shows why it is refused
            TextInputLayout amount = openExpense(home).findViewById(R.id.amount_text);
            // The validation error is set in the background, so the await polls until the amount
            // field has one.
            ServerAccount.await(server, "validation", () -> amount.getError() != null);
            assertEquals("Must be greater than 0 EUR", amount.getError().toString());
            ServerAccount.drain(server);
        }
    }

    /** Runs the service the app started, the way Android does: created, then handed the intent. */
    private static void runService(Class<? extends Service> type) {
        // Posted work runs first so that the app's startService calls reach the shadow's queue.
        AppLauncher.idle();
        Intent intent;
        // Pops started services until one names the requested class; the others are dropped from
        // the queue, and the assertion fails if the queue runs out first.
        do {
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            assertNotNull(type.getName() + " not started", intent);
        } while (!type.getName().equals(intent.getComponent().getClassName()));
        // Creates the service and delivers the intent with flags 0 and start id 1, as one
        // onStartCommand call.
        Robolectric.buildService(type, intent).create().startCommand(0, 1);
    }

    /** Clocks in on the presence tile's timer and moves the running entry's start two hours back (the item is left to store). */
    private static Item clockInTwoHoursAgo(View timer) {
        timer.performClick();
        AppLauncher.idle();
        Item item = items(Item.Type.PRESENCE, false).get(0);
        TimeSpan span = spans(item).get(0);
        Date in = new Date(System.currentTimeMillis() - 2 * 3600 * 1000L);
        span.setStart(in);
        // Only the span is written here; the item's date is changed in memory, and the caller must
        // store the item.
        db().getTimeSpanDao().update(span);
        item.setDate(in);
        return item;
    }

    /**
     * Timesheets tile, today's add button: the project picker (a new project "Audit"), then the
     * time spinner (08:00 - 12:00). Returns the timesheet list.
     */
    private static Activity auditTimesheetEntry(Activity home) throws Exception {
        project(db(), personal(db()).getId(), "Audit");
        tile(home, TIMESHEETS_TILE).performClick();
        Activity list = AppLauncher.next(home);
        // The add button opens the project picker for today, then a time dialog whose OK button is
        // pressed below.
        list.findViewById(R.id.addButton).performClick();
        AppLauncher.idle();
        pick(list, "Audit");
        ShadowDialog.getLatestDialog().findViewById(R.id.b_ok).performClick();
        AppLauncher.idle();
        return list;
    }

    /** The expenses tile's list, its first entry tapped open; the list stops, as under the opened entry. */
    private static Activity openExpense(Activity home) throws Exception {
        tile(home, EXPENSES_TILE).performClick();
        AppLauncher.idle();
        // The list is built from the intent home started, through a controller, so that it can be
        // paused and stopped after the entry opens.
        ActivityController<ItemListActivity> list = Robolectric.buildActivity(ItemListActivity.class, shadowOf(home).getNextStartedActivity()).setup();
        // Polls up to about 10 s until the list shows its first slider row.
        for (int i = 0; i < 100 && list.get().findViewById(R.id.slider) == null; i++) {
            Thread.sleep(100);
            AppLauncher.idle();
        }
        // findViewById returns the first slider in view order, so this opens the first listed
        // expense.
        list.get().findViewById(R.id.slider).performClick();
        Activity expense = AppLauncher.next(list.get());
        list.pause().stop();
        return expense;
    }

    private static List<Attachment> attachments(Attachment.Type type) {
        // Returns the attachments of one type across all items; the tests link them to an item by
        // checking getItemId.
        return db().getAttachmentDao().queryBuilder().where(AttachmentDao.Properties.Type.eq(type.id)).list();
    }

    // ---- server account

    /** From the start: AMID, sign-in on the stand-in server, accept; the first sync ends. Returns a fresh home screen. */
    private static Activity connectServerAccount(LocalServers server) throws Exception {
        ServerAccount.connect(server);
        // Waits for the first sync to finish before launching, so the home screen is built on
        // synced data.
        ServerAccount.drain(server);
        return AppLauncher.launch();
    }

    /** What the stand-in server holds for the client. */
    private static JsonObject tenant(LocalServers server) {
        // Reads the first entry of the snapshot's "tenants" array; the get(0) call throws if that
        // array is empty.
        return JsonParser.parseString(server.snapshotJson()).getAsJsonObject().getAsJsonArray("tenants").get(0).getAsJsonObject();
    }

    /** A camera app is installed, and the camera may be used. */
    private static void installCamera() {
        // Grants the camera permission so the app may start the capture intent.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ComponentName cameraApp = new ComponentName("camera", "camera.Capture");
        IntentFilter capture = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        // The default category is added because implicit intents passed to startActivity resolve
        // only to activities whose filter has CATEGORY_DEFAULT.
        capture.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(cameraApp);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(cameraApp, capture);
    }

    /** The camera app the activity started writes a photo to the uri it was given and returns. */
    private static void takePhoto(Activity activity) throws Exception {
        Intent camera = shadowOf(activity).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The app names the photo's destination in EXTRA_OUTPUT, and the photo is written there
        // instead of being returned in the result intent.
        Uri photo = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // (left open: closing a provider stream needs java.io opened to Robolectric)
        OutputStream out = activity.getContentResolver().openOutputStream(photo);
        // Writes a 40 × 30 pixel bitmap as a JPEG at quality 90, enough for the app to store an
        // image/jpeg attachment.
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.flush();
        // An empty result intent with RESULT_OK tells the app that the photo is in place at the
        // uri.
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, new Intent());
        AppLauncher.idle();
    }

    // ---- helpers: input data and navigation through the app's own views

    /** The items of a type (the database outlives a test in the app's statics). */
    private static List<Item> items(Item.Type type, boolean timesheet) {
        // Filters on both the type and the timesheet flag, so an activity and a timesheet entry of
        // the same type are counted apart.
        return db().getItemDao().queryBuilder().where(ItemDao.Properties.Type.eq(type.id),
                ItemDao.Properties.Timesheet.eq(timesheet)).list();
    }

    private static List<TimeSpan> spans(Item item) {
        // No order is set on the query; the tests that index get(0) have a single span for the
        // item.
        return db().getTimeSpanDao().queryBuilder().where(TimeSpanDao.Properties.ItemId.eq(item.getId())).list();
    }

    /** Taps the row showing the text in the picker the activity started, and hands its result back. */
    private static void pick(Activity from, String text) throws Exception {
        pick(from, null, text);
    }

    /** The same, after typing the query into the picker's search field. */
    private static void pick(Activity from, String query, String text) throws Exception {
        // Runs posted work first, so that the picker's intent is on the started-activity queue.
        AppLauncher.idle();
        Intent intent = shadowOf(from).getNextStartedActivity();
        Activity list = AppLauncher.start(intent);
        if (query != null) {
            SearchView search = find(list.getWindow().getDecorView(), SearchView.class);
            // The search view is expanded before the query is set, and setQuery is called without
            // submitting.
            search.setIconified(false);
            search.setQuery(query, false);
            // Advances the main looper's clock by two seconds, so that work the search posts with
            // a delay runs before rows are looked up.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        }
        View row = findText(list.getWindow().getDecorView(), text);
        // Polls up to 100 times at 100 ms for rows that load in the background.
        for (int i = 0; i < 100 && row == null; i++) {
            Thread.sleep(100);
            AppLauncher.idle();
            row = findText(list.getWindow().getDecorView(), text);
        }
        assertNotNull(text + " in " + list, row);
        while (!row.isClickable()) {
            row = (View) row.getParent();
        }
        row.performClick();
        AppLauncher.idle();
        // The tap on a row must make the picker finish itself; only then is its result complete.
        assertTrue(list.isFinishing());
        // The result goes back under the same intent that started the picker, so the starter's
        // request matches.
        shadowOf(from).receiveResult(intent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        AppLauncher.idle();
    }

    /**
     * Depth-first, in child order, it returns the view itself if it matches, otherwise the first
     * matching descendant, or null if none.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static View findText(View view, String text) {
        // Matches only a whole text equal to the given string, compared by characters so styled
        // text matches too; substrings do not count.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Scans two barcodes in a row into an activity, confirms the switch dialog, and checks that
     * the item for the second code has one running span.
     */
    @Test
    public void switchingToAnotherBarcodeStoresTheNewActivity() throws Exception {
        Activity home = AppLauncher.launch();
        shadowOf(home).getNextStartedActivity();
        tile(home, ACTIVITIES_TILE).findViewById(R.id.tileButton).performClick();
        Activity activity = AppLauncher.next(home);
        for (String barcode : new String[] {"A-1", "B-2"}) {
            activity.findViewById(R.id.button_scan).performClick();
            // The scanner is started for a result, so its intent is read from the for-result
            // queue.
            Intent scan = shadowOf(activity).getNextStartedActivityForResult().intent;
            shadowOf(activity).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra(BarcodeActivity.EXTRA_BARCODE, barcode));
            AppLauncher.idle();
        }
        // The switch dialog appears after the second scan; its yes button confirms the switch.
        ShadowDialog.getLatestDialog().findViewById(R.id.button_switch_yes).performClick();
        AppLauncher.idle();

        // unique() expects at most one match, so a second item with barcode "B-2" would fail this
        // lookup.
        Item switched = db().getItemDao().queryBuilder().where(ItemDao.Properties.BarcodeId.eq("B-2")).unique();
        assertNotNull(switched);
        assertEquals(1, spans(switched).size());
        assertNull(spans(switched).get(0).getEnd());
    }

    /**
     * Clocks in two hours back, marks the running entry flagged, and checks that the clock-out
     * still closes its single span.
     */
    @Test
    public void clockOutOfAFlaggedEntryKeepsItsTime() throws Exception {
        Activity home = AppLauncher.launch();
        shadowOf(home).getNextStartedActivity();
        View timer = tile(home, PRESENCE_TILE).findViewById(R.id.tileButton);
        // clocked in two hours ago; the running entry is flagged for upload, so the clock-out is forced
        Item item = clockInTwoHoursAgo(timer);
        // The flag is stored together with the moved date from clockInTwoHoursAgo in one update.
        item.setStatusEnum(Item.Status.FLAGGED);
        db().getItemDao().update(item);
        timer.performClick();
        AppLauncher.idle();
        List<TimeSpan> spans = spans(item);
        assertEquals(1, spans.size());
        assertNotNull(spans.get(0).getEnd());
    }

    /**
     * Copies a timesheet day to tomorrow and checks that both entries point at the same place and
     * the original keeps its location id.
     */
    @Test
    public void copyATimesheetEntryWithItsPlace() throws Exception {
        Activity home = AppLauncher.launch();
        shadowOf(home).getNextStartedActivity();
        Activity list = auditTimesheetEntry(home);
        // the entry took place at the office
        DaoSession db = db();
        Item item = items(Item.Type.ACTIVITY, true).get(0);
        GeoObject office = new GeoObject();
        office.setName("Office");
        // The insert assigns the place its id, which is then stored on the entry as its location
        // id.
        db.getGeoObjectDao().insert(office);
        item.setLocationId(office.getId());
        db.getItemDao().update(item);

        // a long press on the day's header copies its entries to tomorrow
        list.findViewById(R.id.dayHeader).performLongClick();
        PopupMenu copy = ShadowPopupMenu.getLatestPopupMenu();
        MenuItem tomorrow = null;
        // Finds the popup's item whose title equals the copy-to-tomorrow string.
        for (int i = 0; i < copy.getMenu().size(); i++) {
            if (list.getString(R.string.timesheets_copy_tomorrow).contentEquals(copy.getMenu().getItem(i).getTitle())) {
                tomorrow = copy.getMenu().getItem(i);
            }
        }
        // The item is chosen by calling the popup's click listener through its shadow, since no
        // popup is shown on screen.
        shadowOf(copy).getOnMenuItemClickListener().onMenuItemClick(tomorrow);
        AppLauncher.idle();
        List<Item> items = items(Item.Type.ACTIVITY, true);
        // The copy adds one entry, so there are two timesheet activity items, and each resolves to
        // the same place.
        assertEquals(2, items.size());
        for (Item entry : items) {
            assertNotNull(entry.getLocation());
            assertEquals("Office", entry.getLocation().getName());
        }
        assertEquals(office.getId(), db().getItemDao().load(item.getId()).getLocationId());
    }
}
