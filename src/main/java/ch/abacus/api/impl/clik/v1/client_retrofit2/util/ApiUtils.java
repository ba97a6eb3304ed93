package ch.abacus.api.impl.clik.v1.client_retrofit2.util;

import ch.abacus.api.gen.clik.v1.client.retrofit2.model.Activity;
import ch.abacus.api.gen.clik.v1.client.retrofit2.model.CombinationConstraintEntry;
import ch.abacus.api.gen.clik.v1.client.retrofit2.model.ConstraintViolation;
import ch.abacus.api.gen.clik.v1.client.retrofit2.model.Entry;
import ch.abacus.api.gen.clik.v1.client.retrofit2.model.EntryStatus;
import ch.abacus.api.gen.clik.v1.client.retrofit2.model.EntryType;
import ch.abacus.api.gen.clik.v1.client.retrofit2.model.EnumerationType;
import ch.abacus.api.gen.clik.v1.client.retrofit2.model.Enumerator;
import ch.abacus.api.gen.clik.v1.client.retrofit2.model.EnumeratorConstraints;
import ch.abacus.api.gen.clik.v1.client.retrofit2.model.Expense;
import ch.abacus.api.gen.clik.v1.client.retrofit2.model.JSONSchema;
import ch.abacus.api.gen.clik.v1.client.retrofit2.model.UserFieldDefinition;
import ch.abacus.api.impl.clik.v1.ApiConstants;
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

/**
 * This static class collects utility methods for the API.
 */
public class ApiUtils {

	/**
	 * Convencience functional interface for generalizing method calls which
	 * potentially deliver paged data.
	 *
	 * @param <T> the data type returned by the operation
	 */
	@SuppressWarnings("JavadocReference")
	public interface PagingOperation<T> {

		/**
		 * Creates appropriate call to the remote operation's retrofit API for the given
		 * paging parameters.
		 *
		 * @param pageToken the page token
		 * @param pageSize the maximum page size
		 *
		 * @return the retrofit call to the operation
		 */
		Call<T> createCall(String pageToken, Integer pageSize);

		/**
		 * Called when a new page of results was received from the underlying remote
		 * operation.
		 *
		 * @param page result page
		 *
		 * @return {@code true} to iterate, {@code false} to break the loop
		 */
		boolean onPage(Response<T> page);

		/**
		 * Called when a non-successful response is encountered.
		 *
		 * @param errorResponse the error response
		 */
		void onError(Response<T> errorResponse);
	}

	/**
	 * Calls a remote operation and iterates over its paged results. The iteration
	 * is controlled by the return value of the {@code onPage} callback and the
	 * availability of further result pages. Errors are redirected to the {@code onError} function.
	 *
	 * @param <T> the response type
	 *
	 * @param op the paging operation object
	 * @param pageToken an optional page token to start the iteration
	 * @param pageSize an optional page size which sets a limit on the maximum size
	 *        of result pages
	 *
	 * @throws IOException on error in the underlying operation
	 */
	public static <T> void callWithPaging(final PagingOperation<T> op,
			String pageToken,
			final Integer pageSize)
			throws IOException {

		// A null page size leaves the size unset. Zero or negative sizes are rejected before any
		// call is made.
		if (pageSize != null && pageSize < 1) {
			throw new IllegalArgumentException("page size must be null or greater than 0");
		}

		// At least one call is always made. An IOException from execute propagates and ends the
		// iteration.
		do {
			final Response<T> response = op.createCall(pageToken, pageSize).execute();
			if (response.isSuccessful()) {
				// The next-page header of this response becomes the token for the next call.
				// Iteration stops when onPage returns false or the header is absent.
				pageToken = op.onPage(response) ? response.headers().get(ApiConstants.HEADER_NEXT_PAGE) : null;
			} else {
				// An error response is passed on once and always ends the loop; it is not retried.
				op.onError(response);
				pageToken = null;
			}
		} while (pageToken != null);

	}

	/**
	 * Wraps a list of constraint violations in a {@link ConstraintViolation}
	 * object. If the list is empty, the constraint violation is {@code null}.
	 *
	 * @param violations a list of constraint violations
	 *
	 * @return a {@link ConstraintViolation} object wrapping the list of violations
	 */
	public static ConstraintViolation wrapConstraintViolations(final List<ConstraintViolation> violations) {
		// Both null and an empty list give null, so callers only get an object when at least one
		// violation exists.
		return violations == null || violations.isEmpty() ? null : new ConstraintViolation().violations(violations);
	}

	/**
	 * Keyed by current status, with the statuses a client may set next. A null key stands for an
	 * entry that has no status yet. DRAFT and SYNCHRONIZING may be kept unchanged.
	 */
	public static final Map<EntryStatus, Set<EntryStatus>> ALLOWED_CLIENT_STATE_TRANSITIONS;

	/**
	 * Only SYNCHRONIZING and PROCESSING have entries, so the server allows no transition out of
	 * PROCESSED or FAILED.
	 */
	public static final Map<EntryStatus, Set<EntryStatus>> ALLOWED_SERVER_STATE_TRANSITIONS;

	static {
		final Map<EntryStatus, Set<EntryStatus>> clientTransitions = new HashMap<>();
		final Map<EntryStatus, Set<EntryStatus>> serverTransitions = new HashMap<>();

		// HashMap accepts the null key; an EnumMap would not.
		clientTransitions.put(null, EnumSet.of(EntryStatus.DRAFT, EntryStatus.SYNCHRONIZING));
		clientTransitions.put(EntryStatus.FAILED, EnumSet.of(EntryStatus.DRAFT, EntryStatus.SYNCHRONIZING));
		clientTransitions.put(EntryStatus.DRAFT, EnumSet.of(EntryStatus.SYNCHRONIZING, EntryStatus.DRAFT));
		clientTransitions.put(EntryStatus.SYNCHRONIZING, EnumSet.of(EntryStatus.DRAFT, EntryStatus.SYNCHRONIZING));

		serverTransitions.put(EntryStatus.SYNCHRONIZING, EnumSet.of(EntryStatus.PROCESSING, EntryStatus.PROCESSED, EntryStatus.FAILED));
		serverTransitions.put(EntryStatus.PROCESSING, EnumSet.of(EntryStatus.PROCESSED, EntryStatus.FAILED));

		ALLOWED_CLIENT_STATE_TRANSITIONS = Collections.unmodifiableMap(clientTransitions);
		ALLOWED_SERVER_STATE_TRANSITIONS = Collections.unmodifiableMap(serverTransitions);
	}



	/**
	 * Orders by id with null ids first. Two null ids compare equal, so a TreeSet keeps only one of
	 * them.
	 */
	public static final Comparator< UserFieldDefinition > USER_FIELD_DEFINITION_ID_COMPARATOR = new Comparator< UserFieldDefinition >() {
		public int compare( final UserFieldDefinition udf1, final UserFieldDefinition udf2 ) {
			return compare( udf1.getId(), udf2.getId() );
		}
		private <T extends Comparable<T>> int compare( final T o1, final T o2 ) {
			if ( o1 == o2 ) {
				return 0;
			}
			if ( o1 == null || o2 == null ) {
				return o1 == null ? -1 : 1;
			}
			return o1.compareTo( o2 );
		};
	};



	/**
	 * This interface is used for the callback parameter of
	 * {@link #loadJsonSchemas(List, Entry, ConstraintLoadCallback)} for
	 * resolving {@link JSONSchema} objects by providing user field definitions or
	 * default constraints for an {@link EnumerationType} parameter.
	 */
	public interface ConstraintLoadCallback {

		/**
		 * Resolve the user field schema. This method should return an object of
		 * {@link UserFieldDefinition} type for the named user field or {@code null} if
		 * the object cannot be found.
		 *
		 * @param userFieldName the user field name
		 * @return the user field definition,or {@code null} if it couldn't be found
		 */
		UserFieldDefinition loadUserFieldDefinition(String userFieldName) throws IOException;

		/**
		 * Resolve the constraint object for a given enumeration type and an entity id.
		 * This method should return an object of {@link EnumeratorConstraints} type for
		 * the enumeration or {@code null} if the object cannot be found or no
		 * additional constraints are defined.
		 *
		 * @param enumerationClass the enumeration type
		 * @param enumerationId the enumeration entity id
		 *
		 * @return the constraint object, or {@code null} if it couldn't be found
		 */
		EnumeratorConstraints loadConstraints(EnumerationType enumerationClass, String enumerationId) throws IOException;
	}

	/**
	 * Add the schemas required for validating an entry to the given list.
	 *
	 * @param entityList the list of schema objects to add the constraints to. Note
	 *        that this method does not initialize the object and requires it to
	 *        provide a writable list with at least the required schemas already
	 *        added.
	 * @param entry the entry to resolve constraints for
	 * @param callback the callback for resolving enumerations and user fields
	 *
	 * @throws IOException on IO errors in the callback
	 */
	public static void loadJsonSchemas(final List<JSONSchema> entityList, final Entry entry,
			final ConstraintLoadCallback callback)
			throws IOException {

		// Enumerator constraint schemas are appended before user field schemas, in the order
		// project, work package, then type.
		for (final EnumeratorConstraints constraints : loadEnumeratorConstraints(entry, callback)) {
			if (constraints == null || constraints.getEntrySchema() == null) {
				continue;
			}

			final JSONSchema schema = constraints.getEntrySchema();
			if (schema != null) {
				entityList.add(schema);
			}
		}

		for (final JSONSchema schema : loadUserFieldSchemas(entry, callback)) {
			entityList.add(schema);
		}
	}

	/**
	 * Load user field definitions for the given ids into a collection object. This
	 * method uses the {@link ConstraintLoadCallback} object to resolve user fields.
	 *
	 * @param userFieldKeys the keys of user fields to resolve
	 * @param callback the callback
	 *
	 * @return the loaded user field definitions
	 * @throws IOException on error in the callback
	 * @throws IllegalArgumentException if any of the ids cannot be resolved by the
	 *         callback
	 */
	public static Iterable<UserFieldDefinition> loadUserFieldDefinitions(final Iterable< String > userFieldKeys,
			final ConstraintLoadCallback callback) throws IOException {
		// The TreeSet keys on id. A definition whose id is already present is not added, and the
		// result iterates in id order.
		final Set<UserFieldDefinition> definitions = new TreeSet<>(USER_FIELD_DEFINITION_ID_COMPARATOR);
		for (final String id : userFieldKeys) {
			final UserFieldDefinition definition = callback.loadUserFieldDefinition(id);
			if (definition == null) {
				// Throws on the first unresolved key; definitions loaded before it are discarded.
				throw new IllegalArgumentException("No such user field with id: " + id);
			}
			definitions.add( definition );
		}
		return definitions;
	}

	/**
	 * Determine the set of names referenced in an iterable of
	 * {@link JSONSchema} object.
	 *
	 * @param schemas the schema objects to examine
	 * @param allNames the set to add the names to
	 * @param requiredNames the set to add required names to
	 */
	public static void getUserFieldReferences(final Iterable<JSONSchema> schemas, final Collection<String> allNames,
			final Collection<String> requiredNames) {

		// Null schemas and schemas without properties are skipped. Names are only read from a
		// "userFields" property.
		for (final JSONSchema schema : schemas) {
			if (schema == null || schema.getProperties() == null) {
				continue;
			}

			final JSONSchema userFieldSchema = schema.getProperties().get("userFields");
			if (userFieldSchema == null) {
				continue;
			}

			if (userFieldSchema.getProperties() != null) {
				allNames.addAll(userFieldSchema.getProperties().keySet());
			}

			if (userFieldSchema.getRequired() != null) {
				// Required names also go into allNames, even when they have no matching property.
				requiredNames.addAll(userFieldSchema.getRequired());
				allNames.addAll(userFieldSchema.getRequired());
			}
		}
	}

	private static Iterable<EnumeratorConstraints> loadEnumeratorConstraints(final Entry entry,
			final ConstraintLoadCallback callback)
			throws IOException {

		final List<EnumeratorConstraints> list = new ArrayList<>();

		// For an Activity, the activity type is checked as a service code. Any other Entry subtype
		// throws, and a null entry fails with a NullPointerException.
		if (entry instanceof Activity) {
			final Activity activity = (Activity) entry;
			loadEnumeratorConstraints(callback, list, EnumerationType.PROJECT, activity.getProject());
			loadEnumeratorConstraints(callback, list, EnumerationType.WORK_PACKAGE, activity.getWorkPackage());
			loadEnumeratorConstraints(callback, list, EnumerationType.SERVICE_CODE, activity.getActivityType());
		} else if (entry instanceof Expense) {
			final Expense expense = (Expense) entry;
			loadEnumeratorConstraints(callback, list, EnumerationType.PROJECT, expense.getProject());
			loadEnumeratorConstraints(callback, list, EnumerationType.WORK_PACKAGE, expense.getWorkPackage());
			loadEnumeratorConstraints(callback, list, EnumerationType.EXPENSE_TYPE, expense.getExpenseType());
		} else {
			throw new IllegalArgumentException("Unimplemented type " + entry.getClass().getSimpleName());
		}

		return list;
	}

	private static void loadEnumeratorConstraints(final ConstraintLoadCallback callback,
			final List<EnumeratorConstraints> list,
			final EnumerationType enumerationType,
			final String enumeratorId) throws IOException {

		Objects.requireNonNull(enumerationType);

		// A missing id or a null callback result adds nothing to the list.
		if (enumeratorId == null) {
			return;
		}

		final EnumeratorConstraints constraintObject = callback.loadConstraints(enumerationType, enumeratorId);
		if (constraintObject != null) {
			list.add(constraintObject);
		}
	}

	private static Iterable<? extends JSONSchema> loadUserFieldSchemas(final Entry entry,
			final ConstraintLoadCallback callback) throws IOException {

		if (entry.getUserFields() == null) {
			return Collections.emptyList();
		}

		final List<JSONSchema> list = new ArrayList<>();

		// Each field gets its own object schema of the form {userFields: {name: schema}}, which
		// matches the shape getUserFieldReferences reads. Fields without a definition or schema
		// are skipped here rather than rejected.
		for (final String userFieldName : entry.getUserFields().keySet()) {
			final UserFieldDefinition definition = callback.loadUserFieldDefinition(userFieldName);
			if (definition == null || definition.getSchema() == null) {
				continue;
			}

			list.add(new JSONSchema()
					.type(JSONSchema.TypeEnum.OBJECT)
					.putPropertiesItem("userFields",
							new JSONSchema()
									.type(JSONSchema.TypeEnum.OBJECT)
									.putPropertiesItem(userFieldName, definition.getSchema())));

		}

		return list;
	}

	/**
	 * General purpose utility to check an assignment of entries to enumeration
	 * templates. Returns {@code true} if the entry can be assigned to the
	 * enumeration template or {@code false} if not. The template can either contain
	 * a white-list or a black-list of enumeration entry id's. The {@code allow}
	 * operator is used to specify the kind of list used.
	 *
	 * <p>
	 * Missing constraints or an empty set of combination constraints are always
	 * assignable.
	 *
	 * @param entityType the entry type
	 * @param enumerators the enumeration entries to check
	 * @param constraintsObject the constraints to check the entries against
	 *
	 * @return {@code true} if the entries can be assigned or {@code false} if not
	 */
	public static boolean assignmentAllowed(final EntryType entityType,
			final List<Enumerator> enumerators,
			final EnumeratorConstraints constraintsObject) {

		// Stays true unless an enumerator fails its constraint. Null enumerators or no combination
		// constraints mean the assignment is allowed.
		boolean flag = true;

		if (constraintsObject == null) {
			return flag;
		} else {
			if (constraintsObject == null
					|| constraintsObject.getCombinationConstraints() == null
					|| constraintsObject.getCombinationConstraints().isEmpty()
					|| enumerators == null) {
				return flag;
			}
		}

		// Constraints are looked up by the enumerator's type value; types without an entry are
		// unrestricted.
		for (final Enumerator enumerator : enumerators) {
			final CombinationConstraintEntry constraintObject = constraintsObject
					.getCombinationConstraints().get(enumerator.getType().getValue());

			if (constraintObject == null) {
				continue;
			}

			boolean isIn = false;

			// Except entries may be a Number, compared by its long value as a decimal string, or a
			// String, compared exactly. They may also be a two-element array, an inclusive range.
			// For example, ["10","20"] matches id "15". A range needs a numeric id, or BigInteger
			// throws. Any other item type, including a List or null, throws.
			if (constraintObject.getExcept() != null) {
				checklistloop: for (final Object range : constraintObject.getExcept()) {
					if (range instanceof Number) {
						// longValue truncates, so 3.7 matches id "3".
						if (Objects.equals(Long.toString(((Number) range).longValue()), enumerator.getId())) {
							isIn = true;
							break checklistloop;
						}
					} else if (range instanceof String) {
						if (Objects.equals(range, enumerator.getId())) {
							isIn = true;
							break checklistloop;
						}
					} else if (range != null && range.getClass().isArray()) {
						if (Array.getLength(range) != 2) {
							throw new IllegalArgumentException(
									"Sparse array range is expected to contain two elements, but contains "
											+ Array.getLength(range));
						}
						final Object start = Array.get(range, 0);
						final Object end = Array.get(range, 1);
						final BigInteger startBigIntValue = OpenAPIUtils.scalarToBigInteger(start);
						final BigInteger endBigIntValue = OpenAPIUtils.scalarToBigInteger(end);
						final BigInteger enumValueBigInt = new BigInteger(enumerator.getId());
						if (enumValueBigInt.compareTo(startBigIntValue) < 0
								|| enumValueBigInt.compareTo(endBigIntValue) > 0) {
							continue;
						}
						isIn = true;
						break checklistloop;
					} else {
						if (range != null) {
							throw new IllegalArgumentException(
									"Unsupported sparse array item type: " + range.getClass());
						}
						throw new IllegalArgumentException(
								"Sparse array item ist null");
					}
				}
			}

			// Extract result of this check

			switch (constraintObject.getAllow()) {
			// NONE treats the except list as the allowed ids, and ALL treats it as the excluded
			// ids. A null allow value fails in the switch.
			case NONE:
				flag &= isIn;
				break;

			case ALL:
				flag &= !(isIn);
				break;

			default:
				throw new IllegalArgumentException();
			}

			// Stops at the first enumerator that fails.
			if (!flag) {
				break;
			}
		}

		return flag;
	}

}
