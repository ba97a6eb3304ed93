/*
 * Validates a Jackson JsonNode instance against a JSON Schema Draft 7 tree and reports each failed
 * rule as a SchemaViolation, either to a ValidatorCallback or into a list. The public validate
 * methods check the reference, optionally deep-copy the instance, reset the per-run state and
 * enter the recursive performValidation. That method pushes the schema node onto schemaContext and
 * follows $ref. Otherwise it classifies the instance's type, checks the type-specific keywords,
 * then applies const, enum and the combinators, popping the node in a finally block. The traversal
 * path, the required flag and the schema context are instance fields shared by every recursive
 * call. Combinators test subschemas silently by collecting their violations into throwaway lists.
 */
package io.zerocopy.json.validator;

import com.fasterxml.jackson.core.JsonParseException;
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
import io.zerocopy.json.schema.context.SchemaResolutionContext;
import io.zerocopy.json.schema.document.SchemaReference;
import io.zerocopy.json.schema.encoding.Base64Coder;
import io.zerocopy.json.schema.pointer.JsonPointerUtils;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Deque;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * General purpose JSON document validator, based on the JSON Schema specification, Draft 7.
 */
public class Validator {

  /**
   * Set for each object property to whether it appeared in the schema's required list and was not
   * yet seen. It feeds the callback's onPathPushed flag and suppresses additionalProperties
   * rejection for required names. It is reset to false after each property.
   */
  private boolean required;

  /**
   * If true, the instance is deep-copied before validation and validated values, including defaults, are written back into the copy.
   * <p>If false, the instance is not changed.
   */
  private boolean write = false;

  /**
   * Add all violations from the "allOf" rule to the list of raw violations produced by the validator.
   *
   * <p>If false, a single "allOf" violation is added instead.
   */
  private boolean addIndividualErrorsFromAllOf = true;

  /**
   * Property names and array indices of the current traversal path.
   */
  private LinkedList<String> path = new LinkedList<>();

  /**
   * Stack of schema nodes currently being visited. It turns each node into a JsonSchemaV7,
   * resolves $ref relative to the current position and signals recursion with
   * SchemaRecursionException; every push in performValidation is matched by a pop.
   */
  private SchemaResolutionContext schemaContext = new SchemaResolutionContext();

  /**
   * Constructor.
   */
  public Validator() {
  }

  /**
   * Validate a schema reference against an instance.
   *
   * @param violations the list in which to place raw violations
   * @param schemaReference the schema
   * @param instance the instance to be validated
   * @return the instance with defaults, or just 'instance' if 'write' is not set
   * @throws IOException if an I/O error occurs
   */
  public JsonNode validate(List<SchemaViolation> violations, SchemaReference schemaReference, JsonNode instance) throws IOException {

    Objects.requireNonNull(schemaReference, "schemaReference is null");

    if (schemaReference.getRoot() == null) {
      throw new IllegalArgumentException("schemaReference.root is null");
    }

    if (schemaReference.getSchema() == null) {
      throw new IllegalArgumentException("schemaReference.schema is null");
    }

    // In write mode the caller's instance is never modified. The list-based performValidation
    // below copies once more, and the node it returns is the one that received the written values.
    JsonNode target = this.write ? instance.deepCopy() : instance;

    // Both are reset so that state left by an earlier run, including one aborted by an exception,
    // cannot leak into this one.
    this.path.clear();
    this.schemaContext.clear();

    // This overload passes the root and a pointer, which is resolved against the root below; the
    // callback overload passes the already resolved schema node instead.
    return this.performValidation(violations, schemaReference.getRoot(), schemaReference.getSchemaPointer(), target);
  }

  /**
   * Validate a schema reference against an instance.
   *
   * @param callback the callback to handle error
   * @param schemaReference the schema
   * @param instance the instance to be validated
   * @return the instance with defaults, or just 'instance' if 'write' is not set
   * @throws IOException if an I/O error occurs
   */
  public JsonNode validate(ValidatorCallback callback, SchemaReference schemaReference, JsonNode instance) throws IOException {

    Objects.requireNonNull(schemaReference, "schemaReference is null");

    if (schemaReference.getRoot() == null) {
      throw new IllegalArgumentException("schemaReference.root is null");
    }

    if (schemaReference.getSchema() == null) {
      throw new IllegalArgumentException("schemaReference.schema is null");
    }

    JsonNode target = this.write ? instance.deepCopy() : instance;

    this.path.clear();
    this.schemaContext.clear();

    return this.performValidation(callback, schemaReference.getRoot(), schemaReference.getSchema(), target);
  }

  private JsonNode performValidation(
          List<SchemaViolation> violationsOut,
          JsonNode schemaRoot,
          JsonPointer schemaPointer,
          JsonNode instance) throws IOException {

    Objects.requireNonNull(schemaRoot, "schemaRootNode is null");
    Objects.requireNonNull(schemaPointer, "schemaPointer is null");

    // Jackson's at() yields a MissingNode rather than null when the pointer matches nothing, so
    // the next overload always receives a node.
    JsonNode schemaNode = schemaRoot.at(schemaPointer);

    return performValidation(violationsOut, schemaRoot, schemaNode, instance);
  }

  private JsonNode performValidation(
          List<SchemaViolation> violationsOut,
          JsonNode schemaRoot,
          JsonNode schemaNode,
          JsonNode instance) throws IOException {

    final JsonNode instanceOut;

    if (this.write) {
      instance = instance.deepCopy();
    }

    // Adapter that funnels violations into the given list and ignores path notifications. Nested
    // silent checks use it, so only pass or fail reaches the caller through the list.
    ValidatorCallback callback = new ValidatorCallback() {
      @Override
      public void onViolation(SchemaViolation schemaViolation) {
        violationsOut.add(schemaViolation);
      }

      @Override
      public void onPathPushed(List<String> path, int required) {
      }
    };

    instanceOut = performValidation(callback, schemaRoot, schemaNode, instance);

    return instanceOut;
  }

  private JsonNode performValidation(
          ValidatorCallback callback,
          JsonNode schemaRoot,
          JsonNode schemaNode,
          JsonNode target) throws IOException {

    // The callback learns the current path, flagged as not required, before any keyword of this
    // schema is checked; it gets a read-only view of the live path list.
    callback.onPathPushed(Collections.unmodifiableList(path), 0);

    // Parses the schema node and records it as the current position for $ref resolution. The pop
    // at the end of the finally block must stay paired with this push, or the context's stack
    // would drift across calls.
    JsonSchemaV7 schema = schemaContext.pushSchemaNode(schemaRoot, (String) null, schemaNode, true);

    try {

      // When $ref is present, every branch below returns, so the sibling keywords of this schema
      // node are never evaluated.
      if (schema.ref != null) {

        List<String> resolvedPointerTokens = new LinkedList<>();

        SchemaReference resolvedSchemaReference;

        try {

          // The resolver fills resolvedPointerTokens, which is later read as the path segments
          // leading from the root to the resolved node.
          resolvedSchemaReference = this.schemaContext.resolveSchema(schemaRoot, schemaNode, schema.ref, resolvedPointerTokens, false);

        } catch (SchemaRecursionException ex) {
          // Stop recursion.
          SchemaReference schemaRef = ex.getSchemaReference();
          // A reference cycle ends this branch: the instance comes back unchanged and no violation
          // is reported.
          return target;
        }

        if (resolvedSchemaReference != null) {

          // A reference resolving to the node that holds it would recurse without end, so it is
          // rejected as a schema error.
          if (resolvedSchemaReference.getSchema() == schemaNode) {
            throw new SchemaException(SchemaProblem.IMMEDIATE_RECURSION, "schema references itself");
          }

          // Same document: each ancestor of the target is pushed first, so the context holds the
          // same nesting it would have if traversal had descended there. For tokens [definitions,
          // a], only /definitions is pushed here; the recursive call pushes /definitions/a itself
          // at its start.
          if (resolvedSchemaReference.getRoot() == schemaRoot) {

            List<String> parentPath;

            if (!resolvedPointerTokens.isEmpty()) {
              // The last token is dropped because the target node is pushed by the recursive call.
              parentPath = resolvedPointerTokens.subList(0, resolvedPointerTokens.size() - 1);
            } else {
              parentPath = Collections.emptyList();
            }

            Deque<SchemaReference> pushedNodes = new ArrayDeque<>(parentPath.size());
            List<String> mutablePath = new ArrayList<>();

            JsonNode nodeAtPath = schemaRoot;

            for (String segment : parentPath) {
              nodeAtPath = nodeAtPath.at("/" + segment);
              mutablePath.add(segment);
              SchemaReference childSchemaReference = new SchemaReference(schemaRoot, JsonPointer.compile(JsonPointerUtils.implode(mutablePath)), nodeAtPath);
              this.schemaContext.pushSchemaNode(childSchemaReference, false);
              pushedNodes.push(childSchemaReference);
            }

            try {

              target = performValidation(callback, resolvedSchemaReference.getRoot(), resolvedSchemaReference.getSchema(), target);

            } finally {

              // The deque pops in reverse push order, and doing it in finally keeps the context
              // balanced even if nested validation throws.
              while (!pushedNodes.isEmpty()) {
                this.schemaContext.popSchemaNode(pushedNodes.pop());
              }

            }

            return target;

          } else {
            // Other document: validated directly, with no ancestors pushed.
            return performValidation(callback, resolvedSchemaReference.getRoot(), resolvedSchemaReference.getSchema(), target);
          }

        } else {

          // An unresolvable reference is reported as a violation rather than thrown, and the
          // instance is returned untouched.
          SchemaViolation v = new SchemaViolation(this.path, JsonSchemaV7.Rule.REF, "unresolved_ref");
          v.putMessageArg("ref", schema.ref);
          callback.onViolation(v);

          return target;

        }

      }

      // A null instance is replaced by the schema's default; with write enabled, the node returned
      // from here is written back by the object and array loops.
      if (target == null) {
        target = schema._default;
      }

      JsonSchemaV7.Type targetType;

      // Maps the Jackson node type to a schema type. A number counts as INTEGER when its fraction
      // is zero under numberWithZeroFractionAsInteger, or otherwise when its BigDecimal scale is
      // 0. With the flag, 1.0 has a remainder of 0 and becomes INTEGER. Without it, a BigDecimal
      // 1.0 has scale 1 and stays NUMBER, while 5 has scale 0 and becomes INTEGER.
      switch (target.getNodeType()) {
        case ARRAY:
          targetType = JsonSchemaV7.Type.ARRAY;
          break;
        case BOOLEAN:
          targetType = JsonSchemaV7.Type.BOOLEAN;
          break;
        case NUMBER:
          targetType = JsonSchemaV7.Type.NUMBER;
          if (schema.numberWithZeroFractionAsInteger) {
            if (target.decimalValue().remainder(BigDecimal.ONE).compareTo(BigDecimal.ZERO) == 0) {
              targetType = JsonSchemaV7.Type.INTEGER;
            }
          } else {
            if (target.decimalValue().scale() == 0) {
              targetType = JsonSchemaV7.Type.INTEGER;
            }
          }
          break;
        case OBJECT:
          targetType = JsonSchemaV7.Type.OBJECT;
          break;
        case STRING:
          targetType = JsonSchemaV7.Type.STRING;
          break;
        case NULL:
          targetType = JsonSchemaV7.Type.NULL;
          break;
        default:
          // Node types such as MISSING, BINARY or POJO are not handled and abort validation.
          throw new IllegalArgumentException("unimplemented node type: " + target.getNodeType());
      }

      // matchesAnyTypeOf also accepts a listed supertype of the instance's type. On a mismatch,
      // one TYPE violation is reported and the method returns at once, so no other keyword, const,
      // enum or combinator is checked for this node.
      if (schema.type != null && !matchesAnyTypeOf(targetType, schema.type)) {
        if (schema.type.length == 1) {
          SchemaViolation v = new SchemaViolation(this.path, JsonSchemaV7.Rule.TYPE, "must_be_of_type");
          v.putMessageArg("type", schema.type);
          callback.onViolation(v);
        } else {
          SchemaViolation v = new SchemaViolation(this.path, JsonSchemaV7.Rule.TYPE, "must_be_of_one_of_the_following_types");
          v.putMessageArg("type", schema.type);
          callback.onViolation(v);
        }
        return target;
      }

      switch (targetType) {

        case OBJECT: {

          ObjectNode targetObject = (ObjectNode) target;
          JsonNode schemaAdditionalPropertiesNode = null;

          // For an object, size() is its property count.
          if (schema.maxProperties != null && target.size() > schema.maxProperties.intValue()) {
            SchemaViolation v = new SchemaViolation(this.path, JsonSchemaV7.Rule.MAX_PROPERTIES, "must_have_at_most_n_properties");
            v.putMessageArg("maxProperties", schema.maxProperties);
            callback.onViolation(v);
          }

          if (schema.minProperties != null && target.size() < schema.minProperties.intValue()) {
            SchemaViolation v = new SchemaViolation(this.path, JsonSchemaV7.Rule.MIN_PROPERTIES, "must_have_at_least_n_properties");
            v.putMessageArg("minProperties", schema.minProperties);
            callback.onViolation(v);
          }

          Set<String> requiredProperties = null;

          // Required names go into an ordered set. Each property present in the object is removed
          // as it is visited, so after the loop the set holds only the missing names, in schema
          // order; duplicate names in required collapse to one.
          if (schema.required != null) {
            requiredProperties = new LinkedHashSet<>();
            for (JsonNode requiredNameNode : schema.required) {
              requiredProperties.add(requiredNameNode.asText());
            }
          }

          boolean additionalPropertiesAllowed = true;

          // An object value becomes the schema for unmatched properties, a boolean toggles whether
          // they are allowed, and any other node type is a schema error.
          if (schema.additionalProperties != null) {
            if (schema.additionalProperties.isObject()) {
              schemaAdditionalPropertiesNode = schema.additionalProperties;
            } else if (schema.additionalProperties.isBoolean()) {
              additionalPropertiesAllowed = schema.additionalProperties.asBoolean();
            } else {
              throw new SchemaException(SchemaProblem.TYPE_ERROR,
                      "additionalProperties must be a boolean or a schema, got " + schema.additionalProperties.getClass());
            }
          }

          Set<String> notAllowedProperties = null;

          // The iterator's entries are the object's own fields, so setValue at the end of the loop
          // writes validated values back in place.
          Iterator<Map.Entry<String, JsonNode>> iterator = targetObject.fields();

          while (iterator.hasNext()) {

            Map.Entry<String, JsonNode> entry = iterator.next();
            String propertyName = entry.getKey();
            JsonNode propertyValue = entry.getValue();

            // Whether this property matched any of the pattern properties.
            boolean patternMatch = false;

            JsonNode dependencyDefinition;

            // A dependency applies only when its key property is present. The array form requires
            // every listed property to be present too. The schema form validates the whole object,
            // not the property, and its returned node replaces target.
            if (schema.dependencies != null && (dependencyDefinition = schema.dependencies.get(propertyName)) != null) {

              if (dependencyDefinition.isArray()) {

                for (JsonNode dependedPropertyNameNode : dependencyDefinition) {

                  if (!dependedPropertyNameNode.isTextual()) {
                    throw new SchemaException(SchemaProblem.TYPE_ERROR, "dependency array elements must be strings");
                  }

                  String dependedPropertyName = dependedPropertyNameNode.asText();

                  if (!target.has(dependedPropertyName)) {
                    SchemaViolation v = new SchemaViolation(this.path, JsonSchemaV7.Rule.DEPENDENCY, "depends_on_property");
                    v.putMessageArg("property", propertyName);
                    v.putMessageArg("dependencyProperty", dependedPropertyName);
                    callback.onViolation(v);
                  }

                }

              } else if (dependencyDefinition.isObject() || dependencyDefinition.isBoolean()) {
                target = performValidation(callback, schemaRoot, dependencyDefinition, target);
              } else {
                throw new SchemaException(SchemaProblem.TYPE_ERROR, "dependencies must contain arrays with property name or schemas (objects)");
              }
            }

            // The property name joins the path before its checks, and the finally block removes
            // it, keeping the path balanced even if a nested check throws.
            this.path.addLast(propertyName);
            
            try {

              // Every pattern that find()s anywhere in the name applies, since matching is
              // unanchored. The value is validated silently against each matching schema and keeps
              // the returned node. A single aggregate violation is raised if any applicable schema
              // failed: with two matching patterns and one passing, nPatterns is 2 and
              // nPatternsSuccess is 1, so one violation results.
              if (schema.patternProperties != null && schema.patternProperties.size() != 0) {

                int nPatterns = 0;
                int nPatternsSuccess = 0;

                for (Map.Entry<Pattern, JsonNode> patternPropertiesEntry : schema.patternProperties.entrySet()) {

                  Pattern pattern = patternPropertiesEntry.getKey();
                  JsonNode patternSchema = patternPropertiesEntry.getValue();

                  Matcher matcher = pattern.matcher(propertyName);

                  if (matcher.find()) {

                    nPatterns++;

                    List<SchemaViolation> tmpViolations = new ArrayList<>();

                    propertyValue = performValidation(tmpViolations, schemaRoot, patternSchema, propertyValue);

                    if (tmpViolations.isEmpty()) {
                      nPatternsSuccess++;
                    }

                  }

                }

                // Any pattern match exempts the property from the additionalProperties handling
                // below.
                if (nPatterns > 0) {
                  patternMatch = true;
                }

                if (nPatternsSuccess != nPatterns) {
                  SchemaViolation v = new SchemaViolation(this.path, JsonSchemaV7.Rule.PATTERN_PROPERTIES, "must_match_all_of_the_schemas_with_a_matching_pattern");
                  v.putMessageArg("patternProperties", schema.patternProperties);
                  callback.onViolation(v);
                }
              }

              // The name itself is wrapped in a text node and validated silently; any failure
              // yields one violation at the property's path.
              if (schema.propertyNames != null) {

                List<SchemaViolation> tmpViolations = new ArrayList<>();

                performValidation(tmpViolations, schemaRoot, schema.propertyNames, JsonNodeFactory.instance.textNode(propertyName));

                if (!tmpViolations.isEmpty()) {
                  SchemaViolation v = new SchemaViolation(this.path, JsonSchemaV7.Rule.PROPERTY_NAMES, "name_must_match_all_of_the_schemas_with_a_matching_pattern");
                  v.putMessageArg("propertyNames", schema.propertyNames);
                  callback.onViolation(v);
                }
              }

              // A schema from properties takes precedence. The additionalProperties schema applies
              // only when the name is absent from properties and no pattern matched; a name found
              // in both properties and patternProperties is checked against both.
              JsonNode propertySchema = schema.properties != null ? schema.properties.get(propertyName) : null;

              if (propertySchema == null && !patternMatch) {
                propertySchema = schemaAdditionalPropertiesNode;
              }

              // remove() returns true only the first time a required name is seen, which also
              // marks it as present.
              this.required = requiredProperties != null ? requiredProperties.remove(propertyName) : false;

              // Unlike the view passed at the start of performValidation, the live path list is
              // passed here, along with 1 for a required property or 0 otherwise.
              callback.onPathPushed(path, this.required ? 1 : 0);

              if (propertySchema != null) {
                propertyValue = performValidation(callback, schemaRoot, propertySchema, propertyValue);
              } else if (additionalPropertiesAllowed == false && this.required == false && patternMatch == false) {
                if (notAllowedProperties == null) {
                  notAllowedProperties = new LinkedHashSet<>();
                }
                notAllowedProperties.add(propertyName);
              }

              // Stores the possibly defaulted or modified value from the property and pattern
              // checks.
              if (this.write) {
                entry.setValue(propertyValue);
              }

              this.required = false;

            } finally {

              this.path.removeLast();

            }

          }

          // The names left in the set are missing. Each one is reported at a path ending in that
          // name, with a required notification sent first.
          if (requiredProperties != null) {
            for (String missingPropertyName : requiredProperties) {
              this.path.addLast(missingPropertyName);
              callback.onPathPushed(path, 1);
              SchemaViolation v = new SchemaViolation(this.path, JsonSchemaV7.Rule.REQUIRED, "must_be_specified");
              v.putMessageArg("property", missingPropertyName);
              callback.onViolation(v);
              this.path.removeLast();
            }
          }

          // Rejected properties are reported after the missing required ones, in the order they
          // appear in the object.
          if (notAllowedProperties != null) {
            for (String notAllowedPropertyName : notAllowedProperties) {
              this.path.addLast(notAllowedPropertyName);
              SchemaViolation v = new SchemaViolation(this.path, JsonSchemaV7.Rule.ADDITIONAL_PROPERTIES, "must_not_be_specified");
              v.putMessageArg("property", notAllowedPropertyName);
              callback.onViolation(v);
              this.path.removeLast();
            }
          }

          break;
        }

        case ARRAY:

          if (schema.minItems != null && target.size() < schema.minItems.intValue()) {
            SchemaViolation v = new SchemaViolation(this.path, JsonSchemaV7.Rule.MIN_ITEMS, "array_min_items");
            v.putMessageArg("minItems", schema.minItems);
            callback.onViolation(v);
          }

          if (schema.maxItems != null && target.size() > schema.maxItems.intValue()) {
            SchemaViolation v = new SchemaViolation(this.path, JsonSchemaV7.Rule.MAX_ITEMS, "array_max_items");
            v.putMessageArg("maxItems", schema.maxItems);
            callback.onViolation(v);
          }

          // An explicit JSON null for items is treated the same as an absent keyword.
          if (schema.items != null && schema.items.getNodeType() != JsonNodeType.NULL) {

            // Single-schema form: every element is validated, with its index as the path segment,
            // and the result is written back in write mode.
            if (schema.items.isObject()) {

              JsonNode itemsSchema = schema.items;

              for (int i = 0; i < target.size(); i++) {
                JsonNode item = target.get(i);
                this.path.addLast("" + i);
                JsonNode newItem = performValidation(callback, schemaRoot, itemsSchema, item);
                if (this.write) {
                  ((ArrayNode) target).set(i, newItem);
                }
                this.path.removeLast();
              }

            } else if (schema.items.isArray()) {

              // Tuple form: element i uses items[i], and later elements use additionalItems. For
              // items [A, B] and a three-element array, index 2 uses additionalItems; if that is
              // absent, index 2 goes unchecked.
              for (int i = 0; i < target.size(); i++) {

                JsonNode itemsSchema = null;

                if (i < schema.items.size()) {
                  itemsSchema = schema.items.get(i);
                } else {
                  // Out of bounds: check for additional items.
                  itemsSchema = schema.additionalItems;
                }

                if (itemsSchema != null) {

                  JsonNode item = target.get(i);

                  this.path.addLast("" + i);

                  JsonNode newItem = performValidation(callback, schemaRoot, itemsSchema, item);

                  if (this.write) {
                    ((ArrayNode) target).set(i, newItem);
                  }

                  this.path.removeLast();

                }

              }

            } else if (schema.items.isBoolean()) {
              // A boolean items of false permits only an empty array, while true adds no
              // constraint.
              if (schema.items.asBoolean() == false && target.size() > 0) {
                SchemaViolation v = new SchemaViolation(this.path, JsonSchemaV7.Rule.ITEMS, "array_must_be_empty");
                v.putMessageArg("items", schema.items);
                callback.onViolation(v);
              }
            }

          }

          // Elements are tested silently until one passes, and the list is cleared after each
          // failure. An empty array never matches, so it always draws a contains violation.
          if (schema.contains != null) {

            boolean matchesAny = false;

            List<SchemaViolation> tmpViolations = new ArrayList<>();

            for (JsonNode item : target) {
              performValidation(tmpViolations, schemaRoot, schema.contains, item);
              if (!tmpViolations.isEmpty()) {
                tmpViolations.clear();
              } else {
                matchesAny = true;
                break;
              }

            }

            if (matchesAny == false) {
              SchemaViolation v = new SchemaViolation(this.path, JsonSchemaV7.Rule.CONTAINS, "array_must_contain");
              v.putMessageArg("contains", schema.contains);
              callback.onViolation(v);
            }
          }

          // Duplicates are found through the JsonNode equals and hashCode methods; found turns
          // false at the first repeated element.
          if (schema.uniqueItems != null && schema.uniqueItems == true) {
            Set<JsonNode> set = new HashSet<>();
            boolean found = true;
            for (JsonNode item : target) {
              if (!set.add(item)) {
                found = false;
                break;
              }
            }
            if (found == false) {
              SchemaViolation v = new SchemaViolation(this.path, JsonSchemaV7.Rule.UNIQUE_ITEMS, "array_must_contain_unique_items");
              v.putMessageArg("uniqueItems", schema.uniqueItems);
              callback.onViolation(v);
            }
          }

          break;

        case BOOLEAN:
        case NULL:
          break;

        case STRING:

          String targetText = target.asText();

          // For base64, the decoded text replaces targetText for every later media-type, format,
          // pattern and length check. If decoding fails, a violation is reported and the raw text
          // is checked instead; any other encoding is a schema error.
          if (schema.contentEncoding != null) {

            if (schema.contentEncoding.equals("base64")) {

              try {

                targetText = Base64Coder.decodeString(targetText);

              } catch (IllegalArgumentException ex) {

                SchemaViolation v = new SchemaViolation(this.path, JsonSchemaV7.Rule.CONTENT_ENCODING, "must_be_a_base64_string");
                v.putMessageArg("contentEncoding", schema.contentEncoding);
                callback.onViolation(v);

              }

            } else {
              throw new SchemaException(SchemaProblem.UNSUPPORTED_ENCODING, "unsupported contentEncoding: " + schema.contentEncoding);
            }

          }

          // The text is parsed only to prove it is JSON, and the parsed tree is discarded. Only
          // JsonParseException becomes a violation; other exceptions from readTree propagate to
          // the caller.
          if (schema.contentMediaType != null) {

            if (schema.contentMediaType.equals("application/json")) {

              try {

                JsonNode node = schemaContext.getObjectMapper().readTree(targetText);

              } catch (JsonParseException ex) {

                SchemaViolation v = new SchemaViolation(this.path, JsonSchemaV7.Rule.CONTENT_MEDIA_TYPE, "must_be_a_json_document");
                v.putMessageArg("contentMediaType", schema.contentMediaType);
                callback.onViolation(v);

              }

            } else {
              throw new SchemaException(SchemaProblem.UNSUPPORTED_MEDIATYPE, "unsupported contentMediaType: " + schema.contentMediaType);
            }

          }

          if (schema.format != null) {

            // Either a thrown exception or a null result from the converter counts as a format
            // violation.
            if (schema.format.dateTimeConverter != null) {

              Date date = null;

              try {
                date = schema.format.dateTimeConverter.parse(targetText);
              } catch (Exception ex) {
                // Treated as a format violation below.
              }

              if (date == null) {
                SchemaViolation v = new SchemaViolation(this.path, JsonSchemaV7.Rule.FORMAT, "must_match_the_format");
                v.putMessageArg("format", schema.format.value);
                v.putMessageArg("format.specification", "RFC3339");
                callback.onViolation(v);
              }

            }

            // A format pattern must match the whole string through matches(), unlike the pattern
            // keyword below, which uses find().
            if (schema.format.pattern != null && !schema.format.pattern.matcher(targetText).matches()) {
              SchemaViolation v = new SchemaViolation(this.path, JsonSchemaV7.Rule.FORMAT, "must_match_the_format");
              v.putMessageArg("format", schema.format.value);
              v.putMessageArg("format.pattern", schema.format.pattern);
              callback.onViolation(v);
            }

            // A few formats abort with a schema error. For regex, the value must compile as a
            // java.util.regex pattern; every other format adds no check here.
            switch (schema.format) {
              case IDN_HOSTNAME:
              case IRI:
              case IRI_REFERENCE:
                throw new SchemaException(SchemaProblem.UNSUPPORTED_FORMAT, "unimplemented format: " + schema.format.value);
              case REGEX:
                try {
                  Pattern.compile(targetText);
                } catch (PatternSyntaxException e) {
                  callback.onViolation(new SchemaViolation(this.path, JsonSchemaV7.Rule.FORMAT, "must_be_a_valid_regular_expression"));
                }
                break;
              default:

            }

          }

          // find() makes the match unanchored, so a schema needs ^ and $ to constrain the whole
          // string.
          if (schema.pattern != null) {
            Matcher m = schema.pattern.matcher(targetText);
            if (m.find() == false) {
              SchemaViolation v = new SchemaViolation(this.path, JsonSchemaV7.Rule.PATTERN, "string_must_match");
              v.putMessageArg("pattern", schema.pattern);
              callback.onViolation(v);
            }
          }

          // Lengths count code points, not chars: "a" followed by one emoji has length() 3 but
          // codePointCount 2, because the emoji is a surrogate pair.
          if (schema.minLength != null && targetText.codePointCount(0, targetText.length()) < schema.minLength.intValue()) {
            SchemaViolation v = new SchemaViolation(this.path, JsonSchemaV7.Rule.MIN_LENGTH, "string_min_length");
            v.putMessageArg("minLength", schema.minLength);
            callback.onViolation(v);
          }

          if (schema.maxLength != null && targetText.codePointCount(0, targetText.length()) > schema.maxLength.intValue()) {
            SchemaViolation v = new SchemaViolation(this.path, JsonSchemaV7.Rule.MAX_LENGTH, "string_max_length");
            v.putMessageArg("maxLength", schema.maxLength);
            callback.onViolation(v);
          }

          break;

        case NUMBER:
        case INTEGER:

          // BigDecimal gives exact comparisons, free of double rounding.
          BigDecimal targetNumber = target.decimalValue();

          if (schema.minimum != null && targetNumber.compareTo(schema.minimum) < 0) {
            SchemaViolation v = new SchemaViolation(this.path, JsonSchemaV7.Rule.MINIMUM, "number_must_be_gteq");
            v.putMessageArg("minimum", schema.minimum);
            callback.onViolation(v);
          }

          if (schema.exclusiveMinimum != null && targetNumber.compareTo(schema.exclusiveMinimum) <= 0) {
            SchemaViolation v = new SchemaViolation(this.path, JsonSchemaV7.Rule.EXCLUSIVE_MINIMUM, "number_must_be_gt");
            v.putMessageArg("exclusiveMinimum", schema.exclusiveMinimum);
            callback.onViolation(v);
          }

          if (schema.maximum != null && targetNumber.compareTo(schema.maximum) > 0) {
            SchemaViolation v = new SchemaViolation(this.path, JsonSchemaV7.Rule.MAXIMUM, "number_must_be_lteq");
            v.putMessageArg("maximum", schema.maximum);
            callback.onViolation(v);
          }

          if (schema.exclusiveMaximum != null && targetNumber.compareTo(schema.exclusiveMaximum) >= 0) {
            SchemaViolation v = new SchemaViolation(this.path, JsonSchemaV7.Rule.EXCLUSIVE_MAXIMUM, "number_must_be_lt");
            v.putMessageArg("exclusiveMaximum", schema.exclusiveMaximum);
            callback.onViolation(v);
          }

          // Checked by an exact remainder: 7.5 with multipleOf 2.5 leaves 0 and passes, while 7
          // with multipleOf 2 leaves 1 and fails.
          if (schema.multipleOf != null && targetNumber.remainder(schema.multipleOf).compareTo(BigDecimal.ZERO) != 0) {
            SchemaViolation v = new SchemaViolation(this.path, JsonSchemaV7.Rule.MULTIPLE_OF, "value_must_be_an_integer_multiple_of");
            v.putMessageArg("multipleOf", schema.multipleOf);
            callback.onViolation(v);
          }

          break;

        default:
          throw new IOException("unimplemented type: " + targetType);
      }

      // For a boolean schema, a present instance counts as true. A mismatch with the schema's
      // value is a violation, so a false schema rejects every present value.
      if (schema.booleanValidity != null && schema.booleanValidity != (target != null && !target.isMissingNode())) {
        SchemaViolation v = new SchemaViolation(this.path, JsonSchemaV7.Rule.BOOLEAN_SCHEMA, "must_not_be_specified");
        v.putMessageArg("booleanValidity", schema.booleanValidity);
        callback.onViolation(v);
      }

      // const and enum compare with JsonNode equals, which compares tree structure.
      if (schema._const != null) {

        if (target.equals(schema._const) == false) {
          SchemaViolation v = new SchemaViolation(this.path, JsonSchemaV7.Rule.CONST, "must_be_eq_to");
          v.putMessageArg("const", schema._const);
          callback.onViolation(v);
        }

      }

      if (schema._enum != null) {
        if (arrayContains(schema._enum, target) == false) {
          SchemaViolation v = new SchemaViolation(this.path, JsonSchemaV7.Rule.ENUM, "must_be_eq_one_of");
          v.putMessageArg("enum", schema._enum);
          callback.onViolation(v);
        }
      }

      // The subschemas run one after another into a shared list, each receiving the node the
      // previous one returned. On failure, the violations are forwarded one by one or replaced by
      // a single summary, according to addIndividualErrorsFromAllOf.
      if (schema.allOf != null) {

        List<SchemaViolation> schemaViolations = new ArrayList<>();

        AtomicReference<JsonNode> targetRef = new AtomicReference<>(target);

        if (matchAll(schemaViolations, schemaRoot, targetRef, schema.allOf) == false) {
          if (this.addIndividualErrorsFromAllOf) {
            for (SchemaViolation v : schemaViolations) {
              callback.onViolation(v);
            }
          } else {
            SchemaViolation v = new SchemaViolation(this.path, JsonSchemaV7.Rule.ALL_OF, "must_match_all_of_the_specified_schemas");
            v.putMessageArg("allOf", schema.allOf);
            callback.onViolation(v);
          }
        }

        if (this.write) {
          target = targetRef.get();
        }

      }

      // Each branch is tested silently, and the search stops at the first pass. Nodes returned by
      // these branches are discarded, so anyOf and oneOf never change target.
      if (schema.anyOf != null && countMatches(schemaRoot, target, schema.anyOf, true) == 0) {
        SchemaViolation v = new SchemaViolation(this.path, JsonSchemaV7.Rule.ANY_OF, "must_match_any_of_the_specified_schemas");
        v.putMessageArg("anyOf", schema.anyOf);
        callback.onViolation(v);
      }

      // All branches are evaluated, so that a second match can be detected.
      if (schema.oneOf != null && countMatches(schemaRoot, target, schema.oneOf, false) != 1) {
        SchemaViolation v = new SchemaViolation(this.path, JsonSchemaV7.Rule.ONE_OF, "must_match_exactly_one_of_the_specified_schemas");
        v.putMessageArg("oneOf", schema.oneOf);
        callback.onViolation(v);
      }

      // The violation is raised when the subschema passes, and its own violations are never
      // reported.
      if (schema.not != null) {

        List<SchemaViolation> schemaViolations = new ArrayList<>();

        performValidation(schemaViolations, schemaRoot, schema.not, target);

        if (schemaViolations.isEmpty()) {

          SchemaViolation v = new SchemaViolation(this.path, JsonSchemaV7.Rule.NOT, "must_not_match_the_specified_schema");
          v.putMessageArg("not", schema.not);
          callback.onViolation(v);

        }

      }

      // if is evaluated only when then or else exists. Its returned node becomes target, and the
      // chosen branch then reports directly through the callback.
      if (schema._if != null && (schema._then != null || schema._else != null)) {

        List<SchemaViolation> schemaViolations = new ArrayList<>();

        target = performValidation(schemaViolations, schemaRoot, schema._if, target);

        if (schemaViolations.isEmpty()) {

          if (schema._then != null) {
            target = performValidation(callback, schemaRoot, schema._then, target);
          }

        } else {

          if (schema._else != null) {
            target = performValidation(callback, schemaRoot, schema._else, target);
          }
        }

      }

    } finally {

      this.schemaContext.popSchemaNode(schemaRoot, (String) null, schemaNode);

    }

    return target;
  }

  /**
   * Checks the type, then each superType up the chain, against the allowed list. If INTEGER's
   * superType is NUMBER, an integer passes type "number" on the second step.
   */
  private static boolean matchesAnyTypeOf(JsonSchemaV7.Type subject, JsonSchemaV7.Type[] predicate) {
    do {
      if (arrayContains(predicate, subject)) {
        return true;
      }
      subject = subject.superType;
    } while (subject != null);
    return false;
  }

  private static <T> boolean arrayContains(T[] array, T value) {
    for (T t : array) {
      if (t.equals(value)) {
        return true;
      }
    }
    return false;
  }

  private static <T> boolean arrayContains(ArrayNode array, JsonNode value) {
    for (JsonNode node : array) {
      if (node.equals(value)) {
        return true;
      }
    }
    return false;
  }

  /**
   * Reuses one list and clears it after each failing subschema, so a pass means no new violations.
   * With stopAtFirstMatch the result is 0 or 1; the nodes returned by the subschemas are
   * discarded.
   */
  private int countMatches(JsonNode schemaRoot, JsonNode content, ArrayNode subschemaNodes, boolean stopAtFirstMatch) throws IOException {

    List<SchemaViolation> schemaViolations = new ArrayList<>();

    int matches = 0;

    for (JsonNode subschemaNode : subschemaNodes) {

      performValidation(schemaViolations, schemaRoot, subschemaNode, content);

      if (schemaViolations.isEmpty()) {
        matches++;
      } else {
        schemaViolations.clear();
        continue;
      }

      if (stopAtFirstMatch) {
        break;
      }

    }

    return matches;
  }

  /**
   * Violations accumulate across all subschemas without being cleared, and each subschema receives
   * the previous one's result. The final node is published through targetRef only in write mode.
   */
  private boolean matchAll(List<SchemaViolation> schemaViolations, JsonNode schemaRoot, AtomicReference<JsonNode> targetRef, ArrayNode subschemaNodes) throws IOException {

    JsonNode target = targetRef.get();

    for (JsonNode subschemaNode : subschemaNodes) {
      target = performValidation(schemaViolations, schemaRoot, subschemaNode, target);
    }

    if (this.write) {
      targetRef.set(target);
    }

    return schemaViolations.isEmpty();
  }

}
