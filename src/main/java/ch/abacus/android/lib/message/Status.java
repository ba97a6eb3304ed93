package ch.abacus.android.lib.message;

/**
 * Outcome of an operation: its type and a message (string resource, 0 for none).
 */
public interface Status {

    enum Type {
        /** The operation succeeded. */
        NO_ERROR,
        /** The operation failed. */
        ERROR,
        /** The operation failed on input/output, e.g. a network failure. */
        IO_ERROR,
        /** The credentials were missing or rejected. */
        AUTHENTICATION_ERROR,
        /** The configuration (e.g. of the account) is invalid. */
        CONFIGURATION_ERROR,
        /** The local database failed. */
        DATABASE_ERROR
    }

    Type getType();

    /**
     * Returns the string resource of the message, or 0 if there is none.
     */
    int getMessage();

}
