/*
 * Helpers for the clik client: a loop that walks paged endpoints by following the next-page
 * header, tables of allowed entry and entry collection status changes split into client and server
 * moves, a check of an entry's enumerators against combination constraints, and routines that
 * gather JSON schemas for an entry. Schema gathering relies on a caller-supplied
 * ConstraintLoadCallback to fetch enumerator constraints and user field definitions.
 * loadJsonSchemas collects each constraint set's entry schema and wraps each user field schema
 * inside a userFields object property, and getUserFieldReferences reads such userFields sections
 * back to list referenced and required field ids.
 */
package ch.abacus.api.impl.clik.v2_1.client_retrofit2.util;

import ch.abacus.api.gen.clik.v2_1.client.retrofit2.model.Activity;
import ch.abacus.api.gen.clik.v2_1.client.retrofit2.model.CombinationConstraintEntry;
import ch.abacus.api.gen.clik.v2_1.client.retrofit2.model.ConstraintViolation;
import ch.abacus.api.gen.clik.v2_1.client.retrofit2.model.Entry;
import ch.abacus.api.gen.clik.v2_1.client.retrofit2.model.EntryCollection;
import ch.abacus.api.gen.clik.v2_1.client.retrofit2.model.EntryCollectionStatus;
import ch.abacus.api.gen.clik.v2_1.client.retrofit2.model.EntryStatus;
import ch.abacus.api.gen.clik.v2_1.client.retrofit2.model.EntryType;
import ch.abacus.api.gen.clik.v2_1.client.retrofit2.model.EnumerationType;
import ch.abacus.api.gen.clik.v2_1.client.retrofit2.model.Enumerator;
import ch.abacus.api.gen.clik.v2_1.client.retrofit2.model.EnumeratorConstraints;
import ch.abacus.api.gen.clik.v2_1.client.retrofit2.model.Expense;
import ch.abacus.api.gen.clik.v2_1.client.retrofit2.model.JSONSchema;
import ch.abacus.api.gen.clik.v2_1.client.retrofit2.model.TripExpense;
import ch.abacus.api.gen.clik.v2_1.client.retrofit2.model.UserFieldDefinition;
import ch.abacus.api.impl.clik.v2_1.ApiConstants;
import ch.abacus.openapi.util.OpenAPIUtils;

import java.io.IOException;
import java.lang.reflect.Array;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeSet;

import retrofit2.Call;
import retrofit2.Response;

public class ApiUtils {

    /**
     * Contract for callWithPaging: createCall builds the request for a page token, onPage consumes
     * a successful response and returns true to continue, and onError receives the first
     * unsuccessful response, after which paging stops.
     */
    public interface PagingOperation<T> {
        Call<T> createCall(final String pageToken, final Integer pageSize);

        boolean onPage(final Response<T> response);

        void onError(final Response<T> response);
    }

    /**
     * Orders definitions by id with null ids first; the TreeSet in loadUserFieldDefinitions uses
     * it, so definitions with equal ids collapse into one.
     */
    public static final Comparator<UserFieldDefinition> USER_FIELD_DEFINITION_ID_COMPARATOR = new Comparator<UserFieldDefinition>() {

        @Override
        public int compare(UserFieldDefinition o1, UserFieldDefinition o2) {
            return compare(o1.getId(), o2.getId());
        }

        private <T extends Comparable<T>> int compare(T id1, T id2) {
            // The identity check handles both ids null, so the branch below only sees exactly one
            // null.
            if (id1 == id2) {
                return 0;
            }
            if (id1 == null || id2 == null) {
                return id1 == null ? -1 : 1;
            }
            return id1.compareTo(id2);
        }
    };

    /**
     * One request per page until onPage returns false, a response is unsuccessful or no next-page
     * header is returned; IOException from execute propagates. Example: start token null, first
     * response header "p2", second response without the header, gives exactly two calls.
     */
    public static <T> void callWithPaging(final PagingOperation<T> pagingOperation, String pageToken, final Integer pageSize) throws IOException {

        // Zero or negative sizes are rejected before any call; null is passed to createCall
        // unchanged.
        if (pageSize != null && pageSize < 1) {
            throw new IllegalArgumentException("page size must be null or greater than 0");
        }

        // do-while makes the first request even when the starting token is null.
        do {
            final Response<T> response = pagingOperation.createCall(pageToken, pageSize).execute();
            if (response.isSuccessful()) {
                if (pagingOperation.onPage(response)) {
                    pageToken = response.headers().get(ApiConstants.HEADER_NEXT_PAGE);
                } else {
                    return;
                }
            } else {
                pagingOperation.onError(response);
                return;
            }
        } while (pageToken != null);
    }

    /**
     * Null or empty input yields null; otherwise one ConstraintViolation holding the given list as
     * its violations.
     */
    public static ConstraintViolation wrapConstraintViolations(final List<ConstraintViolation> violations) {

        return violations == null || violations.isEmpty() ? null : new ConstraintViolation().violations(violations);
    }

    /**
     * Each map sends a current status to the set of statuses reachable from it; the client maps
     * also use a null key for an object without a status.
     */
    public static final Map<EntryStatus, Set<EntryStatus>> ALLOWED_CLIENT_ENTRY_STATE_TRANSITIONS;
    public static final Map<EntryStatus, Set<EntryStatus>> ALLOWED_SERVER_ENTRY_STATE_TRANSITIONS;
    public static final Map<EntryCollectionStatus, Set<EntryCollectionStatus>> ALLOWED_CLIENT_ENTRY_COLLECTION_STATE_TRANSITIONS;
    public static final Map<EntryCollectionStatus, Set<EntryCollectionStatus>> ALLOWED_SERVER_ENTRY_COLLECTION_STATE_TRANSITIONS;

    static {

        final Map<EntryStatus, Set<EntryStatus>> allowedClientEntryStateTransitions = new HashMap<>();
        // On the client a new, failed, draft or synchronizing entry may become DRAFT or
        // SYNCHRONIZING, staying in the same state included; PROCESSING and PROCESSED have no
        // client key.
        allowedClientEntryStateTransitions.put(null, EnumSet.of(EntryStatus.DRAFT, EntryStatus.SYNCHRONIZING));
        allowedClientEntryStateTransitions.put(EntryStatus.FAILED, EnumSet.of(EntryStatus.DRAFT, EntryStatus.SYNCHRONIZING));
        allowedClientEntryStateTransitions.put(EntryStatus.DRAFT, EnumSet.of(EntryStatus.SYNCHRONIZING, EntryStatus.DRAFT));
        allowedClientEntryStateTransitions.put(EntryStatus.SYNCHRONIZING, EnumSet.of(EntryStatus.DRAFT, EntryStatus.SYNCHRONIZING));

        final Map<EntryStatus, Set<EntryStatus>> allowedServerEntryStateTransitions = new HashMap<>();
        // The server moves entries from SYNCHRONIZING onward to PROCESSING, PROCESSED or FAILED,
        // and from PROCESSING only to an outcome.
        allowedServerEntryStateTransitions.put(EntryStatus.SYNCHRONIZING, EnumSet.of(EntryStatus.PROCESSING, EntryStatus.PROCESSED, EntryStatus.FAILED));
        allowedServerEntryStateTransitions.put(EntryStatus.PROCESSING, EnumSet.of(EntryStatus.PROCESSED, EntryStatus.FAILED));

        ALLOWED_CLIENT_ENTRY_STATE_TRANSITIONS = Collections.unmodifiableMap(allowedClientEntryStateTransitions);
        ALLOWED_SERVER_ENTRY_STATE_TRANSITIONS = Collections.unmodifiableMap(allowedServerEntryStateTransitions);

        final Map<EntryCollectionStatus, Set<EntryCollectionStatus>> allowedClientEntryCollectionStateTransitions = new HashMap<>();
        final Map<EntryCollectionStatus, Set<EntryCollectionStatus>> allowedServerEntryCollectionStateTransitions = new HashMap<>();

        // The server decides from NONE or APPROVAL_PENDING; on the client a collection can only
        // start at NONE, and only an APPROVED one can become CLOSED.
        allowedServerEntryCollectionStateTransitions.put(EntryCollectionStatus.NONE, EnumSet.of(EntryCollectionStatus.APPROVAL_PENDING, EntryCollectionStatus.APPROVED, EntryCollectionStatus.REJECTED));
        allowedServerEntryCollectionStateTransitions.put(EntryCollectionStatus.APPROVAL_PENDING, EnumSet.of(EntryCollectionStatus.APPROVED, EntryCollectionStatus.REJECTED));

        allowedClientEntryCollectionStateTransitions.put(null, EnumSet.of(EntryCollectionStatus.NONE));
        allowedClientEntryCollectionStateTransitions.put(EntryCollectionStatus.APPROVED, EnumSet.of(EntryCollectionStatus.CLOSED));

        ALLOWED_CLIENT_ENTRY_COLLECTION_STATE_TRANSITIONS = Collections.unmodifiableMap(allowedClientEntryCollectionStateTransitions);
        ALLOWED_SERVER_ENTRY_COLLECTION_STATE_TRANSITIONS = Collections.unmodifiableMap(allowedServerEntryCollectionStateTransitions);
    }

    /**
     * Looks up a combination constraint per enumerator by its type value; an enumerator is
     * excepted when its id equals a listed number or string or lies in a listed inclusive range.
     * With allow ALL an excepted id forbids the assignment, with NONE only excepted ids are
     * allowed. Null constraints, no combination map or no enumerators give true.
     */
    public static boolean assignmentAllowed(final EntryType entryType, final List<Enumerator> entryPartEnumerators, final EnumeratorConstraints enumeratorConstraints) {

        if (enumeratorConstraints == null) {
            return true;
        }

        boolean assignmentAllowed = true;

        if (enumeratorConstraints != null && enumeratorConstraints.getCombinationConstraints() != null && !enumeratorConstraints.getCombinationConstraints().isEmpty()) {
            if (entryPartEnumerators != null) {
                for (final Enumerator enumerator : entryPartEnumerators) {

                    // Enumerator types without a constraint entry leave the result unchanged.
                    final CombinationConstraintEntry combinationConstraint = enumeratorConstraints.getCombinationConstraints().get(enumerator.getType().getValue());
                    if (combinationConstraint != null) {
                        boolean except = false;

                        if (combinationConstraint.getExcept() != null) {

                            itemLoop:
                            for (final Object item : combinationConstraint.getExcept()) {

                                if (item instanceof Number) {
                                    // Numbers compare as decimal strings of their long value, e.g.
                                    // 17.0 matches id "17"; fractional parts are dropped by
                                    // longValue.
                                    if (Objects.equals(Long.toString(((Number) item).longValue()), enumerator.getId())) {
                                        except = true;
                                        break;
                                    }
                                } else if (item instanceof String) {
                                    if (Objects.equals(item, enumerator.getId())) {
                                        except = true;
                                        break;
                                    }
                                } else if (item != null && item.getClass().isArray()) {

                                    // Array items are two-element inclusive ranges, e.g.
                                    // ["10","12"] excepts id "11"; here the enumerator id must be
                                    // an integer string, since new BigInteger throws
                                    // NumberFormatException for ids such as "H99".
                                    final int arrayLength = java.lang.reflect.Array.getLength(item);
                                    if (arrayLength != 2) {
                                        throw new IllegalArgumentException("Sparse array range is expected to contain two elements, but contains " + arrayLength);
                                    }

                                    final Object minId = Array.get(item, 0);
                                    final Object maxId = Array.get(item, 1);

                                    final BigInteger minIdInt = OpenAPIUtils.scalarToBigInteger(minId);
                                    final BigInteger maxIdInt = OpenAPIUtils.scalarToBigInteger(maxId);

                                    final BigInteger entryId = new BigInteger(enumerator.getId());

                                    // Both bounds count as inside the range.
                                    if (entryId.compareTo(minIdInt) >= 0 && entryId.compareTo(maxIdInt) <= 0) {
                                        except = true;
                                        break itemLoop;
                                    }
                                } else if (item != null) {
                                    throw new IllegalArgumentException("Unsupported sparse array item type: " + item.getClass());
                                } else {
                                    throw new IllegalArgumentException("Sparse array item ist null");
                                }
                            }
                        }

                        // Any allow value other than ALL or NONE is rejected with
                        // IllegalArgumentException.
                        switch (combinationConstraint.getAllow()) {
                            case ALL:
                                // &= keeps an earlier false; together with the break below the
                                // first forbidden enumerator decides the result.
                                assignmentAllowed &= !except;
                                break;
                            case NONE:
                                assignmentAllowed &= except;
                                break;
                            default:
                                throw new IllegalArgumentException();
                        }
                    }

                    // Stops at the first forbidden enumerator, so later enumerators and their
                    // constraints are not examined.
                    if (!assignmentAllowed) {
                        break;
                    }
                }
            }
        }

        return assignmentAllowed;
    }

    /**
     * Appends first the entry schema of each constraint set found for the entry's project, work
     * package and type, then one wrapped schema per user field with a defined schema. Entries
     * other than Activity, Expense or TripExpense throw IllegalArgumentException, and a null entry
     * throws NullPointerException.
     */
    public static void loadJsonSchemas(final List<JSONSchema> jsonSchemas, final Entry entry, final ConstraintLoadCallback callback) throws IOException {

        // enumerator constraints
        for (final EnumeratorConstraints enumeratorConstraints : loadEnumeratorConstraints(entry, callback)) {
            if (enumeratorConstraints != null && enumeratorConstraints.getEntrySchema() != null) {
                final JSONSchema enumeratorSchema = enumeratorConstraints.getEntrySchema();
                if (enumeratorSchema != null) {
                    jsonSchemas.add(enumeratorSchema);
                }
            }
        }

        // user field schemas
        for (final JSONSchema userFieldSchema : loadUserFieldSchemas(entry, callback)) {
            jsonSchemas.add(userFieldSchema);
        }
    }

    public static void loadJsonSchemas(final List<JSONSchema> jsonSchemas, final EntryCollection entryCollection) throws IOException {
    }

    /**
     * A null return means nothing was found: loadUserFieldDefinitions throws for it, while the
     * schema loaders skip it.
     */
    public static interface ConstraintLoadCallback {

        UserFieldDefinition loadUserFieldDefinition(final String userFieldId) throws IOException;

        EnumeratorConstraints loadConstraints(final EnumerationType enumerationType, final String entityId) throws IOException;
    }

    /**
     * Returns the definitions sorted by id with one per id; an id the callback cannot resolve
     * aborts the whole load with IllegalArgumentException.
     */
    public static Iterable<UserFieldDefinition> loadUserFieldDefinitions(final Iterable<String> userFieldIds, final ConstraintLoadCallback callback) throws IOException {

        final Set<UserFieldDefinition> userFieldDefinitions = new TreeSet<>(USER_FIELD_DEFINITION_ID_COMPARATOR);
        for (final String userFieldId : userFieldIds) {
            final UserFieldDefinition userFieldDefinition = callback.loadUserFieldDefinition(userFieldId);
            if (userFieldDefinition == null) {
                throw new IllegalArgumentException("No such user field with id: " + userFieldId);
            }
            userFieldDefinitions.add(userFieldDefinition);
        }

        return userFieldDefinitions;
    }

    /**
     * Collects the property names of each schema's userFields object and its required names;
     * schemas without userFields are skipped, and duplicates remain unless the caller passes sets.
     */
    public static void getUserFieldReferences(final Iterable<JSONSchema> jsonSchemas, final Collection<String> allUserFieldReferences, final Collection<String> requiredUserFieldReferences) {

        for (final JSONSchema jsonSchema : jsonSchemas) {
            if (jsonSchema != null && jsonSchema.getProperties() != null) {
                final JSONSchema userFieldsSchema = jsonSchema.getProperties().get("userFields");
                if (userFieldsSchema == null) {
                    continue;
                }
                if (userFieldsSchema.getProperties() != null) {
                    allUserFieldReferences.addAll(userFieldsSchema.getProperties().keySet());
                }
                if (userFieldsSchema.getRequired() != null) {
                    requiredUserFieldReferences.addAll(userFieldsSchema.getRequired());
                    // Required names are added to the full list too, so a field listed only as
                    // required still counts as referenced.
                    allUserFieldReferences.addAll(userFieldsSchema.getRequired());
                }
            }
        }
    }

    /**
     * Chooses three enumeration kinds per entry subtype; an Activity's activity type is looked up
     * as SERVICE_CODE, and each expense kind's expense type under its own enumeration type.
     */
    private static Iterable<EnumeratorConstraints> loadEnumeratorConstraints(final Entry entry, final ConstraintLoadCallback callback) throws IOException {

        final List<EnumeratorConstraints> enumeratorConstraints = new ArrayList<EnumeratorConstraints>();

        if (entry instanceof Activity) {
            loadEnumeratorConstraints(callback, enumeratorConstraints, EnumerationType.PROJECT, ((Activity) entry).getProject());
            loadEnumeratorConstraints(callback, enumeratorConstraints, EnumerationType.WORK_PACKAGE, ((Activity) entry).getWorkPackage());
            loadEnumeratorConstraints(callback, enumeratorConstraints, EnumerationType.SERVICE_CODE, ((Activity) entry).getActivityType());
        } else if (entry instanceof Expense) {
            loadEnumeratorConstraints(callback, enumeratorConstraints, EnumerationType.PROJECT, ((Expense) entry).getProject());
            loadEnumeratorConstraints(callback, enumeratorConstraints, EnumerationType.WORK_PACKAGE, ((Expense) entry).getWorkPackage());
            loadEnumeratorConstraints(callback, enumeratorConstraints, EnumerationType.EXPENSE_TYPE, ((Expense) entry).getExpenseType());
        } else if (entry instanceof TripExpense) {
            loadEnumeratorConstraints(callback, enumeratorConstraints, EnumerationType.PROJECT, ((TripExpense) entry).getProject());
            loadEnumeratorConstraints(callback, enumeratorConstraints, EnumerationType.WORK_PACKAGE, ((TripExpense) entry).getWorkPackage());
            loadEnumeratorConstraints(callback, enumeratorConstraints, EnumerationType.TRIP_EXPENSE_TYPE, ((TripExpense) entry).getExpenseType());
        } else {
            // A null entry also reaches this branch; requireNonNull turns it into
            // NullPointerException before getClass is called.
            Objects.requireNonNull(entry);
            throw new IllegalArgumentException("Unimplemented type " + entry.getClass().getSimpleName());
        }

        return enumeratorConstraints;
    }

    private static void loadEnumeratorConstraints(final ConstraintLoadCallback callback, final List<EnumeratorConstraints> enumeratorConstraints, final EnumerationType enumerationType, final String entityId) throws IOException {

        Objects.requireNonNull(enumerationType);

        // Unset references are skipped without calling the callback.
        if (entityId == null) {
            return;
        }

        final EnumeratorConstraints enumeratorConstraint = callback.loadConstraints(enumerationType, entityId);
        if (enumeratorConstraint != null) {
            enumeratorConstraints.add(enumeratorConstraint);
        }
    }

    /**
     * Each user field with a schema becomes its own object schema with one userFields property
     * holding only that field, the layout getUserFieldReferences reads; fields whose definition or
     * schema is missing are skipped.
     */
    private static Iterable<? extends JSONSchema> loadUserFieldSchemas(final Entry entry, final ConstraintLoadCallback callback) throws IOException {

        if (entry.getUserFields() == null) {
            return Collections.emptyList();
        }

        final List<JSONSchema> userFieldSchemas = new ArrayList<JSONSchema>();
        for (final String userFieldId : entry.getUserFields().keySet()) {
            final UserFieldDefinition userFieldDefinition = callback.loadUserFieldDefinition(userFieldId);
            if (userFieldDefinition != null && userFieldDefinition.getSchema() != null) {
                final JSONSchema userFieldsSchema = new JSONSchema();
                final JSONSchema userFieldSchema = userFieldsSchema
                        .type(JSONSchema.TypeEnum.OBJECT)
                        .putPropertiesItem("userFields",
                                new JSONSchema()
                                        .type(JSONSchema.TypeEnum.OBJECT)
                                        .putPropertiesItem(userFieldId, userFieldDefinition.getSchema())
                        );
                userFieldSchemas.add(userFieldSchema);
            }
        }

        return userFieldSchemas;
    }
}
