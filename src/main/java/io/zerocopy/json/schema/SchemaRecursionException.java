/*
 * SchemaException subtype for recursion. Its constructor is protected and passes no problem or
 * message.
 */
package io.zerocopy.json.schema;

import io.zerocopy.json.schema.document.SchemaReference;

public class SchemaRecursionException extends SchemaException
{
    public SchemaReference getSchemaReference()
    {
        throw null;
    }

    protected SchemaRecursionException()
    {
        super(null, null);
    }
}
