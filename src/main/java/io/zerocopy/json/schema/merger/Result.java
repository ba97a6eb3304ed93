package io.zerocopy.json.schema.merger;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * A result for merge operations.  This contains the result schema, and
 * any problems encountered during the merge.
 */
public class Result<Type>
{
        // ------------------------------------------------------------------------
        // Data Members
        // ------------------------------------------------------------------------

    private List<Problem> problems;

    private Type schema;

        // ------------------------------------------------------------------------
        // Public Methods
        // ------------------------------------------------------------------------

    public Type getSchema() { return schema; }

        // ------------------------------------------------------------------------
        // Package Methods
        // ------------------------------------------------------------------------

    void setSchema(Type schema) {
        // Package-private setters mean only the merger package fills a result. Other callers only
        // read it.
        this.schema = schema;
    }

    void addProblem (Problem problem)
    {
        Objects.requireNonNull (problem);
        // The list is created on the first problem, so a result without problems holds null, not
        // an empty list.
        if (problems == null) problems = new ArrayList <> ();
        problems.add (problem);
    }
}
