package ch.abacus.android.abaclik2.manager;

import android.accounts.Account;
import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.util.Log;

import androidx.sqlite.db.SupportSQLiteDatabase;
import ch.abacus.android.abaclik2.activity.item.filter.ItemFilter;
import ch.abacus.android.abaclik2.api.ValidationResult;
import ch.abacus.android.abaclik2.api.clik.ApiHelper;
import ch.abacus.android.abaclik2.data.AbaCliKAccount;
import ch.abacus.android.abaclik2.data.DaoSession;
import ch.abacus.android.abaclik2.data.GeoObject;
import ch.abacus.android.abaclik2.data.GeoObjectDao;
import ch.abacus.android.abaclik2.data.Item;
import ch.abacus.android.abaclik2.data.ItemDao;
import ch.abacus.android.abaclik2.data.ItemProperty;
import ch.abacus.android.abaclik2.persistence.Convert;
import ch.abacus.android.abaclik2.sync.base.SyncRequest;
import ch.abacus.android.abaclik2.sync.data.PaymentState;
import ch.abacus.android.abaclik2.util.ItemAction;
import ch.abacus.android.abaclik2.util.ItemActionUtils;
import ch.abacus.android.data.Unit;
import ch.abacus.android.lib.util.CurrencyUtils;
import ch.abacus.android.lib.util.PatternUtils;
import ch.abacus.android.lib.util.StringUtils;
import ch.abacus.android.persistence.SQLiteUtils;
import ch.abacus.android.validation.PropertyConstraint;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.Predicate;
import com.google.common.collect.FluentIterable;
import io.zerocopy.json.validator.SchemaViolation;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Currency;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Pattern;
import javax.inject.Singleton;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.query.Query;
import org.greenrobot.greendao.query.QueryBuilder;

@Singleton
public class ItemManager {
    private static final String TAG;

    public static final CurrencyComparator CURRENCY_COMPARATOR;

    private static final TypeReference<ArrayList<SchemaViolation>> VALIDATION_ERROR_LIST_TYPE;

    private Unit defaultHourUnit;
    private Unit defaultMoneyUnit;
    private Unit defaultQuantityUnit;

    private ObjectMapper objectMapper = new ObjectMapper();

    private final Context context;

    private final DaoSession daoSession;
    private final Query<Item> qByRemoteId;

    private final Handler mainHandler;

    private final AbaCliKAccountManager accountManager;
    private final SupportSQLiteDatabase db;

    private final AbaClikNotificationManager notificationManager;
    private final Map<Account, SyncRequest> delayedSyncRequests;
    private final Runnable delayedItemSyncRequestRunnable;

    private final ItemActionUtils itemActionUtils;

    public static class ConstraintMap extends HashMap<String, PropertyConstraint> {
        @Override
        public PropertyConstraint get(Object key) {
            PropertyConstraint value = super.get(key);
            // A missing key, or one mapped to null, yields PropertyConstraint.unspecified() rather
            // than null, so callers can use the result without a null check. containsKey still
            // reports false for such keys.
            return value == null ? PropertyConstraint.unspecified() : value;
        }
    }

    public BigDecimal getQuantity(Item item, AtomicBoolean isDefault) {
        Long rawQuantity = getRawQuantity(item, isDefault);
        return Convert.getScaledValue(Convert.getDefaultUnitConverter(getCurrentUnit(item)), rawQuantity);
    }

    /**
     * The unscaled value and its unit code are written together so the stored number stays tied to
     * the unit it was scaled with.
     */
    public void setQuantity(Item item, BigDecimal quantity, Unit unit) {
        item.setQuantity(Convert.getUnscaledValue(Convert.getDefaultUnitConverter(unit), quantity));
        item.setQuantityUnitCode(unit.getType().code);
    }

    /**
     * ACTIVITY and PRESENCE are measured in hours and EXPENSE in money. Every other type falls
     * back to the quantity unit.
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
     * The account's most recently used currency comes first, then the currency of the default
     * locale. The result is null when neither exists.
     */
    public Currency getDefaultCurrency(AbaCliKAccount account) {
        Currency currency = null;
        Set<Currency> lastUsedCurrencies = getLastUsedCurrencies(account, 1, null);
        if (lastUsedCurrencies.size() > 0) {
            currency = lastUsedCurrencies.iterator().next();
        }

        if (currency == null) {
            try {
                currency = CurrencyUtils.getCurrencyInstance(Locale.getDefault());
            } catch (IllegalArgumentException e) {
                // no currency for the default locale
            }
        }

        return currency;
    }

    /**
     * Returns up to limit distinct currencies, ranked by the latest date each was used, skipping
     * deleted items. A null account, or one without an id, searches all accounts. The limit is
     * applied in SQL before the pattern and unknown codes are filtered out, so fewer than limit
     * entries may come back.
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
        // GROUP BY with ORDER BY MAX(date) lists each currency once, ranked by its newest use. For
        // example, CHF on day 5 and day 1 with EUR on day 3 gives CHF, then EUR.
        sql.append(" GROUP BY ").append(currencyProperty.columnName)
                .append(" ORDER BY MAX(").append(dateProperty.columnName).append(") DESC")
                .append(" LIMIT ?")
                .append(';');
        // The limit argument must be appended after the account id because the values bind to the
        // ? marks in order, and the LIMIT marker comes last.
        selectionArgs = SQLiteUtils.appendSelectionArg(selectionArgs, limit);

        Cursor cursor = db.query(sql.toString(), selectionArgs);
        try {
            while (cursor.moveToNext()) {
                try {
                    // Codes that Currency does not know are skipped. The LinkedHashSet keeps the
                    // SQL ranking as the iteration order.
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
     * Recently used currencies come first, followed by all other matching currencies sorted by
     * CURRENCY_COMPARATOR. suggestionCount receives the number of leading suggestions. Suggestions
     * are left out of the sorted part so that no currency appears twice.
     */
    public List<Currency> getCurrenciesWithSuggestions(String filter, AbaCliKAccount account, int suggestionLimit, AtomicInteger suggestionCount) {
        String regex = PatternUtils.spaceSeparatedToRegexPattern(filter, true, false, false);
        Pattern pattern;
        // When no regex is produced, pattern stays null and every currency matches.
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
     * A null pattern accepts every currency. Otherwise the code, symbol or display name must match
     * in full, because matches() is used rather than find().
     */
    private static boolean matchCurrency(Pattern pattern, Currency currency) {
        return pattern == null || pattern.matcher(currency.getCurrencyCode()).matches()
                || currency.getSymbol() != null && pattern.matcher(currency.getSymbol()).matches()
                || currency.getDisplayName() != null && pattern.matcher(currency.getDisplayName()).matches();
    }

    public List<GeoObject> getGeoObjects(String name) {
        // A null or empty name returns an empty list without querying.
        if (name != null && !name.isEmpty()) {
            QueryBuilder<GeoObject> queryBuilder = daoSession.getGeoObjectDao().queryBuilder();
            // The like value is only a placeholder. The real term is bound as parameter 0 below
            // and wrapped in % for a substring match.
            queryBuilder.where(GeoObjectDao.Properties.Name.like("%whatever%"));
            Query<GeoObject> query = queryBuilder.build();
            query.setParameter(0, "%" + name + "%");
            return query.list();
        }
        return Collections.emptyList();
    }

    /**
     * A null id means the object has not been stored yet, so it is inserted.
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
     * Collects ids of the account's flagged, non-deleted, locally modified items, optionally
     * narrowed by the filter. A row without an id, status or account throws and aborts the whole
     * load.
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
            // The predicate refers to the alias "t" used above, and it is wrapped in parentheses
            // so an OR inside it cannot escape the AND chain.
            ItemFilter.SQLPredicate sqlPredicate = filter.getSQLPredicate(context, daoSession, "t");
            sql.append(" AND ");
            sql.append("(");
            sql.append(sqlPredicate.getSelection());
            sql.append(")");
            // Only the filter supplies selection arguments, because every other condition is
            // written inline.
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
     * Returns the newest non-deleted presence of the account by date, or null if it has none.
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
     * Unlike loadItemsToUpload, this includes deleted items and every status.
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
     * forCurrentThread is needed because a greenDAO query instance is bound to the thread that
     * built it, and setting parameters from another thread throws. Parameter 0 is the account id
     * and parameter 1 is the remote id.
     */
    public Item loadByRemoteId(AbaCliKAccount account, String remoteId) {
        return qByRemoteId.forCurrentThread().setParameter(0, account.getId()).setParameter(1, remoteId).unique();
    }

    public ConstraintMap getItemConstraints(Item item) {
        return ApiHelper.getInstance().get(item.getAccount().getId()).getItemConstraints(item);
    }

    /**
     * The item is refreshed inside the transaction so the errors are written onto the stored row,
     * not onto a stale in-memory copy. An item without an id is not stored yet, so nothing is
     * written and false is returned.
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
            // Null is stored as an empty JSON array so that reading it back yields an empty list.
            if (validationErrors == null) validationErrors = Collections.emptyList();
            item.setValidationError(objectMapper.writeValueAsString(validationErrors));
        } catch (JsonProcessingException e) {
            throw new RuntimeException(e);
        }
    }

    public Collection<SchemaViolation> getValidationError(Item item) {
        try {
            String json = item.getValidationError();
            // A null value, or one shorter than two characters (the length of "[]"), counts as no
            // errors.
            if (json == null || json.length() < 2) {
                return Collections.emptyList();
            }

            return objectMapper.readValue(json, VALIDATION_ERROR_LIST_TYPE);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public ValidationResult validate(Context context, Item item, List<ItemProperty> props, int ruleTypes) {
        return ApiHelper.getInstance().validate(context, item, props, ruleTypes);
    }

    public ValidationResult validate(Context context, Item item, int ruleTypes) {
        return validate(context, item, null, ruleTypes);
    }

    public List<String> getLastErrors(Context context, Item item) {
        return ApiHelper.getInstance().getLastErrors(context, item);
    }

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
     * FLAGGED maps to FLAG, CREATED to UNFLAG and REMOTE_PENDING to UPLOAD. Any other status has
     * no action. With partial, each item is handled on its own and only changed items are counted.
     * Otherwise the change is all or nothing, and -1 is returned before anything is written.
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
                            // updateInternal runs for every loaded item, including those whose
                            // status was left unchanged.
                            updateInternal(item, null, false, true);
                        }
                    }
                } else {
                    List<Item> items = loadItems(itemIds);

                    // The action must be available for the whole selection, not just for some
                    // items.
                    if (action == null || !getAvailableItemActions(items).contains(action)) {
                        return -1;
                    }

                    // Flagging needs every item to pass validation; a single failure cancels the
                    // whole batch.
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
     * True only when exactly one item was updated. A result of -1 or 0 gives false.
     */
    public boolean updateItemStatus(final Context context, final Long itemId, final Item.Status status) {
        return 1 == updateItemStatus(context, Collections.singleton(itemId), status, false);
    }

    /**
     * Returns the number of ids that did not end up in the validated list. Items are flagged only
     * when that number is 0, so any other result means nothing was changed.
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
     * Unlike updateItemStatus, this sets CREATED without checking actions or validation.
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
        // A filter without accounts means all accounts. Unknown account ids load as null and are
        // skipped. An account whose system account cannot be resolved gets the error stored as its
        // status and is skipped. One request is created per account and item type.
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
            if (abaCliKAccount == null) {
                continue;
            }

            Account account;
            try {
                account = accountManager.getSystemAccount(abaCliKAccount);
            } catch (Exception e) {
                accountManager.setAccountStatus(abaCliKAccount.getAndroidAccountId(), Collections.singletonList(notificationManager.getErrorDescriptor(e)));
                continue;
            }

            for (Item.Type type : ItemFilter.getTypeSet(filter)) {
                ItemFilter accountFilter = filter.clone().inAccount(abaCliKAccount.getId()).withType(type);

                SyncRequest submitRequest = new SyncRequest(account);
                submitRequest.syncEntries(accountFilter);

                submitRequests.add(submitRequest);
            }
        }

        return submitRequests;
    }

    /**
     * The merge runs on the main thread, so this method only touches delayedSyncRequests there.
     * The sync runnable is posted only when the merge reports a change.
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
     * Remote identifiers are lower-cased before lookup. Unknown items and unmapped server states
     * are skipped. All changes share one transaction and one status date.
     */
    public void updateFromServer(final AbaCliKAccount account, final List<PaymentState> paymentStates) {
        daoSession.runInTx(new Runnable() {
            @Override
            public void run() {
                Date now = new Date();

                for (PaymentState paymentState : paymentStates) {
                    Item item = loadByRemoteId(account, paymentState.identifier.toLowerCase());
                    if (item != null) {
                        Item.Status status = Item.Status.fromServerState(paymentState.state);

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
                            case REMOTE_PENDING:
                                // A presence without quantity that is more than 24 hours old is reset to CREATED
                                if (item.getTypeEnum() == Item.Type.PRESENCE && item.getDate() != null && item.getQuantity() == null) {
                                    // The hours value is truncated. For example, an age of 24 h 59
                                    // min gives 24 and is not reset, while 25 h gives 25 and is
                                    // reset.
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

                        // The server message replaces any earlier validation errors as the single
                        // entry, whatever the reported state.
                        SchemaViolation schemaViolation = new SchemaViolation();
                        schemaViolation.nonLocalizedMessage(paymentState.message);
                        setValidationError(item, Collections.singletonList(schemaViolation));

                        updateInternal(item, false, false, true);
                    }
                }
            }
        });
    }
}
