/*
 * Holds one merge issue as a type, a severity and an optional message, with value equality and a
 * total order. Problems sort by type, then severity, then message, and a null message sorts before
 * any text. equals and hashCode use the same three fields.
 */
package io.zerocopy.json.schema.merger;

import io.zerocopy.json.schema.SchemaProblem;

import java.util.Objects;

/**
 * Problem is a data class that contains information about problems
 * encountered during the merge, including problem type, severity,
 * and any message that should be made available for the problem in
 * question.
 */

public class Problem implements Comparable<Problem>
{
    /**
     * Declaration order sets the sort order: for problems of the same type, ERROR comes before
     * WARNING and WARNING before INFO.
     */
    public enum Severity
    {
        ERROR,
        WARNING,
        INFO
    };

    private SchemaProblem type;

    private Severity severity;

    private String message;

    public Problem (SchemaProblem type, Severity severity, String message)
    {
        this.type = type;
        this.severity = severity;
        this.message = message;
    }

    public Problem (SchemaProblem type, Severity severity)
    {
        this (type, severity, null);
    }

    public Problem ()
    {
    }

    @Override
    public int compareTo(final Problem that)
    {
        int c = this.type.compareTo(that.type);
        if (c != 0) return c;
        c = this.severity.compareTo(that.severity);
        if (c != 0) return c;
        // Messages compare as text when both exist; otherwise a null message sorts first, and two
        // nulls are equal.
        if (this.message != null && that.message != null) {
            c = this.message.compareTo(that.message);
        } else
            c = (this.message == that.message)
                ? 0
                : (this.message == null) ? -1 : 1;
        return c;
    }

    @Override
    public boolean equals (Object o)
    {
        if (this == o) return true;
        // The classes must match exactly, so a subclass instance never equals a Problem.
        if (o == null || Problem.class != o.getClass()) return false;
        Problem problem = (Problem) o;
        // Type and severity are compared by identity and the message by value, with two nulls
        // counting as equal.
        return problem.type == this.type &&
                problem.severity == this.severity &&
                Objects.equals (problem.message, this.message);
    }

    @Override
    public int hashCode ()
    {
        return Objects.hash (type, severity, message);
    }

    @Override
    public String toString()
    {
        return "Problem{" +
                "type=" + type +
                ", severity=" + severity +
                ", message='" + message + '\'' +
                '}';
    }
}
