/*
 * SigningException subtype for HTTP 5xx failures; handleFailure keeps the HttpServerErrorException
 * as its cause, and getHttpStatusCode reads the status back from it.
 */
package ch.abacus.android.abaclik2.signing.client;

public class SigningServerException extends SigningException {
    public SigningServerException() {
        super();
    }

    public SigningServerException(String detailMessage) {
        super(detailMessage);
    }

    public SigningServerException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public SigningServerException(Throwable throwable) {
        super(throwable);
    }
}
