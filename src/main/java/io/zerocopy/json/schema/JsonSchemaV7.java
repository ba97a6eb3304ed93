package io.zerocopy.json.schema;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonValue;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import io.zerocopy.json.schema.format.DateTimeConverter;
import io.zerocopy.json.schema.format.RFC3339Converter;

import java.math.BigDecimal;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * A JSON schema in the form of draft 7 (drafts 4 and 6 are mapped onto it by {@link JsonSchemaDeserializer}). Each
 * field holds the value of the keyword of the same name (a leading underscore marks Java keywords); null where the
 * keyword is absent. Subschemas are kept as JSON nodes. Serialized with Jackson (null fields left out), a schema gives
 * back its keywords.
 */
public class JsonSchemaV7 extends JsonSchema
{
    /**
     * The primitive types of JSON schema.
     */
    public enum Type
    {
        NULL("null", null),
        BOOLEAN("boolean", null),
        OBJECT("object", null),
        ARRAY("array", null),
        NUMBER("number", null),
        INTEGER("integer", NUMBER),
        STRING("string", null);

        @JsonValue
        public final String value;

        /** The type this type is a special case of (an integer is a number); null if none. */
        public final Type superType;

        Type(String value, Type superType)
        {
            this.value = value;
            this.superType = superType;
        }

        /**
         * Returns the type of the name; null for null.
         *
         * @throws SchemaException if the name is no type
         */
        @JsonCreator
        public static Type forValue(String value)
        {
            if (value == null)
            {
                return null;
            }
            for (Type type : values())
            {
                if (type.value.equals(value))
                {
                    return type;
                }
            }
            throw new SchemaException(SchemaProblem.TYPE_ERROR, "unknown type: " + value);
        }

        @Override
        public String toString()
        {
            return value;
        }
    }

    /**
     * The formats of draft 7. A format is checked by its date-time converter (the value must parse) and/or its
     * pattern (the value must match as a whole), where it has one.
     */
    public enum Format
    {
        DATE_TIME("date-time", new RFC3339Converter(RFC3339Converter.Format.DATE_TIME), null),
        DATE("date", new RFC3339Converter(RFC3339Converter.Format.DATE), null),
        TIME("time", null, RFC3339Converter.Format.TIME.pattern),
        EMAIL("email", null, Pattern.compile("[^@\\s]+@[^@\\s]+")),
        IDN_EMAIL("idn-email", null, Pattern.compile("[^@\\s]+@[^@\\s]+")),
        HOSTNAME("hostname", null, Pattern.compile(
            "(?=.{1,253}$)[A-Za-z0-9](?:[A-Za-z0-9-]{0,61}[A-Za-z0-9])?(?:\\.[A-Za-z0-9](?:[A-Za-z0-9-]{0,61}[A-Za-z0-9])?)*")),
        IDN_HOSTNAME("idn-hostname", null, null),
        IPV4("ipv4", null, Pattern.compile(
            "(?:(?:25[0-5]|2[0-4][0-9]|1[0-9][0-9]|[1-9]?[0-9])\\.){3}(?:25[0-5]|2[0-4][0-9]|1[0-9][0-9]|[1-9]?[0-9])")),
        IPV6("ipv6", null, Pattern.compile("[0-9A-Fa-f:.]*:[0-9A-Fa-f:.]*")),
        URI("uri", null, Pattern.compile("[A-Za-z][A-Za-z0-9+.-]*:[^\\s]*")),
        URI_REFERENCE("uri-reference", null, Pattern.compile("[^\\s]*")),
        IRI("iri", null, null),
        IRI_REFERENCE("iri-reference", null, null),
        URI_TEMPLATE("uri-template", null, Pattern.compile("[^\\s]*")),
        JSON_POINTER("json-pointer", null, Pattern.compile("(?:/(?:[^~/]|~[01])*)*")),
        RELATIVE_JSON_POINTER("relative-json-pointer", null, Pattern.compile("[0-9]+(?:#|(?:/(?:[^~/]|~[01])*)*)")),
        REGEX("regex", null, null);

        /** The name of the format in a schema. */
        @JsonValue
        public final String value;

        /** Parses values of the format; null if the format is not a date or time. */
        public final DateTimeConverter dateTimeConverter;

        /** The pattern a value must match as a whole; null if there is none. */
        public final Pattern pattern;

        Format(String value, DateTimeConverter dateTimeConverter, Pattern pattern)
        {
            this.value = value;
            this.dateTimeConverter = dateTimeConverter;
            this.pattern = pattern;
        }

        /**
         * Returns the format of the name; null for null and for unknown formats (which are not checked).
         */
        @JsonCreator
        public static Format forValue(String value)
        {
            if (value != null)
            {
                for (Format format : values())
                {
                    if (format.value.equals(value))
                    {
                        return format;
                    }
                }
            }
            return null;
        }

        @Override
        public String toString()
        {
            return value;
        }
    }

    /**
     * The validation keywords; a violation names the keyword it breaks.
     */
    public enum Rule
    {
        REF,
        BOOLEAN_SCHEMA,
        TYPE,
        CONST,
        ENUM,
        ALL_OF,
        ANY_OF,
        ONE_OF,
        NOT,
        MAX_PROPERTIES,
        MIN_PROPERTIES,
        REQUIRED,
        ADDITIONAL_PROPERTIES,
        PATTERN_PROPERTIES,
        DEPENDENCY,
        PROPERTY_NAMES,
        ITEMS,
        MIN_ITEMS,
        MAX_ITEMS,
        UNIQUE_ITEMS,
        CONTAINS,
        FORMAT,
        PATTERN,
        MIN_LENGTH,
        MAX_LENGTH,
        CONTENT_ENCODING,
        CONTENT_MEDIA_TYPE,
        MINIMUM,
        MAXIMUM,
        EXCLUSIVE_MINIMUM,
        EXCLUSIVE_MAXIMUM,
        MULTIPLE_OF
    }

    /** The validity of a boolean schema (true or false); null for object schemas. */
    @JsonIgnore
    public Boolean booleanValidity;

    /** Annotation only, not used for validation. */
    public String description;

    public Type[] type;

    @JsonProperty("const")
    public JsonNode _const;

    @JsonProperty("default")
    public JsonNode _default;

    @JsonProperty("enum")
    public ArrayNode _enum;

    // subschema assertions

    public ArrayNode allOf;

    public ArrayNode anyOf;

    public ArrayNode oneOf;

    public JsonNode not;

    @JsonProperty("if")
    public JsonNode _if;

    @JsonProperty("then")
    public JsonNode _then;

    @JsonProperty("else")
    public JsonNode _else;

    // object assertions

    public Integer maxProperties;

    public Integer minProperties;

    public ObjectNode properties;

    public ArrayNode required;

    public Map<Pattern, JsonNode> patternProperties;

    public JsonNode additionalProperties;

    public JsonNode dependencies;

    public JsonNode propertyNames;

    // array assertions

    public JsonNode items;

    public JsonNode additionalItems;

    public Integer minItems;

    public Integer maxItems;

    public Boolean uniqueItems;

    public JsonNode contains;

    // string assertions

    public Format format;

    public Pattern pattern;

    public Integer minLength;

    public Integer maxLength;

    public String contentMediaType;

    public String contentEncoding;

    // number assertions

    public BigDecimal minimum;

    public BigDecimal maximum;

    public BigDecimal exclusiveMinimum;

    public BigDecimal exclusiveMaximum;

    public BigDecimal multipleOf;

    /**
     * True if a number with a zero fraction (e.g. 1.0) counts as integer, as from draft 6 on; draft 4 schemas set it
     * to false.
     */
    @JsonIgnore
    public boolean numberWithZeroFractionAsInteger = true;
}
