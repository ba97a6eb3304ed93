package io.zerocopy.json.schema;

/**
 * Category passed with each SchemaException. The deserializer raises TYPE_ERROR and
 * UNSUPPORTED_SCHEMA_VERSION, and SchemaUtils raises INVALID_REF.
 */
public enum SchemaProblem
{
    TYPE_ERROR /*invalid/unsupported value type*/,
    UNSUPPORTED_ENCODING /*unsupported content encoding*/,
    UNSUPPORTED_MEDIATYPE /*unsupported content mediatype*/,
    UNSUPPORTED_FORMAT /*unsupported format*/,
    UNSUPPORTED_SCHEMA_VERSION,
    IMMEDIATE_RECURSION,
    RECURSION,
    INVALID_REF /*invalid/unresolved reference*/,
    DUPLICATE_ID,
    VALIDATION_ALWAYS_FAILS;
}
