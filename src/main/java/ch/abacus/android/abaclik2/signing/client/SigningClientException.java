/*
 * Checked exception under SigningException whose four constructors pass an optional detail message
 * and cause through unchanged, so a catch of SigningException also catches it.
 */
package ch.abacus.android.abaclik2.signing.client;

public class SigningClientException extends SigningException {
    public SigningClientException() {
        super();
    }

    public SigningClientException(String detailMessage) {
        super(detailMessage);
    }

    public SigningClientException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public SigningClientException(Throwable throwable) {
        super(throwable);
    }
}
