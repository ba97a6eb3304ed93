package ch.abacus.android.lib.viewmodel.validation;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Set;

/**
 * A conversion or validation problem of one input. It carries its severity, its message and the
 * path of the property it belongs to; the path is empty when the error concerns the whole input.
 * Errors are values: two errors with the same severity, message and path are equal, so a set
 * holds each of them once.
 */
public class ValidationError {

    public enum Severity {
        ERROR
    }

    private final Severity severity;
    private final String message;
    private final List<String> propertyPath;

    /**
     * @param severity     how grave the problem is
     * @param message      the text shown to the user
     * @param propertyPath the names leading to the property concerned, outermost first; none for
     *                     the input as a whole
     */
    public ValidationError(Severity severity, String message, String... propertyPath) {
        this.severity = severity;
        this.message = message;
        this.propertyPath = propertyPath != null ? Collections.unmodifiableList(Arrays.asList(propertyPath)) : Collections.<String>emptyList();
    }

    public String getMessage() {
        return message;
    }

    public List<String> getPropertyPath() {
        return propertyPath;
    }

    /**
     * Joins the messages of all errors, one per line, in the iteration order of the set.
     *
     * @param errors the errors to show, may be null
     * @return the joined text, or null if there is no error (which clears an error display)
     */
    public static CharSequence createErrorText(Set<ValidationError> errors) {
        return createErrorString(errors);
    }

    /**
     * Like {@link #createErrorText(Set)}, as a String.
     */
    public static String createErrorString(Set<ValidationError> errors) {
        if (errors == null || errors.isEmpty()) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (ValidationError error : errors) {
            if (sb.length() > 0) {
                sb.append('\n');
            }
            sb.append(error.getMessage());
        }
        return sb.toString();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ValidationError)) {
            return false;
        }
        ValidationError other = (ValidationError) obj;
        return severity == other.severity && Objects.equals(message, other.message) && propertyPath.equals(other.propertyPath);
    }

    @Override
    public int hashCode() {
        return Objects.hash(severity, message, propertyPath);
    }
}
