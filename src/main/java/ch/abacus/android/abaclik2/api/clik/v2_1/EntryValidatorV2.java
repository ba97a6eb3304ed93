/*
 * Checks time and expense entries against a JSON schema and turns the errors into readable
 * messages. validateEntry gets the schema from loadMergedSchema, which uses loadSchemas to combine
 * the entry's component schema from the bundled OpenAPI spec with extra constraint schemas fetched
 * through the callback, and then adds its own hand-coded quantity and amount checks.
 * toConstraintViolation groups schema violations into a property tree, and flattenValidationErrors
 * walks that tree into "label: message" strings, with labels from getPropertyTranslation.
 * getItemConstraints reads the merged schema to tell the UI whether selected fields are mandatory,
 * optional or null-only. The parsed spec is the only state: it is loaded once per instance on
 * first use.
 */
package ch.abacus.android.abaclik2.api.clik.v2_1;

import android.content.Context;
import android.util.Log;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.api.ValidationResult;
import ch.abacus.android.abaclik2.manager.ItemManager.ConstraintMap;
import ch.abacus.android.abaclik2.util.RFC3339Converter;
import ch.abacus.android.lib.util.StringUtils;
import ch.abacus.android.lib.util.android.LocaleUtils;
import ch.abacus.android.validation.PropertyConstraint;
import ch.abacus.api.gen.clik.v2_1.client.retrofit2.model.Activity;
import ch.abacus.api.gen.clik.v2_1.client.retrofit2.model.ConstraintViolation;
import ch.abacus.api.gen.clik.v2_1.client.retrofit2.model.Entry;
import ch.abacus.api.gen.clik.v2_1.client.retrofit2.model.Enumerator;
import ch.abacus.api.gen.clik.v2_1.client.retrofit2.model.Expense;
import ch.abacus.api.gen.clik.v2_1.client.retrofit2.model.FormattedString;
import ch.abacus.api.gen.clik.v2_1.client.retrofit2.model.JSONSchema;
import ch.abacus.api.gen.clik.v2_1.client.retrofit2.model.Unit;
import ch.abacus.api.gen.clik.v2_1.client.retrofit2.model.Unit.CodeEnum;
import ch.abacus.api.impl.clik.v2_1.ApiConstants;
import ch.abacus.api.impl.clik.v2_1.client_retrofit2.util.ApiUtils;
import ch.abacus.api.impl.clik.v2_1.client_retrofit2.util.ApiUtils.ConstraintLoadCallback;
import ch.abacus.openapi.util.OpenAPIUtils;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.core.JsonPointer;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.google.common.collect.ImmutableMap;

import io.zerocopy.json.schema.JsonSchemaV7;
import io.zerocopy.json.schema.document.SchemaReference;
import io.zerocopy.json.schema.merger.Result;
import io.zerocopy.json.schema.merger.SchemaMerger;
import io.zerocopy.json.schema.pointer.JsonPointerUtils;
import io.zerocopy.json.validator.SchemaViolation;
import io.zerocopy.json.validator.Validator;
import io.zerocopy.json.validator.ValidatorCallback;
import io.zerocopy.json.validator.messages.MessageFactory;
import io.zerocopy.json.validator.messages.MessageFactory.ErrorDescriptor;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.net.URL;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.Stack;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class EntryValidatorV2 {

    private static final String TAG = EntryValidatorV2.class.getName();

    /**
     * Set to leave out null properties when writing JSON. This class uses it only to parse Gson
     * output into Jackson trees.
     */
    public static final ObjectMapper OBJECT_MAPPER = new ObjectMapper();

    static {
        OBJECT_MAPPER.setDefaultPropertyInclusion(JsonInclude.Include.NON_NULL);
    }
    /**
     * Maps pointer tokens joined with "/" and no leading slash to string resources.
     * getPropertyTranslation uses it for field labels, and any key not listed falls back to the
     * raw pointer.
     */
    private static Map<String, Integer> PROPERTY_RESOURCES;

    static {
        ImmutableMap.Builder<String, Integer> builder = new ImmutableMap.Builder();

        builder.put("attachments", R.string.attachments);
        builder.put("taxIdentifier", R.string.label_expense_tax_identifier);
        builder.put("paymentMedium", R.string.payment_medium);
        builder.put("location", R.string.location);
        builder.put("projectId", R.string.project);
        builder.put("workPackageId", R.string.work_package);
        builder.put("activityTypeId", R.string.activity_type);
        builder.put("expenseTypeId", R.string.expense_type);
        builder.put("comment", R.string.hint_comment);
        builder.put("internalComment", R.string.hint_internal_text);
        builder.put("externalComment", R.string.hint_external_text);
        builder.put("start", R.string.hint_start_datetime);
        builder.put("end", R.string.hint_end_datetime);
        builder.put("date", R.string.hint_datetime);
        builder.put("quantity", R.string.label_item_quantity);
        builder.put("amount", R.string.label_item_amount);
        builder.put("rate", R.string.label_rate);
        builder.put("currency", R.string.currency);

        PROPERTY_RESOURCES = builder.build();
    }

    /**
     * Filled by the first loadSchemas call and reused after that. Each call works on a deep copy,
     * so the cached tree is never handed to the merger.
     */
    private JsonNode openAPISpec;

    @Inject
    public EntryValidatorV2() {
    }

    /**
     * Fills the schemaDocument, requiredProperties and schemaViolations of result. Schema problems
     * are only logged, and the activity and expense checks further down run in every case, so
     * result can hold just the hand-coded violations.
     */
    public void validateEntry(final ValidationResult result, Entry entry, boolean isOnline,
            ConstraintLoadCallback loadCallback) {
        final Validator validator = new Validator();
        final DateFormat dateFormat = DateFormat.getDateTimeInstance();

        // validate using schema
        try {
            // Only assigned when loading and merging succeed. A null merge result skips schema
            // validation completely.
            result.schemaDocument = loadMergedSchema(entry, loadCallback);

            if (result.schemaDocument != null) {

                // The entry goes through the API's Gson so the validator sees the same JSON shape
                // that would be sent, and Jackson then parses it into a tree.
                JsonNode instance = OBJECT_MAPPER.readTree(ApiHelperV2.API_GSON.toJson(entry));

                validator.validate(new ValidatorCallback() {
                    @Override
                    public void onPathPushed(List<String> path, int schemaFlags) {
                        // Bit 1 of schemaFlags marks a required schema position, and each such
                        // path is stored as an imploded pointer.
                        final int RULE_REQUIRED = 1;
                        if ((schemaFlags & RULE_REQUIRED) != 0) {
                            result.requiredProperties.add(JsonPointerUtils.implode(path));
                        }
                    }

                    @Override
                    public void onViolation(SchemaViolation violation) {
                        result.schemaViolations.add(violation);
                    }
                }, result.schemaDocument, instance);
            }
        } catch (Exception e) {
            // An exception here stops schema validation but not the checks below.
            Log.e(TAG, "Validation failed", e);
        }

        // remove unnecessary composition errors
        for (Iterator<SchemaViolation> iterator = result.schemaViolations.iterator(); iterator
                .hasNext(); ) {
            SchemaViolation violation = iterator.next();
            // Violations with no rule are kept. The switch has no default, so only reference and
            // composition (anyOf/oneOf/allOf) failures are dropped and every other rule stays.
            JsonSchemaV7.Rule rule = violation.getRule();
            if (rule != null) {
                switch (rule) {
                    case REF:
                    case ANY_OF:
                    case ONE_OF:
                    case ALL_OF:
                        iterator.remove();
                }
            }
        }

        // activity quantity must be positive; temporal ones at most one day (in milliseconds)
        if (entry instanceof Activity) {
            Activity activity = (Activity) entry;
            Unit unit = activity.getUnit();
            if (unit == null) {
                // An entry without a unit counts as code _1, which is non-temporal and adds no
                // unit suffix to messages.
                unit = new Unit().code(CodeEnum._1);
            }
            boolean isTemporal = ApiConstants.TEMPORAL_UNITS.contains(unit.getCode());
            BigDecimal quantity = BigDecimal.ZERO;
            // 86,400,000 ms is one day, the upper limit for temporal quantities.
            BigDecimal maximumDayQuantity = BigDecimal.valueOf(TimeUnit.DAYS.toMillis(1));

            if (activity.getStart() != null && activity.getEnd() != null) {
                // With start and end set, the quantity is their difference in milliseconds; for
                // example, 08:00 to 10:30 gives 9,000,000.
                quantity = BigDecimal.valueOf(RFC3339Converter.parse(activity.getEnd()).getTime())
                        .subtract(
                                BigDecimal.valueOf(RFC3339Converter.parse(activity.getStart()).getTime()));

                if (quantity.compareTo(BigDecimal.ZERO) <= 0) {
                    // An end equal to or before the start is reported on "end", with the start
                    // formatted in the default locale's date-time style as the bound.
                    SchemaViolation violation = new SchemaViolation(Collections.singletonList("end"), null,
                            "number_must_be_gt");
                    violation.putMessageArg("exclusiveMinimum",
                            dateFormat.format(RFC3339Converter.parse(activity.getStart())));
                    result.schemaViolations.add(violation);
                }

                // A start/end pair is always checked against the millisecond limits, even when the
                // unit is not temporal.
                isTemporal = true;

            } else if (isTemporal && activity.getDate() != null && activity.getQuantity() != null) {
                // convert the quantity to milliseconds
                switch (unit.getCode()) {
                // Quantities are scaled to milliseconds; for example, 1.5 H becomes 1.5 ×
                // 3,600,000 = 5,400,000. A quantity of 1 D equals the limit exactly and passes,
                // because only values greater than the limit fail.
                case H:
                    quantity = activity.getQuantity()
                            .multiply(BigDecimal.valueOf(TimeUnit.HOURS.toMillis(1)));
                    break;
                case D:
                    quantity = activity.getQuantity()
                            .multiply(BigDecimal.valueOf(TimeUnit.DAYS.toMillis(1)));
                    break;
                case MIN:
                    quantity = activity.getQuantity()
                            .multiply(BigDecimal.valueOf(TimeUnit.MINUTES.toMillis(1)));
                    break;
                default:
                    // Any other temporal code leaves quantity at zero, so the positivity check
                    // below reports it.
                    Log.wtf(TAG, "unimplemented unit: " + unit.getCode());
                }
            } else if (activity.getQuantity() != null) {
                // This branch is also reached for a temporal unit when no date is set. The raw
                // number is then compared against the millisecond limits.
                quantity = activity.getQuantity();
            }

            // must be greater than zero
            if (isTemporal) {
                // Temporal messages are always shown in hours, whatever unit was entered.
                CodeEnum dispUnit = CodeEnum.H;
                if (quantity.compareTo(BigDecimal.ZERO) <= 0) {
                    SchemaViolation violation = new SchemaViolation(Collections.singletonList("quantity"),
                            null,
                            "number_must_be_gt");
                    // Zero milliseconds converted to hours gives "0" followed by the hour unit's
                    // value.
                    violation.putMessageArg("exclusiveMinimum", TimeUnit.HOURS
                            .convert(BigDecimal.ZERO.longValue(), TimeUnit.MILLISECONDS) + " " + dispUnit
                            .getValue());
                    result.schemaViolations.add(violation);
                } else if (quantity.compareTo(maximumDayQuantity) > 0) {
                    SchemaViolation violation = new SchemaViolation(Collections.singletonList("quantity"),
                            null,
                            "number_must_be_lteq");
                    // The bound shown is 86,400,000 ms converted to hours, which is "24" followed
                    // by the hour unit's value.
                    violation.putMessageArg("maximum", TimeUnit.HOURS
                            .convert(maximumDayQuantity.longValue(), TimeUnit.MILLISECONDS) + " " + dispUnit
                            .getValue());
                    result.schemaViolations.add(violation);
                }
            } else {
                // Non-temporal quantities have only a lower bound. The message adds the unit value
                // unless the code is _1.
                if (quantity.compareTo(BigDecimal.ZERO) <= 0) {
                    SchemaViolation violation = new SchemaViolation(Collections.singletonList("quantity"),
                            null,
                            "number_must_be_gt");
                    violation.putMessageArg("exclusiveMinimum", BigDecimal.ZERO.toString() + (
                            unit.getCode() != CodeEnum._1 ? " " + unit.getCode().getValue() : ""));
                    result.schemaViolations.add(violation);
                }
            }
        }

        // expense amount, or quantity if no amount is set, must be positive
        if (entry instanceof Expense) {
            Expense expense = (Expense) entry;
            Unit unit = expense.getUnit();
            if (unit == null) {
                unit = new Unit().code(CodeEnum._1);
            }

            BigDecimal amount;
            BigDecimal zero = BigDecimal.ZERO;
            String errProperty;
            String currencySuffix = null;

            // The amount takes precedence over the quantity, and the error is reported on
            // whichever property was checked. The amount's bound carries the currency as suffix,
            // and the quantity's carries the unit value.
            if (expense.getAmount() != null) {
                amount = expense.getAmount();
                currencySuffix = expense.getCurrency();
                errProperty = "amount";
            } else {
                amount = expense.getQuantity();
                errProperty = "quantity";

                if (unit.getCode() != CodeEnum._1) {
                    currencySuffix = unit.getCode().getValue();
                }
            }

            // With both amount and quantity missing, zero is checked, so a violation is reported
            // on "quantity".
            if (amount == null) {
                amount = BigDecimal.ZERO;
            }

            if (amount.compareTo(zero) <= 0) {
                SchemaViolation violation = new SchemaViolation(Collections.singletonList(errProperty),
                        null,
                        "number_must_be_gt");
                // For example, an amount of -5 with a currency set gives the bound "0 " followed
                // by that currency.
                violation.putMessageArg("exclusiveMinimum", zero
                        .toString() + (currencySuffix != null ? " " + currencySuffix : ""));
                result.schemaViolations.add(violation);
            }
        }
    }

    /**
     * Appends to schemaData: first the spec schema for the entry's runtime class, then one
     * reference per constraint schema. The merge in loadMergedSchema receives them in that order.
     * Throws IOException when the bundled spec resource cannot be found.
     */
    public void loadSchemas(List<SchemaReference> schemaData, Entry entry, ConstraintLoadCallback loadCallback)
            throws IOException {
        // load the spec once and keep it
        if (openAPISpec == null) {
            URL specUrl = ApiConstants.class.
                    getResource("/ch/abacus/api/spec/clik/v2_1/api.yml");
            if (specUrl == null) {
                throw new IOException("Resource not found: /ch/abacus/api/spec/clik/v2_1/api.yml");
            }
            try (InputStream inputStream = specUrl.openStream()) {
                openAPISpec = OpenAPIUtils.jsonFromOpenApiYaml(inputStream);
            }
        }

        // get local schema
        JsonNode spec = openAPISpec.deepCopy();
        // Uses the simple class name, so an Activity resolves to /components/schemas/Activity. A
        // class with any other name points at a different component.
        String schemaPointer =
                "/components/schemas/" + entry.getClass().getSimpleName();
        // The reference keeps the whole spec plus a pointer to the component, instead of the
        // extracted node.
        schemaData.add(new SchemaReference(spec, JsonPointer.compile(schemaPointer)));

        // get additional constraint schemas
        List<JSONSchema> constraints = new ArrayList<>();
        // Fills constraints through ApiUtils, using the given callback to fetch them.
        ApiUtils.loadJsonSchemas(constraints, entry, loadCallback);
        for (JSONSchema schema : constraints) {
            // Each constraint goes through the same Gson-to-Jackson conversion as entries and
            // becomes a standalone reference without a pointer.
            JsonNode schemaNode = OBJECT_MAPPER.readTree(ApiHelperV2.API_GSON.toJson(schema));
            schemaData.add(new SchemaReference(schemaNode));
        }
    }

    public SchemaReference loadMergedSchema(Entry entry, ConstraintLoadCallback loadCallback)
            throws IOException {
        List<SchemaReference> schemaData = new ArrayList<>();
        loadSchemas(schemaData, entry, loadCallback);

        // Combines all references into a single schema, with the option to merge across rules.
        Result<JsonNode> result = new SchemaMerger(SchemaMerger.OPTION_SET_MERGING_ACROSS_RULES)
                .merge(schemaData);
        // A null return makes validateEntry skip schema validation and makes getItemConstraints
        // return an empty map.
        if (result.getSchema() != null) {
            return new SchemaReference(result.getSchema());
        } else {
            return null;
        }

    }

    /**
     * A null document gives an empty ConstraintMap.
     */
    public ConstraintMap getItemConstraints(SchemaReference doc) {
        ConstraintMap constraints = new ConstraintMap();
        if (doc != null) {
            mergeConstraints(constraints, doc.getSchema());
        }
        return constraints;
    }

    /**
     * Only these eleven top-level properties are read. Each one gets a map entry even when the
     * schema does not mention it.
     */
    private void mergeConstraints(Map<String, PropertyConstraint> constraintMap,
            JsonNode schema) {
        createPropertyConstraint(constraintMap, schema, "projectId");
        createPropertyConstraint(constraintMap, schema, "workPackageId");
        createPropertyConstraint(constraintMap, schema, "activityTypeId");
        createPropertyConstraint(constraintMap, schema, "expenseTypeId");
        createPropertyConstraint(constraintMap, schema, "paymentMedium");
        createPropertyConstraint(constraintMap, schema, "comment");
        createPropertyConstraint(constraintMap, schema, "internalComment");
        createPropertyConstraint(constraintMap, schema, "externalComment");
        createPropertyConstraint(constraintMap, schema, "attachments");
        createPropertyConstraint(constraintMap, schema, "start");
        createPropertyConstraint(constraintMap, schema, "end");
    }

    /**
     * Reads only the top-level "properties" and "required" of the given node. The resulting
     * condition is NONE for a null-only type, otherwise MANDATORY when required, otherwise
     * OPTIONAL when listed, and otherwise PropertyConstraint's default.
     */
    private void createPropertyConstraint(Map<String, PropertyConstraint> constraintMap,
            JsonNode schema, String property) {
        PropertyConstraint constraint = new PropertyConstraint();

        JsonNode properties = schema.get("properties");
        JsonNode required = schema.get("required");

        JsonNode propJson = null;
        boolean nullAllowed = false;
        boolean mustExist = false;

        if (properties != null) {
            propJson = properties.get(property);
            // A property schema that is not an object is not checked for type or const, but it
            // still counts as present below.
            if (propJson != null && propJson.isObject()) {
                // check whether the property only allows null, if type is explicitly specified
                JsonNode propertyType = propJson.get("type");
                JsonNode constValue = propJson.get("const");
                if (propertyType != null) {
                    boolean containNull = false;
                    boolean containNotNull = false;

                    // For example, ["string","null"] sets both flags, so null is not the only
                    // allowed type. ["null"] or an empty array makes it null-only.
                    if (propertyType instanceof ArrayNode) {
                        if (propertyType.size() > 0) {
                            for (JsonNode type : propertyType) {
                                if ("null".equals(type.asText())) {
                                    containNull = true;
                                } else {
                                    containNotNull = true;
                                }
                                // The loop stops once both flags are set, because further entries
                                // cannot change the result.
                                if (containNull && containNotNull) {
                                    break;
                                }
                            }
                        } else {
                            // empty set is null by our definition
                            containNull = true;
                        }
                    } else {
                        if ("null".equals(propertyType.asText())) {
                            containNull = true;
                        } else {
                            containNotNull = true;
                        }
                    }
                    // True only when the type allows nothing except null.
                    nullAllowed = containNull && !containNotNull;
                }
                if (constValue != null) {
                    constraint.constant = true;
                    // A JSON null const gives a null constantValue through asText's default
                    // argument.
                    constraint.constantValue = constValue.asText(null);
                }
            }
        }

        // Being listed in "properties" makes the field OPTIONAL unless the checks below override
        // it.
        if (propJson != null) {
            constraint.condition = PropertyConstraint.LinkConstraint.OPTIONAL;
        }

        // "required" is read as an array of property names and compared as text.
        if (required != null) {
            //iterate through required to see if contain property name
            for (JsonNode schemaReq : required) {
                if (schemaReq.asText().equals(property)) {
                    mustExist = true;
                    break;
                }
            }
        }
        // A null-only type wins over being required; for example, a required property of type
        // "null" gets NONE.
        if (nullAllowed) {
            constraint.condition = PropertyConstraint.LinkConstraint.NONE;
        } else if (mustExist) {
            //field is required and non-null
            constraint.condition = PropertyConstraint.LinkConstraint.MANDATORY;
        }
        constraintMap.put(property, constraint);
    }

    /**
     * Builds a tree whose root has no property. Each pointer token becomes a child node that is
     * created or reused, and each message becomes a leaf holding only its text. For example,
     * "/userFields/x" gives root → userFields → x → messages.
     */
    public ConstraintViolation toConstraintViolation(Context context,
            Collection<SchemaViolation> schemaViolations) {
        ConstraintViolation constraintViolation = new ConstraintViolation();
        Map<String, Set<ErrorDescriptor>> errors = new HashMap<>();

        // Groups the violations into the map, keyed by pointer.
        MessageFactory.coalesceErrors(errors, schemaViolations);

        // Messages come from the "validation_errors" bundle in the app's primary resource locale.
        ResourceBundle bundle =
                ResourceBundle.getBundle("validation_errors", LocaleUtils.getPrimaryResourceLocale(context));

        List<String> tokens = new ArrayList<>();

        for (Map.Entry<String, Set<ErrorDescriptor>> entry : errors.entrySet()) {
            // The token list is reused, so it must be cleared for each pointer.
            tokens.clear();

            String pointer = entry.getKey();

            // A null pointer leaves tokens empty, so its messages attach directly to the root.
            if (pointer != null) {
                JsonPointerUtils.split(tokens, pointer);
            }

            ConstraintViolation current = constraintViolation;

            for (String token : tokens) {
                // only one instance of constraint violation for the same property
                ConstraintViolation found = null;
                // Searches the children in order, so violations sharing a prefix share nodes
                // instead of creating duplicates.
                if (current.getViolations() != null) {
                    for (ConstraintViolation violation : current.getViolations()) {
                        if (token.equals(violation.getProperty())) {
                            found = violation;
                            break;
                        }
                    }
                }
                if (found == null) {
                    ConstraintViolation newViolation = new ConstraintViolation().property(token);
                    current.addViolationsItem(newViolation);
                    current = newViolation;
                } else {
                    current = found;
                }
            }

            for (ErrorDescriptor descriptor : entry.getValue()) {
                // The message is fully rendered here and stored as the format string with no
                // arguments.
                current.addViolationsItem(new ConstraintViolation().message(
                        new FormattedString().defaultFormatString(MessageFactory
                                .createMessage(bundle, descriptor).toString())));
            }
        }

        return constraintViolation;
    }

    /**
     * Null or empty input adds nothing. Otherwise the violations are built into a tree and
     * flattened through the overloads below.
     */
    public void flattenValidationErrors(Context context, ConstraintLoadCallback loadCallback,
            List<String> errorsTarget, Collection<SchemaViolation> schemaViolations) {
        if (schemaViolations == null || schemaViolations.isEmpty()) {
            return;
        }
        ConstraintViolation tmpErrors = toConstraintViolation(context, schemaViolations);
        flattenValidationErrors(context, loadCallback, errorsTarget, tmpErrors);
    }

    /**
     * A null tree adds nothing, and each call starts with an empty path.
     */
    public void flattenValidationErrors(Context context, ConstraintLoadCallback loadCallback,
            List<String> errorsTarget, ConstraintViolation apiError) {
        if (apiError == null) {
            return;
        }
        Stack<String> path = new Stack<>();
        flattenValidationErrors(context, loadCallback, errorsTarget, apiError, path);
    }

    /**
     * Walks the tree depth-first. Each node with a property pushes it onto path before visiting
     * its children and pops it afterwards, so siblings never see each other's names.
     */
    private void flattenValidationErrors(Context context, ConstraintLoadCallback loadCallback,
            List<String> errorsTarget, ConstraintViolation error, Stack<String> path) {
        final boolean isPathRoot = error.getProperty() != null;

        if (isPathRoot) {
            path.push(error.getProperty().toString());
        }

        FormattedString message = error.getMessage();
        // Only nodes with non-empty message text produce output. The text gets a "label: " prefix
        // unless it sits at the root with an empty path.
        if (message != null && message.getDefaultFormatString() != null && !message
                .getDefaultFormatString().isEmpty()) {
            StringBuilder str = new StringBuilder();
            if (!path.isEmpty()) {
                str.append(getPropertyTranslation(context, loadCallback, path));
                str.append(": ");
            }
            if (message.getFormatStringArgs() != null && !message.getFormatStringArgs().isEmpty()) {
                // Trees from toConstraintViolation carry no arguments, but a ConstraintViolation
                // passed in directly may, and then String.format fills them in.
                str.append(String.format(message.getDefaultFormatString(),
                        message.getFormatStringArgs().toArray()));
            } else {
                str.append(message.getDefaultFormatString());
            }
            errorsTarget.add(str.toString());
        }
        if (error.getViolations() != null) {
            for (ConstraintViolation child : error.getViolations()) {
                flattenValidationErrors(context, loadCallback, errorsTarget, child, path);
            }
        }
        if (isPathRoot) {
            path.pop();
        }
    }

    /**
     * Splits the pointer string into tokens and resolves it through the token-list overload.
     */
    public static CharSequence getPropertyTranslation(Context context,
            ConstraintLoadCallback loadCallback, String pointer) {
        List<String> tokens = new ArrayList<>();
        JsonPointerUtils.split(tokens, pointer);
        return getPropertyTranslation(context, loadCallback, tokens);
    }

    public static CharSequence getPropertyTranslation(Context context,
            ConstraintLoadCallback loadCallback, List<String> pointerTokens) {
        // A path of exactly two tokens starting with "userFields" uses the definition's label from
        // the callback. A load failure or an empty label falls through to the generic lookup.
        if (pointerTokens.size() == 2 && pointerTokens.get(0).equals(
                "userFields")) {
            String fieldDefinitionId = pointerTokens.get(1);
            Enumerator fieldDefinition = null;
            try {
                fieldDefinition = loadCallback.loadUserFieldDefinition(fieldDefinitionId);
            } catch (IOException e) {
                Log.e(TAG, "failed to load user field", e);
            }

            if (fieldDefinition != null && fieldDefinition.getLabel() != null
                    && !StringUtils.isNullOrEmpty(fieldDefinition.getLabel())) {

                return fieldDefinition.getLabel();
            }
        }

        StringBuilder sb = new StringBuilder();
        // sb holds the tokens in pointer form and is returned when no resource matches.
        JsonPointerUtils.implode(sb, pointerTokens);

        // The lookup key has no leading slash; for example, ["projectId"] gives "projectId", which
        // maps to R.string.project, while ["attachments","0"] gives "attachments/0", which is not
        // in the map.
        String pointerStr = StringUtils.implodeToCharSequence(pointerTokens, "/").toString();

        Integer stringResId = PROPERTY_RESOURCES.get(pointerStr);

        if (stringResId != null) {
            return context.getText(stringResId);
        } else {
            return sb;
        }
    }
}
