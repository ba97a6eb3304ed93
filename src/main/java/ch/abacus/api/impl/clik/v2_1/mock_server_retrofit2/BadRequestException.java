/*
 * Unchecked exception for a rejected request that carries either the usual message and cause or a
 * ConstraintViolation, each set through its own constructor, with the violation also settable
 * afterwards.
 */
package ch.abacus.api.impl.clik.v2_1.mock_server_retrofit2;

import ch.abacus.api.gen.clik.v2_1.client.retrofit2.model.ConstraintViolation;

public class BadRequestException extends RuntimeException {

    /**
     * Stays null unless the ConstraintViolation constructor or the setter assigns it, so callers
     * must expect null.
     */
    private ConstraintViolation schemaViolation;

    public BadRequestException() {
    }

    public BadRequestException(String message) {
        super(message);
    }

    public BadRequestException(String message, Throwable cause) {
        super(message, cause);
    }

    public BadRequestException(Throwable cause) {
        super(cause);
    }

    protected BadRequestException(String message, Throwable cause,
                                  boolean enableSuppression,
                                  boolean writableStackTrace) {
        super(message, cause, enableSuppression, writableStackTrace);
    }

    /**
     * The implicit no-argument super call leaves getMessage() and getCause() null for exceptions
     * built this way.
     */
    public BadRequestException(ConstraintViolation schemaViolation) {
        this.schemaViolation = schemaViolation;
    }

    public ConstraintViolation getSchemaViolation() {
        return schemaViolation;
    }

    public void setSchemaViolation(ConstraintViolation schemaViolation) {
        this.schemaViolation = schemaViolation;
    }
}
