package ch.abacus.android.abaclik2.manager;

import android.accounts.Account;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDoneException;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;
import android.webkit.MimeTypeMap;

import androidx.annotation.Nullable;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import ch.abacus.android.abaclik2.Config;
import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.activity.activity.ItemPropertyComponentAdapter;
import ch.abacus.android.abaclik2.activity.activity.LabelledEnumerator;
import ch.abacus.android.abaclik2.activity.base.ListActivity;
import ch.abacus.android.abaclik2.activity.item.ItemFilterListActivity;
import ch.abacus.android.abaclik2.activity.item.ItemValues;
import ch.abacus.android.abaclik2.activity.item.filter.EnumeratorFilter;
import ch.abacus.android.abaclik2.activity.item.filter.ItemFilter;
import ch.abacus.android.abaclik2.activity.item.filter.ItemFilterEntry;
import ch.abacus.android.abaclik2.activity.signature.SignatureDetailsActivity;
import ch.abacus.android.abaclik2.api.ValidationResult;
import ch.abacus.android.abaclik2.api.clik.ApiHelper;
import ch.abacus.android.abaclik2.data.AbaCliKAccount;
import ch.abacus.android.abaclik2.data.AbaCliKAccountDao;
import ch.abacus.android.abaclik2.data.Attachment;
import ch.abacus.android.abaclik2.data.AttachmentDao;
import ch.abacus.android.abaclik2.data.DaoSession;
import ch.abacus.android.abaclik2.data.Enumerator;
import ch.abacus.android.abaclik2.data.EnumeratorCombinationConstraint;
import ch.abacus.android.abaclik2.data.EnumeratorCombinationConstraintDao;
import ch.abacus.android.abaclik2.data.EnumeratorCombinationConstraintExceptionDao;
import ch.abacus.android.abaclik2.data.EnumeratorDao;
import ch.abacus.android.abaclik2.data.GeoObject;
import ch.abacus.android.abaclik2.data.GeoObjectDao;
import ch.abacus.android.abaclik2.data.Item;
import ch.abacus.android.abaclik2.data.ItemDao;
import ch.abacus.android.abaclik2.data.ItemMetadata;
import ch.abacus.android.abaclik2.data.ItemMetadataDao;
import ch.abacus.android.abaclik2.data.ItemProperty;
import ch.abacus.android.abaclik2.data.ItemPropertyDao;
import ch.abacus.android.abaclik2.data.Link;
import ch.abacus.android.abaclik2.data.LinkDao;
import ch.abacus.android.abaclik2.data.MetaData;
import ch.abacus.android.abaclik2.data.MetaDataDao;
import ch.abacus.android.abaclik2.data.TimeSpan;
import ch.abacus.android.abaclik2.data.TimeSpanDao;
import ch.abacus.android.abaclik2.data.TripDay;
import ch.abacus.android.abaclik2.data.Zone;
import ch.abacus.android.abaclik2.data.ZoneDao;
import ch.abacus.android.abaclik2.data.ZoneTrigger;
import ch.abacus.android.abaclik2.persistence.ColumnOrder;
import ch.abacus.android.abaclik2.persistence.Convert;
import ch.abacus.android.abaclik2.persistence.FileStore;
import ch.abacus.android.abaclik2.persistence.Ordering;
import ch.abacus.android.abaclik2.persistence.conversion.TripExpenseCategoryHelper;
import ch.abacus.android.abaclik2.persistence.filter.Filter;
import ch.abacus.android.abaclik2.persistence.filter.FilterUtils;
import ch.abacus.android.abaclik2.persistence.filter.Group;
import ch.abacus.android.abaclik2.persistence.filter.internal.RawStatementBuilder;
import ch.abacus.android.abaclik2.persistence.greendao.GreenDaoUtils;
import ch.abacus.android.abaclik2.sync.AbacusAccountSync;
import ch.abacus.android.abaclik2.sync.ItemFileService;
import ch.abacus.android.abaclik2.sync.base.ExecutionContext;
import ch.abacus.android.abaclik2.sync.base.Step;
import ch.abacus.android.abaclik2.sync.base.SyncRequest;
import ch.abacus.android.abaclik2.sync.data.PaymentState;
import ch.abacus.android.abaclik2.util.ItemAction;
import ch.abacus.android.abaclik2.util.ItemActionUtils;
import ch.abacus.android.abaclik2.util.TripDateUtils;
import ch.abacus.android.abaclik2.util.UnionList;
import ch.abacus.android.abaclik2.viewmodel.Resources;
import ch.abacus.android.abainbox.util.UuidGenerator;
import ch.abacus.android.data.Unit;
import ch.abacus.android.lib.gson.GsonUtils;
import ch.abacus.android.lib.injection.ObjectGraphHolder;
import ch.abacus.android.lib.util.CurrencyUtils;
import ch.abacus.android.lib.util.Objects2;
import ch.abacus.android.lib.util.PatternUtils;
import ch.abacus.android.lib.util.StringUtils;
import ch.abacus.android.lib.util.android.Action;
import ch.abacus.android.lib.util.android.LazyCursorList;
import ch.abacus.android.lib.util.android.MimeUtils;
import ch.abacus.android.lib.viewmodel.conversion.Converter;
import ch.abacus.android.lib.viewmodel.conversion.numeric.FixedPointConverter;
import ch.abacus.android.lib.viewmodel.forms.PropertyDefinition;
import ch.abacus.android.message.LogMessage;
import ch.abacus.android.persistence.Order;
import ch.abacus.android.persistence.SQLiteUtils;
import ch.abacus.android.validation.PropertyConstraint;
import ch.abacus.api.gen.clik.v2_1.client.retrofit2.model.JSONSchema;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.Function;
import com.google.common.base.Optional;
import com.google.common.base.Predicate;
import com.google.common.base.Predicates;
import com.google.common.collect.Collections2;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Iterables;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import io.zerocopy.json.schema.JsonSchemaV7;
import io.zerocopy.json.validator.SchemaViolation;
import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.math.BigDecimal;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Currency;
import java.util.Date;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Pattern;

import javax.inject.Inject;
import javax.inject.Singleton;
import org.greenrobot.greendao.DaoException;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.query.CountQuery;
import org.greenrobot.greendao.query.DeleteQuery;
import org.greenrobot.greendao.query.Join;
import org.greenrobot.greendao.query.LazyList;
import org.greenrobot.greendao.query.Query;
import org.greenrobot.greendao.query.QueryBuilder;
import org.greenrobot.greendao.query.WhereCondition;
import org.springframework.util.Assert;

@Singleton
public class ItemManager {

    // =========================================================================
    // Logging

    private static final String TAG = ItemManager.class.getName();
    private static final boolean ENABLE_LINKING = false;

    // =========================================================================
    // Constants

    public static final CurrencyComparator CURRENCY_COMPARATOR = new CurrencyComparator();

    /**
     * Jackson type token that lets getValidationError read the stored JSON array back as a typed
     * list of SchemaViolation instead of generic maps.
     */
    private static final TypeReference<ArrayList<SchemaViolation>> VALIDATION_ERROR_LIST_TYPE = new TypeReference<ArrayList<SchemaViolation>>() {
    };

    /**
     * Pairs the JSON schema BOOLEAN type with Boolean.FALSE; no other schema type has an entry in
     * this immutable map.
     */
    private static final Map<JsonSchemaV7.Type, Object> TYPES_WITHOUT_NULLABLE_INPUT = ImmutableMap.of(JsonSchemaV7.Type.BOOLEAN, Boolean.FALSE);

    // =========================================================================
    // Fields

    private final Gson gson;
    /**
     * Configured in the constructor to leave out null fields; used only to write and read the
     * validation-error JSON kept on each item.
     */
    private ObjectMapper objectMapper;

    /**
     * Raw SQLite handle for hand-written statements such as counts, grouped queries, deletes and
     * constant expressions that the greenDAO query builder cannot express.
     */
    private final SupportSQLiteDatabase db;
    // database
    private final DaoSession daoSession;

    private final Context context;
    private final FileStore fileStore;
    private final ItemActionUtils itemActionUtils;
    private final AbaCliKPreferenceManager preferenceManager;
    private final AbaCliKAccountManager accountManager;
    private final AbaClikNotificationManager notificationManager;
    private final UuidGenerator uuidGenerator;

    /**
     * Built with null placeholders for account id and remote id; loadByRemoteId binds parameter 0
     * to the account id and parameter 1 to the remote id on a per-thread copy.
     */
    private final Query<Item> qByRemoteId;
    /**
     * Find an enumerator using the account and remote id.
     */
    private final Query<Enumerator> qEnumeratorByRemoteId;
    /**
     * Placeholders in the order account id, deleted flag, remote id, type; getEnumeratorByBarcode
     * binds them in exactly this order, putting the barcode into the remote-id slot.
     */
    private final Query<Enumerator> qEnumeratorByBarcode;
    /**
     * Single placeholder matched against the GlobalId column; getEnumeratorByGlobalId binds it.
     */
    private final Query<Enumerator> qEnumeratorByName;
    /**
     * Placeholders are account id, enumerator type and source id; it shares its conditions with
     * qDeleteLink so lookup and removal address the same link rows.
     */
    private final Query<Link> qLink;
    /**
     * Delete counterpart of qLink, bound with the same three values in unlinkEnumerator.
     */
    private final DeleteQuery<Link> qDeleteLink;

    /**
     * Open spans (start set, end null) of one item, parameter 0 being the item id;
     * getActiveTimeSpan reads it with unique(), so the code relies on at most one open span per
     * item.
     */
    private final Query<TimeSpan> qActiveTimeSpan;
    /**
     * Open spans of every activity item, found through an inner join on ItemId; the ACTIVITY type
     * value given at build time stays bound, so no parameter is set when it is run.
     */
    private final Query<TimeSpan> qGlobalActiveTimeSpansOfActvities;
    /**
     * Same as the activity query but for presence items.
     */
    private final Query<TimeSpan> qGlobalActiveTimeSpansOfPresences;
    /**
     * Activity variant with one extra condition, ItemId != parameter 0, so the spans of a single
     * item can be left out.
     */
    private final Query<TimeSpan> qGlobalActiveTimeSpansOfActivitiesOtherThan;
    /**
     * Span with the highest id for an item, so "latest" means most recently inserted, not the
     * latest start time.
     */
    private final Query<TimeSpan> qLatestTimeSpan;
    /**
     * Every span of one item, open or closed, with no ordering applied.
     */
    private final Query<TimeSpan> qTimeSpans;
    /**
     * Keyed by the stored duration-format preference value; filled in the constructor with the
     * hours-and-minutes and decimal-hours converters and consulted by getUnitConverter for hour
     * units.
     */
    private final Map<String, FixedPointConverter<CharSequence, Long>> durationConverters;
    /**
     * Pending sync requests per Android account. Merging and draining both happen in code that
     * runs on the main thread (posted runnables and change listeners), so the plain HashMap is not
     * shared across threads by these paths.
     */
    private final Map<Account, SyncRequest> delayedSyncRequests;
    /**
     * Drains delayedSyncRequests, but only once 30 seconds have passed since the previous burst;
     * earlier runs reschedule themselves.
     */
    private final Runnable delayedItemSyncRequestRunnable;
    /**
     * Wall-clock millis of the last burst; null until the first one, which the runnable treats as
     * 0 so that the very first run is never delayed.
     */
    private Long lastDelayedItemSyncRequest;
    private final ObjectGraphHolder objectGraphHolder;

    /**
     * The three defaults are rebuilt by updateResources from localized labels, and getUnit returns
     * these shared instances whenever no descriptive name is given.
     */
    private Unit defaultMoneyUnit;
    private Unit defaultHourUnit;
    private Unit defaultQuantityUnit;
    /**
     * A concurrent-map-backed set lets listeners be added or removed from any thread while the
     * main thread iterates it during delivery.
     */
    private final Set<ChangeListener> changeListeners;
    /**
     * Maps item id to the owner id holding its lock; every read and write synchronizes on this map
     * object.
     */
    protected final Map<Long, String> lockedItems;

    /**
     * Bound to the main looper, so change notifications and the delayed-sync work always run on
     * the main thread, never on the caller's thread.
     */
    private final Handler mainHandler;

    /**
     * Construction order matters: the default units are created before the prebuilt queries, and
     * the queries must exist before updateItemNotification runs, because it uses the activity span
     * query and getTotalTimeSpan.
     */
    @Inject
    public ItemManager(Context context, Gson gson, SupportSQLiteDatabase db, DaoSession daoSession, FileStore fileStore,
                       ItemActionUtils itemActionUtils, AbaCliKPreferenceManager preferenceManager, AbaCliKAccountManager accountManager,
                       AbaClikNotificationManager notificationManager, UuidGenerator uuidGenerator, ObjectGraphHolder objectGraphHolder) {
        this.objectMapper = new ObjectMapper();
        // Null fields are dropped when the validation errors are serialized, which keeps the JSON
        // stored on each item short.
        this.objectMapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);

        this.durationConverters = new HashMap<>();
        this.delayedSyncRequests = new HashMap<>();

        // Throttle: if under 30 seconds passed since the last burst, it reposts itself for the
        // remaining time; otherwise it sends every queued request at once.
        this.delayedItemSyncRequestRunnable = new Runnable() {
            @Override
            public void run() {
                // delayed item sync request, check if we're ready (30s between requests)
                long currentTime = System.currentTimeMillis();
                // Example: last burst at 100000 ms, now 112000 ms, elapsed 12000, so it waits
                // 30000 - 12000 = 18000 ms. With no previous burst the elapsed time equals the
                // current time, which is far above 30000, so the wait is 0.
                long sleepTime = Math.max(0, (30 * 1000) - (currentTime - (lastDelayedItemSyncRequest != null ? lastDelayedItemSyncRequest : 0)));
                if (sleepTime > 0) {
                    // Removing pending copies before reposting keeps at most one scheduled
                    // instance, however often the runnable was posted from listeners or
                    // requestDelayedSync.
                    mainHandler.removeCallbacks(this); // running and scheduled runnables shall be run only once!
                    if (mainHandler.postDelayed(this, sleepTime)) {
                        Log.i(TAG, "scheduled delayed sync");
                    } else {
                        Log.e(TAG, "failed to schedule sync request via handler");
                    }
                    return;
                }

                // initiate requests
                Log.i(TAG, "sync delay time reached");
                boolean first = true;
                // Each entry is removed from the map before its request is sent, so the map is
                // empty afterwards and every queued request goes out exactly once.
                for (Iterator<Map.Entry<Account, SyncRequest>> i = delayedSyncRequests.entrySet().iterator(); i.hasNext(); ) {
                    Map.Entry<Account, SyncRequest> e = i.next();
                    i.remove();
                    accountManager.requestSync(ItemManager.this.context, e.getValue());
                    // Only the first dispatched request sets the timestamp; when the map is
                    // already empty nothing is sent and the timestamp stays as it was.
                    if (first) {
                        lastDelayedItemSyncRequest = System.currentTimeMillis();
                        first = false;
                    }
                }
            }
        };

        // Listener set with identity provided by the listeners' own equals; duplicates are ignored
        // by the set.
        this.changeListeners = Collections.newSetFromMap(new ConcurrentHashMap<>());
        // Plain HashMap on purpose; thread safety comes from the synchronized(lockedItems) blocks
        // in the lock methods.
        this.lockedItems = new HashMap<>();

        this.context = context;
        this.gson = gson;
        this.db = db;
        this.daoSession = daoSession;
        this.fileStore = fileStore;
        this.itemActionUtils = itemActionUtils;
        this.preferenceManager = preferenceManager;
        this.accountManager = accountManager;
        this.notificationManager = notificationManager;
        this.uuidGenerator = uuidGenerator;
        this.objectGraphHolder = objectGraphHolder;

        // Handler for the main looper, created before any listener or notification code below can
        // post to it.
        this.mainHandler = new Handler(Looper.getMainLooper());

        // update resources
        this.updateResources();

        // default queries
        QueryBuilder<Item> qbByRemoteId = daoSession.getItemDao().queryBuilder();
        // greenDAO requires a value for each condition when the query is built; these nulls are
        // placeholders that callers replace with setParameter, indexed in the order the conditions
        // are added here.
        qbByRemoteId.where(ItemDao.Properties.AccountId.eq(null));
        qbByRemoteId.where(ItemDao.Properties.RemoteId.eq(null));
        this.qByRemoteId = qbByRemoteId.build();

        QueryBuilder<Enumerator> qbEnumByRemoteId = daoSession.getEnumeratorDao().queryBuilder();
        qbEnumByRemoteId.where(EnumeratorDao.Properties.AccountId.eq(null));
        qbEnumByRemoteId.where(EnumeratorDao.Properties.Type.eq(null));
        qbEnumByRemoteId.where(EnumeratorDao.Properties.RemoteId.eq(null));
        this.qEnumeratorByRemoteId = qbEnumByRemoteId.build();

        QueryBuilder<Enumerator> qbEnumByBarcode = daoSession.getEnumeratorDao().queryBuilder();
        qbEnumByBarcode.where(EnumeratorDao.Properties.AccountId.eq(null));
        // The order account, deleted, remote id, type must match the setParameter indices 0 to 3
        // used in getEnumeratorByBarcode.
        qbEnumByBarcode.where(EnumeratorDao.Properties.Deleted.eq(null));
        qbEnumByBarcode.where(EnumeratorDao.Properties.RemoteId.eq(null));
        qbEnumByBarcode.where(EnumeratorDao.Properties.Type.eq(null));
        this.qEnumeratorByBarcode = qbEnumByBarcode.build();

        QueryBuilder<Enumerator> qbEnumByName = daoSession.getEnumeratorDao().queryBuilder();
        // Only one condition, so index 0 is the global id.
        qbEnumByName.where(EnumeratorDao.Properties.GlobalId.eq(null));
        this.qEnumeratorByName = qbEnumByName.build();

        QueryBuilder<Link> qbLinkBySourceId = daoSession.getLinkDao().queryBuilder();
        qbLinkBySourceId.where(LinkDao.Properties.AccountId.eq(null));
        qbLinkBySourceId.where(LinkDao.Properties.Type.eq(null));
        qbLinkBySourceId.where(LinkDao.Properties.SourceId.eq(null));
        this.qLink = qbLinkBySourceId.build();

        QueryBuilder<Link> qbDeleteLinks = daoSession.getLinkDao().queryBuilder();
        qbDeleteLinks.where(LinkDao.Properties.AccountId.eq(null));
        qbDeleteLinks.where(LinkDao.Properties.Type.eq(null));
        qbDeleteLinks.where(LinkDao.Properties.SourceId.eq(null));
        this.qDeleteLink = qbDeleteLinks.buildDelete();

        QueryBuilder<TimeSpan> qbTimeSpan = daoSession.getTimeSpanDao().queryBuilder();
        // Parameter 0 is the item id; the start and end conditions have no values, so they take no
        // parameter slot.
        qbTimeSpan.where(TimeSpanDao.Properties.ItemId.eq(null));
        qbTimeSpan.where(TimeSpanDao.Properties.Start.isNotNull());
        qbTimeSpan.where(TimeSpanDao.Properties.End.isNull());
        this.qActiveTimeSpan = qbTimeSpan.build();

        // global active time spans of activities
        qbTimeSpan = daoSession.getTimeSpanDao().queryBuilder();
        qbTimeSpan.where(TimeSpanDao.Properties.Start.isNotNull());
        qbTimeSpan.where(TimeSpanDao.Properties.End.isNull());
        // The inner join ties each span to its item so the item type can be tested; spans whose
        // item row is missing are not returned.
        Join<TimeSpan, Item> activityJoin = qbTimeSpan.join(TimeSpanDao.Properties.ItemId, Item.class);
        activityJoin.where(ItemDao.Properties.Type.eq(Item.Type.ACTIVITY.id));
        this.qGlobalActiveTimeSpansOfActvities = qbTimeSpan.build();

        // global active time spans of presences
        qbTimeSpan = daoSession.getTimeSpanDao().queryBuilder();
        qbTimeSpan.where(TimeSpanDao.Properties.Start.isNotNull());
        qbTimeSpan.where(TimeSpanDao.Properties.End.isNull());
        Join<TimeSpan, Item> presenceJoin = qbTimeSpan.join(TimeSpanDao.Properties.ItemId, Item.class);
        presenceJoin.where(ItemDao.Properties.Type.eq(Item.Type.PRESENCE.id));
        this.qGlobalActiveTimeSpansOfPresences = qbTimeSpan.build();

        // global active time spans of activities, excluding a given item
        qbTimeSpan = daoSession.getTimeSpanDao().queryBuilder();
        qbTimeSpan.where(TimeSpanDao.Properties.Start.isNotNull());
        qbTimeSpan.where(TimeSpanDao.Properties.End.isNull());
        // ItemId != parameter 0 removes one item's spans; getActiveTimeSpansOtherThan binds that
        // id before listing.
        qbTimeSpan.where(TimeSpanDao.Properties.ItemId.notEq(null));
        Join<TimeSpan, Item> otherJoin = qbTimeSpan.join(TimeSpanDao.Properties.ItemId, Item.class);
        otherJoin.where(ItemDao.Properties.Type.eq(Item.Type.ACTIVITY.id));
        this.qGlobalActiveTimeSpansOfActivitiesOtherThan = qbTimeSpan.build();

        // latest time span of an item
        qbTimeSpan = daoSession.getTimeSpanDao().queryBuilder();
        qbTimeSpan.where(TimeSpanDao.Properties.ItemId.eq(null));
        // Descending id with limit 1 picks the most recently inserted span of the item.
        qbTimeSpan.orderDesc(TimeSpanDao.Properties.Id);
        qbTimeSpan.limit(1);
        this.qLatestTimeSpan = qbTimeSpan.build();

        // all time spans of an item
        qbTimeSpan = daoSession.getTimeSpanDao().queryBuilder();
        qbTimeSpan.where(TimeSpanDao.Properties.ItemId.eq(null));
        this.qTimeSpans = qbTimeSpan.build();

        // Maps each duration-format preference value, read from string resources so it matches
        // what the settings screen stores, to the converter that formats durations that way.
        this.durationConverters.put(context.getString(R.string.pref_id_duration_format_hours_and_minutes), Convert.DURATION_CONVERTER_HH_MM);
        this.durationConverters.put(context.getString(R.string.pref_id_duration_format_decimal_hours), Convert.DURATION_CONVERTER_DEC_H_02);

        // register listener for side-effects
        this.updateItemNotification();
        // Refreshes the running-timer notification after every reported change, whatever the
        // reason code, so it stays in step with timer starts, pauses and deletions.
        this.addChangeListener(new ChangeListener() {
            @Override
            public void onItemsChanged(List<Item> items, int what) {
                ItemManager.this.updateItemNotification();
            }
        });

        // Second built-in listener: queues a delayed sync for the account and type of each
        // presence that is now flagged.
        addChangeListener(new ChangeListener() {
            @Override
            public void onItemsChanged(final List<Item> items, final int what) {
                boolean modified = false;
                for (Item item : items) {
                    // check for sync
                    if (item.getTypeEnum() == Item.Type.PRESENCE && item.getStatusEnum() == Item.Status.FLAGGED) {
                        // Only presences with FLAGGED status lead to a sync here; the filter
                        // narrows the request to that item's account and type.
                        final ItemFilter itemFilter = new ItemFilter().inAccount(item.getAccountId()).withType(item.getTypeEnum());
                        final List<SyncRequest> newSyncRequests = createSyncRequests(itemFilter);
                        // merge reports whether the pending map actually changed, so repeated
                        // changes to the same presence do not reschedule the runnable.
                        modified |= SyncRequest.merge(delayedSyncRequests, newSyncRequests);
                    }
                }
                // Setting the last burst to 28 seconds ago makes the runnable compute 30000 - (now
                // - (now - 30000 + 2000)) = 2000 ms, so the sync starts about two seconds after
                // the flagging.
                if (modified) {
                    // set last request time so that the sync runs about two seconds from now
                    lastDelayedItemSyncRequest = System.currentTimeMillis() - (30 * 1000) + 2000;
                    mainHandler.post(delayedItemSyncRequestRunnable);
                }
            }
        });
    }

    /**
     * Shows the first open activity span, if any; when several activity timers run only
     * spans.get(0) is reported, and with none the notification manager receives null item, span
     * and duration.
     */
    private void updateItemNotification() {
        final List<TimeSpan> spans = this.getActiveTimeSpansActivity();
        final TimeSpan timeSpan;
        final Item item;
        if (!spans.isEmpty()) {
            timeSpan = spans.get(0);
            item = timeSpan.getItem();
        } else {
            timeSpan = null;
            item = null;
        }

        // The total leaves out the open span (false), so it reflects closed spans only; with no
        // running timer no total is computed.
        final Long totalDuration = item != null ? this.getTotalTimeSpan(item, false) : null;
        this.notificationManager.updateItemNotification(item, timeSpan, totalDuration, true);
    }

    // =========================================================================
    // Methods

    public void updateResources() {
        // Rebuilt from current string resources, so labels follow a locale change; Unit objects
        // handed out earlier keep the labels they were created with.
        this.defaultMoneyUnit = new Unit(Unit.Type.CURRENCY, this.context.getString(R.string.unit_money));
        this.defaultHourUnit = new Unit(Unit.Type.H, this.context.getString(R.string.unit_hr));
        this.defaultQuantityUnit = new Unit(Unit.Type._1, this.context.getString(R.string.unit_pc));
    }


    /**
     * Null is rejected here because delivery calls every entry without checking it.
     */
    public void addChangeListener(ChangeListener changeListener) {
        Objects.requireNonNull(changeListener);
        this.changeListeners.add(changeListener);
    }

    /**
     * Removing a listener that was never added does nothing.
     */
    public void removeChangeListener(ChangeListener changeListener) {
        this.changeListeners.remove(changeListener);
    }

    /**
     * Delivery is always posted to the main thread, even when the caller already runs there, so
     * listeners run in a later main-thread task and never inside the caller's call stack.
     */
    public void notifyItemsChanged(final List<Item> items, final int what) {
        this.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                Iterator i = ItemManager.this.changeListeners.iterator();
                while (i.hasNext()) {
                    ItemManager.ChangeListener changeListener = (ItemManager.ChangeListener) i.next();
                    changeListener.onItemsChanged(items, what);
                }
            }
        });

    }

    /**
     * Wraps the single item in an immutable list; listeners must not modify the list they receive.
     */
    public void notifyItemChanged(Item item, int what) {
        this.notifyItemsChanged(Collections.singletonList(item), what);
    }

    /**
     * Counts non-deleted CREATED presences of the same account whose interval from date to date
     * plus quantity intersects the given item's interval; the given item itself is not excluded by
     * id.
     */
    public long countOverlaps(Item item) {
        final long minDate = item.getDate().getTime();
        // Without a quantity the item is treated as a single instant, so maxDate equals minDate.
        final long maxDate = (item.getQuantity() != null) ? (minDate + item.getQuantity()) : minDate;

        // count presence items which overlap the time span of the given item
        final RawStatementBuilder sb = new RawStatementBuilder();
        sb.append("SELECT COUNT(*)").append(" FROM ").appendName("ITEM");
        sb.append(" WHERE ").appendName(ItemDao.Properties.AccountId.columnName).append("=").appendValue(item.getAccountId());
        sb.append(" AND ").appendName(ItemDao.Properties.Date.columnName).append("<").appendValue(maxDate);
        // A row with a null quantity makes date plus quantity NULL, so the comparison is never
        // true and such rows are not counted. Example: item at 08:00 lasting 2 h; a row 09:00 to
        // 10:00 counts because 09:00 < 10:00 and 10:00 > 08:00.
        sb.append(" AND ").appendName(ItemDao.Properties.Date.columnName).append("+").appendName(ItemDao.Properties.Quantity.columnName).append(">").appendValue(minDate);
        sb.append(" AND ").appendName(ItemDao.Properties.Deleted.columnName).append("=0");
        sb.append(" AND ").appendName(ItemDao.Properties.Status.columnName).append("=").appendValue(Item.Status.CREATED.id);
        sb.append(" AND ").appendName(ItemDao.Properties.Type.columnName).append("=").appendValue(Item.Type.PRESENCE.id);

        // Every value is inlined by appendValue, so an empty argument array is passed; a COUNT(*)
        // query yields exactly one row, which the assertion checks before reading it.
        try (final Cursor cursor = this.db.query(sb.toString(), new String[0])) {
            Assert.isTrue(cursor.moveToNext());
            return cursor.getLong(0);
        }
    }

    /**
     * Items of the given type in the given zone that are CREATED, not deleted and have an open
     * time span, found through an inner join with the spans.
     */
    public List<Item> findByTypeAndZone(Item.Type type, long zoneId) {
        QueryBuilder<Item> queryBuilder = this.daoSession.getItemDao().queryBuilder();
        queryBuilder.where(ItemDao.Properties.Deleted.eq(0), ItemDao.Properties.Status.eq(Item.Status.CREATED.id),
                ItemDao.Properties.Type.eq(type.id), ItemDao.Properties.ZoneId.eq(zoneId));
        Join<Item, TimeSpan> timeSpanJoin = queryBuilder.join(TimeSpan.class, TimeSpanDao.Properties.ItemId);
        timeSpanJoin.where(TimeSpanDao.Properties.Start.isNotNull());
        timeSpanJoin.where(TimeSpanDao.Properties.End.isNull());
        return queryBuilder.list();
    }

    /**
     * All items at the location, including deleted ones and any status.
     */
    public List<Item> getByLocationId(long locationId) {
        QueryBuilder<Item> queryBuilder = daoSession.getItemDao().queryBuilder();
        queryBuilder.where(ItemDao.Properties.LocationId.eq(locationId));
        return queryBuilder.list();
    }

    /**
     * True when any non-deleted item of the trip dated on the trip day has an expense type whose
     * categories match the category selected by expenseTypeGuid; an identifier not listed below
     * gives false.
     */
    public boolean isPaidItemExisting(final TripDay tripDay, final String expenseTypeGuid) {
        // Day bounds are built as 00:00 and 23:59 of the trip day through TripDateUtils.setTime,
        // and the date conditions below include both ends.
        final Date start = TripDateUtils.setTime(tripDay.getDate(), 0, 0);
        final Date end = TripDateUtils.setTime(tripDay.getDate(), 23, 59);

        final QueryBuilder<Item> qb = this.daoSession.getItemDao().queryBuilder();
        qb.where(ItemDao.Properties.TripId.eq(tripDay.getTripId()),
                ItemDao.Properties.Deleted.eq(false),
                ItemDao.Properties.Date.ge(start),
                ItemDao.Properties.Date.le(end)
        );

        final List<Item> paidItems = qb.list();
        for (final Item paidItem : paidItems) {
            final Enumerator expenseType = paidItem.getExpenseType();
            if (expenseType != null && expenseType.getTripExpenseCategories() != null) {
                // Each fixed identifier selects one TripExpenseCategoryHelper test; a match
                // returns at once, while a miss only breaks out of the switch and the loop goes on
                // to the next item.
                switch (expenseTypeGuid) {
                    case "{986FDBC6-909B-47EA-B527-AE301C0ED0E6}":
                        if (TripExpenseCategoryHelper.isLodging(expenseType.getTripExpenseCategories())) {
                            return true;
                        }
                        break;
                    case "{17570A79-3FF7-4022-B289-11D3BBC37BAB}":
                        if (TripExpenseCategoryHelper.isBreakfast(expenseType.getTripExpenseCategories())) {
                            return true;
                        }
                        break;
                    case "{0F37DC1B-BA79-47F7-BC43-B467B71FA2D1}":
                        if (TripExpenseCategoryHelper.isLunch(expenseType.getTripExpenseCategories())) {
                            return true;
                        }
                        break;
                    case "{35572EF8-6AE3-46CF-AB2B-0233D54F2753}":
                        if (TripExpenseCategoryHelper.isDinner(expenseType.getTripExpenseCategories())) {
                            return true;
                        }
                        break;
                    case "{49811CA6-B977-4D9E-A8D0-E0A8B1912706}":
                        if (TripExpenseCategoryHelper.isEntertainment(expenseType.getTripExpenseCategories())) {
                            return true;
                        }
                        break;
                    default:
                }

            }
        }
        return false;
    }

    /**
     * Replaces a local enumerator by the account-side enumerator it is linked to, if any; null
     * input, a null account or no link return the input unchanged. An unsaved non-null source
     * makes getLinkedEnumerator throw when an account is given.
     */
    public Enumerator resolveLinks(Enumerator object, AbaCliKAccount account) {
        if (object != null) {
            final Enumerator linked = this.getLinkedEnumerator(object, account);
            if (linked != null) {
                object = linked;
            }
        }

        return object;
    }

    /**
     * True only if the account is set and the access list's parent id equals the id of the
     * resolved work package; accessList must not be null.
     */
    public boolean isValidWorkPackage(final AbaCliKAccount account, final Enumerator workPackage, final Enumerator accessList) {
        if (account == null) {
            return false;
        }

        final Enumerator resolvedWorkPackage = this.resolveLinks(workPackage, account);
        // An unresolved or unsaved work package can never be the parent of an access list.
        if (resolvedWorkPackage == null || resolvedWorkPackage.getId() == null) {
            return false;
        }
        return accessList.getParentId() != null && accessList.getParentId().equals(resolvedWorkPackage.getId());
    }

    /**
     * Grouped, lazily read rows for list sections; the SQL comes entirely from FilterUtils.
     */
    public LazyCursorList<Group> getItemGroups(final Filter filter, final String orderBy, final String[] sortedFieldNames, final String[] sortedGroupExpressions, final Order[] groupOrdering) {
        return FilterUtils.queryGroups(this.db, filter, orderBy, sortedFieldNames, sortedGroupExpressions, groupOrdering);
    }

    /**
     * Runs the query built by getItemsQuery and loads every row eagerly.
     */
    public List<Item> getItems(final ItemFilter filter, final String digest) {
        final Query<Item> query = this.getItemsQuery(filter, digest);
        return query.list();
    }

    public Query<Item> getItemsQuery(final ItemFilter filter, final String digest) {
        // "T" is greenDAO's alias for the main table, so SQL produced by the filter can refer to
        // columns as T.column.
        final String qualifier = "T";
        final ItemManager.ItemQueryBuilder queryBuilder = new ItemManager.ItemQueryBuilder(filter, qualifier, digest, null);
        final String[] args = queryBuilder.getSelectionArgs();
        final Query<Item> query = queryBuilder.get().build();
        if (args != null) {
            GreenDaoUtils.setParameters(query, args);
        }

        return query;
    }

    /**
     * Counts items per status for the filter; a NULL status becomes a null key, and statuses
     * without items are absent from the map rather than mapped to zero.
     */
    public Map<ch.abacus.android.abaclik2.data.Item.Status, java.lang.Long> getItemStatusCounts(final ItemFilter filter) {
        String selection = null;
        final String table = "T";
        String[] selectionArgs = null;

        if (filter != null) {
            // The predicate is generated for alias T so it fits the FROM ITEM T clause built
            // below.
            final ItemFilter.SQLPredicate sqlPredicate = filter.getSQLPredicate(this.context, this.daoSession, table);

            // An empty selection adds no WHERE clause, so all items are counted.
            if (sqlPredicate.getSelection() != null && sqlPredicate.getSelection().length() > 0) {
                selection = sqlPredicate.getSelection();
                selectionArgs = SQLiteUtils.appendSelectionArgs(selectionArgs, sqlPredicate.getSelectionArgs());
            }
        }

        final Map<Item.Status, Long> statusLongMap = new HashMap<>();
        final Cursor cursor = this.db.query(new StringBuilder()
                .append("SELECT ")
                .append(table)
                .append(".")
                .append(ItemDao.Properties.Status.columnName)
                .append(", ")
                .append("COUNT(")
                .append(table)
                .append(".")
                .append(ItemDao.Properties.Id.columnName)
                .append(")")
                .append("FROM ")
                .append("ITEM")
                .append(" ")
                .append(table)
                .append(selection != null ? " WHERE (" + selection + ")" : "")
                .append(" GROUP BY ")
                .append(table)
                .append(".")
                .append(ItemDao.Properties.Status.columnName)
                .append(";")
                .toString(), selectionArgs);

        try {
            while (cursor.moveToNext()) {
                // Column 0 is the status id and column 1 its count, matching the SELECT order.
                statusLongMap.put(cursor.isNull(0) ? null : Item.Status.fromId(cursor.getInt(0)), cursor.getLong(1));
            }
        } finally {
            cursor.close();
        }

        return statusLongMap;
    }

    /**
     * Newest non-deleted item dated at or before maxDate (default now), optionally limited to one
     * account and one type; ties on the date go to the higher id. An unsaved account is rejected.
     */
    public Item getLastItem(final AbaCliKAccount account, final Item.Type type, Date maxDate) {
        if (account != null && account.getId() == null) {
            throw new IllegalArgumentException("account must be persistent");
        }

        if (maxDate == null) {
            maxDate = new Date();
        }

        final QueryBuilder<Item> queryBuilder = this.daoSession.getItemDao().queryBuilder();
        String[] selectionArgs = null;

        // filter by account (value is bound as a parameter below)
        if (account != null) {
            // Account and type use placeholders whose values are collected in selectionArgs; these
            // conditions are added before the date and deleted conditions, so their parameter
            // indices start at 0 and line up with setParameters.
            queryBuilder.where(ItemDao.Properties.AccountId.eq(null));
            selectionArgs = SQLiteUtils.appendSelectionArg(selectionArgs, account.getId().longValue());
        }

        // filter by type (value is bound as a parameter below)
        if (type != null) {
            queryBuilder.where(ItemDao.Properties.Type.eq(null));
            selectionArgs = SQLiteUtils.appendSelectionArg(selectionArgs, type.id);
        }

        // constrain to maxDate
        queryBuilder.where(ItemDao.Properties.Date.isNotNull());
        // le(maxDate) carries its own value, as does Deleted eq(0), so they need no entry in
        // selectionArgs.
        queryBuilder.where(ItemDao.Properties.Date.le(maxDate));

        // constrain to not deleted
        queryBuilder.where(ItemDao.Properties.Deleted.eq(0));

        // sort date, id
        queryBuilder.orderDesc(ItemDao.Properties.Date);
        // Secondary ordering by id decides between items with the same date.
        queryBuilder.orderDesc(ItemDao.Properties.Id);

        queryBuilder.limit(1);

        queryBuilder.build();
        final Query<Item> query = queryBuilder.build();
        if (selectionArgs != null) {
            GreenDaoUtils.setParameters(query, selectionArgs);
        }

        // A lazy list holds an open cursor and reads rows only on access, hence the close in the
        // finally block.
        final LazyList<Item> itemLazyList = query.listLazy();
        try {
            return itemLazyList.size() > 0 ? itemLazyList.get(0) : null;
        } finally {
            itemLazyList.close();
        }
    }

    /**
     * Loads each id in iteration order; an id without a row yields a null entry at its position.
     */
    public List<Item> loadItems(final Collection<Long> ids) {
        final List<Item> items = new ArrayList<>(ids.size());
        for (final Long id : ids) {
            items.add(this.daoSession.getItemDao().load(id));
        }
        return items;
    }

    /**
     * Returns the item's property values keyed by the remote id of their definition, in query
     * order; a row without a definition is logged and skipped, and a repeated remote id keeps the
     * later value.
     */
    public LinkedHashMap<String, Serializable> loadItemProperties(final Item item) {
        final LinkedHashMap<String, Serializable> propertyValues = new LinkedHashMap<>();

        final QueryBuilder<ItemProperty> queryBuilder = this.daoSession.getItemPropertyDao().queryBuilder();

        // filter by item
        queryBuilder.where(ItemPropertyDao.Properties.ItemId.eq(item.getId()));

        final List<ItemProperty> itemProperties = queryBuilder.list();

        for (final ItemProperty property :
                itemProperties) {
            final Enumerator propertyDefinition = property.getProperty();
            if (propertyDefinition == null) {
                notificationManager.log(
                        LogMessage.Level.ERROR,
                        TAG,
                        "missing property id",
                        null);
                continue;
            }

            // The value is the stored string form; no type conversion happens here.
            propertyValues.put(propertyDefinition.getRemoteId(), property.getValue());
        }

        return propertyValues;
    }

    /**
     * Union of the actions allowed for any one of the items; an empty input yields an immutable
     * empty set.
     */
    public Set<ItemAction> getAllItemActions(final List<Item> items) {
        if (items.isEmpty()) {
            return Collections.emptySet();
        }

        final Set<ItemAction> actions = EnumSet.noneOf(ItemAction.class);
        for (Item item : items) {
            actions.addAll(this.itemActionUtils.getActions(item));
        }
        return actions;
    }

    /**
     * Intersection of the actions allowed for every item. Example: allowed {FLAG, UPLOAD} for one
     * item and {FLAG} for another gives {FLAG}.
     */
    public Set<ItemAction> getAvailableItemActions(final List<Item> items) {
        if (items.isEmpty()) {
            return Collections.emptySet();
        }

        // Starts from every action so the first item's set is copied through retainAll.
        final Set<ItemAction> actions = EnumSet.allOf(ItemAction.class);
        for (Item item : items) {
            actions.retainAll(this.itemActionUtils.getActions(item));

            // as soon as we have an empty list we can stop the loop
            if (actions.isEmpty()) {
                break;
            }
        }
        return actions;
    }

    public Set<ItemAction> getAllItemActions(final Item item) {
        return getAllItemActions(Collections.singletonList(item));
    }

    public Set<ItemAction> getAvailableItemActions(final Item item) {
        return getAvailableItemActions(Collections.singletonList(item));
    }

    /**
     * Counts the rows the same filter and search text would list through getItemsQuery.
     */
    public long getItemCount(final ItemFilter filter, String searchText) {
        final ItemQueryBuilder builder = new ItemQueryBuilder(filter, "T", searchText, null);
        String[] selectionArgs = builder.getSelectionArgs();

        final CountQuery<Item> query = builder.get().buildCount();
        if (selectionArgs != null) {
            GreenDaoUtils.setParameters(query, selectionArgs);
        }

        return query.count();
    }

    /**
     * Low-level insert; rejects an item that already has an id. Validation and notification are
     * optional so callers running several writes in one transaction, such as insertOrUpdate, can
     * do both once afterwards.
     */
    public void insertInternal(final Item item, final boolean modifiedLocally, final boolean validate, final boolean notifyChanged) {
        if (item.getId() != null) {
            throw new IllegalArgumentException();
        }

        // The flag is set before the insert so the stored row carries it.
        item.setModifiedLocally(modifiedLocally);

        this.daoSession.getItemDao().insert(item);

        if (validate) {
            // The validation result is not used here; the rule-type value 1 is passed through to
            // ApiHelper unchanged.
            validate(this.context, item, 1);
        }

        if (notifyChanged) {
            notifyItemChanged(item, 0);
        }
    }

    /**
     * Runs the status side effects and the row update in one transaction, which becomes part of
     * the caller's transaction when one is open; a null modifiedLocally leaves that flag as it is.
     */
    public void updateInternal(final Item item, final Boolean modifiedLocally, final boolean validate, final boolean notifyChanged) {
        if (item.getId() == null) {
            throw new IllegalArgumentException();
        }

        this.daoSession.runInTx(new Runnable() {
            @Override
            public void run() {
                // Must come before the update so the timer pause and attachment resets it may
                // write are part of the same transaction as the item row.
                handleStatusChangeNonTransactional(item);

                if (modifiedLocally != null) {
                    item.setModifiedLocally(modifiedLocally);
                }

                daoSession.getItemDao().update(item);
            }
        });

        if (validate) {
            validate(this.context, item, 1);
        }

        if (notifyChanged) {
            notifyItemChanged(item, 0);
        }
    }

    /**
     * Public entry point: marks the item as modified locally, validates it and notifies listeners.
     */
    public void insert(final Item item) {
        insertInternal(item, true, true, true);
    }

    /**
     * Public entry point with the same behaviour as insert but for saved items.
     */
    public void update(final Item item) {
        updateInternal(item, true, true, true);
    }

    /**
     * Status side effects, expected to run inside a transaction: closes an open timer when the
     * item may no longer run one, and for CREATED or INVALID items clears the cloud-upload state
     * of their attachments.
     */
    private void handleStatusChangeNonTransactional(final Item item) {
        // reset timer
        if (!canHaveActiveTimer(item)) {
            // controlTimerNonTransactional calls updateInternal, which re-enters this method; on
            // that second pass no open span remains, PAUSE is no longer offered, and the recursion
            // stops.
            controlTimerNonTransactional(item, TimerCommand.PAUSE, new Date(), ZoneTrigger.Type.STATUS_CHANGE);
        }

        switch (item.getStatusEnum()) {
            case CREATED:
            case INVALID:
                // reset attachment cloud state
                for (final Attachment attachment :
                        getAttachments(item, Order.ASC, false)) {
                    // The cleared state is written through update(Attachment), which also posts a
                    // change notification for the owning item per attachment.
                    attachment.clearCloudUpload();
                    update(attachment);
                }
                break;
        }
    }

    /**
     * Copies an item inside one transaction with a new id and remote id, an optional new date, a
     * copied location and copied user-field property rows; attachments and time spans are not
     * duplicated. The callback may throw to abort, and the default one refuses items with a
     * running timer.
     */
    public Item cloneInDatabase(final long itemId, final Date date, final ItemCloneCallback callback) throws Exception {
        final ItemCloneCallback theCallback = callback == null ? new ItemCloneCallback() : callback;
        return this.daoSession.callInTx(new Callable<Item>() {
            @Override
            public Item call() throws Exception {
                // Loaded inside the transaction so the copy reflects the stored row, not a
                // caller's unsaved edits.
                final Item item = daoSession.getItemDao().load(itemId);

                theCallback.onPreClone(item);

                // The pre-clone hook must not change the primary key, since the id is cleared
                // deliberately further down.
                if (!ch.abacus.android.lib.util.Objects.nullSafeEquals(item.getId(), itemId)) {
                    throw new Exception("primary key was modified");
                }

                // load the relations before the ids are reset
                final GeoObject location = item.getLocation();
                // Relations are resolved lazily through the item's ids, so they are fetched now,
                // while the item still carries its original id and location id.
                final List<ItemProperty> propertyValues = item.getProperties();

                // refresh attachments
                @SuppressWarnings("unused") final List<Attachment> attachments = item.getAttachments();

                // refresh time spans
                @SuppressWarnings("unused") final List<TimeSpan> timeSpans = item.getTimeSpans();

                if (location != null) {
                    item.setLocationId(null);
                    item.setLocation(null);

                    // Detaching removes the location object from the session's identity cache, so
                    // clearing its id and inserting creates a new row instead of affecting the
                    // cached original.
                    daoSession.getGeoObjectDao().detach(location);
                    location.setId(null);
                    daoSession.getGeoObjectDao().insert(location);
                    item.setLocation(location);
                }

                item.setId(null);
                // A fresh remote id keeps the copy from being matched to the original by
                // loadByRemoteId or during sync.
                item.setRemoteId(uuidGenerator.generate());

                if (date != null) {
                    item.setDate(date);
                }

                // Inserting the same entity object with a null id creates a new row and gives the
                // object the new id.
                daoSession.getItemDao().insert(item);

                // Each property object is turned into a new row pointing at the copy by clearing
                // its id and setting the new item.
                for (ItemProperty itemProperty : propertyValues) {
                    itemProperty.setId(null);
                    itemProperty.setItem(item);
                    daoSession.getItemPropertyDao().insert(itemProperty);
                }

                // Runs still inside the transaction, so an exception here also rolls back the
                // inserted copy.
                theCallback.onPostClone(item);

                return item;
            }
        });
    }

    /**
     * Treats the save as a local change and lets presence metadata be generated automatically.
     */
    public void insertOrUpdate(final Item item, final Map<String, Serializable> properties) {
        insertOrUpdate(item, properties, null, true);
    }

    /**
     * inserts or updates the item; for presence items without given metadata it adds a {@link ItemMetadata.Type#CREATED} or {@link ItemMetadata.Type#ANY_MODIFIED} for local changes.
     */
    public void insertOrUpdate(final Item item, final Map<String, Serializable> properties, final List<ItemMetadata> metadataEntries, final boolean modifiedLocally) throws DaoException {
        // Item, property and metadata writes run in one transaction; refresh, validation and
        // notification happen only after it commits, and any failure is rethrown as DaoException.
        if (item.getAccountId() == null) {
            throw new IllegalArgumentException("account not set");
        }

        try {
            this.daoSession.callInTx(new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    final Date currentDate = new Date();
                    // Insert versus update is decided from the id before insertInternal assigns
                    // one, and the same flag drives the metadata type below.
                    final boolean insert = item.getId() == null;

                    if (insert) {
                        // Validation and notification are turned off inside the transaction and
                        // done once at the end of the method.
                        insertInternal(item, modifiedLocally, false, false);
                    } else {
                        updateInternal(item, modifiedLocally, false, false);
                    }

                    // With values given, property rows are first pruned and then inserted or
                    // updated per key; with a null or empty map every property row of the item is
                    // deleted. The prune removes the item's rows whose definition is not one of
                    // this account's user-field definitions named by a key of the map.
                    if (properties != null && !properties.isEmpty()) {
                        // delete item properties without a matching user field definition
                        db.execSQL(
                                new RawStatementBuilder()
                                        .append("DELETE FROM ")
                                        .appendName("ITEM_PROPERTY")
                                        .append(" WHERE ")
                                        .appendName(ItemPropertyDao.Properties.ItemId.columnName).append(" = ?")
                                        .append(" AND NOT EXISTS(")
                                        .append("SELECT * FROM ")
                                        .appendName("ENUMERATOR").append(' ').appendName("PROPERTY_DEFINITION")
                                        .append(" WHERE ")
                                        .appendName("PROPERTY_DEFINITION", EnumeratorDao.Properties.Id.columnName).append(" = ").appendName("ITEM_PROPERTY", ItemPropertyDao.Properties.PropertyId.columnName)
                                        .append(" AND ")
                                        .appendName("PROPERTY_DEFINITION", EnumeratorDao.Properties.AccountId.columnName).append(" = ").appendValue(item.getAccountId())
                                        .append(" AND ")
                                        .appendName("PROPERTY_DEFINITION", EnumeratorDao.Properties.Type.columnName).append(" = ").appendValue(Enumerator.Type.USERFIELD_DEFINITION.id)
                                        .append(" AND ")
                                        .appendName("PROPERTY_DEFINITION", EnumeratorDao.Properties.RemoteId.columnName).append(" IN ").appendStringArray(properties.keySet())
                                        .append(")")
                                        .toString(), new Object[]{ item.getId() });

                        // createItemProperties looks up existing row ids per definition, so values
                        // for kept definitions update their row instead of adding a second one,
                        // and keys without a definition are skipped.
                        final List<ItemProperty> propertyValues = createItemProperties(item, properties);
                        for (final ItemProperty itemProperty : propertyValues) {
                            if (itemProperty.getId() == null) {
                                daoSession.getItemPropertyDao().insert(itemProperty);
                            } else {
                                daoSession.getItemPropertyDao().update(itemProperty);
                            }
                        }
                    } else {
                        // No values given: all property rows of the item are removed.
                        db.execSQL(
                                new RawStatementBuilder()
                                        .append("DELETE FROM ")
                                        .appendName("ITEM_PROPERTY")
                                        .append(" WHERE ")
                                        .appendName(ItemPropertyDao.Properties.ItemId.columnName).append(" = ").appendValue(item.getId())
                                        .toString());
                    }

                    // Explicit metadata replaces all non-local entries of the item; local entries
                    // stay untouched.
                    if (metadataEntries != null) {
                        // replace the non-local metadata with the given entries
                        db.execSQL(
                                new RawStatementBuilder()
                                        .append("DELETE FROM ")
                                        .appendName("ITEM_METADATA")
                                        .append(" WHERE ")
                                        .appendName(ItemMetadataDao.Properties.ItemId.columnName).append(" = ").appendValue(item.getId())
                                        .append(" AND ")
                                        .appendName(ItemMetadataDao.Properties.Local.columnName).append(" = ").appendValue(Boolean.FALSE)
                                        .toString());

                        // Each entry is attached to the item so its item id is set before
                        // insertion.
                        for (final ItemMetadata metadata : metadataEntries) {
                            metadata.setItem(item);
                            daoSession.getItemMetadataDao().insert(metadata);
                        }
                    } else if (item.getTypeEnum() == Item.Type.PRESENCE) {
                        // delete local modifications
                        db.execSQL(
                                new RawStatementBuilder()
                                        .append("DELETE FROM ")
                                        .appendName("ITEM_METADATA")
                                        .append(" WHERE ")
                                        .appendName(ItemMetadataDao.Properties.ItemId.columnName).append(" = ").appendValue(item.getId())
                                        .append(" AND ")
                                        .appendName(ItemMetadataDao.Properties.Local.columnName).append(" = ").appendValue(Boolean.TRUE)
                                        .append(" AND ")
                                        .appendName(ItemMetadataDao.Properties.Type.columnName).append(" = ").appendValue(ItemMetadata.Type.ANY_MODIFIED.id)
                                        .toString());

                        // add new modification
                        if (modifiedLocally) {
                            // Only for presences without explicit metadata: the local ANY_MODIFIED
                            // record was just deleted, and for a local change one new local record
                            // is written, CREATED for a new item and ANY_MODIFIED otherwise. Other
                            // item types get no automatic metadata.
                            final ItemMetadata metadata = new ItemMetadata();
                            metadata.setItem(item);
                            metadata.setLocal(true);
                            metadata.setTypeEnum(insert ? ItemMetadata.Type.CREATED : ItemMetadata.Type.ANY_MODIFIED);
                            metadata.setDate(currentDate);
                            metadata.setSourceEnum(ItemMetadata.InOutSource.AbaClikManual);
                            // The user name comes from the item's account and is null when the
                            // account is not set.
                            metadata.setUserName(item.getAccount() != null ? item.getAccount().getUsername() : null);

                            daoSession.getItemMetadataDao().insert(metadata);
                        }
                    }

                    return null;
                }
            });
        } catch (Exception e) {
            // The transaction was rolled back, so the caller must learn that nothing was saved.
            throw new DaoException(e);
        }

        // Reloads the item's columns from the committed row before validating and notifying.
        item.refresh();
        validate(this.context, item, 1);
        notifyItemChanged(item, 0);
    }

    /**
     * Collects the user-field names the given definitions' constraints declare for the item type,
     * then builds a form definition for each matching user-field enumerator of the account, in
     * Index order. Returns null for a null or empty list and an empty map when nothing applies.
     */
    public LinkedHashMap<String, PropertyDefinition<Serializable>> loadUserFieldPropertyDefinitions(final AbaCliKAccount account, final Item.Type type, final List<Enumerator> propertyDefinitions) {
        final LinkedHashMap<String, PropertyDefinition<Serializable>> userFields = new LinkedHashMap<>();

        if (propertyDefinitions == null) {
            return null;
        }

        // Null entries are removed from the caller's list in place.
        Iterables.removeIf(propertyDefinitions, Predicates.<Enumerator>isNull());

        if (propertyDefinitions.isEmpty()) {
            return null;
        }

        final Set<String> availableProperties = new HashSet<>();
        final Set<String> requiredProperties = new HashSet<>();

        for (final Enumerator propertyDefinition :
                propertyDefinitions) {
            // The resolved definition must belong to the given account or to none; any other
            // account is rejected with an exception.
            final Enumerator resolvedPropertyDefinition = resolveLinks(propertyDefinition, account);

            if (resolvedPropertyDefinition.getAccountId() != null && !resolvedPropertyDefinition.getAccountId().equals(account.getId())) {
                throw new IllegalArgumentException();
            }

            // Gson returns null for null or empty text, so a definition without constraints
            // contributes nothing.
            final JsonObject parsedConstraints = this.gson.fromJson(resolvedPropertyDefinition.getConstraints(), JsonObject.class);
            if(parsedConstraints == null) {
                continue;
            }

            // get available properties
            if(parsedConstraints.has("entrySchemas")) {
                // Layout with one entry schema per item type, keyed by the type id as a string;
                // the other branch reads a single entrySchema for all types.
                final JsonObject entrySchemas = GsonUtils.optJsonObject(this.gson, parsedConstraints, JsonObject.class, "entrySchemas");
                if(entrySchemas != null) {
                    for (final Map.Entry<String, JsonElement> entrySchemaEntry :
                            entrySchemas.entrySet()) {
                        final String key = entrySchemaEntry.getKey();

                        // skip if the entry schema is not for this type
                        if (!Integer.toString(type.id).equals(key)) {
                            // Entries for other item types are ignored, so only the schema of the
                            // requested type adds fields.
                            continue;
                        }

                        final JsonObject entrySchema = entrySchemaEntry.getValue().getAsJsonObject();
                        // Field names are the keys of properties.userFields.properties inside the
                        // entry schema.
                        final JsonObject entrySchemaUserFields = GsonUtils.optJsonObject(this.gson, entrySchema, JsonObject.class, "properties", "userFields", "properties");
                        final JsonArray entrySchemaRequired = GsonUtils.optJsonObject(this.gson, entrySchema, JsonArray.class, "properties", "userFields", "required");

                        if (entrySchemaUserFields != null) {
                            availableProperties.addAll(entrySchemaUserFields.keySet());
                        }

                        if (entrySchemaRequired != null) {
                            for (final JsonElement requiredPropertyElement :
                                    entrySchemaRequired) {
                                // Required names go into both sets, so a field listed only as
                                // required is still offered in the form.
                                availableProperties.add(requiredPropertyElement.getAsString());
                                requiredProperties.add(requiredPropertyElement.getAsString());
                            }
                        }
                    }
                }
            } else {
                final JsonObject entrySchemaUserFields = GsonUtils.optJsonObject(this.gson, parsedConstraints, JsonObject.class, "entrySchema", "properties", "userFields", "properties");
                final JsonArray entrySchemaRequired = GsonUtils.optJsonObject(this.gson, parsedConstraints, JsonArray.class, "entrySchema", "properties", "userFields", "required");

                if (entrySchemaUserFields != null) {
                    availableProperties.addAll(entrySchemaUserFields.keySet());
                }

                if (entrySchemaRequired != null) {
                    for (final JsonElement requiredPropertyElement :
                            entrySchemaRequired) {
                        availableProperties.add(requiredPropertyElement.getAsString());
                        requiredProperties.add(requiredPropertyElement.getAsString());
                    }
                }
            }
        }

        final List<Enumerator> allUserFields;
        // Without names the query is skipped, which also avoids building an empty IN list.
        if (!availableProperties.isEmpty()) {
            final QueryBuilder<Enumerator> queryBuilder = this.daoSession.getEnumeratorDao().queryBuilder();

            // filter by account
            queryBuilder.where(EnumeratorDao.Properties.AccountId.eq(account.getId()));

            // filter so the enumerator are user field definitions
            queryBuilder.where(EnumeratorDao.Properties.Type.eq(Enumerator.Type.USERFIELD_DEFINITION.id));

            //filter so the enumerator has one of the remoteIds in the list of available properties
            queryBuilder.where(EnumeratorDao.Properties.RemoteId.in(availableProperties));

            // in order to keep the order consistent
            queryBuilder.orderAsc(EnumeratorDao.Properties.Index);

            // list all matching user field definitions
            allUserFields = queryBuilder.list();
        } else {
            allUserFields = Collections.emptyList();
        }

        // A definition whose schema cannot be mapped is logged and left out, so one bad field does
        // not stop the others.
        for (final Enumerator propertyDefinition : allUserFields) {
            try {
                final PropertyDefinition<? extends Serializable> field = createUserFieldPropertyDefinition(
                        propertyDefinition.getRemoteId(),
                        Objects2.coalesce(propertyDefinition.getLabel(), propertyDefinition.getRemoteId()),
                        propertyDefinition);

                // The definition's label is used when set, otherwise its remote id serves as the
                // display name.
                userFields.put(propertyDefinition.getRemoteId(), (PropertyDefinition<Serializable>) field);
            } catch (final Exception e) {
                this.notificationManager.log(
                        LogMessage.Level.ERROR,
                        TAG,
                        "failed to determine the user field property definition",
                        e);
            }
        }

        return userFields;
    }

    /**
     * Maps a user-field definition's JSON schema, stored under $json.schema in its extras, to a
     * form PropertyDefinition: strings keep maxLength, numbers get digit counts from their bounds,
     * booleans are plain, and any other type or a missing schema or type throws.
     */
    public PropertyDefinition<? extends Serializable> createUserFieldPropertyDefinition(
            String remoteId,
            String displayName,
            Enumerator enumerator) throws Exception {
        // Only user-field definitions carry such a schema, so other enumerator types are rejected.
        if (enumerator.getTypeEnum() != Enumerator.Type.USERFIELD_DEFINITION) {
            throw new IllegalArgumentException();
        }
        if (displayName == null) {
            displayName = remoteId;
        }
        final JsonObject extras = gson.fromJson(enumerator.getExtras(), JsonObject.class);
        final JSONSchema schema = (JSONSchema) GsonUtils.optAbstractJsonObject(gson, extras, JSONSchema.class, "$json", "schema");
        if (schema == null) {
            throw new Exception("the user field has no schema");
        }
        if (schema.getType() == null) {
            throw new Exception("the user field has no type");
        }

        final PropertyDefinition<? extends Serializable> prop;
        switch (schema.getType()) {
            case STRING:
                prop = new PropertyDefinition<>(remoteId, displayName, JsonSchemaV7.Type.STRING, false, schema.getMaxLength());
                break;
            case NUMBER:
                // -1 marks "not derived yet" so the defaults from ApiHelper apply when neither
                // bound is present.
                int integerDigits = -1;
                int decimalDigits = -1;
                for (BigDecimal bd : Arrays.asList(schema.getMinimum(), schema.getMaximum())) {
                    if (bd != null) {
                        // Integer digits are precision minus scale and decimals are the scale,
                        // maximized over minimum and maximum. Example: minimum 0 (precision 1,
                        // scale 0) and maximum 999.99 (precision 5, scale 2) give 3 integer and 2
                        // decimal digits.
                        integerDigits = Math.max(integerDigits, bd.precision() - bd.scale());
                        decimalDigits = Math.max(decimalDigits, bd.scale());
                    }
                }
                if (schema.getMultipleOf() != null) {
                    // multipleOf can only narrow the decimals: continuing the example, 0.50
                    // stripped to 0.5 has scale 1, so min(2, 1) leaves 1 decimal digit.
                    decimalDigits = Math.min(decimalDigits, schema.getMultipleOf().stripTrailingZeros().scale());
                }
                if (integerDigits < 0) {
                    integerDigits = ApiHelper.DEFAULT_INTEGER_DIGITS;
                }
                if (decimalDigits < 0) {
                    decimalDigits = ApiHelper.DEFAULT_FRACTION_DIGITS;
                }
                // Total digits are integer plus decimal digits; the example gives 3 + 1 = 4 with 1
                // fraction digit.
                prop = new PropertyDefinition<>(remoteId, displayName, JsonSchemaV7.Type.NUMBER, true, integerDigits + decimalDigits, decimalDigits);
                break;
            case BOOLEAN:
                prop = new PropertyDefinition<>(remoteId, displayName, JsonSchemaV7.Type.BOOLEAN, true);
                break;
            default:
                throw new Exception("unsupported/unimplemented user field type: " + schema.getType());
        }

        //noinspection unchecked, we can safely assume that the property type suits with the json schema type
        ((PropertyDefinition<Serializable>) prop).defaultValue = ApiHelper.castScalar(prop.type, schema.getDefault());

        // Enum values from the schema become a fixed choice list for the field.
        final List<Object> values = schema.getEnum();
        // Labels come from $json.enumLabels; when present they must pair one to one with the
        // values, otherwise each value's string form serves as its label.
        final List<String> labels = (List<String>) GsonUtils.optAbstractJsonObject(gson, gson.fromJson(enumerator.getExtras(), JsonObject.class), new TypeToken<List<String>>(){}.getType(), "$json", "enumLabels");
        if (values != null) {
            // LinkedHashSet keeps the schema's value order for display.
            prop.enumeration = new LinkedHashSet<>();
            if (labels != null && labels.size() != values.size()) {
                throw new IllegalArgumentException("when specified, the enum label list must have the same length as the enum value list");
            }
            for (int i = 0; i < values.size(); i++) {
                final Serializable value = (Serializable) values.get(i);
                final String label = labels != null ? labels.get(i) : ApiHelper.castScalar(String.class, value);
                //noinspection unchecked, we can safely assume that the property type suits with the json schema type
                ((PropertyDefinition<Serializable>) prop).enumeration.add(new LabelledEnumerator(label, value));
            }
        }
        return prop;
    }

    /**
     * Builds unsaved ItemProperty objects from remote id to value pairs: each key is resolved to
     * the account's user-field definition id, and an existing row for the same item and definition
     * supplies its id so the caller updates it. Values are stored as strings and keys with no
     * definition are dropped.
     */
    public List<ItemProperty> createItemProperties(Item item, Map<String, Serializable> userFieldValues) {
        final List<ItemProperty> result = new ArrayList<>();
        if (userFieldValues != null) {
            // Both statements are compiled once and rebound per entry; the item id, account id and
            // type are inlined, and only the property id and the remote id are bound.
            try (final SupportSQLiteStatement itemPropertyLookupStatement = db.compileStatement(new RawStatementBuilder()
                            .append("SELECT ").appendName(ItemPropertyDao.Properties.Id.columnName)
                            .append(" FROM ").appendName("ITEM_PROPERTY").append(' ').appendName("PROPERTY")
                            .append(" WHERE ").appendName("PROPERTY", ItemPropertyDao.Properties.ItemId.columnName).append(" = ").appendValue(item.getId())
                            .append(" AND ").appendName("PROPERTY", ItemPropertyDao.Properties.PropertyId.columnName).append(" = ?")
                            .toString());
                 final SupportSQLiteStatement remoteIdLookupStatement = db.compileStatement(new RawStatementBuilder()
                            .append("SELECT ").appendName(EnumeratorDao.Properties.Id.columnName)
                            .append(" FROM ").appendName("ENUMERATOR").append(' ').appendName("PROPERTY_DEFINITION")
                            .append(" WHERE ").appendName("PROPERTY_DEFINITION", EnumeratorDao.Properties.AccountId.columnName).append(" = ").appendValue(item.getAccountId())
                            .append(" AND ").appendName("PROPERTY_DEFINITION", EnumeratorDao.Properties.Type.columnName).append(" = ").appendValue(ch.abacus.android.abaclik2.data.Enumerator.Type.USERFIELD_DEFINITION.id)
                            .append(" AND ").appendName("PROPERTY_DEFINITION", EnumeratorDao.Properties.RemoteId.columnName).append(" = ?")
                            .toString()
            )) {
                for (Map.Entry<String, Serializable> entry : userFieldValues.entrySet()) {
                    final String remoteId = entry.getKey();
                    // The value is turned into its string form, which is what the property row
                    // stores.
                    final String value = ApiHelper.castScalar(String.class, entry.getValue());
                    remoteIdLookupStatement.bindString(1, remoteId);
                    final long propertyId;
                    try {
                        // simpleQueryForLong throws SQLiteDoneException when no row matches, which
                        // serves here as the not-found signal.
                        propertyId = remoteIdLookupStatement.simpleQueryForLong();
                    } catch (SQLiteDoneException e) {
                        // no definition with this remoteId, just skip it
                        continue;
                    }
                    itemPropertyLookupStatement.bindLong(1, propertyId);
                    Long existingId;
                    try {
                        existingId = itemPropertyLookupStatement.simpleQueryForLong();
                    } catch (SQLiteDoneException e) {
                        // no existing value
                        existingId = null;
                    }
                    final ItemProperty.Type type;
                    if (entry.getValue() != null) {
                        // The value's Java class selects the stored property type; a null value is
                        // stored as STRING.
                        type = ItemPropertyComponentAdapter.getType(entry.getValue().getClass());
                    } else {
                        type = ItemProperty.Type.STRING;
                    }

                    final ItemProperty prop = new ItemProperty();
                    // Attaching the session lets the new entity resolve its relations the way a
                    // loaded entity would.
                    prop.__setDaoSession(daoSession);
                    prop.setId(existingId);
                    // For an unsaved item the item id stays unset and must be supplied before
                    // these objects are inserted.
                    if (item.getId() != null) {
                        // already persisted? set it up
                        prop.setItemId(item.getId());
                    }

                    prop.setPropertyId(propertyId);
                    prop.setTypeEnum(type);
                    prop.setValue(value);

                    result.add(prop);
                }
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }
        return result;
    }

    /**
     * Inserts an unsaved item so child rows such as time spans can reference its id; a missing
     * status becomes INVALID. A saved item is left untouched, without an update.
     */
    public void persistIfNecessary(Item item) {
        if (item.getId() == null) {
            if (item.getStatusEnum() == null) {
                item.setStatusEnum(Item.Status.INVALID);
            }
            daoSession.getItemDao().insert(item);
            notifyItemChanged(item, 0);
        }
    }

    /**
     * inserts an attachment that is associated with an item
     */
    public void insert(Attachment attachment) {
        // Both checks require a saved owning item; unlike update and attach, no change
        // notification is sent.
        if (attachment.getItem() == null) {
            throw new IllegalArgumentException("Attachment is not associated to an item");
        }
        if (attachment.getItem().getId() == null) {
            throw new IllegalArgumentException("Attachment is associated to a non-persistent item");
        }
        daoSession.getAttachmentDao().insert(attachment);
    }

    /**
     * updates an attachment that is associated with an item
     */
    public void update(Attachment attachment) {
        // Same ownership checks as insert; afterwards the owning item is announced as changed.
        if (attachment.getItem() == null) {
            throw new IllegalArgumentException("Attachment is not associated to an item");
        }
        if (attachment.getItem().getId() == null) {
            throw new IllegalArgumentException("Attachment is associated to a non-persistent item");
        }
        daoSession.getAttachmentDao().update(attachment);
        if (attachment.getItem() != null) {
            notifyItemChanged(attachment.getItem(), 0);
        }
    }

    /**
     * Soft delete: pauses a running timer and sets the deleted flag through updateInternal inside
     * a transaction; the row and its children remain, so undelete can restore the item.
     */
    public void delete(final Item item) {
        daoSession.runInTx(new Runnable() {
            @Override
            public void run() {
                deleteItemNonTransactional(item);
                notifyItemChanged(item, 0);
            }
        });
        // A further notification is posted after the transaction in addition to those sent inside
        // it.
        notifyItemChanged(item, 0);
    }

    public void deleteActiveTimeSpan(Item item) {
        // Removes the open span outright instead of closing it, so the time since its start is
        // discarded; no change notification is sent.
        daoSession.runInTx(() -> {
            TimeSpan activeTimeSpan = getActiveTimeSpan(item).orNull();
            if (activeTimeSpan != null) {
                daoSession.getTimeSpanDao().delete(activeTimeSpan);
            }
        });
    }

    /**
     * Soft-deletes every item in one transaction; updateInternal posts a notification per item,
     * and one list notification follows the commit.
     */
    public void delete(final List<Item> items) {
        daoSession.runInTx(new Runnable() {
            @Override
            public void run() {
                for (Item item : items) {
                    deleteItemNonTransactional(item);
                }
            }
        });
        notifyItemsChanged(items, 0);
    }

    /**
     * Clears the flag with a direct DAO update, bypassing updateInternal, so no status side
     * effects or validation run and a paused timer is not resumed.
     */
    public void undelete(final Item item) {
        item.setDeleted(false);
        daoSession.getItemDao().update(item);
        notifyItemChanged(item, 0);
    }

    /**
     * Batch form of undelete in one transaction, with a single list notification afterwards.
     */
    public void undelete(final List<Item> items) {
        daoSession.runInTx(new Runnable() {
            @Override
            public void run() {
                for (Item item : items) {
                    item.setDeleted(false);
                    daoSession.getItemDao().update(item);
                }
            }
        });
        notifyItemsChanged(items, 0);
    }

    /**
     * Hard delete: the rows go in a transaction first, then the attachment files are removed; the
     * attachment list is read from the entity, where the purge already loaded it.
     */
    public void purge(final Item item) {
        daoSession.runInTx(new Runnable() {
            @Override
            public void run() {
                purgeItemNonTransactional(item);
            }
        });
        // Files are deleted only after the transaction returns, so a failed transaction does not
        // leave rows pointing at removed files.
        for (Attachment attachment : item.getAttachments()) {
            fileStore.deleteAttachmentFile(attachment);
        }
        notifyItemChanged(item, 0);
    }

    /**
     * Batch hard delete; all rows are removed in one transaction before any file is touched.
     */
    public void purge(final List<Item> items) {
        daoSession.runInTx(new Runnable() {
            @Override
            public void run() {
                for (Item item : items) {
                    purgeItemNonTransactional(item);
                }
            }
        });
        for (Item item : items) {
            for (Attachment attachment : item.getAttachments()) {
                fileStore.deleteAttachmentFile(attachment);
            }
        }
        notifyItemsChanged(items, 0);
    }

    /**
     * Removes the row without a transaction of its own, then the file, then notifies the owning
     * item.
     */
    public void purgeAttachment(Attachment attachment) {
        purgeAttachmentNonTransactional(attachment);
        fileStore.deleteAttachmentFile(attachment);
        if (attachment.getItem() != null) {
            notifyItemChanged(attachment.getItem(), 0);
        }
    }

    /**
     * purges a collection of attachments: the database records are removed in one transaction,
     * then the local files are deleted and the owning items are notified
     */
    public void purgeAttachments(final List<Attachment> attachments) {
        daoSession.runInTx(new Runnable() {
            @Override
            public void run() {
                for (Attachment attachment : attachments) {
                    purgeAttachmentNonTransactional(attachment);
                }
            }
        });
        // Item ids are gathered in a set so each owning item is reloaded and notified once even
        // when several of its attachments were purged.
        final Set<Long> itemIds = new HashSet<>();
        for (Attachment attachment : attachments) {
            fileStore.deleteAttachmentFile(attachment);
            final Item item = attachment.getItem();
            if (item != null) {
                itemIds.add(item.getId());
            }
        }
        if (!itemIds.isEmpty()) {
            notifyItemsChanged(loadItems(itemIds), 0);
        }
    }

    /**
     * Removes everything an account owns: restriction rows tied to its enumerators, then each item
     * with its children, its links, enumerators and metadata, all in one transaction; attachment
     * files are deleted afterwards. An unsaved account only logs an error.
     */
    public void purgeAccountData(AbaCliKAccount account) {
        if (account.getId() != null) {

            // This context never reports cancellation, so every step runs; it supplies the
            // named-step structure and logging.
            final ExecutionContext executionContext = new AbacusAccountSync.BaseExecutionContext(notificationManager, TAG) {
                @Override
                public boolean isCancelled() {
                    return false;
                }
            };

            // Items are loaded before the transaction so their attachment files can still be found
            // after their rows are gone.
            final List<Item> items;
            {
                final QueryBuilder<Item> itemQuery = daoSession.getItemDao().queryBuilder();
                itemQuery.where(ItemDao.Properties.AccountId.eq(null));
                final Query<Item> query = itemQuery.build();
                query.setParameter(0, account.getId());
                items = query.list();
            }

            daoSession.runInTx(new Runnable() {
                @Override
                public void run() {

                    try {
                        executionContext.step("deleteAllRestrictions", new Step<Void>() {
                            @Override
                            public Void execute() throws Exception {

                                // First deletes the constraint roots whose enumerator belongs to
                                // the account; this has to happen while those enumerators still
                                // exist, because the join runs through ENUMERATOR.
                                step("deleteRestrictionRoots", new Step<Void>() {
                                    @Override
                                    public Void execute() throws Exception {
                                        try (SupportSQLiteStatement stmt = db.compileStatement(new RawStatementBuilder()
                                                        .append("DELETE FROM ").appendName("ENUMERATOR_COMBINATION_CONSTRAINT")
                                                        .append("WHERE ").appendName(EnumeratorCombinationConstraintDao.Properties.Id.columnName)
                                                        .append("IN (")

                                                        .append("SELECT ").appendName("RESTRICTION_ROOT", EnumeratorCombinationConstraintDao.Properties.Id.columnName)
                                                        .append(" FROM ").appendName("ENUMERATOR_COMBINATION_CONSTRAINT").append(' ').appendName("RESTRICTION_ROOT")
                                                        .append(" INNER JOIN ").appendName("ENUMERATOR").append(' ').appendName("ENUMERATOR")
                                                        .append(" ON ").appendName("ENUMERATOR", EnumeratorDao.Properties.Id.columnName).append(" = ")
                                                            .appendName("RESTRICTION_ROOT", EnumeratorCombinationConstraintDao.Properties.EnumeratorId.columnName)
                                                        .append(" WHERE ").appendName("ENUMERATOR", EnumeratorDao.Properties.AccountId.columnName).append(" = ").appendValue(account.getId())

                                                        .append(")")

                                                        .toString())) {
                                            final int numDeleted = stmt.executeUpdateDelete();
                                            executionContext.log(LogMessage.Level.VERBOSE, "Deleted restriction root records: " + numDeleted);
                                        }
                                        return null;
                                    }
                                });

                                // Then deletes every exception row no longer joined to an existing
                                // root, which includes those orphaned by the previous step; this
                                // part is not limited to the account.
                                step("deleteRestrictions", new Step<Void>() {
                                    @Override
                                    public Void execute() throws Exception {
                                        try (SupportSQLiteStatement stmt = db.compileStatement(new RawStatementBuilder()
                                                        .append("DELETE FROM ").appendName("ENUMERATOR_COMBINATION_CONSTRAINT_EXCEPTION")
                                                        .append("WHERE ").appendName(EnumeratorCombinationConstraintExceptionDao.Properties.Id.columnName)
                                                        .append("NOT IN(")

                                                        .append("SELECT ").appendName("RESTRICTION", EnumeratorCombinationConstraintExceptionDao.Properties.Id.columnName)
                                                        .append(" FROM ").appendName("ENUMERATOR_COMBINATION_CONSTRAINT_EXCEPTION").append(' ').appendName("RESTRICTION")
                                                        .append(" INNER JOIN ").appendName("ENUMERATOR_COMBINATION_CONSTRAINT").append(' ').appendName("RESTRICTION_ROOT")
                                                        .append(" ON ").appendName("RESTRICTION_ROOT", EnumeratorCombinationConstraintDao.Properties.Id.columnName).append(" = ")
                                                            .appendName("RESTRICTION", EnumeratorCombinationConstraintExceptionDao.Properties.RootId.columnName)

                                                        .append(")")
                                                        .toString())) {
                                            final int numDeleted = stmt.executeUpdateDelete();
                                            executionContext.log(LogMessage.Level.VERBOSE, "Deleted restriction records: " + numDeleted);
                                        }
                                        return null;
                                    }
                                });

                                return null;
                            }
                        });
                    } catch (Exception e) {
                        // Wrapping the failure unchecked makes runInTx roll back the whole purge.
                        throw new RuntimeException("failed to delete restrictions", e);
                    }

                    // Items are purged before the enumerators; purgeItemNonTransactional closes
                    // timers and removes attachments, spans, metadata, properties and the owned
                    // location.
                    for (Item item : items) {
                        purgeItemNonTransactional(item);
                    }
                    {
                        final QueryBuilder<Link> linkQuery = daoSession.getLinkDao().queryBuilder();
                        linkQuery.where(LinkDao.Properties.AccountId.eq(null));
                        DeleteQuery<Link> deleteLinkQuery = linkQuery.buildDelete();
                        deleteLinkQuery.setParameter(0, account.getId());
                        // The bulk delete removes rows without evicting cached entity objects from
                        // the session, so objects already held by callers stay in memory.
                        deleteLinkQuery.executeDeleteWithoutDetachingEntities();
                    }
                    {
                        final QueryBuilder<Enumerator> enumQuery = daoSession.getEnumeratorDao().queryBuilder();
                        enumQuery.where(EnumeratorDao.Properties.AccountId.eq(null));
                        DeleteQuery<Enumerator> deleteEnumQuery = enumQuery.buildDelete();
                        deleteEnumQuery.setParameter(0, account.getId());
                        deleteEnumQuery.executeDeleteWithoutDetachingEntities();
                    }
                    {
                        final QueryBuilder<MetaData> metaDataQuery = daoSession.getMetaDataDao().queryBuilder();
                        metaDataQuery.where(MetaDataDao.Properties.AccountId.eq(null));
                        DeleteQuery<MetaData> deleteMetaDataQuery = metaDataQuery.buildDelete();
                        deleteMetaDataQuery.setParameter(0, account.getId());
                        deleteMetaDataQuery.executeDeleteWithoutDetachingEntities();
                    }
                }
            });

            for (Item item : items) {
                for (Attachment attachment : item.getAttachments()) {
                    fileStore.deleteAttachmentFile(attachment);
                }
            }
            notifyItemsChanged(items, 0);
        } else {
            // Nothing is deleted for an account that was never saved.
            Log.e(TAG, "Purge failed, account id is null");
        }
    }

    private void deleteItemNonTransactional(Item item) {
        // Pausing first closes an open span with the MANUALLY trigger before the item is marked
        // deleted.
        pauseTimerNonTransactional(item, ZoneTrigger.Type.MANUALLY);
        item.setDeleted(true);
        // null keeps modifiedLocally as it is; validation is skipped and a notification is sent.
        updateInternal(item, null, false, true);
    }

    /**
     * Hard delete of one item inside the caller's transaction; throws for an unsaved item. Order:
     * close the timer (a failure is only logged), then attachments, spans, metadata, property
     * rows, the owned location, and finally the item row.
     */
    private void purgeItemNonTransactional(Item item)
    {
        if (item.getId() == null)
        {
            throw new IllegalArgumentException();
        }
        try
        {
            // A failed pause must not stop the purge, since the spans are deleted right below
            // anyway.
            pauseTimerNonTransactional(item, ZoneTrigger.Type.MANUALLY);
        } catch (Exception e)
        {
            Log.e(TAG, "failed to pause timer during purge", e);
        }
        List<Attachment> attachments = item.getAttachments();
        for (Attachment attachment : attachments)
        {
            purgeAttachmentNonTransactional(attachment);
        }
        QueryBuilder<TimeSpan> timeSpanQuery = daoSession.getTimeSpanDao().queryBuilder();
        timeSpanQuery.where(TimeSpanDao.Properties.ItemId.eq(item.getId()));
        timeSpanQuery
                .buildDelete()
                .executeDeleteWithoutDetachingEntities();
        QueryBuilder<ItemMetadata> metadataQuery = daoSession.getItemMetadataDao().queryBuilder();
        metadataQuery.where(ItemMetadataDao.Properties.ItemId.eq(item.getId()));
        metadataQuery
                .buildDelete()
                .executeDeleteWithoutDetachingEntities();
        QueryBuilder<ItemProperty> propertyQuery = daoSession.getItemPropertyDao().queryBuilder();
        propertyQuery.where(ItemPropertyDao.Properties.ItemId.eq(item.getId()));
        propertyQuery
                .buildDelete()
                .executeDeleteWithoutDetachingEntities();
        if (item.getLocation() != null && item.getLocation().getId() != null)
        {
            daoSession.getGeoObjectDao().delete(item.getLocation());
        }
        // The flag is also set on the in-memory object so code still holding it sees it as deleted
        // once the row is gone.
        item.setDeleted(true);
        daoSession.getItemDao().delete(item);
    }

    /**
     * Marks the in-memory attachment deleted, then removes its row; the file is left for the
     * caller to delete.
     */
    private void purgeAttachmentNonTransactional(Attachment attachment)
    {
        attachment.setDeleted(true);
        daoSession.getAttachmentDao().delete(attachment);
    }


    /**
     * @param item        the item to control the timer of
     * @param triggerType the type of the trigger that wants to control the timer
     * @throws IllegalStateException if the timer could not be paused
     */
    private void pauseTimerNonTransactional(Item item, ZoneTrigger.Type triggerType) throws IllegalStateException
    {
        // Nothing happens without an open span; with one, a refused PAUSE, for example because the
        // status is not editable, raises the exception.
        boolean activeTimeSpan = getActiveTimeSpan(item).isPresent();
        if (activeTimeSpan && !controlTimerNonTransactional(item, TimerCommand
                .PAUSE, new Date(), triggerType))
        {
            throw new IllegalStateException("Failed to pause timer");
        }
    }

    /**
     * Editability depends only on the status, as decided by Item.Status.isEditable.
     */
    public boolean isEditable(Item item)
    {
        Item.Status status = item.getStatusEnum();

        return Item.Status.isEditable(status);
    }

    /**
     * Null for unsaved items. For editable items each date is editable only when no start or end
     * metadata came from a source outside MUTABLE_IN_ABACLIK; otherwise both dates follow the
     * overall editable flag.
     */
    public ItemMutabilityInfo getItemMutabilityInfo(Item item)
    {
        if (item == null || item.getId() == null)
        {
            return null;
        }
        ItemMutabilityInfo info = new ItemMutabilityInfo();
        // The lock flag reflects the process-local lock table, not any database state.
        info.locked = isLocked(item);
        info.editable = isEditable(item);
        if (item.getId() != null && info.editable)
        {
            info.startDateEditable = determineMutability(item.getId(),
                    Arrays.asList(ItemMetadata.Type.START_TIME_CREATED,
                            ItemMetadata.Type.START_TIME_MODIFIED));
            info.endDateEditable = determineMutability(item.getId(),
                    Arrays.asList(ItemMetadata.Type.END_TIME_CREATED,
                            ItemMetadata.Type.END_TIME_MODIFIED));
        } else
        {
            info.startDateEditable = info.editable;
            info.endDateEditable = info.editable;
        }
        return info;
    }

    /**
     * SELECT EXISTS returns 1 when a matching metadata row exists, which marks the date as fixed,
     * so the value counts as mutable when the result is 0. An empty type list would give an empty
     * IN list, hence the guard.
     */
    private boolean determineMutability(long itemId, List<ItemMetadata.Type>
            types)
    {
        if (types == null || types.isEmpty())
        {
            throw new IllegalArgumentException();
        }
        Database database = daoSession.getDatabase();
        String sql = new
                RawStatementBuilder()
                .append("SELECT EXISTS(")
                .append(" SELECT ")
                .append(" * ")
                .append(" FROM ")
                .appendName("ITEM_METADATA")
                .append(" WHERE ")
                .appendName(ItemMetadataDao.Properties.ItemId.columnName)
                .append(" = ?")
                .append(" AND ")
                .appendName(ItemMetadataDao.Properties.Type.columnName)
                .append(" IN ")
                .appendIntegerArray(Iterables.transform(types, it -> it.id))
                .append(" AND ")
                .appendName(ItemMetadataDao.Properties.Source.columnName)
                .append(" NOT IN ")
                .appendIntegerArray(Iterables.transform(ItemMetadata.InOutSource.MUTABLE_IN_ABACLIK, it -> it.id))
                .append(") AS IMMUTABLE")
                .toString();
        boolean mutable;
        try (Cursor cursor = database.rawQuery(sql, new String[]{SQLiteUtils
                .toConstExpr(itemId)}))
        {
            cursor.moveToNext();
            mutable = cursor.getInt(0) == 0;
        }
        return mutable;
    }

    /**
     * A timer may run only on a non-deleted item in CREATED status;
     * handleStatusChangeNonTransactional pauses it otherwise.
     */
    public boolean canHaveActiveTimer(Item item)
    {
        return !item.getDeleted() && item.getStatusEnum() == Item.Status.CREATED;
    }

    /**
     * Links and saves the attachment, giving it a remote id when blank; the reason code tells
     * listeners whether it was added or updated.
     */
    public void attach(Attachment attachment, Item item)
    {
        attachment.setItem(item);
        if (StringUtils.isNullOrBlank(attachment.getRemoteId()))
        {
            attachment.setRemoteId(uuidGenerator.generate());
        }
        if (attachment.getId() == null)
        {
            daoSession.getAttachmentDao().insert(attachment);
            notifyItemChanged(item, ChangeListener.ATTACHMENT_ADDED);
        } else
        {
            daoSession.getAttachmentDao().update(attachment);
            notifyItemChanged(item, ChangeListener.ATTACHMENT_UPDATED);
        }
    }

    public void attachAsync(Context context, Intent fgIntent, Item item)
    {
        // A LinkedHashSet keeps the order in which URIs were found and drops a URI that appears
        // both as data and as stream.
        Set<Uri> uris = new LinkedHashSet<>();
        if (fgIntent.getData() != null)
        {
            uris.add(fgIntent.getData());
        }
        Bundle bundle = fgIntent.getExtras();
        if (bundle != null)
        {
            // EXTRA_STREAM may hold one URI or a list of them, depending on whether one or several
            // items were shared.
            Object stream = bundle.get(Intent.EXTRA_STREAM);
            if (stream instanceof List)
            {
                // Re-reads the same extra, typed as a list of parcelables, once it is known to be
                // a list.
                uris.addAll(fgIntent.getParcelableArrayListExtra
                        (Intent.EXTRA_STREAM));
            } else if (stream instanceof Uri)
            {
                uris.add((Uri) stream);
            } else if (stream != null)
            {
                Log.e(TAG, "unsupported EXTRA_STREAM of type" + String.valueOf(stream.getClass()));
            }
        }
        for (Uri uri : uris)
        {
            attachAsync(context, fgIntent, uri, item);
        }
    }

    /**
     * The extension is taken from the URI text, else from the MIME type reported by the content
     * resolver; if neither yields one, the new file gets no extension.
     */
    public void attachAsync(Context context, Intent fgIntent, Uri uri, Item item)
    {
        String mimeExt = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
        if (mimeExt.isEmpty())
        {
            mimeExt = MimeTypeMap.getSingleton().getExtensionFromMimeType(context.getContentResolver
                    ().getType(uri));
        }
        // The copy is done by ItemFileService, outside the caller, with the size limit from
        // Config.
        context.startService(ItemFileService.createIntent(context, fgIntent,
                uri, newAttachmentFile(mimeExt != null ? "." + mimeExt : null),
                Config.ITEM_ATTACHMENT_FILE_SIZE_LIMIT, item));
    }

    /**
     * Returns only the latest version of each document: the subquery keeps the row whose Version
     * equals the highest Version for its DocumentId. Parameters are bound in the order the
     * conditions were added: item, optional type, optional deleted.
     */
    public List<Attachment> getAttachments(Item item, Order order, Attachment.Type type, Boolean
            deleted)
    {
        if (item == null)
        {
            return Collections.emptyList();
        }
        QueryBuilder<Attachment> queryBuilder = daoSession.getAttachmentDao().queryBuilder();
        queryBuilder.where(AttachmentDao.Properties.ItemId.eq(null));
        if (type != null)
        {
            queryBuilder.where(AttachmentDao.Properties.Type.eq(null));
        }
        if (deleted != null)
        {
            queryBuilder.where(AttachmentDao.Properties.Deleted.eq(null));
        }
        // Uses greenDAO's main-table alias T, so the correlated subquery compares against the
        // outer row's document id.
        queryBuilder.where(new WhereCondition.StringCondition("T." +
                AttachmentDao.Properties.Version.columnName + " = (SELECT MAX(A." + AttachmentDao
                .Properties.Version.columnName + ") FROM ATTACHMENT A " +
                "WHERE A." + AttachmentDao.Properties.DocumentId.columnName + " = T." +
                AttachmentDao.Properties.DocumentId.columnName + ")"));
        if (order != null)
        {
            // Sort by AddedAt and then by Label, both in the requested direction.
            queryBuilder.orderCustom(AttachmentDao.Properties.AddedAt, SQLiteUtils
                    .getOrderDeclaration(order, Order.DESC));
            queryBuilder.orderCustom(AttachmentDao.Properties.Label, SQLiteUtils
                    .getOrderDeclaration(order, Order.DESC));
        }
        Query<Attachment> query = queryBuilder.build();
        int parameterIndex = 0;
        // The running index keeps the bound values aligned with the optional placeholders above.
        query.setParameter(parameterIndex++, SQLiteUtils
                .toSelectionArg(item.getId()));
        if (type != null)
        {
            query.setParameter(parameterIndex++, SQLiteUtils
                    .toSelectionArg(type.id));
        }
        if (deleted != null)
        {
            query.setParameter(parameterIndex++, SQLiteUtils
                    .toSelectionArg(deleted));
        }
        return query.list();
    }

    /**
     * unique() fails when several latest-version rows match, which can happen when id is null and
     * the item has more than one document.
     */
    public Attachment getAttachment(Item item, Long id)
    {
        if (item == null)
        {
            return null;
        }
        QueryBuilder<Attachment> queryBuilder = daoSession.getAttachmentDao().queryBuilder();
        queryBuilder.where(AttachmentDao.Properties.ItemId.eq(null));
        if (id != null)
        {
            queryBuilder.where(AttachmentDao.Properties.Id.eq(null));
        }
        queryBuilder.where(new WhereCondition.StringCondition("T." +
                AttachmentDao.Properties.Version.columnName + " = (SELECT MAX(A." + AttachmentDao
                .Properties.Version.columnName + ") FROM ATTACHMENT A " +
                "WHERE A." + AttachmentDao.Properties.DocumentId.columnName + " = T." +
                AttachmentDao.Properties.DocumentId.columnName + ")"));
        Query<Attachment> query = queryBuilder.build();
        int parameterIndex = 0;
        query.setParameter(parameterIndex++, SQLiteUtils
                .toSelectionArg(item.getId()));
        if (id != null)
        {
            query.setParameter(parameterIndex++, SQLiteUtils
                    .toSelectionArg(id));
        }
        return query.unique();
    }

    /**
     * Same latest-version rule as getAttachment, matched by remote id instead of row id.
     */
    public Attachment getAttachmentByRemoteId(Item item, String remoteId)
    {
        if (item == null)
        {
            return null;
        }
        QueryBuilder<Attachment> queryBuilder = daoSession.getAttachmentDao().queryBuilder();
        queryBuilder.where(AttachmentDao.Properties.ItemId.eq(null));
        if (remoteId != null)
        {
            queryBuilder.where(AttachmentDao.Properties.RemoteId.eq(null));
        }
        queryBuilder.where(new WhereCondition.StringCondition("T." +
                AttachmentDao.Properties.Version.columnName + " = (SELECT MAX(A." + AttachmentDao
                .Properties.Version.columnName + ") FROM ATTACHMENT A " +
                "WHERE A." + AttachmentDao.Properties.DocumentId.columnName + " = T." +
                AttachmentDao.Properties.DocumentId.columnName + ")"));
        Query<Attachment> query = queryBuilder.build();
        int parameterIndex = 0;
        query.setParameter(parameterIndex++, SQLiteUtils
                .toSelectionArg(item.getId()));
        if (remoteId != null)
        {
            query.setParameter(parameterIndex++, SQLiteUtils
                    .toSelectionArg(remoteId));
        }
        return query.unique();
    }

    /**
     * Like the four-argument overload but without a type condition, so parameters are item and
     * optional deleted flag.
     */
    public List<Attachment> getAttachments(Item item, Order
            order, Boolean deleted)
    {
        if (item == null)
        {
            return Collections.emptyList();
        }
        QueryBuilder<Attachment> queryBuilder = daoSession.getAttachmentDao().queryBuilder();
        queryBuilder.where(AttachmentDao.Properties.ItemId.eq(null));
        if (deleted != null)
        {
            queryBuilder.where(AttachmentDao.Properties.Deleted.eq(null));
        }
        queryBuilder.where(new WhereCondition.StringCondition("T." +
                AttachmentDao.Properties.Version.columnName + " = (SELECT MAX(A." + AttachmentDao
                .Properties.Version.columnName + ") FROM ATTACHMENT A " +
                "WHERE A." + AttachmentDao.Properties.DocumentId.columnName + " = T." +
                AttachmentDao.Properties.DocumentId.columnName + ")"));
        if (order != null)
        {
            queryBuilder.orderCustom(AttachmentDao.Properties.AddedAt, SQLiteUtils
                    .getOrderDeclaration(order, Order.DESC));
            queryBuilder.orderCustom(AttachmentDao.Properties.Label, SQLiteUtils
                    .getOrderDeclaration(order, Order.DESC));
        }
        Query<Attachment> query = queryBuilder.build();
        int parameterIndex = 0;
        query.setParameter(parameterIndex++, SQLiteUtils
                .toSelectionArg(item.getId()));
        if (deleted != null)
        {
            query.setParameter(parameterIndex++, SQLiteUtils
                    .toSelectionArg(deleted));
        }
        return query.list();
    }

    public File getAttachmentFile(Attachment attachment)
    {
        return fileStore.getAttachmentFile(attachment);
    }

    /**
     * Derived from the stored file name's extension, not from the attachment's saved mime type.
     */
    public String getAttachmentMimeType(Attachment attachment)
    {
        return MimeUtils.getMimeTypeFromUrl(getAttachmentFile(attachment).toURI()
                .toString());
    }

    public File newAttachmentFile(String ext)
    {
        return fileStore.newAttachmentFile(ext);
    }

    /**
     * Direct row delete with no notification and no file removal; purgeAttachment also deletes the
     * file.
     */
    public void delete(Attachment attachment)
    {
        daoSession.getAttachmentDao().delete(attachment);
    }

    /*
     * signature helper
     */
    public SignatureDetailsActivity.Data createSignatureData(Attachment attachment)
    {
        // A null attachment yields null data; otherwise the stored attachment file serves as the
        // bitmap file.
        SignatureDetailsActivity.Data data = null;
        if (attachment != null)
        {
            data = new SignatureDetailsActivity.Data();
            data.setId(attachment.getId());
            data.setTmpBitmapFile(fileStore.getAttachmentFile(attachment));
            data.setName(attachment.getLabel());
        }
        return data;
    }

    public Attachment createAttachment(SignatureDetailsActivity.Data data)
    {
        Attachment attachment = new Attachment();
        // Each call starts a new document with a random id, so a new signature is a new document
        // rather than a new version of an older one.
        attachment.setDocumentId(UUID.randomUUID().toString());
        attachment.setAddedAt(new Date(System.currentTimeMillis()));
        final File tmpBitmapFile = data.getTmpBitmapFile();
        if (tmpBitmapFile != null)
        {
            attachment.setFile(tmpBitmapFile.getName());
            try
            {
                attachment.setMimeType(MimeUtils.getMimeTypeFromUrl
                        (tmpBitmapFile.toURI()
                                .toURL().toString()));
            } catch (MalformedURLException e)
            {
                throw new IllegalArgumentException(e);
            }
        }
        attachment.setTypeEnum(Attachment.Type.SIGNATURE);
        attachment.setLabel(data.getName());
        return attachment;
    }

    public Attachment createAttachment(Attachment.Type type, String name, File file)
    {
        Attachment attachment = new Attachment();
        // Same new-document rule as the signature variant; the mime type is derived from the file
        // name.
        attachment.setDocumentId(UUID.randomUUID().toString());
        try
        {
            attachment.setMimeType(MimeUtils.getMimeTypeFromUrl(file.toURI()
                    .toURL().toString()));
        } catch (MalformedURLException e)
        {
            throw new IllegalArgumentException(e);
        }
        attachment.setFile(file.getName());
        attachment.setType(type.id);
        attachment.setLabel(name);
        attachment.setAddedAt(new Date(System.currentTimeMillis()));
        return attachment;
    }

    public SignatureDetailsActivity.Data getSignatureData(Item item)
    {
        return createSignatureData(getSignatureAttachment(item));
    }

    /**
     * Newest non-deleted signature of the item by row id, regardless of document version; null for
     * an unsaved item.
     */
    public Attachment getSignatureAttachment(Item item)
    {
        if (item.getId() == null)
        {
            return null;
        }
        QueryBuilder<Attachment> queryBuilder = daoSession.getAttachmentDao().queryBuilder();
        queryBuilder.where(AttachmentDao.Properties.ItemId.eq(null));
        queryBuilder.where(AttachmentDao.Properties.Type.eq(null));
        queryBuilder.where(AttachmentDao.Properties.Deleted.eq(null));
        queryBuilder.orderCustom(AttachmentDao.Properties.Id, "DESC");
        Query<Attachment> query = queryBuilder.build();
        int parameterIndex = 0;
        query.setParameter(parameterIndex++, SQLiteUtils
                .toSelectionArg(item.getId()));
        query.setParameter(parameterIndex++, SQLiteUtils
                .toSelectionArg(Attachment.Type.SIGNATURE.id));
        query.setParameter(parameterIndex++, SQLiteUtils
                .toSelectionArg(Boolean.FALSE));
        List<Attachment> list = query.list();
        return !list.isEmpty() ? list.get(0) : null;
    }

    /**
     * Replaces the signature in one transaction: all current non-deleted signature attachments are
     * purged (rows and files), then a new one is attached when data is given; null data only
     * removes the signature.
     */
    public Attachment setSignature(final Item item, final SignatureDetailsActivity.Data data)
    {
        if (item.getId() == null)
        {
            throw new IllegalArgumentException();
        }
        return daoSession.callInTxNoException(new Callable<Attachment>()
        {
            @Override
            public Attachment call()
            {
                List<Attachment> attachments = getAttachments(item, Order.DESC,
                        Attachment.Type.SIGNATURE, Boolean.FALSE);
                purgeAttachments(attachments);
                Attachment attachment = null;
                if (data != null)
                {
                    attachment = createAttachment(data);
                    attach(attachment, item);
                }
                return attachment;
            }
        });
    }

    /**
     * Null for non-temporal units or unsaved items; a stored quantity wins over time spans;
     * otherwise sums span durations, counting open spans up to now only when
     * includeCurrentTimeSpan is set.
     */
    public Long getTotalTimeSpan(Item item, boolean includeCurrentTimeSpan)
    {
        if (!Unit.Type.forCode(item.getQuantityUnitCode()).temporal)
        {
            return null;
        }
        Long totalTicks = item.getQuantity();
        if (totalTicks != null)
        {
            return totalTicks;
        }
        if (item.getId() == null)
        {
            return null;
        }
        String timeSpanIdColumn = TimeSpanDao.Properties.Id.columnName;
        String timeSpanEndColumn = TimeSpanDao.Properties.End.columnName;
        String timeSpanStartColumn = TimeSpanDao.Properties.Start.columnName;
        String itemIdColumn = TimeSpanDao.Properties.ItemId.columnName;
        long nowUtc = System.currentTimeMillis();
        // The first argument is "now", used as the end of open spans; the third, a boolean, admits
        // open spans when true. Example: spans 09:00 to 10:00 and 11:00 to open, read at 11:30,
        // give 60 minutes without and 90 minutes with the current span.
        try (Cursor c = db.query("SELECT COUNT(t." + timeSpanIdColumn + ") AS count," +
                " SUM(IFNULL(t." + timeSpanEndColumn + ",?) - t." + timeSpanStartColumn + ")" +
                " AS total_duration FROM TIME_SPAN t" +
                " WHERE t." + itemIdColumn + " = ?" +
                " AND t." + timeSpanStartColumn + " IS NOT NULL" +
                " AND (t." + timeSpanEndColumn + " IS NOT NULL OR ?)", new
                String[]{SQLiteUtils.toSelectionArg(nowUtc), SQLiteUtils
                .toSelectionArg(item.getId()), SQLiteUtils.toSelectionArg
                (includeCurrentTimeSpan)}))
        {
            if (c.moveToNext())
            {
                long count = c.getLong(0);
                // SUM over no rows is NULL, so the count is checked first and the result stays
                // null when no span qualifies.
                if (count > 0)
                {
                    totalTicks = c.getLong(1);
                }
            }
        }
        return totalTicks;
    }

    public void readTimerStats(Item item, TimerStats to) {
        // Every field is set to -1 first, so -1 means not applicable: no item, a non-temporal
        // unit, a stored quantity, or an unsaved item.
        to.activeTimespanCount =
                to.activeTimespanDuration =
                        to.totalTimespanCount =
                                to.totalTimespanDuration =
                                        to.committedTimeSpanCount =
                                                to.committedTimeSpanDuration = -1;
        if (item == null)
            return;
        Unit.Type type = Unit.Type.forCode(item.getQuantityUnitCode());
        if (type == null || !type.temporal)
            return;
        if (item.getQuantity() != null)
            // User defined quantity.
            // TODO: We may show the stats as well? Change the UI then!
            return;
        if (item.getId() == null)
            return;
        // One pass over the item's spans that have a start; open spans are measured to now.
        // Example: one closed 60-minute span and one open for 30 minutes give committed 1 and 60
        // min, active 1 and 30 min, total 2 and 90 min, all in milliseconds.
        final String qSql =
                "SELECT " +
                        "    SUM(CASE WHEN t." + TimeSpanDao.Properties.End.columnName + " IS NOT NULL THEN 1 ELSE 0 END) AS committedTimeSpanCount, " +
                        "    SUM(CASE WHEN t." + TimeSpanDao.Properties.End.columnName + " IS NOT NULL THEN t." + TimeSpanDao.Properties.End.columnName + " - t." + TimeSpanDao.Properties.Start.columnName + " ELSE 0 END) AS committedTimeSpanDuration, " +
                        "    SUM(CASE WHEN t." + TimeSpanDao.Properties.End.columnName + " IS NULL THEN 1 ELSE 0 END) AS activeTimeSpanCount, " +
                        "    SUM(CASE WHEN t." + TimeSpanDao.Properties.End.columnName + " IS NULL THEN ? - t." + TimeSpanDao.Properties.Start.columnName + " ELSE 0 END) AS activeTimespanDuration, " +
                        "    COUNT(t." + TimeSpanDao.Properties.Id.columnName + ") AS totalTimeSpanCount, " +
                        "    SUM(IFNULL(t." + TimeSpanDao.Properties.End.columnName + ",?) - t." + TimeSpanDao.Properties.Start.columnName + ") AS totalTimespanDuration " +
                        "    FROM TIME_SPAN t " +
                        "    WHERE t." + TimeSpanDao.Properties.ItemId.columnName + " = ? AND t." + TimeSpanDao.Properties.Start.columnName + " IS NOT NULL";   // 'temporal' time spans only.
        long now = System.currentTimeMillis();
        // now is bound twice, for the active and the total duration, so both use the same instant.
        String qArgs[] = { SQLiteUtils.toSelectionArg(now), SQLiteUtils.toSelectionArg(now), SQLiteUtils.toSelectionArg(item.getId()) };
        // An aggregate query without GROUP BY returns one row even when no span matches, which the
        // else branch relies on.
        try (Cursor c = db.query(qSql, qArgs)) {
            if (c.moveToNext()) {
                to.committedTimeSpanCount = c.getLong(0);
                to.committedTimeSpanDuration = c.getLong(1);
                to.activeTimespanCount = c.getLong(2);
                to.activeTimespanDuration = c.getLong(3);
                to.totalTimespanCount = c.getLong(4);
                to.totalTimespanDuration = c.getLong(5);
            } else throw new IllegalStateException();
        }
    }

    /**
     * Fills a reusable ItemValues holder with display strings for quantity, unit and, for
     * presences, end time; everything is reset first, and flat items get only the currency and the
     * timer stats.
     */
    public void readItemValues(ItemValues to, Item item) {
        to.quantityStr = to.unitStr = to.rangeStr = null;
        readTimerStats(item, to.timerStats);
        if (item != null) {
            // The currency formatter is set for every item, flat or not, from the item's currency
            // code.
            to.currencyFormatter.setCurrency(Convert.currencyFromCode(item.getCurrency()));
            if (!item.getFlat()) {
                Unit cUnit = getCurrentUnit(item);
                Long realQuantity = item.getQuantity();
                // Default converter for the unit; the branches below may replace it with a
                // seconds-precision duration converter.
                Converter unitConverter = getUnitConverter(cUnit);
                switch (item.getTypeEnum()) {
                    case ACTIVITY:
                        if (cUnit != null) {
                            to.unitStr = cUnit.getLabel();
                            if (cUnit.isTemporal()) {
                                readTimerStats(item, to.timerStats);
                                // With no stored quantity the span total is shown; a running timer
                                // switches to the HH:MM:SS converter so the value visibly
                                // advances.
                                if (realQuantity == null && to.timerStats.totalTimespanCount > 0) {
                                    realQuantity = to.timerStats.totalTimespanDuration;
                                    if (to.timerStats.activeTimespanDuration > 0) {
                                        unitConverter = Convert.DURATION_CONVERTER_HH_MM_SS;
                                    }
                                }
                            }
                            // With neither a quantity nor any span the value shown is 0.
                            to.quantityStr = (CharSequence) unitConverter.convertBack(realQuantity != null ? realQuantity : 0, null);
                        }
                        break;
                    // Presences show an end time when a quantity exists, and otherwise the time
                    // since the item date. Example: started 08:00, now 10:15, no spans: 2 h 15 min
                    // shown as HH:MM:SS.
                    case PRESENCE:
                        boolean showDuration = false;
                        if (item.getQuantity() != null) {
                            Date rMax = new Date(item.getDate().getTime() + item.getQuantity());
                            to.rangeStr = DateFormat.getTimeFormat(context).format(rMax);
                        }
                        {
                            // getRawQuantity reports through the AtomicBoolean whether a timer is
                            // running.
                            AtomicBoolean timerActive = new AtomicBoolean(false);
                            realQuantity = getRawQuantity(item, timerActive);
                            showDuration = timerActive.get();
                        }
                        if (realQuantity == null) {
                            Date start = item.getDate();
                            Date now = new Date();
                            // A start in the future shows nothing, since the elapsed time would be
                            // negative.
                            if (start.getTime() <= now.getTime()) {
                                realQuantity = now.getTime() - start.getTime();
                                showDuration = true;
                            }
                        }
                        if (showDuration) {
                            unitConverter = Convert.DURATION_CONVERTER_HH_MM_SS;
                        }
                        // Negative totals are not shown.
                        if (realQuantity != null && realQuantity >= 0) {
                            to.unitStr = cUnit.getLabel();
                            to.quantityStr = (CharSequence) unitConverter.convertBack(realQuantity, null);
                        }
                        break;
                    case EXPENSE:
                    case TRIP_EXPENSE:
                        // Money units use the item's amount and currency code; any other unit
                        // formats the quantity the same way as activities.
                        if (cUnit == null || cUnit.getType() == Unit.Type.CURRENCY) {
                            to.unitStr = item.getCurrency();
                            to.quantityStr = to.currencyFormatter.convertBack(item.getAmount(), null);
                        } else {
                            to.unitStr = cUnit.getLabel();
                            to.quantityStr = (CharSequence) unitConverter.convertBack(realQuantity != null ? realQuantity : 0, null);
                        }
                        break;
                }
            }
        } else
            to.currencyFormatter.setCurrency(CurrencyUtils.getCurrencyInstance(Locale.getDefault()));
    }

    /**
     * Get the quantity of an item.
     * <p>
     * If the item has no quantity and its current unit is temporal, the quantity is the
     * total duration of its time spans.
     *
     * @param item          Item.
     * @param timerActive if specified, its boolean value will be set to 'true' for items with
     *                      associated active time spans, otherwise with 'false'.
     * @return              Quantity (will be null if none could be calculated).
     */
    public Long getRawQuantity(Item item, AtomicBoolean timerActive) {
        Long quantity = item.getQuantity();
        if (timerActive != null)
            timerActive.set(false);
        // Only temporal items without a stored quantity fall back to span totals; timerActive
        // becomes true only when the open spans have a positive running duration.
        if (quantity == null && getCurrentUnit(item).isTemporal()) {
            TimerStats ts = new TimerStats();
            readTimerStats(item, ts);
            if (ts.totalTimespanCount > 0) {
                quantity = ts.totalTimespanDuration;
                if (timerActive != null)
                    timerActive.set(ts.activeTimespanDuration > 0);
            }
        }
        return quantity;
    }

    /**
     * Returns a list of all active time spans of activity items.
     *
     * @return List of active time spans.
     */
    public List<TimeSpan> getActiveTimeSpansActivity() {
        // forCurrentThread gives each thread its own copy of the shared prebuilt query, since
        // greenDAO queries are tied to the thread that built them.
        return qGlobalActiveTimeSpansOfActvities.forCurrentThread().list();
    }

    /**
     * Returns a list of all active time spans of presences.
     *
     * @return list of active time spans.
     */
    public List<TimeSpan> getActiveTimeSpansPresence() {
        // Same per-thread pattern for presence spans.
        return qGlobalActiveTimeSpansOfPresences.forCurrentThread().list();
    }

    /**
     * Returns a list of all active time spans of activites other than the specified activity {@code item}.
     *
     * @param item Activity {@code item} to exclude from result.
     * @return list of active time spans.
     */
    public List<TimeSpan> getActiveTimeSpansOtherThan(Item item) {
        // An unsaved item has no spans, so leaving it out is the same as listing all activity
        // spans.
        if (item.getId() == null) {
            return getActiveTimeSpansActivity();
        } else {
            Query<TimeSpan> q = qGlobalActiveTimeSpansOfActivitiesOtherThan.forCurrentThread();
            q.setParameter(0, item.getId());
            return q.list();
        }
    }

    /**
     * Get the currently <b>active</b> time span associated with <code>item</code> (i.e.
     * find the time span with an {@code END} time of {@code null}.
     * <p>
     * If any found there are at most 1 (highlander principle!).
     *
     * @param item Associated item.
     * @return The time span, absent if there is none.
     */
    public Optional<TimeSpan> getActiveTimeSpan(Item item) {
        TimeSpan ts;
        if (item.getId() != null) {
            Query<TimeSpan> query = qActiveTimeSpan.forCurrentThread();
            query.setParameter(0, item.getId());
            // unique() fails if more than one open span exists for the item.
            ts = query.unique();
        } else
            ts = null;
        return Optional.fromNullable(ts);
    }

    /**
     * Get the latest time span associated with <code>item</code>.
     *
     * @param item Associated item.
     * @return The time span, absent if there is none.
     */
    public Optional<TimeSpan> getLatestTimeSpan(Item item) {
        TimeSpan ts;
        if (item.getId() != null) {
            Query<TimeSpan> query = qLatestTimeSpan.forCurrentThread();
            query.setParameter(0, item.getId());
            // Returns the most recently inserted span, whether it is open or closed.
            ts = query.unique();
        } else
            ts = null;
        return Optional.fromNullable(ts);
    }

    public List<TimeSpan> getTimeSpans(Item item) {
        return getTimeSpansByItemId(item.getId());
    }

    /**
     * Returns a new mutable list that is empty for a null id.
     */
    public List<TimeSpan> getTimeSpansByItemId(Long id) {
        List<TimeSpan> result = new ArrayList<>();
        if (id != null) {
            Query<TimeSpan> query = qTimeSpans.forCurrentThread();
            query.setParameter(0, id);
            result.addAll(query.list());
        }
        return result;
    }

    /**
     * Nothing for non-editable items; otherwise exactly one of PAUSE (a span is open) or START,
     * plus STOP once the item has any span.
     */
    public Set<TimerCommand> getAvailableTimerCommands(Item item) {
        Set<TimerCommand> result = EnumSet.noneOf(TimerCommand.class);
        if (isEditable(item)) {
            TimeSpan active = getActiveTimeSpan(item).orNull();
            result.add(active != null ? TimerCommand.PAUSE : TimerCommand.START);
            if (getLatestTimeSpan(item).isPresent()) {
                result.add(TimerCommand.STOP);
            }
        }
        return result;
    }

    /**
     * Control the timer of an {@link Item}.
     *
     * @param item            Item.
     * @param command         Command.
     * @param executedAt      Date of execution.
     * @param zoneTriggerType Trigger type recorded on the time span.
     * @return True for success.
     */
    public boolean controlTimer(Item item, TimerCommand command, Date executedAt, ZoneTrigger.Type zoneTriggerType) {
        Objects.requireNonNull(item);
        // Runs in its own transaction; callInTxNoException wraps any failure unchecked.
        boolean result = daoSession.callInTxNoException(() -> controlTimerNonTransactional(item, command, executedAt, zoneTriggerType));
        // The notification is sent even when the command was refused and nothing changed.
        notifyItemChanged(item, ChangeListener.TIMER);
        return result;
    }

    /**
     * Stop the active timer of the specified <code>item</code> and set the item's quantity
     * to the time passed since the item date.
     *
     * @param item            Item.
     * @param executedAt      Date of execution.
     * @param zoneTriggerType Trigger type recorded on the time span.
     * @return True for success.
     */
    public boolean forceStopTimer(Item item, Date executedAt, ZoneTrigger.Type zoneTriggerType) {
        Objects.requireNonNull(item);
        // Unlike controlTimer, the forced stop does not check editability or offered commands.
        boolean result = daoSession.callInTxNoException(() -> forceStopTimerNonTransactional(item, executedAt, zoneTriggerType));
        notifyItemChanged(item, ChangeListener.TIMER);
        return result;
    }

    /**
     * Create a 'presence' item.
     *
     * @param account Account of the item.
     * @return Item.
     */
    public Item createPresenceItem(AbaCliKAccount account, Zone zone) {
        Item item = new Item();
        item.setAccount(account);
        // The unit code is that of the presence default unit, the hour unit.
        item.setQuantityUnitCode(getDefaultUnit(Item.Type.PRESENCE).getType().code);
        item.setDate(new Date());
        item.setRemoteId(uuidGenerator.generate());
        item.setStatusEnum(Item.Status.CREATED);
        item.setTypeEnum(Item.Type.PRESENCE);
        item.setZone(zone);
        return item;
    }

    /**
     * Uses the zone's own account.
     */
    public Item createPresenceItem(Zone zone) {
        return createPresenceItem(zone.getAccount(), zone);
    }

    /**
     * Start a presence item.
     * <p>
     * Special: If there is a 'latest' time span its start will be adapted, otherwise the timer will be started.
     *
     * @param item Item which must be of {@link Item.Type#PRESENCE} type.
     * @see #controlTimer(Item, TimerCommand, Date, ZoneTrigger.Type)
     */
    public void startPresenceItem(Item item, ZoneTrigger.Type triggerType, Date startDate) {
        // Only for editable items. If any span exists, just the latest span's start is moved, even
        // if that span has already ended; a timer is started only for a presence without spans.
        // The adjust path sends no notification.
        if (isEditable(item)) {
            TimeSpan ts = getLatestTimeSpan(item).orNull();
            if (ts != null) {
                ts.setStart(startDate);
                daoSession.getTimeSpanDao().update(ts);
            } else {
                controlTimer(item, TimerCommand.START, startDate, triggerType);
            }
        }
    }

    /**
     * Stop a presence item.
     * <p>
     * Special: If the 'latest' time span has already ended its end will be adapted, otherwise the timer will be stopped.
     *
     * @param item Item which must be of {@link Item.Type#PRESENCE} type.
     * @see #controlTimer(Item, TimerCommand, Date, ZoneTrigger.Type)
     */
    public void stopPresenceItem(Item item, ZoneTrigger.Type triggerType, Date stopDate) {
        // Moves the end of an already closed latest span, or stops the running one; then marks the
        // item CREATED with quantity equal to the total of closed spans and saves it with
        // validation.
        if (isEditable(item)) {
            TimeSpan ts = getLatestTimeSpan(item).orNull();
            if (ts != null && ts.getEnd() != null) {
                ts.setEnd(stopDate);
                daoSession.getTimeSpanDao().update(ts);
            } else {
                controlTimer(item, TimerCommand.STOP, stopDate, triggerType);
            }
            item.setStatusEnum(Item.Status.CREATED);
            // false leaves out open spans; after the stop there is normally none.
            item.setQuantity(getTotalTimeSpan(item, false));
            updateInternal(item, true, true, true);
        }
    }

    /**
     * Get presence items for a specified <code>zone</code>, that are started.
     */
    public List<Item> getStartedPresenceItems(long zoneId) {
        // Presences in the zone that are CREATED, not deleted and have an open span.
        return findByTypeAndZone(Item.Type.PRESENCE, zoneId);
    }

    /**
     * Closes any open span at executedAt, then sets the quantity to whole seconds since the item
     * date, measured to the current time rather than executedAt. Example: date 08:00:00.000, now
     * 10:00:05.750: 7205750 ms is truncated to 7205000.
     */
    public Boolean forceStopTimerNonTransactional(Item item, Date executedAt, ZoneTrigger.Type zoneTriggerType) {
        TimeSpan activeTS = getActiveTimeSpan(item).orNull();
        // Saved before the span is written so the span gets a valid item id.
        persistIfNecessary(item);
        if (activeTS != null) {
            activeTS.setEnd(executedAt);
            activeTS.setStoppedAt(new Date());
            activeTS.setStoppedBy(zoneTriggerType.id);
            if (activeTS.getId() != null) {
                daoSession.getTimeSpanDao().update(activeTS);
            } else {
                daoSession.getTimeSpanDao().insert(activeTS);
            }
        }
        // Reloads the item's columns before changing the quantity, so the save starts from the
        // stored row.
        item.refresh();
        item.setQuantity((new Date().getTime() - item.getDate().getTime()) / 1000 * 1000);
        updateInternal(item, true, true, true);
        return true;
    }

    /**
     * Applies a command only if the item is editable and the command is offered by
     * getAvailableTimerCommands, otherwise returns false without writing. START opens a span with
     * startedAt now and start executedAt; PAUSE and STOP both close the open span and differ only
     * in when they are offered.
     */
    public Boolean controlTimerNonTransactional(Item item, TimerCommand command, Date executedAt, ZoneTrigger.Type zoneTriggerType) {
        if (isEditable(item)) {
            TimeSpan activeTS = getActiveTimeSpan(item).orNull();
            if (getAvailableTimerCommands(item).contains(command)) {
                // The item must have an id before a new span can point at it.
                persistIfNecessary(item);
                switch (command) {
                    case START:
                        if (activeTS == null) {
                            activeTS = new TimeSpan();
                            activeTS.setItem(item);
                            activeTS.setStartedAt(new Date());
                        }
                        // START is offered only when no span is open, so this branch always works
                        // on a new span.
                        activeTS.setStart(executedAt);
                        activeTS.setStartedBy(zoneTriggerType.id);
                        break;
                    case PAUSE:
                    case STOP:
                        if (activeTS != null) {
                            activeTS.setEnd(executedAt);
                            activeTS.setStoppedAt(new Date());
                            activeTS.setStoppedBy(zoneTriggerType.id);
                        }
                        break;
                }
                // Only START creates a new object; PAUSE or STOP without an open span writes
                // nothing.
                if (activeTS != null) {
                    if (activeTS.getId() != null) {
                        daoSession.getTimeSpanDao().update(activeTS);
                    } else {
                        daoSession.getTimeSpanDao().insert(activeTS);
                    }
                }
                // Reloads the item and saves it through updateInternal, which validates, notifies
                // and re-enters the status handler, which may call back here once.
                item.refresh();
                updateInternal(item, true, true, true);
                return true;
            }
        }
        return false;
    }

    /**
     * Insert for a new enumerator, update otherwise; no validation or notification.
     */
    public void insertOrUpdate(Enumerator enumerator) {
        if (enumerator.getId() == null) {
            daoSession.getEnumeratorDao().insert(enumerator);
        } else {
            daoSession.getEnumeratorDao().update(enumerator);
        }
    }

    /**
     * unique() fails if the account holds several enumerators of that type with the same remote
     * id.
     */
    public Enumerator getEnumeratorByRemoteId(AbaCliKAccount act, Enumerator.Type type, String remoteId) {
        Query<Enumerator> query = qEnumeratorByRemoteId.forCurrentThread();
        Enumerator enumerator = query
                .setParameter(0, act.getId())
                .setParameter(1, type.id)
                .setParameter(2, remoteId)
                .unique();
        return enumerator;
    }

    /**
     * Query enumerations.
     *
     * @param filter Filter.
     * @param order  Order (may be {@code null} - no order then)
     * @return List of enumerators.
     */
    public List<Enumerator> getEnumerators(EnumeratorFilter filter, Order order) {
        // The basic filter becomes one raw condition; its values are rebound after build through
        // GreenDaoUtils.setParameters.
        QueryBuilder<Enumerator> queryBuilder = daoSession.getEnumeratorDao().queryBuilder();
        String[] qArgs = buildBasicEnumeratorQuery(queryBuilder, filter);

        // With an order, results sort by type and then by label.
        if (order != null) {
            queryBuilder.orderCustom(EnumeratorDao.Properties.Type, SQLiteUtils.getOrderDeclaration(order, Order.DESC));
            queryBuilder.orderCustom(EnumeratorDao.Properties.Label, SQLiteUtils.getOrderDeclaration(order, Order.DESC));
        }

        Query<Enumerator> query = queryBuilder.build();
        GreenDaoUtils.setParameters(query, qArgs);
        return query.list();
    }

    /**
     * Finds a non-deleted enumerator of the type in the account whose remote id equals the scanned
     * barcode.
     */
    public Enumerator getEnumeratorByBarcode(AbaCliKAccount account, String barcode, Enumerator.Type enumType) {
        Query<Enumerator> query = qEnumeratorByBarcode.forCurrentThread();
        query.setParameter(0, account.getId());
        // 0 binds the deleted condition to false.
        query.setParameter(1, 0);
        query.setParameter(2, barcode);
        query.setParameter(3, enumType.id);
        return query.unique();
    }

    /**
     * Single match on GlobalId; unique() fails on duplicates.
     */
    public Enumerator getEnumeratorByGlobalId(String globalId) {
        Query<Enumerator> query = qEnumeratorByName.forCurrentThread();
        query.setParameter(0, globalId);
        return query.unique();
    }

    /**
     * All enumerators of the account with the given absence subtype, deleted ones included.
     */
    public List<Enumerator> getEnumerationByAbsenceType(AbaCliKAccount act, Enumerator.BuiltinAbsenceType type) {
        QueryBuilder<Enumerator> qb = daoSession.getEnumeratorDao().queryBuilder();
        qb.where(EnumeratorDao.Properties.SubType.eq(type.id));
        qb.where(EnumeratorDao.Properties.AccountId.eq(act.getId()));
        return qb.build().list();
    }

    /**
     * Returns one list joining up to suggestionLimit most recently used enumerators, then all
     * remote ones, then all local ones, each loaded lazily; the remote and local parts do not
     * exclude the suggestions. suggestionCount, when given, receives the number of suggestions.
     */
    public UnionList<Enumerator> getEnumeratorsWithSuggestions(EnumeratorFilter filter, Ordering ordering,
                                                               SuggestionType suggestionType, int suggestionLimit,
                                                               AtomicInteger suggestionCount) {
        try {
            int[] types = filter.getEnumerations();
            // The foreign-key column, and with it the usage-based ordering, is known only when the
            // filter names exactly one enumeration type.
            Integer type = types != null && filter.getEnumerations().length == 1 ? filter.getEnumerations()[0] : null;
            Enumerator.Type builtinType = type != null ? Resources.getBuiltinType(type) : null;
            Property fkProperty = getFkProperty(builtinType);

            Query<Enumerator> qSuggestions = null;
            if (suggestionLimit > 0 && suggestionType != null) {
                QueryBuilder<Enumerator> qb = daoSession.getEnumeratorDao().queryBuilder();
                String[] qbArgs = buildBasicEnumeratorQuery(qb, filter);
                switch (suggestionType) {
                    case MOST_RECENTLY_USED:
                        String expr = null;
                        if (fkProperty != null) {
                            // Correlated subquery giving the latest date of a non-deleted,
                            // non-flat item that references the enumerator through the type's
                            // column, optionally restricted to the filter's item types; never-used
                            // enumerators give NULL and are filtered out.
                            expr = "(SELECT MAX(i." + ItemDao.Properties.Date.columnName + ") FROM ITEM i " +
                                    "WHERE i." + fkProperty.columnName + " = t." + EnumeratorDao.Properties.Id.columnName + " " +
                                     "AND i." + ItemDao.Properties.Deleted.columnName + " == 0" +
                                     " AND i." + ItemDao.Properties.Flat.columnName + " == 0";
                            if (filter.getItemTypeMask() != null) {
                                // The item type mask is expanded to a comma-separated list of type
                                // ids for the IN clause.
                                String itemTypeIdCsv = String.valueOf(StringUtils.implodeToCharSequence(ItemFilter.itemTypeMaskToEnumList(filter.getItemTypeMask()), ",", new StringUtils.Appender<Item.Type>() {
                                    @Override
                                    public void append(StringBuilder builder, Item.Type value) {
                                        builder.append(value.id);
                                    }
                                }));
                                expr += " AND i." + ItemDao.Properties.Type.columnName + " IN(" + itemTypeIdCsv + ")";
                            }
                            expr += ")";
                        }
                        qb.where(new WhereCondition.StringCondition(expr + " IS NOT NULL "));
                        if (filter.getAccount() != null) {
                            qb.whereOr(new WhereCondition.StringCondition("EXISTS (SELECT COUNT(*) " +
                                            "FROM ACCOUNT AS ACCOUNT " +
                                            "WHERE ACCOUNT._id = " + filter.getAccount() + " " +
                                            "AND NOT ACCOUNT." + AbaCliKAccountDao.Properties.Business.columnName + ")"),
                                    qb.or(EnumeratorDao.Properties.AccountId.isNotNull(),
                                            new WhereCondition.StringCondition("EXISTS (SELECT COUNT(*) " +
                                                    "FROM LINK AS LINK " +
                                                    "WHERE T._id = LINK.SOURCE_ID " +
                                                    "AND LINK." + LinkDao.Properties.AccountId.columnName + ")")));
                        }
                        // Sorting on that date in descending order puts the most recently used
                        // enumerator first.
                        qb.orderRaw(expr + " DESC");
                        break;
                }
                qb.limit(suggestionLimit);
                qSuggestions = qb.build();
                GreenDaoUtils.setParameters(qSuggestions, qbArgs);
            }

            QueryBuilder<Enumerator> qbLocal = daoSession.getEnumeratorDao().queryBuilder();
            String[] qbLocalArgs = buildBasicEnumeratorQuery(qbLocal, filter);
            // Local enumerators are those without a remote id; the remote part below takes the
            // rest.
            qbLocal.where(EnumeratorDao.Properties.RemoteId.isNull());
            // Each column order falls back to the default direction; neither being set is
            // rejected.
            for (ColumnOrder columnOrder : ordering.getColumnOrders()) {
                if (columnOrder.order == null && ordering.getDefaultOrder() == null)
                    throw new IllegalArgumentException("columnOrder.order and ordering.defaultOrder are null");

                qbLocal.orderRaw("T." + SQLiteUtils.quoteName(columnOrder.column) +
                        " " + SQLiteUtils.getOrderDeclaration(columnOrder.order, ordering.getDefaultOrder()));
            }
            if (ordering.getDefaultOrder() != null)
                qbLocal.orderCustom(EnumeratorDao.Properties.Label, SQLiteUtils.getOrderDeclaration(ordering.getDefaultOrder(), Order.DESC));
            Query<Enumerator> qLocal = qbLocal.build();
            GreenDaoUtils.setParameters(qLocal, qbLocalArgs);

            QueryBuilder<Enumerator> qbRemote = daoSession.getEnumeratorDao().queryBuilder();
            String[] qbRemoteArgs = buildBasicEnumeratorQuery(qbRemote, filter);
            qbRemote.where(EnumeratorDao.Properties.RemoteId.isNotNull());
            for (ColumnOrder columnOrder : ordering.getColumnOrders()) {
                if (columnOrder.order == null && ordering.getDefaultOrder() == null)
                    throw new IllegalArgumentException("columnOrder.order and ordering.defaultOrder are null");

                qbRemote.orderRaw("T." + SQLiteUtils.quoteName(columnOrder.column) +
                        " " + SQLiteUtils.getOrderDeclaration(columnOrder.order, ordering.getDefaultOrder()));
            }
            if (ordering.getDefaultOrder() != null) {
                // Expense types sort by category label and tariffs by secondary label before the
                // label itself.
                if (builtinType == Enumerator.Type.EXPENSE_TYPE || builtinType == Enumerator.Type.TRIP_EXPENSE_TYPE)
                    qbRemote.orderCustom(EnumeratorDao.Properties.CategoryLabel, SQLiteUtils.getOrderDeclaration(ordering.getDefaultOrder(), Order.DESC));
                else if (builtinType == Enumerator.Type.TARIFF)
                    qbRemote.orderCustom(EnumeratorDao.Properties.SecondaryLabel, SQLiteUtils.getOrderDeclaration(ordering.getDefaultOrder(), Order.DESC));
                qbRemote.orderCustom(EnumeratorDao.Properties.Label, SQLiteUtils.getOrderDeclaration(ordering.getDefaultOrder(), Order.DESC));
            }
            Query<Enumerator> qRemote = qbRemote.build();
            GreenDaoUtils.setParameters(qRemote, qbRemoteArgs);

            // listLazy keeps a cursor open per part; the UnionList reads through them on access.
            List<Enumerator> suggestions = qSuggestions != null ? qSuggestions.listLazy() : Collections.emptyList();
            if (suggestionCount != null)
                suggestionCount.set(suggestions.size());

            // Order of the parts is suggestions, remote, local.
            return new UnionList<>(suggestions, qRemote.listLazy(), qLocal.listLazy());
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }

    /**
     * Links a local enumerator without account or remote id to a synced enumerator of the same
     * type, storing the link under the target's account.
     */
    public void linkEnumerator(final Enumerator source, final Enumerator target) {
        if (source == null || target == null)
            throw new NullPointerException();

        // Only the ids are taken from the arguments; both enumerators are reloaded inside the
        // transaction so the checks use stored state.
        final Long sourceId = source.getId();
        final Long targetId = target.getId();
        daoSession.runInTx(new Runnable() {
            @Override
            public void run() {
                Enumerator source = daoSession.getEnumeratorDao().load(sourceId);
                Enumerator target = daoSession.getEnumeratorDao().load(targetId);
                if (source == null)
                    throw new NullPointerException("source enumerator is not persistent, id=" + sourceId);
                if (target == null)
                    throw new NullPointerException("target enumerator is not persistent, id=" + targetId);
                if (source.getType() != target.getType())
                    throw new IllegalArgumentException("enumerator types must be equal");
                if (source.getAccount() != null)
                    throw new IllegalArgumentException("abacus account of source must be null");
                if (source.getRemoteId() != null)
                    throw new IllegalArgumentException("abacus id of source must be null");
                if (target.getAccount() == null)
                    throw new IllegalArgumentException("abacus account of target must not be null");
                if (target.getRemoteId() == null)
                    throw new IllegalArgumentException("abacus id of target must not be null");

                unlinkEnumerator(source, target.getAccount());

                Link link = new Link();
                link.setAccount(target.getAccount());
                link.setType(source.getType());
                link.setSource(source);
                link.setTarget(target);
                // insertOrReplace lets a row with the same key be overwritten instead of failing.
                daoSession.getLinkDao().insertOrReplace(link);
            }
        });
    }

    /**
     * Link target of a local enumerator in one account; null without an account or without a link,
     * and more than one link row throws.
     */
    @Deprecated
    public Enumerator getLinkedEnumerator(Enumerator source, AbaCliKAccount account) {
        if (account == null)
            return null;

        Objects.requireNonNull(source);
        Objects.requireNonNull(source.getId(), "source must be persistent");
        Objects.requireNonNull(account.getId(), "account must be persistent");

        Query<Link> qLink = this.qLink.forCurrentThread();
        qLink.setParameter(0, account.getId());
        qLink.setParameter(1, source.getType());
        qLink.setParameter(2, source.getId());
        // Lazy list so the count check does not load every link, closed in the finally block.
        LazyList<Link> links = qLink.listLazy();
        try {
            switch (links.size()) {
                case 0:
                    return null;
                case 1:
                    return links.get(0).getTarget();
                default:
                    throw new SQLException("Non-unique result; got " + links.size() + " rows");
            }
        } finally {
            links.close();
        }
    }

    /**
     * Keeps non-null enumerators of restrictable types other than the target type and resolves
     * each through its link; Collections2 returns live views, so the filter and resolution run
     * again on every iteration.
     */
    public Collection<Enumerator> resolveRestrictingEnumerators(final AbaCliKAccount account, final Enumerator.Type targetEnumeration, Enumerator... enumerators) {
        return Collections2.transform(Collections2.filter(Arrays.asList(enumerators), new Predicate<Enumerator>() {
            @Override
            public boolean apply(Enumerator e) {
                return e != null && EnumeratorCombinationConstraint.RESTRICTABLE_TYPES.contains(e.getTypeEnum()) && e.getType() != targetEnumeration.id;
            }
        }), new Function<Enumerator, Enumerator>() {
            @Override
            public Enumerator apply(Enumerator e) {
                return resolveLinks(e, account);
            }
        });
    }

    /**
     * Link rows whose source is the given enumerator; an unsaved enumerator has none.
     */
    public List<Link> getLinks(Enumerator target) {
        if (target.getId() == null)
            return Collections.emptyList();

        QueryBuilder<Link> qb = daoSession.getLinkDao().queryBuilder();
        qb.where(LinkDao.Properties.SourceId.eq(null));
        Query<Link> q = qb.build();
        q.setParameter(0, target.getId());
        return q.list();
    }

    /**
     * Items referencing the enumerator through the column for its type, optionally within one
     * account; a type without such a column throws.
     */
    public List<Item> getReferencingItems(Enumerator enumerator, AbaCliKAccount toAccount) {
        Property fkProperty = getFkProperty(enumerator.getType());
        if (fkProperty == null)
            throw new IllegalArgumentException();
        QueryBuilder<Item> qb = daoSession.getItemDao().queryBuilder();
        qb.where(fkProperty.eq(null));
        if (toAccount != null)
            qb.where(ItemDao.Properties.AccountId.eq(null));
        Query<Item> q = qb.build();
        q.setParameter(0, enumerator.getId());
        if (toAccount != null)
            q.setParameter(1, toAccount.getId());
        return q.list();
    }

    /**
     * Counting variant of getReferencingItems; the account value is fixed at build time, so only
     * the enumerator id is set afterwards.
     */
    public long getReferenceCount(Enumerator enumerator, AbaCliKAccount toAccount) {
        Property fkProperty = getFkProperty(enumerator.getType());
        if (fkProperty == null)
            throw new IllegalArgumentException("Unsupported type enumeration type: " + enumerator.getType());
        QueryBuilder<Item> qb = daoSession.getItemDao().queryBuilder();
        qb.where(fkProperty.eq(null));
        if (toAccount != null)
            qb.where(ItemDao.Properties.AccountId.eq(toAccount.getId()));
        CountQuery<Item> q = qb.buildCount();
        q.setParameter(0, enumerator.getId());
        return q.count();
    }

    /**
     * Checks that the source is a saved local enumerator without remote id and that its link may
     * be changed, then deletes its link rows for the account and type.
     */
    public void unlinkEnumerator(Enumerator source, AbaCliKAccount account) {
        if (source == null || account == null)
            throw new NullPointerException();
        Objects.requireNonNull(source.getId(), "source must be persistent");
        if (source.getAccount() != null)
            throw new IllegalArgumentException("account of source must be null");
        if (source.getRemoteId() != null)
            throw new IllegalArgumentException("abacus id of source must be null");

        if (!isLinkMutable(source, account))
            throw new IllegalArgumentException("link ist not mutable");

        qDeleteLink.setParameter(0, account.getId());
        qDeleteLink.setParameter(1, source.getType());
        qDeleteLink.setParameter(2, source.getId());
        qDeleteLink.executeDeleteWithoutDetachingEntities();
    }

    /**
     * Only local enumerators (no remote id) that are not read-only can be edited.
     */
    public boolean isEditable(Enumerator enumerator) {
        return enumerator.getRemoteId() == null && !enumerator.getReadonly();
    }

    /**
     * Same rule as isEditable.
     */
    public boolean isDeletable(Enumerator enumerator) {
        return enumerator.getRemoteId() == null && !enumerator.getReadonly();
    }

    public boolean isAssignableInContextOf(Enumerator enumerator, AbaCliKAccount account) {
        Enumerator resolved = getLinkedEnumerator(enumerator, account);
        // && binds tighter than ||, so this is true for an unlinked enumerator without account,
        // for any linked one, or for one owned by the given account.
        return enumerator.getAccount() == null && resolved == null || resolved != null || AbaCliKAccount.ID_COMPARATOR.compare(enumerator.getAccount(), account) == 0;
    }

    /**
     * For a restrictable primary, returns the given restrictions whose combination with the
     * primary the restriction clause rejects; nulls, non-restrictable types, the primary's own
     * type and the primary itself are skipped.
     */
    public List<Enumerator> queryUnsatisfiedRestrictions(final Enumerator primary, final AbaCliKAccount account, final List<Enumerator> restrictions) {
        if (!EnumeratorCombinationConstraint.RESTRICTABLE_TYPES.contains(primary.getTypeEnum()))
            return Collections.emptyList();
        Enumerator linked = resolveLinks(primary, account);
        List<Enumerator> unsatisfiedRestrictions = new ArrayList<>();
        for (Enumerator restriction : restrictions) {
            if (restriction == null)
                continue;
            Enumerator restrictionResolved;
            if (!EnumeratorCombinationConstraint.RESTRICTABLE_TYPES.contains(restriction.getTypeEnum()) ||
                    // skip restrictions of the same type as the primary
                    (restrictionResolved = resolveLinks(restriction, account)).getType() == linked.getType() ||
                            // skip restrictions that are the primary itself
                            Objects.equals(restrictionResolved.getId(), linked.getId())) {
                continue;
            }
            // If the resolved primary is not restrictable, every remaining restriction counts as
            // unsatisfied.
            if (!EnumeratorCombinationConstraint.RESTRICTABLE_TYPES.contains(linked.getTypeEnum())) {
                unsatisfiedRestrictions.add(restriction);
                continue;
            }

            boolean satisfied;
            // The clause from EnumeratorFilter is evaluated as a constant SELECT with both ids
            // inlined; a nonzero result means the combination is allowed.
            try (Cursor cursor = db.query("SELECT (" + EnumeratorFilter.createRestrictionClauseExpr(SQLiteUtils.toConstExpr(restrictionResolved.getId()), SQLiteUtils.toConstExpr(linked.getId())) + ") AS satisfied", new String[0])) {
                cursor.moveToNext();
                satisfied = cursor.getInt(0) != 0;
                if (!satisfied)
                    unsatisfiedRestrictions.add(restriction);
            }
        }
        return unsatisfiedRestrictions;
    }

    /**
     * Soft delete; an unsaved enumerator is only flagged in memory.
     */
    public void delete(Enumerator enumerator) {
        enumerator.setDeleted(true);
        if (enumerator.getId() != null)
            daoSession.getEnumeratorDao().update(enumerator);

    }

    /**
     * Turns the filter into SQL for alias T and attaches it as one string condition; the returned
     * copy of the values lets callers rebind them after build.
     */
    private String[] buildBasicEnumeratorQuery(QueryBuilder<Enumerator> qb, EnumeratorFilter filter) {
        Filter filterRoot = EnumeratorFilter.createFilter(daoSession, filter);
        StringBuilder sb = new StringBuilder();
        String[] qbArgs = FilterUtils.appendRootPredicate(filterRoot, null, "T", sb, null);
        qb.where(new WhereCondition.StringCondition(sb.toString(), qbArgs));
        return SQLiteUtils.appendSelectionArgs(null, qbArgs);
    }

    /**
     * Item column that references enumerators of the given type; null for types not referenced
     * directly by items.
     */
    private static Property getFkProperty(@Nullable Enumerator.Type builtinType) {
        if (builtinType != null) {
            switch (builtinType) {
                case FOLDER:
                    return ItemDao.Properties.FolderId;
                case ACTIVITY_TYPE:
                    return ItemDao.Properties.ActivityTypeId;
                case PAYMENT_MEDIUM:
                    return ItemDao.Properties.PaymentMediumId;
                case PROJECT:
                    return ItemDao.Properties.ProjectId;
                case EXPENSE_TYPE:
                case TRIP_EXPENSE_TYPE:
                    return ItemDao.Properties.ExpenseTypeId;
            }
        }
        return null;
    }

    /**
     * Resolves a raw type id to a built-in type first; ids without one give null.
     */
    private static Property getFkProperty(int type) {
        return getFkProperty(Resources.getBuiltinType(type));
    }

    @Nullable
    public Unit getDefaultHourUnit() {
        return defaultHourUnit;
    }

    /**
     * Blank descriptive names count as absent, so the shared defaults can be used.
     */
    public Unit getUnit(String typeName, @Nullable String valueUnitDescriptiveName) {
        return getUnit(Unit.Type.forCode(typeName), StringUtils.blankToNull(valueUnitDescriptiveName));
    }

    /**
     * With a descriptive name a new Unit is built; without one CURRENCY, H and _1 fall back to the
     * shared defaults while D, MIN and KM get a Unit with a null label. A null type is treated as
     * _1, and any other type throws.
     */
    public Unit getUnit(@Nullable Unit.Type type, @Nullable String valueUnitDescriptiveName) {
        if (type != null) {
            switch (type) {
                case CURRENCY:
                    if (valueUnitDescriptiveName != null)
                        return new Unit(type, valueUnitDescriptiveName);
                    else
                        return defaultMoneyUnit;
                case D:
                    return new Unit(type, valueUnitDescriptiveName);
                case H:
                    if (valueUnitDescriptiveName != null)
                        return new Unit(type, valueUnitDescriptiveName);
                    else
                        return defaultHourUnit;
                case MIN:
                    return new Unit(type, valueUnitDescriptiveName);
                case KM:
                    return new Unit(type, valueUnitDescriptiveName);
                case _1:
                    if (valueUnitDescriptiveName != null)
                        return new Unit(type, valueUnitDescriptiveName);
                    else
                        return defaultQuantityUnit;
            }
            throw new IllegalArgumentException();
        } else {
            if (valueUnitDescriptiveName != null)
                return new Unit(Unit.Type._1, valueUnitDescriptiveName);
            else
                return defaultQuantityUnit;
        }
    }

    public Unit getUnit(Enumerator enumerator) {
        int type = enumerator.getType();
        Enumerator.Type builtinType = Enumerator.Type.forId(type);
        // An unknown type is logged and gives no unit instead of throwing.
        if (builtinType == null) {
            notificationManager.log(LogMessage.Level.ERROR, TAG, "unknown enumerator type: " + type, null);
            return null;
        }

        switch (builtinType) {
            case ACTIVITY_TYPE:
            case PAYMENT_MEDIUM:
            case EXPENSE_TYPE:
            case TRIP_EXPENSE_TYPE:
            case ABSENCE_TYPE:
                // These types always yield a unit, a null code becoming the piece unit; other
                // types yield one only when a unit code is set.
                return getUnit(enumerator.getValueUnitCode(), enumerator.getValueUnitDescriptiveName());
            default:
                return enumerator.getValueUnitCode() != null ? getUnit(enumerator.getValueUnitCode(), enumerator.getValueUnitDescriptiveName()) : null;
        }
    }

    /**
     * Hour units follow the current account's duration-format preference when it maps to a known
     * converter; other units, a missing account or an unknown format use the default converter.
     */
    public FixedPointConverter<CharSequence, Long> getUnitConverter(Unit unit) {
        if (unit.getType() == Unit.Type.H) {
            AbaCliKAccount currentAccount = accountManager.getCurrentAccount();
            if (currentAccount != null) {
                String durationFormat = preferenceManager.getAccount(accountManager, currentAccount.getId()).get(R.string.pref_key_duration_format);
                FixedPointConverter<CharSequence, Long> converter = durationConverters.get(durationFormat);
                if (converter != null)
                    return converter;
            }
        }

        return Convert.getDefaultUnitConverter(unit);
    }

    public Unit getCurrentUnit(Item item) {
        // resolve current unit
        Unit resolvedUnit = getLinkedUnit(item);
        Unit.Type untypedUnit = Unit.Type.forCode(item.getQuantityUnitCode());
        // Prefers the unit from the linked activity or expense type, with its descriptive label,
        // when its type matches the item's unit code; otherwise the generic unit for the code.
        return resolvedUnit != null && resolvedUnit.getType() == untypedUnit ? resolvedUnit : getUnit(untypedUnit, null);
    }

    /**
     * Unknown item types throw; a unit is returned only when the item's unit code equals the
     * resolved enumerator's code.
     */
    public Unit getLinkedUnit(Item item) {
        Enumerator resolvedEnumerator;
        switch (item.getTypeEnum()) {
            case ACTIVITY:
                resolvedEnumerator = resolveLinks(item.getActivityType(), item.getAccount());
                break;
            case PRESENCE:
            case DOCUMENTS_ONLY:
                resolvedEnumerator = null;
                break;
            case EXPENSE:
            case TRIP_EXPENSE:
                resolvedEnumerator = resolveLinks(item.getExpenseType(), item.getAccount());
                break;
            default:
                throw new IllegalStateException("Unimplemented item type: " + item.getTypeEnum());
        }

        Unit resolvedUnit = null;

        if (resolvedEnumerator != null) {
            String untypedItemUnit = item.getQuantityUnitCode();
            // An item without a unit code gives no linked unit.
            if (untypedItemUnit == null)
                return null;
            String untypedEnumeratorUnit = resolvedEnumerator.getValueUnitCode();
            if (untypedItemUnit.equals(untypedEnumeratorUnit)) {
                resolvedUnit = getUnit(untypedItemUnit, resolvedEnumerator.getValueUnitDescriptiveName());
            }
        }

        return resolvedUnit;
    }

    public BigDecimal getQuantity(Item item, AtomicBoolean isDefault) {
        Long rawQuantity = getRawQuantity(item, isDefault);
        // The raw quantity is scaled through the unit's default converter; the AtomicBoolean is
        // filled as the timer-active flag of getRawQuantity.
        return Convert.getScaledValue(Convert.getDefaultUnitConverter(getCurrentUnit(item)), rawQuantity);
    }

    public void setQuantity(Item item, BigDecimal quantity, Unit unit) {
        // Stores the unscaled value and the unit's code together so they stay consistent.
        item.setQuantity(Convert.getUnscaledValue(Convert.getDefaultUnitConverter(unit), quantity));
        item.setQuantityUnitCode(unit.getType().code);
    }

    /**
     * Activities and presences count in hours, expenses in money, every other type in pieces.
     */
    public Unit getDefaultUnit(Item.Type type) {
        switch (type) {
            case ACTIVITY:
            case PRESENCE:
                return defaultHourUnit;

            case EXPENSE:
                return defaultMoneyUnit;

            default:
                return defaultQuantityUnit;
        }
    }

    /**
     * Most recently used currency of the account, else the default locale's; null if neither can
     * be found.
     */
    public Currency getDefaultCurrency(AbaCliKAccount account) {
        Currency currency = null;
        Set<Currency> lastUsedCurrencies = getLastUsedCurrencies(account, 1, null);
        if (lastUsedCurrencies.size() > 0) {
            currency = lastUsedCurrencies.iterator().next();
        }

        if (currency == null) {
            try {
                // Locales without a currency make this throw, which leaves the result null.
                currency = CurrencyUtils.getCurrencyInstance(Locale.getDefault());
            } catch (IllegalArgumentException e) {
                // no currency for the default locale
            }
        }

        return currency;
    }

    /**
     * Distinct currency codes of non-deleted items ranked by their latest item date, at most limit
     * rows; codes unknown to Currency or not matching the pattern are dropped, so fewer than limit
     * may come back.
     */
    public Set<Currency> getLastUsedCurrencies(AbaCliKAccount account, int limit, Pattern pattern) {
        Set<Currency> currencies = new LinkedHashSet<>();

        QueryBuilder<Item> queryBuilder = daoSession.getItemDao().queryBuilder();
        Property currencyProperty = ItemDao.Properties.Currency;
        queryBuilder.where(currencyProperty.isNotNull());
        if (account != null && account.getId() != null) {
            queryBuilder.where(ItemDao.Properties.AccountId.eq(account.getId()));
        }
        Property dateProperty = ItemDao.Properties.Date;
        queryBuilder.orderDesc(dateProperty);
        queryBuilder.limit(limit);

        StringBuilder sql = new StringBuilder();
        String[] selectionArgs = null;
        sql.append("SELECT ");
        sql.append(currencyProperty.columnName);
        sql.append(" FROM ");
        sql.append("ITEM");
        sql.append(" WHERE ");
        sql.append(currencyProperty.columnName);
        sql.append(" IS NOT NULL");
        sql.append(" AND ");
        sql.append(ItemDao.Properties.Deleted.columnName);
        sql.append(" != 1");
        if (account != null && account.getId() != null) {
            sql.append(" AND ");
            sql.append(ItemDao.Properties.AccountId.columnName);
            sql.append(" = ?");
            selectionArgs = SQLiteUtils.appendSelectionArg(null, account.getId().longValue());
        }
        // Grouping by code with ORDER BY MAX(date) ranks each currency by its last use, not by how
        // often it was used.
        sql.append(" GROUP BY ").append(currencyProperty.columnName)
                .append(" ORDER BY MAX(").append(dateProperty.columnName).append(") DESC")
                .append(" LIMIT ?")
                .append(';');
        // The limit is bound last, after the optional account id, matching the placeholder order.
        selectionArgs = SQLiteUtils.appendSelectionArg(selectionArgs, limit);

        Cursor cursor = db.query(sql.toString(), selectionArgs);
        try {
            while (cursor.moveToNext()) {
                try {
                    // Currency.getInstance throws for an unknown code, which is caught and
                    // skipped.
                    Currency currency = Currency.getInstance(cursor.getString(0));
                    if (matchCurrency(pattern, currency)) {
                        currencies.add(currency);
                    }
                } catch (IllegalArgumentException e) {
                    // unknown currency code
                }
            }
        } finally {
            cursor.close();
        }

        return currencies;
    }

    /**
     * Returns the last-used matches first, then every other available currency that matches,
     * sorted by display name; suggestionCount must not be null.
     */
    public List<Currency> getCurrenciesWithSuggestions(String filter, AbaCliKAccount account, int suggestionLimit, AtomicInteger suggestionCount) {
        // A null regex, for example from an empty filter, means no pattern, and every currency
        // matches.
        String regex = PatternUtils.spaceSeparatedToRegexPattern(filter, true, false, false);
        Pattern pattern;
        if (regex != null) {
            pattern = Pattern.compile(regex, Pattern.CASE_INSENSITIVE);
        } else {
            pattern = null;
        }

        List<Currency> availableCurrencies = CurrencyUtils.getAvailableCurrencies();
        Set<Currency> lastUsedCurrencies = getLastUsedCurrencies(account, suggestionLimit, pattern);
        suggestionCount.set(lastUsedCurrencies.size());

        List<Currency> currencies = new ArrayList<>();
        for (Currency currency : availableCurrencies) {
            // Suggested currencies are excluded here so they are not listed twice.
            if (matchCurrency(pattern, currency) && !lastUsedCurrencies.contains(currency)) {
                currencies.add(currency);
            }
        }
        Collections.sort(currencies, CURRENCY_COMPARATOR);

        // suggestions come first
        currencies.addAll(0, lastUsedCurrencies);
        return currencies;
    }

    /**
     * A null pattern matches everything; otherwise matches() requires the whole code, symbol or
     * display name to match.
     */
    private static boolean matchCurrency(Pattern pattern, Currency currency) {
        return pattern == null || pattern.matcher(currency.getCurrencyCode()).matches()
                || currency.getSymbol() != null && pattern.matcher(currency.getSymbol()).matches()
                || currency.getDisplayName() != null && pattern.matcher(currency.getDisplayName()).matches();
    }

    public List<GeoObject> getGeoObjects(String name) {
        if (name != null && !name.isEmpty()) {
            QueryBuilder<GeoObject> queryBuilder = daoSession.getGeoObjectDao().queryBuilder();
            // The literal is only a placeholder for the LIKE value, replaced by the bound pattern
            // below.
            queryBuilder.where(GeoObjectDao.Properties.Name.like("%whatever%"));
            Query<GeoObject> query = queryBuilder.build();
            // Substring search: the name is wrapped in % on both sides.
            query.setParameter(0, "%" + name + "%");
            return query.list();
        }
        return Collections.emptyList();
    }

    /**
     * Insert for a new location, update for a saved one.
     */
    public void insertOrUpdate(GeoObject geoObject) {
        if (geoObject.getId() != null) {
            daoSession.getGeoObjectDao().update(geoObject);
        } else {
            daoSession.getGeoObjectDao().insert(geoObject);
        }
    }

    public void delete(GeoObject geoObject) {
        daoSession.getGeoObjectDao().delete(geoObject);
    }

    /**
     * Ids of the account's flagged, non-deleted, locally modified items, optionally narrowed by
     * the filter; a row missing id, status or account aborts with an exception.
     */
    public Set<Long> loadItemsToUpload(AbaCliKAccount account, ItemFilter filter) {
        Set<Long> itemIds = new HashSet<>();

        StringBuilder sql = new StringBuilder();
        sql.append("SELECT ");
        sql.append("t.");
        sql.append(ItemDao.Properties.Id.columnName);
        sql.append(',');
        sql.append("t.");
        Property statusProperty = ItemDao.Properties.Status;
        sql.append(statusProperty.columnName);
        sql.append(',');
        sql.append("t.");
        Property accountIdProperty = ItemDao.Properties.AccountId;
        sql.append(accountIdProperty.columnName);
        sql.append(" FROM ITEM t");
        sql.append(" WHERE ");
        sql.append("t.");
        sql.append(accountIdProperty.columnName);
        sql.append("=");
        // The account id is inlined, so only the filter's values are bound.
        sql.append(account.getId());
        sql.append(" AND ");
        sql.append("t.");
        sql.append(statusProperty.columnName);
        sql.append(" = ");
        sql.append(Item.Status.FLAGGED.id);
        sql.append(" AND ");
        sql.append("t.");
        sql.append(ItemDao.Properties.Deleted.columnName);
        sql.append(" = ");
        sql.append(0);
        sql.append(" AND ");
        sql.append("t.");
        sql.append(ItemDao.Properties.ModifiedLocally.columnName);
        sql.append(" != ");
        sql.append(0);

        String[] selectionArgs;
        if (filter != null) {
            ItemFilter.SQLPredicate sqlPredicate = filter.getSQLPredicate(context, daoSession, "t");
            sql.append(" AND ");
            sql.append("(");
            sql.append(sqlPredicate.getSelection());
            sql.append(")");
            selectionArgs = SQLiteUtils.appendSelectionArgs(null, sqlPredicate.getSelectionArgs());
        } else {
            selectionArgs = null;
        }

        Cursor cursor = db.query(sql.toString(), selectionArgs);
        try {
            while (cursor.moveToNext()) {
                Long itemId = !cursor.isNull(0) ? Long.valueOf(cursor.getLong(0)) : null;
                Item.Status status = !cursor.isNull(1) ? Item.Status.fromId(cursor.getInt(1)) : null;
                Long accountId = !cursor.isNull(2) ? Long.valueOf(cursor.getLong(2)) : null;
                if (itemId == null) {
                    throw new IllegalArgumentException("item has no id");
                }
                if (status == null) {
                    throw new IllegalArgumentException("item " + itemId + " has no status");
                }
                if (accountId == null) {
                    throw new IllegalArgumentException("item " + itemId + " has no account");
                }
                itemIds.add(itemId);
            }
        } finally {
            cursor.close();
        }

        return itemIds;
    }

    /**
     * Newest non-deleted presence of the account by date; unique() with limit 1 returns at most
     * one row.
     */
    public Item loadLastPresenceItemByAccountId(long accountId) {
        QueryBuilder<Item> queryBuilder = daoSession.getItemDao().queryBuilder();
        queryBuilder.where(ItemDao.Properties.Deleted.eq(0), ItemDao.Properties.AccountId.eq(accountId),
                ItemDao.Properties.Type.eq(Item.Type.PRESENCE.id));
        queryBuilder.orderDesc(ItemDao.Properties.Date);
        queryBuilder.limit(1);
        return queryBuilder.unique();
    }

    /**
     * Every item id of the account, deleted ones included, with the same integrity checks as
     * loadItemsToUpload.
     */
    public Set<Long> loadItemIdsFromAccount(AbaCliKAccount account) {
        Set<Long> itemIds = new HashSet<>();

        String idColumn = ItemDao.Properties.Id.columnName;
        String statusColumn = ItemDao.Properties.Status.columnName;
        String accountIdColumn = ItemDao.Properties.AccountId.columnName;

        Cursor cursor = db.query("SELECT t." + idColumn + ",t." + statusColumn + ",t." + accountIdColumn
                + " FROM ITEM t WHERE t." + accountIdColumn + "=" + String.valueOf(account.getId()), null);
        try {
            while (cursor.moveToNext()) {
                Long itemId = !cursor.isNull(0) ? Long.valueOf(cursor.getLong(0)) : null;
                Item.Status status = !cursor.isNull(1) ? Item.Status.fromId(cursor.getInt(1)) : null;
                Long accountId = !cursor.isNull(2) ? Long.valueOf(cursor.getLong(2)) : null;
                if (itemId == null) {
                    throw new IllegalArgumentException("item has no id");
                }
                if (status == null) {
                    throw new IllegalArgumentException("item " + itemId + " has no status");
                }
                if (accountId == null) {
                    throw new IllegalArgumentException("item " + itemId + " has no account");
                }
                itemIds.add(itemId);
            }
        } finally {
            cursor.close();
        }

        return itemIds;
    }

    /**
     * Per-thread copy of the prebuilt query, bound with account id and remote id.
     */
    public Item loadByRemoteId(AbaCliKAccount account, String remoteId) {
        return qByRemoteId.forCurrentThread().setParameter(0, account.getId()).setParameter(1, remoteId).unique();
    }

    /**
     * Constraints come from the ApiHelper instance of the item's account; the item must have an
     * account.
     */
    public ConstraintMap getItemConstraints(Item item) {
        return ApiHelper.getInstance().get(item.getAccount().getId()).getItemConstraints(item);
    }

    /**
     * Refreshes the item, stores the errors as JSON and saves it without touching modifiedLocally
     * and without revalidating; returns false for an unsaved item.
     */
    public boolean saveValidationErrors(Context context, final Item item, final Collection<SchemaViolation> validationErrors) {
        if (item.getId() != null) {
            daoSession.runInTx(new Runnable() {
                @Override
                public void run() {
                    daoSession.getItemDao().refresh(item);
                    setValidationError(item, validationErrors);
                    updateInternal(item, null, false, true);
                }
            });
            return true;
        }
        return false;
    }

    public void setValidationError(Item item, Collection<SchemaViolation> validationErrors) {
        try {
            // null is stored as an empty JSON array.
            if (validationErrors == null) validationErrors = Collections.emptyList();
            item.setValidationError(objectMapper.writeValueAsString(validationErrors));
        } catch (JsonProcessingException e) {
            throw new RuntimeException(e);
        }
    }

    public Collection<SchemaViolation> getValidationError(Item item) {
        try {
            String json = item.getValidationError();
            // A value shorter than two characters cannot hold a JSON array, so null, empty and
            // one-character values read as no errors.
            if (json == null || json.length() < 2) {
                return Collections.emptyList();
            }

            return objectMapper.readValue(json, VALIDATION_ERROR_LIST_TYPE);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Thin delegation to ApiHelper; ruleTypes is passed on unchanged.
     */
    public ValidationResult validate(Context context, Item item, List<ItemProperty> props, int ruleTypes) {
        return ApiHelper.getInstance().validate(context, item, props, ruleTypes);
    }

    public ValidationResult validate(Context context, Item item, int ruleTypes) {
        return validate(context, item, null, ruleTypes);
    }

    public List<String> getLastErrors(Context context, Item item) {
        return ApiHelper.getInstance().getLastErrors(context, item);
    }

    /**
     * One error message per line.
     */
    public String getLastErrorsAsMultiLineString(Context context, Item item) {
        return StringUtils.implodeToCharSequence(getLastErrors(context, item), "\n").toString();
    }

    public void appendValidationErrorMessage(Context context, Long accountId, StringBuilder sb, Collection<SchemaViolation> schemaViolations) {
        ApiHelper.getInstance().get(accountId).appendValidationErrorMessage(context, sb, schemaViolations);
    }

    public void appendValidationErrorMessage(Context context, AbaCliKAccount account, StringBuilder sb, Collection<SchemaViolation> schemaViolations) {
        appendValidationErrorMessage(context, account.getId(), sb, schemaViolations);
    }

    public CharSequence getItemPropertyTranslation(Context context, AbaCliKAccount account, String property) {
        return ApiHelper.getInstance().get(account.getId()).getItemPropertyTranslation(context, property);
    }

    /**
     * Maps FLAGGED, CREATED and REMOTE_PENDING to the FLAG, UNFLAG and UPLOAD actions. Partial
     * mode changes each item that allows the action and, for FLAG, validates without violations,
     * returning how many changed; otherwise it is all or nothing, returning -1 on any refusal.
     */
    public int updateItemStatus(final Context context, final Collection<Long> itemIds, final Item.Status status, final boolean partial) {
        return daoSession.callInTxNoException(new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
                int count = 0;

                final ItemAction action;
                switch (status) {
                    case FLAGGED:
                        action = ItemAction.FLAG;
                        break;

                    case CREATED:
                        action = ItemAction.UNFLAG;
                        break;

                    case REMOTE_PENDING:
                        action = ItemAction.UPLOAD;
                        break;

                    default:
                        action = null;
                        break;
                }

                if (partial) {
                    if (action != null) {
                        List<Item> items = loadItems(itemIds);

                        for (Item item : items) {
                            if (itemActionUtils.getActions(item).contains(action)
                                    && (action != ItemAction.FLAG || validate(context, item, 3).schemaViolations.isEmpty())) {
                                item.setStatusEnum(status);
                                count += 1;
                            }
                            // Every item is saved, changed or not, so each gets a notification.
                            updateInternal(item, null, false, true);
                        }
                    }
                } else {
                    List<Item> items = loadItems(itemIds);

                    // An unsupported status gives -1 here but 0 in partial mode.
                    if (action == null || !getAvailableItemActions(items).contains(action)) {
                        return -1;
                    }

                    // Flagging needs every item to validate; one failure rejects the whole batch
                    // before anything changes.
                    if(action == ItemAction.FLAG) {
                        for (Item item : items) {
                            if (!validate(context, item, 3).schemaViolations.isEmpty()) {
                                return -1;
                            }
                        }
                    }

                    for (Item item : items) {
                        item.setStatusEnum(status);
                        updateInternal(item, null, false, true);
                    }

                    count += items.size();
                }

                return count;
            }
        });
    }
    /**
     * True only when exactly that one item was updated.
     */
    public boolean updateItemStatus(final Context context, final Long itemId, final Item.Status status) {
        return 1 == updateItemStatus(context, Collections.singleton(itemId), status, false);
    }

    /**
     * Returns how many items failed validation; only when none failed are all of them flagged and
     * saved, otherwise nothing changes. Example: 5 ids with 1 invalid returns 1 and flags none.
     */
    public int flagItems(final Context context, final Collection<Long> itemIds) {
        return daoSession.callInTxNoException(new Callable<Integer>() {
            @Override
            public Integer call() {
                List<Item> items = FluentIterable.from(loadItems(itemIds)).filter(new Predicate<Item>() {
                    @Override
                    public boolean apply(Item input) {
                        return validate(context, input, 7).schemaViolations.isEmpty();
                    }
                }).toList();

                int ignoredCount = itemIds.size() - items.size();

                if(ignoredCount == 0) {
                    for (Item item : items) {
                        item.setStatusEnum(Item.Status.FLAGGED);
                        updateInternal(item, true, false, true);
                    }
                }

                return ignoredCount;
            }
        });
    }

    /**
     * Sets every item back to CREATED as a local change, in one transaction.
     */
    public void unflagItems(final Context context, final List<Long> itemIds) {
        daoSession.runInTx(new Runnable() {
            @Override
            public void run() {
                for (Item item : loadItems(itemIds)) {
                    item.setStatusEnum(Item.Status.CREATED);
                    updateInternal(item, true, false, true);
                }
            }
        });
    }

    // Requests

    public List<SyncRequest> createSyncRequests(ItemFilter filter) {
        // One request per account and item type covered by the filter; with no accounts in the
        // filter every stored account is used.
        List<SyncRequest> submitRequests = new ArrayList<>();
        List<AbaCliKAccount> accounts;
        if (filter.getAccounts() == null) {
            accounts = accountManager.loadAll();
        } else {
            accounts = new ArrayList<>();
            for (long accountId : filter.getAccounts()) {
                accounts.add(accountManager.loadById(accountId));
            }
        }

        for (AbaCliKAccount abaCliKAccount : accounts) {
            // Ids that no longer load give null and are skipped.
            if (abaCliKAccount == null) {
                continue;
            }

            Account account;
            try {
                account = accountManager.getSystemAccount(abaCliKAccount);
            } catch (Exception e) {
                // An account without a usable system account gets an error status instead of a
                // request.
                accountManager.setAccountStatus(abaCliKAccount.getAndroidAccountId(), Collections.singletonList(notificationManager.getErrorDescriptor(e)));
                continue;
            }

            for (Item.Type type : ItemFilter.getTypeSet(filter)) {
                // clone keeps the caller's filter unchanged while narrowing it to one account and
                // type.
                ItemFilter accountFilter = filter.clone().inAccount(abaCliKAccount.getId()).withType(type);

                SyncRequest submitRequest = new SyncRequest(account);
                submitRequest.syncEntries(accountFilter);

                submitRequests.add(submitRequest);
            }
        }

        return submitRequests;
    }

    /**
     * Merges on the main thread, where the runnable also reads the map, and posts the runnable
     * only when something new was queued; its 30-second throttle then decides when it fires.
     */
    public void requestDelayedSync(final List<SyncRequest> requests) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                Log.v(TAG, "requesting delayed sync");
                if (SyncRequest.merge(delayedSyncRequests, requests)) {
                    mainHandler.post(delayedItemSyncRequestRunnable);
                }
            }
        });
    }

    /**
     * Applies server-reported payment states to matching items in one transaction: status, status
     * date and the server message as the single validation error, saved with modifiedLocally
     * false.
     */
    public void updateFromServer(final AbaCliKAccount account, final List<PaymentState> paymentStates) {
        daoSession.runInTx(new Runnable() {
            @Override
            public void run() {
                Date now = new Date();

                for (PaymentState paymentState : paymentStates) {
                    // The identifier is lower-cased before lookup, so matching relies on remote
                    // ids being stored in lower case.
                    Item item = loadByRemoteId(account, paymentState.identifier.toLowerCase());
                    if (item != null) {
                        Item.Status status = Item.Status.fromServerState(paymentState.state);

                        // A state the client does not know leaves the item untouched.
                        if (status == null) {
                            Log.w(TAG, String.format("The server reports item %s as unknown", item.getRemoteId()));
                            continue;
                        }

                        switch (status) {
                            case REMOTE_PROCESSED:
                            case REMOTE_FAILED:
                                // For presences, the status is set back to CREATED; other types keep the server status.
                                if (item.getTypeEnum() == Item.Type.PRESENCE) {
                                    status = Item.Status.CREATED;
                                }

                                break;
                            // Example: created 30 h ago with no quantity gives 30 > 24 and resets
                            // it to CREATED; at exactly 24 h it stays pending, because hours are
                            // truncated and must exceed 24.
                            case REMOTE_PENDING:
                                // A presence without quantity that is more than 24 hours old is reset to CREATED
                                if (item.getTypeEnum() == Item.Type.PRESENCE && item.getDate() != null && item.getQuantity() == null) {
                                    long diff = new Date().getTime() - item.getDate().getTime();
                                    long hours = TimeUnit.HOURS.convert(diff, TimeUnit.MILLISECONDS);
                                    if (hours > 24) {
                                        status = Item.Status.CREATED;
                                    }
                                }
                                break;
                            case INVALID:
                                Log.w(TAG, String.format("The server reports item %s as invalid", item.getRemoteId()));
                                break;
                        }

                        item.setStatusEnum(status);
                        item.setStatusDate(now);

                        // Even a null message becomes one violation entry, replacing earlier
                        // errors.
                        SchemaViolation schemaViolation = new SchemaViolation();
                        schemaViolation.nonLocalizedMessage(paymentState.message);
                        setValidationError(item, Collections.singletonList(schemaViolation));

                        // false marks the new state as coming from the server, not as a local
                        // change.
                        updateInternal(item, false, false, true);
                    }
                }
            }
        });
    }

  /**
   * Groups the remote ids of items beyond FLAGGED in non-deleted remote accounts by Android
   * account id.
   */
  @Deprecated
  private Map<String, Set<String>> loadItemsToDownload(final ItemFilter filter) {
    final Map<String, Set<String>/* itemsIds */> ret = new HashMap<>();
    final String selection;
    final String[] selectionArgs;
    if (filter != null) {
      final ItemFilter clonedFilter = filter.clone();
      // The status condition is cleared on a clone so the filter's statuses do not conflict with
      // the status test built here.
      clonedFilter.withStatuses((Item.Status[]) null);
      final ItemFilter.SQLPredicate sqlExpr = clonedFilter.getSQLPredicate(context, daoSession, "t");
      selection = sqlExpr.getSelection();
      if (selection != null && selection.length() > 0) {
        selectionArgs = SQLiteUtils.appendSelectionArgs(null, sqlExpr.getSelectionArgs());
      } else {
        selectionArgs = null;
      }
    } else {
      selectionArgs = null;
      selection = null;
    }
    final StringBuilder query = new StringBuilder();
    query
        .append("SELECT ")
        .append("t").append('.').append(ItemDao.Properties.Id.columnName).append(',')
        .append("t").append('.').append(ItemDao.Properties.RemoteId.columnName).append(',')
        .append("t").append('.').append(ItemDao.Properties.Status.columnName).append(',')
        .append("t").append('.').append(ItemDao.Properties.AccountId.columnName)
        .append(" FROM ITEM t")
        .append(" WHERE ")
        .append("t").append('.').append(ItemDao.Properties.AccountId.columnName).append(" IS NOT NULL")
        .append(" AND ")
        .append("t").append('.').append(ItemDao.Properties.RemoteId.columnName).append(" IS NOT NULL")
        .append(" AND ")
        .append("t").append('.').append(ItemDao.Properties.Status.columnName).append(" > ").append(Item.Status.FLAGGED.id)
        .append(" AND EXISTS(")
        .append(" SELECT * FROM ").append("ACCOUNT").append(" a")
        .append(" WHERE a.").append(AbaCliKAccountDao.Properties.Id.columnName).append(" = t.").append(ItemDao.Properties.AccountId.columnName)
        .append(" AND a.").append(AbaCliKAccountDao.Properties.Deleted.columnName).append(" = 0")
        .append(" AND a.").append(AbaCliKAccountDao.Properties.Type.columnName).append(" IN (").append(AbaCliKAccount.Type.ABACUS.id).append(")")
        .append(")");
    if (selection != null) {
      query
          .append(" AND(")
          .append(selection)
          .append(") ");
    }
    query
        .append(" ORDER BY ")
          .append("t").append('.').append(ItemDao.Properties.AccountId.columnName).append(" ASC")
        .append(";");
    final Cursor cursor = db.query(query.toString(), selectionArgs);
    try {
      while(cursor.moveToNext()) {
        final Long itemId = !cursor.isNull(0) ? cursor.getLong(0) : null;
        final String itemRemoteId = !cursor.isNull(1) ? cursor.getString(1) : null;
        final Item.Status itemStatus = !cursor.isNull(2) ? Item.Status.fromId(cursor.getInt(2)) : null;
        final Long accountId = !cursor.isNull(3) ? cursor.getLong(3) : null;
        if (itemRemoteId == null) {
          throw new IllegalArgumentException("item has no remoteId");
        }
        if (itemId == null) {
          throw new IllegalArgumentException("item has no id");
        }
        if (itemStatus == null) {
          throw new IllegalArgumentException("item " + itemId + " has no status");
        }
        if (accountId == null) {
          throw new IllegalArgumentException("item " + itemId + " has no account");
        }
        final AbaCliKAccount account = daoSession.getAbaCliKAccountDao().load(accountId);
        // A row whose account row is missing is logged and skipped instead of aborting.
        if (account == null) {
          Log.e(TAG, "item " + itemId + " has dangling account reference");
          continue;
        }
        Set<String> itemsIds = ret.get(account.getAndroidAccountId());
        if (itemsIds == null) {
          itemsIds = new HashSet<>();
          ret.put(account.getAndroidAccountId(), itemsIds);
        }
        itemsIds.add(itemRemoteId);
      }
    } finally {
      cursor.close();
    }
    return ret;
  }

  /**
   * Item id to remote id for items of a remote, non-deleted account whose status is beyond FLAGGED
   * but not REMOTE_PROCESSED. modifiedLocally false keeps only unmodified items; true allows
   * modified ones but drops REMOTE_FAILED.
   */
  public Map<Long/* itemId */, String/* itemRemoteId */> loadItemsToDownload(final AbaCliKAccount conf, final boolean modifiedLocally, final ItemFilter filter) {
    final Map<Long/* itemId */, String/* itemRemoteId */> ret = new HashMap<>();
    // Local or deleted accounts have nothing to download.
    if (!conf.getTypeEnum().remote) return ret;
    if (conf.getDeleted()) return ret;
    final StringBuilder query = new StringBuilder();
    query
        .append("SELECT ")
        .append("t").append('.').append(ItemDao.Properties.Id.columnName).append(',')
        .append("t").append('.').append(ItemDao.Properties.RemoteId.columnName).append(',')
        .append("t").append('.').append(ItemDao.Properties.Status.columnName).append(',')
        .append("t").append('.').append(ItemDao.Properties.AccountId.columnName)
        .append(" FROM ITEM t")
        .append(" WHERE ")
        .append("t").append('.').append(ItemDao.Properties.AccountId.columnName).append("=").append(conf.getId())
        .append(" AND ")
        .append("t").append('.').append(ItemDao.Properties.RemoteId.columnName).append(" IS NOT NULL")
        .append(" AND ")
        .append("t").append('.').append(ItemDao.Properties.Status.columnName).append(" > ").append(Item.Status.FLAGGED.id)
        .append(" AND ")
        // Skip items already processed remotely
        .append("t").append('.').append(ItemDao.Properties.Status.columnName).append(" != ").append(Item.Status.REMOTE_PROCESSED.id);
    if (!modifiedLocally) {
      query
          .append(" AND ")
          .append("t").append('.').append(ItemDao.Properties.ModifiedLocally.columnName).append(" == ").append(0);
    }
    if (modifiedLocally) {
      // Skip items whose remote processing failed
      query.append(" AND t.").append(ItemDao.Properties.Status.columnName)
          .append("!=")
          .append(Item.Status.REMOTE_FAILED.id);
    }
    final String[] selectionArgs;
    // The filter's SQL is added for alias t and its values are the only bound arguments.
    if (filter != null) {
      final ItemFilter.SQLPredicate sqlExpr = filter.getSQLPredicate(context, daoSession, "t");
      query.append(" AND ");
      query.append("(").append(sqlExpr.getSelection()).append(")");
      selectionArgs = SQLiteUtils.appendSelectionArgs(null, sqlExpr.getSelectionArgs());
    } else {
      selectionArgs = null;
    }
    final Cursor cursor = db.query(query.toString(), selectionArgs);
    try {
      while(cursor.moveToNext()) {
        final Long itemId = !cursor.isNull(0) ? cursor.getLong(0) : null;
        final String itemRemoteId = !cursor.isNull(1) ? cursor.getString(1) : null;
        final Item.Status itemStatus = !cursor.isNull(2) ? Item.Status.fromId(cursor.getInt(2)) : null;
        final Long itemAccountId = !cursor.isNull(3) ? cursor.getLong(3) : null;
        if (itemRemoteId == null) {
          throw new IllegalArgumentException("item has no remoteId");
        }
        if (itemId == null) {
          throw new IllegalArgumentException("item has no id");
        }
        if (itemStatus == null) {
          throw new IllegalArgumentException("item " + itemId + " has no status");
        }
        if (itemAccountId == null) {
          throw new IllegalArgumentException("item " + itemId + " has no account");
        }
        ret.put(itemId, itemRemoteId);
      }
    } finally {
      cursor.close();
    }
    return ret;
  }

  /**
   * Reads the AUTOINCREMENT counter for the table from SQLITE_SEQUENCE; a table without an entry
   * yet gives 1. Example: seq 41 gives 42.
   */
  private long getNextRowId(String table) {
    final Cursor cursor = db.query("SELECT * FROM SQLITE_SEQUENCE WHERE name=?;", new String[]{table});
    try {
      if (cursor.getCount() == 0) return 1L;
      if (cursor.getCount() != 1) throw new IllegalArgumentException("Non-unique result for sequence query with table: " + table);
      cursor.moveToNext();
      return cursor.getLong(cursor.getColumnIndex("seq")) + 1L;
    } finally {
      cursor.close();
    }
  }

  /**
   * Prefers the linked enumerator's label, falling back to the enumerator's own when there is no
   * link or the linked label is empty.
   */
  public String getLabel(AbaCliKAccount account, Enumerator e) {
    if (e == null) return null;
    final Enumerator mapped = getLinkedEnumerator(e, account);
    if (mapped == null) return e.getLabel();
    if (TextUtils.isEmpty(mapped.getLabel())) return e.getLabel();
    return mapped.getLabel();
  }

  /**
   * Always reports that links cannot be changed.
   */
  public boolean isLinkMutable(Enumerator e, AbaCliKAccount account) {
    return false;
  }

  /**
   * Five list shortcuts, each opening ItemFilterListActivity in search mode for items grouped by
   * one enumerator column (project, expense type, activity type, folder, trip), each with a label
   * for items without a value in it.
   */
  public List<Action> getAccountActions(AbaCliKAccount account) {
    final List<Action> actions = new ArrayList<>();
    actions.add(new Action(null, R.string.list_projects, ItemFilterListActivity.createIntent(context, ListActivity.MODE_SEARCH, R.string.list_projects, ItemFilter.createItemEnumeratorPropertyFilter(daoSession, account, null, ItemDao.Properties.ProjectId), "DESC", R.string.no_project_assigned)));
    actions.add(new Action(null, R.string.list_categories, ItemFilterListActivity.createIntent(context, ListActivity.MODE_SEARCH, R.string.list_categories, ItemFilter.createItemEnumeratorPropertyFilter(daoSession, account, new Item.Type[]{ Item.Type.EXPENSE }, ItemDao.Properties.ExpenseTypeId), "DESC", R.string.no_expense_type_assigned)));
    actions.add(new Action(null, R.string.list_activity_types, ItemFilterListActivity.createIntent(context, ListActivity.MODE_SEARCH, R.string.list_activity_types, ItemFilter.createItemEnumeratorPropertyFilter(daoSession, account, new Item.Type[]{ Item.Type.ACTIVITY }, ItemDao.Properties.ActivityTypeId), "DESC", R.string.no_activity_type_assigned)));
    actions.add(new Action(null, R.string.list_folders, ItemFilterListActivity.createIntent(context, ListActivity.MODE_SEARCH, R.string.list_folders, ItemFilter.createItemEnumeratorPropertyFilter(daoSession, account, null, ItemDao.Properties.FolderId), "DESC", R.string.no_folder_assigned)));
    actions.add(new Action(null, R.string.list_trips, ItemFilterListActivity.createIntent(context, ListActivity.MODE_SEARCH, R.string.list_trips, ItemFilter.createItemEnumeratorPropertyFilter(daoSession, account, new Item.Type[]{ Item.Type.TRIP_EXPENSE }, ItemDao.Properties.TripId), "DESC", R.string.no_trip_assigned)));
    return actions;
  }

  public List<ItemFilterEntry> getAccountFilterEntries(AbaCliKAccount conf) {
    final List<ItemFilterEntry> entries = new ArrayList<>();
    // Pending, completed and deleted filters, each newest first.
    entries.add(new ItemFilterEntry(null, R.string.item_filter_pending, new ItemFilter().withStatuses(Item.Status.STATUSES_NOT_COMPLETED).withDeleted(false).order(Order.DESC), 32914));
    entries.add(new ItemFilterEntry(null, R.string.item_filter_completed, new ItemFilter().withStatuses(Item.Status.STATUSES_COMPLETED).withDeleted(false).order(Order.DESC), 32914));
    entries.add(new ItemFilterEntry(null, R.string.item_filter_deleted, new ItemFilter().withDeleted(true).order(Order.DESC), 32914));
    // With an account every filter is narrowed to it; without one they span all accounts.
    if (conf != null) {
      for (ItemFilterEntry entry : entries) {
        entry.getFilter().inAccount(conf.getId());
      }
    }
    return entries;
  }

  /**
   * Returns the ids the owner now holds, including ones it already held; ids held by others are
   * left out.
   */
  public Set<Long> lockItems(final String ownerId, final Set<Long> itemsIds) {
    final Set<Long> lockedItemsIds = new HashSet<>();
    lockItems(ownerId, lockedItemsIds, itemsIds);
    return Collections.unmodifiableSet(lockedItemsIds);
  }

  /**
   * Passing the same set twice makes the three-argument version skip removing ids from the set it
   * iterates.
   */
  public boolean unlockItems(final String ownerId, final Set<Long> itemsIds) {
    return unlockItems(ownerId, itemsIds, itemsIds);
  }

  /**
   * A null tracking set is replaced by a throwaway one, so only the lock table is changed.
   */
  public boolean unlockItem(final String ownerId, final Set<Long> lockedItemsIds, final Long itemId) {
    return unlockItems(ownerId, lockedItemsIds == null ? new HashSet<>() : lockedItemsIds, Collections.singleton(itemId));
  }

  public boolean lockItem(final String ownerId, final Set<Long> lockedItemsIds, final Long itemId) {
    return lockItems(ownerId, lockedItemsIds == null ? new HashSet<>() : lockedItemsIds, Collections.singleton(itemId));
  }

  public boolean lockItem(final String ownerId, final Long itemId) {
    return lockItem(ownerId, null, itemId);
  }

  public boolean unlockItem(final String ownerId, final Long itemId) {
    return unlockItem(ownerId, null, itemId);
  }

  /**
   * Synchronized like every other access to the lock table.
   */
  public boolean isLocked(final Long itemId) {
    synchronized (lockedItems) {
      return lockedItems.containsKey(itemId);
    }
  }

  /**
   * False when the item is free or held by someone else; a null owner is rejected.
   */
  public boolean isLockedBy(final String lockedBy, final Long itemId) {
    Objects.requireNonNull(lockedBy);
    synchronized (lockedItems) {
      final String itemLockedBy = lockedItems.get(itemId);
      return itemLockedBy != null && itemLockedBy.equals(lockedBy);
    }
  }

  /**
   * Unsaved items are never locked.
   */
  public boolean isLocked(final Item item) {
    return item.getId() != null && isLocked(item.getId());
  }

  public boolean isLockedBy(final String lockedBy, final Item item) {
    return item.getId() != null && isLockedBy(lockedBy, item.getId());
  }

  /**
   * Each free or already owned id is recorded in lockedItemsIds; ids owned by others are skipped.
   * Returns true if at least one id was granted. A null id throws, but ids handled before it stay
   * locked.
   */
  public boolean lockItems(final String ownerId, final Set<Long> lockedItemsIds, final Set<Long> itemsIds) {
    Objects.requireNonNull(ownerId);
    synchronized (lockedItems) {
      boolean changed = false;
      for (final Long itemId : itemsIds) {
        if (itemId == null) throw new NullPointerException();
        final String itemLockedBy = lockedItems.get(itemId);
        final boolean mine = itemLockedBy != null && ownerId.equals(itemLockedBy);
        if ((itemLockedBy == null) || mine) {
          if (!mine) {
            lockedItems.put(itemId, ownerId);
          }
          lockedItemsIds.add(itemId);
          changed = true;
        }
      }
      return changed;
    }
  }

  /**
   * Releases ids the owner holds; ids not locked at all also count as released, so the result can
   * be true even when nothing was held. Ids locked by another owner are left alone.
   */
  public boolean unlockItems(final String ownerId, final Set<Long> lockedItemsIds, final Set<Long> itemsIds) {
    Objects.requireNonNull(ownerId);
    synchronized (lockedItems) {
      boolean changed = false;
      for (final Long itemId : itemsIds) {
        final String itemLockedBy = lockedItems.get(itemId);
        final boolean mine = itemLockedBy == null || ownerId.equals(itemLockedBy);
        if (mine) {
          // Identity comparison: when both arguments are the same set, removing from it while
          // iterating it would throw ConcurrentModificationException.
          if (lockedItemsIds != itemsIds) {
            lockedItemsIds.remove(itemId);
          }
          if (itemLockedBy != null) {
            lockedItems.remove(itemId);
          }
          changed = true;
        }
      }
      return changed;
    }
  }

  // Rethrows any throwable without declaring it as checked
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
    // The cast is erased at run time, so the original throwable is thrown unchanged; the
    // RuntimeException return type lets callers write throw rethrow$(e).
    throw (T) thrown;
  }

    /**
     * Display names depend on the default locale, so the order can change with it.
     */
    private static class CurrencyComparator implements Comparator<Currency>, Serializable {

        private static final long serialVersionUID = 2848487761494950620L;


        @Override
        public int compare(Currency o1, Currency o2) {
            return o1.getDisplayName().compareTo(o2.getDisplayName());
        }
    }

  /**
   * Reason codes: 0 is used for general item changes, TIMER for timer commands, ATTACHMENT_ADDED
   * and ATTACHMENT_UPDATED by attach.
   */
  public static interface ChangeListener {
    public static final int TIMER = 16;
    public static final int ATTACHMENT_ADDED = 32;
    public static final int ATTACHMENT_UPDATED = 33;
    void onItemsChanged(List<Item> items, int reason);
  }

    /**
     * PAUSE and STOP both close the open span; getAvailableTimerCommands decides which of the
     * three is offered.
     */
    public enum TimerCommand {
        PAUSE,
        START,
        STOP,
    }

    /**
     * Hooks run inside the clone transaction; throwing from either one aborts and rolls back the
     * copy.
     */
    public static class ItemCloneCallback {
        /**
         * The default check refuses to copy an item while one of its spans is still open.
         */
        public void onPreClone(final Item item) throws Exception {
            for (TimeSpan ts : item.getTimeSpans()) {
                if (ts.getEnd() == null) {
                    throw new Exception("item has an active timer");
                }
            }
        }

        public void onPostClone(final Item item) throws Exception {

        }
    }

    /**
     * Non-static inner class, so each instance keeps a reference to this manager.
     */
    public class ItemMutabilityInfo
    {
        public boolean locked;
        public boolean editable;
        public boolean startDateEditable;
        public boolean endDateEditable;
    }

    /**
     * Durations are in milliseconds; every field is -1 when readTimerStats found the stats not
     * applicable.
     */
    public static class TimerStats {
        public long committedTimeSpanCount;
        public long committedTimeSpanDuration;
        public long activeTimespanCount;
        /**
         * Duration of the active time spans:
         * For active time spans (with no end): {@code <now> - <span.start>}.
         */
        public long activeTimespanDuration;
        public long totalTimespanCount;
        /**
         * Duration of the total time spans:
         * For active time spans with no end: {@code <now> - <span.start>}.
         * For other time spans (with both start and end): {@code <span.end> - <span.start>}.
         */
        public long totalTimespanDuration;
    }

    public enum SuggestionType {
        MOST_RECENTLY_USED
    }

    public static class ConstraintMap extends HashMap<String, PropertyConstraint> {
        /**
         * Never returns null: a missing key gives PropertyConstraint.unspecified(), so containsKey
         * is the way to tell absence.
         */
        @Override
        public PropertyConstraint get(Object key) {
            PropertyConstraint value = super.get(key);
            return value == null ? PropertyConstraint.unspecified() : value;
        }
    }

  /**
   * Builds a greenDAO item query from an ItemFilter plus free-text search, appending the values of
   * each raw condition to selectionArgs as it is added.
   */
  private class ItemQueryBuilder {
    private QueryBuilder<Item> builder;
    private final ItemFilter filter;
    private final String tableAlias;
    private String[] selectionArgs;
    private final String searchQuery;

    public ItemQueryBuilder(ItemFilter filter, String tableAlias, String searchQuery, String[] selectionArgs) {
      this.filter = filter;
      this.tableAlias = tableAlias;
      this.searchQuery = searchQuery;
      this.selectionArgs = selectionArgs;
    }

    /**
     * Returns a copy so callers cannot change the collected values.
     */
    public String[] getSelectionArgs() {
      return selectionArgs != null ? selectionArgs.clone() : null;
    }

    /**
     * Each call starts a new greenDAO builder for the item table.
     */
    public QueryBuilder<Item> get() {
      builder = daoSession.getItemDao().queryBuilder();
      // Assume descending order by default
      String sqlOrder = "DESC";
      // Filter criterias
      if (filter != null) {
        // The predicate is generated for the alias given at construction, normally T.
        final ItemFilter.SQLPredicate sqlExpr = filter.getSQLPredicate(context, daoSession, tableAlias);
        if (sqlExpr.getSelection() != null && sqlExpr.getSelection().length() > 0) {
          builder.where(new WhereCondition.StringCondition(sqlExpr.getSelection(), sqlExpr.getSelectionArgs()));
          selectionArgs = SQLiteUtils.appendSelectionArgs(selectionArgs, sqlExpr.getSelectionArgs());
        }
        // The filter can override the default descending direction.
        if (sqlExpr.getOrder() != null) {
          sqlOrder = sqlExpr.getOrder();
        }
      }
      // Query terms
      final String pattern = PatternUtils.spaceSeparatedToSQLLikePattern(searchQuery, true, false, false);
      if (pattern != null) {
        // Free text matches any of: currency, comment, the amount shown with 3 decimals, label or
        // secondary label of the linked expense type, activity type, folder or project, the
        // location name (or "street, city"), or the zone name.
        builder.whereOr(
            ItemDao.Properties.Currency.like(pattern),
            ItemDao.Properties.Comment.like(pattern),
            new WhereCondition.StringCondition(exprScaleColumn(tableAlias, ItemDao.Properties.Amount.columnName, Convert.CURRENCY_AMOUNT_SCALE_FACTOR.longValueExact(), 3) + " LIKE ?", pattern),
            new WhereCondition.StringCondition("EXISTS (SELECT * FROM ENUMERATOR e " +
                " WHERE e." + EnumeratorDao.Properties.Id.columnName + " IN ( " + tableAlias + "." + ItemDao.Properties.ExpenseTypeId.columnName + ", " + tableAlias + "." + ItemDao.Properties.ActivityTypeId.columnName + ", " + tableAlias + "." + ItemDao.Properties.FolderId.columnName + ", " + tableAlias + "." + ItemDao.Properties.ProjectId.columnName + ") AND (e." + EnumeratorDao.Properties.Label.columnName + " LIKE ? OR e." + EnumeratorDao.Properties.SecondaryLabel.columnName + " LIKE ?))", pattern, pattern),
            new WhereCondition.StringCondition("EXISTS (SELECT * FROM GEO_OBJECT l " +
                " WHERE l." + GeoObjectDao.Properties.Id.columnName + " = " + tableAlias + "." + ItemDao.Properties.LocationId.columnName + " AND (COALESCE(l." + GeoObjectDao.Properties.Name.columnName + ", l." + GeoObjectDao.Properties.Street.columnName + " || ', ' || l." + GeoObjectDao.Properties.City.columnName + ") LIKE ?))", pattern),
            new WhereCondition.StringCondition("EXISTS (SELECT * FROM ZONE z WHERE z." + ZoneDao.Properties.Id.columnName + "=" + tableAlias + "." + ItemDao.Properties.ZoneId.columnName + " AND z.name LIKE ?)", pattern)
        );
        // Seven values, one per placeholder in the OR conditions above in order; the enumerator
        // condition takes two.
        selectionArgs = SQLiteUtils.appendSelectionArgs(selectionArgs, new String[]{
            pattern,
            pattern,
            pattern,
            pattern,
            pattern,
            pattern,
            pattern
        });
      }
      // Date first with id as the tiebreaker, both in the same direction.
      builder.orderCustom(ItemDao.Properties.Date, sqlOrder);
      builder.orderCustom(ItemDao.Properties.Id, sqlOrder);
      return builder;
    }

    /**
     * CAST to REAL avoids integer division. Example: column AMOUNT, divisor 100, precision 3 gives
     * ROUND(CAST(T.<quoted AMOUNT> AS REAL) / 100, 3), turning a stored 1250 into 12.5.
     */
    private String exprScaleColumn(String tableAlias, String column, long divisor, int precision) {
      return "ROUND(CAST(" + tableAlias + "." + SQLiteUtils.quoteName(column) + " AS REAL) / " + divisor + ", " + precision + ")";
    }
  }
}
