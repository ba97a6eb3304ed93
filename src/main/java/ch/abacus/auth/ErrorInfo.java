package ch.abacus.auth;

import ch.abacus.auth.oauth2.OAuth2;
import ch.abacus.auth.oauth2.dto.ErrorResponse;

import com.fasterxml.jackson.core.JsonProcessingException;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.SocketTimeoutException;
import java.util.EnumSet;
import java.util.Set;

import javax.net.ssl.SSLException;

/**
 * Describes one sign-in failure: its type, the OAuth error and error body the server sent, if
 * any, and a detail text.
 */
public class ErrorInfo {

    /**
     * Failures that may pass when the same request is repeated later. Every other type needs a
     * change of input or credentials first.
     */
    private static final Set<AuthErrorType> TRANSIENT_ERROR_TYPES = EnumSet.of(
            AuthErrorType.IO_ERROR,
            AuthErrorType.IO_TIMEOUT,
            AuthErrorType.OPERATION_ABORTED,
            AuthErrorType.SERVER_SIDE_ERROR,
            AuthErrorType.INTERNAL_ERROR,
            AuthErrorType.UNKNOWN_ERROR);

    private final AuthErrorType errorType;
    private final ErrorResponse oauthErrorResponse;
    private final OAuth2.Error oauthError;
    private final String detailMessage;

    public ErrorInfo(AuthErrorType errorType, ErrorResponse oauthErrorResponse, OAuth2.Error oauthError, String detailMessage) {
        this.errorType = errorType;
        this.oauthErrorResponse = oauthErrorResponse;
        this.oauthError = oauthError;
        this.detailMessage = detailMessage;
    }

    /**
     * For an error sent back to the redirect URI of an authorization request.
     */
    public static ErrorInfo forAuthorizationCodeGrantError(ErrorResponse errorResponse, String detailMessage) {
        return new ErrorInfo(AuthErrorType.OAUTH_AUTHORIZATION_ERROR, errorResponse,
                errorResponse != null ? OAuth2.Error.forKey(errorResponse.error) : null, detailMessage);
    }

    /**
     * For an error body returned by the token or userinfo endpoint.
     */
    public static ErrorInfo forTokenError(ErrorResponse errorResponse, String detailMessage) {
        return new ErrorInfo(AuthErrorType.OAUTH_TOKEN_ERROR, errorResponse,
                errorResponse != null ? OAuth2.Error.forKey(errorResponse.error) : null, detailMessage);
    }

    /**
     * Classifies a failed HTTP exchange. The status code, when known, decides between client and
     * server side; otherwise the exception and its causes decide.
     */
    public static ErrorInfo forHttpError(Exception e, Integer statusCode) {
        AuthErrorType type = null;
        if (statusCode != null) {
            if (statusCode == 401 || statusCode == 403) {
                type = AuthErrorType.CLIENT_UNAUTHORIZED;
            } else if (statusCode >= 400 && statusCode < 500) {
                type = AuthErrorType.CLIENT_SIDE_ERROR;
            } else if (statusCode >= 500) {
                type = AuthErrorType.SERVER_SIDE_ERROR;
            }
        }
        // The first cause that is a known kind wins, so a timeout wrapped by the REST client still
        // counts as a timeout.
        for (Throwable t = e; type == null && t != null; t = t.getCause() != t ? t.getCause() : null) {
            if (t instanceof SocketTimeoutException) {
                type = AuthErrorType.IO_TIMEOUT;
            } else if (t instanceof SSLException) {
                type = AuthErrorType.TRANSPORT_SECURITY_ERROR;
            } else if (t instanceof JsonProcessingException) {
                type = AuthErrorType.INVALID_RESPONSE;
            } else if (t instanceof InterruptedIOException || t instanceof InterruptedException) {
                type = AuthErrorType.OPERATION_ABORTED;
            } else if (t instanceof IOException) {
                type = AuthErrorType.IO_ERROR;
            }
        }
        if (type == null) {
            type = AuthErrorType.UNKNOWN_ERROR;
        }
        String message = e != null ? e.getLocalizedMessage() : null;
        if (statusCode != null) {
            message = "HTTP " + statusCode + (message != null ? ": " + message : "");
        }
        return new ErrorInfo(type, null, null, message);
    }

    public AuthErrorType getErrorType() {
        return errorType;
    }

    public ErrorResponse getOAuthErrorResponse() {
        return oauthErrorResponse;
    }

    public OAuth2.Error getOAuthError() {
        return oauthError;
    }

    public String getDetailMessage() {
        return detailMessage;
    }

    /**
     * True when repeating the same request cannot succeed. A transient OAuth error
     * (temporarily_unavailable, server_error) is not fatal.
     */
    public boolean isFatal() {
        if (oauthError != null) {
            return !OAuth2.ErrorKey.TEMPORARILY_UNAVAILABLE.key.equals(oauthError.getKey())
                    && !OAuth2.ErrorKey.SERVER_ERROR.key.equals(oauthError.getKey());
        }
        return errorType == null || !TRANSIENT_ERROR_TYPES.contains(errorType);
    }

    /**
     * One line for logs and exception messages: the error type, the OAuth error key, the server's
     * description and the detail text, as far as present.
     */
    public String getMessage() {
        StringBuilder sb = new StringBuilder();
        if (errorType != null) {
            sb.append(errorType.name());
        }
        if (oauthError != null) {
            sb.append(sb.length() > 0 ? ": " : "").append(oauthError.getKey());
        }
        if (oauthErrorResponse != null && oauthErrorResponse.errorDescription != null) {
            sb.append(sb.length() > 0 ? ": " : "").append(oauthErrorResponse.errorDescription);
        }
        if (detailMessage != null) {
            sb.append(sb.length() > 0 ? ": " : "").append(detailMessage);
        }
        return sb.toString();
    }

    @Override
    public String toString() {
        return getMessage();
    }
}
