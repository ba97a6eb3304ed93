/*
 * Validates items and reports their constraints for an account that uses the v1 API. Each item is
 * converted into a v1 Entry by DBToEntryMapper and checked by EntryValidatorV1 against merged
 * schemas. Those schemas pull enumerator constraints and user field definitions from locally
 * stored Enumerator rows through schemaLoadCallback. The injected fields are set after
 * construction, so init() must run before any validation, constraint or translation call, because
 * it builds the query and the callback those calls rely on.
 */
package ch.abacus.android.abaclik2.api.clik.v1;

import android.content.Context;
import android.util.Log;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.api.ValidationResult;
import ch.abacus.android.abaclik2.api.clik.AccountApiHelper;
import ch.abacus.android.abaclik2.api.clik.v1.sync.mapper.DBToEntryMapper;
import ch.abacus.android.abaclik2.api.clik.v1.sync.mapper.DBToEnumeratorMapper;
import ch.abacus.android.abaclik2.api.clik.v1.sync.mapper.EnumeratorToDBMapper;
import ch.abacus.android.abaclik2.application.AbaClikApplicationProperties;
import ch.abacus.android.abaclik2.data.AbaCliKAccount;
import ch.abacus.android.abaclik2.data.Attachment;
import ch.abacus.android.abaclik2.data.DaoSession;
import ch.abacus.android.abaclik2.data.Enumerator;
import ch.abacus.android.abaclik2.data.EnumeratorDao;
import ch.abacus.android.abaclik2.data.Item;
import ch.abacus.android.abaclik2.data.ItemProperty;
import ch.abacus.android.abaclik2.manager.AbaCliKAccountManager;
import ch.abacus.android.abaclik2.manager.AbaCliKPreferenceManager;
import ch.abacus.android.abaclik2.manager.AbaClikNotificationManager;
import ch.abacus.android.abaclik2.manager.ItemManager;
import ch.abacus.android.abaclik2.persistence.FileStore;
import ch.abacus.android.lib.gson.GsonUtils;
import ch.abacus.android.lib.util.StringUtils;
import ch.abacus.android.lib.util.TextUtils2;
import ch.abacus.api.gen.clik.v1.client.retrofit2.handler.JSON;
import ch.abacus.api.gen.clik.v1.client.retrofit2.model.AbsenceType;
import ch.abacus.api.gen.clik.v1.client.retrofit2.model.ActivityType;
import ch.abacus.api.gen.clik.v1.client.retrofit2.model.Entry;
import ch.abacus.api.gen.clik.v1.client.retrofit2.model.EnumerationType;
import ch.abacus.api.gen.clik.v1.client.retrofit2.model.EnumeratorConstraints;
import ch.abacus.api.gen.clik.v1.client.retrofit2.model.InputFormat;
import ch.abacus.api.gen.clik.v1.client.retrofit2.model.JSONSchema;
import ch.abacus.api.gen.clik.v1.client.retrofit2.model.UserFieldDefinition;
import ch.abacus.api.impl.clik.v1.client_retrofit2.util.ApiUtils;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import io.zerocopy.json.schema.document.SchemaReference;
import io.zerocopy.json.validator.SchemaViolation;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.inject.Inject;

import org.greenrobot.greendao.query.Query;
import org.greenrobot.greendao.query.QueryBuilder;

import static ch.abacus.android.abaclik2.api.clik.ItemProperties.*;

public class ApiHelperV1 extends AccountApiHelper {

	private static final String TAG = ApiHelperV1.class.getName();

	/**
	 * Built from the generated API's JSON handler and used to parse the constraint and extras JSON
	 * stored on Enumerator rows into generated model types, independently of the injected gson.
	 */
	public static final Gson API_GSON = JSON.createGson().create();
	@Inject
	protected EntryValidatorV1 entryValidator;
	@Inject
	protected EnumeratorToDBMapper enumeratorToDBMapper;
	@Inject
	protected DBToEntryMapper dbToEntryMapper;
	@Inject
	protected DBToEnumeratorMapper dbToEnumeratorMapper;
	@Inject
	protected AbaClikNotificationManager notificationManager;
	@Inject
	protected FileStore fileStore;
	@Inject
	protected AbaCliKAccountManager accountManager;
	@Inject
	protected Gson gson;
	@Inject
	protected AbaClikApplicationProperties applicationProperties;
	@Inject
	protected DaoSession daoSession;
	@Inject
	protected AbaCliKPreferenceManager preferenceManager;
	@Inject
	protected ItemManager itemManager;

	/**
	 * Has three positional parameters (account id, enumerator type id, remote id) that are filled
	 * in per call; it stays null until init() runs.
	 */
	private Query<Enumerator> qEnumeratorByRemoteId;

	/**
	 * Is null until init(); every validation path and getSchemaLoadCallback() hand it to the
	 * validator as is.
	 */
	private ApiUtils.ConstraintLoadCallback schemaLoadCallback;
	/**
	 * Maps item property keys to v1 Entry attribute names and is returned directly by
	 * getItemPropertyMapping().
	 */
	private final Map<String, String> ITEM_PROPERTY_MAPPING;

	/**
	 * Runs before injection, so only constants are used here; keys absent from the map, such as
	 * duration or hourlyRate, get no Entry attribute.
	 */
	public ApiHelperV1(Long accountId) {
		super(accountId);
		Map<String, String> mappings = new HashMap<>();
		mappings.put(PROJECT, EntryProperties.PROJECT);
		mappings.put(WORK_PACKAGE, EntryProperties.WORK_PACKAGE);
		mappings.put(ACTIVITY_TYPE, EntryProperties.ACTIVITY_TYPE);
		mappings.put(EXPENSE_TYPE, EntryProperties.EXPENSE_TYPE);
		mappings.put(START, EntryProperties.START);
		mappings.put(END, EntryProperties.END);
		mappings.put(LOCATION, EntryProperties.LOCATION);
		mappings.put(COMMENT, EntryProperties.COMMENT);
		mappings.put(INTERNAL_COMMENT, EntryProperties.INTERNAL_COMMENT);
		mappings.put(EXTERNAL_COMMENT, EntryProperties.EXTERNAL_COMMENT);
		mappings.put(PAYMENT_MEDIUM, EntryProperties.CREDIT_CARD);// special mapping
		mappings.put(AMOUNT, EntryProperties.AMOUNT);
		mappings.put(QUANTITY, EntryProperties.QUANTITY);
		mappings.put(ATTACHMENTS, EntryProperties.ATTACHMENTS);
		// Wrapped as unmodifiable so callers of getItemPropertyMapping() cannot alter the shared
		// instance.
		ITEM_PROPERTY_MAPPING = Collections.unmodifiableMap(mappings);
	}

	@Override
	public void init() {
		// Each eq(null) is a placeholder: the three where calls become parameters 0, 1 and 2 in
		// this order, matching the setParameter indices in the callback.
		QueryBuilder<Enumerator> builder = daoSession.getEnumeratorDao().queryBuilder();
		builder.where(EnumeratorDao.Properties.AccountId.eq(null));
		builder.where(EnumeratorDao.Properties.Type.eq(null));
		builder.where(EnumeratorDao.Properties.RemoteId.eq(null));
		qEnumeratorByRemoteId = builder.build();

		schemaLoadCallback = new ApiUtils.ConstraintLoadCallback() {
			@Override
			public EnumeratorConstraints loadConstraints(EnumerationType type, String remoteId) {
				// If the account id or remote id is null, empty constraints come back instead of a
				// database lookup.
				if (accountId != null && remoteId != null) {
					// forCurrentThread gives a query instance usable on the calling thread;
					// uniqueOrThrow throws when no row or more than one row matches.
					final Enumerator enumServer = qEnumeratorByRemoteId.forCurrentThread()
						.setParameter(0, accountId)
						.setParameter(1, enumeratorToDBMapper.convertType(type).id)
						.setParameter(2, remoteId)
						.uniqueOrThrow();

					return API_GSON.fromJson(enumServer.getConstraints(), EnumeratorConstraints.class);
				}
				return new EnumeratorConstraints();
			}

			@Override
			public UserFieldDefinition loadUserFieldDefinition(String userFieldKey) {
				if (accountId != null && userFieldKey != null) {
					final Enumerator enumServer = qEnumeratorByRemoteId.forCurrentThread()
						.setParameter(0, accountId)
						.setParameter(1, Enumerator.Type.USERFIELD_DEFINITION.id)
						.setParameter(2, userFieldKey)
						.uniqueOrThrow();

					// Takes the "schema" object from the row's extras JSON; id and customId are
					// both set to the user field key, and the label comes from the stored row.
					UserFieldDefinition uid = new UserFieldDefinition();
					uid.schema(GsonUtils.optJsonObject(API_GSON,
						API_GSON.fromJson(enumServer.getExtras(), JsonObject.class), JSONSchema.class, "schema"));
					uid.id(userFieldKey).customId(userFieldKey);
					uid.type(EnumerationType.USERFIELD_DEFINITION);
					uid.label(enumServer.getLabel());

					return uid;
				}
				return new UserFieldDefinition();
			}
		};
	}

	@Override
	public void appendValidationErrorMessage(Context context, StringBuilder message, Collection<SchemaViolation> schemaViolations) {
		List<String> definiteErrors = new ArrayList<>();

		// The validator turns the violations into message strings in definiteErrors, which are
		// then appended to the caller's builder as a bullet list.
		entryValidator.flattenValidationErrors(context, schemaLoadCallback, definiteErrors, schemaViolations);

		TextUtils2.appendBulletList(message, definiteErrors);
	}

	@Override
	public void validate(Item item, List<ItemProperty> modifiedProperties, int flags, ValidationResult validationResult) {
		// Set by the mapper while it builds the entry; it controls whether required fields are
		// checked below.
		AtomicBoolean createErrors = new AtomicBoolean();
		Entry entry = dbToEntryMapper.createEntry(itemManager, item, modifiedProperties, false, createErrors);

		try {
			// flag 4: strict validation
			boolean validateRequired = (flags & VALIDATION_FOR_UPLOAD) != 0 || !createErrors.get();
			entryValidator.validateEntry(validationResult, entry, validateRequired, schemaLoadCallback);
		} catch (Exception e) {
			// Any failure, checked exceptions included, is rethrown unchecked.
			throw new RuntimeException(e);
		}
	}

	@Override
	public ItemManager.ConstraintMap getItemConstraints(Item item) {
		// Only items with an account and a type that maps to an entry type get schema constraints;
		// all others receive an empty ConstraintMap.
		if (item.getAccount() != null && dbToEntryMapper.convertTypeOrNull(item.getTypeEnum()) != null) {
			SchemaReference schema = null;
			try {
				Entry entry = dbToEntryMapper.createEntry(itemManager, item, false);
				schema = entryValidator.loadMergedSchema(entry, schemaLoadCallback);
			} catch (Exception e) {
				// On failure the error is logged and schema stays null, and it is still passed to
				// getItemConstraints.
				Log.e(TAG, "failed to load schemas", e);
			}

			return entryValidator.getItemConstraints(schema);
		}

		return new ItemManager.ConstraintMap();
	}

	@Override
	public CharSequence getPropertyTranslation(Context context, String propertyName) {
		return EntryValidatorV1.getPropertyTranslation(context, schemaLoadCallback, propertyName);
	}


	@Override
	public ValidationResult validate(Context context, Item item, int flags) {
		// Delegates with null modified properties, so the entry is built from the item as a whole.
		return validate(context, item, null, flags);
	}

	@Override
	public ValidationResult validate(Context context, Item item, List<ItemProperty> modifiedProperties, int flags) {
		// In test mode a preference can switch validation off entirely, returning an empty result.
		if (applicationProperties.TEST_MODE) {
			if (preferenceManager.getBoolean(R.string.pref_key_disable_validation, false)) {
				return new ValidationResult();
			}
		}

		ValidationResult validationResult = new ValidationResult();

		// apply item standard constraints
		for (Attachment attachment : item.getAttachments()) {
			// Signed PDFs are exempt from the file check; the loop stops at the first missing
			// file, so at most one corrupt-attachment violation is added.
			if (attachment.getTypeEnum() != Attachment.Type.SIGNED_PDF
				&& !fileStore.getAttachmentFile(attachment).isFile()) {
				validationResult.schemaViolations.add(validationError(context, R.string.validation_error_corrupt_attachments));
				break;
			}
		}

		// These three types return a new empty result, so attachment violations collected above
		// are not returned for them.
		switch (item.getTypeEnum()) {
			case PRESENCE:
			case TRIP_DAY_SEPARATOR:
			case TRIP_DAY_SUMMARY:
				return new ValidationResult();

			case DOCUMENTS_ONLY:
				// A documents-only item needs at least one attachment or a comment that is not
				// blank.
				if (item.getAttachments().isEmpty() && StringUtils.isNullOrBlank(item.getComment())) {
					validationResult.schemaViolations.add(validationError(context, R.string.validation_error_require_attachment_or_comment));
				}
				break;

			default:
				// Only ABACUS accounts run schema validation; other accounts get just the
				// attachment check.
				if (item.getAccount() != null && item.getAccount().getTypeEnum() == AbaCliKAccount.Type.ABACUS) {
					validate(item, modifiedProperties, flags, validationResult);

					// flag 1: store validation errors
					if ((flags & VALIDATION_SAVE_RESULT_TO_DATABASE) != 0) {
						itemManager.saveValidationErrors(context, item, validationResult.schemaViolations);
					}
				}
		}

		return validationResult;
	}

	@Override
	public Map<String, String> getItemPropertyMapping() {
		return ITEM_PROPERTY_MAPPING;
	}

	@Override
	public boolean isTimeSpanType(Enumerator enumerator) {
		// Converts the stored row into its API model; only activity and absence types carry an
		// input format, and only RANGE counts as a time span.
		final ch.abacus.api.gen.clik.v1.client.retrofit2.model.Enumerator enumeratorInfo = dbToEnumeratorMapper.toEnumerator(enumerator);
		if (enumeratorInfo instanceof ActivityType) {
			return ((ActivityType) enumeratorInfo).getInputFormat() == InputFormat.RANGE;
		} else if (enumeratorInfo instanceof AbsenceType) {
			return ((AbsenceType) enumeratorInfo).getInputFormat() == InputFormat.RANGE;
		}


		return false;
	}


	/**
	 * Resolves the string resource with its parameters in the given context and stores the result
	 * as the violation's non-localized message.
	 */
	private static SchemaViolation validationError(Context context, int message, Object... messageParams) {
		SchemaViolation violation = new SchemaViolation();
		violation.nonLocalizedMessage(context.getString(message, messageParams));
		return violation;
	}

	/**
	 * Returns null if init() has not run yet.
	 */
	public ApiUtils.ConstraintLoadCallback getSchemaLoadCallback() {
		return schemaLoadCallback;
	}
}
