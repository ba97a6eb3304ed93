/*
 * Validates Activity and Expense entries against one JSON schema, built by merging the entry's
 * OpenAPI component schema with field-constraint schemas fetched through a load callback, and then
 * adds hand-written quantity and amount checks. Results go into a ValidationResult: the merged
 * schema, the JSON pointers of required properties and the violations. The violations can be
 * grouped into a nested ConstraintViolation tree keyed by pointer segments, and that tree can be
 * flattened into "label: message" strings. Labels come from string resources or user field
 * definitions. The parsed OpenAPI spec is cached in an instance field on first use, and
 * getItemConstraints reads per-property link constraints from a merged schema.
 */
package ch.abacus.android.abaclik2.api.clik.v1;

import android.content.Context;
import android.util.Log;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.api.ValidationResult;
import ch.abacus.android.abaclik2.manager.ItemManager;
import ch.abacus.android.abaclik2.util.RFC3339Converter;
import ch.abacus.android.lib.util.StringUtils;
import ch.abacus.android.lib.util.android.LocaleUtils;
import ch.abacus.android.validation.PropertyConstraint;
import ch.abacus.api.gen.clik.v1.client.retrofit2.model.Activity;
import ch.abacus.api.gen.clik.v1.client.retrofit2.model.ConstraintViolation;
import ch.abacus.api.gen.clik.v1.client.retrofit2.model.Entry;
import ch.abacus.api.gen.clik.v1.client.retrofit2.model.Enumerator;
import ch.abacus.api.gen.clik.v1.client.retrofit2.model.Expense;
import ch.abacus.api.gen.clik.v1.client.retrofit2.model.FormattedString;
import ch.abacus.api.gen.clik.v1.client.retrofit2.model.JSONSchema;
import ch.abacus.api.gen.clik.v1.client.retrofit2.model.Unit;
import ch.abacus.api.impl.clik.v1.ApiConstants;
import ch.abacus.api.impl.clik.v1.client_retrofit2.util.ApiUtils;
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
public class EntryValidatorV1 {
    private static final String TAG = EntryValidatorV1.class.getName();
    public static final ObjectMapper OBJECT_MAPPER = new ObjectMapper();
    static {
        // This setting only affects what the mapper writes; the readTree calls in this class parse
        // input and are not changed by it.
        OBJECT_MAPPER.setDefaultPropertyInclusion(JsonInclude.Include.NON_NULL);
    }
    /**
     * Maps a property path, with segments joined by "/" and no leading slash, to the string
     * resource used as its label; paths not listed fall back to their pointer text in
     * getPropertyTranslation.
     */
    private static Map<String, Integer> PROPERTY_RESOURCES;

    static {
        ImmutableMap.Builder<String,Integer> b = new ImmutableMap.Builder();
        b.put("attachments", R.string.attachments);
        b.put("taxIdentifier", R.string.label_expense_tax_identifier);
        b.put("creditCard", R.string.payment_medium);
        b.put("location", R.string.location);
        b.put("project", R.string.project);
        b.put("workPackage", R.string.work_package);
        b.put("activityType", R.string.activity_type);
        b.put("expenseType", R.string.expense_type);
        b.put("comment", R.string.hint_comment);
        b.put("internalComment", R.string.hint_internal_text);
        b.put("externalComment", R.string.hint_external_text);

        b.put("start", R.string.hint_start_datetime);
        b.put("end", R.string.hint_end_datetime);
        b.put("date", R.string.hint_datetime);
        b.put("quantity", R.string.label_item_quantity);
        b.put("amount", R.string.label_item_amount);
        b.put("rate", R.string.label_rate);
        b.put("currency", R.string.currency);

        PROPERTY_RESOURCES = b.build();
    }

    /**
     * Parsed OpenAPI document, loaded on the first loadSchemas call and reused afterwards; readers
     * take deep copies of it.
     */
    private JsonNode openAPISpec;

    @Inject
    public EntryValidatorV1() {
    }

    /**
     * Schema validation runs first, and reference and combining-rule violations are pruned.
     * Hand-coded checks for Activity and Expense then append their own violations. If loading or
     * validation throws, the error is only logged, and the hand-coded checks still run on whatever
     * was collected.
     */
    public void validateEntry(final ValidationResult result, final Entry entry, boolean isClikOnly, ApiUtils.ConstraintLoadCallback loadCallback) {
        Validator validator = new Validator();
        // Default-locale date-time format, used only to show the start time when end is not after
        // start.
        DateFormat df = DateFormat.getDateTimeInstance();
        try {
            // The merged schema is stored on the result even when it is null, and a null schema
            // skips schema validation entirely.
            if ((result.schemaDocument = loadMergedSchema(entry, loadCallback)) != null) {
                // The entry is serialized with the API Gson instance and reparsed as a Jackson
                // tree, so the validator sees the field names that Gson writes.
                JsonNode document = OBJECT_MAPPER.readTree(ApiHelperV1.API_GSON.toJson(entry));
                validator.validate(new ValidatorCallback() {
                    @Override
                    public void onPathPushed(List<String> path, int properties) {
                        // bit 1 marks a required property
                        if ((properties & 1) != 0) {
                            // The path segments are joined into a JSON pointer string, the same
                            // form that getPropertyTranslation later splits.
                            result.requiredProperties.add(JsonPointerUtils.implode(path));
                        }
                    }

                    @Override
                    public void onViolation(SchemaViolation sv) {
                        result.schemaViolations.add(sv);
                    }
                }, result.schemaDocument, document);
            }
        } catch (Exception e) {
            Log.e(TAG, "Validation failed", e);
        }

        // remove violations of the reference and combining rules
        for (Iterator<SchemaViolation> iter = result.schemaViolations.iterator(); iter.hasNext(); ) {
            SchemaViolation sv = iter.next();
            JsonSchemaV7.Rule rule = sv.getRule();
            if (rule != null) {
                switch (rule) {
                    case REF:
                    case ANY_OF:
                    case ONE_OF:
                    case ALL_OF:
                        // Removing through the iterator avoids a ConcurrentModificationException
                        // while the list is being walked.
                        iter.remove();
                        break;
                }
            }
        }

        // special validation: activity quantity must be positive, temporal quantities at most one day
        if (entry instanceof Activity) {
            Activity a = (Activity) entry;
            Unit u = a.getUnit();
            // A missing unit is treated as code _1, which the messages below print with no unit
            // suffix.
            if (u == null) {
                u = new Unit().code(Unit.CodeEnum._1);
            }
            boolean isTemporal = ApiConstants.TEMPORAL_UNITS.contains(u.getCode());
            BigDecimal quantity = null;
            BigDecimal min = BigDecimal.ZERO;
            // Temporal quantities are compared in milliseconds: one day is 86,400,000 ms.
            BigDecimal max = BigDecimal.valueOf(TimeUnit.DAYS.toMillis(1));
            if (a.getStart() != null && a.getEnd() != null)
            {
                // The duration is end minus start in ms; for example, 08:00 to 17:30 gives
                // 34,200,000 ms. Zero or a negative value raises a violation on "end" whose
                // argument is the formatted start time.
                quantity = BigDecimal.valueOf(RFC3339Converter.parse(a.getEnd()).getTime()).subtract(BigDecimal.valueOf(RFC3339Converter.parse(a.getStart()).getTime()));
                if (quantity.compareTo(BigDecimal.ZERO) <= 0) {
                    SchemaViolation sv = new SchemaViolation(Collections.singletonList("end"), null, "number_must_be_gt");
                    sv.putMessageArg("exclusiveMinimum", df.format(RFC3339Converter.parse(a.getStart())));
                    result.schemaViolations.add(sv);
                }
                // A start/end pair always yields a duration, so the entry is treated as temporal
                // whatever its unit code says.
                isTemporal = true;
            } else if (!isTemporal || (a.getDate() == null || a.getQuantity() == null)) {
                quantity = a.getQuantity() == null ? null : a.getQuantity();
            } else {
                // This converts the quantity to ms; for example, 2.5 H gives 2.5 × 3,600,000 =
                // 9,000,000 ms. Any other temporal code is only logged, so quantity stays null and
                // becomes zero below.
                switch (u.getCode()) {
                    case D:
                        quantity = a.getQuantity().multiply(BigDecimal.valueOf(TimeUnit.DAYS.toMillis(1)));
                        break;
                    case H:
                        quantity = a.getQuantity().multiply(BigDecimal.valueOf(TimeUnit.HOURS.toMillis(1)));
                        break;
                    case MIN:
                        quantity = a.getQuantity().multiply(BigDecimal.valueOf(TimeUnit.MINUTES.toMillis(1)));
                        break;
                    default:
                        Log.wtf(TAG, "unimplemented unit: " + u.getCode());
                }
            }
            // A missing quantity counts as zero, so wherever a minimum check applies it yields a
            // "must be greater than" violation.
            if (quantity == null) {
                quantity = BigDecimal.ZERO;
            }

            if (isTemporal) {
                // Temporal range checks run only when isClikOnly is set; otherwise temporal
                // quantities get no check here.
                if (isClikOnly) {
                    Unit.CodeEnum hours = Unit.CodeEnum.H;
                    if (quantity.compareTo(min) <= 0) {
                        SchemaViolation sv = new SchemaViolation(Collections.singletonList("quantity"), null, "number_must_be_gt");
                        // The bound is shown in hours: 0 ms gives "0" followed by a space and the
                        // H code's value.
                        sv.putMessageArg("exclusiveMinimum", TimeUnit.HOURS.convert(min.longValue(), TimeUnit.MILLISECONDS) + " " + hours.getValue());
                        result.schemaViolations.add(sv);
                    } else if (quantity.compareTo(max) > 0) {
                        SchemaViolation sv = new SchemaViolation(Collections.singletonList("quantity"), null, "number_must_be_lteq");
                        // 86,400,000 ms converts to 24, so the message argument is "24" plus the H
                        // code's value.
                        sv.putMessageArg("maximum", TimeUnit.HOURS.convert(max.longValue(), TimeUnit.MILLISECONDS) + " " + hours.getValue());
                        result.schemaViolations.add(sv);
                    }
                }
            } else if (quantity.compareTo(min) <= 0) {
                SchemaViolation sv = new SchemaViolation(Collections.singletonList("quantity"), null, "number_must_be_gt");
                sv.putMessageArg("exclusiveMinimum", min + (u.getCode() == Unit.CodeEnum._1 ? "" : " " + u.getCode().getValue()));
                result.schemaViolations.add(sv);
            }
        }

        // special validation: amount (or quantity) must be > 0
        if (entry instanceof Expense) {
            Expense e = (Expense) entry;
            BigDecimal amount;
            String unit;
            BigDecimal min = BigDecimal.ZERO;
            Unit u = e.getUnit();
            if (u == null) {
                u = new Unit().code(Unit.CodeEnum._1);
            }
            String property;
            // A present amount takes precedence and uses the currency as its suffix; otherwise
            // quantity is checked with the unit code's value, or no suffix for _1. For example, an
            // amount of 0 with currency "EUR" gives the argument "0 EUR".
            if (e.getAmount() != null) {
                amount = e.getAmount();
                unit = e.getCurrency();
                property = "amount";
            } else {
                amount = e.getQuantity();
                unit = u.getCode() == Unit.CodeEnum._1 ? null : u.getCode().getValue();
                property = "quantity";
            }
            // A missing amount or quantity counts as zero, so it is always reported as not greater
            // than zero.
            if (amount == null)
                amount = BigDecimal.ZERO;
            if (amount.compareTo(min) <= 0) {
                SchemaViolation sv = new SchemaViolation(Collections.singletonList(property), null, "number_must_be_gt");
                sv.putMessageArg("exclusiveMinimum", min + (unit != null ? " " + unit : ""));
                result.schemaViolations.add(sv);
            }
        }
    }

    /**
     * Appends the entry's own schema first, found by the entry's simple class name (e.g. Activity
     * gives /components/schemas/Activity). One reference is then added per field-constraint schema
     * from ApiUtils. Throws IOException when the bundled api.yml resource is absent.
     */
    public void loadSchemas(List<SchemaReference> schemas, Entry entry, ApiUtils.ConstraintLoadCallback loadCallback) throws IOException {
        // entry schema
        if (openAPISpec == null) {
            URL apiYmlUrl = ApiConstants.class.getResource("/ch/abacus/api/spec/clik/v1/api.yml");
            if (apiYmlUrl == null) {
                throw new IOException("Resource not found: /ch/abacus/api/spec/clik/v1/api.yml");
            }
            try (final InputStream is = apiYmlUrl.openStream()) {
                openAPISpec = OpenAPIUtils.jsonFromOpenApiYaml(is);
            }
        }
        // Each reference gets its own copy of the cached spec, so changes made through the
        // reference do not reach openAPISpec.
        JsonNode spec = openAPISpec.deepCopy();
        JsonPointer pointer = JsonPointer.compile("/components/schemas/" + entry.getClass().getSimpleName());
        schemas.add(new SchemaReference(spec, pointer));

        // fields constraints api
        List<JSONSchema> fieldsConstraints = new ArrayList<>();
        ApiUtils.loadJsonSchemas(fieldsConstraints, entry, loadCallback);

        for (JSONSchema schema : fieldsConstraints) {
            // Each generated JSONSchema model is serialized with Gson and reparsed by Jackson,
            // giving the tree form SchemaReference takes.
            JsonNode schemaNode = OBJECT_MAPPER.readTree(ApiHelperV1.API_GSON.toJson(schema));
            schemas.add(new SchemaReference(schemaNode));
        }
    }

    /**
     * Loads the schemas and merges them in load order with cross-rule set merging. Returns null
     * when the merger produces no schema, which makes validateEntry skip schema validation.
     */
    public SchemaReference loadMergedSchema(Entry entry, ApiUtils.ConstraintLoadCallback loadCallback) throws IOException {
        // load all the schemas
        List<SchemaReference> schemas = new ArrayList<>();
        loadSchemas(schemas, entry, loadCallback);

        // merge all the schemas
        Result<JsonNode> result = new SchemaMerger(SchemaMerger.OPTION_SET_MERGING_ACROSS_RULES).merge(schemas);
        return result.getSchema() != null ? new SchemaReference(result.getSchema()) : null;
    }

    /**
     * Never returns null: a null reference yields an empty map.
     */
    public ItemManager.ConstraintMap getItemConstraints(SchemaReference sr) {

        ItemManager.ConstraintMap constraintMap = new ItemManager.ConstraintMap();
        if (sr != null) {
            mergeConstraints(constraintMap, sr.getSchema());
        }
        return constraintMap;
    }

    /**
     * Only these eleven properties get an entry; others, such as date or quantity, are never
     * added. put replaces any earlier constraint for the same name.
     */
    private void mergeConstraints(Map<String, PropertyConstraint> constraintMap, JsonNode schemaNode) {
        // activity & expense
        createPropertyConstraint(constraintMap, schemaNode, "project");
        createPropertyConstraint(constraintMap, schemaNode, "workPackage");
        createPropertyConstraint(constraintMap, schemaNode, "activityType");
        createPropertyConstraint(constraintMap, schemaNode, "expenseType");
        createPropertyConstraint(constraintMap, schemaNode, "creditCard");
        createPropertyConstraint(constraintMap, schemaNode, "comment");
        createPropertyConstraint(constraintMap, schemaNode, "internalComment");
        createPropertyConstraint(constraintMap, schemaNode, "externalComment");
        createPropertyConstraint(constraintMap, schemaNode, "attachments");
        createPropertyConstraint(constraintMap, schemaNode, "start");
        createPropertyConstraint(constraintMap, schemaNode, "end");
    }

    /**
     * Decision order: a property absent from "properties" keeps the constraint's default
     * condition, and a present one becomes OPTIONAL. A name listed in "required" becomes
     * MANDATORY, and a type allowing only "null" becomes NONE, which overrides MANDATORY. A
     * "const" keyword marks the constraint as constant with its text.
     */
    private void createPropertyConstraint(Map<String, PropertyConstraint> constraintMap, JsonNode schemaNode, String propertyName) {
        PropertyConstraint lc = new PropertyConstraint();
        JsonNode jPropertys = schemaNode.get("properties");
        JsonNode required = schemaNode.get("required");
        JsonNode jProperty = null;
        boolean hidden = false;
        boolean mandatory = false;
        // jProperty is assigned before the isObject test, so a non-object property schema still
        // counts as present for the OPTIONAL step below, though its type and const are not read.
        if (jPropertys != null && (jProperty = jPropertys.get(propertyName)) != null && jProperty.isObject()) {
            JsonNode jType = jProperty.get("type");
            JsonNode jConst = jProperty.get("const");
            if (jType != null) {
                boolean hasNull = false;
                boolean hasNonNull = false;
                // For example, ["string","null"] sets both flags and is not hidden, ["null"] is
                // hidden, and an empty type array is treated as null-only and hidden.
                if (jType instanceof ArrayNode) {
                    if (jType.size() > 0) {
                        for (Iterator<JsonNode> iter = jType.iterator(); iter.hasNext(); ) {
                            JsonNode n = iter.next();
                            if ("null".equals(n.asText())) {
                                hasNull = true;
                            } else {
                                hasNonNull = true;
                            }
                            if (hasNull && hasNonNull) {
                                break;
                            }
                        }
                    } else {
                        hasNull = true;
                    }
                } else if ("null".equals(jType.asText())) {
                    hasNull = true;
                } else {
                    hasNonNull = true;
                }
                hidden = hasNull && !hasNonNull;
            }
            if (jConst != null) {
                lc.constant = true;
                // A JSON null const stores null as the value, because asText(null) returns its
                // default for null nodes.
                lc.constantValue = jConst.asText(null);
            }
        }
        if (jProperty != null) {
            lc.condition = PropertyConstraint.LinkConstraint.OPTIONAL;
        }
        // The property counts as mandatory only on an exact name match in the required array.
        if (required != null) {
            for (Iterator<JsonNode> iter = required.iterator(); iter.hasNext(); ) {
                JsonNode n = iter.next();
                if (n.asText().equals(propertyName)) {
                    mandatory = true;
                    break;
                }
            }
        }
        if (hidden) {
            lc.condition = PropertyConstraint.LinkConstraint.NONE;
        } else if (mandatory) {
            lc.condition = PropertyConstraint.LinkConstraint.MANDATORY;
        }

        constraintMap.put(propertyName, lc);
    }

    /**
     * Violations are first grouped by JSON pointer. Each pointer is split into segments, and the
     * tree is walked from root, reusing a child with the same property name or appending a new
     * one. Each error then becomes a message-only child of the last node. For example,
     * "/userFields/abc" ends up under root, then userFields, then abc. A null pointer attaches its
     * messages directly to root.
     */
    public ConstraintViolation toConstraintViolation(Context context, Collection<SchemaViolation> violations) {
        ConstraintViolation root = new ConstraintViolation();
        Map<String, Set<MessageFactory.ErrorDescriptor>> errors = new HashMap<String, Set<MessageFactory.ErrorDescriptor>>();
        MessageFactory.coalesceErrors(errors, violations);
        // Messages are localized from the "validation_errors" bundle in the app's primary resource
        // locale.
        ResourceBundle rb = ResourceBundle.getBundle("validation_errors", LocaleUtils.getPrimaryResourceLocale(context));

        List<String> path = new ArrayList<>();
        for (Map.Entry<String, Set<MessageFactory.ErrorDescriptor>> e : errors.entrySet()) {
            // One list is reused across pointers, so it must be cleared before each split.
            path.clear();
            String pointer = e.getKey();
            if (pointer != null) {
                JsonPointerUtils.split(path, pointer);
            }
            ConstraintViolation current = root;
            for (String property : path) {
                ConstraintViolation cv = null;
                if (current.getViolations() != null) {
                    // Child lookup is a linear scan by property name, which keeps a single node
                    // per segment among siblings.
                    for (ConstraintViolation x : current.getViolations()) {
                        if (property.equals(x.getProperty())) {
                            cv = x;
                            break;
                        }
                    }
                }
                if (cv == null) {
                    cv = new ConstraintViolation().property(property);
                    current.addViolationsItem(cv);
                }
                current = cv;
            }
            for (MessageFactory.ErrorDescriptor ed : e.getValue()) {
                current.addViolationsItem(new ConstraintViolation().message(new FormattedString().defaultFormatString(MessageFactory.createMessage(rb, ed).toString())));
            }
        }
        return root;
    }

    /**
     * Null or empty input adds nothing; otherwise the violations are turned into a tree and then
     * flattened.
     */
    public void flattenValidationErrors(Context context, ApiUtils.ConstraintLoadCallback loadCallback, List<String> flatErrors, Collection<SchemaViolation> violations) {
        if (violations == null || violations.isEmpty()) {
            return;
        }
        flattenValidationErrors(context, loadCallback, flatErrors, toConstraintViolation(context, violations));
    }

    /**
     * A null tree adds nothing; otherwise flattening starts with an empty property stack.
     */
    public void flattenValidationErrors(Context context, ApiUtils.ConstraintLoadCallback loadCallback, List<String> flatErrors, ConstraintViolation root) {
        if (root == null)
            return;
        flattenValidationErrors(context, loadCallback, flatErrors, root, new Stack<>());
    }

    /**
     * Depth-first walk in which the stack holds the property names from root to the current node.
     * Message-only children carry no property, so they are labelled with their parent's path. Each
     * name is pushed on entry and popped on exit, which keeps siblings from seeing each other's
     * names.
     */
    private void flattenValidationErrors(Context context, ApiUtils.ConstraintLoadCallback loadCallback, List<String> flatErrors, ConstraintViolation root, Stack<String> property) {
        boolean hasProperty = root.getProperty() != null;
        if (hasProperty) {
            property.push(root.getProperty().toString());
        }

        FormattedString message = root.getMessage();
        if (message != null && message.getDefaultFormatString() != null && !message.getDefaultFormatString().isEmpty()) {
            StringBuilder errorMsg = new StringBuilder();
            if (!property.isEmpty()) {
                // The Stack is passed as a List of segments, so the list overload is chosen and no
                // pointer string is built or split.
                errorMsg.append(getPropertyTranslation(context, loadCallback, property));
                errorMsg.append(": ");
            }
            if (message.getFormatStringArgs() != null && !message.getFormatStringArgs().isEmpty()) {
                // Format arguments are applied with String.format in the default locale only when
                // some are present; otherwise the string is used as-is.
                errorMsg.append(String.format(message.getDefaultFormatString(), message.getFormatStringArgs().toArray()));
            } else {
                errorMsg.append(message.getDefaultFormatString());
            }
            flatErrors.add(errorMsg.toString());
        }
        if (root.getViolations() != null) {
            for (ConstraintViolation child : root.getViolations()) {
                flattenValidationErrors(context, loadCallback, flatErrors, child, property);
            }
        }
        if (hasProperty) {
            property.pop();
        }
    }

    /**
     * Splits a JSON pointer string into segments and delegates to the list overload.
     */
    public static CharSequence getPropertyTranslation(Context context, ApiUtils.ConstraintLoadCallback loadCallback, String property) {
        List<String> path = new ArrayList<>();
        JsonPointerUtils.split(path, property);
        return getPropertyTranslation(context, loadCallback, path);
    }

    public static CharSequence getPropertyTranslation(Context context, ApiUtils.ConstraintLoadCallback loadCallback, List<String> path) {     // check if path corresponds to a user field
        // A two-segment path under userFields uses that field's label, loaded through the
        // callback. A load IOException is only logged, and the generic lookup below is used
        // instead.
        if (path.size() == 2 && path.get(0).equals("userFields")) {
            String uid = path.get(1);
            Enumerator enumerator = null;
            try {
                enumerator = loadCallback.loadUserFieldDefinition(uid);
            } catch (IOException e) {
                Log.e(TAG, "failed to load user field", e);
            }
            if (enumerator != null && enumerator.getLabel() != null && !StringUtils.isNullOrEmpty(enumerator.getLabel())) {
                return enumerator.getLabel();
            }
        }
        StringBuilder prop = new StringBuilder();
        JsonPointerUtils.implode(prop, path);
        // The lookup key joins segments with "/" and no leading slash; for example, ["project"]
        // gives "project", which maps to R.string.project.
        String key = StringUtils.implodeToCharSequence(path, "/").toString();
        Integer resource = PROPERTY_RESOURCES.get(key);
        // Unmapped paths fall back to the JSON pointer text built from the segments.
        return resource != null ? context.getText(resource) : prop;
    }
}
