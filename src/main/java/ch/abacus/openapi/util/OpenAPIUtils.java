package ch.abacus.openapi.util;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.math.BigInteger;

/**
 * Helpers for OpenAPI documents and for the scalar values (ids, numbers) found in API models.
 */
public class OpenAPIUtils {

    /**
     * Reads the document without closing the stream; '#' comments are allowed.
     */
    private static final ObjectMapper YAML_FLOW_MAPPER = new ObjectMapper()
            .configure(JsonParser.Feature.ALLOW_YAML_COMMENTS, true)
            .configure(JsonParser.Feature.AUTO_CLOSE_SOURCE, false);

    /**
     * Reads an OpenAPI specification into a JSON tree, so its schemas can be addressed by JSON
     * pointers such as /components/schemas/Activity. The specification must be written in YAML's
     * flow style, the JSON-compatible subset of YAML (with '#' comments); the app ships no parser
     * for block-style YAML.
     */
    public static JsonNode jsonFromOpenApiYaml(InputStream yaml) throws IOException {
        if (yaml == null) {
            throw new IOException("no OpenAPI document");
        }
        final JsonNode document = YAML_FLOW_MAPPER.readTree(yaml);
        if (document == null || !document.isObject()) {
            throw new IOException("OpenAPI document is not an object");
        }
        return document;
    }

    /**
     * An integral id given as number or decimal text, for example 15, 15.0 or "15". Throws for
     * null, fractions, text that is no number, and values beyond the long range.
     */
    public static long scalarToLong(Object value) {
        if (value == null) {
            throw new IllegalArgumentException("null is not a number");
        }
        return scalarToBigInteger(value).longValueExact();
    }

    /**
     * Like {@link #scalarToLong(Object)} without range limit; null gives null.
     */
    public static BigInteger scalarToBigInteger(Object value) {
        if (value == null) {
            return null;
        }
        if (value instanceof BigInteger) {
            return (BigInteger) value;
        }
        if (value instanceof Long || value instanceof Integer || value instanceof Short || value instanceof Byte) {
            return BigInteger.valueOf(((Number) value).longValue());
        }
        try {
            return scalarToBigDecimal(value).toBigIntegerExact();
        } catch (ArithmeticException e) {
            throw new IllegalArgumentException("not an integral value: " + value, e);
        }
    }

    /**
     * A number given as Number or as decimal text; null gives null. Doubles are taken by their
     * shortest decimal form, so 1.1d gives 1.1.
     */
    public static BigDecimal scalarToBigDecimal(Object value) {
        if (value == null) {
            return null;
        }
        if (value instanceof BigDecimal) {
            return (BigDecimal) value;
        }
        if (value instanceof BigInteger) {
            return new BigDecimal((BigInteger) value);
        }
        if (value instanceof Double || value instanceof Float) {
            return BigDecimal.valueOf(((Number) value).doubleValue());
        }
        if (value instanceof Number) {
            return BigDecimal.valueOf(((Number) value).longValue());
        }
        if (value instanceof String || value instanceof CharSequence) {
            try {
                return new BigDecimal(value.toString().trim());
            } catch (NumberFormatException e) {
                throw new IllegalArgumentException("not a number: " + value, e);
            }
        }
        throw new IllegalArgumentException("unsupported scalar type: " + value.getClass().getName());
    }
}
