/*
 * Turns a locally stored Item into the API Entry model for upload, as either an Expense or an
 * Activity. createEntry fills the type-specific fields first, then the shared id, type and status,
 * and finally user fields built from item properties. Private helpers map units, enumerator ids,
 * locations and attachments; an activity's input format comes from enumerator JSON decoded by
 * DBToEnumeratorMapper. One AtomicBoolean is handed to every ItemManager quantity call and checked
 * at the end, where a set flag rejects a signable entry.
 */
package ch.abacus.android.abaclik2.api.clik.v1.sync.mapper;

import ch.abacus.android.abaclik2.data.AbaCliKAccount;
import ch.abacus.android.abaclik2.data.Attachment;
import ch.abacus.android.abaclik2.data.DaoSession;
import ch.abacus.android.abaclik2.data.GeoObject;
import ch.abacus.android.abaclik2.data.Item;
import ch.abacus.android.abaclik2.data.ItemProperty;
import ch.abacus.android.abaclik2.manager.ItemManager;
import ch.abacus.android.abaclik2.persistence.Convert;
import ch.abacus.android.abaclik2.util.RFC3339Converter;
import ch.abacus.android.data.Unit;
import ch.abacus.android.lib.util.StringUtils;
import ch.abacus.api.gen.clik.v1.client.retrofit2.model.Activity;
import ch.abacus.api.gen.clik.v1.client.retrofit2.model.ActivityType;
import ch.abacus.api.gen.clik.v1.client.retrofit2.model.Address;
import ch.abacus.api.gen.clik.v1.client.retrofit2.model.Entry;
import ch.abacus.api.gen.clik.v1.client.retrofit2.model.EntryStatus;
import ch.abacus.api.gen.clik.v1.client.retrofit2.model.EntryType;
import ch.abacus.api.gen.clik.v1.client.retrofit2.model.Enumerator;
import ch.abacus.api.gen.clik.v1.client.retrofit2.model.Expense;
import ch.abacus.api.gen.clik.v1.client.retrofit2.model.InputFormat;
import ch.abacus.api.gen.clik.v1.client.retrofit2.model.Location;
import ch.abacus.api.impl.clik.v1.ApiConstants;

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
	 * A signable entry carries only SIGNED_PDF attachments and a regular one only GENERIC ones;
	 * attachments of any other type are never sent.
	 */
	private static final EnumSet<Attachment.Type> SIGNED_ATTACHMENTS = EnumSet.of(Attachment.Type.SIGNED_PDF);
	private static final EnumSet<Attachment.Type> REGULAR_ATTACHMENTS = EnumSet.of(Attachment.Type.GENERIC);

	@Inject
	protected DaoSession daoSession;
	@Inject
	protected DBToEnumeratorMapper dbToEnumeratorMapper;

	/**
	 * With null properties, the full overload reads the item's stored properties, but only when
	 * the item has an id; the timer flag is created internally and then lost.
	 */
	public Entry createEntry(ItemManager itemManager, Item item, boolean signable) {
		return createEntry(itemManager, item, null, signable, null);
	}

	public Entry createEntry(ItemManager itemManager,
	                         Item item,
	                         List<ItemProperty> properties,
	                         boolean signable,
	                         AtomicBoolean activeTimer) {
		final Date realDate = item.getDate();
		// A fresh flag lets callers pass null and still keeps the final signable check working.
		if (activeTimer == null) {
			activeTimer = new AtomicBoolean();
		}

		final Entry entry;
		switch (item.getTypeEnum()) {
			case EXPENSE:
				final Expense spesa = new Expense();
				entry = spesa;

				spesa
						.date(realDate != null ? RFC3339Converter.format(realDate, false) : null)
						.comment(item.getComment())
						.internalComment(item.getInternalText())
						.externalComment(item.getExternalText())
						.creditCard(getEnumeratorId(itemManager, item.getAccount(), item.getPaymentMedium()))
						.project(getEnumeratorId(itemManager, item.getAccount(), item.getProject()))
						.workPackage(getEnumeratorId(itemManager, item.getAccount(), item.getWorkPackage()))
						.expenseType(getEnumeratorId(itemManager, item.getAccount(), item.getExpenseType()))
						.location(createLocation(item))
						.attachments(createAttachments(item, signable));
				// The unit is set only when an expense type is present; convertUnit yields null
				// for a currency unit.
				if (item.getExpenseType() != null) {
					Unit unit = itemManager.getUnit(item.getExpenseType());
					spesa.unit(convertUnit(unit));
				}
				// A currency item sends a scaled amount plus its currency, and any other unit
				// sends a quantity from ItemManager, which receives the shared timer flag.
				if (Unit.Type.CURRENCY.code.equals(item.getQuantityUnitCode())) {
					spesa.amount(Convert.getScaledValue(Convert.MONEY_AMOUNT_CONVERTER, item.getAmount()));
					spesa.currency(item.getCurrency());
				} else {
					final BigDecimal quantity = itemManager.getQuantity(item, activeTimer);
					spesa.quantity(quantity);
				}
				break;
			case ACTIVITY:
				final Activity attivita = new Activity();
				entry = attivita;

				// The activity type's stored JSON is decoded, and only an ActivityType carries an
				// input format, so a missing or different enumerator leaves inputFormat null.
				final Enumerator enumeratore = dbToEnumeratorMapper.toEnumerator(item.getActivityType());
				final InputFormat inputFormat;
				if (enumeratore instanceof ActivityType) {
					inputFormat = ((ActivityType) enumeratore).getInputFormat();
				} else {
					inputFormat = null;
				}

				ch.abacus.api.gen.clik.v1.client.retrofit2.model.Unit currentUnit = convertUnit(itemManager.getCurrentUnit(item));
				// currentUnit is null when ItemManager returns no unit or a currency unit, and an
				// activity cannot be sent without a unit.
				if (currentUnit == null) {
					throw new IllegalArgumentException();
				} else if (ApiConstants.TEMPORAL_UNITS.contains(currentUnit.getCode())
						&& inputFormat != InputFormat.SCALAR) {
					// Time units not forced to SCALAR are sent as a start/end span, with the raw
					// quantity added to the start as milliseconds: a start of 08:00 and 5400000
					// gives an end of 09:30. The end is null if either the date or the duration is
					// missing.
					final Long durationMillis = itemManager.getRawQuantity(item, activeTimer);
					attivita.start(realDate != null ? RFC3339Converter.format(realDate, false) : null)
							.end((realDate != null && durationMillis != null) ? RFC3339Converter.format(new Date(realDate.getTime() + durationMillis), false) : null);
				} else {
					// Other activities send a date, formatted with the other converter flag, plus
					// a quantity and unit.
					final BigDecimal quantity = itemManager.getQuantity(item, activeTimer);
					attivita.date(realDate != null ? RFC3339Converter.format(realDate, true) : null)
							.quantity(quantity)
							.unit(currentUnit);
				}

				attivita
						.comment(item.getComment())
						.internalComment(item.getInternalText())
						.externalComment(item.getExternalText())
						.project(getEnumeratorId(itemManager, item.getAccount(), item.getProject()))
						.workPackage(getEnumeratorId(itemManager, item.getAccount(), item.getWorkPackage()))
						.activityType(getEnumeratorId(itemManager, item.getAccount(), item.getActivityType()))
						.location(createLocation(item))
						.attachments(createAttachments(item, signable));
				break;
			default:
				throw new IllegalArgumentException("unimplemented entry type: " + item.getTypeEnum());
		}

		// Creation and modification dates are cleared explicitly, and convertType throws for any
		// item type other than expense or activity.
		entry
				.id(item.getRemoteId())
				.type(convertType(item.getTypeEnum()))
				.status(getEntryStatus(item))
				.modificationDate(null)
				.creationDate(null)
		;

		// A fresh TreeMap gives putUserFieldsItem a map to write into, so user fields end up
		// ordered by remote id.
		entry.userFields(new TreeMap<>());

		final List<ItemProperty> properties2;
		// An explicit properties list always wins; an item with no id and no list sends no user
		// fields instead of reading its stored properties.
		if (properties != null || item.getId() == null) {
			properties2 = properties;
		} else {
			properties2 = item.getProperties();
		}
		if (properties2 != null) {
			for (final ItemProperty prop : properties2) {
				final ch.abacus.android.abaclik2.data.Enumerator dichiarazione = prop.getProperty();
				// Each property must point to a declaration with a remote id, because that id is
				// the user-field key; otherwise the whole entry fails.
				if (dichiarazione == null) {
					throw new RuntimeException("missing property declaration");
				}
				if (StringUtils.isNullOrEmpty(dichiarazione.getRemoteId())) {
					throw new RuntimeException("missing property declaration id");
				}

				final Object value;
				if (prop.getValue() != null) {
					// Stored string values are parsed by property type: "12.50" becomes BigDecimal
					// 12.50, and for BOOLEAN any text other than "true" (any case) becomes false.
					// A null value is sent as null whatever the type.
					switch (prop.getTypeEnum()) {
						case STRING:
							value = prop.getValue();
							break;
						case DECIMAL:
							value = new BigDecimal(prop.getValue());
							break;
						case BOOLEAN:
							value = Boolean.parseBoolean(prop.getValue());
							break;
						default:
							throw new IllegalArgumentException();
					}
				} else {
					value = null;
				}

				entry.putUserFieldsItem(dichiarazione.getRemoteId(), value);
			}
		}

		// The check comes last so that every quantity call has had the chance to set the flag.
		if (signable && activeTimer.get()) {
			throw new IllegalStateException("item has an active timer");
		}
		return entry;
	}

	/**
	 * Unsupported item types give null here; a null type throws NullPointerException from the
	 * switch.
	 */
	public EntryType convertTypeOrNull(Item.Type type) {
		switch (type) {
			case EXPENSE:
				return EntryType.EXPENSE;
			case ACTIVITY:
				return EntryType.ACTIVITY;
			default:
				return null;
		}
	}

	public EntryType convertType(Item.Type type) {
		EntryType apiType = convertTypeOrNull(type);
		if (apiType == null) {
			throw new IllegalArgumentException();
		}
		return apiType;
	}

	/**
	 * A unit matches the API code whose value equals the local unit type's code; a non-currency
	 * type with no matching code throws.
	 */
	private ch.abacus.api.gen.clik.v1.client.retrofit2.model.Unit convertUnit(Unit unit) {
		if (unit == null) {
			return null;
		}
		if (unit.getType() == Unit.Type.CURRENCY) {
			return null;
		}
		for (ch.abacus.api.gen.clik.v1.client.retrofit2.model.Unit.CodeEnum value : ch.abacus.api.gen.clik.v1.client.retrofit2.model.Unit.CodeEnum.values()) {
			if (value.getValue().equals(unit.getType().code)) {
				return new ch.abacus.api.gen.clik.v1.client.retrofit2.model.Unit()
						.code(value)
						.descriptiveName(unit.getName());
			}
		}
		throw new IllegalArgumentException();
	}

	/**
	 * Several local states collapse into one API status, and any state not listed throws instead
	 * of being sent.
	 */
	public static EntryStatus getEntryStatus(Item item) {
		final EntryStatus status;
		switch (item.getStatusEnum()) {
			case INVALID:
			case CREATED:
				status = EntryStatus.DRAFT;
				break;
			case FLAGGED:
				status = EntryStatus.SYNCHRONIZING;
				break;
			case REMOTE_PENDING:
			case REMOTE_UPLOADING:
			case REMOTE_PROCESSING:
				status = EntryStatus.PROCESSING;
				break;
			case REMOTE_FAILED:
				status = EntryStatus.FAILED;
				break;
			case REMOTE_PROCESSED:
				status = EntryStatus.PROCESSED;
				break;
			default:
				throw new IllegalArgumentException("Unimplemented status: " + item.getStatusEnum());
		}
		return status;
	}

	/**
	 * ItemManager resolves the enumerator's links for the account first; a null result gives a
	 * null id.
	 */
	private String getEnumeratorId(ItemManager itemManager,
	                               AbaCliKAccount account,
	                               ch.abacus.android.abaclik2.data.Enumerator enumeratore) {
		ch.abacus.android.abaclik2.data.Enumerator resolved = itemManager.resolveLinks(enumeratore, account);
		return (resolved != null ? resolved.getRemoteId() : null);
	}

	/**
	 * The Location is created only when some data exists, so an item without coordinates, names or
	 * address fields gives null.
	 */
	private Location createLocation(Item item) {
		Location loc = null;

		final GeoObject geoObj = item.getLocation();
		if (geoObj != null) {
			// geographic coordinates
			if (geoObj.getLatitude() != null && geoObj.getLongitude() != null) {
				if (loc == null) {
					loc = new Location();
				}
				loc.latitude(new BigDecimal(geoObj.getLatitude())).longitude(new BigDecimal(geoObj.getLongitude()));
			}

			// semantic location
			if (geoObj.getName() != null || geoObj.getPremise() != null || geoObj.getSubpremise() != null) {
				if (loc == null) {
					loc = new Location();
				}
				loc.setName(geoObj.getName());
				loc.setPremise(geoObj.getPremise());
				loc.setSubpremise(geoObj.getSubpremise());
			}

			// address
			Address address = new Address()
					.name(geoObj.getName())
					.firstname(geoObj.getFirstname())
					.lastname(geoObj.getSurname())
					.street(geoObj.getStreet())
					.crossStreet(geoObj.getCrossStreet())
					.houseNumber(geoObj.getHouseNumber())
					.district(geoObj.getDistrict())
					.postcode(geoObj.getPostcode())
					.city(geoObj.getCity())
					.state(geoObj.getState())
					.country(geoObj.getCountry())
					.countryCode(geoObj.getCountryCode());
			// The address is always built, but attached only if at least one field has non-blank
			// text.
			if (containsInformation(address)) {
				if (loc == null) {
					loc = new Location();
				}
				loc.address(address);
			}
		}

		// The item's own position is a fallback and fills coordinates only when the geographic
		// object supplied none.
		if (item.getPosLat() != null && item.getPosLon() != null) {
			if (loc == null) {
				loc = new Location();
			}
			if (loc.getLatitude() == null || loc.getLongitude() == null) {
				loc.latitude(new BigDecimal(item.getPosLat())).longitude(new BigDecimal(item.getPosLon()));
			}
		}

		return loc;
	}

	/**
	 * Whitespace-only fields count as empty, so an address made only of blanks gives false.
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
	 * A null attachment list gives null rather than an empty list; the capacity counts entries
	 * that may later be skipped.
	 */
	private List<ch.abacus.api.gen.clik.v1.client.retrofit2.model.Attachment> createAttachments(Item item, boolean isSignable) {
		if (item.getAttachments() != null) {
			List<ch.abacus.api.gen.clik.v1.client.retrofit2.model.Attachment> result = new ArrayList<>(item.getAttachments().size());

			for (Attachment attachment : item.getAttachments()) {
				if (attachment.getDeleted()) {
					// skip deleted attachments
					continue;
				}
				if (!(isSignable ? SIGNED_ATTACHMENTS : REGULAR_ATTACHMENTS).contains(attachment.getTypeEnum())) {
					// skip excluded attachment types
					continue;
				}

				result.add(new ch.abacus.api.gen.clik.v1.client.retrofit2.model.Attachment()
						.id(attachment.getRemoteId())
						.uri(attachment.getUploadUrl())
				);
			}
			return result;
		} else {
			return null;
		}
	}

}
