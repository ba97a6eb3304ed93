package ch.abacus.android.lib.viewmodel.validation;

/**
 * Thrown when a value cannot be represented in the domain model, e.g. when it leaves the range of
 * a fixed point representation.
 */
public class DomainError extends Exception {

    private static final long serialVersionUID = 1L;

    public DomainError(String message) {
        super(message);
    }
}
