/*
 * Fills the database with reproducible sample data inside one transaction: it loads the existing
 * accounts, creates ten enumerators of each of four kinds, builds items for a run of past days,
 * then renders a few JPEG images and attaches copies of them to the items. A single Random seeded
 * with RANDOM_SEED makes every choice, so the data repeats only while the order and number of
 * draws stays the same. The anonymous Callable's progress and maxProgress fields are shared by
 * call and batchInsert: maxProgress grows before each phase and progress after it. Cancellation is
 * checked at every phase and ends the run with an Exception.
 */
package ch.abacus.android.abaclik2.test;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.Log;

import ch.abacus.android.abaclik2.data.AbaCliKAccount;
import ch.abacus.android.abaclik2.data.Attachment;
import ch.abacus.android.abaclik2.data.DaoSession;
import ch.abacus.android.abaclik2.data.Enumerator;
import ch.abacus.android.abaclik2.data.Item;
import ch.abacus.android.abaclik2.manager.AbaCliKAccountManager;
import ch.abacus.android.abaclik2.manager.ItemManager;
import ch.abacus.android.lib.util.CalendarUtils;
import ch.abacus.android.lib.util.android.MimeUtils;
import ch.abacus.android.lib.util.concurrent.TaskCallbacks;

import com.google.common.io.Files;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Currency;
import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.Callable;

import org.greenrobot.greendao.AbstractDao;

/**
 * Utility class for generating test data.
 */
public class TestData {

    /**
     * Tag passed to every Log.d call below.
     */
    public static final String TAG = TestData.class.getName();

    /**
     * The item loop steps back one day at a time while fewer than 66 days are covered or fewer
     * than 100 items exist, and stops early once 1000 items are reached. Example: if 66 days yield
     * only 90 items, it keeps adding days until the count reaches 100.
     */
    public static final int MIN_DAYS   = 22 * 3;
    public static final int MIN_ITEMS  = 100;
    public static final int MAX_ITEMS  = 1000;

    /** Max number of items per day (random) */
    public static final int MAX_ITEMS_PER_DAY = 5;

    /**
     * Default used by the shorter overload. It is both the number of images that get rendered and
     * the exclusive bound of nextInt, so each item gets 0 to 7 attachments.
     */
    public static final int MAX_ATTACHMENTS_PER_ITEM = 8;

    /** Fixed seed so that the generated data is reproducible */
    public static final long RANDOM_SEED = 430895240789L;

    /**
     * Generates test data using a pseudo-random generator with a fixed seed.<br><br>
     * DO NOT USE ANY OTHER RANDOM generator!
     *
     * @param daoSession the DAO-session
     * @param itemManager the item manager to use for persistence operations
     * @param accountManager the account manager to use for persistence operations
     * @param taskCallbacks used for progress updates
     * @throws Exception if there was an error or if {@link TaskCallbacks#isCancelled()} returns true at any
     * time during the execution of this method
     * @see #generateTestData(DaoSession, ItemManager, AbaCliKAccountManager, int, TaskCallbacks)
     */
    public static void generateTestData(final DaoSession daoSession,
                                        final ItemManager itemManager,
                                        final AbaCliKAccountManager accountManager,
                                        final TaskCallbacks taskCallbacks)
            throws Exception {
        // Same as the full overload with the default attachment cap.
        generateTestData(
                daoSession,
                itemManager,
                accountManager,
                MAX_ATTACHMENTS_PER_ITEM,
                taskCallbacks
        );
    }

    /**
     * <p>
     *   Generates test data using a pseudo-random generator with a fixed seed.<br><br>
     *   DO NOT USE ANY OTHER RANDOM generator!
     * </p>
     *
     * @param daoSession the DAO-session
     * @param itemManager the item manager to use for persistence operations
     * @param accountManager the account manager to use for persistence operations
     * @param maxAttachmentsPerItem The maximum number of attachments that should appear on an item. Adjust this
     *                              parameter if the duration of the test data generation should be faster.
     * @param taskCallbacks used for progress updates
     * @throws Exception if there was an error or if
     * {@link TaskCallbacks#isCancelled()} returns true at any time during the execution of this method
     */
    public static void generateTestData(
            final DaoSession daoSession,
            final ItemManager itemManager,
            final AbaCliKAccountManager accountManager,
            final int maxAttachmentsPerItem,
            final TaskCallbacks taskCallbacks)
            throws Exception {

        // callInTx runs the whole callable as one database transaction, so an exception thrown
        // anywhere inside, including a cancellation, keeps its inserts from being committed.
        daoSession.callInTx(new Callable<Void>() {

            // Progress counters shared between call and batchInsert. They live on the Callable so
            // that batchInsert can update them in place.
            int progress = 0;
            int maxProgress = 0;

            @Override
            public Void call() throws Exception {
                // Checked before any work, so a task that is already cancelled inserts nothing.
                if (taskCallbacks.isCancelled()) {
                    throw new Exception("Cancelled");
                }

                // A fresh generator with the fixed seed is made on each run. Adding, removing or
                // reordering any nextInt or nextBoolean call shifts every later value.
                Random randomGenerator = new Random(RANDOM_SEED);

                List<AbaCliKAccount> accounts = new ArrayList<>();
                List<Enumerator> expenseTypes = new ArrayList<>();
                List<Enumerator> activityTypes = new ArrayList<>();
                List<Enumerator> projects = new ArrayList<>();
                List<Enumerator> folders = new ArrayList<>();
                List<Item> items = new ArrayList<>();

                Log.d(TAG, "Loading accounts...");
                // At least one account is needed. Otherwise the first account pick that does not
                // return null calls nextInt(0) and throws IllegalArgumentException.
                accounts.addAll(accountManager.loadAll());

                Log.d(TAG, "Generating enumerators...");
                // Ten enumerators of each kind, labelled 0 to 9. This loop makes no random draws,
                // so it does not move the seeded sequence.
                for (int i = 0; i < 10; i++) {
                    if (taskCallbacks.isCancelled()) {
                        throw new Exception("Cancelled");
                    }

                    // Enumerators
                    Enumerator activityType = new Enumerator();
                    activityType.setType(Enumerator.Type.ACTIVITY_TYPE.id);
                    activityType.setLabel("TestType " + i);

                    Enumerator expenseType = new Enumerator();
                    expenseType.setType(Enumerator.Type.EXPENSE_TYPE.id);
                    expenseType.setLabel("TestCategory " + i);

                    Enumerator project = new Enumerator();
                    project.setType(Enumerator.Type.PROJECT.id);
                    project.setLabel("TestProject " + i);

                    Enumerator folder = new Enumerator();
                    folder.setType(Enumerator.Type.FOLDER.id);
                    folder.setLabel("TestFolder " + i);

                    expenseTypes.add(expenseType);
                    activityTypes.add(activityType);
                    projects.add(project);
                    folders.add(folder);
                }

                Log.d(TAG, "Persisting " + expenseTypes.size() + " categories...");
                // The enumerators are inserted before any item refers to them. Each batch adds 10
                // to maxProgress and then to progress.
                batchInsert(daoSession.getEnumeratorDao(), expenseTypes);

                Log.d(TAG, "Persisting " + activityTypes.size() + " activity types...");
                batchInsert(daoSession.getEnumeratorDao(), activityTypes);

                Log.d(TAG, "Persisting " + projects.size() + " projects...");
                batchInsert(daoSession.getEnumeratorDao(), projects);

                Log.d(TAG, "Persisting " + folders.size() + " folders...");
                batchInsert(daoSession.getEnumeratorDao(), folders);

                // Generate items
                Log.d(TAG, "Generating items...");
                // Types are taken by position within a day: the first item of a day gets types[0],
                // the second types[1], and so on, wrapping with the modulo.
                Item.Type[] types = Item.Type.values();
                Currency[] currencies = { Currency.getInstance("CHF"),
                                          Currency.getInstance("USD"),
                                          Currency.getInstance("EUR") };
                Calendar cal = CalendarUtils.getDayOfDate(new Date(), Calendar.getInstance());
                Item item;
                for (int daysCount = 0;
                     (daysCount < MIN_DAYS || items.size() < MIN_ITEMS) && items.size() < MAX_ITEMS;
                     daysCount++) {
                    // The calendar is moved back before use, so the first day that gets items is
                    // the day before today.
                    cal.add(Calendar.DAY_OF_MONTH, -1);
                    // From 0 to 4 items per day. A day with 0 items is skipped before deletedIndex
                    // is drawn, so it uses one draw instead of two.
                    int entriesPerDay = randomGenerator.nextInt(MAX_ITEMS_PER_DAY);
                    if (entriesPerDay == 0) {
                        continue;
                    }
                    // Each non-empty day has exactly one item flagged deleted. Example: with 3
                    // entries and deletedIndex 1, only the second item is deleted.
                    int deletedIndex = randomGenerator.nextInt(entriesPerDay);
                    for (int index = 0; index < entriesPerDay; index++) {
                        item = new Item();

                        if (taskCallbacks.isCancelled()) {
                            throw new Exception("Cancelled");
                        }

                        Item.Type type = types[index % types.length];
                        // Adds a random offset below 86,400,000 ms (24 hours) to the calendar's
                        // time.
                        item.setDate(new Date(cal.getTime().getTime() + randomGenerator.nextInt(24 * 3600 * 1000)));
                        // The remote id comes from UUID.randomUUID, not from the seeded generator,
                        // so it differs on every run.
                        item.setRemoteId(UUID.randomUUID().toString());
                        item.setTypeEnum(type);
                        item.setStatusEnum(Item.Status.CREATED);
                        // Each pick with allowNull true is null about half the time, and uses one
                        // draw for null or two for an element.
                        item.setAccount(TestUtils.getRandomElement(randomGenerator, true, accounts));
                        item.setExpenseType(TestUtils.getRandomElement(randomGenerator, true, expenseTypes));
                        item.setActivityType(TestUtils.getRandomElement(randomGenerator, true, activityTypes));
                        item.setProject(TestUtils.getRandomElement(randomGenerator, true, projects));
                        item.setFolder(TestUtils.getRandomElement(randomGenerator, true, folders));
                        item.setDeleted(index == deletedIndex);
                        Long amount = null;
                        Long quantity = null;
                        Long hourlyRate = null;
                        Currency currency = null;
                        // ACTIVITY: half the time it gets a quantity below 7,200,000 (two hours in
                        // ms) and an hourly rate below 100000, with no amount, and half of those
                        // get a currency. EXPENSE: amount and currency are each set independently
                        // half the time. Other types get neither.
                        switch (type) {
                        case ACTIVITY:
                            if (randomGenerator.nextBoolean()) {
                                quantity = (long) randomGenerator.nextInt(1000 * 60 * 60 * 2);
                                hourlyRate = (long) randomGenerator.nextInt(100000);
                                if (randomGenerator.nextBoolean()) {
                                    currency = currencies[randomGenerator.nextInt(3)];
                                }
                                item.setQuantity(quantity);
                                item.setHourlyRate(hourlyRate);
                                item.setAmount(null);
                                item.setCurrency((currency != null) ? currency.getCurrencyCode() : null);
                            }
                            break;
                        case EXPENSE:
                            if (randomGenerator.nextBoolean()) {
                                amount = (long) randomGenerator.nextInt(100000);
                            }
                            if (randomGenerator.nextBoolean()) {
                                currency = currencies[randomGenerator.nextInt(3)];
                            }
                            item.setAmount(amount);
                            item.setCurrency((currency != null) ? currency.getCurrencyCode() : null);
                            break;
                        default:
                            break;
                        }
                        // Produces comments such as "Test EXPENSE 1", numbered by position within
                        // the day.
                        item.setComment("Test " + type.name() + " " + index);
                        items.add(item);
                    }
                }

                Log.d(TAG, "Persisting " + items.size() + " items...");
                // The count can end a little above 1000, because the limit is only checked between
                // days and one day adds up to 4 items.
                batchInsert(daoSession.getItemDao(), items);

                Log.d(TAG, "Generating attachments...");
                // pre-generate attachment files
                List<File> attachmentFiles = new ArrayList<>(maxAttachmentsPerItem);
                File attachmentFile;
                for (int i = 0; i < maxAttachmentsPerItem; ++i) {
                    attachmentFile = itemManager.newAttachmentFile(".jpg");
                    // A 1024x786 black image with a red 512x512 square whose centre is at (512,
                    // 393), and the index drawn near that centre in 64-pixel black text.
                    Bitmap image = Bitmap.createBitmap(1024, 786, Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(image);
                    Paint paint = new Paint();
                    paint.setColor(Color.BLACK);
                    canvas.drawRect(0, 0, 1024, 786, paint);
                    paint = new Paint();
                    paint.setColor(Color.RED);
                    canvas.drawRect(256, 137, 768, 649, paint);
                    String s = Integer.toString(i);
                    float scaling = 1f;
                    paint = new Paint();
                    paint.setColor(Color.BLACK);
                    paint.setTextSize(64f);
                    Rect bounds = new Rect();
                    paint.getTextBounds(s, 0, s.length(), bounds);
                    canvas.drawText(
                            s,
                            512 - (bounds.width() / 2f) * scaling,
                            393 - (bounds.height() / 2f) * scaling,
                            paint
                    );
                    // The bitmap is recycled and the stream closed even if compress throws. The
                    // file joins the list only after compress returns.
                    FileOutputStream outStream = new FileOutputStream(attachmentFile);
                    try {
                        // JPEG quality 50.
                        image.compress(Bitmap.CompressFormat.JPEG, 50, outStream);
                        attachmentFiles.add(attachmentFile);
                    } finally {
                        image.recycle();
                        outStream.close();
                    }
                }

                // Adds one step per item to maxProgress, but only when attachments are generated.
                taskCallbacks.notifyProgressChanged(progress, maxProgress += (maxAttachmentsPerItem > 0) ? items.size() : 0);

                // persist attachment files
                if (maxAttachmentsPerItem > 0) {
                    // The loop runs only for a positive cap, since nextInt would throw for a bound
                    // of 0 or less. Here n is below maxAttachmentsPerItem, so
                    // attachmentFiles.get(i) stays within the rendered images.
                    for (Item it : items) {
                        for (int i = 0, n = randomGenerator.nextInt(maxAttachmentsPerItem);
                                i < n;
                                ++i) {
                            if (taskCallbacks.isCancelled()) {
                                throw new Exception("Cancelled");
                            }

                            attachmentFile = attachmentFiles.get(i);
                            File attachmentFile2 = itemManager.newAttachmentFile(".jpg");
                            // Every attachment gets its own copy of the file, so no two
                            // attachments share one file.
                            Files.copy(attachmentFile, attachmentFile2);

                            Attachment a = new Attachment();
                            a.setItem(it);
                            a.setDocumentId(UUID.randomUUID().toString());
                            a.setAddedAt(new Date(System.currentTimeMillis()));
                            // The MIME type is derived from the file's URL, which ends in ".jpg".
                            a.setMimeType(MimeUtils.getMimeTypeFromUrl(attachmentFile2.toURI().toURL().toString()));
                            a.setFile(attachmentFile2.getName());
                            a.setType(Attachment.Type.GENERIC.id);
                            // Inserted one at a time. Progress moves once per item, not per
                            // attachment.
                            daoSession.getAttachmentDao().insert(a);
                        }
                        taskCallbacks.notifyProgressChanged(++progress, maxProgress);
                    }
                }

                // When not cancelled, progress equals maxProgress here.
                Log.d(TAG, "FINISHED: " + progress + " / " + maxProgress);

                return null;
            }

            // Checks for cancellation, raises maxProgress by the list size, inserts each entity,
            // then advances progress by the same size. After the four enumerator batches both
            // counters stand at 40.
            private <T, K> void batchInsert(AbstractDao<T, K> dao, List<T> entities) throws Exception {
                if (taskCallbacks.isCancelled()) {
                    throw new Exception("Cancelled");
                }
                taskCallbacks.notifyProgressChanged(progress, maxProgress += entities.size());
                for (T entity : entities) {
                    dao.insert(entity);
                }
                taskCallbacks.notifyProgressChanged(progress += entities.size(), maxProgress);
            }

        });
    }

}
