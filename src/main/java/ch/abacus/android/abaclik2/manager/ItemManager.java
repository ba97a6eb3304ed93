package ch.abacus.android.abaclik2.manager;

import android.accounts.Account;
import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.sqlite.db.SupportSQLiteDatabase;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.activity.item.filter.ItemFilter;
import ch.abacus.android.abaclik2.data.AbaCliKAccount;
import ch.abacus.android.abaclik2.data.DaoSession;
import ch.abacus.android.abaclik2.data.Enumerator;
import ch.abacus.android.abaclik2.data.EnumeratorDao;
import ch.abacus.android.abaclik2.data.Item;
import ch.abacus.android.abaclik2.data.ItemDao;
import ch.abacus.android.abaclik2.data.Link;
import ch.abacus.android.abaclik2.data.LinkDao;
import ch.abacus.android.abaclik2.data.TimeSpan;
import ch.abacus.android.abaclik2.data.TimeSpanDao;
import ch.abacus.android.abaclik2.data.TripDay;
import ch.abacus.android.abaclik2.persistence.Convert;
import ch.abacus.android.abaclik2.persistence.FileStore;
import ch.abacus.android.abaclik2.persistence.conversion.TripExpenseCategoryHelper;
import ch.abacus.android.abaclik2.persistence.filter.Filter;
import ch.abacus.android.abaclik2.persistence.filter.FilterUtils;
import ch.abacus.android.abaclik2.persistence.filter.Group;
import ch.abacus.android.abaclik2.persistence.filter.internal.RawStatementBuilder;
import ch.abacus.android.abaclik2.persistence.greendao.GreenDaoUtils;
import ch.abacus.android.abaclik2.sync.base.SyncRequest;
import ch.abacus.android.abaclik2.util.ItemActionUtils;
import ch.abacus.android.abaclik2.util.TripDateUtils;
import ch.abacus.android.abainbox.util.UuidGenerator;
import ch.abacus.android.data.Unit;
import ch.abacus.android.lib.injection.ObjectGraphHolder;
import ch.abacus.android.lib.util.android.LazyCursorList;
import ch.abacus.android.lib.viewmodel.conversion.numeric.FixedPointConverter;
import ch.abacus.android.persistence.Order;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.collect.ImmutableMap;
import com.google.gson.Gson;

import io.zerocopy.json.schema.JsonSchemaV7;
import io.zerocopy.json.validator.SchemaViolation;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Currency;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.inject.Inject;
import javax.inject.Singleton;
import org.greenrobot.greendao.query.DeleteQuery;
import org.greenrobot.greendao.query.Join;
import org.greenrobot.greendao.query.Query;
import org.greenrobot.greendao.query.QueryBuilder;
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

    private static final TypeReference<ArrayList<SchemaViolation>> VALIDATION_ERROR_LIST_TYPE = new TypeReference<ArrayList<SchemaViolation>>() {
    };

    private static final Map<JsonSchemaV7.Type, Object> TYPES_WITHOUT_NULLABLE_INPUT = ImmutableMap.of(JsonSchemaV7.Type.BOOLEAN, Boolean.FALSE);

    // =========================================================================
    // Fields

    private final Gson gson;
    private ObjectMapper objectMapper;

    private final SupportSQLiteDatabase db;
    private final DaoSession daoSession;

    private final Context context;
    private final FileStore fileStore;
    private final ItemActionUtils itemActionUtils;
    private final AbaCliKPreferenceManager preferenceManager;
    private final AbaCliKAccountManager accountManager;
    private final AbaClikNotificationManager notificationManager;
    private final UuidGenerator uuidGenerator;

    private final Query<Item> qByRemoteId;
    private final Query<Enumerator> qEnumeratorByRemoteId;
    private final Query<Enumerator> qEnumeratorByBarcode;
    private final Query<Enumerator> qEnumeratorByName;
    private final Query<Link> qLink;
    private final DeleteQuery<Link> qDeleteLink;

    private final Query<TimeSpan> qActiveTimeSpan;
    private final Query<TimeSpan> qGlobalActiveTimeSpansOfActvities;
    private final Query<TimeSpan> qGlobalActiveTimeSpansOfPresences;
    private final Query<TimeSpan> qGlobalActiveTimeSpansOfActivitiesOtherThan;
    private final Query<TimeSpan> qLatestTimeSpan;
    private final Query<TimeSpan> qTimeSpans;
    private final Map<String, FixedPointConverter<CharSequence, Long>> durationConverters;
    private final Map<Account, SyncRequest> delayedSyncRequests;
    private final Runnable delayedItemSyncRequestRunnable;
    private Long lastDelayedItemSyncRequest;
    private final ObjectGraphHolder objectGraphHolder;

    private Unit defaultMoneyUnit;
    private Unit defaultHourUnit;
    private Unit defaultQuantityUnit;
    private final Set<ChangeListener> changeListeners;
    protected final Map<Long, String> lockedItems;

    private final Handler mainHandler;

    @Inject
    public ItemManager(Context context, Gson gson, SupportSQLiteDatabase db, DaoSession daoSession, FileStore fileStore,
                       ItemActionUtils itemActionUtils, AbaCliKPreferenceManager preferenceManager, AbaCliKAccountManager accountManager,
                       AbaClikNotificationManager notificationManager, UuidGenerator uuidGenerator, ObjectGraphHolder objectGraphHolder) {
        this.objectMapper = new ObjectMapper();
        // Null properties are left out of JSON written by this mapper.
        this.objectMapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);

        this.durationConverters = new HashMap<>();
        this.delayedSyncRequests = new HashMap<>();

        this.delayedItemSyncRequestRunnable = new Runnable() {
            @Override
            public void run() {
                // delayed item sync request, check if we're ready (30s between requests)
                long currentTime = System.currentTimeMillis();
                // Wait time until 30 s have passed since the last batch. With the last batch at
                // 12000 and now at 20000 this gives 30000 - 8000 = 22000 ms. With no earlier batch
                // the elapsed time is the whole clock value, so the wait is 0.
                long sleepTime = Math.max(0, (30 * 1000) - (currentTime - (lastDelayedItemSyncRequest != null ? lastDelayedItemSyncRequest : 0)));
                if (sleepTime > 0) {
                    // Removes any pending copy before posting again, so at most one delayed run is
                    // queued however often the runnable is posted.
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
                for (Iterator<Map.Entry<Account, SyncRequest>> i = delayedSyncRequests.entrySet().iterator(); i.hasNext(); ) {
                    Map.Entry<Account, SyncRequest> e = i.next();
                    // Removes the entry before sending, so a later run never sends the same
                    // request again. If requestSync throws, the remaining entries stay queued.
                    i.remove();
                    accountManager.requestSync(ItemManager.this.context, e.getValue());
                    // Only the first send of a batch sets the timestamp, so a whole batch counts
                    // as one request for the 30 s spacing.
                    if (first) {
                        lastDelayedItemSyncRequest = System.currentTimeMillis();
                        first = false;
                    }
                }
            }
        };

        // A concurrent set lets listeners be added or removed while a notification is iterating
        // over it, without a ConcurrentModificationException.
        this.changeListeners = Collections.newSetFromMap(new ConcurrentHashMap<>());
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

        // Bound to the main looper, so the delayed sync and listener callbacks run on the UI
        // thread whatever thread posts them.
        this.mainHandler = new Handler(Looper.getMainLooper());

        // update resources
        this.updateResources();

        // default queries
        QueryBuilder<Item> qbByRemoteId = daoSession.getItemDao().queryBuilder();
        // The null values are placeholders. Callers bind them by index in the order the conditions
        // are added; the same holds for every query built below.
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
        qbEnumByBarcode.where(EnumeratorDao.Properties.Deleted.eq(null));
        qbEnumByBarcode.where(EnumeratorDao.Properties.RemoteId.eq(null));
        qbEnumByBarcode.where(EnumeratorDao.Properties.Type.eq(null));
        this.qEnumeratorByBarcode = qbEnumByBarcode.build();

        QueryBuilder<Enumerator> qbEnumByName = daoSession.getEnumeratorDao().queryBuilder();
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
        qbTimeSpan.where(TimeSpanDao.Properties.ItemId.eq(null));
        qbTimeSpan.where(TimeSpanDao.Properties.Start.isNotNull());
        // An active span has a start but no end yet.
        qbTimeSpan.where(TimeSpanDao.Properties.End.isNull());
        this.qActiveTimeSpan = qbTimeSpan.build();

        // global active time spans of activities
        qbTimeSpan = daoSession.getTimeSpanDao().queryBuilder();
        qbTimeSpan.where(TimeSpanDao.Properties.Start.isNotNull());
        qbTimeSpan.where(TimeSpanDao.Properties.End.isNull());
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
        // Placeholder for the item id to exclude. The join still restricts the result to
        // activities.
        qbTimeSpan.where(TimeSpanDao.Properties.ItemId.notEq(null));
        Join<TimeSpan, Item> otherJoin = qbTimeSpan.join(TimeSpanDao.Properties.ItemId, Item.class);
        otherJoin.where(ItemDao.Properties.Type.eq(Item.Type.ACTIVITY.id));
        this.qGlobalActiveTimeSpansOfActivitiesOtherThan = qbTimeSpan.build();

        // latest time span of an item
        qbTimeSpan = daoSession.getTimeSpanDao().queryBuilder();
        qbTimeSpan.where(TimeSpanDao.Properties.ItemId.eq(null));
        // Highest id first with a limit of 1 gives the most recently inserted span, not the one
        // with the latest start.
        qbTimeSpan.orderDesc(TimeSpanDao.Properties.Id);
        qbTimeSpan.limit(1);
        this.qLatestTimeSpan = qbTimeSpan.build();

        // all time spans of an item
        qbTimeSpan = daoSession.getTimeSpanDao().queryBuilder();
        qbTimeSpan.where(TimeSpanDao.Properties.ItemId.eq(null));
        this.qTimeSpans = qbTimeSpan.build();

        // Keys are the stored preference values, so a preference value without an entry here has
        // no converter.
        this.durationConverters.put(context.getString(R.string.pref_id_duration_format_hours_and_minutes), Convert.DURATION_CONVERTER_HH_MM);
        this.durationConverters.put(context.getString(R.string.pref_id_duration_format_decimal_hours), Convert.DURATION_CONVERTER_DEC_H_02);

        // register listener for side-effects
        this.updateItemNotification();
        this.addChangeListener(new ChangeListener() {
            @Override
            public void onItemsChanged(List<Item> items, int what) {
                ItemManager.this.updateItemNotification();
            }
        });

        addChangeListener(new ChangeListener() {
            @Override
            public void onItemsChanged(final List<Item> items, final int what) {
                // Only flagged presence items queue sync requests. The merge reports whether
                // anything new was added, and only then is the runnable posted, so repeated
                // changes within the delay fold into one batch.
                boolean modified = false;
                for (Item item : items) {
                    // check for sync
                    if (item.getTypeEnum() == Item.Type.PRESENCE && item.getStatusEnum() == Item.Status.FLAGGED) {
                        final ItemFilter itemFilter = new ItemFilter().inAccount(item.getAccountId()).withType(item.getTypeEnum());
                        final List<SyncRequest> newSyncRequests = createSyncRequests(itemFilter);
                        modified |= SyncRequest.merge(delayedSyncRequests, newSyncRequests);
                    }
                }
                if (modified) {
                    // set last request time so that the sync runs about two seconds from now
                    lastDelayedItemSyncRequest = System.currentTimeMillis() - (30 * 1000) + 2000;
                    mainHandler.post(delayedItemSyncRequestRunnable);
                }
            }
        });
    }

    private void updateItemNotification() {
        final List<TimeSpan> spans = this.getActiveTimeSpansActivity();
        final TimeSpan timeSpan;
        final Item item;
        if (!spans.isEmpty()) {
            // Only the first active activity span is shown in the notification. Its total duration
            // is computed only when an item exists, otherwise null is passed.
            timeSpan = spans.get(0);
            item = timeSpan.getItem();
        } else {
            timeSpan = null;
            item = null;
        }

        final Long totalDuration = item != null ? this.getTotalTimeSpan(item, false) : null;
        this.notificationManager.updateItemNotification(item, timeSpan, totalDuration, true);
    }

    // =========================================================================
    // Methods

    public void updateResources() {
        // Reads the unit labels from resources again, so a change of locale is picked up only when
        // this is called.
        this.defaultMoneyUnit = new Unit(Unit.Type.CURRENCY, this.context.getString(R.string.unit_money));
        this.defaultHourUnit = new Unit(Unit.Type.H, this.context.getString(R.string.unit_hr));
        this.defaultQuantityUnit = new Unit(Unit.Type._1, this.context.getString(R.string.unit_pc));
    }


    public void addChangeListener(ChangeListener changeListener) {
        Objects.requireNonNull(changeListener);
        this.changeListeners.add(changeListener);
    }

    public void removeChangeListener(ChangeListener changeListener) {
        this.changeListeners.remove(changeListener);
    }

    public void notifyItemsChanged(final List<Item> items, final int what) {
        // Listeners always run on the main thread, after this call returns. They receive the same
        // list instance, not a copy.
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

    public void notifyItemChanged(Item item, int what) {
        this.notifyItemsChanged(Collections.singletonList(item), what);
    }

    public long countOverlaps(Item item) {
        final long minDate = item.getDate().getTime();
        // Quantity is added to the date in milliseconds, so it is treated as a duration. Without
        // one the item spans a single instant, and only presences strictly around it count.
        final long maxDate = (item.getQuantity() != null) ? (minDate + item.getQuantity()) : minDate;

        // count presence items which overlap the time span of the given item
        final RawStatementBuilder sb = new RawStatementBuilder();
        sb.append("SELECT COUNT(*)").append(" FROM ").appendName("ITEM");
        sb.append(" WHERE ").appendName(ItemDao.Properties.AccountId.columnName).append("=").appendValue(item.getAccountId());
        sb.append(" AND ").appendName(ItemDao.Properties.Date.columnName).append("<").appendValue(maxDate);
        // Strict comparisons make this a half-open overlap test. For an item at 10:00 with
        // quantity 3600000 ms, a presence from 10:30 counts, but one ending exactly at 10:00 does
        // not. Rows with a NULL quantity make the sum NULL, so they never match.
        sb.append(" AND ").appendName(ItemDao.Properties.Date.columnName).append("+").appendName(ItemDao.Properties.Quantity.columnName).append(">").appendValue(minDate);
        sb.append(" AND ").appendName(ItemDao.Properties.Deleted.columnName).append("=0");
        sb.append(" AND ").appendName(ItemDao.Properties.Status.columnName).append("=").appendValue(Item.Status.CREATED.id);
        sb.append(" AND ").appendName(ItemDao.Properties.Type.columnName).append("=").appendValue(Item.Type.PRESENCE.id);

        try (final Cursor cursor = this.db.query(sb.toString(), new String[0])) {
            // COUNT(*) without GROUP BY always returns exactly one row, so this only fails if the
            // query itself is broken.
            Assert.isTrue(cursor.moveToNext());
            return cursor.getLong(0);
        }
    }

    public List<Item> findByTypeAndZone(Item.Type type, long zoneId) {
        QueryBuilder<Item> queryBuilder = this.daoSession.getItemDao().queryBuilder();
        queryBuilder.where(ItemDao.Properties.Deleted.eq(0), ItemDao.Properties.Status.eq(Item.Status.CREATED.id),
                ItemDao.Properties.Type.eq(type.id), ItemDao.Properties.ZoneId.eq(zoneId));
        // Only items that have an open time span are returned. Each open span yields its own
        // joined row.
        Join<Item, TimeSpan> timeSpanJoin = queryBuilder.join(TimeSpan.class, TimeSpanDao.Properties.ItemId);
        timeSpanJoin.where(TimeSpanDao.Properties.Start.isNotNull());
        timeSpanJoin.where(TimeSpanDao.Properties.End.isNull());
        return queryBuilder.list();
    }

    public List<Item> getByLocationId(long locationId) {
        QueryBuilder<Item> queryBuilder = daoSession.getItemDao().queryBuilder();
        queryBuilder.where(ItemDao.Properties.LocationId.eq(locationId));
        return queryBuilder.list();
    }

    public boolean isPaidItemExisting(final TripDay tripDay, final String expenseTypeGuid) {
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
                // A switch on a null String throws NullPointerException, so expenseTypeGuid must
                // not be null once an item with expense categories is found. A guid with no
                // matching case leaves that item unmatched.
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
     * A null object is returned unchanged. Otherwise the linked enumerator replaces it when one
     * exists.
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
     * accessList is dereferenced, so it must not be null once the account and the resolved work
     * package are valid. The check passes only when the access list's parent is the resolved work
     * package.
     */
    public boolean isValidWorkPackage(final AbaCliKAccount account, final Enumerator workPackage, final Enumerator accessList) {
        if (account == null) {
            return false;
        }

        final Enumerator resolvedWorkPackage = this.resolveLinks(workPackage, account);
        if (resolvedWorkPackage == null || resolvedWorkPackage.getId() == null) {
            return false;
        }
        return accessList.getParentId() != null && accessList.getParentId().equals(resolvedWorkPackage.getId());
    }

    public LazyCursorList<Group> getItemGroups(final Filter filter, final String orderBy, final String[] sortedFieldNames, final String[] sortedGroupExpressions, final Order[] groupOrdering) {
        return FilterUtils.queryGroups(this.db, filter, orderBy, sortedFieldNames, sortedGroupExpressions, groupOrdering);
    }

    public List<Item> getItems(final ItemFilter filter, final String digest) {
        final Query<Item> query = this.getItemsQuery(filter, digest);
        return query.list();
    }

    public Query<Item> getItemsQuery(final ItemFilter filter, final String digest) {
        // Alias of the item table in the generated SQL. Filter expressions built by
        // ItemQueryBuilder must use the same alias.
        final String qualifier = "T";
        final ItemManager.ItemQueryBuilder queryBuilder = new ItemManager.ItemQueryBuilder(filter, qualifier, digest, null);
        final String[] args = queryBuilder.getSelectionArgs();
        final Query<Item> query = queryBuilder.get().build();
        // Selection arguments can only be bound once the query is built.
        if (args != null) {
            GreenDaoUtils.setParameters(query, args);
        }

        return query;
    }

    /**
     * Orders currencies by their display name in the default locale, so the order can differ
     * between locales.
     */
    private static class CurrencyComparator implements Comparator<Currency>, Serializable {

        private static final long serialVersionUID = 2848487761494950620L;


        @Override
        public int compare(Currency o1, Currency o2) {
            return o1.getDisplayName().compareTo(o2.getDisplayName());
        }
    }

    public interface ChangeListener {
        public static final int TIMER = 0x0000010;
        public static final int ATTACHMENT_ADDED = 0x0000020;
        public static final int ATTACHMENT_UPDATED = 0x0000021;

        void onItemsChanged(List<Item> items, int what);
    }
}
