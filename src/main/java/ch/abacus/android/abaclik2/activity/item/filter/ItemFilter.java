package ch.abacus.android.abaclik2.activity.item.filter;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import ch.abacus.android.abaclik2.data.AbaCliKAccount;
import ch.abacus.android.abaclik2.data.AbaCliKAccountDao;
import ch.abacus.android.abaclik2.data.DaoSession;
import ch.abacus.android.abaclik2.data.EnumeratorDao;
import ch.abacus.android.abaclik2.data.Item.Status;
import ch.abacus.android.abaclik2.data.Item.Type;
import ch.abacus.android.abaclik2.data.ItemDao;
import ch.abacus.android.abaclik2.data.ZoneDao;
import ch.abacus.android.abaclik2.persistence.filter.Filter;
import ch.abacus.android.abaclik2.persistence.filter.FilterUtils;
import ch.abacus.android.abaclik2.persistence.filter.Group;
import ch.abacus.android.abaclik2.persistence.filter.greendao.GreenDaoCriteria;
import ch.abacus.android.abaclik2.persistence.filter.greendao.GreenDaoFilterBuilder;
import ch.abacus.android.lib.util.StringUtils;
import ch.abacus.android.persistence.Order;
import ch.abacus.android.persistence.SQLiteUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;

import static ch.abacus.android.lib.util.android.ParcelableUtils.booleanToByte;
import static ch.abacus.android.lib.util.android.ParcelableUtils.byteToBoolean;
import static ch.abacus.android.lib.util.android.ParcelableUtils.deepCopy;
import static ch.abacus.android.lib.util.android.ParcelableUtils.enumeratorToOrdinal;
import static ch.abacus.android.lib.util.android.ParcelableUtils.enumeratorsToOrdinals;
import static ch.abacus.android.lib.util.android.ParcelableUtils.ordinalToEnumerator;
import static ch.abacus.android.lib.util.android.ParcelableUtils.ordinalsToEnumerators;

/**
 * Filter describing item objects.
 */
public class ItemFilter implements Parcelable, Cloneable {

    /**
     * Bucket size used by createGroupFilter to group item dates; each value maps to a date
     * expression computed in the device's default time zone.
     */
    public enum GroupTimeSpan {
        DAILY,
        WEEKLY,
        MONTHLY,
        YEARLY
    }

    /**
     * Together with parentGroup, restricts results to one group of another filter; validate
     * delegates only to this filter.
     */
    private @Nullable Filter parentFilter;

    private @Nullable Group parentGroup;

    private @Nullable long[] accounts;

    private @Nullable long[] ids;

    private @Nullable Boolean deleted;

    private @Nullable Boolean modifiedLocally;

    /**
     * Defaults to FALSE, so a fresh filter adds "Flat = 0" in createGroupFilter; only
     * withFlat(null) removes that condition.
     */
    private @Nullable Boolean flat = Boolean.FALSE;

    private @Nullable Boolean business;

    private @Nullable Type[] types;

    private @Nullable Boolean timesheet;

    private @Nullable Status[] statuses;

    private @Nullable Date statusStartDate;

    private @Nullable Date statusEndDate;

    private @Nullable Date startDate;

    private @Nullable Date endDate;

    /**
     * Boxed so that null means "any trip"; withTripId takes a primitive and so never sets it back
     * to null.
     */
    private @Nullable Long tripId;

    private @Nullable Order order;

    /**
     * Preset for non-deleted items of one type with the given order and timesheet flag. A null
     * completed leaves statuses unrestricted; otherwise one of the two predefined status arrays is
     * chosen from it. When completed is TRUE and the type is PRESENCE, modifiedLocally is also set
     * to TRUE.
     */
    public static ItemFilter inboxWithType(Type type, Order order, Boolean timesheet, @Nullable Boolean completed) {
        final ItemFilter filter = new ItemFilter();

        filter.deleted = Boolean.FALSE;

        if (completed != null) {
            filter.statuses = completed ? Status.STATUSES_NOT_COMPLETED : Status.STATUSES_COMPLETED;
        }

        filter.types = new Type[]{type};
        filter.order = order;

        filter.timesheet = timesheet;

        if (Boolean.TRUE.equals(completed) && type == Type.PRESENCE) {
            filter.withModifiedLocally(completed);
        }

        return filter;
    }

    /**
     * Non-deleted items with any of the given statuses; a null array leaves status unrestricted.
     */
    public static ItemFilter withStatus(@Nullable Status[] status, Order order) {
        final ItemFilter filter = new ItemFilter();

        filter.deleted = Boolean.FALSE;
        filter.statuses = status;
        filter.order = order;

        return filter;
    }

    public static ItemFilter withStatus(@Nullable Status status, Order order) {
        // Wraps a single status in a one-element array, or passes null so status stays
        // unrestricted.
        return withStatus(status != null ? new Status[]{status} : null, order);
    }

    /**
     * Return the item type from the filter, or {@code null} if the filter is {@code null} or does not
     * restrict to exactly one type.
     */
    public static @Nullable Type getSingleTypeOrNull(@Nullable ItemFilter filter) {
        return filter != null && filter.getTypes() != null && filter.getTypes().length == 1 ? filter.getTypes()[0] : null;
    }

    /**
     * Interprets the types field as a set: a null filter gives an empty set, null types (no
     * restriction) gives every type, an empty array gives none, and otherwise a copy of the array
     * in which duplicates collapse.
     */
    public static Set<Type> getTypeSet(@Nullable ItemFilter filter) {
        if (filter == null) {
            return EnumSet.noneOf(Type.class);
        } else if (filter.getTypes() == null) {
            return EnumSet.allOf(Type.class);
        } else if (filter.getTypes().length == 0) {
            return EnumSet.noneOf(Type.class);
        } else {
            return EnumSet.copyOf(Arrays.asList(filter.getTypes()));
        }
    }

    /**
     * Validate the filter by validating the parent filter, if any.
     */
    @Keep
    public void validate() {
        if (parentFilter != null) {
            parentFilter.validate();
        }
    }

    public @Nullable Boolean getTimesheet() {
        return timesheet;
    }

    public @Nullable Boolean getBusiness() {
        return business;
    }

    public @Nullable Type[] getTypes() {
        return types;
    }

    public @Nullable Order getOrder() {
        return order;
    }

    public void setOrder(@Nullable Order order) {
        this.order = order;
    }

    public @Nullable Boolean getDeleted() {
        return deleted;
    }

    public @Nullable Boolean getModifiedLocally() {
        return modifiedLocally;
    }

    public @Nullable Status[] getStatuses() {
        return statuses;
    }

    public @Nullable Date getStatusStartDate() {
        return statusStartDate;
    }

    public @Nullable Date getStatusEndDate() {
        return statusEndDate;
    }

    public @Nullable Date getStartDate() {
        return startDate;
    }

    public @Nullable Date getEndDate() {
        return endDate;
    }

    public @Nullable long[] getAccounts() {
        return accounts;
    }

    public @Nullable long[] getIds() {
        return ids;
    }

    public @Nullable Group getParentGroup() {
        return parentGroup;
    }

    public @Nullable Filter getParentFilter() {
        return parentFilter;
    }

    public ItemFilter inGroup(Filter filter, @Nullable Group group) {
        this.parentFilter = filter;
        this.parentGroup = group;

        return this;
    }

    /**
     * Replaces any earlier account list rather than adding to it; withId and withType behave the
     * same way.
     */
    public ItemFilter inAccount(long account) {
        this.accounts = new long[]{account};

        return this;
    }

    public ItemFilter inAccounts(@Nullable long[] accounts) {
        this.accounts = accounts;

        return this;
    }

    public ItemFilter withId(long id) {
        this.ids = new long[]{id};

        return this;
    }

    public ItemFilter withIds(@Nullable long[] ids) {
        this.ids = ids;

        return this;
    }

    /**
     * Copies the collection into a primitive array in iteration order; a null element fails on
     * unboxing with a NullPointerException.
     */
    public ItemFilter withIds(Collection<Long> ids) {
        this.ids = new long[ids.size()];

        int i = 0;
        for (long id : ids) {
            this.ids[i++] = id;
        }

        return this;
    }

    public ItemFilter withDeleted(@Nullable Boolean deleted) {
        this.deleted = deleted;

        return this;
    }

    public ItemFilter withModifiedLocally(@Nullable Boolean modifiedLocally) {
        this.modifiedLocally = modifiedLocally;

        return this;
    }

    public ItemFilter withFlat(@Nullable Boolean flat) {
        this.flat = flat;

        return this;
    }

    public ItemFilter withBusiness(@Nullable Boolean business) {
        this.business = business;

        return this;
    }

    public ItemFilter withType(Type type) {
        this.types = new Type[]{type};

        return this;
    }

    public ItemFilter withTypes(@Nullable Type[] types) {
        this.types = types;

        return this;
    }

    public ItemFilter withTypes(Collection<Type> types) {
        this.types = types.toArray(new Type[types.size()]);

        return this;
    }

    public ItemFilter withStatuses(@Nullable Status[] statuses) {
        this.statuses = statuses;

        return this;
    }

    /**
     * A null set clears the restriction; the array follows EnumSet order, which is the enum's
     * declaration order.
     */
    public ItemFilter withStatuses(@Nullable EnumSet<Status> statuses) {
        this.statuses = statuses != null ? statuses.toArray(new Status[statuses.size()]) : null;

        return this;
    }

    public ItemFilter withStatusStartDate(@Nullable Date date) {
        this.statusStartDate = date;

        return this;
    }

    public ItemFilter withStatusEndDate(@Nullable Date date) {
        this.statusEndDate = date;

        return this;
    }

    public ItemFilter withStartDate(@Nullable Date date) {
        this.startDate = date;

        return this;
    }

    public ItemFilter withEndDate(@Nullable Date date) {
        this.endDate = date;

        return this;
    }

    public ItemFilter withTripId(long tripId) {
        this.tripId = tripId;

        return this;
    }

    /**
     * Sets both item-date bounds; createGroupFilter treats the start as inclusive and the end as
     * exclusive, so two consecutive month starts select exactly one month.
     */
    public ItemFilter within(@Nullable Date start, @Nullable Date end) {
        this.startDate = start;
        this.endDate = end;

        return this;
    }

    public ItemFilter order(@Nullable Order order) {
        this.order = order;

        return this;
    }

    /**
     * Builds the ungrouped filter for this instance (timeSpan null) and lets FilterUtils append
     * its predicate for the given table into buffer, returning the bound arguments. An empty
     * buffer becomes a null selection and an empty or null argument array becomes null, so both
     * can be handed to a query as "no condition". The sort order comes from order alone.
     */
    public @NonNull SQLPredicate getSQLPredicate(Context context, DaoSession daoSession, String table) {
        final StringBuilder buffer = new StringBuilder();
        final String[] predicateArgs = FilterUtils.appendPredicate(createGroupFilter(context, daoSession, null, this), null, table, buffer, new String[0]);

        final String sortOrder = SQLiteUtils.getOrderDeclaration(order, null);

        return new SQLPredicate(buffer.length() > 0 ? buffer.toString() : null, predicateArgs != null && predicateArgs.length > 0 ? predicateArgs : null, sortOrder);
    }

    /**
     * Builds an aggregation of non-deleted, non-flat items, optionally limited to one account and
     * a set of types: property is joined optionally to referencedTable on referencedTableKey,
     * results are grouped by that key, and the referenced columns in alias are emitted under the
     * names in aliasName, paired by position. A null account or type skips that restriction.
     */
    public static Filter createItemPropertyFilter(DaoSession daoSession, AbaCliKAccount account, Type[] type, Property property, AbstractDao<?, ?> referencedTable, Property referencedTableKey, Property[] alias, String[] aliasName) {
        final GreenDaoFilterBuilder builder = new GreenDaoFilterBuilder(daoSession.getItemDao());

        if (account != null) {
            builder.withProperties(ItemDao.Properties.AccountId).where("{0} = " + SQLiteUtils.toConstExpr(account.getId()));
        }

        if (type != null) {
            // Type ids are inlined as numeric literals, e.g. two types with ids 2 and 5 give "{0}
            // IN(2,5)", where {0} stands for the column of the property passed to withProperties.
            builder.withProperties(ItemDao.Properties.Type).where("{0} IN(" + StringUtils.implode(Arrays.asList(type), ",", new StringUtils.Appender<Type>() {
                @Override
                public void append(StringBuilder toBuilder, Type item) {
                    toBuilder.append(item.id);
                }
            }) + ")");
        }

        // Placeholders are numbered by position in withProperties, so {0} is Deleted and {1} is
        // Flat.
        builder.withProperties(ItemDao.Properties.Deleted, ItemDao.Properties.Flat).where("{0} = 0 AND {1} = 0");

        final GreenDaoCriteria criteria = builder
                .withProperties(property)
                .referencingOptionally(referencedTable, referencedTableKey);

        criteria.groupBy(referencedTableKey);
        criteria.emitProperties(alias).as(aliasName);

        return builder.build();
    }

    /**
     * Shortcut for enumerator-valued properties: joins the property to the enumerator table by id
     * and emits the enumerator's label as "label".
     */
    public static Filter createItemEnumeratorPropertyFilter(DaoSession daoSession, AbaCliKAccount account, Type[] type, Property property) {
        return ItemFilter.createItemPropertyFilter(daoSession, account, type, property, daoSession.getEnumeratorDao(), EnumeratorDao.Properties.Id,
                new Property[]{EnumeratorDao.Properties.Label},
                new String[]{"label"});
    }

    public int describeContents() {
        return 0;
    }

    /**
     * The field order here is the wire format; CREATOR reads the same fields in the same order, so
     * a new field has to go at the same position in both.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(parentFilter, 0);
        dest.writeParcelable(parentGroup, 0);
        dest.writeLongArray(accounts);
        dest.writeLongArray(ids);
        dest.writeByte(booleanToByte(deleted));
        dest.writeByte(booleanToByte(modifiedLocally));
        dest.writeByte(booleanToByte(flat));
        dest.writeByte(booleanToByte(business));
        dest.writeIntArray(enumeratorsToOrdinals(types));
        dest.writeByte(booleanToByte(timesheet));
        dest.writeIntArray(enumeratorsToOrdinals(statuses));
        dest.writeSerializable(statusStartDate);
        dest.writeSerializable(statusEndDate);
        dest.writeSerializable(startDate);
        dest.writeSerializable(endDate);
        // writeValue keeps a null tripId distinct from any number, which writeLong could not.
        dest.writeValue(tripId);
        dest.writeInt(enumeratorToOrdinal(order));
    }

    /**
     * Returns a copy made by ParcelableUtils.deepCopy instead of Object.clone.
     */
    @Override
    public ItemFilter clone() {
        return deepCopy(this);
    }

    public static final Creator<ItemFilter> CREATOR = new ClassLoaderCreator<ItemFilter>() {
        public ItemFilter createFromParcel(Parcel source) {
            return createFromParcel(source, ItemFilter.class.getClassLoader());
        }

        // The loader passed in is used for parentFilter and parentGroup; the one-argument variant
        // falls back to this class's own loader.
        public ItemFilter createFromParcel(Parcel source, ClassLoader loader) {
            final ItemFilter object = new ItemFilter();

            object.parentFilter = source.readParcelable(loader);
            object.parentGroup = source.readParcelable(loader);
            object.accounts = source.createLongArray();
            object.ids = source.createLongArray();
            object.deleted = byteToBoolean(source.readByte());
            object.modifiedLocally = byteToBoolean(source.readByte());
            object.flat = byteToBoolean(source.readByte());
            object.business = byteToBoolean(source.readByte());
            object.types = ordinalsToEnumerators(Type.class, source.createIntArray());
            object.timesheet = byteToBoolean(source.readByte());
            object.statuses = ordinalsToEnumerators(Status.class, source.createIntArray());
            object.statusStartDate = (Date) source.readSerializable();
            object.statusEndDate = (Date) source.readSerializable();
            object.startDate = (Date) source.readSerializable();
            object.endDate = (Date) source.readSerializable();
            // Mirrors writeValue, giving back null when no trip id was written.
            object.tripId = (Long) source.readValue(Long.class.getClassLoader());
            object.order = ordinalToEnumerator(Order.class, source.readInt());

            return object;
        }

        public ItemFilter[] newArray(int size) {
            return new ItemFilter[size];
        }
    };

    /**
     * Turns itemFilter into a builder filter over the item table, adding one where-clause for each
     * non-null criteria field. When timeSpan is given, rows are also grouped by date bucket,
     * currency, type and zone, and unit and zone names are joined in; in both cases the emitted
     * columns are the minimum date and the summed amount and quantity.
     */
    public static Filter createGroupFilter(Context context, DaoSession daoSession, GroupTimeSpan timeSpan, ItemFilter itemFilter) {
        final GreenDaoFilterBuilder builder = new GreenDaoFilterBuilder(daoSession.getItemDao());

        // map a timespan to a SQL expression
        final String groupBy;

        // Each expression converts the item timestamp to a bucket number in the device's default
        // time zone, so items near midnight can land in different buckets depending on that zone.
        if (timeSpan != null) {
            switch (timeSpan) {
                case DAILY:
                    groupBy = Filter.exprTimestampToDaySinceEpoch(TimeZone.getDefault());
                    break;
                case WEEKLY:
                    groupBy = Filter.exprTimestampToWeek(TimeZone.getDefault());
                    break;
                case MONTHLY:
                    groupBy = Filter.exprTimestampToMonth(TimeZone.getDefault());
                    break;
                case YEARLY:
                    groupBy = Filter.exprTimestampToYear(TimeZone.getDefault());
                    break;
                default:
                    groupBy = null;
            }
        } else {
            groupBy = null;
        }

        // add a group criteria only if there is a group to create
        if (groupBy != null) {
            // group by the transformed date, currency, type and zone
            builder
                    .groupBy(ItemDao.Properties.Date, ItemDao.Properties.Currency, ItemDao.Properties.Type, ItemDao.Properties.ZoneId)
                    .transform(groupBy, null, null, null);

            // emit currency and type of each group
            builder
                    .emitProperties(ItemDao.Properties.Currency, ItemDao.Properties.Type)
                    .as("currency", "type");
        }

        // restrict to the parent group
        if (itemFilter.parentFilter != null) {
            // Restricts to the rows that the parent filter places in parentGroup; parentGroup may
            // be null.
            builder.inGroup(itemFilter.parentFilter, itemFilter.parentGroup);
        }

        // in
        if (itemFilter.accounts != null) {
            // Joins the account ids into a comma list, e.g. accounts {3, 7} give "{0} IN(3,7)";
            // values are inlined rather than bound, so this clause adds no selection arguments.
            final StringBuilder buffer = new StringBuilder();

            for (int i = 0, length = itemFilter.accounts.length; i < length; ++i) {
                if (i > 0) {
                    buffer.append(',');
                }

                buffer.append(itemFilter.accounts[i]);
            }

            builder.withProperties(ItemDao.Properties.AccountId).where("{0} IN(" + buffer + ")");
        }

        // in
        if (itemFilter.ids != null) {
            // Same comma list for item ids; an empty array produces "IN()" with no values.
            final StringBuilder buffer = new StringBuilder();

            for (int i = 0, length = itemFilter.ids.length; i < length; ++i) {
                if (i > 0) {
                    buffer.append(',');
                }

                buffer.append(itemFilter.ids[i]);
            }

            builder.withProperties(ItemDao.Properties.Id).where("{0} IN(" + buffer + ")");
        }

        // in
        if (itemFilter.types != null) {
            builder.withProperties(ItemDao.Properties.Type).where("{0} IN(" + StringUtils.implode(Arrays.asList(itemFilter.types), ",", new StringUtils.Appender<Type>() {
                @Override
                public void append(StringBuilder toBuilder, Type item) {
                    toBuilder.append(item.id);
                }
            }) + ")");
        }

        // is
        if (itemFilter.timesheet != null) {
            // toConstExpr renders the Boolean as a SQL constant.
            builder.withProperties(ItemDao.Properties.Timesheet).where("{0} = " + SQLiteUtils.toConstExpr(itemFilter.timesheet));
        }

        // in
        if (itemFilter.statuses != null) {
            builder.withProperties(ItemDao.Properties.Status).where("{0} IN(" + StringUtils.implode(Arrays.asList(itemFilter.statuses), ",", new StringUtils.Appender<Status>() {
                @Override
                public void append(StringBuilder toBuilder, Status item) {
                    toBuilder.append(item.id);
                }
            }) + ")");
        }

        // >=
        if (itemFilter.statusStartDate != null) {
            // Status date bounds are compared as epoch milliseconds, with the start inclusive.
            builder.withProperties(ItemDao.Properties.StatusDate).where("{0} >= " + itemFilter.statusStartDate.getTime());
        }

        // <
        if (itemFilter.statusEndDate != null) {
            // The end bound is exclusive, matching the handling of endDate.
            builder.withProperties(ItemDao.Properties.StatusDate).where("{0} < " + itemFilter.statusEndDate.getTime());
        }

        // abaclik account table
        if (itemFilter.business != null) {
            // Joins the account table on AccountId; FALSE also matches accounts whose Business
            // column is NULL, so false means "not marked as business".
            builder
                    .withProperties(ItemDao.Properties.AccountId)
                    .referencing(daoSession.getAbaCliKAccountDao(), AbaCliKAccountDao.Properties.Id)
                    .withProperties(AbaCliKAccountDao.Properties.Business)
                    .where(itemFilter.business ? "{0} = 1" : "{0} = 0 OR {0} IS NULL");
        }

        // is only if defined
        if (itemFilter.deleted != null) {
            // The char literal '1' or '0' is appended, giving "{0} = 1" or "{0} = 0".
            builder.withProperties(ItemDao.Properties.Deleted).where("{0} = " + (itemFilter.deleted ? '1' : '0'));
        }

        // is only if defined
        if (itemFilter.modifiedLocally != null) {
            builder.withProperties(ItemDao.Properties.ModifiedLocally).where("{0} = " + (itemFilter.modifiedLocally ? '1' : '0'));
        }

        // is only if defined
        if (itemFilter.flat != null) {
            builder.withProperties(ItemDao.Properties.Flat).where("{0} = " + (itemFilter.flat ? '1' : '0'));
        }

        // >=
        if (itemFilter.startDate != null) {
            builder.withProperties(ItemDao.Properties.Date).where("{0} >= " + itemFilter.startDate.getTime());
        }

        // <
        if (itemFilter.endDate != null) {
            builder.withProperties(ItemDao.Properties.Date).where("{0} < " + itemFilter.endDate.getTime());
        }

        // =
        if (itemFilter.tripId != null) {
            // tripId is unboxed into the text, e.g. "{0} = 42".
            builder.withProperties(ItemDao.Properties.TripId).where("{0} = " + itemFilter.tripId);
        }

        // emit
        builder
                .emitProperties(ItemDao.Properties.Date, ItemDao.Properties.Amount, ItemDao.Properties.Quantity)
                .transform("MIN({0})", "SUM({0})", "SUM({0})")
                .as("date", "value", "quantity");

        // if grouping on date base, group also by the unit codes and unit names using a join
        if (timeSpan != null) {
            // Resolves the item's unit-code column reference so it can be compared inside the
            // enumerator join.
            final Property unitCodeProperty = ItemDao.Properties.QuantityUnitCode;
            final String unitCodePropertyColumn = builder.getPropertyReference(unitCodeProperty);

            // nested property transform
            final Property typeProperty = ItemDao.Properties.Type;

            // The CASE picks the enumerator id from ExpenseTypeId for expense items, from
            // ActivityTypeId for activity items and NULL for every other type. The optional join
            // to the enumerator table also requires the enumerator's unit code to equal the item's
            // QuantityUnitCode, so only matching unit descriptions join.
            final GreenDaoCriteria innerCriteria = builder
                    .withProperties(typeProperty)
                    .transform("CASE "
                            + builder.getPropertyReference(typeProperty) + " WHEN "
                            + SQLiteUtils.toConstExpr(Type.EXPENSE.id) + "   THEN "
                            + builder.getPropertyReference(ItemDao.Properties.ExpenseTypeId) + " WHEN "
                            + SQLiteUtils.toConstExpr(Type.ACTIVITY.id) + "   THEN "
                            + builder.getPropertyReference(ItemDao.Properties.ActivityTypeId) + " ELSE NULL END")
                    .referencingOptionally(daoSession.getEnumeratorDao(), EnumeratorDao.Properties.Id)
                    .where("{" + EnumeratorDao.Properties.ValueUnitCode.columnName + "} = " + unitCodePropertyColumn);

            // Groups by the item's unit code and emits it as "unitCode", so quantities with
            // different units are not summed together.
            builder.groupBy(unitCodeProperty)
                    .emitAs("unitCode");

            // Adds the joined unit name as a group key and emits it as "unitName".
            innerCriteria.groupBy(EnumeratorDao.Properties.ValueUnitDescriptiveName)
                    .emitAs("unitName");

            // Joins zones optionally by ZoneId and emits the zone name as "zone"; ZoneId is
            // already a group key from the date grouping.
            builder.withProperties(ItemDao.Properties.ZoneId)
                    .referencingOptionally(daoSession.getZoneDao(), ZoneDao.Properties.Id)
                    .emitProperties(ZoneDao.Properties.Name)
                    .as("zone");
        }

        return builder.build();
    }

    /**
     * Create a item type mask from a set of item type.
     */
    public static @Nullable Long createItemTypeMask(@Nullable Set<Type> types) {
        // Null in gives null out; an empty set gives 0.
        if (types == null) {
            return null;
        }

        long mask = 0;

        for (Type type : types) {
            final int id = type.id;

            // A long has bits 0 to 63, so an id outside that range can't be represented; Java
            // masks the shift distance, so without this check 1L << 64 would equal 1L << 0.
            if (id < 0 || id > 63) {
                throw new IllegalStateException("item type id out of range");
            }

            // E.g. types with ids 1 and 3 give binary 1010, which is 10.
            mask |= 1L << id;
        }

        return mask;
    }

    /**
     * Create a list from a item type mask. See {@link #createItemTypeMask(java.util.Set)} for the reverse operation.
     */
    public static @Nullable List<Type> itemTypeMaskToEnumList(@Nullable Long mask) {
        // Null in gives null out; a mask of 0 gives an empty list.
        if (mask == null) {
            return null;
        }

        final List<Type> list = new ArrayList<>();

        // Scans bits 0 to 62 in ascending order, so the list is sorted by type id; mask 10 gives
        // the types with ids 1 and 3.
        for (int i = 0; i < 63; ++i) {
            if ((mask & 1L << i) != 0) {
                final Type type = Type.fromId(i);

                if (type != null) {
                    list.add(type);
                } else {
                    // A set bit with no matching Type makes the whole mask invalid instead of
                    // being skipped.
                    throw new IllegalArgumentException();
                }
            }
        }

        return list;
    }

    /**
     * Immutable result of getSQLPredicate: the selection text, its bound arguments and a sort
     * order, each null when absent.
     */
    public static class SQLPredicate {
        private final @Nullable String selection;
        private final @Nullable String[] selectionArgs;
        private final @Nullable String order;

        public @Nullable String getSelection() {
            return selection;
        }

        public @Nullable String[] getSelectionArgs() {
            // Returns a copy so callers can't alter the stored arguments.
            return selectionArgs != null ? selectionArgs.clone() : null;
        }

        public @Nullable String getOrder() {
            return order;
        }

        public SQLPredicate(@Nullable String selection, @Nullable String[] selectionArgs, @Nullable String order) {
            this.selection = selection;
            this.selectionArgs = selectionArgs;
            this.order = order;
        }
    }
}
