/*
 * Unchecked schema error. Only the message and cause are passed on to RuntimeException.
 */
package io.zerocopy.json.schema;

public class SchemaException extends RuntimeException
{
    public SchemaException(SchemaProblem problem, String message, Throwable cause)
    {
        super(message, cause);
    }

    public SchemaException(SchemaProblem problem, String message)
    {
        this(problem, message, null);
    }
}
