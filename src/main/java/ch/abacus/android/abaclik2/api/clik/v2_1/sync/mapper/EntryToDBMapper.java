/*
 * Converts objects from the sync API model into local database objects: entries become Items,
 * trips become a Trip plus a list of TripDays, locations become GeoObjects, and nested constraint
 * violations become a flat list of SchemaViolations. createItem branches on the entry type, parses
 * RFC 3339 date strings and resolves remote ids to Enumerator rows through the ItemManager passed
 * in by the caller. A location or attachment that is absent on the remote object becomes null in
 * place of an empty object. Remote statuses and types with no case here cause an
 * IllegalArgumentException.
 */
package ch.abacus.android.abaclik2.api.clik.v2_1.sync.mapper;

import ch.abacus.android.abaclik2.data.AbaCliKAccount;
import ch.abacus.android.abaclik2.data.Attachment;
import ch.abacus.android.abaclik2.data.DaoSession;
import ch.abacus.android.abaclik2.data.Enumerator;
import ch.abacus.android.abaclik2.data.GeoObject;
import ch.abacus.android.abaclik2.data.Item;
import ch.abacus.android.abaclik2.data.Trip;
import ch.abacus.android.abaclik2.data.TripDay;
import ch.abacus.android.abaclik2.geo.mapping.GeoObjectMapper;
import ch.abacus.android.abaclik2.manager.AbaCliKAccountManager;
import ch.abacus.android.abaclik2.manager.ItemManager;
import ch.abacus.android.abaclik2.manager.TripManager;
import ch.abacus.android.abaclik2.persistence.Convert;
import ch.abacus.android.abaclik2.util.RFC3339Converter;
import ch.abacus.android.abaclik2.util.TripDateUtils;
import ch.abacus.android.abainbox.util.ServerFeature;
import ch.abacus.android.data.Unit;
import ch.abacus.android.lib.util.StringUtils;
import ch.abacus.api.gen.clik.v2_1.client.retrofit2.model.Activity;
import ch.abacus.api.gen.clik.v2_1.client.retrofit2.model.Address;
import ch.abacus.api.gen.clik.v2_1.client.retrofit2.model.ConstraintViolation;
import ch.abacus.api.gen.clik.v2_1.client.retrofit2.model.Entry;
import ch.abacus.api.gen.clik.v2_1.client.retrofit2.model.EntryCollectionStatus;
import ch.abacus.api.gen.clik.v2_1.client.retrofit2.model.EntryCollectionType;
import ch.abacus.api.gen.clik.v2_1.client.retrofit2.model.EntryStatus;
import ch.abacus.api.gen.clik.v2_1.client.retrofit2.model.EntryType;
import ch.abacus.api.gen.clik.v2_1.client.retrofit2.model.Expense;
import ch.abacus.api.gen.clik.v2_1.client.retrofit2.model.FormattedString;
import ch.abacus.api.gen.clik.v2_1.client.retrofit2.model.Location;
import ch.abacus.api.gen.clik.v2_1.client.retrofit2.model.TripEntertainment;
import ch.abacus.api.gen.clik.v2_1.client.retrofit2.model.TripExpense;

import com.google.common.base.Function;
import com.google.common.collect.Lists;
import com.google.gson.Gson;

import io.zerocopy.json.validator.SchemaViolation;

import java.math.BigDecimal;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Stack;

import javax.inject.Inject;

/**
 * Dependencies come through field injection, so a mapper made directly with new has a null session
 * until something injects its fields.
 */
public class EntryToDBMapper {
    /**
     * Set on every Item that createItem builds, so the new entity has a session before its
     * attachments list is read and filled.
     */
    @Inject
    protected DaoSession daoSession;

    @Inject
    protected Gson gson;

    /**
     * Fills the fields shared by all entry types (account, remote id, status, validation errors),
     * then copies the fields of the concrete subtype selected by entry.getType(). A null type or
     * status makes the switch throw a NullPointerException, and a type other than the three
     * handled here throws IllegalArgumentException.
     */
    public Item createItem(ItemManager itemManager, AbaCliKAccount account, Entry entry) {
        Item dbItem = new Item();
        dbItem.__setDaoSession(daoSession);
        dbItem.setAccountId(account.getId());
        dbItem.setRemoteId(entry.getId());

        dbItem.setStatusEnum(getItemStatus(entry.getStatus()));

        itemManager.setValidationError(dbItem, toValidationErrors(entry.getValidationError()));

        switch (entry.getType()) {
            case ACTIVITY:
                // The cast depends on the declared type matching the runtime class of the entry.
                Activity entryActivity = (Activity) entry;

                dbItem.setTypeEnum(Item.Type.ACTIVITY);
                // With both start and end given, the quantity is the difference in milliseconds,
                // with the H unit code. For example, start 08:00 and end 09:30 store 5,400,000 as
                // the quantity.
                if (entryActivity.getStart() != null && entryActivity.getEnd() != null) {
                    Date start = RFC3339Converter.parse(entryActivity.getStart());
                    Date end = RFC3339Converter.parse(entryActivity.getEnd());
                    dbItem.setDate(start);
                    dbItem.setQuantity(end.getTime() - start.getTime());
                    dbItem.setQuantityUnitCode(Unit.Type.H.code);
                } else {
                    // Without a time span the date is optional, and a missing unit falls back to
                    // the H code before convertUnit maps it to a local Unit.
                    dbItem.setDate(entryActivity.getDate() != null ? RFC3339Converter.parse(entryActivity.getDate()) : null);
                    ch.abacus.api.gen.clik.v2_1.client.retrofit2.model.Unit unit = entryActivity.getUnit();
                    if (unit == null) {
                        unit = new ch.abacus.api.gen.clik.v2_1.client.retrofit2.model.Unit().code(ch.abacus.api.gen.clik.v2_1.client.retrofit2.model.Unit.CodeEnum.H);
                    }
                    itemManager.setQuantity(dbItem, entryActivity.getQuantity(), convertUnit(unit));
                }
                // Remote ids are passed straight to the lookup, including null ones, so null
                // handling rests with ItemManager.getEnumeratorByRemoteId.
                dbItem.setProject(getEnumerator(itemManager, account, Enumerator.Type.PROJECT, entryActivity.getProject()));
                dbItem.setWorkPackage(getEnumerator(itemManager, account, Enumerator.Type.WORK_PACKAGE, entryActivity.getWorkPackage()));
                dbItem.setActivityType(getEnumerator(itemManager, account, Enumerator.Type.ACTIVITY_TYPE, entryActivity.getActivityType()));

                dbItem.setComment(entryActivity.getComment());
                dbItem.setInternalText(entryActivity.getInternalComment());
                dbItem.setExternalText(entryActivity.getExternalComment());

                dbItem.setLocation(createGeoObject(entryActivity.getLocation()));
                // Converted attachments are added to the item's existing attachment list, not put
                // in its place.
                List<Attachment> attachments = createAttachments(entryActivity.getAttachments());
                if (attachments != null) {
                    dbItem.getAttachments().addAll(attachments);
                }
                break;
            case TRIP_EXPENSE:
                TripExpense entryTripExpense = (TripExpense) entry;

                ch.abacus.api.gen.clik.v2_1.client.retrofit2.model.Unit unit = entryTripExpense.getUnit();
                // The unit code is the remote code when there is one, and otherwise the CURRENCY
                // code; the amount branch below sets CURRENCY again.
                dbItem.setQuantityUnitCode(unit == null || unit.getCode() == null ? Unit.Type.CURRENCY.code : entryTripExpense.getUnit().getCode().getValue());
                dbItem.setTypeEnum(Item.Type.TRIP_EXPENSE);
                dbItem.setDate(entryTripExpense.getDate() != null ? RFC3339Converter.parse(entryTripExpense.getDate()) : null);
                // If a unit is present, only the quantity is stored, with that unit (a piece unit
                // when it has no code). If no unit is present, amount and currency are stored and
                // the unit code is CURRENCY.
                if (entryTripExpense.getUnit() != null) {
                    itemManager.setQuantity(dbItem, entryTripExpense.getQuantity(), unit.getCode() != null ? convertUnit(unit) : new Unit(Unit.Type._1, "pc"));
                } else {
                    // The decimal amount is stored in the unscaled form that
                    // Convert.MONEY_AMOUNT_CONVERTER defines, together with the remote currency.
                    dbItem.setAmount(Convert.getUnscaledValue(Convert.MONEY_AMOUNT_CONVERTER, entryTripExpense.getAmount()));
                    dbItem.setCurrency(entryTripExpense.getCurrency());
                    dbItem.setQuantityUnitCode(Unit.Type.CURRENCY.code);
                }
                dbItem.setProject(getEnumerator(itemManager, account, Enumerator.Type.PROJECT, entryTripExpense.getProject()));
                dbItem.setWorkPackage(getEnumerator(itemManager, account, Enumerator.Type.WORK_PACKAGE, entryTripExpense.getWorkPackage()));
                // Trip expenses look their type up as TRIP_EXPENSE_TYPE, while plain expenses use
                // EXPENSE_TYPE. Trip expenses copy no internal or external comment.
                dbItem.setExpenseType(getEnumerator(itemManager, account, Enumerator.Type.TRIP_EXPENSE_TYPE, entryTripExpense.getExpenseType()));
                dbItem.setComment(entryTripExpense.getComment());

                dbItem.setLocation(createGeoObject(entryTripExpense.getLocation()));

                // here can come bewirtungAttendee / bewirtungOccasion
                TripEntertainment entertainment = entryTripExpense.getEntertainment();
                // Entertainment details are optional. When present, attendees and occasion go to
                // the bewirtung attendee and reason fields.
                if (entertainment != null) {
                    dbItem.setBewirtungAttendee(entertainment.getAttendees());
                    dbItem.setBewirtungReason(entertainment.getOccasion());
                }

                List<Attachment> entertainmentAttachments = createAttachments(entryTripExpense.getAttachments());
                if (entertainmentAttachments != null) {
                    dbItem.getAttachments().addAll(entertainmentAttachments);
                }
                break;
            case EXPENSE:
                // Uses the same unit or amount rule as the trip-expense branch, and also copies
                // the internal and external comments.
                Expense entryExpense = (Expense) entry;

                ch.abacus.api.gen.clik.v2_1.client.retrofit2.model.Unit expUnit = entryExpense.getUnit();
                dbItem.setQuantityUnitCode(expUnit == null || expUnit.getCode() == null ? Unit.Type.CURRENCY.code : entryExpense.getUnit().getCode().getValue());

                dbItem.setTypeEnum(Item.Type.EXPENSE);
                dbItem.setDate(entryExpense.getDate() != null ? RFC3339Converter.parse(entryExpense.getDate()) : null);
                if (entryExpense.getUnit() != null) {
                    itemManager.setQuantity(dbItem, entryExpense.getQuantity(), expUnit.getCode() != null ? convertUnit(expUnit) : new Unit(Unit.Type._1, "pc"));
                } else {
                    dbItem.setAmount(Convert.getUnscaledValue(Convert.MONEY_AMOUNT_CONVERTER, entryExpense.getAmount()));
                    dbItem.setCurrency(entryExpense.getCurrency());
                    dbItem.setQuantityUnitCode(Unit.Type.CURRENCY.code);
                }
                dbItem.setProject(getEnumerator(itemManager, account, Enumerator.Type.PROJECT, entryExpense.getProject()));
                dbItem.setWorkPackage(getEnumerator(itemManager, account, Enumerator.Type.WORK_PACKAGE, entryExpense.getWorkPackage()));
                dbItem.setExpenseType(getEnumerator(itemManager, account, Enumerator.Type.EXPENSE_TYPE, entryExpense.getExpenseType()));
                dbItem.setComment(entryExpense.getComment());
                dbItem.setInternalText(entryExpense.getInternalComment());
                dbItem.setExternalText(entryExpense.getExternalComment());

                dbItem.setLocation(createGeoObject(entryExpense.getLocation()));
                List<Attachment> expAttachments = createAttachments(entryExpense.getAttachments());
                if (expAttachments != null) {
                    dbItem.getAttachments().addAll(expAttachments);
                }
                break;
            default:
                throw new IllegalArgumentException("unsupported type: " + entry.getType());
        }

        return dbItem;
    }

    /**
     * Returns null for a null list. Lists.transform returns a view that converts lazily, so each
     * read of an element builds a new Attachment; adding the result to the item's list is what
     * fixes the converted objects. Only the remote id and the URI (as upload URL) are carried
     * over.
     */
    private List<Attachment> createAttachments(List<ch.abacus.api.gen.clik.v2_1.client.retrofit2.model.Attachment> inAttachments) {
        if (inAttachments == null) {
            return null;
        }
        return Lists.transform(inAttachments, new Function<ch.abacus.api.gen.clik.v2_1.client.retrofit2.model.Attachment, Attachment>() {
            @Override
            public Attachment apply(ch.abacus.api.gen.clik.v2_1.client.retrofit2.model.Attachment attachment) {
                Attachment dbAttachment = new Attachment();
                dbAttachment.setRemoteId(attachment.getId());
                dbAttachment.setUploadUrl(attachment.getUri());
                return dbAttachment;
            }
        });
    }

    /**
     * Coordinates are converted from BigDecimal to Double, and a null coordinate stays null. When
     * an address is present its name replaces the location name set first: a location named
     * "Office" whose address name is "HQ" ends up with the name "HQ".
     */
    public GeoObject createGeoObject(Location inLocation) {
        if (inLocation == null) {
            return null;
        }
        GeoObject dbGeoObject = new GeoObject();
        dbGeoObject.setLatitude(toDouble(inLocation.getLatitude()));
        dbGeoObject.setLongitude(toDouble(inLocation.getLongitude()));
        dbGeoObject.setName(inLocation.getName());
        dbGeoObject.setPremise(inLocation.getPremise());
        dbGeoObject.setSubpremise(inLocation.getSubpremise());

        Address clikAddress = inLocation.getAddress();
        if (clikAddress != null) {
            dbGeoObject.setName(clikAddress.getName());
            dbGeoObject.setFirstname(clikAddress.getFirstname());
            dbGeoObject.setSurname(clikAddress.getLastname());
            dbGeoObject.setStreet(clikAddress.getStreet());
            dbGeoObject.setCrossStreet(clikAddress.getCrossStreet());
            dbGeoObject.setHouseNumber(clikAddress.getHouseNumber());
            dbGeoObject.setDistrict(clikAddress.getDistrict());
            dbGeoObject.setPostcode(clikAddress.getPostcode());
            dbGeoObject.setCity(clikAddress.getCity());
            dbGeoObject.setState(clikAddress.getState());
            dbGeoObject.setCountry(clikAddress.getCountry());
            dbGeoObject.setCountryCode(clikAddress.getCountryCode());
        }
        return dbGeoObject;
    }

    /**
     * Maps each collection status to the trip status of the same name. A null status makes the
     * switch throw a NullPointerException.
     */
    private Trip.Status convertStatus(EntryCollectionStatus clikStatus) {
        switch (clikStatus) {
            case NONE:
                return Trip.Status.NONE;
            case APPROVAL_PENDING:
                return Trip.Status.APPROVAL_PENDING;
            case APPROVED:
                return Trip.Status.APPROVED;
            case REJECTED:
                return Trip.Status.REJECTED;
            case CLOSING:
                return Trip.Status.CLOSING;
            case CLOSED:
                return Trip.Status.CLOSED;
            case FAILED:
                return Trip.Status.FAILED;
            default:
                throw new IllegalArgumentException("Unimplemented status: " + clikStatus.toString());
        }
    }

    /**
     * Accepts only collections of type TRIP. The trip comment becomes the trip name, and the start
     * and end strings are parsed as RFC 3339 dates. A destination is required: the location must
     * give a non-blank text through GeoObjectMapper, otherwise an IllegalArgumentException is
     * thrown. Country, tariff, project and work package become Enumerator lookups, and
     * tariff-support flags come from the account's server features, which default to false.
     */
    public Trip createTrip(ItemManager itemManager, TripManager tripManager, AbaCliKAccountManager accountManager, AbaCliKAccount account, ch.abacus.api.gen.clik.v2_1.client.retrofit2.model.Trip trip) {
        if (trip.getType() != EntryCollectionType.TRIP) {
            throw new IllegalArgumentException("invalid type: " + trip.getType());
        }
        Trip dbTrip = new Trip();
        dbTrip.setRemoteId(trip.getId());
        dbTrip.setName(trip.getComment());
        dbTrip.setAccount(account);
        dbTrip.setStatusEnum(convertStatus(trip.getStatus()));
        dbTrip.setDateFrom(RFC3339Converter.parse(trip.getStart()));
        dbTrip.setDateTo(RFC3339Converter.parse(trip.getEnd()));

        GeoObject geoObject = createGeoObject(trip.getLocation());
        String destination = geoObject != null ? GeoObjectMapper.toString(geoObject) : null;
        if (StringUtils.isNullOrBlank(destination)) {
            throw new IllegalArgumentException("trip destination information is absent or insufficient");
        }
        dbTrip.setDestinationLocality(destination != null ? destination : "");
        // The destination country is found by the address's country code, used as an enumerator
        // remote id of type COUNTRY.
        dbTrip.setDestinationCountry(itemManager.getEnumeratorByRemoteId(account, Enumerator.Type.COUNTRY, geoObject.getCountryCode()));
        dbTrip.setDestinationZipCode(geoObject.getPostcode());

        // Each optional default is looked up only when its id is present and is null otherwise.
        dbTrip.setDefaultTariff(trip.getAllowanceId() != null ? itemManager.getEnumeratorByRemoteId(account, Enumerator.Type.TARIFF, trip.getAllowanceId()) : null);
        dbTrip.setDefaultProject(trip.getProject() != null ? itemManager.getEnumeratorByRemoteId(account, Enumerator.Type.PROJECT, trip.getProject()) : null);
        dbTrip.setDefaultWorkPackage(trip.getWorkPackage() != null ? itemManager.getEnumeratorByRemoteId(account, Enumerator.Type.WORK_PACKAGE, trip.getWorkPackage()) : null);

        tripManager.setValidationError(dbTrip, toValidationErrors(trip.getValidationError()));

        dbTrip.setSupportTariff(accountManager.getFeature(account, ServerFeature.ProjSupportTripTariff, false));
        dbTrip.setSupportTariffPerMeal(accountManager.getFeature(account, ServerFeature.ProjSupportTripTariffPerMeal, false));

        return dbTrip;
    }

    /**
     * Returns null when the trip has no day list. Otherwise it returns one TripDay per remote day,
     * in the same order. The days are built apart from createTrip, so the caller must link them to
     * the trip.
     */
    public List<TripDay> createTripDays(ItemManager itemManager, AbaCliKAccount account, ch.abacus.api.gen.clik.v2_1.client.retrofit2.model.Trip trip) {
        if (trip.getTripDays() == null) {
            return null;
        }
        List<TripDay> tripDays = new ArrayList<>();
        for (ch.abacus.api.gen.clik.v2_1.client.retrofit2.model.TripDay tripDay : trip.getTripDays()) {
            tripDays.add(createTripDay(itemManager, account, tripDay));
        }
        return tripDays;
    }

    /**
     * A date that does not match yyyy-MM-dd is printed as a stack trace and left unset on the day,
     * and the rest of the mapping still runs. Each meal and lodging tariff is looked up only when
     * its id is present, and the four deduction flags are copied unchanged.
     */
    private TripDay createTripDay(ItemManager itemManager, AbaCliKAccount account, ch.abacus.api.gen.clik.v2_1.client.retrofit2.model.TripDay tripDay) {
        TripDay dbTripDay = new TripDay();
        try {
            Date date = TripDateUtils.getDateFormat("yyyy-MM-dd").parse(tripDay.getDate());
            dbTripDay.setDate(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        dbTripDay.setBreakfastTariff(tripDay.getBreakfastAllowanceId() != null ? itemManager.getEnumeratorByRemoteId(account, Enumerator.Type.TARIFF, tripDay.getBreakfastAllowanceId()) : null);
        dbTripDay.setLunchTariff(tripDay.getLunchAllowanceId() != null ? itemManager.getEnumeratorByRemoteId(account, Enumerator.Type.TARIFF, tripDay.getLunchAllowanceId()) : null);
        dbTripDay.setDinnerTariff(tripDay.getDinnerAllowanceId() != null ? itemManager.getEnumeratorByRemoteId(account, Enumerator.Type.TARIFF, tripDay.getDinnerAllowanceId()) : null);
        dbTripDay.setLodgingTariff(tripDay.getLodgingAllowanceId() != null ? itemManager.getEnumeratorByRemoteId(account, Enumerator.Type.TARIFF, tripDay.getLodgingAllowanceId()) : null);

        dbTripDay.setBreakfastDeduction(tripDay.isBreakfastDeduction());
        dbTripDay.setLunchDeduction(tripDay.isLunchDeduction());
        dbTripDay.setDinnerDeduction(tripDay.isDinnerDeduction());
        dbTripDay.setLodgingDeduction(tripDay.isLodgingDeduction());
        return dbTripDay;
    }

    /**
     * A missing value gives null rather than zero, so the GeoObject can tell an absent coordinate
     * from 0.0.
     */
    private Double toDouble(BigDecimal incubus) {
        return incubus != null ? incubus.doubleValue() : null;
    }

    /**
     * Unlike the guarded lookups in createTrip, this passes a null remote id on to the
     * ItemManager.
     */
    private Enumerator getEnumerator(ItemManager itemManager, AbaCliKAccount account, Enumerator.Type type, String remoteId) {
        return itemManager.getEnumeratorByRemoteId(account, type, remoteId);
    }

    private static final String TAG = EntryToDBMapper.class.getName();

    /**
     * Scans Unit.Type values in declaration order and returns a new Unit for the first type whose
     * non-null code equals the remote code, named with the remote descriptive name. A non-null
     * unit must have a non-null code, and a code that matches no type throws
     * IllegalArgumentException. A null unit returns null.
     */
    private Unit convertUnit(ch.abacus.api.gen.clik.v2_1.client.retrofit2.model.Unit unit) {
        if (unit == null) {
            return null;
        }

        for (Unit.Type type : Unit.Type.values()) {
            if (type.code != null) {
                if (type.code.equals(unit.getCode().getValue())) {
                    Unit dbUnit = new Unit();
                    dbUnit.setType(type);
                    dbUnit.setName(unit.getDescriptiveName());
                    return dbUnit;
                }
            }
        }

        throw new IllegalArgumentException();
    }

    /**
     * Maps remote entry statuses to local item statuses. For example, SYNCHRONIZING becomes
     * FLAGGED and DRAFT becomes CREATED. A status with no case falls out of the switch into the
     * exception, and a null status makes the switch throw a NullPointerException.
     */
    public ch.abacus.android.abaclik2.data.Item.Status getItemStatus(EntryStatus entryStatus) {
        switch (entryStatus) {
            case DRAFT:
                return Item.Status.CREATED;
            case SYNCHRONIZING:
                return Item.Status.FLAGGED;
            case PROCESSING:
                return Item.Status.REMOTE_PROCESSING;
            case FAILED:
                return Item.Status.REMOTE_FAILED;
            case PROCESSED:
                return Item.Status.REMOTE_PROCESSED;
        }
        throw new IllegalArgumentException("Unimplemented status: " + entryStatus);
    }

    /**
     * Flattens a tree of violations depth-first, a parent before its children, into a new list. A
     * null violation gives an empty list, not null.
     */
    public Collection<SchemaViolation> toValidationErrors(ConstraintViolation clikViolation) {
        List<SchemaViolation> concernSheets = new ArrayList<>();
        toValidationErrors(concernSheets, new Stack<String>(), clikViolation);
        return concernSheets;
    }

    /**
     * The property path stack is shared across the whole walk. Each node pushes its property
     * before visiting its children and pops it afterwards, so siblings do not see each other's
     * segments. For example, a violation on "trip" with a child on "date" that has a message
     * records the path [trip, date] for that child.
     */
    private void toValidationErrors(List<SchemaViolation> target, Stack<String> propertyPath, ConstraintViolation clikViolation) {
        if (clikViolation == null) return;

        boolean pushed = clikViolation.getProperty() != null;
        if (pushed) {
            propertyPath.push(clikViolation.getProperty().toString());
        }

        FormattedString message = clikViolation.getMessage();
        // A violation with no message or an empty format string adds no entry, but its children
        // are still visited below.
        if (message != null && message.getDefaultFormatString() != null && !message.getDefaultFormatString().isEmpty()) {
            StringBuilder messageBuilder = new StringBuilder();
            if (message.getFormatStringArgs() != null && !message.getFormatStringArgs().isEmpty()) {
                // Arguments are filled into the default format string with String.format. For
                // example, "%s is too long" with the argument "name" gives "name is too long".
                messageBuilder.append(String.format(message.getDefaultFormatString(), message.getFormatStringArgs().toArray()));
            } else {
                messageBuilder.append(message.getDefaultFormatString());
            }

            SchemaViolation errorSchemaViolation = new SchemaViolation();
            errorSchemaViolation.propertyPath(propertyPath);
            errorSchemaViolation.nonLocalizedMessage(messageBuilder.toString());
            target.add(errorSchemaViolation);
        }
        if (clikViolation.getViolations() != null) {
            for (ConstraintViolation subViolation : clikViolation.getViolations()) {
                toValidationErrors(target, propertyPath, subViolation);
            }
        }

        // The pop matches the push above, so the stack is back in its entry state when a sibling
        // or the caller continues.
        if (pushed) {
            propertyPath.pop();
        }
    }

    /**
     * Maps the three supported entry types to the item types of the same name. Any other type
     * falls out of the switch into the exception, and a null type throws a NullPointerException.
     */
    public Item.Type convertType(EntryType clikType) {
        switch (clikType) {
            case ACTIVITY:
                return Item.Type.ACTIVITY;
            case EXPENSE:
                return Item.Type.EXPENSE;
            case TRIP_EXPENSE:
                return Item.Type.TRIP_EXPENSE;
        }

        throw new IllegalArgumentException("unimplemented/unsupported type: " + clikType);
    }
}
