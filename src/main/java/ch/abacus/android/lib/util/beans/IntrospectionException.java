package ch.abacus.android.lib.util.beans;

/**
 * Thrown when the properties of a bean class cannot be determined, e.g. because its accessor methods conflict.
 */
public class IntrospectionException extends Exception {

    private static final long serialVersionUID = 1L;

    public IntrospectionException(String message) {
        super(message);
    }

    public IntrospectionException(String message, Throwable cause) {
        super(message, cause);
    }

}
