/*
 * Drives zones and their triggers, barcode preferences, data import, attachment viewing,
 * capture-app receipts and server signing through the app's own screens under Robolectric, then
 * checks what landed in the database through LocalData.db(). Most tests launch the app and walk
 * screens with AppLauncher. forResult runs a screen that was started for a result and feeds its
 * result back, and typeBarcode fills in the barcode screen. Polling helpers idle the main looper
 * between checks. Tests that start local servers wait out the sync worker pool before the servers
 * close, and tearDown clears the app's statics so that each test starts with a fresh app.
 */
package ch.abacus.android.abaclik2.job;

import static ch.abacus.android.abaclik2.AppLauncher.menu;
import static ch.abacus.android.abaclik2.job.LocalData.db;
import static ch.abacus.android.abaclik2.job.LocalData.personal;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import ch.abacus.android.abaclik2.AppLauncher;
import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.activity.barcode.BarcodePreferencesActivity;
import ch.abacus.android.abaclik2.application.AbaClikApplicationModule;
import ch.abacus.android.abaclik2.activity.zone.ZoneDetailsActivity;
import ch.abacus.android.abaclik2.activity.zone.ZoneListActivity;
import ch.abacus.android.abaclik2.activity.zone.trigger.ZoneTriggerActivity;
import ch.abacus.android.abaclik2.activity.zone.trigger.ZoneTriggerDetailsActivity;
import ch.abacus.android.abaclik2.activity.zone.trigger.ZoneTriggerListActivity;
import ch.abacus.android.abaclik2.data.DaoSession;
import ch.abacus.android.abaclik2.data.Item;
import ch.abacus.android.abaclik2.data.ItemDao;
import ch.abacus.android.abaclik2.data.Zone;
import ch.abacus.android.abaclik2.data.ZoneTrigger;
import ch.abacus.android.abaclik2.data.TimeSpan;
import ch.abacus.android.abaclik2.data.TimeSpanDao;
import ch.abacus.android.abaclik2.host.ShadowBluetoothLePackageManager;
import ch.abacus.android.abaclik2.manager.AbaCliKPreferenceManager;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.MonitorNotifier;
import org.altbeacon.beacon.Region;
import org.greenrobot.greendao.query.QueryBuilder;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;
import java.util.concurrent.TimeUnit;
import android.content.pm.ResolveInfo;

import java.util.Calendar;
import java.util.GregorianCalendar;
import android.graphics.Bitmap;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import ch.abacus.android.abaclik2.activity.attachment.AttachmentViewActivity;
import ch.abacus.android.abaclik2.activity.document.AttachmentsAdapter;
import ch.abacus.android.abaclik2.activity.item.ItemDetailsActivity;
import ch.abacus.android.abaclik2.data.AbaCliKAccountDao;
import ch.abacus.android.abaclik2.data.Attachment;
import ch.abacus.android.abaclik2.data.AttachmentDao;
import ch.abacus.android.abaclik2.persistence.FileStore;

import java.nio.file.Files;
import java.util.Date;
import android.content.ComponentName;
import android.net.Uri;
import android.widget.Switch;

import androidx.viewpager.widget.ViewPager;

import ch.abacus.android.abaclik2.activity.transfer.DataImportActivity;
import ch.abacus.android.abaclik2.data.AbaCliKAccount;
import ch.abacus.android.abaclik2.data.ZoneDao;
import ch.abacus.android.abaclik2.manager.AbaCliKAccountManager;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import java.util.function.Consumer;
import java.util.function.Supplier;
import com.google.gson.JsonParser;
import ch.abacus.android.abaclik2.activity.onboarding.OnboardingActivity;
import ch.abacus.android.abaclik2.activity.onboarding.OnboardingExtra;
import ch.abacus.android.abaclik2.dashboard.DashboardTile;
import ch.abacus.android.abaclik2.sync.AbacusSyncWorker;
import java.util.concurrent.ThreadPoolExecutor;
import stubs.server.LocalServers;

@RunWith(RobolectricTestRunner.class)
public class ZoneJobsTest {

    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        // Statics are cleared after every test, so the next launch builds new instances.
        AbaClikApplicationModule.destroyStatics();
    }

    /** Runs the activity that {@code from} started for a result, lets {@code use} work it, and hands the result back. */
    private static void forResult(Activity from, Consumer<Activity> use) throws Exception {
        AppLauncher.idle();
        // Takes the next intent the screen started for a result; if it started nothing, the
        // assertion message names the screen.
        ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
        assertNotNull("nothing started for a result by " + from, started);
        Activity activity = AppLauncher.start(started.intent);
        use.accept(activity);
        AppLauncher.idle();
        // The used screen must have finished; otherwise no result has been set.
        assertTrue(activity.isFinishing());
        // The result code and data are delivered back together with the original intent, as the
        // system does when a screen finishes.
        shadowOf(from).receiveResult(started.intent, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
        AppLauncher.idle();
    }

    /** Types the code into the barcode screen and confirms it. */
    private static Consumer<Activity> typeBarcode(String code) {
        // The first EditText in the content view receives the code; the button whose text equals
        // the platform's OK string confirms it.
        return barcode -> {
            View root = barcode.findViewById(android.R.id.content);
            find(root, EditText.class, null).setText(code);
            find(root, Button.class, barcode.getString(android.R.string.ok)).performClick();
        };
    }

    private static <V extends View> V find(View view, Class<V> type, String text) {
        // Depth-first pre-order search. With a null text, the first view of the type matches;
        // otherwise the view's text must equal the text exactly. The TextView cast runs only when
        // text is given, and those calls pass Button.
        if (type.isInstance(view) && (text == null || text.contentEquals(((TextView) view).getText()))) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                V found = find(((ViewGroup) view).getChildAt(i), type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void type(Activity activity, int id, String text) {
        View view = activity.findViewById(id);
        // The id may name the EditText itself or a container holding one, such as a text input
        // layout; then the first EditText inside it is used.
        EditText edit = view instanceof EditText ? (EditText) view : find(view, EditText.class, null);
        edit.setText(text);
        // Idling after typing lets posted work from text watchers run before the next step.
        AppLauncher.idle();
    }

    @Test
    public void zoneWithBarcodeEntryTriggerChecksIn() throws Exception {
        Activity home = AppLauncher.launch();
        // a new presence entry picks its zone from the zone list, which creates new zones
        Activity presence = AppLauncher.start(ItemDetailsActivity.createNewItemIntent(home, personal(db()).getId(),
                Item.Type.PRESENCE, false, false, true, false));
        presence.findViewById(R.id.zone_spinner).findViewById(R.id.slider).performClick();
        Activity zoneList = AppLauncher.next(presence);
        assertEquals(ZoneListActivity.class, zoneList.getClass());
        menu(zoneList, R.string.action_new);
        Activity zoneForm = AppLauncher.next(zoneList);
        assertEquals(ZoneDetailsActivity.class, zoneForm.getClass());
        type(zoneForm, R.id.nameText, "Office");
        type(zoneForm, R.id.numberText, "42");

        // Tapping the entry trigger row opens the trigger list for this zone's entry action.
        zoneForm.findViewById(R.id.entryTriggerRow).performClick();
        Activity triggers = AppLauncher.next(zoneForm);
        assertEquals(ZoneTriggerListActivity.class, triggers.getClass());
        menu(triggers, R.string.action_new);
        Activity triggerForm = AppLauncher.next(triggers);
        assertEquals(ZoneTriggerDetailsActivity.class, triggerForm.getClass());
        type(triggerForm, R.id.nameText, "Door");
        triggerForm.findViewById(R.id.barcodeIdRow).performClick();
        // The barcode row starts the barcode screen for a result, which is answered here with a
        // typed code.
        forResult(triggerForm, typeBarcode("DOOR-1"));
        menu(triggerForm, R.string.action_accept);
        assertTrue(triggerForm.isFinishing());

        menu(zoneForm, R.string.action_accept);
        assertTrue(zoneForm.isFinishing());

        DaoSession db = db();
        List<Zone> zones = db.getZoneDao().loadAll();
        // Exactly one zone is stored, not deleted, and its single trigger keeps the typed code and
        // the entry action of the row it was created under.
        assertEquals(1, zones.size());
        Zone zone = zones.get(0);
        assertEquals("Office", zone.getName());
        assertFalse(zone.getDeleted());
        List<ZoneTrigger> zoneTriggers = zone.getTriggers();
        assertEquals(1, zoneTriggers.size());
        assertEquals("DOOR-1", zoneTriggers.get(0).getBarcodeId());
        assertEquals(ZoneTrigger.Action.ENTRY, zoneTriggers.get(0).getActionEnum());

        // firing: the trigger screen scans the code and checks in to the zone
        Activity fire = AppLauncher.start(new Intent(home, ZoneTriggerActivity.class));
        forResult(fire, typeBarcode("DOOR-1"));
        // Items are matched by zone id; one presence item means the code checked in once.
        List<Item> checkedIn = db.getItemDao().queryBuilder().where(ItemDao.Properties.ZoneId.eq(zone.getId())).list();
        assertEquals(1, checkedIn.size());
        assertEquals(Item.Type.PRESENCE, checkedIn.get(0).getTypeEnum());
    }

    @Test
    @Config(shadows = ShadowBluetoothLePackageManager.class)
    public void beaconEntryTriggerChecksInAndOut() throws Exception {
        Activity home = AppLauncher.launch();
        // Beacon support is switched on in the preferences before the zone and trigger forms open.
        AbaClikApplicationModule.getAbaCliKPreferenceManagerInstance(context).putBoolean(R.string.pref_key_enable_beacons, true);
        Activity zoneForm = AppLauncher.start(ZoneDetailsActivity.getCreateIntent(home));
        type(zoneForm, R.id.nameText, "Office");
        type(zoneForm, R.id.numberText, "42");
        zoneForm.findViewById(R.id.entryTriggerRow).performClick();
        Activity triggers = AppLauncher.next(zoneForm);
        menu(triggers, R.string.action_new);
        Activity triggerForm = AppLauncher.next(triggers);
        type(triggerForm, R.id.nameText, "Hall");
        Spinner types = triggerForm.findViewById(R.id.typeSpinner);
        types.setSelection(types.getCount() - 1); // beacon, the last type offered
        // Idling lets the form react to the new type selection before the beacon fields are typed
        // into.
        AppLauncher.idle();
        type(triggerForm, R.id.beaconUniqueId, "2f234454-cf6d-4a0f-adf2-f4911ba9ffa6");
        type(triggerForm, R.id.beaconMajorNumber, "1");
        type(triggerForm, R.id.beaconMinorNumber, "2");
        menu(triggerForm, R.string.action_accept);
        assertTrue(triggerForm.isFinishing());
        menu(zoneForm, R.string.action_accept);
        // The id of the only stored zone, used to find that zone's open time spans.
        long zoneId = db().getZoneDao().loadAll().get(0).getId();

        // the scanner reports the monitored region entered, then left
        BeaconManager beacons = BeaconManager.getInstanceForApplication(context);
        // The first monitored region is taken; its first and third identifiers must be the typed
        // UUID and minor number.
        Region region = beacons.getMonitoredRegions().iterator().next();
        assertEquals("2f234454-cf6d-4a0f-adf2-f4911ba9ffa6", region.getId1().toString());
        assertEquals(2, region.getId3().toInt());
        // Open spans are those without an end whose item belongs to the zone, found through a join
        // from the span's item id.
        Supplier<List<TimeSpan>> open = () -> {
            QueryBuilder<TimeSpan> spans = db().getTimeSpanDao().queryBuilder().where(TimeSpanDao.Properties.End.isNull());
            spans.join(TimeSpanDao.Properties.ItemId, Item.class).where(ItemDao.Properties.ZoneId.eq(zoneId));
            return spans.list();
        };
        // Every monitoring notifier is told of the entry, the way the beacon library reports it.
        for (MonitorNotifier notifier : beacons.getMonitoringNotifiers()) {
            notifier.didEnterRegion(region);
        }
        // Entering opens exactly one span; leaving must close it, so that none is left open.
        assertEquals(1, open.get().size());
        for (MonitorNotifier notifier : beacons.getMonitoringNotifiers()) {
            notifier.didExitRegion(region);
        }
        assertTrue(open.get().isEmpty());
    }

    @Test
    public void pauseAndStopBarcodesAreStored() throws Exception {
        Activity home = AppLauncher.launch();
        Activity prefs = AppLauncher.start(new Intent(home, BarcodePreferencesActivity.class));
        prefs.findViewById(R.id.barcodeForPauseSlider).performClick();
        // The pause code and then the stop code are each typed on a barcode screen that was
        // started for a result.
        forResult(prefs, typeBarcode("PAUSE-7"));
        prefs.findViewById(R.id.barcodeForStopSlider).performClick();
        forResult(prefs, typeBarcode("STOP-7"));
        assertEquals("PAUSE-7", ((TextView) prefs.findViewById(R.id.barcodeForPause)).getText().toString());
        // Pausing through instrumentation runs the screen's onPause; the stored preferences are
        // checked only after that.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(prefs);

        AbaCliKPreferenceManager preferences = AbaClikApplicationModule.getAbaCliKPreferenceManagerInstance(context);
        assertEquals("PAUSE-7", preferences.getString(R.string.pref_key_barcode_for_pause, null));
        assertEquals("STOP-7", preferences.getString(R.string.pref_key_barcode_for_stop, null));
        // A new instance of the screen must show the stored stop code, read back from the
        // preferences.
        Activity again = AppLauncher.start(new Intent(home, BarcodePreferencesActivity.class));
        assertEquals("STOP-7", ((TextView) again.findViewById(R.id.barcodeForStop)).getText().toString());
    }

    /** A data zip as the import reads it: the JSON first, then the attachment files. */
    private File dataZip(Item.Status itemStatus) throws Exception {
        // The built-in personal account is named by its global id and type. The same JSON object
        // serves as the account list entry, the zone's account and the item's account.
        AbaCliKAccount personal = AbaCliKAccountManager.BUILTIN_ACCOUNT_PERSONAL;
        String account = "{\"globalId\":\"" + personal.getGlobalId() + "\",\"type\":" + personal.getType() + "}";
        // One zone with one entry barcode trigger, and one expense item. The item's status comes
        // from the parameter, and its single attachment names the zip's second entry.
        String json = "{\"accounts\":[" + account + "],\"enumerators\":[],\"paymentMedia\":[],"
                + "\"zones\":[{\"account\":" + account + ",\"number\":\"7\",\"name\":\"Warehouse\",\"enabled\":true,"
                + "\"triggers\":[{\"name\":\"Gate\",\"enabled\":true,\"barcodeId\":\"W-7\",\"type\":" + ZoneTrigger.Type.BARCODE.id
                + ",\"action\":" + ZoneTrigger.Action.ENTRY.id + "}]}],"
                + "\"items\":[{\"account\":" + account + ",\"remoteId\":\"imp-1\",\"type\":" + Item.Type.EXPENSE.id
                + ",\"status\":" + itemStatus.id + ",\"date\":1700000000000,\"amount\":1250,\"currency\":\"CHF\","
                + "\"comment\":\"Taxi\",\"attachments\":[{\"file\":\"receipt-1.png\",\"mimeType\":\"image/png\",\"addedAt\":1700000000000}]}]}";
        // Written into the cache directory as export.zip, replacing the file on every call.
        File zip = new File(context.getCacheDir(), "export.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            // The JSON entry comes first and the attachment file after it, the order the import
            // reads them in.
            out.putNextEntry(new ZipEntry("data.json"));
            out.write(json.getBytes(StandardCharsets.UTF_8));
            out.putNextEntry(new ZipEntry("receipt-1.png"));
            // Four bytes form the attachment's content; the import needs only a file under the
            // named entry.
            out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G'});
            out.closeEntry();
        }
        return zip;
    }

    /** Runs the services the app started, as the host runs a manifest's services. */
    @SuppressWarnings("unchecked")
    private void runStartedServices() throws Exception {
        Intent started;
        // Takes started services off the queue until it is empty, so services started while
        // earlier ones run are picked up by the same loop.
        while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            // Each started intent must name a component; its class name is loaded as the service
            // type.
            Class<? extends Service> type = (Class<? extends Service>) Class.forName(started.getComponent().getClassName());
            // Each service is created and given one start command with flags 0 and start id 1.
            Robolectric.buildService(type, started).create().startCommand(0, 1);
        }
    }

    private static void await(String what, BooleanSupplier condition) throws InterruptedException {
        // At most 600 checks, 50 ms apart, about 30 s, idling the main looper between them; the
        // final check decides the assertion.
        for (int i = 0; i < 600 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            AppLauncher.idle();
        }
        assertTrue("timed out waiting for " + what, condition.getAsBoolean());
    }

    @Test
    public void importDataZip() throws Exception {
        AppLauncher.launch();
        Intent share = new Intent(Intent.ACTION_SEND).setType("application/zip")
                .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(dataZip(Item.Status.CREATED)))
                .setComponent(new ComponentName(context, DataImportActivity.class));
        Activity wizard = AppLauncher.start(share);
        ViewPager pager = wizard.findViewById(R.id.wizard);
        // The wizard reaches page 1, the account page, by itself; the switch must also exist
        // before it can be checked.
        await("account page", () -> pager.getCurrentItem() == 1 && wizard.findViewById(R.id.accountSwitch) != null);
        ((Switch) wizard.findViewById(R.id.accountSwitch)).setChecked(true);
        wizard.findViewById(R.id.buttonContinue).performClick();
        // Skip while the sync page shows, before the looper hands on the sync's result (which starts the import itself)
        wizard.findViewById(R.id.buttonSkip).performClick();
        // Waiting for any page from 4 on and then asserting exactly 4 tells the end page apart
        // from the later warning page, 5.
        await("end page", () -> pager.getCurrentItem() >= 4);
        assertEquals(4, pager.getCurrentItem());

        DaoSession db = db();
        // unique returns the single Warehouse zone, whose trigger came from the JSON.
        Zone zone = db.getZoneDao().queryBuilder().where(ZoneDao.Properties.Name.eq("Warehouse")).unique();
        assertEquals("W-7", zone.getTriggers().get(0).getBarcodeId());
        Item item = db.getItemDao().queryBuilder().where(ItemDao.Properties.RemoteId.eq("imp-1")).unique();
        assertEquals("Taxi", item.getComment());
        // The item is stored under the built-in personal account that the JSON names.
        assertEquals(AbaCliKAccountManager.BUILTIN_ACCOUNT_PERSONAL.getGlobalId(), item.getAccount().getGlobalId());
        // The zip's second entry became the item's one attachment.
        assertEquals(1, item.getAttachments().size());
    }

    /** A document of the personal account with a photo and a PDF attached. */
    private Item documentWithAttachments() throws Exception {
        DaoSession db = db();
        AbaCliKAccount personal = personal(db);
        Item item = new Item();
        item.setAccount(personal);
        item.setTypeEnum(Item.Type.DOCUMENTS_ONLY);
        item.setStatus(Item.Status.CREATED.id);
        item.setDate(new Date());
        item.setComment("Lease");
        // Inserting first gives the item its id, which the attachment rows below refer to.
        db.getItemDao().insert(item);
        FileStore files = new FileStore(context);
        // A blank 40 by 30 bitmap is compressed to PNG in the attachment store, and a short PDF
        // text is written as ASCII beside it.
        Bitmap photo = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(files.getAttachmentFile("photo.png"))) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Files.write(files.getAttachmentFile("lease.pdf").toPath(), "%PDF-1.4\n%%EOF\n".getBytes(StandardCharsets.US_ASCII));
        // Each pair is a file name and its MIME type; the document id is set to the file name.
        for (String[] file : new String[][] {{"photo.png", "image/png"}, {"lease.pdf", "application/pdf"}}) {
            Attachment attachment = new Attachment();
            attachment.setFile(file[0]);
            attachment.setMimeType(file[1]);
            attachment.setType(Attachment.Type.GENERIC.id);
            attachment.setDocumentId(file[0]);
            attachment.setAddedAt(new Date());
            attachment.setItemId(item.getId());
            db.getAttachmentDao().insert(attachment);
        }
        return item;
    }

    /** Taps the attachment card that shows the given attachment file. */
    private static void openAttachment(Activity details, String file) {
        // Only cards currently attached as child views are searched, so a card that is not laid
        // out is not found.
        RecyclerView cards = find(details.findViewById(R.id.attachments), RecyclerView.class, null);
        for (int i = 0; i < cards.getChildCount(); i++) {
            RecyclerView.ViewHolder holder = cards.getChildViewHolder(cards.getChildAt(i));
            // Holders of other kinds are skipped; the match is on the attachment's file name.
            if (holder instanceof AttachmentsAdapter.AttachmentViewHolder
                    && file.equals(((AttachmentsAdapter.AttachmentViewHolder) holder).getItem().getFile())) {
                // The tap goes to the card's attachment panel.
                holder.itemView.findViewById(R.id.attachment_panel).performClick();
                return;
            }
        }
        throw new AssertionError("no attachment card for " + file);
    }

    @Test
    public void viewPhotoAndPdf() throws Exception {
        Activity home = AppLauncher.launch();
        Item item = documentWithAttachments();
        // The edit screen for the stored item lists its attachments as cards.
        Activity details = AppLauncher.start(ItemDetailsActivity.createEditIntent(home, item));

        openAttachment(details, "photo.png");
        // The photo opens inside the app in AttachmentViewActivity, whose image view must hold a
        // drawable.
        Activity viewer = AppLauncher.next(details);
        assertEquals(AttachmentViewActivity.class, viewer.getClass());
        ImageView image = viewer.findViewById(R.id.attachmentView);
        assertNotNull(image.getDrawable());

        openAttachment(details, "lease.pdf");
        // The PDF goes out as a view intent whose last path segment is the file name; the read
        // grant flag lets the receiving viewer open the URI.
        Intent pdf = shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, pdf.getAction());
        assertEquals("application/pdf", pdf.getType());
        assertEquals("lease.pdf", pdf.getData().getLastPathSegment());
        assertTrue((pdf.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void importReceiptFromCaptureApp() throws Exception {
        AppLauncher.launch();
        File page = new File(context.getCacheDir(), "page-1.jpg");
        // A 20 by 40 bitmap written as JPEG is the scanned page.
        Bitmap scan = Bitmap.createBitmap(20, 40, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(page)) {
            scan.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The text extra holds the capture app's document JSON: the vendor, the receipt's date,
        // time, total and currency, and one page whose file is given as the stream extra.
        Intent send = new Intent(Intent.ACTION_SEND).setType("application/vnd.ch.abacus.android.abacapture.document")
                .putExtra(Intent.EXTRA_TEXT, "{\"uniqueId\":\"d-1\",\"vendor\":{\"name\":\"Migros\",\"zipCode\":\"8000\",\"city\":\"Zürich\"},"
                        + "\"receipt\":{\"date\":\"31.03.2020\",\"time\":\"14:05\",\"total\":\"1'234.50\",\"currency\":\"chf\"},"
                        + "\"pages\":[{\"uniqueId\":\"p-1\",\"contentType\":\"image/jpeg\"}]}")
                .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(page));
        // The receiving activity is resolved from the app's manifest for this MIME type, so the
        // test fails if no activity declares it.
        ResolveInfo receiver = context.getPackageManager().resolveActivity(send, 0);
        assertNotNull("nothing receives the capture app's document", receiver);
        Activity importer = AppLauncher.start(send.setClassName(context, receiver.activityInfo.name));
        // The importer finishes at once after storing the item.
        assertTrue(importer.isFinishing());

        DaoSession db = db();
        // The comment is composed from the vendor's name, zip code and city; the lowercase
        // currency is stored in upper case.
        Item item = db.getItemDao().queryBuilder().where(ItemDao.Properties.Comment.eq("Migros, 8000 Zürich")).unique();
        assertEquals(Item.Type.EXPENSE, item.getTypeEnum());
        assertEquals("CHF", item.getCurrency());
        assertEquals(new GregorianCalendar(2020, Calendar.MARCH, 31, 14, 5).getTime(), item.getDate());
        // The page is attached by a started service, which runStartedServices runs here; the
        // attachment appears only after that, hence the wait.
        runStartedServices();
        await("attached page", () -> !db().getItemDao().load(item.getId()).getAttachments().isEmpty());
        // The importer also started the details screen, passing the new item's id.
        Intent review = shadowOf(importer).getNextStartedActivity();
        assertEquals(item.getId(), review.getSerializableExtra(ItemDetailsActivity.EXTRA_ITEM_ID));
    }
    private static String dialogMessage() {
        // The latest alert dialog shown; its message text is returned for the contains checks.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull("no message shown", dialog);
        return shadowOf(dialog).getMessage().toString();
    }

    @Test
    public void zoneAndTriggerFormsRejectMissingAndDuplicateValues() throws Exception {
        Activity home = AppLauncher.launch();
        // Accepting an empty zone form keeps it open and shows a dialog that names both the
        // missing name and the missing number; nothing is stored.
        Activity empty = AppLauncher.start(ZoneDetailsActivity.getCreateIntent(home));
        menu(empty, R.string.action_accept);
        assertFalse(empty.isFinishing());
        assertTrue(dialogMessage().contains(empty.getString(R.string.validation_error_missing_zone_name)));
        assertTrue(dialogMessage().contains(empty.getString(R.string.validation_error_missing_zone_number)));
        assertTrue(db().getZoneDao().loadAll().isEmpty());

        Activity first = AppLauncher.start(ZoneDetailsActivity.getCreateIntent(home));
        type(first, R.id.nameText, "Office");
        type(first, R.id.numberText, "42");
        menu(first, R.string.action_accept);
        assertTrue(first.isFinishing());
        // A second zone that reuses number 42 is refused as a duplicate even though its name
        // differs.
        Activity second = AppLauncher.start(ZoneDetailsActivity.getCreateIntent(home));
        type(second, R.id.nameText, "Lab");
        type(second, R.id.numberText, "42");
        menu(second, R.string.action_accept);
        assertFalse(second.isFinishing());
        assertTrue(dialogMessage().contains(second.getString(R.string.validation_error_existing_zone_number)));

        long zoneId = db().getZoneDao().loadAll().get(0).getId();
        // A trigger for the stored zone's entry action that has a name but no barcode is refused
        // and not stored.
        Activity trigger = AppLauncher.start(ZoneTriggerDetailsActivity.getCreateIntent(home, zoneId, ZoneTrigger.Action.ENTRY.id));
        type(trigger, R.id.nameText, "Door");
        menu(trigger, R.string.action_accept);
        assertFalse(trigger.isFinishing());
        assertTrue(dialogMessage().contains(trigger.getString(R.string.validation_error_missing_barcode)));
        assertTrue(db().getZoneTriggerDao().loadAll().isEmpty());
    }

    @Test
    public void nfcTriggerFormRejectsUnscannedTag() throws Exception {
        // a device with NFC, where the form offers NFC triggers
        shadowOf(context.getPackageManager()).setSystemFeature(android.content.pm.PackageManager.FEATURE_NFC, true);
        Activity home = AppLauncher.launch();
        Activity zone = AppLauncher.start(ZoneDetailsActivity.getCreateIntent(home));
        type(zone, R.id.nameText, "Office");
        type(zone, R.id.numberText, "42");
        menu(zone, R.string.action_accept);
        long zoneId = db().getZoneDao().loadAll().get(0).getId();

        // an NFC trigger saved before any tag was scanned
        Activity trigger = AppLauncher.start(ZoneTriggerDetailsActivity.getCreateIntent(home, zoneId, ZoneTrigger.Action.ENTRY.id));
        type(trigger, R.id.nameText, "Door");
        Spinner types = trigger.findViewById(R.id.typeSpinner);
        // The NFC position is found by identity against the enum constant, which expects the
        // spinner's items to be the type constants themselves.
        for (int i = 0; i < types.getCount(); i++) {
            if (types.getItemAtPosition(i) == ZoneTrigger.Type.NFC) {
                types.setSelection(i);
            }
        }
        AppLauncher.idle();
        assertEquals(ZoneTrigger.Type.NFC, types.getSelectedItem());
        menu(trigger, R.string.action_accept);
        assertFalse(trigger.isFinishing());
        // The expected message is the missing-field text filled in with the NFC type's label.
        assertTrue(dialogMessage().contains(trigger.getString(R.string.validation_error_missing_field,
                trigger.getString(R.string.zone_trigger_type_nfc))));
        assertTrue(db().getZoneTriggerDao().loadAll().isEmpty());
    }

    @Test
    public void zoneTimeWithItsLastDigitTakenBackWaitsForTheNextDigit() throws Exception {
        Activity home = AppLauncher.launch();
        ActivityController<ZoneDetailsActivity> zone =
                Robolectric.buildActivity(ZoneDetailsActivity.class, ZoneDetailsActivity.getCreateIntent(home)).setup();
        type(zone.get(), R.id.nameText, "Office");
        type(zone.get(), R.id.numberText, "42");
        // the minimum stay 08:35 typed, its last digit taken back at once and 7 typed instead
        zone.get().findViewById(R.id.minimumTimeRow).performClick();
        AppLauncher.idle();
        android.app.Dialog time = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // The digit buttons are found by their labels on the dialog's window; the four taps give
        // 0835.
        for (String digit : new String[] {"0", "8", "3", "5"}) {
            find(time.getWindow().getDecorView(), Button.class, digit).performClick();
        }
        // Clear takes back the last digit, leaving 083; after a second of looper time the dialog
        // is still showing, waiting for the next digit.
        time.findViewById(R.id.clearButton).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertTrue(time.isShowing());
        // Typing 7 makes 0837, that is 08:37.
        find(time.getWindow().getDecorView(), Button.class, "7").performClick();
        // the screen is left before the dialog closes (its state saved), then opened again
        zone.pause().stop().saveInstanceState(new android.os.Bundle());
        // A second of looper time runs after the state is saved; then the form is restarted and
        // resumed.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        zone.restart().resume();
        AppLauncher.idle();
        menu(zone.get(), R.string.action_accept);
        // 08:37 is 8 × 60 + 37 = 517 minutes, stored as 31,020,000 ms in the zone's minimum
        // duration.
        assertEquals(Long.valueOf(TimeUnit.MINUTES.toMillis(8 * 60 + 37)), db().getZoneDao().loadAll().get(0).getMinDuration());
    }

    @Test
    public void sharedBarcodeTogglesEntryAndExitAndDropsTooShortStays() throws Exception {
        Activity home = AppLauncher.launch();
        DaoSession db = db();
        Zone zone = new Zone();
        zone.setAccount(personal(db));
        zone.setName("Lab");
        zone.setNumber("9");
        zone.setEnabled(true);
        // The minimum stay is 30 minutes and the maximum 12 hours.
        zone.setMinDuration(TimeUnit.MINUTES.toMillis(30));
        zone.setMaxDuration(TimeUnit.HOURS.toMillis(12));
        db.getZoneDao().insert(zone);
        // One barcode trigger per action value, all with the same code GATE, so a single code
        // serves for both entry and exit.
        for (ZoneTrigger.Action action : ZoneTrigger.Action.values()) {
            ZoneTrigger trigger = new ZoneTrigger();
            trigger.setZoneId(zone.getId());
            trigger.setName("Gate " + action);
            trigger.setTypeEnum(ZoneTrigger.Type.BARCODE);
            trigger.setAction(action.id);
            trigger.setBarcodeId("GATE");
            trigger.setEnabled(true);
            db.getZoneTriggerDao().insert(trigger);
        }

        // The first scan checks in, leaving one undeleted item for the zone.
        forResult(AppLauncher.start(new Intent(home, ZoneTriggerActivity.class)), typeBarcode("GATE"));
        assertEquals(1, db().getItemDao().queryBuilder().where(ItemDao.Properties.ZoneId.eq(zone.getId()),
                ItemDao.Properties.Deleted.eq(false)).list().size());
        forResult(AppLauncher.start(new Intent(home, ZoneTriggerActivity.class)), typeBarcode("GATE"));
        // the stay was shorter than the zone's minimum, so the exit drops it
        assertTrue(db().getItemDao().queryBuilder().where(ItemDao.Properties.ZoneId.eq(zone.getId()),
                ItemDao.Properties.Deleted.eq(false)).list().isEmpty());
    }

    @Test
    public void importSkipsUnsupportedItemsWithWarningAndFailsOnBrokenArchive() throws Exception {
        AppLauncher.launch();
        // The same archive as in importDataZip, but with the item flagged.
        Activity wizard = AppLauncher.start(new Intent(Intent.ACTION_SEND).setType("application/zip")
                .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(dataZip(Item.Status.FLAGGED)))
                .setComponent(new ComponentName(context, DataImportActivity.class)));
        ViewPager pager = wizard.findViewById(R.id.wizard);
        await("account page", () -> pager.getCurrentItem() == 1 && wizard.findViewById(R.id.accountSwitch) != null);
        ((Switch) wizard.findViewById(R.id.accountSwitch)).setChecked(true);
        wizard.findViewById(R.id.buttonContinue).performClick();
        wizard.findViewById(R.id.buttonSkip).performClick();
        // Waits for any page from 4 on; with the flagged item the wizard ends on page 5 instead of
        // the end page 4.
        await("warning page", () -> pager.getCurrentItem() >= 4);
        assertEquals(5, pager.getCurrentItem());
        // The flagged item is not stored, while the zone from the same archive is.
        assertTrue(db().getItemDao().queryBuilder().where(ItemDao.Properties.RemoteId.eq("imp-1")).list().isEmpty());
        assertEquals(1, db().getZoneDao().queryBuilder().where(ZoneDao.Properties.Name.eq("Warehouse")).list().size());

        File broken = new File(context.getCacheDir(), "broken.zip");
        // A plain text file under a zip name.
        Files.write(broken.toPath(), "not a zip".getBytes(StandardCharsets.US_ASCII));
        Activity failing = AppLauncher.start(new Intent(Intent.ACTION_SEND).setType("application/zip")
                .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(broken))
                .setComponent(new ComponentName(context, DataImportActivity.class)));
        ViewPager failingPager = failing.findViewById(R.id.wizard);
        // The broken archive moves the wizard straight from page 0 to the failure page, 6.
        await("failure page", () -> failingPager.getCurrentItem() != 0);
        assertEquals(6, failingPager.getCurrentItem());
    }

    /** A server account through the app's onboarding link, with an expense that has a photo and a PDF attached. */
    private Item serverExpense(LocalServers server) throws Exception {
        // The link's query carries the server's default account id and the onboarding code the
        // server gives for its default user.
        OnboardingActivity onboarding = (OnboardingActivity) AppLauncher.start(new Intent(context, OnboardingActivity.class)
                .putExtra(OnboardingExtra.LINK.key, Uri.parse("https://localhost/onboarding?amid=" + LocalServers.DEFAULT_AMID
                        + "&code=" + server.onboardingCode(LocalServers.DEFAULT_USER, LocalServers.DEFAULT_AMID))));
        onboarding.doStep1();
        // serverAccount returns null until the ABACUS account row exists.
        await("account", () -> serverAccount() != null);
        // The personal document with its photo and PDF is moved to the server account and turned
        // into an expense; modifiedLocally marks it as changed on the device.
        Item item = documentWithAttachments();
        item.setAccount(serverAccount());
        item.setTypeEnum(Item.Type.EXPENSE);
        item.setAmount(4200L);
        item.setQuantity(1000L);
        item.setModifiedLocally(true);
        item.setCurrency("CHF");
        db().getItemDao().update(item);
        return item;
    }

    private static AbaCliKAccount serverAccount() {
        // unique over the accounts of ABACUS type, so the callers expect a single server account.
        return db().getAbaCliKAccountDao().queryBuilder().where(AbaCliKAccountDao.Properties.Type.eq(AbaCliKAccount.Type.ABACUS.id)).unique();
    }

    /** Connects the server account, then sends its expense with a photo and a PDF from the expenses list. */
    private Item sendServerExpense(LocalServers server) throws Exception {
        // Trust is installed and the mock environment chosen before the app is launched and the
        // account connected.
        server.installTrust();
        AbaClikApplicationModule.getAbaCliKPreferenceManagerInstance(context).putString(R.string.pref_key_abasky_environment,
                context.getString(R.string.pref_value_abasky_environment_mock));
        AppLauncher.launch();
        Item item = serverExpense(server);
        // A second launch returns the home screen after onboarding; its expenses tile is then
        // found by tile id.
        Activity home = AppLauncher.launch();
        findTile(home.getWindow().getDecorView(), "{155A9844-740F-4C3C-86F2-19A95B32620D}").performClick();
        // "synchronize" flags the expense and uploads it; the upload has the server sign its attachments first
        menu(AppLauncher.next(home), R.string.action_synchronize);
        return item;
    }

    @Test
    public void serverSignsExpenseAttachmentsAsPdf() throws Exception {
        // The servers close when the try ends, after the inner finally block's wait.
        try (LocalServers server = LocalServers.start()) {
            try {
                Item item = sendServerExpense(server);
                Supplier<List<Attachment>> signed = () -> db().getAttachmentDao().queryBuilder().where(AttachmentDao.Properties.ItemId
                        .eq(item.getId()), AttachmentDao.Properties.Type.eq(Attachment.Type.SIGNED_PDF.id)).list();
                await("signed PDF", () -> signed.get().size() == 1);
                Attachment pdf = signed.get().get(0);
                assertEquals("application/pdf", pdf.getMimeType());
                // The signed PDF's file is a URL on the local signing server's storage, and the
                // server's snapshot lists the PDF's uploaded id as its only persisted file.
                assertTrue(pdf.getFile(), pdf.getFile().startsWith("https://localhost:5000/signing/v1beta3/storage/files/"));
                assertEquals("[\"" + pdf.getUploadedId() + "\"]", JsonParser.parseString(server.snapshotJson()).getAsJsonObject()
                        .getAsJsonObject("signing").get("persisted").toString());
            } finally {
                // Syncs that are still running are waited out before the servers close.
                waitForSyncs();
            }
        }
    }

    @Test
    public void expenseStaysOnDeviceWhenSigningServiceIsDown() throws Exception {
        LocalServers.Options options = new LocalServers.Options();
        options.signingPort = LocalServers.SIGNING_PORT + 1; // nothing answers where the app's signing client calls
        try (LocalServers server = LocalServers.start(options)) {
            try {
                Item item = sendServerExpense(server);
                // the error is saved, then the item is set back for the user to send again, without a signed PDF
                await("upload failure", () -> String.valueOf(db().getItemDao().load(item.getId()).getValidationError())
                        .contains(context.getString(R.string.error_upload_failed))
                        && db().getItemDao().load(item.getId()).getStatusEnum() == Item.Status.CREATED);
                // No signed PDF attachment exists for the item.
                assertTrue(db().getAttachmentDao().queryBuilder().where(AttachmentDao.Properties.ItemId.eq(item.getId()),
                        AttachmentDao.Properties.Type.eq(Attachment.Type.SIGNED_PDF.id)).list().isEmpty());
            } finally {
                waitForSyncs();
            }
        }
    }

    private static View findTile(View view, String id) {
        // A view matches when its tag is a DashboardTile with the wanted id. Children are searched
        // depth-first, and the loop condition skips views that are not groups.
        if (view.getTag() instanceof DashboardTile && id.equals(((DashboardTile) view.getTag()).getId())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = findTile(((ViewGroup) view).getChildAt(i), id);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Lets the syncs the app started end before the next test gets a fresh app. */
    private static void waitForSyncs() throws Exception {
        java.lang.reflect.Field workers = AbacusSyncWorker.class.getDeclaredField("EXECUTOR");
        workers.setAccessible(true);
        ThreadPoolExecutor pool = (ThreadPoolExecutor) workers.get(null);
        // Waits for both running and queued tasks to be gone, and fails once await's time runs
        // out.
        await("syncs", () -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty());
    }

    @Test
    public void newZoneKeepsItsRowWhenTheFormIsRecreated() throws Exception {
        Activity home = AppLauncher.launch();
        ActivityController<ZoneDetailsActivity> zone =
                Robolectric.buildActivity(ZoneDetailsActivity.class, ZoneDetailsActivity.getCreateIntent(home)).setup();
        type(zone.get(), R.id.nameText, "Office");
        type(zone.get(), R.id.numberText, "42");
        // opening the triggers stores the new zone; the form is then recreated, e.g. on rotation
        zone.get().findViewById(R.id.entryTriggerRow).performClick();
        // Opening the triggers has already stored the zone; recreating the form must not lead to a
        // second row when the form is accepted.
        zone.recreate();
        AppLauncher.idle();
        menu(zone.get(), R.string.action_accept);
        assertEquals(1, db().getZoneDao().loadAll().size());
    }
}
