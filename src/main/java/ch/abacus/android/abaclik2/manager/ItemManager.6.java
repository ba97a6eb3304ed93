package ch.abacus.android.abaclik2.manager;

import android.database.Cursor;
import android.database.SQLException;

import androidx.annotation.Nullable;
import androidx.sqlite.db.SupportSQLiteDatabase;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.activity.item.filter.EnumeratorFilter;
import ch.abacus.android.abaclik2.activity.item.filter.ItemFilter;
import ch.abacus.android.abaclik2.data.AbaCliKAccount;
import ch.abacus.android.abaclik2.data.AbaCliKAccountDao;
import ch.abacus.android.abaclik2.data.DaoSession;
import ch.abacus.android.abaclik2.data.Enumerator;
import ch.abacus.android.abaclik2.data.EnumeratorCombinationConstraint;
import ch.abacus.android.abaclik2.data.EnumeratorDao;
import ch.abacus.android.abaclik2.data.Item;
import ch.abacus.android.abaclik2.data.ItemDao;
import ch.abacus.android.abaclik2.data.Link;
import ch.abacus.android.abaclik2.data.LinkDao;
import ch.abacus.android.abaclik2.persistence.ColumnOrder;
import ch.abacus.android.abaclik2.persistence.Convert;
import ch.abacus.android.abaclik2.persistence.Ordering;
import ch.abacus.android.abaclik2.persistence.filter.Filter;
import ch.abacus.android.abaclik2.persistence.filter.FilterUtils;
import ch.abacus.android.abaclik2.persistence.greendao.GreenDaoUtils;
import ch.abacus.android.abaclik2.util.UnionList;
import ch.abacus.android.abaclik2.viewmodel.Resources;
import ch.abacus.android.data.Unit;
import ch.abacus.android.lib.util.StringUtils;
import ch.abacus.android.lib.viewmodel.conversion.numeric.FixedPointConverter;
import ch.abacus.android.message.LogMessage;
import ch.abacus.android.persistence.Order;
import ch.abacus.android.persistence.SQLiteUtils;
import com.google.common.base.Function;
import com.google.common.base.Predicate;
import com.google.common.collect.Collections2;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicInteger;
import javax.inject.Singleton;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.query.CountQuery;
import org.greenrobot.greendao.query.DeleteQuery;
import org.greenrobot.greendao.query.LazyList;
import org.greenrobot.greendao.query.Query;
import org.greenrobot.greendao.query.QueryBuilder;
import org.greenrobot.greendao.query.WhereCondition;

@Singleton
public class ItemManager {

    private static final String TAG;

    private final DaoSession daoSession;

    private final AbaCliKAccountManager accountManager;

    private final AbaCliKPreferenceManager preferenceManager;

    private final AbaClikNotificationManager notificationManager;

    private final SupportSQLiteDatabase db;

    private final Query<Link> qLink;

    private final DeleteQuery<Link> qDeleteLink;

    private final Map<String, FixedPointConverter<CharSequence, Long>> durationConverters;

    @Nullable
    private Unit defaultMoneyUnit;

    @Nullable
    private Unit defaultHourUnit;

    @Nullable
    private Unit defaultQuantityUnit;

    public enum SuggestionType {
        MOST_RECENTLY_USED
    }

    public UnionList<Enumerator> getEnumeratorsWithSuggestions(EnumeratorFilter filter, Ordering ordering,
                                                               SuggestionType suggestionType, int suggestionLimit,
                                                               AtomicInteger suggestionCount) {
        try {
            // A single enumeration type in the filter is needed to know which Item column
            // references these enumerators; with none or several, builtinType and fkProperty stay
            // null.
            int[] types = filter.getEnumerations();
            Integer type = types != null && filter.getEnumerations().length == 1 ? filter.getEnumerations()[0] : null;
            Enumerator.Type builtinType = type != null ? Resources.getBuiltinType(type) : null;
            Property fkProperty = getFkProperty(builtinType);

            Query<Enumerator> qSuggestions = null;
            // Suggestions are built only for a positive limit and a given type; otherwise the
            // suggestion part of the result is empty.
            if (suggestionLimit > 0 && suggestionType != null) {
                QueryBuilder<Enumerator> qb = daoSession.getEnumeratorDao().queryBuilder();
                String[] qbArgs = buildBasicEnumeratorQuery(qb, filter);
                switch (suggestionType) {
                    case MOST_RECENTLY_USED:
                        String expr = null;
                        // The subquery gives the newest date of a non-deleted, non-flat item that
                        // references the row; enumerators never used this way give NULL.
                        if (fkProperty != null) {
                            expr = "(SELECT MAX(i." + ItemDao.Properties.Date.columnName + ") FROM ITEM i " +
                                    "WHERE i." + fkProperty.columnName + " = t." + EnumeratorDao.Properties.Id.columnName + " " +
                                     "AND i." + ItemDao.Properties.Deleted.columnName + " == 0" +
                                     " AND i." + ItemDao.Properties.Flat.columnName + " == 0";
                            // Item type ids are joined with commas, e.g. types with ids 1 and 3
                            // give "IN(1,3)".
                            if (filter.getItemTypeMask() != null) {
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
                        // With no FK column, expr is null and the condition reads "null IS NOT
                        // NULL", which matches no rows, so no suggestions are returned.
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
                        // Ordering by the same subquery puts the most recently used enumerator
                        // first.
                        qb.orderRaw(expr + " DESC");
                        break;
                }
                qb.limit(suggestionLimit);
                qSuggestions = qb.build();
                // The filter arguments are bound again on the built query, because the where
                // clause holds placeholders.
                GreenDaoUtils.setParameters(qSuggestions, qbArgs);
            }

            // Each builder gets its own call to buildBasicEnumeratorQuery, since a QueryBuilder
            // cannot be shared between the three queries.
            QueryBuilder<Enumerator> qbLocal = daoSession.getEnumeratorDao().queryBuilder();
            String[] qbLocalArgs = buildBasicEnumeratorQuery(qbLocal, filter);
            // Local enumerators are those without a remote id; the remote query below takes the
            // rest, so each row is in exactly one of them.
            qbLocal.where(EnumeratorDao.Properties.RemoteId.isNull());
            for (ColumnOrder columnOrder : ordering.getColumnOrders()) {
                // A column without its own order uses the default order; if neither is set, the
                // ordering cannot be built.
                if (columnOrder.order == null && ordering.getDefaultOrder() == null)
                    throw new IllegalArgumentException("columnOrder.order and ordering.defaultOrder are null");

                qbLocal.orderRaw("T." + SQLiteUtils.quoteName(columnOrder.column) +
                        " " + SQLiteUtils.getOrderDeclaration(columnOrder.order, ordering.getDefaultOrder()));
            }
            // Label is the final sort key, after any explicit column orders.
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
                // Expense types are grouped by category label and tariffs by secondary label
                // before being sorted by label.
                if (builtinType == Enumerator.Type.EXPENSE_TYPE || builtinType == Enumerator.Type.TRIP_EXPENSE_TYPE)
                    qbRemote.orderCustom(EnumeratorDao.Properties.CategoryLabel, SQLiteUtils.getOrderDeclaration(ordering.getDefaultOrder(), Order.DESC));
                else if (builtinType == Enumerator.Type.TARIFF)
                    qbRemote.orderCustom(EnumeratorDao.Properties.SecondaryLabel, SQLiteUtils.getOrderDeclaration(ordering.getDefaultOrder(), Order.DESC));
                qbRemote.orderCustom(EnumeratorDao.Properties.Label, SQLiteUtils.getOrderDeclaration(ordering.getDefaultOrder(), Order.DESC));
            }
            Query<Enumerator> qRemote = qbRemote.build();
            GreenDaoUtils.setParameters(qRemote, qbRemoteArgs);

            List<Enumerator> suggestions = qSuggestions != null ? qSuggestions.listLazy() : Collections.emptyList();
            // The caller gets the number of suggestions this way, so it knows where they end in
            // the union list.
            if (suggestionCount != null)
                suggestionCount.set(suggestions.size());

            // Order of the union: suggestions first, then remote, then local enumerators.
            // Suggestions can also occur again in the later lists.
            return new UnionList<>(suggestions, qRemote.listLazy(), qLocal.listLazy());
        } catch (Exception ex) {
            // Any failure, checked or not, reaches the caller as a RuntimeException.
            throw new RuntimeException(ex);
        }
    }

    public void linkEnumerator(final Enumerator source, final Enumerator target) {
        if (source == null || target == null)
            throw new NullPointerException();

        // Only ids are captured; both entities are reloaded inside the transaction, so the checks
        // use the persisted state.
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
                // A link always goes from a local enumerator (no account, no remote id) to a
                // remote one of the same type.
                if (source.getAccount() != null)
                    throw new IllegalArgumentException("abacus account of source must be null");
                if (source.getRemoteId() != null)
                    throw new IllegalArgumentException("abacus id of source must be null");
                if (target.getAccount() == null)
                    throw new IllegalArgumentException("abacus account of target must not be null");
                if (target.getRemoteId() == null)
                    throw new IllegalArgumentException("abacus id of target must not be null");

                // Removing the old link first keeps at most one link per account, type and source,
                // which getLinkedEnumerator relies on. This throws if the existing link is not
                // mutable.
                unlinkEnumerator(source, target.getAccount());

                Link link = new Link();
                link.setAccount(target.getAccount());
                link.setType(source.getType());
                link.setSource(source);
                link.setTarget(target);
                daoSession.getLinkDao().insertOrReplace(link);
            }
        });
    }

    @Deprecated
    public Enumerator getLinkedEnumerator(Enumerator source, AbaCliKAccount account) {
        // Without an account there is nothing to resolve against, so null is returned before the
        // other arguments are checked.
        if (account == null)
            return null;

        Objects.requireNonNull(source);
        Objects.requireNonNull(source.getId(), "source must be persistent");
        Objects.requireNonNull(account.getId(), "account must be persistent");

        // The shared query is cloned for the current thread before its parameters are set.
        Query<Link> qLink = this.qLink.forCurrentThread();
        // Parameter order: account id, enumerator type, source id.
        qLink.setParameter_3(0, account.getId());
        qLink.setParameter_3(1, source.getType());
        qLink.setParameter_3(2, source.getId());
        LazyList<Link> links = qLink.listLazy();
        try {
            switch (links.size()) {
                case 0:
                    return null;
                case 1:
                    return links.get(0).getTarget();
                default:
                    // More than one link for the same account, type and source breaks the rule
                    // kept by linkEnumerator.
                    throw new SQLException("Non-unique result; got " + links.size() + " rows");
            }
        } finally {
            // Closing the lazy list releases its cursor.
            links.close();
        }
    }

    public Collection<Enumerator> resolveRestrictingEnumerators(final AbaCliKAccount account, final Enumerator.Type targetEnumeration, Enumerator... enumerators) {
        // Guava filter and transform return live views, so resolveLinks runs again on each
        // iteration rather than once.
        return Collections2.transform(Collections2.filter(Arrays.asList(enumerators), new Predicate<Enumerator>() {
            @Override
            public boolean apply(Enumerator e) {
                // Nulls, types that cannot restrict, and enumerators of the target enumeration
                // itself are dropped.
                return e != null && EnumeratorCombinationConstraint.RESTRICTABLE_TYPES.contains(e.getTypeEnum()) && e.getType() != targetEnumeration.id;
            }
        }), new Function<Enumerator, Enumerator>() {
            @Override
            public Enumerator apply(Enumerator e) {
                return resolveLinks(e, account);
            }
        });
    }

    public List<Link> getLinks(Enumerator target) {
        // An unsaved enumerator cannot be referenced by any link.
        if (target.getId() == null)
            return Collections.emptyList();

        QueryBuilder<Link> qb = daoSession.getLinkDao().queryBuilder();
        // The null is a placeholder; parameter 0 is set to the enumerator id below, so the links
        // whose source id equals it are returned.
        qb.where(LinkDao.Properties.SourceId.eq(null));
        Query<Link> q = qb.build();
        q.setParameter_3(0, target.getId());
        return q.list();
    }

    public List<Item> getReferencingItems(Enumerator enumerator, AbaCliKAccount toAccount) {
        Property fkProperty = getFkProperty(enumerator.getType());
        // Only types with an FK column on Item can have referencing items.
        if (fkProperty == null)
            throw new IllegalArgumentException();
        QueryBuilder<Item> qb = daoSession.getItemDao().queryBuilder();
        qb.where(fkProperty.eq(null));
        if (toAccount != null)
            qb.where(ItemDao.Properties.AccountId.eq(null));
        Query<Item> q = qb.build();
        q.setParameter_3(0, enumerator.getId());
        // The account id is parameter 1, after the enumerator id at parameter 0.
        if (toAccount != null)
            q.setParameter_3(1, toAccount.getId());
        return q.list();
    }

    public long getReferenceCount(Enumerator enumerator, AbaCliKAccount toAccount) {
        Property fkProperty = getFkProperty(enumerator.getType());
        if (fkProperty == null)
            throw new IllegalArgumentException("Unsupported type enumeration type: " + enumerator.getType());
        QueryBuilder<Item> qb = daoSession.getItemDao().queryBuilder();
        qb.where(fkProperty.eq(null));
        if (toAccount != null)
            qb.where(ItemDao.Properties.AccountId.eq(toAccount.getId()));
        CountQuery<Item> q = qb.buildCount();
        q.setParameter_2(0, enumerator.getId());
        return q.count();
    }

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

        // Parameter order: account id, enumerator type, source id.
        qDeleteLink.setParameter_2(0, account.getId());
        qDeleteLink.setParameter_2(1, source.getType());
        qDeleteLink.setParameter_2(2, source.getId());
        // Deleted Link entities stay in the session's identity scope, so cached instances may
        // still be returned.
        qDeleteLink.executeDeleteWithoutDetachingEntities();
    }

    public boolean isEditable(Enumerator enumerator) {
        // Only local enumerators that are not read-only can be edited; isDeletable applies the
        // same rule.
        return enumerator.getRemoteId() == null && !enumerator.getReadonly();
    }

    public boolean isDeletable(Enumerator enumerator) {
        return enumerator.getRemoteId() == null && !enumerator.getReadonly();
    }

    public boolean isAssignableInContextOf(Enumerator enumerator, AbaCliKAccount account) {
        Enumerator resolved = getLinkedEnumerator(enumerator, account);
        // True when the enumerator is local and unlinked, is linked in this account, or belongs to
        // this account. With a null account getLinkedEnumerator gives null, so only the first or
        // last case can hold.
        return enumerator.getAccount() == null && resolved == null || resolved != null || AbaCliKAccount.ID_COMPARATOR.compare(enumerator.getAccount(), account) == 0;
    }

    public List<Enumerator> queryUnsatisfiedRestrictions(final Enumerator primary, final AbaCliKAccount account, final List<Enumerator> restrictions) {
        // A primary of a type that cannot be restricted has no unsatisfied restrictions.
        if (!EnumeratorCombinationConstraint.RESTRICTABLE_TYPES.contains(primary.getTypeEnum()))
            return Collections.emptyList();
        // Primary and restrictions are compared as their counterparts in the account.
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
            // If the resolved primary's type cannot be restricted, every remaining restriction
            // counts as unsatisfied.
            if (!EnumeratorCombinationConstraint.RESTRICTABLE_TYPES.contains(linked.getTypeEnum())) {
                unsatisfiedRestrictions.add(restriction);
                continue;
            }

            boolean satisfied;
            // Both ids are inlined as constants into a SELECT without FROM, which always yields
            // exactly one row.
            try (Cursor cursor = db.query("SELECT (" + EnumeratorFilter.createRestrictionClauseExpr(SQLiteUtils.toConstExpr(restrictionResolved.getId()), SQLiteUtils.toConstExpr(linked.getId())) + ") AS satisfied", new String[0])) {
                cursor.moveToNext();
                // A nonzero result means the combination is allowed.
                satisfied = cursor.getInt(0) != 0;
                if (!satisfied)
                    unsatisfiedRestrictions.add(restriction);
            }
        }
        return unsatisfiedRestrictions;
    }

    public void delete(Enumerator enumerator) {
        // Soft delete: the row is kept and only flagged. An unsaved enumerator is flagged in
        // memory only.
        enumerator.setDeleted(true);
        if (enumerator.getId() != null)
            daoSession.getEnumeratorDao().update(enumerator);

    }

    private String[] buildBasicEnumeratorQuery(QueryBuilder<Enumerator> qb, EnumeratorFilter filter) {
        Filter filterRoot = EnumeratorFilter.createFilter(daoSession, filter);
        StringBuilder sb = new StringBuilder();
        // The arguments are bound in the where condition and also returned, so the caller can bind
        // them again on the built query.
        String[] qbArgs = FilterUtils.appendRootPredicate(filterRoot, null, "T", sb, null);
        qb.where(new WhereCondition.StringCondition(sb.toString(), qbArgs));
        return SQLiteUtils.appendSelectionArgs(null, qbArgs);
    }

    /**
     * Only these types have an FK column on Item; both expense types share ExpenseTypeId. All
     * other types give null.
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

    private static Property getFkProperty(int type) {
        return getFkProperty(Resources.getBuiltinType(type));
    }

    @Nullable
    public Unit getDefaultHourUnit() {
        return defaultHourUnit;
    }

    public Unit getUnit(String typeName, @Nullable String valueUnitDescriptiveName) {
        // A blank descriptive name is treated as absent.
        return getUnit(Unit.Type.forCode(typeName), StringUtils.blankToNull(valueUnitDescriptiveName));
    }

    public Unit getUnit(@Nullable Unit.Type type, @Nullable String valueUnitDescriptiveName) {
        if (type != null) {
            switch (type) {
                case CURRENCY:
                    // Currency, hours and quantity fall back to the default unit when no name is
                    // given, and that default can be null.
                    if (valueUnitDescriptiveName != null)
                        return new Unit(type, valueUnitDescriptiveName);
                    else
                        return defaultMoneyUnit;
                // Days, minutes and kilometres always give a new Unit, even with a null name.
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
            // A type not handled above cannot be turned into a unit.
            throw new IllegalArgumentException();
        } else {
            // Without a type the value is treated as a quantity.
            if (valueUnitDescriptiveName != null)
                return new Unit(Unit.Type._1, valueUnitDescriptiveName);
            else
                return defaultQuantityUnit;
        }
    }

    public Unit getUnit(Enumerator enumerator) {
        int type = enumerator.getType();
        Enumerator.Type builtinType = Enumerator.Type.forId(type);
        if (builtinType == null) {
            // An unknown type is logged and gives no unit instead of an exception.
            notificationManager.log(LogMessage.Level.ERROR, TAG, "unknown enumerator type: " + type, null);
            return null;
        }

        switch (builtinType) {
            case ACTIVITY_TYPE:
            case PAYMENT_MEDIUM:
            case EXPENSE_TYPE:
            case TRIP_EXPENSE_TYPE:
            case ABSENCE_TYPE:
                // These types always give a unit; a missing unit code resolves to the quantity
                // default.
                return getUnit(enumerator.getValueUnitCode(), enumerator.getValueUnitDescriptiveName());
            default:
                // Other types have a unit only when they carry a unit code.
                return enumerator.getValueUnitCode() != null ? getUnit(enumerator.getValueUnitCode(), enumerator.getValueUnitDescriptiveName()) : null;
        }
    }

    public FixedPointConverter<CharSequence, Long> getUnitConverter(Unit unit) {
        // Hours are formatted per account with the duration format from its preferences.
        if (unit.getType() == Unit.Type.H) {
            AbaCliKAccount currentAccount = accountManager.getCurrentAccount();
            if (currentAccount != null) {
                String durationFormat = preferenceManager.getAccount(accountManager, currentAccount.getId()).get(R.string.pref_key_duration_format);
                FixedPointConverter<CharSequence, Long> converter = durationConverters.get(durationFormat);
                if (converter != null)
                    return converter;
            }
        }

        // Used for other units, with no current account, or when no converter matches the stored
        // format.
        return Convert.getDefaultUnitConverter(unit);
    }

    public Unit getCurrentUnit(Item item) {
        // resolve current unit
        Unit resolvedUnit = getLinkedUnit(item);
        Unit.Type untypedUnit = Unit.Type.forCode(item.getQuantityUnitCode());
        // The linked unit is used only when its type matches the item's own unit code; otherwise
        // the default unit for that code is used.
        return resolvedUnit != null && resolvedUnit.getType() == untypedUnit ? resolvedUnit : getUnit(untypedUnit, null);
    }

    public Unit getLinkedUnit(Item item) {
        Enumerator resolvedEnumerator;
        // Only activity and expense items reference an enumerator that carries a unit; other item
        // types throw.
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
            // An item without a unit code has no linked unit.
            if (untypedItemUnit == null)
                return null;
            String untypedEnumeratorUnit = resolvedEnumerator.getValueUnitCode();
            // The enumerator's unit applies only when its code equals the item's code exactly.
            if (untypedItemUnit.equals(untypedEnumeratorUnit)) {
                resolvedUnit = getUnit(untypedItemUnit, resolvedEnumerator.getValueUnitDescriptiveName());
            }
        }

        return resolvedUnit;
    }


}
