/*
 * Checked exception that keeps the AuthenticationStatus behind a failed login, so handlers can
 * branch on getAuthenticationStatus instead of parsing text. Every constructor puts the status
 * first in the message. Objects.toString turns a null status into "null". For example, a status
 * printing as X with message "expired" yields "X : expired". Constructors given a cause also keep
 * it for chaining.
 */
package ch.abacus.android.abaclik2.net;

import ch.abacus.android.abainbox.services.sync.response.AuthenticationStatus;

import java.util.Objects;

public class AuthenticationException extends Exception {
    private static final long serialVersionUID = 1154027180458483905L;

    private final AuthenticationStatus authenticationStatus;

    public AuthenticationException(final AuthenticationStatus authenticationStatus) {
        super(Objects.toString(authenticationStatus));
        this.authenticationStatus = authenticationStatus;
    }

    public AuthenticationException(final String message, final AuthenticationStatus authenticationStatus) {
        super(Objects.toString(authenticationStatus) + " : " + message);
        this.authenticationStatus = authenticationStatus;
    }

    public AuthenticationException(final String message, final Throwable cause, final AuthenticationStatus authenticationStatus) {
        super(Objects.toString(authenticationStatus) + " : " + message, cause);
        this.authenticationStatus = authenticationStatus;
    }

    public AuthenticationException(final Throwable cause, final AuthenticationStatus authenticationStatus) {
        super(Objects.toString(authenticationStatus), cause);
        this.authenticationStatus = authenticationStatus;
    }

    public AuthenticationStatus getAuthenticationStatus() {
        return authenticationStatus;
    }
}
