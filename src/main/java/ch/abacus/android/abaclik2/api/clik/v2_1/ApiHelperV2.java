/*
 * Validates items of one account against the v2.1 entry rules and exposes schema-derived
 * constraints, property names and translations for them. init must be called before the other
 * methods: it builds the enumerator lookup query and the ConstraintLoadCallback that the
 * validation, constraint and translation methods pass to EntryValidatorV2; until then the callback
 * field is null. Item validation first checks attachment files on disk, then branches on the item
 * type. Only items of ABACUS accounts are mapped to an Entry by DBToEntryMapper and checked
 * against the schemas. Constraints and user field definitions are read from stored Enumerator rows
 * whose JSON columns are parsed with API_GSON.
 */
package ch.abacus.android.abaclik2.api.clik.v2_1;

import android.content.Context;
import android.util.Log;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.api.ValidationResult;
import ch.abacus.android.abaclik2.api.clik.AccountApiHelper;
import ch.abacus.android.abaclik2.api.clik.v2_1.sync.mapper.DBToEntryMapper;
import ch.abacus.android.abaclik2.api.clik.v2_1.sync.mapper.DBToEnumeratorMapper;
import ch.abacus.android.abaclik2.api.clik.v2_1.sync.mapper.EnumeratorToDBMapper;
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
import ch.abacus.api.gen.clik.v2_1.client.retrofit2.handler.JSON;
import ch.abacus.api.gen.clik.v2_1.client.retrofit2.model.AbsenceType;
import ch.abacus.api.gen.clik.v2_1.client.retrofit2.model.ActivityType;
import ch.abacus.api.gen.clik.v2_1.client.retrofit2.model.Entry;
import ch.abacus.api.gen.clik.v2_1.client.retrofit2.model.EnumerationType;
import ch.abacus.api.gen.clik.v2_1.client.retrofit2.model.EnumeratorConstraints;
import ch.abacus.api.gen.clik.v2_1.client.retrofit2.model.InputFormat;
import ch.abacus.api.gen.clik.v2_1.client.retrofit2.model.JSONSchema;
import ch.abacus.api.gen.clik.v2_1.client.retrofit2.model.UserFieldDefinition;
import ch.abacus.api.impl.clik.v2_1.client_retrofit2.util.ApiUtils;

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

import javax.inject.Inject;

import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.query.Query;
import org.greenrobot.greendao.query.QueryBuilder;

public class ApiHelperV2 extends AccountApiHelper {
    private static final String TAG = ApiHelperV2.class.getName();
    /**
     * Gson configured by the API client's JSON helper, used to parse the JSON text stored in
     * Enumerator rows into API model classes.
     */
    public static final Gson API_GSON = JSON.createGson().create();

    /**
     * Built once in init with three placeholder parameters; forCurrentThread gives each calling
     * thread its own copy before its parameters are set.
     */
    private Query<Enumerator> qEnumeratorByRemoteId;

    //region injected fields

    @Inject
    protected FileStore fileStore;
    @Inject
    protected Gson gson;
    @Inject
    protected AbaClikApplicationProperties applicationProperties;
    @Inject
    protected DaoSession daoSession;
    @Inject
    protected ItemManager itemManager;
    @Inject
    protected EnumeratorToDBMapper enumeratorToDBMapper;
    @Inject
    protected DBToEntryMapper dbToEntryMapper;
    @Inject
    protected DBToEnumeratorMapper dbToEnumeratorMapper;
    @Inject
    protected AbaCliKAccountManager accountManager;
    @Inject
    protected AbaClikNotificationManager notificationManager;
    @Inject
    protected AbaCliKPreferenceManager preferenceManager;
    @Inject
    protected EntryValidatorV2 entryValidator;

    //endregion
    public ApiHelperV2(Long accountId) {
        super(accountId);
    }

    /**
     * Null until init assigns it; getSchemaLoadCallback and every validator call pass this field
     * on unchanged.
     */
    private ApiUtils.ConstraintLoadCallback schemaLoadCallback;

    /**
     * Maps the item and properties to an API Entry and lets EntryValidatorV2 add violations to
     * result. The upload check is on when the VALIDATION_FOR_UPLOAD bit is in flags; for example,
     * flags = VALIDATION_FOR_UPLOAD | VALIDATION_SAVE_RESULT_TO_DATABASE gives true.
     */
    @Override
    public void validate(Item item, List<ItemProperty> itemProperties, int flags, ValidationResult result) {
        Entry entry = dbToEntryMapper.createEntry(itemManager, item, itemProperties, false);
        try {
            entryValidator.validateEntry(result, entry, (flags & VALIDATION_FOR_UPLOAD) != 0, schemaLoadCallback);
        } catch (Exception e) {
            // Any exception from validation, checked or not, is rethrown wrapped in a
            // RuntimeException, so callers of this void method face no checked exceptions.
            throw new RuntimeException(e);
        }
    }

    @Override
    public void init() {
        // Parameter indexes follow this array's order: 0 is the account id, 1 the enumerator type
        // id and 2 the remote id. Reordering the array would misbind the setParameter calls in the
        // callback.
        Property[] accountIdProps = {EnumeratorDao.Properties.AccountId, EnumeratorDao.Properties.Type, EnumeratorDao.Properties.RemoteId };
        QueryBuilder<Enumerator> qb = daoSession.getEnumeratorDao().queryBuilder();
        for (Property p : accountIdProps) {
            // eq(null) adds a condition whose value is filled in later by setParameter.
            qb.where(p.eq(null));
        }
        qEnumeratorByRemoteId = qb.build();

        schemaLoadCallback = new ApiUtils.ConstraintLoadCallback() {
            @Override
            public EnumeratorConstraints loadConstraints(EnumerationType enumType, String remoteId) {
                // Without an account id or remote id no lookup is made and empty constraints are
                // returned; otherwise uniqueOrThrow throws when no matching row exists.
                if (accountId==null || remoteId==null) return new EnumeratorConstraints();
                Enumerator e = qEnumeratorByRemoteId.forCurrentThread()
                        .setParameter(0, accountId)
                        .setParameter(1, enumeratorToDBMapper.convertType(enumType).id)
                        .setParameter(2, remoteId)
                        .uniqueOrThrow();
                // The row's constraints column holds JSON text, which is parsed straight into
                // EnumeratorConstraints.
                return API_GSON.fromJson(e.getConstraints(), EnumeratorConstraints.class);
            }

            @Override
            public UserFieldDefinition loadUserFieldDefinition(String remoteId) {
                if (accountId== null || remoteId== null) return new UserFieldDefinition();
                Enumerator e = qEnumeratorByRemoteId.forCurrentThread()
                    .setParameter(0, accountId)
                    .setParameter(1, Enumerator.Type.USERFIELD_DEFINITION.id)
                    .setParameter(2, remoteId)
                    .uniqueOrThrow();
                // The definition is rebuilt from the row: the schema is read from the "schema"
                // member of the extras JSON, both id and customId are set to the remote id, and
                // the label comes from the row.
                UserFieldDefinition uf = new UserFieldDefinition();
                JsonObject extras = API_GSON.fromJson(e.getExtras(), JsonObject.class);
                uf.schema(GsonUtils.optJsonObject(API_GSON, extras, JSONSchema.class, "schema"));
                uf.id(remoteId).customId(remoteId).type(EnumerationType.USERFIELD_DEFINITION).label(e.getLabel());
                return uf;
            }
        };
    }

    /**
     * Flattens the violations into readable messages through the validator, using the schema
     * callback, and appends them to sb as a bullet list.
     */
    @Override
    public void appendValidationErrorMessage(Context context, StringBuilder sb, Collection<SchemaViolation> schemaViolations) {
        List<String> messages = new ArrayList<>();
        entryValidator.flattenValidationErrors(context, schemaLoadCallback,  messages, schemaViolations);
        TextUtils2.appendBulletList(sb, messages);
    }

    /**
     * Builds a violation that carries only a message: the string resource formatted with
     * formatArgs.
     */
    private SchemaViolation validationError(Context context, int messageResource, Object... formatArgs) {
        SchemaViolation ex = new SchemaViolation();
        ex.nonLocalizedMessage(context.getString(messageResource, formatArgs));
        return ex;
    }

    @Override
    public ValidationResult validate(Context context, Item item, int flags) {
        // Delegates to the full overload, passing null as the entered properties.
        return validate(context, item, null, flags);
    }

    @Override
    public ValidationResult validate(Context context, Item item, List<ItemProperty> enteredItemProperties, int flags) {
        // In test mode with the disable-validation preference set, every check is skipped and an
        // empty result is returned.
        if (applicationProperties.TEST_MODE && preferenceManager.getBoolean(R.string.pref_key_disable_validation, false)) {
            return new ValidationResult();
        }
        ValidationResult result = new ValidationResult();
        // Any attachment other than a signed PDF whose file is missing from the FileStore adds one
        // violation. The break keeps it to one: three attachments with two files missing still
        // yield a single violation.
        for (Attachment a : item.getAttachments()) {
            if (a.getTypeEnum() != Attachment.Type.SIGNED_PDF && !fileStore.getAttachmentFile(a).isFile()) {
                result.schemaViolations.add(validationError(context, R.string.validation_error_corrupt_attachments));
                break;
            }
        }
        switch (item.getTypeEnum()) {
            case DOCUMENTS_ONLY:
                // Documents-only items need at least one attachment or a non-blank comment; they
                // never go through schema validation or the database save below.
                if (item.getAttachments().isEmpty() && StringUtils.isNullOrBlank(item.getComment())) {
                    result.schemaViolations.add(validationError(context, R.string.validation_error_require_attachment_or_comment));
                }
                break;
            case PRESENCE:
            case TRIP_DAY_SEPARATOR:
            case TRIP_DAY_SUMMARY:
                // These types return a new empty result, so an attachment violation found above is
                // not reported for them.
                return new ValidationResult();
            default:
                // Schema validation runs only for items whose account is of type ABACUS; other
                // items keep just the attachment result.
                if (item.getAccount() != null && item.getAccount().getTypeEnum() == AbaCliKAccount.Type.ABACUS) {
                    validate(item, enteredItemProperties, flags, result);
                    // Violations are written to the database only when the
                    // VALIDATION_SAVE_RESULT_TO_DATABASE bit is set in flags.
                    if ((flags & VALIDATION_SAVE_RESULT_TO_DATABASE) != 0) {
                        itemManager.saveValidationErrors(context, item, result.schemaViolations);
                    }
                }
        }
        return result;
    }

    @Override
    public ItemManager.ConstraintMap getItemConstraints(Item item) {
        // Items without an account, or whose type has no entry type mapping, get an empty
        // constraint map and no schema is loaded.
        if (item.getAccount() == null || dbToEntryMapper.convertTypeOrNull(item.getTypeEnum()) == null) {
            return new ItemManager.ConstraintMap();
        }
        SchemaReference combinedSchema = null;
        try {
            Entry entry = dbToEntryMapper.createEntry(itemManager, item, false);
            combinedSchema = entryValidator.loadMergedSchema(entry, schemaLoadCallback);
        } catch (Exception ex) {
            Log.e(TAG, "failed to load schemas", ex);
        }
        return entryValidator.getItemConstraints(combinedSchema);
    }

    @Override
    public CharSequence getPropertyTranslation(Context context, String code) {
        return EntryValidatorV2.getPropertyTranslation(context, schemaLoadCallback, code);
    }

    @Override
    public Map<String, String> getItemPropertyMapping() {
        return ITEM_PROPERTY_MAPPING;
    }

    /**
     * Maps item field names to entry property names. Most are identical, and only the reference
     * fields gain an Id suffix, so "project" becomes "projectId". The map is unmodifiable and the
     * same instance is returned on every call.
     */
    private static final Map<String, String> ITEM_PROPERTY_MAPPING = Collections.unmodifiableMap(new HashMap<String, String>() {
        {
            put("project", EntryProperties.PROJECT);
            put("workPackage", EntryProperties.WORK_PACKAGE);
            put("activityType", EntryProperties.ACTIVITY_TYPE);
            put("expenseType", EntryProperties.EXPENSE_TYPE);
            put("start", EntryProperties.START);
            put("end", EntryProperties.END);
            put("date", EntryProperties.DATE);
            put("location", EntryProperties.LOCATION);
            put("comment", EntryProperties.COMMENT);
            put("internalComment", EntryProperties.INTERNAL_COMMENT);
            put("externalComment", EntryProperties.EXTERNAL_COMMENT);
            put("paymentMedium", EntryProperties.PAYMENT_MEDIUM);
            put("amount", EntryProperties.AMOUNT);
            put("quantity", EntryProperties.QUANTITY);
            put("attachments", EntryProperties.ATTACHMENTS);
        }
    });

    @Override
    public boolean isTimeSpanType(Enumerator enumerator) {
        // The stored enumerator is converted to its API model; only activity and absence types are
        // checked for an input format here.
        ch.abacus.api.gen.clik.v2_1.client.retrofit2.model.Enumerator e = dbToEnumeratorMapper.toEnumerator(enumerator);
        if (e instanceof ActivityType) {
            // A RANGE input format marks a time span; every other format, and every other
            // enumerator type, gives false.
            return ((ActivityType)e).getInputFormat() == InputFormat.RANGE;
        } else if (e instanceof AbsenceType) {
            return ((AbsenceType)e).getInputFormat() == InputFormat.RANGE;
        }
        return false;
    }

    /**
     * Returns null if init has not run yet.
     */
    public ApiUtils.ConstraintLoadCallback getSchemaLoadCallback() {
        return schemaLoadCallback;
    }
}
