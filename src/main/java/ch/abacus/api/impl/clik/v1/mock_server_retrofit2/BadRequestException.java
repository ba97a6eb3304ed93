/*
 * Defines the unchecked exception raised for a bad request, which can carry a ConstraintViolation
 * describing the problem. The four standard constructors leave that violation null, and it can be
 * attached later through the setter.
 */
package ch.abacus.api.impl.clik.v1.mock_server_retrofit2;

import ch.abacus.api.gen.clik.v1.client.retrofit2.model.ConstraintViolation;

/**
 * Exception signalling a bad request. Optionally carries the {@link ConstraintViolation} that
 * describes it.
 */
public class BadRequestException extends RuntimeException {
  /**
   * Stays null unless it is passed to the constructor below or set afterwards.
   */
  private ConstraintViolation schemaViolation;

  public BadRequestException() {
    super();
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

  protected BadRequestException(String message, Throwable cause, boolean enableSuppression, boolean writableStackTrace) {
    super(message, cause, enableSuppression, writableStackTrace);
  }

  /**
   * Calls the implicit no-argument super constructor, so the message and cause are both null here.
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
