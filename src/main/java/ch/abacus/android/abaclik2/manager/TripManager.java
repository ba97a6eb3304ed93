/*
 * Keeps trip records and their related days and expense items consistent in the local greenDAO
 * database, and prepares trips for syncing with the server. The writes in save and delete run
 * inside daoSession transactions, so a failed lookup or verification there rolls back the whole
 * change. save stores the trip first, so that its generated id can be used as the foreign key for
 * its days and their flat expense items. The query methods filter by account, deletion flag,
 * status or text, and item status rules decide which items take part in flagging. Validation
 * errors are kept on the trip as a JSON string through one shared ObjectMapper.
 */
package ch.abacus.android.abaclik2.manager;

import android.content.Context;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.api.clik.ApiHelper;
import ch.abacus.android.abaclik2.data.AbaCliKAccount;
import ch.abacus.android.abaclik2.data.DaoSession;
import ch.abacus.android.abaclik2.data.Enumerator;
import ch.abacus.android.abaclik2.data.EnumeratorDao;
import ch.abacus.android.abaclik2.data.Item;
import ch.abacus.android.abaclik2.data.ItemDao;
import ch.abacus.android.abaclik2.data.Trip;
import ch.abacus.android.abaclik2.data.TripDao;
import ch.abacus.android.abaclik2.data.TripDay;
import ch.abacus.android.abaclik2.data.TripDayDao;
import ch.abacus.android.abaclik2.persistence.greendao.GreenDaoUtils;
import ch.abacus.android.abaclik2.util.TripDateUtils;
import ch.abacus.android.abainbox.util.ServerFeature;
import ch.abacus.android.abainbox.util.UuidGenerator;
import ch.abacus.android.lib.util.PatternUtils;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.Function;
import com.google.common.base.Optional;
import com.google.common.base.Predicate;
import com.google.common.base.Strings;
import com.google.common.base.Verify;
import com.google.common.collect.FluentIterable;

import io.zerocopy.json.validator.SchemaViolation;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.greenrobot.greendao.query.Join;
import org.greenrobot.greendao.query.Query;
import org.greenrobot.greendao.query.QueryBuilder;
import org.greenrobot.greendao.query.WhereCondition;

@Singleton
public class TripManager {
    /**
     * The anonymous subclass keeps the full generic type at runtime, so Jackson builds an
     * ArrayList of SchemaViolation instead of a list of plain maps.
     */
    private static final TypeReference<ArrayList<SchemaViolation>> VALIDATION_ERROR_LIST_TYPE = new TypeReference<ArrayList<SchemaViolation>>() {
    };
    /**
     * Every query and write in this class goes through this session; it is set by injection after
     * the constructor has run.
     */
    @Inject
    DaoSession daoSession;

    @Inject
    AbaCliKAccountManager accountManager;

    @Inject
    EnumeratorHelper enumeratorHelper;

    @Inject
    ItemHelper itemHelper;

    @Inject
    UuidGenerator uuidGenerator;

    /**
     * Created once per instance; NON_NULL leaves null fields of each violation out of the stored
     * JSON.
     */
    private ObjectMapper objectMapper;

    /**
     * Only the mapper is set up here; the injected fields are still null until member injection
     * runs on the new instance.
     */
    public TripManager() {
        objectMapper = new ObjectMapper();
        objectMapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);
    }

    public void setValidationError(Trip trip, Collection<SchemaViolation> errors) {
        // A null collection is stored as "[]", so it reads back as an empty list rather than a
        // missing value; serialization failures are rethrown unchecked.
        try { trip.setValidationError(objectMapper.writeValueAsString(errors == null ? Collections.emptyList() : errors)); }
        catch (JsonProcessingException e) { throw new RuntimeException(e); }
    }

    public Collection<SchemaViolation> getValidationError(Trip trip) {
        try {
            String errors = trip.getValidationError();
            // A trip that never had errors stored yields an empty list; malformed stored JSON
            // surfaces as a RuntimeException.
            if (errors == null) { return Collections.emptyList(); }
            return objectMapper.readValue(errors, VALIDATION_ERROR_LIST_TYPE);
        } catch (IOException e) { throw new RuntimeException(e); }
    }

    /**
     * Soft-deletes the trip and detaches its items in one transaction; keepItems=true leaves the
     * items active but without a trip, false marks them deleted too.
     */
    public void delete(final long tripId, final boolean keepItems) {
        daoSession.runInTx(new Runnable() {
            @Override
            public void run() {
                Trip trip = daoSession.getTripDao().load(tripId);
                // A missing trip id throws here, which aborts the transaction before anything is
                // written.
                Verify.verifyNotNull(trip);
                trip.setDeleted(true);
                daoSession.getTripDao().update(trip);

                QueryBuilder<Item> itemQueryBuilder = daoSession.getItemDao().queryBuilder();
                itemQueryBuilder.where(ItemDao.Properties.TripId.eq(trip.getId()));
                Query<Item> itemQuery = itemQueryBuilder.build();

                for (Item item : itemQuery.list()) {
                    // Items keep their rows; they only lose the trip link, and their deleted flag
                    // follows keepItems.
                    item.setTrip(null);
                    item.setDeleted(!keepItems);
                    item.update();
                }
            }});
    }

    /**
     * An absent deleted value adds no deletion filter, so deleted and live trips of the account
     * are both returned.
     */
    public List<Trip> findByAccount(long accountId, Optional<Boolean> deleted) {
        QueryBuilder<Trip> tripQueryBuilder = daoSession.getTripDao().queryBuilder();
        tripQueryBuilder.where(TripDao.Properties.AccountId.eq(accountId));
        if (deleted.isPresent()) { tripQueryBuilder.where(TripDao.Properties.Deleted.eq(deleted.get())); }
        return tripQueryBuilder.list();
    }

    public void flag(Trip trip) {
        // Only the status changes and is written back; the trip's items are not touched here.
        trip.setStatusEnum(Trip.Status.CLOSING);
        daoSession.update(trip);
    }

    public void unflag(Trip trip) {
    }

    /**
     * Candidates for flagging are items still in CREATED state that are not flat items, returned
     * as their ids.
     */
    public List<Long> getItemIdsForFlagging(Trip trip) {
        return FluentIterable.from(itemHelper.loadAllForTrip(trip))
                .filter(new Predicate<Item>() {
                    @Override
                    public boolean apply(Item input) { return input.getStatusEnum() == Item.Status.CREATED && !input.getFlat(); } })
                .transform(new Function<Item, Long>() {
                    @Override
                    public Long apply(Item input) { return input.getId(); } })
                .toList();
    }

    /**
     * Only items in FLAGGED or REMOTE_FAILED state can be unflagged; every other status is left
     * out.
     */
    public List<Long> getItemIdsForUnflagging(Trip trip) {
        return FluentIterable.from(itemHelper.loadAllForTrip(trip))
                .filter(new Predicate<Item>() {
                    @Override
                    public boolean apply(Item input) {
                        switch (input.getStatusEnum()) {
                            case FLAGGED:
                            case REMOTE_FAILED:
                                return true;
                            default:
                                return false;
                        }
                    } })
                .transform(new Function<Item, Long>() {
                    @Override
                    public Long apply(Item input) { return input.getId(); } })
                .toList();
    }

    /**
     * Flat items are left out even when they are not yet processed remotely.
     */
    public List<Item> getItemsNotCompleted(Trip trip) {
        return FluentIterable.from(itemHelper.loadAllForTrip(trip))
                .filter(new Predicate<Item>() {
                    @Override
                    public boolean apply(Item input) { return input.getStatusEnum() != Item.Status.REMOTE_PROCESSED; } })
                .filter(new Predicate<Item>() {
                    @Override
                    public boolean apply(Item input) { return !input.getFlat(); } })
                .toList();
    }

    /**
     * Statuses are OR-ed together and AND-ed with the account and optional deletion filter.
     */
    public List<Trip> findByAccountAndStatus(long accountId, Optional<Boolean> deleted, Trip.Status... status) {
        QueryBuilder<Trip> tripQueryBuilder = daoSession.getTripDao().queryBuilder();
        tripQueryBuilder.where(TripDao.Properties.AccountId.eq(accountId));
        if (deleted.isPresent()) { tripQueryBuilder.where(TripDao.Properties.Deleted.eq(deleted.get())); }
        if (status != null) {
            int max = status.length;
            WhereCondition[] where = new WhereCondition[max];
            for (int i = 0; i < status.length; i++) {
                where[i] = TripDao.Properties.Status.eq(status[i].getValue());
            }
            // whereOr takes two conditions plus a varargs rest, so the array is split: for three
            // statuses this becomes whereOr(where[0], where[1], [where[2]]); two statuses use just
            // the pair and one status uses a plain where.
            if (max > 2) {
                tripQueryBuilder.whereOr(where[0], where[1], Arrays.copyOfRange(where, 2, max));
            } else if (max > 1) {
                tripQueryBuilder.whereOr(where[0], where[1]);
            } else {
                tripQueryBuilder.where(where[0]);
            }
        }
        return tripQueryBuilder.list();
    }

    /**
     * Returns the account's non-deleted trips, newest DateFrom first, optionally narrowed by the
     * normalized search text.
     */
    public List<Trip> findByAccountAndPattern(long accountId, String filterPattern) {
        String filterPatternNormalized = PatternUtils.spaceSeparatedToSQLLikePattern(filterPattern, true, false, false);
        QueryBuilder<Trip> tripQueryBuilder = daoSession.getTripDao().queryBuilder();
        tripQueryBuilder.where(TripDao.Properties.Deleted.eq(0), TripDao.Properties.AccountId.eq(accountId));
        tripQueryBuilder.orderDesc(TripDao.Properties.DateFrom);
        // With no usable pattern the text filter is skipped and all non-deleted trips of the
        // account are listed.
        if (filterPatternNormalized != null) {
            // The join on the destination country lets the country's label be searched next to the
            // trip's own text fields.
            Join<Trip, Enumerator> joinDestinationCountry = tripQueryBuilder.join(TripDao.Properties.DestinationCountryId, Enumerator.class);
            // A trip matches when its locality, its country label or its name fits the pattern;
            // Join.and takes two conditions, so the label match is paired with GreenDaoUtils.TRUE.
            tripQueryBuilder.whereOr(
                    TripDao.Properties.DestinationLocality.like(filterPatternNormalized),
                    joinDestinationCountry.and(EnumeratorDao.Properties.Label.like(filterPatternNormalized), GreenDaoUtils.TRUE),
                    TripDao.Properties.Name.like(filterPatternNormalized));
        }
        return tripQueryBuilder.list();
    }


    public Trip loadByIdOrThrow(long id) {
        QueryBuilder<Trip> tripQueryBuilder = daoSession.getTripDao().queryBuilder();
        tripQueryBuilder.where(TripDao.Properties.Id.eq(id));
        // Throws when no trip has this id, unlike loadByRemoteId, which returns null.
        return tripQueryBuilder.uniqueOrThrow();
    }

    public Trip loadByRemoteId(String remoteId) {
        QueryBuilder<Trip> tripQueryBuilder = daoSession.getTripDao().queryBuilder();
        tripQueryBuilder.where(TripDao.Properties.RemoteId.eq(remoteId));
        // Returns null when no trip carries this remote id.
        return tripQueryBuilder.unique();
    }

    /**
     * Inserts or updates the trip, then, if tripDays is given, rebuilds its days and makes sure
     * every day has its four flat expense items, all in one transaction.
     */
    public void save(final Trip trip, final Collection<TripDay> tripDays) {
        daoSession.runInTx(new Runnable() {
            @Override
            public void run() {
                if (trip.getId() == null) {
                    // Insertion assigns the id that the following day and item rows use as their
                    // foreign key.
                    daoSession.getTripDao().insert(trip);
                } else {
                    daoSession.getTripDao().update(trip);
                }

                // A null collection updates only the trip, leaving its days and items as they are.
                if (tripDays != null) {

                    // The range spans from 00:00 on the first day to 23:59 on the last, so days
                    // stamped with any time on the boundary days are kept.
                    Date start = TripDateUtils.setTime(trip.getDateFrom(), 0, 0);
                    Date end = TripDateUtils.setTime(trip.getDateTo(), 23, 59);

                    // remove days that lie outside the trip's date range
                    QueryBuilder<TripDay> tripDayOutOfRangeQueryBuilder = daoSession.getTripDayDao().queryBuilder();
                    tripDayOutOfRangeQueryBuilder.where(TripDayDao.Properties.TripId.eq(trip.getId()),
                            tripDayOutOfRangeQueryBuilder.or(TripDayDao.Properties.Date.lt(start), TripDayDao.Properties.Date.gt(end)));
                    // Stored days before the start or after the end are removed in bulk; entities
                    // already loaded stay in the session cache.
                    tripDayOutOfRangeQueryBuilder.buildDelete().executeDeleteWithoutDetachingEntities();

                    for (TripDay tripDay : tripDays) {

                        // check if value exists
                        TripDay oldTripDay = loadByTripAndDate(trip, tripDay.getDate());
                        if (oldTripDay != null) {
                            // The stored day for the same trip and date is used instead, so the
                            // values on the incoming object are not copied onto it.
                            tripDay = oldTripDay;
                        }

                        // TripDay
                        tripDay.setTripId(trip.getId());
                        // A day without its own lodging tariff takes the trip's default tariff.
                        if (tripDay.getLodgingTariffId() == null) {
                            tripDay.setLodgingTariffId(trip.getDefaultTariffId());
                        }
                        if (tripDay.getId() == null) {
                            daoSession.getTripDayDao().insert(tripDay);
                        } else {
                            daoSession.getTripDayDao().update(tripDay);
                        }

                        // Items

                        // Lodging
                        Item itemLodging = getFlatItem(tripDay, "{986FDBC6-909B-47EA-B527-AE301C0ED0E6}");
                        // A flat item is created only when none exists yet, so saving again never
                        // duplicates items for a day.
                        if (itemLodging == null) {
                            createFlatItem(tripDay, "{986FDBC6-909B-47EA-B527-AE301C0ED0E6}", tripDay.getLodgingTariff(), tripDay.getLodgingDeduction());
                        }

                        // Dinner
                        Item itemDinner = getFlatItem(tripDay, "{35572EF8-6AE3-46CF-AB2B-0233D54F2753}");
                        if (itemDinner == null) {
                            // The meal item is created disabled when the day has no tariff for it
                            // or the deduction is set; for example a null lunch tariff yields a
                            // disabled item even when no deduction is set.
                            createFlatItem(tripDay, "{35572EF8-6AE3-46CF-AB2B-0233D54F2753}", tripDay.getDinnerTariff(), tripDay.getDinnerTariff() == null || tripDay.getDinnerDeduction());
                        }

                        // Lunch
                        Item itemLunch = getFlatItem(tripDay, "{0F37DC1B-BA79-47F7-BC43-B467B71FA2D1}");
                        if (itemLunch == null) {
                            createFlatItem(tripDay, "{0F37DC1B-BA79-47F7-BC43-B467B71FA2D1}", tripDay.getLunchTariff(), tripDay.getLunchTariff() == null || tripDay.getLunchDeduction());
                        }

                        // Breakfast
                        Item itemBreakfast = getFlatItem(tripDay, "{17570A79-3FF7-4022-B289-11D3BBC37BAB}");
                        if (itemBreakfast == null) {
                            createFlatItem(tripDay, "{17570A79-3FF7-4022-B289-11D3BBC37BAB}", tripDay.getBreakfastTariff(), tripDay.getBreakfastTariff() == null || tripDay.getBreakfastDeduction());
                        }
                    }
                }
            }

            // A unique day per trip and date is expected; greenDAO's unique returns null when none
            // matches.
            public TripDay loadByTripAndDate(Trip trip, Date date) {
                QueryBuilder<TripDay> tripDayQueryBuilder = daoSession.getTripDayDao().queryBuilder();
                tripDayQueryBuilder.where(TripDayDao.Properties.TripId.eq(trip.getId()), TripDayDao.Properties.Date.eq(date));
                return tripDayQueryBuilder.unique();
            }

            private Item getFlatItem(TripDay tripDay, String enumeratorGlobalId) {
                QueryBuilder<Enumerator> enumeratorQueryBuilder = daoSession.getEnumeratorDao().queryBuilder();
                enumeratorQueryBuilder.where(EnumeratorDao.Properties.GlobalId.eq(enumeratorGlobalId));
                // Throws if no enumerator, or more than one, has this global id, which rolls back
                // the whole save.
                Enumerator enumerator = enumeratorQueryBuilder.uniqueOrThrow();

                QueryBuilder<Item> itemQueryBuilder = daoSession.getItemDao().queryBuilder();
                // An item matches by trip, day date, expense type and the TRIP_EXPENSE type.
                itemQueryBuilder.where(ItemDao.Properties.TripId.eq(trip.getId()), ItemDao.Properties.Date.eq(tripDay.getDate()), ItemDao.Properties.ExpenseTypeId.eq(enumerator.getId()), ItemDao.Properties.Type.eq(Item.Type.TRIP_EXPENSE.id));
                return itemQueryBuilder.unique();
            }

            private void createFlatItem(TripDay tripDay, String enumeratorGlobalId, Enumerator tariff, boolean disabled) {
                QueryBuilder<Enumerator> enumeratorQueryBuilder = daoSession.getEnumeratorDao().queryBuilder();
                enumeratorQueryBuilder.where(EnumeratorDao.Properties.GlobalId.eq(enumeratorGlobalId));
                Enumerator enumerator = enumeratorQueryBuilder.uniqueOrThrow();

                // The new item belongs to the trip's account and is marked flat and CREATED, with
                // a fresh remote id.
                Item item = new Item();
                item.setAccount(trip.getAccount());
                item.setExpenseType(enumerator);
                item.setDate(tripDay.getDate());
                item.setDisabled(disabled);
                item.setFlat(true);
                item.setRemoteId(uuidGenerator.generate());
                item.setStatusEnum(Item.Status.CREATED);

                // Falls back to the trip's default tariff when the day has none for this expense
                // type.
                item.setTariff(tariff == null ? trip.getDefaultTariff() : tariff);
                item.setTrip(trip);
                item.setTypeEnum(Item.Type.TRIP_EXPENSE);
                daoSession.getItemDao().insert(item);
            }

        });

    }

    /**
     * Collects all problems at once rather than stopping at the first, except when the account is
     * missing.
     */
    public List<SchemaViolation> validate(final Context context, Trip trip) {
        List<SchemaViolation> violations = new ArrayList<SchemaViolation>();
        AbaCliKAccount account = trip.getAccount();
        // Without an account the later checks cannot run, so a single violation is returned at
        // once.
        if (account == null) {
            SchemaViolation violation = new SchemaViolation();
            violation.nonLocalizedMessage(context.getString(R.string.validation_error_require_account));
            violations.add(violation);
            return violations;
        }

        // Accounts that cannot sync trips up get an empty list, so none of the link checks below
        // apply to them.
        if (!accountManager.canSyncTripsUp(account)) {
            return violations;
        }

        Enumerator defaultProject = trip.getDefaultProject();
        // An enumerator without a remote id must resolve to a linked one for this account;
        // otherwise a violation naming its label is added.
        if (Strings.emptyToNull(defaultProject.getRemoteId()) == null) {
            if (enumeratorHelper.resolveLink(defaultProject, account) == null) {
                SchemaViolation violation = new SchemaViolation();
                violation.nonLocalizedMessage(context.getString(R.string.validation_x_is_not_linked, defaultProject.getLabel()));
                violations.add(violation);
            }
        }

        // The tariff is checked only when the account has this server feature, with false as the
        // default.
        if (accountManager.getFeature(account, ServerFeature.ProjSupportTripTariff, false)) {
            Enumerator defaultTariff = trip.getDefaultTariff();
            if (Strings.emptyToNull(defaultTariff.getRemoteId()) == null) {
                if (enumeratorHelper.resolveLink(defaultTariff, account) == null) {
                    SchemaViolation violation = new SchemaViolation();
                    violation.nonLocalizedMessage(context.getString(R.string.validation_x_is_not_linked, defaultTariff.getLabel()));
                    violations.add(violation);
                }
            }
        }

        // For example, when both the default project and the destination country are unlinked, two
        // violations come back.
        Enumerator destinationCountry = trip.getDestinationCountry();
        if (Strings.emptyToNull(destinationCountry.getRemoteId()) == null) {
            if (enumeratorHelper.resolveLink(destinationCountry, account) == null) {
                SchemaViolation violation = new SchemaViolation();
                violation.nonLocalizedMessage(context.getString(R.string.validation_x_is_not_linked, destinationCountry.getLabel()));
                violations.add(violation);
            }
        }

        return violations;
    }

    public List<String> getLastErrors(Context context, Trip trip) {
        // Delegates to the shared API helper, passing this manager along with the trip.
        ApiHelper clikApiHelper = ApiHelper.getInstance();
        return clikApiHelper.getLastErrors(context, trip, this);
    }
}
