/*
 * Wraps OAuth and HTTP failures in a checked exception that carries a structured ErrorInfo next to
 * its message. Static factories build that ErrorInfo from a server's OAuth error body or from a
 * transport exception. Every constructor takes the exception message from the ErrorInfo, so the
 * two always match.
 */
package ch.abacus.auth.oauth2;

import ch.abacus.auth.AuthErrorType;
import ch.abacus.auth.ErrorInfo;
import ch.abacus.auth.oauth2.dto.ErrorResponse;

public class OAuthException extends Exception {

    /**
     * Set once by each constructor and exposed through getErrorInfo.
     */
    private ErrorInfo errorInfo;

    public static OAuthException forAuthorizationCodeGrantError(ErrorResponse errorResponse) {
        return new OAuthException(ErrorInfo.forAuthorizationCodeGrantError(errorResponse, null));
    }

    public static OAuthException forTokenError(ErrorResponse errorResponse) {
        return new OAuthException(ErrorInfo.forTokenError(errorResponse, null));
    }

    public OAuthException(ErrorInfo errorInfo) {
        super(errorInfo.getMessage());
        this.errorInfo = errorInfo;
    }

    public OAuthException(ErrorInfo errorInfo, Throwable cause) {
        super(errorInfo.getMessage(), cause);
        this.errorInfo = errorInfo;
    }

    /**
     * Used only through the three-argument public constructor, which passes null for the error
     * response and the OAuth error. When message is null, the cause's localized message fills in,
     * so a null message with a cause reading "timeout" gives "timeout". The message is null only
     * when both are missing.
     */
    private OAuthException(AuthErrorType errorType, ErrorResponse errorResponse, OAuth2.Error oauthError, String message, Throwable cause) {
        this(
                new ErrorInfo(
                        errorType,
                        errorResponse,
                        oauthError,
                        message != null
                                ? message
                                : (
                                        cause != null
                                                ? cause.getLocalizedMessage()
                                                : null
                                )
                ),
                cause
        );
    }

    public OAuthException(AuthErrorType errorType, String message, Throwable cause) {
        this(errorType, null, null, message, cause);
    }

    public ErrorInfo getErrorInfo() {
        return errorInfo;
    }

    /**
     * The exception becomes the cause and also feeds the ErrorInfo, and statusCode may be null
     * when no HTTP status was received.
     */
    public static OAuthException forHttpError(Exception e, Integer statusCode) {
        return new OAuthException(ErrorInfo.forHttpError(e, statusCode), e);
    }
}
