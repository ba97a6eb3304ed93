/*
 * Turns locally stored items and trips into the request models of the v2.1 API. createEntry
 * branches on the item type to build an Expense, TripExpense or Activity. It sets the fields these
 * share, copies the item properties into user fields and, for signed uploads, refuses items with a
 * running timer. Enumerator references are resolved through ItemManager and reduced to remote ids,
 * while private helpers build the location and attachment lists. createEntryCollection builds a
 * Trip model with one day model per stored trip day. dbToEnumeratorMapper must be injected before
 * activity items are mapped.
 */
package ch.abacus.android.abaclik2.api.clik.v2_1.sync.mapper;

import ch.abacus.android.abaclik2.data.AbaCliKAccount;
import ch.abacus.android.abaclik2.data.Attachment;
import ch.abacus.android.abaclik2.data.DaoSession;
import ch.abacus.android.abaclik2.data.GeoObject;
import ch.abacus.android.abaclik2.data.Item;
import ch.abacus.android.abaclik2.data.ItemProperty;
import ch.abacus.android.abaclik2.data.Trip;
import ch.abacus.android.abaclik2.data.TripDay;
import ch.abacus.android.abaclik2.manager.ItemManager;
import ch.abacus.android.abaclik2.manager.TripDayManager;
import ch.abacus.android.abaclik2.manager.TripManager;
import ch.abacus.android.abaclik2.persistence.Convert;
import ch.abacus.android.abaclik2.util.RFC3339Converter;
import ch.abacus.android.abaclik2.util.TripDateUtils;
import ch.abacus.android.data.Unit;
import ch.abacus.android.lib.util.StringUtils;
import ch.abacus.api.gen.clik.v2_1.client.retrofit2.model.Activity;
import ch.abacus.api.gen.clik.v2_1.client.retrofit2.model.ActivityType;
import ch.abacus.api.gen.clik.v2_1.client.retrofit2.model.Address;
import ch.abacus.api.gen.clik.v2_1.client.retrofit2.model.Entry;
import ch.abacus.api.gen.clik.v2_1.client.retrofit2.model.EntryCollectionStatus;
import ch.abacus.api.gen.clik.v2_1.client.retrofit2.model.EntryCollectionType;
import ch.abacus.api.gen.clik.v2_1.client.retrofit2.model.EntryStatus;
import ch.abacus.api.gen.clik.v2_1.client.retrofit2.model.EntryType;
import ch.abacus.api.gen.clik.v2_1.client.retrofit2.model.Enumerator;
import ch.abacus.api.gen.clik.v2_1.client.retrofit2.model.Expense;
import ch.abacus.api.gen.clik.v2_1.client.retrofit2.model.InputFormat;
import ch.abacus.api.gen.clik.v2_1.client.retrofit2.model.Location;
import ch.abacus.api.gen.clik.v2_1.client.retrofit2.model.TripEntertainment;
import ch.abacus.api.gen.clik.v2_1.client.retrofit2.model.TripExpense;
import ch.abacus.api.impl.clik.v2_1.ApiConstants;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.EnumSet;
import java.util.List;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.inject.Inject;

public class DBToEntryMapper {

    /**
     * Attachment types that are sent for a signed entry. REGULAR_ATTACHMENTS lists the types sent
     * otherwise, so an item's attachments are never all sent at once.
     */
    private static final EnumSet<Attachment.Type> SIGNED_ATTACHMENTS = EnumSet.of(Attachment.Type.SIGNED_PDF);
    private static final EnumSet<Attachment.Type> REGULAR_ATTACHMENTS = EnumSet.of(Attachment.Type.GENERIC);
    @Inject
    protected DaoSession daoSession;

    @Inject
    protected DBToEnumeratorMapper dbToEnumeratorMapper;


    /**
     * Passing null for the property list makes createEntry read the properties from the item
     * itself.
     */
    public Entry createEntry(ItemManager itemManager, Item item, boolean signed) {
        return createEntry(itemManager, item, null, signed);
    }

    /**
     * Fails fast rather than sending a partial entry. IllegalArgumentException is thrown for an
     * unsupported type, a trip without a remote id, an activity without a usable unit or an
     * unmapped unit. RuntimeException is thrown for a property without a declaration or
     * declaration id, and IllegalStateException for a signed item whose timer is active.
     */
    public Entry createEntry(ItemManager itemManager, Item item, List<ItemProperty> itemPropertyList, boolean signed) {
        Entry entry;
        Date date = item.getDate();
        // This method never sets the flag itself. It is passed to ItemManager's quantity calls and
        // read only once, at the end, for the signed check.
        AtomicBoolean activeTimer = new AtomicBoolean();
        switch (item.getTypeEnum()) {
            case EXPENSE: {
                Expense expense = new Expense();
                entry = expense;
                expense
                        .date(date != null ? RFC3339Converter.format(date, false) : null)
                        .comment(item.getComment())
                        .internalComment(item.getInternalText())
                        .externalComment(item.getExternalText())
                        .creditCard(getEnumeratorId(itemManager, item.getAccount(), item.getPaymentMedium()))
                        .project(getEnumeratorId(itemManager, item.getAccount(), item.getProject()))
                        .workPackage(getEnumeratorId(itemManager, item.getAccount(), item.getWorkPackage()))
                        .expenseType(getEnumeratorId(itemManager, item.getAccount(), item.getExpenseType()))
                        .location(createLocation(item))
                        .attachments(createAttachments(item, signed));
                // Without an expense type no unit is sent. convertUnit also yields null for
                // currency units.
                if (item.getExpenseType() != null) {
                    expense.unit(convertUnit(itemManager.getUnit(item.getExpenseType())));
                }
                // An item that belongs to a trip is linked through the trip's remote id, so the
                // trip must already exist on the server.
                if (item.getTrip() != null) {
                    if (item.getTrip().getRemoteId() != null) {
                        entry.collectionId(item.getTrip().getRemoteId());
                    } else {
                        throw new IllegalArgumentException("trip does not have a remote id");
                    }
                }
                // Currency-unit items send a scaled money amount and a currency. Any other unit
                // sends a quantity computed by ItemManager instead, and that call may mark the
                // active timer.
                if (Unit.Type.CURRENCY.code.equals(item.getQuantityUnitCode())) {
                    expense
                            .amount(Convert.getScaledValue(Convert.MONEY_AMOUNT_CONVERTER, item.getAmount()))
                            .currency(item.getCurrency());
                } else {
                    BigDecimal quantity = itemManager.getQuantity(item, activeTimer);
                    expense.quantity(quantity);
                }
                break;
            }
            case TRIP_EXPENSE: {
                // Same mapping as EXPENSE, except that there are no internal or external comments
                // and an optional entertainment block is added.
                TripExpense tripExpense = new TripExpense();
                entry = tripExpense;
                tripExpense
                        .date(date != null ? RFC3339Converter.format(date, false) : null)
                        .comment(item.getComment())
                        .creditCard(getEnumeratorId(itemManager, item.getAccount(), item.getPaymentMedium()))
                        .project(getEnumeratorId(itemManager, item.getAccount(), item.getProject()))
                        .workPackage(getEnumeratorId(itemManager, item.getAccount(), item.getWorkPackage()))
                        .expenseType(getEnumeratorId(itemManager, item.getAccount(), item.getExpenseType()))
                        .location(createLocation(item))
                        .attachments(createAttachments(item, signed));
                if (item.getExpenseType() != null) {
                    tripExpense.unit(convertUnit(itemManager.getUnit(item.getExpenseType())));
                }
                if (item.getTrip() != null) {
                    if (item.getTrip().getRemoteId() != null) {
                        entry.collectionId(item.getTrip().getRemoteId());
                    } else {
                        throw new IllegalArgumentException("trip does not have a remote id");
                    }
                }
                if (Unit.Type.CURRENCY.code.equals(item.getQuantityUnitCode())) {
                    tripExpense
                            .amount(Convert.getScaledValue(Convert.MONEY_AMOUNT_CONVERTER, item.getAmount()))
                            .currency(item.getCurrency());
                } else {
                    BigDecimal quantity = itemManager.getQuantity(item, activeTimer);
                    tripExpense.quantity(quantity);
                }
                //Set bewirtung information if present
                if (item.getBewirtungReason() != null && item.getBewirtungAttendee() != null) {
                    // The entertainment block is only built when both reason and attendees are
                    // present. One of them alone is dropped.
                    TripEntertainment tripEntertainment = new TripEntertainment();
                    tripEntertainment.setOccasion(item.getBewirtungReason());
                    tripEntertainment.setAttendees(item.getBewirtungAttendee());
                    tripExpense.entertainment(tripEntertainment);
                }
                break;
            }
            case ACTIVITY: {
                Activity activity = new Activity();
                entry = activity;
                // The local activity type is mapped to its API enumerator to learn its input
                // format. Only an ActivityType carries one; any other result gives null, which
                // counts as non-scalar below.
                Enumerator enumerator = dbToEnumeratorMapper.toEnumerator(item.getActivityType());
                InputFormat inputFormat = enumerator instanceof ActivityType ? ((ActivityType) enumerator).getInputFormat() : null;
                ch.abacus.api.gen.clik.v2_1.client.retrofit2.model.Unit apiUnit = convertUnit(itemManager.getCurrentUnit(item));
                // A null unit, which includes a currency unit, cannot describe an activity, so the
                // item is rejected.
                if (apiUnit == null) {
                    throw new IllegalArgumentException();
                }
                //check if the selected unit is a temporal unit or not
                if (ApiConstants.TEMPORAL_UNITS.contains(apiUnit.getCode()) && inputFormat != InputFormat.SCALAR) {
                    Long rawQuantity = itemManager.getRawQuantity(item, activeTimer); // this is in milliseconds
                    // A temporal unit sends an interval. For example, a date of 09:00 with a raw
                    // quantity of 5400000 ms gives an end of 10:30. A null raw quantity makes the
                    // end equal to the start.
                    activity
                            .start(date != null ? RFC3339Converter.format(date, false) : null)
                            .end(date != null ? RFC3339Converter.format(new Date(date.getTime() + (rawQuantity != null ? rawQuantity : 0)), false) : null);
                } else {
                    // Scalar input, or a non-temporal unit, sends a date with quantity and unit
                    // instead. This date is formatted with the server time zone, unlike the
                    // interval above.
                    BigDecimal quantity = itemManager.getQuantity(item, activeTimer);
                    activity
                            .date(date != null ? RFC3339Converter.format(date, TripDateUtils.getServerTimeZone(), true) : null)
                            .quantity(quantity)
                            .unit(apiUnit);
                }
                // Fields shared by both activity forms are set after the branch.
                activity
                        .comment(item.getComment())
                        .internalComment(item.getInternalText())
                        .externalComment(item.getExternalText())
                        .project(getEnumeratorId(itemManager, item.getAccount(), item.getProject()))
                        .workPackage(getEnumeratorId(itemManager, item.getAccount(), item.getWorkPackage()))
                        .activityType(getEnumeratorId(itemManager, item.getAccount(), item.getActivityType()))
                        .location(createLocation(item))
                        .attachments(createAttachments(item, signed));
                break;
            }
            default: {
                throw new IllegalArgumentException("unimplemented entry type: " + item.getTypeEnum());
            }
        }

        // Fields common to all three types. Creation and modification dates are always sent as
        // null.
        entry
                .id(item.getRemoteId())
                .type(convertType(item.getTypeEnum()))
                .status(getEntryStatus(item))
                .modificationDate(null)
                .creationDate(null);

        // An empty sorted map is always set, so an entry without properties still carries an empty
        // userFields object, and the keys come out in sorted order.
        entry.userFields(new TreeMap<>());

        // An explicit list takes precedence. Otherwise the item's own properties are read only if
        // it has a local id, so an unsaved item with no list gets no user fields.
        List<ItemProperty> itemProperties = null;
        if (itemPropertyList != null) {
            itemProperties = itemPropertyList;
        } else if (item.getId() != null) {
            itemProperties = item.getProperties();
        }

        if (itemProperties != null) {
            // Each property's declaration remote id becomes the user field key. A missing
            // declaration or a null or empty id aborts the whole mapping.
            for (ItemProperty itemProperty : itemProperties) {
                ch.abacus.android.abaclik2.data.Enumerator property = itemProperty.getProperty();
                if (property == null) {
                    throw new RuntimeException("missing property declaration");
                }
                if (StringUtils.isNullOrEmpty(property.getRemoteId())) {
                    throw new RuntimeException("missing property declaration id");
                }
                // A null stored value is sent as null. DECIMAL text is parsed by BigDecimal and
                // fails on malformed input. BOOLEAN text is true only for "true" in any case, so
                // "yes" becomes false.
                Object value = null;
                if (itemProperty.getValue() != null) {
                    switch (itemProperty.getTypeEnum()) {
                        case STRING: {
                            value = itemProperty.getValue();
                            break;
                        }
                        case DECIMAL: {
                            value = new BigDecimal(itemProperty.getValue());
                            break;
                        }
                        case BOOLEAN: {
                            value = Boolean.parseBoolean(itemProperty.getValue());
                            break;
                        }
                        default: {
                            throw new IllegalArgumentException();
                        }
                    }
                }
                entry.putUserFieldsItem(property.getRemoteId(), value);
            }
        }

        // Checked after all quantity calls, so a timer flagged by any of them is caught, and only
        // signed entries are refused.
        if (signed && activeTimer.get()) {
            throw new IllegalStateException("item has an active timer");
        }

        return entry;
    }

    /**
     * One-to-one mapping from trip status to collection status. A null status throws
     * NullPointerException from the enum switch.
     */
    public EntryCollectionStatus convertStatus(Trip.Status status) {
        switch (status) {
            case NONE:
                return EntryCollectionStatus.NONE;
            case APPROVAL_PENDING:
                return EntryCollectionStatus.APPROVAL_PENDING;
            case APPROVED:
                return EntryCollectionStatus.APPROVED;
            case REJECTED:
                return EntryCollectionStatus.REJECTED;
            case CLOSING:
                return EntryCollectionStatus.CLOSING;
            case CLOSED:
                return EntryCollectionStatus.CLOSED;
            case FAILED:
                return EntryCollectionStatus.FAILED;
            default:
                throw new IllegalArgumentException("Unimplemented status: " + status.toString());
        }
    }

    /**
     * The trip name becomes the comment, and the destination locality is used as both the location
     * name and the address city. Start and end are formatted with the same flag as entry dates.
     * The default tariff, project and work package are reduced to remote ids, or null when unset.
     */
    public ch.abacus.api.gen.clik.v2_1.client.retrofit2.model.Trip createEntryCollection(TripManager tripManager, TripDayManager tripDayManager, Trip trip) {
        ch.abacus.api.gen.clik.v2_1.client.retrofit2.model.Trip entryCollection = new ch.abacus.api.gen.clik.v2_1.client.retrofit2.model.Trip();
        entryCollection
                .id(trip.getRemoteId())
                .type(EntryCollectionType.TRIP)
                .status(convertStatus(trip.getStatusEnum()));

        entryCollection
                .comment(trip.getName())
                .location(new Location()
                        .name(trip.getDestinationLocality())
                        .address(new Address()
                                .city(trip.getDestinationLocality())
                                .postcode(trip.getDestinationZipCode())
                                .countryCode(trip.getDestinationCountry() != null ? trip.getDestinationCountry().getRemoteId() : null)
                        )
                )
                .start(RFC3339Converter.format(trip.getDateFrom(), false))
                .end(RFC3339Converter.format(trip.getDateTo(), false))
                .allowanceId(trip.getDefaultTariff() != null ? trip.getDefaultTariff().getRemoteId() : null)
                .project(trip.getDefaultProject() != null ? trip.getDefaultProject().getRemoteId() : null)
                .workPackage(trip.getDefaultWorkPackage() != null ? trip.getDefaultWorkPackage().getRemoteId() : null);

        // One API day is added per stored trip day, in list order.
        for (TripDay tripDay : trip.getTripDays()) {
            entryCollection.addTripDaysItem(createTripDay(tripDay));
        }

        return entryCollection;
    }

    /**
     * The day date is formatted as yyyy-MM-dd. Each meal and lodging tariff becomes its remote id
     * or null, and the deductions are copied unchanged.
     */
    private ch.abacus.api.gen.clik.v2_1.client.retrofit2.model.TripDay createTripDay(TripDay tripDay) {
        ch.abacus.api.gen.clik.v2_1.client.retrofit2.model.TripDay entryTripDay = new ch.abacus.api.gen.clik.v2_1.client.retrofit2.model.TripDay();
        entryTripDay.setDate(TripDateUtils.getDateFormat("yyyy-MM-dd").format(tripDay.getDate()));
        entryTripDay
                .breakfastAllowanceId(tripDay.getBreakfastTariff() != null ? tripDay.getBreakfastTariff().getRemoteId() : null)
                .lunchAllowanceId(tripDay.getLunchTariff() != null ? tripDay.getLunchTariff().getRemoteId() : null)
                .dinnerAllowanceId(tripDay.getDinnerTariff() != null ? tripDay.getDinnerTariff().getRemoteId() : null)
                .lodgingAllowanceId(tripDay.getLodgingTariff() != null ? tripDay.getLodgingTariff().getRemoteId() : null)
                .breakfastDeduction(tripDay.getBreakfastDeduction())
                .lunchDeduction(tripDay.getLunchDeduction())
                .dinnerDeduction(tripDay.getDinnerDeduction())
                .lodgingDeduction(tripDay.getLodgingDeduction());
        return entryTripDay;
    }

    /**
     * Returns null for item types without an API counterpart. convertType wraps it for callers
     * that need a type.
     */
    public EntryType convertTypeOrNull(Item.Type type) {
        switch (type) {
            case EXPENSE:
                return EntryType.EXPENSE;
            case TRIP_EXPENSE:
                return EntryType.TRIP_EXPENSE;
            case ACTIVITY:
                return EntryType.ACTIVITY;
            default:
                return null;
        }
    }

    /**
     * Throws instead of returning null, so every entry built by createEntry has a type.
     */
    public EntryType convertType(Item.Type type) {
        EntryType entryType = convertTypeOrNull(type);
        if (entryType == null) {
            throw new IllegalArgumentException();
        }
        return entryType;
    }

    /**
     * Returns null for no unit or a currency unit. Otherwise it scans the API unit codes for the
     * one whose value equals the local unit type code and keeps the local name as its descriptive
     * name. If no code matches, IllegalArgumentException is thrown.
     */
    private ch.abacus.api.gen.clik.v2_1.client.retrofit2.model.Unit convertUnit(Unit unit) {
        if (unit == null) {
            return null;
        }
        if (unit.getType() == Unit.Type.CURRENCY) {
            return null;
        }
        for (ch.abacus.api.gen.clik.v2_1.client.retrofit2.model.Unit.CodeEnum apiUnitCode : ch.abacus.api.gen.clik.v2_1.client.retrofit2.model.Unit.CodeEnum.values()) {
            if (apiUnitCode.getValue().equals(unit.getType().code)) {
                return new ch.abacus.api.gen.clik.v2_1.client.retrofit2.model.Unit()
                        .code(apiUnitCode)
                        .descriptiveName(unit.getName());
            }
        }
        throw new IllegalArgumentException();
    }

    /**
     * Static, so status can be derived without an injected mapper. INVALID and CREATED both map to
     * DRAFT, and the three in-flight remote states collapse to PROCESSING.
     */
    public static EntryStatus getEntryStatus(Item item) {
        switch (item.getStatusEnum()) {
            case INVALID:
            case CREATED:
                return EntryStatus.DRAFT;
            case FLAGGED:
                return EntryStatus.SYNCHRONIZING;
            case REMOTE_PENDING:
            case REMOTE_UPLOADING:
            case REMOTE_PROCESSING:
                return EntryStatus.PROCESSING;
            case REMOTE_FAILED:
                return EntryStatus.FAILED;
            case REMOTE_PROCESSED:
                return EntryStatus.PROCESSED;
            default:
                throw new IllegalArgumentException("Unimplemented status: " + item.getStatusEnum());
        }
    }

    /**
     * The enumerator is first passed through resolveLinks for the item's account, and the id is
     * taken from the result. A null result gives a null id.
     */
    private String getEnumeratorId(ItemManager itemManager, AbaCliKAccount account, ch.abacus.android.abaclik2.data.Enumerator enumerator) {
        enumerator = itemManager.resolveLinks(enumerator, account);
        return enumerator != null ? enumerator.getRemoteId() : null;
    }

    /**
     * Builds a location only from what is present and returns null if nothing is. Geo object
     * coordinates win over the item's own position. Name and premise fields are copied together
     * once any of them is set, and the address is attached only if it has content. new
     * BigDecimal(double) keeps the exact binary value, so 47.1 is sent with many digits.
     */
    private Location createLocation(Item item) {
        Location location = null;

        GeoObject dbLocation = item.getLocation();
        if (dbLocation != null) {
            if ((dbLocation.getLatitude() != null) && (dbLocation.getLongitude() != null)) {
                location = new Location();
                location
                        .latitude(new BigDecimal(dbLocation.getLatitude().doubleValue()))
                        .longitude(new BigDecimal(dbLocation.getLongitude().doubleValue()));
            }

            if (dbLocation.getName() != null || dbLocation.getPremise() != null || dbLocation.getSubpremise() != null) {
                if (location == null) {
                    location = new Location();
                }
                location.setName(dbLocation.getName());
                location.setPremise(dbLocation.getPremise());
                location.setSubpremise(dbLocation.getSubpremise());
            }

            Address address = new Address()
                    .name(dbLocation.getName())
                    .firstname(dbLocation.getFirstname())
                    .lastname(dbLocation.getSurname())
                    .street(dbLocation.getStreet())
                    .crossStreet(dbLocation.getCrossStreet())
                    .houseNumber(dbLocation.getHouseNumber())
                    .district(dbLocation.getDistrict())
                    .postcode(dbLocation.getPostcode())
                    .city(dbLocation.getCity())
                    .state(dbLocation.getState())
                    .country(dbLocation.getCountry())
                    .countryCode(dbLocation.getCountryCode());

            if (containsInformation(address)) {
                if (location == null) {
                    location = new Location();
                }
                location.address(address);
            }
        }

        // The item's own position is a fallback used only when the geo object gave no complete
        // coordinate pair.
        if ((item.getPosLat() != null) && (item.getPosLon() != null)) {
            if (location == null) {
                location = new Location();
            }
            if (location.getLatitude() == null || location.getLongitude() == null) {
                location
                        .latitude(new BigDecimal(item.getPosLat().doubleValue()))
                        .longitude(new BigDecimal(item.getPosLon().doubleValue()));
            }
        }

        return location;
    }

    /**
     * True if any address field has non-blank text. Whitespace-only values count as empty.
     */
    private boolean containsInformation(Address address) {
        return !StringUtils.isNullOrBlank(address.getName())
                || !StringUtils.isNullOrBlank(address.getFirstname())
                || !StringUtils.isNullOrBlank(address.getLastname())
                || !StringUtils.isNullOrBlank(address.getStreet())
                || !StringUtils.isNullOrBlank(address.getCrossStreet())
                || !StringUtils.isNullOrBlank(address.getHouseNumber())
                || !StringUtils.isNullOrBlank(address.getDistrict())
                || !StringUtils.isNullOrBlank(address.getPostcode())
                || !StringUtils.isNullOrBlank(address.getCity())
                || !StringUtils.isNullOrBlank(address.getState())
                || !StringUtils.isNullOrBlank(address.getCountry())
                || !StringUtils.isNullOrBlank(address.getCountryCode());
    }

    /**
     * Returns null, not an empty list, when the item has no attachment list. Deleted attachments
     * and attachments whose type does not fit the signed flag are skipped, so the result can be
     * empty even when the item has attachments.
     */
    private List<ch.abacus.api.gen.clik.v2_1.client.retrofit2.model.Attachment> createAttachments(Item item, boolean signed) {
        if (item.getAttachments() != null) {
            List<ch.abacus.api.gen.clik.v2_1.client.retrofit2.model.Attachment> attachments = new ArrayList<>(item.getAttachments().size());
            for (ch.abacus.android.abaclik2.data.Attachment attachment : item.getAttachments()) {
                if (attachment.getDeleted()) {
                    continue;
                }
                if (signed) {
                    if (!SIGNED_ATTACHMENTS.contains(attachment.getTypeEnum())) {
                        continue;
                    }
                } else {
                    if (!REGULAR_ATTACHMENTS.contains(attachment.getTypeEnum())) {
                        continue;
                    }
                }
                // Only the remote id and the upload URL are sent for each attachment.
                attachments.add(new ch.abacus.api.gen.clik.v2_1.client.retrofit2.model.Attachment()
                        .id(attachment.getRemoteId())
                        .uri(attachment.getUploadUrl()));
            }
            return attachments;
        } else {
            return null;
        }
    }

}
