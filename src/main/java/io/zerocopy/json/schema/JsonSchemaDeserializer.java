/*
 * Turns a parsed JSON Schema node into a JsonSchemaV7, accepting drafts 4, 6 and 7. mapSchema
 * first settles the dialect from $schema or from the caller's id. It then removes each known
 * keyword from a copy of the node, checking its JSON type through small helpers that turn an
 * absent keyword into null and a wrong type into a SchemaException. Which keywords are read
 * depends on the dialect, and whatever is left over is kept as non-schema properties. All state is
 * static and read-only, so calls don't affect each other.
 */
package io.zerocopy.json.schema;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;

import io.zerocopy.json.schema.JsonSchemaV7.Format;
import io.zerocopy.json.schema.JsonSchemaV7.Type;

import java.math.BigDecimal;
import java.net.URI;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeMap;
import java.util.regex.Pattern;

public class JsonSchemaDeserializer
{
    /**
     * Holds the dialect URIs accepted in $schema. The parsed value is normalized before lookup, so
     * it has to match these exactly in normalized form.
     */
    private static final Set<URI> supportedSchemas = new HashSet<>();
    static
    {
        supportedSchemas.add(JsonSchema.DRAFT_4);
        supportedSchemas.add(JsonSchema.DRAFT_6);
        supportedSchemas.add(JsonSchema.DRAFT_7);
    }

    /**
     * Orders patterns by their source text, so patternProperties iterates in a fixed order
     * whatever the key order in the input.
     */
    private static final Comparator<Pattern> PATTERN_COMPARATOR = new Comparator<Pattern>()
    {
        @Override
        public int compare(Pattern p1, Pattern p2)
        {
            return p1.toString().compareTo(p2.toString());
        }
    };

    /**
     * True for objects and booleans, the two forms mapSchema accepts. A null node gives false
     * instead of an exception.
     */
    public static boolean canDeserialize(JsonNode node)
    {
        return node != null && (node.isObject() || node.isBoolean());
    }

    /**
     * The id argument decides the dialect when the node has no $schema. A null node throws
     * NullPointerException, and any node that is neither object nor boolean throws
     * IllegalArgumentException.
     */
    public static JsonSchemaV7 mapSchema(URI id, JsonNode node)
    {
        JsonSchemaV7 schema = new JsonSchemaV7();

        if (Objects.requireNonNull(node).isObject() || node.isBoolean())
        {
            if (node.isObject())
            {
                // create a temporary copy of the node so we can remove the properties
                // we have identified already; that way we can extract the remaining ones
                // and deal with them explicitly
                ObjectNode tmpNode = JsonNodeFactory.instance.objectNode();
                // setAll copies only the top-level entries. Removing keys below leaves the
                // caller's node intact, while nested nodes are still shared with it.
                tmpNode.setAll((ObjectNode) node);

                URI dialect = null;

                String $schemaStr = string(tmpNode.remove("$schema"));
                if ($schemaStr != null)
                {
                    dialect = URI.create($schemaStr).normalize();
                    if (!supportedSchemas.contains(dialect))
                    {
                        throw new SchemaException(SchemaProblem.UNSUPPORTED_SCHEMA_VERSION,
                            "Unsupported schema: " + dialect);
                    }
                }
                else if (id != null)
                {
                    // If this id is not one of the three draft URIs, none of the id branches below
                    // match. Neither id keyword is then removed, so both stay among the leftovers.
                    dialect = id.normalize();
                }

                // schema.id
                if (JsonSchema.DRAFT_4.equals(dialect))
                {
                    // Draft 4 spells the identifier "id" and drafts 6 and 7 spell it "$id". The
                    // other spelling stays among the leftovers.
                    schema.id = string(tmpNode.remove("id"));
                }
                else if (JsonSchema.DRAFT_6.equals(dialect) || JsonSchema.DRAFT_7.equals(dialect))
                {
                    schema.id = string(tmpNode.remove("$id"));
                }
                else if (dialect == null)
                {
                    // this is typically a recursive / inline schema creating a new base scope;
                    // try both draft 4 & 6/7 formats and infer $schema value from it
                    JsonNode idNode = tmpNode.remove("id");
                    // A textual "id" marks the schema as draft 4 for every later step, and "$id"
                    // is then left unread. A non-textual "id" makes string() throw.
                    if (idNode != null)
                    {
                        schema.id = string(idNode);
                        if (schema.id != null)
                        {
                            dialect = JsonSchema.DRAFT_4;
                        }
                        else
                        {
                            schema.id = string(tmpNode.remove("$id"));
                        }
                    }
                    else
                    {
                        schema.id = string(tmpNode.remove("$id"));
                    }
                }

                // schema.ref
                schema.ref = string(tmpNode.remove("$ref"));

                // schema.type
                {
                    JsonNode node_type = tmpNode.remove("type");
                    if (node_type != null)
                    {
                        // A single name gives a one-element array, e.g. "string" yields one entry.
                        // An array such as ["string","null"] yields one entry per element, in
                        // order.
                        if (node_type.isTextual())
                        {
                            schema.type = new Type[]
                            {
                                Type.forValue(string(node_type))
                            };
                        }
                        else if (node_type.isArray())
                        {
                            schema.type = new Type[node_type.size()];
                            int idx = 0;
                            for (JsonNode typeNode : node_type)
                            {
                                schema.type[idx] = Type.forValue(string(typeNode));
                                idx++;
                            }
                        }
                        else
                        {
                            // Any other JSON type here, such as a number, is rejected with
                            // IllegalArgumentException rather than SchemaException.
                            throw new IllegalArgumentException();
                        }
                    }
                }

                // meta-data keywords are (pretty much) ignored by validation
                string(tmpNode.remove("title"));
                string(tmpNode.remove("description"));
                // $comment is consumed only under draft 7, and examples only under drafts 6 and 7.
                // Otherwise they stay leftovers. Title and description above are read only to
                // check their type and then dropped, so a non-string title still throws.
                if (JsonSchema.DRAFT_7.equals(dialect))
                {
                    string(tmpNode.remove("$comment"));
                }
                if (JsonSchema.DRAFT_6.equals(dialect) || JsonSchema.DRAFT_7.equals(dialect))
                {
                    array(tmpNode.remove("examples"));
                }

                // the value of "default" MUST be valid against "schema" (but we ignore it)
                if (JsonSchema.DRAFT_6.equals(dialect) || JsonSchema.DRAFT_7.equals(dialect))
                {
                    // const exists only from draft 6 on, so under draft 4 or no known dialect it
                    // stays a leftover. default is kept whatever its JSON type.
                    schema._const = tmpNode.remove("const");
                }
                schema._default = tmpNode.remove("default");
                // enum must be an array when present. Its items are not checked here.
                schema._enum = array(tmpNode.remove("enum"));

                // PLAIN VALUE ASSERTIONS
                // subschema assertions
                schema.allOf = array(tmpNode.remove("allOf"));
                schema.anyOf = array(tmpNode.remove("anyOf"));
                schema.oneOf = array(tmpNode.remove("oneOf"));
                // Only the three combiners above are checked to be arrays. not is stored as a raw
                // node of any type, as are additionalProperties, dependencies, items,
                // additionalItems and contains.
                schema.not = tmpNode.remove("not");

                // object assertions
                schema.maxProperties = integer(tmpNode.remove("maxProperties"));
                // Count keywords go through integer(), so a value like 2.0 or one beyond the int
                // range fails with "not an integer".
                schema.minProperties = integer(tmpNode.remove("minProperties"));
                // The cast requires properties to be an object node.
                schema.properties = (ObjectNode) tmpNode.remove("properties");
                schema.required = array(tmpNode.remove("required"));
                // Every key is compiled as a regex here, so a bad pattern fails at mapping time.
                schema.patternProperties = getPatternProperties(tmpNode.remove("patternProperties"));
                schema.additionalProperties = tmpNode.remove("additionalProperties");
                schema.dependencies = tmpNode.remove("dependencies");
                if (JsonSchema.DRAFT_6.equals(dialect) || JsonSchema.DRAFT_7.equals(dialect))
                {
                    // propertyNames is read only for drafts 6 and 7.
                    schema.propertyNames = tmpNode.remove("propertyNames");
                }

                // array assertions
                schema.items = tmpNode.remove("items");
                schema.additionalItems = tmpNode.remove("additionalItems");
                schema.minItems = integer(tmpNode.remove("minItems"));
                schema.maxItems = integer(tmpNode.remove("maxItems"));
                // uniqueItems must be a JSON boolean, so the string "true" throws.
                schema.uniqueItems = bool(tmpNode.remove("uniqueItems"));
                if (JsonSchema.DRAFT_6.equals(dialect) || JsonSchema.DRAFT_7.equals(dialect))
                {
                    schema.contains = tmpNode.remove("contains");
                }

                // string assertions
                schema.format = Format.forValue(string(tmpNode.remove("format")));
                // An invalid regex throws PatternSyntaxException straight out of mapSchema.
                schema.pattern = pattern(tmpNode.remove("pattern"));
                schema.minLength = integer(tmpNode.remove("minLength"));
                schema.maxLength = integer(tmpNode.remove("maxLength"));
                schema.contentMediaType = string(tmpNode.remove("contentMediaType"));
                schema.contentEncoding = string(tmpNode.remove("contentEncoding"));

                // number assertions
                schema.minimum = dec(tmpNode.remove("minimum"));
                schema.maximum = dec(tmpNode.remove("maximum"));

                // Both exclusive keywords are taken out before the dialect is final, because for a
                // schema with no dialect their JSON type decides it.
                JsonNode exclusiveMinimum = tmpNode.remove("exclusiveMinimum");
                JsonNode exclusiveMaximum = tmpNode.remove("exclusiveMaximum");
                // A boolean exclusive keyword exists only in draft 4, so a schema with no dialect
                // is treated as draft 4 from here on. The id, const and other branches above
                // already ran without it.
                if (dialect == null && ((exclusiveMinimum != null && exclusiveMinimum.isBoolean())
                    || (exclusiveMaximum != null && exclusiveMaximum.isBoolean())))
                {
                    dialect = JsonSchema.DRAFT_4;
                }
                // Draft 4 makes exclusivity a flag on the plain bound, so a true flag moves the
                // bound across. Example: minimum 5 with exclusiveMinimum true ends as
                // exclusiveMinimum 5 and minimum null. False or absent leaves minimum 5. This
                // relies on minimum and maximum being parsed first.
                if (JsonSchema.DRAFT_4.equals(dialect))
                {
                    if (bool(exclusiveMinimum) == Boolean.TRUE)
                    {
                        schema.exclusiveMinimum = schema.minimum;
                        schema.minimum = null;
                    }
                    if (bool(exclusiveMaximum) == Boolean.TRUE)
                    {
                        schema.exclusiveMaximum = schema.maximum;
                        schema.maximum = null;
                    }
                }
                else
                {
                    // From draft 6 on, each exclusive keyword carries its own numeric bound, so a
                    // boolean here throws "not a number".
                    schema.exclusiveMinimum = dec(exclusiveMinimum);
                    schema.exclusiveMaximum = dec(exclusiveMaximum);
                }
                // Any JSON number is accepted and kept as a BigDecimal.
                schema.multipleOf = dec(tmpNode.remove("multipleOf"));

                // if, then and else exist only in draft 7. Under other dialects they remain
                // leftovers.
                if (JsonSchema.DRAFT_7.equals(dialect))
                {
                    schema._if = tmpNode.remove("if");
                    schema._then = tmpNode.remove("then");
                    schema._else = tmpNode.remove("else");
                }

                if (JsonSchema.DRAFT_4.equals(dialect))
                {
                    // Only draft 4 sets this flag. Other dialects keep whatever value JsonSchemaV7
                    // starts with.
                    schema.numberWithZeroFractionAsInteger = false;
                }

                if (JsonSchema.DRAFT_7.equals(dialect))
                {
                    // readOnly and writeOnly are only checked to be booleans and then dropped.
                    bool(tmpNode.remove("readOnly"));
                    bool(tmpNode.remove("writeOnly"));
                }

                // handle remaining unknown properties
                schema.nonSchemaProperties = tmpNode;

                // The stored dialect may be inferred above, or null when nothing decided it.
                schema.schema = dialect;
            }
            else if (node.isBoolean())
            {
                // A boolean schema has no keywords: under the JSON Schema standard, true accepts
                // every instance and false rejects all.
                schema.booleanValidity = node.asBoolean();
            }
            else
            {
                throw new SchemaException(SchemaProblem.TYPE_ERROR,
                    "unsupported node type: " + node.getNodeType());
            }
        }
        else
        {
            throw new IllegalArgumentException("invalid node type: " + node.getNodeType());
        }

        return schema;
    }

    /**
     * Returns null when absent and throws on a non-object value. Otherwise it maps each compiled
     * key to its subschema node.
     */
    private static Map<Pattern, JsonNode> getPatternProperties(JsonNode jsonNode)
    {
        if (jsonNode == null)
        {
            return null;
        }
        if (!jsonNode.isObject())
        {
            throw new SchemaException(SchemaProblem.TYPE_ERROR, "not an object");
        }

        // sort patterns by alphabet so that the order is predictable
        Map<Pattern, JsonNode> patternMap = new TreeMap<>(PATTERN_COMPARATOR);

        for (Iterator<Map.Entry<String, JsonNode>> it = jsonNode.fields(); it.hasNext();)
        {
            Map.Entry<String, JsonNode> entry = it.next();
            // Keys compile in input order, so the first invalid regex throws
            // PatternSyntaxException and ends the loop.
            patternMap.put(Pattern.compile(entry.getKey()), entry.getValue());
        }

        return patternMap;
    }

    /**
     * Each helper below turns an absent keyword into null and a wrong JSON type into TYPE_ERROR,
     * so absence and bad input stay distinct.
     */
    private static String string(JsonNode node)
    {
        if (node == null)
            return null;

        if (!node.isTextual())
        {
            throw new SchemaException(SchemaProblem.TYPE_ERROR, "not a string");
        }
        return node.asText();
    }

    private static Boolean bool(JsonNode node)
    {
        if (node == null)
            return null;

        if (!node.isBoolean())
        {
            throw new SchemaException(SchemaProblem.TYPE_ERROR, "not a boolean");
        }
        return node.asBoolean();
    }

    /**
     * isInt holds only for values Jackson parsed as a 32-bit int: 10 passes, while 10.0 and
     * 3000000000 fail.
     */
    private static Integer integer(JsonNode node)
    {
        if (node == null)
            return null;

        if (!node.isInt())
        {
            throw new SchemaException(SchemaProblem.TYPE_ERROR, "not an integer");
        }
        return node.asInt();
    }

    /**
     * Integers and decimals are both accepted and converted through decimalValue.
     */
    private static BigDecimal dec(JsonNode node)
    {
        if (node == null)
            return null;

        if (!node.isNumber())
        {
            throw new SchemaException(SchemaProblem.TYPE_ERROR, "not a number");
        }
        return node.decimalValue();
    }

    /**
     * Returns the same node cast, not a copy, so the schema shares it with the input tree.
     */
    private static ArrayNode array(JsonNode node)
    {
        if (node == null)
            return null;

        if (!node.isArray())
        {
            throw new SchemaException(SchemaProblem.TYPE_ERROR, "not an array");
        }
        return (ArrayNode) node;
    }

    private static Pattern pattern(JsonNode node)
    {
        if (node == null)
            return null;

        if (!node.isTextual())
        {
            throw new SchemaException(SchemaProblem.TYPE_ERROR, "not a string");
        }
        return Pattern.compile(node.asText());
    }
}
