/*
 * Folds a list of JSON Schema references into one draft-7 schema that applies all of their
 * constraints together. merge walks the list and passes each entry to mergeV7, which merges it
 * keyword by keyword into a growing JsonSchemaV7 accumulator. mergeV7 resolves a $ref through the
 * shared resolution context and maps the source schema. It handles nested sub-schemas by calling
 * back into merge through mergeNode. It also appends nested allOf entries, and single anyOf or
 * oneOf entries when the options allow, to the same list, so the loop in merge picks them up
 * later. Conflicts and impossible combinations are reported as warnings in the Result. Source
 * keywords that cannot be folded in are kept as allOf entries.
 */
package io.zerocopy.json.schema.merger;

import com.fasterxml.jackson.core.JsonPointer;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.JsonNodeType;
import com.fasterxml.jackson.databind.node.ObjectNode;

import io.zerocopy.json.schema.JsonSchemaV7;
import io.zerocopy.json.schema.SchemaException;
import io.zerocopy.json.schema.SchemaProblem;
import io.zerocopy.json.schema.SchemaRecursionException;
import io.zerocopy.json.schema.SchemaUtils;
import io.zerocopy.json.schema.context.SchemaResolutionContext;
import io.zerocopy.json.schema.document.SchemaReference;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeMap;
import java.util.regex.Pattern;

public class SchemaMerger {
    /**
     * Switches that let the merger flatten or drop parts of the schema; each one is checked with
     * options.contains at the step it affects.
     */
    public enum Option {
        /**
         * When a const value also appears in the merged enum, the enum is reduced to that single
         * value and the const is dropped, instead of the enum being dropped.
         */
        MERGE_CONST_INTO_ENUM,
        /**
         * A one-element anyOf is queued like an allOf entry and merged into the target.
         */
        MERGE_SINGLE_ANY_OF_TO_ALL_OF,
        /**
         * A one-element oneOf is queued like an allOf entry and merged into the target.
         */
        MERGE_SINGLE_ONE_OF_TO_ALL_OF,
        /**
         * A merged property whose schema equals the merged additionalProperties is left out of
         * properties.
         */
        REMOVE_PROPERTIES_THAT_MATCH_ADDITIONAL_PROPERTIES,
    }

    /**
     * Read-only preset of the three options that fold const, single anyOf and single oneOf across
     * keywords; it does not include property removal.
     */
    public static final Set<Option> OPTION_SET_MERGING_ACROSS_RULES =
            Collections.unmodifiableSet(EnumSet.of(Option.MERGE_CONST_INTO_ENUM, Option.MERGE_SINGLE_ANY_OF_TO_ALL_OF,
                    Option.MERGE_SINGLE_ONE_OF_TO_ALL_OF));

    private final Set<Option> options;
    /**
     * Shared by every recursive merge on this instance; mergeV7 pushes each source reference here
     * before reading it and pops it in a finally block.
     */
    private SchemaResolutionContext context = new SchemaResolutionContext();

    static {
        EnumSet<Option> set = EnumSet.copyOf(OPTION_SET_MERGING_ACROSS_RULES);
        set.add(Option.REMOVE_PROPERTIES_THAT_MATCH_ADDITIONAL_PROPERTIES);
        Collections.unmodifiableSet(set);
        EnumSet.noneOf(Option.class);
    }

    /**
     * A null option set is treated as the empty set, so every later options.contains check works
     * without a null test.
     */
    public SchemaMerger(Set<Option> options) {
        this.options = options == null ? Collections.<Option>emptySet() : options;
    }

    /**
     * Entry point: every reference, including the first, is merged into a fresh accumulator.
     * Returns null for an empty collection.
     */
    public Result<JsonNode> merge(Collection<SchemaReference> refs) throws IOException {
        return merge(false, refs);
    }

    /**
     * With noAccumulator set, the first reference is not merged but mapped as is and used as the
     * starting accumulator. Callers set it when the first reference is a node that was already
     * merged. The list is copied because mergeV7 appends allOf entries to it.
     */
    private Result<JsonNode> merge(boolean noAccumulator, Collection<SchemaReference> refs) throws IOException {
        if (refs.size() == 0) {
            return null;
        }
        Result<JsonNode> result = new Result<>();
        JsonSchemaV7 accumulator = null;
        List<SchemaReference> refsList = new ArrayList<>(refs);
        if (!refsList.isEmpty()) {
            int i = 0;
            if (noAccumulator) {
                SchemaReference ref = refsList.remove(0);
                accumulator = context.mapSchema(ref.getSchema());
            }
            // The size is read on every pass, so entries that mergeV7 appends while the loop runs
            // are merged too.
            while (i < refsList.size()) {
                SchemaReference refToProcess = refsList.get(i);
                accumulator = mergeV7(accumulator, refToProcess, refsList, result);
                i++;
            }
        }
        JsonNode node;
        Boolean bool = accumulator.booleanValidity;
        // A true schema adds no constraint, so any other merged keyword takes its place.
        if (bool == null || bool) {
            // The accumulator is serialized to a tree, and the $schema keyword is dropped from the
            // merged output.
            node = SchemaUtils.OBJECT_MAPPER.valueToTree(accumulator);
            if (node.isObject()) {
                ((ObjectNode) node).remove("$schema");
            }
            // A true schema with no other keywords collapses to the literal true. For example,
            // merging true with {} gives true rather than {}.
            if (bool != null && node.isObject() && node.size() == 0) {
                node = JsonNodeFactory.instance.booleanNode(true);
            }
        } else {
            node = JsonNodeFactory.instance.booleanNode(bool);
        }
        // An empty object result leaves the result's schema unset, so mergeNode returns null for
        // it.
        if (node.getNodeType() != JsonNodeType.OBJECT || node.size() > 0) {
            result.setSchema(node);
        }
        return result;
    }

    /**
     * Convenience wrapper for nested merges that keeps only the schema and drops the collected
     * problems.
     */
    private JsonNode mergeNode(boolean noAccumulator, Collection<SchemaReference> refs) throws IOException {
        Result<JsonNode> mergeResult = merge(noAccumulator, refs);
        return mergeResult != null ? mergeResult.getSchema() : null;
    }

    private JsonNode mergeNode(boolean noAccumulator, SchemaReference... refs) throws IOException {
        return mergeNode(noAccumulator, Arrays.asList(refs));
    }

    /**
     * Merges one source reference into tgtSchema and returns the target, or a fresh false schema
     * on a conflict. It also consumes the fields of the mapped source by setting them to null.
     * That way, whatever is still set at the end can be kept verbatim as an allOf entry. refs is
     * the caller's work list, and sub-schemas to merge later are appended to it.
     */
    private JsonSchemaV7 mergeV7(JsonSchemaV7 tgtSchema, SchemaReference srcRef, Collection<SchemaReference> refs, Result<?> result) throws IOException {
        SchemaReference schemaReference = srcRef;
        if (srcRef.getSchema() instanceof ObjectNode) {
            JsonNode refNode = ((ObjectNode) srcRef.getSchema()).get("$ref");
            if (refNode != null) {
                String refText = refNode.asText();
                if (refText != null) {
                    Set<String> refPointers = new HashSet<>();
                    // refPointers is filled by SchemaUtils.findAllRefsInSchema from the root and
                    // this schema.
                    SchemaUtils.findAllRefsInSchema(srcRef.getRoot(), srcRef.getSchema(), refPointers);
                    // a $ref that points at this schema or one of its parents is kept unresolved
                    boolean pointsToParent = false;
                    Iterator<String> refPointerIter = refPointers.iterator();
                    while (refPointerIter.hasNext()) {
                        // The test is whether "#" plus this schema's pointer starts with a
                        // collected pointer. For example, a schema at /definitions/node matched
                        // against "#/definitions" gives "#/definitions/node", which starts with
                        // it. Resolving such a $ref would merge a schema into itself.
                        if (("#" + srcRef.getSchemaPointer().toString()).startsWith(refPointerIter.next())) {
                            pointsToParent = true;
                            break;
                        }
                    }
                    if (!pointsToParent) {
                        try {
                            // A recursion exception still carries a reference, and the merge
                            // continues with that reference instead.
                            schemaReference = this.context.resolveSchema(srcRef.getRoot(), srcRef.getSchema(), refText, new LinkedList<>(), true);
                        } catch (SchemaRecursionException e) {
                            schemaReference = e.getSchemaReference();
                        }
                    }
                    if (schemaReference == null) {
                        throw new SchemaException(SchemaProblem.INVALID_REF, "failed to resolve $ref: " + refText);
                    }
                }
            }
        }
        if (tgtSchema == null) {
            tgtSchema = new JsonSchemaV7();
        }
        // The push returns the mapped source model that the rest of the method reads and clears.
        // The matching pop runs in the finally block, so the context stays balanced on early
        // returns and exceptions.
        JsonSchemaV7 ref = this.context.pushSchemaReference(schemaReference);
        try {
            String refValue = ref.ref;
            // A source that still has a $ref contributes only that $ref. The method returns right
            // after this block, so its other keywords are not merged.
            if (refValue != null) {
                boolean isNewRef;
                int usedRefs;
                // usedRefs counts the $refs the target already carries, so a second distinct one
                // forces all of them into allOf.
                if (tgtSchema.ref != null) {
                    isNewRef = !tgtSchema.ref.equals(refValue);
                    usedRefs = 1;
                } else {
                    isNewRef = true;
                    usedRefs = 0;
                }
                // Looks for the same $ref among the target's allOf entries so it is not added
                // twice.
                if (isNewRef && tgtSchema.allOf != null) {
                    for (JsonNode jsonNode : tgtSchema.allOf) {
                        if (jsonNode.isObject()) {
                            JsonNode allOfRef = jsonNode.get("$ref");
                            if (allOfRef != null) {
                                usedRefs++;
                                if (allOfRef.asText().equals(ref.ref)) {
                                    isNewRef = false;
                                }
                            }
                        }
                    }
                }
                if (isNewRef) {
                    // A target that is still empty can simply take the $ref. Otherwise the old
                    // $ref moves into allOf next to the new one. For example, target {$ref:"#/a"}
                    // plus source $ref "#/b" gives {allOf:[{$ref:"#/a"},{$ref:"#/b"}]}.
                    if (usedRefs != 0 || SchemaUtils.OBJECT_MAPPER.valueToTree(tgtSchema).size() != 0) {
                        if (tgtSchema.allOf == null) {
                            tgtSchema.allOf = JsonNodeFactory.instance.arrayNode();
                        }
                        if (tgtSchema.ref != null) {
                            ArrayNode arrayNode = tgtSchema.allOf;
                            ObjectNode objectNode = JsonNodeFactory.instance.objectNode();
                            objectNode.put("$ref", tgtSchema.ref);
                            arrayNode.add(objectNode);
                            tgtSchema.ref = null;
                        }
                        ArrayNode arrayNode2 = tgtSchema.allOf;
                        ObjectNode objectNode2 = JsonNodeFactory.instance.objectNode();
                        objectNode2.put("$ref", ref.ref);
                        arrayNode2.add(objectNode2);
                    } else {
                        tgtSchema.ref = ref.ref;
                    }
                }
                return tgtSchema;
            }
            Set<String> allRequired;
            // required is a set union that keeps order, with target names first. For example,
            // target ["a","b"] plus source ["b","c"] gives ["a","b","c"]. allRequired is reused
            // below for the property warning.
            if (ref.required != null && ref.required.size() > 0) {
                allRequired = new LinkedHashSet<>(ref.required.size() + (tgtSchema.required != null ? tgtSchema.required.size() : 0));
                if (tgtSchema.required != null) {
                    Iterator<JsonNode> it = tgtSchema.required.iterator();
                    while (it.hasNext()) {
                        allRequired.add(it.next().textValue());
                    }
                }
                Iterator<JsonNode> it2 = ref.required.iterator();
                while (it2.hasNext()) {
                    allRequired.add(it2.next().textValue());
                }
                if (tgtSchema.required == null) {
                    tgtSchema.required = JsonNodeFactory.instance.arrayNode(allRequired.size());
                } else {
                    // The existing target array node is emptied and refilled in place rather than
                    // replaced.
                    tgtSchema.required.removeAll();
                }
                for (String req : allRequired) {
                    tgtSchema.required.add(req);
                }
                ref.required = null;
            } else if (tgtSchema.required == null) {
                allRequired = Collections.emptySet();
            } else {
                // Without new required names, allRequired is still built from the target so the
                // property loop can check it.
                allRequired = new HashSet<>(tgtSchema.required.size());
                Iterator<JsonNode> it3 = tgtSchema.required.iterator();
                while (it3.hasNext()) {
                    allRequired.add(it3.next().asText());
                }
            }
            // The merged additionalProperties is computed before properties, but it is stored only
            // after the property loop. Each side's own additionalProperties is therefore still
            // readable while the properties are merged.
            JsonNode mergedAdditionalProperties = tgtSchema.additionalProperties;
            if (ref.additionalProperties != null) {
                // A source true adds no constraint and is ignored. A source false replaces
                // whatever the target had.
                if (ref.additionalProperties.isBoolean()) {
                    if (!ref.additionalProperties.asBoolean()) {
                        mergedAdditionalProperties = ref.additionalProperties;
                    }
                } else {
                    if (tgtSchema.additionalProperties != null) {
                        // The target node is already merged, so it is passed first with
                        // noAccumulator set and becomes the starting accumulator.
                        mergedAdditionalProperties = mergeNode(true, new SchemaReference(tgtSchema.additionalProperties), new SchemaReference(schemaReference.getRoot(), schemaReference.getSchemaPointer().append(JsonPointer.compile("/additionalProperties")), ref.additionalProperties));
                    } else {
                        mergedAdditionalProperties = mergeNode(false, new SchemaReference(schemaReference.getRoot(), schemaReference.getSchemaPointer().append(JsonPointer.compile("/additionalProperties")), ref.additionalProperties));
                    }
                }
            }
            if (ref.properties != null) {
                Set<String> allKeys = new LinkedHashSet<>();
                ObjectNode newProperties = JsonNodeFactory.instance.objectNode();
                if (tgtSchema.properties != null) {
                    // Anything other than an object under properties cannot be merged key by key,
                    // so it fails with a TYPE_ERROR.
                    if (!tgtSchema.properties.isObject()) {
                        throw new SchemaException(SchemaProblem.TYPE_ERROR, "/properties is not an object");
                    }
                    Iterator<String> tgtFieldNames = tgtSchema.properties.fieldNames();
                    while (tgtFieldNames.hasNext()) {
                        String key = tgtFieldNames.next();
                        allKeys.add(key);
                    }
                }
                Iterator<String> fieldNames = ref.properties.fieldNames();
                while (fieldNames.hasNext()) {
                    String key2 = fieldNames.next();
                    allKeys.add(key2);
                }
                allKeys.addAll(allRequired);
                // Each key is merged from the schemas that apply to it. When one side lacks the
                // property, that side's additionalProperties stands in for it. For example, if the
                // target has "x" and the source has only additionalProperties false, "x" is merged
                // with false.
                for (String key3 : allKeys) {
                    JsonNode tgtProperty = tgtSchema.properties == null ? null : tgtSchema.properties.get(key3);
                    JsonNode srcProperty = ref.properties.get(key3);
                    List<SchemaReference> mergeNodes = new ArrayList<>();
                    if (tgtProperty != null || srcProperty != null) {
                        if (tgtProperty != null) {
                            mergeNodes.add(new SchemaReference(tgtProperty));
                        }
                        if (srcProperty != null) {
                            mergeNodes.add(new SchemaReference(schemaReference.getRoot(), schemaReference.getSchemaPointer().append(JsonPointer.compile("/properties/" + key3)), srcProperty));
                        }
                        if (srcProperty == null && ref.additionalProperties != null) {
                            mergeNodes.add(new SchemaReference(schemaReference.getRoot(), schemaReference.getSchemaPointer().append(JsonPointer.compile("/additionalProperties")), ref.additionalProperties));
                        }
                        if (tgtProperty == null && tgtSchema.additionalProperties != null) {
                            mergeNodes.add(new SchemaReference(tgtSchema.additionalProperties));
                        }
                        // noAccumulator is set only when the target property exists, because it is
                        // then the first entry and already merged.
                        JsonNode mergedProperty = mergeNode(tgtProperty != null, mergeNodes);
                        // An unset result means an empty schema, which still declares the name.
                        if (mergedProperty == null) {
                            mergedProperty = JsonNodeFactory.instance.objectNode();
                        }
                        if (mergedProperty != null) {
                            // Compared against the merged additionalProperties, so a property
                            // equal to what every unnamed property gets anyway is omitted.
                            boolean matchesAdditional = this.options.contains(Option.REMOVE_PROPERTIES_THAT_MATCH_ADDITIONAL_PROPERTIES)
                                    && SchemaMergerUtils.eq(mergedProperty, mergedAdditionalProperties);
                            if (!matchesAdditional) {
                                newProperties.set(key3, mergedProperty);
                            }
                            // A required property whose merged schema is false makes every
                            // instance fail, so this case gets a warning.
                            if (mergedProperty.isBoolean() && !mergedProperty.asBoolean() && allRequired.contains(key3)) {
                                result.addProblem(new Problem(SchemaProblem.VALIDATION_ALWAYS_FAILS, Problem.Severity.WARNING, "required property will never pass validation: " + key3));
                            }
                        }
                    }
                }
                // The rebuilt object replaces the target properties entirely; a key left out by
                // the option above is therefore removed.
                tgtSchema.properties = newProperties;
                ref.properties = null;
            }
            tgtSchema.additionalProperties = mergedAdditionalProperties;
            ref.additionalProperties = null;
            if (ref.pattern != null) {
                // Patterns are compared by their source text, following the same scheme as $ref. A
                // single pattern stays in the pattern keyword. Once there are two distinct
                // patterns, all of them move into allOf entries.
                boolean addPattern;
                int patternCount;
                if (tgtSchema.pattern != null) {
                    addPattern = !Objects.equals(tgtSchema.pattern.pattern(), ref.pattern.pattern());
                    patternCount = 1;
                } else {
                    addPattern = true;
                    patternCount = 0;
                }
                if (addPattern && tgtSchema.allOf != null) {
                    for (JsonNode allOfNode : tgtSchema.allOf) {
                        // Existing allOf patterns count toward patternCount, so a new pattern is
                        // appended next to them rather than overwriting the keyword.
                        if (allOfNode.has("pattern")) {
                            patternCount++;
                            if (allOfNode.get("pattern").asText().equals(ref.pattern.pattern())) {
                                addPattern = false;
                                break;
                            }
                        }
                    }
                }
                if (addPattern) {
                    // several patterns cannot share one keyword, so they are kept as allOf entries
                    if (patternCount > 0) {
                        if (tgtSchema.allOf == null) {
                            tgtSchema.allOf = JsonNodeFactory.instance.arrayNode(1);
                        }
                        if (tgtSchema.pattern != null) {
                            ArrayNode arrayNode3 = tgtSchema.allOf;
                            ObjectNode objectNode3 = JsonNodeFactory.instance.objectNode();
                            objectNode3.put("pattern", tgtSchema.pattern.pattern());
                            arrayNode3.add(objectNode3);
                            tgtSchema.pattern = null;
                        }
                        ArrayNode arrayNode4 = tgtSchema.allOf;
                        ObjectNode objectNode4 = JsonNodeFactory.instance.objectNode();
                        objectNode4.put("pattern", ref.pattern.pattern());
                        arrayNode4.add(objectNode4);
                    } else {
                        tgtSchema.pattern = ref.pattern;
                    }
                }
                ref.pattern = null;
            }
            // Lower bounds are combined with SchemaMergerUtils.max and upper bounds with
            // SchemaMergerUtils.min, and the source fields are then cleared as consumed.
            tgtSchema.minLength = SchemaMergerUtils.max(tgtSchema.minLength, ref.minLength);
            tgtSchema.maxLength = SchemaMergerUtils.min(tgtSchema.maxLength, ref.maxLength);
            ref.minLength = null;
            ref.maxLength = null;
            if (ref.patternProperties != null) {
                for (Map.Entry<Pattern, JsonNode> entry : ref.patternProperties.entrySet()) {
                    if (tgtSchema.patternProperties == null) {
                        // Keyed by compiled Pattern, so the map uses
                        // SchemaUtils.PATTERN_COMPARATOR to find an equal key from the source.
                        tgtSchema.patternProperties = new TreeMap<>(SchemaUtils.PATTERN_COMPARATOR);
                    }
                    Map<Pattern, JsonNode> patternProperties = tgtSchema.patternProperties;
                    JsonNode srcProperty2 = entry.getValue();
                    JsonNode tgtProperty2 = patternProperties.get(entry.getKey());
                    if (tgtProperty2 != null) {
                        // When both sides have the same pattern key, the target schema is taken as
                        // the starting accumulator and the source schema is merged into it.
                        patternProperties.put(entry.getKey(), mergeNode(true, new SchemaReference(tgtProperty2), new SchemaReference(schemaReference.getRoot(), schemaReference.getSchemaPointer().append(JsonPointer.compile("/patternProperties/" + entry.getKey())), srcProperty2)));
                    } else {
                        patternProperties.put(entry.getKey(), mergeNode(false, new SchemaReference(schemaReference.getRoot(), schemaReference.getSchemaPointer().append(JsonPointer.compile("/patternProperties/" + entry.getKey())), srcProperty2)));
                    }
                }
                ref.patternProperties = null;
            }
            if (ref.booleanValidity != null) {
                if (tgtSchema.booleanValidity != null) {
                    // Two differing boolean schemas, such as true and false, make the merged
                    // schema fail every instance. The whole target is replaced by a fresh false
                    // schema and a warning is added.
                    if (!tgtSchema.booleanValidity.equals(ref.booleanValidity)) {
                        result.addProblem(new Problem(SchemaProblem.VALIDATION_ALWAYS_FAILS, Problem.Severity.WARNING));
                        JsonSchemaV7 result2 = new JsonSchemaV7();
                        result2.booleanValidity = Boolean.FALSE;
                        return result2;
                    }
                } else {
                    tgtSchema.booleanValidity = ref.booleanValidity;
                }
                ref.booleanValidity = null;
            }
            if (ref.nonSchemaProperties != null) {
                if (tgtSchema.nonSchemaProperties != null) {
                    // setAll lets source values overwrite target values on the same key.
                    tgtSchema.nonSchemaProperties.setAll(ref.nonSchemaProperties);
                } else {
                    tgtSchema.nonSchemaProperties = ref.nonSchemaProperties;
                }
                ref.nonSchemaProperties = null;
            }
            // The type lists are combined through SchemaMergerUtils.arrayIntersect, and the source
            // field is cleared.
            tgtSchema.type = SchemaMergerUtils.arrayIntersect(tgtSchema.type, ref.type);
            ref.type = null;
            tgtSchema.minProperties = SchemaMergerUtils.max(tgtSchema.minProperties, ref.minProperties);
            tgtSchema.maxProperties = SchemaMergerUtils.min(tgtSchema.maxProperties, ref.maxProperties);
            ref.minProperties = null;
            ref.maxProperties = null;
            if (ref.propertyNames != null) {
                if (tgtSchema.propertyNames != null) {
                    tgtSchema.propertyNames = mergeNode(true, new SchemaReference(tgtSchema.propertyNames), new SchemaReference(schemaReference.getRoot(), schemaReference.getSchemaPointer().append(JsonPointer.compile("/propertyNames")), ref.propertyNames));
                } else {
                    tgtSchema.propertyNames = mergeNode(false, new SchemaReference(schemaReference.getRoot(), schemaReference.getSchemaPointer().append(JsonPointer.compile("/propertyNames")), ref.propertyNames));
                }
                ref.propertyNames = null;
            }
            if (ref.items != null) {
                // An empty-object additionalItems is dropped from the source, so it does not take
                // part in the item merge below.
                if (ref.additionalItems != null && ref.additionalItems.isObject() && ref.additionalItems.size() == 0) {
                    ref.additionalItems = null;
                }
                // The tuple form is used when either side has an array of items; a single items
                // schema on the other side applies at every position.
                if (ref.items.isArray() || (tgtSchema.items != null && tgtSchema.items.isArray())) {
                    // merge position by position; missing positions fall back to additionalItems
                    int max = tgtSchema.items != null && tgtSchema.items.isArray() ? Math.max(0, tgtSchema.items.size()) : 0;
                    if (ref.items.isArray()) {
                        max = Math.max(max, ref.items.size());
                    }
                    ArrayNode newItems = JsonNodeFactory.instance.arrayNode(max);
                    List<SchemaReference> mergeNodes2 = new ArrayList<>(2);
                    for (int i = 0; i < max; i++) {
                        JsonNode tgtItem;
                        if (tgtSchema.items != null) {
                            if (tgtSchema.items.isArray()) {
                                // Positions past the end of the target tuple take the target's
                                // additionalItems instead.
                                tgtItem = i < tgtSchema.items.size() ? tgtSchema.items.get(i) : tgtSchema.additionalItems;
                            } else {
                                tgtItem = tgtSchema.items;
                            }
                        } else {
                            tgtItem = null;
                        }
                        JsonNode srcItem;
                        JsonPointer srcItemPointer;
                        if (ref.items.isArray()) {
                            if (i < ref.items.size()) {
                                srcItem = ref.items.get(i);
                                srcItemPointer = schemaReference.getSchemaPointer().append(JsonPointer.compile("/items/" + i));
                            } else {
                                srcItem = ref.additionalItems;
                                srcItemPointer = schemaReference.getSchemaPointer().append(JsonPointer.compile("/additionalItems"));
                            }
                        } else {
                            srcItem = ref.items;
                            srcItemPointer = schemaReference.getSchemaPointer().append(JsonPointer.compile("/items"));
                        }
                        // The list is reused for each position, so it is cleared before the next
                        // position's schemas are added.
                        mergeNodes2.clear();
                        if (tgtItem != null) {
                            mergeNodes2.add(new SchemaReference(tgtItem));
                        }
                        if (srcItem != null) {
                            mergeNodes2.add(new SchemaReference(schemaReference.getRoot(), srcItemPointer, srcItem));
                        }
                        // As with properties, noAccumulator is set only when the already merged
                        // target item is the first entry.
                        newItems.add(mergeNode(tgtItem != null, mergeNodes2));
                    }
                    List<SchemaReference> mergeNodes3 = new ArrayList<>(2);
                    if (tgtSchema.additionalItems != null) {
                        mergeNodes3.add(new SchemaReference(tgtSchema.additionalItems));
                    }
                    if (ref.additionalItems != null) {
                        mergeNodes3.add(new SchemaReference(schemaReference.getRoot(), schemaReference.getSchemaPointer().append(JsonPointer.compile("/additionalItems")), ref.additionalItems));
                    }
                    // The two additionalItems schemas are merged the same way. If neither side has
                    // one, mergeNode gets an empty list and returns null.
                    tgtSchema.additionalItems = mergeNode(tgtSchema.additionalItems != null, mergeNodes3);
                    tgtSchema.items = newItems;
                } else {
                    List<SchemaReference> mergeNodes4 = new ArrayList<>(2);
                    if (tgtSchema.items != null) {
                        mergeNodes4.add(new SchemaReference(tgtSchema.items));
                    }
                    mergeNodes4.add(new SchemaReference(schemaReference.getRoot(), schemaReference.getSchemaPointer().append(JsonPointer.compile("/items")), ref.items));
                    // When both sides use a single items schema, additionalItems plays no part in
                    // draft 7, so the target's value is discarded.
                    tgtSchema.additionalItems = null;
                    tgtSchema.items = mergeNode(tgtSchema.items != null, mergeNodes4);
                }
            }
            // Cleared even when the source had no items, so a leftover additionalItems is not
            // copied into the remainder allOf entry.
            ref.items = null;
            ref.additionalItems = null;
            tgtSchema.minItems = SchemaMergerUtils.max(tgtSchema.minItems, ref.minItems);
            tgtSchema.maxItems = SchemaMergerUtils.min(tgtSchema.maxItems, ref.maxItems);
            ref.minItems = null;
            ref.maxItems = null;
            // Numeric bounds use the same max and min rule as the length bounds, and multipleOf
            // goes through SchemaMergerUtils.lcm.
            tgtSchema.minimum = SchemaMergerUtils.max(tgtSchema.minimum, ref.minimum);
            tgtSchema.exclusiveMinimum = SchemaMergerUtils.max(tgtSchema.exclusiveMinimum, ref.exclusiveMinimum);
            tgtSchema.maximum = SchemaMergerUtils.min(tgtSchema.maximum, ref.maximum);
            tgtSchema.exclusiveMaximum = SchemaMergerUtils.min(tgtSchema.exclusiveMaximum, ref.exclusiveMaximum);
            tgtSchema.multipleOf = SchemaMergerUtils.lcm(tgtSchema.multipleOf, ref.multipleOf);
            ref.minimum = null;
            ref.exclusiveMinimum = null;
            ref.maximum = null;
            ref.exclusiveMaximum = null;
            ref.multipleOf = null;
            if (ref._enum != null) {
                // The enum lists go through SchemaMergerUtils.arrayIntersectUnique.
                tgtSchema._enum = SchemaMergerUtils.arrayIntersectUnique(tgtSchema._enum, ref._enum);
                ref._enum = null;
            }
            if (ref._const != null) {
                // Two different const values can never both match, so the target is replaced by a
                // false schema and a warning is added.
                if (tgtSchema._const != null && !SchemaMergerUtils.eq(tgtSchema._const, ref._const)) {
                    result.addProblem(new Problem(SchemaProblem.VALIDATION_ALWAYS_FAILS, Problem.Severity.WARNING));
                    JsonSchemaV7 result3 = new JsonSchemaV7();
                    result3.booleanValidity = Boolean.FALSE;
                    return result3;
                }
                tgtSchema._const = ref._const;
                ref._const = null;
            }
            // When both const and enum are present, a const found in the enum makes one of the two
            // redundant. A const missing from the enum cannot pass validation, so both are kept
            // and a warning is added.
            if (tgtSchema._enum != null && tgtSchema._const != null) {
                boolean constInEnum = false;
                for (JsonNode enumValue : tgtSchema._enum) {
                    if (tgtSchema._const.equals(enumValue)) {
                        constInEnum = true;
                        break;
                    }
                }
                if (constInEnum) {
                    if (this.options.contains(Option.MERGE_CONST_INTO_ENUM)) {
                        tgtSchema._enum.removeAll();
                        tgtSchema._enum.add(tgtSchema._const);
                        tgtSchema._const = null;
                    } else {
                        // Without MERGE_CONST_INTO_ENUM the const alone is kept, since it already
                        // limits the value to one of the enum members.
                        tgtSchema._enum = null;
                    }
                } else {
                    result.addProblem(new Problem(SchemaProblem.VALIDATION_ALWAYS_FAILS, Problem.Severity.WARNING, null));
                }
            }
            // allOf sub-schemas are appended to the list that is being merged
            if (ref.allOf != null) {
                // Each entry keeps its pointer /allOf/<index> under the source schema, so $refs
                // inside it resolve against the right location when it is merged later.
                int index = 0;
                for (JsonNode subSchemaNode : ref.allOf) {
                    refs.add(new SchemaReference(schemaReference.getRoot(), schemaReference.getSchemaPointer().append(JsonPointer.compile("/allOf/" + index)), subSchemaNode));
                    index++;
                }
                ref.allOf = null;
            }
            if (ref.anyOf != null) {
                // With the option set, a one-element anyOf is merged like an allOf member.
                // Otherwise each alternative is merged on its own and duplicates are removed. The
                // merged list stays on the source model and ends up in the remainder allOf entry
                // below.
                if (this.options.contains(Option.MERGE_SINGLE_ANY_OF_TO_ALL_OF) && ref.anyOf.size() == 1) {
                    refs.add(new SchemaReference(schemaReference.getRoot(), schemaReference.getSchemaPointer().append(JsonPointer.compile("/anyOf/0")), ref.anyOf.get(0)));
                    ref.anyOf = null;
                } else {
                    int index2 = 0;
                    ArrayNode mergedAnyOf = null;
                    for (JsonNode anyOfNode : ref.anyOf) {
                        mergedAnyOf = SchemaMergerUtils.arrayAddUnique(mergedAnyOf, mergeNode(false, new SchemaReference(schemaReference.getRoot(), schemaReference.getSchemaPointer().append(JsonPointer.compile("/anyOf/" + index2)), anyOfNode)));
                        index2++;
                    }
                    ref.anyOf = mergedAnyOf;
                }
            }
            if (ref.oneOf != null) {
                // Same treatment as anyOf, controlled by its own option.
                if (this.options.contains(Option.MERGE_SINGLE_ONE_OF_TO_ALL_OF) && ref.oneOf.size() == 1) {
                    refs.add(new SchemaReference(schemaReference.getRoot(), schemaReference.getSchemaPointer().append(JsonPointer.compile("/oneOf/0")), ref.oneOf.get(0)));
                    ref.oneOf = null;
                } else {
                    int index3 = 0;
                    ArrayNode mergedOneOf = null;
                    for (JsonNode oneOfNode : ref.oneOf) {
                        mergedOneOf = SchemaMergerUtils.arrayAddUnique(mergedOneOf, mergeNode(false, new SchemaReference(schemaReference.getRoot(), schemaReference.getSchemaPointer().append(JsonPointer.compile("/oneOf/" + index3)), oneOfNode)));
                        index3++;
                    }
                    ref.oneOf = mergedOneOf;
                }
            }
            // Description, $schema and nonSchemaProperties are cleared so they alone never produce
            // a remainder entry; nonSchemaProperties were already merged above.
            ref.description = null;
            ref.schema = null;
            ref.nonSchemaProperties = null;
            // whatever is left of the source schema is kept as an allOf entry
            JsonNode remaining = SchemaUtils.OBJECT_MAPPER.valueToTree(ref);
            // Only an object with keys left, or a non-object tree, is added. For example, a source
            // whose only unmerged keyword was anyOf leaves {anyOf:[...]}, which arrayAddUnique
            // adds to allOf.
            if (!remaining.isObject() || remaining.size() > 0) {
                tgtSchema.allOf = SchemaMergerUtils.arrayAddUnique(tgtSchema.allOf, remaining);
            }
            return tgtSchema;
        } finally {
            this.context.popSchemaReference(schemaReference);
        }
    }
}
