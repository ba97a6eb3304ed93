package ch.abacus.android.abaclik2.manager;
import android.content.Context;
import android.database.Cursor;
import android.text.format.DateFormat;

import androidx.sqlite.db.SupportSQLiteDatabase;
import ch.abacus.android.abaclik2.activity.item.ItemValues;
import ch.abacus.android.abaclik2.activity.item.filter.EnumeratorFilter;
import ch.abacus.android.abaclik2.data.AbaCliKAccount;
import ch.abacus.android.abaclik2.data.DaoSession;
import ch.abacus.android.abaclik2.data.Enumerator;
import ch.abacus.android.abaclik2.data.EnumeratorDao;
import ch.abacus.android.abaclik2.data.Item;
import ch.abacus.android.abaclik2.data.TimeSpan;
import ch.abacus.android.abaclik2.data.TimeSpanDao;
import ch.abacus.android.abaclik2.data.Zone;
import ch.abacus.android.abaclik2.data.ZoneTrigger;
import ch.abacus.android.abaclik2.persistence.Convert;
import ch.abacus.android.abaclik2.persistence.greendao.GreenDaoUtils;
import ch.abacus.android.abainbox.util.UuidGenerator;
import ch.abacus.android.data.Unit;
import ch.abacus.android.lib.util.CurrencyUtils;
import ch.abacus.android.lib.viewmodel.conversion.Converter;
import ch.abacus.android.persistence.Order;
import ch.abacus.android.persistence.SQLiteUtils;
import com.google.common.base.Optional;
import java.util.ArrayList;
import java.util.Date;
import java.util.EnumSet;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import javax.inject.Singleton;
import org.greenrobot.greendao.query.Query;
import org.greenrobot.greendao.query.QueryBuilder;

@Singleton
public class ItemManager {

    /**
     * Counters and durations of an item's time spans. Durations are in milliseconds, and every
     * field is -1 when the stats were not computed.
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

    private final Context context;

    private final DaoSession daoSession;
    private final SupportSQLiteDatabase db;

    private final UuidGenerator uuidGenerator;

    /**
     * These prebuilt queries are shared. Each use goes through forCurrentThread(), because a
     * greenDAO Query instance is bound to the thread that built it.
     */
    private final Query<TimeSpan> qActiveTimeSpan;
    private final Query<TimeSpan> qLatestTimeSpan;
    private final Query<TimeSpan> qTimeSpans;
    private final Query<TimeSpan> qGlobalActiveTimeSpansOfActvities;
    private final Query<TimeSpan> qGlobalActiveTimeSpansOfActivitiesOtherThan;
    private final Query<TimeSpan> qGlobalActiveTimeSpansOfPresences;

    /**
     * Find an enumerator using the account and remote id.
     */
    private final Query<Enumerator> qEnumeratorByRemoteId;
    private final Query<Enumerator> qEnumeratorByName;
    private final Query<Enumerator> qEnumeratorByBarcode;

    public void readTimerStats(Item item, TimerStats to) {
        // Every field is set to -1 first, so a caller can tell "not computed" from a real zero.
        // The -1 stays for a null item, a non-temporal unit, a user-defined quantity, an item
        // without id, or a query that returns nothing.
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
        // One aggregate query splits the item's spans into committed (END set) and active (END
        // null) ones. Active spans are measured up to "now". Example with now = 8000 and spans
        // [0,1000] and [5000,open]: committed 1/1000, active 1/3000, total 2/4000.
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
        // The order must match the placeholders: "now" for the active duration, "now" again for
        // the IFNULL in the total, then the item id.
        String qArgs[] = { SQLiteUtils.toSelectionArg(now), SQLiteUtils.toSelectionArg(now), SQLiteUtils.toSelectionArg(item.getId()) };
        try (Cursor c = db.query(qSql, qArgs)) {
            // An aggregate query without GROUP BY yields exactly one row even when no span
            // matches, so the exception only fires if the cursor returns no row at all.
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

    public void readItemValues(ItemValues to, Item item) {
        // These are reset so that strings from an earlier item are not kept when the item is flat
        // or its type matches no case.
        to.quantityStr = to.unitStr = to.rangeStr = null;
        readTimerStats(item, to.timerStats);
        if (item != null) {
            to.currencyFormatter.setCurrency(Convert.currencyFromCode(item.getCurrency()));
            if (!item.getFlat()) {
                Unit cUnit = getCurrentUnit(item);
                Long realQuantity = item.getQuantity();
                Converter unitConverter = getUnitConverter(cUnit);
                switch (item.getTypeEnum()) {
                    case ACTIVITY:
                        if (cUnit != null) {
                            to.unitStr = cUnit.getLabel();
                            if (cUnit.isTemporal()) {
                                readTimerStats(item, to.timerStats);
                                // Spans are used only when the user entered no quantity and at
                                // least one span exists. Otherwise 0 is shown below.
                                if (realQuantity == null && to.timerStats.totalTimespanCount > 0) {
                                    realQuantity = to.timerStats.totalTimespanDuration;
                                    // A running timer switches to HH:MM:SS so that the seconds
                                    // visibly advance.
                                    if (to.timerStats.activeTimespanDuration > 0) {
                                        unitConverter = Convert.DURATION_CONVERTER_HH_MM_SS;
                                    }
                                }
                            }
                            to.quantityStr = (CharSequence) unitConverter.convertBack(realQuantity != null ? realQuantity : 0, null);
                        }
                        break;
                    case PRESENCE:
                        boolean showDuration = false;
                        // The range end is the item date plus the quantity in milliseconds.
                        // Example: 08:00 plus 3,600,000 ms shows 09:00 in the device time format.
                        if (item.getQuantity() != null) {
                            Date rMax = new Date(item.getDate().getTime() + item.getQuantity());
                            to.rangeStr = DateFormat.getTimeFormat(context).format(rMax);
                        }
                        {
                            AtomicBoolean timerActive = new AtomicBoolean(false);
                            realQuantity = getRawQuantity(item, timerActive);
                            showDuration = timerActive.get();
                        }
                        // With neither a quantity nor spans, the time elapsed since the item date
                        // is shown. A date in the future leaves the quantity null, and nothing is
                        // displayed.
                        if (realQuantity == null) {
                            Date start = item.getDate();
                            Date now = new Date();
                            if (start.getTime() <= now.getTime()) {
                                realQuantity = now.getTime() - start.getTime();
                                showDuration = true;
                            }
                        }
                        if (showDuration) {
                            unitConverter = Convert.DURATION_CONVERTER_HH_MM_SS;
                        }
                        // A null or negative quantity leaves the unit and quantity strings null.
                        if (realQuantity != null && realQuantity >= 0) {
                            to.unitStr = cUnit.getLabel();
                            to.quantityStr = (CharSequence) unitConverter.convertBack(realQuantity, null);
                        }
                        break;
                    case EXPENSE:
                    case TRIP_EXPENSE:
                        // Without a unit, or with a currency unit, the amount is shown in the
                        // item's currency instead of the quantity.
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
        // This is cleared first so that it reads false on every path without an active span.
        if (timerActive != null)
            timerActive.set(false);
        // The quantity stays null when the unit is not temporal or when no span exists.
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
        return qGlobalActiveTimeSpansOfActvities.forCurrentThread().list();
    }

    /**
     * Returns a list of all active time spans of presences.
     *
     * @return list of active time spans.
     */
    public List<TimeSpan> getActiveTimeSpansPresence() {
        return qGlobalActiveTimeSpansOfPresences.forCurrentThread().list();
    }

    /**
     * Returns a list of all active time spans of activites other than the specified activity {@code item}.
     *
     * @param item Activity {@code item} to exclude from result.
     * @return list of active time spans.
     */
    public List<TimeSpan> getActiveTimeSpansOtherThan(Item item) {
        // An item without id has no spans to exclude, so all active activity spans are returned.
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
        // An item without id cannot have spans. unique() relies on at most one active span per
        // item and fails if there are more.
        if (item.getId() != null) {
            Query<TimeSpan> query = qActiveTimeSpan.forCurrentThread();
            query.setParameter(0, item.getId());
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
            ts = query.unique();
        } else
            ts = null;
        return Optional.fromNullable(ts);
    }

    public List<TimeSpan> getTimeSpans(Item item) {
        return getTimeSpansByItemId(item.getId());
    }

    /**
     * This always returns a new list, which is empty for a null id.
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

    public static enum TimerCommand {
        PAUSE, START, STOP
    }

    /**
     * PAUSE and START exclude each other, depending on an active span. STOP is offered once any
     * span exists, and a non-editable item gets an empty set.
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
        // The timer change runs in one transaction, and the change notification is sent afterwards
        // whatever the result.
        boolean result = daoSession.callInTxNoException(() -> controlTimerNonTransactional(item, command, executedAt, zoneTriggerType));
        notifyItemChanged(item, 0x10);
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
        // As with controlTimer, the notification is sent even when the transaction reports
        // failure.
        boolean result = daoSession.callInTxNoException(() -> forceStopTimerNonTransactional(item, executedAt, zoneTriggerType));
        notifyItemChanged(item, 0x10);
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
        // The unit comes from the default presence unit, and the remote id is a fresh UUID. The
        // item is not stored here.
        item.setQuantityUnitCode(getDefaultUnit(Item.Type.PRESENCE).getType().code);
        item.setDate(new Date());
        item.setRemoteId(uuidGenerator.generate());
        item.setStatusEnum(Item.Status.CREATED);
        item.setTypeEnum(Item.Type.PRESENCE);
        item.setZone(zone);
        return item;
    }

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
        if (isEditable(item)) {
            TimeSpan ts = getLatestTimeSpan(item).orNull();
            // With an existing latest span, its start is moved instead of adding a second span.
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
        if (isEditable(item)) {
            TimeSpan ts = getLatestTimeSpan(item).orNull();
            // An already ended latest span only gets its end moved. An open span, or no span at
            // all, goes through the regular STOP command.
            if (ts != null && ts.getEnd() != null) {
                ts.setEnd(stopDate);
                daoSession.getTimeSpanDao().update(ts);
            } else {
                controlTimer(item, TimerCommand.STOP, stopDate, triggerType);
            }
            // After stopping, the quantity is recomputed from the spans and the status is reset to
            // CREATED, whichever branch ran.
            item.setStatusEnum(Item.Status.CREATED);
            item.setQuantity(getTotalTimeSpan(item, false));
            updateInternal(item, true, true, true);
        }
    }

    /**
     * Get presence items for a specified <code>zone</code>, that are started.
     */
    public List<Item> getStartedPresenceItems(long zoneId) {
        return findByTypeAndZone(Item.Type.PRESENCE, zoneId);
    }

    public Boolean forceStopTimerNonTransactional(Item item, Date executedAt, ZoneTrigger.Type zoneTriggerType) {
        // The active span is looked up before persisting, so an unsaved item has none.
        TimeSpan activeTS = getActiveTimeSpan(item).orNull();
        persistIfNecessary(item);
        if (activeTS != null) {
            activeTS.setEnd(executedAt);
            activeTS.setStoppedAt(new Date());
            activeTS.setStoppedBy(zoneTriggerType.id);
            if (activeTS.getId() != null) {
                daoSession.getTimeSpanDao().delete(activeTS);
            } else {
                daoSession.getTimeSpanDao().insert(activeTS);
            }
        }
        item.refresh();
        // The quantity is the time since the item date, truncated to whole seconds, e.g. 125,789
        // ms becomes 125,000 ms.
        item.setQuantity((new Date().getTime() - item.getDate().getTime()) / 1000 * 1000);
        updateInternal(item, true, true, true);
        return true;
    }

    public Boolean controlTimerNonTransactional(Item item, TimerCommand command, Date executedAt, ZoneTrigger.Type zoneTriggerType) {
        if (isEditable(item)) {
            TimeSpan activeTS = getActiveTimeSpan(item).orNull();
            // A command outside the available set returns false and writes nothing. For example,
            // START is rejected while a span is active, because the set then holds PAUSE instead.
            if (getAvailableTimerCommands(item).contains(command)) {
                persistIfNecessary(item);
                switch (command) {
                    case START:
                        // START is only available without an active span, so this branch always
                        // creates a new span here.
                        if (activeTS == null) {
                            activeTS = new TimeSpan();
                            activeTS.setItem(item);
                            activeTS.setStartedAt(new Date());
                        }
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
                // A span without id is new and gets inserted, all others are updated.
                if (activeTS != null) {
                    if (activeTS.getId() != null) {
                        daoSession.getTimeSpanDao().update(activeTS);
                    } else {
                        daoSession.getTimeSpanDao().insert(activeTS);
                    }
                }
                // The item is reloaded from the database before it is updated, so the span changes
                // are reflected.
                item.refresh();
                updateInternal(item, true, true, true);
                return true;
            }
        }
        return false;
    }

    public void insertOrUpdate(Enumerator enumerator) {
        // An enumerator without id is new and gets inserted, otherwise the stored row is updated.
        if (enumerator.getId() == null) {
            daoSession.getEnumeratorDao().insert(enumerator);
        } else {
            daoSession.getEnumeratorDao().update(enumerator);
        }
    }

    public Enumerator getEnumeratorByRemoteId(AbaCliKAccount act, Enumerator.Type type, String remoteId) {
        // Parameters are bound in order: account id, type id, remote id. At most one match is
        // expected.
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
        QueryBuilder<Enumerator> queryBuilder = daoSession.getEnumeratorDao().queryBuilder();
        String[] qArgs = buildBasicEnumeratorQuery(queryBuilder, filter);

        if (order != null) {
            // Results are sorted by type first, then by label, both with the declaration derived
            // from the given order.
            queryBuilder.orderCustom(EnumeratorDao.Properties.Type, SQLiteUtils.getOrderDeclaration(order, Order.DESC));
            queryBuilder.orderCustom(EnumeratorDao.Properties.Label, SQLiteUtils.getOrderDeclaration(order, Order.DESC));
        }

        Query<Enumerator> query = queryBuilder.build();
        // The arguments collected by buildBasicEnumeratorQuery are bound after build, in their
        // collected order.
        GreenDaoUtils.setParameters(query, qArgs);
        return query.list();
    }

    public Enumerator getEnumeratorByBarcode(AbaCliKAccount account, String barcode, Enumerator.Type enumType) {
        Query<Enumerator> query = qEnumeratorByBarcode.forCurrentThread();
        query.setParameter(0, account.getId());
        query.setParameter(1, 0);
        query.setParameter(2, barcode);
        query.setParameter(3, enumType.id);
        return query.unique();
    }

    public Enumerator getEnumeratorByGlobalId(String globalId) {
        Query<Enumerator> query = qEnumeratorByName.forCurrentThread();
        query.setParameter(0, globalId);
        return query.unique();
    }

    public List<Enumerator> getEnumerationByAbsenceType(AbaCliKAccount act, Enumerator.BuiltinAbsenceType type) {
        QueryBuilder<Enumerator> qb = daoSession.getEnumeratorDao().queryBuilder();
        // Filters by sub type and account only, with no ordering.
        qb.where(EnumeratorDao.Properties.SubType.eq(type.id));
        qb.where(EnumeratorDao.Properties.AccountId.eq(act.getId()));
        return qb.build().list();
    }
}
