/*
 * Checked exception for an invalid session; it adds no state and only passes its message and cause
 * on to Exception.
 */
package ch.abacus.android.abaclik2.net;

public class InvalidSessionException extends Exception {
    private static final long serialVersionUID = 8696198858018603485L;

    public InvalidSessionException() {
        super();
    }

    public InvalidSessionException(final String message) {
        super(message);
    }

    public InvalidSessionException(final String message, final Throwable cause) {
        super(message, cause);
    }

    public InvalidSessionException(final Throwable cause) {
        super(cause);
    }
}
