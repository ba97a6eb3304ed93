/*
 * Root checked exception of the signing client, thrown for missing required parameters and for
 * HTTP or transport failures that are not retried.
 */
package ch.abacus.android.abaclik2.signing.client;

public class SigningException extends Exception {
    public SigningException() {
        super();
    }

    public SigningException(String detailMessage) {
        super(detailMessage);
    }

    public SigningException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public SigningException(Throwable throwable) {
        super(throwable);
    }
}
