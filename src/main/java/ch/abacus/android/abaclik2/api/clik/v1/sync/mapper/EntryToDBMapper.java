/*
 * Converts a server sync Entry, either an expense or an activity, into a local Item bound to the
 * injected DaoSession. createItem first fills the fields both kinds share. It then branches on the
 * entry type to set the date, the quantity or amount, the linked enumerators, the texts, the
 * location and the attachments. Linked projects, work packages and types are resolved through the
 * ItemManager by remote id. Nested server constraint violations are flattened depth-first into
 * SchemaViolation entries, each carrying its property path.
 */
package ch.abacus.android.abaclik2.api.clik.v1.sync.mapper;

import ch.abacus.android.abaclik2.data.AbaCliKAccount;
import ch.abacus.android.abaclik2.data.Attachment;
import ch.abacus.android.abaclik2.data.DaoSession;
import ch.abacus.android.abaclik2.data.Enumerator;
import ch.abacus.android.abaclik2.data.GeoObject;
import ch.abacus.android.abaclik2.data.Item;
import ch.abacus.android.abaclik2.manager.ItemManager;
import ch.abacus.android.abaclik2.persistence.Convert;
import ch.abacus.android.abaclik2.util.RFC3339Converter;
import ch.abacus.android.data.Unit;
import ch.abacus.android.lib.util.StringUtils;
import ch.abacus.api.gen.clik.v1.client.retrofit2.model.Activity;
import ch.abacus.api.gen.clik.v1.client.retrofit2.model.Address;
import ch.abacus.api.gen.clik.v1.client.retrofit2.model.ConstraintViolation;
import ch.abacus.api.gen.clik.v1.client.retrofit2.model.Entry;
import ch.abacus.api.gen.clik.v1.client.retrofit2.model.EntryStatus;
import ch.abacus.api.gen.clik.v1.client.retrofit2.model.Expense;
import ch.abacus.api.gen.clik.v1.client.retrofit2.model.FormattedString;
import ch.abacus.api.gen.clik.v1.client.retrofit2.model.Location;

import com.google.common.base.Function;
import com.google.common.collect.Lists;
import com.google.gson.Gson;

import io.zerocopy.json.validator.SchemaViolation;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Stack;

import javax.inject.Inject;

public class EntryToDBMapper {
    private static final String TAG = EntryToDBMapper.class.getName();
    
    @Inject protected DaoSession daoSession;
    @Inject protected Gson gson;
    
    public Item createItem(final ItemManager itemManager,
                    final AbaCliKAccount abaCliKAccount,
                    final Entry entry) {
        Item item = new Item();

        // The injected session is attached before any relation is touched; both branches below
        // later append to item.getAttachments().
        item.__setDaoSession(daoSession);
        item.setAccountId(abaCliKAccount.getId());
        item.setRemoteId(entry.getId());
        item.setStatusEnum(getItemStatus(entry.getStatus()));
        // The server's violation tree is flattened by toValidationErrors; a null violation yields
        // an empty collection.
        itemManager.setValidationError(item, toValidationErrors(entry.getValidationError()));

        // Only EXPENSE and ACTIVITY are handled. Any other type throws IllegalArgumentException
        // after the shared fields were already set, and the item is never returned.
        switch (entry.getType()) {
            case EXPENSE:
                Expense expense = (Expense) entry;

                ch.abacus.api.gen.clik.v1.client.retrofit2.model.Unit expenseUnit = expense.getUnit();
                // The unit code defaults to the currency code when the expense has no unit or its
                // unit has no code; otherwise the server code value is copied.
                item.setQuantityUnitCode(expenseUnit == null || expenseUnit.getCode() == null ? Unit.Type.CURRENCY.code : ((Expense) entry).getUnit().getCode().getValue());
                item.setTypeEnum(Item.Type.EXPENSE);
                item.setDate(expense.getDate() != null ? RFC3339Converter.parse(expense.getDate()) : null);
                // With a unit, the expense is quantity based, and a unit lacking a code falls back
                // to a Unit of type _1 named "pc". Without a unit, it is a money amount with a
                // currency, and the unit code is set to currency again.
                if (expense.getUnit() != null) {
                    itemManager.setQuantity(item, expense.getQuantity(), expenseUnit.getCode() != null ? convertUnit(expenseUnit) : new Unit(Unit.Type._1, "pc"));
                } else {
                    item.setAmount(Convert.getUnscaledValue(Convert.MONEY_AMOUNT_CONVERTER, expense.getAmount()));
                    item.setCurrency(expense.getCurrency());
                    item.setQuantityUnitCode(Unit.Type.CURRENCY.code);
                }
                // Linked enumerators are looked up by remote id within this account and the given
                // enumerator type.
                item.setProject(getEnumerator(itemManager, abaCliKAccount, Enumerator.Type.PROJECT, expense.getProject()));
                item.setWorkPackage(getEnumerator(itemManager, abaCliKAccount, Enumerator.Type.WORK_PACKAGE, expense.getWorkPackage()));
                item.setExpenseType(getEnumerator(itemManager, abaCliKAccount, Enumerator.Type.EXPENSE_TYPE, expense.getExpenseType()));
                item.setComment(expense.getComment());
                item.setInternalText(expense.getInternalComment());
                item.setExternalText(expense.getExternalComment());
                item.setLocation(createGeoObject(expense.getLocation()));

                // createAttachments returns null when the entry has no attachment list, and the
                // item's list is then left as is; otherwise the converted elements are appended.
                List<Attachment> expenseAttachments = createAttachments(expense.getAttachments());
                if (expenseAttachments != null) {
                    //noinspection ConstantConditions
                    item.getAttachments().addAll(expenseAttachments);
                }
            break;

            case ACTIVITY:
                Activity activity = (Activity) entry;

                item.setTypeEnum(Item.Type.ACTIVITY);
                

                // A time-range activity needs both start and end. The item date is the start, and
                // the quantity is end minus start in getTime milliseconds: 09:00 to 10:30 gives
                // 5400000, stored with unit code H.
                if (activity.getStart() != null && activity.getEnd() != null) {
                    final Date start = RFC3339Converter.parse(activity.getStart());
                    final Date end = RFC3339Converter.parse(activity.getEnd());
                    item.setDate(start);
                    item.setQuantity(end.getTime() - start.getTime());
                    item.setQuantityUnitCode(Unit.Type.H.code);
                } else {
                    // Otherwise the activity is quantity based and its date may stay null.
                    final Date date = activity.getDate() != null ? RFC3339Converter.parse(activity.getDate()) : null;
                    item.setDate(date);

                    final ch.abacus.api.gen.clik.v1.client.retrofit2.model.Unit unitCode = activity.getUnit();
                    // A missing server unit is replaced by a server Unit with code H before
                    // conversion, so convertUnit never sees null here.
                    itemManager.setQuantity(item,
                                            activity.getQuantity(),
                                            convertUnit(unitCode != null ? unitCode : new ch.abacus.api.gen.clik.v1.client.retrofit2.model.Unit().code(ch.abacus.api.gen.clik.v1.client.retrofit2.model.Unit.CodeEnum.H)));
                }

                item.setProject(getEnumerator(itemManager, abaCliKAccount, Enumerator.Type.PROJECT, activity.getProject()));
                item.setWorkPackage(getEnumerator(itemManager, abaCliKAccount, Enumerator.Type.WORK_PACKAGE, activity.getWorkPackage()));
                item.setActivityType(getEnumerator(itemManager, abaCliKAccount, Enumerator.Type.ACTIVITY_TYPE, activity.getActivityType()));
                item.setComment(activity.getComment());
                item.setInternalText(activity.getInternalComment());
                item.setExternalText(activity.getExternalComment());
                item.setLocation(createGeoObject(activity.getLocation()));

                List<Attachment> activityAttachments = createAttachments(activity.getAttachments());
                if (activityAttachments != null) {
                    //noinspection ConstantConditions
                    item.getAttachments().addAll(activityAttachments);
                }
            break;

            default:
                throw new IllegalArgumentException("unsupported type: " + entry.getType());
        }

        return item;
    }

    /**
     * Returns a Guava transformed view, not a copy, so the mapping runs on each access to an
     * element. The caller copies the view with addAll, so each attachment is converted once there.
     * Each local attachment gets the server id as its remote id and the server uri as its upload
     * url.
     */
    private List<Attachment> createAttachments(final List<ch.abacus.api.gen.clik.v1.client.retrofit2.model.Attachment> list) {
        if (list == null) {
            return null;
        }

        return Lists.transform(list, new Function<ch.abacus.api.gen.clik.v1.client.retrofit2.model.Attachment, Attachment>() {
            @Override
            public Attachment apply(final ch.abacus.api.gen.clik.v1.client.retrofit2.model.Attachment input) {
                final Attachment attachment = new Attachment();
                attachment.setRemoteId(input.getId());
                attachment.setUploadUrl(input.getUri());
                return attachment;
            }
        });
    }

    private GeoObject createGeoObject(final Location location) {
        if (location == null) {
            return null;
        }

        final GeoObject geoObject = new GeoObject();
        geoObject.setLatitude(toDouble(location.getLatitude()));
        geoObject.setLongitude(toDouble(location.getLongitude()));
        geoObject.setName(location.getName());
        geoObject.setPremise(location.getPremise());
        geoObject.setSubpremise(location.getSubpremise());

        final Address address = location.getAddress();
        if (address != null) {
            // When an address is present, its name replaces the location name set above, even if
            // the address name is null.
            geoObject.setName(address.getName());
            geoObject.setFirstname(address.getFirstname());
            geoObject.setSurname(address.getLastname());
            geoObject.setStreet(address.getStreet());
            geoObject.setCrossStreet(address.getCrossStreet());
            geoObject.setHouseNumber(address.getHouseNumber());
            geoObject.setDistrict(address.getDistrict());
            geoObject.setPostcode(address.getPostcode());
            geoObject.setCity(address.getCity());
            geoObject.setState(address.getState());
            geoObject.setCountry(address.getCountry());
            geoObject.setCountryCode(address.getCountryCode());
        }

        return geoObject;
    }

    private Double toDouble(final BigDecimal bigDecimal) {
        return bigDecimal != null ? Double.valueOf(bigDecimal.doubleValue()) : null;
    }

    private Enumerator getEnumerator(ItemManager itemManager,
                                    final AbaCliKAccount account,
                                     Enumerator.Type type,
                                     String id) {
        return itemManager.getEnumeratorByRemoteId(account, type, id);
    }

    /**
     * Compares the server code value with each Unit.Type code in declaration order and takes the
     * first equal one. The result carries that type and the descriptive name, with blank text
     * turned into null. A null unit returns null, and a code matching no type throws
     * IllegalArgumentException.
     */
    private Unit convertUnit(final ch.abacus.api.gen.clik.v1.client.retrofit2.model.Unit unit) {
        if (unit == null) {
            return null;
        }

        for (Unit.Type unitType : Unit.Type.values()) {
            if (unitType.code != null && unitType.code.equals(unit.getCode().getValue())) {
                final Unit result = new Unit();
                result.setType(unitType);
                result.setName(StringUtils.blankToNull(unit.getDescriptiveName()));
                return result;
            }
        }

        throw new IllegalArgumentException();
    }

    public Item.Status getItemStatus(
        final EntryStatus status) {
        // Maps the server status to the local state; for example, SYNCHRONIZING becomes FLAGGED
        // and DRAFT becomes CREATED. Any other value throws, and a null status fails in the switch
        // with a NullPointerException.
        switch (status) {
            case DRAFT:
                return Item.Status.CREATED;
            case PROCESSING:
                return Item.Status.REMOTE_PROCESSING;
            case PROCESSED:
                return Item.Status.REMOTE_PROCESSED;
            case FAILED:
                return Item.Status.REMOTE_FAILED;
            case SYNCHRONIZING:
                return Item.Status.FLAGGED;
            default:
                throw new IllegalArgumentException("Unimplemented status: " + status);
        }
    }

    /**
     * Starts the walk with an empty result list and an empty path, so a null violation returns an
     * empty list.
     */
    public Collection<SchemaViolation> toValidationErrors(final ConstraintViolation constraintViolation) {
        List<SchemaViolation> list = new ArrayList<>();
        toValidationErrors(list, new Stack<String>(), constraintViolation);
        return list;
    }

    /**
     * Walks the tree depth-first. A node's property is pushed before its own message and its
     * children are handled, and popped afterwards, so the stack holds the path from the root to
     * the current node. Example: a root with property "items" and a child with property "amount"
     * that has a message gives one violation with path [items, amount].
     */
    private void toValidationErrors(final List<SchemaViolation> list,
                                    final Stack<String> propertyPath,
                                    final ConstraintViolation constraintViolation) {
        if (constraintViolation == null) {
            return;
        }

        final boolean hasProperty = constraintViolation.getProperty() != null;
        if (hasProperty) {
            propertyPath.push(constraintViolation.getProperty().toString());
        }

        final FormattedString formattedString = constraintViolation.getMessage();
        // Only nodes with a non-empty default format string produce a violation; nodes without one
        // still lend their property to their children's paths.
        if (formattedString != null &&
            formattedString.getDefaultFormatString() != null &&
            !formattedString.getDefaultFormatString().isEmpty()) {
            final StringBuilder sb = new StringBuilder();

            // Arguments, when present, are applied with String.format, so "max %s" with ["10"]
            // gives "max 10". Otherwise the format string is used verbatim, and a literal % in it
            // is not interpreted.
            if (formattedString.getFormatStringArgs() != null && !formattedString.getFormatStringArgs().isEmpty()) {
                sb.append(String.format(formattedString.getDefaultFormatString(), formattedString.getFormatStringArgs().toArray()));
            } else {
                sb.append(formattedString.getDefaultFormatString());
            }

            final SchemaViolation schemaViolation = new SchemaViolation();
            schemaViolation.propertyPath(propertyPath);
            schemaViolation.nonLocalizedMessage(sb.toString());

            list.add(schemaViolation);
        }

        // Children are visited in list order, so their violations follow their parent's in the
        // result.
        if (constraintViolation.getViolations() != null) {
            for (ConstraintViolation violation : constraintViolation.getViolations()) {
                toValidationErrors(list, propertyPath, violation);
            }
        }

        // Popping only what this call pushed keeps the shared stack balanced between sibling
        // calls.
        if (hasProperty) {
            propertyPath.pop();
        }
    }
}
